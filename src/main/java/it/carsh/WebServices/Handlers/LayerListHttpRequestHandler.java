/*
 * Turns a layer-list response into a LayerSet: each JSON layer becomes a Layer tied to the current
 * city from CarshApplication, with its provider, car details, icon and photo URLs, colour and a
 * booking flag. Any missing required field aborts the whole list with INTERNAL_ERROR, and
 * onSuccess(LayerSet) is then not called.
 */
package it.carsh.WebServices.Handlers;

import it.carsh.carsh.CarshApplication;
import it.carsh.structure.Layer;
import it.carsh.structure.LayerSet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class LayerListHttpRequestHandler extends HttpRequestHandler {

    @Override
    public void onSuccess(JSONObject responseObject)
    {
        try
        {
            JSONArray layers = responseObject.getJSONArray("layers");
            List<Layer> resp = new ArrayList<Layer>();
            for (int i=0;i<layers.length();i++)
            {
                // Slots are web site, iOS store link, Play store link and booking description, in
                // that order; a key missing from layer_link becomes an empty string.
                String [] layersUrl = new String[4];
                JSONObject layer =   layers.getJSONObject(i);
                JSONObject getLayerLink;
                // The check is on the text of layer_link: an empty array prints as "[]", so such
                // layers skip this block and all four slots stay null rather than empty.
                if(!layer.getString("layer_link").contains("[]")){

                    getLayerLink  = layer.getJSONObject("layer_link");

                    layersUrl[0] = getLayerLink.has("web_site") ? getLayerLink.getString("web_site") : "";
                    layersUrl[1] = getLayerLink.has("ios_app_store_link") ? getLayerLink.getString("ios_app_store_link") : "";
                    layersUrl[2] = getLayerLink.has("google_play_store_link") ? getLayerLink.getString("google_play_store_link") : "";
                    layersUrl[3] = getLayerLink.has("descrizione_prenotazione") ? getLayerLink.getString("descrizione_prenotazione") : "";
                }
                String id_Layer = layer.getString("id_layer");
                String layer_name =  layer.getString("layer_name");
                String layer_type = layer.getString("layer_type");
                String layer_provider = layer.getString("layer_provider");
                String modelloAuto = layer.getString("modello_auto");
                // getInt also accepts a numeric string, so "4" and 4 both give 4; a missing or
                // non-numeric value throws and aborts the list.
                Integer passeggeri = layer.getInt("n_passeggeri");
                String tariffa = layer.getString("tariffa");
                String alimentazione = layer.getString("alimentazione");
                String url_icona_POI= layer.getString("url_icona_POI");
                String url_foto_POI= layer.getString("url_foto_POI");

                String url_logo_provider= layer.getString("url_logo_provider");
                String url_iconatonda_provider= layer.getString("url_iconatonda_provider");
                String colore= layer.getString("colore");
                // Only the exact string "0" means no booking; "1", "yes" or an empty string all
                // give true.
                boolean isBooked = layer.getString("funzione_prenotazione").equals("0") ? false : true;


                // The layer takes whatever city CarshApplication holds at parse time.
                Layer layer1 = new Layer(CarshApplication.GetActualCity(),
                                        id_Layer,
                                        layer_name,
                                        layer_type,
                                        layer_provider,
                                        url_icona_POI,
                                        layersUrl,
                                        modelloAuto,
                                        passeggeri,
                                        tariffa,
                                        alimentazione,
                                        url_foto_POI,
                                        url_logo_provider,
                                        url_iconatonda_provider,
                                        colore,
                                        isBooked);
                resp.add(layer1);
            }
            // Layers keep the response order in the list handed to LayerSet.
            onSuccess(new LayerSet(resp));
        } catch (JSONException e) {
            e.printStackTrace();
            onError(INTERNAL_ERROR , e.getMessage());
            return;
        }
    }

    public abstract void onSuccess(LayerSet layers);

    @Override
    public abstract void onError(int errorCode, String errorMessage);
}
