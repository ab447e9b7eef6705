/*
 * Tests of map rules that sit below the screens. They cover how the user's bookings merge into the
 * free cars and how refreshes asked during a load wait for it. They also cover the web call that
 * keeps cars inside an area, nearest-first sorting of points, how filter rows sit after the fixed
 * rows, and route geometry. Callbacks report into the results list, and tests wait on its size
 * before checking its contents.
 */
package it.carsh.carsh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;
import com.twotoasters.clusterkraf.InputPoint;

import it.carsh.Adapter.RightNavigationBarAdapter;
import it.carsh.Listener.ToggleListListener;
import it.carsh.Tasks.SortInputpointsTasks;
import it.carsh.Utils.GMapV2GetRouteDirection;
import it.carsh.WebServices.Handlers.PoiListHttpRequestHandler;
import it.carsh.WebServices.WebServices;
import it.carsh.host.Host;
import it.carsh.structure.LayerSet;
import it.carsh.structure.Poi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MapRulesTest extends AppTest {
    /**
     * Collects what the callbacks hand back, whether data or an error string; JUnit makes a new
     * test object for each test, so each test starts with an empty list.
     */
    final List<Object> results = new ArrayList<Object>();

    @Test
    public void theUsersBookingsAreMergedWithTheFreeCars() throws Exception {
        Carsh carsh = openMap("Milano");
        MapTest.mapWithCars(carsh, 5);
        String booking = book("Milano", "EN002MI");

        CarshApplication.pois = null;
        shadowOf(carsh).clickMenuItem(R.id.airport_menuRefresh);
        // The refreshed list must hold five points and include the booking's ID before the points
        // are inspected.
        await(() -> CarshApplication.pois != null && CarshApplication.pois.length == 5
                && Arrays.stream(CarshApplication.pois).anyMatch(poi -> poi.ID.equals(booking)));
        // An extra settle lets any later update land before the loop reads the list.
        Host.settle(300, 3000);
        List<String> free = new ArrayList<String>();
        for (Poi poi : CarshApplication.pois) {
            if (poi.ID.equals(booking)) {
                assertEquals("Booking", poi.Layer.Provider);
                assertEquals("EN002MI", poi.Name);
            } else {
                free.add(poi.Name);
            }
        }
        // Four free cars plus the booked one make the five points, so the booked car replaced its
        // free entry rather than being added.
        assertEquals(4, free.size());
        assertFalse(free.contains("EN002MI"));

        // Cancelling also checks that the server's reply holds no "errore" key.
        assertFalse(cancel(booking).has("errore"));
    }

    @Test
    public void refreshAskedDuringALoadIsRunOnceAfterIt() {
        Carsh carsh = openMap("Milano");
        MapTest.mapWithCars(carsh, 5);
        Host.settle(300, 3000);
        ClusterMapFragment fragment = Carsh.PlaceholderFragment.clusterMapFragment;
        View nearest = carsh.findViewById(R.id.findNearestPoints);

        // Marking a load as running disables the nearest-car button.
        fragment.setRefreshActionButtonState(true);
        assertFalse(nearest.isClickable());
        CarshApplication.pois = null;
        // Two refreshes asked during the load must not run while it lasts, so the cache stays null
        // after two seconds of settling.
        fragment.refreshPin();
        fragment.refreshPin();
        Host.settle(300, 2000);
        assertNull(CarshApplication.pois);

        // Ending the load runs the waiting refresh, which refills the cache and enables the button
        // again.
        fragment.setRefreshActionButtonState(false);
        await(() -> CarshApplication.pois != null && nearest.isClickable());
    }

    @Test
    public void theMapAreaFilterKeepsTheCarsInsideIt() {
        openMap("Milano");
        LatLngBounds nearTheDuomo = new LatLngBounds(new LatLng(45.46, 9.18), new LatLng(45.47, 9.195));
        WebServices.getPoiByLayers(CarshApplication.GetActualCity(), nearTheDuomo, CarshApplication.layers.getFilteredLayersId(), true,
                new PoiListHttpRequestHandler() {
                    public void onSuccess(Poi[] pois) {
                        // Names are sorted so the order the server returns does not matter; an
                        // error would add a string instead and fail the comparison.
                        results.add(Arrays.stream(pois).map(poi -> poi.Name).sorted().toList());
                    }

                    public void onError(int code, String error) {
                        results.add(error);
                    }
                });
        await(() -> !results.isEmpty());
        // Only these three cars lie inside the box of 45.46 to 45.47 north and 9.18 to 9.195 east.
        assertEquals(Arrays.asList("CG001MI", "EN001MI", "GM001MI"), results.get(0));
    }

    @Test
    public void pointsAreSortedNearestFirst() {
        LatLng user = new LatLng(45.4645, 9.1915);
        InputPoint far = new InputPoint(new LatLng(45.50, 9.22), "far");
        InputPoint near = new InputPoint(new LatLng(45.4641, 9.1919), "near");
        InputPoint middle = new InputPoint(new LatLng(45.4667, 9.1844), "middle");
        // The points are given far, near, middle, so a sort that left the input order would fail.
        // The gaps from the user are roughly 0.0004 by 0.0004 degrees for near, 0.0022 by 0.0071
        // for middle and 0.0355 by 0.0285 for far.
        new SortInputpointsTasks(new ArrayList<InputPoint>(Arrays.asList(far, near, middle)), user, results::addAll)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        await(() -> results.size() == 3);
        assertEquals(Arrays.asList(near, middle, far), results);
    }

    @Test
    public void filterRowsAreShiftedPastTheTwoFixedRows() {
        Context app = RuntimeEnvironment.getApplication();
        // Layer b starts disabled in the layer set, while every filter row is built with its
        // toggle on.
        CarshApplication.layers = new LayerSet(Arrays.asList(StructureTest.layer("a", "Enjoy", true),
                StructureTest.layer("b", "GuidaMi", false), StructureTest.layer("c", "Car2Go", true)));
        ArrayList<Map<String, Object>> filters = new ArrayList<Map<String, Object>>();
        for (String id : new String[]{"a", "b", "c"}) {
            HashMap<String, Object> row = new HashMap<String, Object>();
            row.put("name", id);
            row.put("id", id);
            row.put("toggle", true);
            filters.add(row);
        }
        ListView list = new ListView(app);
        list.setAdapter(new RightNavigationBarAdapter(app, R.layout.right_drawer_layout_item, filters));
        list.setOnItemClickListener(new ToggleListListener(new ToggleListListener.ToggleChangedListener() {
            public void OnToggleChanged() {
                results.add("toggle");
            }

            public void FindNearestPoi() {
                results.add("nearest");
            }

            public void SearchAddress() {
                results.add("search");
            }
        }));
        // Filter rows follow the fixed rows: filter index = row − NEAR_VEHICLE − 1, so row
        // NEAR_VEHICLE + 2 is index 1, layer "b", and tapping it switches b off.
        tapRow(list, RightNavigationBarAdapter.NEAR_VEHICLE + 2);
        // The two fixed rows call their own callbacks, not the toggle callback.
        tapRow(list, RightNavigationBarAdapter.NEAR_VEHICLE);
        tapRow(list, RightNavigationBarAdapter.SEARCH_ADDRESS);
        assertEquals(Arrays.asList("toggle", "nearest", "search"), results);
        assertEquals(Arrays.asList("a", "c"), Arrays.asList(CarshApplication.layers.getFilteredLayersId()).stream().sorted().toList());
        // The toggle is saved in the filter preferences under the layer's id.
        assertFalse(app.getSharedPreferences(CarshApplication.LayerFilter, 0).getBoolean("b", true));
    }

    @Test
    public void routeRunsFromTheUserToTheCarAndIsEmptyWithoutARoute() {
        LatLng user = new LatLng(45.4645, 9.1915), car = new LatLng(45.4667, 9.1844);
        List<LatLng> points = GMapV2GetRouteDirection.getPolylineDirection(GMapV2GetRouteDirection.getDocument(user, car, "walking")).getPoints();
        // The walking route must start at the user and end at the car, within 1e-5 degrees.
        assertEquals(user.latitude, points.get(0).latitude, 1e-5);
        assertEquals(user.longitude, points.get(0).longitude, 1e-5);
        assertEquals(car.latitude, points.get(points.size() - 1).latitude, 1e-5);
        assertEquals(car.longitude, points.get(points.size() - 1).longitude, 1e-5);

        // For a destination with no walking route, the polyline is empty, not null, so callers can
        // draw it without checking.
        PolylineOptions none = GMapV2GetRouteDirection.getPolylineDirection(
                GMapV2GetRouteDirection.getDocument(user, new LatLng(41.9, 12.5), "walking"));
        assertNotNull(none);
        assertTrue(none.getPoints().isEmpty());
    }
}
