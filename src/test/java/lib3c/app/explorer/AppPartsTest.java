/*
 * Robolectric tests that run the app's own application class and explorer activity over files
 * written into a temporary root. They cover locale and theme handling on configuration changes,
 * settings changes reaching the main screen, the subscription provider and purchase gate, the ui
 * receiver and ui service, and the progress dialog and service during a paste. Static state such
 * as the tracked activities, AppConfig's purchase sets and the receiver's handler map survives
 * between tests in one JVM, so tests clear it themselves.
 */
package lib3c.app.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Locale;

import app.util.ActionHandler;
import app.util.FileFactory;
import app.util.AppConfig;
import app.util.PermissionUtils;
import app.util.ProgressTask;
import app.util.Prefs;
import ccc71.explorer.R;
import ccc71.explorer.settings;
import lib3c.application.lib3c_application;
import lib3c.inapps.lib3c_subscription_provider;
import lib3c.lib3c_root;
import lib3c.services.lib3c_ui_receiver;
import lib3c.services.ui_service;
import lib3c.ui.activities.lib3c_activity_control;
import lib3c.ui.progress.lib3c_progress_service;
import lib3c.ui.progress.lib3c_ui_progress;

/** Application start, settings, purchases gate, receiver, ui service and progress. */
@RunWith(RobolectricTestRunner.class)
public class AppPartsTest {
    /**
     * Each test gets a fresh folder that is deleted after it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The test application is cast to lib3c_application, so the tests call its own
     * onConfigurationChanged.
     */
    private final lib3c_application application = (lib3c_application) RuntimeEnvironment.getApplication();

    @Before
    public void forgetActivitiesOfEarlierTests() {
        // the set is static: activities of an earlier test in this JVM are still in it
        lib3c_activity_control.activities.clear();
    }

    private explorer start(String... files) throws Exception {
        return open(files).get();
    }

    private ActivityController<explorer> open(String... files) throws Exception {
        // newFolder("root") throws if called twice in one test, so each test opens at most one
        // explorer this way.
        File root = tmp.newFolder("root");
        for (String name : files) {
            File file = new File(root, name);
            // Creates parent folders for names such as "sub/a.txt".
            file.getParentFile().mkdirs();
            try (FileWriter w = new FileWriter(file)) {
                // Each file holds its own name as text, so no two files share content.
                w.write(name);
            }
        }
        return Screen.open(root);
    }

    /** The live explorer, after a recreate has replaced it. */
    private static explorer live() {
        // Returns the first explorer in the tracked set, or null if none is there.
        for (Object activity : lib3c_activity_control.activities) {
            if (activity instanceof explorer) return (explorer) activity;
        }
        return null;
    }

    @Test
    public void startTracksTheActivitiesAndAConfigurationChangeAppliesLocaleThenSystemTheme() throws Exception {
        explorer first = start("a.txt");
        // Starting also registers the application as lib3c_root's context and sets
        // lib3c_activity_control.instance.
        assertSame(application, lib3c_root.getContext());
        assertNotNull(lib3c_activity_control.instance);
        assertTrue(lib3c_activity_control.activities.contains(first));

        // a new configuration: the language of the settings wins over the system's
        Prefs.getReader().edit().putString(application.getString(R.string.PREFSKEY_LANGUAGE), "fr").commit();
        Configuration config = new Configuration(application.getResources().getConfiguration());
        // The incoming configuration asks for US English while the stored preference is "fr";
        // after the change French stays and the explorer is replaced.
        config.locale = Locale.US;
        application.onConfigurationChanged(config);
        // Screen.settle lets posted main-thread work, such as the recreate, run before the checks.
        Screen.settle();
        assertEquals("fr", application.getResources().getConfiguration().locale.getLanguage());
        explorer second = live();
        assertNotSame(first, second);

        // the same language, the system turns to night: the theme follows while it is on "follow the system"
        Prefs.lightTheme = true;
        // Only the night bits of uiMode change; the other bits keep their values.
        config.uiMode = (config.uiMode & ~Configuration.UI_MODE_NIGHT_MASK) | Configuration.UI_MODE_NIGHT_YES;
        // With 1 stored the light theme stays despite a night system; with -1 below it follows the
        // system and turns dark.
        Prefs.putInt(1, application.getString(R.string.PREFSKEY_LIGHT_THEME));
        application.onConfigurationChanged(config);
        Screen.settle();
        assertTrue("a fixed light theme stays", Prefs.isLightTheme());
        // No theme change means no recreate: the same explorer is still live.
        assertSame(second, live());

        Prefs.putInt(-1, application.getString(R.string.PREFSKEY_LIGHT_THEME));
        application.onConfigurationChanged(config);
        Screen.settle();
        assertFalse(Prefs.isLightTheme());
        // Following a night system switches to dark and recreates the screen.
        assertNotSame(second, live());
    }

    @Test
    public void settingsChangeIsReadByTheMainScreenAndThemeRecreatesIt() throws Exception {
        // ".hidden" begins with a dot, so it is listed only once show-all is on.
        explorer main = start("sub/seen.txt", "sub/.hidden");
        Screen.click(main, "sub");
        assertFalse(Screen.rows(main).contains(".hidden"));
        // Back to the root, so the recreated screen later shows "sub" as a row.
        main.findViewById(R.id.button_previous).performClick();
        Screen.settle();

        settings screen = Robolectric.buildActivity(settings.class).setup().get();
        Screen.settle();
        // The settings fragment is the one placed in android.R.id.content.
        settings.settings_fragment fragment = (settings.settings_fragment) screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Clicking the preference switches show-all on.
        fragment.findPreference(application.getString(R.string.PREFSKEY_EXPLORER_SHOW_ALL)).performClick();
        // Calling onPreferenceChange directly with "0" asks for the dark theme; true means the
        // change was accepted.
        assertTrue(fragment.onPreferenceChange(fragment.findPreference(application.getString(R.string.PREFSKEY_LIGHT_THEME)), "0"));
        Screen.settle();
        assertFalse(Prefs.isLightTheme());
        // The fallback -1 would show a missing key; reading 0 proves the string "0" was stored as
        // an int.
        assertEquals(0, Prefs.getReader().getInt(application.getString(R.string.PREFSKEY_LIGHT_THEME), -1));
        assertNotSame(main, live());

        // the recreated main screen reads the hidden-files setting
        main = live();
        // Up to 20 settle rounds for the recreated screen's listing to load, stopping as soon as
        // "sub" appears.
        for (int i = 0; i < 20 && !Screen.rows(main).contains("sub"); i++) Screen.settle();
        Screen.click(main, "sub");
        assertTrue(Screen.rows(main).toString(), Screen.rows(main).contains(".hidden"));
    }

    private Cursor ask(lib3c_subscription_provider provider, int uid) {
        // The provider sees this uid as its caller.
        ShadowBinder.setCallingUid(uid);
        // All projection, selection, arguments and sort order are null.
        return provider.query(Uri.parse("content://ccc71.explorer.subscriptions"), null, null, null, null);
    }

    @Test
    public void purchasesGateAndSubscriptionProvider() {
        String multiSelect = AppConfig.getInstance().getFileMultiSelectID();
        // Nothing bought yet, so the multi-select feature is locked.
        assertFalse(PermissionUtils.hasPermission(application, multiSelect));

        lib3c_subscription_provider provider = Robolectric.setupContentProvider(lib3c_subscription_provider.class, "ccc71.explorer.subscriptions");
        // Uid 10100 belongs to a package the provider answers; 10200 to one it refuses with null.
        shadowOf(application.getPackageManager()).setPackagesForUid(10100, "ccc71.at.free");
        shadowOf(application.getPackageManager()).setPackagesForUid(10200, "com.other.app");
        assertNull(ask(provider, 10200));
        assertNull("root gets no answer", ask(provider, 0));
        Cursor answer = ask(provider, 10100);
        assertTrue(answer.moveToFirst());
        // Column 2 carries the answer as the text "false" or "true".
        assertEquals("false", answer.getString(2));

        // with the store present the purchases are loaded; a subscription bought turns the answer
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        // Installing com.android.vending makes the store present, so the next query loads
        // purchases.
        shadowOf(application.getPackageManager()).installPackage(store);
        AppConfig.subscriptionIds.add("sub_id");
        answer = ask(provider, 10100);
        answer.moveToFirst();
        // Purchases were loaded, as AppConfig.loaded shows, but none matches a subscription id, so
        // the answer stays "false".
        assertEquals("false", answer.getString(2));
        assertTrue(AppConfig.loaded);
        AppConfig.purchases.add("sub_id");
        // With "sub_id" among both the subscription ids and the purchases the answer turns "true",
        // and the multi-select id unlocks that feature.
        AppConfig.purchases.add(multiSelect);
        answer = ask(provider, 10100);
        answer.moveToFirst();
        assertEquals("true", answer.getString(2));
        assertTrue(PermissionUtils.hasPermission(application, multiSelect));
        // The static sets are emptied so later tests start without purchases.
        AppConfig.purchases.clear();
        AppConfig.subscriptionIds.clear();
    }

    @Test
    public void recreateBroadcastResetsKeyCheckAndRecreatesOtherActionsGoToTheirHandler() throws Exception {
        explorer first = start("a.txt");
        // A set key-check flag that the "recreate" broadcast resets to null.
        AppConfig.keyChecked = true;
        // setPackage limits the broadcast to this app's receivers.
        application.sendBroadcast(new Intent("recreate").setPackage(application.getPackageName()));
        Screen.settle();
        assertNull(AppConfig.keyChecked);
        assertNotSame(first, live());

        ArrayList<Boolean> heard = new ArrayList<>();
        // The handler is a method reference that records each Boolean it gets; the check below
        // shows "refresh" passes true.
        lib3c_ui_receiver.actionHandlers.put("refresh", (ActionHandler) heard::add);
        // onReceive is called directly, without broadcast dispatch.
        new lib3c_ui_receiver().onReceive(application, new Intent("refresh"));
        assertEquals("[true]", heard.toString());
        // The static handler map is emptied so later tests start without it.
        lib3c_ui_receiver.actionHandlers.clear();
    }

    @Test
    public void uiServiceBindsItsBinder() {
        // A one-slot array lets the anonymous connection hand its binder back to the test.
        IBinder[] bound = new IBinder[1];
        application.bindService(new Intent(application, ui_service.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                bound[0] = binder;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // Binding completes on the main looper; settling delivers onServiceConnected.
        Screen.settle();
        assertNotNull(bound[0]);
        // queryLocalInterface returning the binder itself shows ui_service binds a local Binder
        // registered under that interface descriptor.
        assertSame(bound[0], bound[0].queryLocalInterface("lib3c.services.ui_interface"));
    }

    @Test
    public void pasteShowsProgressThroughTheProgressServiceAndStopsIt() throws Exception {
        explorer activity = start("a.txt", "sub/a.txt");
        // what the copy menu leaves: the item to paste
        activity.copiedItems.add(FileFactory.fromPath(new File(activity.currentFolder.getPath(), "a.txt").getPath()));
        // "sub" already holds an a.txt, so pasting there clashes on the name.
        Screen.click(activity, "sub");
        activity.findViewById(R.id.button_paste).performClick();
        Screen.settle();

        // the copy waits on the name clash prompt: its progress is on screen, its task is queued and bound
        lib3c_ui_progress progress = lib3c_ui_progress.instances.get(0);
        assertTrue(progress.isShowing());
        assertEquals(activity.getString(R.string.text_copying), shadowOf(progress).getTitle().toString());
        // Max 1 matches the one item being copied.
        assertEquals(1, progress.getMax());
        ProgressTask queued = lib3c_progress_service.tasks.get(0);
        assertTrue(queued.clientBound);
        // The queued task's controller is the dialog's own BackgroundTask.
        assertSame(progress.owner, queued.controller);
        // Besides binding, the paste started the progress service.
        assertEquals(new Intent(application, lib3c_progress_service.class).getComponent(), shadowOf(application).getNextStartedService().getComponent());

        Dialog prompt = ShadowDialog.getLatestDialog();
        // Answering no to the clash prompt ends the copy.
        prompt.findViewById(R.id.button_no).performClick();
        Screen.settle();
        // The end of the only task closes the dialog, empties the queue and stops the service.
        assertFalse(progress.isShowing());
        assertTrue(lib3c_progress_service.tasks.isEmpty());
        assertEquals(new Intent(application, lib3c_progress_service.class).getComponent(), shadowOf(application).getNextStoppedService().getComponent());
    }
}
