/*
 * Static entry points that return a fresh schema matcher builder on every call. The private
 * constructor keeps the class from being instantiated.
 */
package gw.expimp.common.matcher.schema;

public final class Match {

  private Match() {
  }

  public static SchemaMatcher schema() {
    return new SchemaMatcher();
  }

  public static EntityDefinitionMatcher entity() {
    return new EntityDefinitionMatcher();
  }

  public static DictionaryMatcher dictionary() {
    return new DictionaryMatcher();
  }

  public static FieldMatcher field() {
    return new FieldMatcher();
  }

  public static ForeignKeyDefinitionMatcher foreignKey() {
    return new ForeignKeyDefinitionMatcher();
  }
}
