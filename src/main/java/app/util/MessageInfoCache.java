/*
 * Process-wide cache of one MessageSerializer per message class. On a miss, it gets a RawMessage
 * from the schema factory and builds either a SetSchema or a ReflectiveSchema from it. The result
 * is published with putIfAbsent, so concurrent callers all end up using the same serializer. A
 * null class goes to ArgumentChecks.nullArgument; if that returns, the result is null.
 */
package app.util;

import java.nio.charset.Charset;
import java.util.concurrent.ConcurrentHashMap;

public final class MessageInfoCache {

    public static final MessageInfoCache INSTANCE = new MessageInfoCache();

    public final InfoFactoryWrapper schemaFactory = new InfoFactoryWrapper(3);

    public final ConcurrentHashMap cache = new ConcurrentHashMap();

    /**
     * A cache hit returns at once without touching the factory.
     */
    public final MessageSerializer getSerializer(Class messageType) {
        Charset charset = TextConstants.CHARSET;
        FieldSchema noExtensions = null;
        if (messageType != null) {
            ConcurrentHashMap concurrentHashMap = this.cache;
            MessageSerializer serializer = (MessageSerializer) concurrentHashMap.get(messageType);
            if (serializer == null) {
                InfoFactoryWrapper factory = this.schemaFactory;
                FieldSchema defaultUnknownFields = SchemaDefaults.UNKNOWN_FIELDS;
                MessageBase.class.isAssignableFrom(messageType);
                RawMessage info = ((MessageInfoFactory) factory.delegate).infoFor(messageType);
                MessageSerializer created;
                // When bit value 2 of the flags is set, the serializer is a SetSchema built from
                // the default unknown-fields schema and the message's default instance.
                if ((info.flags & 2) == 2) {
                    FieldSchema unknownFields = SchemaDefaults.UNKNOWN_FIELDS;
                    FieldSchema extensions = ExtensionDefaults.EXTENSIONS;
                    ProtoMessageInfo prototype = info.defaultInstance;
                    created = new SetSchema(unknownFields, prototype);
                } else {
                    int instanceMode = InstanceSchemaDefaults.MODE;
                    int listMode = ListSchemaDefaults.MODE;
                    FieldSchema unknownFields = SchemaDefaults.UNKNOWN_FIELDS;
                    // syntax() - 1 != 1 is true exactly when syntax() is not 2. So syntax 2 gets
                    // no extensions schema (null), and any other syntax gets the default one.
                    FieldSchema extensions = info.syntax() - 1 != 1 ? ExtensionDefaults.EXTENSIONS : noExtensions;
                    int mapMode = MapSchemaDefaults.MODE;
                    created = ReflectiveSchema.create(info, unknownFields, extensions);
                }
                // If another thread stored a serializer first, that one is returned and the one
                // built here is discarded.
                MessageSerializer existing = (MessageSerializer) concurrentHashMap.putIfAbsent(messageType, created);
                if (existing != null) {
                    return existing;
                }
                return created;
            }
            return serializer;
        }
        ArgumentChecks.nullArgument("messageType");
        return null;
    }
}
