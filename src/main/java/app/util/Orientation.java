/*
 * Five orientation values, including UNKNOWN, ANY and SQUARE besides landscape and portrait.
 */
package app.util;

public enum Orientation {
    UNKNOWN, ANY, LANDSCAPE, PORTRAIT, SQUARE
}
