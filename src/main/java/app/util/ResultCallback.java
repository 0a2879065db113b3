/*
 * Single-method callback receiving an Event describing an action.
 */
package app.util;

public interface ResultCallback {
    void onResult(Event action);
}
