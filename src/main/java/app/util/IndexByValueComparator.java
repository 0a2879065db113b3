package app.util;

import java.util.Comparator;

/**
 * Orders indexes into a table of longs by their values, smallest first (kind 1: file times, so
 * the oldest cache files come first).
 */
public final class IndexByValueComparator implements Comparator<Integer> {
    public final int kind;
    public final long[] values;

    public IndexByValueComparator(int kind, long[] values) {
        this.kind = kind;
        this.values = values;
    }

    @Override
    public int compare(Integer first, Integer second) {
        return Long.compare(values[first], values[second]);
    }
}
