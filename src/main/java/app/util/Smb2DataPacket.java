/*
 * Writes a fixed 8-byte body: two two-byte version values, then a zero from offset 4. The write,
 * read and data lengths are all reported as 0.
 */
package app.util;

public final class Smb2DataPacket extends Smb2RequestBase {
   public int majorVersion;
   public int minorVersion;

   public Smb2DataPacket(SmbConfig conn, byte command, String target) {
      super(conn, command, target);
   }

   @Override
   public int getWriteLength(int arrOffset, byte[] arr) {
      return 0;
   }

   @Override
   public int getReadLength(int arrOffset, byte[] arr) {
      return 0;
   }

   @Override
   public int getDataLength(int arrOffset, byte[] arr) {
      return 0;
   }

   @Override
   public int writeBody(int arrOffset, byte[] arr) {
      BoxIo.writeInt2(this.majorVersion, arrOffset, arr);
      BoxIo.writeInt2(this.minorVersion, arrOffset + 2, arr);
      BoxIo.writeInt(0L, arrOffset + 4, arr);
      // Returns 8, the number of body bytes written.
      return arrOffset + 8 - arrOffset;
   }
}
