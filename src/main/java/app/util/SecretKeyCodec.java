/*
 * Wraps an encrypted block under a secret key and verifies signed blocks.
 */
package app.util;

import javax.crypto.SecretKey;

public interface SecretKeyCodec {

    EncryptedBlock wrap(EncryptedBlock encrypted,
                        SecretKey wrappingKey);

    boolean verify(SignedBlock signature,
                   SecretKey key);
}
