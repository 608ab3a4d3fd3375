/*
 * Compares two entity payloads. Each payload's entities are keyed by reference, entities of
 * ignored types are dropped and ignored fields are stripped, and only the expected side has its
 * ids rewritten through the reference mapping. Every entity lacking a parent is then hung under
 * one shared synthetic root, and both maps plus that root go to HashGraphSearch, which produces
 * the differences. The settings are fixed at construction and held as read-only views, and the
 * package-private constructor is reached through PayloadComparerBuilder.
 */
package gw.expimp.common.comparer;

import gw.expimp.common.datamodel.entity.Entity;
import gw.expimp.common.datamodel.entity.EntityField;
import gw.expimp.common.datamodel.entity.EntityPayload;
import gw.expimp.common.datamodel.entity.EntityReference;
import gw.expimp.common.datamodel.entity.ForeignKey;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

public final class PayloadComparer {

    private final Set<String> ignoredEntities;
    private final Set<String> ignoredFields;
    private final Map<String, Set<String>> ignoredFieldsByEntity;
    private final Map<String, Map<String, String>> entityReferenceMapping;
    private final HashGraphSearch hashGraphSearch;

    /**
     * The equality predicate and the soft-comparison entity types go straight to HashGraphSearch;
     * the other settings are applied in this class before the search runs.
     */
    PayloadComparer(Set<String> ignoredEntities,
                    Set<String> ignoredFields,
                    Map<String, Set<String>> ignoredFieldsByEntity,
                    FieldPredicate valuesAreEqual,
                    Map<String, Map<String, String>> entityReferenceMapping,
                    Set<String> softComparisonEntities) {
        this.ignoredEntities = Collections.unmodifiableSet(ignoredEntities);
        this.ignoredFields = Collections.unmodifiableSet(ignoredFields);
        this.ignoredFieldsByEntity = Collections.unmodifiableMap(ignoredFieldsByEntity);
        this.entityReferenceMapping = Collections.unmodifiableMap(entityReferenceMapping);
        this.hashGraphSearch = new HashGraphSearch(valuesAreEqual, softComparisonEntities);
    }

    public Collection<EntityDifference> compare(EntityPayload expected, EntityPayload actual) {
        if (expected == null || actual == null) {
            throw new IllegalArgumentException("Passed payloads cannot be null");
        }
        // Filtering runs before mapping, so ignored entity types and fields are matched against
        // the expected side's original references; the reference mapping is applied to this side
        // alone.
        Map<EntityReference, Entity> mappedExpected = mapReferences(entityReferenceMapping, filterOutIgnored(Utils.toMap(expected.getEntities(), Entity::getReference)));
        Map<EntityReference, Entity> mappedActual = filterOutIgnored(Utils.toMap(actual.getEntities(), Entity::getReference));
        // One root object serves both sides, so the two graphs share the same root reference.
        Entity virtualRoot = virtualRoot();
        return hashGraphSearch.compare(virtualRoot, addVirtualRoot(virtualRoot, mappedExpected), virtualRoot, addVirtualRoot(virtualRoot, mappedActual));
    }

    private Entity virtualRoot() {
        return new Entity("", "virtual_root", Collections.emptyList());
    }

    private Map<EntityReference, Entity> addVirtualRoot(Entity virtualRoot, Map<EntityReference, Entity> oldMapping) {
        Map<EntityReference, Entity> result = oldMapping.values()
                .stream()
                .map(entity -> addParentIfMissing(entity, virtualRoot))
                .collect(Collectors.toMap(Entity::getReference, Function.identity()));
        // Inserted after collecting, so it replaces any entity that already had the root's
        // reference.
        result.put(virtualRoot.getReference(), virtualRoot);
        return result;
    }

    private Entity addParentIfMissing(Entity oldEntity, Entity parent) {
        if (oldEntity.hasParent()) {
            return oldEntity;
        }
        // A copy with the root as parent; fields and foreign keys are kept.
        return new Entity(oldEntity.getEntityType(), oldEntity.getId(), oldEntity.getFields(), parent.getReference(), oldEntity.getForeignKeys());
    }

    private Map<EntityReference, Entity> filterOutIgnored(Map<EntityReference, Entity> entities) {
        // Drops whole entities whose type is in ignoredEntities; foreign keys on other entities
        // that point at them are left untouched.
        return entities
                .entrySet()
                .stream()
                .filter(entry -> !ignoredEntities.contains(entry.getKey().getEntityType()))
                .collect(Collectors.toMap(Map.Entry::getKey, x -> filterOutFields(x.getValue())));

    }

    private Entity filterOutFields(Entity entity) {
        // A field is removed when its name is ignored globally or for this entity's type; parent
        // and foreign keys are copied unchanged.
        List<EntityField> filteredFields = entity.getFields()
                .stream()
                .filter(field -> !ignoredFields.contains(field.getName()))
                .filter(field -> !ignoredFieldsByEntity.getOrDefault(entity.getEntityType(), Collections.emptySet()).contains(field.getName()))
                .collect(Collectors.toList());
        return new Entity(entity.getEntityType(), entity.getId(), filteredFields, entity.getParent(), entity.getForeignKeys());
    }

    private Map<EntityReference, Entity> mapReferences(Map<String, Map<String, String>> mapping, Map<EntityReference, Entity> entities) {
        // Keys and entities pass through the same mapReference, so each key still equals its
        // entity's own reference; if two ids map to the same target, Collectors.toMap throws
        // IllegalStateException on the duplicate key.
        return entities.entrySet()
                .stream()
                .collect(Collectors.toMap(x -> mapReference(mapping, x.getKey()), x -> mapReferencesInEntity(mapping, x.getValue())));
    }

    private Entity mapReferencesInEntity(Map<String, Map<String, String>> mapping, Entity entity) {
        EntityReference ref = mapReference(mapping, entity.getReference());
        List<ForeignKey> mappedKeys = entity.getForeignKeys()
                .stream()
                .map(fk -> new ForeignKey(fk.getFieldName(), mapReference(mapping, fk.getEntityReference())))
                .collect(Collectors.toList());
        // The parent is remapped too; a null parent stays null through mapReference.
        return new Entity(ref.getEntityType(), ref.getId(), entity.getFields(), mapReference(mapping, entity.getParent()), mappedKeys);
    }

    private EntityReference mapReference(Map<String, Map<String, String>> mapping, EntityReference reference) {
        if (reference == null) {
            return null;
        }
        // Ids without an entry keep their value: with mapping {Policy: {p1: p9}}, Policy:p1
        // becomes Policy:p9 while Policy:p2 and every other type stay as they are. The entity type
        // itself is never rewritten.
        return new EntityReference(reference.getEntityType(),
                mapping.getOrDefault(reference.getEntityType(), Collections.emptyMap())
                        .getOrDefault(reference.getId(), reference.getId()));
    }

}
