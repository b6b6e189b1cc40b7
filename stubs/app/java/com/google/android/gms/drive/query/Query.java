// Stand-in for Google Play services Drive (play-services-drive, not served here): only the members
// this app calls. An entry matches when it passes every filter added.
package com.google.android.gms.drive.query;

import java.util.ArrayList;
import java.util.List;

public class Query {

    private final List<Filter> filters;

    private Query(List<Filter> filters) {
        this.filters = filters;
    }

    public Filter getFilter() {
        return metadata -> {
            for (Filter filter : filters) {
                if (!filter.matches(metadata)) {
                    return false;
                }
            }
            return true;
        };
    }

    public static class Builder {

        private final List<Filter> filters = new ArrayList<>();

        public Builder addFilter(Filter filter) {
            filters.add(filter);
            return this;
        }

        public Query build() {
            return new Query(new ArrayList<>(filters));
        }
    }
}
