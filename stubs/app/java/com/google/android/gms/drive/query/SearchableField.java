// Stand-in for Google Play services Drive (play-services-drive, not served here): only the members
// this app calls.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.metadata.SearchableMetadataField;

public class SearchableField {

    public static final SearchableMetadataField<String> TITLE = () -> "title";
    public static final SearchableMetadataField<String> MIME_TYPE = () -> "mimeType";
    public static final SearchableMetadataField<Boolean> TRASHED = () -> "trashed";
}
