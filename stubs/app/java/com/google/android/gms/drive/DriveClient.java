// Stand-in for Google Play services Drive (play-services-drive, not served here): only the members
// this app calls. zzagb() stands for the service's connection handle, which the app only passes to
// Drive.DriveApi.requestSync.
package com.google.android.gms.drive;

public class DriveClient {

    DriveClient() {
    }

    public DriveClient zzagb() {
        return this;
    }
}
