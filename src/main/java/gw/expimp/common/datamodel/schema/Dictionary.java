package gw.expimp.common.datamodel.schema;

import java.util.List;

/**
 * A dictionary type, as a fully qualified class name, and its allowed values.
 */
public final class Dictionary {

  private final String type;
  private final List<String> values;

  public Dictionary(String type, List<String> values) {
    this.type = type;
    this.values = values;
  }

  public String getType() {
    return type;
  }

  /**
   * For example, "a.b.Status" gives "Status". A null type throws a NullPointerException.
   */
  public String getRelativeType() {
    return Schema.relativeType(type);
  }

  public List<String> getValues() {
    return values;
  }
}
