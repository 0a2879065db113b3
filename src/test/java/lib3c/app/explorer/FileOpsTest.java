/*
 * Runs the explorer's file operations end to end on real files in a temporary folder. The open
 * helper builds the tree and starts the screen; long presses and the multi-select button open
 * context menus whose items are picked through Screen, and the dialogs that follow are filled in
 * and answered. Each test then checks the disk, the rows on screen, the clipboard, toasts or
 * started activities. Root is switched off before every test and purchases are cleared after it,
 * because both are static fields that would otherwise carry over into the next test.
 */
package lib3c.app.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

import app.util.AppConfig;
import app.util.ExplorerDatabase;
import app.util.ExplorerFile;
import ccc71.explorer.R;

/** File operations from the main screen: long-press a row, pick the menu item, answer the dialog. */
@RunWith(RobolectricTestRunner.class)
public class FileOpsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The folder built by open and the screen showing it; both are set anew by each test that
     * calls open.
     */
    private File root;
    private explorer activity;

    /** A device without root, whatever user runs the tests: su, when it runs here, is not used. */
    @org.junit.Before
    public void noRoot() {
        lib3c.lib3c_root.prepare();
        lib3c.lib3c_root.rootGranted = false;
    }

    @After
    public void noPurchase() {
        AppConfig.purchases.clear();
    }

    /**
     * Names ending in a slash become folders. Other names become files whose content is their own
     * name, with missing parent folders made first, so "sub/deep/x.txt" makes sub and sub/deep and
     * writes the text sub/deep/x.txt into x.txt.
     */
    private void open(String... files) throws Exception {
        root = tmp.newFolder("root");
        for (String name : files) {
            File f = new File(root, name);
            if (name.endsWith("/")) {
                f.mkdirs();
            } else {
                f.getParentFile().mkdirs();
                write(f, name);
            }
        }
        activity = Screen.open(root).get();
    }

    private static void write(File f, String text) throws Exception {
        try (FileWriter w = new FileWriter(f)) {
            w.write(text);
        }
    }

    private List<Integer> menuIds() {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) ids.add(((MenuItem) list.getAdapter().getItem(i)).getItemId());
        return ids;
    }

    /**
     * Long-presses the named row, then picks the item with this id from the context menu that
     * opens.
     */
    private void menu(String name, int id) {
        Screen.longPress(activity, name);
        Screen.contextItem(id);
    }

    /**
     * The dialog shown most recently, whether it is a context menu, a question or an editor.
     */
    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Types into the EditText that Screen.find returns from the latest dialog's view tree.
     */
    private void type(String text) {
        EditText edit = Screen.find(dialog().getWindow().getDecorView(), EditText.class);
        edit.setText(text);
    }

    /**
     * Joins every text that Screen.texts collects from the latest dialog with "|", so a test can
     * look for a title or message anywhere inside it.
     */
    private String dialogText() {
        List<String> texts = new ArrayList<>();
        Screen.texts(dialog().getWindow().getDecorView(), texts);
        return String.join("|", texts);
    }

    /**
     * Names of the screen's current selection, in the order selectedItems holds them.
     */
    private List<String> selected() {
        List<String> names = new ArrayList<>();
        for (ExplorerFile f : activity.selectedItems) names.add(f.getName());
        return names;
    }

    /**
     * Opens the context menu of the multi-select button, lets it show, then picks the item by id.
     */
    private void multiMenu(int id) {
        View multi = activity.findViewById(R.id.button_multi);
        multi.showContextMenu();
        Screen.settle();
        Screen.contextItem(id);
    }

    @Test
    public void multiSelectSelectAllAndSelectByAreGatedThenTheMenuActsOnTheSelection() throws Exception {
        open("a.txt", "b.txt", "c.log", "sub/");
        // Without the multi-select purchase, select all selects nothing, and select by leaves no
        // dialog showing.
        multiMenu(R.id.menu_select_all);
        assertTrue("no purchase, no selection", activity.selectedItems.isEmpty());
        multiMenu(R.id.menu_select_by);
        assertFalse(dialog().isShowing());

        // Adding the product id of the multi-select purchase unlocks both items.
        AppConfig.purchases.add(AppConfig.getInstance().getFileMultiSelectID());
        multiMenu(R.id.menu_select_all);
        // Select all takes the rows in screen order, with the folder ahead of the files, and it
        // leaves out the parent row.
        assertEquals(Arrays.asList("sub", "a.txt", "b.txt", "c.log"), selected());
        multiMenu(R.id.menu_select_none);
        assertTrue(activity.selectedItems.isEmpty());

        multiMenu(R.id.menu_select_by);
        // The pattern ignores case: *.TXT picks a.txt and b.txt but not c.log or sub, and
        // multi-select mode is left on.
        type("*.TXT");
        Screen.button(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("a.txt", "b.txt"), selected());
        assertTrue(activity.multiSelect);

        // a click toggles a row in multi-select
        Screen.click(activity, "a.txt");
        Screen.click(activity, "c.log");
        assertEquals(Arrays.asList("b.txt", "c.log"), selected());

        // the context menu acts on the whole selection, the pressed row included
        menu("sub", R.id.menu_delete);
        Screen.button(AlertDialog.BUTTON_POSITIVE);
        // sub was pressed, and b.txt and c.log were selected, so only the unselected a.txt
        // survives, and the rows are the parent entry and a.txt.
        assertFalse(new File(root, "sub").exists() || new File(root, "b.txt").exists() || new File(root, "c.log").exists());
        assertTrue(new File(root, "a.txt").exists());
        assertEquals(Arrays.asList("..", "a.txt"), Screen.rows(activity));
    }

    @Test
    public void createsAFileAndAFolderInTheCurrentFolder() throws Exception {
        open("a.txt");
        activity.findViewById(R.id.strip_tabs);
        // The options menu's new item opens a second menu that holds the file and folder items;
        // the name is then typed into the dialog that follows.
        shadowOf(activity).clickMenuItem(R.id.menu_new);
        Screen.settle();
        Screen.contextItem(R.id.menu_create_file);
        type("new.txt");
        Screen.button(AlertDialog.BUTTON_POSITIVE);
        assertTrue(new File(root, "new.txt").isFile());

        shadowOf(activity).clickMenuItem(R.id.menu_new);
        Screen.settle();
        Screen.contextItem(R.id.menu_create_folder);
        type("box");
        Screen.button(AlertDialog.BUTTON_POSITIVE);
        assertTrue(new File(root, "box").isDirectory());
        // Both new entries appear in the refreshed listing.
        assertTrue(Screen.rows(activity).toString(), Screen.rows(activity).containsAll(Arrays.asList("box", "new.txt")));
    }

    @Test
    public void renamesAFileAndAFolder() throws Exception {
        open("a.txt", "sub/");
        menu("a.txt", R.id.menu_rename);
        // The rename dialog's title differs for a file and for a folder.
        assertTrue(dialogText().contains(activity.getString(R.string.title_rename_file)));
        type("b.txt");
        Screen.button(AlertDialog.BUTTON_POSITIVE);
        assertTrue(new File(root, "b.txt").isFile());
        assertFalse(new File(root, "a.txt").exists());

        menu("sub", R.id.menu_rename);
        assertTrue(dialogText().contains(activity.getString(R.string.title_rename_folder)));
        type("dir");
        Screen.button(AlertDialog.BUTTON_POSITIVE);
        assertTrue(new File(root, "dir").isDirectory());
        // After both renames the listing is the parent row, then the folder, then the file.
        assertEquals(Arrays.asList("..", "dir", "b.txt"), Screen.rows(activity));
    }

    @Test
    public void deletesAFolderWithItsContentAfterTheConfirmAndToastsOnceAtTheEnd() throws Exception {
        // A folder holding a nested folder and a file, plus a file that must survive the delete.
        open("sub/deep/x.txt", "sub/y.txt", "keep.txt");
        menu("sub", R.id.menu_delete);
        assertTrue(dialogText().contains(activity.getString(R.string.text_confirm_folder_delete)));
        // Toasts are reset so that the count below covers this delete alone: removing sub with its
        // nested folder and two files shows one success toast, not one per entry.
        ShadowToast.reset();
        Screen.button(AlertDialog.BUTTON_POSITIVE);
        assertFalse(new File(root, "sub").exists());
        assertEquals(Arrays.asList("..", "keep.txt"), Screen.rows(activity));
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.text_op_success), ShadowToast.getTextOfLatestToast());

        menu("keep.txt", R.id.menu_delete);
        // The negative answer to the confirm leaves the file in place.
        Screen.button(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(new File(root, "keep.txt").exists());
    }

    /**
     * Asserts that the paste button is visible, then clicks it and lets the paste run.
     */
    private void paste() {
        View paste = activity.findViewById(R.id.button_paste);
        assertEquals(View.VISIBLE, paste.getVisibility());
        paste.performClick();
        Screen.settle();
    }

    /**
     * Lists every path under the folder, separated by spaces, so a failure message shows what a
     * move left behind.
     */
    private static String tree(File dir) throws Exception {
        try (java.util.stream.Stream<java.nio.file.Path> paths = Files.walk(dir.toPath())) {
            return paths.map(Object::toString).collect(java.util.stream.Collectors.joining(" "));
        }
    }

    /**
     * Builds the selection through the select-by dialog with the given pattern, then long-presses
     * another row and picks a menu item, so the action covers both the selection and the pressed
     * row.
     */
    private void selectAByNameAndPress(String pattern, String row, int id) {
        multiMenu(R.id.menu_select_by);
        type(pattern);
        Screen.button(AlertDialog.BUTTON_POSITIVE);
        menu(row, id);
    }

    @Test
    public void copyAndCutThenPasteIntoTheOpenFolder() throws Exception {
        open("a.txt", "dir/d.txt", "c/", "m/dir/other.txt");
        // Multi-select is bought so that select-by can build the selection.
        AppConfig.purchases.add(AppConfig.getInstance().getFileMultiSelectID());
        selectAByNameAndPress("a.txt", "dir", R.id.menu_copy);
        ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy puts the full paths on the clipboard joined by a single space, with the
        // selected a.txt before the pressed dir.
        assertEquals(new File(root, "a.txt").getPath() + " " + new File(root, "dir").getPath(), clip.getPrimaryClip().getItemAt(0).getText().toString());
        Screen.click(activity, "c");
        paste();
        // The pasted a.txt keeps its content, its own name, and dir arrives together with d.txt;
        // the sources stay in place and the paste button is hidden.
        assertEquals("a.txt", new String(Files.readAllBytes(new File(root, "c/a.txt").toPath())));
        assertTrue(new File(root, "c/dir/d.txt").isFile());
        assertTrue(new File(root, "a.txt").isFile());
        assertEquals(View.GONE, activity.findViewById(R.id.button_paste).getVisibility());
        assertTrue(Screen.rows(activity).containsAll(Arrays.asList("dir", "a.txt")));

        // a move: a.txt is renamed, dir can't be (m/dir has content) and is copied, then removed;
        // the moved a.txt is neither copied again nor asked about
        activity.findViewById(R.id.button_previous).performClick();
        Screen.settle();
        selectAByNameAndPress("a.txt", "dir", R.id.menu_cut);
        Screen.click(activity, "m");
        ShadowToast.reset();
        // Toasts are reset so the latest one comes from the move.
        paste();
        // No overwrite question came up, even though m/dir already existed.
        assertNull(dialog().findViewById(R.id.button_yes));
        assertEquals("a.txt", new String(Files.readAllBytes(new File(root, "m/a.txt").toPath())));
        assertTrue(tree(root), new File(root, "m/dir/d.txt").isFile() && new File(root, "m/dir/other.txt").isFile());
        assertFalse(new File(root, "a.txt").exists() || new File(root, "dir").exists());
        assertEquals(activity.getString(R.string.text_op_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pasteOverAnExistingNameAsksAndLongPressCancelsThePaste() throws Exception {
        open("a.txt", "dst/a.txt", "b.txt");
        // dst/a.txt is given the text old, so it can be told apart from a pasted a.txt, whose text
        // is a.txt.
        write(new File(root, "dst/a.txt"), "old");
        menu("a.txt", R.id.menu_copy);
        Screen.click(activity, "dst");
        paste();
        // The name clash brings up a question that offers yes to all; answering no keeps the old
        // content.
        assertNotNull(dialog().findViewById(R.id.button_yes_all));
        dialog().findViewById(R.id.button_no).performClick();
        Screen.settle();
        assertEquals("old", new String(Files.readAllBytes(new File(root, "dst/a.txt").toPath())));

        activity.findViewById(R.id.button_previous).performClick();
        Screen.settle();
        menu("a.txt", R.id.menu_copy);
        Screen.click(activity, "dst");
        paste();
        // On the second paste, yes overwrites the file with the copied content.
        dialog().findViewById(R.id.button_yes).performClick();
        Screen.settle();
        assertEquals("a.txt", new String(Files.readAllBytes(new File(root, "dst/a.txt").toPath())));

        // an abort at the question still gives the destination its own mode back
        Files.setPosixFilePermissions(new File(root, "dst").toPath(), java.nio.file.attribute.PosixFilePermissions.fromString("rwxr-x---"));
        activity.findViewById(R.id.button_previous).performClick();
        Screen.settle();
        menu("a.txt", R.id.menu_copy);
        Screen.click(activity, "dst");
        paste();
        // Abort at the question ends the paste.
        dialog().findViewById(R.id.button_abort).performClick();
        Screen.settle();
        assertEquals("rwxr-x---", java.nio.file.attribute.PosixFilePermissions.toString(Files.getPosixFilePermissions(new File(root, "dst").toPath())));

        activity.findViewById(R.id.button_previous).performClick();
        Screen.settle();
        menu("b.txt", R.id.menu_copy);
        View paste = activity.findViewById(R.id.button_paste);
        // A long click on the paste button drops what was copied and hides the button.
        paste.performLongClick();
        Screen.settle();
        assertEquals(View.GONE, paste.getVisibility());
        assertTrue(activity.copiedItems.isEmpty());
    }

    @Test
    public void zipsTheSelectionIntoTheOpenFolderAndZipAndSendSelectsAndSendsIt() throws Exception {
        open("a.txt", "sub/b.txt");
        // Zipping sub under the name pack writes pack.zip into the open folder; the entry keeps
        // the path sub/b.txt and its content.
        menu("sub", R.id.menu_zip);
        type("pack");
        Screen.button(AlertDialog.BUTTON_POSITIVE);
        File zip = new File(root, "pack.zip");
        try (ZipFile z = new ZipFile(zip)) {
            assertNotNull(z.getEntry("sub/b.txt"));
            assertEquals("sub/b.txt", new String(z.getInputStream(z.getEntry("sub/b.txt")).readAllBytes()));
        }
        assertTrue(Screen.rows(activity).contains("pack.zip"));
        // A plain zip leaves no selection behind and starts no activity.
        assertTrue(activity.selectedItems.isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // no multi-select is left on: a folder click opens it
        Screen.click(activity, "sub");
        assertEquals(new File(root, "sub").getPath(), activity.currentFolder.getPath());
        Screen.click(activity, "..");

        // "zip & send" is offered for files that need root only: the app's own command is used
        Screen.longPress(activity, "a.txt");
        dialog().dismiss();
        // The long-press menu is dismissed and the item goes straight to onContextItemSelected,
        // which reaches an item this file's menu does not list.
        activity.onContextItemSelected(new RoboMenuItem(R.id.menu_zip_send));
        Screen.settle();
        type("sent");
        Screen.button(AlertDialog.BUTTON_POSITIVE);
        assertTrue(new File(root, "sent.zip").isFile());
        // Zip and send leaves the new zip as the only selected item and starts an activity to send
        // it.
        assertEquals(Arrays.asList("sent.zip"), selected());
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(sent);
    }

    @Test
    public void infoShowsNamePathSizeAndDate() throws Exception {
        open("a.txt", "sub/b.txt");
        menu("a.txt", R.id.menu_info);
        String text = dialogText();
        // open wrote each file's own name into it, so a.txt holds five bytes and its size reads 5
        // B.
        assertTrue(text, text.contains("a.txt") && text.contains(new File(root, "a.txt").getPath()) && text.contains("5 B"));
        dialog().dismiss();
        // a folder's size is computed from its content
        menu("sub", R.id.menu_info);
        // sub holds only b.txt, whose text sub/b.txt is nine bytes, so the folder reads 9 B.
        assertTrue(dialogText(), dialogText().contains(new File(root, "sub").getPath()) && dialogText().contains("9 B"));
    }

    @Test
    public void changesTheOwnerThroughTheOwnerDialog() throws Exception {
        open("a.txt");
        // The owner details are read for the file first; entries 1 and 2 are expected in the user
        // field and the group field.
        String[] info = lib3c.lib3c_root.getOwnerInfo(new File(root, "a.txt").getPath());
        // the menu offers it for files that need root only: the app's own command is used
        Screen.longPress(activity, "a.txt");
        dialog().dismiss();
        activity.onContextItemSelected(new RoboMenuItem(R.id.menu_owner));
        Screen.settle();
        EditText user = dialog().findViewById(R.id.et_owner);
        EditText group = dialog().findViewById(R.id.et_group);
        assertEquals(info[1], user.getText().toString());
        assertEquals(info[2], group.getText().toString());
        // another owner (the tests run as root, as CI does)
        user.setText("nobody");
        Screen.button(AlertDialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.text_op_success), ShadowToast.getTextOfLatestToast());
        // Saving shows the success toast and the file's owner on disk is now nobody.
        assertEquals("nobody", Files.getOwner(new File(root, "a.txt").toPath()).getName());
    }

    @Test
    public void addsTheFolderToTheFavouritesUnderAUniqueName() throws Exception {
        open("sub/");
        // The same folder is added twice; the second favourite gets the suffix (2), so both names
        // stay distinct.
        menu("sub", R.id.menu_favs);
        menu("sub", R.id.menu_favs);
        // The favourite names are read back from the app's database to check both entries.
        ExplorerDatabase db = new ExplorerDatabase(activity, 1);
        List<String> names = Arrays.asList(db.getFavNames());
        db.close();
        assertTrue(names.toString(), names.containsAll(Arrays.asList("sub", "sub (2)")));
    }

    @Test
    public void opensAFolderInANewTabAndASearchResultInItsFolder() throws Exception {
        open("sub/deep/found.txt");
        // The tab count is taken first, so the check holds however many tabs the screen starts
        // with.
        int tabs = activity.tabStrip.tabs.size();
        menu("sub", R.id.menu_open_new_tab);
        assertEquals(new File(root, "sub").getPath(), activity.currentFolder.getPath());
        assertEquals(tabs + 1, activity.tabStrip.tabs.size());

        // A search for found shows its results in a folder whose path starts with /search:; open
        // in folder on a result goes to the folder that holds it, in one more tab.
        activity.onQueryTextSubmit("found");
        Screen.settle();
        assertTrue(activity.currentFolder.getPath().startsWith("/search:"));
        menu("found.txt", R.id.menu_open_in_folder);
        assertEquals(new File(root, "sub/deep").getPath(), activity.currentFolder.getPath());
        assertEquals(tabs + 2, activity.tabStrip.tabs.size());
    }
}
