package app.util;

/**
 * An activity waiting for the app's start-up work.
 */
public interface InitCallback {
    boolean isFinishing();
}
