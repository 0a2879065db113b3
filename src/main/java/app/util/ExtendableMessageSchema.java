/*
 * Protobuf schema that bases equality, hashing and merging on the messages' unknown fields.
 * makeImmutable, parseFrom and isInitialized all end by throwing the exception from
 * ProtoExceptions.unsupported, though the first two change the message's unknown fields before
 * throwing.
 */
package app.util;

/**
 * Schema for messages that only carry unknown fields; parsing and initialization checks are unsupported.
 */
public final class ExtendableMessageSchema implements ProtoSchema {

    public final UnknownFieldsSchema extensionSchema;

    public final ProtoMessageInfo messageInfo;

    public ExtendableMessageSchema(UnknownFieldsSchema extensionSchema, ProtoSchemaFactory schemaFactory, ProtoMessageInfo messageInfo) {
        super();
        this.extensionSchema = extensionSchema;
        this.messageInfo = messageInfo;
    }

    @Override
    public final ProtoMessage newInstance() {
        if (messageInfo instanceof ProtoMessage) {
            ProtoMessage gm = (ProtoMessage)messageInfo;
            return gm.copyMessage();
        } else {
            return ((DefaultInstance)(((ProtoMessage)messageInfo).dynamicMethod(5))).getDefaultInstance();
        }
    }

    @Override
    public final void makeImmutable(Object instance) {
        // getClass() is called only for its NullPointerException when extensionSchema is null; the
        // same guard appears in the other unknown-field methods.
        extensionSchema.getClass();
        ProtoMessage gm = (ProtoMessage) instance;
        UnknownFields uf = gm.unknownFields;
        // The mutable flag is cleared before the throw, so it stays cleared even though the call
        // fails.
        if (uf.isMutable) {
            uf.isMutable = false;
        }
        throw ProtoExceptions.unsupported(instance);
    }

    @Override
    public final boolean equalsMessages(ProtoMessage msg1, ProtoMessage msg2) {
        extensionSchema.getClass();
        return msg1.unknownFields.equals(msg2.unknownFields);
    }

    @Override
    public final void parseFrom(Object msg, byte[] buf, int offset, int limit, ParseOptions options) {
        ProtoMessage message = (ProtoMessage) msg;
        // A message still pointing at the shared DEFAULT unknown fields is given its own instance
        // before the throw, so the shared object is not left attached.
        if (message.unknownFields == UnknownFields.DEFAULT) {
            message.unknownFields = UnknownFields.create();
        }
        throw ProtoExceptions.unsupported(msg);
    }

    @Override
    public final void mergeFields(Object instance, Object other) {
        ProtobufSupport.mergeFields(this.extensionSchema, instance, other);
    }

    @Override
    public final int computeHash(ProtoMessage instance) {
        extensionSchema.getClass();
        // Hashing uses the same unknownFields as equalsMessages, so the two must change together.
        return instance.unknownFields.hashCode();
    }

    @Override
    public final boolean isInitialized(Object instance) {
        throw ProtoExceptions.unsupported(instance);
    }

}
