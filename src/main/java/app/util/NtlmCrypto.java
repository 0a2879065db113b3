/*
 * Supplies the two primitives NTLM hashing needs: a DES cipher in ECB mode keyed from 7 bytes, and
 * an MD4 digest. Either lookup failure becomes an unchecked IllegalStateException.
 */
package app.util;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The DES and MD4 primitives of the NTLM code.
 */
public final class NtlmCrypto {
    // DES encryption with a 7-byte key, spread to 8 bytes of 7 key bits each
    public static Cipher getCipher(byte[] key7) {
        byte[] key = new byte[8];
        // Each output byte takes the next 7 bits of the 56-bit input, high bits first. key[0] gets
        // the top 7 bits of key7[0], and key[1] gets the lowest bit of key7[0] followed by the top
        // 6 bits of key7[1].
        key[0] = (byte) ((key7[0] >> 1) & 0xff);
        key[1] = (byte) ((((key7[0] & 0x01) << 6) | (((key7[1] & 0xff) >> 2) & 0xff)) & 0xff);
        key[2] = (byte) ((((key7[1] & 0x03) << 5) | (((key7[2] & 0xff) >> 3) & 0xff)) & 0xff);
        key[3] = (byte) ((((key7[2] & 0x07) << 4) | (((key7[3] & 0xff) >> 4) & 0xff)) & 0xff);
        key[4] = (byte) ((((key7[3] & 0x0F) << 3) | (((key7[4] & 0xff) >> 5) & 0xff)) & 0xff);
        key[5] = (byte) ((((key7[4] & 0x1F) << 2) | (((key7[5] & 0xff) >> 6) & 0xff)) & 0xff);
        key[6] = (byte) ((((key7[5] & 0x3F) << 1) | (((key7[6] & 0xff) >> 7) & 0xff)) & 0xff);
        key[7] = (byte) (key7[6] & 0x7F);
        // The shift moves the 7 key bits into the high bits and leaves the DES parity bit, the
        // lowest one, at zero.
        for (int i = 0; i < 8; i++) {
            key[i] = (byte) (key[i] << 1);
        }
        try {
            // With NoPadding, the input must be a multiple of 8 bytes.
            Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
            return cipher;
        } catch (Exception e) {
            throw new IllegalStateException("DES not available", e);
        }
    }

    public static MessageDigest getDigest() {
        try {
            return MessageDigest.getInstance("MD4");
        } catch (Exception e) {
            throw new IllegalStateException("MD4 not available", e);
        }
    }
}
