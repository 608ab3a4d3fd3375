/*
 * Links a field name of one entity to the reference of the entity it points at. Two keys are equal
 * only when both the name and the target match, so the same field pointing at Customer/5 and at
 * Customer/6 gives unequal keys. toString prints, for example, customer->Customer/5.
 */
package gw.expimp.common.datamodel.entity;

import java.util.Objects;

/**
 * A field of an entity that points at another entity.
 */
public final class ForeignKey {

  private final String fieldName;
  private final EntityReference entityReference;

  public ForeignKey(String fieldName, EntityReference entityReference) {
    this.fieldName = fieldName;
    this.entityReference = entityReference;
  }

  public String getFieldName() {
    return fieldName;
  }

  public EntityReference getEntityReference() {
    return entityReference;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ForeignKey that = (ForeignKey) o;
    return Objects.equals(fieldName, that.fieldName) && Objects.equals(entityReference, that.entityReference);
  }

  @Override
  public int hashCode() {
    return Objects.hash(fieldName, entityReference);
  }

  @Override
  public String toString() {
    return fieldName + "->" + entityReference;
  }
}
