package gw.expimp.common.datamodel.schema;

/**
 * The definition of one field: its Java type as a fully qualified class name (the relative type
 * is its simple name) and its column, whose db type is a java.sql.JDBCType name.
 */
public final class FieldDefinition {

  private final String name;
  private final String type;
  private final boolean nullable;
  private final String dbType;
  /**
   * The shown schemas use 0 for length, scale or precision when it does not apply to the column.
   */
  private final int length;
  private final int scale;
  private final int precision;

  /**
   * The argument order is length, scale, then precision. For example, ("DECIMAL", 0, 2, 10) means
   * length 0, scale 2, precision 10.
   */
  public FieldDefinition(String name, String type, boolean nullable, String dbType, int length,
      int scale, int precision) {
    this.name = name;
    this.type = type;
    this.nullable = nullable;
    this.dbType = dbType;
    this.length = length;
    this.scale = scale;
    this.precision = precision;
  }

  public String getName() {
    return name;
  }

  public String getType() {
    return type;
  }

  public String getRelativeType() {
    return Schema.relativeType(type);
  }

  public boolean isNullable() {
    return nullable;
  }

  public String getDbType() {
    return dbType;
  }

  public int getLength() {
    return length;
  }

  public int getScale() {
    return scale;
  }

  public int getPrecision() {
    return precision;
  }
}
