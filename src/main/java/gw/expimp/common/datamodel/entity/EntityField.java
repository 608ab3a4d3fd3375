/*
 * Pairs a field name with its value as text, and two fields are equal only when both match;
 * toString prints, for example, total=10.0. Values compare as strings here, so "10.0" and "10.00"
 * are unequal.
 */
package gw.expimp.common.datamodel.entity;

import java.util.Objects;

/**
 * One named field of an entity, its value kept as a string.
 */
public final class EntityField {

  private final String name;
  private final String value;

  public EntityField(String name, String value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    EntityField that = (EntityField) o;
    return Objects.equals(name, that.name) && Objects.equals(value, that.value);
  }

  @Override
  public int hashCode() {
    return Objects.hash(name, value);
  }

  @Override
  public String toString() {
    return name + "=" + value;
  }
}
