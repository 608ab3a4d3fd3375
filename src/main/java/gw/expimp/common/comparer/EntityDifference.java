/*
 * Value object describing one entity-level difference: its kind, the reference it concerns, and
 * either the whole entity (missing or additional) or the field and foreign key differences found
 * on it (differing). Equality and hashing cover all four fields.
 */
package gw.expimp.common.comparer;

import gw.expimp.common.datamodel.entity.Entity;
import gw.expimp.common.datamodel.entity.EntityReference;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

public final class EntityDifference {

  private final DifferenceType type;
  private final Entity entity;
  private final Collection<SimpleDifference> differences;
  /**
   * The factories below fill this for every kind, while entity stays null for Differing.
   */
  private final EntityReference id;

  public EntityDifference(DifferenceType type, Entity entity, EntityReference id, Collection<SimpleDifference> differences) {
    this.type = type;
    this.entity = entity;
    this.differences = differences;
    this.id = id;
  }

  public DifferenceType type() {
    return type;
  }

  public EntityReference id() {
    return id;
  }

  public Entity entity() {
    return entity;
  }

  public Collection<SimpleDifference> differences() {
    return differences;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    EntityDifference that = (EntityDifference) o;
    return type == that.type
        && Objects.equals(entity, that.entity)
        && Objects.equals(differences, that.differences)
        && Objects.equals(id, that.id);
  }

  @Override
  public int hashCode() {
    return Objects.hash(type, entity, differences, id);
  }

  @Override
  public String toString() {
    // The entity part is left out when entity is null, as for differing results.
    return "EntityDifference{"
        + "type=" + type
        + (entity == null ? "" : ", entity=" + entity)
        + ", differences=" + differences
        + ", id=" + id
        + '}';
  }

  /**
   * Missing and additional results carry the entity itself and no sub-differences. The entity must
   * not be null, because its reference is read here.
   */
  static EntityDifference missing(Entity entity) {
    return new EntityDifference(DifferenceType.Missing, entity, entity.getReference(), Collections.emptyList());
  }

  static EntityDifference additional(Entity entity) {
    return new EntityDifference(DifferenceType.Additional, entity, entity.getReference(), Collections.emptyList());
  }

  static EntityDifference differs(EntityReference id, Collection<SimpleDifference> differences) {
    return new EntityDifference(DifferenceType.Differing, null, id, differences);
  }
}
