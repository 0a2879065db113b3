/*
 * Stand-in for an unidentified library type that AndroidVersion names only as a return type.
 */
package app.util;

final class Variant {
}
