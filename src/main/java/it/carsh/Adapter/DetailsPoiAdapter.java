/*
 * Renders a list of maps into two-line rows, reading a "key" and a "value" String from each map.
 * The public poi field is read on every getView call, so changing it affects the rows drawn
 * afterwards. That field decides the key colour.
 */
package it.carsh.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.carsh.structure.Poi;

import java.util.ArrayList;
import java.util.Map;

/**
 * One row a value of the point: its "key" in the layer's colour and its "value".
 */
public class DetailsPoiAdapter extends ArrayAdapter<Map<String, Object>> {
    public Poi poi;
    private final int resource;

    public DetailsPoiAdapter(Context context, int resource, ArrayList<Map<String, Object>> values, Poi poi) {
        super(context, resource, values);
        this.resource = resource;
        this.poi = poi;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        Map<String, Object> item = getItem(position);
        TextView key = (TextView) row.findViewById(android.R.id.text1);
        // Both values are cast to String, so a non-String under "key" or "value" throws
        // ClassCastException.
        key.setText((String) item.get("key"));
        // With no Poi, the key keeps the colour it already has. With a Poi, poi.Layer.Color must
        // be a string Color.parseColor accepts, such as "#RRGGBB", or parsing throws.
        if (poi != null) {
            key.setTextColor(Color.parseColor(poi.Layer.Color));
        }
        ((TextView) row.findViewById(android.R.id.text2)).setText((String) item.get("value"));
        return row;
    }
}
