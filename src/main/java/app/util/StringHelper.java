/*
 * Static helpers that join strings, numbers and builders in a fixed order; null parts come out as
 * "null", as usual in Java concatenation.
 */
package app.util;

/**
 * Shared string building helpers.
 */
public class StringHelper {
    public static String concat3(String a, String b, String c) {
        return a + b + c;
    }

    public static String concatWithNumber(String prefix, long number) {
        return prefix + number;
    }

    /**
     * The output order differs from the argument order: concatWithNumbers(3, 7, "p", "-") gives
     * "p3-7".
     */
    public static String concatWithNumbers(long a, long b, String prefix, String middle) {
        return prefix + a + middle + b;
    }

    /**
     * The number goes between prefix and suffix: newBuilderIntStr(5, "a", "b") holds "a5b".
     */
    public static StringBuilder newBuilderIntStr(int number, String prefix, String suffix) {
        return new StringBuilder().append(prefix).append(number).append(suffix);
    }

    public static StringBuilder newBuilderIntInt(String prefix, int a, String middle, int b, String suffix) {
        return new StringBuilder().append(prefix).append(a).append(middle).append(b).append(suffix);
    }

    public static String concat2(String a, String b) {
        return a + b;
    }

    /**
     * This follows the same order as newBuilderIntStr: concatWithInt(5, "a", "b") gives "a5b".
     */
    public static String concatWithInt(int number, String prefix, String suffix) {
        return prefix + number + suffix;
    }

    public static void appendAll(StringBuilder builder, String... parts) {
        for (String part : parts) {
            builder.append(part);
        }
    }

    /**
     * The given builder is changed in place, and the result also contains any text it already
     * held.
     */
    public static String appendAndBuild(StringBuilder builder, String... parts) {
        appendAll(builder, parts);
        return builder.toString();
    }
}
