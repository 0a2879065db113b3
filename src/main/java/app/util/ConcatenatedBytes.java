/*
 * Holds three optional byte arrays and joins them into one encoded array in prefix, body, suffix
 * order.
 */
package app.util;

public final class ConcatenatedBytes extends KeyParametersBase {
    public byte[] prefix;
    public byte[] body;
    public byte[] suffix;

    public final byte[] getEncoded() {
        byte[] prefix = this.prefix;
        byte[] body = this.body;
        byte[] suffix = this.suffix;
        // A null part is dropped by joining the other two through ArrayCopier.concat.
        if (prefix == null) {
            return ArrayCopier.concat(body, suffix);
        }
        if (body == null) {
            return ArrayCopier.concat(prefix, suffix);
        }
        if (suffix == null) {
            return ArrayCopier.concat(prefix, body);
        }
        // Example: a 2-byte prefix, 3-byte body and 1-byte suffix give 6 bytes, with the body
        // copied at offset 2 and the suffix at offset 5.
        byte[] result = new byte[prefix.length + body.length + suffix.length];
        System.arraycopy(prefix, 0, result, 0, prefix.length);
        int length = prefix.length;
        System.arraycopy(body, 0, result, length, body.length);
        System.arraycopy(suffix, 0, result, length + body.length, suffix.length);
        return result;
    }

    public ConcatenatedBytes(Object source, boolean flag) {
        super(source, flag);
    }
}
