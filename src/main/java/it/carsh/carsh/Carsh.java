/*
 * Map screen that hosts a map fragment between two side drawers: the left lists city, user, exit
 * and server-supplied web pages, the right lists per-layer filter toggles stored in
 * SharedPreferences. On start it begins an analytics session, checks login, fetches the left-bar
 * links and rebuilds the filter list from CarshApplication.layers, sending the user to
 * CitySelector when no layers are loaded. Toggle changes rebuild the filters and refresh map pins
 * through the statically held ClusterMapFragment, and the inTransition flag blocks
 * toggleDrawerLayout until a drawer finishes opening or closing.
 */
package it.carsh.carsh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;

import it.carsh.Adapter.LeftNavigationBarAdapter;
import it.carsh.Adapter.RightNavigationBarAdapter;
import it.carsh.Listener.ToggleListListener;
import it.carsh.WebServices.AuthenticationService;
import it.carsh.WebServices.Handlers.LinkLeftBarRequestHandler;
import it.carsh.WebServices.WebServices;
import it.carsh.structure.Layer;
import it.carsh.structure.LayerSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class Carsh extends FragmentActivity implements ToggleListListener.ToggleChangedListener, AdapterView.OnItemClickListener, ClusterMapFragment.IClusterMapFragmentCallback
{
	/**
	 * Backing list for the right drawer adapter; each map has keys name (provider), id and toggle,
	 * and refreshFilterMap clears and refills it in place so the adapter keeps the same list.
	 */
	private ArrayList<Map<String, Object>> mapFilters;
	private DrawerLayout mDrawerLayout;
	private ListView mLeftDrawerView;
	private ListView mRightDrawerView;
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * While true, toggleDrawerLayout does nothing.
	 */
	private boolean inTransition = false;
	public LeftNavigationBarAdapter navigationDrawerLeftAdapter;
	private RightNavigationBarAdapter navigationDrawerRightAdapter;
	/**
	 * Filled from the server in onStart; the left adapter holds this same list, so it is updated
	 * in place rather than replaced.
	 */
	private List<Pair<String, String>> linkLeftMenu = new ArrayList<Pair<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carsh);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		mapFilters = new ArrayList<Map<String, Object>>();
		navigationDrawerRightAdapter = new RightNavigationBarAdapter(this, R.layout.right_drawer_layout_item, mapFilters);
        navigationDrawerLeftAdapter = new LeftNavigationBarAdapter(this, R.layout.left_drawer_layout_item, linkLeftMenu);

		//Non creare piu volte i drawer
		if (mDrawerLayout == null || mLeftDrawerView == null || mRightDrawerView == null || mDrawerToggle == null) {
			// Set up the drawer.
			mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			mLeftDrawerView = (ListView) findViewById(R.id.left_drawer);
			mRightDrawerView = (ListView) findViewById(R.id.right_drawer);
			// The toggle's drawer callbacks restore the action bar title for the left drawer: the
			// app name when no city is selected, otherwise the city name.
			mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
				@Override
				public void onDrawerSlide(View drawerView, float slideOffset) {
				}

				@Override
				public void onDrawerClosed(View drawerView) {
					if (drawerView.equals(mLeftDrawerView)) {
						if (CarshApplication.GetActualCity().isEmpty())
							getActionBar().setTitle(getString(R.string.app_name));
						else
							getActionBar().setTitle(CarshApplication.GetActualCity().name);
						invalidateOptionsMenu();
						mDrawerToggle.syncState();
					}
					// Either drawer's events clear inTransition, which re-enables
					// toggleDrawerLayout.
					inTransition = false;
				}

				@Override
				public void onDrawerOpened(View drawerView) {
					if (drawerView.equals(mLeftDrawerView)) {
						if (CarshApplication.GetActualCity().isEmpty())
							getActionBar().setTitle(getString(R.string.app_name));
						else
							getActionBar().setTitle(CarshApplication.GetActualCity().name);
						invalidateOptionsMenu();
						mDrawerToggle.syncState();
					}
					inTransition = false;
				}
			};

			// Right drawer rows go through ToggleListListener, which reports back through
			// OnToggleChanged; left drawer rows come to onItemClick.
			mDrawerLayout.setDrawerListener(mDrawerToggle);
			mRightDrawerView.setAdapter(navigationDrawerRightAdapter);
			mRightDrawerView.setOnItemClickListener(new ToggleListListener(this));

			mLeftDrawerView.setAdapter(navigationDrawerLeftAdapter);
			mLeftDrawerView.setOnItemClickListener(this);

			//Create First fragment
			onNavigationDrawerItemSelected(0);
		}
	}

    @Override
    protected void onStart() {
        super.onStart();
        // The analytics session opened here is closed in onStop; the login check runs on every
        // start, before the title and data are refreshed.
        FlurryAgent.onStartSession(this, getString(R.string.flurryApiKey));
        CarshApplication.CheckAndGoToLogin(this);

		if (CarshApplication.GetActualCity().isEmpty())
			getActionBar().setTitle(getString(R.string.app_name));
		else
            getActionBar().setTitle(CarshApplication.GetActualCity().name);

        //create Left Menu
        WebServices.getLinksForLeftBar(new LinkLeftBarRequestHandler() {
            @Override
            public void onSuccess(List<Pair<String, String>> result) {
                // Replaces the left links in place and notifies the adapter; on error the previous
                // links stay shown.
                linkLeftMenu.clear();
                linkLeftMenu.addAll(result);

                navigationDrawerLeftAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.d("Carsh.java", "Error " + errorMessage);
            }
        });

		// Rebuilds the filter drawer on every start, so preference changes and newly loaded layers
		// show up.
		refreshFilterMap();
	}

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer indicator with the restored drawer state once onCreate has finished.
        mDrawerToggle.syncState();
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    /**
     * Rebuilds mapFilters from the loaded layers. With no layers it opens CitySelector and
     * finishes this activity, leaving the list empty.
     */
    public void refreshFilterMap()
	{
		mapFilters.clear();
		SharedPreferences pref = CarshApplication.getApplicationCxt().getSharedPreferences(CarshApplication.LayerFilter, Context.MODE_PRIVATE);
        if(CarshApplication.layers == null)
        {
            Intent startIntent = new Intent(this, CitySelector.class);
            startActivity(startIntent);
            finish();
        }
        else
        {
            LayerSet layers = CarshApplication.layers;
            for (Layer l : layers.layerByID.values()) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("name", l.Provider);
                map.put("id", l.Id);
                // A layer with no saved preference counts as enabled.
                map.put("toggle", pref.getBoolean(l.Id, true));
                // The Booking provider gets no filter row, so it cannot be toggled here.
                if(!l.Provider.equals("Booking"))
                    mapFilters.add(map);
            }
            navigationDrawerRightAdapter.notifyDataSetChanged();

            // Marks layers as ready; pins are refreshed now only if isPoiMapRefreshReady is
            // already set.
            ClusterMapFragment.isPoiLayerRefreshReady = true;
            if(ClusterMapFragment.isPoiMapRefreshReady)
                PlaceholderFragment.clusterMapFragment.refreshPin();
        }

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.carsh, menu);
		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) {
			// Home closes any open drawer, then passes the item to the toggle, which handles the
			// home tap for the drawer.
			case android.R.id.home: {
				mDrawerLayout.closeDrawers();
				mDrawerToggle.onOptionsItemSelected(item);
				break;
			}
			// The right toggler first closes every drawer, then opens the right drawer unless the
			// layout still reports it open, in which case it closes it.
			case R.id.navigation_drawer_right_toggler: {
				mDrawerLayout.closeDrawers();
				mDrawerToggle.onOptionsItemSelected(item);

				if (mDrawerLayout.isDrawerOpen(mRightDrawerView)) {
					mDrawerLayout.closeDrawer(mRightDrawerView);
				} else {
					mDrawerLayout.openDrawer(mRightDrawerView);
				}
				break;
			}
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Opens the given drawer, or closes it if already open, after closing the other one; ignored
	 * while a previous toggle is still in transition.
	 */
	public void toggleDrawerLayout(MenuItem item, View drawer)
	{
		if (!inTransition) {
			inTransition = true;
			mDrawerToggle.onOptionsItemSelected(item);
			// Any view other than the left drawer is treated as the right one, so the left drawer
			// is the one closed.
			View closingDrawer = drawer == mLeftDrawerView ? mRightDrawerView : mLeftDrawerView;
			mDrawerLayout.closeDrawer(closingDrawer);
			if (!mDrawerLayout.isDrawerOpen(drawer)) {
				mDrawerLayout.openDrawer(drawer);
			} else {
				mDrawerLayout.closeDrawer(drawer);
			}
		}
	}

	/**
	 * newInstance returns a ClusterMapFragment rather than an instance of this class, and keeps it
	 * in the static field so the activity can reach the current map.
	 */
	public static class PlaceholderFragment extends Fragment
	{
		public static ClusterMapFragment clusterMapFragment;

		public static Fragment newInstance(Carsh carsh)
		{
			// Each call replaces the static reference, so it points at the most recently created
			// map.
			clusterMapFragment = new ClusterMapFragment();
			clusterMapFragment.delegate = carsh;
			return clusterMapFragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			return inflater.inflate(R.layout.fragment_carsh, container, false);
		}

		@Override
		public void onAttach(Activity activity)
		{
			super.onAttach(activity);
		}
	}

    /**
     * position is not read; each call puts a new map fragment, wired back to this activity, into
     * the container.
     */
    public void onNavigationDrawerItemSelected(int position)
    {
        // update the main content by replacing fragments
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.container, PlaceholderFragment.newInstance(this)).commit();
    }


    @Override
    public void OnToggleChanged() {
        refreshFilterMap();
    }

    @Override
    public void FindNearestPoi() {
        PlaceholderFragment.clusterMapFragment.findNeareastPoint();
    }

    @Override
    public void SearchAddress() {
        CarshApplication.ToastNotImplemented(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // CITY, EXIT and USER are fixed rows; any other row is a server page whose (title, url)
        // pair is expected in the row view's tag.
        if(position == LeftNavigationBarAdapter.CITY)
        {
            // Clears the in-city flag before reopening the city picker and closing this screen.
            CarshApplication.inCity = false;
            Intent startIntent = new Intent(this, CitySelector.class);
            startActivity(startIntent);
            finish();

        }else if (position == LeftNavigationBarAdapter.EXIT)
        {
            AuthenticationService.sharedService().logOut();
            CarshApplication.goToLogin(this);

        } else if (position == LeftNavigationBarAdapter.USER)
        {
            List<NameValuePair> params = new ArrayList<NameValuePair>(2);
            params.addAll(AuthenticationService.sharedService().authenticationParams());

            // Authentication parameters are sent as a UTF-8 URL-encoded query string, e.g.
            // a=1&b=2, appended after '?'.
            String paramString = URLEncodedUtils.format(params, "utf-8");

            String url = "https://app.example/wordpress/gestione-account/";
            Intent carshWeb = new Intent(this, WebViewActivity.class);
            carshWeb.putExtra("URI", url + "?" + paramString);
            carshWeb.putExtra("pageName", "Gestione Account");
            startActivity(carshWeb);
        }
        else
        {
            Pair<String,String> data = (Pair<String,String>)view.getTag();
            // Rows without a tag do nothing.
            if (data != null)
            {
                Intent carshWeb = new Intent(this, WebViewActivity.class);
                carshWeb.putExtra("URI", data.second);
                carshWeb.putExtra("pageName", data.first);
                startActivity(carshWeb);
            }
        }


    }

    @Override
    public void onCitySelected() {
        // Only the left drawer list is redrawn; the action bar title updates when a drawer next
        // opens or closes, or on start.
        navigationDrawerLeftAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Back finishes the activity, even when a drawer is open.
        finish();
    }
}
