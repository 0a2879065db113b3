/*
 * Parses the body of an SMB2 close response, a fixed 60-byte structure. Flags, last write time and
 * end of file are kept and exposed through FileStatInfo, and other fields are read at their
 * offsets and discarded.
 */
package app.util;

import jcifs.util.Hexdump;

public final class Smb2CloseResponse extends EntryBase implements FileStatInfo {
   public static final Logger log = LoggerFactory.getLogger(Smb2CloseResponse.class);
   public int flags;
   public long lastWriteTime;
   public long endOfFile;
   public final byte[] fileId;
   public final String fileName;

   public Smb2CloseResponse(SmbConfig conn, byte[] fileId, String fileName) {
      super(conn);
      this.fileId = fileId;
      this.fileName = fileName;
   }

   @Override
   public long getSize() {
      return this.endOfFile;
   }

   @Override
   public long getLastWriteTime() {
      return this.lastWriteTime;
   }

   @Override
   public int getDataLength(int arrOffset, byte[] arr) {
      return 0;
   }

   @Override
   public int parseBody(int arrOffset, byte[] arr) throws ProtocolDecodingException {
      // The structure-size field must be exactly 60, or decoding fails.
      if (BoxIo.readUInt16(arrOffset, arr) != 60) {
         throw new ProtocolDecodingException("Expected structureSize = 60");
      } else {
         this.flags = BoxIo.readUInt16(arrOffset + 2, arr);
         // The other timestamps and fields are read at their fixed offsets only to keep the
         // layout; their values are not stored.
         BoxIo.readTime(arrOffset + 8, arr);
         BoxIo.readTime(arrOffset + 16, arr);
         this.lastWriteTime = BoxIo.readTime(arrOffset + 24, arr);
         BoxIo.readTime(arrOffset + 32, arr);
         BoxIo.readInt8(arrOffset + 40, arr);
         this.endOfFile = BoxIo.readInt8(arrOffset + 48, arr);
         BoxIo.readInt4(arrOffset + 56, arr);
         int pos = arrOffset + 60;
         if (log.isDebugEnabled()) {
            log.debug("Closed " + Hexdump.toHexString(this.fileId, 0, this.fileId.length) + " (" + this.fileName + ")");
         }

         // Always reports 60 bytes consumed.
         return pos - arrOffset;
      }
   }
}
