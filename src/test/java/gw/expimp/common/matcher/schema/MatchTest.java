/*
 * Tests the schema matcher chain started by Match against one fixed schema. The schema holds a
 * root Order with a non-nullable decimal total and a customer key, a Line child of Order with a
 * nullable note and an order key, and a Status dictionary of OPEN and DONE. One test expects every
 * check to pass where it fits, one expects each single mismatch to fail, and one reads the failure
 * message.
 */
package gw.expimp.common.matcher.schema;

import static gw.expimp.common.matcher.schema.Match.dictionary;
import static gw.expimp.common.matcher.schema.Match.entity;
import static gw.expimp.common.matcher.schema.Match.field;
import static gw.expimp.common.matcher.schema.Match.foreignKey;
import static gw.expimp.common.matcher.schema.Match.schema;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.stringContainsInOrder;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import gw.expimp.common.datamodel.schema.Dictionary;
import gw.expimp.common.datamodel.schema.EntityDefinition;
import gw.expimp.common.datamodel.schema.FieldDefinition;
import gw.expimp.common.datamodel.schema.ForeignKeyDefinition;
import gw.expimp.common.datamodel.schema.Schema;

import java.math.BigDecimal;
import java.sql.JDBCType;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;

public class MatchTest {

  /**
   * Empty nested classes supply the class names; Order.class.getName() ends in "MatchTest$Order",
   * whose relative type after the '$' is "Order".
   */
  static final class Order {
  }

  static final class Line {
  }

  static final class Customer {
  }

  static final class Status {
  }

  /**
   * Customer is only a foreign key target and has no entity definition, which the
   * notContainsEntityThat check relies on.
   */
  private final Schema schema = new Schema(Arrays.asList(
      new EntityDefinition(Order.class.getName(), null,
          Collections.singletonList(new FieldDefinition("total", BigDecimal.class.getName(), false, "DECIMAL", 12, 2, 10)),
          Collections.singletonList(new ForeignKeyDefinition("customer", Collections.singletonList(Customer.class.getName())))),
      new EntityDefinition(Line.class.getName(), Order.class.getName(),
          Collections.singletonList(new FieldDefinition("note", String.class.getName(), true, "VARCHAR", 50, 0, 0)),
          Collections.singletonList(new ForeignKeyDefinition("order", Collections.singletonList(Order.class.getName()))))),
      Collections.singletonList(new Dictionary(Status.class.getName(), Arrays.asList("OPEN", "DONE"))));

  @Test
  public void everyCheckPassesWhereItFits() {
    // Order has no note and no key toward Line, and Line's only key targets Order, so
    // notContainType(Customer) holds. containsAllValues takes the values as a set, in any order.
    assertThat(schema, schema()
        .containsEntityThat(entity().hasType(Order.class).hasNoParent()
            .containsFieldThat(field().hasName("total").hasType(BigDecimal.class).isNotNullable()
                .hasDbType(JDBCType.DECIMAL).hasLength(12).hasScale(2).hasPrecision(10))
            .notContainsFieldThat(field().hasName("note"))
            .containsForeignKeyThat(foreignKey().hasName("customer").containsType(Customer.class))
            .notContainsForeignKeyThat(foreignKey().containsType(Line.class)))
        .containsEntityThat(entity().hasType(Line.class).hasParent(Order.class)
            .containsFieldThat(field().hasName("note").isNullable())
            .containsForeignKeyThat(foreignKey().notContainType(Customer.class)))
        .notContainsEntityThat(entity().hasType(Customer.class))
        .containsDictionaryThat(dictionary().hasType(Status.class).containsAllValues(new HashSet<>(Arrays.asList("DONE", "OPEN"))))
        .notContainsDictionaryThat(dictionary().hasType(Order.class)));
  }

  @Test
  public void everyCheckFailsWhereItDoesNot() {
    // Each matcher changes one property of Order's total: nullable, type, db type, length 11 not
    // 12, scale 3 not 2, or precision 9 not 10. entity() has no type filter and Line has no total,
    // so no entity may match, and toString serves as the failure message.
    FieldMatcher[] wrongTotals = {field().hasName("total").isNullable(), field().hasName("total").hasType(String.class),
        field().hasName("total").hasDbType(JDBCType.VARCHAR), field().hasName("total").hasLength(11),
        field().hasName("total").hasScale(3), field().hasName("total").hasPrecision(9)};
    for (FieldMatcher wrongTotal : wrongTotals) {
      assertFalse(wrongTotal.toString(), schema().containsEntityThat(entity().containsFieldThat(wrongTotal)).matches(schema));
    }
    // Each schema matcher breaks one fact, for example Line with no parent, Order's customer key
    // without Customer, or a dictionary holding CLOSED, which Status lacks.
    SchemaMatcher[] wrongSchemas = {
        schema().containsEntityThat(entity().hasType(Order.class).hasParent(Order.class)),
        schema().containsEntityThat(entity().hasType(Line.class).hasNoParent()),
        schema().containsEntityThat(entity().hasType(Order.class).notContainsFieldThat(field().hasName("total"))),
        schema().containsEntityThat(entity().containsForeignKeyThat(foreignKey().hasName("customer").containsType(Line.class))),
        schema().containsEntityThat(entity().hasType(Order.class).containsForeignKeyThat(foreignKey().notContainType(Customer.class))),
        schema().containsEntityThat(entity().hasType(Order.class).notContainsForeignKeyThat(foreignKey().hasName("customer"))),
        schema().notContainsEntityThat(entity().hasType(Line.class)),
        schema().containsDictionaryThat(dictionary().containsAllValues(new HashSet<>(Arrays.asList("OPEN", "CLOSED")))),
        schema().notContainsDictionaryThat(dictionary().hasType(Status.class))};
    for (SchemaMatcher wrongSchema : wrongSchemas) {
      assertFalse(wrongSchema.toString(), wrongSchema.matches(schema));
    }
  }

  @Test
  public void aFailureDescribesWhatWasExpected() {
    // Line's note has length 50, so length 40 fails; the passing Status dictionary check is still
    // expected in the message, after the entity part.
    AssertionError error = assertThrows(AssertionError.class, () -> assertThat(schema, schema()
        .containsEntityThat(entity().hasType(Line.class).containsFieldThat(field().hasName("note").hasLength(40)))
        .containsDictionaryThat(dictionary().hasType(Status.class))));
    assertThat(error.getMessage(), stringContainsInOrder("Schema: ", "Entity: ", "relativeType \"Line\"",
        "Field: ", "length <40>", "Dictionary: "));
    // Entities are described by relative type, but the test expects the dictionary to be described
    // by its full class name.
    assertThat(error.getMessage(), containsString("type \"" + Status.class.getName() + "\""));
  }
}
