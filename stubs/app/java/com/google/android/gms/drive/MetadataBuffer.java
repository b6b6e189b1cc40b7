// Stand-in for Google Play services Drive (play-services-drive, not served here): only the members
// this app calls. Holds the matches of one query, in creation order.
package com.google.android.gms.drive;

import java.util.ArrayList;
import java.util.List;

public final class MetadataBuffer {

    private final List<Metadata> items;

    MetadataBuffer(List<Metadata> items) {
        this.items = new ArrayList<>(items);
    }

    public int getCount() {
        return items.size();
    }

    public Metadata get(int index) {
        return items.get(index);
    }

    public void release() {
        items.clear();
    }
}
