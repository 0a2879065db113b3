/*
 * Robolectric tests that start the explorer activity on a temporary folder and check the intents
 * it starts, the results it returns when another app picks a file, and the bytes served by
 * file_provider and the HTTP streamer. Each test calls folder() to build a fresh tree under the
 * root field, and the later assertions build their expected paths from that field. Screen helpers
 * click rows and let background work finish. started() takes each started intent off the shadow
 * application's queue in order, and read() opens a URI through the content resolver after the
 * provider's copy thread is done.
 */
package lib3c.app.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.AbsListView;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.util.DiskFile;
import app.util.ExplorerFile;
import app.util.ExplorerFileTask;
import app.util.FileFactory;
import app.util.PathSupplier;
import ccc71.explorer.R;
import lib3c.files.file_provider;

/** Open, open with, send, pick, archives, terminal, the file provider and the HTTP streamer. */
@RunWith(RobolectricTestRunner.class)
public class OpenSendPickTest {
    /**
     * Gives each test its own empty directory, removed after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set only by folder(). Expected paths and URIs are built from it, so it is valid only after
     * folder() has run in the current test.
     */
    private File root;

    /**
     * Builds the tree each test browses. notes.txt holds "hello notes" (11 bytes). arch.zip holds
     * d/a.txt with "inner a" (7 bytes) and top.txt with "top" (3 bytes), and those lengths are
     * checked by the provider and HTTP streamer tests. log.txt.gz holds "unzipped log".
     */
    private File folder() throws Exception {
        root = tmp.newFolder("root");
        write(new File(root, "notes.txt"), "hello notes");
        write(new File(root, "song.mp3"), "ID3 tune");
        write(new File(root, "data.db"), "SQLite format 3");
        // No separate "d/" entry is written, yet the archive tests expect a "d" folder to be
        // listed from the path of d/a.txt.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(root, "arch.zip")))) {
            zip.putNextEntry(new ZipEntry("d/a.txt"));
            zip.write("inner a".getBytes());
            zip.putNextEntry(new ZipEntry("top.txt"));
            zip.write("top".getBytes());
        }
        try (GZIPOutputStream gz = new GZIPOutputStream(new FileOutputStream(new File(root, "log.txt.gz")))) {
            gz.write("unzipped log".getBytes());
        }
        return root;
    }

    /**
     * Replaces any existing file and encodes the text with the platform default charset.
     */
    private static void write(File file, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes());
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Going through the application's content resolver sends content URIs to the registered
     * provider. The "\\A" delimiter makes next() return the whole stream as one token.
     */
    private static String read(Uri uri) throws Exception {
        try (InputStream in = app().getContentResolver().openInputStream(uri)) {
            // Robolectric's pipe is a plain file: the provider's copy thread must be done first
            Thread.sleep(300);
            return new Scanner(in).useDelimiter("\\A").next();
        }
    }

    /**
     * Removes and returns the oldest intent passed to startActivity, or null when none is queued.
     * The terminal test relies on that null.
     */
    private static Intent started() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /**
     * Finds the row by its displayed name, builds a fresh view for that position, and reads the
     * ExplorerFile the adapter stored as the view's tag.
     */
    private static ExplorerFile row(explorer activity, String name) {
        AbsListView grid = Screen.grid(activity);
        int row = Screen.rows(activity).indexOf(name);
        assertTrue(name + " in " + Screen.rows(activity), row >= 0);
        return (ExplorerFile) grid.getAdapter().getView(row, null, grid).getTag();
    }

    /** The item's context menu command: the item is the selection the long press makes. */
    private static void menu(explorer activity, String name, int itemId) {
        // The selection is set directly and no context menu is opened; onContextItemSelected then
        // acts on selectedItems.
        activity.selectedItems.add(row(activity, name));
        activity.onContextItemSelected(new RoboMenuItem(itemId));
        // Lets the task the command starts finish and the main looper run what it posts, before
        // the caller reads started intents.
        Screen.settle();
    }

    /**
     * Starts the explorer with an intent from another app. Like Screen.open, it registers a
     * ".sdcard" folder under the intent's folder as the external storage.
     */
    private static ActivityController<explorer> pick(Intent intent) {
        ShadowEnvironment.addExternalDir(new File(intent.getData().getPath(), ".sdcard").getPath());
        ActivityController<explorer> controller = Robolectric.buildActivity(explorer.class, intent).setup();
        Screen.settle();
        return controller;
    }

    /**
     * One test covers four routes: a plain text file, a database, a file whose URI cannot be used,
     * and a file no app can view.
     */
    @Test
    public void clickingAFileViewsItADatabaseGoesToTheSqlEditorAndWithNoViewerTheChooserOpens() throws Exception {
        explorer activity = Screen.open(folder()).get();
        Screen.click(activity, "notes.txt");
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        assertEquals(Uri.fromFile(new File(root, "notes.txt")), view.getData());

        Screen.click(activity, "data.db");
        view = started();
        assertEquals("application/vnd.sqlite3", view.getType());
        assertEquals(Uri.fromFile(new File(root, "data.db")), view.getData());

        // A file with no usable URI is copied to the cache and opened from there
        new ExplorerFileTask(activity, new DiskFile(new File(root, "notes.txt").getPath()) {
            @Override
            public Uri toUri() {
                return Uri.parse(getName());
            }
        }, false).execute();
        Screen.settle();
        view = started();
        assertEquals("hello notes", read(view.getData()));
        // resolvePath maps the content URI back to the file it serves. The copy keeps the original
        // file name.
        assertTrue(file_provider.resolvePath(view.getData()).endsWith("/cache/notes.txt"));

        // No app takes the file: the chooser is offered instead
        shadowOf(app()).checkActivities(true);
        ResolveInfo chooser = new ResolveInfo();
        chooser.activityInfo = new ActivityInfo();
        chooser.activityInfo.packageName = "android";
        chooser.activityInfo.name = "ChooserActivity";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), chooser);
        Screen.click(activity, "notes.txt");
        Intent offered = started();
        assertEquals(Intent.ACTION_CHOOSER, offered.getAction());
        // The chooser wraps the original view intent, with the same file URI, in EXTRA_INTENT.
        Intent inner = offered.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, inner.getAction());
        assertEquals(Uri.fromFile(new File(root, "notes.txt")), inner.getData());
    }

    @Test
    public void openWithShowsTheChooserForTheFile() throws Exception {
        explorer activity = Screen.open(folder()).get();
        menu(activity, "notes.txt", R.id.menu_open_with);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Activity checks are left off here, so the chooser is reached through the menu item and
        // not as a fallback.
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(new File(root, "notes.txt")), view.getData());
    }

    @Test
    public void sendSharesAReadableUriAndCopiesFilesThatNeedRootFirst() throws Exception {
        explorer activity = Screen.open(folder()).get();
        menu(activity, "notes.txt", R.id.menu_send);
        // The send intent arrives wrapped in a chooser. For a readable file the stream URI
        // resolves to the original path, so no copy is made.
        Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("hello notes", read(stream));
        assertEquals(new File(root, "notes.txt").getPath(), file_provider.resolvePath(stream));

        // A file that needs root goes through a copy in the cache (the tests may run as root, so
        // the file says so itself)
        File locked = new File(root, "song.mp3");
        // sendFile is called directly, so the DiskFile with the overridden requiresRoot is the one
        // that gets sent.
        activity.sendFile(new DiskFile(locked.getPath()) {
            @Override
            public boolean requiresRoot() {
                return true;
            }
        });
        Screen.settle();
        send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("ID3 tune", read(stream));
        String sent = file_provider.resolvePath(stream);
        // The cache copy keeps the name song.mp3 but must sit at a path other than the original.
        assertTrue(sent, sent.endsWith("/cache/song.mp3") && !sent.equals(locked.getPath()));
    }

    @Test
    public void pickModeFiltersByTypeAndReturnsTheClickedFile() throws Exception {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .setDataAndType(Uri.fromFile(folder()), "text/*").putExtra(Intent.EXTRA_TITLE, "Pick a note").putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        explorer activity = pick(intent).get();
        assertEquals("Pick a note", activity.getTitle().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.button_net).getVisibility());
        List<String> rows = Screen.rows(activity);
        assertTrue(rows.toString(), rows.contains("notes.txt") && !rows.contains("song.mp3"));

        Screen.click(activity, "notes.txt");
        assertFalse("the pick waits for the confirmation", activity.isFinishing());
        // Passing null presses the confirmation dialog's positive button without typing anything.
        Screen.answer(null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The caller gets a content URI with a read grant. It still resolves to the original
        // notes.txt, so nothing is copied.
        assertTrue((result.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("hello notes", read(result.getData()));
        assertEquals(new File(root, "notes.txt").getPath(), file_provider.resolvePath(result.getData()));
    }

    @Test
    public void ringtonePickerReturnsThePickedUriAndLeavingCancels() throws Exception {
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER, Uri.fromFile(folder()))
                .putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Ringtone");
        explorer activity = pick(intent).get();
        assertEquals("Ringtone", activity.getTitle().toString());
        assertFalse(Screen.rows(activity).contains("notes.txt"));
        Screen.click(activity, "song.mp3");
        Screen.answer(null);
        Intent result = shadowOf(activity).getResultIntent();
        // The picked URI is returned twice, as the result data and as EXTRA_RINGTONE_PICKED_URI.
        assertEquals(result.getData(), result.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI));
        assertEquals("ID3 tune", read(result.getData()));

        // A pick left without a choice reports RESULT_CANCELED; without EXTRA_LOCAL_ONLY the
        // network button stays
        ActivityController<explorer> left = pick(new Intent(Intent.ACTION_PICK, Uri.fromFile(root)));
        assertEquals(View.VISIBLE, left.get().findViewById(R.id.button_net).getVisibility());
        // The lifecycle is driven to destroy with nothing picked, and the activity must finish
        // with RESULT_CANCELED.
        left.pause().stop().destroy();
        assertTrue(left.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(left.get()).getResultCode());
    }

    @Test
    public void archivesOpenAsFoldersTheirEntriesOpenAndCopyOut() throws Exception {
        explorer activity = Screen.open(folder()).get();
        Screen.click(activity, "arch.zip");
        assertEquals("zip://" + new File(root, "arch.zip").getPath(), activity.currentFolder.getPath());
        assertTrue(Screen.rows(activity).toString(), Screen.rows(activity).containsAll(Arrays.asList("d", "top.txt")));
        Screen.click(activity, "d");
        assertTrue(Screen.rows(activity).toString(), Screen.rows(activity).contains("a.txt"));

        // Other apps can't read inside the archive: they get a provider URI with a read grant
        Screen.click(activity, "a.txt");
        Intent view = started();
        assertEquals("content", view.getData().getScheme());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("inner a", read(view.getData()));

        // Copied out with paste
        menu(activity, "a.txt", R.id.menu_copy);
        activity.navigateTo(FileFactory.fromPath(root.getPath()), true);
        Screen.settle();
        activity.findViewById(R.id.button_paste).performClick();
        Screen.settle();
        assertEquals("inner a", new Scanner(new File(root, "a.txt")).useDelimiter("\\A").next());
    }

    @Test
    public void archivesInsideArchivesOpenDownToTheirFiles() throws Exception {
        folder();
        // The zip is built in memory so its bytes can be stored as the in.zip entry of the tar.
        ByteArrayOutputStream inner = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(inner)) {
            zip.putNextEntry(new ZipEntry("z.txt"));
            zip.write("zipped in tar".getBytes());
        }
        try (TarArchiveOutputStream tar = new TarArchiveOutputStream(new GZIPOutputStream(new FileOutputStream(new File(root, "pack.tar.gz"))))) {
            for (String[] entry : new String[][]{{"d/t1.txt", "in tar"}, {"in.zip", null}}) {
                // A null text marks the entry that takes the zip bytes.
                byte[] data = entry[1] != null ? entry[1].getBytes() : inner.toByteArray();
                TarArchiveEntry e = new TarArchiveEntry(entry[0]);
                // The size must be set before putArchiveEntry because the tar header records it,
                // and the stream checks the bytes written against that size.
                e.setSize(data.length);
                tar.putArchiveEntry(e);
                tar.write(data);
                tar.closeArchiveEntry();
            }
        }
        explorer activity = Screen.open(root).get();
        Screen.click(activity, "pack.tar.gz");
        // The .gz layer opens first and lists the single pack.tar; clicking pack.tar then lists
        // the tar's own entries.
        Screen.click(activity, "pack.tar");
        assertTrue(Screen.rows(activity).toString(), Screen.rows(activity).containsAll(Arrays.asList("d", "in.zip")));
        Screen.click(activity, "d");
        Screen.click(activity, "t1.txt");
        assertEquals("in tar", read(started().getData()));

        // ".." goes back from d to the tar's top level, where in.zip is listed.
        Screen.click(activity, "..");
        Screen.click(activity, "in.zip");
        Screen.click(activity, "z.txt");
        assertEquals("zipped in tar", read(started().getData()));
    }

    @Test
    public void viewingAnArchiveFromAnotherAppBrowsesIt() throws Exception {
        folder();
        // The activity is built directly here, so the external storage is registered as
        // Screen.open would.
        ShadowEnvironment.addExternalDir(new File(root, ".sdcard").getPath());
        explorer activity = Robolectric.buildActivity(explorer.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(root, "log.txt.gz")))).setup().get();
        Screen.settle();
        assertEquals("gzip://" + new File(root, "log.txt.gz").getPath(), activity.currentFolder.getPath());
        // The gzip folder lists ".." and one entry named by dropping ".gz" from the file name.
        assertEquals(Arrays.asList("..", "log.txt"), Screen.rows(activity));
        Screen.click(activity, "log.txt");
        assertEquals("unzipped log", read(started().getData()));
    }

    @Test
    public void openTerminalHereSendsTheTerminalIntentElseOffersTheInstall() throws Exception {
        explorer activity = Screen.open(folder()).get();
        menu(activity, "notes.txt", R.id.menu_open_terminal);
        Intent terminal = started();
        assertEquals("lib3c.terminal", terminal.getAction());
        // The data is the selected file's path under the "elif" scheme.
        assertEquals("elif://" + new File(root, "notes.txt").getPath(), terminal.getDataString());

        // With activity checks on, the terminal intent has no handler. A dialog is shown instead
        // and no intent is started.
        shadowOf(app()).checkActivities(true);
        menu(activity, "notes.txt", R.id.menu_open_terminal);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, started());
    }

    @Test
    public void fileProviderServesRegisteredFilesByToken() throws Exception {
        folder();
        // The entry lies inside the zip, so only the provider can serve its bytes to other apps.
        ExplorerFile entry = FileFactory.fromPath("zip://" + new File(root, "arch.zip").getPath() + "/top.txt");
        Uri uri = file_provider.getRemoteUri(app(), entry);
        // The URI path is remote/<token>/<name>. The token is read back from the URI itself, so
        // only the first and last segments are fixed.
        assertEquals(Arrays.asList("remote", uri.getPathSegments().get(1), "top.txt"), uri.getPathSegments());
        // Asking again for the same entry returns an equal URI.
        assertEquals(uri, file_provider.getRemoteUri(app(), entry));
        assertEquals("text/plain", app().getContentResolver().getType(uri));
        try (Cursor c = app().getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("top.txt", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            // Three is the length of "top", the entry's contents.
            assertEquals(3, c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
        try (InputStream in = app().getContentResolver().openAssetFileDescriptor(uri, "r").createInputStream()) {
            Thread.sleep(300);
            assertEquals("top", new Scanner(in).useDelimiter("\\A").next());
        }
        // The name is kept and the token is replaced by one never registered, so the provider must
        // throw FileNotFoundException.
        Uri unknown = uri.buildUpon().path("/remote/nope/top.txt").build();
        try {
            app().getContentResolver().openInputStream(unknown);
            // This AssertionError is not caught, because the catch takes only
            // FileNotFoundException.
            throw new AssertionError("unknown token served");
        } catch (FileNotFoundException expected) {
        }
    }

    @Test
    public void httpStreamerServesRangesOfTheFile() throws Exception {
        folder();
        ExplorerFile entry = FileFactory.fromPath("zip://" + new File(root, "arch.zip").getPath() + "/d/a.txt");
        // The streamer URL is filled into result in the background; the loop waits up to 50 × 20
        // ms = 1 s for it.
        PathSupplier supplier = new PathSupplier(entry, null);
        for (int i = 0; i < 50 && supplier.result == null; i++) Thread.sleep(20);
        HttpURLConnection c = (HttpURLConnection) new URL((String) supplier.result).openConnection();
        // The range is inclusive. On "inner a" (7 bytes), indices 2 to 4 are n, e, r, so the reply
        // is 206 with "bytes 2-4/7" and body "ner".
        c.setRequestProperty("Range", "bytes=2-4");
        assertEquals(206, c.getResponseCode());
        assertEquals("bytes 2-4/7", c.getHeaderField("Content-Range"));
        assertEquals("ner", new Scanner(c.getInputStream()).useDelimiter("\\A").next());
        c.disconnect();
        // a wrong name gets a whole 404 reply: its length ends it while the connection stays open
        c = (HttpURLConnection) new URL(supplier.result + "x").openConnection();
        // The timeout makes the test fail after 5 s, rather than hang, if the 404 reply is not
        // ended by its length.
        c.setReadTimeout(5000);
        assertEquals(404, c.getResponseCode());
        // The 404 body comes from the error stream, not from getInputStream.
        assertTrue(new String(c.getErrorStream().readAllBytes()).contains("Wrong URI"));
    }
}
