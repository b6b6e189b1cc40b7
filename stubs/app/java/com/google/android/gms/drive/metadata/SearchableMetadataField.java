// Stand-in for Google Play services Drive (play-services-drive, not served here): only the members
// this app calls. getName() is the key of the field in an entry's metadata file.
package com.google.android.gms.drive.metadata;

public interface SearchableMetadataField<T> {

    String getName();
}
