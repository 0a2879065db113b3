/*
 * Tests the explorer's network shares end to end against local servers: an nfs-ganesha process, an
 * Apache FtpServer and a JDK HttpServer that answers a small WebDAV subset. share() builds a
 * NetFolder and saves it in the explorer database, so it shows up by name on the home page.
 * exercise() opens that share through the UI and then through the ExplorerFile API, checking each
 * effect on the server's backing folder on disk. The secure tests reuse one keytool-made keystore
 * per test for the server key, and for WebDAV also as the client's trust store. Each test stops
 * its server in a finally block, and the HTTPS test also restores the default SSLContext.
 */
package lib3c.app.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.security.KeyStore;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import app.util.ExplorerDatabase;
import app.util.ExplorerFile;
import app.util.FileFactory;
import app.util.FileUtils;
import app.util.NetFolder;
import ccc71.explorer.R;

/** FTP, FTPS, WebDAV and NFS shares against servers on 127.0.0.1, each on a temporary folder. */
@RunWith(RobolectricTestRunner.class)
public class NetSharesTest {
    /**
     * Each test gets a fresh root, so the keystore, users.properties and server folders made in
     * one test are gone by the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The port is stored as a string, and the share is saved under its name so that exercise can
     * click it on the home page; the database is closed right after the write.
     */
    private static NetFolder share(int type, boolean secure, int port, String path, String user, String password) {
        NetFolder nf = new NetFolder();
        // a name of its own: saved shares outlive a test here
        nf.name = "share" + port;
        nf.type = type;
        nf.secure = secure;
        nf.server = "127.0.0.1";
        nf.port = String.valueOf(port);
        nf.path = path;
        nf.user = user;
        nf.password = password;
        // The second constructor argument is passed as it stands.
        ExplorerDatabase db = new ExplorerDatabase(RuntimeEnvironment.getApplication(), 2);
        db.putNet(nf.name, nf);
        db.close();
        return nf;
    }

    /**
     * Parents are created first, so one call can write "in/x.txt" or create a share folder such as
     * "docs" that does not exist yet; an existing file is overwritten.
     */
    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Reads the whole file back as UTF-8, matching write.
     */
    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Settles until the condition holds, 20 s at most. */
    private static void waitFor(java.util.function.BooleanSupplier done) {
        // Stops at the first true result or after 100 settles; it never fails by itself, so each
        // caller asserts or reads afterwards.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Screen.settle();
        }
    }

    /**
     * What a user does with a saved share whose folder is `folder` on the server: open it from the
     * home page and list it, paste a local file into it, read a file, rename, make a folder, delete,
     * test the connection as the share dialog does.
     */
    private void exercise(NetFolder nf, File folder) throws Exception {
        // These files are written straight into the server's folder before anything is listed, so
        // the first listing must already show them.
        write(new File(folder, "a.txt"), "hello");
        new File(folder, "sub").mkdirs();
        // newFolder throws if "local" already exists, so exercise can run only once per test.
        File local = tmp.newFolder("local");
        write(new File(local, "pasted.txt"), "from phone");

        // the Wi-Fi step before a network listing is tested in SmbShareTest: off here
        app.util.Prefs.putBoolean(RuntimeEnvironment.getApplication().getString(R.string.PREFSKEY_EXPLORER_NET_WIFI), false);
        explorer activity = Screen.open(local).get();
        // Putting pasted.txt in the copied list before leaving this folder is what lets the paste
        // button copy it into the share later.
        activity.copiedItems.add(FileFactory.fromPath(new File(local, "pasted.txt").getPath()));
        activity.navigateTo(FileFactory.fromPath("/home:"), true);
        Screen.click(activity, nf.name);
        // The listing may arrive only after several settles, so both the adapter and the a.txt row
        // are awaited.
        waitFor(() -> Screen.grid(activity).getAdapter() != null && Screen.rows(activity).contains("a.txt"));
        // The row list is the failure message, so a failing run shows what was actually listed.
        assertTrue(Screen.rows(activity).toString(), Screen.rows(activity).containsAll(java.util.Arrays.asList("a.txt", "sub")));
        // The share's own explorer path, used below to build remote paths without going through
        // the UI.
        String root = activity.currentFolder.getPath();

        activity.findViewById(R.id.button_paste).performClick();
        File pasted = new File(folder, "pasted.txt");
        // Waits for both the file on the server's disk and the refreshed row before the content is
        // checked.
        waitFor(() -> pasted.exists() && Screen.rows(activity).contains("pasted.txt"));
        assertEquals("from phone", read(pasted));

        ExplorerFile a = FileFactory.fromPath(root + "/a.txt");
        assertTrue(a.exists());
        assertFalse(a.isFolder());
        // "hello" is 5 bytes in UTF-8.
        assertEquals(5, a.length());
        try (InputStream in = a.openStream()) {
            assertEquals("hello", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // The rename is checked on disk and through a fresh lookup of the old path, not through
        // the moved object.
        assertTrue(a.moveTo(FileFactory.fromPath(root + "/b.txt")));
        assertEquals("hello", read(new File(folder, "b.txt")));
        assertFalse(FileFactory.fromPath(root + "/a.txt").exists());

        assertTrue(FileFactory.fromPath(root + "/sub/new").makeDirectory(false));
        assertTrue(new File(folder, "sub/new").isDirectory());
        // A file placed inside the new folder makes deleteRecursively remove a nested folder and a
        // file, not just an empty folder.
        write(new File(folder, "sub/new/c.txt"), "c");
        ExplorerFile sub = FileFactory.fromPath(root + "/sub");
        assertTrue(sub.isFolder());
        assertTrue(FileUtils.deleteRecursively(sub));
        assertFalse(new File(folder, "sub").exists());

        assertTrue(FileFactory.fromNet(nf).canAccess());
        // nothing above an NFS export can be listed: its root has no ".." row
        assertEquals(nf.type == 7, FileFactory.fromNet(nf).getParent() == null);
        NetFolder wrong = new NetFolder(nf);
        wrong.password = "wrong";
        // NFS has no password: a folder the server doesn't export
        if (nf.type == 7) wrong.path += "-missing";
        // canAccess must return false rather than throw when the credentials or the path are
        // wrong.
        assertFalse(FileFactory.fromNet(wrong).canAccess());
    }

    private static int freePort() throws Exception {
        // Port 0 lets the OS pick a free port; the socket is closed before the number is returned,
        // so the port is free for the server to take.
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /**
     * Debian's nfs-ganesha (VFS) exporting a temporary folder on free ports of 127.0.0.1; the client
     * finds them through rpcbind on port 111, started here when it isn't running (root, as CI runs).
     */
    @Test
    public void nfsShare() throws Exception {
        File export = tmp.newFolder("nfs");
        Process rpcbind = null;
        // If the connection succeeds, an rpcbind is already listening: none is started, rpcbind
        // stays null and nothing is stopped later.
        try (java.net.Socket probe = new java.net.Socket("127.0.0.1", 111)) {
        } catch (java.io.IOException none) {
            // -f keeps rpcbind in the foreground, so this Process is the daemon itself and destroy
            // stops it; the pause gives it time to listen before ganesha registers.
            rpcbind = new ProcessBuilder("rpcbind", "-f").redirectErrorStream(true).start();
            Thread.sleep(1000);
        }
        // The NFS port is kept because the wait loop below connects to it; the mount port only
        // needs to be free.
        int nfsPort = freePort();
        File conf = new File(tmp.getRoot(), "ganesha.conf");
        write(conf, "NFS_CORE_PARAM { Bind_addr = 127.0.0.1; Protocols = 3; Enable_NLM = false; Enable_RQUOTA = false;"
                + " NFS_Port = " + nfsPort + "; MNT_Port = " + freePort() + "; }\n"
                + "MDCACHE { Dir_Chunk = 0; }\n"
                + "EXPORT { Export_Id = 1; Path = " + export.getPath() + "; Pseudo = " + export.getPath() + ";"
                + " Access_Type = RW; Squash = No_Root_Squash; Protocols = 3; Transports = TCP;"
                + " Attr_Expiration_Time = 0; FSAL { Name = VFS; } }\n");
        // -F keeps ganesha in the foreground so destroy reaches it; the log and pid files stay in
        // the temporary root.
        Process ganesha = new ProcessBuilder("ganesha.nfsd", "-F", "-f", conf.getPath(), "-L", new File(tmp.getRoot(), "ganesha.log").getPath(),
                "-p", new File(tmp.getRoot(), "ganesha.pid").getPath()).redirectErrorStream(true).start();
        try {
            // Polls the NFS port every 200 ms, at most 101 tries (about 20 s), and fails early if
            // ganesha has already exited.
            for (int i = 0; ; i++) {
                try (java.net.Socket up = new java.net.Socket("127.0.0.1", nfsPort)) {
                    break;
                } catch (java.io.IOException notYet) {
                    if (i == 100 || !ganesha.isAlive()) throw new IllegalStateException("ganesha did not start");
                    Thread.sleep(200);
                }
            }
            exercise(share(7, false, nfsPort, export.getPath(), null, null), export);
        } finally {
            // Polite stop first, forced after 10 s; rpcbind is stopped only if this test started
            // it.
            ganesha.destroy();
            if (!ganesha.waitFor(10, TimeUnit.SECONDS)) ganesha.destroyForcibly();
            if (rpcbind != null) rpcbind.destroy();
        }
    }

    /** A key and self-signed certificate for 127.0.0.1, made by the JDK's keytool. */
    private File keystore() throws Exception {
        // The key is made once per test, so the FTPS server, the WebDAV server and the client
        // trust store all use the same key.
        File keystore = new File(tmp.getRoot(), "server.jks");
        if (!keystore.exists()) {
            Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-keystore", keystore.getPath(), "-storepass", "secret", "-keypass", "secret",
                    "-alias", "server", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1")
                    .redirectErrorStream(true).start();
            // exitValue is only read after waitFor returned true, because it throws while the
            // process is still running.
            assertTrue(keytool.waitFor(60, TimeUnit.SECONDS) && keytool.exitValue() == 0);
        }
        return keystore;
    }

    private FtpServer ftpServer(File home, boolean tls) throws Exception {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Port 0 lets the OS choose; the real port is read back later through port().
        listener.setPort(0);
        if (tls) {
            SslConfigurationFactory ssl = new SslConfigurationFactory();
            ssl.setKeystoreFile(keystore());
            ssl.setKeystorePassword("secret");
            listener.setSslConfiguration(ssl.createSslConfiguration());
            // Explicit mode: the session opens in plain text and switches to TLS when the client
            // asks for it.
            listener.setImplicitSsl(false);
        }
        factory.addListener("default", listener.createListener());
        PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
        // newFile throws if the file exists, so ftpServer can be called only once per test.
        users.setFile(tmp.newFile("users.properties"));
        // Passwords are kept and compared as plain text, so the "secret" saved below matches what
        // the share sends.
        users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        factory.setUserManager(users.createUserManager());
        BaseUser user = new BaseUser();
        user.setName("joe");
        user.setPassword("secret");
        user.setHomeDirectory(home.getPath());
        // Write permission is needed for the paste, rename, mkdir and delete steps in exercise.
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        factory.getUserManager().save(user);
        FtpServer server = factory.createServer();
        server.start();
        return server;
    }

    private static int port(FtpServer server) {
        // "default" is the name the listener was added under in ftpServer; the port is read after
        // start, once the listener is bound.
        return ((DefaultFtpServer) server).getListener("default").getPort();
    }

    @Test
    public void ftpShare() throws Exception {
        File home = tmp.newFolder("ftp");
        FtpServer server = ftpServer(home, false);
        try {
            // "docs" is relative to joe's home; the folder does not exist until exercise's first
            // write creates it.
            exercise(share(2, false, port(server), "docs", "joe", "secret"), new File(home, "docs"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void ftpsShareWhenSecure() throws Exception {
        File home = tmp.newFolder("ftps");
        write(new File(home, "in/x.txt"), "x");
        FtpServer server = ftpServer(home, true);
        try {
            NetFolder nf = share(2, true, port(server), "in", "joe", "secret");
            // A secure share of this type must map to an ftps URL with the port and path.
            assertEquals("ftps://127.0.0.1:" + port(server) + "/in", FileFactory.fromNet(nf).getPath());
            assertTrue(FileFactory.fromNet(nf).canAccess());
            // x.txt was written before the server started, so it must be the single entry.
            ExplorerFile[] list = FileFactory.fromNet(nf).listFiles(null);
            assertEquals(1, list.length);
            try (InputStream in = list[0].openStream()) {
                assertEquals("x", new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } finally {
            server.stop();
        }
    }

    /**
     * A small WebDAV server on the JDK's HttpServer: PROPFIND (depth 0 and 1), GET, PUT, DELETE,
     * MKCOL and MOVE on a folder, user joe with password secret.
     */
    private HttpServer davServer(File root, boolean tls) throws Exception {
        HttpServer server;
        if (tls) {
            // Loads the keystore keytool made; "secret" matches both its store and key passwords.
            KeyStore ks = KeyStore.getInstance("JKS");
            try (FileInputStream in = new FileInputStream(keystore())) {
                ks.load(in, "secret".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, "secret".toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            // No trust managers are given, so the server never checks client certificates.
            ssl.init(kmf.getKeyManagers(), null, null);
            // Port 0 lets the OS choose; callers read it through getAddress().
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server = https;
        } else {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        }
        // A single context serves every path; any exception from dav turns into a 500, and the
        // exchange is closed either way.
        server.createContext("/", exchange -> {
            try {
                dav(root, exchange);
            } catch (Exception e) {
                exchange.sendResponseHeaders(500, -1);
            }
            exchange.close();
        }).setAuthenticator(new BasicAuthenticator("dav") {
            @Override
            public boolean checkCredentials(String user, String password) {
                return user.equals("joe") && password.equals("secret");
            }
        });
        server.start();
        return server;
    }

    private static void dav(File root, HttpExchange exchange) throws Exception {
        // getPath() decodes escapes, so "/my%20docs/a.txt" maps to the folder "my docs" under
        // root.
        String path = exchange.getRequestURI().getPath();
        File file = new File(root, path);
        // An empty body means no response body; see the -1 length below.
        byte[] body = new byte[0];
        int status;
        switch (exchange.getRequestMethod()) {
            case "PROPFIND":
                // For /in with Depth 1 the reply lists /in/ and then /in/x.txt; with Depth 0 or no
                // Depth header only the resource itself is listed.
                if (!file.exists()) {
                    status = 404;
                    break;
                }
                StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><D:multistatus xmlns:D=\"DAV:\">");
                propfind(xml, file, path);
                File[] children = file.listFiles();
                if (children != null && "1".equals(exchange.getRequestHeaders().getFirst("Depth"))) {
                    // A "/" is added only when path lacks one, so child hrefs never get a double
                    // slash.
                    for (File child : children) propfind(xml, child, (path.endsWith("/") ? path : path + "/") + child.getName());
                }
                body = xml.append("</D:multistatus>").toString().getBytes(StandardCharsets.UTF_8);
                status = 207;
                break;
            case "GET":
                // Only regular files are served; a folder gets 404.
                status = file.isFile() ? 200 : 404;
                if (file.isFile()) body = Files.readAllBytes(file.toPath());
                break;
            case "PUT":
                // Creates or overwrites the file; a missing parent folder makes Files.write throw,
                // which the context turns into a 500.
                Files.write(file.toPath(), exchange.getRequestBody().readAllBytes());
                status = 201;
                break;
            case "DELETE":
                status = file.exists() ? 204 : 404;
                // Reverse order puts "sub/new/c.txt" before "sub/new" and "sub/new" before "sub",
                // so each folder is empty by the time it is deleted.
                if (file.exists()) Files.walk(file.toPath()).sorted(Collections.reverseOrder()).forEach(p -> p.toFile().delete());
                break;
            case "MKCOL":
                // mkdir returns false if the folder exists or its parent is missing, and both
                // cases give 405.
                status = file.mkdir() ? 201 : 405;
                break;
            case "MOVE":
                // Destination holds a full URL; only its decoded path is used, mapped under root.
                File target = new File(root, URI.create(exchange.getRequestHeaders().getFirst("Destination")).getPath());
                // An existing target gives 412, so nothing is overwritten; a failed rename gives
                // 409.
                status = target.exists() ? 412 : file.renameTo(target) ? 201 : 409;
                break;
            default:
                status = 405;
        }
        // -1 tells HttpServer that no body follows; otherwise the exact length is sent before the
        // bytes.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
    }

    private static void propfind(StringBuilder xml, File file, String path) throws Exception {
        // Folders get a trailing "/" and the URI constructor escapes the path, so "/my docs"
        // becomes "/my%20docs/"; each entry also carries its length and its modification time in
        // RFC 1123 format, in UTC.
        String href = new URI(null, null, file.isDirectory() && !path.endsWith("/") ? path + "/" : path, null).toASCIIString();
        xml.append("<D:response><D:href>").append(href).append("</D:href><D:propstat><D:prop><D:resourcetype>")
                .append(file.isDirectory() ? "<D:collection/>" : "").append("</D:resourcetype><D:getcontentlength>")
                .append(file.length()).append("</D:getcontentlength><D:getlastmodified>")
                .append(DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(file.lastModified()).atOffset(ZoneOffset.UTC)))
                .append("</D:getlastmodified></D:prop><D:status>HTTP/1.1 200 OK</D:status></D:propstat></D:response>");
    }

    @Test
    public void webDavShare() throws Exception {
        File root = tmp.newFolder("dav");
        HttpServer server = davServer(root, false);
        try {
            // The space in "my docs" makes the client escape request paths and the server escape
            // hrefs.
            exercise(share(3, false, server.getAddress().getPort(), "my docs", "joe", "secret"), new File(root, "my docs"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void webDavOverHttpsWhenSecure() throws Exception {
        File root = tmp.newFolder("davs");
        write(new File(root, "in/x.txt"), "x");
        HttpServer server = davServer(root, true);
        // the device trusts the server's certificate
        SSLContext platform = SSLContext.getDefault();
        KeyStore ks = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(keystore())) {
            ks.load(in, "secret".toCharArray());
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext trusting = SSLContext.getInstance("TLS");
        // Trust managers built from the server's own keystore, so its self-signed certificate is
        // accepted by clients that use the default context.
        trusting.init(null, tmf.getTrustManagers(), null);
        SSLContext.setDefault(trusting);
        try {
            NetFolder nf = share(3, true, server.getAddress().getPort(), "in", "joe", "secret");
            assertTrue(FileFactory.fromNet(nf).canAccess());
            ExplorerFile[] list = FileFactory.fromNet(nf).listFiles(null);
            assertEquals(1, list.length);
            try (InputStream in = list[0].openStream()) {
                assertEquals("x", new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } finally {
            // Restored before the server stops, so the trusting context is never left behind when
            // a test fails.
            SSLContext.setDefault(platform);
            server.stop(0);
        }
    }
}
