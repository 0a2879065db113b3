/*
 * Text element that stores a string and its length, fixed at construction; a null string throws.
 */
package app.util;

public class TextWithLength implements TextElement
{
    public final int length;
    public final String text;

    public TextWithLength(final String s) {
        this.length = s.length();
        this.text = s;
    }
}
