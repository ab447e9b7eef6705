/* Stand-in for Google Maps (a renderer and Google's service, not served): a camera move, to a point or to fit a box. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** The camera after this move on a map of width x height pixels: a box is fitted inside the padding. */
    CameraPosition apply(int width, int height) {
        if (bounds == null) {
            return new CameraPosition(target, zoom);
        }
        double dx = Projection.worldX(bounds.northeast.longitude) - Projection.worldX(bounds.southwest.longitude);
        double dy = Projection.worldY(bounds.southwest.latitude) - Projection.worldY(bounds.northeast.latitude);
        double room = Math.min(Math.max(width - 2 * padding, 1) / Math.max(dx, 1e-9),
                Math.max(height - 2 * padding, 1) / Math.max(dy, 1e-9));
        float fit = (float) Math.min(21, Math.max(2, Math.log(room) / Math.log(2)));
        return new CameraPosition(bounds.getCenter(), fit);
    }
}
