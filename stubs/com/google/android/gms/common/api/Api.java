/* Stand-in for Play services' Api (play-services-base, not served here); only the option types
   the app implements. */
package com.google.android.gms.common.api;

public final class Api {
    public interface ApiOptions {
        interface Optional extends ApiOptions {
        }
    }
}
