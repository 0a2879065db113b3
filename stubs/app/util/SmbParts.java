/*
 * Stand-in for jcifs-ng and smbj internals that the bundled SMB copies extend or call
 * (contexts and message bases, DCE/RPC NDR parts, smbj's Share/File/Buffer and the
 * file-information types); only the members they use.
 */
package app.util;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

abstract class ContextBase {
    ContextBase(SmbConfig config) {
    }
}

class ConfigurationException extends Exception {
    ConfigurationException(String message) {
        super(message);
    }
}

class ProtocolDecodingException extends java.io.IOException {
    ProtocolDecodingException(String message) {
        super(message);
    }
}

abstract class SmbMessage {
    static int readInt2(int offset, byte[] src) {
        return BoxIo.readUInt16(offset, src);
    }
    abstract int readParameterWords(int start, byte[] buffer);
    abstract int writeBytes(int start, byte[] buffer);
    abstract int readBytes(int start, byte[] buffer);
    abstract int writeParameterWords(int start, byte[] buffer);
}

abstract class Smb2RequestBase {
    Smb2RequestBase(SmbConfig config, byte command, String target) {
    }
    abstract int getWriteLength(int offset, byte[] buffer);
    abstract int getReadLength(int offset, byte[] buffer);
    abstract int getDataLength(int offset, byte[] buffer);
    abstract int writeBody(int offset, byte[] buffer);
}

interface FileSystemInformation {
}

interface AllocationInfo {
    long getTotalSize();
}

interface BufferDecodable {
    int readFrom(byte[] buffer, int offset, int length);
}

abstract class TransactionRequest {
    String path;
    boolean useUnicode;
    byte subCommand;
    abstract int writeData(int offset, byte[] dst);
    abstract int writeParameters(byte[] dst);
    abstract int writeSetup(int offset, byte[] dst);
    int writeString(String text, byte[] dst, int offset, boolean unicode) {
        // Writes only the encoded characters, with no terminating zero and no alignment padding,
        // so the returned length is just the encoded byte count; jcifs's writeString also appends
        // a null terminator after the string.
        byte[] bytes = text.getBytes(unicode ? StandardCharsets.UTF_16LE : StandardCharsets.US_ASCII);
        System.arraycopy(bytes, 0, dst, offset, bytes.length);
        return bytes.length;
    }
}

interface SmbEncodable {
    int encode(int offset, byte[] dst);
    int size();
}

interface SmbDecodable {
    int decode(byte[] buffer, int offset, int length);
}

abstract class FileDelegate {
    FileDelegate(FileSource source) {
    }
}

final class FileSource {
}

final class TextCharsets {
    static final Charset nameCharset = StandardCharsets.UTF_16LE;
}

/** smbj's Buffer. */
abstract class DataBuffer {
    Endianness endianness;
    abstract boolean readBoolean() throws DataBufferException;
    abstract void skip(int count) throws DataBufferException;
}

interface Endianness {
    long readUInt32(DataBuffer buffer) throws DataBufferException;
    long readUInt64(DataBuffer buffer) throws DataBufferException;
    long readLong(DataBuffer buffer) throws DataBufferException;
}

class DataBufferException extends Exception {
}

interface FileInfo {
}

interface SettableFileInfo extends FileInfo {
}

interface InfoReader {
    int infoClass();
    FileInfo read(DataBuffer buffer) throws DataBufferException;
}

interface InfoWriter {
    int infoClass();
    void write(SettableFileInfo info, com.hierynomus.smb.a out);
}

interface InfoDecoder {
}

final class FileTimestamp {
    final long windowsTime;
    FileTimestamp(long windowsTime) {
        this.windowsTime = windowsTime;
    }
    static FileTimestamp readTime(DataBuffer buffer) throws DataBufferException {
        return new FileTimestamp(buffer.endianness.readLong(buffer));
    }
    static void writeTime(FileTimestamp time, com.hierynomus.smb.a out) {
        out.g(time.windowsTime);
    }
}

final class LongValueInfo implements SettableFileInfo {
    long value;
}

final class TimestampsInfo implements SettableFileInfo {
    final FileTimestamp creationTime;
    final FileTimestamp lastAccessTime;
    final FileTimestamp lastWriteTime;
    final FileTimestamp changeTime;
    final long attributes;
    TimestampsInfo(FileTimestamp creation, FileTimestamp lastAccess, FileTimestamp lastWrite, FileTimestamp change, long attributes) {
        this.creationTime = creation;
        this.lastAccessTime = lastAccess;
        this.lastWriteTime = lastWrite;
        this.changeTime = change;
        this.attributes = attributes;
    }
}

final class FileStandardInfo implements FileInfo {
    long endOfFile;
}

final class IndexedDecoder implements InfoDecoder {
    IndexedDecoder(int kind) {
    }
}

final class IndexedEncoder {
    IndexedEncoder(int kind) {
    }
}

final class IndexedCodec implements InfoDecoder {
    IndexedCodec(int kind) {
    }
}

final class FileAccessInfo {
}

final class FileAlignmentInfo {
}

final class FileAllInfo {
}

final class FileAllocationInfo {
}

final class FileBasicInfo {
}

final class FileDispositionInfo {
}

final class FileEaInfo {
}

final class FileStreamInfo {
}

final class FileEndOfFileInfo {
}

final class FileInternalInfo {
}

final class FileModeInfo {
}

final class FilePositionInfo {
}

final class FileBothDirectoryInfo {
}

final class FileDirectoryInfo {
}

final class FileFullDirectoryInfo {
}

final class FileIdBothDirectoryInfo {
}

final class FileIdFullDirectoryInfo {
}

final class FileNamesInfo {
}

final class FileLinkInfo {
}

final class FileHandleId {
}

final class ProtocolDialect {
}

final class SharePath {
    String toUncPath() {
        // Empty here; smbj's SmbPath gives a UNC path built from the host, share and path.
        return "";
    }
}

class ShareConnection {
    static final Object READ_STATUS = null;
    ProtocolDialect dialect;
    long sessionId;
    long treeId;
    int readBufferSize;
    long readTimeout;
    Object send(ReadRequest request) {
        // Throws for every request in this stub, whereas smbj's Share sends the packet through its
        // session and returns a future for the reply.
        throw new UnsupportedOperationException();
    }
    static Object receive(Object future, String operation, Object handle, Object statusHandler, long timeout) {
        throw new UnsupportedOperationException();
    }
}

class DiskShareConnection extends ShareConnection {
}

abstract class ShareEntry {
    final FileHandleId fileId;
    final ShareConnection share;
    final SharePath path;
    ShareEntry(FileHandleId fileId, DiskShareConnection share, SharePath path) {
        this.fileId = fileId;
        this.share = share;
        this.path = path;
    }
}

final class ShareWriter {
    static final Object DEFAULT = null;
    DiskShareConnection share;
    FileHandleId fileId;
    String path;
}

final class ReadRequest {
    ReadRequest(ProtocolDialect dialect, FileHandleId fileId, long sessionId, long treeId, long offset, int length) {
    }
}

final class ReadResponse {
    Object header;
    byte[] data;
}

final class PacketHeader {
    long status;
}

abstract class PacketBase {
    int commandType;
    int version;
    abstract void read(PacketBuffer buffer) throws PacketException;
    abstract void write(PacketBuffer buffer);
    abstract int getCommandId();
}

abstract class PacketBuffer {
    abstract int readInt();
    abstract void writeString(String text);
    abstract void writeInt(int value);
    abstract void writeBlock(Object block);
}

final class InfoBlock {
    int maxLength;
    Object entries;
    InfoBlock(int level) {
    }
    void read(PacketBuffer buffer) throws PacketException {
    }
    void write(PacketBuffer buffer) {
    }
}

final class SecurityBlock {
    int flags;
}

final class InfoList {
    int count;
    InfoElement[] elements;
}

final class InfoElement {
    String name;
}

interface ShareInfo {
}

final class ShareInfoEntry implements ShareInfo {
    String name;
    int type;
    String comment;
}
