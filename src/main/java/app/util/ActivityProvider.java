package app.util;

/**
 * The app's start-up hooks and main activity classes.
 */
public interface ActivityProvider {
    void initBackground(InitCallback callback);

    void postInit(InitCallback callback);

    Class<?> getMainActivityClass();

    Class<?> getMainActivityPopupClass();
}
