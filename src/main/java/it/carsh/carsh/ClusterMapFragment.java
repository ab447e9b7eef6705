/*
 * Shows points on a Google map, grouped into clusters by Clusterkraf, and reacts to taps on
 * markers, info windows, the map and the nearest-points button. Pin downloads run through
 * DownloadPois. Its start and finish callbacks drive the isRefreshing/hasNewRefresh pair, so a
 * refresh asked for during a download is replayed when that download ends. The nearest-points
 * button sorts the loaded points on a background task, fits the camera to the closest ones plus
 * the user, selects the closest marker and asks DownloadInformationTask for a route, which comes
 * back through onPolylineAdded. The selected point and the user location are shared with other
 * screens through static fields of CarshApplication.
 */
package it.carsh.carsh;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.twotoasters.clusterkraf.ClusterPoint;
import com.twotoasters.clusterkraf.Clusterkraf;
import com.twotoasters.clusterkraf.InputPoint;
import com.twotoasters.clusterkraf.OnInfoWindowClickDownstreamListener;
import com.twotoasters.clusterkraf.OnMarkerClickDownstreamListener;
import com.twotoasters.clusterkraf.Options;

import it.carsh.Adapter.CustomInfoWindowAdapter;
import it.carsh.Tasks.DownloadInformationTask;
import it.carsh.Tasks.DownloadPois;
import it.carsh.Tasks.SortInputpointsTasks;
import it.carsh.Utils.Costanti;
import it.carsh.Utils.MapOptions;
import it.carsh.Utils.ToastedMarkerOptionsChooser;
import it.carsh.Utils.Utils;
import it.carsh.structure.City;
import it.carsh.structure.Poi;

import java.util.ArrayList;
import java.util.List;

public class ClusterMapFragment extends Fragment
		implements Clusterkraf.ProcessingListener,
		OnInfoWindowClickDownstreamListener,
		AdapterView.OnItemClickListener,
		OnMarkerClickDownstreamListener,
		View.OnClickListener,
		DownloadInformationTask.IDownloadCompleted,
		GoogleMap.OnMapClickListener,
		DownloadPois.IDownloadPoisTask,
		SortInputpointsTasks.ISortInputpointsTask,
		GoogleMap.OnMyLocationChangeListener {
    private static final String TAG = "ClusterMapFragment";
    /**
     * Static, so one inflated layout outlives fragment instances; onCreateView detaches it from
     * its old parent before reusing it, since a view can have only one parent.
     */
    private static View view;
    /**
     * Static start gates: onActivityCreated sets the map flag and refreshes pins only when the
     * layer flag is already true.
     */
    public static Boolean isPoiMapRefreshReady = false;
    public static Boolean isPoiLayerRefreshReady = false;
    
    private GoogleMap map;

    /**
     * True from onDownloadPoisStart until the final setRefreshActionButtonState(false); while set,
     * refreshPin only queues a rerun and findNeareastPoint does nothing.
     */
    private boolean isRefreshing = false;
    /**
     * Marks a refresh asked for during a download; setRefreshActionButtonState(false) consumes it
     * once and calls refreshPin again.
     */
    private boolean hasNewRefresh = false;
    private Dialog cityListDialog;
    private ArrayList<InputPoint> inputPoints = new ArrayList<InputPoint>();
    private Options options = new Options();
    private Clusterkraf clusterkraf;
    /**
     * One-shot listener set by onInputpointsSorted; the Clusterkraf callbacks forward to it, and
     * it clears itself after showing the closest point's info window.
     */
    private Clusterkraf.ProcessingListener processingListener;
    private Menu menu;

    private Polyline polyline;
    private Marker selectedMarker;

    public interface IClusterMapFragmentCallback {
        public void onCitySelected();
    }
    /**
     * Called after a city is picked from the list dialog; onItemClick calls it without a null
     * check, so it must be set before selectCity is used.
     */
    public IClusterMapFragmentCallback delegate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaced here, before setupMap in onActivityCreated builds Clusterkraf with it, so
        // Clusterkraf, DownloadPois and the sort task all share this one instance.
        inputPoints = new ArrayList<InputPoint>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("ClusterMapFragment", "onCreateView " + container.getId());

        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }

        try {
            this.setHasOptionsMenu(true);
            // Inflating fails with InflateException when the layout's map fragment already exists;
            // that case falls back to the static view kept from an earlier instance.
            view = inflater.inflate(R.layout.fragment_map, container, false);

            //attach the listener
            ImageButton findNearest = (ImageButton) view.findViewById(R.id.findNearestPoints);
            findNearest.setOnClickListener(this);

        } catch (InflateException e) {
            /* map is already there, just return view as it is, its button now calling this fragment */
            view.findViewById(R.id.findNearestPoints).setOnClickListener(this);
        }

        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // setupMap finds the map fragment through the activity, so it must run after the view
        // exists and the activity is attached.
        setupMap();

        isPoiMapRefreshReady = true;

        if(isPoiLayerRefreshReady)
            refreshPin();

    }


    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, but goToCity only moves the camera when the visible centre lies
        // outside the city's bounds.
        if (CarshApplication.GetActualCity() != null
                && !CarshApplication.GetActualCity().isEmpty())
            goToCity(CarshApplication.GetActualCity());

    }

    private void setupMap(){

        SupportMapFragment mapFragment = ((SupportMapFragment) getActivity().getSupportFragmentManager()
                .findFragmentById(R.id.map));
        map = mapFragment.getMap();

        map.setMyLocationEnabled(true);

        // Must follow the map assignment; initClusterkraf does nothing while map is null.
        initClusterkraf();

        //UiSettings settings
        UiSettings mapUiSettings = map.getUiSettings();
        mapUiSettings.setScrollGesturesEnabled(true);
        mapUiSettings.setZoomGesturesEnabled(true);
        mapUiSettings.setMyLocationButtonEnabled(true);

        // Keeps CarshApplication.lastLocation current for the nearest-points button and for route
        // downloads.
        map.setOnMyLocationChangeListener(this);

    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClusteringStarted() {
        // Re-clustering replaces the markers, so the old selection is dropped before the event is
        // forwarded.
        CarshApplication.selectedPoi = null;
        if (processingListener != null) {
            processingListener.onClusteringStarted();
        }
    }

    @Override
    public void onClusteringFinished() {
        if (processingListener != null) {
            processingListener.onClusteringFinished();
        }
    }

    @Override
    public void onInputpointsSorted(List<InputPoint> inputPoints) {
        // The bounds cover the first NearestPointMap sorted points, capped at the list size, plus
        // the user; for example, a limit of 5 with 3 points includes those 3 and the user
        // position.
        LatLngBounds.Builder latLngBounds = LatLngBounds.builder();

        int numeroAuto=Costanti.NearestPointMap;
        if (numeroAuto > inputPoints.size()) {
            numeroAuto = inputPoints.size();
        }
        //Aggiungi i punti che visualizzerai sulla mappa
        for (int i = 0; i < numeroAuto; i++) {
            latLngBounds.include(inputPoints.get(i).getMapPosition());
        }
        latLngBounds.include(CarshApplication.lastLocation);

        // Il punto sicuramente piu vicino quindi lo ciclo per vedere
        // se ha una posizione sulla mappa
        final InputPoint closerPoiWithPosition = inputPoints.get(0);
        CameraUpdate camera = CameraUpdateFactory.newLatLngBounds(
                latLngBounds.build(), 100);
        // Everything below, including the camera move and the route request, runs only when
        // Clusterkraf has a marker map.
        if(clusterkraf != null && clusterkraf.currentMarkerByClusterPoint != null){
        for (ClusterPoint clusterPoint : clusterkraf.currentMarkerByClusterPoint
                .keySet()) {
            // Selects the cluster holding the closest point as if it had been tapped;
            // onMarkerClick sets selectedPoi only when that cluster holds a single point.
            if (clusterPoint.containsInputPoint(closerPoiWithPosition)) {
                Marker closerMarker = clusterkraf.currentMarkerByClusterPoint
                        .get(clusterPoint);
                selectedMarker = closerMarker;
                onMarkerClick(selectedMarker, clusterPoint);
                break;
            }
        }

        // The camera move makes Clusterkraf re-cluster, and the finish of that clustering reaches
        // processingListener through onClusteringFinished.
        map.animateCamera(camera);

        // After the next clustering finishes, this reopens the closest point's info window on
        // whatever marker now holds it.
        processingListener = new Clusterkraf.ProcessingListener() {

            @Override
            public void onClusteringStarted() {

            }

            @Override
            public void onClusteringFinished() {
                if (clusterkraf != null
                        && clusterkraf.currentMarkerByClusterPoint != null
                        && clusterkraf.currentMarkerByClusterPoint.size() != 0) {
                    // Switched for the moment so showing the info window does not recentre the
                    // camera away from the fitted bounds, then restored below.
                    options.setSinglePointClickBehavior(Options.SinglePointClickBehavior.SHOW_INFO_WINDOW_NO_CENTER);
                    for (ClusterPoint clusterPoint : clusterkraf.currentMarkerByClusterPoint
                            .keySet()) {
                        if (clusterPoint
                                .containsInputPoint(closerPoiWithPosition)) {
                            clusterkraf
                                    .showInfoWindow(
                                            clusterkraf.currentMarkerByClusterPoint
                                                    .get(clusterPoint),
                                            clusterPoint);
                            break;
                        }
                    }
                } else {
                    // With no markers, the listener stays set and tries again on the next
                    // clustering finish.
                    return;
                }

                options.setSinglePointClickBehavior(Options.SinglePointClickBehavior.SHOW_INFO_WINDOW);
                // Cleared so later clusterings are no longer forwarded here.
                processingListener = null;
            }
        };

        // A route needs a known location, a single-point selection and its marker; a multi-point
        // cluster leaves selectedPoi null, so no route is requested.
        if (CarshApplication.lastLocation != null
                && CarshApplication.selectedPoi != null
                && selectedMarker != null) {
            // start AsyncTask
            DownloadInformationTask downloadInfoTask =new DownloadInformationTask(map, selectedMarker,
                    CarshApplication.lastLocation, CarshApplication.selectedPoi.Coordinate,
                    this);
            downloadInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
    }

    @Override
    public boolean onInfoWindowClick(Marker marker, ClusterPoint clusterPoint) {
    	boolean handled=false;
		// Only a single-point cluster opens the details screen, with its Poi taken from the input
		// point's tag and the map location stored for that screen; clusters return false.
		if (clusterPoint.size() <= 1) {
			CarshApplication.selectedPoi = ((Poi) clusterPoint
					.getPointAtOffset(0).getTag());
			CarshApplication.myLocation = map.getMyLocation();
			Intent intent = new Intent(getActivity(), PoiDetailsNew.class);
			startActivity(intent);
			handled=true;
        }
    	return handled;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.clustermap_fragment, menu);

        // Kept so setRefreshActionButtonState can swap the refresh item's action view; until this
        // runs, menu is null and only the button is toggled.
        this.menu = menu;
    }

 @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean eventConsumed = false;
        switch (item.getItemId()) {
            case R.id.airport_menuRefresh:
                // refreshPin only queues the request when a download is already running.
                refreshPin();
                eventConsumed= true;
                break;
        }
        return eventConsumed;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The city is read from the clicked row's tag, not from the adapter position.
        City city=(City)view.getTag();

        CarshApplication.SetActualCity(city);

        if (cityListDialog != null)
            cityListDialog.dismiss();

        goToCity(CarshApplication.GetActualCity());

        delegate.onCitySelected();

    }

    @Override
    public boolean onMarkerClick(Marker marker, ClusterPoint clusterPoint) {
    	// Reset first so that a multi-point cluster leaves no marker selected and
    	// refreshInformation skips the route.
    	selectedMarker=null;
    	if (clusterPoint.size() <= 1) {
			selectedMarker = marker;
			CarshApplication.selectedPoi = ((Poi) clusterPoint.getPointAtOffset(0).getTag());
		} else {
			CarshApplication.selectedPoi = null;
		}
    	// Clears any drawn route and, for a single point with a known location, requests a new
    	// one.
    	refreshInformation();
    	return false;
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.findNearestPoints:
			if (CarshApplication.lastLocation != null) // if no location found, say it
				findNeareastPoint();
			else
			    Toast.makeText(getActivity(), getString(R.string.map_my_location_missing), Toast.LENGTH_SHORT).show();
			break;
		}
	}
	
	public void findNeareastPoint() {
		// The sort is skipped while pins are downloading, when no points are loaded, or when there
		// is no location; its result arrives in onInputpointsSorted.
		if (!isRefreshing && inputPoints.size() > 0
                && CarshApplication.lastLocation != null) {
            SortInputpointsTasks task = new SortInputpointsTasks(inputPoints,
                    CarshApplication.lastLocation, this);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
	}

	@Override
	public void onPolylineAdded(Polyline poly) {
    	// Removes the previous route so only one polyline stays on the map.
    	if (polyline != null) {
			polyline.remove();
			polyline = null;
		}
		polyline = poly;
	}

	@Override
	public void onMapClick(LatLng latLng) {
		// Tapping empty map clears the selection, so refreshInformation only removes the drawn
		// route.
		CarshApplication.selectedPoi=null;
		refreshInformation();
	}

	@Override
	public void onDownloadPoisStart() {
		// The start of a download sets isRefreshing and disables the nearest-points button.
		setRefreshActionButtonState(true);
	}

	@Override
	public void onDownloadPoisFinish() {
		// Pushes the reloaded inputPoints into Clusterkraf, which re-clusters and fires the
		// clustering callbacks above.
		refreshClusterkraf();
	}

	@Override
	public void onDownloadLayerPoisFinish() {
		// This layer callback, not onDownloadPoisFinish, ends the refreshing state and may start a
		// queued refresh.
		setRefreshActionButtonState(false);
	}

    public void selectCity () {

        // Kept so onItemClick can dismiss it after a choice; this fragment is passed in as the row
        // click listener.
        cityListDialog = Utils.createDialogListCities(getActivity(), this);

    }

    private void initClusterkraf() {
        // Built only once: the null check on clusterkraf stops later calls from replacing it.
        if (map != null && inputPoints != null && clusterkraf == null) {
            // The zoom-to-bounds padding equals the cluster pin image height, so pins at the edge
            // stay visible.
            int clusterPinHeight = getResources()
                    .getDrawable(R.drawable.ic_map_pin_cluster)
                    .getIntrinsicHeight();

            options.setZoomToBoundsPadding(clusterPinHeight);
            options.setTransitionDuration(MapOptions.transitionDuration);
            options.setTransitionInterpolator(MapOptions.transitionInterpolator);
            options.setSinglePointClickBehavior(MapOptions.singlePointClickBehavior);
            options.setClusterClickBehavior(MapOptions.clusterClickBehavior);
            options.setClusterInfoWindowClickBehavior(MapOptions.clusterInfoWindowClickBehavior);
            options.setOnInfoWindowClickDownstreamListener(this);
            options.setMarkerOptionsChooser(new ToastedMarkerOptionsChooser(getActivity()));
            // The join distance is given in dips in MapOptions and converted to pixels for this
            // device's density.
            options.setPixelDistanceToJoinCluster(Utils.convertDeviceIndependentPixelsToPixels(
                    getActivity(), MapOptions.dipDistanceToJoinCluster));
            options.setZoomToBoundsAnimationDuration(MapOptions.zoomToBoundsAnimationDuration);
            options.setShowInfoWindowAnimationDuration(MapOptions.showInfoWindowAnimationDuration);
            options.setExpandBoundsFactor(MapOptions.expandBoundsFactor);
            options.setSinglePointClickBehavior(MapOptions.singlePointClickBehavior);
            // Registers this fragment so clustering events reach onClusteringStarted and
            // onClusteringFinished, and through them processingListener.
            options.setProcessingListener(this);
			options.setInfoWindowDownstreamAdapter(new CustomInfoWindowAdapter(getActivity(), map));
			options.setOnMarkerClickDownstreamListener(this);
			// Map taps clear the selection through onMapClick.
			map.setOnMapClickListener(this);

            clusterkraf = new Clusterkraf(map, options, inputPoints);
        }
    }

	private void refreshClusterkraf() {
		if (clusterkraf != null) {
			clusterkraf.replace(inputPoints);
		}
		
	}

    public void refreshPin () {
        if (!isRefreshing) {
        	// The queued flag is consumed in setRefreshActionButtonState(false), which calls this
        	// method again.
        	new DownloadPois(map,inputPoints,this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else {
        	hasNewRefresh =true;
        }
    }

    private void goToCity (City city) {
        if (city != null) {
        	Boolean inCity = CarshApplication.inCity;
            float zoom = 10;
            // Moves only when the visible centre is outside the city. In the city, the camera
            // centres on the user at zoom 15; otherwise it centres on the city centre at zoom 10.
            if (!city.bounds.contains(map.getProjection().getVisibleRegion().latLngBounds.getCenter())) {
            	if (inCity) 
                	zoom = 15;
            	else
                	zoom = 10;
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        inCity ? CarshApplication.lastLocation : city.center , zoom), new GoogleMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        }
    }

    public void setRefreshActionButtonState(boolean refreshing) {

    	MenuItem refreshItem=null;
    	if(menu!=null){
    	  refreshItem = menu.findItem(R.id.airport_menuRefresh);
    	}
        if (refreshing) {
            // A second start while a download is running marks a pending rerun.
            if (isRefreshing) {
                hasNewRefresh =true;
            }
            isRefreshing =true;
            if (refreshItem != null) {
                refreshItem.setActionView(R.layout.actionbar_indeterminate_progressbar);

            }
            View currentView=getView();
            if(currentView!=null){
            	ImageButton findNearestPoints = (ImageButton) currentView.findViewById(R.id.findNearestPoints);
            	findNearestPoints.setClickable(false);
        	}

        }
        else if (hasNewRefresh) {
            hasNewRefresh=false;
            isRefreshing =false;
            refreshPin();
        }
        else {
            isRefreshing =false;
            if (refreshItem != null) {
                refreshItem.setActionView(null);
            }
            View currentView=getView();
            if(currentView!=null){
            ImageButton findNearestPoints = (ImageButton) currentView
                    .findViewById(R.id.findNearestPoints);
            findNearestPoints.setClickable(true);
        	}


        }
    }
    
    private void refreshInformation() {
    	if (polyline != null) {
			polyline.remove();
			polyline = null;
		}
		// Without a location, a single-point selection and its marker, only the old route is
		// removed.
		if (CarshApplication.lastLocation != null && CarshApplication.selectedPoi != null 
				&& selectedMarker != null) {
			// start AsyncTask
			new DownloadInformationTask(map,selectedMarker,
					CarshApplication.lastLocation, CarshApplication.selectedPoi.Coordinate,
					this).execute();
            DownloadInformationTask downInfoTask = new DownloadInformationTask(map,selectedMarker,
    				CarshApplication.lastLocation, CarshApplication.selectedPoi.Coordinate,
    				this);
            downInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			
		}
	}

	@Override
	public void onMyLocationChange(Location location) {
		// Each fix overwrites the shared location that the sort and route tasks read.
		CarshApplication.lastLocation= new LatLng(location.getLatitude(), location.getLongitude());
		
	}
	
	
	
}
