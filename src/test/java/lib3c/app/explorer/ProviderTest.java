/*
 * Runs a real smbd child process on a free loopback port, sharing a temporary folder. The share is
 * saved as a net folder in ExplorerDatabase, and the documents provider is then called directly as
 * other apps would call it: to open a file, thumbnail a picture and delete a file. Results are
 * checked on the bytes returned and on the share folder itself. startSamba sets the smbd field and
 * stopSamba ends the process after each test. smbpasswd and smbd must be on the PATH.
 */
package lib3c.app.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.ParcelFileDescriptor;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import app.util.DocumentCopyThread;
import app.util.ExplorerDatabase;
import app.util.NetFolder;
import lib3c.lib3c_root;

/** The documents provider over a saved SMB share (Debian's smbd on 127.0.0.1): open, thumbnail, delete. */
@RunWith(RobolectricTestRunner.class)
public class ProviderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Null until startSamba launches smbd; stopSamba then has nothing to stop.
     */
    private Process smbd;

    /** Starts smbd on an unprivileged port sharing "files" (a temporary folder); the port. */
    private int startSamba(File share) throws Exception {
        File base = tmp.newFolder("samba");
        int port;
        // Binding port 0 lets the system choose a free port, and the socket is closed so smbd can
        // bind it.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        String[] dirs = {"lock", "state", "cache", "pid", "private", "ncalrpc"};
        StringBuilder conf = new StringBuilder("[global]\nsmb ports = " + port + "\ninterfaces = 127.0.0.1\nbind interfaces only = yes\n");
        for (String dir : dirs) {
            new File(base, dir).mkdirs();
            // "private" and "ncalrpc" take the keys "private dir" and "ncalrpc dir"; the others
            // take "<name> directory", for example "lock directory = <base>/lock".
            conf.append(dir.equals("private") ? "private dir" : dir.equals("ncalrpc") ? "ncalrpc dir" : dir + " directory")
                    .append(" = ").append(base).append('/').append(dir).append('\n');
        }
        // With map to guest set to never, only the user added by smbpasswd can log in to the
        // writable share [files].
        conf.append("log file = ").append(base).append("/log.%m\npassdb backend = tdbsam:").append(base).append("/private/passdb.tdb\n")
                .append("server role = standalone server\nmap to guest = never\ndisable netbios = yes\nload printers = no\n")
                .append("[files]\npath = ").append(share).append("\nread only = no\n");
        File confFile = new File(base, "smb.conf");
        Files.write(confFile.toPath(), conf.toString().getBytes(StandardCharsets.UTF_8));
        // -a adds the current OS user, and -s reads the new password from stdin twice, hence the
        // two "secret" lines. Closing stdin ends that input.
        Process add = new ProcessBuilder("smbpasswd", "-c", confFile.getPath(), "-a", "-s", System.getProperty("user.name"))
                .redirectErrorStream(true).start();
        add.getOutputStream().write("secret\nsecret\n".getBytes(StandardCharsets.UTF_8));
        add.getOutputStream().close();
        assertTrue("smbpasswd", add.waitFor(30, TimeUnit.SECONDS) && add.exitValue() == 0);
        // In the foreground, the Process is the daemon itself, so destroy() in stopSamba stops it.
        // Its output goes to smbd.out.
        smbd = new ProcessBuilder("smbd", "--foreground", "--configfile=" + confFile.getPath())
                .redirectErrorStream(true).redirectOutput(new File(base, "smbd.out")).start();
        // Tries to connect every 100 ms, 101 times at most (about 10 s), and fails early if smbd
        // has already exited.
        for (int i = 0; ; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return port;
            } catch (IOException e) {
                if (i == 100 || !smbd.isAlive()) throw new IllegalStateException("smbd did not start");
                Thread.sleep(100);
            }
        }
    }

    @After
    public void stopSamba() throws Exception {
        if (smbd != null) {
            smbd.destroy();
            // Waits up to 10 s after the normal termination request before killing the process.
            if (!smbd.waitFor(10, TimeUnit.SECONDS)) smbd.destroyForcibly();
        }
    }

    private static byte[] readPipe(ParcelFileDescriptor read) throws Exception {
        // Robolectric's pipe is a plain file: the provider's copy thread must be done first
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof DocumentCopyThread) thread.join(30000);
        }
        try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(read)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void otherAppsOpenThumbnailAndDeleteFilesOfTheShare() throws Exception {
        File share = tmp.newFolder("share");
        new File(share, "docs").mkdirs();
        Files.write(new File(share, "docs/a.txt").toPath(), "shared text".getBytes(StandardCharsets.UTF_8));
        // The picture is 400×300, wider than tall. The 96×96 thumbnail must stay wider than tall,
        // which shows the aspect ratio was kept.
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(share, "docs/pic.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        NetFolder nf = new NetFolder();
        nf.name = "nas";
        nf.type = 6;
        nf.server = "127.0.0.1";
        nf.port = String.valueOf(startSamba(share));
        // The share name comes first, then the folder inside it. Document ids such as "nas/a.txt"
        // are the saved name plus a path under that folder, so they map to share/docs/a.txt.
        nf.path = "files/docs";
        nf.user = System.getProperty("user.name");
        nf.password = "secret";
        nf.domain = "";
        ExplorerDatabase db = new ExplorerDatabase(lib3c_root.getContext(), 2);
        // The share is saved under "nas" before the provider is created.
        db.putNet(nf.name, nf);
        db.close();
        provider documents = Robolectric.setupContentProvider(provider.class);

        assertEquals("shared text", new String(readPipe(documents.openDocument("nas/a.txt", "r", null)), StandardCharsets.UTF_8));

        AssetFileDescriptor thumb = documents.openDocumentThumbnail("nas/pic.png", new Point(96, 96), null);
        // Only thumb.getLength() bytes of the pipe are decoded.
        Bitmap bitmap = BitmapFactory.decodeByteArray(readPipe(thumb.getParcelFileDescriptor()), 0, (int) thumb.getLength());
        assertNotNull(bitmap);
        assertTrue(bitmap.getWidth() + "x" + bitmap.getHeight(), bitmap.getWidth() > bitmap.getHeight());

        // Deleting through the provider must remove the file from the shared folder on disk.
        documents.deleteDocument("nas/a.txt");
        assertFalse(new File(share, "docs/a.txt").exists());
    }
}
