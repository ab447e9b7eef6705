/*
 * Stand-in for Google Maps (a renderer and Google's service, not served). It draws nothing: it keeps the
 * camera, the markers and polylines added to it, builds a marker's info window through its adapter, and
 * reports the device's position from the LocationManager when my-location is on. Camera moves arrive on
 * the main looper, as a finished animation would. The perform* methods stand for a user's taps.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap implements Marker.Owner {

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final SupportMapFragment fragment;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private Marker shownMarker;
    private View infoWindow;
    private Location myLocation;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMyLocationChangeListener myLocationChangeListener;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnCameraChangeListener cameraChangeListener;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            myLocation = location;
            if (myLocationChangeListener != null) {
                myLocationChangeListener.onMyLocationChange(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    GoogleMap(SupportMapFragment fragment) {
        this.fragment = fragment;
    }

    private int width() {
        return fragment.getView() == null ? 0 : fragment.getView().getWidth();
    }

    private int height() {
        return fragment.getView() == null ? 0 : fragment.getView().getHeight();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, width(), height());
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    /**
     * Google Maps animates over time and calls onCancel when a move is cut short; here the camera
     * jumps in a single main-looper post, and onCancel is never called.
     */
    public void animateCamera(final CameraUpdate update, final CancelableCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                camera = update.apply(width(), height());
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(camera);
                }
                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        LocationManager manager = (LocationManager) fragment.getActivity().getSystemService(Context.LOCATION_SERVICE);
        manager.removeUpdates(locationListener);
        if (enabled) {
            for (String provider : manager.getProviders(true)) {
                manager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
                if (myLocation == null) {
                    myLocation = manager.getLastKnownLocation(provider);
                }
            }
        }
    }

    public Location getMyLocation() {
        return myLocation;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(polylines, options);
        polylines.add(polyline);
        return polyline;
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public List<Polyline> getPolylines() {
        return polylines;
    }

    /** The view of the info window on screen, or null. */
    public View getInfoWindow() {
        return shownMarker == null ? null : infoWindow;
    }

    @Override
    public void showInfoWindow(Marker marker) {
        if (!markers.contains(marker)) {
            return;
        }
        // With no adapter, or when both adapter views are null, Google Maps shows a default window
        // with the marker's title; here the view stays null while the marker still counts as
        // shown.
        infoWindow = null;
        if (infoWindowAdapter != null) {
            infoWindow = infoWindowAdapter.getInfoWindow(marker);
            if (infoWindow == null) {
                infoWindow = infoWindowAdapter.getInfoContents(marker);
            }
        }
        shownMarker = marker;
    }

    @Override
    public void hideInfoWindow(Marker marker) {
        if (shownMarker == marker) {
            shownMarker = null;
        }
    }

    @Override
    public boolean isInfoWindowShown(Marker marker) {
        return shownMarker == marker;
    }

    @Override
    public void remove(Marker marker) {
        hideInfoWindow(marker);
        markers.remove(marker);
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    /** A tap on a marker: its listener, else its info window. */
    public void performMarkerClick(Marker marker) {
        // When there is no listener, or it returns false, Google Maps also centers the camera on
        // the marker; this stub only opens the info window.
        if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
            marker.showInfoWindow();
        }
    }

    public void performInfoWindowClick() {
        if (shownMarker != null && infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(shownMarker);
        }
    }

    /** A tap on the map itself closes the info window. */
    public void performMapClick(LatLng latLng) {
        shownMarker = null;
        if (mapClickListener != null) {
            mapClickListener.onMapClick(latLng);
        }
    }
}
