/*
 * Declares a raw List type with one extra method, peekItem, that returns an Object.
 */
package app.util;

import java.util.List;

public interface PreviewQueue extends List {
    Object peekItem();
}
