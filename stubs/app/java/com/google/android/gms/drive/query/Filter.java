// Stand-in for Google Play services Drive (play-services-drive, not served here): only the members
// this app calls. A filter tests the metadata of one entry (its metadata file's properties).
package com.google.android.gms.drive.query;

import java.util.Properties;

public interface Filter {

    boolean matches(Properties metadata);
}
