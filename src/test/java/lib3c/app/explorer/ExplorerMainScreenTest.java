/*
 * Robolectric tests drive the explorer activity through its main screen the way a user would.
 * Before each test they build a fresh tree: a root folder holding Music/rock, Pictures, a
 * twelve-byte notes.txt and a one-byte README. Each test writes preferences through Prefs, then
 * launches or opens the activity. It acts on views, menu items, dialogs or callbacks and calls
 * Screen.settle before each check. The checks cover the current folder, the listed rows, tab
 * titles, dialog text, stored preferences and the view settings held in ExplorerDatabase, so they
 * test both the screen and what was saved.
 */
package lib3c.app.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util.ExplorerDatabase;
import app.util.ExplorerViewState;
import app.util.DetailListAdapter;
import app.util.ExplorerListAdapter;
import app.util.FileListAdapter;
import app.util.Prefs;
import ccc71.explorer.R;

/** The main screen's start, browse, history, tabs and views, as a user drives them. */
@RunWith(RobolectricTestRunner.class)
public class ExplorerMainScreenTest {
    /**
     * The rule gives each test its own new folder and deletes it afterwards, so files written by
     * one test never appear in another test's listing.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Root of the per-test tree; set in makeFolders and used by every test as the folder to open
     * or compare against.
     */
    private File root;

    /**
     * Runs before each test, after the TemporaryFolder rule has made its folder, so tmp.newFolder
     * can be used here.
     */
    @Before
    public void makeFolders() throws Exception {
        root = tmp.newFolder("root");
        // mkdirs creates Music and rock together, leaving Music with exactly one child, so a
        // listing of Music reads "..", "rock".
        new File(root, "Music/rock").mkdirs();
        new File(root, "Pictures").mkdirs();
        // "twelve bytes" is twelve ASCII characters, so the file is 12 bytes long; the details
        // test expects its size column to start with "12".
        write(new File(root, "notes.txt"), "twelve bytes");
        write(new File(root, "README"), "x");
        // Registers a ".sdcard" path under root as an external storage directory with the
        // environment shadow; the folder itself is never created.
        ShadowEnvironment.addExternalDir(new File(root, ".sdcard").getPath());
    }

    /**
     * FileWriter replaces any existing content, and try-with-resources closes and flushes it, so a
     * listing right after the call sees the final size.
     */
    private static void write(File file, String text) throws Exception {
        try (FileWriter w = new FileWriter(file)) {
            w.write(text);
        }
    }

    /**
     * The key is the string behind a resource id; commit writes synchronously, so the value is
     * already stored when the next launch reads it.
     */
    private static void pref(int key, String value) {
        Prefs.getReader().edit().putString(RuntimeEnvironment.getApplication().getString(key), value).commit();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * setup takes the activity through create, start, resume and visible; Screen.settle runs
     * before it returns, so callers read the state that follows start-up.
     */
    private static explorer launch() {
        explorer activity = Robolectric.buildActivity(explorer.class).setup().get();
        Screen.settle();
        return activity;
    }

    /**
     * Returns the first text in the latest dialog's view tree, or null when no dialog has been
     * shown or the latest one is closed; callers compare it with whole message strings, so the
     * message must be the first text the traversal yields.
     */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        List<String> out = new ArrayList<>();
        Screen.texts(dialog.getWindow().getDecorView(), out);
        return out.get(0);
    }

    /**
     * Each child of the tab strip must hold a TextView with id title; titles are read in strip
     * order, so index 0 is the first tab.
     */
    private static List<String> tabTitles(explorer activity) {
        List<String> out = new ArrayList<>();
        ViewGroup tabs = activity.findViewById(R.id.strip_tabs);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            out.add(((TextView) tabs.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return out;
    }

    /**
     * Looks up a view inside one tab; for example tab(activity, 0, R.id.strip_delete) is the first
     * tab's delete button.
     */
    private static View tab(explorer activity, int index, int id) {
        ViewGroup tabs = activity.findViewById(R.id.strip_tabs);
        return tabs.getChildAt(index).findViewById(id);
    }

    /**
     * Settling after the click lets the navigation or state change it starts finish before the
     * next assertion.
     */
    private static void click(View view) {
        view.performClick();
        Screen.settle();
    }

    /**
     * Builds a fresh row view from the grid's adapter and collects its texts in order; the row
     * index comes from Screen.rows, so the name must be listed or indexOf returns -1.
     */
    private static List<String> rowTexts(explorer activity, String name) {
        int row = Screen.rows(activity).indexOf(name);
        List<String> out = new ArrayList<>();
        Screen.texts(Screen.grid(activity).getAdapter().getView(row, null, Screen.grid(activity)), out);
        return out;
    }

    // The start setting picks the first folder; the saved tabs and the home page otherwise.
    @Test
    public void startSettingChoosesTheFirstFolder() throws Exception {
        // External storage is pointed at Music, so start setting "2" gives a folder that can be
        // told apart from "/" and the home page.
        ShadowEnvironment.setExternalStorageDirectory(new File(root, "Music").toPath());
        pref(R.string.PREFSKEY_EXPLORER_START, "2");
        assertEquals(new File(root, "Music").getPath(), launch().currentFolder.getPath());

        // Setting "1" opens the filesystem root "/", and setting "0" opens the virtual "/home:"
        // page.
        pref(R.string.PREFSKEY_EXPLORER_START, "1");
        assertEquals("/", launch().currentFolder.getPath());

        pref(R.string.PREFSKEY_EXPLORER_START, "0");
        assertEquals("/home:", launch().currentFolder.getPath());

        // Saved tabs are one string of paths joined by "|". With it present, the launch opens the
        // first saved path even though the start setting is still "0" from the step before.
        Prefs.getReader().edit().putString("explorerCurrent", root.getPath() + "|" + new File(root, "Pictures").getPath()).commit();
        explorer activity = launch();
        assertEquals(root.getPath(), activity.currentFolder.getPath());
        assertEquals(Arrays.asList(root.getPath(), "Pictures"), tabTitles(activity));
        assertTrue(Screen.rows(activity).contains("notes.txt"));
    }

    // The explore action on an external storage document asks for the tree grant unless a
    // persisted one is held; without all-files access the prompt opens its settings page.
    @Test
    public void exploreActionAsksForTheDocumentGrantAndAllFilesAccess() throws Exception {
        // With the all-files app-op set to errored, opening root shows the full-access prompt
        // before anything else.
        allFilesAccess(AppOpsManager.MODE_ERRORED);
        explorer activity = Screen.open(root).get();
        assertEquals(text(R.string.text_explorer_full_access), dialogText());
        // Answering the prompt starts the system settings page for all-files access, which the
        // test reads back as the next started activity.
        Screen.answer(null);
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        // Clears the recorded dialogs, so dialogText reports only what the following launch shows.
        ShadowDialog.reset();
        activity = Screen.open(root).get();
        assertNull(dialogText());
        assertEquals(root.getPath(), activity.currentFolder.getPath());

        // Points external storage at /storage/emulated/0, so the document id primary:Download maps
        // to /storage/emulated/0/Download in the prompt.
        ShadowEnvironment.setExternalStorageDirectory(new File("/storage/emulated/0").toPath());
        // Registers a documents provider with this authority in the package manager shadow, so
        // resolving the documents provider interface finds it.
        ResolveInfo provider = new ResolveInfo();
        provider.providerInfo = new ProviderInfo();
        provider.providerInfo.authority = "com.android.externalstorage.documents";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), provider);
        // A tree uri whose document is the tree's own root, the Download folder on primary
        // storage; "%3A" is the encoded ":".
        Uri document = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ADownload/document/primary%3ADownload");
        activity = Robolectric.buildActivity(explorer.class, new Intent("lib3c.explore", document)).setup().get();
        Screen.settle();
        // The prompt fills its "%s" with the mapped file path, not with the uri.
        assertEquals(text(R.string.text_explorer_uri_access).replace("%s", "/storage/emulated/0/Download"), dialogText());
        Screen.answer(null);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, shadowOf(activity).getNextStartedActivity().getAction());

        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Persists read access to the tree uri alone, without the document part. The same document
        // then opens with no prompt, so a held grant is matched through its tree.
        resolver.takePersistableUriPermission(Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ADownload"), Intent.FLAG_GRANT_READ_URI_PERMISSION);
        ShadowDialog.reset();
        Robolectric.buildActivity(explorer.class, new Intent("lib3c.explore", document)).setup();
        Screen.settle();
        assertNull(dialogText());
    }

    private static void allFilesAccess(int mode) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    // Folders open, ".." goes up, pull to refresh and the permissions result relist, and a
    // folder that fails to list shows the error and a retry button that lists it again.
    @Test
    public void browseOpensGoesUpRefreshesAndRetries() throws Exception {
        explorer activity = Screen.open(root).get();
        // Music holds only rock, so its rows are exactly ".." and "rock".
        Screen.click(activity, "Music");
        assertEquals(Arrays.asList("..", "rock"), Screen.rows(activity));
        Screen.click(activity, "..");
        assertEquals(root.getPath(), activity.currentFolder.getPath());

        // The file is written after root was listed, so it can only show up once the refresh lists
        // the folder again.
        write(new File(root, "late.txt"), "late");
        pullToRefresh(activity);
        assertTrue(Screen.rows(activity).contains("late.txt"));

        write(new File(root, "granted.txt"), "granted");
        // Request code 1 with READ_EXTERNAL_STORAGE granted makes the activity list again, picking
        // up granted.txt, which was written after the last listing.
        activity.onRequestPermissionsResult(1, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, new int[]{PackageManager.PERMISSION_GRANTED});
        Screen.settle();
        assertTrue(Screen.rows(activity).contains("granted.txt"));

        // The folder shown turns into a file: listing it fails.
        Screen.click(activity, "Pictures");
        // Replacing the open folder with a plain file of the same name makes the next listing
        // fail; the error text shown is the permission_denied string.
        File pictures = new File(root, "Pictures");
        pictures.delete();
        write(pictures, "not a folder");
        pullToRefresh(activity);
        View retry = activity.findViewById(R.id.b_retry);
        TextView error = activity.findViewById(R.id.text_error_loading);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(text(R.string.permission_denied), error.getText().toString());
        assertEquals(View.VISIBLE, retry.getVisibility());

        // Turning Pictures back into a folder with one child lets the retry list it; the error
        // line goes back to GONE and the rows become "..", "holiday".
        pictures.delete();
        new File(pictures, "holiday").mkdirs();
        click(retry);
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(Arrays.asList("..", "holiday"), Screen.rows(activity));
    }

    /**
     * The refresh listener is read from the private mListener field by reflection and called
     * directly, as a pull gesture would call it; the field name has to match the androidx class in
     * use.
     */
    private static void pullToRefresh(explorer activity) throws Exception {
        SwipeRefreshLayout swipe = activity.findViewById(R.id.pullToRefresh);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        Screen.settle();
    }

    // Previous / next buttons, and the back key by its setting; leaving asks first.
    @Test
    public void historyButtonsAndBackKeySettings() throws Exception {
        // A folder opened fresh has no history, so previous starts disabled.
        explorer activity = Screen.open(root).get();
        View previous = activity.findViewById(R.id.button_previous);
        View next = activity.findViewById(R.id.button_next);
        assertFalse(previous.isEnabled());
        Screen.click(activity, "Music");
        Screen.click(activity, "rock");
        // History runs root, Music, rock. Each previous steps back one entry and enables next, and
        // next then moves forward again to Music.
        click(previous);
        assertEquals(new File(root, "Music").getPath(), activity.currentFolder.getPath());
        assertTrue(next.isEnabled());
        click(previous);
        assertEquals(root.getPath(), activity.currentFolder.getPath());
        click(next);
        assertEquals(new File(root, "Music").getPath(), activity.currentFolder.getPath());

        // With back setting "1", back from Music returns to root. Back at root then shows the exit
        // question, and the activity finishes only once it is answered.
        pref(R.string.PREFSKEY_EXPLORER_BACK, "1");
        activity.onBackPressed();
        Screen.settle();
        assertEquals(root.getPath(), activity.currentFolder.getPath());
        activity.onBackPressed();
        Screen.settle();
        assertEquals(text(R.string.yes_no_exit_explorer), dialogText());
        assertFalse(activity.isFinishing());
        Screen.answer(null);
        assertTrue(activity.isFinishing());

        // Setting "2" on a fresh activity at Music/rock: there is no history, so back reaching
        // Music means it went to the parent folder, and the activity stays open.
        pref(R.string.PREFSKEY_EXPLORER_BACK, "2");
        activity = Screen.open(new File(root, "Music/rock")).get();
        activity.onBackPressed();
        Screen.settle();
        assertEquals(new File(root, "Music").getPath(), activity.currentFolder.getPath());
        assertFalse(activity.isFinishing());

        // Setting "0" finishes the activity at once, with no question.
        pref(R.string.PREFSKEY_EXPLORER_BACK, "0");
        activity.onBackPressed();
        Screen.settle();
        assertTrue(activity.isFinishing());
    }

    // Tabs keep their own history, listing and selection; the selected tab's click cycles
    // the view; tabs are saved on pause and come back on the next start.
    @Test
    public void tabsKeepTheirOwnStateAndComeBack() throws Exception {
        // Tab font setting "4" gives titles 22.5sp. The assertion converts this to pixels as 22.5
        // times scaledDensity and allows half a pixel of slack.
        pref(R.string.PREFSKEY_TAB_FONT_SIZE, "4");
        ActivityController<explorer> controller = Screen.open(root);
        explorer activity = controller.get();
        TextView title = (TextView) tab(activity, 0, R.id.title);
        assertEquals(22.5f * activity.getResources().getDisplayMetrics().scaledDensity, title.getTextSize(), 0.5f);
        // With a single tab its delete button is invisible; it turns visible once a second tab
        // exists.
        assertEquals(View.INVISIBLE, tab(activity, 0, R.id.strip_delete).getVisibility());

        // Multi-select is switched on and notes.txt selected before adding a tab. The new tab
        // starts with no selection, and the first tab keeps its own.
        click(activity.findViewById(R.id.button_multi));
        Screen.click(activity, "notes.txt");
        click(activity.findViewById(R.id.strip_add));
        assertEquals(2, tabTitles(activity).size());
        assertTrue(activity.selectedItems.isEmpty());
        Screen.click(activity, "Music");
        // With two tabs the first title is shortened to an ellipsis plus the last six characters
        // of its path; for example "/tmp/junit5/root" would show as "…5/root".
        String shortRoot = "\u2026" + root.getPath().substring(root.getPath().length() - 6);
        assertEquals(Arrays.asList(shortRoot, new File(root, "Music").getPath()), tabTitles(activity));
        assertEquals(View.VISIBLE, tab(activity, 0, R.id.strip_delete).getVisibility());

        // Selecting the first tab by its title restores its folder, its rows and its selection. It
        // also restores its own history, which has no previous entry.
        click(tab(activity, 0, R.id.title));
        assertEquals(root.getPath(), activity.currentFolder.getPath());
        assertTrue(Screen.rows(activity).contains("notes.txt"));
        assertEquals("notes.txt", activity.selectedItems.get(0).getName());
        assertFalse(activity.findViewById(R.id.button_previous).isEnabled());
        // The second tab is selected through its icon, and previous then next walk that tab's own
        // history, root to Music and back.
        click(tab(activity, 1, R.id.img));
        assertEquals(Arrays.asList("..", "rock"), Screen.rows(activity));
        click(activity.findViewById(R.id.button_previous));
        assertEquals(root.getPath(), activity.currentFolder.getPath());
        click(activity.findViewById(R.id.button_next));

        // Clicking the title of the tab already selected cycles the view type modulo 3; for
        // example type 2 becomes (2 + 1) % 3 = 0. The new type is also stored as lastExplorerView.
        int type = activity.viewSettings.type;
        click(tab(activity, 1, R.id.title));
        assertEquals((type + 1) % 3, activity.viewSettings.type);
        assertEquals((type + 1) % 3, Prefs.getReader().getInt("lastExplorerView", -1));

        // A third tab is added and then removed with its own delete button, leaving two.
        click(activity.findViewById(R.id.strip_add));
        click(tab(activity, 2, R.id.strip_delete));
        assertEquals(2, tabTitles(activity).size());
        // Pausing stores the open tabs as one "|"-joined string of their folders, the form that
        // the next launch reads back.
        controller.pause();
        assertEquals(root.getPath() + "|" + new File(root, "Music").getPath(), Prefs.getReader().getString("explorerCurrent", null));

        activity = launch();
        // After the restart the second tab is titled "…/Music", while the selected first tab shows
        // its full path.
        assertEquals(Arrays.asList(root.getPath(), "\u2026/Music"), tabTitles(activity));
        assertEquals(root.getPath(), activity.currentFolder.getPath());
        click(tab(activity, 1, R.id.title));
        assertEquals(new File(root, "Music").getPath(), activity.currentFolder.getPath());
        // Deleting the second tab leaves one, and the delete button of that last tab is hidden
        // again.
        click(tab(activity, 1, R.id.strip_delete));
        assertEquals(Arrays.asList(root.getPath()), tabTitles(activity));
        assertEquals(View.INVISIBLE, tab(activity, 0, R.id.strip_delete).getVisibility());
    }

    // List / details / previews, saved per folder and as the last view; the columns
    // setting; details rows show name, size and date.
    @Test
    public void viewsAreSavedPerFolderAndDetailsShowSizeAndDate() throws Exception {
        // Columns setting "3" is checked once the list view is active, through the grid's column
        // count.
        pref(R.string.PREFSKEY_EXPLORER_COLUMNS, "3");
        explorer activity = Screen.open(root).get();
        assertTrue(Screen.grid(activity).getAdapter() instanceof DetailListAdapter);
        // A details row has three texts: the name, then a text containing a digit for the date,
        // then the size, which starts with "12" for the twelve-byte notes.txt.
        List<String> row = rowTexts(activity, "notes.txt");
        assertEquals("notes.txt", row.get(0));
        assertEquals(3, row.size());
        assertTrue(row.toString(), row.get(2).startsWith("12"));
        assertTrue(row.toString(), row.get(1).matches(".*\\d.*"));

        // Switching root to the list view saves type 0 for root in the database.
        shadowOf(activity).clickMenuItem(R.id.menu_view_list);
        Screen.settle();
        assertTrue(Screen.grid(activity).getAdapter() instanceof ExplorerListAdapter);
        assertEquals(3, activity.gridView.getNumColumns());

        // Music is given previews, then large previews; the large choice is stored as a separate
        // boolean preference.
        Screen.click(activity, "Music");
        shadowOf(activity).clickMenuItem(R.id.menu_view_previews);
        Screen.settle();
        assertTrue(Screen.grid(activity).getAdapter() instanceof FileListAdapter);
        shadowOf(activity).clickMenuItem(R.id.menu_view_previews_large);
        Screen.settle();
        assertTrue(Prefs.getReader().getBoolean(text(R.string.PREFSKEY_EXPLORER_PREVIEW_BIG), false));

        // Back at root its own saved list view returns, even though lastExplorerView holds 2 from
        // Music. A folder's own saved view therefore wins over the last view used.
        Screen.click(activity, "..");
        assertTrue(Screen.grid(activity).getAdapter() instanceof ExplorerListAdapter);
        assertEquals(2, Prefs.getReader().getInt("lastExplorerView", -1));
        // Reads the per-folder view settings straight from the database and closes it once both
        // folders are checked.
        ExplorerDatabase db = new ExplorerDatabase(activity);
        assertEquals(0, db.getViewConfig(root.getPath(), null).type);
        assertEquals(2, db.getViewConfig(new File(root, "Music").getPath(), null).type);
        db.close();
    }
}
