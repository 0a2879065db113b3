package app.util;

/**
 * Runs for a broadcast action received by lib3c_ui_receiver.
 */
public interface ActionHandler {
    void onAction(boolean fromBroadcast);
}
