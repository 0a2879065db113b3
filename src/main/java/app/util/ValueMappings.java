/*
 * Static helpers with no shared state: integer lookup tables translating one numbering into
 * another, small string-building shortcuts, a resource closer and a folder-type name parser. Most
 * lookups reject inputs outside their table, either with throw null, which raises
 * NullPointerException, or through Failures. The only call between these methods is getNumber
 * delegating to toOrdinal.
 */
package app.util;

import android.media.MediaMetadataRetriever;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

public abstract class ValueMappings {

    /**
     * Maps 0..12 to the next integer (7 gives 8); any other value, including 13 or a negative,
     * gives 0 rather than throwing.
     */
    public static int plusOne(int z) {
        switch (z) {
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 3;
            case 3:
                return 4;
            case 4:
                return 5;
            case 5:
                return 6;
            case 6:
                return 7;
            case 7:
                return 8;
            case 8:
                return 9;
            case 9:
                return 10;
            case 10:
                return 11;
            case 11:
                return 12;
            case 12:
                return 13;
            default:
                return 0;
        }
    }

    /**
     * Input 8 throws IllegalArgumentException, where toOrdinal would give -1. Any other input outside
     * 1..7 makes toOrdinal throw a NullPointerException.
     */
    public static final int getNumber(int z) {
        if (z != 8) {
            return toOrdinal(z);
        }
        byte[] bytes = ads_mobile_sdk.rb1.a;
        Failures.fail("Can't get the number of an unknown enum value.");
        return 0;
    }

    /**
     * Input 10 throws. Inputs 1..9 map to z - 1 (for example 6 gives 5). Anything else
     * throws a NullPointerException.
     */
    public static final int getNumberExtended(int z) {
        int number = 0;
        if (z != 10) {
            switch (z) {
                case 1:
                    break;
                case 2:
                    number = 1;
                    break;
                case 3:
                    number = 2;
                    break;
                case 4:
                    number = 3;
                    break;
                case 5:
                    number = 4;
                    break;
                case 6:
                    number = 5;
                    break;
                case 7:
                    number = 6;
                    break;
                case 8:
                    number = 7;
                    break;
                case 9:
                    number = 8;
                    break;
                case 10:
                    number = -1;
                    break;
                default:
                    throw null;
            }
            return number;
        }
        byte[] bytes = ads_mobile_sdk.rb1.a;
        Failures.fail("Can't get the number of an unknown enum value.");
        return 0;
    }

    /**
     * Inputs 1..10 give the odd numbers 2z - 1 (4 gives 7); inputs 11..27 give the powers of two
     * 2^(z - 10) (15 gives 32, 27 gives 131072). Any other input throws NullPointerException.
     */
    public static int toFlagValue(int z) {
        switch (z) {
            case 1:
                return 1;
            case 2:
                return 3;
            case 3:
                return 5;
            case 4:
                return 7;
            case 5:
                return 9;
            case 6:
                return 11;
            case 7:
                return 13;
            case 8:
                return 15;
            case 9:
                return 17;
            case 10:
                return 19;
            case 11:
                return 2;
            case 12:
                return 4;
            case 13:
                return 8;
            case 14:
                return 16;
            case 15:
                return 32;
            case 16:
                return 64;
            case 17:
                return 128;
            case 18:
                return 256;
            case 19:
                return 512;
            case 20:
                return 1024;
            case 21:
                return 2048;
            case 22:
                return 4096;
            case 23:
                return 8192;
            case 24:
                return 16384;
            case 25:
                return 32768;
            case 26:
                return 65536;
            case 27:
                return 131072;
            default:
                throw null;
        }
    }

    /**
     * Shifts 1..7 down to 0..6 (3 gives 2), maps 8 to -1, and throws NullPointerException for
     * anything else.
     */
    public static int toOrdinal(int z) {
        switch (z) {
            case 1:
                return 0;
            case 2:
                return 1;
            case 3:
                return 2;
            case 4:
                return 3;
            case 5:
                return 4;
            case 6:
                return 5;
            case 7:
                return 6;
            case 8:
                return -1;
            default:
                throw null;
        }
    }

    /**
     * 1, 2 and 3 give 0, 1 and 2, and 4 gives -1; any other value throws NullPointerException.
     */
    public static int toSortOrder(int z) {
        if (z != 1) {
            if (z != 2) {
                if (z != 3) {
                    if (z == 4) {
                        return -1;
                    }
                    throw null;
                }
                return 2;
            }
            return 1;
        }
        return 0;
    }

    public static int scaleClamped(int i, int i2, int i3, int i4, int max) {
        // Integer division happens before adding i4, and max acts as a lower bound: (7, 3, 2, 1,
        // 5) gives 21 / 2 + 1 = 11, while (1, 1, 2, 0, 5) gives 5. An i3 of 0 throws
        // ArithmeticException.
        return Math.max((i * i2) / i3 + i4, max);
    }

    public static int hashMix(int i, String str, int i2) {
        // The string hash plus i is multiplied by i2 with int wraparound on overflow; a null str
        // throws NullPointerException.
        return (str.hashCode() + i) * i2;
    }

    public static String concatWithNumbers(int first, int second, String prefix, String separator) {
        // Example: (3, 4, "v", ".") yields "v3.4".
        return new StringBuilder(prefix).append(first).append(separator).append(second).toString();
    }

    public static String trimSuffix(int prefix, String str, int endParam) {
        // Drops endParam characters from the front and prefix characters from the end: (2,
        // "abcdef", 1) gives "bcd". If the two counts together exceed the length, substring throws
        // StringIndexOutOfBoundsException.
        String c = str.substring(endParam, str.length() - prefix);
        return c;
    }

    public static String appendLong(String str, long offset) {
        return new StringBuilder(str).append(offset).toString();
    }

    public static String concat3(String str, String str2, String str3) {
        return str + str2 + str3;
    }

    public static String concat5(String str, String str2, String str3, String str4, String str5) {
        return new StringBuilder(str).append(str2).append(str3).append(str4).append(str5).toString();
    }

    /**
     * Appends to the caller's builder, so sb keeps the added text after the call, and the returned
     * string is its whole content.
     */
    public static String appendIntAndString(StringBuilder sb, int len, String str) {
        sb.append(len);
        sb.append(str);
        return sb.toString();
    }

    public static String appendStringAndInt(StringBuilder sb, String str, int len) {
        sb.append(str);
        sb.append(len);
        return sb.toString();
    }

    public static StringBuilder newBuilderIntStr(int len, String str, String str2) {
        // The number goes between the two strings: (5, "a", "b") yields "a5b".
        return new StringBuilder(str).append(len).append(str2);
    }

    public static StringBuilder newBuilder5(String StringParam, int lenString, String StringParam2, int lenString2, String StringParam3) {
        return new StringBuilder(StringParam).append(lenString).append(StringParam2).append(lenString2).append(StringParam3);
    }

    /**
     * Picks the first matching kind: close for an AutoCloseable, shutdown for an ExecutorService,
     * release for any other non-null value. A null reaches the last branch and throws through
     * Failures.
     */
    public static void closeResource(MediaMetadataRetriever resource) throws Exception {
        if (resource instanceof AutoCloseable) {
            ((AutoCloseable) resource).close();
        } else if (resource instanceof ExecutorService) {
            ExecutorService service = (ExecutorService) resource;
            // The common pool is left running and is never shut down here.
            if (service == ForkJoinPool.commonPool()) {
                return;
            }
            boolean z = service.isTerminated();

            if (!z) {
                service.shutdown();
                boolean zInterrupt = false;
                // Waits in day-long slices until termination. The first interrupt switches to
                // shutdownNow and later ones are ignored; the thread's interrupt flag is restored
                // once termination is seen.
                while (!z) {
                    try {
                        z = service.awaitTermination(1, TimeUnit.DAYS);
                    } catch (InterruptedException e) {
                        if (!zInterrupt) {
                            service.shutdownNow();
                            zInterrupt = true;
                        }
                    }
                }
                if (zInterrupt) {
                    Thread.currentThread().interrupt();
                }
            }
        } else if (resource != null) {
            resource.release();
        } else {
            Failures.throwUnsupported();
        }
    }

    public static void failIfNotNull(Object o) {
        // Any non-null argument throws through Failures; null returns quietly.
        if (o != null) {
            Failures.throwUnsupported();
        }
    }

    public static void logError(final String tag, final String delimiter, final String prefix,
                                final Throwable cause) {
        // The three strings are joined with nothing between them before being passed along with
        // the cause.
        ads_mobile_sdk.xv.b(new StringBuilder(tag).append(delimiter).append(prefix).toString(), cause);
    }

    public static void appendAll(StringBuilder builder, String tag, String delimiter, String prefix) {
        builder.append(tag);
        builder.append(delimiter);
        builder.append(prefix);
    }

    /**
     * Matching is case-sensitive, and "SMB" and "SMB2" are distinct codes (6 and 1). A null name
     * throws NullPointerException and an unknown one IllegalArgumentException.
     */
    public static int parseFolderType(String type) {
        if (type != null) {
            // Names are tested in this fixed order with exact equals, and the first match returns.
            if (type.equals("SMB2")) {
                return 1;
            }
            else if (type.equals("FTP")) {
                return 2;
            }
            else if (type.equals("WEB")) {
                return 3;
            }
            else if (type.equals("DropBox")) {
                return 4;
            }
            else if (type.equals("Google")) {
                return 5;
            }
            else if (type.equals("SMB")) {
                return 6;
            }
            else if (type.equals("NFS")) {
                return 7;
            } else {
                Failures.fail("No enum constant lib3c.files.data.lib3c_net_folder.Type.".concat(type));
            }
        } else {
            CopyProgress.throwParameterIsNull("Name is null");
        }
        return 0;
    }
}
