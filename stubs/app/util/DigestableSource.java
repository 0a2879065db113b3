/*
 * Stand-in for Play Core's DataSource (APK signature verifier): a region fed to digests in chunks.
 */
package app.util;

import java.io.IOException;
import java.security.MessageDigest;

public interface DigestableSource {
    long size();

    void feedDigests(MessageDigest[] digests, long offset, int size) throws IOException;
}
