/*
 * Ten int slots with a bitmask of those set; setSlot ignores indices outside 0 to 9, and
 * getSizeOrDefault returns slot 4 only when its bit (16) is set, else 65535.
 */
package app.util;

public final class FlagSlots {

    public int flags;
    public final int[] slots;

    public FlagSlots() {
        super();
        slots = new int[10];
    }

    public final int getSizeOrDefault() {
        if ((flags & 16) != 0) {
            return slots[4];
        }

        return 65535;
    }

    public final void setSlot(int slot, int id) {
        if ((slot >= 0) && (slot < slots.length)) {
            flags |= 1 << slot;
            slots[slot] = id;
        }
    }
}
