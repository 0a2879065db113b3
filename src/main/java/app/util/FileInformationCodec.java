/*
 * Keeps two static registries that map file-information classes to encoder and decoder objects.
 * Both are filled once in the static initializer, and decoderFor looks a decoder up, reporting
 * unsupported classes through ErrorReporter. Several codecs serve both directions and are stored
 * in both maps. Two helpers read a fixed-layout response, keeping only its end-of-file value, and
 * write a record made of a name and its length.
 */
package app.util;

import java.util.HashMap;

public abstract class FileInformationCodec {
   public static final HashMap fileInfoEncoders = new HashMap();
   public static final HashMap fileInfoDecoders = new HashMap();

   /**
    * Fields are read in their fixed order to advance the buffer. Only the 64-bit end-of-file value
    * is kept; the others are discarded.
    */
   public static FileStandardInfo parseCreateResponse(DataBuffer in) throws DataBufferException {
      in.endianness.readLong(in);
      long endOfFile = in.endianness.readUInt64(in);
      in.endianness.readUInt32(in);
      in.readBoolean();
      in.readBoolean();
      in.skip(2);
      FileStandardInfo info = new FileStandardInfo();
      info.endOfFile = endOfFile;
      return info;
   }

   public static InfoDecoder decoderFor(Class klass) {
      InfoDecoder enc = (InfoDecoder)fileInfoDecoders.get(klass);
      if (enc != null) {
         return enc;
      } else {
         // If ErrorReporter.fail returns normally, the caller gets null.
         ErrorReporter.fail(klass, "FileInformationClass not supported - ");
         return null;
      }
   }

   public static void encodeFileInfo(TextWithLength newName, com.hierynomus.smb.a out) {
      out.f((byte)0);
      out.i(7, new byte[7]);
      out.m(0L);
      // The length passed is the char count times two, e.g. a 5-char name gives 10. The bytes
      // written come from encoding with TextCharsets.nameCharset.
      out.l((long)newName.length * 2L);
      byte[] targetArr = newName.text.getBytes(TextCharsets.nameCharset);
      out.i(targetArr.length, targetArr);
   }

   static {
      // Each decoder and encoder is built with its own index number. The same number can appear
      // for different classes and maps, e.g. 2 for FileBasicInfo, FileStandardInfo and
      // FileDispositionInfo, as separate objects.
      fileInfoDecoders.put(FileAccessInfo.class, new IndexedDecoder(9));
      fileInfoDecoders.put(FileAlignmentInfo.class, new IndexedDecoder(10));
      fileInfoDecoders.put(FileAllInfo.class, new IndexedDecoder(11));
      // A single IndexedCodec instance goes into both maps, so lookups in either direction return
      // the same object.
      IndexedCodec allocationCodec = new IndexedCodec(1);
      fileInfoDecoders.put(FileAllocationInfo.class, allocationCodec);
      fileInfoEncoders.put(FileAllocationInfo.class, allocationCodec);
      IndexedCodec basicCodec = new IndexedCodec(2);
      fileInfoDecoders.put(FileBasicInfo.class, basicCodec);
      fileInfoEncoders.put(FileBasicInfo.class, basicCodec);
      fileInfoEncoders.put(FileDispositionInfo.class, new IndexedEncoder(2));
      fileInfoDecoders.put(FileEaInfo.class, new IndexedDecoder(12));
      fileInfoDecoders.put(FileStreamInfo.class, new IndexedDecoder(13));
      fileInfoEncoders.put(FileEndOfFileInfo.class, new IndexedEncoder(3));
      fileInfoDecoders.put(FileInternalInfo.class, new IndexedDecoder(0));
      IndexedCodec modeCodec = new IndexedCodec(0);
      fileInfoDecoders.put(FileModeInfo.class, modeCodec);
      fileInfoEncoders.put(FileModeInfo.class, modeCodec);
      fileInfoDecoders.put(FilePositionInfo.class, new IndexedDecoder(1));
      fileInfoDecoders.put(FileStandardInfo.class, new IndexedDecoder(2));
      fileInfoDecoders.put(FileBothDirectoryInfo.class, new IndexedDecoder(3));
      fileInfoDecoders.put(FileDirectoryInfo.class, new IndexedDecoder(4));
      fileInfoDecoders.put(FileFullDirectoryInfo.class, new IndexedDecoder(5));
      fileInfoDecoders.put(FileIdBothDirectoryInfo.class, new IndexedDecoder(6));
      fileInfoDecoders.put(FileIdFullDirectoryInfo.class, new IndexedDecoder(7));
      fileInfoDecoders.put(FileNamesInfo.class, new IndexedDecoder(8));
      fileInfoEncoders.put(TextWithLength.class, new IndexedEncoder(0));
      fileInfoEncoders.put(FileLinkInfo.class, new IndexedEncoder(1));
   }
}
