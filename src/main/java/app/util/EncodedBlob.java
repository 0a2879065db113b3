/*
 * Key parameters made of a format and a byte payload taken through ArrayCopier.copy, with false
 * passed to the base.
 */
package app.util;

public final class EncodedBlob extends KeyParametersBase {
    public final byte[] payload;

    public EncodedBlob(KeyParamsFormat format, byte[] payload) {
        super(format, false);

        this.payload = ArrayCopier.copy(payload);
    }

}
