/*
 * Concatenates prefix and number: withNumber(3, "item ") gives "item 3".
 */
package app.util;

/**
 * Shared message helper.
 */
public class Messages {
    public static String withNumber(int number, String prefix) {
        return prefix + number;
    }
}
