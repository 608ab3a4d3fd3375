/*
 * Marks a difference as expected-only, actual-only, or changed.
 */
package gw.expimp.common.comparer;

public enum DifferenceType {
  Missing,
  Additional,
  Differing
}
