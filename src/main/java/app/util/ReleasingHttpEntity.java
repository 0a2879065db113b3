/*
 * Wraps an HTTP response entity so the pooled connection behind it is handed back once the body
 * has been used. getContent wraps the stream in WatchedInputStream, with this object as its
 * ReleasableConnection. writeTo copies the body and then decides whether the connection is reused.
 * ensureConsumed and abortConnection each give the connection up once and clear the field, so
 * later calls do nothing.
 */
package app.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ReleasingHttpEntity extends EntityWrapper implements ReleasableConnection {
    public PooledConnection connection;
    /**
     * When true, writeTo drains the rest of the entity and marks the connection reusable; when
     * false, it marks it not reusable.
     */
    public final boolean reuseConnection;

    public ReleasingHttpEntity(HttpContent entity, PooledConnection connection, boolean reuseConnection) {
        super(entity);
        Args.notNull(connection, "Connection");
        this.connection = connection;
        this.reuseConnection = reuseConnection;
    }

    public final void ensureConsumed() {
        PooledConnection current = this.connection;
        if (current != null) {
            try {
                ReleasableConnection releasable = current;
                releasable.releaseConnection();
            } finally {
                // Cleared in finally, so the connection is dropped even when releasing throws, and
                // a second call finds null.
                this.connection = null;
            }
        }
    }

    @Override
    public final void abortConnection() throws IOException {
        PooledConnection current = this.connection;
        if (current != null) {
            try {
                current.abortConnection();
            } finally {
                this.connection = null;
            }
        }
    }

    @Override
    public final InputStream getContent() {
        return new WatchedInputStream(this.wrappedEntity.getContent(), this);
    }

    @Override
    public final boolean isRepeatable() {
        // The body can be streamed only once, because the connection is given up after it is
        // consumed.
        return false;
    }

    @Override
    public final void writeTo(OutputStream outputStream) throws IOException {
        super.writeTo(outputStream);
        if (this.connection != null) {
            try {
                if (this.reuseConnection) {
                    // Consuming the remainder before markReusable leaves no unread bytes of this
                    // response on the connection.
                    EntityUtils.consume(this.wrappedEntity);
                    this.connection.markReusable();
                } else {
                    this.connection.unmarkReusable();
                }
            } finally {
                ensureConsumed();
            }
        }
    }
}
