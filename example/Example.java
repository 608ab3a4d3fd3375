/*
 * Builds two payloads of one order, its customer and its lines, which differ in how a decimal is
 * written, in a note, in an ignored field and in one line id. It then prints each difference that
 * a comparer reports. The comparer skips every field named "updated" and judges fields through a
 * predicate built from a schema. Last, a matcher chain checks that same schema for a root entity
 * whose "total" field has type BigDecimal, and the outcome is printed.
 */
import static gw.expimp.common.matcher.schema.Match.entity;
import static gw.expimp.common.matcher.schema.Match.field;
import static gw.expimp.common.matcher.schema.Match.schema;

import gw.expimp.common.comparer.EntityDifference;
import gw.expimp.common.comparer.PayloadComparer;
import gw.expimp.common.comparer.PayloadComparerBuilder;
import gw.expimp.common.comparer.SchemaFieldPredicate;
import gw.expimp.common.datamodel.entity.Entity;
import gw.expimp.common.datamodel.entity.EntityField;
import gw.expimp.common.datamodel.entity.EntityPayload;
import gw.expimp.common.datamodel.entity.EntityReference;
import gw.expimp.common.datamodel.entity.ForeignKey;
import gw.expimp.common.datamodel.schema.EntityDefinition;
import gw.expimp.common.datamodel.schema.FieldDefinition;
import gw.expimp.common.datamodel.schema.Schema;

import java.math.BigDecimal;
import java.util.List;

/**
 * Compares two small order payloads and checks a schema with a matcher chain.
 */
public class Example {

  public static void main(String[] args) {
    EntityReference order = new EntityReference("Order", "1");
    // Both Order entities share this one foreign key list, so their keys are equal.
    List<ForeignKey> toCustomer = List.of(new ForeignKey("customer", new EntityReference("Customer", "5")));
    Entity customer = new Entity("Customer", "5", List.of(new EntityField("name", "Ann")));
    EntityPayload expected = new EntityPayload(List.of(customer,
        new Entity("Order", "1", List.of(new EntityField("total", "10.0"), new EntityField("note", "new")), null, toCustomer),
        new Entity("Line", "1", List.of(new EntityField("qty", "1"), new EntityField("updated", "mon")), order, List.of()),
        new Entity("Line", "2", List.of(new EntityField("qty", "2")), order, List.of())));
    EntityPayload actual = new EntityPayload(List.of(customer,
        new Entity("Order", "1", List.of(new EntityField("total", "10.00"), new EntityField("note", "paid")), null, toCustomer),
        new Entity("Line", "1", List.of(new EntityField("qty", "1"), new EntityField("updated", "tue")), order, List.of()),
        new Entity("Line", "3", List.of(new EntityField("qty", "3")), order, List.of())));
    // Defines only "shop.Order", whose relative type is "Order", with a non-nullable DECIMAL total
    // of scale 2 and precision 10, and no dictionary.
    Schema schema = new Schema(List.of(new EntityDefinition("shop.Order", null,
        List.of(new FieldDefinition("total", BigDecimal.class.getName(), false, "DECIMAL", 0, 2, 10)), List.of())),
        List.of());

    PayloadComparer comparer = PayloadComparerBuilder.comparer()
        .ignoreFields("updated")
        .withFieldPredicate(new SchemaFieldPredicate(schema))
        .build();
    for (EntityDifference difference : comparer.compare(expected, actual)) {
      System.out.println(difference);
    }

    // hasNoParent fits shop.Order, whose parent type is null.
    boolean matched = schema()
        .containsEntityThat(entity().hasNoParent().containsFieldThat(field().hasName("total").hasType(BigDecimal.class)))
        .matches(schema);
    System.out.println("Schema has a root entity with a BigDecimal total: " + matched);
  }
}
