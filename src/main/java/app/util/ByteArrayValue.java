/*
 * Wraps a byte array from ArrayCopier.copy with the hash parameters, passing true to the base
 * constructor.
 */
package app.util;

public final class ByteArrayValue extends KeyParametersBase {
   public final byte[] data;

   public ByteArrayValue(HashParams paramsHash, byte[] data) {
      super(paramsHash, true);
      this.data = ArrayCopier.copy(data);
   }
}
