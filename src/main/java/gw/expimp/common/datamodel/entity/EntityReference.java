/*
 * Names one entity by type and id, equal to another only when both match, and serves as a parent
 * and as a foreign key target. toString joins type and id with a slash, for example Order/1, the
 * form that Entity.toString shows.
 */
package gw.expimp.common.datamodel.entity;

import java.util.Objects;

/**
 * Identifies one entity by its type and id.
 */
public final class EntityReference {

  private final String entityType;
  private final String id;

  public EntityReference(String entityType, String id) {
    this.entityType = entityType;
    this.id = id;
  }

  public String getEntityType() {
    return entityType;
  }

  public String getId() {
    return id;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    EntityReference that = (EntityReference) o;
    return Objects.equals(entityType, that.entityType) && Objects.equals(id, that.id);
  }

  @Override
  public int hashCode() {
    return Objects.hash(entityType, id);
  }

  @Override
  public String toString() {
    return entityType + "/" + id;
  }
}
