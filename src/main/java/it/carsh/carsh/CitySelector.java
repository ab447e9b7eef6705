/*
 * Lists the cities from the shared array and, on a tap, stores the chosen city and moves to its
 * details screen. When the shared inCity flag is set, onStart skips the list and goes to details
 * directly. Users who are not logged in are sent to login first.
 */
package it.carsh.carsh;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;

import it.carsh.Adapter.CityAdapter;
import it.carsh.structure.City;

public class CitySelector extends Activity {
    private CityAdapter adapterContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        /* Skip anything if is not logged*/
        CarshApplication.CheckAndGoToLogin(this);

        setContentView(R.layout.activity_list_cities);
        ListView list = (ListView) findViewById(R.id.list_cities);
        list.setOnItemClickListener(clickListener);

        /* Create adapter */
        adapterContent = new CityAdapter(this, R.layout.list_cities, CarshApplication.cities);
        list.setAdapter(adapterContent);
        
        getActionBar().setTitle(getString(R.string.app_name));
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, getString(R.string.flurryApiKey));
        
        if(CarshApplication.inCity){
        	GoToCityDetails();
        }
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Reads the City from the row view's tag, which the adapter must set; the position
            // argument is not used.
            City city = (City) view.getTag();
            
            /* Set selected City */
            CarshApplication.SetActualCity(city);
            
            /* Go To City Details */
            GoToCityDetails();
        }
    };


    /**
     * Finishes so that back from the details screen does not return to this list.
     */
    private void GoToCityDetails(){
        Intent intent = new Intent(this, CityDetails.class);
        startActivity(intent);
        finish();
    }
}
