/*
 * Callback for I/O work: reports failure or finish, supports cancel, exposes a result.
 */
package app.util;

import java.io.IOException;

public interface CancelableCallback {
    void onError(IoFailure error, IOException exception);

    void onFinish();

    void cancel();

    Result getResult();
}
