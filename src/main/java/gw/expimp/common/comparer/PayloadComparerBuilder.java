/*
 * Gathers comparer settings through chained calls that each return this builder, then build hands
 * them to PayloadComparer. Unset options default to ignoring nothing, mapping no ids,
 * soft-comparing no entity types and comparing fields with FieldValueFieldPredicate.
 */
package gw.expimp.common.comparer;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class PayloadComparerBuilder {

    private Set<String> ignoredEntities = Collections.emptySet();
    private Set<String> ignoredFields = Collections.emptySet();
    private Map<String, Set<String>> ignoredFieldsByEntity = new HashMap<>();
    private Map<String, Map<String, String>> mapping = Collections.emptyMap();
    private FieldPredicate fieldPredicate = new FieldPredicate.FieldValueFieldPredicate();
    private Set<String> softComparisonEntities = Collections.emptySet();

    public PayloadComparerBuilder ignoreEntities(String... entityTypes) {
        // Replaces any earlier set rather than adding to it, so a second call discards the first;
        // the same holds for ignoreFields and withSoftComparisonOnEntities.
        this.ignoredEntities = new HashSet<>(Arrays.asList(entityTypes));
        return this;
    }

    public PayloadComparerBuilder ignoreFields(String... fieldNames) {
        this.ignoredFields = new HashSet<>(Arrays.asList(fieldNames));
        return this;
    }

    public PayloadComparerBuilder ignoreFieldsInEntity(String entityType, String... fieldNames) {
        // Accumulates across entity types, but a repeat call for one type replaces its names:
        // ignoreFieldsInEntity("A", "x") then ("A", "y") leaves only y ignored for A.
        ignoredFieldsByEntity.put(entityType, new HashSet<>(Arrays.asList(fieldNames)));
        return this;
    }

    public PayloadComparerBuilder withFieldPredicate(FieldPredicate fieldPredicate) {
        this.fieldPredicate = fieldPredicate;
        return this;
    }

    public PayloadComparerBuilder withEntityReferenceMapping(Map<String, Map<String, String>> mapping) {
        // Keyed by entity type, then by old id to new id; applied only to the expected payload.
        this.mapping = mapping;
        return this;
    }

    public PayloadComparerBuilder withSoftComparisonOnEntities(String... entities) {
        this.softComparisonEntities = new HashSet<>(Arrays.asList(entities));
        return this;
    }

    public PayloadComparer build() {
        return new PayloadComparer(
                this.ignoredEntities,
                this.ignoredFields,
                this.ignoredFieldsByEntity,
                this.fieldPredicate,
                this.mapping,
                softComparisonEntities);
    }

    public static PayloadComparerBuilder comparer() {
        return new PayloadComparerBuilder();
    }

}
