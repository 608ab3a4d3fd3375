/*
 * Decides whether two field values are equal using the type the schema declares for that field.
 * The first schema entity whose relative type matches the entity type is searched for the first
 * field named like the expected field; BigDecimal fields compare numerically, Date fields by
 * parsed day, and anything else, including a field or entity absent from the schema, by plain
 * value equality.
 */
package gw.expimp.common.comparer;

import gw.expimp.common.datamodel.entity.EntityField;
import gw.expimp.common.datamodel.schema.FieldDefinition;
import gw.expimp.common.datamodel.schema.Schema;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

public final class SchemaFieldPredicate implements FieldPredicate {

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private final Schema schema;

    public SchemaFieldPredicate(Schema schema) {
        this.schema = schema;
    }

    @Override
    public boolean equals(EntityField expected, EntityField actual, String entityType) {
        return schema
                .getEntities()
                .stream()
                .filter(e -> Objects.equals(e.getRelativeType(), entityType))
                .findFirst()
                .flatMap(entity -> entity.getFields()
                        .stream()
                        .filter(field -> Objects.equals(field.getName(), expected.getName()))
                        .findFirst()
                )
                .map(field -> compareEqualityBasedOnType(expected, actual, field))
                .orElse(areStringsEqual(expected, actual));
    }

    private Boolean compareEqualityBasedOnType(EntityField expected, EntityField actual, FieldDefinition field) {
        if (isBigDecimal(field)) {
            return areBigDecimalsEqual(expected, actual);
        }
        if (isDate(field)) {
            return areDatesEqual(expected, actual);
        }
        return areStringsEqual(expected, actual);
    }

    private boolean isDate(FieldDefinition field) {
        // Matches by simple class name, so the schema's relative type must read exactly Date or
        // BigDecimal.
        return Objects.equals(field.getRelativeType(), Date.class.getSimpleName());
    }

    private boolean isBigDecimal(FieldDefinition field) {
        return Objects.equals(field.getRelativeType(), BigDecimal.class.getSimpleName());
    }

    private boolean areStringsEqual(EntityField expected, EntityField actual) {
        return Objects.equals(expected.getValue(), actual.getValue());
    }

    private Boolean areDatesEqual(EntityField expected, EntityField actual) {
        try {
            // Only the leading yyyy-MM-dd part is parsed, so any trailing time text is ignored;
            // unparseable text raises a RuntimeException wrapping the ParseException.
            return Objects.equals(dateFormat.parse(expected.getValue()), dateFormat.parse(actual.getValue()));
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }

    private Boolean areBigDecimalsEqual(EntityField expected, EntityField actual) {
        BigDecimal v1 = new BigDecimal(expected.getValue());
        BigDecimal v2 = new BigDecimal(actual.getValue());
        // compareTo ignores scale, so 1.0 and 1.00 count as equal where BigDecimal.equals would
        // not; non-numeric text throws NumberFormatException.
        return v1.compareTo(v2) == 0;
    }

}
