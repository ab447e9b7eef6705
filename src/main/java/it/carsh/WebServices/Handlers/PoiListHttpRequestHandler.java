/*
 * Builds a flat Poi array from a response grouped by layer, attaching each POI to the Layer
 * already loaded in CarshApplication.layers with the same id_layer. Per-POI "other" and "id"
 * fields are optional; address, coordinates and name are required, and any failure there drops the
 * entire result in favour of onError.
 */
package it.carsh.WebServices.Handlers;

import android.util.Log;

import it.carsh.carsh.CarshApplication;
import it.carsh.structure.Layer;
import it.carsh.structure.LayerSet;
import it.carsh.structure.Poi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PoiListHttpRequestHandler extends HttpRequestHandler {

    @Override
    public void onSuccess(JSONObject responseObject)
    {
        List<Poi> pois = new ArrayList<Poi>();
        LayerSet layers = CarshApplication.layers;

        Layer layerTemp;
        JSONObject others;
        JSONObject poiTemp,layerJSONTemp;
        JSONArray poisJSON,layersJSON;

        try {

            layersJSON = responseObject.getJSONArray("layers");
            Log.d("PoiList",layersJSON.toString());
            //Layer
            for (int i=0; i < layersJSON.length() ; i++)
            {
                layerJSONTemp = layersJSON.getJSONObject(i);

                // Relies on CarshApplication.layers being loaded before this response is parsed.
                layerTemp = layers.getLayerFromID(layerJSONTemp.getString("id_layer"));

                // isNull is true for both an absent key and a JSON null, so layers with no POIs
                // contribute nothing.
                if(!layerJSONTemp.isNull("POIs"))
                {
                    poisJSON = layerJSONTemp.getJSONArray("POIs");
                    //Cicla tutti i POI
                    for (int k = 0; k < poisJSON.length(); k++)
                    {
                        poiTemp = poisJSON.getJSONObject(k);
                        try {
                            // A missing or non-object "other" falls back to an empty object
                            // instead of failing the POI.
                            others = poiTemp.getJSONObject("other");
                        } catch (JSONException ex) {
                            others = new JSONObject();
                        }

                        String id ="";
                        try {
                            // A missing id leaves the empty string.
                            id = poiTemp.getString("id");
                        }catch (JSONException ex)
                        {

                        }

                        pois.add(new Poi(id,
                                         layerTemp,
                                         poiTemp.getString("indirizzo"),
                                         poiTemp.getJSONArray("coordinate"),
                                         poiTemp.getString("name"),
                                         others));
                    }
                }
            }

            // toArray fills the presized array, so an empty response gives a zero-length array,
            // not null.
            Poi[] results = new Poi[pois.size()];
            onSuccess(pois.toArray(results));

        } catch (JSONException e) {
            e.printStackTrace();
            onError(INTERNAL_ERROR, e.getMessage());
        }
    }

    public abstract void onSuccess(Poi[] pois);
    @Override
    public abstract void onError(int errorCode, String errorMessage);
}
