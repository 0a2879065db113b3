package app.util;

import java.io.Closeable;

public interface Source extends Closeable {
    TimeoutPolicy timeout();

    long read(DataBuffer sink, long byteCount) ;
}
