/*
 * Hamcrest matcher that reads a collection off the item and passes when at least one element meets
 * the element matcher; an empty collection fails. The not-contains subclass negates this result.
 */
package gw.expimp.common.matcher;

import java.util.Collection;
import java.util.function.Function;

import org.hamcrest.Description;
import org.hamcrest.Matcher;
import org.hamcrest.TypeSafeMatcher;

/**
 * Matches when some element of the collection read through the getter meets the element matcher.
 */
public class CollectionContainsPropertyMatcher<T> extends TypeSafeMatcher<T> {

  private final Function<T, ? extends Collection<?>> getter;
  private final Matcher<?> elementMatcher;

  public CollectionContainsPropertyMatcher(Function<T, ? extends Collection<?>> getter, Matcher<?> elementMatcher) {
    // Object.class lets the type-safe check accept any non-null item; a null item fails before the
    // getter runs.
    super(Object.class);
    this.getter = getter;
    this.elementMatcher = elementMatcher;
  }

  @Override
  protected boolean matchesSafely(T item) {
    return getter.apply(item).stream().anyMatch(elementMatcher::matches);
  }

  @Override
  public void describeTo(Description description) {
    description.appendText("contains ").appendDescriptionOf(elementMatcher);
  }
}
