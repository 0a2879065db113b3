/* Stand-in for Play services' GoogleSignInClient (play-services-auth, not served here): its
   sign-in intent goes out unanswered; only the members the app calls. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }
}
