/*
 * Sorts a shared list of map input points in place by distance from the user's location, nearest
 * first, off the UI thread. It then hands the same list to the optional delegate on the UI thread.
 */
package it.carsh.Tasks;

import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.twotoasters.clusterkraf.InputPoint;

import it.carsh.Utils.Utils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SortInputpointsTasks  extends AsyncTask<Void, Void, Void> {

    List<InputPoint> points;
    ISortInputpointsTask delegate;
    LatLng userLocation;

    public SortInputpointsTasks(List<InputPoint> p_points, LatLng p_userLocation, ISortInputpointsTask delegate)
    {
        this.points = p_points;
        this.userLocation = p_userLocation;
        this.delegate = delegate;
    }

    @Override
    protected Void doInBackground(Void... voids) {

        // Distances are recomputed on every comparison, so n points cost about n log n distance
        // calls. The sort is stable, so points at equal distances keep their prior order. The list
        // must not be changed elsewhere while the sort runs.
        Collections.sort(points, new Comparator<InputPoint>() {
            @Override
            public int compare(InputPoint inputPoint, InputPoint inputPoint2) {

                float d1 = Utils.calculateDistance(inputPoint.getMapPosition().latitude, inputPoint.getMapPosition().longitude, userLocation.latitude, userLocation.longitude);
                float d2 = Utils.calculateDistance(inputPoint2.getMapPosition().latitude, inputPoint2.getMapPosition().longitude, userLocation.latitude, userLocation.longitude);

                return Float.compare(d1, d2);
            }
        });

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        if (delegate != null) {
            delegate.onInputpointsSorted(points);
        }
    }

    public interface ISortInputpointsTask {
        void onInputpointsSorted(List<InputPoint> inputPoints);
    }
}
