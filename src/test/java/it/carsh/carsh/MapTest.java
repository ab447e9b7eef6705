/*
 * Tests of the main map screen. They cover the cars of enabled layers shown as single and grouped
 * markers, the right drawer's layer filter and its fixed rows, and finding the nearest car. They
 * also cover the left drawer's pages, account and logout, tapping and clearing a car, and changing
 * city. The static helpers wait for a given number of cars, find markers by title, put the user
 * near the Duomo and push drawer animations forward. The other test classes reuse these helpers.
 */
package it.carsh.carsh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import it.carsh.Adapter.LeftNavigationBarAdapter;
import it.carsh.Adapter.RightNavigationBarAdapter;
import it.carsh.WebServices.AuthenticationService;
import it.carsh.host.Host;
import it.carsh.structure.Poi;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MapTest extends AppTest {
    /**
     * Used both as the device fix and as the camera target, so the tests can compare it with
     * lastLocation by equals.
     */
    static final LatLng NEAR_DUOMO = new LatLng(45.4645, 9.1915);

    /** The cars the markers stand for: one a single marker, N for a group titled "N auto". */
    static int carsOnMap(GoogleMap map) {
        // Titles such as "EN001MI" and "3 auto" count 1 + 3 = 4 cars; this relies on no single
        // car's title ending in " auto".
        int cars = 0;
        for (Marker marker : map.getMarkers()) {
            cars += marker.getTitle().endsWith(" auto") ? Integer.parseInt(marker.getTitle().split(" ")[0]) : 1;
        }
        return cars;
    }

    /**
     * Returns the first marker with exactly this title, or null; a car inside a group marker has
     * no marker of its own.
     */
    static Marker markerOf(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers()) {
            if (title.equals(marker.getTitle())) {
                return marker;
            }
        }
        return null;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static GoogleMap mapWithCars(Carsh carsh, int cars) {
        GoogleMap map = mapOf(carsh);
        // The wait needs both a loaded cache and the summed marker count, so a map still showing
        // the old markers does not pass.
        await(() -> CarshApplication.pois != null && carsOnMap(map) == cars);
        return map;
    }

    /** The user stands near the Duomo and has zoomed in there. */
    static void zoomedInNearTheDuomo(GoogleMap map) {
        StartTest.deviceAt(NEAR_DUOMO.latitude, NEAR_DUOMO.longitude);
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(NEAR_DUOMO, 16));
        // The wait ends only when the zoom has reached 16 and the fix has become
        // CarshApplication.lastLocation.
        await(() -> map.getCameraPosition().zoom == 16 && NEAR_DUOMO.equals(CarshApplication.lastLocation));
    }

    static void letDrawersMove(Carsh carsh) {
        View decor = carsh.getWindow().getDecorView();
        // Idle time alone does not move the drawers. Drawing the decor view runs their per-frame
        // scroll work, so each pass idles one second and then draws into an offscreen bitmap.
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        // A last idle runs whatever the final draw posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void carsOfTheEnabledLayersComeOnTheMapOfTheCityAndReload() {
        Carsh carsh = openMap("Milano");
        GoogleMap map = mapWithCars(carsh, 5);
        // A city opens at zoom 10 with the camera inside the city's bounds.
        assertEquals(10, map.getCameraPosition().zoom, 0);
        assertTrue(CarshApplication.GetActualCity().bounds.contains(map.getCameraPosition().target));
        // At that zoom fewer markers than cars show, so at least one group marker holds several
        // cars.
        assertTrue(map.getMarkers().size() < 5);

        CarshApplication.pois = null;
        shadowOf(carsh).clickMenuItem(R.id.airport_menuRefresh);
        mapWithCars(carsh, 5);
    }

    @Test
    public void rightDrawerFiltersALayerAndHasTheSearchRow() {
        Carsh carsh = openMap("Milano");
        GoogleMap map = mapWithCars(carsh, 5);
        shadowOf(carsh).clickMenuItem(R.id.navigation_drawer_right_toggler);
        letDrawersMove(carsh);
        ListView right = (ListView) carsh.findViewById(R.id.right_drawer);
        DrawerLayout drawers = (DrawerLayout) carsh.findViewById(R.id.drawer_layout);
        assertTrue(drawers.isDrawerOpen(right));
        // The count is two fixed rows plus one row for each of the three layers.
        assertEquals(2 + 3, right.getAdapter().getCount());

        int guidaMi = 0;
        while (!"GuidaMi".equals(((Map<?, ?>) right.getAdapter().getItem(guidaMi)).get("name"))) {
            guidaMi++;
        }
        // Shifts the item's index past the fixed rows to get the list row that holds its switch.
        int row = guidaMi + RightNavigationBarAdapter.NEAR_VEHICLE + 1;
        assertTrue(((Switch) right.getChildAt(row).findViewById(R.id.toggle_map)).isChecked());
        tapRow(right, row);
        // Turning the layer off takes its two cars off the map, leaving three.
        await(() -> carsOnMap(map) == 3);
        // The switch is saved under the layer's id, with false meaning hidden.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences(CarshApplication.LayerFilter, 0).getBoolean("mi-guidami", true));
        for (Poi poi : CarshApplication.pois) {
            assertFalse(poi.Layer.Provider.equals("GuidaMi"));
        }

        tapRow(right, RightNavigationBarAdapter.SEARCH_ADDRESS);
        assertEquals(carsh.getString(R.string.functionality_not_implemented), ShadowToast.getTextOfLatestToast());

        // Each call flips the drawer, so one call closes it and the next opens it again.
        MenuItem toggler = new RoboMenuItem(R.id.navigation_drawer_right_toggler);
        carsh.toggleDrawerLayout(toggler, right);
        letDrawersMove(carsh);
        assertFalse(drawers.isDrawerOpen(right));
        carsh.toggleDrawerLayout(toggler, right);
        letDrawersMove(carsh);
        assertTrue(drawers.isDrawerOpen(right));
    }

    @Test
    public void nearestCarIsShownWithItsRouteOrTheMissingLocationIsSaid() {
        Carsh carsh = openMap("Milano");
        GoogleMap map = mapWithCars(carsh, 5);
        carsh.onNavigationDrawerItemSelected(0);
        Host.settle(300, 3000);
        // Before any fix the nearest-car button only says the location is missing.
        carsh.findViewById(R.id.findNearestPoints).performClick();
        assertEquals(carsh.getString(R.string.map_my_location_missing), ShadowToast.getTextOfLatestToast());

        zoomedInNearTheDuomo(map);
        tapRow((ListView) carsh.findViewById(R.id.right_drawer), RightNavigationBarAdapter.NEAR_VEHICLE);
        // Once located, the camera leaves zoom 16 to show the nearest car, which gets its window
        // and route.
        await(() -> map.getCameraPosition().zoom != 16 && map.getInfoWindow() != null && map.getPolylines().size() == 1);
        assertEquals("EN001MI", text(map.getInfoWindow(), android.R.id.text1));
        LatLngBounds visible = map.getProjection().getVisibleRegion().latLngBounds;
        // The view must fit the user and these three nearby points.
        for (LatLng nearest : new LatLng[]{NEAR_DUOMO, new LatLng(45.4641, 9.1919), new LatLng(45.4622, 9.1870), new LatLng(45.4667, 9.1844)}) {
            assertTrue(nearest.toString(), visible.contains(nearest));
        }
        // The route ends at the nearest car's coordinates.
        LatLng end = map.getPolylines().get(0).getPoints().get(map.getPolylines().get(0).getPoints().size() - 1);
        assertEquals(45.4641, end.latitude, 1e-5);
        assertEquals(9.1919, end.longitude, 1e-5);
    }

    @Test
    public void leftDrawerRowsOpenTheCityListThePagesTheAccountAndLogOut() {
        Carsh carsh = openMap("Milano");
        ListView left = (ListView) carsh.findViewById(R.id.left_drawer);
        // The count is three fixed rows plus two pages.
        await(() -> left.getAdapter().getCount() == 3 + 2);
        assertEquals("Milano", ((TextView) left.getAdapter().getView(LeftNavigationBarAdapter.CITY, null, left)).getText().toString());
        letDrawersMove(carsh);

        // Row 3 opens the first page in a web screen titled with the page's name.
        tapRow(left, 3);
        Intent page = shadowOf(carsh).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("Chi siamo", page.getStringExtra("pageName"));
        assertEquals("https://service.example/wordpress/chi-siamo/", page.getStringExtra("URI"));
        assertEquals("Chi siamo", Host.start(page).getActionBar().getTitle());

        tapRow(left, LeftNavigationBarAdapter.USER);
        String token = AuthenticationService.sharedService().getUser().getAccessToken();
        // The account page's address carries the user's access token and user id.
        assertTrue(shadowOf(carsh).getNextStartedActivity().getStringExtra("URI").contains("token=" + token + "&carsh_user_id=1"));

        tapRow(left, LeftNavigationBarAdapter.CITY);
        assertEquals(CitySelector.class.getName(), shadowOf(carsh).getNextStartedActivity().getComponent().getClassName());
        // Changing city finishes the map screen, which must then be opened again for the new city.
        assertTrue(carsh.isFinishing());

        tapRow(left, LeftNavigationBarAdapter.EXIT);
        assertEquals(LoginActivity.class.getName(), shadowOf(carsh).getNextStartedActivity().getComponent().getClassName());
        assertFalse(AuthenticationService.sharedService().hasLoggedUser());
        // Logging out also removes the token saved in the "user" preferences.
        assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).getString("token", null));
    }

    @Test
    public void tappedCarShowsItsWindowAndRouteAndAMapTapClearsThem() {
        Carsh carsh = openMap("Milano");
        GoogleMap map = mapWithCars(carsh, 5);
        zoomedInNearTheDuomo(map);
        map.performMarkerClick(markerOf(map, "GM001MI"));
        await(() -> map.getPolylines().size() == 1);
        // After the route appears, a settle lets the info window reach its final content.
        Host.settle(500, 5000);
        assertEquals("GM001MI", CarshApplication.selectedPoi.Name);
        assertEquals("GM001MI", text(map.getInfoWindow(), android.R.id.text1));
        assertEquals("Via Dante 10, Milano", text(map.getInfoWindow(), android.R.id.text2));
        assertEquals(1, map.getPolylines().size());
        // The route starts from the user's position.
        assertEquals(NEAR_DUOMO.latitude, map.getPolylines().get(0).getPoints().get(0).latitude, 1e-5);

        // A tap on empty map clears the selected car, its route and its window.
        map.performMapClick(NEAR_DUOMO);
        assertNull(CarshApplication.selectedPoi);
        assertTrue(map.getPolylines().isEmpty());
        assertNull(map.getInfoWindow());
    }

    @Test
    public void cityPickedFromTheMapDialogMovesTheCameraAndTheCityRow() {
        Carsh carsh = openMap("Milano");
        GoogleMap map = mapWithCars(carsh, 5);
        Carsh.PlaceholderFragment.clusterMapFragment.selectCity();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The city list is the first child of the dialog's custom frame, and row 1 picks Torino.
        tapRow((ListView) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0), 1);
        assertFalse(dialog.isShowing());
        assertEquals("Torino", CarshApplication.GetActualCity().name);
        await(() -> CarshApplication.GetActualCity().bounds.contains(map.getCameraPosition().target));
        ListView left = (ListView) carsh.findViewById(R.id.left_drawer);
        // The left drawer's city row follows the change as well.
        assertEquals("Torino", ((TextView) left.getAdapter().getView(LeftNavigationBarAdapter.CITY, null, left)).getText().toString());
    }
}
