/*
 * Builds a chained Hamcrest matcher over an EntityDefinition. Type and parent checks go to named
 * properties, while foreign-key and field checks hand a nested matcher to the entity's
 * collections. Every builder method mutates this instance and returns it, so calls can be chained
 * in any order.
 */
package gw.expimp.common.matcher.schema;

import gw.expimp.common.datamodel.schema.EntityDefinition;
import gw.expimp.common.matcher.CollectionContainsPropertyMatcher;
import gw.expimp.common.matcher.CollectionNotContainsPropertyMatcher;
import gw.expimp.common.matcher.CompositeMatcher;
import gw.expimp.common.matcher.PropertyMatcher;

import org.hamcrest.CoreMatchers;
import org.hamcrest.Description;

public class EntityDefinitionMatcher extends CompositeMatcher<EntityDefinition> {

  /**
   * Checks both forms of the class name: for java.util.Date the type must be "java.util.Date" and
   * relativeType "Date".
   */
  public EntityDefinitionMatcher hasType(Class<?> type) {
    addMatcher(new PropertyMatcher<>(EntityDefinition::getType, type.getName(), "type"));
    addMatcher(new PropertyMatcher<>(EntityDefinition::getRelativeType, type.getSimpleName(), "relativeType"));
    return this;
  }

  public EntityDefinitionMatcher hasParent(Class<?> parentType) {
    addMatcher(new PropertyMatcher<>(EntityDefinition::getParentType, parentType.getName(), "parentType"));
    addMatcher(new PropertyMatcher<>(EntityDefinition::getParentRelativeType, parentType.getSimpleName(), "parentRelativeType"));
    return this;
  }

  /**
   * Only parentType has to be null here; parentRelativeType is not checked.
   */
  public EntityDefinitionMatcher hasNoParent() {
    addMatcher(new PropertyMatcher<>(EntityDefinition::getParentType, CoreMatchers.nullValue(String.class), "parentType"));
    return this;
  }

  public EntityDefinitionMatcher containsForeignKeyThat(ForeignKeyDefinitionMatcher foreignKeyDefinitionMatcher) {
    addMatcher(new CollectionContainsPropertyMatcher<>(EntityDefinition::getForeignKeys, foreignKeyDefinitionMatcher));
    return this;
  }

  /**
   * Wraps the contains check in Hamcrest not, so this passes exactly when that contains check over
   * the foreign keys fails.
   */
  public EntityDefinitionMatcher notContainsForeignKeyThat(ForeignKeyDefinitionMatcher foreignKeyDefinitionMatcher) {
    addMatcher(CoreMatchers.not(new CollectionContainsPropertyMatcher<>(EntityDefinition::getForeignKeys, foreignKeyDefinitionMatcher)));
    return this;
  }

  public EntityDefinitionMatcher containsFieldThat(FieldMatcher fieldMatcher) {
    addMatcher(new CollectionContainsPropertyMatcher<>(EntityDefinition::getFields, fieldMatcher));
    return this;
  }

  /**
   * Fields use a dedicated not-contains matcher, rather than negating the contains matcher as the
   * foreign-key variant does.
   */
  public EntityDefinitionMatcher notContainsFieldThat(FieldMatcher fieldMatcher) {
    addMatcher(new CollectionNotContainsPropertyMatcher<>(EntityDefinition::getFields, fieldMatcher));
    return this;
  }

  @Override
  public void describeTo(Description description) {
    description.appendText("Entity: ");
    super.describeTo(description);
  }
}
