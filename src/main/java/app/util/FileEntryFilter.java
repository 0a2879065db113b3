package app.util;

/**
 * Receives each entry while a folder is listed; listing keeps the entries it accepts.
 */
public interface FileEntryFilter {
    boolean accept(ExplorerFile file, Object data);

    void onError(String message);
}
