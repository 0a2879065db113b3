package app.util;

import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * A Drive step on two values: 12 renames the first file to the name of the second,
 * 13 takes the id and size of the first file from a lookup (FileList) that found it alone,
 * 14 looks up a name (second) in a folder id (first).
 */
public class TwoArgTask implements Callable<Object> {
    private final int kind;
    private final Object first;
    private final Object second;

    public TwoArgTask(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public Object call() throws Exception {
        switch (kind) {
            case 12:
                File renamed = new File().setName(((GoogleDriveFile) second).getName());
                return GoogleDriveFile.driveService.files().update(((GoogleDriveFile) first).fileId, renamed).execute();
            case 13:
                List<File> found = ((FileList) second).getFiles();
                if (found != null && found.size() == 1) {
                    GoogleDriveFile file = (GoogleDriveFile) first;
                    file.fileId = found.get(0).getId();
                    if (found.get(0).getSize() != null) file.cachedSize = found.get(0).getSize();
                }
                return null;
            case 14:
                String name = ((String) second).replace("\\", "\\\\").replace("'", "\\'");
                return GoogleDriveFile.driveService.files().list()
                        .setQ("'" + first + "' in parents and name = '" + name + "' and trashed = false")
                        .setFields("files(id)").execute();
        }
        return null;
    }
}
