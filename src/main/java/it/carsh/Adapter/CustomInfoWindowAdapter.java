/*
 * Supplies info window contents to two callers. Clusterkraf's downstream adapter passes the
 * ClusterPoint behind a marker, while the map's own InfoWindowAdapter passes only the marker. Both
 * getInfoWindow variants return null, so the map keeps its default frame and asks getInfoContents
 * instead. Every contents path goes through contents(), which inflates a fresh two-line view each
 * time.
 */
package it.carsh.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.twotoasters.clusterkraf.ClusterPoint;
import com.twotoasters.clusterkraf.InfoWindowDownstreamAdapter;

import it.carsh.carsh.R;
import it.carsh.structure.Poi;

/**
 * Info window contents inside the map's own frame: a car's name and address, a group's number of cars,
 * or a plain marker's title.
 */
public class CustomInfoWindowAdapter implements InfoWindowDownstreamAdapter, GoogleMap.InfoWindowAdapter {
    private final Context context;

    public CustomInfoWindowAdapter(Context context, GoogleMap map) {
        this.context = context;
    }

    @Override
    public View getInfoWindow(Marker marker, ClusterPoint clusterPoint) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker, ClusterPoint clusterPoint) {
        // A single point's tag must be a Poi, or the cast throws; its Name and Indirizzo fill the
        // two lines.
        if (clusterPoint.size() == 1) {
            Poi poi = (Poi) clusterPoint.getPointAtOffset(0).getTag();
            return contents(poi.Name, poi.Indirizzo);
        }
        // Example: a cluster of 4 shows "4 " followed by the cars string, with an empty second
        // line.
        return contents(clusterPoint.size() + " " + context.getString(R.string.cars), "");
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return contents(marker.getTitle(), "");
    }

    private View contents(String title, String text) {
        View view = LayoutInflater.from(context).inflate(R.layout.info_window, null);
        ((TextView) view.findViewById(android.R.id.text1)).setText(title);
        ((TextView) view.findViewById(android.R.id.text2)).setText(text);
        return view;
    }
}
