/* Stand-in for Clusterkraf (not served): its settings. Animation settings are taken and not used: nothing is drawn. */
package com.twotoasters.clusterkraf;

import android.view.animation.Interpolator;

public class Options {
    public enum SinglePointClickBehavior { SHOW_INFO_WINDOW, SHOW_INFO_WINDOW_NO_CENTER }

    public enum ClusterClickBehavior { ZOOM_TO_BOUNDS }

    public enum ClusterInfoWindowClickBehavior { ZOOM_TO_BOUNDS }

    int pixelDistanceToJoinCluster;
    int zoomToBoundsPadding;
    SinglePointClickBehavior singlePointClickBehavior = SinglePointClickBehavior.SHOW_INFO_WINDOW;
    MarkerOptionsChooser markerOptionsChooser;
    Clusterkraf.ProcessingListener processingListener;
    InfoWindowDownstreamAdapter infoWindowDownstreamAdapter;
    OnMarkerClickDownstreamListener onMarkerClickDownstreamListener;
    OnInfoWindowClickDownstreamListener onInfoWindowClickDownstreamListener;

    public void setPixelDistanceToJoinCluster(int pixels) {
        pixelDistanceToJoinCluster = pixels;
    }

    public void setZoomToBoundsPadding(int pixels) {
        zoomToBoundsPadding = pixels;
    }

    public void setSinglePointClickBehavior(SinglePointClickBehavior behavior) {
        singlePointClickBehavior = behavior;
    }

    /** A tap on a group, or on its info window, zooms to the group's bounds: the one behaviour here. */
    public void setClusterClickBehavior(ClusterClickBehavior behavior) {
    }

    public void setClusterInfoWindowClickBehavior(ClusterInfoWindowClickBehavior behavior) {
    }

    public void setMarkerOptionsChooser(MarkerOptionsChooser chooser) {
        markerOptionsChooser = chooser;
    }

    public void setProcessingListener(Clusterkraf.ProcessingListener listener) {
        processingListener = listener;
    }

    public void setInfoWindowDownstreamAdapter(InfoWindowDownstreamAdapter adapter) {
        infoWindowDownstreamAdapter = adapter;
    }

    public void setOnMarkerClickDownstreamListener(OnMarkerClickDownstreamListener listener) {
        onMarkerClickDownstreamListener = listener;
    }

    public void setOnInfoWindowClickDownstreamListener(OnInfoWindowClickDownstreamListener listener) {
        onInfoWindowClickDownstreamListener = listener;
    }

    public void setTransitionDuration(int millis) {
    }

    public void setTransitionInterpolator(Interpolator interpolator) {
    }

    public void setZoomToBoundsAnimationDuration(int millis) {
    }

    public void setShowInfoWindowAnimationDuration(int millis) {
    }

    /**
     * The factor is ignored in this stub, which projects and groups every input point wherever it
     * lies; the library uses it to widen the visible bounds it clusters within, so far offscreen
     * points are left out.
     */
    public void setExpandBoundsFactor(double factor) {
    }
}
