/*
 * Shows one marker for CarshApplication.selectedPoi and a route to it from the user's location,
 * drawn through DownloadInformationTask and handed back through onPolylineAdded. The route is
 * requested at most once per activity. That happens in onStart when a location is already known;
 * otherwise it happens on the first location fix, which also fits the camera to the user and the
 * point. A Flurry session runs from onStart to onStop.
 */
package it.carsh.carsh;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;

import it.carsh.Adapter.CustomInfoWindowAdapter;
import it.carsh.Tasks.DownloadInformationTask;
import it.carsh.structure.Poi;

public class NavigationMap extends FragmentActivity implements
		GoogleMap.OnMyLocationChangeListener, DownloadInformationTask.IDownloadCompleted {
	private GoogleMap map;
	private Poi poi;
	private Polyline polyline;
	/**
	 * Set once a route request starts and never cleared here, so onStart and location changes
	 * together start at most one download.
	 */
	private boolean isDownloadingInformations;
	private Marker marker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navigation_map);
		SupportMapFragment mapfragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_map);
		map = mapfragment.getMap();
		// Read only once, so later changes to the shared selection do not reach this screen.
		poi = CarshApplication.selectedPoi;
		
		map.setMyLocationEnabled(true);
		map.setOnMyLocationChangeListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();

		FlurryAgent.onStartSession(this, getString(R.string.flurryApiKey));

		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		map.setInfoWindowAdapter(new CustomInfoWindowAdapter(this, map));
		// poi is dereferenced without a check, so selectedPoi must be set before this activity
		// starts. The marker is added once, on the first start, before the route download, which
		// shows its info window.
		if (marker == null)
			marker = map.addMarker(new MarkerOptions().title(poi.Name).position(poi.Coordinate));
		marker.showInfoWindow();
		if(CarshApplication.lastLocation != null && poi != null && !isDownloadingInformations){
			new DownloadInformationTask(map,marker, CarshApplication.lastLocation, 
					poi.Coordinate, this).execute();
			isDownloadingInformations = true;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onMyLocationChange(Location location) {
		CarshApplication.lastLocation= new LatLng(location.getLatitude(), location.getLongitude());
		if(CarshApplication.lastLocation != null && poi != null && !isDownloadingInformations){
			// Fits both the user and the point, with 100 pixels of padding, before the route
			// arrives.
			CameraUpdate update = CameraUpdateFactory.newLatLngBounds(LatLngBounds.builder().
					include(CarshApplication.lastLocation).include(poi.Coordinate).build(), 100);
			map.animateCamera(update);
			
			new DownloadInformationTask(map,marker, CarshApplication.lastLocation, 
					poi.Coordinate,this).execute();
			isDownloadingInformations = true;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;
		switch(item.getItemId()){
		case android.R.id.home:
			this.onBackPressed();
			consumed = true;
			break;
		}
		// Items other than home fall through to the superclass.
		return consumed || super.onOptionsItemSelected(item);
	}

	@Override
	public void onPolylineAdded(Polyline poly) {
		// Removes the old route so only the latest one is drawn.
		if (polyline != null) {
			polyline.remove();
		}
		polyline = poly;
	}

}
