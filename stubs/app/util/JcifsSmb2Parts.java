/*
 * Stand-in for jcifs-ng's SMB2 message bases (ServerMessageBlock2Request/Response under the
 * names and method names the copies bundled in app/util use), its Configuration and
 * the small request/response parts they name.
 */
package app.util;

abstract class BoxBase {
    int headerStart;
    BoxBase(Object config, int command) {
    }
    int size() {
        return 0;
    }
    int padding(int offset) {
        return (8 - (offset - headerStart) % 8) % 8;
    }
    boolean skipEmpty(BoxSizing sizing) {
        return false;
    }
    int writeTo(int offset, byte[] dst) {
        return 0;
    }
    int writeNone(int offset, byte[] dst) {
        return 0;
    }
    int writeEmpty(int offset, byte[] dst) {
        return 0;
    }
    int writeBox(int offset, byte[] dst) {
        return 0;
    }
    int writeChildren(int offset, byte[] dst) {
        return 0;
    }
    void setUuid(byte[] id) {
    }
    void setPayloadBytes(byte[] id) {
    }
    EntryBase createEntry(ByteInput source) {
        return null;
    }
    EntryBase newEntry(ClientContext source) {
        return null;
    }
    EntryBase createWriter(ClientContext source) {
        return null;
    }
}

interface BoxWriter {
}

class EntryBase {
    int status;
    int headerStart;
    boolean hasToken;
    byte[] token;
    EntryBase(SmbConfig config) {
    }
    boolean isComplete() {
        return true;
    }
    int parse(int offset, byte[] buffer) throws MessageFormatException {
        return 0;
    }
    int skip(int offset, byte[] buffer) {
        return 0;
    }
    void writeTo(OutgoingMessage message) {
    }
    int checkStructureSize(int offset, byte[] buffer) throws PacketException {
        return 0;
    }
    int readBody(int offset, byte[] buffer) {
        return 0;
    }
    int getDataLength(int offset, byte[] buffer) {
        return 0;
    }
    int parseBody(int offset, byte[] buffer) throws ProtocolDecodingException {
        return 0;
    }
}

/** jcifs-ng's Configuration. */
class SmbConfig {
    int bufferSize;
    int maxPayload;
    int mtuLimit;
    SmbConfig() {
    }
    SmbConfig(java.util.Properties properties) {
    }
}

interface ByteInput {
    byte[] getBytes();
}

final class FixedLengthEntry extends EntryBase {
    FixedLengthEntry(byte[] fileId, byte infoType, byte infoClass) {
        super(null);
    }
}

final class CodecEntry extends EntryBase {
    CodecEntry(SmbConfig config, byte[] outputBuffer, int controlCode) {
        super(config);
    }
}

final class BoxSizing {
    static int computeSize(int size, int align) {
        return align(size, align);
    }
    static int align(int size, int align) {
        return (size + 7) & ~7;
    }
    static int alignSize(int size, int align) {
        return align(size, align);
    }
    void setId(long id) {
    }
}

interface ChildBox {
    int size();
    int encode(int offset, byte[] dst);
}

interface OutgoingMessage {
    void setToken(byte[] token);
}

class MessageFormatException extends java.io.IOException {
    MessageFormatException(String message) {
        super(message);
    }
}

class PacketException extends java.io.IOException {
    PacketException(String message) {
        super(message);
    }
}

interface BundleCallback {
}
