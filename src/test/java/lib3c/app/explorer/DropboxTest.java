/*
 * Runs DropboxFile against DropboxStandIn, a local server that keeps its files in a temporary
 * folder. Setup points DropboxFile's static request config at that server and clears the static
 * client, login flag, app key and AuthActivity.result, so each test starts signed out. Tests then
 * seed a stored credential and check opening a share, uploads, reads, moves, deletes, folder
 * creation and space figures against the files on disk.
 */
package lib3c.app.explorer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.dropbox.core.android.AuthActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.util.DropboxStandIn;
import app.util.ExplorerDatabase;
import app.util.FileFactory;
import app.util.NetFolder;
import app.util.DropboxFile;

/** Dropbox shares (DropboxFile) against the local stand-in of the Dropbox API. */
@RunWith(RobolectricTestRunner.class)
public class DropboxTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Keeps its files under root and records the path of each request in requests.
     */
    private DropboxStandIn server;

    @Before
    public void setUp() throws Exception {
        server = new DropboxStandIn(tmp.newFolder("dropbox"));
        // The static config sends every DropboxFile request to this server.
        DropboxFile.requestClient = server.requestConfig();
        DropboxFile.dbxClient = null;
        DropboxFile.loginAttempted = false;
        DropboxFile.appKey = null;
        // AuthActivity.result is static too; a sign-in result left by an earlier test would
        // otherwise be read.
        AuthActivity.result = null;
    }

    @After
    public void tearDown() {
        // After stopping the server the static client and config are cleared, so no later test
        // reaches a stopped server.
        server.stop();
        DropboxFile.dbxClient = null;
        DropboxFile.requestClient = null;
    }

    /** What the sign-in leaves behind: the credential JSON that DbxCredential reads. */
    private static void seedCredential() {
        // The "credential" key of the "dropbox" preferences, holding an access token and app key.
        RuntimeEnvironment.getApplication().getSharedPreferences("dropbox", Context.MODE_PRIVATE).edit()
                .putString("credential", "{\"access_token\":\"token-1\",\"app_key\":\"local-app-key\"}").commit();
    }

    /**
     * A DropboxFile for a Dropbox path. The constructor's prefix is blank, so it drops the first
     * six characters of every path: the path is set after it.
     */
    private static DropboxFile dropbox(String path) {
        DropboxFile folder = new DropboxFile("/share/");
        folder.path = path;
        return folder;
    }

    private File put(String path, String text) throws Exception {
        // A file under server.root is what the server serves at the same path.
        File f = new File(server.root, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    @Test
    public void openingShareWithoutCredentialStartsSignInAndRetriesOnResume() throws Exception {
        NetFolder nf = new NetFolder();
        nf.name = "box";
        nf.type = 4;
        nf.path = "/Camera Uploads/2024";
        ExplorerDatabase db = new ExplorerDatabase(RuntimeEnvironment.getApplication(), 2);
        db.putNet("box", nf);
        // Saved and closed before the explorer opens, so "box" appears in the home listing.
        db.close();
        ActivityController<explorer> controller = Screen.open(tmp.newFolder("local"));
        explorer activity = controller.get();
        // "/home:" is the listing in which the net folder "box" shows as a row.
        activity.navigateTo(FileFactory.fromPath("/home:"), true);
        Screen.settle();

        Screen.click(activity, "box");
        // No credential: clicking the share starts Dropbox's AuthActivity and sends no request to
        // the server.
        Intent signIn = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), signIn.getComponent().getClassName());
        assertTrue(DropboxFile.loginAttempted);
        assertNull(DropboxFile.dbxClient);
        assertTrue(server.requests.isEmpty());

        // back from the sign-in: the main screen opens the share again with the saved credential
        seedCredential();
        // Pause then resume is the return from the sign-in; resume opens the share again.
        controller.pause().resume();
        Screen.settle();
        assertFalse(DropboxFile.loginAttempted);
        assertNotNull(DropboxFile.dbxClient);
        // Each recorded request begins with its path and a space; on failure the message lists
        // them all.
        assertTrue(server.requests.toString(), server.requests.stream().anyMatch(r -> r.startsWith("/2/files/list_folder ")));
        // The saved credential is enough, so no second sign-in starts.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void corruptedCredentialIsDroppedSoTheNextSignInIsRead() {
        // A credential that is not valid JSON.
        RuntimeEnvironment.getApplication().getSharedPreferences("dropbox", Context.MODE_PRIVATE).edit().putString("credential", "{broken").commit();
        // The broken credential does not count as a ready client.
        assertFalse(DropboxFile.isClientReady());
        // A sign-in result in AuthActivity.result is read on the next check even though the broken
        // credential is still stored.
        AuthActivity.result = new Intent().putExtra("ACCESS_TOKEN", "oauth2:").putExtra("ACCESS_SECRET", "token-1").putExtra("UID", "1");
        assertTrue(DropboxFile.isClientReady());
    }

    @Test
    public void uploadIsCommittedWhenTheStreamCloses() throws Exception {
        seedCredential();
        DropboxFile file = dropbox("/Docs/new.txt");
        OutputStream out = file.openOutputStream();
        out.write("pasted".getBytes(StandardCharsets.UTF_8));
        File stored = new File(server.root, "Docs/new.txt");
        // Nothing reaches the server while the stream is open.
        assertFalse(stored.exists());
        // close sends the upload, and only then does the file appear.
        out.close();
        assertEquals("pasted", new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8));
        // 6 is the byte length of "pasted".
        assertEquals(6, file.length());
        assertFalse(file.isFolder());
    }

    @Test
    public void readsFileAndTellsMissingPathsApart() throws Exception {
        seedCredential();
        File local = put("Docs/a.txt", "hello");
        DropboxFile file = dropbox("/Docs/a.txt");
        assertTrue(file.exists());
        assertEquals(5, file.length());
        // The server reports whole seconds, so the local time is cut to seconds: 12345 ms becomes
        // 12000.
        assertEquals(local.lastModified() / 1000 * 1000, file.lastModified());
        try (InputStream in = file.openStream()) {
            assertArrayEquals("hello".getBytes(StandardCharsets.UTF_8), in.readAllBytes());
        }
        // a 409 path/not_found answer
        DropboxFile missing = dropbox("/Docs/none.txt");
        assertFalse(missing.exists());
        // A missing path gives a null stream rather than an exception.
        assertNull(missing.openStream());
    }

    @Test
    public void deleteRenameAndMakeFolder() throws Exception {
        seedCredential();
        put("Docs/a.txt", "hello");
        put("Docs/b.txt", "bye");
        // moveTo reports success with true, and the file has moved on disk.
        assertTrue(dropbox("/Docs/a.txt").moveTo(dropbox("/Docs/c.txt")));
        assertTrue(new File(server.root, "Docs/c.txt").isFile());
        assertFalse(new File(server.root, "Docs/a.txt").exists());
        // a taken name is refused by the server
        assertFalse(dropbox("/Docs/b.txt").moveTo(dropbox("/Docs/c.txt")));

        assertTrue(dropbox("/Docs/b.txt").delete());
        assertFalse(new File(server.root, "Docs/b.txt").exists());

        assertTrue(dropbox("/Docs/Sub").makeDirectory(false));
        assertTrue(new File(server.root, "Docs/Sub").isDirectory());
    }

    @Test
    public void spaceIsReadInKibibytes() throws Exception {
        seedCredential();
        // 4096 NUL characters take one byte each in UTF-8, so the file is 4096 bytes.
        put("big.bin", new String(new char[4096]));
        DropboxFile root = dropbox("");
        // 4096 bytes used reads as 4 kibibytes.
        assertEquals(4, root.getUsedSpace());
        // Free space is the server's allocation minus the 4096 bytes used, divided by 1024 with
        // integer division.
        assertEquals((DropboxStandIn.ALLOCATED - 4096) / 1024, root.getFreeSpace());
    }
}
