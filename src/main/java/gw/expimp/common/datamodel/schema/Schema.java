package gw.expimp.common.datamodel.schema;

import java.util.List;

/**
 * The definitions of all entity types and dictionaries of a data model.
 */
public final class Schema {

  private final List<EntityDefinition> entities;
  private final List<Dictionary> dictionaries;

  public Schema(List<EntityDefinition> entities, List<Dictionary> dictionaries) {
    this.entities = entities;
    this.dictionaries = dictionaries;
  }

  public List<EntityDefinition> getEntities() {
    return entities;
  }

  public List<Dictionary> getDictionaries() {
    return dictionaries;
  }

  /**
   * The simple name of a fully qualified class name, as Class.getSimpleName gives it, e.g.
   * "a.b.Order$Line" gives "Line".
   */
  static String relativeType(String type) {
    // The name is cut after the later of the last '.' and the last '$'. With neither, lastIndexOf
    // gives -1 and the whole name is kept: "Order" stays "Order".
    return type.substring(Math.max(type.lastIndexOf('.'), type.lastIndexOf('$')) + 1);
  }
}
