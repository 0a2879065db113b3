/*
 * ActivityProvider hook whose background init only prepares lib3c_root; postInit does nothing, and
 * both main activity class getters return null.
 */
package lib3c.ui;

import app.util.ActivityProvider;
import app.util.InitCallback;

import lib3c.lib3c_root;

public class lib3c_activities implements ActivityProvider {
    @Override
    public void initBackground(InitCallback callback) {
        lib3c_root.prepare();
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
