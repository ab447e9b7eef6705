/*
 * Fetches walking directions between two points off the UI thread. Back on the UI thread it draws
 * the route as a polyline on the map, passes the line to the optional delegate and refreshes the
 * marker's info window. A null directions document leaves the map, the delegate and the marker
 * untouched.
 */
package it.carsh.Tasks;

import android.os.AsyncTask;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import it.carsh.Utils.GMapV2GetRouteDirection;

import org.w3c.dom.Document;

public class DownloadInformationTask extends AsyncTask<Void, Void, Document> {

    //region Fields
    private GoogleMap map;
    private Marker marker;
    private LatLng myLocation;
    private LatLng destination;
    private IDownloadCompleted delegate;
    //endregion

    public DownloadInformationTask(GoogleMap map, Marker p_marker, LatLng mylocation, LatLng p_destination, IDownloadCompleted p_delegate) {

        this.map = map;
        this.myLocation = mylocation;
        this.marker = p_marker;
        this.destination = p_destination;
        this.delegate = p_delegate;
    }

    @Override
    protected Document doInBackground(Void... voids) {
        return GMapV2GetRouteDirection.getDocument(myLocation, destination, "walking");
    }

    @Override
    protected void onPostExecute(Document document) {
        if (document != null) {


            PolylineOptions rectLine = GMapV2GetRouteDirection.getPolylineDirection(document);
            Polyline line = map.addPolyline(rectLine);
            // The delegate is optional, so the line is still drawn when none was given.
            if (delegate != null) {
                delegate.onPolylineAdded(line);
            }
            // Hiding the info window before showing it forces a redraw. The marker must be
            // non-null whenever a document arrives.
            if (marker.isInfoWindowShown()) {
                marker.hideInfoWindow();
            }
            marker.showInfoWindow();
        }

    }

    public interface IDownloadCompleted {
        void onPolylineAdded(Polyline polyline);
    }
}
