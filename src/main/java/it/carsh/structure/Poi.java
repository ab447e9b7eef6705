/*
 * Stores one point of interest of a layer: id, name, address, coordinates, a distance string that
 * starts empty, and extra attributes copied from a JSON object as strings.
 */
package it.carsh.structure;

import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Poi {
	/* classe che contiene POI, ovvero latLng
	 * con l'indirizzo e la targa e la distanza */

	public String ID, Name, Indirizzo, Distanza;
    public LatLng Coordinate;
    public Layer Layer;
	public HashMap<String,String> others;

	public Poi(String ID, Layer layer, String indirizzo, JSONArray Coordinate, String nome, JSONObject others) throws JSONException{
        this.Distanza = "";
        this.ID = ID;
		this.Layer = layer;
        this.Indirizzo = indirizzo;
        this.Name = nome;
        this.others = new HashMap();
        // Copies each extra attribute as a string; a key whose value getString rejects is logged
        // and skipped rather than failing the constructor.
        for (Iterator<String> iterator = others.keys(); iterator.hasNext();) {
            String k = iterator.next();
            try {
                this.others.put(k, others.getString(k));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Latitude is read from index 0 and longitude from index 1. A missing or non-numeric entry
        // throws JSONException out of the constructor.
        this.Coordinate = new LatLng(Coordinate.getDouble(0), Coordinate.getDouble(1));
	}

}
