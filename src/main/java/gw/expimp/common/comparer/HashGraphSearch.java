/*
 * Walks two entity trees, expected and actual, side by side and reports their differences as
 * EntityDifference values. Each side is hashed once into a tree of EntityHash nodes with own-data
 * and whole-subtree hashes. Equal subtree hashes end the walk; differing data hashes trigger a
 * comparison of the two roots; then children are matched. Strict children are matched by
 * reference. Soft children are matched by entity type, with many-to-many cases settled by trying
 * every pair and giving leftover choices to AmbiguitySolver.
 */
package gw.expimp.common.comparer;

import gw.expimp.common.datamodel.entity.Entity;
import gw.expimp.common.datamodel.entity.EntityReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

final class HashGraphSearch {

  private final FieldPredicate fieldPredicate;

  /**
   * Entity type names whose instances, along with their whole subtrees, are matched by type
   * instead of by reference.
   */
  private final Set<String> softComparisonEntities;

  private AmbiguitySolver ambiguitySolver;

  HashGraphSearch(FieldPredicate fieldPredicate, Set<String> softComparisonEntities) {
    this.fieldPredicate = fieldPredicate;
    this.softComparisonEntities = softComparisonEntities;
    this.ambiguitySolver = new AmbiguitySolver();
  }

  /**
   * Both maps must hold the root's descendants, linked through parent references. An entity not
   * reachable from its root gets no hash and is never compared.
   */
  Collection<EntityDifference> compare(Entity expectedRoot, Map<EntityReference, Entity> expected,
      Entity actualRoot, Map<EntityReference, Entity> actual) {
    return searchGraph(new GraphSearchState(
        new GraphSearchState.GraphState(expected, expectedRoot, softComparisonEntities),
        new GraphSearchState.GraphState(actual, actualRoot, softComparisonEntities)));
  }

  /**
   * Recursive step for one pair of roots. Root differences go into one Differing entry on the
   * expected root's reference. They can be empty even when data hashes differ, for example when
   * the field predicate accepts values the hash tells apart. Children are searched whenever
   * subtree hashes differ, even if the roots match.
   */
  private Collection<EntityDifference> searchGraph(GraphSearchState state) {
    if (state.hashesEqual()) {
      return Collections.emptyList();
    }
    Collection<EntityDifference> differences = new ArrayList<>();
    if (!state.dataHashesEqual()) {
      Collection<SimpleDifference> rootDifferences = state.rootsDifferences(fieldPredicate);
      if (!rootDifferences.isEmpty()) {
        differences.add(EntityDifference.differs(state.expected.root.getReference(), rootDifferences));
      }
    }
    differences.addAll(searchInChildren(state));
    return differences;
  }

  /**
   * Splits the current roots' direct children by their precomputed strict flag and searches each
   * group with its own matching rule.
   */
  private Collection<EntityDifference> searchInChildren(GraphSearchState state) {
    Collection<Collection<EntityDifference>> result = new ArrayList<>();
    Map<Boolean, List<Entity>> expected = partitionByStrictness(state.expected.byReference, state.expected.hashes.childrenHashes);
    Map<Boolean, List<Entity>> actual = partitionByStrictness(state.actual.byReference, state.actual.hashes.childrenHashes);
    result.addAll(strictSearch(state, expected.getOrDefault(true, Collections.emptyList()),
        actual.getOrDefault(true, Collections.emptyList())));
    result.addAll(softSearch(state, expected.getOrDefault(false, Collections.emptyList()),
        actual.getOrDefault(false, Collections.emptyList())));
    return result.stream().flatMap(Collection::stream).collect(Collectors.toList());
  }

  private Map<Boolean, List<Entity>> partitionByStrictness(Map<EntityReference, Entity> graph,
      Map<EntityReference, GraphSearchState.EntityHash> hashes) {
    return hashes.entrySet()
        .stream()
        .collect(Collectors.partitioningBy(x -> x.getValue().strict(), Collectors.mapping(x -> graph.get(x.getKey()), Collectors
            .toList())));
  }

  /**
   * Children with the same reference on both sides are searched recursively. A reference found on
   * one side only becomes a single missing or additional entry.
   */
  private Collection<Collection<EntityDifference>> strictSearch(GraphSearchState state,
      Collection<Entity> expected, Collection<Entity> actual) {
    return new DifferenceFinder<EntityReference, Entity, Collection<EntityDifference>>(
        (e1, e2) -> Optional.of(searchGraph(state.changeRoot(e1, e2))),
        ref -> Collections.singletonList(EntityDifference.missing(state.expected.byReference.get(ref))),
        ref -> Collections.singletonList(EntityDifference.additional(state.actual.byReference.get(ref))))
        .findDifferences(Utils.toMap(expected, Entity::getReference), Utils.toMap(actual, Entity::getReference));
  }

  /**
   * Soft children are matched within their entity type. A type on one side only makes every child
   * of that type missing or additional; a type on both sides goes to resolveAmbiguity.
   */
  private Collection<Collection<EntityDifference>> softSearch(GraphSearchState state,
      Collection<Entity> expected, Collection<Entity> actual) {
    Map<String, List<Entity>> expectedChildren = groupByType(expected);
    Map<String, List<Entity>> actualChildren = groupByType(actual);
    return new DifferenceFinder<String, List<Entity>, Collection<EntityDifference>>(
        (expectedChildrenForType, actualChildrenForType) -> Optional.of(
            resolveAmbiguity(state, expectedChildrenForType, actualChildrenForType)),
        type -> expectedChildren.get(type).stream().map(EntityDifference::missing).collect(Collectors.toList()),
        type -> actualChildren.get(type).stream().map(EntityDifference::additional).collect(Collectors.toList()))
        .findDifferences(expectedChildren, actualChildren);
  }

  private Map<String, List<Entity>> groupByType(Collection<Entity> entities) {
    return entities.stream().collect(Collectors.groupingBy(Entity::getEntityType));
  }

  /**
   * With one child per side, the pair is compared directly. Example: expected {A, B} and actual
   * {X, Y}, where A and X hash alike and B and Y share root data but differ below. A–X is matched;
   * A–Y and B–X are skipped; B–Y is the only ambiguous pair, so the solver picks it and its
   * differences are returned.
   */
  private Collection<EntityDifference> resolveAmbiguity(GraphSearchState graphData,
      List<Entity> expected, List<Entity> actual) {
    if (expected.size() == 1 && actual.size() == 1) {
      return searchGraph(graphData.changeRoot(expected.get(0), actual.get(0)));
    }

    ComparisonState comparisonState = compare(graphData, expected, actual);

    // This call prunes the stored pairs, so it must follow the classification of every candidate
    // and come before the resolved pairs are applied.
    Map<Entity, Map<Entity, Collection<EntityDifference>>> ambiguousMappings = comparisonState.ambiguousMappings();
    if (!ambiguousMappings.isEmpty()) {
      Map<Entity, Entity> resolvedMapping = ambiguitySolver.resolveAmbiguity(ambiguousMappings);
      comparisonState.resolvedAmbiguousMappings(resolvedMapping);

    }

    return comparisonState.differences();
  }

  /**
   * Each candidate is skipped if either entity is already matched, matched if subtree hashes
   * agree, dropped if the roots themselves differ, or else kept as ambiguous with the differences
   * found below. Exact matches are taken greedily in iteration order, so an earlier ambiguous pair
   * can later lose an entity.
   */
  private ComparisonState compare(GraphSearchState state, Collection<Entity> expected,
      Collection<Entity> actual) {
    ComparisonState comparisonState = new ComparisonState(expected, actual);

    for (GraphSearchState candidate : mappingsCandidates(state, expected, actual)) {
      if (comparisonState.alreadyFound(candidate)) {
        continue;
      }
      if (candidate.hashesEqual()) {
        comparisonState.foundMapping(candidate);
        continue;
      }
      if (!candidate.dataHashesEqual() && !candidate.rootsDifferences(fieldPredicate).isEmpty()) {
        continue;
      }

      comparisonState.ambiguousMapping(candidate, searchGraph(candidate));

    }
    return comparisonState;
  }

  /**
   * Cross product of both lists, n × m candidates, each with both sides moved to the new roots.
   */
  private Collection<GraphSearchState> mappingsCandidates(GraphSearchState currentState,
      Collection<Entity> expected, Collection<Entity> actual) {
    return expected.stream()
        .flatMap(expectedEntity -> actual.stream()
            .map(actualEntity -> currentState.changeRoot(expectedEntity, actualEntity)))
        .collect(Collectors.toList());
  }

  /**
   * Missing and additional start as all expected and all actual entities and shrink as entities
   * get matched. Whatever is left at the end is reported as unmatched.
   */
  private static final class ComparisonState {

    private final Set<Entity> missing;
    private final Set<Entity> additional;
    private final Map<Entity, Map<Entity, Collection<EntityDifference>>> ambiguousMappings = new HashMap<>();

    private Collection<EntityDifference> differencesFromResolvedAmbiguousMapping = new ArrayList<>();

    ComparisonState(Collection<Entity> expected, Collection<Entity> actual) {
      this.missing = new HashSet<>(expected);
      this.additional = new HashSet<>(actual);
    }

    boolean alreadyFound(GraphSearchState state) {
      return !missing.contains(state.expected.root) || !additional.contains(state.actual.root);
    }

    void foundMapping(GraphSearchState state) {
      missing.remove(state.expected.root);
      additional.remove(state.actual.root);
    }

    void ambiguousMapping(GraphSearchState state, Collection<EntityDifference> differences) {
      ambiguousMappings.computeIfAbsent(state.expected.root, k -> new HashMap<>())
          .put(state.actual.root, differences);
    }

    /**
     * Drops ambiguous pairs whose expected or actual entity has since been matched exactly,
     * changing the stored map in place before returning it.
     */
    Map<Entity, Map<Entity, Collection<EntityDifference>>> ambiguousMappings() {
      ambiguousMappings.keySet().removeIf(x -> !missing.contains(x));
      for (Map<Entity, ?> diffs : ambiguousMappings.values()) {
        diffs.keySet().removeIf(x -> !additional.contains(x));
      }

      return ambiguousMappings;
    }

    /**
     * Each resolved pair must be one of the stored ambiguous pairs. Its differences are kept, and
     * both entities count as matched.
     */
    void resolvedAmbiguousMappings(Map<Entity, Entity> resolvedMapping) {
      for (Map.Entry<Entity, Entity> resolvedPair : resolvedMapping.entrySet()) {
        Collection<EntityDifference> diffsFromMapping = ambiguousMappings.get(resolvedPair.getKey())
            .get(resolvedPair.getValue());
        differencesFromResolvedAmbiguousMapping.addAll(diffsFromMapping);
        missing.remove(resolvedPair.getKey());
        additional.remove(resolvedPair.getValue());
      }

    }

    Collection<EntityDifference> differences() {
      Collection<EntityDifference> differences = new ArrayList<>();
      differences.addAll(differencesFromResolvedAmbiguousMapping);
      differences.addAll(missing.stream()
          .map(EntityDifference::missing)
          .collect(Collectors.toList()));
      differences.addAll(additional.stream()
          .map(EntityDifference::additional)
          .collect(Collectors.toList()));
      return differences;
    }
  }

  private static final class GraphSearchState {

    private final GraphState expected;

    private final GraphState actual;

    GraphSearchState(GraphState expected, GraphState actual) {
      this.expected = expected;
      this.actual = actual;
    }

    /**
     * Equal subtree hashes are taken as equal subtrees, with no further check.
     */
    boolean hashesEqual() {
      return expected.hashes.hash == actual.hashes.hash;
    }

    boolean dataHashesEqual() {
      return expected.hashes.dataHash == actual.hashes.dataHash;
    }

    Collection<SimpleDifference> rootsDifferences(FieldPredicate fieldPredicate) {
      Collection<SimpleDifference> differences = new ArrayList<>();
      differences.addAll(EntityComparison.compareFields(
          (f1, f2) -> fieldPredicate.equals(f1, f2, expected.root.getEntityType()),
          expected.root.getFields(), actual.root.getFields()));
      differences.addAll(EntityComparison.compareFks(expected.hashes.strict,
          expected.root.getForeignKeys(), actual.root.getForeignKeys()));
      return differences;
    }

    /**
     * Both new roots must be direct children of the current roots, because their hashes are looked
     * up among the children; for any other entity the lookup yields null.
     */
    GraphSearchState changeRoot(Entity expectedRoot, Entity actualRoot) {
      return new GraphSearchState(
          expected.changeRoot(expectedRoot),
          actual.changeRoot(actualRoot));
    }

    private static final class GraphState {

      private final Map<EntityReference, Entity> byReference;

      private final EntityHash hashes;

      private final Entity root;

      /**
       * Indexes every entity that has a parent under that parent's reference, then hashes the
       * root's whole subtree at once. The root is strict unless its type is soft.
       */
      GraphState(Map<EntityReference, Entity> byReference, Entity root, Set<String> softComparisonEntities) {
        this(
            byReference,
            new EntityHash(
                root,
                byReference.values().stream()
                    .filter(entity -> entity.getParent() != null)
                    .collect(Collectors.groupingBy(Entity::getParent)),
                !softComparisonEntities.contains(root.getEntityType()),
                softComparisonEntities),
            root);
      }

      private GraphState(Map<EntityReference, Entity> byReference, EntityHash hashes, Entity root) {
        this.byReference = byReference;
        this.hashes = hashes;
        this.root = root;
      }

      /**
       * Reuses the byReference map and the child's precomputed hash, so moving down the tree does
       * no rehashing.
       */
      private GraphState changeRoot(Entity newRoot) {
        return new GraphState(byReference, hashes.childHash(newRoot), newRoot);
      }
    }

    private static final class EntityHash {

      /**
       * A node is strict only if its parent is strict and its own type is not soft, so one soft
       * ancestor makes the whole subtree soft.
       */
      private final boolean strict;

      /**
       * Combines dataHash with the sorted child hashes, so the order of children does not change
       * it.
       */
      private final long hash;

      private final long dataHash;

      private final Map<EntityReference, EntityHash> childrenHashes;

      EntityHash(Entity root, Map<EntityReference, List<Entity>> byParent,
          boolean strict, Set<String> softComparisonEntities) {
        this.strict = strict;
        dataHash = wholeEntityHash(root, strict);
        childrenHashes = byParent.getOrDefault(root.getReference(), Collections.emptyList())
            .stream()
            .collect(Collectors.toMap(
                Entity::getReference,
                entity -> new EntityHash(
                    entity,
                    byParent,
                    strict && !softComparisonEntities.contains(entity.getEntityType()),
                    softComparisonEntities)));
        hash = Objects.hash(dataHash, Arrays.hashCode(childrenHashes.values()
            .stream().mapToLong(x -> x.hash).sorted().toArray()));
      }

      /**
       * Strict hashing covers the own and parent references and the foreign key target ids. Soft
       * hashing keeps only entity types, so two soft entities of one type with equal fields and
       * key types hash alike. Field and key strings are sorted, so their order in the entity does
       * not matter.
       */
      private int wholeEntityHash(Entity root, boolean strict) {
        Object[] hashesOfEntityElements = new Object[]{
            strict ? root.getReference() : root.getReference().getEntityType(),
            strict ? root.getParent() : root.getParent() == null ? null : root.getParent().getEntityType(),
            Arrays.hashCode(root.getFields().stream().map(f -> f.getName() + f.getValue())
                .sorted().toArray()),
            Arrays.hashCode(root.getForeignKeys().stream()
                .map(x -> x.getFieldName() + x.getEntityReference().getEntityType()
                    + (strict ? x.getEntityReference().getId() : ""))
                .sorted().toArray()),
        };
        return Arrays.hashCode(hashesOfEntityElements);
      }

      EntityHash childHash(Entity child) {
        return childrenHashes.get(child.getReference());
      }

      boolean strict() {
        return strict;
      }
    }
  }
}
