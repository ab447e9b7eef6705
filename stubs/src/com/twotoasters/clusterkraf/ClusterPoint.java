/* Stand-in for Clusterkraf (not served): the input points that one marker stands for. */
package com.twotoasters.clusterkraf;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class ClusterPoint {
    /** Screen pixels of the first point: later points join when they lie close to it. */
    final Point anchor;
    private final List<InputPoint> points = new ArrayList<InputPoint>();

    ClusterPoint(InputPoint first, Point anchor) {
        this.anchor = anchor;
        points.add(first);
    }

    void add(InputPoint point) {
        points.add(point);
    }

    public int size() {
        return points.size();
    }

    public InputPoint getPointAtOffset(int index) {
        return points.get(index);
    }

    public boolean containsInputPoint(InputPoint point) {
        return points.contains(point);
    }

    /** The mean position of the points. */
    public LatLng getMapPosition() {
        double latitude = 0, longitude = 0;
        for (InputPoint point : points) {
            latitude += point.getMapPosition().latitude;
            longitude += point.getMapPosition().longitude;
        }
        return new LatLng(latitude / points.size(), longitude / points.size());
    }

    LatLngBounds getBounds() {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (InputPoint point : points) {
            builder.include(point.getMapPosition());
        }
        return builder.build();
    }
}
