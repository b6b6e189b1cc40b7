// Stand-in for Google Play services Drive (play-services-drive, not served here): only the members
// this app calls. The changes are kept under the names the entry's metadata file uses.
package com.google.android.gms.drive;

import com.google.android.gms.drive.query.SearchableField;

import java.util.Properties;

public final class MetadataChangeSet {

    static final String STARRED = "starred";

    final Properties changes;

    private MetadataChangeSet(Properties changes) {
        this.changes = changes;
    }

    public static class Builder {

        private final Properties changes = new Properties();

        public Builder setTitle(String title) {
            return set(SearchableField.TITLE.getName(), title);
        }

        public Builder setMimeType(String mimeType) {
            return set(SearchableField.MIME_TYPE.getName(), mimeType);
        }

        public Builder setStarred(boolean starred) {
            return set(STARRED, Boolean.toString(starred));
        }

        public MetadataChangeSet build() {
            Properties copy = new Properties();
            copy.putAll(changes);
            return new MetadataChangeSet(copy);
        }

        /** A null value leaves the field unset, so the entry matches queries for a null value. */
        private Builder set(String name, String value) {
            if (value == null) {
                changes.remove(name);
            } else {
                changes.setProperty(name, value);
            }
            return this;
        }
    }
}
