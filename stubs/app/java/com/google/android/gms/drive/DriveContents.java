// Stand-in for Google Play services Drive (play-services-drive, not served here): only the members
// this app calls. What is written to the stream is stored by DriveResourceClient.createFile or
// commitContents.
package com.google.android.gms.drive;

import java.io.OutputStream;

public interface DriveContents {

    OutputStream getOutputStream();
}
