package app.util;

/**
 * Told of the progress of one item of a long operation: its size or count (max), its name and
 * how far it got.
 */
public interface ProgressListener {
    void setProgressItem(int max, String name, int position);
}
