/*
 * Insertion-ordered map that refuses null keys and values, and refuses any change while its
 * mutable flag is false; FROZEN is a shared instance held in that state. Equality and hashing look
 * at byte-array contents rather than array identity, so two maps holding separate arrays with the
 * same bytes are equal and hash alike.
 */
package app.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class ByteArrayMap extends LinkedHashMap {
    public ByteArrayMap() {
        this.mutable = true;
    }

    /**
     * This constructor leaves mutable at its default false, so put, putAll, remove and clear on
     * the result go to Failures.throwUnsupported.
     */
    public ByteArrayMap(Map map) {
        super(map);
    }

    /**
     * Hashes byte arrays by content: start from the length, then multiply by 31 and add each
     * signed byte, so {1, 2} gives 2*31+1=63, then 63*31+2=1955. A zero result becomes 1.
     */
    public static int hashOf(Object object) {
        if (object instanceof byte[]) {
            byte[] bytes = (byte[]) object;
            int result = bytes.length;
            for (byte aByte : bytes) {
                result = result * 31 + aByte;
            }
            return result != 0 ? result : 1;
        } else if (object instanceof BillingActionType) {
            Failures.throwUnsupported();
            return 0;
        } else {
            return object.hashCode();
        }
    }

    /**
     * The static block turns mutable off after the no-arg constructor has turned it on.
     */
    public static final ByteArrayMap FROZEN;
    static {
        FROZEN = new ByteArrayMap();
        FROZEN.mutable = false;
    }

    public boolean mutable;

    public final void checkMutable() {
        if (!this.mutable) {
            Failures.throwUnsupported();
        }
    }

    @Override
    public void clear() {
        checkMutable();
        super.clear();
    }

    @Override
    public Set entrySet() {
        return isEmpty() ? Collections.emptySet() : super.entrySet();
    }

    @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Map)) {
            return false;
        }
        Map map = (Map) obj;
        if (this == map) {
            return true;
        }
        // Sizes are checked first, so finding every entry of this map in the other one settles
        // equality in both directions.
        if (size() != map.size()) {
            return false;
        }
        for (Object o : entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            if (!map.containsKey(entry.getKey())) {
                return false;
            }
            Object value1 = entry.getValue();
            Object value2 = map.get(entry.getKey());
            if (value1 instanceof byte[] && value2 instanceof byte[]) {
                if (!Arrays.equals((byte[]) value1, (byte[]) value2)) {
                    return false;
                }
            } else {
                if (!value1.equals(value2)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 0;
        for (Object value : entrySet()) {
            Map.Entry entry = (Map.Entry) value;
            // Summing key-hash XOR value-hash makes the result independent of insertion order, as
            // equals is.
            result += hashOf(entry.getKey()) ^ hashOf(entry.getValue());
        }
        return result;
    }

    @Override
    public Object put(Object k, Object v) {
        checkMutable();
        Objects.requireNonNull(k);
        Objects.requireNonNull(v);

        return super.put(k, v);
    }

    @Override
    public void putAll(Map map) {
        checkMutable();
        // Every key and value is checked before super.putAll runs, so a null anywhere leaves this
        // map unchanged.
        for (Object k : map.keySet()) {
            Objects.requireNonNull(k);
            Objects.requireNonNull(map.get(k));
        }
        super.putAll(map);
    }

    @Override
    public Object remove(Object key) {
        checkMutable();
        return super.remove(key);
    }
}
