// Stand-in for the Google Play services class of this name, which no registry here serves.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final MarkerOptions options;
    private final List<Marker> shownOn;

    /** Made by GoogleMap.addMarker, which passes the map's list of shown markers. */
    public Marker(MarkerOptions options, List<Marker> shownOn) {
        this.options = options;
        this.shownOn = shownOn;
        shownOn.add(this);
    }

    public String getTitle() {
        return options.title;
    }

    public void remove() {
        shownOn.remove(this);
    }
}
