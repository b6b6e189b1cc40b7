// Stand-in for Google Play services Drive (play-services-drive, not served here): only the members
// this app calls.
package com.google.android.gms.drive;

public final class Metadata {

    private final DriveId driveId;

    Metadata(DriveId driveId) {
        this.driveId = driveId;
    }

    public DriveId getDriveId() {
        return driveId;
    }
}
