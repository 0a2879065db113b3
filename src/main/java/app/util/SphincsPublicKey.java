/*
 * SPHINCS+ public key whose equality and hash come from the encoded key bytes in keyData, and
 * whose encoding comes from KeyInfoEncoder.
 */
package app.util;

import java.io.IOException;
import java.security.Key;
import java.security.PublicKey;
import java.util.Arrays;

/**
 * Public key that uses the SPHINCS scheme for key operations.
 */
public final class SphincsPublicKey implements PublicKey, Key {

    /**
     * Holder for the public key & parameters.
     */
    public transient SphincsKeyHolder keyHolder;

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }

        if (!(other instanceof SphincsPublicKey)) {
            return false;
        }

        SphincsPublicKey otherKey = ((SphincsPublicKey)other);

        KeyData keyData = keyHolder.keyData;
        // Both sides compare only the bytes copyRange takes from encoded up to keyData.length, and
        // Arrays.equals compares their contents.
        final byte[] thisKey = ArrayCopier.copyRange(keyData.encoded, keyData.length);

        keyData = otherKey.keyHolder.keyData;
        final byte[] otherKey2 = ArrayCopier.copyRange(keyData.encoded, keyData.length);

        return Arrays.equals(thisKey, otherKey2);
    }

    @Override
    public String getAlgorithm() {
        return "SPHINCS+-".concat(ParameterNames.name(((ParameterSet)keyHolder.params).parameterSet));
    }

    @Override
    public byte[] getEncoded() {
        try {
          byte[] keyInfoBytes = KeyInfoEncoder.encode(keyHolder).getEncoded();

          return keyInfoBytes;
        } catch (IOException e) {
          // An encoding failure returns null instead of throwing, so callers must handle a null
          // result.
          return null;
        }
    }

    @Override
    public String getFormat() {
        return "X.509";
    }

    @Override
    public int hashCode() {
        KeyData keyData = keyHolder.keyData;
        // Hashes the same byte range that equals compares, so equal keys get equal hashes.
        return ArrayCopier.hash(ArrayCopier.copyRange(keyData.encoded, keyData.length));
    }
}
