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

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import app.util.ExplorerDatabase;
import app.util.FileFactory;
import app.util.NetFolder;
import app.util.SmbShareFile;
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
    static NetFolder saveShare(String name, int type, String password) {
        NetFolder nf = new NetFolder();
        nf.name = name;
        nf.type = type;
        nf.server = "127.0.0.1";
        nf.port = String.valueOf(port);
        nf.path = "files";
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

    @Test
    public void listsTheShare() throws Exception {
        write(new File(share, "list/a.txt"), "hello");
        new File(share, "list/sub").mkdirs();
        NetFolder nf = saveShare("nas", 6, "secret");
        SmbShareFile root = (SmbShareFile) FileFactory.fromNet(nf);
        SmbShareFile list = (SmbShareFile) FileFactory.fromPath(root.getPath() + "/list");
        app.util.ExplorerFile[] children = list.listFiles(null);
        assertNotNull(children);
        assertEquals(2, children.length);
    }
}
