/* Stand-in for Play services' GoogleSignInAccount (play-services-auth, not served here): the
   signed-in account; only the members the app calls. */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

public class GoogleSignInAccount {
    private final Account account;

    public GoogleSignInAccount(Account account) {
        this.account = account;
    }

    public Account getAccount() {
        return account;
    }
}
