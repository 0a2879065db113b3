package app.util;

/**
 * Told by the tab strip when the shown tab changes; ids are the tab keys.
 */
public interface TabChangeListener {
    void switchTab(ExplorerFile folder, int oldId, int id);
}
