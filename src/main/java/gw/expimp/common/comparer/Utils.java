/*
 * Keys each value by the given function; duplicate keys make Collectors.toMap throw
 * IllegalStateException.
 */
package gw.expimp.common.comparer;

import java.util.Collection;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

final class Utils {

    static <KEY, VALUE> Map<KEY, VALUE> toMap(Collection<VALUE> values, Function<VALUE, KEY> keyFromValue) {
        return values.stream().collect(Collectors.toMap(keyFromValue, Function.identity()));
    }

}
