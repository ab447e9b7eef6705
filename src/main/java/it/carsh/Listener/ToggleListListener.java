/*
 * Handles taps on the right navigation list. Rows after the nearest-vehicle row toggle a map layer
 * filter, and the two fixed rows ask the delegate to find the nearest point or to search an
 * address. Each layer tap flips the row's switch, writes the new state into the shared layer
 * filters under the item's id, and then tells the delegate to refresh.
 */
package it.carsh.Listener;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Switch;

import it.carsh.Adapter.RightNavigationBarAdapter;
import it.carsh.carsh.CarshApplication;
import it.carsh.carsh.R;

import java.util.HashMap;

public class ToggleListListener implements AdapterView.OnItemClickListener {

    public interface ToggleChangedListener {
        void OnToggleChanged();

        void FindNearestPoi();

        void SearchAddress();
    }

    ToggleChangedListener delegate;

    public ToggleListListener(ToggleChangedListener delegate)
    {
        this.delegate= delegate;
    }

    @Override
    public void onItemClick(AdapterView<?> lv, View item, int position, long l) {
        RightNavigationBarAdapter adapter = (RightNavigationBarAdapter) lv.getAdapter();

        if (position > RightNavigationBarAdapter.NEAR_VEHICLE) {
            // Rows after NEAR_VEHICLE map to adapter items shifted by NEAR_VEHICLE + 1. For
            // example, if NEAR_VEHICLE were 1, tapping position 2 would read item 0.
            HashMap<String, Object> hm = (HashMap<String, Object>) adapter.getItem(position - (RightNavigationBarAdapter.NEAR_VEHICLE +1));

            // The tap lands on the row and not on the switch, so the switch is toggled here by
            // hand.
            Switch tgl = (Switch) item.findViewById(R.id.toggle_map);
            if (tgl.isChecked()) {
                tgl.setChecked(false);
            } else {
                tgl.setChecked(true);
            }

            CarshApplication.layers.changeFilterById((String) hm.get("id"), tgl.isChecked());
            delegate.OnToggleChanged();

        } else if (position == RightNavigationBarAdapter.NEAR_VEHICLE) {
               delegate.FindNearestPoi();
        } else if (position == RightNavigationBarAdapter.SEARCH_ADDRESS) {
               delegate.SearchAddress();
        }
    }
}
