/*
 * Groups a key type with four byte arrays, passing each through ArrayCopier.copy when constructed;
 * the superclass is given the key type and true.
 */
package app.util;

public final class KeyMaterial extends KeyParametersBase {

    public final byte[] keyBytes;

    public final byte[] ivBytes;

    public final byte[] aadBytes;

    public final byte[] tagBytes;

    public KeyMaterial(KeyType keyType, byte[] key, byte[] iv, byte[] aad, byte[] tag) {
        super(keyType, true);
        this.keyBytes = ArrayCopier.copy(key);
        this.ivBytes = ArrayCopier.copy(iv);
        this.aadBytes = ArrayCopier.copy(aad);
        this.tagBytes = ArrayCopier.copy(tag);
    }
}
