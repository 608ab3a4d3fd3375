/*
 * Compares two maps keyed alike. Keys only in expected go through the missing factory, keys only
 * in actual through the additional factory, and shared keys through the difference function, whose
 * result is kept only when present.
 */
package gw.expimp.common.comparer;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

final class DifferenceFinder<KEY, VALUE, DIFF> {

  private final BiFunction<VALUE, VALUE, Optional<DIFF>> difference;
  private final Function<KEY, DIFF> missingFactory;
  private final Function<KEY, DIFF> additionalFactory;

  DifferenceFinder(BiFunction<VALUE, VALUE, Optional<DIFF>> difference,
      Function<KEY, DIFF> missingFactory, Function<KEY, DIFF> additionalFactory) {
    this.difference = difference;
    this.missingFactory = missingFactory;
    this.additionalFactory = additionalFactory;
  }

  /**
   * Results come in three runs: missing, then additional, then differing. Order inside a run
   * follows set and map iteration and is not fixed. Example: expected {a, b} and actual {b, c}
   * give missing(a), additional(c), then the result for b if there is one.
   */
  List<DIFF> findDifferences(Map<KEY, VALUE> expected, Map<KEY, VALUE> actual) {
    Set<KEY> missing = missingKeys(expected, actual);
    Set<KEY> additional = missingKeys(actual, expected);
    Collection<DIFF> differing = expected
        .keySet()
        .stream()
        .filter(key -> !missing.contains(key) && !additional.contains(key))
        .map(key -> difference.apply(expected.get(key), actual.get(key)))
        .filter(Optional::isPresent)
        .map(Optional::get)
        .collect(Collectors.toList());
    return Stream.concat(Stream.concat(missing.stream().map(missingFactory), additional.stream().map(additionalFactory)), differing.stream())
        .collect(Collectors.toList());
  }

  private Set<KEY> missingKeys(Map<KEY, ?> source, Map<KEY, ?> searchIn) {
    return source.keySet()
        .stream()
        .filter(key -> !searchIn.containsKey(key))
        .collect(Collectors.toSet());
  }
}
