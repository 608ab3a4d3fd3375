/*
 * Builds a chained Hamcrest matcher over a ForeignKeyDefinition, checking its name and whether its
 * lists of target types hold a given class. Unlike the other schema matchers, it does not override
 * describeTo.
 */
package gw.expimp.common.matcher.schema;

import gw.expimp.common.datamodel.schema.ForeignKeyDefinition;
import gw.expimp.common.matcher.CollectionContainsPropertyMatcher;
import gw.expimp.common.matcher.CompositeMatcher;
import gw.expimp.common.matcher.PropertyMatcher;

import org.hamcrest.CoreMatchers;

public class ForeignKeyDefinitionMatcher extends CompositeMatcher<ForeignKeyDefinition> {

  public ForeignKeyDefinitionMatcher hasName(String name) {
    addMatcher(new PropertyMatcher<>(ForeignKeyDefinition::getName, name, "name"));
    return this;
  }

  public ForeignKeyDefinitionMatcher containsType(Class<?> type) {
    // Each list is searched on its own with equalTo: getTypes for the full class name and
    // getRelativeTypes for the simple name.
    addMatcher(new CollectionContainsPropertyMatcher<>(ForeignKeyDefinition::getTypes, CoreMatchers.equalTo(type.getName())));
    addMatcher(new CollectionContainsPropertyMatcher<>(ForeignKeyDefinition::getRelativeTypes, CoreMatchers.equalTo(type.getSimpleName())));
    return this;
  }

  public ForeignKeyDefinitionMatcher notContainType(Class<?> type) {
    // The two lists are negated separately, as two conditions, rather than as one combined
    // condition.
    addMatcher(CoreMatchers.not(new CollectionContainsPropertyMatcher<>(ForeignKeyDefinition::getTypes, CoreMatchers.equalTo(type.getName()))));
    addMatcher(CoreMatchers.not(new CollectionContainsPropertyMatcher<>(ForeignKeyDefinition::getRelativeTypes, CoreMatchers.equalTo(type.getSimpleName()))));
    return this;
  }
}
