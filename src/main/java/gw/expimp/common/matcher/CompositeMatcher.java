/*
 * Base for matchers that gather checks through addMatcher and pass only when all of them hold,
 * tried in the order added.
 */
package gw.expimp.common.matcher;

import java.util.ArrayList;
import java.util.List;

import org.hamcrest.BaseMatcher;
import org.hamcrest.Description;
import org.hamcrest.Matcher;

/**
 * Matches when every check added through addMatcher holds; describeTo lists the checks.
 */
public abstract class CompositeMatcher<T> extends BaseMatcher<T> {

  private final List<Matcher<? super T>> matchers = new ArrayList<>();

  protected void addMatcher(Matcher<? super T> matcher) {
    matchers.add(matcher);
  }

  @Override
  public boolean matches(Object item) {
    // With no checks added, allMatch is true, so any item matches, and describeTo then prints
    // "()".
    return matchers.stream().allMatch(matcher -> matcher.matches(item));
  }

  @Override
  public void describeTo(Description description) {
    description.appendList("(", " and ", ")", matchers);
  }
}
