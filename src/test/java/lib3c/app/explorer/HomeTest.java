/*
 * Tests the home page of favourites and network shares, the dialogs that add, edit, copy, test and
 * delete them, the app's documents provider, and folders picked through the system document tree
 * picker. Each test opens the explorer on a temporary folder, acts through context menus and
 * dialogs, and checks the app's database, the rows shown, toasts or started activities. The
 * database handles are shared statics, so every test begins by deleting all their rows. DocsHost
 * and Docs serve a temporary folder as a document tree that the picker can grant. The helpers at
 * the end read the database, find dialog views and pick menu items.
 */
package lib3c.app.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util.ExplorerDatabase;
import app.util.FileFactory;
import app.util.NetFolder;
import ccc71.explorer.R;
import lib3c.ui.browse.widgets.lib3c_browse_edit_item;
import lib3c.ui.browse.widgets.lib3c_browse_new_net_item;
import lib3c.ui.widgets.lib3c_drop_down;

/** Home page, favourites and network shares, their dialogs, and the documents provider. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @org.junit.Before
    public void emptyDatabases() {
        // The app's database handles are static, so an earlier test's rows are still in them. They
        // are emptied, not dropped: a dropped handle's late close would close the next one in use.
        synchronized (app.util.DatabaseHelper.LOCK) {
            // Under the helper's lock, each open handle is emptied table by table; closed handles
            // are skipped, and so are tables whose names start with android_ or sqlite_, which
            // Android and SQLite keep for themselves.
            for (android.database.sqlite.SQLiteDatabase db : app.util.DatabaseHelper.openDatabases.values()) {
                if (db == null || !db.isOpen()) continue;
                try (android.database.Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
                        + " AND name NOT LIKE 'android_%' AND name NOT LIKE 'sqlite_%'", null)) {
                    while (tables.moveToNext()) db.delete(tables.getString(0), null, null);
                }
            }
        }
    }

    @Test
    public void homeShowsAddedFavouriteAndShareWithSpaceAndOpensTheFavourite() throws Exception {
        File root = tmp.newFolder("root");
        File work = new File(root, "work");
        new File(work, "inside").mkdirs();
        explorer activity = Screen.open(root).get();

        // A favourite named Work that points at the work folder and a share named Drive from
        // drop-down entry 4 are saved through their dialogs, then the home page is opened.
        activity.onContextItemSelected(new RoboMenuItem(R.id.menu_add_fav));
        fill("Work", work.getPath());
        Screen.answer(null);
        activity.onContextItemSelected(new RoboMenuItem(R.id.menu_add_net));
        shareTypeDropDown().setSelected(4);
        fill("Drive");
        Screen.answer(null);
        home(activity);

        List<String> rows = Screen.rows(activity);
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Work", "Drive")));
        List<String> texts = rowTexts(activity, rows.indexOf("Work"));
        // The row shows the favourite's path and at least two more texts, the used and free space.
        assertTrue("used/free shown: " + texts, texts.contains(work.getPath()) && texts.size() >= 3);

        Screen.click(activity, "Work");
        assertEquals(work.getPath(), activity.currentFolder.getPath());
        assertTrue(Screen.rows(activity).contains("inside"));
    }

    @Test
    public void favouriteEditCopyAndDeleteAfterConfirmFromHome() throws Exception {
        File a = tmp.newFolder("a");
        File b = tmp.newFolder("b");
        explorer activity = Screen.open(a).get();
        ExplorerDatabase db = new ExplorerDatabase(activity, 1);
        db.addFav("Fav", a.getPath());
        db.close();
        home(activity);

        itemMenu(activity, "Fav", R.id.menu_home_edit);
        // Edit fills the dialog with the favourite's name and path; saving with a new path updates
        // the favourite under the same name.
        assertEquals(Arrays.asList("Fav", a.getPath()), edits());
        fill("Fav", b.getPath());
        Screen.answer(null);
        assertEquals(b.getPath(), favs(activity).get("Fav"));

        itemMenu(activity, "Fav", R.id.menu_home_copy);
        // Copy keeps the path but leaves the name empty.
        assertEquals(Arrays.asList("", b.getPath()), edits());
        // the home page tells favourites apart by their place
        File c = tmp.newFolder("c");
        fill("Fav2", c.getPath());
        Screen.answer(null);
        assertEquals(c.getPath(), favs(activity).get("Fav2"));
        assertTrue(shown(activity, "Fav2", true));

        itemMenu(activity, "Fav2", R.id.menu_home_delete);
        // Delete asks first: the negative answer keeps the favourite, and the positive one removes
        // it from the database and from the page.
        Screen.button(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(favs(activity).containsKey("Fav2"));
        itemMenu(activity, "Fav2", R.id.menu_home_delete);
        Screen.answer(null);
        assertFalse(favs(activity).containsKey("Fav2"));
        assertFalse(shown(activity, "Fav2", false));
    }

    @Test
    public void networkShareIsRemovedOnlyOnceTheUserConfirms() throws Exception {
        explorer activity = Screen.open(tmp.newFolder("r")).get();
        putNet(activity, "Drive", 5);
        home(activity);

        itemMenu(activity, "Drive", R.id.menu_home_delete);
        // Picking delete only opens the confirm; the share stays in the database until the confirm
        // is accepted.
        assertEquals("kept until confirmed", 1, nets(activity).size());
        Screen.button(AlertDialog.BUTTON_NEGATIVE);
        Screen.settle();
        assertEquals(1, nets(activity).size());
        itemMenu(activity, "Drive", R.id.menu_home_delete);
        Screen.answer(null);
        assertEquals(0, nets(activity).size());
        assertFalse(shown(activity, "Drive", false));
    }

    @Test
    public void sharesOfAllSevenTypesAreStoredShownEditedCopiedAndDeletedFromTheList() throws Exception {
        explorer activity = Screen.open(tmp.newFolder("r")).get();
        for (int t = 1; t <= 7; t++) {
            // Each pass opens the shares list, presses its new button, picks drop-down entry t -
            // 1, fills in name, server, an empty field and a path, and saves.
            activity.findViewById(R.id.button_net).performClick();
            Screen.find(latest().getWindow().getDecorView(), lib3c_browse_new_net_item.class).newButton.performClick();
            shareTypeDropDown().setSelected(t - 1);
            // a path: DropboxFile cuts a blanked prefix's length off it
            fill("n" + t, "host" + t, "", "/share" + t);
            Screen.answer(null);
        }
        List<NetFolder> nets = nets(activity);
        List<String> names = new ArrayList<>();
        for (NetFolder nf : nets) names.add(nf.name);
        // All seven are stored, with drop-down entry t - 1 becoming type t and keeping the server
        // typed for it; for example, n3 was saved from entry 2 as type 3 with server host3.
        assertEquals(names.toString(), 7, nets.size());
        for (int t = 1; t <= 7; t++) {
            assertEquals(t, nets.get(t - 1).type);
            assertEquals("host" + t, nets.get(t - 1).server);
        }
        home(activity);
        assertTrue(Screen.rows(activity).containsAll(Arrays.asList("n1", "n2", "n3", "n4", "n5", "n6", "n7")));

        // edit: saved again under its name, the row is updated, not added
        listRow(activity, "n6").findViewById(R.id.cb_browser_edit).performClick();
        // n6, type 6, opens with its type shown as SMB; saving it with a new server keeps the
        // count at seven, and the list read back keeps n6 at index 5.
        assertEquals("SMB", shareTypeDropDown().getText().toString());
        fill("n6", "other");
        Screen.answer(null);
        assertEquals("other", nets(activity).get(5).server);
        assertEquals(7, nets(activity).size());

        // duplicate: a copy of n2 under a new name
        activity.findViewById(R.id.button_net).performClick();
        lib3c_drop_down duplicate = Screen.find(latest().getWindow().getDecorView(), lib3c_drop_down.class);
        // Picking n2 in the duplicate drop-down of the shares list fills the editor from it but
        // leaves the name empty.
        duplicate.setSelected(Arrays.asList(duplicate.getEntries()).indexOf("n2"));
        assertEquals("", edits().get(0));
        fill("copy");
        Screen.answer(null);
        // The duplicate saved as copy is read back first, with n2's type 2 and server host2.
        NetFolder copy = nets(activity).get(0);
        assertEquals("copy", copy.name);
        assertEquals(2, copy.type);
        assertEquals("host2", copy.server);

        listRow(activity, "n3").findViewById(R.id.cb_browser_delete).performClick();
        Screen.answer(null);
        // Seven shares plus the copy make eight, so deleting n3 from the list leaves seven.
        assertEquals(7, nets(activity).size());
        assertFalse(shown(activity, "n3", false));
    }

    @Test
    public void testingAShareDisablesTheEditorButtonsUntilTheAnswer() throws Exception {
        explorer activity = Screen.open(tmp.newFolder("r")).get();
        activity.onContextItemSelected(new RoboMenuItem(R.id.menu_add_net));
        shareTypeDropDown().setSelected(4);
        fill("Drive");
        AlertDialog editor = (AlertDialog) latest();
        // The neutral button tests the share; while the test runs, both the save button and the
        // test button are disabled.
        editor.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertFalse(editor.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        assertFalse(editor.getButton(AlertDialog.BUTTON_NEUTRAL).isEnabled());
        Screen.settle();
        // Once the test has settled, the editor is still open, save is enabled again, and the
        // test's success is shown in a toast.
        assertTrue(editor.isShowing());
        assertTrue(editor.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        assertEquals(activity.getString(R.string.text_op_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void providerListsOneRootPerShareAndRefusesUnknownRootsAndParentSegments() throws Exception {
        explorer activity = Screen.open(tmp.newFolder("r")).get();
        putNet(activity, "Drive", 5);
        putNet(activity, "Box", 4);
        // The app's documents provider is created with its authority, exported, granting URI
        // permissions, and guarded by MANAGE_DOCUMENTS for both reading and writing.
        android.content.pm.ProviderInfo info = new android.content.pm.ProviderInfo();
        info.authority = "ccc71.explorer.documents";
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = info.writePermission = android.Manifest.permission.MANAGE_DOCUMENTS;
        provider documents = org.robolectric.Robolectric.buildContentProvider(provider.class).create(info).get();

        android.database.Cursor roots = documents.queryRoots(null);
        List<String> ids = new ArrayList<>();
        while (roots.moveToNext()) ids.add(roots.getString(roots.getColumnIndex("root_id")));
        roots.close();
        // There is one root per stored share, with Box listed before Drive, and a root's own
        // document is a directory.
        assertEquals(Arrays.asList("Box", "Drive"), ids);
        android.database.Cursor root = documents.queryDocument("Drive", null);
        assertTrue(root.moveToFirst());
        assertEquals("vnd.android.document/directory", root.getString(root.getColumnIndex("mime_type")));
        root.close();

        // A root name with no matching share lists nothing, and a path with a .. segment does not
        // resolve; for both kinds of id, delete and open throw FileNotFoundException.
        assertNull(documents.queryChildDocuments("Nowhere", null, (String) null));
        assertNull(documents.resolveDocumentPath("Drive/a/../b"));
        for (String id : new String[]{"Nowhere/x", "Drive/../x"}) {
            try {
                documents.deleteDocument(id);
                fail("deleted " + id);
            } catch (FileNotFoundException expected) {
            }
            try {
                documents.openDocument(id, "r", null);
                fail("opened " + id);
            } catch (FileNotFoundException expected) {
            }
        }
    }

    @Test
    public void documentTreeFromThePickerBecomesAFavouriteBrowsedCreatedAndRenamed() throws Exception {
        // Docs serves this folder; DocsHost is registered under test.docs so the resolver can
        // reach it.
        Docs.base = tmp.newFolder("tree");
        new File(Docs.base, "old.txt").createNewFile();
        android.content.pm.ProviderInfo info = new android.content.pm.ProviderInfo();
        info.authority = "test.docs";
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = info.writePermission = android.Manifest.permission.MANAGE_DOCUMENTS;
        org.robolectric.Robolectric.buildContentProvider(DocsHost.class).create(info);
        explorer activity = Screen.open(tmp.newFolder("r")).get();

        // Add from content starts the tree picker for a result, with request code 10001.
        activity.onContextItemSelected(new RoboMenuItem(R.id.menu_add_from_content));
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(android.content.Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        assertEquals(10001, picker.requestCode);
        android.net.Uri tree = android.provider.DocumentsContract.buildTreeDocumentUri("test.docs", "root");
        // The picker answers with a tree URI for test.docs together with read and write grants;
        // the app persists the grant and stores the tree as a favourite named URI:root.
        shadowOf(activity).receiveResult(picker.intent, android.app.Activity.RESULT_OK, new android.content.Intent().setData(tree)
                .addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION | android.content.Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        assertEquals(tree, activity.getContentResolver().getPersistedUriPermissions().get(0).getUri());
        assertEquals(tree.toString(), favs(activity).get("URI:root"));

        home(activity);
        // Opening the favourite lists the tree's content through the provider, and creating a
        // folder or renaming a file there reaches the disk through the same provider.
        Screen.click(activity, "URI:root");
        assertTrue(Screen.rows(activity).toString(), Screen.rows(activity).contains("old.txt"));

        activity.onContextItemSelected(new RoboMenuItem(R.id.menu_create_folder));
        fill("made");
        Screen.answer(null);
        assertTrue(new File(Docs.base, "made").isDirectory());
        assertTrue(shown(activity, "made", true));

        itemMenu(activity, "old.txt", R.id.menu_rename);
        fill("new.txt");
        Screen.answer(null);
        assertTrue(new File(Docs.base, "new.txt").isFile());
        assertTrue(shown(activity, "new.txt", true));
    }

    @Test
    public void storageRootThatCannotBeWrittenAsksForAllFilesAccessAndTheTreeGrant() throws Exception {
        File root = tmp.newFolder("r");
        File sd = tmp.newFolder("storage");
        // External storage is pointed at a temporary folder.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(sd.toPath());
        explorer activity = Screen.open(root).get();
        // no all-files access granted
        shadowOf(activity.getSystemService(android.app.AppOpsManager.class)).setMode(android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                android.os.Process.myUid(), activity.getPackageName(), android.app.AppOpsManager.MODE_ERRORED);
        activity.navigateTo(FileFactory.fromPath(sd.getPath()), true);
        Screen.settle();
        // With the folder locked, creating a folder fails; the screen is settled up to 20 times
        // until an activity start is queued.
        lock(sd, true);
        try {
            activity.onContextItemSelected(new RoboMenuItem(R.id.menu_create_folder));
            fill("x");
            Screen.answer(null);
            for (int i = 0; i < 20 && shadowOf(activity).peekNextStartedActivity() == null; i++) Screen.settle();
        } finally {
            // The lock is released in finally, so a failure cannot leave behind an unwritable
            // folder that the temporary folder rule could not delete.
            lock(sd, false);
        }
        // No folder was made, the settings screen for all-files access was started, and the latest
        // dialog shows the no-access text with the folder's path.
        assertFalse(new File(sd, "x").exists());
        assertEquals(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        List<String> texts = new ArrayList<>();
        Screen.texts(latest().getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains(activity.getString(R.string.text_no_access, sd.getPath())));
    }

    /** Makes a folder unwritable, also for root (who ignores the permission bits). */
    private static void lock(File dir, boolean locked) throws Exception {
        if ("root".equals(System.getProperty("user.name"))) {
            // As root, chattr sets or clears the immutable flag and must exit with 0; for any
            // other user the write permission is toggled and setWritable must succeed.
            assertEquals(0, new ProcessBuilder("chattr", locked ? "+i" : "-i", dir.getPath()).inheritIO().start().waitFor());
        } else {
            assertTrue(dir.setWritable(!locked));
        }
    }

    /** Hands the resolver's calls to Docs in the forms the system uses (queries as a Bundle). */
    public static class DocsHost extends android.content.ContentProvider {
        /**
         * Receives every call that this host gets.
         */
        final Docs docs = new Docs();

        @Override
        public void attachInfo(android.content.Context context, android.content.pm.ProviderInfo info) {
            super.attachInfo(context, info);
            // Docs gets the same context and info; DocumentsProvider's attachInfo takes its
            // authority from the info and requires it to be exported, to grant URI permissions and
            // to be guarded by MANAGE_DOCUMENTS, which the test's info provides.
            docs.attachInfo(context, info);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The resolver's plain query is passed on with no Bundle of query arguments.
            return docs.query(uri, projection, (android.os.Bundle) null, null);
        }

        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            // Document operations such as create, rename and delete arrive through call and are
            // passed on.
            return docs.call(method, arg, extras);
        }

        @Override
        public android.os.ParcelFileDescriptor openFile(android.net.Uri uri, String mode) throws FileNotFoundException {
            return docs.openFile(uri, mode);
        }

        @Override
        public String getType(android.net.Uri uri) {
            return docs.getType(uri);
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            // Document operations do not use plain insert, delete or update, so these three throw
            // UnsupportedOperationException.
            throw new UnsupportedOperationException();
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] selectionArgs) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] selectionArgs) {
            throw new UnsupportedOperationException();
        }
    }

    /** The system's document tree of a folder, as a storage provider gives it; ids "root" and "root/NAME". */
    public static class Docs extends android.provider.DocumentsProvider {
        /**
         * The folder being served, set by the test before the provider is created.
         */
        static File base;

        private static File file(String id) {
            // Maps an id to its file: root is the base folder, and any other id drops its first
            // five characters, root/, so root/old.txt becomes base/old.txt.
            return id.equals("root") ? base : new File(base, id.substring(5));
        }

        private static String id(File f) {
            // The inverse of file: the base folder is root, and anything under it is root/
            // followed by its path relative to base.
            return f.equals(base) ? "root" : "root/" + base.toPath().relativize(f.toPath());
        }

        private static void row(android.database.MatrixCursor c, File f) {
            // One cursor row per file; folders are typed vnd.android.document/directory and
            // everything else text/plain, with the size, modification time and flags value given.
            c.newRow().add("document_id", id(f)).add("_display_name", f.getName())
                    .add("mime_type", f.isDirectory() ? "vnd.android.document/directory" : "text/plain")
                    .add("_size", f.length()).add("last_modified", f.lastModified()).add("flags", 0x4 | 0x8 | 0x40 | 0x2);
        }

        /**
         * The columns used when the caller passes no projection.
         */
        private static final String[] COLUMNS = {"document_id", "_display_name", "mime_type", "_size", "last_modified", "flags"};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor queryRoots(String[] projection) {
            android.database.MatrixCursor c = new android.database.MatrixCursor(new String[]{"root_id", "document_id", "flags", "title"});
            // A single root, r, whose top document is root.
            c.newRow().add("root_id", "r").add("document_id", "root").add("flags", 0).add("title", "r");
            return c;
        }

        @Override
        public android.database.Cursor queryDocument(String id, String[] projection) {
            android.database.MatrixCursor c = new android.database.MatrixCursor(projection != null ? projection : COLUMNS);
            // A missing document yields an empty cursor rather than an error.
            if (file(id).exists()) row(c, file(id));
            return c;
        }

        @Override
        public android.database.Cursor queryChildDocuments(String parent, String[] projection, String sortOrder) {
            android.database.MatrixCursor c = new android.database.MatrixCursor(projection != null ? projection : COLUMNS);
            File[] children = file(parent).listFiles();
            // listFiles gives null for a missing or unreadable folder, which then lists nothing.
            if (children != null) for (File f : children) row(c, f);
            return c;
        }

        @Override
        public boolean isChildDocument(String parent, String id) {
            // A plain prefix test: root/made is a child of root, and so is root/a/b.
            return id.startsWith(parent + "/");
        }

        @Override
        public android.os.ParcelFileDescriptor openDocument(String id, String mode, android.os.CancellationSignal signal) throws FileNotFoundException {
            return android.os.ParcelFileDescriptor.open(file(id), android.os.ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public String createDocument(String parent, String mimeType, String name) throws FileNotFoundException {
            File f = new File(file(parent), name);
            try {
                // A directory MIME type makes a folder and any other type a file; a false result,
                // as for an existing name, or an IOException becomes FileNotFoundException.
                if (!("vnd.android.document/directory".equals(mimeType) ? f.mkdir() : f.createNewFile())) throw new FileNotFoundException(name);
            } catch (java.io.IOException e) {
                throw new FileNotFoundException(name);
            }
            return id(f);
        }

        @Override
        public String renameDocument(String id, String name) throws FileNotFoundException {
            // The new name stays in the same parent folder; a failed rename throws
            // FileNotFoundException.
            File f = new File(file(id).getParentFile(), name);
            if (!file(id).renameTo(f)) throw new FileNotFoundException(name);
            return id(f);
        }

        @Override
        public void deleteDocument(String id) throws FileNotFoundException {
            // File.delete removes only files and empty folders; a false result throws
            // FileNotFoundException.
            if (!file(id).delete()) throw new FileNotFoundException(id);
        }
    }

    // ---- helpers ----

    private static void putNet(explorer activity, String name, int type) {
        // Stores a share straight into the database opened with 2, with the given type and an
        // empty path.
        NetFolder nf = new NetFolder();
        nf.type = type;
        nf.path = "";
        ExplorerDatabase db = new ExplorerDatabase(activity, 2);
        db.putNet(name, nf);
        db.close();
    }

    private static List<NetFolder> nets(explorer activity) {
        ExplorerDatabase db = new ExplorerDatabase(activity, 2);
        // All stored shares, read from the same database.
        List<NetFolder> nets = Arrays.asList(db.getNets());
        db.close();
        return nets;
    }

    private static java.util.Map<String, String> favs(explorer activity) {
        ExplorerDatabase db = new ExplorerDatabase(activity, 1);
        String[] names = db.getFavNames();
        String[] paths = db.getFavPaths();
        db.close();
        java.util.Map<String, String> map = new java.util.HashMap<>();
        // The names and paths are read as parallel arrays, with name i going with path i; a
        // repeated name keeps the last path.
        for (int i = 0; i < names.length; i++) map.put(names[i], paths[i]);
        return map;
    }

    private static void home(explorer activity) {
        activity.navigateTo(FileFactory.fromPath("/home:"), true);
        // Settles up to 20 times until the grid's adapter is the FavoritesAdapter, which shows
        // that the home page has been listed.
        for (int i = 0; i < 20 && !(Screen.grid(activity).getAdapter() instanceof app.util.FavoritesAdapter); i++) Screen.settle();
    }

    /** Whether the row is still shown once the home page has been listed again. */
    private static boolean shown(explorer activity, String name, boolean expected) {
        // Settles up to 10 times until the grid has an adapter and the row's presence matches
        // expected; a grid with no adapter counts as shown.
        for (int i = 0; i < 10 && (Screen.grid(activity).getAdapter() == null || Screen.rows(activity).contains(name) != expected); i++) Screen.settle();
        return Screen.grid(activity).getAdapter() == null || Screen.rows(activity).contains(name);
    }

    private static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    private static lib3c_drop_down shareTypeDropDown() {
        // The drop-down that Screen.find returns from the latest dialog.
        return Screen.find(latest().getWindow().getDecorView(), lib3c_drop_down.class);
    }

    private static List<EditText> editViews() {
        List<View> found = new ArrayList<>();
        // Collects the dialog's EditTexts in the order Screen.all visits them, which fill and
        // edits rely on.
        Screen.all(latest().getWindow().getDecorView(), EditText.class, found);
        List<EditText> edits = new ArrayList<>();
        for (View v : found) edits.add((EditText) v);
        return edits;
    }

    private static List<String> edits() {
        List<String> texts = new ArrayList<>();
        for (EditText e : editViews()) texts.add(e.getText().toString());
        return texts;
    }

    private static void fill(String... values) {
        List<EditText> edits = editViews();
        // Value i goes into EditText i; with fewer values the remaining fields keep their text,
        // and with more values than the dialog has fields the call throws.
        for (int i = 0; i < values.length; i++) edits.get(i).setText(values[i]);
    }

    private static List<String> rowTexts(explorer activity, int row) {
        AbsListView grid = Screen.grid(activity);
        List<String> texts = new ArrayList<>();
        // Builds the row's view afresh from the adapter and collects its texts.
        Screen.texts(grid.getAdapter().getView(row, null, grid), texts);
        return texts;
    }

    /** Long-presses the home row and picks the context menu item. */
    private static void itemMenu(explorer activity, String name, int id) {
        AbsListView grid = Screen.grid(activity);
        int n = Screen.rows(activity).indexOf(name);
        // The grid is measured and laid out at 1080 by 1920 so its rows exist as child views; a
        // row's child index is its position minus the first visible position.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        Dialog before = latest();
        // A new dialog proves that the context menu opened; its list is searched for the item with
        // the id, which is clicked, or else the test fails.
        assertTrue(grid.getChildAt(n - grid.getFirstVisiblePosition()).showContextMenu());
        assertTrue("context menu shown", latest() != before);
        ListView list = ((AlertDialog) latest()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof MenuItem && ((MenuItem) item).getItemId() == id) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, id);
                Screen.settle();
                return;
            }
        }
        fail("no menu item " + id);
    }

    /** Opens the network shares list and returns the row of the share. */
    private static View listRow(explorer activity, String name) {
        activity.findViewById(R.id.button_net).performClick();
        List<View> rows = new ArrayList<>();
        Screen.all(latest().getWindow().getDecorView(), lib3c_browse_edit_item.class, rows);
        // Returns the row whose tag equals the share name; a missing share fails the test.
        for (View row : rows) if (name.equals(row.getTag())) return row;
        throw new AssertionError("no row " + name);
    }
}
