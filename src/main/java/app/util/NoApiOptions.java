/*
 * Option-free Api.ApiOptions.Optional value shared through instance. equals accepts any
 * NoApiOptions and then compares only null values. hashCode hashes a constant array, so every
 * instance gives the same hash.
 */
package app.util;

import com.google.android.gms.common.api.Api;

import java.util.Arrays;

public final class NoApiOptions implements Api.ApiOptions.Optional {

    public static final NoApiOptions instance = new NoApiOptions();

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof NoApiOptions)) {
            return false;
        }
        // No option values are set, so every compared value is null.
        return Checks.areEqual(null, null)
                && Checks.areEqual(null, null)
                && Checks.areEqual(null, null)
                && Checks.areEqual(null, null)
                && Checks.areEqual(null, null);
    }

    @Override
    public final int hashCode() {
        Boolean bool = Boolean.FALSE;
        return Arrays.hashCode(new Object[]{bool, bool, null, bool, bool, null, null, null, null});
    }
}
