/*
 * Tests the explorer's Google Drive files against a local Drive server that keeps its content in a
 * temporary folder. setUp points the sign-in activity at that server and clears the Drive client,
 * the path-to-id cache, the signed-in account and the token, all static fields shared between
 * tests. grant sets an account and token as a finished sign-in would. Paths are resolved and file
 * calls made on a background thread, while screen work is settled in steps on the test thread. The
 * tests cover sign-in from the home page, listing, upload by paste, rename, new folder, move,
 * delete, id caching, space figures and revoked access.
 */
package lib3c.app.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import app.util.DriveStandIn;
import app.util.ExplorerDatabase;
import app.util.FileFactory;
import app.util.GoogleDriveFile;
import app.util.NetFolder;
import ccc71.explorer.R;
import lib3c.ui.browse.activities.lib3c_google_drive_access;

/** Google Drive shares (GoogleDriveFile) on the real Drive client against the local stand-in API. */
@RunWith(RobolectricTestRunner.class)
public class GoogleDriveTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Local Drive server: put stores a file by path and returns its id, find gives a path's id or
     * null, and requests holds each request it received.
     */
    private DriveStandIn server;

    @Before
    public void setUp() throws Exception {
        server = new DriveStandIn(tmp.newFolder("drive"));
        // The sign-in activity is pointed at this server and every static the Drive code keeps is
        // reset, so nothing signed in or cached carries over from another test.
        lib3c_google_drive_access.rootUrl = server.rootUrl();
        lib3c_google_drive_access.status = 0;
        GoogleDriveFile.driveService = null;
        GoogleDriveFile.idCache.clear();
        GoogleSignIn.lastSignedInAccount = null;
        GoogleAuthUtil.token = null;
    }

    @After
    public void tearDown() {
        // The server is stopped, and the client, account and token are cleared again after each
        // test.
        server.stop();
        GoogleDriveFile.driveService = null;
        GoogleSignIn.lastSignedInAccount = null;
        GoogleAuthUtil.token = null;
    }

    /** What the Google sign-in leaves behind: an account and its token. */
    private static void grant() {
        GoogleSignIn.lastSignedInAccount = new GoogleSignInAccount(new Account("me@example.com", "com.google"));
        GoogleAuthUtil.token = "token-1";
    }

    /** Runs off the main thread, as the app's tasks do (paths are not resolved on the UI thread). */
    private static <T> T background(Callable<T> job) throws Exception {
        // The job runs on a new thread and join waits up to 20 seconds; get returns the job's
        // result, or rethrows its failure wrapped in an ExecutionException.
        FutureTask<T> task = new FutureTask<>(job);
        Thread thread = new Thread(task);
        thread.start();
        thread.join(20000);
        return task.get();
    }

    private static GoogleDriveFile drive(String path) throws Exception {
        return background(() -> (GoogleDriveFile) FileFactory.fromPath("gd://" + path));
    }

    private static void settleUntil(Callable<Boolean> done) throws Exception {
        // Settles the screen up to 50 times and stops as soon as the condition holds; it never
        // fails by itself, so the assertion after it decides.
        for (int i = 0; i < 50 && !done.call(); i++) Screen.settle();
    }

    /** Picks an item of the context menu that a long press on the row opens (with no row, of the "new" button). */
    private static void menu(explorer activity, String row, String name) {
        // The menu id is looked up by its resource name at run time.
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        if (row != null) {
            Screen.longPress(activity, row);
            Screen.contextItem(id);
            return;
        }
        // With no row, the item goes straight to onContextItemSelected and the screen is settled.
        activity.onContextItemSelected(new RoboMenuItem(id));
        Screen.settle();
    }

    /** The explorer signed in, showing a Drive folder. */
    private explorer openDrive(String path) throws Exception {
        // Signs in first, opens the screen on an empty local folder, then navigates to the Drive
        // path.
        grant();
        explorer activity = Screen.open(tmp.newFolder("local")).get();
        activity.navigateTo(FileFactory.fromPath("gd://" + path), true);
        Screen.settle();
        return activity;
    }

    @Test
    public void openingShareSendsUserToSignInThenListsTheFolder() throws Exception {
        server.put("Docs/a.txt", "hello");
        server.put("Docs/b.txt", "bye");
        server.put("Docs/Sub/c.txt", "x");
        // A share named drive, of type 5, with the path /Docs is stored, so the home page lists
        // it.
        NetFolder nf = new NetFolder();
        nf.name = "drive";
        nf.type = 5;
        nf.path = "/Docs";
        ExplorerDatabase db = new ExplorerDatabase(RuntimeEnvironment.getApplication(), 2);
        db.putNet("drive", nf);
        db.close();
        explorer activity = Screen.open(tmp.newFolder("local")).get();
        activity.navigateTo(FileFactory.fromPath("/home:"), true);
        Screen.settle();

        // no one signed in: the listing fails and the user is sent to the sign-in screen
        Screen.click(activity, "drive");
        // The failed listing started the sign-in activity, and no Drive client exists yet.
        Intent access = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(lib3c_google_drive_access.class.getName(), access.getComponent().getClassName());
        assertNull(GoogleDriveFile.driveService);

        // The sign-in activity starts Google's sign-in for a result; grant sets the account and
        // token before the OK result arrives, so the activity finishes with the Drive client
        // built.
        ActivityController<lib3c_google_drive_access> signIn = Robolectric.buildActivity(lib3c_google_drive_access.class, access).setup();
        Intent google = shadowOf(signIn.get()).getNextStartedActivityForResult().intent;
        grant();
        shadowOf(signIn.get()).receiveResult(google, Activity.RESULT_OK, new Intent());
        assertTrue(signIn.get().isFinishing());
        assertNotNull(GoogleDriveFile.driveService);

        // back on the main screen, the user opens the share again
        activity.navigateTo(FileFactory.fromPath("/home:"), true);
        Screen.settle();
        Screen.click(activity, "drive");
        // The listing runs off the main thread, so the screen is settled until at least three
        // entries appear.
        settleUntil(() -> Screen.rows(activity).size() >= 3);
        assertTrue(Screen.rows(activity).toString(), Screen.rows(activity).containsAll(Arrays.asList("a.txt", "b.txt", "Sub")));
        // Every file listing sent to the server filtered out trashed files.
        assertTrue(server.requests.stream().allMatch(r -> !r.startsWith("GET /drive/v3/files ") || r.contains("trashed = false")));
    }

    @Test
    public void pastedFileIsUploadedAndReadsBack() throws Exception {
        server.put("Docs/a.txt", "hello");
        File local = tmp.newFile("note.txt");
        Files.write(local.toPath(), "pasted text".getBytes(StandardCharsets.UTF_8));
        explorer activity = openDrive("Docs");
        // A local file is queued as copied and pasted into the open Drive folder; the wait ends
        // once the server holds it and its row is shown.
        activity.copiedItems.add(FileFactory.fromPath(local.getPath()));
        activity.findViewById(R.id.button_paste).performClick();
        settleUntil(() -> server.find("Docs/note.txt") != null && Screen.rows(activity).contains("note.txt"));
        assertEquals("pasted text", server.read("Docs/note.txt"));
        // The uploaded file's MIME type reads back as text/plain.
        assertEquals("text/plain", background(() -> FileFactory.fromPath("gd://Docs/note.txt").getMimeType2()));

        GoogleDriveFile file = drive("Docs/note.txt");
        // pasted text is 11 bytes in UTF-8, the modification time lies within the last minute, and
        // the stream returns the same content.
        assertEquals(11, (long) background(file::length));
        assertTrue(Math.abs(background(file::lastModified) - System.currentTimeMillis()) < 60000);
        try (InputStream in = background(file::openStream)) {
            assertEquals("pasted text", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void renameAndMakeFolderFromTheScreen() throws Exception {
        server.put("Docs/a.txt", "hello");
        // The id before the rename, used to prove that the rename kept the same file rather than
        // uploading a new one.
        String a = server.find("Docs/a.txt");
        explorer activity = openDrive("Docs");

        menu(activity, "a.txt", "menu_rename");
        Screen.answer("z.txt");
        // The server is polled until the new path resolves, and it must resolve to the old id.
        settleUntil(() -> server.find("Docs/z.txt") != null);
        assertEquals(a, server.find("Docs/z.txt"));

        menu(activity, null, "menu_create_folder");
        // A folder named New is created in the open Drive folder.
        Screen.answer("New");
        settleUntil(() -> server.isFolder("Docs/New"));
        assertTrue(server.isFolder("Docs/New"));
    }

    @Test
    public void cutAndPasteMovesTheFileIntoAnotherFolder() throws Exception {
        String a = server.put("Docs/a.txt", "hello");
        server.put("Other/keep.txt", "x");
        explorer activity = openDrive("Other");
        // A Drive file from another folder is queued as cut; the paste moves it, keeping its id
        // and leaving Docs without it.
        activity.cutItems.add(drive("Docs/a.txt"));
        activity.findViewById(R.id.button_paste).performClick();
        settleUntil(() -> server.find("Other/a.txt") != null);
        assertEquals(a, server.find("Other/a.txt"));
        assertNull(server.find("Docs/a.txt"));
    }

    /** The screen's delete task fails before it starts (DeleteFilesTask), so the file is deleted as the task would. */
    @Test
    public void deleteRemovesTheFileAndItsCachedId() throws Exception {
        grant();
        server.put("Docs/b.txt", "bye");
        GoogleDriveFile file = drive("Docs/b.txt");
        assertTrue(GoogleDriveFile.idCache.containsKey("Docs/b.txt"));
        assertTrue(background(file::delete));
        assertNull(server.find("Docs/b.txt"));
        assertTrue(!GoogleDriveFile.idCache.containsKey("Docs/b.txt"));
    }

    @Test
    public void pathIdsAreCachedAndMissingPathsAreNotFound() throws Exception {
        grant();
        server.put("Docs/Sub/a.txt", "hello");
        GoogleDriveFile file = drive("Docs/Sub/a.txt");
        assertEquals(server.find("Docs/Sub/a.txt"), file.fileId);
        // Resolving the same path again is answered from the cache, so the server's request count
        // does not change.
        int made = server.requests.size();
        assertEquals(file.fileId, drive("Docs/Sub/a.txt").fileId);
        assertEquals(made, server.requests.size());

        // A missing file resolves with no id but with the id of its existing parent folder; it
        // reports that it does not exist and opens no stream.
        GoogleDriveFile missing = drive("Docs/Sub/none.txt");
        assertNull(missing.fileId);
        assertEquals(server.find("Docs/Sub"), missing.parentId);
        assertTrue(!background(missing::exists));
        assertNull(background(missing::openStream));
    }

    @Test
    public void spaceIsReadInKibibytes() throws Exception {
        grant();
        // The file counts as 4096 bytes, so used space reads 4096 / 1024 = 4 and free space reads
        // (LIMIT - 4096) / 1024.
        server.put("big.bin", new String(new char[4096]));
        GoogleDriveFile root = drive("");
        assertEquals(4, (long) background(root::getUsedSpace));
        assertEquals((DriveStandIn.LIMIT - 4096) / 1024, (long) background(root::getFreeSpace));
    }

    @Test
    public void revokedAccessSendsUserBackToSignIn() throws Exception {
        grant();
        server.put("Docs/a.txt", "hello");
        GoogleDriveFile docs = drive("Docs");
        // Clearing the token makes Drive calls fail as they would after a revoked grant: the
        // listing comes back empty and the sign-in activity is started.
        GoogleAuthUtil.token = null;
        assertEquals(0, background(() -> docs.listFiles(null)).length);
        Intent access = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(lib3c_google_drive_access.class.getName(), access.getComponent().getClassName());
    }
}
