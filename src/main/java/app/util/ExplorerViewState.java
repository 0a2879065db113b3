package app.util;

/**
 * How a folder is shown: type 0 list, 1 details, 2 previews; sort 0 name, 1 date, 2 size;
 * ordering 0 ascending, 1 descending.
 */
public final class ExplorerViewState {
    public int type;
    public int sort;
    public int ordering;
}
