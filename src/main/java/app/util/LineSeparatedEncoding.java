/*
 * Wraps another EncodingBase so that encoded text carries newline separators. Encoding writes
 * through a SeparatorAppendable. Decoding strips newlines first. Padding trimming and decoded size
 * go straight to the wrapped encoding.
 */
package app.util;

import java.io.IOException;
import java.math.RoundingMode;

public final class LineSeparatedEncoding extends EncodingBase {
    public final EncodingBase encoding;

    public LineSeparatedEncoding(EncodingBase encoding) {
        this.encoding = encoding;
    }

    @Override
    public final void encodeTo(Appendable out, byte[] bytes, int off) throws IOException {
        SeparatorAppendable output = new SeparatorAppendable(out);
        encoding.encodeTo(output, bytes, off);
    }

    @Override
    public final CharSequence trimTrailingPadding(CharSequence chars) {
        return encoding.trimTrailingPadding(chars);
    }

    @Override
    public final int decodeTo(byte[] target, CharSequence chars) throws DecodingException {
        // Removes every '\n' and keeps all other characters in order, so "ab\ncd" reaches the
        // wrapped decoder as "abcd".
        StringBuilder stringBuilder = new StringBuilder(chars.length());
        for (int i = 0; i < chars.length(); i++) {
            char charAt = chars.charAt(i);
            if ("\n".indexOf(charAt) < 0) {
                stringBuilder.append(charAt);
            }
        }
        return encoding.decodeTo(target, stringBuilder);
    }

    @Override
    public final int maxDecodedSize(int chars) {
        return encoding.maxDecodedSize(chars);
    }

    @Override
    public final int maxEncodedSize(int bytes) {
        int encodedChars = encoding.maxEncodedSize(bytes);
        // Adds one character per 64 beyond the first: 130 chars give 130 + floor(129/64) = 132. 64
        // chars give 64 + 0 = 64. 0 chars give 0, since max(0, -1) is 0.
        return encodedChars + MathUtils.divide(Math.max(0, encodedChars - 1), 64, RoundingMode.FLOOR);
    }

    @Override
    public final String toString() {
        return encoding + ".withSeparator(\"\n\", 64)";
    }
}
