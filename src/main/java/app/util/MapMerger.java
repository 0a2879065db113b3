/*
 * Merges src into dest and returns dest unchanged when src is empty. A locked dest is first
 * replaced by a new map, a writable copy when it has entries, so putAll never writes into the
 * locked map.
 */
package app.util;

public final class MapMerger {

  public static final LockableByteKeyMap merge(Object dest, Object src) {
    LockableByteKeyMap result = (LockableByteKeyMap) dest;
    LockableByteKeyMap other = (LockableByteKeyMap) src;

    if (!other.isEmpty()) {
      if (!result.mutable) {
        if (result.isEmpty()) {
          result = new LockableByteKeyMap();
        }
        else {
          result = new LockableByteKeyMap(result);
          result.mutable = true;
        }
      }
      result.checkWritable();
      if (!other.isEmpty()) {
        result.putAll(other);
      }
    }

    return result;
  }
}
