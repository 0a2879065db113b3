/*
 * Stand-in for Kotlin stdlib internals (kotlin.time DurationUnit, Duration constants and its clamp
 * of millis, UninitializedPropertyAccessException, MapsKt.mapCapacity, CollectionsKt.addAll,
 * EmptySet, StringsKt.indexOf) that the copies in AndroidVersion name.
 */
package app.util;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.TimeUnit;

enum DurationUnit {
    NANOSECONDS(TimeUnit.NANOSECONDS), MICROSECONDS(TimeUnit.MICROSECONDS), MILLISECONDS(TimeUnit.MILLISECONDS),
    SECONDS(TimeUnit.SECONDS), MINUTES(TimeUnit.MINUTES), HOURS(TimeUnit.HOURS), DAYS(TimeUnit.DAYS);

    final TimeUnit timeUnit;

    DurationUnit(TimeUnit timeUnit) {
        this.timeUnit = timeUnit;
    }
}

final class TimeConstants {
    static final int SCALE = 1000000;
}

final class DurationConstants {
    static final int UNIT_SCALE = 1000;
}

// Clamps millis to the range a Duration can hold
final class DurationMillis {
    static long saturate(long millis) {
        return Math.max(-4611686018427387903L, Math.min(4611686018427387903L, millis));
    }
}

final class PropertyException extends RuntimeException {
    PropertyException(String message, int unused) {
        super(message);
    }
}

final class CollectionSizing {
    static int mapCapacity(int expectedSize) {
        if (expectedSize < 0) {
            return expectedSize;
        }
        if (expectedSize < 3) {
            return expectedSize + 1;
        }
        if (expectedSize < (1 << 30)) {
            return (int) (expectedSize / 0.75F + 1.0F);
        }
        return Integer.MAX_VALUE;
    }
}

final class IterableUtil {
    static void addAll(Iterable elements, Collection target) {
        for (Object element : elements) {
            target.add(element);
        }
    }
}

final class EmptyValueSet {
    static final Set INSTANCE = Collections.emptySet();
}

final class TextSearch {
    static int indexOf(CharSequence text, String other, int startIndex, boolean ignoreCase, int mask) {
        // Ignores ignoreCase and always matches case exactly, unlike Kotlin's StringsKt.indexOf,
        // which compares case-insensitively when ignoreCase is true.
        return text.toString().indexOf(other, startIndex);
    }
}
