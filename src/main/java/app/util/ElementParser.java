/*
 * Splits a header-style character buffer into elements of the form name=value;param=value,
 * separated by commas. parseElements loops over parseElement, and parseElement calls
 * parseNameValuePair once for the element and then once per parameter. Every step shares one
 * ParserCursor. parseNameValuePair always consumes the delimiter that ended a value, so callers
 * find that delimiter at cursor.pos - 1 to decide whether parameters follow or the element is
 * done. All methods are static, so INSTANCE carries no state.
 */
package app.util;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

public final class ElementParser {
    public static final ElementParser INSTANCE = new ElementParser();
    /**
     * Bit sets of character codes. TOKEN_DELIMITERS is VALUE_DELIMITERS plus 61, the code that
     * parseNameValuePair treats as the name/value separator, so a name ends at the separator or at
     * a value delimiter.
     */
    public static final BitSet TOKEN_DELIMITERS = ParserUtils.createBitSet(61, 59, 44);
    public static final BitSet VALUE_DELIMITERS = ParserUtils.createBitSet(59, 44);

    /**
     * Parses until the cursor reaches its upper bound. Only buffer is null-checked here; the
     * cursor is checked inside parseElement. Returns an empty array for empty input.
     */
    public static HeaderElement[] parseElements(final CharArrayBuffer buffer, final ParserCursor cursor) {

        Args.notNull(buffer, "Char array buffer");
        final List elements = new ArrayList();
        while (!cursor.atEnd()) {
            final HeaderElement element = parseElement(buffer, cursor);
            // Drops elements with an empty name and no value, such as the gap between two adjacent
            // commas.
            if (!element.name.isEmpty() || element.value != null) {
                elements.add(element);
            }
        }
        return (HeaderElement[])elements.toArray(new HeaderElement[elements.size()]);
    }

    /**
     * Example: "a=1; p=2, b" gives element a with value "1" and params [p=2], leaving the cursor
     * before " b". params stays null when the element's own pair ended with a comma or at the end
     * of the input.
     */
    public static HeaderElement parseElement(final CharArrayBuffer buffer, final ParserCursor cursor) {
        Args.notNull(buffer, "Char array buffer");
        Args.notNull(cursor, "Parser cursor");
        NameValuePair nvp = parseNameValuePair(buffer, cursor);
        HeaderParameter[] params = null;
        if (!cursor.atEnd()) {
            // The delimiter just consumed by parseNameValuePair; anything other than a comma means
            // parameters follow.
            final int ch = buffer.chars[cursor.pos - 1];
            if (ch != ',') {
                final int len = cursor.upperBound;
                int pos;
                int i1 = pos = cursor.pos;
                while (pos < len && ParserUtils.isWhitespace(buffer.chars[pos])) {
                    ++i1;
                    ++pos;
                }
                // Skips leading whitespace so the first parameter name does not start with a
                // blank.
                cursor.updatePos(i1);
                final List _params = new ArrayList();
                while (!cursor.atEnd()) {
                    final NameValuePair param = parseNameValuePair(buffer, cursor);
                    _params.add(param);
                    final int ch2 = buffer.chars[cursor.pos - 1];
                    // A parameter that ended with a comma closes this element; the next element
                    // starts after it.
                    if (ch2 == ',') {
                        break;
                    }
                }
                params = (HeaderParameter[])_params.toArray(new HeaderParameter[_params.size()]);
            }
        }

        return new HeaderElement(nvp.name, nvp.value, params);
    }

    /**
     * A name with no separator after it yields a null value, for example "flag;" or a name at the
     * end of the buffer. In a value, runs of whitespace collapse to one space, and only between
     * non-empty parts, so leading and trailing blanks vanish. Example: x= "a \"b\""  c ; gives the
     * value a "b" c.
     */
    public static NameValuePair parseNameValuePair(final CharArrayBuffer buffer, final ParserCursor cursor) {
        Args.notNull(buffer, "Char array buffer");
        Args.notNull(cursor, "Parser cursor");
        final int indexTo = cursor.upperBound;
        final String name = ParserUtils.parseToken(buffer, cursor, ElementParser.TOKEN_DELIMITERS);
        if (cursor.atEnd()) {
            return new NameValuePair(name, (String)null);
        }
        final int valueDelim = buffer.chars[cursor.pos];
        // Consumes the delimiter that ended the name, whatever it was.
        cursor.updatePos(cursor.pos + 1);
        if (valueDelim != 61) {
            return new NameValuePair(name, (String)null);
        }
        // The value runs until a ';' or ',' that is not inside quotes
        final StringBuilder buf = new StringBuilder();
        boolean whitespace = false;
        while (!cursor.atEnd()) {
            final char ch = buffer.chars[cursor.pos];
            if (ElementParser.VALUE_DELIMITERS != null && ElementParser.VALUE_DELIMITERS.get(ch)) {
                break;
            }
            if (ParserUtils.isWhitespace(ch)) {
                int pos;
                int i1 = pos = cursor.pos;
                while (pos < indexTo && ParserUtils.isWhitespace(buffer.chars[pos])) {
                    ++i1;
                    ++pos;
                }
                cursor.updatePos(i1);
                whitespace = true;
            }
            else {
                if (ch == '\"') {
                    // Whitespace before a quoted part becomes a single space, but only when text
                    // is already collected.
                    if (whitespace && buf.length() > 0) {
                        buf.append(' ');
                    }
                    whitespace = false;
                    if (cursor.atEnd()) {
                        continue;
                    }
                    final int cch = buffer.chars[cursor.pos];
                    if (cch != 34) {
                        continue;
                    }
                    int pos;
                    // Starts after the opening quote. A backslash keeps a following quote or
                    // backslash literally, but is itself kept before any other character. CR and
                    // LF inside quotes are dropped. An unclosed quote reads to upperBound.
                    int i2 = pos = cursor.pos + 1;
                    boolean escaped = false;
                    while (pos < indexTo) {
                        final char ch2 = buffer.chars[pos];
                        if (escaped) {
                            if (ch2 != '\"' && ch2 != '\\') {
                                buf.append('\\');
                            }
                            buf.append(ch2);
                            escaped = false;
                        }
                        else if (ch2 == '\"') {
                            // Counts the closing quote so the cursor moves past it.
                            ++i2;
                            break;
                        }
                        else if (ch2 == '\\') {
                            escaped = true;
                        }
                        else if (ch2 != '\r' && ch2 != '\n') {
                            buf.append(ch2);
                        }
                        ++i2;
                        ++pos;
                    }
                    cursor.updatePos(i2);
                    continue;
                }
                if (whitespace && buf.length() > 0) {
                    buf.append(' ');
                }
                int pos;
                int i1 = pos = cursor.pos;
                // An unquoted run stops at a value delimiter, whitespace or a quote, so the outer
                // loop can handle each of those.
                while (pos < indexTo) {
                    final char ch3 = buffer.chars[pos];
                    if ((ElementParser.VALUE_DELIMITERS == null || !ElementParser.VALUE_DELIMITERS.get(ch3)) && !ParserUtils.isWhitespace(ch3) && ch3 != '\"') {
                        ++i1;
                        buf.append(ch3);
                        ++pos;
                    }
                    else {
                        break;
                    }
                }
                cursor.updatePos(i1);
                whitespace = false;
            }
        }
        final String s2 = buf.toString();
        // Consumes the ';' or ',' that ended the value, which parseElement then reads at
        // cursor.pos - 1.
        if (!cursor.atEnd()) {
            cursor.updatePos(cursor.pos + 1);
        }
        return new NameValuePair(name, s2);
    }
}
