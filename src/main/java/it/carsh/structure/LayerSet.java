/*
 * Wraps a collection of layers with an id lookup and a per-layer on/off filter that is persisted
 * in the application's shared preferences. The constructor indexes the layers, switches every
 * filter on, then overlays any saved states. changeFilterById updates both the map and the stored
 * value, and the getFiltered methods read only the map.
 */
package it.carsh.structure;

import android.content.Context;
import android.content.SharedPreferences;

import it.carsh.carsh.CarshApplication;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class LayerSet implements Iterable<Layer> {

    /**
     * The same collection object passed to the constructor; iterator and toArray read from it
     * directly.
     */
    Collection<Layer> layersCollection;

    @Override
    public Iterator<Layer> iterator() {
        /*
            Return an iterator over a set of elements of type Layer.
        */
        return layersCollection.iterator();
    }

    public Layer[] toArray() {
        /*
            Return a Layer array.
        */
        return layersCollection.toArray(new Layer[0]);
    }

    /**
     * Layer id to layer; if two layers share an id, the later one in the collection replaces the
     * earlier.
     */
    public HashMap<String, Layer> layerByID;

    /**
     * Layer id to whether it is shown. It can also hold ids with no layer, added through
     * changeFilterById.
     */
    public HashMap<String,Boolean> filterLayer;

    //costruttore con una collection di layer
    public LayerSet(Collection<Layer> layers){
        layersCollection = layers;
        //all'inizio i filterlayer sono tutti accesi
        filterLayer =new HashMap();
        layerByID = new HashMap();

        for(Layer l : layers){
            filterLayer.put(l.Id,true);
            layerByID.put(l.Id,l);
        }
        this.loadFilter();
    }

    public void loadFilter(){
        /*
            Recover layer filter informations from shared preference.
         */
        SharedPreferences pref =  CarshApplication.getApplicationCxt().getSharedPreferences(CarshApplication.LayerFilter, Context.MODE_PRIVATE);
        // Reads only ids already in the map, so saved entries for other ids are ignored; an id
        // with no saved entry keeps true.
        for(String s : filterLayer.keySet()){
            filterLayer.put(s,pref.getBoolean(s,true));
        }
    }

    public Layer getLayerFromID(String ID){
        return layerByID.get(ID);
    }

    /**
     * Result order follows HashMap key iteration, not the collection order. Filter ids with no
     * matching layer are skipped.
     */
    public List<Layer> getFilteredLayers(){
        List<Layer> retv = new ArrayList<Layer>();
        for(String s : filterLayer.keySet()){
            if(filterLayer.get(s)){
                Layer ls =  layerByID.get(s);
                if(ls!=null){
                    retv.add(ls);
                }
            }
        }
        return retv;
    }

    /**
     * Same selection as getFilteredLayers, returning the layer ids instead of the layers.
     */
    public String[] getFilteredLayersId(){
        List<String> retv = new ArrayList();
        for(String s : filterLayer.keySet()){
            if(filterLayer.get(s)){
                Layer ls =  layerByID.get(s);
                if(ls!=null){
                    retv.add(ls.Id);
                }
            }
        }
        return retv.toArray(new String[retv.size()]);
    }

    public void changeFilterById(String id, Boolean isOn){
        filterLayer.put(id,isOn);
        SharedPreferences pref = CarshApplication.getApplicationCxt().getSharedPreferences(CarshApplication.LayerFilter, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(id,isOn);
        // commit writes the preference synchronously before returning.
        editor.commit();
    }

}
