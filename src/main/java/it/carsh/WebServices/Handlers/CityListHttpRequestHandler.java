/*
 * Parses a city-list response into City objects, each with a name and three coordinate pairs. It
 * marks the city flagged as the user's current location in CarshApplication, then hands the whole
 * array and that flag to the subclass; any parse failure goes to onError instead.
 */
package it.carsh.WebServices.Handlers;

import com.google.android.gms.maps.model.LatLng;

import it.carsh.carsh.CarshApplication;
import it.carsh.structure.City;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CityListHttpRequestHandler extends HttpRequestHandler {

    @Override
    public void onSuccess(JSONObject responseObject) {
        boolean isActualLoc = false;
        try
        {
            JSONArray arrayLocations = responseObject.getJSONArray("locations");
            City[] arrayCity = new City[arrayLocations.length()];
            for(int i=0;i<arrayLocations.length();i++)
            {
                JSONObject city =   arrayLocations.getJSONObject(i);
                // Each coordinate array is read as [latitude, longitude], index 0 then 1, to match
                // the LatLng constructor.
                JSONArray centro= city.getJSONArray("centro");
                JSONArray bottom_dx= city.getJSONArray("bottom_dx");
                JSONArray top_sx = city.getJSONArray("top_sx");

                arrayCity[i] = new City(city.getString("nome"),
                                        new LatLng(centro.getDouble(0),centro.getDouble(1)),
                                        new LatLng(bottom_dx.getDouble(0),bottom_dx.getDouble(1)),
                                        new LatLng(top_sx.getDouble(0),top_sx.getDouble(1)));
                // If several cities carry in_location, the last one wins as the actual city;
                // inCity is only ever set to true here, never reset.
                if(city.getBoolean("in_location"))
                {
                    isActualLoc = true;
                    CarshApplication.inCity = true;
                    CarshApplication.SetActualCity(arrayCity[i]);
                }
            }
            this.onSuccess(arrayCity,isActualLoc);
        } catch (JSONException e) {
            e.printStackTrace();
            // Global city state already set for earlier entries stays set even when a later entry
            // fails to parse.
            this.onError(INTERNAL_ERROR,e.getMessage());
        }
    }

    public abstract void onSuccess(City[] cities,boolean isActualLoc);
    @Override
    public abstract void onError(int errorCode, String errorMessage);
}
