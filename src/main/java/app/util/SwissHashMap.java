/*
 * Open-addressing hash map that packs one control byte per slot into long words, eight per word,
 * beside parallel key and value arrays. The constructor sizes the arrays and marks every slot
 * empty. get, and equals for null values, probe eight slots at a time: they match a 7-bit hash
 * fragment against eight control bytes at once, then confirm each candidate by comparing keys.
 * equals and hashCode treat a control byte below 128 as a full slot.
 */
package app.util;

import java.util.Arrays;

public final class SwissHashMap {
    /**
     * Each long holds eight control bytes, lowest byte first. A full slot stores its 7-bit hash
     * fragment, so its high bit is clear.
     */
    public long[] controlBytes;
    public Object[] keys;
    public Object[] values;
    /**
     * Serves as both the slot count and the probe mask: the key and value arrays have this length,
     * and probe positions are reduced with & against it.
     */
    public final int capacityMask;

    public SwissHashMap(int initialCapacity) {
        long[] controlBytes = ScatterMapHelper.EMPTY_GROUP;
        this.controlBytes = controlBytes;
        Object[] empty = EmptyArrays.EMPTY_OBJECTS;
        this.keys = empty;
        this.values = empty;
        if (initialCapacity < 0) {
            Failures.fail("Capacity must be a positive value.");
            throw null;
        }
        int unloaded = ScatterMapHelper.unloadedCapacity(initialCapacity);
        // At least 7 slots are allocated whenever any room is needed. Otherwise the count is 0 and
        // the shared empty arrays set above stay in place.
        this.capacityMask = unloaded > 0 ? Math.max(7, ScatterMapHelper.normalizeCapacity(unloaded)) : 0;
        if (this.capacityMask != 0) {
            // One control byte per slot plus a cloned trailing group, all marked empty
            int groupCount = ((this.capacityMask + 15) & ~7) >> 3;
            controlBytes = new long[groupCount];
            Arrays.fill(controlBytes, 0, groupCount, -9187201950435737472L);
            // Sentinel byte right after the last slot
            int sentinelGroup = this.capacityMask >> 3;
            long group = controlBytes[sentinelGroup];
            // For 7 slots, the sentinel lands in word 7 >> 3 = 0 at bit (7 & 7) << 3 = 56, which
            // sets that word's top byte to 0xFF.
            long sentinelMask = 255L << ((this.capacityMask & 7) << 3);
            controlBytes[sentinelGroup] = (group & ~sentinelMask) | sentinelMask;
        }
        this.controlBytes = controlBytes;
        this.keys = this.capacityMask == 0 ? empty : new Object[this.capacityMask];
        this.values = this.capacityMask != 0 ? new Object[this.capacityMask] : empty;
    }

    public final Object get(Object key) {
        int probeIndex = 0;
        // The key's hashCode, with null counting as 0, is scrambled by a multiply and by an xor
        // with itself shifted left 16.
        int hashBase = (key != null ? key.hashCode() : 0) * -862048943;
        int hash = hashBase ^ (hashBase << 16);
        // The low 7 bits are what control bytes store. The remaining upper bits choose the first
        // slot to probe.
        int hashLow = hash & 0x7f;
        int probeOffset = hash >>> 7;
        int mask = this.capacityMask;
        while (true) {
            int start = probeOffset & mask;
            int groupIndex = start >> 3;
            int bitOffset = (start & 7) << 3;
            long[] controlBytes = this.controlBytes;
            long low = controlBytes[groupIndex] >>> bitOffset;
            // Read 8 control bytes starting at an unaligned slot
            long group = ((-(long) bitOffset >> 63) & (controlBytes[groupIndex + 1] << (64 - bitOffset))) | low;
            // The multiply copies hashLow into each of the eight bytes, so the xor leaves a zero
            // byte wherever a control byte equals the fragment.
            long matches = (hashLow * 72340172838076673L) ^ group;
            // The zero-byte test sets the high bit of such bytes. Fragments collide between keys
            // and the test can flag extra bytes, so each candidate is confirmed by comparing keys.
            long candidates = ~matches & (matches - 72340172838076673L) & 0x8080808080808080L;
            while (true) {
                int index;
                if (candidates != 0L) {
                    // The lowest flagged byte's position, added to start and masked, gives the
                    // slot. On a key mismatch the lowest flag is cleared and the next candidate is
                    // tried.
                    index = ((Long.numberOfTrailingZeros(candidates) >> 3) + start) & mask;
                    if (!AndroidVersion.equalsNullSafe(keys[index], key)) {
                        candidates &= candidates - 1L;
                        continue;
                    }
                } else {
                    // Keep probing unless the group holds an empty slot
                    if ((group & (~group << 6) & 0x8080808080808080L) == 0L) {
                        // Each miss widens the step by 8: from start 3, later groups begin at 11,
                        // 27 and 51 before masking.
                        probeIndex += 8;
                        probeOffset = start + probeIndex;
                        break;
                    }
                    index = -1;
                }
                if (index >= 0) {
                    return values[index];
                }
                // A missing key and a key mapped to null both give null here, which is why equals
                // re-probes when a value is null.
                return null;
            }
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SwissHashMap)) {
            return false;
        }
        SwissHashMap other = (SwissHashMap) obj;
        long[] controlBytes = this.controlBytes;
        // Slots fill words 0 to length - 2, and the last of these ends in the sentinel. With fewer
        // than two words there are no slots, and true is returned.
        int lastGroup = controlBytes.length - 2;
        if (lastGroup >= 0) {
            int groupIndex = 0;
            while (true) {
                long group = controlBytes[groupIndex];
                // Skip groups without any full slot
                if (((~group << 7) & group & 0x8080808080808080L) != -9187201950435737472L) {
                    // slotCount is 8 for every word before lastGroup and 7 for lastGroup, skipping
                    // its sentinel byte, because ~(groupIndex - lastGroup) >>> 31 is 1 only when
                    // the two are equal.
                    int slotCount = 8 - (~(groupIndex - lastGroup) >>> 31);
                    for (int slot = 0; slot < slotCount; slot++) {
                        checkSlot:
                        {
                            // The group shifts right one byte per slot, so its lowest byte always
                            // belongs to the current slot.
                            if ((0xffL & group) < 128L) {
                                int index = (groupIndex << 3) + slot;
                                Object key = keys[index];
                                Object value = values[index];
                                if (value == null) {
                                    // A non-null result from get means other maps the key to
                                    // something else, which is a mismatch. A null result is
                                    // ambiguous, so the probe below checks whether the key is
                                    // present.
                                    if (other.get(key) == null) {
                                        // The other map must also contain the key, mapped to null
                                        int hashBase = (key != null ? key.hashCode() : 0) * -862048943;
                                        int hash = hashBase ^ (hashBase << 16);
                                        int hashLow = hash & 0x7f;
                                        int mask = other.capacityMask;
                                        int start = (hash >>> 7) & mask;
                                        int probeIndex = 0;
                                        while (true) {
                                            long[] otherControl = other.controlBytes;
                                            int otherGroupIndex = start >> 3;
                                            int bitOffset = (start & 7) << 3;
                                            long probeGroup = (otherControl[otherGroupIndex] >>> bitOffset) | ((-(long) bitOffset >> 63) & (otherControl[otherGroupIndex + 1] << (64 - bitOffset)));
                                            long matches = (hashLow * 72340172838076673L) ^ probeGroup;
                                            long candidates = (matches - 72340172838076673L) & ~matches & 0x8080808080808080L;
                                            while (true) {
                                                int found;
                                                if (candidates != 0L) {
                                                    found = (start + (Long.numberOfTrailingZeros(candidates) >> 3)) & mask;
                                                    if (!AndroidVersion.equalsNullSafe(other.keys[found], key)) {
                                                        candidates &= candidates - 1L;
                                                        continue;
                                                    }
                                                } else {
                                                    if ((probeGroup & (~probeGroup << 6) & 0x8080808080808080L) == 0L) {
                                                        probeIndex += 8;
                                                        start = (start + probeIndex) & mask;
                                                        break;
                                                    }
                                                    found = -1;
                                                }
                                                if (found < 0) {
                                                    return false;
                                                }
                                                // The key was found in other with a null value, so
                                                // this slot matches and the scan moves on.
                                                break checkSlot;
                                            }
                                        }
                                    }
                                    return false;
                                }
                                // If other lacks the key, get returns null, and value.equals
                                // rejects that.
                                if (!value.equals(other.get(key))) {
                                    return false;
                                }
                            }
                        }
                        group >>= 8;
                    }
                    if (slotCount != 8) {
                        return true;
                    }
                }
                if (groupIndex == lastGroup) {
                    return true;
                }
                groupIndex++;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        long[] controlBytes = this.controlBytes;
        int lastGroup = controlBytes.length - 2;
        if (lastGroup >= 0) {
            int groupIndex = 0;
            int hash = 0;
            while (true) {
                long group = controlBytes[groupIndex];
                if (((~group << 7) & group & 0x8080808080808080L) != -9187201950435737472L) {
                    int slotCount = 8 - (~(groupIndex - lastGroup) >>> 31);
                    for (int slot = 0; slot < slotCount; slot++) {
                        if ((0xffL & group) < 128L) {
                            int index = (groupIndex << 3) + slot;
                            Object key = keys[index];
                            Object value = values[index];
                            int keyHash = key != null ? key.hashCode() : 0;
                            // Each full slot adds keyHash ^ valueHash, with nulls counting as 0.
                            // Addition ignores slot order, so maps holding the same entries in
                            // different layouts hash alike.
                            hash += (value != null ? value.hashCode() : 0) ^ keyHash;
                        }
                        group >>= 8;
                    }
                    if (slotCount != 8) {
                        return hash;
                    }
                }
                if (groupIndex == lastGroup) {
                    return hash;
                }
                groupIndex++;
            }
        }
        return 0;
    }

    @Override
    public final String toString() {
        return "{}";
    }
}
