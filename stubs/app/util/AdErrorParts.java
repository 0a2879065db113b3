/*
 * Stand-in for the mobile ads SDK's error base class and its enum-ordinal helper, as
 * FullScreenContentError uses them; the ad that AdPresentTask shows and the flag client
 * ConsentParams reads through. No ads here.
 */
package app.util;

abstract class AdError {
}

final class EnumSupport {
    static int ordinal(int code) {
        return code - 1;
    }
}

interface AdSource {
}

final class ConsentBase {
}
