package app.util;

/**
 * List adapter that loads icons in the background: stopLoading cancels the loading, close also
 * releases the adapter for good.
 */
public interface CloseableAdapter {
    void stopLoading();

    void close();
}
