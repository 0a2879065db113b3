/*
 * Keeps named attributes in a concurrent map; setting a null value deletes the name, and reading
 * an absent name returns null.
 */
package app.util;

import java.util.concurrent.ConcurrentHashMap;

public final class AttributeStore implements AttributeContext {
    public final ConcurrentHashMap attributes = new ConcurrentHashMap<>();

    @Override
    public final void setAttribute(final Object ex, final String s) {
        // ConcurrentHashMap accepts no null values, so a null value becomes a removal; a null name
        // throws either way.
        if (ex == null) {
            this.attributes.remove(s);
        } else {
            this.attributes.put(s, ex);
        }
    }

    @Override
    public final Object getAttribute(final String s) {
        return this.attributes.get(s);
    }

    @Override
    public final String toString() {
        return this.attributes.toString();
    }
}
