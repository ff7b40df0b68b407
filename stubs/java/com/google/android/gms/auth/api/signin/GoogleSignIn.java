// Stand-in for Google Sign-In's GoogleSignIn. The result of a sign-in intent is "cancelled"
// (ApiException 12501) unless a test called setNextSignInAccount.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    static final int SIGN_IN_CANCELLED = 12501;
    private static GoogleSignInAccount next;
    private static GoogleSignInAccount last;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static synchronized Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = next;
        next = null;
        if (account == null) return Task.forException(new ApiException(SIGN_IN_CANCELLED));
        last = account;
        return Task.forResult(account);
    }

    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
        return last;
    }

    static synchronized void signOut() {
        last = null;
    }

    /** Stand-in only: the next sign-in result read from an intent is this account. */
    public static synchronized void setNextSignInAccount(GoogleSignInAccount account) {
        next = account;
    }

    /** Stand-in only: forgets the queued and the last signed-in account. */
    public static synchronized void reset() {
        next = null;
        last = null;
    }
}
