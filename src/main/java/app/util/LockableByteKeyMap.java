/*
 * Insertion-ordered map that can be locked against writes and compares byte-array values by
 * content. Each mutating override calls checkWritable first, which passes only while mutable is
 * true; put and putAll also reject null keys and values through getClass before storing. equals
 * and hashCode treat byte[] values by content, and hashCode treats byte[] keys by content too.
 * readOnlyInstance is an empty, locked, shared map.
 */
package app.util;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class LockableByteKeyMap extends LinkedHashMap {
    public static final LockableByteKeyMap readOnlyInstance;

    static {
        // The shared instance has mutable false, so any write to it reports read-only. Maps built
        // with the no-argument constructor start with mutable true and accept writes.
        LockableByteKeyMap emptyMap = new LockableByteKeyMap();
        emptyMap.mutable = false;
        readOnlyInstance = emptyMap;
    }

    public boolean mutable;

    public LockableByteKeyMap() {
        super();
        mutable = true;
    }

    /**
     * Passes silently when mutable is true. Otherwise it reports a read-only write.
     */
    public final void checkWritable() {
        if (mutable) {
            return;
        }
        Failures.throwUnsupported();
    }

    @Override
    public final void clear() {
        checkWritable();
        super.clear();
    }

    @Override
    public final Set entrySet() {
        // An empty map returns the immutable empty set instead of the backing view, so equals and
        // hashCode loop zero times.
        if (isEmpty()) {
            return Collections.EMPTY_SET;
        }
        return super.entrySet();
    }

    @Override
    public final boolean equals(Object o) {
        // Any Map can compare equal, not only this class; the type check comes before the identity
        // check.
        if (!(o instanceof Map)) {
            return false;
        }
        Map other = (Map) o;
        if (this == other) {
            return true;
        }

        if (size() != other.size()) {
            return false;
        }

        // Keys are looked up with the other map's containsKey and get; values are compared with
        // Arrays.equals only when both sides are byte arrays, and with equals otherwise.
        Iterator iterator = entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entryObj = (Map.Entry) iterator.next();

            if (!other.containsKey(entryObj.getKey())) {
                return false;
            }
            Object value = entryObj.getValue();
            Object otherValue = other.get(entryObj.getKey());
            boolean bothArrays = value instanceof byte[] && otherValue instanceof byte[];

            boolean equals = bothArrays
                    ? Arrays.equals((byte[]) value, (byte[]) otherValue)
                    : value.equals(otherValue);

            if (!equals) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int total = 0;
        for (Object o : entrySet()) {
            Map.Entry entry = (Map.Entry) o;

            int entryHash;
            Object key = entry.getKey();
            if (key instanceof byte[]) {
                byte[] keyArr = (byte[]) key;

                final int length = keyArr.length;
                Charset charset = CharsetHolder.charset;

                // The array hash starts from the length and folds each byte with factor 31, and a
                // result of 0 is replaced by 1: {1, 2} gives (2 * 31 + 1) * 31 + 2 = 1955.
                int a = length;
                for (byte b : keyArr) {
                    a = (a * 31) + b;
                }
                entryHash = a == 0 ? 1 : a;
            } else {
                entryHash = key.hashCode();
            }

            int valueHash;
            Object value = entry.getValue();
            if (value instanceof byte[]) {
                byte[] valueArr = (byte[]) value;
                final int length2 = valueArr.length;
                Charset charset = CharsetHolder.charset;
                int a2 = length2;
                for (byte b : valueArr) {
                    a2 = (a2 * 31) + b;
                }

                valueHash = a2 == 0 ? 1 : a2;
            } else {
                valueHash = value.hashCode();
            }

            // Each entry adds key hash XOR value hash and the sum is order-independent, as
            // Map.hashCode requires.
            final int eqBits = entryHash ^ valueHash;

            total += eqBits;
        }
        return total;
    }

    @Override
    public final Object put(Object key, Object value) {
        checkWritable();
        Charset charset = CharsetHolder.charset;
        // getClass throws NullPointerException for a null key or value, so nulls never reach the
        // map through put.
        key.getClass();
        value.getClass();

        return super.put(key, value);
    }

    @Override
    public final void putAll(Map map) {
        checkWritable();
        // Every entry is null-checked before any is copied, so a source map with one null key or
        // value adds nothing.
        for (Object key : map.keySet()) {
            Charset charset = CharsetHolder.charset;
            key.getClass();
            map.get(key).getClass();
        }
        super.putAll(map);
    }

    @Override
    public final Object remove(Object key) {
        checkWritable();
        return super.remove(key);
    }

    /**
     * mutable keeps its default of false here, so writes to this copy report read-only.
     */
    public LockableByteKeyMap(Map map) {
        super(map);
    }
}
