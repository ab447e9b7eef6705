/* Stand-in for Google Maps (a renderer and Google's service, not served): a line kept by its GoogleMap. */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {
    private final List<Polyline> shown;
    private final PolylineOptions options;

    public Polyline(List<Polyline> shown, PolylineOptions options) {
        this.shown = shown;
        this.options = options;
    }

    public List<LatLng> getPoints() {
        return options.getPoints();
    }

    public void remove() {
        shown.remove(this);
    }
}
