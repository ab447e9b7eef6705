/*
 * Backs a navigation list whose first three positions are not in the adapter's data. getCount adds
 * FIXED_ROWS to the number of links, and getView shifts later positions back by the same amount
 * before calling getItem. Row 0 reads the current city from CarshApplication every time it is
 * drawn. While that city is empty, the row shows the cities label.
 */
package it.carsh.Adapter;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.carsh.carsh.CarshApplication;
import it.carsh.carsh.R;
import it.carsh.structure.City;

import java.util.List;

/**
 * The fixed rows CITY, USER and EXIT, then one row a link (title, url), with the link as the row's tag.
 */
public class LeftNavigationBarAdapter extends ArrayAdapter<Pair<String, String>> {
    /**
     * These are list positions, not data indices. Click handling can compare against them, while
     * link rows carry their Pair as the tag and fixed rows carry null.
     */
    public static final int CITY = 0;
    public static final int USER = 1;
    public static final int EXIT = 2;
    private static final int FIXED_ROWS = 3;
    private final int resource;

    public LeftNavigationBarAdapter(Context context, int resource, List<Pair<String, String>> links) {
        super(context, resource, links);
        this.resource = resource;
    }

    @Override
    public int getCount() {
        return FIXED_ROWS + super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) (convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false));
        Pair<String, String> link = null;
        if (position == CITY) {
            City city = CarshApplication.GetActualCity();
            row.setText(city.isEmpty() ? getContext().getString(R.string.cities) : city.name);
        } else if (position == USER) {
            row.setText(R.string.account);
        } else if (position == EXIT) {
            row.setText(R.string.exit);
        } else {
            // Example: with two links, position 4 maps to getItem(1), the second link.
            link = getItem(position - FIXED_ROWS);
            row.setText(link.first);
        }
        row.setTag(link);
        return row;
    }
}
