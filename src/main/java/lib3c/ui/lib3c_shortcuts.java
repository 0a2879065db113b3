package lib3c.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.util.PackageNames;
import app.util.Shortcut;
import app.util.ShortcutProvider;

import ccc71.explorer.R;
import ccc71.explorer.settings;

import lib3c.app.explorer.explorer;

public class lib3c_shortcuts implements ShortcutProvider {
    /**
     * Shortcut ids; each entry in getAllShortcuts uses one, so the values must stay unique.
     */
    private static final int SHORTCUT_MAIN = 0;
    private static final int SHORTCUT_SETTINGS = 1;
    private static final int SHORTCUT_EXTERNAL_TR = 2;
    private static final int SHORTCUT_EXTERNAL_TE = 3;
    private static final int SHORTCUT_EXTERNAL_LR = 4;
    private static final int SHORTCUT_EXTERNAL_TM = 5;
    private static final int SHORTCUT_EXTERNAL_SB = 6;
    private static final int SHORTCUT_EXTERNAL_CPU = 7;
    private static final int SHORTCUT_EXTERNAL_KT = 8;
    private static final int SHORTCUT_EXTERNAL_BM = 9;
    private static final int SHORTCUT_EXTERNAL_BMP = 10;
    private static final int SHORTCUT_EXTERNAL_BS = 11;

    /**
     * return an array of shortcuts
     *
     * @return an array of Shortcut
     */
    @Override
    public Shortcut[] getAllShortcuts() {
        // External shortcuts name an activity in another package as "package/class" and come
        // first. The two local shortcuts follow, with their icon, label and action-bar drawables.
        // A new array is built on each call.
        return new Shortcut[]{
                new Shortcut(SHORTCUT_EXTERNAL_TM, PackageNames.taskManager + "/lib3c.app.task_manager.activities.task_manager"),
                new Shortcut(SHORTCUT_EXTERNAL_TR, PackageNames.taskRecorder + "/lib3c.app.task_recorder.activities.recordings_list"),
                new Shortcut(SHORTCUT_EXTERNAL_BM, PackageNames.batteryMonitor + "/ccc71.at.activities.battery.at_batt_tabs"),
                new Shortcut(SHORTCUT_EXTERNAL_BS, PackageNames.bs + "/ccc71.bs.bs_activity"),
                new Shortcut(SHORTCUT_EXTERNAL_CPU, PackageNames.cpuManager + "/lib3c.app.cpu_manager.activities.cpu_tabs"),
                new Shortcut(SHORTCUT_EXTERNAL_SB, PackageNames.sb + "/ccc71.sb.activities.main"),
                new Shortcut(SHORTCUT_EXTERNAL_TE, PackageNames.terminal + "/lib3c.app.terminal.activities.terminal"),
                new Shortcut(SHORTCUT_EXTERNAL_LR, PackageNames.logReader + "/lib3c.app.log_reader.logreader"),
                new Shortcut(SHORTCUT_EXTERNAL_KT, PackageNames.kernelTweaker + "/lib3c.app.kernel_tweaker.activities.at_tweaks"),
                new Shortcut(SHORTCUT_MAIN, explorer.class, R.mipmap.ic_launcher, R.string.text_shortcut_open_explorer, R.string.text_open_explorer, R.drawable.collections_collection, R.drawable.collections_collection_light),
                new Shortcut(SHORTCUT_SETTINGS, settings.class, R.drawable.shortcut_settings, R.string.menu_settings, R.string.menu_settings, R.drawable.ic_action_settings, R.drawable.ic_action_settings_light),
        };
    }

    /**
     * check whether the device meets a shortcut's requirements, always true here.
     *
     * @param context   the Context
     * @param shortcuts the Shortcut to check
     * @return true if the shortcut can be used
     */
    @Override
    public boolean isRequirementFullfilled(Context context, Shortcut shortcuts) {
        // Whether the target package of an external shortcut is installed is not checked here.
        return true;
    }

    @Override
    public Intent getIntentForResult(Context context, Shortcut shortcut, int extra, Intent intent, int what, int number) {
        // No result intent
        return null;
    }

    @Override
    public boolean startFollowUpActivityForResult(Activity activity, Shortcut shortcut, int extra, Intent intent) {
        // No follow-up
        return false;
    }

    @Override
    public boolean startActivityForShortcut(Activity activity, Shortcut shortcut, Intent intent) {
        // Nothing extra to handle
        return false;
    }

    // overlay shortcuts

    // file list overlay shortcut
    public int getShortcutForMain() {
        // Only the file list has an overlay shortcut. The getters below return 0, which is also
        // the value of SHORTCUT_MAIN.
        return SHORTCUT_MAIN;
    }
    // task manager (apps) overlay shortcut
    public int getShortcutForApps() {
        return 0;
    }
    // task scheduler overlay shortcut
    public int getShortcutForScheduler() {
        return 0;
    }
    // task analyzer overlay shortcut
    public int getShortcutForAnalyzer() {
        return 0;
    }
    // CPU manager overlay shortcut
    public int getShortcutForCPU() {
        return 0;
    }
    // MEM manager overlay shortcut
    public int getShortcutForTweaksMEM() {
        return 0;
    }
    // SD manager overlay shortcut
    public int getShortcutForTweaksSD() {
        return 0;
    }
    // firewall manager overlay shortcut
    public int getShortcutForFirewall() {
        return 0;
    }
}
