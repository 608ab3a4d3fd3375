/*
 * Builds a Hamcrest matcher over a Dictionary by chaining checks onto one composite instance. Each
 * method adds property matchers and returns this. describeTo puts a label ahead of the parent's
 * description.
 */
package gw.expimp.common.matcher.schema;

import gw.expimp.common.datamodel.schema.Dictionary;
import gw.expimp.common.matcher.CompositeMatcher;
import gw.expimp.common.matcher.PropertyMatcher;

import java.util.Set;

import org.hamcrest.CoreMatchers;
import org.hamcrest.Description;

public class DictionaryMatcher extends CompositeMatcher<Dictionary> {

  public DictionaryMatcher hasType(Class<?> type) {
    addMatcher(new PropertyMatcher<>(Dictionary::getType, type.getName(), "type"));
    addMatcher(new PropertyMatcher<>(Dictionary::getRelativeType, type.getSimpleName(), "relativeType"));
    return this;
  }

  public DictionaryMatcher containsAllValues(Set<String> values) {
    // The set becomes an array for hasItems, so the values must include every given string, in any
    // order, with extras allowed.
    addMatcher(new PropertyMatcher<>(Dictionary::getValues, CoreMatchers.hasItems(values.toArray(new String[0])), "values"));
    return this;
  }

  @Override
  public void describeTo(Description description) {
    description.appendText("Dictionary: ");
    super.describeTo(description);
  }
}
