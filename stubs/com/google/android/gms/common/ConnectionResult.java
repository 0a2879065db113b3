/* Stand-in for Play services' ConnectionResult (not served here); only the member the bundled copies call. */
package com.google.android.gms.common;

public class ConnectionResult {
    public boolean isSuccess() {
        return false;
    }
}
