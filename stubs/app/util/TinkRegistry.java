/*
 * Stand-in for Tink internals (key creators and parameters, ProtoKeySerialization's parts, the
 * mutable serialization/primitive registries' entries and builders) that the copies bundled in
 * app/util name.
 */
package app.util;

import java.util.HashMap;

final class KeyCreator {
}

final class KeyParams {
}

final class NamedParameters {
}

interface SerializedKey {
}

final class WrappedKeyData {
}

final class KeyValueBytes {
}

final class KeyMaterialKind {
}

enum OutputPrefixKind {
    RAW
}

final class AsciiBytes {
    /**
     * The text is ignored here and an empty holder is returned, whereas Tink's printable-ASCII
     * conversion copies each character into the bytes and rejects characters that are not
     * printable.
     */
    static WrappedKeyData fromPrintableAscii(String text) {
        return new WrappedKeyData();
    }
}

final class KeySerializerHolder {
    Class keyClass;
}

final class KeySerializerEntry {
    final Class keyClass;
    KeySerializerEntry(Class keyClass, RegistryUtil function) {
        this.keyClass = keyClass;
    }
}

final class ParserHolder {
}

interface PrimitiveFactory {
    PrimitiveKeyHolderResult getPrimitive(PrimitiveKeyHolder key);
}

final class KeyManagerEntry {
    PrimitiveFactory factory;
}

final class PrimitiveKeyHolderResult {
}

final class PrimitiveKeyType {
}

final class KeyTypeMarker {
}

final class RegistryUtil {
    RegistryUtil(int kind) {
    }
    static void logError(Exception e) {
    }
    static void reportMismatch(TypedKey key, String message) {
        throw new IllegalStateException(message + key);
    }
}

final class RegistryState {
    final HashMap keyManagers = new HashMap();
    RegistryState(RegistryBuilder builder) {
    }
}

final class RegistryBuilder {
    final HashMap keySerializers = new HashMap();
    final HashMap serializers = new HashMap();
    RegistryBuilder(int kind) {
    }
    RegistryBuilder(RegistryState state) {
    }
    void addParser(ParserHolder parser) {
    }
    void addKeyManager(KeyManagerEntry keyManager) {
    }
}

final class TypedKey {
    TypedKey(Class keyClass, Class serializationClass) {
    }
}

final class KeyIdentifier {
    KeyIdentifier(Class keyClass, WrappedKeyData id) {
    }
}
