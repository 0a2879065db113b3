/*
 * Lets the explorer browse and read files inside zip, tar and gzip archives as if they were
 * folders. The constructor splits a path at the first prefix that is a file. Each query then
 * rebuilds a table of the archive's entries through readEntries, adding folders that only appear
 * in entry names. A nested archive is reached by opening the outer entry's stream, and openStream
 * returns a stream positioned at the entry.
 */
package app.util;

import android.util.Log;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * An entry inside a local archive, read only: "zip://", "tar://" or "gzip://" then the archive
 * path, then the path inside the archive. The archive may itself be an archive entry
 * ("tar://gzip:///sdcard/a.tar.gz/a.tar/file"): it is then read through that entry's stream.
 */
public class ArchiveEntryFile extends FileItem {
    /**
     * scheme picks the format and archive is the archive's own path, which may itself be another
     * archive entry. entry is the path inside the archive without leading or trailing '/', and is
     * empty for the archive's root.
     */
    public final String scheme;
    public final String archive;
    public final String entry;

    public ArchiveEntryFile(String path) {
        int ndx = path.indexOf("://");
        scheme = path.substring(0, ndx);
        String rest = path.substring(ndx + 3);
        String arch = rest;
        String inner = "";
        for (int i = rest.indexOf('/', rest.contains("://") ? rest.indexOf("://") + 4 : 1); i != -1; i = rest.indexOf('/', i + 1)) {
            if (isFile(rest.substring(0, i))) {
                arch = rest.substring(0, i);
                inner = rest.substring(i + 1);
                break;
            }
        }
        if (inner.endsWith("/")) inner = inner.substring(0, inner.length() - 1);
        archive = arch;
        entry = inner;
    }

    // A local file, or an archive entry that is a file (an archive inside an archive)
    private static boolean isFile(String path) {
        // A nested prefix counts as a file only when its archive lists it as a non-folder entry;
        // an archive's root is reported as a folder.
        if (!path.contains("://")) return new File(path).isFile();
        FileItem file = FileFactory.fromPath(path);
        long[] info = file instanceof ArchiveEntryFile ? ((ArchiveEntryFile) file).findEntry() : null;
        return info != null && info[0] == 0;
    }

    // The archive itself: a local file, or the archive entry holding it
    private FileItem archiveFile() {
        return FileFactory.fromPath(archive);
    }

    private InputStream openArchive() throws IOException {
        InputStream in = archiveFile().openStream();
        if (in == null) throw new FileNotFoundException(archive);
        return in;
    }

    public ArchiveEntryFile(String scheme, String archive, String entry) {
        this.scheme = scheme;
        this.archive = archive;
        this.entry = entry;
    }

    @Override
    public String getPath() {
        return scheme + "://" + archive + (entry.isEmpty() ? "" : "/" + entry);
    }

    @Override
    public String getName() {
        String path = entry.isEmpty() ? archive : entry;
        return path.substring(path.lastIndexOf('/') + 1);
    }

    @Override
    public ExplorerFile getParent() {
        if (entry.isEmpty()) {
            return archiveFile().getParent();
        }
        int ndx = entry.lastIndexOf('/');
        return new ArchiveEntryFile(scheme, archive, ndx == -1 ? "" : entry.substring(0, ndx));
    }

    /**
     * Reads the archive's table: entry name (no trailing '/') to {folder, size, time}
     */
    private LinkedHashMap<String, long[]> readEntries() {
        LinkedHashMap<String, long[]> entries = new LinkedHashMap<>();
        try {
            // ZipFile needs a path on the file system, so a zip inside another archive is read
            // sequentially from its stream instead.
            if (scheme.equals("zip") && archive.contains("://")) {
                ZipInputStream zip = new ZipInputStream(openArchive());
                try {
                    ZipEntry e;
                    while ((e = zip.getNextEntry()) != null) {
                        // the sizes of a streamed entry are known once it is read through
                        zip.closeEntry();
                        addEntry(entries, e.getName(), e.isDirectory(), e.getSize(), e.getTime());
                    }
                } finally {
                    zip.close();
                }
            } else if (scheme.equals("zip")) {
                ZipFile zip = new ZipFile(archive);
                try {
                    Enumeration<? extends ZipEntry> list = zip.entries();
                    while (list.hasMoreElements()) {
                        ZipEntry e = list.nextElement();
                        addEntry(entries, e.getName(), e.isDirectory(), e.getSize(), e.getTime());
                    }
                } finally {
                    zip.close();
                }
            } else if (scheme.equals("tar")) {
                TarArchiveInputStream tar = new TarArchiveInputStream(openArchive());
                try {
                    TarArchiveEntry e;
                    while ((e = tar.getNextEntry()) != null) {
                        addEntry(entries, e.getName(), e.isDirectory(), e.getSize(), e.getModTime().getTime());
                    }
                } finally {
                    tar.close();
                }
            } else {
                // A gzip holds a single stream, listed as one file named after the archive minus
                // its last extension (a.tar.gz gives a.tar), with size -1.
                String name = archiveFile().getName();
                int dot = name.lastIndexOf('.');
                addEntry(entries, dot > 0 ? name.substring(0, dot) : name, false, -1, archiveFile().lastModified());
            }
        } catch (IOException e) {
            // A read error returns the entries collected so far, possibly none, rather than
            // failing the caller.
            Log.w("app.files", "Cannot read archive " + archive + ": " + e.getMessage());
        }
        return entries;
    }

    private static void addEntry(LinkedHashMap<String, long[]> entries, String name, boolean folder, long size, long time) {
        while (name.startsWith("/")) name = name.substring(1);
        if (name.endsWith("/")) {
            folder = true;
            name = name.substring(0, name.length() - 1);
        }
        if (name.isEmpty()) return;
        entries.put(name, new long[]{folder ? 1 : 0, size, time});
        // folders only implied by their entries' names
        for (int ndx = name.lastIndexOf('/'); ndx > 0; ndx = name.lastIndexOf('/', ndx - 1)) {
            String parent = name.substring(0, ndx);
            if (entries.containsKey(parent)) break;
            entries.put(parent, new long[]{1, 0, time});
        }
    }

    private long[] findEntry() {
        // The archive's root is a folder dated like the archive; for any other entry the table is
        // read again, and null means there is no such entry.
        return entry.isEmpty() ? new long[]{1, 0, archiveFile().lastModified()} : readEntries().get(entry);
    }

    @Override
    public void getType() {
        long[] info = findEntry();
        // fileType 2 marks a folder and 3 a file; a missing entry is treated as a file.
        fileType = info != null && info[0] == 1 ? 2 : 3;
    }

    @Override
    public boolean exists() {
        return entry.isEmpty() ? isFile(archive) : findEntry() != null;
    }

    @Override
    public long length() {
        // A negative cachedSize means the size is not yet known; children made by listFiles arrive
        // with it already set.
        if (cachedSize < 0) {
            long[] info = findEntry();
            cachedSize = info != null ? info[1] : 0;
        }
        return cachedSize;
    }

    @Override
    public long lastModified() {
        long[] info = findEntry();
        return info != null ? info[2] : 0;
    }

    @Override
    public ExplorerFile[] listFiles(FileEntryFilter filter) {
        ArrayList<ExplorerFile> result = new ArrayList<>();
        String prefix = entry.isEmpty() ? "" : entry + "/";
        for (java.util.Map.Entry<String, long[]> e : readEntries().entrySet()) {
            String name = e.getKey();
            // Keeps direct children only: with entry "dir" the prefix is "dir/", so "dir/f.txt" is
            // listed and "dir/sub/g" is not.
            if (!name.startsWith(prefix) || name.indexOf('/', prefix.length()) != -1) continue;
            ArchiveEntryFile child = new ArchiveEntryFile(scheme, archive, name);
            // Type, size and time are copied from the table, so the child needs no further archive
            // read for them.
            child.fileType = e.getValue()[0] == 1 ? 2 : 3;
            child.cachedSize = e.getValue()[1];
            child.cachedModified = e.getValue()[2];
            if (filter == null || filter.accept(child, null))
                result.add(child);
        }
        return result.toArray(new ExplorerFile[0]);
    }

    @Override
    public boolean isLocal() {
        return true;
    }

    @Override
    public boolean requiresRoot() {
        return !archiveFile().canRead();
    }

    @Override
    public boolean canRead() {
        return archiveFile().canRead();
    }

    @Override
    public InputStream openStream() {
        try {
            if (scheme.equals("zip") && archive.contains("://")) {
                ZipInputStream zip = new ZipInputStream(openArchive());
                ZipEntry e;
                while ((e = zip.getNextEntry()) != null) {
                    // Returns the ZipInputStream itself, positioned at the entry. Reads stop at
                    // the entry's end, and closing it closes the whole chain.
                    if (e.getName().replaceFirst("^/+", "").equals(entry)) return zip;
                }
                zip.close();
                return null;
            }
            if (scheme.equals("zip")) {
                final ZipFile zip = new ZipFile(archive);
                ZipEntry e = zip.getEntry(entry);
                if (e == null) {
                    zip.close();
                    return null;
                }
                // Wraps the entry stream so that closing it also closes the ZipFile it came from.
                return new FilterInputStream(zip.getInputStream(e)) {
                    @Override
                    public void close() throws IOException {
                        super.close();
                        zip.close();
                    }
                };
            }
            if (scheme.equals("tar")) {
                TarArchiveInputStream tar = new TarArchiveInputStream(openArchive());
                TarArchiveEntry e;
                while ((e = tar.getNextEntry()) != null) {
                    String name = e.getName();
                    while (name.startsWith("/")) name = name.substring(1);
                    // As with a streamed zip, the tar stream is returned positioned at the entry
                    // and reads only that entry's bytes.
                    if (name.equals(entry)) return tar;
                }
                tar.close();
                return null;
            }
            // For gzip the entry name plays no part: the whole archive is decompressed.
            return new GZIPInputStream(openArchive());
        } catch (IOException e) {
            Log.w("app.files", "Cannot read " + getPath() + ": " + e.getMessage());
            return null;
        }
    }
}
