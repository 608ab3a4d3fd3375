/*
 * Decides whether two same-named fields count as equal, given the entity type. The nested
 * implementation compares values with Objects.equals and ignores the type.
 */
package gw.expimp.common.comparer;

import gw.expimp.common.datamodel.entity.EntityField;

import java.util.Objects;

public interface FieldPredicate {

  boolean equals(EntityField expected, EntityField actual, String entityType);

  final class FieldValueFieldPredicate implements FieldPredicate {

    @Override
    public boolean equals(EntityField expected, EntityField actual, String entityType) {
      return Objects.equals(expected.getValue(), actual.getValue());
    }
  }
}
