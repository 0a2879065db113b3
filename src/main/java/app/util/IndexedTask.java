package app.util;

import java.util.concurrent.Callable;

/**
 * A Drive step with no value: 23 gives the files collection of the signed-in service.
 */
public class IndexedTask implements Callable<Object> {
    private final int kind;

    public IndexedTask(int kind) {
        this.kind = kind;
    }

    @Override
    public Object call() {
        if (kind == 23) {
            return GoogleDriveFile.driveService.files();
        }
        return null;
    }
}
