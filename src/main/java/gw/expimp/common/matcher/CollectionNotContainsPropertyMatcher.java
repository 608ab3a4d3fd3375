package gw.expimp.common.matcher;

import java.util.Collection;
import java.util.function.Function;

import org.hamcrest.Description;
import org.hamcrest.Matcher;

/**
 * Matches when no element of the collection read through the getter meets the element matcher.
 */
public final class CollectionNotContainsPropertyMatcher<T> extends CollectionContainsPropertyMatcher<T> {

  public CollectionNotContainsPropertyMatcher(Function<T, ? extends Collection<?>> getter, Matcher<?> elementMatcher) {
    super(getter, elementMatcher);
  }

  @Override
  protected boolean matchesSafely(T item) {
    // This negates the check only, so an empty collection matches. A null item still fails,
    // because TypeSafeMatcher rejects it first.
    return !super.matchesSafely(item);
  }

  @Override
  public void describeTo(Description description) {
    // This reads as "not contains ..." in failure messages.
    description.appendText("not ");
    super.describeTo(description);
  }
}
