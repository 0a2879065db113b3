package app.util;

/**
 * The order a details list is sorted in, as the explorer's sort setting gives it: 0 name, 1 date,
 * 2 size. Every row shows name, size and date whatever the order.
 */
public enum DetailSortOrder {
    NAME, DATE, SIZE
}
