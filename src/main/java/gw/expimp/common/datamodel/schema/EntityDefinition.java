package gw.expimp.common.datamodel.schema;

import java.util.List;

/**
 * The definition of one entity type. Types are fully qualified class names; the relative types
 * are their simple names. The parent type is null for an entity type with no parent.
 */
public final class EntityDefinition {

  private final String type;
  /**
   * This is null for a type with no parent.
   */
  private final String parentType;
  private final List<FieldDefinition> fields;
  private final List<ForeignKeyDefinition> foreignKeys;

  public EntityDefinition(String type, String parentType, List<FieldDefinition> fields,
      List<ForeignKeyDefinition> foreignKeys) {
    this.type = type;
    this.parentType = parentType;
    this.fields = fields;
    this.foreignKeys = foreignKeys;
  }

  public String getType() {
    return type;
  }

  /**
   * For example, "shop.Order" gives "Order", which is the type name payload entities use.
   */
  public String getRelativeType() {
    return Schema.relativeType(type);
  }

  public String getParentType() {
    return parentType;
  }

  public String getParentRelativeType() {
    // Null is returned as is, because relativeType would throw on a null type.
    return parentType == null ? null : Schema.relativeType(parentType);
  }

  public List<FieldDefinition> getFields() {
    return fields;
  }

  public List<ForeignKeyDefinition> getForeignKeys() {
    return foreignKeys;
  }
}
