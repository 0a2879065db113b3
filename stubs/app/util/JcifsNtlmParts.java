/*
 * Stand-in for jcifs-ng's NTLM helpers (the UTF-16LE and OEM string encoders of Strings, and the
 * HMACT64 digest) that AndroidVersion's NTLM copy names.
 */
package app.util;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class NtlmUtils {
    static final Charset DEFAULT_CHARSET = StandardCharsets.UTF_16LE;

    static byte[] encode(String text, Charset charset) {
        return text.getBytes(charset);
    }

    // The OEM code page of the configuration; plain Latin-1 here
    static byte[] toOemBytes(Object config, String text) {
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }
}

// HMAC-MD5 as a MessageDigest
final class HmacDigest extends MessageDigest {
    private final Mac mac;

    HmacDigest(int unused, byte[] key) {
        super("HMACT64");
        try {
            mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(key, "HmacMD5"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void engineUpdate(byte input) {
        mac.update(input);
    }

    @Override
    protected void engineUpdate(byte[] input, int offset, int len) {
        mac.update(input, offset, len);
    }

    @Override
    protected byte[] engineDigest() {
        return mac.doFinal();
    }

    @Override
    protected void engineReset() {
        mac.reset();
    }
}
