// Stand-in for Google Play services Drive (play-services-drive, not served here): only the members
// this app calls. The "Drive" is one local folder, <files dir>/drive, holding the folders and files
// the app creates (see DriveResourceClient for the layout).
package com.google.android.gms.drive;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.io.File;

public final class Drive {

    public static final DriveApi DriveApi = new DriveApi();

    private Drive() {
    }

    public static DriveClient getDriveClient(Context context, GoogleSignInAccount account) {
        // Both arguments are ignored, while the library ties the client to the account.
        return new DriveClient();
    }

    /**
     * A client for the given account. With no account (null) every task of the client fails, as
     * the service's tasks do for a user who is not signed in.
     */
    public static DriveResourceClient getDriveResourceClient(Context context, GoogleSignInAccount account) {
        return new DriveResourceClient(account == null ? null : new File(context.getFilesDir(), "drive"));
    }
}
