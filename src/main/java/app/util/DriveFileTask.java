package app.util;

import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;

import java.util.concurrent.Callable;

/**
 * One Drive request about a file, chosen by kind:
 * 0 content stream, 1 lookup by name (FileList), 2 children (FileList), 3 modified time (File),
 * 4 lookup by name with modified times (List of File), 5 parents (File), 6 delete,
 * 7 fills driveMimeType, 8 lookup by name with mime types (FileList), 9 fills cachedSize,
 * 10 lookup by name with sizes (FileList), 11 the file (File).
 */
public class DriveFileTask implements Callable<Object> {
    private static final String CHILD_FIELDS =
            "nextPageToken,files(id,name,mimeType,size,modifiedTime,createdTime,fileExtension)";
    private final GoogleDriveFile file;
    private final int kind;

    public DriveFileTask(GoogleDriveFile file, int kind) {
        this.file = file;
        this.kind = kind;
    }

    @Override
    public Object call() throws Exception {
        Drive.Files files = GoogleDriveFile.driveService.files();
        switch (kind) {
            case 0:
                return files.get(file.fileId).executeMediaAsInputStream();
            case 1:
                return files.list().setQ(file.buildQuery()).setFields("files(id)").execute();
            case 2:
                // All pages are joined into the first one
                FileList list = null;
                String token = null;
                do {
                    FileList page = files.list().setQ("'" + file.fileId + "' in parents and trashed = false")
                            .setFields(CHILD_FIELDS).setPageSize(1000).setPageToken(token).execute();
                    if (list == null) list = page;
                    else list.getFiles().addAll(page.getFiles());
                    token = page.getNextPageToken();
                } while (token != null);
                return list;
            case 3:
                return files.get(file.fileId).setFields("modifiedTime").execute();
            case 4:
                return files.list().setQ(file.buildQuery()).setFields("files(id,modifiedTime)").execute().getFiles();
            case 5:
                return files.get(file.fileId).setFields("parents").execute();
            case 6:
                return files.delete(file.fileId).execute();
            case 7:
                file.driveMimeType = files.get(file.fileId).setFields("mimeType").execute().getMimeType();
                return file.driveMimeType;
            case 8:
                return files.list().setQ(file.buildQuery()).setFields("files(id,mimeType)").execute();
            case 9:
                Long size = files.get(file.fileId).setFields("size").execute().getSize();
                if (size != null) file.cachedSize = size;
                return size;
            case 10:
                return files.list().setQ(file.buildQuery()).setFields("files(id,size)").execute();
            case 11:
                return files.get(file.fileId).setFields("id").execute();
        }
        return null;
    }
}
