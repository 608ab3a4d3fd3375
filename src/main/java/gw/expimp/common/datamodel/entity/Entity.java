/*
 * Holds one payload entity, with equality over all five parts: two entities are equal only when
 * type, id, parent and the field and foreign key lists, in order, all match. getReference derives
 * the type and id pair that names the entity, and toString prints that pair in place of the two
 * parts.
 */
package gw.expimp.common.datamodel.entity;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * One entity of a payload: its type and id, its fields, the reference of its parent (null for an
 * entity with no parent) and its foreign keys.
 */
public final class Entity {

  private final String entityType;
  private final String id;
  private final List<EntityField> fields;
  private final EntityReference parent;
  private final List<ForeignKey> foreignKeys;

  public Entity(String entityType, String id, List<EntityField> fields) {
    // Gives an entity with no parent and an empty key list, equal to one built with null and an
    // empty list through the full constructor.
    this(entityType, id, fields, null, Collections.emptyList());
  }

  public Entity(String entityType, String id, List<EntityField> fields, EntityReference parent,
      List<ForeignKey> foreignKeys) {
    this.entityType = entityType;
    this.id = id;
    this.fields = fields;
    this.parent = parent;
    // The lists are kept as passed, not copied, so later changes to them show in the getters and
    // in equals.
    this.foreignKeys = foreignKeys;
  }

  public String getEntityType() {
    return entityType;
  }

  public String getId() {
    return id;
  }

  public List<EntityField> getFields() {
    return fields;
  }

  public EntityReference getParent() {
    return parent;
  }

  public boolean hasParent() {
    return parent != null;
  }

  public List<ForeignKey> getForeignKeys() {
    return foreignKeys;
  }

  public EntityReference getReference() {
    // Builds a new reference on each call, and references compare by value; for example, type
    // "Order" and id "1" give Order/1.
    return new EntityReference(entityType, id);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Entity that = (Entity) o;
    return Objects.equals(entityType, that.entityType)
        && Objects.equals(id, that.id)
        && Objects.equals(fields, that.fields)
        && Objects.equals(parent, that.parent)
        && Objects.equals(foreignKeys, that.foreignKeys);
  }

  @Override
  public int hashCode() {
    return Objects.hash(entityType, id, fields, parent, foreignKeys);
  }

  @Override
  public String toString() {
    return "Entity{"
        + "reference=" + getReference()
        + ", fields=" + fields
        + ", parent=" + parent
        + ", foreignKeys=" + foreignKeys
        + '}';
  }
}
