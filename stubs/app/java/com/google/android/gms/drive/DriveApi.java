// Stand-in for Google Play services Drive (play-services-drive, not served here): only the members
// this app calls.
package com.google.android.gms.drive;

public final class DriveApi {

    DriveApi() {
    }

    /** The local folder is always current, so there is nothing to fetch. */
    public void requestSync(DriveClient client) {
    }
}
