/*
 * Tests the comparer built through PayloadComparerBuilder on small payloads made by the helper
 * factories at the bottom. Each test states which entity differences must be reported: changed
 * fields and keys, entities found on one side only, ignored types and fields, ids renamed by a
 * mapping, entities paired by content, and fields judged through a schema. containsInAnyOrder
 * leaves the order of the reports free.
 */
package gw.expimp.common.comparer;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.anyOf;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.empty;
import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.not;

import gw.expimp.common.datamodel.entity.Entity;
import gw.expimp.common.datamodel.entity.EntityField;
import gw.expimp.common.datamodel.entity.EntityPayload;
import gw.expimp.common.datamodel.entity.EntityReference;
import gw.expimp.common.datamodel.entity.ForeignKey;
import gw.expimp.common.datamodel.schema.EntityDefinition;
import gw.expimp.common.datamodel.schema.FieldDefinition;
import gw.expimp.common.datamodel.schema.Schema;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class PayloadComparerTest {

  private static final EntityReference ORDER = new EntityReference("Order", "1");
  /**
   * ANN and BOB are two customers that an order's customer key can target; swapping them changes
   * only that key.
   */
  private static final EntityReference ANN = new EntityReference("Customer", "5");
  private static final EntityReference BOB = new EntityReference("Customer", "6");

  @Test
  public void strictComparisonReportsChangedFieldAndKeyMissingAndAdditionalEntities() {
    Entity line2 = line("2", ORDER, "2");
    Entity line3 = line("3", ORDER, "3");
    EntityPayload expected = payload(order("1", "A1", ANN), customer("5"), customer("6"), line("1", ORDER, "1"), line2);
    EntityPayload actual = payload(order("1", "A2", BOB), customer("5"), customer("6"), line("1", ORDER, "1"), line3);

    assertThat(PayloadComparerBuilder.comparer().build().compare(expected, actual), containsInAnyOrder(
        EntityDifference.differs(ORDER, Arrays.asList(
            SimpleDifference.diffField("no", "A1", "A2"),
            SimpleDifference.diffForeignKey("customer", ANN, BOB))),
        EntityDifference.missing(line2),
        EntityDifference.additional(line3)));
    assertThat(PayloadComparerBuilder.comparer().build().compare(expected, expected), empty());
  }

  @Test
  public void ignoredEntityTypesAndFieldsGiveNoDifferences() {
    // The customer's name, the line's stamp and the order's no all differ. The first is skipped by
    // type, the second in every type and the third only inside Order, so the line's no changing
    // from 1 to 2 is the only report.
    EntityPayload expected = payload(order("1", "A1", ANN), new Entity("Customer", "5", fields("name", "Ann")),
        new Entity("Line", "1", fields("no", "1", "stamp", "t1"), ORDER, Collections.emptyList()));
    EntityPayload actual = payload(order("1", "A2", ANN), new Entity("Customer", "5", fields("name", "Bob")),
        new Entity("Line", "1", fields("no", "2", "stamp", "t2"), ORDER, Collections.emptyList()));

    assertThat(PayloadComparerBuilder.comparer()
        .ignoreEntities("Customer")
        .ignoreFields("stamp")
        .ignoreFieldsInEntity("Order", "no")
        .build().compare(expected, actual), containsInAnyOrder(
            EntityDifference.differs(new EntityReference("Line", "1"),
                Collections.singletonList(SimpleDifference.diffField("no", "1", "2")))));
  }

  @Test
  public void referenceMappingRenamesExpectedIdsInReferencesParentsAndForeignKeys() {
    // Expected uses id 9 for the order and its customer, where actual uses 1 and 5.
    EntityReference order9 = new EntityReference("Order", "9");
    EntityPayload expected = payload(order("9", "A1", new EntityReference("Customer", "9")), customer("9"), line("1", order9, "1"));
    EntityPayload actual = payload(order("1", "A1", ANN), customer("5"), line("1", ORDER, "1"));
    // Keyed by entity type, then expected id to actual id: Order 9 becomes 1 and Customer 9
    // becomes 5. The mapping must reach the order's own reference, the line's parent and the
    // customer key for the payloads to match.
    Map<String, Map<String, String>> mapping = new HashMap<>();
    mapping.put("Order", Collections.singletonMap("9", "1"));
    mapping.put("Customer", Collections.singletonMap("9", "5"));

    assertThat(PayloadComparerBuilder.comparer().build().compare(expected, actual), not(empty()));
    assertThat(PayloadComparerBuilder.comparer().withEntityReferenceMapping(mapping).build().compare(expected, actual), empty());
  }

  @Test
  public void softEntitiesArePairedByContentAndTheCheapestPairingWins() {
    PayloadComparer comparer = PayloadComparerBuilder.comparer().withSoftComparisonOnEntities("Line", "Group", "Item").build();
    // The two lines share qty but differ in id and in customer key target, yet with Line soft the
    // test expects them paired and no difference reported.
    Entity softLine = new Entity("Line", "1", fields("qty", "1"), ORDER, Collections.singletonList(new ForeignKey("customer", ANN)));
    Entity sameLineOtherIds = new Entity("Line", "7", fields("qty", "1"), ORDER, Collections.singletonList(new ForeignKey("customer", BOB)));
    assertThat(comparer.compare(payload(order("1", "A1", ANN), softLine, line("2", ORDER, "2")),
        payload(order("1", "A1", ANN), line("8", ORDER, "2"), sameLineOtherIds)), empty());

    // Groups hold the same content on both sides. Pairing item 1 (v=a) with item 12 and item 2
    // (v=b) with item 11 leaves one w change each, while the cross pairing would change both v and
    // w. The cheaper pairing is expected, reported under the expected references.
    EntityPayload expected = payload(order("1", "A1", ANN), group("1"), group("2"), item("1", "1", "a", "1"), item("2", "2", "b", "2"));
    EntityPayload actual = payload(order("1", "A1", ANN), group("11"), group("12"), item("11", "11", "b", "8"), item("12", "12", "a", "9"));
    assertThat(comparer.compare(expected, actual), containsInAnyOrder(
        EntityDifference.differs(new EntityReference("Item", "1"), Collections.singletonList(SimpleDifference.diffField("w", "1", "9"))),
        EntityDifference.differs(new EntityReference("Item", "2"), Collections.singletonList(SimpleDifference.diffField("w", "2", "8")))));

    // Expected holds qty 1, 1, 2 and actual holds qty 1, 2, 2, and the predicate treats stamps as
    // always equal and compares other fields by value. One expected qty 1 line and one actual qty
    // 2 line stay unpaired, and since either line of each pair may be the leftover, anyOf accepts
    // both.
    Entity[] lines = {stampedLine("1", "1"), stampedLine("2", "1"), stampedLine("3", "2"), stampedLine("4", "1"), stampedLine("5", "2"), stampedLine("6", "2")};
    assertThat(PayloadComparerBuilder.comparer().withSoftComparisonOnEntities("Line")
        .withFieldPredicate((e, a, type) -> e.getName().equals("stamp") || e.getValue().equals(a.getValue())).build()
        .compare(payload(order("1", "A1", ANN), lines[0], lines[1], lines[2]), payload(order("1", "A1", ANN), lines[3], lines[4], lines[5])),
        containsInAnyOrder(anyOf(equalTo(EntityDifference.missing(lines[0])), equalTo(EntityDifference.missing(lines[1]))),
            anyOf(equalTo(EntityDifference.additional(lines[4])), equalTo(EntityDifference.additional(lines[5])))));
  }

  @Test
  public void schemaFieldPredicateComparesDecimalsByValueDatesByDayAndTheRestAsStrings() {
    Schema schema = new Schema(Collections.singletonList(new EntityDefinition("shop.Order", null, Arrays.asList(
        new FieldDefinition("total", "java.math.BigDecimal", false, "DECIMAL", 0, 2, 10),
        new FieldDefinition("day", "java.util.Date", true, "DATE", 0, 0, 0),
        new FieldDefinition("code", "java.lang.String", true, "VARCHAR", 10, 0, 0)),
        Collections.emptyList())), Collections.emptyList());
    // In Order, total differs only in trailing zeros and day only in the time of day, so both are
    // expected to pass, while code compares as text and differs. Line has no definition, so its
    // total "10.0" against "10.00" is reported.
    EntityPayload expected = payload(new Entity("Order", "1", fields("total", "10.0", "day", "2020-01-02T10:00", "code", "1.0")),
        new Entity("Line", "1", fields("total", "10.0"), ORDER, Collections.emptyList()));
    EntityPayload actual = payload(new Entity("Order", "1", fields("total", "10.00", "day", "2020-01-02", "code", "1.00")),
        new Entity("Line", "1", fields("total", "10.00"), ORDER, Collections.emptyList()));

    assertThat(PayloadComparerBuilder.comparer().withFieldPredicate(new SchemaFieldPredicate(schema)).build().compare(expected, actual),
        containsInAnyOrder(
            EntityDifference.differs(ORDER, Collections.singletonList(SimpleDifference.diffField("code", "1.0", "1.00"))),
            EntityDifference.differs(new EntityReference("Line", "1"), Collections.singletonList(SimpleDifference.diffField("total", "10.0", "10.00")))));
  }

  @Test(expected = IllegalArgumentException.class)
  public void comparingANullPayloadFails() {
    PayloadComparerBuilder.comparer().build().compare(null, payload());
  }

  private static EntityPayload payload(Entity... entities) {
    return new EntityPayload(Arrays.asList(entities));
  }

  /**
   * Reads the arguments as name and value pairs; for example, ("no", "1", "stamp", "t1") gives
   * no=1 and stamp=t1. An odd count throws ArrayIndexOutOfBoundsException at the last name.
   */
  private static List<EntityField> fields(String... namesAndValues) {
    List<EntityField> fields = new ArrayList<>();
    for (int i = 0; i < namesAndValues.length; i += 2) {
      fields.add(new EntityField(namesAndValues[i], namesAndValues[i + 1]));
    }
    return fields;
  }

  private static Entity order(String id, String no, EntityReference customer) {
    return new Entity("Order", id, fields("no", no), null, Collections.singletonList(new ForeignKey("customer", customer)));
  }

  private static Entity customer(String id) {
    // Every customer is named Ann, so customers differ only by id.
    return new Entity("Customer", id, fields("name", "Ann"));
  }

  private static Entity line(String id, EntityReference order, String qty) {
    return new Entity("Line", id, fields("qty", qty), order, Collections.emptyList());
  }

  private static Entity stampedLine(String id, String qty) {
    // The stamp repeats the id, so no two stamped lines share a stamp unless the predicate ignores
    // it.
    return new Entity("Line", id, fields("qty", qty, "stamp", id), ORDER, Collections.emptyList());
  }

  private static Entity group(String id) {
    // Every group has the field k=x and parent ORDER, so groups differ only by id.
    return new Entity("Group", id, fields("k", "x"), ORDER, Collections.emptyList());
  }

  private static Entity item(String id, String groupId, String v, String w) {
    return new Entity("Item", id, fields("v", v, "w", w), new EntityReference("Group", groupId), Collections.emptyList());
  }
}
