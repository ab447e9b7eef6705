package it.carsh.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.carsh.structure.City;

/**
 * One row a city, showing its name; the row's tag is the City itself.
 */
public class CityAdapter extends ArrayAdapter<City> {

    public CityAdapter(Context context, int resource, City[] cities) {
        super(context, resource, cities);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        City city = getItem(position);
        row.setText(city.name);
        row.setTag(city);
        return row;
    }
}
