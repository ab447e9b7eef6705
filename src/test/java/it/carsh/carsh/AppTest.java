/*
 * Base class for the Robolectric tests. freshApp runs before each test and resets the app's static
 * state: logged user, current city, loaded cities, layers and points, locations, and the map
 * refresh flags. This keeps one test from seeing another's leftovers. The helpers drive the app as
 * a user would and poll through Host.runUntil. book and cancel call the web service layer directly
 * and hand back its JSON answer.
 */
package it.carsh.carsh;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import it.carsh.WebServices.AuthenticationService;
import it.carsh.WebServices.Handlers.BookingHandler;
import it.carsh.WebServices.WebServices;
import it.carsh.host.Host;
import it.carsh.server.StubServer;
import it.carsh.structure.City;
import it.carsh.structure.Poi;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs each test on a fresh app state against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Captured when the class loads, so each test can put back the endpoint an earlier test may
     * have changed.
     */
    private static final String ENDPOINT = WebServices.ENDPOINT;

    @Before
    public void freshApp() throws Exception {
        StubServer.start();
        WebServices.ENDPOINT = ENDPOINT;
        // The delegate is cleared before logOut, so an activity left over from an earlier test is
        // no longer the one notified.
        AuthenticationService.sharedService().setDelegate(null);
        AuthenticationService.sharedService().logOut();
        CarshApplication.SetActualCity(City.Empty);
        CarshApplication.cities = null;
        CarshApplication.layers = null;
        CarshApplication.pois = null;
        CarshApplication.inCity = false;
        CarshApplication.selectedPoi = null;
        CarshApplication.lastLocation = null;
        CarshApplication.myLocation = null;
        ClusterMapFragment.isPoiMapRefreshReady = false;
        ClusterMapFragment.isPoiLayerRefreshReady = false;
    }

    /**
     * Fails the test with "timed out" instead of hanging when the condition does not come true
     * within runUntil's limit.
     */
    static void await(BooleanSupplier done) {
        assertTrue("timed out", Host.runUntil(done, 20000));
    }

    /**
     * Host.current() is checked on every poll, so the front screen is returned as soon as it has
     * the wanted type.
     */
    static <T extends Activity> T awaitShown(Class<T> type) {
        await(() -> type.isInstance(Host.current()));
        return type.cast(Host.current());
    }

    /** Logs in through LoginActivity, as a user would. */
    static void logIn(String user, String password) {
        LoginActivity login = (LoginActivity) Host.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.loginUser)).setText(user);
        ((EditText) login.findViewById(R.id.loginPassword)).setText(password);
        // performClick runs LoginActivity.onClick, which starts the real login. The caller must
        // wait for the answer, as openMap and the tests do.
        login.findViewById(R.id.loginButton).performClick();
    }

    /** Clicks the row of a list, as a tap does. */
    static void tapRow(ListView list, int position) {
        // A list that has not been laid out has no child views to click. Measuring it and laying
        // it out in a 480 by 4000 area creates them.
        if (list.getChildCount() == 0) {
            list.measure(0, 0);
            list.layout(0, 0, 480, 4000);
        }
        // getChildAt takes an index among the visible children, hence subtracting the first
        // visible position.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
    }

    /** Logs in as mario and goes from the start to the map of the named city. */
    static Carsh openMap(String cityName) {
        logIn("mario", "rossi");
        CitySelector selector = awaitShown(CitySelector.class);
        ListView list = (ListView) selector.findViewById(R.id.list_cities);
        // Assumes list row i shows cities[i]. The loop does not stop at a match, so every row with
        // the given name gets tapped.
        for (int i = 0; i < CarshApplication.cities.length; i++) {
            if (CarshApplication.cities[i].name.equals(cityName)) {
                tapRow(list, i);
            }
        }
        return awaitShown(Carsh.class);
    }

    /** Books a car through the app's web service calls, not its screens; gives the booking id. */
    static String book(String city, String targa) throws Exception {
        List<JSONObject> answers = new ArrayList<JSONObject>();
        // The answer reaches the handler later, hence the wait. onError throws, so a failed
        // request surfaces as an assertion.
        WebServices.doPost(new JSONObject().put("location", city).put("targa", targa), answering(answers), WebServices.ENDPOINT + "create_booking");
        await(() -> !answers.isEmpty());
        return answers.get(0).getString("id_booking");
    }

    static JSONObject cancel(String booking) {
        List<JSONObject> answers = new ArrayList<JSONObject>();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("id_booking", booking));
        WebServices.doDELETE(WebServices.ENDPOINT + "cancel_booking", params, answering(answers));
        await(() -> !answers.isEmpty());
        return answers.get(0);
    }

    /**
     * Every successful answer is appended to the given list, in arrival order.
     */
    private static BookingHandler answering(List<JSONObject> answers) {
        return new BookingHandler() {
            public void onSuccess(JSONObject response) {
                answers.add(response);
            }

            public void onError(int error, String message) {
                throw new AssertionError(message);
            }
        };
    }

    static Poi poi(String name) {
        // Returns null when no points are loaded or no name matches.
        for (Poi poi : CarshApplication.pois == null ? new Poi[0] : CarshApplication.pois) {
            if (poi.Name.equals(name)) {
                return poi;
            }
        }
        return null;
    }

    static <T extends Activity> T show(Class<T> screen, Poi poi) {
        // Set before the screen starts, so the screen finds the point already selected when it is
        // created.
        CarshApplication.selectedPoi = poi;
        return screen.cast(Host.start(new Intent(RuntimeEnvironment.getApplication(), screen)));
    }

    /** The user leaves the screen and comes back to it: onStop, onRestart, onStart. */
    static void restart(Activity screen) {
        // The three calls run in the order a real return to the screen produces: stop, restart,
        // start.
        Instrumentation instrumentation = new Instrumentation();
        instrumentation.callActivityOnStop(screen);
        instrumentation.callActivityOnRestart(screen);
        instrumentation.callActivityOnStart(screen);
    }

    static GoogleMap mapOf(Carsh carsh) {
        return ((SupportMapFragment) carsh.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }
}
