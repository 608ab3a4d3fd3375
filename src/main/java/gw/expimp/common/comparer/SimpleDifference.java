/*
 * Immutable record of one difference, built only through four package-private factories that fix
 * its kind and which payload it carries. Missing and Additional record just a value kind and an
 * id; diffField and diffForeignKey also store an expected/actual pair, typed as strings for fields
 * and as entity references for foreign keys. Equality and hashing cover all five fields, so
 * identical differences collapse into one in hash-based sets.
 */
package gw.expimp.common.comparer;

import gw.expimp.common.datamodel.entity.EntityReference;

import java.util.Objects;

/**
 * One difference at a single field or foreign key. At most one of fieldDifference and
 * foreignKeyDifference is set, and both are null for Missing and Additional.
 */
public final class SimpleDifference {

    private final DifferenceType type;
    private final ValueType valueType;
    /**
     * Passed through unchanged from the factory's caller; nothing here checks or derives it.
     */
    private final String id;
    private final Difference<String> fieldDifference;
    private final Difference<EntityReference> foreignKeyDifference;

    /**
     * Private, so the factories below are the only way to build one and the field combinations
     * stay as the class comment states.
     */
    private SimpleDifference(DifferenceType type,
                             ValueType valueType,
                             String id,
                             Difference<String> fieldDifference,
                             Difference<EntityReference> foreignKeyDifference) {
        this.type = type;
        this.valueType = valueType;
        this.id = id;
        this.fieldDifference = fieldDifference;
        this.foreignKeyDifference = foreignKeyDifference;
    }

    public DifferenceType type() {
        return type;
    }

    public ValueType valueType() {
        return valueType;
    }

    public String id() {
        return id;
    }

    public Difference<EntityReference> foreignKeyDifference() {
        return foreignKeyDifference;
    }

    public Difference<String> fieldDifference() {
        return fieldDifference;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SimpleDifference that = (SimpleDifference) o;
        // type and valueType are compared with ==, the rest through Objects.equals, which treats
        // two nulls as equal.
        return type == that.type &&
                valueType == that.valueType &&
                Objects.equals(id, that.id) &&
                Objects.equals(this.fieldDifference, that.fieldDifference) &&
                Objects.equals(this.foreignKeyDifference, that.foreignKeyDifference);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, valueType, id, fieldDifference, foreignKeyDifference);
    }

    @Override
    public String toString() {
        // Shows whichever payload is set, falling back to the foreign key one; for Missing and
        // Additional both are null and it prints null.
        return "Simple{" +
                "type=" + type +
                ", valueType=" + valueType +
                ", id='" + id + '\'' +
                ", difference=" + (fieldDifference == null ? foreignKeyDifference : fieldDifference) +
                '}';
    }

    /**
     * Carries no payload, only which kind of value and which id.
     */
    static SimpleDifference missing(ValueType valueType, String id) {
        return new SimpleDifference(DifferenceType.Missing, valueType, id, null, null);
    }

    static SimpleDifference additional(ValueType valueType, String id) {
        return new SimpleDifference(DifferenceType.Additional, valueType, id, null, null);
    }

    static SimpleDifference diffField(String id, String expected, String actual) {
        // Value type is fixed to Field, so callers never pass it.
        return new SimpleDifference(DifferenceType.Differing, ValueType.Field, id, new Difference<>(expected, actual), null);
    }

    static SimpleDifference diffForeignKey(String id, EntityReference expected, EntityReference actual) {
        return new SimpleDifference(DifferenceType.Differing, ValueType.ForeignKey, id, null, new Difference<>(expected, actual));
    }

    public enum ValueType {
        Field,
        ForeignKey
    }

    /**
     * Generic expected/actual pair; its private constructor leaves creation to the enclosing
     * class, which the factories use.
     */
    public static final class Difference<T> {

        private final T expected;
        private final T actual;

        private Difference(T expected, T actual) {
            this.expected = expected;
            this.actual = actual;
        }

        public T expected() {
            return expected;
        }

        public T actual() {
            return actual;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            Difference<?> that = (Difference<?>) o;
            // Either side may be null; Objects.equals treats two nulls as matching.
            return Objects.equals(expected, that.expected) &&
                    Objects.equals(actual, that.actual);
        }

        @Override
        public int hashCode() {
            return Objects.hash(expected, actual);
        }

        @Override
        public String toString() {
            return "Difference{" +
                    "expected=" + expected +
                    ", actual=" + actual +
                    '}';
        }
    }
}
