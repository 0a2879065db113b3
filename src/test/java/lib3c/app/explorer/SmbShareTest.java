/*
 * Runs the explorer under Robolectric against a real Samba server that is started once for the
 * whole class on a loopback port, with one user account and a share backed by a temporary folder.
 * Each test saves a share entry through saveShare, opens the explorer on it, and drives it through
 * menus, dialogs and the paste button. It then checks the result both in the grid's rows and
 * directly in the share's folder on disk. The server's process, port and share folder are static
 * state that startSamba sets before any test and stopSamba ends after all of them. Each test uses
 * its own share name and subfolder, so tests don't see each other's files.
 */
package lib3c.app.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.util.ExplorerDatabase;
import app.util.ExplorerFile;
import app.util.FavoritesAdapter;
import app.util.FileFactory;
import app.util.NetFolder;
import app.util.ZipExportTask;
import ccc71.explorer.R;
import lib3c.lib3c_root;

@RunWith(RobolectricTestRunner.class)
public class SmbShareTest {
    /**
     * Lives for the whole class, around startSamba and stopSamba. It holds smb.conf, Samba's
     * working directories and the shared folder.
     */
    @ClassRule
    public static TemporaryFolder server = new TemporaryFolder();
    /**
     * A fresh folder for each test, used for the explorer's local starting folders.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by startSamba and read by every test; smbd stays null if startup fails before the
     * launch.
     */
    static Process smbd;
    static int port;
    static File share;

    /** Debian's samba on 127.0.0.1, an unprivileged port, a share on a temporary folder. */
    @BeforeClass
    public static void startSamba() throws Exception {
        // Every directory Samba writes is placed under this root, so the server needs no system
        // paths.
        File base = server.getRoot();
        share = server.newFolder("share");
        for (String dir : new String[]{"lock", "state", "cache", "pid", "private", "ncalrpc", "log"}) {
            new File(base, dir).mkdirs();
        }
        // Binding port 0 gets a free port from the system; the socket is closed so that smbd can
        // bind the same number.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        File conf = new File(base, "smb.conf");
        Files.write(conf.toPath(), ("[global]\n"
                + "smb ports = " + port + "\n"
                + "interfaces = 127.0.0.1\nbind interfaces only = yes\n"
                + "lock directory = " + base + "/lock\nstate directory = " + base + "/state\n"
                + "cache directory = " + base + "/cache\npid directory = " + base + "/pid\n"
                + "private dir = " + base + "/private\nncalrpc dir = " + base + "/ncalrpc\n"
                + "log file = " + base + "/log/log.%m\npassdb backend = tdbsam:" + base + "/private/passdb.tdb\n"
                + "server role = standalone server\nserver min protocol = NT1\nmap to guest = never\n"
                + "disable netbios = yes\nload printers = no\nprinting = bsd\nprintcap name = /dev/null\ndisable spoolss = yes\n"
                + "[files]\npath = " + share + "\nread only = no\n").getBytes(StandardCharsets.UTF_8));
        // -a adds the user and -s reads the password twice from standard input. The account is the
        // current OS user, which is the same name saveShare logs in with.
        Process add = new ProcessBuilder("smbpasswd", "-c", conf.getPath(), "-a", "-s", user())
                .redirectErrorStream(true).start();
        add.getOutputStream().write("secret\nsecret\n".getBytes(StandardCharsets.UTF_8));
        add.getOutputStream().close();
        // Fails if smbpasswd has not exited within 30 seconds or exits with a nonzero code.
        assertTrue("smbpasswd", add.waitFor(30, TimeUnit.SECONDS) && add.exitValue() == 0);
        // --foreground keeps smbd as the started process itself, so stopSamba's destroy reaches
        // the server. Its output goes to log/smbd.out.
        smbd = new ProcessBuilder("smbd", "--foreground", "--configfile=" + conf.getPath())
                .redirectErrorStream(true).redirectOutput(new File(base, "log/smbd.out")).start();
        // Polls the port every 100 ms until a connection succeeds. It gives up once i reaches 100
        // (101 tries, about 10 s), or at once if smbd has exited.
        for (int i = 0; ; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                break;
            } catch (IOException e) {
                if (i == 100 || !smbd.isAlive()) throw new IllegalStateException("smbd did not start");
                Thread.sleep(100);
            }
        }
    }

    @AfterClass
    public static void stopSamba() throws Exception {
        if (smbd != null) {
            smbd.destroy();
            // Asks smbd to stop, and kills it if it is still running after 10 seconds.
            if (!smbd.waitFor(10, TimeUnit.SECONDS)) smbd.destroyForcibly();
        }
    }

    static String user() {
        // The same account that startSamba added with password "secret", so "secret" logs in and
        // any other password is refused.
        return System.getProperty("user.name");
    }

    /** A saved share on the test server: type 6 "SMB" or 1 "SMB2". */
    static NetFolder saveShare(String name, int type, String password, String path) {
        // Port is kept as a string. The path's first segment is the Samba share name "files", and
        // the rest is a folder inside it.
        NetFolder nf = new NetFolder();
        nf.name = name;
        nf.type = type;
        nf.server = "127.0.0.1";
        nf.port = String.valueOf(port);
        nf.path = path;
        nf.user = user();
        nf.password = password;
        nf.domain = "";
        // Storing the entry under its name is what lets the home page list it and the documents
        // provider offer it as a root.
        ExplorerDatabase db = new ExplorerDatabase(lib3c_root.getContext(), 2);
        db.putNet(name, nf);
        db.close();
        return nf;
    }

    static void write(File file, String text) throws IOException {
        // Creates missing parent folders, so nested paths such as "home/notes.txt" can be written
        // directly.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** A command of the row's item menu, on the row's file as the menu selects it. */
    static void menuOnRow(explorer activity, String name, int itemId) {
        // The failure message shows the rows that were present, so a missing name is easy to
        // diagnose.
        int row = Screen.rows(activity).indexOf(name);
        assertTrue(name + " in " + Screen.rows(activity), row >= 0);
        // The context menu command acts on selectedItems, so only this row's item is put there.
        activity.selectedItems.clear();
        activity.selectedItems.add((ExplorerFile) Screen.grid(activity).getAdapter().getItem(row));
        // Settles afterward, so work posted by the command runs before the caller checks anything.
        activity.onContextItemSelected(new RoboMenuItem(itemId));
        Screen.settle();
    }

    /** Settles until the grid shows the name (bounded); the rows then. */
    static List<String> waitForRow(explorer activity, String name) {
        // Settles at most 100 times and stops early once the grid has an adapter whose rows
        // include the name. The adapter can still be null right after navigation.
        for (int i = 0; i < 100 && !(Screen.grid(activity).getAdapter() != null && Screen.rows(activity).contains(name)); i++) {
            Screen.settle();
        }
        // Returns the rows even when the name never appeared, so callers must check for it
        // themselves. Returns an empty list when there is no adapter.
        return Screen.grid(activity).getAdapter() == null ? Collections.emptyList() : Screen.rows(activity);
    }

    @Test
    public void homePageShowsTheShareWithItsSpaceAndOpensIt() throws Exception {
        write(new File(share, "home/notes.txt"), "hello");
        new File(share, "home/photos").mkdirs();
        // "files/home" is the folder home inside share "files".
        saveShare("nas", 6, "secret", "files/home");
        explorer activity = Screen.open(tmp.newFolder("local")).get();
        shadowOf(activity).clickMenuItem(R.id.menu_home);
        int row = waitForRow(activity, "nas").indexOf("nas");
        assertTrue(Screen.rows(activity).toString(), row >= 0);
        FavoritesAdapter home = (FavoritesAdapter) Screen.grid(activity).getAdapter();
        // used and free are indexed by row, so positive values show that the space query reached
        // the server for this entry.
        assertTrue("used " + home.used[row], home.used[row] > 0);
        assertTrue("free " + home.free[row], home.free[row] > 0);

        Screen.click(activity, "nas");
        waitForRow(activity, "notes.txt");
        assertEquals("smb://127.0.0.1:" + port + "/files/home", activity.currentFolder.getPath());
        assertTrue(Screen.rows(activity).toString(), Screen.rows(activity).containsAll(Arrays.asList("photos", "notes.txt")));
    }
    /** Starts the explorer on a local folder and goes to the saved share. */
    explorer openShare(NetFolder nf, String expectedRow) throws IOException {
        // Starts on an empty local folder, then navigates to the share and adds it to history.
        explorer activity = Screen.open(tmp.newFolder()).get();
        activity.navigateTo(FileFactory.fromNet(nf), true);
        waitForRow(activity, expectedRow);
        return activity;
    }

    @Test
    public void opensAndReadsAFileOfTheShare() throws Exception {
        write(new File(share, "open/readme.txt"), "read over smb");
        explorer activity = openShare(saveShare("nas-open", 6, "secret", "files/open"), "readme.txt");
        Screen.click(activity, "readme.txt");
        // Opening a file starts a viewer activity; this settles up to 100 times until one is
        // queued.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent view = shadowOf(activity).getNextStartedActivity();
        // The intent may arrive wrapped in a chooser; the viewer intent inside it is the one
        // checked.
        if (Intent.ACTION_CHOOSER.equals(view.getAction())) view = view.getParcelableExtra(Intent.EXTRA_INTENT);
        // The viewer gets a content URI instead of an smb URL. Reading it through the app's
        // resolver must return the file's bytes from the server.
        assertEquals("content", view.getData().getScheme());
        try (InputStream in = activity.getContentResolver().openInputStream(view.getData())) {
            assertEquals("read over smb", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void copiesFilesIntoAndOutOfTheShare() throws Exception {
        File local = tmp.newFolder("phone");
        write(new File(local, "in.txt"), "going in");
        write(new File(share, "copy/out.txt"), "coming out");
        // Type 1 is "SMB2", so copying is tested on the second client as well as the first.
        NetFolder nf = saveShare("nas-copy", 1, "secret", "files/copy");
        explorer activity = Screen.open(local).get();
        // Marks the local file for copying; the paste button later writes it into whichever folder
        // is current.
        menuOnRow(activity, "in.txt", R.id.menu_copy);
        activity.navigateTo(FileFactory.fromNet(nf), true);
        waitForRow(activity, "out.txt");
        activity.findViewById(R.id.button_paste).performClick();
        assertTrue(waitForRow(activity, "in.txt").toString(), Screen.rows(activity).contains("in.txt"));
        // Checked on the server's disk, not only in the grid, to prove the bytes really went over
        // SMB.
        assertEquals("going in", new String(Files.readAllBytes(new File(share, "copy/in.txt").toPath()), StandardCharsets.UTF_8));

        // The reverse direction: copies from the share and pastes into the local folder.
        menuOnRow(activity, "out.txt", R.id.menu_copy);
        activity.navigateTo(FileFactory.fromPath(local.getPath()), true);
        waitForRow(activity, "in.txt");
        activity.findViewById(R.id.button_paste).performClick();
        waitForRow(activity, "out.txt");
        assertEquals("coming out", new String(Files.readAllBytes(new File(local, "out.txt").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void renamesDeletesAndMakesFoldersOnTheShare() throws Exception {
        write(new File(share, "edit/old.txt"), "x");
        write(new File(share, "edit/gone/inner.txt"), "y");
        explorer activity = openShare(saveShare("nas-edit", 6, "secret", "files/edit"), "old.txt");

        menuOnRow(activity, "old.txt", R.id.menu_rename);
        // Answers the rename prompt with the new name.
        Screen.answer("new.txt");
        assertTrue(waitForRow(activity, "new.txt").toString(), new File(share, "edit/new.txt").isFile());
        assertFalse(new File(share, "edit/old.txt").exists());

        menuOnRow(activity, "gone", R.id.menu_delete);
        // The delete prompt is answered without text.
        Screen.answer(null);
        // Deleting a folder that still has content can take several rounds of posted work, so this
        // polls up to 50 settles.
        for (int i = 0; i < 50 && new File(share, "edit/gone").exists(); i++) Screen.settle();
        assertFalse(new File(share, "edit/gone").exists());

        // Creating a folder acts on the current folder, so no row is selected first.
        activity.onContextItemSelected(new RoboMenuItem(R.id.menu_create_folder));
        Screen.answer("made");
        assertTrue(waitForRow(activity, "made").toString(), new File(share, "edit/made").isDirectory());
    }

    @Test
    public void documentsProviderShowsTheShare() throws Exception {
        write(new File(share, "docs/report.txt"), "r");
        saveShare("nas-docs", 6, "secret", "files/docs");
        provider documents = Robolectric.setupContentProvider(provider.class);
        List<String> roots = new ArrayList<>();
        // Each saved share is a provider root whose root_id is its saved name.
        for (Cursor c = documents.queryRoots(null); c.moveToNext(); ) roots.add(c.getString(c.getColumnIndex("root_id")));
        assertTrue(roots.toString(), roots.contains("nas-docs"));
        // A child's document id is the root id, a slash, and the path inside the share's folder.
        Cursor children = documents.queryChildDocuments("nas-docs", null, (String) null);
        assertTrue(children.moveToFirst());
        assertEquals("nas-docs/report.txt", children.getString(children.getColumnIndex("document_id")));
    }

    @Test
    public void connectionTestTellsAGoodShareFromABadOne() throws Exception {
        explorer activity = Screen.open(tmp.newFolder()).get();
        NetFolder good = saveShare("nas-test", 1, "secret", "files");
        // Each bad variant copies the good entry and changes exactly one field, so each failure
        // has a single cause.
        NetFolder wrongPassword = new NetFolder(good);
        wrongPassword.password = "wrong";
        NetFolder noShare = new NetFolder(good);
        noShare.path = "nothere";
        NetFolder noServer = new NetFolder(good);
        // Takes a free port and closes it again, so nothing listens there and the connection is
        // refused.
        try (ServerSocket s = new ServerSocket(0)) {
            noServer.port = String.valueOf(s.getLocalPort());
        }
        assertTrue(connects(activity, good));
        assertFalse(connects(activity, wrongPassword));
        assertFalse(connects(activity, noShare));
        assertFalse(connects(activity, noServer));
    }

    /** The share dialog's test: ZipExportTask mode 2. */
    static boolean connects(explorer activity, NetFolder nf) {
        // Runs the test synchronously on the test thread by calling doInBackground directly, then
        // reads its succeeded flag.
        ZipExportTask task = new ZipExportTask(null, nf, activity, null);
        task.doInBackground();
        return task.succeeded;
    }

    @Test
    public void turnsWifiOnBeforeListingTheShare() throws Exception {
        write(new File(share, "wifi/seen.txt"), "w");
        NetFolder nf = saveShare("nas-wifi", 6, "secret", "files/wifi");
        Application app = RuntimeEnvironment.getApplication();
        // Without these permissions the Wi-Fi toggles below would be refused.
        shadowOf(app).grantPermissions(Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_WIFI_STATE);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        // the network the device joins once Wi-Fi is on
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network reports the Wi-Fi transport, which is what the device has once Wi-Fi
        // comes on.
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);

        explorer activity = openShare(nf, "seen.txt");
        // Wi-Fi was off before the share was opened, so only the explorer could have turned it on.
        assertTrue(wifi.isWifiEnabled());
        assertTrue(Screen.rows(activity).toString(), Screen.rows(activity).contains("seen.txt"));
    }

    static void waitFor(java.util.function.BooleanSupplier done) {
        // Settles up to 100 times and stops as soon as the condition holds. It does not fail by
        // itself; the caller's next step does.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) Screen.settle();
    }
}
