/*
 * Compares one entity's own fields and foreign keys, each keyed by name, and turns the outcome
 * into SimpleDifference values through the generic DifferenceFinder.
 */
package gw.expimp.common.comparer;

import gw.expimp.common.datamodel.entity.EntityField;
import gw.expimp.common.datamodel.entity.ForeignKey;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.BiPredicate;

final class EntityComparison {

  /**
   * A field present on both sides counts as a difference only when the predicate rejects the pair;
   * the difference records the field name with both values.
   */
  static Collection<SimpleDifference> compareFields(BiPredicate<EntityField, EntityField> fieldPredicate,
      List<EntityField> expected, List<EntityField> actual) {
    return differenceFinder(
        fieldPredicate,
        (f1, f2) -> SimpleDifference.diffField(f1.getName(), f1.getValue(), f2.getValue()),
        SimpleDifference.ValueType.Field)
        .findDifferences(Utils.toMap(expected, EntityField::getName), Utils.toMap(actual, EntityField::getName));
  }

  /**
   * Foreign keys are keyed by field name. In strict mode the whole target references must match;
   * otherwise only their entity types must, so a key pointing to another entity of the same type
   * counts as equal.
   */
  static Collection<SimpleDifference> compareFks(boolean strict, List<ForeignKey> expected, List<ForeignKey> actual) {
    return EntityComparison.<ForeignKey>differenceFinder(
        (fk1, fk2) -> {
          if (strict) {
            return Objects.equals(fk1.getEntityReference(), fk2.getEntityReference());
          }
          return Objects.equals(fk1.getEntityReference().getEntityType(), fk2.getEntityReference().getEntityType());
        },
        (fk1, fk2) -> SimpleDifference.diffForeignKey(fk1.getFieldName(), fk1.getEntityReference(), fk2.getEntityReference()),
        SimpleDifference.ValueType.ForeignKey)
        .findDifferences(Utils.toMap(expected, ForeignKey::getFieldName), Utils.toMap(actual, ForeignKey::getFieldName));
  }

  /**
   * Turns an equality test into the Optional-returning difference function DifferenceFinder
   * expects, and tags missing and additional items with the given value type.
   */
  private static <VALUE> DifferenceFinder<String, VALUE, SimpleDifference> differenceFinder(BiPredicate<VALUE, VALUE> equalsFunction,
      BiFunction<VALUE, VALUE, SimpleDifference> difference, SimpleDifference.ValueType valueType) {
    return new DifferenceFinder<>(
        (v1, v2) -> {
          if (!equalsFunction.test(v1, v2)) {
            return Optional.of(difference.apply(v1, v2));
          }
          return Optional.empty();
        },
        id -> SimpleDifference.missing(valueType, id),
        id -> SimpleDifference.additional(valueType, id));
  }
}
