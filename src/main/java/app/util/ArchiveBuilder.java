package app.util;

import java.io.OutputStream;
import java.util.ArrayList;

/**
 * What ArchiveWriter.write packs: files and folders included, those excluded, and where the zip
 * goes (output stream, else the document, else the target file).
 */
public class ArchiveBuilder {
    public ArrayList<ExplorerFile> includes;
    public ArrayList<ExplorerFile> excludes;
    public SafDocumentFile document;
    public OutputStream output;
    public ExplorerFile target;

    public ArchiveBuilder(ExplorerFile target) {
        this.target = target;
        this.includes = new ArrayList<>();
        this.excludes = new ArrayList<>();
    }

    /**
     * The lists and the output are set by the caller
     */
    public ArchiveBuilder(int capacity, boolean unused) {
    }

    public void include(ExplorerFile file) {
        includes.add(file);
    }

    public void exclude(ExplorerFile file) {
        excludes.add(file);
    }
}
