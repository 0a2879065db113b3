/*
 * Maps a file to any value, with the ExplorerFile itself as key, so lookups rely on its equals and
 * hashCode.
 */
package app.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

/**
 * Values kept per file (details, scroll states); callers synchronize on the instance.
 */
public class DetailCache {
    public final HashMap<Object, Object> entries = new HashMap<>();

    /**
     * Storing under a key equal to an existing one replaces that value.
     */
    public static Object keyOf(ExplorerFile file) {
        return file;
    }

    public void store(ExplorerFile file, Object value) {
        entries.put(keyOf(file), value);
    }

    public Object lookup(ExplorerFile file) {
        return entries.get(keyOf(file));
    }

    public void discard(ExplorerFile file) {
        entries.remove(keyOf(file));
    }

    public Set keySet() {
        return entries.keySet();
    }

    public Collection values() {
        return entries.values();
    }

    public int size() {
        return entries.size();
    }
}
