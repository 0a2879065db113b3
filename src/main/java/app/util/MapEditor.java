/*
 * Edits a string-keyed map inside the wrapped message: putEntry and removeEntry call the inherited
 * b() before writing to the map that s() returns, and asMap gives an unmodifiable view of the
 * contents.
 */
package app.util;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;

public final class MapEditor extends ads_mobile_sdk.au0 {
    /**
     * Returns a read-only view; changes go through putEntry and removeEntry.
     */
    public final Map asMap() {
        return Collections.unmodifiableMap(Collections.unmodifiableMap(ads_mobile_sdk.g1.c((ads_mobile_sdk.g1) this.b)));
    }

    public final void removeEntry(String key) {
        // A null key fails here, before b() runs.
        Objects.requireNonNull(key);
        b();
        ((ads_mobile_sdk.g1) this.b).s().remove(key);
    }

    public final void putEntry(String key, ads_mobile_sdk.vr0 value) {
        Objects.requireNonNull(key);
        b();
        ((ads_mobile_sdk.g1) this.b).s().put(key, value);
    }

    public MapEditor(ads_mobile_sdk.cu0 message) {
        super(message);
    }
}
