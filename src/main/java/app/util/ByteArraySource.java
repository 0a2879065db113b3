/*
 * Parameter object that stores message bytes, obtained through ArrayCopier.copy, next to the
 * domain parameters it hands to its base.
 */
package app.util;

final public
class ByteArraySource extends KeyParametersBase {
    public final byte[] data;

    public ByteArraySource(DomainParams params, byte[] message) {
        super(params, false);

        this.data = ArrayCopier.copy(message);
    }
}
