/*
 * Stand-in for protobuf-lite internals (GeneratedMessageLite, its Builder, RawMessageInfo,
 * UnknownFieldSetLite, Protobuf's schema parts, UnsafeUtil's accessor) that the message copies
 * bundled in app/util extend or call. Members are only those the copies use.
 */
package app.util;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.AbstractList;

interface ProtoMessageInfo {
}

abstract class MessageBase implements ProtoMessageInfo {
    UnknownFields unknownFields = UnknownFields.DEFAULT;
    public abstract Object dynamicMethod(int method);
    /**
     * Does nothing here; protobuf's registerDefaultInstance stores the instance in a map keyed by
     * its class.
     */
    static void registerDefaultInstance(Class<?> type, MessageBase instance) {
    }
    final Object createBuilder() {
        return dynamicMethod(5);
    }
    @SuppressWarnings("unchecked")
    final <T> T copyMessage() {
        return (T) dynamicMethod(4);
    }
    static Object invokeAccessor(java.lang.reflect.Method method, Object message) {
        try {
            // Wraps every failure, including an exception thrown by the accessor itself, in a new
            // RuntimeException; protobuf's invokeOrDie rethrows an accessor's unchecked exceptions
            // and errors unchanged.
            return method.invoke(message);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}

class WrapperBase {
    WrapperBase(Object message) {
    }
}

final class DefaultWrapper extends WrapperBase {
    DefaultWrapper(MessageBase message) {
        super(message);
    }
}

final class MessageBuilder extends WrapperBase {
    MessageBuilder(MessageBase message) {
        super(message);
    }
}

final class EventMessageBuilder extends WrapperBase {
    EventMessageBuilder(MessageBase message) {
        super(message);
    }
}

final class LabelSummaryProtoBuilder extends WrapperBase {
    LabelSummaryProtoBuilder(MessageBase message) {
        super(message);
    }
}

final class WrapperCore {
}

final class SwitchFactory {
    SwitchFactory(int kind) {
    }
}

final class RawMessage {
    int flags;
    ProtoMessageInfo defaultInstance;
    RawMessage(ProtoMessageInfo defaultInstance, String info, Object[] objects) {
        // Ignores info and objects, so flags stays 0 and syntax() always gives 2; protobuf's
        // RawMessageInfo decodes its flags from the start of the info string.
        this.defaultInstance = defaultInstance;
    }
    int syntax() {
        return (flags & 1) == 1 ? 1 : 2;
    }
}

final class UnknownFields {
    static final UnknownFields DEFAULT = new UnknownFields(0, new int[0], new Object[0], false);
    int count;
    int[] tags;
    Object[] values;
    boolean isMutable;
    UnknownFields(int count, int[] tags, Object[] values, boolean isMutable) {
        this.count = count;
        this.tags = tags;
        this.values = values;
        this.isMutable = isMutable;
    }
    static UnknownFields create() {
        return new UnknownFields(0, new int[8], new Object[8], true);
    }
    void ensureCapacity(int size) {
    }
}

class UnknownFieldsSchema {
}

abstract class AbstractProtoList<E> extends AbstractList<E> {
    boolean isMutable;
}

final class ProtoArrayList<E> extends AbstractProtoList<E> implements PageList<E> {
    static final ProtoArrayList EMPTY = new ProtoArrayList();
    /**
     * Always empty in this stub: size is 0, get throws for any index and slice returns another
     * empty list, unlike protobuf's ProtobufArrayList, which holds its elements.
     */
    @Override
    public E get(int index) {
        throw new IndexOutOfBoundsException();
    }
    @Override
    public int size() {
        return 0;
    }
    @Override
    public PageList<E> slice(int capacity) {
        return new ProtoArrayList<>();
    }
}

interface DefaultInstance {
    ProtoMessage getDefaultInstance();
}

interface ProtoSchema {
    ProtoMessage newInstance();
    void makeImmutable(Object instance);
    boolean equalsMessages(ProtoMessage msg1, ProtoMessage msg2);
    void parseFrom(Object msg, byte[] buf, int offset, int limit, ParseOptions options);
    void mergeFields(Object instance, Object other);
    int computeHash(ProtoMessage instance);
    boolean isInitialized(Object instance);
}

final class ProtoSchemaFactory {
}

final class ParseOptions {
}

final class ProtoExceptions {
    static RuntimeException unsupported(Object message) {
        return new UnsupportedOperationException(String.valueOf(message));
    }
}

interface MessageSerializer {
}

class FieldSchema {
}

final class SchemaDefaults {
    static final FieldSchema UNKNOWN_FIELDS = new FieldSchema();
}

final class ExtensionDefaults {
    static final FieldSchema EXTENSIONS = new FieldSchema();
}

final class InstanceSchemaDefaults {
    static final int MODE = 0;
}

final class ListSchemaDefaults {
    static final int MODE = 0;
}

final class MapSchemaDefaults {
    static final int MODE = 0;
}

final class TextConstants {
    static final Charset CHARSET = StandardCharsets.UTF_8;
}

final class CharsetHolder {
    static final Charset charset = StandardCharsets.UTF_8;
}

final class InfoFactoryWrapper {
    final Object delegate;
    InfoFactoryWrapper(int kind) {
        delegate = null;
    }
}

interface MessageInfoFactory {
    RawMessage infoFor(Class<?> messageType);
}

final class SetSchema implements MessageSerializer {
    SetSchema(FieldSchema unknownFields, ProtoMessageInfo prototype) {
    }
}

final class ReflectiveSchema implements MessageSerializer {
    static ReflectiveSchema create(RawMessage info, FieldSchema unknownFields, FieldSchema extensions) {
        return new ReflectiveSchema();
    }
}

final class ArgumentChecks {
    static void nullArgument(String name) {
        throw new NullPointerException(name);
    }
}

final class ByteSequence {
    static final ByteSequence EMPTY = new ByteSequence(new byte[0]);
    final byte[] bytes;
    ByteSequence(byte[] bytes) {
        this.bytes = bytes;
    }
}

abstract class MemoryAccessor {
    final sun.misc.Unsafe unsafe;
    MemoryAccessor(sun.misc.Unsafe unsafe) {
        this.unsafe = unsafe;
    }
    abstract double getDouble(long offset, Object target);
    abstract float getFloat(long offset, Object target);
    abstract void putBoolean(Object target, long offset, boolean value);
    abstract void putByte(Object target, long offset, byte value);
    abstract void putDouble(Object target, long offset, double value);
    abstract void putFloat(Object target, long offset, float value);
    abstract boolean getBoolean(long offset, Object target);
}

final class UnsafeAccess {
    static final boolean BIG_ENDIAN = java.nio.ByteOrder.nativeOrder() == java.nio.ByteOrder.BIG_ENDIAN;
    static void putByteBigEndian(Object target, long offset, byte value) {
        throw new UnsupportedOperationException();
    }
    static void putByteLittleEndian(Object target, long offset, byte value) {
        throw new UnsupportedOperationException();
    }
    static boolean getBooleanBigEndian(long offset, Object target) {
        throw new UnsupportedOperationException();
    }
    static boolean getBooleanLittleEndian(long offset, Object target) {
        throw new UnsupportedOperationException();
    }
}

final class ValueVerifier {
    static final Object INSTANCE = new Object();
}

// Enum verifiers that a message's info lists after its enum fields
final class EnumVerifiers {
    static final Object B = new Object(), C = new Object(), D = new Object();
}

final class SettingsProto {
}

final class ConfigProto {
}

final class StateProto {
}

final class StatusProto {
}

final class PayloadMessage {
}

final class EventData {
}

final class ProtoList {
}

final class EntryMessage {
}

interface ModifiableList {
}

interface ItemList extends java.util.List {
}

final class ItemLists {
    static ItemList mutableCopy(ItemList items) {
        // Returns the same list here; protobuf's mutableCopy gives a new, larger mutable copy.
        return items;
    }
}
