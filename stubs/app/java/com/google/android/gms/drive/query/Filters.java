// Stand-in for Google Play services Drive (play-services-drive, not served here): only the members
// this app calls.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.metadata.SearchableMetadataField;

import java.util.Objects;

public class Filters {

    /**
     * Compares value.toString() with the stored property locally; Play services leaves query
     * evaluation to the Drive service.
     */
    public static <T> Filter eq(SearchableMetadataField<T> field, T value) {
        final String wanted = value == null ? null : value.toString();
        return metadata -> Objects.equals(wanted, metadata.getProperty(field.getName()));
    }

    public static Filter not(Filter toNegate) {
        return metadata -> !toNegate.matches(metadata);
    }

    public static Filter and(Filter filter, Filter... additionalFilters) {
        return metadata -> {
            if (!filter.matches(metadata)) {
                return false;
            }
            for (Filter other : additionalFilters) {
                if (!other.matches(metadata)) {
                    return false;
                }
            }
            return true;
        };
    }
}
