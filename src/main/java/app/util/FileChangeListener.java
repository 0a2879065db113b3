package app.util;

/**
 * Told of the files a file task changed (from its worker thread) and when it has finished.
 */
public interface FileChangeListener {
    void onFilesChanged(boolean changed, Object[] files);

    void onTaskFinished(boolean success);
}
