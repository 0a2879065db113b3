/*
 * Compares keys by the difference of their major values and falls back to minor only on a tie. For
 * example, (1,5) versus (1,2) yields 3. Tag and name play no part, so keys differing only in those
 * compare equal.
 */
package app.util;

/**
 * Two-level sort key: ordered by major, then by minor.
 */
public final class SortKey implements Comparable {
    public final int major;
    public final int minor;
    public final String tag;
    public final String name;

    public SortKey(int major, int minor, String tag, String name) {
        this.major = major;
        this.minor = minor;
        this.tag = tag;
        this.name = name;
    }

    @Override
    public int compareTo(Object other) {
        SortKey b = (SortKey) other;
        int result = major - b.major;
        if (result == 0) result = minor - b.minor;
        return result;
    }
}
