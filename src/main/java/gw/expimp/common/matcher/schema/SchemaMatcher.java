/*
 * Builds a chained Hamcrest matcher over a Schema, whose conditions are nested entity and
 * dictionary matchers applied to the schema's collections. Each method adds a check to this
 * instance and returns it.
 */
package gw.expimp.common.matcher.schema;

import gw.expimp.common.datamodel.schema.Schema;
import gw.expimp.common.matcher.CollectionContainsPropertyMatcher;
import gw.expimp.common.matcher.CompositeMatcher;

import org.hamcrest.CoreMatchers;
import org.hamcrest.Description;

public class SchemaMatcher extends CompositeMatcher<Schema> {

  public SchemaMatcher containsEntityThat(EntityDefinitionMatcher entityDefinitionMatcher) {
    addMatcher(new CollectionContainsPropertyMatcher<>(Schema::getEntities, entityDefinitionMatcher));
    return this;
  }

  public SchemaMatcher notContainsEntityThat(EntityDefinitionMatcher entityDefinitionMatcher) {
    // Negation wraps the whole contains check, so this passes exactly when the contains check over
    // the entities fails; the dictionary variant below works the same way.
    addMatcher(CoreMatchers.not(new CollectionContainsPropertyMatcher<>(Schema::getEntities, entityDefinitionMatcher)));
    return this;
  }

  public SchemaMatcher containsDictionaryThat(DictionaryMatcher dictionaryMatcher) {
    addMatcher(new CollectionContainsPropertyMatcher<>(Schema::getDictionaries, dictionaryMatcher));
    return this;
  }

  public SchemaMatcher notContainsDictionaryThat(DictionaryMatcher dictionaryMatcher) {
    addMatcher(CoreMatchers.not(new CollectionContainsPropertyMatcher<>(Schema::getDictionaries, dictionaryMatcher)));
    return this;
  }

  @Override
  public void describeTo(Description description) {
    // Prefixes "Schema: " before the parent's description, so nested descriptions can be told
    // apart by their labels.
    description.appendText("Schema: ");
    super.describeTo(description);
  }
}
