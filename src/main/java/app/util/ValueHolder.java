/*
 * Holds one mutable int count; it implements IntValue and SettableFileInfo.
 */
package app.util;

public final class ValueHolder implements IntValue, SettableFileInfo {
    public int count;
}
