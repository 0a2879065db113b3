/*
 * Reads and writes files on a WebDAV server through one sardine client for each user and password,
 * building an http or https URL from the host and the encoded remote path. Metadata comes from
 * listings, at depth 0 for the entry itself and depth 1 for a folder's children, and is copied
 * into the cached type, size and time fields. Writes go to a temporary cache file that is uploaded
 * when the stream closes. Secure connections use the platform's default TLS and check the host
 * name.
 */
package app.util;

import android.util.Log;

import com.github.sardine.DavResource;
import com.github.sardine.Sardine;
import com.github.sardine.impl.SardineImpl;

import org.apache.http.HttpHost;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.protocol.HttpContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

import lib3c.lib3c_root;

/**
 * A file or folder on a WebDAV share (NetFolder type 3): http, or https when the share is secure,
 * through sardine. A written file is kept in the cache folder and sent when its stream closes.
 */
public class WebDavShareFile extends NetShareFile {
    // one client for each user and password
    private static final HashMap<String, Sardine> clients = new HashMap<>();

    public WebDavShareFile(String path, NetFolder account) {
        super(path, account);
    }

    @Override
    protected NetShareFile sibling(String path) {
        return new WebDavShareFile(path, account);
    }

    private Sardine client() {
        String user = user();
        // Anonymous access shares the "" key; otherwise user and password joined by a newline pick
        // the client, so a changed password gets its own client.
        String key = user == null ? "" : user + "\n" + password();
        // The lock keeps two threads from building two clients for one key.
        synchronized (clients) {
            Sardine sardine = clients.get(key);
            if (sardine == null) {
                sardine = new SardineImpl(user, user == null ? null : password()) {
                    // the client's own TLS socket factory can't load beside Android's old HTTP classes
                    @Override
                    protected ConnectionSocketFactory createDefaultSecureSocketFactory() {
                        return new TlsSockets();
                    }
                };
                clients.put(key, sardine);
            }
            return sardine;
        }
    }

    /** The http(s) URL of this file, each name encoded; folders end with "/". */
    private String url(boolean folder) {
        // A "davs" scheme selects https; any other scheme uses http.
        StringBuilder url = new StringBuilder(scheme.equals("davs") ? "https://" : "http://").append(host);
        try {
            for (String name : remotePath.split("/")) {
                if (!name.isEmpty()) url.append('/').append(URLEncoder.encode(name, "UTF-8").replace("+", "%20"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return folder || remotePath.isEmpty() ? url.append('/').toString() : url.toString();
    }

    private void set(DavResource resource) {
        // Type 2 marks a folder and 3 a file; the size is kept only for a file whose server sent a
        // length, and the time only when given.
        fileType = resource.isDirectory() ? 2 : 3;
        if (!resource.isDirectory() && resource.getContentLength() != null) cachedSize = resource.getContentLength();
        if (resource.getModified() != null) cachedModified = resource.getModified().getTime();
    }

    @Override
    protected boolean stat() {
        try {
            // Depth 0 asks for this entry alone; the trailing slash follows the type already
            // known, so a folder keeps its "/" form.
            List<DavResource> found = client().list(url(fileType == 2), 0);
            // An empty answer means no such entry and is reported like an unreachable server.
            if (found.isEmpty()) return false;
            set(found.get(0));
            return true;
        } catch (IOException e) {
            Log.w("3c.files", "Cannot reach " + path + ": " + e.getMessage());
            return false;
        }
    }

    @Override
    public ExplorerFile[] listFiles(FileEntryFilter filter) {
        ArrayList<ExplorerFile> result = new ArrayList<>();
        try {
            List<DavResource> resources = client().list(url(true), 1);
            // the first entry is the folder itself
            for (DavResource resource : resources.subList(Math.min(1, resources.size()), resources.size())) {
                // Each child gets its path under this folder and its metadata at once, so no
                // further request is made for it.
                WebDavShareFile item = new WebDavShareFile(PathUtils.combinePath(path, resource.getName()), account);
                item.set(resource);
                if (filter == null || filter.accept(item, null)) result.add(item);
            }
        } catch (IOException e) {
            Log.w("3c.files", "Cannot list " + path + ": " + e.getMessage());
            if (filter != null) filter.onError(e.getMessage());
            // A failed listing returns null, not an empty array, after the filter hears the
            // message.
            return null;
        }
        return result.toArray(new ExplorerFile[0]);
    }

    @Override
    public InputStream openStream() {
        try {
            return client().get(url(false));
        } catch (IOException e) {
            Log.w("3c.files", "Cannot read " + path + ": " + e.getMessage());
            return null;
        }
    }

    @Override
    public OutputStream openOutputStream() {
        try {
            // The data is gathered in a temporary file in the app cache, because the upload sends
            // a whole file.
            final File temp = File.createTempFile("dav", null, lib3c_root.getContext().getCacheDir());
            // The cached size is set to -1 while the new content is pending.
            cachedSize = -1;
            return new FilterOutputStream(new FileOutputStream(temp)) {
                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    // Passes the whole block on at once; FilterOutputStream would otherwise write
                    // it one byte at a time.
                    out.write(b, off, len);
                }

                @Override
                public void close() throws IOException {
                    try {
                        // The local file is closed before the upload so every written byte is in
                        // it; the finally deletes it whether or not the upload succeeds, and a
                        // failed upload comes out as the IOException of close.
                        super.close();
                        client().put(url(false), temp, null);
                    } finally {
                        temp.delete();
                    }
                }
            };
        } catch (IOException e) {
            Log.w("3c.files", "Cannot write " + path + ": " + e.getMessage());
            return null;
        }
    }

    @Override
    public boolean delete() {
        try {
            client().delete(url(isFolder()));
            return true;
        } catch (IOException e) {
            Log.w("3c.files", "Cannot delete " + path + ": " + e.getMessage());
            return false;
        }
    }

    @Override
    public boolean makeDirectory(boolean recursive) {
        try {
            if (recursive) {
                ExplorerFile parent = getParent();
                // With recursive, missing parents are made first, each asking for its own parent
                // in turn, so the chain is built from the top down.
                if (parent != null && !parent.exists()) parent.makeDirectory(true);
            }
            client().createDirectory(url(true));
            // After a successful create the object counts as a folder without another stat.
            fileType = 2;
            return true;
        } catch (IOException e) {
            Log.w("3c.files", "Cannot make " + path + ": " + e.getMessage());
            return false;
        }
    }

    @Override
    public boolean moveTo(ExplorerFile destination) {
        // Only a WebDAV destination on the same host can be reached by one server-side move;
        // anything else returns false.
        if (!(destination instanceof WebDavShareFile) || !((WebDavShareFile) destination).host.equals(host)) return false;
        try {
            boolean folder = isFolder();
            // Both URLs use this file's folder form, and false asks the server not to overwrite an
            // existing destination.
            client().move(url(folder), ((WebDavShareFile) destination).url(folder), false);
            return true;
        } catch (IOException e) {
            Log.w("3c.files", "Cannot rename " + path + ": " + e.getMessage());
            return false;
        }
    }

    /** TLS sockets of the platform's default trust, checking the server's name during the handshake. */
    private static final class TlsSockets implements LayeredConnectionSocketFactory {
        @Override
        public Socket createSocket(HttpContext context) {
            return new Socket();
        }

        @Override
        public Socket connectSocket(int timeout, Socket socket, HttpHost host, InetSocketAddress remote, InetSocketAddress local, HttpContext context) throws IOException {
            if (socket == null) socket = new Socket();
            if (local != null) socket.bind(local);
            socket.connect(remote, timeout);
            // The host name, not the resolved address, is passed on so the certificate can be
            // checked against it.
            return createLayeredSocket(socket, host.getHostName(), remote.getPort(), context);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
            SSLContext ssl;
            try {
                ssl = SSLContext.getDefault();
            } catch (Exception e) {
                throw new IOException(e);
            }
            // true makes closing the TLS socket close the underlying one too.
            SSLSocket tls = (SSLSocket) ssl.getSocketFactory().createSocket(socket, target, port, true);
            SSLParameters parameters = tls.getSSLParameters();
            // "HTTPS" endpoint identification makes the handshake fail when the certificate does
            // not match the target name.
            parameters.setEndpointIdentificationAlgorithm("HTTPS");
            tls.setSSLParameters(parameters);
            // The handshake runs here, so certificate and name failures come out as an IOException
            // of the connect.
            tls.startHandshake();
            return tls;
        }
    }
}
