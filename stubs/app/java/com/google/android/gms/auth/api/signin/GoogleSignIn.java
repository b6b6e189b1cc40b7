// Stand-in for Google Sign-In (play-services-auth, not served here): only the members this app calls
// (getLastSignedInAccount, used by BaseDemoActivity) plus signIn/signOut in place of the sign-in
// screen. The device offers one local account; whether it is signed in is kept in SharedPreferences,
// so it survives restarts like a real sign-in.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.SharedPreferences;

public final class GoogleSignIn {

    private static final String PREFS = "google_sign_in";
    private static final String KEY_SIGNED_IN = "signed_in";

    private GoogleSignIn() {
    }

    /** The signed-in account, or null when nobody is signed in. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        // Every account here is new and empty, while the library's account carries the user's id,
        // email and name.
        return prefs(context).getBoolean(KEY_SIGNED_IN, false) ? new GoogleSignInAccount() : null;
    }

    /** Signs the local account in and returns it. */
    public static GoogleSignInAccount signIn(Context context) {
        prefs(context).edit().putBoolean(KEY_SIGNED_IN, true).commit();
        return new GoogleSignInAccount();
    }

    /** Signs the local account out. */
    public static void signOut(Context context) {
        prefs(context).edit().remove(KEY_SIGNED_IN).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
