package app.util;

import java.util.Comparator;

import lib3c.app.explorer.explorer;

/**
 * Orders files by name (mode 0), size (mode 1) or date (mode 2), names breaking ties; the
 * explorer's ordering 1 reverses the result.
 */
public final class SortComparator implements Comparator<ExplorerFile> {
    public final int mode;
    public final boolean descending;

    public SortComparator(explorer activity, int mode) {
        this.mode = mode;
        this.descending = activity.viewSettings.ordering == 1;
    }

    @Override
    public int compare(ExplorerFile first, ExplorerFile second) {
        int result = 0;
        if (mode == 1) {
            result = Long.compare(first.length(), second.length());
        } else if (mode == 2) {
            result = Long.compare(first.lastModified(), second.lastModified());
        }
        if (result == 0) {
            result = Collations.NAME_ORDER.compare(first.getName(), second.getName());
        }
        return descending ? -result : result;
    }
}
