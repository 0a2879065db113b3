/*
 * Public key for the XMSS^MT hash-based signature scheme, holding encoded key data and a parameter
 * set. Keys are equal only when the parameters match and the key bytes are identical, and the hash
 * mixes both. getEncoded serialises keyInfo through KeyInfoEncoder and returns null if that throws
 * IOException.
 */
package app.util;

import java.io.IOException;
import java.security.PublicKey;
import java.util.Arrays;

public final class XmssmtPublicKey implements PublicKey {

    public transient EncodedKey keyInfo;
    public transient ParamSet params;

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof XmssmtPublicKey) {
            XmssmtPublicKey other = (XmssmtPublicKey) o;
            return params.matches(other.params)
                    && Arrays.equals(keyInfo.getBytes(), other.keyInfo.getBytes());
        }
        return false;
    }

    @Override
    public final String getAlgorithm() {
        return "XMSSMT";
    }

    @Override
    public final byte[] getEncoded() {
        try {
            EncodedKey info = keyInfo;

            return KeyInfoEncoder.encode(info).getEncoded();
        } catch (IOException ex) {
            return null;
        }
    }

    @Override
    public final String getFormat() {
        return "X.509";
    }

    @Override
    public final int hashCode() {
        int paramsHash = ArrayCopier.hash(params.values);
        // The key-bytes hash is scaled by 37 before the parameter hash is added, so keys that are
        // equal hash alike.
        return ArrayCopier.hash(keyInfo.getBytes()) * 37 + paramsHash;
    }
}
