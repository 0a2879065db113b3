/*
 * Readable byte stream on Okio types: read fills sink with up to byteCount bytes, governed by
 * timeout.
 */
package app.util;

import java.io.Closeable;

import okio.Buffer;
import okio.Timeout;

public interface Source extends Closeable {
    Timeout timeout();

    long read(Buffer sink, long byteCount) ;
}
