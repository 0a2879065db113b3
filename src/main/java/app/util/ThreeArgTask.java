package app.util;

import java.util.concurrent.Callable;

/**
 * A Drive step on three values: 10 moves the first file into the parent of the second, removing the
 * old parents listed (comma-joined) in the third.
 */
public class ThreeArgTask implements Callable<Object> {
    private final int kind;
    private final Object first;
    private final Object second;
    private final StringBuilder third;

    public ThreeArgTask(int kind, Object first, Object second, StringBuilder third) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public Object call() throws Exception {
        if (kind == 10) {
            return GoogleDriveFile.driveService.files().update(((GoogleDriveFile) first).fileId, null)
                    .setAddParents(((GoogleDriveFile) second).parentId)
                    .setRemoveParents(third.toString())
                    .setFields("id,parents").execute();
        }
        return null;
    }
}
