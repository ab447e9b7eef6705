/*
 * Stand-in for Clusterkraf (not served): groups the input points that lie closer than the options'
 * pixel distance at the map's zoom, one marker a group, again on replace() and after a zoom change,
 * and hands the map's marker and info window taps to the downstream listeners with their ClusterPoint.
 */
package com.twotoasters.clusterkraf;

import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Clusterkraf implements GoogleMap.OnCameraChangeListener, GoogleMap.OnMarkerClickListener,
        GoogleMap.OnInfoWindowClickListener, GoogleMap.InfoWindowAdapter {

    public interface ProcessingListener {
        void onClusteringStarted();

        void onClusteringFinished();
    }

    public HashMap<ClusterPoint, Marker> currentMarkerByClusterPoint = new HashMap<ClusterPoint, Marker>();
    private final GoogleMap map;
    private final Options options;
    private List<InputPoint> points;
    private float clusteredZoom;

    public Clusterkraf(GoogleMap map, Options options, ArrayList<InputPoint> points) {
        this.map = map;
        this.options = options;
        map.setOnCameraChangeListener(this);
        map.setOnMarkerClickListener(this);
        map.setOnInfoWindowClickListener(this);
        map.setInfoWindowAdapter(this);
        replace(points);
    }

    public void replace(ArrayList<InputPoint> points) {
        this.points = new ArrayList<InputPoint>(points);
        cluster();
    }

    public void showInfoWindow(Marker marker, ClusterPoint clusterPoint) {
        marker.showInfoWindow();
    }

    /**
     * Clustering here runs synchronously on the calling thread, so onClusteringStarted and
     * onClusteringFinished both fire before cluster() returns and the new markers are in place at
     * once; the library does its clustering in a background task and then animates markers into
     * their new groups.
     */
    private void cluster() {
        if (options.processingListener != null) {
            options.processingListener.onClusteringStarted();
        }
        for (Marker marker : currentMarkerByClusterPoint.values()) {
            marker.remove();
        }
        currentMarkerByClusterPoint = new HashMap<ClusterPoint, Marker>();
        clusteredZoom = map.getCameraPosition().zoom;
        Projection projection = map.getProjection();
        List<ClusterPoint> clusters = new ArrayList<ClusterPoint>();
        for (InputPoint point : points) {
            Point screen = projection.toScreenLocation(point.getMapPosition());
            ClusterPoint joined = null;
            for (ClusterPoint cluster : clusters) {
                if (Math.hypot(cluster.anchor.x - screen.x, cluster.anchor.y - screen.y) < options.pixelDistanceToJoinCluster) {
                    joined = cluster;
                    break;
                }
            }
            if (joined == null) {
                clusters.add(new ClusterPoint(point, screen));
            } else {
                joined.add(point);
            }
        }
        for (ClusterPoint cluster : clusters) {
            MarkerOptions markerOptions = new MarkerOptions().position(cluster.getMapPosition());
            if (options.markerOptionsChooser != null) {
                options.markerOptionsChooser.choose(markerOptions, cluster);
            }
            currentMarkerByClusterPoint.put(cluster, map.addMarker(markerOptions));
        }
        if (options.processingListener != null) {
            options.processingListener.onClusteringFinished();
        }
    }

    private ClusterPoint clusterPointOf(Marker marker) {
        for (Map.Entry<ClusterPoint, Marker> entry : currentMarkerByClusterPoint.entrySet()) {
            if (entry.getValue() == marker) {
                return entry.getKey();
            }
        }
        return null;
    }

    private void zoomToBounds(ClusterPoint clusterPoint) {
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(clusterPoint.getBounds(), options.zoomToBoundsPadding));
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        if (position.zoom != clusteredZoom) {
            cluster();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        ClusterPoint clusterPoint = clusterPointOf(marker);
        if (clusterPoint == null) {
            return false;
        }
        if (options.onMarkerClickDownstreamListener != null
                && options.onMarkerClickDownstreamListener.onMarkerClick(marker, clusterPoint)) {
            return true;
        }
        if (clusterPoint.size() > 1) {
            zoomToBounds(clusterPoint);
        } else {
            if (options.singlePointClickBehavior == Options.SinglePointClickBehavior.SHOW_INFO_WINDOW) {
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), clusteredZoom));
            }
            showInfoWindow(marker, clusterPoint);
        }
        return true;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        ClusterPoint clusterPoint = clusterPointOf(marker);
        if (clusterPoint == null) {
            return;
        }
        if ((options.onInfoWindowClickDownstreamListener == null
                || !options.onInfoWindowClickDownstreamListener.onInfoWindowClick(marker, clusterPoint))
                && clusterPoint.size() > 1) {
            zoomToBounds(clusterPoint);
        }
    }

    @Override
    public View getInfoWindow(Marker marker) {
        ClusterPoint clusterPoint = clusterPointOf(marker);
        return clusterPoint == null || options.infoWindowDownstreamAdapter == null ? null
                : options.infoWindowDownstreamAdapter.getInfoWindow(marker, clusterPoint);
    }

    @Override
    public View getInfoContents(Marker marker) {
        ClusterPoint clusterPoint = clusterPointOf(marker);
        return clusterPoint == null || options.infoWindowDownstreamAdapter == null ? null
                : options.infoWindowDownstreamAdapter.getInfoContents(marker, clusterPoint);
    }
}
