// Stand-in for Google Sign-In (play-services-auth, not served here): only the members this app calls.
// The account is the device's single local account; callers only hold it and test it for null.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {

    GoogleSignInAccount() {
    }
}
