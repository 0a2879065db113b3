package app.util;

import java.lang.ref.WeakReference;

/**
 * A pending document-tree pick started from the favorites dialog.
 */
public final class TreeRequest {
    public WeakReference activity;
    public WeakReference callback;
    public WeakReference dialog;
}
