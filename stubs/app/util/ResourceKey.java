/*
 * Stand-in for an unidentified library key type (a named key) that AndroidVersion and
 * BestMatchRegistry name; only the members they use.
 */
package app.util;

final class ResourceKey {
    final String name;
    // The parts BestMatchRegistry scores a key by; -1 is an unset index.
    Object type;
    Object label;
    int index = -1;
    Object scope;

    ResourceKey(String name) {
        this.name = name;
    }
}
