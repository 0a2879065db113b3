/*
 * Collects static helpers for several unrelated jobs, some sharing a few static caches. One path
 * verifies an APK's v2 signature: verifyApk opens the file, findApkSigningBlockCerts finds the
 * signing block from the ZIP end record, verifySignerBlock checks each signer through the JCA, and
 * computeContentDigests recomputes the chunked content digests for comparison. Another group
 * builds LM and NTLMv2 style responses from DES, MD4 and HMAC helpers, alongside GF(2^128) and
 * duration-encoding arithmetic. The UI helpers restyle views, buttons, dialogs, insets and locale
 * from Prefs, while loadShortcuts fills the static shortcuts array that getShortcut,
 * getShortcutIcon and getShortcutIntent read. The rest parse or format numbers, cookie dates,
 * strings and collections.
 */
package app.util;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.text.Html;
import android.text.util.Linkify;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.activity.ComponentActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.transition.TransitionValues;
import androidx.transition.Visibility;

import ccc71.explorer.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.DigestException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Queue;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lib3c.app.explorer.explorer;
import lib3c.lib3c_root;
import lib3c.ui.lib3c_activities;
import lib3c.ui.lib3c_app_settings;
import lib3c.ui.lib3c_shortcuts;
import lib3c.ui.widgets.lib3c_text_view;

public abstract class AndroidVersion {

    /**
     * Cached by getSelectedShadow on first use. A failed load stores null here, so the next call
     * tries to load again.
     */
    public static LayerDrawable selectedShadow;
    public static Boolean cachedValue;
    /**
     * Shared zero-length result that collectionToArray(Collection) returns for an empty
     * collection, so no new array is allocated for that case.
     */
    public static final Object[] emptyArray = new Object[0];
    public static final Object lock = new Object();
    public static final int[] buttonTintColors = {-15369515, -15369515, -15369515, -15369515, -15369515, -15369515,
            -2812651, -2812651, -15346411, -15346411, -862976, -862976};
    /**
     * Indexed by a button style number minus one, as getButtonStyleIndex returns it. Entries come
     * in dark/light pairs, so an even index holds the dark drawable and the odd index after it the
     * light variant; applyThemeToViewTree relies on that parity to choose text colors.
     */
    public static final int[] buttonDrawableIds = {R.drawable.buttons_ics, R.drawable.buttons_ics_light,
            R.drawable.buttons_ics_engrave, R.drawable.buttons_ics_light_engrave, R.drawable.buttons_blue,
            R.drawable.buttons_blue_light, R.drawable.buttons_red, R.drawable.buttons_red_light,
            R.drawable.buttons_green, R.drawable.buttons_green_light, R.drawable.buttons_orange,
            R.drawable.buttons_orange_light, R.drawable.buttons, R.drawable.buttons_light,
            R.drawable.button_elevated_selector, R.drawable.button_elevated_light_selector,
            R.drawable.button_outlined_selector, R.drawable.button_outlined_light_selector,
            R.drawable.button_square_elevated_selector, R.drawable.button_square_elevated_light_selector,
            R.drawable.button_square_outlined_selector, R.drawable.button_square_outlined_light_selector};
    /**
     * Shortcut cache, filled either by loadShortcuts (titles resolved, unavailable targets
     * removed) or by getShortcut (the provider's raw list). An empty array means nothing has been
     * loaded yet.
     */
    public static Shortcut[] shortcuts = new Shortcut[0];
    /**
     * Widget id copied into intents built by getShortcutIntent; -1 means no widget, and then no
     * extra is added.
     */
    public static int currentWidgetId = -1;
    // Each row: shortcut icon, holo icon, holo light icon
    public static final int[][] shortcutIcons = {{R.drawable.shortcut_zip, R.drawable.collections_collection_zip,
            R.drawable.collections_collection_zip_light},
            {R.drawable.sms, R.drawable.ic_action_chat, R.drawable.ic_action_chat_light},
            {R.drawable.backup, R.drawable.ic_backup, R.drawable.ic_backup_light},
            {R.drawable.restore, R.drawable.ic_restore, R.drawable.ic_restore_light},
            {R.drawable.shortcut_cleaner, R.drawable.ic_trash, R.drawable.ic_trash_light},
            {R.drawable.exclude_active, R.drawable.navigation_cancel, R.drawable.navigation_cancel_light},
            {R.drawable.move, R.drawable.ic_action_full_screen, R.drawable.ic_action_full_screen_light},
            {R.drawable.icon, R.drawable.holo_app, R.drawable.holo_app_light},
            {R.drawable.loading, R.drawable.loading, R.drawable.loading},
            {R.drawable.shortcut_sqlite, R.drawable.ic_optimize, R.drawable.ic_optimize_light},
            {R.drawable.empty, R.drawable.empty, R.drawable.empty},
            {R.drawable.mark, R.drawable.ic_action_edit, R.drawable.ic_action_edit_light},
            {R.drawable.clear, R.drawable.ic_backup, R.drawable.ic_backup_light},
            {R.drawable.share, R.drawable.ic_action_share_black, R.drawable.ic_action_share_light},
            {R.drawable.widget_label_clear, R.drawable.widget_label_clear, R.drawable.widget_label_clear}};
    public static boolean flag = false;

    public abstract Integer getPreferredColor();

    public abstract Variant getVariant();

    // Durations are encoded as (nanos << 1) or ((millis << 1) + 1)
    public static final long toNanosFromMillis(long millisDouble) {
        // Inside this range the nanosecond value stays at or below 4611686018426999999, the same
        // bound toNanosSaturated uses, so the one-bit shift cannot overflow a long. Example: 1500
        // ms becomes 1500000000 ns and encodes as 3000000000. Larger magnitudes stay in
        // milliseconds after passing through DurationMillis.saturate.
        if (-4611686018426L <= millisDouble && millisDouble < 4611686018427L) {
            return durationOfNanos(millisDouble * 1000000);
        } else {
            return doubleValue(DurationMillis.saturate(millisDouble));
        }
    }

    /**
     * Encodes a count given in the caller's unit. Counts whose nanosecond form stays within the
     * encodable bound are stored as nanoseconds; larger ones are converted to milliseconds and
     * stored in the millisecond form, giving up sub-millisecond precision to keep the range.
     */
    public static final long toNanosSaturated(long durationDouble, DurationUnit unit) {
        TimeUnit u = unit.timeUnit;
        TimeUnit cloned = TimeUnit.NANOSECONDS;
        // The bound is converted into the caller's unit, not the value into nanoseconds, because
        // TimeUnit.convert clamps to Long.MIN_VALUE or Long.MAX_VALUE on overflow and would hide
        // an out-of-range input. For MILLISECONDS the bound becomes 4611686018426.
        long nanoseconds = u.convert(4611686018426999999L, cloned);
        if (-nanoseconds <= durationDouble && durationDouble <= nanoseconds) {
            long converted = cloned.convert(durationDouble, u);
            return durationOfNanos(converted);
        } else {
            // Out of range: the millisecond count passes through DurationMillis.saturate before
            // being tagged with the low bit.
            long delta = TimeUnit.MILLISECONDS.convert(durationDouble, u);
            return doubleValue(DurationMillis.saturate(delta));
        }

    }

    /**
     * Tags a millisecond count by shifting it left one bit and setting bit 0, so 5 ms encodes as
     * 11; bit 0 is what tells this form apart from the one durationOfNanos produces.
     */
    public static final long doubleValue(long normalMillis) {
        int scale = TimeConstants.SCALE;
        int unit = DurationConstants.UNIT_SCALE;
        return (normalMillis << 1) + 1L;
    }

    /**
     * Nanosecond form: shift left one bit and leave bit 0 clear, so 5 ns encodes as 10.
     */
    public static final long durationOfNanos(long normalNanos) {
        int scale = TimeConstants.SCALE;
        int unit = DurationConstants.UNIT_SCALE;
        return normalNanos << 1;
    }

    /**
     * Units that compare at or below SECONDS convert straight to nanoseconds, because any int
     * count of seconds fits: 2147483647 s is about 2.1e18 ns, below the 4.6e18 bound. Units
     * ordered after SECONDS could exceed it and go through toNanosSaturated.
     */
    public static final long toNanosFromUnit(int durationDouble, DurationUnit unit) {
        if (unit.compareTo(DurationUnit.SECONDS) <= 0) {
            long converted = TimeUnit.NANOSECONDS.convert(durationDouble, unit.timeUnit);
            return durationOfNanos(converted);
        } else {
            return toNanosSaturated(durationDouble, unit);
        }
    }

    public static final ResourceKey idKey = new ResourceKey("id");
    public static final ResourceKey typeKey = new ResourceKey("type");

    /**
     * Searches each PATH entry for the name, using /system/bin and /system/xbin when PATH is
     * unset. The first hit outside /sbin is returned at once; hits under /sbin are only
     * remembered, and the last of them is returned when nothing else matched. With no hit at all
     * the bare name comes back unchanged.
     */
    public static String findExecutableInPath(String executable) {
        String pathEnv = System.getenv("PATH");
        if (pathEnv == null) {
            pathEnv = "/system/bin:/system/xbin";
        }
        String found = null;

        String[] paths = pathEnv.split(":");
        for (String element : paths) {
            File file = new File(StringHelper.concat3(element, "/", executable));
            if (file.exists()) {
                // prefer a path outside /sbin, else the last one found
                if (!file.getAbsolutePath().startsWith("/sbin")) {
                    return file.getAbsolutePath();
                }
                found = file.getAbsolutePath();
            }
        }

        if (found != null) return found;

        return executable;
    }

    // LM hash constant encrypted with the password-derived DES keys
    public static final byte[] keyBytes = new byte[]{0x33, 0x76, 0x62, 0x7B, 0x56, 0x20, 0x66, 0x16};

    /**
     * Runs one encryption per 7-byte slice of toEncrypt, that slice serving as the key handed to
     * NtlmCrypto.getCipher, and writes each 8-byte result at output[8 * i]. A 14-byte input gives
     * two blocks (16 bytes), a 21-byte input three (24 bytes); bytes past a multiple of 7 are
     * ignored. out holds 8 bytes, so data is expected to be a single 8-byte block, as keyBytes is.
     */
    public static void desEncryptBlocks(byte[] toEncrypt, byte[] data, byte[] output) {
        try {
            byte[] in = new byte[7];
            byte[] out = new byte[8];
            for (int i = 0; i < toEncrypt.length / 7; i++) {
                System.arraycopy(toEncrypt, 7 * i, in, 0, 7);
                NtlmCrypto.getCipher(in).update(data, 0, data.length, out);
                System.arraycopy(out, 0, output, 8 * i, 8);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }


    /**
     * XORs the 16 bytes of b starting at offset s into a[0..15], four bytes per pass; a needs at
     * least 16 bytes and b at least s + 16, otherwise ArrayIndexOutOfBoundsException is thrown.
     */
    public static void xorBlock16At(int s, byte[] a, byte[] b) {
        int i = 0;
        do {
            a[i + 0] ^= b[s + i + 0];
            a[i + 1] ^= b[s + i + 1];
            a[i + 2] ^= b[s + i + 2];
            a[i + 3] ^= b[s + i + 3];
            i += 4;
        } while (i < 16);
    }

    /**
     * Same 16-byte XOR as xorBlock16At with offset 0; the do-while makes exactly four passes, so
     * both arrays need at least 16 bytes.
     */
    public static void xorBlock16(byte[] a, byte[] b) {
        int i = 0;
        do {
            a[i + 0] ^= b[i + 0];
            a[i + 1] ^= b[i + 1];
            a[i + 2] ^= b[i + 2];
            a[i + 3] ^= b[i + 3];
            i += 4;
        } while (i < 16);
    }

    // Carry-less 64-bit multiplication (low half)
    public static long gfMultiply(long a, long b) {
        // Splits both operands into four interleaved lanes of every fourth bit, multiplies lane
        // pairs with ordinary long multiplication and XORs the pairs whose bit positions add up to
        // the same lane; the final masks then keep one lane from each combined product. Example: 3
        // and 3 give 5, i.e. (x + 1)^2 = x^2 + 1, where an ordinary product would give 9.
        long aZ = a & 0x1111111111111111L;
        long a1 = a & 0x2222222222222222L;
        long a2 = a & 0x4444444444444444L;
        long a3 = a & 0x8888888888888888L;
        long bZ = b & 0x1111111111111111L;
        long b1 = b & 0x2222222222222222L;
        long b2 = b & 0x4444444444444444L;
        long b3 = b & 0x8888888888888888L;
        long abZ = aZ * bZ ^ a1 * b3 ^ a2 * b2 ^ a3 * b1;
        long ab1 = aZ * b1 ^ a1 * bZ ^ a2 * b3 ^ a3 * b2;
        long ab2 = aZ * b2 ^ a1 * b1 ^ a2 * bZ ^ a3 * b3;
        long ab3 = aZ * b3 ^ a1 * b2 ^ a2 * b1 ^ a3 * bZ;
        return (abZ & 0x1111111111111111L)
                | (ab1 & 0x2222222222222222L)
                | (ab2 & 0x4444444444444444L)
                | (ab3 & 0x8888888888888888L);
    }

    // GF(2^128) multiplication of xyz by y, result stored in xyz
    public static void gfMultiplyInPlace(long[] xyz, long[] y) {
        // Treats xyz and y as 128-bit values held in two longs and multiplies them Karatsuba-style
        // with three 64-bit carry-less products: x0*y0, x1*y1 and (x0^x1)*(y0^y1). Each product is
        // also computed on the bit-reversed operands and reversed back, which supplies the
        // high-order bits of that product. The final shifts by 1, 2 and 7, and by 63, 62 and 57,
        // fold the overflow back into 128 bits, matching the x, x^2 and x^7 terms of the reduction
        // polynomial.
        long x0 = xyz[0];
        long x1 = xyz[1];
        long y0 = y[0];
        long y1 = y[1];

        long rx0 = Long.reverse(x0);
        long rx1 = Long.reverse(x1);
        long ry0 = Long.reverse(y0);
        long ry1 = Long.reverse(y1);

        long z0 = Long.reverse(gfMultiply(rx0, ry0));
        long a0 = gfMultiply(x0, y0) << 1;

        long z2 = Long.reverse(gfMultiply(rx1, ry1));
        long a2 = gfMultiply(x1, y1);
        long a22 = a2 << 1;

        long z1 = Long.reverse(gfMultiply(rx0 ^ rx1, ry0 ^ ry1));
        long a1 = gfMultiply(x0 ^ x1, y0 ^ y1) << 1 ^ (z2 ^ a0 ^ a22) ^ (a2 << 63 ^ a2 << 58);

        // Every input was read into locals before this write, so passing the same array as both
        // arguments still squares the value correctly.
        xyz[0] = z0 ^ (a1 >>> 7 ^ (a1 >>> 1 ^ a1 ^ a1 >>> 2));
        xyz[1] = a1 << 57 ^ (a1 << 63 ^ a1 << 62)
                ^ (z1 ^ (a0 ^ z0 ^ z2) ^ (a22 ^ a22 >>> 1 ^ a22 >>> 2 ^ a22 >>> 7));
    }

    /**
     * Prefixes each listed character with a backslash. The backslash itself is doubled first;
     * doing it later would double the backslashes added for the other characters, so "a b" becomes
     * "a\ b" and not "a\\ b". A tab becomes a backslash followed by the tab.
     */
    public static String escapeProperty(String special) {
        special = special.replace("\\", "\\\\");
        special = special.replace(":", "\\:");
        special = special.replace("$", "\\$");
        special = special.replace("'", "\\'");
        special = special.replace(";", "\\;");
        special = special.replace(" ", "\\ ");
        special = special.replace("&", "\\&");
        special = special.replace(")", "\\)");
        special = special.replace("(", "\\(");
        special = special.replace("*", "\\*");
        special = special.replace("\t", "\\\t");

        return special;
    }

    /**
     * Turns each two-character escape produced by escapeProperty back into its character, handling
     * the doubled backslash last, so "a\ b" comes back as "a b".
     */
    public static String unescapeProperty(String escaped) {
        String clean = escaped;

        clean = clean.replace("\\:", ":");
        clean = clean.replace("\\$", "$");
        clean = clean.replace("\\ ", " ");
        clean = clean.replace("\\&", "&");
        clean = clean.replace("\\)", ")");
        clean = clean.replace("\\(", "(");
        clean = clean.replace("\\*", "*");
        clean = clean.replace("\\\t", "\t");
        clean = clean.replace("\\'", "'");
        clean = clean.replace("\\\\", "\\");

        return clean;
    }

    /**
     * Encodes the password with NtlmUtils.DEFAULT_CHARSET and returns its MD4 digest, 16 bytes
     * long. A null password is reported through CopyProgress.warn and yields null, so callers must
     * check the result before using it.
     */
    public static byte[] md4PasswordHash(String password) {
        byte[] unicodePassword;
        MessageDigest md4;

        if (password == null) {
            CopyProgress.warn("Password parameter is required");
            return null;
        }

        unicodePassword = NtlmUtils.encode(password, NtlmUtils.DEFAULT_CHARSET);
        md4 = NtlmCrypto.getDigest();
        md4.update(unicodePassword);

        return md4.digest();
    }

    // NTLMv2 style response: HMAC over the server and client challenges, followed by the client challenge
    public static byte[] deriveNtlmv2Key(String domain, String user, byte[] passwordHash, byte[] serverChallenge,
            byte[] clientChallenge) {
        // Chains two HmacDigest instances, both built with the argument 1. The first, keyed with
        // passwordHash, digests the upper-cased user and then the upper-cased domain, both encoded
        // with NtlmUtils.DEFAULT_CHARSET, and its output keys the second. The second covers the
        // server challenge followed by the client challenge; its 16-byte digest fills
        // output[0..15] and the first 8 bytes of the client challenge follow at output[16..23]. A
        // client challenge shorter than 8 bytes makes arraycopy throw, which sneakyThrow passes
        // on.
        try {
            byte[] output = new byte[24];
            MessageDigest hmac = new HmacDigest(1, passwordHash);
            String upperUser = user.toUpperCase();
            Charset charset = NtlmUtils.DEFAULT_CHARSET;
            hmac.update(NtlmUtils.encode(upperUser, charset));
            hmac.update(NtlmUtils.encode(domain.toUpperCase(), charset));
            byte[] pwHash = hmac.digest();

            MessageDigest hmac2 = new HmacDigest(1, pwHash);
            hmac2.update(serverChallenge);
            hmac2.update(clientChallenge);
            hmac2.digest(output, 0, 16);
            System.arraycopy(clientChallenge, 0, output, 16, 8);
            return output;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Copies the password's OEM bytes into a zero-filled 14-byte buffer, truncating longer ones; a
     * 9-byte password leaves bytes 9 to 13 zero. In the first DES pass the two 7-byte halves each
     * encrypt keyBytes, filling 16 bytes of _lsp while its last 5 bytes stay zero. In the second
     * pass the three 7-byte slices of that 21-byte buffer each encrypt the 8-byte challenge,
     * giving the 24-byte result.
     */
    public static byte[] computeLmResponse(ClientContext msg, String password, byte[] challenge) {
        byte[] _passwd = new byte[14];
        byte[] _lsp = new byte[21];
        byte[] _lmResult = new byte[24];
        byte[] pwdBytes = NtlmUtils.toOemBytes(msg.getConfig(), password);

        int charLength = pwdBytes.length <= 14 ? pwdBytes.length : 14;
        System.arraycopy(pwdBytes, 0, _passwd, 0, charLength);

        desEncryptBlocks(_passwd, keyBytes, _lsp);
        desEncryptBlocks(_lsp, challenge, _lmResult);

        return _lmResult;
    }

    /**
     * Writes value little-endian into buffer[1..4], leaving buffer[0] for the marker byte
     * computeContentDigests puts there. Example: 1048576 (0x100000) is written as 00 00 10 00.
     */
    public static void writeLittleEndianInt(int value, byte[] buffer) {
        buffer[1] = (byte) (value & 0xff);
        buffer[2] = (byte) ((value >>> 8) & 0xff);
        buffer[3] = (byte) ((value >>> 16) & 0xff);
        buffer[4] = (byte) ((value >>> 24) & 0xff);
    }

    // Maps a signature algorithm id to its content digest algorithm (1 = SHA-256, 2 = SHA-512)
    public static int getDigestAlgorithmOf(int signatureAlgorithmId) {
        // The returned constant is the key under which verifySignerBlock stores a signer's content
        // digest. Ids not listed go to Failures.failWithValue with the id in hex, and 0 is
        // returned only if that call comes back; getContentDigestAlgorithmName and
        // computeContentDigests do not accept 0 either.
        switch (signatureAlgorithmId) {
            case 513:
            case 257:
            case 259:
            case 769:
                return 1;
            case 514:
            case 258:
            case 260:
                return 2;
            default:
                Failures.failWithValue(Long.toHexString(signatureAlgorithmId), "Unknown signature algorithm: 0x");
                return 0;
        }
    }

    /**
     * Orders two signature ids by their content digest, SHA-256 below SHA-512: (259, 258) gives
     * -1, (258, 259) gives 1 and (514, 260) gives 0, since both of those use SHA-512.
     * verifySignerBlock uses it to keep the signature with the stronger digest. Unknown digest
     * constants reach Checks.fail, and 0 is returned if that call comes back.
     */
    public static int compareDigestAlgorithms(int signatureAlgorithmId1, int signatureAlgorithmId2) {
        int digest1 = getDigestAlgorithmOf(signatureAlgorithmId1);
        int digest2 = getDigestAlgorithmOf(signatureAlgorithmId2);

        switch (digest1) {
            case 1:
                switch (digest2) {
                    case 1:
                        return 0;
                    case 2:
                        return -1;
                    default:
                        Checks.fail(Messages.withNumber(digest2, "Unknown digestAlgorithm2: "));
                }
                break;
            case 2:
                switch (digest2) {
                    case 1:
                        return 1;
                    case 2:
                        return 0;
                    default:
                        Checks.fail(Messages.withNumber(digest2, "Unknown digestAlgorithm2: "));
                }
                break;
            default:
                Checks.fail(Messages.withNumber(digest1, "Unknown digestAlgorithm1: "));
        }

        return 0;
    }

    /**
     * Reads a 4-byte length in the buffer's own byte order, then returns a slice of that many
     * bytes and moves buf past them. Example: a little-endian buffer holding 03 00 00 00 and three
     * more bytes yields a 3-byte slice and advances the position by 7. Fewer than 4 bytes left, a
     * negative length or a length beyond what remains are rejected before anything is sliced.
     */
    public static ByteBuffer readLengthPrefixedBuffer(ByteBuffer buf) throws IOException {
        if (buf.remaining() < 4) {
            Failures.failWithInt(buf.remaining(), "Remaining buffer too short to contain length of length-prefixed field. Remaining: ");
            return null;
        }

        int len = buf.getInt();
        if (len < 0) {
            Checks.fail("Negative length");
            return null;
        } else if (len > buf.remaining()) {
            throw new IOException(StringHelper.newBuilderIntStr(len, "Length-prefixed field longer than remaining buffer. Field length: ", ", remaining: ").append(buf.remaining()).toString());
        } else {
            return sliceLengthPrefixed(buf, len);
        }
    }

    /**
     * Same length-prefixed layout as readLengthPrefixedBuffer, but the field is copied into a new
     * array. No separate check guards the 4-byte length, so a truncated buffer fails inside getInt
     * with BufferUnderflowException, which the record loops in verifySignerBlock catch alongside
     * IOException.
     */
    public static byte[] readLengthPrefixedBytes(ByteBuffer buf) throws IOException {
        byte[] arr;

        int len = buf.getInt();
        if (len < 0) {
            Failures.failState("Negative length");
            return null;
        } else if (len > buf.remaining()) {
            throw new IOException(StringHelper.newBuilderIntStr(len, "Underflow while reading length-prefixed value. Length: ", ", available: ").append(buf.remaining()).toString());
        } else {
            arr = new byte[len];
            buf.get(arr);
            return arr;
        }
    }

    /**
     * Returns a view of the next len bytes and moves buf's position past them. The limit is
     * narrowed only so that slice() stops at the field end, and the finally block restores it
     * whether or not slicing succeeded. A slice starts out big-endian, so the parent's byte order
     * is copied onto it; without that, little-endian fields inside would be misread.
     */
    public static ByteBuffer sliceLengthPrefixed(ByteBuffer buf, int len) {
        if (len < 0) {
            Checks.fail(Messages.withNumber(len, "size: "));
            return null;
        } else {
            int originalLimit = buf.limit();
            int originalPosition = buf.position();

            ByteBuffer sumBuff;
            try {
                int end = originalPosition + len;

                // end >= originalPosition catches int overflow: with position 10 and len close to
                // Integer.MAX_VALUE the sum wraps negative and is refused as an underflow instead
                // of producing a bad limit.
                if (end >= originalPosition && end <= originalLimit) {
                    ((Buffer) buf).limit(end);
                    sumBuff = buf.slice();
                    sumBuff.order(buf.order());
                    ((Buffer) buf).position(end);
                } else {
                    throw new BufferUnderflowException();
                }
            } finally {
                ((Buffer) buf).limit(originalLimit);
            }

            return sumBuff;
        }
    }

    // Verifies one APK Signature Scheme v2 signer block and returns its certificates
    public static X509Certificate[] verifySignerBlock(ByteBuffer signer, HashMap<Integer, byte[]> contentDigests, CertificateFactory certFactory) throws IOException {
        // Parses one signer record: a length-prefixed signed-data block, a list of signature
        // records and the encoded public key. It keeps the supported signature with the strongest
        // digest, verifies it over the signed data, then reads the digests and certificates back
        // out of that signed data. contentDigests is shared by all signers of the APK, so two
        // signers that use the same digest algorithm must declare the same content digest.
        ByteBuffer signedData = readLengthPrefixedBuffer(signer);
        ByteBuffer signatures = readLengthPrefixedBuffer(signer);
        byte[] publicKeyBytes = readLengthPrefixedBytes(signer);
        ArrayList<Integer> signaturesAlgorithms = new ArrayList<Integer>();
        byte[] candidateContentDigest = null;
        int signatureCount = 0;
        int verifiedAlgorithm = -1;
        byte[] verifiedSignature = null;
        // Every record is counted and its algorithm id recorded, unsupported ones included,
        // because this list must later equal the digest records' ids in the same order.
        while (signatures.hasRemaining()) {
            signatureCount++;
            try {
                ByteBuffer signature = readLengthPrefixedBuffer(signatures);
                if (signature.remaining() < 8) {
                    throw new SecurityException("Signature record too short");
                }
                int algId = signature.getInt();
                signaturesAlgorithms.add(Integer.valueOf(algId));
                // The seven listed ids are the supported ones; any other record is skipped after
                // its id has been recorded.
                if (algId != 513 && algId != 514 && algId != 769) {
                    switch (algId) {
                        case 257:
                        case 258:
                        case 259:
                        case 260:
                            break;
                        default:
                            continue;
                    }
                }
                // A later record replaces the chosen one only when its digest sorts strictly
                // higher: with 259 chosen, a 258 record (SHA-512) replaces it, while a 513 record
                // (also SHA-256) does not.
                if (verifiedAlgorithm != -1 && compareDigestAlgorithms(algId, verifiedAlgorithm) <= 0) {
                    continue;
                }
                verifiedSignature = readLengthPrefixedBytes(signature);
                verifiedAlgorithm = algId;
            } catch (IOException | BufferUnderflowException e) {
                throw new SecurityException(Messages.withNumber(signatureCount, "Failed to parse signature record #"), e);
            }
        }
        // Nothing was chosen; the message tells an empty signature list apart from one whose
        // algorithms are all unsupported.
        if (verifiedAlgorithm == -1) {
            if (signatureCount == 0) {
                throw new SecurityException("No signatures found");
            } else {
                throw new SecurityException("No supported signatures found");
            }
        }
        String jcaKeyAlg;
        // Key type for KeyFactory: 257 to 260 are RSA, 513 and 514 EC, and 769 DSA.
        switch (verifiedAlgorithm) {
            case 257:
            case 258:
            case 259:
            case 260:
                jcaKeyAlg = "RSA";
                break;
            case 513:
            case 514:
                jcaKeyAlg = "EC";
                break;
            case 769:
                jcaKeyAlg = "DSA";
                break;
            default:
                Failures.failWithValue(Long.toHexString(verifiedAlgorithm), "Unknown signature algorithm: 0x");
                return null;
        }

        Pair<String, AlgorithmParameterSpec> sigAlgAndParams;
        if (verifiedAlgorithm == 513) {
            sigAlgAndParams = Pair.create("SHA256withECDSA", null);
        } else if (verifiedAlgorithm == 514) {
            sigAlgAndParams = Pair.create("SHA512withECDSA", null);
        } else if (verifiedAlgorithm == 769) {
            sigAlgAndParams = Pair.create("SHA256withDSA", null);
        } else {
            // The two PSS variants pass explicit parameters: MGF1 with the same hash, a salt as
            // long as the digest (32 or 64 bytes) and trailer field 1.
            switch (verifiedAlgorithm) {
                case 257:
                    sigAlgAndParams = Pair.create("SHA256withRSA/PSS",
                            new PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, 32, 1));
                    break;
                case 258:
                    sigAlgAndParams = Pair.create("SHA512withRSA/PSS",
                            new PSSParameterSpec("SHA-512", "MGF1", MGF1ParameterSpec.SHA512, 64, 1));
                    break;
                case 259:
                    sigAlgAndParams = Pair.create("SHA256withRSA", null);
                    break;
                case 260:
                    sigAlgAndParams = Pair.create("SHA512withRSA", null);
                    break;
                default:
                    Failures.failWithValue(Long.toHexString(verifiedAlgorithm), "Unknown signature algorithm: 0x");
                    return null;
            }
        }
        String sigAlgName = sigAlgAndParams.first;
        AlgorithmParameterSpec sigAlgSpec = sigAlgAndParams.second;
        boolean sigVerified;
        // Verification reads signedData up to its limit; provider, key and parameter errors are
        // all turned into a SecurityException that names the algorithm.
        try {
            KeyFactory keyFactory = KeyFactory.getInstance(jcaKeyAlg);
            PublicKey publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(publicKeyBytes));
            Signature sig = Signature.getInstance(sigAlgName);
            sig.initVerify(publicKey);
            if (sigAlgSpec != null) {
                sig.setParameter(sigAlgSpec);
            }
            sig.update(signedData);
            sigVerified = sig.verify(verifiedSignature);
        } catch (NoSuchAlgorithmException | InvalidKeySpecException | InvalidKeyException | InvalidAlgorithmParameterException | SignatureException e) {
            throw new SecurityException(StringHelper.concat3("Failed to verify ", sigAlgName, " signature"), e);
        }
        if (!sigVerified) {
            throw new SecurityException(StringHelper.concat2(sigAlgName, " signature did not verify"));
        }

        ((Buffer) signedData).clear();
        // sig.update consumed signedData, so it was cleared back to position 0 and its full length
        // first; the digests field is read before the certificates field because that is their
        // order in the signed data.
        ByteBuffer digests = readLengthPrefixedBuffer(signedData);
        ArrayList<Integer> digestAlgorithms = new ArrayList<Integer>();
        int digestCount = 0;
        while (digests.hasRemaining()) {
            digestCount++;
            try {
                ByteBuffer digest = readLengthPrefixedBuffer(digests);
                if (digest.remaining() < 8) {
                    throw new IOException("Record too short");
                }
                int digestAlgorithmId = digest.getInt();
                digestAlgorithms.add(Integer.valueOf(digestAlgorithmId));
                // Only the digest record whose id equals the verified signature's id is kept; the
                // other records are parsed just to collect their ids.
                if (digestAlgorithmId == verifiedAlgorithm) {
                    candidateContentDigest = readLengthPrefixedBytes(digest);
                }
            } catch (IOException | BufferUnderflowException e) {
                throw new IOException(Messages.withNumber(digestCount, "Failed to parse digest record #"), e);
            }
        }
        // List equality compares both the ids and their order, so a reordered or missing digest
        // record fails even when the chosen one is present.
        if (!signaturesAlgorithms.equals(digestAlgorithms)) {
            throw new SecurityException("Signature algorithms don't match between digests and signatures records");
        }
        int digestAlgorithm = getDigestAlgorithmOf(verifiedAlgorithm);
        // put returns the digest an earlier signer stored for the same content digest algorithm;
        // the two are compared with MessageDigest.isEqual and must match.
        byte[] previousSignerDigest = contentDigests.put(digestAlgorithm, candidateContentDigest);
        if (previousSignerDigest != null && !MessageDigest.isEqual(previousSignerDigest, candidateContentDigest)) {
            throw new SecurityException(getContentDigestAlgorithmName(digestAlgorithm)
                    .concat(" contents digest does not match the digest specified by a preceding signer"));
        }
        ByteBuffer certificatesBuf = readLengthPrefixedBuffer(signedData);
        ArrayList certificates = new ArrayList<>();
        int certificateCount = 0;
        // Each certificate is decoded from its own length-prefixed bytes and wrapped in
        // VerbatimCertificate together with those exact bytes.
        while (certificatesBuf.hasRemaining()) {
            certificateCount++;
            byte[] encodedCert = readLengthPrefixedBytes(certificatesBuf);
            X509Certificate certificate;
            try {
                certificate = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(encodedCert));
            } catch (CertificateException e) {
                throw new SecurityException(Messages.withNumber(certificateCount, "Failed to decode certificate #"), e);
            }
            certificates.add(new VerbatimCertificate(certificate, encodedCert, 1));
        }

        if (certificates.isEmpty()) {
            throw new SecurityException("No certificates listed");
        }
        // The first certificate must carry the same encoded public key as the signer record, which
        // ties the verified signature to that certificate.
        if (!Arrays.equals(publicKeyBytes, ((X509Certificate) certificates.get(0)).getPublicKey().getEncoded())) {
            throw new SecurityException("Public key mismatch between certificate and signature record");
        }
        return (X509Certificate[]) certificates.toArray(new X509Certificate[certificates.size()]);
    }

    // Locates the APK Signing Block, verifies the v2 signature scheme block and returns the signer certificates
    public static X509Certificate[][] findApkSigningBlockCerts(RandomAccessFile apk) throws ApkFormatException, IOException {
        // Works in a fixed order: find the ZIP end record, check that the central directory sits
        // directly before it, read the 24-byte footer in front of the directory, load the whole
        // signing block, walk its id-value pairs for the v2 block, verify every signer, then
        // recompute the content digests of three file regions and compare. ZIP and signing-block
        // layout problems raise ApkFormatException, signer and digest problems SecurityException.
        // The result holds one certificate array per signer, in signer order.
        Pair eocdAndOffsetInFile;
        long fileSize = apk.length();
        // 22 bytes is the smallest possible ZIP end record, so shorter files are rejected without
        // searching. The second search passes 65535, the largest comment length an end record can
        // declare.
        if (fileSize < 22L) {
            eocdAndOffsetInFile = null;
        } else {
            eocdAndOffsetInFile = ApkUtils.findEocd(apk, 0);
            if (eocdAndOffsetInFile == null) {
                eocdAndOffsetInFile = ApkUtils.findEocd(apk, 65535);
            }
        }
        if (eocdAndOffsetInFile == null) {
            throw new ApkFormatException("Not an APK file: ZIP End of Central Directory record not found in file with "
                    + apk.length() + " bytes");
        }
        ByteBuffer eocd = (ByteBuffer) eocdAndOffsetInFile.first;
        long eocdOffset = (Long) eocdAndOffsetInFile.second;
        // The ZIP64 end-record locator would take the 20 bytes just before the end record; if the
        // int read there equals the value tested, the file is refused as ZIP64.
        long zip64EocdLocatorOffset = eocdOffset - 20L;
        if (zip64EocdLocatorOffset >= 0L) {
            apk.seek(zip64EocdLocatorOffset);
            if (apk.readInt() == 1347094023) {
                throw new ApkFormatException("ZIP64 APK not supported");
            }
        }
        ByteOrder byteOrder = ByteOrder.LITTLE_ENDIAN;
        if (eocd.order() != byteOrder) {
            Checks.fail("ByteBuffer byte order must be little endian");
            return null;
        }
        // Offsets 16 and 12 of the end record hold the central directory offset and size as
        // unsigned 32-bit values, hence the mask to a long.
        long cdOffset = eocd.getInt(eocd.position() + 16) & 0xffffffffL;
        if (cdOffset >= eocdOffset) {
            throw new ApkFormatException("ZIP Central Directory offset out of range: " + cdOffset
                    + ". ZIP End of Central Directory offset: " + eocdOffset);
        }
        if (eocd.order() != byteOrder) {
            Checks.fail("ByteBuffer byte order must be little endian");
            return null;
        }
        long cdSize = eocd.getInt(eocd.position() + 12) & 0xffffffffL;
        // The directory must end exactly where the end record starts: offset 5000 plus size 800
        // must equal an end record at 5800.
        if (cdOffset + cdSize != eocdOffset) {
            throw new ApkFormatException("ZIP Central Directory is not immediately followed by End of Central Directory");
        }
        // Below 32 bytes there is no room for the block's leading 8-byte size plus the 24-byte
        // footer.
        if (cdOffset < 32L) {
            throw new ApkFormatException(StringHelper.concatWithNumber("APK too small for APK Signing Block. ZIP Central Directory offset: ", cdOffset));
        }
        ByteBuffer footer = ByteBuffer.allocate(24);
        footer.order(byteOrder);
        // The footer is the 24 bytes right before the directory: an 8-byte block size followed by
        // two 8-byte magic values.
        apk.seek(cdOffset - footer.capacity());
        apk.readFully(footer.array(), footer.arrayOffset(), footer.capacity());
        if (footer.getLong(8) != 2334950737559900225L || footer.getLong(16) != 3617552046287187010L) {
            throw new ApkFormatException("No APK Signing Block before ZIP Central Directory");
        }
        long apkSignatureBlockSize = footer.getLong(0);
        // The stored size leaves out the block's own leading 8-byte field, so it must be at least
        // the footer's 24 bytes and small enough that size + 8 fits in an int: 2147483639 + 8 =
        // 2147483647. Example: size 4096 means 4104 bytes are read, starting at cdOffset - 4104.
        if (apkSignatureBlockSize < footer.capacity() || apkSignatureBlockSize > 2147483639L) {
            throw new ApkFormatException(StringHelper.concatWithNumber("APK Signing Block size out of range: ", apkSignatureBlockSize));
        }
        int totalSize = (int) (8L + apkSignatureBlockSize);
        long apkSigBlockOffset1 = cdOffset - totalSize;
        if (apkSigBlockOffset1 < 0L) {
            throw new ApkFormatException(StringHelper.concatWithNumber("APK Signing Block offset out of range: ", apkSigBlockOffset1));
        }
        ByteBuffer apkSigBlock = ByteBuffer.allocate(totalSize);
        apkSigBlock.order(byteOrder);
        apk.seek(apkSigBlockOffset1);
        apk.readFully(apkSigBlock.array(), apkSigBlock.arrayOffset(), apkSigBlock.capacity());
        long sizeHeader = apkSigBlock.getLong(0);
        // The copy of the size at the start of the block must match the one in the footer.
        if (sizeHeader != apkSignatureBlockSize) {
            throw new ApkFormatException("APK Signing Block sizes in header and footer do not match: " + sizeHeader + " vs " + apkSignatureBlockSize);
        }

        Pair<ByteBuffer, Long> pairB = Pair.create(apkSigBlock, apkSigBlockOffset1);
        ByteBuffer apkSig = pairB.first;
        long apkSigBlockOffset = pairB.second;
        if (apkSig.order() != byteOrder) {
            Checks.fail("ByteBuffer byte order must be little endian");
            return null;
        }
        // The id-value pairs lie between the leading 8-byte size and the 24-byte footer, i.e. from
        // byte 8 to capacity - 24.
        int end = apkSig.capacity() - 24;
        if (end < 8) {
            Checks.fail(StringHelper.concatWithInt(end, "end < start: ", " < 8"));
            return null;
        }
        int capacity = apkSig.capacity();
        if (end > apkSig.capacity()) {
            Checks.fail(StringHelper.concatWithNumbers(end, capacity, "end > capacity: ", " > "));
            return null;
        }
        int originalLimit = apkSig.limit();
        int originalPosition = apkSig.position();
        ByteBuffer pairs;
        try {
            ((Buffer) apkSig).position(0);
            ((Buffer) apkSig).limit(end);
            ((Buffer) apkSig).position(8);
            pairs = apkSig.slice();
            pairs.order(apkSig.order());
        } finally {
            ((Buffer) apkSig).position(0);
            ((Buffer) apkSig).limit(originalLimit);
            ((Buffer) apkSig).position(originalPosition);
        }

        int pairIndex = 0;
        // Each entry is an 8-byte length followed by that many bytes, starting with a 4-byte id;
        // the length must therefore be at least 4, fit in an int and fit in what remains.
        while (pairs.hasRemaining()) {
            pairIndex++;
            if (pairs.remaining() < 8) {
                throw new ApkFormatException(Messages.withNumber(pairIndex, "Insufficient data to read size of APK Signing Block entry #"));
            }
            long entrySize = pairs.getLong();
            if (entrySize < 4L || entrySize > 2147483647L) {
                throw new ApkFormatException("APK Signing Block entry #" + pairIndex + " size out of range: " + entrySize);
            }
            int blockPayloadSize = (int) entrySize;
            // The next entry's position is computed before the id is read, so skipping to it works
            // no matter how much of this entry gets consumed.
            int nextEntryPosition = pairs.position() + blockPayloadSize;
            if (blockPayloadSize > pairs.remaining()) {
                throw new ApkFormatException(StringHelper.newBuilderIntInt("APK Signing Block entry #", pairIndex,
                        " size out of range: ", blockPayloadSize, ", available: ").append(pairs.remaining()).toString());
            }
            // APK Signature Scheme v2 block id
            if (pairs.getInt() == 1896449818) {
                // The value after the 4-byte id is the v2 block; it begins with the
                // length-prefixed list of signers.
                ByteBuffer signatureBlock = sliceLengthPrefixed(pairs, blockPayloadSize - 4);
                FileChannel channel = apk.getChannel();
                HashMap contentDigests = new HashMap<>();
                ArrayList signerCerts = new ArrayList<>();
                CertificateFactory certFactory;
                try {
                    certFactory = CertificateFactory.getInstance("X.509");
                } catch (CertificateException certEx) {
                    Failures.failWithCause("Failed to obtain X.509 CertificateFactory", certEx);
                    return null;
                }
                ByteBuffer signers;
                int signerCount;
                try {
                    signers = readLengthPrefixedBuffer(signatureBlock);
                    signerCount = 0;
                } catch (IOException e) {
                    throw new SecurityException("Failed to read list of signers", e);
                }
                while (signers.hasRemaining()) {
                    signerCount++;
                    try {
                        signerCerts.add(verifySignerBlock(readLengthPrefixedBuffer(signers), contentDigests, certFactory));
                    } catch (IOException | BufferUnderflowException | SecurityException e) {
                        throw new SecurityException(StringHelper.concatWithInt(signerCount, "Failed to parse/verify signer #",
                                " block"), e);
                    }
                }
                // A signer list that is present but empty is rejected here.
                if (signerCount < 1) {
                    throw new SecurityException("No signers found");
                }
                if (contentDigests.isEmpty()) {
                    throw new SecurityException("No content digests found");
                }
                if (contentDigests.isEmpty()) {
                    throw new SecurityException("No digests provided");
                }
                // The three digested regions are everything before the signing block, the central
                // directory, and the end record; the signing block itself is left out.
                FileRegionSource contentDigesters = new FileRegionSource(channel, 0L, apkSigBlockOffset);
                FileRegionSource contentDigesters2 = new FileRegionSource(channel, cdOffset, eocdOffset - cdOffset);
                // The duplicate has its own position, limit and byte order; a duplicate starts
                // big-endian, so little-endian is set again and checked.
                ByteBuffer modifiedEocd = eocd.duplicate();
                ByteOrder littleEndian = ByteOrder.LITTLE_ENDIAN;
                modifiedEocd.order(littleEndian);
                if (modifiedEocd.order() != littleEndian) {
                    Checks.fail("ByteBuffer byte order must be little endian");
                    return null;
                }
                int offsetField = modifiedEocd.position() + 16;
                // The replacement value must fit the unsigned 32-bit field, so offsets above
                // 4294967295 are refused.
                if (apkSigBlockOffset < 0L || apkSigBlockOffset > 4294967295L) {
                    Checks.fail(StringHelper.concatWithNumber("uint32 value of out range: ", apkSigBlockOffset));
                    return null;
                }
                // The central directory offset in the EOCD is digested as if it pointed at the signing block
                modifiedEocd.putInt(modifiedEocd.position() + offsetField, (int) apkSigBlockOffset);
                ads_mobile_sdk.c7 eocdSource = new ads_mobile_sdk.c7(modifiedEocd);
                // The map's algorithm ids are copied into an array so that actualDigests[i] lines
                // up with algorithmIds[i] in the comparison loop below.
                int size = contentDigests.size();
                int[] algorithmIds = new int[size];
                Iterator iterator = contentDigests.keySet().iterator();
                int index = 0;
                while (iterator.hasNext()) {
                    algorithmIds[index] = (Integer) iterator.next();
                    index++;
                }
                byte[][] actualDigests;
                try {
                    actualDigests = computeContentDigests(algorithmIds,
                            new DigestableSource[]{contentDigesters, contentDigesters2, eocdSource});
                } catch (DigestException e) {
                    throw new SecurityException("Failed to compute digest(s) of contents", e);
                }
                // Each recomputed digest is compared with MessageDigest.isEqual against the value
                // the signers declared; one mismatch rejects the whole APK.
                for (int i = 0; i < size; i++) {
                    int algorithmId = algorithmIds[i];
                    if (!MessageDigest.isEqual((byte[]) contentDigests.get(algorithmId), actualDigests[i])) {
                        throw new SecurityException(getContentDigestAlgorithmName(algorithmId)
                                .concat(" digest of contents did not verify"));
                    }
                }
                // Each element is the certificate array verifySignerBlock returned for one signer.
                return (X509Certificate[][]) signerCerts.toArray(new X509Certificate[signerCerts.size()][]);
            }
            ((Buffer) pairs).position(nextEntryPosition);
        }
        // Reached only when no entry carries the v2 id.
        throw new ApkFormatException("No APK Signature Scheme v2 block in APK Signing Block");
    }

    /**
     * Compares with the running device's SDK level: isSdkAtLeast(26) is true on level 26 and
     * above.
     */
    public static boolean isSdkAtLeast(int threshold) {
        int sdk = Build.VERSION.SDK_INT;
        return sdk >= threshold;
    }

    /**
     * Maps the content digest constants 1 and 2 to the MessageDigest names used to create digests;
     * any other value reaches Checks.fail, and null is returned if that call comes back.
     */
    public static String getContentDigestAlgorithmName(int contentDigestAlgorithm) {
        switch (contentDigestAlgorithm) {
            case 1: // CHUNKED_SHA256
                return "SHA-256";
            case 2: // CHUNKED_SHA512
                return "SHA-512";
            default:
                Checks.fail(Messages.withNumber(contentDigestAlgorithm, "Unknown content digest algorthm: "));
                return null;
        }
    }

    // Digests the contents in 1 MB chunks, then digests the concatenated chunk digests
    public static byte[][] computeContentDigests(int[] digestAlgorithms, DigestableSource[] contents) throws DigestException {
        // Chunks per source are counted in 1 MB units rounded up: a 2.5 MB source counts 3, an
        // empty one 0. The total is checked against 2097151 before the cast to int below.
        long totalChunkCountLong = 0L;
        for (DigestableSource input : contents) {
            totalChunkCountLong += (input.size() + 1048575L) / 1048576L;
        }
        if (totalChunkCountLong >= 2097151L) {
            throw new DigestException(StringHelper.concatWithNumber("Too many chunks: ", totalChunkCountLong));
        }
        int totalChunkCount = (int) totalChunkCountLong;
        byte[][] chunkDigestsArray = new byte[digestAlgorithms.length][];
        for (int i = 0; i < digestAlgorithms.length; i++) {
            int digestAlgorithm = digestAlgorithms[i];
            int chunkDigestOutputSize;
            if (digestAlgorithm != 1) {
                if (digestAlgorithm != 2) {
                    Checks.fail(Messages.withNumber(digestAlgorithm, "Unknown content digest algorthm: "));
                    return null;
                }
                chunkDigestOutputSize = 64;
            } else {
                chunkDigestOutputSize = 32;
            }
            // Each output buffer is a 5-byte header, marker 90 plus the chunk count written by
            // writeLittleEndianInt, followed by one slot per chunk: 32 bytes for SHA-256, 64 for
            // SHA-512. Three chunks with SHA-256 give 5 + 96 = 101 bytes.
            byte[] chunkDigests = new byte[chunkDigestOutputSize * totalChunkCount + 5];
            chunkDigests[0] = 90;
            writeLittleEndianInt(totalChunkCount, chunkDigests);
            chunkDigestsArray[i] = chunkDigests;
        }
        // Every chunk is digested behind its own 5-byte prefix: marker -91, then the chunk length
        // little-endian.
        byte[] chunkContentPrefix = new byte[5];
        chunkContentPrefix[0] = -91;
        int digestCount = digestAlgorithms.length;
        MessageDigest[] mds = new MessageDigest[digestCount];
        for (int i = 0; i < digestAlgorithms.length; i++) {
            String digestAlgorithmName = getContentDigestAlgorithmName(digestAlgorithms[i]);
            try {
                mds[i] = MessageDigest.getInstance(digestAlgorithmName);
            } catch (NoSuchAlgorithmException e) {
                Failures.failWithCause(digestAlgorithmName.concat(" digest not supported"), e);
                return null;
            }
        }
        int sectionIndex = 0;
        int chunkIndex = 0;
        // chunkIndex runs across all sources without resetting, so the slots of later sources
        // follow those of earlier ones; sectionIndex only feeds the error message.
        for (DigestableSource content : contents) {
            long remaining = content.size();
            long offset = 0L;
            while (remaining > 0L) {
                // Chunks are 1 MB except the last one of each source: a 2.5 MB source yields 1 MB,
                // 1 MB and 0.5 MB. The length goes into the prefix before the content is fed.
                int chunkSize = (int) Math.min(remaining, 1048576L);
                writeLittleEndianInt(chunkSize, chunkContentPrefix);
                for (int i = 0; i < digestCount; i++) {
                    mds[i].update(chunkContentPrefix);
                }
                try {
                    // feedDigests passes the region starting at offset to all digests in one call,
                    // so each digest receives the same bytes.
                    content.feedDigests(mds, offset, chunkSize);
                } catch (IOException e) {
                    throw new DigestException(StringHelper.concatWithNumbers(chunkIndex, sectionIndex,
                            "Failed to digest chunk #", " of section #"), e);
                }
                for (int i = 0; i < digestAlgorithms.length; i++) {
                    int digestAlgorithm = digestAlgorithms[i];
                    byte[] chunkDigests = chunkDigestsArray[i];
                    int expectedDigestSizeBytes;
                    if (digestAlgorithm != 1) {
                        if (digestAlgorithm != 2) {
                            Checks.fail(Messages.withNumber(digestAlgorithm, "Unknown content digest algorthm: "));
                            return null;
                        }
                        expectedDigestSizeBytes = 64;
                    } else {
                        expectedDigestSizeBytes = 32;
                    }
                    MessageDigest md = mds[i];
                    // MessageDigest.digest(buf, off, len) writes the chunk digest into its slot
                    // and resets the digest, so the next chunk starts clean; slot k begins at 5 +
                    // k * size.
                    int actualDigestSizeBytes = md.digest(chunkDigests, chunkIndex * expectedDigestSizeBytes + 5,
                            expectedDigestSizeBytes);
                    if (actualDigestSizeBytes != expectedDigestSizeBytes) {
                        throw new RuntimeException("Unexpected output size of " + md.getAlgorithm()
                                + " digest: " + actualDigestSizeBytes);
                    }
                }
                long chunkSizeLong = chunkSize;
                offset += chunkSizeLong;
                remaining -= chunkSizeLong;
                chunkIndex++;
            }
            sectionIndex++;
        }
        // A fresh MessageDigest hashes each whole buffer, header plus chunk digests; that
        // top-level digest is what findApkSigningBlockCerts compares with the signed value.
        byte[][] result = new byte[digestAlgorithms.length][];
        for (int i = 0; i < digestAlgorithms.length; i++) {
            byte[] chunkDigests = chunkDigestsArray[i];
            String digestAlgorithmName = getContentDigestAlgorithmName(digestAlgorithms[i]);
            MessageDigest md;
            try {
                md = MessageDigest.getInstance(digestAlgorithmName);
            } catch (NoSuchAlgorithmException e) {
                Failures.failWithCause(digestAlgorithmName.concat(" digest not supported"), e);
                return null;
            }
            result[i] = md.digest(chunkDigests);
        }
        return result;
    }

    /**
     * A finishing activity gets no startup work; otherwise a new StartupTask is started for it
     * with an empty parameter array.
     */
    public static void startStartupTask(InitCallback activity) {
        if (activity.isFinishing()) {
            return;
        }

        new StartupTask(activity).execute(new Void[0]);
    }

    /**
     * Applies localeCode to the context's resources. An empty or null code means the system
     * default, normalised: any of the Norwegian codes no, nb and nn becomes nb, and Chinese
     * becomes zh_TW for HK, stays as is for TW and becomes zh_CN otherwise. Only an explicit code
     * also updates Collations.dateFormat and the JVM default locale.
     */
    public static void setAppLocale(Context context, String localeCode) {
        Resources resources = context.getResources();
        if (resources != null) {
            Configuration configuration = resources.getConfiguration();
            // A bare code equal to the current language, e.g. "en" while en_US is active, returns
            // without changes; a code that carries a region never equals a language, so it is
            // applied every time.
            if (!configuration.locale.getLanguage().equals(localeCode)) {
                if ((localeCode == null) || localeCode.isEmpty()) {
                    configuration.locale = Locale.getDefault();
                    String lang = configuration.locale.getLanguage();
                    String country = configuration.locale.getCountry();
                    if (!lang.equals("no") && !lang.equals("nb") && !lang.equals("nn")) {
                        if (lang.equals("zh")) {
                            if (country.equals("HK")) {
                                configuration.locale = new Locale("zh", "TW");
                            } else if (!country.equals("TW")) {
                                configuration.locale = new Locale("zh", "CN");
                            }
                        }
                    } else {
                        configuration.locale = new Locale("nb");
                    }
                } else {
                    // A code with a dash is read as language, dash, one marker letter, then
                    // region: "pt-rBR" gives language pt and region BR. Without a dash the current
                    // region is kept, so "de" on a US configuration gives de_US.
                    if (localeCode.indexOf('-') != -1) {
                        // codes like "pt-rBR": language, then region after the 'r'
                        String[] parts = localeCode.split("-");
                        configuration.locale = new Locale(parts[0], parts[1].substring(1));
                    } else {
                        configuration.locale = new Locale(localeCode, configuration.locale.getCountry());
                    }
                    Collations.dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, configuration.locale);
                    Locale.setDefault(configuration.locale);
                }
                // The same configuration is pushed to this context's resources, to the application
                // context's resources and to this context's again, so both the caller and
                // application-wide lookups see the new locale.
                resources.updateConfiguration(configuration, null);
                context.getApplicationContext()
                        .getResources()
                        .updateConfiguration(configuration, null);
                context.getResources().updateConfiguration(configuration, null);
            }
        }
    }

    /**
     * Does nothing without a support action bar; otherwise the toolbar titles are resized through
     * setToolbarTextSize on the decor view.
     */
    public static void applyActionBarInsets(BaseActivity activity) {
        if (activity.getSupportActionBar() == null) {
            return;
        }

        View content = activity.getWindow().getDecorView();
        setToolbarTextSize(content);
    }

    /**
     * Reads the stored locale code on each call, so a changed preference takes effect the next
     * time this runs.
     */
    public static void applyLocaleFromPrefs(Context context) {
        AndroidVersion.setAppLocale(context, Prefs.getLocaleCode(context));
    }

    /**
     * A null context returns at once. Buttons get 70% of the configured text scale, so 16 becomes
     * 11.2; the rest of the work happens in applyThemeToViewTree.
     */
    public static void applyThemeToViews(Context context, ViewGroup view) {
        if (context == null) {
            return;
        }
        float textSize = DisplaySettings.getTextScale(context);
        applyThemeToViewTree(
                context,
                view,
                textSize,
                0.7F * textSize
        );
    }

    /**
     * Walks the direct children, recursing into nested groups, and adjusts each child according to
     * its type. A view whose class name starts with lib3c.ui. is skipped together with its
     * children. The style from getButtonStyleIndex decides backgrounds: -1 leaves them alone, 0
     * makes them transparent, and n above 0 uses buttonDrawableIds[n - 1].
     */
    public static void applyThemeToViewTree(Context context, ViewGroup view, float textSize, float buttonTextSize) {
        if (view == null) {
            return;
        }
        int linksColor;
        float density = context.getResources().getDisplayMetrics().density;
        int style = getButtonStyleIndex(context);
        boolean darkTheme = !Prefs.isLightTheme();
        int cnt = view.getChildCount();
        for (int i = 0; i < cnt; ++i) {
            View child = view.getChildAt(i);
            String childName = child.getClass().getName();
            if (childName.startsWith("lib3c.ui.")) {
                continue;
            }

            // The type checks run in this order because Button and EditText are TextViews: groups
            // recurse, image views and buttons get backgrounds, and only the remaining
            // non-editable text views get text size and links.
            if (child instanceof ViewGroup) {
                applyThemeToViewTree(
                        context,
                        (ViewGroup) child,
                        textSize,
                        buttonTextSize
                );
            } else if (child instanceof ImageView) {
                ImageView imageView = (ImageView) child;
                if (style == 0) {
                    imageView.setBackgroundColor(Color.TRANSPARENT);
                } else if (style > 0) {
                    // Image views without a background are left untouched.
                    Drawable drawable = imageView.getBackground();
                    if (drawable == null) {
                        continue;
                    }
                    imageView.setBackgroundResource(buttonDrawableIds[style - 1]);
                    // Styles 15 and up get 15 dp of horizontal padding and lower ones 10 dp, with
                    // 8 dp vertically; at density 2 and style 16 that is 30 px on the sides and 16
                    // px at top and bottom.
                    int left = (int) ((style >= 15 ? 15 : 10) * density);
                    int right = left;
                    int top = (int) (8.0f * density);
                    int bottom = top;
                    imageView.setPadding(left, top, right, bottom);
                    ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) layoutParams;
                        int marginLeft = (int) (1.0f * density);
                        int marginRight = marginLeft;
                        int marginTop = marginLeft;
                        int marginBottom = marginLeft;
                        margins.setMargins(marginLeft, marginRight, marginTop, marginBottom);
                        // The height is fixed at 29 dp with large buttons or 25 dp otherwise,
                        // converted through the display metrics.
                        layoutParams.height = (int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                Prefs.isLargeButtons() ? 29.0F : 25.0F,
                                context.getResources().getDisplayMetrics()
                        );
                    }
                }
            } else if (child instanceof Button) {
                Button button = (Button) child;
                button.setTextSize(buttonTextSize);
                if (style >= 0) {
                    if (style == 0) {
                        button.setBackgroundColor(Color.TRANSPARENT);
                    } else {
                        button.setBackgroundResource(buttonDrawableIds[style - 1]);
                        // Accented elevated button styles
                        if ((style >= 13) && (style <= 14)) {
                            // MULTIPLY blends the accent color into the background drawable
                            // instead of replacing it.
                            button.setBackgroundTintMode(PorterDuff.Mode.MULTIPLY);
                            button.setBackgroundTintList(ColorStateList.valueOf(Prefs.getAccentColor()));
                        }
                    }
                    int left = (int) ((style >= 15 ? 15 : 10) * density);
                    int right = left;
                    int top = (int) (8.0f * density);
                    int bottom = top;
                    button.setPadding(left, top, right, bottom);
                    ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) layoutParams;
                        int theMargin = (int) (2.0f * density);
                        margins.setMargins(theMargin, theMargin, theMargin, theMargin);
                    }
                    // Entries alternate dark and light, so an even style number such as 16 (index
                    // 15) picks a light variant. Text colors are set only when the variant matches
                    // the app theme: black when enabled and gray otherwise for light, white and
                    // gray for dark.
                    boolean btnLightTheme = (((style - 1) % 2) != 0);
                    if (btnLightTheme != darkTheme) {
                        if (btnLightTheme) {
                            button.setTextColor(new ColorStateList(
                                    new int[][]{{android.R.attr.state_enabled}, new int[]{}},
                                    new int[]{
                                            Color.BLACK,
                                            Color.GRAY
                                    })
                            );
                        } else {
                            linksColor = context.getResources().getColor(android.R.color.primary_text_dark, null);
                            button.setTextColor(linksColor);
                            button.setTextColor(new ColorStateList(
                                    new int[][]{{android.R.attr.state_enabled}, new int[]{}},
                                    new int[]{
                                            Color.WHITE,
                                            Color.GRAY
                                    })
                            );
                        }
                    }
                }
            } else if (!(child instanceof EditText) && child instanceof TextView) {
                TextView textView = (TextView) child;
                textView.setTextSize(textSize);
                CharSequence curBody = textView.getText();
                if ((curBody != null)
                        && (curBody.toString().contains("http://")
                        || curBody.toString().contains("https://"))) {
                    Linkify.addLinks(textView, Linkify.WEB_URLS);
                }
            }
        }
    }

    /**
     * Sets 18 sp on each direct TextView child of the action bar; nothing happens when that view
     * is missing or is not a Toolbar.
     */
    public static void setToolbarTextSize(View content) {
        View bar = content.findViewById(R.id.action_bar);

        if (!(bar instanceof Toolbar)) {
            return;
        }

        ViewGroup toolbar = (Toolbar) bar;
        int childCount = toolbar.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView) {
                TextView title = (TextView) child;
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            }
        }
    }

    /**
     * Looks the name up among the framework's ids in package "android", not the app's;
     * getIdentifier returns 0 when none exists, and then null is returned without searching the
     * hierarchy.
     */
    public static View findViewByName(Context context, View parent, String name) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, "id", "android");
        if (id != 0) {
            return parent.findViewById(id);
        }

        return null;
    }

    /**
     * iconIdByTheme holds one resource per theme variant and index picks one. Image buttons and
     * image views simply get that image. For a button, id 0 removes all compound drawables;
     * otherwise only the first non-null slot, in start, top, end, bottom order, is replaced. A
     * button without compound drawables is left unchanged, and a resource that fails to load
     * leaves its slot empty.
     */
    public static void setDrawableForView(Context context, View view, int[] iconIdByTheme, int index) {
        if (view == null) {
            return;
        }

        if (view instanceof AppCompatImageButton) {
            ((AppCompatImageButton) view).setImageResource(iconIdByTheme[index]);
        } else if (view instanceof AppCompatImageView) {
            ((AppCompatImageView) view).setImageResource(iconIdByTheme[index]);
        } else if (view instanceof Button) {
            Button button = (Button) view;
            if (iconIdByTheme[index] == 0) {
                button.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                Drawable[] dw = button.getCompoundDrawablesRelative();
                for (int a = 0; a < dw.length; a++) {
                    if (dw[a] != null) {
                        // Replace the current icon
                        Drawable drawable = null;
                        try {
                            drawable = context.getDrawable(iconIdByTheme[index]);
                        } catch (Exception ignored) {
                        }
                        dw[a] = drawable;
                        button.setCompoundDrawablesRelativeWithIntrinsicBounds(dw[0], dw[1], dw[2], dw[3]);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Requests layout bottom-up: the children of nested groups first, then each child, then the
     * group itself, so every level of the tree is marked for a new layout pass.
     */
    public static void requestLayoutRecursive(ViewGroup rootView) {
        int childCount = rootView.getChildCount();
        if (childCount == 0) {
            rootView.requestLayout();
            return;
        }
        for (int i = 0; i < childCount; i++) {
            View childView = rootView.getChildAt(i);
            if (childView instanceof ViewGroup) {
                requestLayoutRecursive((ViewGroup) childView);
            }
            childView.requestLayout();
        }
        rootView.requestLayout();
    }

    /**
     * Two nulls are equal; with a non-null a, a.equals(b) decides, including the case of a null b.
     */
    public static boolean equalsNullSafe(Object a, Object b) {
        if (a == null) {
            return b == null;
        }
        return a.equals(b);
    }

    /**
     * Reads the style number from preferences, 15 by default. Values above 22 return -1, which
     * callers treat as leaving backgrounds alone, and 0 stays 0. In a light theme a positive
     * number moves to the light variant that follows it: 15 becomes 16, i.e.
     * buttonDrawableIds[15]. A non-numeric stored value makes Integer.parseInt throw
     * NumberFormatException.
     */
    public static int getButtonStyleIndex(Context context) {
        String style = Prefs.getReader().getString(context.getString(R.string.PREFSKEY_MAIN_BUTTONS), "15");
        int nr = Integer.parseInt(style);
        if (nr > 22) {
            return -1;
        }
        // light theme uses the light variant that follows each style
        if (Prefs.isLightTheme() && (nr > 0)) {
            return (nr + 1);
        }
        return nr;
    }

    /**
     * Looks up the platform dialog's views by id name at runtime: the divider takes the accent
     * color, and the title turns black in light themes and white otherwise, trying alertTitle
     * first and title second. Exceptions are swallowed, so a dialog without a window or without
     * these views is left as it is.
     */
    public static void tintDialogTitle(Context context, Dialog dialog) {
        try {
            int dividerId = context.getResources().getIdentifier("titleDivider", "id", "android");

            View dialogDivider = null;
            if (dialog.getWindow() != null) {
                dialogDivider = dialog.getWindow().getDecorView().findViewById(dividerId);
            }
            if (dialogDivider != null) {
                dialogDivider.setBackgroundColor(Prefs.getAccentColor());
            }

            // Replace the color of the title text
            int titleId = context.getResources().getIdentifier("alertTitle", "id", "android");
            TextView text = dialog.getWindow().getDecorView().findViewById(titleId);
            if (text != null) {
                text.setTextColor(Prefs.isLightTheme() ? Color.BLACK : Color.WHITE);
            } else {
                titleId = context.getResources().getIdentifier("title", "id", "android");
                text = dialog.getWindow().getDecorView().findViewById(titleId);
                if (text != null) {
                    text.setTextColor(Prefs.isLightTheme() ? Color.BLACK : Color.WHITE);
                }
            }
        } catch (Exception e) {
            // Probably an invalid dialog, ignore
        }
    }

    /**
     * Resolves a theme attribute to the resource id it points at in the context's theme. The
     * TypedArray is recycled before returning, as the API requires. An attribute the theme does
     * not set gives 0, which is replaced by R.drawable.empty.
     */
    public static int getThemeResourceId(Context context, int resourceId) {
        TypedArray typedArray = context.obtainStyledAttributes(
                new int[]{resourceId}
        );
        resourceId = typedArray.getResourceId(0, 0);
        typedArray.recycle();

        if (resourceId == 0) {
            return R.drawable.empty;
        }

        return resourceId;
    }

    /**
     * Uses the first host found among decor_content_parent, action_bar_root and the content view,
     * and returns if none exists. When root insets are already available they are applied at once
     * through applyWindowInsets; requestApplyInsets then asks for a fresh dispatch to the
     * installed listeners.
     */
    public static void setupInsets(Activity activity, String tag) {
        View decorContent = activity.findViewById(R.id.decor_content_parent);
        if (decorContent == null) {
            decorContent = activity.findViewById(R.id.action_bar_root);
        }
        if (decorContent == null) {
            decorContent = activity.findViewById(android.R.id.content);
        }

        if (decorContent == null) {
            return;
        }

        WeakHashMap animatorMap = ViewCompatHelper.animatorMap;
        WindowInsetsCompat rootInsets = ViewCompat.getRootWindowInsets(decorContent);
        if (rootInsets != null) {
            applyWindowInsets(activity, decorContent, rootInsets.getInsets(527));
        }
        ViewCompat.requestApplyInsets(decorContent);
    }

    /**
     * Pads the host by the given insets; the rest runs only for decor_content_parent. There the
     * background gets a ShadowDrawable, reused when it is already present directly or as a layer,
     * otherwise added on top of the existing background. The system bar icon style then follows
     * the luminance of the preferences background color.
     */
    public static void applyWindowInsets(Activity activity, View main, Insets insets) {
        int left = insets.left;
        int top = insets.top;
        // Make sure the main view uses the whole top to bottom
        main.setPadding(left, top, insets.right, insets.bottom);

        if (main.getId() != R.id.decor_content_parent) {
            return;
        }

        // Setup the shadow to be offsetted the top inset
        int backgroundColor = Prefs.getBackgroundColor();
        Drawable background = main.getBackground();
        ShadowDrawable shadowDrawable = null;
        if (background instanceof ShadowDrawable) {
            shadowDrawable = (ShadowDrawable) background;
        } else if (background instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) background;
            int layerCount = layerDrawable.getNumberOfLayers();
            for (int i = 0; i < layerCount; i++) {
                Drawable layer = layerDrawable.getDrawable(i);
                if (layer instanceof ShadowDrawable) {
                    shadowDrawable = (ShadowDrawable) layer;
                    break;
                }
            }
        }
        if (shadowDrawable == null) {
            shadowDrawable = new ShadowDrawable();
            Drawable currentBackground = main.getBackground();
            main.setBackground(currentBackground == null ? shadowDrawable
                    : new LayerDrawable(new Drawable[]{currentBackground, shadowDrawable}));
        }
        // Comparing before writing avoids a redraw on every inset pass when nothing changed.
        if ((shadowDrawable.topInset != top)
                || (shadowDrawable.tint != backgroundColor)) {
            shadowDrawable.topInset = top;
            shadowDrawable.tint = backgroundColor;
            shadowDrawable.invalidateSelf();
        }

        // Now adjust the look of the system bar icons depending on the background luminance.
        Window window = activity.getWindow();
        KeyboardController keyboardController = new KeyboardController(main);
        int sdk = Build.VERSION.SDK_INT;
        // The controller class is chosen by SDK level: 35 and up, 30 and up, 26 and up, otherwise
        // the base one.
        InsetsController controller = sdk >= 35 ? new InsetsControllerApi35(window, keyboardController)
                : sdk >= 30 ? new InsetsControllerApi30(window, keyboardController)
                : sdk >= 26 ? new InsetsControllerApi26(window, keyboardController)
                : new InsetsControllerBase(window, keyboardController);
        // The thread-local buffer avoids allocating a three-element array on each pass; it is
        // created on first use in each thread.
        ThreadLocal bufXyz = ColorConverter.TEMP_XYZ;
        double[] xyz = (double[]) bufXyz.get();
        if (xyz == null) {
            xyz = new double[3];
            bufXyz.set(xyz);
        }
        int red = Color.red(backgroundColor);
        int green = Color.green(backgroundColor);
        int blue = Color.blue(backgroundColor);
        if (xyz.length == 3) {
            // sRGB to CIE XYZ
            double sr = red / 255.0;
            double linearRed;
            if (sr < 0.04045) {
                linearRed = sr / 12.92;
            } else {
                linearRed = Math.pow((sr + 0.055) / 1.055, 2.4);
            }
            double sg = green / 255.0;
            double linearGreen;
            if (sg < 0.04045) {
                linearGreen = sg / 12.92;
            } else {
                linearGreen = Math.pow((sg + 0.055) / 1.055, 2.4);
            }
            double sb = blue / 255.0;
            double linearBlue;
            if (sb < 0.04045) {
                linearBlue = sb / 12.92;
            } else {
                linearBlue = Math.pow((sb + 0.055) / 1.055, 2.4);
            }
            xyz[0] = (0.1805 * linearBlue + (0.3576 * linearGreen + 0.4124 * linearRed)) * 100.0;
            // Y is the relative luminance on a 0..100 scale. White gives 100, so light icons mode
            // is set; mid-gray 128 gives about 21.6, so it is not; anything above 50 counts as
            // light.
            double luminance = xyz[1] = (0.0722 * linearBlue + (0.7152 * linearGreen + 0.2126 * linearRed)) * 100.0;
            xyz[2] = (linearBlue * 0.9505 + (linearGreen * 0.1192 + linearRed * 0.0193)) * 100.0;
            controller.setLightMode(luminance / 100.0 > 0.5);
            return;
        }
        Checks.fail("outXyz must have a length of 3.");
    }

    /**
     * String concatenation turns a null o into the text "null".
     */
    public static String prefixWith(Object o, String prefix) {
        return prefix + o;
    }

    /**
     * When italic, the text is wrapped in <i> tags and parsed as HTML, unless it already starts
     * with "<i>". When not italic, text starting with "<i>" loses its first 3 and last 4
     * characters, the lengths of the opening and closing tags.
     */
    public static void setItalic(lib3c_text_view view, boolean italic) {
        String text = view.getText().toString();
        if (italic) {
            if (!text.startsWith("<i>")) {
                view.setText(Html.fromHtml("<i>" + text + "</i>"));
                return;
            }
        } else if (text.startsWith("<i>")) {
            view.setText(text.substring(3, text.length() - 4));
        }
    }

    /**
     * Styles a single button by the rules applyThemeToViewTree uses for image views: margins of 1
     * dp, fixed height, and accent tint for styles 13 and 14. Style 0 clears the background, a
     * positive style is applied only to buttons that already have a background, and -1 changes
     * nothing.
     */
    public static void applyButtonStyle(AppCompatButton button, Context context) {
        int style = getButtonStyleIndex(context);
        if (style == 0) {
            button.setBackgroundColor(0);
            return;
        }
        if (style > 0 && button.getBackground() != null) {
            float density = context.getResources().getDisplayMetrics().density;
            button.setBackgroundResource(buttonDrawableIds[style - 1]);
            int horizontal = (int) ((style < 15 ? 10 : 15) * density);
            int vertical = (int) (8.0F * density);
            button.setPadding(horizontal, vertical, horizontal, vertical);
            ViewGroup.LayoutParams layoutParams = button.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutParams;
                int margin = (int) (density * 1.0F);
                params.setMargins(margin, margin, margin, margin);
                // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the height is 29 or 25 dp, as in
                // applyThemeToViewTree.
                params.height = (int) TypedValue.applyDimension(1, Prefs.isLargeButtons() ? 29.0F : 25.0F,
                        context.getResources().getDisplayMetrics());
            }
            if (style >= 13 && style <= 14) {
                button.setBackgroundTintMode(PorterDuff.Mode.MULTIPLY);
                button.setBackgroundTintList(ColorStateList.valueOf(Prefs.getAccentColor()));
            }
        }
    }

    /**
     * Builds the uninitialized-property message, then removes this class's frames from the trace
     * so it starts at the caller that read the property; the method ends by throwing in every
     * case.
     */
    public static void throwUninitialized(String propertyName) {
        String message = StringHelper.concat3("lateinit property ", propertyName, " has not been initialized");
        PropertyException exception = new PropertyException(message, 0);
        trimStackTrace(exception, AndroidVersion.class.getName());
        throw exception;
    }

    /**
     * Sizes the result by what the iterator really yields, not just by size(). A size of 0 returns
     * the shared emptyArray. If fewer elements arrive, the array is trimmed to the count; if more
     * arrive, it grows by about half, e.g. from 4 to (4 * 3 + 1) >>> 1 = 6.
     */
    public static final Object[] collectionToArray(Collection collection) {
        int size = collection.size();
        if (size != 0) {
            Iterator iterator = collection.iterator();
            if (iterator.hasNext()) {
                Object[] result = new Object[size];
                int index = 0;
                while (true) {
                    int next = index + 1;
                    result[index] = iterator.next();
                    if (next >= result.length) {
                        if (!iterator.hasNext()) {
                            return result;
                        }
                        // grow by half when the collection yields more elements than its size
                        int newSize = next * 3 + 1 >>> 1;
                        // newSize <= next happens only when next * 3 + 1 overflowed; the size is
                        // then capped at 2147483645, and an array already that large cannot grow
                        // and raises OutOfMemoryError.
                        if (newSize <= next) {
                            newSize = 2147483645;
                            if (next >= 2147483645) {
                                throw new OutOfMemoryError();
                            }
                        }
                        result = Arrays.copyOf(result, newSize);
                    } else if (!iterator.hasNext()) {
                        return Arrays.copyOf(result, next);
                    }
                    index = next;
                }
            }
        }
        return emptyArray;
    }

    /**
     * Follows the Collection.toArray(T[]) contract: the caller's array is reused when size() fits
     * in it, otherwise a new one of the same component type is made. When the reused array has
     * room left, the slot after the last element is set to null, and an empty collection nulls
     * slot 0 if there is one. Growth works as in the one-argument overload.
     */
    public static final Object[] collectionToArray(Collection collection, Object[] array) {
        int size = collection.size();
        int index = 0;
        if (size == 0) {
            if (array.length > 0) {
                array[0] = null;
                return array;
            }
        } else {
            Iterator iterator = collection.iterator();
            if (iterator.hasNext()) {
                Object[] result;
                if (size <= array.length) {
                    result = array;
                } else {
                    result = (Object[]) Array.newInstance(array.getClass().getComponentType(), size);
                }
                while (true) {
                    int next = index + 1;
                    result[index] = iterator.next();
                    if (next >= result.length) {
                        if (!iterator.hasNext()) {
                            return result;
                        }
                        int newSize = next * 3 + 1 >>> 1;
                        if (newSize <= next) {
                            newSize = 2147483645;
                            if (next >= 2147483645) {
                                throw new OutOfMemoryError();
                            }
                        }
                        result = Arrays.copyOf(result, newSize);
                    } else if (!iterator.hasNext()) {
                        if (result == array) {
                            array[next] = null;
                            return array;
                        }
                        // A grown or newly created array is trimmed to the actual count instead of
                        // being null-terminated.
                        return Arrays.copyOf(result, next);
                    }
                    index = next;
                }
            }
            if (array.length > 0) {
                array[0] = null;
            }
        }
        return array;
    }

    // Builds a BigDecimal from digits, splitting long inputs recursively
    public static BigDecimal toBigDecimal(char[] chars, int offset, int length, int scale, int splitLength) {
        // Runs longer than splitLength are split in half and the parts added, the left half scaled
        // up by the right half's length, so each BigDecimal is built from a short run. Example:
        // "1234" with split length 2 becomes 12 scaled by 10^2 plus 34, i.e. 1200 + 34. A zero
        // length gives ZERO.
        if (length > splitLength) {
            int half = length / 2;
            return toBigDecimal(chars, offset, half, scale + length - half, splitLength)
                    .add(toBigDecimal(chars, offset + half, length - half, scale, splitLength));
        }
        if (length == 0) {
            return BigDecimal.ZERO;
        }
        return new BigDecimal(chars, offset, length).scaleByPowerOfTen(scale);
    }

    /**
     * Creates lib3c_activities reflectively; when instantiation fails, an EmptyActivities instance
     * is returned instead of null.
     */
    public static ActivityProvider getActivities() {
        try {
            return (ActivityProvider) lib3c_activities.class.newInstance();
        } catch (Exception e) {
            return new EmptyActivities();
        }
    }

    public static int getThemeStyle() {
        if (Prefs.isLightTheme()) {
            return R.style.AT_Theme_Light;
        }
        return R.style.AT_Theme_Dark;
    }

    public static int getDialogThemeStyle() {
        if (Prefs.isLightTheme()) {
            return R.style.AT_Theme_Dialog_Light;
        }
        return R.style.AT_Theme_Dialog_Dark;
    }

    /**
     * Loads the theme's selected-shadow layer list once and caches it. Its shape_color layer gets
     * the preferences background color only at load time, so later color or theme changes do not
     * reach the cached drawable. The resource must be a LayerDrawable holding a GradientDrawable
     * with that id, or the casts throw ClassCastException.
     */
    public static LayerDrawable getSelectedShadow() {
        LayerDrawable cached = selectedShadow;
        if (cached != null) {
            return cached;
        }
        Context context = lib3c_root.getContext();
        int resId = Prefs.isLightTheme() ? R.drawable.drop_shadow_selected_light : R.drawable.drop_shadow_selected_dark;
        Drawable drawable = null;
        try {
            drawable = context.getDrawable(resId);
        } catch (Exception e) {
            // drawable stays null
        }
        LayerDrawable layerDrawable = (LayerDrawable) drawable;
        selectedShadow = layerDrawable;
        if (layerDrawable != null) {
            ((GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.shape_color)).setColor(Prefs.getBackgroundColor());
        }
        return selectedShadow;
    }

    /**
     * Maps any known icon variant to the one for the requested theme. Loaded shortcuts are
     * searched first, matching their plain, light or dark icon; then the 15 rows of shortcutIcons,
     * returning column 2 for light and column 1 for dark; holo_app is the fallback. loadShortcuts
     * runs first, so the first call may resolve titles and check targets.
     */
    public static int getShortcutIcon(Context context, int icon, boolean light) {
        loadShortcuts(context);
        int length = shortcuts.length;
        for (int i = 0; i < length; i++) {
            Shortcut shortcut = shortcuts[i];
            if (shortcut.icon != icon && shortcut.lightIcon != icon && shortcut.darkIcon != icon) {
                continue;
            }
            if (light) {
                return shortcut.lightIcon;
            }
            return shortcut.darkIcon;
        }
        for (int i = 0; i < 15; i++) {
            int[] icons = shortcutIcons[i];
            if (icons[0] != icon && icons[1] != icon && icons[2] != icon) {
                continue;
            }
            if (light) {
                return icons[2];
            }
            return icons[1];
        }
        if (light) {
            return R.drawable.holo_app_light;
        }
        return R.drawable.holo_app;
    }

    // Replaces each "%s" with the next argument; the arguments array is overwritten with their string forms
    public static String lenientFormat(String template, Object... args) {
        // Example: template "a %s b" with arguments 1 and 2 gives "a 1 b [2]"; with "%s %s" and a
        // single argument, the second placeholder stays as literal text. An argument whose
        // toString throws is rendered as <class@hash threw exception-class> after a warning is
        // logged.
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            String text;
            if (arg == null) {
                text = "null";
            } else {
                try {
                    text = arg.toString();
                } catch (Exception e) {
                    String name = arg.getClass().getName();
                    String hash = Integer.toHexString(System.identityHashCode(arg));
                    int nameLength = name.length();
                    int hashLength = String.valueOf(hash).length();
                    String objectToString = new StringBuilder(nameLength + 1 + hashLength).append(name).append('@')
                            .append(hash).toString();
                    Logger.getLogger("com.google.common.base.Strings")
                            .logp(Level.WARNING, "com.google.common.base.Strings", "lenientToString",
                            objectToString.length() != 0 ? "Exception during lenientFormat for ".concat(objectToString)
                            : new String("Exception during lenientFormat for "), e);
                    String exceptionName = e.getClass().getName();
                    StringBuilder builder = new StringBuilder(objectToString.length() + 9 + exceptionName.length());
                    StringHelper.appendAll(builder, "<", objectToString, " threw ", exceptionName);
                    text = builder.append(">").toString();
                }
            }
            args[i] = text;
        }
        // The capacity guesses 16 characters per argument; StringBuilder grows when that is too
        // little.
        StringBuilder builder = new StringBuilder(args.length * 16 + template.length());
        int templateStart = 0;
        int argIndex = 0;
        while (argIndex < args.length) {
            int placeholder = template.indexOf("%s", templateStart);
            if (placeholder == -1) {
                break;
            }
            builder.append(template, templateStart, placeholder);
            builder.append(args[argIndex]);
            argIndex++;
            templateStart = placeholder + 2;
        }
        builder.append(template, templateStart, template.length());
        if (argIndex < args.length) {
            builder.append(" [");
            builder.append(args[argIndex]);
            for (int i = argIndex + 1; i < args.length; i++) {
                builder.append(", ");
                builder.append(args[i]);
            }
            builder.append(']');
        }
        return builder.toString();
    }

    // Same as lenientFormat, without changing the arguments array
    public static String lenientFormatCopy(String template, Object... args) {
        // Produces the same text as lenientFormat, but converts each argument through
        // lenientToString while appending, so the array stays as passed.
        StringBuilder builder = new StringBuilder(template.length() + args.length * 16);
        int argIndex = 0;
        int templateStart = 0;
        while (argIndex < args.length) {
            int placeholder = template.indexOf("%s", templateStart);
            if (placeholder == -1) {
                break;
            }
            builder.append(template, templateStart, placeholder);
            builder.append(lenientToString(args[argIndex]));
            templateStart = placeholder + 2;
            argIndex++;
        }
        builder.append(template, templateStart, template.length());
        if (argIndex < args.length) {
            String separator = " [";
            while (argIndex < args.length) {
                builder.append(separator);
                builder.append(lenientToString(args[argIndex]));
                argIndex++;
                separator = ", ";
            }
            builder.append(']');
        }
        return builder.toString();
    }

    /**
     * Without a usable shortcut, null or one with neither class nor component, the app's launch
     * intent is used, and that can be null; the widget extra and the final flag are added only to
     * a non-null intent. A component string is split at its first slash into package and class,
     * and without a slash no target is set. Service targets get a null action, and the flags
     * differ for activity and non-activity contexts.
     */
    public static Intent getShortcutIntent(Context context, Shortcut shortcut) {
        Intent intent = new Intent("android.intent.action.MAIN");
        if (shortcut != null) {
            Class targetClass = shortcut.targetClass;
            String targetComponent = shortcut.targetComponent;
            if (targetClass != null || targetComponent != null) {
                intent.putExtra("ccc71.shortcut.ID", shortcut.id);
                intent.putExtra("android.intent.extra.shortcut.NAME", shortcut.shortName);
                if (targetClass != null) {
                    intent.setClass(context, targetClass);
                } else {
                    int slash = targetComponent.indexOf(47);
                    if (slash != -1) {
                        intent.setClassName(targetComponent.substring(0, slash), targetComponent.substring(slash + 1));
                    }
                }
                if (targetClass != null && Service.class.isAssignableFrom(targetClass)) {
                    intent.setAction(null);
                }
                if (!(context instanceof Activity)) {
                    intent.setFlags(872415232);
                } else {
                    intent.setFlags(536870912);
                }
            } else {
                intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            }
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        }
        if (intent != null) {
            int widgetId = currentWidgetId;
            if (widgetId != -1) {
                intent.putExtra("ccc71.at.current_widget_id", widgetId);
            }
            intent.addFlags(268435456);
        }
        return intent;
    }

    /**
     * Null gives "null". A toString that throws is logged as a warning and replaced by "<" + class
     * name + "@" + hex identity hash + " threw " + exception class + ">".
     */
    public static String lenientToString(Object o) {
        if (o == null) {
            return "null";
        }
        try {
            return o.toString();
        } catch (Exception e) {
            String name = o.getClass().getName();
            String hash = Integer.toHexString(System.identityHashCode(o));
            int nameLength = name.length();
            int hashLength = String.valueOf(hash).length();
            String objectToString = StringHelper.appendAndBuild(new StringBuilder(nameLength + 1 + hashLength), name, "@", hash);
            Logger.getLogger("com.google.common.base.Strings")
                    .logp(Level.WARNING, "com.google.common.base.Strings", "lenientToString",
                    "Exception during lenientFormat for ".concat(objectToString), e);
            String exceptionName = e.getClass().getName();
            int capacity = objectToString.length() + 8;
            StringBuilder builder = new StringBuilder(capacity + exceptionName.length() + 1);
            StringHelper.appendAll(builder, "<", objectToString, " threw ", exceptionName);
            return builder.append(">").toString();
        }
    }

    /**
     * Fills shortcuts straight from the provider when it is empty, without the title resolving and
     * filtering that loadShortcuts does. An unknown id falls back to the first shortcut, or to the
     * second when the first has icon 0 and another exists; null comes back only when there are no
     * shortcuts.
     */
    public static Shortcut getShortcut(int id) {
        if (shortcuts.length == 0) {
            shortcuts = getShortcutsInterface().getAllShortcuts();
        }
        Shortcut[] all = shortcuts;
        if (all.length == 0) {
            return null;
        }
        for (Shortcut shortcut : all) {
            if (shortcut.id == id) {
                return shortcut;
            }
        }
        Shortcut[] current = shortcuts;
        Shortcut first = current[0];
        if (first.icon == 0 && current.length > 1) {
            return current[1];
        }
        return first;
    }

    /**
     * Creates lib3c_shortcuts reflectively; on failure the error is logged and an EmptyShortcuts
     * instance is returned.
     */
    public static ShortcutProvider getShortcutsInterface() {
        try {
            return (ShortcutProvider) lib3c_shortcuts.class.newInstance();
        } catch (Exception e) {
            Log.e("3c.ui.utils", "Failed to initialize shortcuts interface");
            return new EmptyShortcuts();
        }
    }

    /**
     * Creates lib3c_app_settings reflectively; on failure the exception is logged and an
     * EmptyAppSettings instance is returned.
     */
    public static SupportInfoProvider getAppSettings() {
        try {
            return (SupportInfoProvider) lib3c_app_settings.class.newInstance();
        } catch (Exception e) {
            Log.e("3c.ui.utils", "Failed to get UI settings interface lib3c.ui.lib3c_app_settings", e);
            return new EmptyAppSettings();
        }
    }

    /**
     * Each pending flag is cleared as it is read, so its message shows at most once. The thank-you
     * message takes precedence and is the only case that returns true; the owned message, shown
     * only when no thank-you was pending, still returns false. A null or finishing activity leaves
     * both flags set.
     */
    public static boolean showPurchaseMessages(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            boolean thankYou = PurchaseState.thankYouPending;
            PurchaseState.thankYouPending = false;
            if (thankYou) {
                new MessageDialog(activity, R.string.thank_you, new ActivityAction(activity, 2));
                return true;
            }
            boolean owned = PurchaseState.ownedPending;
            PurchaseState.ownedPending = false;
            if (owned) {
                new MessageDialog(activity, R.string.inapp_owned, null);
            }
        }
        return false;
    }

    /**
     * Acts on an inflated view by its class name: an AppCompat list menu item inside a FrameLayout
     * makes that frame transparent, the framework's list menu item gets
     * clearContextMenuBackground, and the search item widget gets a ViewTask queued on the UI
     * thread.
     */
    public static void fixMenuItemView(BaseActivity activity, View view, String name) {
        if (name.equals("androidx.appcompat.view.menu.ListMenuItemView") && view.getParent() instanceof FrameLayout) {
            ((View) view.getParent()).setBackgroundColor(0);
        }
        if (name.equals("com.android.internal.view.menu.ListMenuItemView") && view.getParent() instanceof FrameLayout) {
            clearContextMenuBackground(view);
        }
        if (name.equals("lib3c.ui.widgets.lib3c_search_item")) {
            activity.runOnUiThread(new ViewTask(25, view));
        }
    }

    /**
     * Only a non-empty array whose first element is an object produces a result; any other shape
     * of node returns null.
     */
    public static final ads_mobile_sdk.sx2 getReward(JsonNode node) {
        if (node instanceof JsonArrayNode) {
            ArrayList elements = node.getAsArray().elements;
            if (!elements.isEmpty()) {
                JsonNode first = (JsonNode) elements.get(0);
                if (first instanceof JsonObjectNode) {
                    JsonObjectNode object = first.getAsObject();
                    String type = ads_mobile_sdk.d62.a(object, "rb_type", "");
                    int amount = ads_mobile_sdk.d62.a(object, "rb_amount", 1);
                    return new ads_mobile_sdk.sx2(type, amount);
                }
            }
        }
        return null;
    }

    /**
     * Returns null when the object is null, the key is missing or not an object, or r, g or b
     * cannot be read as an int; these errors are swallowed, so callers need only a null check.
     */
    public static final Integer readColor(JsonObjectNode object, String key) {
        int h = ads_mobile_sdk.jx1.h;
        Integer color = null;
        JsonObjectNode colorObject;
        if (object != null) {
            try {
                colorObject = object.getObject(key);
            } catch (Exception e) {
                colorObject = null;
            }
        } else {
            colorObject = null;
        }
        if (colorObject != null) {
            try {
                color = Color.rgb(colorObject.get("r").getAsInt(), colorObject.get("g").getAsInt(),
                        colorObject.get("b").getAsInt());
            } catch (Exception e) {
                // color stays null
            }
        }
        return color;
    }

    // Loads the shortcuts once, resolving their labels and dropping unavailable targets
    public static void loadShortcuts(Context context) {
        // Reloads when the cache is null, empty or still untitled, such as the raw list
        // getShortcut stores. The locale is applied first so labels resolve in the chosen
        // language, and every occurrence of "3C " is removed from them. A shortcut is kept only if
        // the provider's requirement holds and its target resolves: an activity class needs an
        // icon, a service class needs service info, and a package/class component must name an
        // installed package and activity. The cache is replaced only when the provider's first
        // shortcut has no title yet.
        Shortcut[] current = shortcuts;
        if (current == null || current.length == 0 || current[0].title == null) {
            setAppLocale(context, Prefs.getLocaleCode(context));
            ShortcutProvider provider = getShortcutsInterface();
            Shortcut[] allShortcuts = provider.getAllShortcuts();
            if (allShortcuts.length != 0 && allShortcuts[0].title == null) {
                ArrayList list = new ArrayList<>(allShortcuts.length);
                for (Shortcut shortcut : allShortcuts) {
                    String title = shortcut.title;
                    String targetComponent = shortcut.targetComponent;
                    Class targetClass = shortcut.targetClass;
                    // A title that is already set is kept; a resource that cannot be read leaves
                    // an empty title rather than null.
                    if (title == null) {
                        int titleResId = shortcut.titleResId;
                        if (titleResId != 0) {
                            try {
                                shortcut.title = context.getString(titleResId).replace("3C ", "");
                            } catch (Exception e) {
                                shortcut.title = "";
                            }
                        }
                    }
                    if (shortcut.shortName == null) {
                        int shortNameResId = shortcut.shortNameResId;
                        if (shortNameResId != 0) {
                            try {
                                shortcut.shortName = context.getString(shortNameResId).replace("3C ", "");
                            } catch (Exception e) {
                                shortcut.shortName = "";
                            }
                        }
                    }
                    if (provider.isRequirementFullfilled(context, shortcut)) {
                        PackageManager packageManager = context.getPackageManager();
                        try {
                            if (targetClass != null && Activity.class.isAssignableFrom(targetClass)
                                    && packageManager.getActivityIcon(new Intent(context, targetClass)) == null) {
                                continue;
                            }
                            if (targetClass != null && Service.class.isAssignableFrom(targetClass)
                                    && packageManager.getServiceInfo(new ComponentName(context, targetClass), 0) == null) {
                                continue;
                            }
                            if (targetComponent != null) {
                                int slash = targetComponent.indexOf(47);
                                if (slash != -1) {
                                    context.getPackageManager().getApplicationInfo(targetComponent.substring(0, slash), 0);
                                    context.getPackageManager()
                                            .getActivityIcon(new ComponentName(targetComponent.substring(0, slash),
                                            targetComponent.substring(slash + 1)));
                                }
                            }
                        } catch (Exception e) {
                            // A lookup exception, such as an uninstalled package, drops this
                            // shortcut and moves on to the next.
                            continue;
                        }
                        list.add(shortcut);
                    }
                }
                if (list.size() != 0) {
                    Shortcut first = (Shortcut) list.get(0);
                }
                shortcuts = (Shortcut[]) list.toArray(new Shortcut[0]);
            }
        }
    }

    /**
     * Logs each extra with its value and simple type name at verbose level, or one debug line when
     * there are none; a null intent logs nothing.
     */
    public static void dumpIntentExtras(Intent intent) {
        if (intent != null) {
            BaseBundle extras = intent.getExtras();
            if (extras == null) {
                Log.d("3c.lib", "No extras in intent " + intent);
                return;
            }
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value != null) {
                    Log.v("3c.lib", "Intent key " + key + " = " + value + " (" + value.getClass().getSimpleName() + ")");
                    continue;
                }
                Log.v("3c.lib", "Intent key " + key + " = null");
            }
        }
    }

    /**
     * Parses the first length chars in one pass: a sign before the exponent marker moves the digit
     * start past it, the point position is remembered, characters after the point and before the
     * marker raise scale, and one sign is allowed after the marker. Other characters count as
     * digits, so stray ones are rejected only by the BigDecimal or Integer parsing that follows.
     */
    public static BigDecimal parseBigDecimal(char[] chars, int length, int splitLength) {
        int exponentIndex = -1;
        int pointIndex = -1;
        int scale = 0;
        boolean numberSigned = false;
        boolean exponentSigned = false;
        int start = 0;
        boolean negative = false;
        for (int i = 0; i < length; i++) {
            char c = chars[i];
            if (c != '+') {
                if (c == 'E' || c == 'e') {
                    if (exponentIndex >= 0) {
                        throw new NumberFormatException("Multiple exponent markers");
                    }
                    exponentIndex = i;
                    continue;
                }
                if (c != '-') {
                    if (c != '.') {
                        if (pointIndex >= 0 && exponentIndex == -1) {
                            scale++;
                        }
                        continue;
                    }
                    if (pointIndex >= 0) {
                        throw new NumberFormatException("Multiple decimal points");
                    }
                    pointIndex = i;
                    continue;
                }
                if (exponentIndex < 0) {
                    if (numberSigned) {
                        throw new NumberFormatException("Multiple signs in number");
                    }
                    start = i + 1;
                    numberSigned = true;
                    negative = true;
                    continue;
                }
                if (exponentSigned) {
                    throw new NumberFormatException("Multiple signs in exponent");
                }
            } else {
                if (exponentIndex < 0) {
                    if (numberSigned) {
                        throw new NumberFormatException("Multiple signs in number");
                    }
                    start = i + 1;
                    numberSigned = true;
                    continue;
                }
                if (exponentSigned) {
                    throw new NumberFormatException("Multiple signs in exponent");
                }
            }
            exponentSigned = true;
        }
        int exponent;
        // The exponent lowers the scale and the digit span ends at the marker. Example "1.25e1":
        // two fraction digits give scale 2 and exponent 1 makes it 1; the integer part 1 becomes
        // 10, the fraction 25 becomes 2.5, and the sum 12.5 keeps scale 1.
        if (exponentIndex >= 0) {
            exponent = Integer.parseInt(new String(chars, exponentIndex + 1, length - exponentIndex - 1));
            long exponentLong = exponent;
            long adjustedScale = scale - exponentLong;
            // The scale is adjusted in long arithmetic so an extreme exponent is reported instead
            // of wrapping around.
            if (adjustedScale > 2147483647L || adjustedScale < -2147483648L) {
                throw new NumberFormatException("Scale out of range: " + adjustedScale + " while adjusting scale " + scale
                        + " to exponent " + exponentLong);
            }
            scale = (int) adjustedScale;
            length = exponentIndex;
        } else {
            exponent = 0;
        }
        BigDecimal value;
        if (pointIndex >= 0) {
            BigDecimal integerPart = toBigDecimal(chars, start, pointIndex - start, exponent, splitLength);
            int fractionLength = length - pointIndex - 1;
            value = integerPart.add(toBigDecimal(chars, pointIndex + 1, fractionLength, exponent - fractionLength, splitLength));
        } else {
            value = toBigDecimal(chars, start, length - start, exponent, splitLength);
        }
        if (scale != 0) {
            value = value.setScale(scale);
        }
        return negative ? value.negate() : value;
    }

    // Parses a cookie expiry date, returns 0 when a required part is missing or out of range
    public static long parseCookieDate(int limit, String s) {
        // Splits the text into tokens at delimiter characters and tries each token as a time, a
        // day of month, a month name and a year, in that order; the first token matching each kind
        // wins and later matches of that kind are ignored. Two-digit years are widened: 70 to 99
        // become 1970 to 1999 and 0 to 69 become 2000 to 2069, so 85 gives 1985 and 21 gives 2021.
        int pos = dateCharacterOffset(s, 0, limit, false);
        Matcher matcher = CookieDates.TIME_PATTERN.matcher(s);
        int year = -1;
        int hour = -1;
        int dayOfMonth = -1;
        int month = -1;
        int minute = -1;
        int second = -1;
        int end;
        for (; pos < limit; pos = dateCharacterOffset(s, end, limit, false)) {
            end = dateCharacterOffset(s, pos + 1, limit, true);
            matcher.region(pos, end);
            if (hour == -1 && matcher.usePattern(CookieDates.TIME_PATTERN).matches()) {
                hour = Integer.parseInt(matcher.group(1));
                minute = Integer.parseInt(matcher.group(2));
                second = Integer.parseInt(matcher.group(3));
            } else if (dayOfMonth == -1 && matcher.usePattern(CookieDates.DAY_OF_MONTH_PATTERN).matches()) {
                dayOfMonth = Integer.parseInt(matcher.group(1));
            } else {
                Pattern monthPattern = CookieDates.MONTH_PATTERN;
                if (month == -1 && matcher.usePattern(monthPattern).matches()) {
                    String monthString = matcher.group(1).toLowerCase(Locale.US);
                    month = TextSearch.indexOf(monthPattern.pattern(), monthString, 0, false, 6) / 4;
                } else if (year == -1 && matcher.usePattern(CookieDates.YEAR_PATTERN).matches()) {
                    year = Integer.parseInt(matcher.group(1));
                }
            }
            // Steps past the delimiter that ended the token before searching for the next token
            // start.
            end++;
        }
        if (70 <= year && year < 100) {
            year += 1900;
        }
        if (year >= 0 && year < 70) {
            year += 2000;
        }
        if (year < 1601) {
            Checks.fail("Failed requirement.");
            return 0L;
        }
        if (month == -1) {
            Checks.fail("Failed requirement.");
            return 0L;
        }
        if (!(1 <= dayOfMonth && dayOfMonth < 32)) {
            Checks.fail("Failed requirement.");
            return 0L;
        }
        if (!(hour >= 0 && hour < 24)) {
            Checks.fail("Failed requirement.");
            return 0L;
        }
        if (!(minute >= 0 && minute < 60)) {
            Checks.fail("Failed requirement.");
            return 0L;
        }
        if (!(second >= 0 && second < 60)) {
            Checks.fail("Failed requirement.");
            return 0L;
        }
        Calendar calendar = new GregorianCalendar(TimeZones.UTC);
        // A non-lenient calendar makes an impossible date such as 31 February throw when the time
        // is computed, instead of rolling over into the next month.
        calendar.setLenient(false);
        calendar.set(Calendar.YEAR, year);
        // Calendar counts months from 0, hence month - 1.
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Opens the file read-only; the finally block closes it on every path, and a second close on
     * an already closed file does nothing further.
     */
    public static X509Certificate[][] verifyApk(String path) throws ApkFormatException, IOException {
        RandomAccessFile file = new RandomAccessFile(path, "r");
        X509Certificate[][] certificates;
        try {
            certificates = findApkSigningBlockCerts(file);
            file.close();
        } finally {
            try {
                file.close();
            } catch (IOException e) {
                // already closed
            }
        }
        return certificates;
    }

    /**
     * Returns a new insertion-ordered set holding set's elements first, then those of other not
     * already present; neither argument is changed. The capacity is sized for the two sizes added
     * together.
     */
    public static LinkedHashSet union(Set set, Set other) {
        Number otherSize;
        if (other instanceof Collection) {
            otherSize = ((Collection) other).size();
        } else {
            otherSize = null;
        }
        int expectedSize;
        if (otherSize != null) {
            expectedSize = set.size() + otherSize.intValue();
        } else {
            expectedSize = set.size() * 2;
        }
        LinkedHashSet result = new LinkedHashSet<>(CollectionSizing.mapCapacity(expectedSize));
        result.addAll((Collection) set);
        IterableUtil.addAll(other, result);
        return result;
    }

    /**
     * Clears the background of the view and of each ancestor that is a View, up to and including
     * the topmost one, then gives the item itself the themed context menu drawable.
     */
    public static void clearContextMenuBackground(View view) {
        View current;
        for (current = view; current.getParent() != null && current.getParent() instanceof View; current = (View) current.getParent()) {
            current.setBackgroundColor(0);
        }
        current.setBackgroundColor(0);
        view.setBackgroundResource(Prefs.isLightTheme() ? R.drawable.context_menu_light : R.drawable.context_menu_dark);
    }

    /**
     * Turns on edge-to-edge drawing, through SDK-specific implementations for a ComponentActivity
     * and through WindowEdgeHelper otherwise, then installs inset handling on the same host view
     * setupInsets uses. The one-element applied array is shared by the animation callback and the
     * inset listener, so both read and set the same flag. When the host is decor_content_parent,
     * the inner content view gets an InsetsConsumer listener of its own.
     */
    public static void enableEdgeToEdge(Activity activity) {
        if (activity instanceof ComponentActivity) {
            Activity componentActivity = (ComponentActivity) activity;
            ResourceFunction statusBarCheck = new NightModeCheck(2);
            BarStyle statusBarStyle = new BarStyle(statusBarCheck);
            ResourceFunction navigationBarCheck = new NightModeCheck(2);
            BarStyle navigationBarStyle = new BarStyle(navigationBarCheck);
            int scrim = EdgeToEdgeDefaults.DEFAULT_SCRIM;
            View decorView = componentActivity.getWindow().getDecorView();
            Resources resources = decorView.getResources();
            boolean statusBarIsDark = (Boolean) statusBarCheck.invoke(resources);
            Resources resources1 = decorView.getResources();
            boolean navigationBarIsDark = (Boolean) navigationBarCheck.invoke(resources1);
            int sdk = Build.VERSION.SDK_INT;
            EdgeToEdgeImpl impl;
            // The implementation is chosen from the highest matching level: 30, 29, 28, 26,
            // otherwise the base one.
            if (sdk >= 30) {
                impl = new EdgeToEdgeApi30();
            } else if (sdk >= 29) {
                impl = new EdgeToEdgeApi29();
            } else if (sdk >= 28) {
                impl = new EdgeToEdgeApi28();
            } else if (sdk >= 26) {
                impl = new EdgeToEdgeApi26();
            } else {
                impl = new EdgeToEdgeBase();
            }
            Window window = componentActivity.getWindow();
            impl.setUp(statusBarStyle, navigationBarStyle, window, decorView, statusBarIsDark, navigationBarIsDark);
            Window window1 = componentActivity.getWindow();
            impl.adjustLayoutInDisplayCutoutMode(window1);
        } else {
            WindowEdgeHelper.enable(activity.getWindow());
        }
        View view = activity.findViewById(R.id.decor_content_parent);
        if (view == null) {
            view = activity.findViewById(R.id.action_bar_root);
        }
        if (view == null) {
            view = activity.findViewById(android.R.id.content);
        }
        if (view == null) {
            Log.w("3c.ui.utils", "EdgeToEdge: no inset host for ".concat(activity.getClass().getSimpleName()));
            return;
        }
        boolean[] applied = {false};
        ViewCompat.setWindowInsetsAnimationCallback(view, new InsetsAnimationCallback(applied, activity));
        ViewCompat.setOnApplyWindowInsetsListener(view, new InsetsApplier(23, applied, activity));
        if (view.getId() == R.id.decor_content_parent) {
            View content = activity.findViewById(android.R.id.content);
            if (content != null && content != view) {
                ViewCompat.setOnApplyWindowInsetsListener(content, new InsetsConsumer(29));
            }
        }
        // requestApplyInsets makes the listener run now instead of at the next inset change; the
        // window-focus listener is attached afterwards.
        ViewCompat.requestApplyInsets(view);
        view.getViewTreeObserver().addOnWindowFocusChangeListener(new FocusChangeListener(activity));
    }

    /**
     * callback must also be an Activity; the cast happens before the disabled check, so a
     * non-Activity callback fails either way. Otherwise, unless Prefs.consentDisabled is set, the
     * consent info is stored in Prefs.consentInfo, marked as in progress under its lock, the
     * current time is queued in its stats, and the request runs on the component's executor,
     * reporting back through the success and failure listeners.
     */
    public static void requestConsent(InitCallback callback, Context context, boolean force) {
        Activity activity = (Activity) callback;
        ConsentCallback consentCallback = new ConsentCallback(context, callback);
        if (Prefs.consentDisabled) {
            return;
        }
        ConsentRequestParameters params = new ConsentRequestParameters();
        ConsentInfo info = (ConsentInfo) ((ConsentInfoProvider) ConsentComponent.from(activity).infoProvider).get();
        Prefs.consentInfo = info;
        ConsentSuccessListener successListener = new ConsentSuccessListener(activity, consentCallback, force);
        ConsentFailureListener failureListener = new ConsentFailureListener(consentCallback);
        synchronized (info.lock) {
            info.requestInProgress = true;
        }
        ((Queue) info.stats.timestamps.get()).add(System.currentTimeMillis());
        ConsentComponent component = info.component;
        ConsentRequestTask task = new ConsentRequestTask(component, activity, params, successListener, failureListener, 2);
        ((Executor) component.executor).execute(task);
    }

    /**
     * Long.parseLong also throws NumberFormatException for null, so a null string falls back too;
     * the fallback is logged as a warning.
     */
    public static long parseLong(String s, long fallback) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            Log.w("3c.lib", "Cannot parse long from \"" + s + "\" using fallback " + fallback);
            return fallback;
        }
    }

    // Drops the stack frames up to and including the last one of the given class
    public static void trimStackTrace(RuntimeException exception, String className) {
        // Finds the last frame belonging to className and keeps only the frames after it. Example:
        // [AndroidVersion.throwUninitialized, Caller.run, Main.main] becomes [Caller.run,
        // Main.main]. When no frame matches, last goes from -1 to 0 and the trace is kept whole.
        StackTraceElement[] stackTrace = exception.getStackTrace();
        int length = stackTrace.length;
        int last = -1;
        for (int i = 0; i < length; i++) {
            if (className.equals(stackTrace[i].getClassName())) {
                last = i;
            }
        }
        last++;
        exception.setStackTrace(Arrays.copyOfRange(stackTrace, last, length));
    }

    /**
     * Select-all-on-focus covers the case where requestFocus actually gives focus; the explicit
     * selection at the end also selects the text when the field already had focus. The keyboard is
     * shown only when the input method service is available.
     */
    public static void focusAndSelectAll(Context context, EditText text) {
        text.setSelectAllOnFocus(true);
        text.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService("input_method");
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(text, 0);
        }
        if (text.getText() != null) {
            text.setSelection(0, text.getText().length());
        }
    }

    /**
     * Same ordering as Integer.compare: -1, 0 or 1.
     */
    public static int compareInts(int a, int b) {
        if (a < b) {
            return -1;
        }
        if (a == b) {
            return 0;
        }
        return 1;
    }

    /**
     * Builds a new context whose configuration carries the preferred locale instead of changing
     * existing resources. A code like "pt-rBR" is cut at the dash, skipping the marker letter
     * after it, and gives the tag "pt-BR"; a code without a dash keeps the current country, so
     * "de" on a US device gives "de-US".
     */
    public static Context wrapLocaleContext(Context context) {
        String language = Prefs.getLocaleCode(context);
        Configuration configuration = new Configuration();
        int indexOf = language.indexOf("-");
        String country = context.getResources().getConfiguration().locale.getCountry();
        if (indexOf != -1) {
            country = language.substring(indexOf + 2);
            language = language.substring(0, indexOf);
        }
        configuration.setLocale(Locale.forLanguageTag(language + "-" + country));
        return context.createConfigurationContext(configuration);
    }

    /**
     * Same ordering as Long.compare: -1, 0 or 1.
     */
    public static int compareLongs(long a, long b) {
        if (a < b) {
            return -1;
        }
        if (a == b) {
            return 0;
        }
        return 1;
    }

    /**
     * Collections.singleton returns an immutable set, so a one-element result of setOf cannot be
     * added to.
     */
    public static Set singletonSet(Object element) {
        return Collections.singleton(element);
    }

    /**
     * Returns a new array of the combined length, holding first's elements followed by second's;
     * neither input is changed.
     */
    public static String[] concatArrays(String[] first, String[] second) {
        String[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    /**
     * Zero elements give EmptyValueSet.INSTANCE, one gives an immutable singleton, and more give a
     * LinkedHashSet in argument order with duplicates dropped.
     */
    public static Set setOf(Object... elements) {
        int length = elements.length;
        if (length != 0) {
            if (length != 1) {
                LinkedHashSet set = new LinkedHashSet<>(CollectionSizing.mapCapacity(elements.length));
                for (Object element : elements) {
                    set.add(element);
                }
                return set;
            }
            return singletonSet(elements[0]);
        }
        return EmptyValueSet.INSTANCE;
    }

    /**
     * An existing destination is first made writable with mode 666, retrying with the first flag
     * set when the plain call fails, then overwritten with the asset copied in 20 KB pieces. Copy
     * errors are logged and return false; both streams are closed in the finally block either way,
     * and close failures are ignored.
     */
    public static boolean installAsset(Context context, String assetName, String destination) {
        try {
            if (new File(destination).exists() && !lib3c_root.chmod(false, false, "666", destination)) {
                lib3c_root.chmod(true, false, "666", destination);
            }
            InputStream input = null;
            OutputStream output = null;
            try {
                input = context.getAssets().open(assetName);
                output = new FileOutputStream(destination);
                byte[] buffer = new byte[20480];
                while (true) {
                    int read = input.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    output.write(buffer, 0, read);
                }
                return true;
            } catch (Exception e) {
                Log.e("3c.lib", "Failed to install " + assetName + " binary to system folders", e);
                return false;
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
            }
        } catch (Throwable t) {
            // Other throwables, such as those from the chmod step, are rethrown unchanged through
            // sneakyThrow.
            throw sneakyThrow(t);
        }
    }

    /**
     * Nothing is copied when the clipboard service is unavailable.
     */
    public static void copyToClipboard(explorer activity, String text) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService("clipboard");
        ClipData data = ClipData.newPlainText("text", text);
        if (clipboard != null && data != null) {
            clipboard.setPrimaryClip(data);
        }
    }

    /**
     * Appends tracking parameters after ? or &, depending on whether the link already has a query,
     * and opens it in a new task. If opening fails and it is a store details web link, the method
     * is called again with the market scheme; the rewritten link no longer starts with the web
     * prefix, so a second failure ends there.
     */
    public static void openWebLink(Context context, String url) {
        String separator = "?";
        try {
            url = new StringBuilder().append(url).append(url.contains("?") ? "&" : separator).toString();
            url = url + "utm_source="
                    + URLEncoder.encode(context.getString(R.string.app_name), StandardCharsets.UTF_8.name())
                    + "&utm_medium=google%20online%20help&utm_campaign=3C";
            context.startActivity(new Intent("android.intent.action.VIEW").setData(Uri.parse(url)).addFlags(268435456));
        } catch (Exception e) {
            // fall back to the market app for store links
            if (url.startsWith("https://play.google.com/store/apps/details?id=")) {
                openWebLink(context, url.replace("https://play.google.com/store/apps/details?id=", "market://details?id="));
            }
        }
    }

    /**
     * Starts from where an interrupted earlier run left the view when the start view carries a
     * transition_position tag, otherwise from startX and startY, and moves the view to that start
     * at once. When start and end coincide there is nothing to animate and null is returned. One
     * TranslationListener listens to the transition and to the animator's lifecycle and pause
     * events.
     */
    public static ObjectAnimator createTranslationAnimator(View view, TransitionValues values, int viewPosX, int viewPosY,
            float startX, float startY, float endX, float endY, TimeInterpolator interpolator, Visibility visibility) {
        float terminalX = view.getTranslationX();
        float terminalY = view.getTranslationY();
        int[] startPosition = (int[]) values.view.getTag(R.id.transition_position);
        if (startPosition != null) {
            // The tag holds positions; subtracting the view's position and adding its current
            // translation turns them into translation values.
            startX = startPosition[0] - viewPosX + terminalX;
            startY = startPosition[1] - viewPosY + terminalY;
        }
        int startPosX = Math.round(startX - terminalX) + viewPosX;
        int startPosY = Math.round(startY - terminalY) + viewPosY;
        view.setTranslationX(startX);
        view.setTranslationY(startY);
        if (startX == endX && startY == endY) {
            return null;
        }
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, startX, endX),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, startY, endY));
        TranslationListener listener = new TranslationListener(view, values.view, startPosX, startPosY, terminalX, terminalY);
        visibility.addListener(listener);
        animator.addListener(listener);
        animator.addPauseListener(listener);
        animator.setInterpolator(interpolator);
        return animator;
    }

    /**
     * Unlike String.split, empty parts are kept, trailing ones included: "a,,b," split at ','
     * gives "a", "", "b" and "".
     */
    public static String[] splitByChar(String s, char separator) {
        ArrayList list = new ArrayList<>();
        int start = 0;
        while (true) {
            int indexOf = s.indexOf(separator, start);
            if (indexOf == -1) {
                break;
            }
            list.add(s.substring(start, indexOf));
            start = indexOf + 1;
        }
        list.add(s.substring(start));
        String[] parts = (String[]) list.toArray(new String[0]);
        list.clear();
        return parts;
    }

    // Returns the first index from pos whose delimiter status differs from invert
    public static int dateCharacterOffset(String s, int pos, int limit, boolean invert) {
        // Token characters are digits, ASCII letters, the colon, control characters other than
        // tab, and everything from DEL up; the rest, such as space, comma or tab, are delimiters.
        // With invert false the scan stops at the next token character, with invert true at the
        // next delimiter, and limit is returned when none is found.
        for (; pos < limit; pos++) {
            char c = s.charAt(pos);
            if ((c < ' ' && c != '\t' || c >= '\u007f' || '0' <= c && c < ':'
                    || 'a' <= c && c < '{' || 'A' <= c && c < '[' || c == ':') == !invert) {
                return pos;
            }
        }
        return limit;
    }

    /**
     * Tries a normal start from the application context first. If that throws and allowForeground
     * is set, levels 26 to 33 retry as a foreground service, and level 34 and up do so only when
     * FOREGROUND_SERVICE is granted. A final failure is logged, with the component's short class
     * name when there is one, and null is returned.
     */
    public static ComponentName startService(Context context, Intent intent, boolean allowForeground) {
        try {
            intent.addFlags(268435456);
            return context.getApplicationContext().startService(intent);
        } catch (Exception e) {
            Exception failure = e;
            if (allowForeground) {
                int sdk = Build.VERSION.SDK_INT;
                if ((sdk <= 33 || context.checkCallingOrSelfPermission("android.permission.FOREGROUND_SERVICE") == 0)
                        && sdk >= 26) {
                    try {
                        Log.w("3c.lib", "Trying to start service in foreground " + intent, failure);
                        return context.getApplicationContext().startForegroundService(intent);
                    } catch (Exception e2) {
                        failure = e2;
                    }
                }
            }
            ComponentName component = intent.getComponent();
            if (component != null) {
                Log.e("3c.lib", "Cannot start service " + component.getShortClassName(), failure);
            } else {
                Log.e("3c.lib", "Cannot start service ".concat(intent.getClass().getSimpleName()), failure);
            }
            return null;
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is not enforced at run time, so the original throwable propagates as
        // is; callers write throw sneakyThrow(t) so the compiler sees that their path ends there.
        throw (T) thrown;
    }
}
