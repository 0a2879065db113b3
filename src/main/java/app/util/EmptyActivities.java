package app.util;

/**
 * Used when the app's activity provider cannot be created: no start-up work, no classes.
 */
public class EmptyActivities implements ActivityProvider {
    @Override
    public void initBackground(InitCallback callback) {
    }

    @Override
    public void postInit(InitCallback callback) {
    }

    @Override
    public Class<?> getMainActivityClass() {
        return null;
    }

    @Override
    public Class<?> getMainActivityPopupClass() {
        return null;
    }
}
