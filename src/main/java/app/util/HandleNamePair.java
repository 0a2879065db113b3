/*
 * Splits a ValuePair into a FileHandle and a String name by casting.
 */
package app.util;

public final class HandleNamePair {
   public final FileHandle handle;
   public final String name;

   public HandleNamePair(ValuePair pair) {
      this.handle = (FileHandle)pair.first;
      this.name = (String)pair.second;
   }
}
