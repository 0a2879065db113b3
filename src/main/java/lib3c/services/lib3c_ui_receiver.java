package lib3c.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.ActionHandler;
import app.util.AppConfig;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Set;

import lib3c.ui.activities.lib3c_activity_control;

/**
 * Handles UI broadcasts. A "recreate" action clears AppConfig's keyChecked field by reflection and
 * then calls recreateAll on the activity control class. After that, any action, "recreate"
 * included, is passed to the handler registered for it in actionHandlers.
 */
public class lib3c_ui_receiver extends BroadcastReceiver {
    public static final HashMap actionHandlers = new HashMap<>();

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null) return;

        final String action = intent.getAction();

        // Reset the cached key check and recreate all activities
        if ("recreate".equals(action)) {
            try {
                String tag = AppConfig.tag;
                // keyChecked is reached by reflection and set to null with a null target, which is
                // how a static field is written.
                Field f = AppConfig.class.getDeclaredField("keyChecked");
                f.setAccessible(true);
                f.set(null, null);
                Set activities = lib3c_activity_control.activities;
                lib3c_activity_control.class.getDeclaredMethod("recreateAll").invoke(null);
            } catch (Exception e) {
            }
        }

        // Handlers are looked up by action string; an action with no registered handler is
        // ignored.
        ActionHandler handler = (ActionHandler) actionHandlers.get(action);
        if (handler != null)
            handler.onAction(true);
    } // onReceive
} // lib3c_ui_receiver
