/*
 * Requests are served one at a time from an in-memory table of entries keyed by id, with each
 * file's contents on disk under its id; ids are counters such as id1, unlike the opaque ids Drive
 * issues.
 */
package app.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Stands in for the Google Drive API v3 (www.googleapis.com), which can't be reached here: an HTTP
 * server on 127.0.0.1 that keeps file contents in a local folder (one file per id) and answers the
 * requests GoogleDriveFile makes: files list (q = "'id' in parents [and name = '...'] and
 * trashed = false", paged), files get (+ alt=media, also under download/), create, multipart upload, update (name,
 * addParents/removeParents, also as POST with X-HTTP-Method-Override), delete, about storageQuota.
 * Request bodies may be gzipped. Requests without a bearer token get 401. Point the client at
 * {@link #rootUrl()}.
 */
public final class DriveStandIn {
    /** Entries per list page, so that longer listings need the next page token. */
    public static final int PAGE = 2;
    /**
     * This fixed limit is reported for every account, whereas Drive reports the account's own
     * limit, or none when storage is unlimited.
     */
    public static final long LIMIT = 1024L * 1024 * 1024;
    public static final String FOLDER = "application/vnd.google-apps.folder";

    public final File root;
    /** Each request served: method, path and query. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Entry> entries = new HashMap<>();
    private final HttpServer server;
    private int nextId = 1;

    private static final class Entry {
        String id, name, mimeType;
        List<String> parents = new ArrayList<>();
        long created = System.currentTimeMillis(), modified = created;
    }

    public DriveStandIn(File root) throws IOException {
        this.root = root;
        Entry top = new Entry();
        top.id = "root";
        top.name = "My Drive";
        top.mimeType = FOLDER;
        entries.put(top.id, top);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String rootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Stores a file (folders along the path are made), as if uploaded earlier. */
    public synchronized String put(String path, String text) throws IOException {
        String[] names = path.split("/");
        String parent = "root";
        for (int i = 0; i < names.length - 1; i++) {
            String id = child(parent, names[i]);
            parent = id != null ? id : add(names[i], FOLDER, parent).id;
        }
        Entry e = add(names[names.length - 1], "text/plain", parent);
        Files.write(new File(root, e.id).toPath(), text.getBytes(StandardCharsets.UTF_8));
        return e.id;
    }

    /** The id at a path from the root, or null. */
    public synchronized String find(String path) {
        String id = "root";
        for (String name : path.split("/")) {
            if (id == null) return null;
            id = child(id, name);
        }
        return id;
    }

    public synchronized boolean isFolder(String path) {
        String id = find(path);
        return id != null && FOLDER.equals(entries.get(id).mimeType);
    }

    public synchronized String read(String path) throws IOException {
        return new String(Files.readAllBytes(new File(root, find(path)).toPath()), StandardCharsets.UTF_8);
    }

    private String child(String parent, String name) {
        for (Entry e : entries.values()) {
            if (e.parents.contains(parent) && e.name.equals(name)) return e.id;
        }
        return null;
    }

    private Entry add(String name, String mimeType, String parent) {
        Entry e = new Entry();
        e.id = "id" + nextId++;
        e.name = name;
        e.mimeType = mimeType;
        e.parents.add(parent);
        entries.put(e.id, e);
        return e;
    }

    private long size(Entry e) {
        return new File(root, e.id).length();
    }

    /**
     * This full set of fields is sent every time because the fields parameter is never read,
     * whereas Drive v3 returns only a few basic fields unless fields asks for more.
     */
    private JsonObject json(Entry e) {
        SimpleDateFormat rfc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        rfc.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject o = new JsonObject();
        o.addProperty("kind", "drive#file");
        o.addProperty("id", e.id);
        o.addProperty("name", e.name);
        o.addProperty("mimeType", e.mimeType);
        JsonArray parents = new JsonArray();
        for (String p : e.parents) parents.add(p);
        o.add("parents", parents);
        o.addProperty("createdTime", rfc.format(new Date(e.created)));
        o.addProperty("modifiedTime", rfc.format(new Date(e.modified)));
        if (!FOLDER.equals(e.mimeType)) {
            o.addProperty("size", Long.toString(size(e)));
            int dot = e.name.lastIndexOf('.');
            if (dot != -1) o.addProperty("fileExtension", e.name.substring(dot + 1));
        }
        return o;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String override = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            if (override != null) method = override;
            String path = ex.getRequestURI().getPath();
            // the client fetches media (alt=media) under "download/"
            if (path.startsWith("/download/")) path = path.substring(9);
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            requests.add(method + " " + path + " " + query);
            byte[] body = body(ex);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            // Only the prefix is checked, so any bearer token passes, whereas Drive answers an
            // invalid or expired token with 401.
            if (auth == null || !auth.startsWith("Bearer ")) {
                error(ex, 401, "Login Required.");
                return;
            }
            // Drive requires the fields parameter for about, but this stub neither checks nor uses
            // it.
            if (path.equals("/drive/v3/about")) {
                long usage = 0;
                for (Entry e : entries.values()) if (!FOLDER.equals(e.mimeType)) usage += size(e);
                JsonObject quota = new JsonObject();
                quota.addProperty("limit", Long.toString(LIMIT));
                quota.addProperty("usage", Long.toString(usage));
                JsonObject o = new JsonObject();
                o.add("storageQuota", quota);
                send(ex, 200, o);
            } else if (path.equals("/drive/v3/files") && method.equals("GET")) {
                list(ex, query);
            } else if (path.equals("/drive/v3/files") && method.equals("POST")) {
                JsonObject meta = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                send(ex, 200, json(create(meta, null)));
            } else if (path.equals("/upload/drive/v3/files") && method.equals("POST")) {
                upload(ex, body);
            } else if (path.startsWith("/drive/v3/files/")) {
                Entry e = entries.get(path.substring("/drive/v3/files/".length()));
                if (e == null) {
                    error(ex, 404, "File not found: " + path.substring(16) + ".");
                } else if (method.equals("GET") && "media".equals(query.get("alt"))) {
                    byte[] data = Files.readAllBytes(new File(root, e.id).toPath());
                    ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
                    ex.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
                    try (OutputStream out = ex.getResponseBody()) {
                        out.write(data);
                    }
                } else if (method.equals("GET")) {
                    send(ex, 200, json(e));
                } else if (method.equals("DELETE")) {
                    delete(e);
                    ex.sendResponseHeaders(204, -1);
                    ex.close();
                } else if (method.equals("PATCH")) {
                    if (body.length > 0) {
                        JsonObject meta = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                        // Only name is taken from the body; any other metadata that Drive would
                        // update is ignored.
                        if (meta.has("name")) e.name = meta.get("name").getAsString();
                    }
                    if (query.containsKey("removeParents")) {
                        e.parents.removeAll(Arrays.asList(query.get("removeParents").split(",")));
                    }
                    if (query.containsKey("addParents")) {
                        e.parents.addAll(Arrays.asList(query.get("addParents").split(",")));
                    }
                    e.modified = System.currentTimeMillis();
                    send(ex, 200, json(e));
                } else {
                    error(ex, 405, "Method not allowed.");
                }
            } else {
                error(ex, 404, "Not found.");
            }
        } catch (RuntimeException e) {
            error(ex, 400, "Bad request: " + e);
        }
    }

    private static final Pattern IN_PARENTS = Pattern.compile("'((?:[^'\\\\]|\\\\.)*)' in parents");
    private static final Pattern NAME = Pattern.compile("name = '((?:[^'\\\\]|\\\\.)*)'");

    private static String unescape(String s) {
        return s.replaceAll("\\\\(.)", "$1");
    }

    private void list(HttpExchange ex, Map<String, String> query) throws IOException {
        String q = query.get("q");
        // Only an 'in parents' clause and a name equality clause are read; trashed and all other
        // clauses are ignored, so a query Drive would reject still gets a listing.
        Matcher parent = IN_PARENTS.matcher(q == null ? "" : q);
        Matcher name = NAME.matcher(q == null ? "" : q);
        String parentId = parent.find() ? unescape(parent.group(1)) : null;
        String wanted = name.find() ? unescape(name.group(1)) : null;
        List<Entry> found = new ArrayList<>();
        for (Entry e : entries.values()) {
            if (e.id.equals("root")) continue;
            if (parentId != null && !e.parents.contains(parentId)) continue;
            if (wanted != null && !e.name.equals(wanted)) continue;
            found.add(e);
        }
        // Entries are sorted by name whatever orderBy asks, and pageSize is ignored in favour of
        // the fixed PAGE.
        found.sort((a, b) -> a.name.compareTo(b.name));
        // Page tokens are plain offsets into this sorted list, not Drive's opaque tokens; a
        // non-numeric token throws and comes back as 400.
        int from = query.containsKey("pageToken") ? Integer.parseInt(query.get("pageToken")) : 0;
        int to = Math.min(found.size(), from + PAGE);
        JsonArray files = new JsonArray();
        for (Entry e : found.subList(from, to)) files.add(json(e));
        JsonObject o = new JsonObject();
        o.addProperty("kind", "drive#fileList");
        if (to < found.size()) o.addProperty("nextPageToken", Integer.toString(to));
        o.add("files", files);
        send(ex, 200, o);
    }

    private Entry create(JsonObject meta, byte[] content) throws IOException {
        String parent = "root";
        if (meta.has("parents")) parent = meta.getAsJsonArray("parents").get(0).getAsString();
        if (!entries.containsKey(parent)) throw new IllegalArgumentException("no parent " + parent);
        JsonElement type = meta.get("mimeType");
        // A missing name throws and comes back as 400, whereas Drive names such a file Untitled.
        Entry e = add(meta.get("name").getAsString(), type != null ? type.getAsString() : "application/octet-stream", parent);
        if (!FOLDER.equals(e.mimeType)) {
            Files.write(new File(root, e.id).toPath(), content != null ? content : new byte[0]);
        }
        return e;
    }

    /** uploadType=multipart: a multipart/related body of the JSON metadata, then the content. */
    private void upload(HttpExchange ex, byte[] body) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<byte[]> parts = new ArrayList<>();
        String mediaType = null;
        int at = indexOf(body, delimiter, 0);
        while (at != -1) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int next = indexOf(body, delimiter, start);
            if (next == -1) break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start) + 4;
            Matcher m = Pattern.compile("(?i)content-type: *([^\r;]+)")
                    .matcher(new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1));
            if (m.find()) mediaType = m.group(1).trim();
            parts.add(Arrays.copyOfRange(body, headersEnd, next - 2));
            at = next;
        }
        JsonObject meta = JsonParser.parseString(new String(parts.get(0), StandardCharsets.UTF_8)).getAsJsonObject();
        if (!meta.has("mimeType") && mediaType != null) meta.addProperty("mimeType", mediaType);
        send(ex, 200, json(create(meta, parts.get(1))));
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    private void delete(Entry e) {
        for (Entry c : new ArrayList<>(entries.values())) if (c.parents.contains(e.id)) delete(c);
        entries.remove(e.id);
        new File(root, e.id).delete();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq == -1) continue;
            map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static byte[] body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            byte[] raw = in.readAllBytes();
            if (raw.length == 0) return raw;
            in = new GZIPInputStream(new java.io.ByteArrayInputStream(raw));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void error(HttpExchange ex, int code, String message) throws IOException {
        JsonObject err = new JsonObject();
        err.addProperty("code", code);
        err.addProperty("message", message);
        JsonObject o = new JsonObject();
        o.add("error", err);
        send(ex, code, o);
    }

    private static void send(HttpExchange ex, int code, JsonObject o) throws IOException {
        byte[] data = o.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
