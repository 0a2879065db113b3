/* Stand-in for Play services' Scope (play-services-basement, not served here); only the members
   the app calls. */
package com.google.android.gms.common.api;

public class Scope {
    public Scope(String scopeUri) {
    }
}
