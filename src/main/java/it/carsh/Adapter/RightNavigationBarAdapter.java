/*
 * Backs a list whose first two positions are fixed actions and whose remaining positions are
 * filters from the adapter's data. getCount adds NEAR_VEHICLE + 1, that is two, to the filter
 * count. getView subtracts the same offset before calling getItem. Filter rows show their name and
 * a visible switch set from "toggle"; action rows show a label and hide the switch.
 */
package it.carsh.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Switch;
import android.widget.TextView;

import it.carsh.carsh.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * The fixed rows SEARCH_ADDRESS and NEAR_VEHICLE, then one row a layer filter ("name", "id", "toggle")
 * with its switch. getItem(i) is filter i.
 */
public class RightNavigationBarAdapter extends ArrayAdapter<Map<String, Object>> {
    public static final int SEARCH_ADDRESS = 0;
    public static final int NEAR_VEHICLE = 1;
    private final int resource;

    public RightNavigationBarAdapter(Context context, int resource, ArrayList<Map<String, Object>> filters) {
        super(context, resource, filters);
        this.resource = resource;
    }

    @Override
    public int getCount() {
        return NEAR_VEHICLE + 1 + super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        TextView name = (TextView) row.findViewById(R.id.filterName);
        Switch toggle = (Switch) row.findViewById(R.id.toggle_map);
        // Example: position 1 is NEAR_VEHICLE, and position 2 is the first filter, getItem(0).
        if (position > NEAR_VEHICLE) {
            Map<String, Object> filter = getItem(position - (NEAR_VEHICLE + 1));
            name.setText((String) filter.get("name"));
            // The "toggle" value must be a non-null Boolean, since unboxing null throws.
            toggle.setChecked((Boolean) filter.get("toggle"));
            toggle.setVisibility(View.VISIBLE);
        } else {
            name.setText(position == NEAR_VEHICLE ? R.string.near_vehicle : R.string.search_address);
            // The switch is hidden on every action row because a recycled filter row may arrive
            // with it visible.
            toggle.setVisibility(View.GONE);
        }
        return row;
    }
}
