/*
 * Callbacks telling a listener that a connection came up or was suspended, with an int cause.
 */
package app.util;

public interface ConnectionStateCallbacks {

    void onConnected();

    void onConnectionSuspended(int cause);
}
