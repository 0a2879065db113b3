/*
 * Single callback that receives an int whenever a selection changes.
 */
package app.util;

public interface SelectionListener {
    void onSelectionChanged(int i);
}
