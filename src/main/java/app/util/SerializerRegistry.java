/*
 * Keeps key serializers, primitive serializers, parsers and key managers in a RegistryState held
 * by an AtomicReference. Each register method is synchronized, copies the current state into a
 * RegistryBuilder, changes the copy and publishes a new RegistryState, so writers do not overlap
 * and getPrimitiveForKey reads one whole state without locking. Registering an equal serializer
 * for a key already present changes nothing, while a non-equal one goes to
 * RegistryUtil.reportMismatch.
 */
package app.util;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Registry of key managers, parsers and key serializers; every change replaces
 * the current state atomically.
 */

public final class SerializerRegistry {

    public static final SerializerRegistry DEFAULT_REGISTRY;

    static {
        SerializerRegistry globalRegistry = null;
        try {
            globalRegistry = new SerializerRegistry();
            globalRegistry.registerSerializer(new KeySerializerEntry(PrimitiveKeyType.class, new RegistryUtil(19)));
        } catch (Exception e) {
            RegistryUtil.logError(e);
        }

        // DEFAULT_REGISTRY is null if the constructor throws; if only the registration throws, it
        // keeps the registry without that serializer.
        DEFAULT_REGISTRY = globalRegistry;
    }

    public final AtomicReference registryRef;

    public SerializerRegistry() {
        this.registryRef = new AtomicReference(new RegistryState(new RegistryBuilder(9)));
    }

    public final synchronized void registerKeySerializer(KeySerializerHolder serializer) {
        // The builder is seeded from the current state so existing entries carry over; the
        // published state itself is only replaced, not edited.
        RegistryBuilder builder = new RegistryBuilder((RegistryState) this.registryRef.get());
        // Key serializers are keyed by key class paired with KeyTypeMarker, while
        // registerSerializer pairs the class with PrimitiveKeyHolder, and each uses its own
        // builder map.
        TypedKey typedKey = new TypedKey(serializer.keyClass, KeyTypeMarker.class);
        HashMap hashMap = (HashMap) builder.keySerializers;
        if (hashMap.containsKey(typedKey)) {
            KeySerializerHolder existing = (KeySerializerHolder) hashMap.get(typedKey);
            // Equality is checked both ways, so a duplicate counts as equal only when equals holds
            // in each direction.
            if (!existing.equals(serializer) || !serializer.equals(existing)) {
                RegistryUtil.reportMismatch(typedKey, "Attempt to register non-equal serializer for already existing object of type: ");
            }
        } else {
            hashMap.put(typedKey, serializer);
        }
        this.registryRef.set(new RegistryState(builder));
    }

    public final synchronized void registerSerializer(KeySerializerEntry serializer) {
        RegistryBuilder builder = new RegistryBuilder((RegistryState) this.registryRef.get());
        TypedKey typedKey = new TypedKey(serializer.keyClass, PrimitiveKeyHolder.class);
        HashMap hashMap = (HashMap) builder.serializers;
        if (hashMap.containsKey(typedKey)) {
            KeySerializerEntry existing = (KeySerializerEntry) hashMap.get(typedKey);
            if (!existing.equals(serializer) || !serializer.equals(existing)) {
                RegistryUtil.reportMismatch(typedKey, "Attempt to register non-equal serializer for already existing object of type: ");
            }
        } else {
            hashMap.put(typedKey, serializer);
        }
        this.registryRef.set(new RegistryState(builder));
    }

    public final synchronized void registerParser(ParserHolder parser) {
        RegistryBuilder builder = new RegistryBuilder((RegistryState) this.registryRef.get());
        builder.addParser(parser);
        this.registryRef.set(new RegistryState(builder));
    }

    public final synchronized void registerKeyManager(KeyManagerEntry keyManager) {
        RegistryBuilder builder = new RegistryBuilder((RegistryState) this.registryRef.get());
        builder.addKeyManager(keyManager);
        this.registryRef.set(new RegistryState(builder));
    }

    public final PrimitiveKeyHolderResult getPrimitiveForKey(PrimitiveKeyHolder key) {
        // The state is read once, so the whole lookup sees one snapshot even if a register call
        // publishes a new state meanwhile.
        RegistryState state = (RegistryState)this.registryRef.get();
        Class invoke = key.getClass();

        // The lookup key is built from the key's runtime class and its keyData.
        KeyIdentifier keyId = new KeyIdentifier(invoke, key.keyData);
        HashMap keyManagers = state.keyManagers;
        if (keyManagers.containsKey(keyId)) {
            return ((KeyManagerEntry) keyManagers.get(keyId)).factory.getPrimitive(key);
        }
        // With no matching key manager the gap goes to ErrorReporter.reportMissing, and null is
        // returned if that call returns.
        ErrorReporter.reportMissing(keyId, " available", "No Key Parser for requested key type ");
        return null;
    }
}
