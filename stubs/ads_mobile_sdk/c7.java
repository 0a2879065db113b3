/* Stand-in for an obfuscated class of the mobile ads SDK (Play Core's ByteBufferDataSource) that AndroidVersion names. */
package ads_mobile_sdk;

import app.util.DigestableSource;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public final class c7 implements DigestableSource {
    private final ByteBuffer buf;
    public c7(ByteBuffer buf) {
        this.buf = buf.slice();
    }
    @Override
    public long size() {
        return buf.capacity();
    }
    @Override
    public void feedDigests(MessageDigest[] digests, long offset, int size) {
        ByteBuffer region = buf.duplicate();
        for (MessageDigest digest : digests) {
            region.limit((int) offset + size).position((int) offset);
            digest.update(region);
        }
    }
}
