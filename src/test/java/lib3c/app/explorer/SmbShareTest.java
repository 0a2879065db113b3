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

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.util.ExplorerDatabase;
import app.util.FavoritesAdapter;
import app.util.FileFactory;
import app.util.NetFolder;
import app.util.SmbShareFile;
import ccc71.explorer.R;
import lib3c.lib3c_root;

@RunWith(RobolectricTestRunner.class)
public class SmbShareTest {
    @ClassRule
    public static TemporaryFolder server = new TemporaryFolder();
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static Process smbd;
    static int port;
    static File share;

    /** Debian's samba on 127.0.0.1, an unprivileged port, a share on a temporary folder. */
    @BeforeClass
    public static void startSamba() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        File base = server.getRoot();
        share = server.newFolder("share");
        for (String dir : new String[]{"lock", "state", "cache", "pid", "private", "ncalrpc", "log"}) {
            new File(base, dir).mkdirs();
        }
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
        Process add = new ProcessBuilder("smbpasswd", "-c", conf.getPath(), "-a", "-s", user())
                .redirectErrorStream(true).start();
        add.getOutputStream().write("secret\nsecret\n".getBytes(StandardCharsets.UTF_8));
        add.getOutputStream().close();
        assertTrue("smbpasswd", add.waitFor(30, TimeUnit.SECONDS) && add.exitValue() == 0);
        smbd = new ProcessBuilder("smbd", "--foreground", "--configfile=" + conf.getPath())
                .redirectErrorStream(true).redirectOutput(new File(base, "log/smbd.out")).start();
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
            if (!smbd.waitFor(10, TimeUnit.SECONDS)) smbd.destroyForcibly();
        }
    }

    static String user() {
        return System.getProperty("user.name");
    }

    /** A saved share on the test server: type 6 "SMB" or 1 "SMB2". */
    static NetFolder saveShare(String name, int type, String password, String path) {
        NetFolder nf = new NetFolder();
        nf.name = name;
        nf.type = type;
        nf.server = "127.0.0.1";
        nf.port = String.valueOf(port);
        nf.path = path;
        nf.user = user();
        nf.password = password;
        nf.domain = "";
        ExplorerDatabase db = new ExplorerDatabase(lib3c_root.getContext(), 2);
        db.putNet(name, nf);
        db.close();
        return nf;
    }

    static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Long-presses the grid row that shows the name and picks a context menu item. */
    static void menuOnRow(explorer activity, String name, int itemId) {
        int row = Screen.rows(activity).indexOf(name);
        assertTrue(name + " in " + Screen.rows(activity), row >= 0);
        AbsListView grid = Screen.grid(activity);
        grid.setSelection(row);
        View shown = grid.getChildAt(row - grid.getFirstVisiblePosition());
        grid.showContextMenuForChild(shown != null ? shown : grid.getAdapter().getView(row, null, grid));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = ((AlertDialog) dialog).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof MenuItem && ((MenuItem) item).getItemId() == itemId) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, itemId);
                Screen.settle();
                return;
            }
        }
        throw new AssertionError("no such menu item on " + name);
    }

    /** Types into the open dialog's text field (when given) and presses its OK button. */
    static void answer(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (text != null) {
            View focus = dialog.getCurrentFocus();
            ((EditText) (focus instanceof EditText ? focus : find(dialog.getWindow().getDecorView()))).setText(text);
        }
        if (dialog instanceof AlertDialog) ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        else ((androidx.appcompat.app.AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screen.settle();
    }

    static View find(View view) {
        if (view instanceof EditText) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Settles until the grid shows the name (bounded); the rows then. */
    static List<String> waitForRow(explorer activity, String name) {
        for (int i = 0; i < 100 && !(Screen.grid(activity).getAdapter() != null && Screen.rows(activity).contains(name)); i++) {
            Screen.settle();
        }
        return Screen.grid(activity).getAdapter() == null ? Collections.emptyList() : Screen.rows(activity);
    }

    @Test
    public void homePageShowsTheShareWithItsSpaceAndOpensIt() throws Exception {
        write(new File(share, "home/notes.txt"), "hello");
        new File(share, "home/photos").mkdirs();
        saveShare("nas", 6, "secret", "files/home");
        explorer activity = Screen.open(tmp.newFolder("local")).get();
        shadowOf(activity).clickMenuItem(R.id.menu_home);
        int row = waitForRow(activity, "nas").indexOf("nas");
        assertTrue(Screen.rows(activity).toString(), row >= 0);
        FavoritesAdapter home = (FavoritesAdapter) Screen.grid(activity).getAdapter();
        assertTrue("used " + home.used[row], home.used[row] > 0);
        assertTrue("free " + home.free[row], home.free[row] > 0);

        Screen.click(activity, "nas");
        waitForRow(activity, "notes.txt");
        assertEquals("smb://127.0.0.1:" + port + "/files/home", activity.currentFolder.getPath());
        assertTrue(Screen.rows(activity).toString(), Screen.rows(activity).containsAll(Arrays.asList("photos", "notes.txt")));
    }
    @Test
    public void listsTheShare() throws Exception {
        write(new File(share, "list/a.txt"), "hello");
        new File(share, "list/sub").mkdirs();
        NetFolder nf = saveShare("nas", 6, "secret", "files");
        SmbShareFile root = (SmbShareFile) FileFactory.fromNet(nf);
        SmbShareFile list = (SmbShareFile) FileFactory.fromPath(root.getPath() + "/list");
        app.util.ExplorerFile[] children = list.listFiles(null);
        assertNotNull(children);
        assertEquals(2, children.length);
    }
}
