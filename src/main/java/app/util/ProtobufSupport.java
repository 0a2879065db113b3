/*
 * Helpers for protobuf-style messages: reflective lookups of optional runtime classes, merging of
 * unknown fields between two messages, and a null-tolerant equality test. The two reflective
 * fields resolve once, at class initialisation, and hold null when the class is absent or cannot
 * be instantiated. liteSchema is always built directly.
 */
package app.util;

import java.util.Arrays;

public abstract class ProtobufSupport {
    public static final Class generatedMessageClass = loadClass("com.google.protobuf.GeneratedMessage");
    public static final UnknownFieldsSchema fullSchema = loadSchema("com.google.protobuf.UnknownFieldSetSchema");
    public static final UnknownFieldsSchema liteSchema = new UnknownFieldsSchema();

    /**
     * Every Throwable is swallowed, not just ClassNotFoundException, so a missing class, a missing
     * public no-argument constructor or a failing constructor all end in null.
     */
    private static UnknownFieldsSchema loadSchema(String str) {
        Class cls = null;
        try {
            cls = Class.forName(str);
        } catch (Throwable ignored) {
        }
        if (cls == null) {
            return null;
        }
        try {
            return (UnknownFieldsSchema) cls.getConstructor(new Class[0]).newInstance(new Object[0]);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static Class loadClass(String str) {
        try {
            return Class.forName(str);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Appends the unknown fields of other after those of message and stores the result back on
     * message; schema is used only to reject null.
     */
    public static void mergeFields(UnknownFieldsSchema schema, Object message, Object other) {
        // Throws NullPointerException when schema is null.
        schema.getClass();
        MessageBase liteMessage = (MessageBase) message;
        UnknownFields target = liteMessage.unknownFields;
        UnknownFields source = ((MessageBase) other).unknownFields;
        UnknownFields empty = UnknownFields.DEFAULT;
        // An empty source leaves message's fields as they are; they are only reassigned to
        // themselves at the end.
        if (!empty.equals(source)) {
            // The shared DEFAULT instance is never written to; a new mutable instance is built
            // instead. E.g. 2 target plus 3 source entries give arrays of 5, with the source
            // copied from index 2.
            if (empty.equals(target)) {
                int i = target.count;
                int i2 = source.count;
                int i3 = i + i2;
                int[] copyOf = Arrays.copyOf(target.tags, i3);
                System.arraycopy(source.tags, 0, copyOf, target.count, source.count);
                Object[] copyOf2 = Arrays.copyOf(target.values, i3);
                System.arraycopy(source.values, 0, copyOf2, target.count, source.count);
                target = new UnknownFields(i3, copyOf, copyOf2, true);
            } else {
                target.getClass();
                if (!source.equals(empty)) {
                    // A non-default target is grown in place, which requires it to be mutable; an
                    // immutable one goes to Failures.throwUnsupported.
                    if (target.isMutable) {
                        int i4 = target.count + source.count;
                        target.ensureCapacity(i4);
                        System.arraycopy(source.tags, 0, target.tags, target.count, source.count);
                        System.arraycopy(source.values, 0, target.values, target.count, source.count);
                        target.count = i4;
                    } else {
                        Failures.throwUnsupported();
                        return;
                    }
                }
            }
        }
        liteMessage.unknownFields = target;
    }

    /**
     * Two nulls compare equal; null against non-null gives false without calling equals.
     */
    public static boolean safeEquals(Object obj, Object obj2) {
        if (obj == obj2) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        return obj.equals(obj2);
    }
}
