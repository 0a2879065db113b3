package app.util;

/**
 * Listener of lib3c_browse_new_net_item; the row hands its clicks to the NetworkDialog behind it.
 */
public interface OnNewNetworkListener {
}
