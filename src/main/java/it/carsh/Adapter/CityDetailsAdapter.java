/*
 * Binds each Layer of an array to a row inflated from the given layout, filling a name text and an
 * icon image. The icon comes from CarshApplication's memory cache, keyed by the layer's
 * PoiIconUrl, and is read again each time the row is drawn.
 */
package it.carsh.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.carsh.carsh.CarshApplication;
import it.carsh.carsh.R;
import it.carsh.structure.Layer;

/**
 * One row a layer of the city: its name, and its POI icon once the download has cached it.
 */
public class CityDetailsAdapter extends ArrayAdapter<Layer> {
    /**
     * The layout id is kept because getView inflates rows itself rather than using ArrayAdapter's
     * default text row.
     */
    private final int resource;

    public CityDetailsAdapter(Context context, int resource, Layer[] layers) {
        super(context, resource, layers);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when the list passes one back; attachToRoot false leaves
        // attaching the row to the list.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        Layer layer = getItem(position);
        ((TextView) row.findViewById(R.id.layerName)).setText(layer.Name);
        ((ImageView) row.findViewById(R.id.layerIcon)).setImageBitmap(CarshApplication.getBitmapFromMemCache(layer.PoiIconUrl));
        return row;
    }
}
