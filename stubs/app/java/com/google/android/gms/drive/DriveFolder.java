// Stand-in for Google Play services Drive (play-services-drive, not served here): only the members
// this app calls.
package com.google.android.gms.drive;

public interface DriveFolder {

    DriveId getDriveId();
}
