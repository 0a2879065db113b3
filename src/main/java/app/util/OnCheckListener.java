/*
 * An empty marker interface that declares no methods to implement.
 */
package app.util;

public interface OnCheckListener {
}
