/*
 * Turns bytes into an escaped ASCII literal: named escapes for control and quote characters, the
 * byte itself for printable ASCII, and three-digit octal for anything else.
 */
package app.util;

/**
 * Escaping of bytes for the bundled message printer's text format.
 */
public final class TextFormatEscaper {
    /**
     * Bytes as a C-style escaped literal (the bundled message printer's text format).
     */
    public static String escapeBytes(ByteSequence input) {
        // The starting capacity is the input length; escapes only make the builder grow.
        StringBuilder out = new StringBuilder(input.bytes.length);
        for (byte b : input.bytes) {
            switch (b) {
                // Byte 7 is BEL, escaped as \a; byte 11 further down is VT, escaped as \v.
                case 7: out.append("\\a"); break;
                case '\b': out.append("\\b"); break;
                case '\f': out.append("\\f"); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                case '\t': out.append("\\t"); break;
                case 11: out.append("\\v"); break;
                case '\\': out.append("\\\\"); break;
                case '\'': out.append("\\'"); break;
                case '"': out.append("\\\""); break;
                default:
                    // Only 0x20 to 0x7e are copied as they are; negative bytes (0x80 and up) fall
                    // to the octal branch.
                    if (b >= 0x20 && b <= 0x7e) {
                        out.append((char) b);
                    } else {
                        // The masks keep 2, 3 and 3 bits, so sign extension does no harm: (byte)
                        // 0xE9 gives digits 3, 5 and 1, written as \351.
                        out.append('\\').append((char) ('0' + ((b >>> 6) & 3))).append((char) ('0' + ((b >>> 3) & 7))).append((char) ('0' + (b & 7)));
                    }
            }
        }
        return out.toString();
    }
}
