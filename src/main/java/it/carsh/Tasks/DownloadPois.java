/*
 * Loads the points of interest for the visible map region and the current city, combining the
 * filtered-layer results with the city's bookings. The visible bounds are read on the UI thread
 * before the background work starts. Both requests then feed loadPoi, which merges their results
 * into the application-wide POI array and rebuilds the caller's InputPoint list in place. The
 * delegate hears of the start once, and of a finish after every response from either request,
 * success or error.
 */
package it.carsh.Tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;
import com.twotoasters.clusterkraf.InputPoint;

import it.carsh.WebServices.Handlers.PoiListHttpRequestHandler;
import it.carsh.WebServices.WebServices;
import it.carsh.carsh.CarshApplication;
import it.carsh.structure.City;
import it.carsh.structure.Poi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DownloadPois extends AsyncTask<Void, Void, Void> {

    //region Fields
    private static final String TAG = "DownloadPois";
    private IDownloadPoisTask delegate;
    private GoogleMap map;

    private LatLngBounds bounds;
    private List<InputPoint> inputPoints;
    /**
     * This flag stays false until the first response of this run is loaded. It decides whether a
     * response replaces the global POIs or extends them.
     */
    private boolean loadingStarted = false;
    //endregion

    //region Costructors
    public DownloadPois(GoogleMap p_map, List<InputPoint> p_inputPoints, IDownloadPoisTask p_delegate)
    {
        this.map = p_map;
        this.inputPoints = p_inputPoints;
        this.delegate = p_delegate;
    }
    //endregion

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

        // The bounds are read here because the map projection must be accessed on the UI thread,
        // while doInBackground runs elsewhere.
        this.bounds = this.map.getProjection().getVisibleRegion().latLngBounds;

        Log.d(TAG, "Downloading pois in " + bounds.toString());
        // The flag is reset on each run, so the first response of a new run replaces any POIs left
        // from an earlier run.
        loadingStarted = false;
        this.delegate.onDownloadPoisStart();
    }

    @Override
    protected Void doInBackground(Void... voids)
    {
        final City city = CarshApplication.GetActualCity();

        String[] layers = CarshApplication.layers.getFilteredLayersId();

        WebServices.getPoiByLayers(city, this.bounds, layers, false, new PoiListHttpRequestHandler() {
            @Override
            public void onError(int statusCode, String error)
            {
                Log.d(TAG, "getPoiByLayers error: " + error);

                DownloadPois.this.delegate.onDownloadPoisFinish();
                // onDownloadLayerPoisFinish is only sent for the layer request, on success and on
                // error alike.
                DownloadPois.this.delegate.onDownloadLayerPoisFinish();
            }

            @Override
            public void onSuccess(Poi[] pois)
            {
               loadPoi(pois);

                DownloadPois.this.delegate.onDownloadLayerPoisFinish();
            }
        });

        WebServices.getBookings(city.name, new PoiListHttpRequestHandler() {
            @Override
            public void onError(int statusCode, String error)
            {
                Log.d(TAG, "getPoiByLayers error: " + error);

                DownloadPois.this.delegate.onDownloadPoisFinish();
            }

            @Override
            public void onSuccess(Poi[] pois)
            {
                loadPoi(pois);
            }
        });

        return null;
    }

    private void loadPoi(Poi[] pois){
        List<Poi> poisList = new ArrayList<>(Arrays.asList(pois));
        Poi[] poiArray;
        // Suppose the layer request returns 5 POIs and then bookings return 2. The first call
        // stores 5, and the second stores 7, with the 2 new ones first. Whichever response loads
        // first replaces the global array.
        if(!loadingStarted){
            loadingStarted = true;
        }else{
            //region add old pois
            poisList.addAll(Arrays.asList(CarshApplication.pois));
            //endregion
        }

        poiArray = new Poi[poisList.size()];
        poisList.toArray(poiArray);
        CarshApplication.pois = poiArray;

        // The list is shared with the caller and is emptied and refilled here, so the caller sees
        // the merged set after each response.
        inputPoints.clear();

        for (Poi p : poiArray) {
            inputPoints.add(new InputPoint(p.Coordinate, p));
        }

        Log.d(TAG, "Downloaded " + inputPoints.size() + " Poi");

        DownloadPois.this.delegate.onDownloadPoisFinish();
    }

    @Override
    protected void onPostExecute(Void aVoid)
    {
        super.onPostExecute(aVoid);
    }

    public interface IDownloadPoisTask {
        void onDownloadPoisFinish();
        void onDownloadLayerPoisFinish();
        void onDownloadPoisStart();
    }
}
