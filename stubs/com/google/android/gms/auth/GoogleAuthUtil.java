/* Stand-in for Play services' GoogleAuthUtil (play-services-auth, not served here): the OAuth token
   of the signed-in account, which only a test sets; with none, the user must grant access again.
   Only the members the Drive client's GoogleAccountCredential calls. */
package com.google.android.gms.auth;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;

public final class GoogleAuthUtil {
    /** The token Play services would give; only a test sets it. */
    public static String token;

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        if (token == null) {
            throw new UserRecoverableAuthException("NeedPermission", new Intent("com.google.android.gms.auth.GRANT_ACCESS"));
        }
        return token;
    }

    public static void clearToken(Context context, String token) throws GoogleAuthException, IOException {
    }
}
