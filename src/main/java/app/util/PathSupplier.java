package app.util;

import android.net.Uri;
import android.util.Log;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;

/**
 * Work started on its own thread as soon as it is built. Modes 4 and 0: bind a Wi-Fi helper
 * service (4 the helper app's, 0 the older one), hand it to the callback, release it.
 * Mode 1: serve a file over HTTP on loopback for readers that only take a URL; result holds the
 * URL once the server listens.
 */
public final class PathSupplier extends Thread {
    public final int mode;
    public final HelperConnection connection;
    public final WorkerCallback callback;
    public final ExplorerFile file;
    public final PreviewLoader task;
    public volatile Object result;

    public PathSupplier(int mode, HelperConnection connection, WorkerCallback callback) {
        this.mode = mode;
        this.connection = connection;
        this.callback = callback;
        this.file = null;
        this.task = null;
        start();
    }

    public PathSupplier(ExplorerFile file, PreviewLoader task) {
        this.mode = 1;
        this.connection = null;
        this.callback = null;
        this.file = file;
        this.task = task;
        setDaemon(true);
        start();
    }

    @Override
    public void run() {
        try {
            if (mode == 1) {
                serve();
                return;
            }
            try {
                connection.bind();
                if (mode == 4) {
                    callback.onHelper((RemoteHelper) connection.service);
                } else {
                    callback.onLegacyHelper((LegacyRemoteHelper) connection.service);
                }
            } finally {
                connection.release();
            }
        } catch (Exception e) {
            Log.e("3c.explorer", "PathSupplier mode " + mode + " failed", e);
        }
    }

    // Each connection gets its own HttpStreamer; the server closes once none came for 10 seconds
    // or the preview task was cancelled.
    public final void serve() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        ServerSocket server = new ServerSocket(0, 4, loopback);
        try {
            server.setSoTimeout(10000);
            String host = loopback.getHostAddress();
            if (host.indexOf(':') >= 0) {
                host = "[" + host + "]";
            }
            result = "http://" + host + ":" + server.getLocalPort() + "/" + Uri.encode(file.getName());
            while (task == null || !task.task.isCancelled()) {
                new HttpStreamer(server.accept(), file, file.getMimeType2());
            }
        } catch (SocketTimeoutException e) {
            // no more readers
        } finally {
            server.close();
        }
    }
}
