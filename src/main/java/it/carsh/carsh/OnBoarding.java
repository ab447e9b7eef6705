/*
 * Startup screen: it shows a spinner, records screen density values in CarshApplication and takes
 * the last known position from GPS or, failing that, from the network provider. It then asks the
 * web service for the city list near that position. On success the cities are stored and the city
 * selector opens in place of this activity. On failure a toast shows the message and the activity
 * closes. A Flurry session runs from onStart to onStop.
 */
package it.carsh.carsh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.model.LatLng;

import it.carsh.Utils.Utils;
import it.carsh.WebServices.Handlers.CityListHttpRequestHandler;
import it.carsh.WebServices.WebServices;
import it.carsh.structure.City;

public class OnBoarding extends Activity implements LocationListener {

    private Location location;
    private LocationManager locationManager;
    private String provider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_boarding);
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        getActionBar().hide();
    }

    @Override
    protected void onStart() {
        super.onStart();

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The density is truncated to an int, so 1.5 becomes 1 and standardDimension is 20*1+40 =
        // 60; at 3.0 it becomes 100.
        int density = (int) metrics.density;
        CarshApplication.density = density;
        CarshApplication.standardDimension = 20 * density + 20 * 2;


        FlurryAgent.onStartSession(this, getString(R.string.flurryApiKey));

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        String provider = null;

        // GPS is preferred; with neither provider enabled, no location is read and the city list
        // is requested without one.
        if (gpsEnabled) {
            provider = LocationManager.GPS_PROVIDER;
        } else if (networkEnabled) {
            provider = LocationManager.NETWORK_PROVIDER;
        }

        if (provider != null) {
            location = locationManager.getLastKnownLocation(provider);

            // The last known position can be null, for example with no earlier fix, and then the
            // shared location keeps its previous value.
            if (location != null) {
                CarshApplication.lastLocation = new LatLng(location.getLatitude(), location.getLongitude());
            }
        }

        // Runs on every start, so coming back to this screen asks for the list again.
        requestCityList();

    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    private void requestCityList () {

        // A null position is passed on when no fix is known.
        LatLng latlng = null;
        if (location != null) {
            latlng = new LatLng(location.getLatitude(), location.getLongitude());
        }

        WebServices
                .getCityList(
                        latlng,
                        new CityListHttpRequestHandler() {
                            @Override
                            public void onSuccess (City[] cities, boolean inCity) {
                                // Only the city array is kept; the inCity flag is not used here.
                                CarshApplication.cities = cities;
                                goToCitySelector();
                            }

                            @Override
                            public void onError (int error, String message) {
                                // The service message is shown as it is, and then the activity
                                // finishes.
                                Toast.makeText(OnBoarding.this, "GetCityList error " + message,
                                        Toast.LENGTH_LONG).show();
                                OnBoarding.this.finish();
                            }
                        });
    }

    private void goToMap () {
        Intent intent = new Intent(this, Carsh.class);
        // SINGLE_TOP reuses the target activity if it is already on top, and finish removes this
        // screen from the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (location != null) {
            // The city is picked from the stored list by the device location; without a location,
            // the current city is left as it was.
            City city = Utils.getCityFromLocation(location, CarshApplication.cities);
            CarshApplication.SetActualCity(city);
        }
        startActivity(intent);
        finish();
    }

    private void goToCitySelector() {
        Intent intent = new Intent(this, CitySelector.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.on_boarding, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is reported as handled without any further action.
        return id == R.id.action_settings ? true : super.onOptionsItemSelected(item);
    }

    @Override
    public void onLocationChanged (Location location) {
        this.location = location;
        // Updates are removed after the first fix, and the city list is then requested again with
        // that fix.
        locationManager.removeUpdates(this);
        requestCityList();
    }

    @Override
    public void onStatusChanged (String s, int i, Bundle b) {
    }

    @Override
    public void onProviderEnabled (String s) {
    }

    @Override
    public void onProviderDisabled (String s) {

        // Compares by reference with the provider field, then requests the list again.
        if (provider == s) {
            requestCityList();
        }

    }


}
