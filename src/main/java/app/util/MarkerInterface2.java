/*
 * Declares an empty interface; implementing it adds only a type.
 */
package app.util;

public interface MarkerInterface2 {
}
