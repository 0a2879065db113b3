/*
 * Header name and value pair, both final, whose value can be parsed into header elements on
 * demand.
 */
package app.util;

import java.io.Serializable;

public final class BasicHeader
implements NameValueElement, Cloneable, Serializable {

    public static final HeaderElement[] EMPTY_HTTP_ELEMENT_ARRAY = new HeaderElement[0];

    public final String name;
    public final String value;

    public BasicHeader(String name, String value) {
        super();
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getValue() {
        return this.value;
    }

    @Override
    public HeaderElement[] getElements() {
        // The value is parsed afresh on each call by copying it into a buffer and parsing from
        // position 0 to its length; a null value gets the shared empty array instead.
        String s = this.value;
        if (s != null) {
            CharArrayBuffer buffer = new CharArrayBuffer(s.length());
            buffer.append(s);
            ParserCursor cursor = new ParserCursor(0, s.length());
            return ElementParser.parseElements(buffer, cursor);
        }
        return EMPTY_HTTP_ELEMENT_ARRAY;
    }

    public final String toString() {
        CharArrayBuffer formatNameValuePair = ParserUtils.format(null, this);
        return formatNameValuePair.toString();
    }

    public final Object clone() throws CloneNotSupportedException {
        // Object.clone copies both fields, which are final Strings, so the copy shares them.
        return super.clone();
    }
}
