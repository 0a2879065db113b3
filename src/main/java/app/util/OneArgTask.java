package app.util;

import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.util.concurrent.Callable;

/**
 * A Drive step on one value: 18 creates the given File (a folder), 19 gives the files of a FileList.
 */
public class OneArgTask implements Callable<Object> {
    private final int kind;
    private final Object arg;

    public OneArgTask(int kind, Object arg) {
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public Object call() throws Exception {
        switch (kind) {
            case 18:
                return GoogleDriveFile.driveService.files().create((File) arg).setFields("id").execute();
            case 19:
                return ((FileList) arg).getFiles();
        }
        return null;
    }
}
