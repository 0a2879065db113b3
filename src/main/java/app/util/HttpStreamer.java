/*
 * Serves one file over a single HTTP/1.1 connection on its own daemon thread, which the
 * constructor starts. run reads each request into a 1 MiB buffer, and parseRequest checks the GET
 * or HEAD line and collects the headers in lower case. run then works out a full or byte-range
 * reply, positions the shared file stream and hands it to sendResponse, which writes the status
 * line, headers and body. The file stream and streamPosition persist across requests on the
 * connection, so a later range can seek or skip forward instead of reopening. Error replies go out
 * through sendError, and when the loop ends the socket and stream are closed.
 */
package app.util;

import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLDecoder;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

public final class HttpStreamer implements Runnable {
    /**
     * Fixed at construction: the file served, the MIME type sent as Content-Type, and the length
     * read once and used for every Content-Length and Content-Range.
     */
    public final ExplorerFile entry;
    public final String mimeType;
    public final long fileLength;
    /**
     * Set to null once run finishes with the connection.
     */
    public Socket socket;

    /**
     * Shared by every request on this connection; opened lazily by openStream and released by
     * closeStream, both synchronized on this object.
     */
    public InputStream stream;

    // number of bytes already read from the current stream
    public long streamPosition;

    /**
     * Starting the thread here means the connection is served as soon as the object exists; as a
     * daemon thread it does not keep the process alive.
     */
    public HttpStreamer(Socket socket, ExplorerFile streamEntry, String mime) {
        this.socket = socket;
        entry = streamEntry;
        fileLength = streamEntry.length();
        mimeType = mime;
        try {
            // Reads blocking longer than 120 seconds fail with an exception, which ends run; a
            // failure to set the timeout is ignored.
            this.socket.setSoTimeout(120_000);
        } catch (SocketException e) {

        }

        Thread thread = new Thread(this, "Http streaming " + entry.getName());
        thread.setDaemon(true);
        thread.start();
    }

    private static final String HTTP_OK = "200 OK";
    private static final String HTTP_PARTIALCONTENT = "206 Partial Content";
    private static final String HTTP_RANGE_NOT_SATISFIABLE = "416 Requested range not satisfiable";
    private static final String HTTP_NOTFOUND = "404 NOT FOUND";

    /**
     * Nulls the field afterwards so the next openStream opens a fresh stream from the start.
     */
    public final synchronized void closeStream() {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ioe) {
            }
            stream = null;
        }
    }

    /**
     * Defaults the type to text/plain and sends msg as the whole body, with no data stream.
     */
    public final void sendError(OutputStream out, String status, String msg, String mime, Properties header) {
        if (mime == null)
            mime = "text/plain";

        Log.e("3c.explorer", "Error " + status + " - " + msg);
        // the length ends the reply, so the client reads no further on the open connection
        if (header == null)
            header = new Properties();
        // Counts the bytes of msg in the platform default charset, the same charset PrintWriter
        // uses to write the body.
        header.put("Content-Length", String.valueOf(msg.getBytes().length));
        sendResponse(out, status, mime, header, null, 0, null, msg);
    }

    /**
     * Reads the request line and headers from infile, which holds only the bytes of one socket
     * read; on any problem it sends 404 and returns null, otherwise it returns GET or HEAD and
     * fills pre with the header names in lower case.
     */
    public final String parseRequest(OutputStream outS, BufferedReader infile, Properties pre) {
        ExplorerFile strmRsrc = entry;

        final String method;

        try {
            String request = infile.readLine();
            if (request == null) {
                sendError(outS, HTTP_NOTFOUND, "Syntax error, no request", null, null);
                return null;
            }

            StringTokenizer st = new StringTokenizer(request);
            if (!st.hasMoreTokens()) {
                sendError(outS, HTTP_NOTFOUND, "Syntax error, no more token", null, null);
                return null;
            }

            method = st.nextToken();

            if (!method.equals("GET") && !method.equals("HEAD")) {
                sendError(outS, HTTP_NOTFOUND, "streamer.Syntax error, unknown method: " + method, null, null);
                return null;
            }

            if (!st.hasMoreTokens()) {
                sendError(outS, HTTP_NOTFOUND, "streamer.Missing URI", null, null);
                return null;
            }

            // Every remaining token is URL-decoded and joined with a leading space; the API 33
            // branch only picks the Charset overload of decode.
            StringBuilder uri = new StringBuilder();
            while (st.hasMoreTokens()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    uri.append(" ").append(URLDecoder.decode(st.nextToken(), java.nio.charset.StandardCharsets.UTF_8));

                } else {
                    uri.append(" ").append(URLDecoder.decode(st.nextToken(), "UTF-8"));
                }
            }

            // Cuts everything from the protocol token on, e.g. GET /x%20y.mp4 HTTP/1.1 gives /x
            // y.mp4 after trimming.
            int qmi = uri.indexOf("HTTP/");
            if (qmi != -1)
                uri = new StringBuilder(uri.substring(0, qmi));


            StringBuilder resourcePath = new StringBuilder(uri.toString().trim());

            // Any path ending in the file's name is accepted, since only that one file is served.
            if (!resourcePath.toString().endsWith(strmRsrc.getName())) {
                sendError(outS, HTTP_NOTFOUND, "streamer.Wrong URI " + resourcePath + " vs " + strmRsrc.getName(), null, null);
                return null;
            }

            String line;
            // Runs to the end of the buffered request; lines without a colon, such as the blank
            // line ending the headers, are skipped, and a repeated header keeps its last value.
            while ((line = infile.readLine()) != null) {
                int p = line.indexOf(':');
                if (p < 0) {
                    continue;
                }
                final String key = line.substring(0, p).trim().toLowerCase(Locale.US);
                final String v = line.substring(p + 1).trim();
                pre.put(key, v);
            }
        } catch (IOException ioe) {
            sendError(outS, HTTP_NOTFOUND, "streamer.INTERNAL ERROR: IOException: " + ioe.getMessage(), null, null);
            return null;
        }

        try {
            infile.close();
        } catch (final IOException e) {

        }

        return method;

    }

    /**
     * Prefers the raw stream of entry and falls back to openStream only when that returns null; a
     * stream that is already open is kept.
     */
    public final synchronized void openStream() {
        if (stream == null) {
            stream = entry.openRawStream();
            if (stream == null) {
                stream = entry.openStream();
            }
        }
    }

    /**
     * headers may be null; when data is non-null, up to size bytes are copied through buff,
     * otherwise error, if any, is written as the body.
     */
    public final void sendResponse(OutputStream out, String status, String mime, Properties headers,
                              InputStream data, long size, byte[] buff, String error) {

        PrintWriter pw = new PrintWriter(out);
        pw.print("HTTP/1.1 " + status + " \r\n");

        if (mime != null) {
            pw.print("Content-Type: " + mime + "\r\n");
        }
        if (headers != null) {
            for (Enumeration e = headers.keys(); e.hasMoreElements(); ) {
                String key = (String) e.nextElement();
                String value = headers.getProperty(key);
                pw.print(key + ": " + value + "\r\n");
            }
        }

        pw.print("\r\n");
        // Pushes the header text out before the body bytes are written straight to out, so the
        // body cannot get ahead of the headers.
        pw.flush();

        int read;
        long millis;
        if (data != null) {
            millis = (new Date()).getTime();
            while (size > 0) try {
                // Each read asks for at most the bytes still owed, so the body never passes size;
                // e.g. a 100-byte range is read in one call even with a 1 MiB buffer.
                read = data.read(buff, 0, (int) Math.min(size, buff.length));

                if (read < 0)
                    break;
                else if (read == 0)
                    continue;
                // Kept in step with the stream so run knows how far a non-seekable stream has
                // moved.
                streamPosition += read;
                out.write(buff, 0, read);
                size -= read;
            } catch (Exception e) {
                String msg = e.getMessage() != null ? e.getMessage().toLowerCase() : "";
                if (msg.contains("broken pipe")) {
                    break;
                } else if (msg.contains("connection reset")) {
                    break;
                }
                break;
            }
        } else if (error != null) {
            Log.e("3c.explorer", "streamer.Error: " + error);
            pw.print(error);
            pw.flush();
        } else {
            Log.e("3c.explorer", "streamer.Error no stream!");
        }

        try {
            out.flush();
        } catch (IOException e) {
        }


    }

    @Override
    public final void run() {
        InputStream open = null;
        OutputStream os = null;

        try {
            open = socket.getInputStream();
            os = socket.getOutputStream();
            // The same 1 MiB buffer holds each incoming request and then serves as the copy buffer
            // for the body.
            byte[] buff = new byte[1048576];


            // Serves requests one after another on this connection until the client stops sending
            // or a range error breaks out.
            while (socket != null && !socket.isInputShutdown()) {
                String method;
                int read = open.read(buff, 0, buff.length);

                // End of input or an empty read ends the connection.
                if (read <= 0)
                    break;

                BufferedReader hin = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(buff, 0, read)));

                Properties pre = new Properties();

                method = parseRequest(os, hin, pre);

                // parseRequest has already answered with 404, so the loop waits for the next
                // request.
                if (method == null)
                    continue;

                openStream();

                Properties headers = new Properties();

                //Response headers
                String status = HTTP_OK;

                long startFrom = 0;
                long endAt = -1;
                long sendLen = fileLength;
                String range = pre.getProperty("range");


                // Without Range the whole file is sent as 200, and the stream is put back at byte
                // 0 by seek, or by reopening if anything has been read.
                if (range == null) {
                    headers.put("Accept-Ranges", "bytes");
                    headers.put("Content-Length", String.valueOf(sendLen));
                    headers.put("Content-Range", "bytes 0-" + (sendLen-1) + "/" + sendLen);

                    if (stream instanceof SeekableStream) {
                        ((SeekableStream) stream).seek(0);
                    } else {
                        if (streamPosition > 0) {
                            closeStream();
                            openStream();
                            streamPosition = 0;
                        }
                    }
                } else {
                    // Only the bytes= unit is understood; anything else gets 416 and ends the
                    // connection.
                    if (!range.startsWith("bytes=")) {
                        headers.put("Content-Range", "bytes */" + sendLen);
                        sendError(os, HTTP_RANGE_NOT_SATISFIABLE, "invalid range info: " + range, mimeType, headers);
                        break;
                    }

                    range = range.substring(6);

                    long currMax = sendLen - 1;

                    int minus = range.indexOf('-');

                    // With minus at 0, as in bytes=-500, nothing is parsed here, so the whole file
                    // from byte 0 is sent.
                    if (minus > 0) {
                        startFrom = AndroidVersion.parseLong(range.substring(0, minus), 0);
                        endAt = AndroidVersion.parseLong(range.substring(minus + 1), currMax);
                        currMax = endAt;
                    }

                    if (startFrom >= sendLen) {
                        headers.put("Content-Range", "bytes */" + sendLen);
                        sendError(os, HTTP_RANGE_NOT_SATISFIABLE, "Start from larger than file size " + startFrom + " > " + sendLen + " info=" + range, mimeType, headers);
                        open.close();
                        break;
                    }
                    // An end that is negative or past the file is clamped to the last byte, e.g.
                    // bytes=900-5000 on a 1000-byte file gives 900-999.
                    if (currMax < 0 || currMax > sendLen - 1) {
                        currMax = sendLen - 1;
                    }


                    // The count is inclusive: bytes=100-199 gives 100 bytes.
                    sendLen = currMax - startFrom + 1;

                    if (sendLen < 0)
                        sendLen = 0;

                    // A range covering the whole file, such as bytes=0- with the end clamped to
                    // the last byte, is answered as 200 OK.
                    if (sendLen != fileLength) {
                        status = HTTP_PARTIALCONTENT;
                    }

                    if (stream instanceof SeekableStream) {
                        ((SeekableStream) stream).seek(startFrom);
                    } else {
                        // A non-seekable stream can only move forward, so being past the start
                        // means reopening from byte zero.
                        if (streamPosition > startFrom) {
                            closeStream();
                            openStream();
                            streamPosition = 0;
                        }
                        // skip may move fewer bytes than asked: it is repeated until the start
                        while (streamPosition < startFrom) {
                            long skipped = stream.skip(startFrom - streamPosition);
                            if (skipped <= 0) break;
                            streamPosition += skipped;
                        }
                    }


                    headers.put("Content-Length", "" + sendLen);
                    // e.g. bytes 100-199/1000 for a 1000-byte file.
                    headers.put("Content-Range", "bytes " + startFrom + "-" + currMax + "/" + fileLength);
                }


                // HEAD gets the same status and headers but no body.
                boolean sendContent = method.equals("GET");

                if (sendContent) {
                    sendResponse(os, status, mimeType, headers, stream, sendLen, buff, null);
                } else {
                    sendResponse(os, status, mimeType, headers, null, 0, null, null);
                }
            }

        } catch (IOException ioe) {
            // Only timeouts and resets are logged; other I/O failures end the connection silently.
            if (ioe.getMessage() != null && (ioe.getMessage().contains("timed out") || ioe.getMessage().contains("Connection reset")))
                Log.e("3c.explorer", "streamer.Bad request from client ", ioe);
        } catch (Throwable t) {
            // Any other throwable is logged and a 500 reply is attempted; a failure while sending
            // it is only logged.
            Log.e("3c.explorer", "streamer.IOException on socket " + (socket != null ? socket.getPort() : -1) + ":" + t.getMessage(), t);
            try {
                sendError(os, "500 Internal Server Error", "SERVER INTERNAL ERROR: IOException: " + t.getMessage(), mimeType, null);
            } catch (Throwable t2) {
                Log.e("3c.explorer", "Error sending error ;)", t2);
            }
        } finally {
            if (open != null)
                try {
                    open.close();
                } catch (IOException ioe) {
                }

            if (os != null) {
                try {
                    os.close();
                } catch (IOException ioe) {
                }
            }
        }

        // Nulling the socket ends the connection for good; closeStream then releases the file
        // stream.
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ioe) {
            }
            socket = null;
        }

        closeStream();
    }

}
