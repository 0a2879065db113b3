/*
 * Exposes a size and a last-write time as longs.
 */
package app.util;

public interface FileStatInfo {
   long getSize();

   long getLastWriteTime();
}
