// Stand-in for Google Play services Drive (play-services-drive, not served here): only the members
// this app calls. An id names one entry of the local Drive folder: a directory for a folder, a plain
// file for a file.
package com.google.android.gms.drive;

import java.io.File;

public final class DriveId {

    final File entry;

    DriveId(File entry) {
        this.entry = entry;
    }

    public DriveFolder asDriveFolder() {
        return () -> this;
    }

    public DriveFile asDriveFile() {
        return () -> this;
    }

    public String encodeToString() {
        // The library encodes the whole id, but this gives only the entry's name.
        return "DriveId:" + entry.getName();
    }
}
