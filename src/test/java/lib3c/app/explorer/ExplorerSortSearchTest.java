/*
 * Robolectric tests for sorting, hidden files, search with its suggestion history, the folder tree
 * pane and preview thumbnails in the explorer activity. Each test makes its own files under a
 * temporary folder, with set sizes and modification times, and opens the activity on it through
 * Screen. It then drives menu items, the search view, the context menu or touch events. The checks
 * cover the listed rows, stored preferences, tabs and the files left in the cache folder.
 * Purchases added to AppConfig are cleared after every test, so features unlocked in one test stay
 * locked for the others.
 */
package lib3c.app.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.util.AppConfig;
import app.util.Prefs;
import app.util.FolderTreeNode;
import app.util.SuggestionAdapter;
import ccc71.explorer.R;
import lib3c.ui.browse.widgets.lib3c_browse_item;

@RunWith(RobolectricTestRunner.class)
public class ExplorerSortSearchTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Clears AppConfig.purchases after every test, so the purchase added in the sort test cannot
     * unlock sorting for tests that run later.
     */
    @After
    public void unbuy() {
        AppConfig.purchases.clear();
    }

    /**
     * Writes size 'x' characters, so the file is exactly size bytes, then sets the modification
     * time in milliseconds; for example 3_000_000_000L is 3,000,000 seconds after the epoch.
     */
    private File file(File folder, String name, int size, long time) throws Exception {
        File f = new File(folder, name);
        try (FileWriter w = new FileWriter(f)) {
            for (int i = 0; i < size; i++) w.write('x');
        }
        f.setLastModified(time);
        return f;
    }

    /**
     * Clicks an options menu item by id through the activity shadow, then settles so the relisting
     * it starts has finished.
     */
    private static void menu(explorer activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        Screen.settle();
    }

    @Test
    public void sortAndOrderChangeTheRowsOnlyWhenPurchased() throws Exception {
        File root = tmp.newFolder("root");
        // Size and time rise together in the order b, c, a, so sorting by size and sorting by date
        // give the same order, while name order a, b, c differs from both.
        file(root, "a.txt", 30, 3_000_000_000L);
        file(root, "b.txt", 10, 1_000_000_000L);
        file(root, "c.txt", 20, 2_000_000_000L);
        explorer activity = Screen.open(root).get();
        List<String> byName = Arrays.asList("a.txt", "b.txt", "c.txt");
        // The rows may hold other entries before the files, so only the last three are compared
        // with the name order.
        assertTrue(Screen.rows(activity).toString(), Screen.rows(activity).containsAll(byName));
        assertEquals(byName, Screen.rows(activity).subList(Screen.rows(activity).size() - 3, Screen.rows(activity).size()));

        // With no purchase, choosing size leaves the rows in name order.
        menu(activity, R.id.button_sort_size);
        assertEquals("unpaid: nothing changes", byName, lastThreeRows(activity));

        // Adding the file multi-select id to the purchases is what unlocks the sort and order
        // choices here.
        AppConfig.purchases.add(AppConfig.getInstance().getFileMultiSelectID());
        menu(activity, R.id.button_sort_size);
        assertEquals(Arrays.asList("b.txt", "c.txt", "a.txt"), lastThreeRows(activity));
        menu(activity, R.id.button_order_descending);
        assertEquals(Arrays.asList("a.txt", "c.txt", "b.txt"), lastThreeRows(activity));
        menu(activity, R.id.button_sort_date);
        // Date with descending still held puts the newest first, a, c, b; ascending then reverses
        // it.
        assertEquals(Arrays.asList("a.txt", "c.txt", "b.txt"), lastThreeRows(activity));
        menu(activity, R.id.button_order_ascending);
        assertEquals(Arrays.asList("b.txt", "c.txt", "a.txt"), lastThreeRows(activity));
        // The stored values are those of the last choices: sort 1 after date, and order 0 after
        // ascending.
        assertEquals(1, Prefs.getReader().getInt(activity.getString(R.string.PREFSKEY_EXPLORER_SORT), 0));
        assertEquals(0, Prefs.getReader().getInt(activity.getString(R.string.PREFSKEY_EXPLORER_ORDER), 1));
    }

    @Test
    public void hiddenFilesShowAndHideRelists() throws Exception {
        File root = tmp.newFolder("root");
        // A name starting with "." is left out of the rows until hidden files are shown.
        file(root, ".secret", 1, 1_000_000_000L);
        file(root, "plain.txt", 1, 1_000_000_000L);
        explorer activity = Screen.open(root).get();
        assertFalse(Screen.rows(activity).contains(".secret"));

        // Showing hidden files relists at once and stores true under the show-all key; hiding them
        // again drops only ".secret".
        menu(activity, R.id.button_show_hidden);
        assertTrue(Screen.rows(activity).toString(), Screen.rows(activity).contains(".secret"));
        assertTrue(Prefs.getReader().getBoolean(activity.getString(R.string.PREFSKEY_EXPLORER_SHOW_ALL), false));

        menu(activity, R.id.button_hide_hidden);
        assertFalse(Screen.rows(activity).contains(".secret"));
        assertTrue(Screen.rows(activity).contains("plain.txt"));
    }

    @Test
    public void searchListsMatchesKeepsHistoryAndOpensAResultFolder() throws Exception {
        File root = tmp.newFolder("root");
        // Two matches in different folders and with different letter case, plus a file at root
        // that does not match.
        new File(root, "a").mkdirs();
        new File(root, "b/sub").mkdirs();
        file(new File(root, "a"), "Photo-one.txt", 1, 1_000_000_000L);
        file(new File(root, "b/sub"), "photo-two.txt", 1, 1_000_000_000L);
        file(root, "other.txt", 1, 1_000_000_000L);
        explorer activity = Screen.open(root).get();
        assertNotNull("the options menu made the search view", activity.searchView);

        // Submitting "PHOTO" switches to the virtual folder "/search:photo", with the query
        // lower-cased. Matching ignores case and reaches subfolders, so both photo files are
        // found.
        activity.searchView.setQuery("PHOTO", true);
        Screen.settle();
        assertEquals("/search:photo", activity.currentFolder.getPath());
        List<String> rows = Screen.rows(activity);
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Photo-one.txt", "photo-two.txt")));
        assertFalse(rows.toString(), rows.contains("other.txt"));

        // "open in folder" on a result: its folder in a new tab
        longPress(activity, rows.indexOf("photo-two.txt"));
        // Opening a result's folder adds a tab for b/sub and selects it, while the first tab keeps
        // the search path.
        Screen.contextItem(R.id.menu_open_in_folder);
        Screen.settle();
        assertEquals(new File(root, "b/sub").getPath(), activity.currentFolder.getPath());
        assertTrue(Screen.rows(activity).contains("photo-two.txt"));
        assertEquals(2, activity.tabStrip.tabs.size());
        assertTrue(activity.tabStrip.tabs.get(0).getPath().startsWith("/search:"));

        // the query came back as a suggestion: a click fills it in, a selection submits it
        activity.invalidateOptionsMenu();
        // Rebuilding the options menu gives the search view a suggestions adapter that includes
        // the query just saved.
        Screen.settle();
        // (the history is the app's, so earlier tests' queries may stand beside this one)
        int at = suggestions(activity).indexOf("photo");
        assertTrue(at >= 0);
        // A suggestion click only fills in the query, so the folder stays b/sub; selecting the
        // same suggestion submits it and returns to "/search:photo".
        activity.onSuggestionClick(at);
        Screen.settle();
        assertEquals("photo", activity.searchView.getQuery().toString());
        assertEquals(new File(root, "b/sub").getPath(), activity.currentFolder.getPath());
        activity.onSuggestionSelect(at);
        Screen.settle();
        assertEquals("/search:photo", activity.currentFolder.getPath());
        assertEquals("the history keeps one entry", 1, Collections.frequency(suggestions(activity), "photo"));
    }

    /**
     * Reads each suggestion in adapter order; the cast requires the search view's adapter to be a
     * SuggestionAdapter.
     */
    private static List<String> suggestions(explorer activity) {
        SuggestionAdapter adapter = (SuggestionAdapter) activity.searchView.getSuggestionsAdapter();
        List<String> all = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) all.add(adapter.getSuggestion(i));
        return all;
    }

    @Test
    public void treePaneShowsFollowsOpensAndResizes() throws Exception {
        File root = tmp.newFolder("root");
        new File(root, "Music/rock").mkdirs();
        new File(root, "Pictures").mkdirs();
        explorer activity = Screen.open(root).get();
        View pane = activity.findViewById(R.id.explorer_tree);

        // Turning the tree on stores explorerTree true. The main looper is then moved 200 ms
        // forward, so tasks due within that span run before the tree rows are read.
        menu(activity, R.id.menu_view_tree);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Screen.settle();
        assertTrue(Prefs.getReader().getBoolean("explorerTree", false));
        assertTrue(treeRows(activity).toString(), treeRows(activity).containsAll(Arrays.asList("Music", "Pictures")));

        // Opening Music in the main grid makes the tree show its child rock.
        Screen.click(activity, "Music");
        Screen.settle();
        assertTrue("the tree follows: " + treeRows(activity), treeRows(activity).contains("rock"));

        // performItemClick needs a row view, so one is built from the tree adapter; clicking the
        // Pictures row moves the main pane there.
        ListView list = activity.treeFragment.listView;
        int row = treeRows(activity).indexOf("Pictures");
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Screen.settle();
        assertEquals(new File(root, "Pictures").getPath(), activity.currentFolder.getPath());
        // a hidden folder, not listed in its parent's node, gets a node of its own
        new File(root, ".hidden").mkdir();
        activity.navigateTo(app.util.FileFactory.fromPath(new File(root, ".hidden").getPath()), true);
        Screen.settle();
        assertTrue(treeRows(activity).toString(), treeRows(activity).contains(".hidden"));
        // Returns to Pictures before the resize, so the drag works on an ordinary listed folder.
        activity.navigateTo(app.util.FileFactory.fromPath(new File(root, "Pictures").getPath()), true);
        Screen.settle();

        // The drag starts 50 px right of the pane's left edge and ends at 123 px. The width comes
        // out as 123, the end x less the pane's left, not the 73 px moved.
        View separator = activity.findViewById(R.id.tree_separator);
        int[] at = new int[2];
        pane.getLocationOnScreen(at);
        separator.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 50, 10, 0));
        separator.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, at[0] + 123, 10, 0));
        separator.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0] + 123, 10, 0));
        assertEquals(123, pane.getLayoutParams().width);

        // Turning the tree off stores false, sets the pane's width to 0 and hides the separator.
        menu(activity, R.id.menu_view_tree);
        assertFalse(Prefs.getReader().getBoolean("explorerTree", true));
        assertEquals(0, pane.getLayoutParams().width);
        assertEquals(View.GONE, separator.getVisibility());
    }

    @Test
    public void previewsMakeThumbnailsIntoTheTrimmedCache() throws Exception {
        // A 300 by 200 red PNG gives the previews a real image, and notes.txt is a non-image to
        // compare with.
        File root = tmp.newFolder("root");
        Bitmap red = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        File image = new File(root, "image.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        file(root, "notes.txt", 5, 1_000_000_000L);
        Context context = RuntimeEnvironment.getApplication();
        // Thumbnails are looked for in the external cache folder when there is one, otherwise in
        // the internal cache.
        File cache = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        cache.mkdirs();
        // A 200,000-byte file is already over the 100,000-byte cache size set next, so trimming
        // must delete it.
        File stale = file(cache, "stale", 200_000, 1_000_000_000L);
        Prefs.getReader().edit().putString(context.getString(R.string.PREFSKEY_EXPLORER_CACHE_SIZE), "100000").commit();

        explorer activity = Screen.open(root).get();
        menu(activity, R.id.menu_view_previews);
        // Reading the rows and settling five times gives the thumbnail work several passes to
        // complete before the cache is checked.
        for (int i = 0; i < 5; i++) {
            Screen.rows(activity);
            Screen.settle();
        }

        // The thumbnail's name is the image's absolute path with each "/" replaced by "$"; for
        // example /tmp/root/image.png becomes $tmp$root$image.png.
        File thumb = new File(cache, image.getAbsolutePath().replace("/", "$"));
        assertTrue("thumbnail cached: " + Arrays.toString(cache.list()), thumb.exists());
        assertFalse("the cache is trimmed to its size", stale.exists());
        AbsListView grid = Screen.grid(activity);
        List<String> rows = Screen.rows(activity);
        int at = rows.indexOf("image.png");
        lib3c_browse_item shown = (lib3c_browse_item) grid.getAdapter().getView(at, null, grid);
        // The image row shows a bitmap drawable, while the text file keeps the icon made from
        // R.drawable.file.
        assertTrue(shown.icon.getDrawable() instanceof BitmapDrawable);
        shown = (lib3c_browse_item) grid.getAdapter().getView(rows.indexOf("notes.txt"), null, grid);
        assertEquals(R.drawable.file, shadowOf(shown.icon.getDrawable()).getCreatedFromResId());
    }

    /**
     * Lists the file name of each FolderTreeNode in the tree; the result is empty while the tree
     * has no adapter.
     */
    private static List<String> treeRows(explorer activity) {
        ListView list = activity.treeFragment.listView;
        List<String> names = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(((FolderTreeNode) list.getAdapter().getItem(i)).file.getName());
        }
        return names;
    }

    /**
     * Selects row n and opens the context menu on its visible child. n minus the first visible
     * position turns the adapter position into a child index, and a fresh row view is built when
     * that row is not laid out.
     */
    private static void longPress(explorer activity, int n) {
        AbsListView grid = Screen.grid(activity);
        grid.setSelection(n);
        View shown = grid.getChildAt(n - grid.getFirstVisiblePosition());
        grid.showContextMenuForChild(shown != null ? shown : grid.getAdapter().getView(n, null, grid));
        Screen.settle();
    }

    /**
     * Needs at least three rows, or subList throws.
     */
    private static List<String> lastThreeRows(explorer activity) {
        List<String> rows = Screen.rows(activity);
        return rows.subList(rows.size() - 3, rows.size());
    }
}
