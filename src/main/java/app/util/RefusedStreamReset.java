/*
 * Listener that rejects every incoming stream by closing it with REFUSED_STREAM.
 */
package app.util;

public final class RefusedStreamReset extends ConnectionListener {
    /** {@inheritDoc} */
    @Override
    public final void onIncomingStream(StreamChannel stream) {
        stream.closeWith(StreamErrorCode.REFUSED_STREAM, null);
    }
}
