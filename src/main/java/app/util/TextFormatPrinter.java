/*
 * Renders a message object as indented text in a protobuf text-format style by reflecting over its
 * accessor methods. printMessage picks which getters name fields and which values to print, then
 * hands each name and value to appendField. appendField writes one line or a braced block,
 * recursing through printMessage for nested messages. Indentation grows by two per nesting level
 * and is emitted by appendIndent from the shared 80-space array, which is filled once and only
 * read afterwards.
 */
package app.util;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public abstract class TextFormatPrinter {
    public static final char[] SPACES = new char[80];

    static {
        Arrays.fill(SPACES, ' ');
    }

    public static void appendField(StringBuilder stringBuilder, int indent, String name, Object value) {
        // A list or map is flattened into repeated fields that all carry the same name, so a list
        // of three prints three lines and an empty one prints nothing.
        if (value instanceof List) {
            for (Object element : (List) value) {
                appendField(stringBuilder, indent, name, element);
            }
            return;
        } else if (value instanceof Map) {
            for (Object entry : ((Map) value).entrySet()) {
                appendField(stringBuilder, indent, name, entry);
            }
            return;
        } else {
            stringBuilder.append('\n');
            appendIndent(stringBuilder, indent);
            // camelCase names are printed as snake_case
            if (!name.isEmpty()) {
                StringBuilder stringBuilder2 = new StringBuilder();
                stringBuilder2.append(Character.toLowerCase(name.charAt(0)));
                for (int i2 = 1; i2 < name.length(); i2++) {
                    char charAt = name.charAt(i2);
                    if (Character.isUpperCase(charAt)) {
                        stringBuilder2.append("_");
                    }
                    stringBuilder2.append(Character.toLowerCase(charAt));
                }
                name = stringBuilder2.toString();
            }
            stringBuilder.append(name);
            if (value instanceof String) {
                stringBuilder.append(": \"");
                // Strings are escaped as bytes in CharsetHolder.charset, so they print the same
                // way as ByteSequence values.
                stringBuilder.append(TextFormatEscaper.escapeBytes(new ByteSequence(((String) value).getBytes(CharsetHolder.charset))));
                stringBuilder.append('\"');
                return;
            } else if (value instanceof ByteSequence) {
                stringBuilder.append(": \"");
                stringBuilder.append(TextFormatEscaper.escapeBytes((ByteSequence) value));
                stringBuilder.append('\"');
                return;
            } else if (value instanceof MessageBase) {
                stringBuilder.append(" {");
                printMessage((MessageBase) value, stringBuilder, indent + 2);
                stringBuilder.append("\n");
                appendIndent(stringBuilder, indent);
                stringBuilder.append("}");
                return;
            } else if (value instanceof Map.Entry) {
                stringBuilder.append(" {");
                Map.Entry<?, ?> entry = (Map.Entry) value;
                int i5 = indent + 2;
                appendField(stringBuilder, i5, "key", entry.getKey());
                appendField(stringBuilder, i5, "value", entry.getValue());
                stringBuilder.append("\n");
                appendIndent(stringBuilder, indent);
                stringBuilder.append("}");
                return;
            } else {
                // Any other value prints with its toString, e.g. numbers, booleans and enums.
                stringBuilder.append(": ");
                stringBuilder.append(value);
                return;
            }
        }
    }

    /**
     * Appends i spaces in chunks of at most 80 from SPACES, e.g. 170 is written as 80, 80 and 10;
     * zero or a negative count adds nothing.
     */
    public static void appendIndent(StringBuilder stringBuilder, int i) {
        while (i > 0) {
            int i2 = 80;
            if (i <= 80) {
                i2 = i;
            }
            stringBuilder.append(SPACES, 0, i2);
            i -= i2;
        }
    }

    public static void printMessage(MessageBase message, StringBuilder stringBuilder, int indent) {
        Set<String> hashSet = new HashSet<>();
        Map<String, Method> hashMap = new HashMap<>();
        // The TreeMap keeps getters sorted by name, so fields print in alphabetical order of their
        // getter names.
        Map<String, Method> treeMap = new TreeMap<>();
        // Only methods declared on the message's own class are seen. Setters of any visibility are
        // recorded by name; has and get methods count only when public with no parameters; names
        // shorter than three characters are ignored.
        for (Method method : message.getClass().getDeclaredMethods()) {
            if (!Modifier.isStatic(method.getModifiers())) {
                String name = method.getName();
                if (name.length() >= 3) {
                    if (name.startsWith("set")) {
                        hashSet.add(method.getName());
                    } else if (Modifier.isPublic(method.getModifiers()) && method.getParameterTypes().length == 0) {
                        if (name.startsWith("has")) {
                            hashMap.put(name, method);
                        } else if (name.startsWith("get")) {
                            treeMap.put(name, method);
                        }
                    }
                }
            }
        }
        for (Map.Entry<String, Method> entry : treeMap.entrySet()) {
            String substring = ((String) entry.getKey()).substring(3);
            // E.g. getItemsList returning List prints each element under Items, which appendField
            // turns into items. OrBuilderList getters and a bare getList are not treated as lists
            // here.
            if (substring.endsWith("List") && !substring.endsWith("OrBuilderList") && !substring.equals("List")) {
                Method method2 = (Method) entry.getValue();
                if (method2 != null && method2.getReturnType().equals(List.class)) {
                    appendField(stringBuilder, indent, substring.substring(0, substring.length() - 4), MessageBase.invokeAccessor(method2, message));
                    continue;
                }
            }
            // Map getters print under the name without Map, but only when public, returning Map
            // and not marked Deprecated.
            if (substring.endsWith("Map") && !substring.equals("Map")) {
                Method method3 = (Method) entry.getValue();
                if (method3 != null && method3.getReturnType().equals(Map.class) && !method3.isAnnotationPresent(Deprecated.class) && Modifier.isPublic(method3.getModifiers())) {
                    appendField(stringBuilder, indent, substring.substring(0, substring.length() - 3), MessageBase.invokeAccessor(method3, message));
                    continue;
                }
            }
            // Remaining getters print only when a matching setter exists, e.g. getName with
            // setName.
            if (hashSet.contains("set" + substring)) {
                // XBytes is skipped when getX also exists, so a string field is not printed a
                // second time in byte form.
                if (!(substring.endsWith("Bytes") && treeMap.containsKey("get" + substring.substring(0, substring.length() - 5)))) {
                    Method method4 = (Method) entry.getValue();
                    Method method5 = (Method) hashMap.get("has" + substring);
                    if (method4 != null) {
                        Object obj = MessageBase.invokeAccessor(method4, message);
                        // without a has-method, default values are skipped
                        if (method5 == null) {
                            if (obj instanceof Boolean) {
                                if (!((Boolean) obj).booleanValue()) {
                                    continue;
                                }
                            } else if (obj instanceof Integer) {
                                if (((Integer) obj).intValue() == 0) {
                                    continue;
                                }
                            } else if (obj instanceof Float) {
                                // Raw bits are compared, so 0.0 is skipped but -0.0 and NaN still
                                // print.
                                if (Float.floatToRawIntBits(((Float) obj).floatValue()) == 0) {
                                    continue;
                                }
                            } else if (obj instanceof Double) {
                                if (Double.doubleToRawLongBits(((Double) obj).doubleValue()) == 0L) {
                                    continue;
                                }
                            } else if (obj instanceof String) {
                                if (obj.equals("")) {
                                    continue;
                                }
                            } else if (obj instanceof ByteSequence) {
                                if (obj.equals(ByteSequence.EMPTY)) {
                                    continue;
                                }
                            } else if (obj instanceof ProtoMessageInfo) {
                                // A nested message is skipped when it is the very instance that
                                // dynamicMethod(6) returns.
                                if (obj == (MessageBase) ((MessageBase) obj).dynamicMethod(6)) {
                                    continue;
                                }
                            } else if (obj instanceof Enum) {
                                // Enums are skipped at ordinal 0.
                                if (((Enum) obj).ordinal() == 0) {
                                    continue;
                                }
                            }
                        } else if (!((Boolean) MessageBase.invokeAccessor(method5, message)).booleanValue()) {
                            continue;
                        }
                        appendField(stringBuilder, indent, substring, obj);
                    }
                }
            }
        }
        // Unknown fields print after all known ones, in stored order.
        UnknownFields unknownFields = message.unknownFields;
        if (unknownFields != null) {
            for (int i = 0; i < unknownFields.count; i++) {
                // the field number is the tag without its three wire-type bits
                appendField(stringBuilder, indent, String.valueOf(unknownFields.tags[i] >>> 3), unknownFields.values[i]);
            }
        }
    }
}
