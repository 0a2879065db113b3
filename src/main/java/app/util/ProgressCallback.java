/*
 * Callbacks that a task reports through: start, integer progress and cancellation.
 */
package app.util;

public interface ProgressCallback {
    void onCancel();

    void onProgress(int progress);

    void onStart();
}
