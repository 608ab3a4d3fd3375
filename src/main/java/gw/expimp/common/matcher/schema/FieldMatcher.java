/*
 * Builds a chained Hamcrest matcher over a FieldDefinition, with one PropertyMatcher per requested
 * property, each labelled with the property's name. Every method returns this, so conditions build
 * up on one instance.
 */
package gw.expimp.common.matcher.schema;

import gw.expimp.common.datamodel.schema.FieldDefinition;
import gw.expimp.common.matcher.CompositeMatcher;
import gw.expimp.common.matcher.PropertyMatcher;

import java.sql.JDBCType;

import org.hamcrest.Description;

public class FieldMatcher extends CompositeMatcher<FieldDefinition> {
  public FieldMatcher hasName(String name) {
    addMatcher(new PropertyMatcher<>(FieldDefinition::getName, name, "name"));
    return this;
  }

  /**
   * Adds two checks, one on the full class name and one on the simple name; for
   * java.math.BigDecimal these are "java.math.BigDecimal" and "BigDecimal".
   */
  public FieldMatcher hasType(Class<?> type) {
    addMatcher(new PropertyMatcher<>(FieldDefinition::getType, type.getName(), "type"));
    addMatcher(new PropertyMatcher<>(FieldDefinition::getRelativeType, type.getSimpleName(), "relativeType"));
    return this;
  }

  /**
   * isNullable and isNotNullable both read the same accessor, expecting true and false
   * respectively.
   */
  public FieldMatcher isNullable() {
    addMatcher(new PropertyMatcher<>(FieldDefinition::isNullable, true, "nullable"));
    return this;
  }

  public FieldMatcher isNotNullable() {
    addMatcher(new PropertyMatcher<>(FieldDefinition::isNullable, false, "nullable"));
    return this;
  }

  /**
   * The enum constant is compared by its name, so JDBCType.VARCHAR expects the string "VARCHAR".
   */
  public FieldMatcher hasDbType(JDBCType dbType) {
    addMatcher(new PropertyMatcher<>(FieldDefinition::getDbType, dbType.name(), "dbType"));
    return this;
  }

  public FieldMatcher hasLength(int length) {
    addMatcher(new PropertyMatcher<>(FieldDefinition::getLength, length, "length"));
    return this;
  }

  public FieldMatcher hasScale(int scale) {
    addMatcher(new PropertyMatcher<>(FieldDefinition::getScale, scale, "scale"));
    return this;
  }

  public FieldMatcher hasPrecision(int precision) {
    addMatcher(new PropertyMatcher<>(FieldDefinition::getPrecision, precision, "precision"));
    return this;
  }

  @Override
  public void describeTo(Description description) {
    // The label is written before the parent's description, so the output reads "Field: " followed
    // by whatever the parent appends.
    description.appendText("Field: ");
    super.describeTo(description);
  }
}
