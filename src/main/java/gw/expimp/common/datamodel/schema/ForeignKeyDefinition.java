package gw.expimp.common.datamodel.schema;

import java.util.List;
import java.util.stream.Collectors;

/**
 * The definition of one foreign key and the entity types, as fully qualified class names, that it
 * may point at.
 */
public final class ForeignKeyDefinition {

  private final String name;
  private final List<String> types;

  public ForeignKeyDefinition(String name, List<String> types) {
    this.name = name;
    this.types = types;
  }

  public String getName() {
    return name;
  }

  public List<String> getTypes() {
    return types;
  }

  public List<String> getRelativeTypes() {
    // A new list is built on every call, with one simple name per type in the same order. A null
    // entry throws.
    return types.stream().map(Schema::relativeType).collect(Collectors.toList());
  }
}
