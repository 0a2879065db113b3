package app.util;

/**
 * Answer of a ConfirmDialog: true for the positive button.
 */
public interface ConfirmListener {
    void onConfirmed(boolean confirmed);
}
