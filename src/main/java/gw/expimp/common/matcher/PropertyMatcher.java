package gw.expimp.common.matcher;

import java.util.function.Function;

import org.hamcrest.CoreMatchers;
import org.hamcrest.Description;
import org.hamcrest.Matcher;
import org.hamcrest.TypeSafeMatcher;

/**
 * Matches when the property read through the getter meets the expectation: a Hamcrest matcher, or
 * else a plain value that the property must equal.
 */
public final class PropertyMatcher<T> extends TypeSafeMatcher<T> {

  private final Function<T, ?> getter;
  private final Matcher<?> expected;
  private final String name;

  public PropertyMatcher(Function<T, ?> getter, Object expected, String name) {
    // Any non-null item is accepted. A null item fails before the getter is called.
    super(Object.class);
    this.getter = getter;
    // Anything other than a Matcher, null included, is wrapped in equalTo. Passing null therefore
    // expects a null property.
    this.expected = expected instanceof Matcher ? (Matcher<?>) expected : CoreMatchers.equalTo(expected);
    this.name = name;
  }

  @Override
  protected boolean matchesSafely(T item) {
    return expected.matches(getter.apply(item));
  }

  @Override
  public void describeTo(Description description) {
    // The text is the name followed by the expectation, for example "length <40>", which MatchTest
    // looks for in failure messages.
    description.appendText(name + " ").appendDescriptionOf(expected);
  }
}
