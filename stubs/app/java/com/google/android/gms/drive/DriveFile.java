// Stand-in for Google Play services Drive (play-services-drive, not served here): only the members
// this app calls.
package com.google.android.gms.drive;

public interface DriveFile {

    int MODE_WRITE_ONLY = 0x20000000;

    DriveId getDriveId();
}
