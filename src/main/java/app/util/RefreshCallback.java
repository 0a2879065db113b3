package app.util;

/**
 * Told by the favourite and network share editors once an entry was saved.
 */
public abstract class RefreshCallback {
    public abstract void onRefreshRequested(boolean changed);
}
