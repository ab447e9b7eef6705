/*
 * Runs the app's start-up flow end to end under Robolectric: launching from the launcher entry,
 * logging in, picking a city and opening its details. After each step it checks which activity is
 * shown and the static state left in CarshApplication and the shared preferences. Activities are
 * created through Host, whose looper turns also start each activity the app asks for. The tests
 * then wait for an activity or a condition with helpers inherited from AppTest. The counts and
 * texts asserted, such as two cities, Torino, user "1" and four layers, depend on the data the
 * test server answers with.
 */
package it.carsh.carsh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.carsh.WebServices.AuthenticationService;
import it.carsh.WebServices.Handlers.HttpImgRequestHandler;
import it.carsh.WebServices.WebServices;
import it.carsh.host.Host;
import it.carsh.openUDID.OpenUDID_manager;
import it.carsh.structure.Layer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTest {

    /**
     * Injects a GPS fix through Robolectric's shadow LocationManager; called before Host.launch so
     * the fix exists when OnBoarding starts.
     */
    static void deviceAt(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
    }

    @Test
    public void launcherStartsOnBoardingThatLoadsTheCitiesAndMakesTheUsersCityCurrent() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CarshApplication);
        assertNotNull(OpenUDID_manager.getOpenUDID());
        // A point inside Torino's box, which is why Torino is expected to become current and
        // inCity to be set; StructureTest checks the same point lies outside Milano.
        deviceAt(45.07, 7.69);
        // Host.launch resolves the manifest's launcher entry, so this asserts OnBoarding is the
        // entry point.
        assertEquals(OnBoarding.class, Host.launch().getClass());
        awaitShown(CitySelector.class);
        assertEquals(2, CarshApplication.cities.length);
        assertEquals("Torino", CarshApplication.GetActualCity().name);
        assertTrue(CarshApplication.inCity);
    }

    @Test
    public void startWithoutServerShowsTheErrorAndCloses() {
        // An unreachable host makes the city list request fail; OnBoarding is expected to show an
        // error toast and finish itself.
        WebServices.ENDPOINT = "http://unknown.example/server/3.0/";
        OnBoarding onBoarding = (OnBoarding) Host.launch();
        await(onBoarding::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("GetCityList error "));
        // The failed request leaves cities null rather than an empty array.
        assertEquals(null, CarshApplication.cities);
    }

    @Test
    public void rightLoginGoesOnToTheCityListThroughOnBoarding() {
        logIn("mario", "rossi");
        // A successful login passes through OnBoarding again before the city list, so the two
        // waits come in this order.
        awaitShown(OnBoarding.class);
        awaitShown(CitySelector.class);
        assertTrue(AuthenticationService.sharedService().hasLoggedUser());
        assertEquals("1", AuthenticationService.sharedService().getUser().getUserID());
        assertEquals(2, CarshApplication.cities.length);
    }

    @Test
    public void wrongOrEmptyLoginShowsTheServersTextAndStays() {
        logIn("mario", "sbagliata");
        LoginActivity login = (LoginActivity) Host.current();
        TextView error = (TextView) login.findViewById(R.id.loginError);
        // The error text is set only when the server's answer reaches the main looper, so the test
        // polls its length.
        await(() -> error.length() > 0);
        assertEquals("Utente o password errati", error.getText().toString());
        // With StubServer, blank fields are refused before any user lookup, which gives a message
        // of their own.
        logIn("", "");
        TextView emptyError = (TextView) Host.current().findViewById(R.id.loginError);
        await(() -> emptyError.length() > 0);
        assertEquals("Inserire utente e password", emptyError.getText().toString());
        assertTrue(!Host.current().isFinishing() && !AuthenticationService.sharedService().hasLoggedUser());
    }

    @Test
    public void pickingACitySavesItAndOpensItsDetails() {
        logIn("mario", "rossi");
        ListView list = (ListView) awaitShown(CitySelector.class).findViewById(R.id.list_cities);
        // Row 1 is the row the assertions below expect to be Torino.
        tapRow(list, 1);
        CityDetails details = awaitShown(CityDetails.class);
        assertEquals("Torino", ((TextView) details.findViewById(R.id.CityName)).getText().toString());
        // The pick must also be written to the "city" preferences under ccity_name.
        assertEquals("Torino", RuntimeEnvironment.getApplication().getSharedPreferences("city", 0).getString("ccity_name", null));

        awaitShown(Carsh.class);
        // With inCity forced on, a new CitySelector is expected to skip its list, ask for
        // CityDetails and finish at once.
        CarshApplication.inCity = true;
        CitySelector skipped = (CitySelector) Host.start(new Intent(RuntimeEnvironment.getApplication(), CitySelector.class));
        // Host.start does not run a looper turn, so the intent CitySelector asked for is still
        // queued on its shadow.
        assertEquals(CityDetails.class.getName(), shadowOf(skipped).getNextStartedActivity().getComponent().getClassName());
        assertTrue(skipped.isFinishing());
    }

    @Test
    public void cityDetailsLoadsTheLayersAndTheirImagesThenOpensTheMap() {
        CarshApplication.SetActualCity(StructureTest.MILANO);
        Host.start(new Intent(RuntimeEnvironment.getApplication(), CityDetails.class));
        // settle returns the activity shown after 3 s with no new activity started, giving up
        // after 20 s; without a login, CityDetails is expected to send the user to LoginActivity
        // before loading any layers.
        assertTrue(Host.settle(3000, 20000) instanceof LoginActivity);
        assertNull(CarshApplication.layers);

        logIn("mario", "rossi");
        awaitShown(CitySelector.class);
        CarshApplication.SetActualCity(CarshApplication.cities[0]);
        CityDetails details = (CityDetails) Host.start(new Intent(RuntimeEnvironment.getApplication(), CityDetails.class));
        awaitShown(Carsh.class);
        assertEquals(4, CarshApplication.layers.layerByID.size());
        assertEquals(4, ((ListView) details.findViewById(R.id.list_layers)).getAdapter().getCount());
        ProgressBar progress = (ProgressBar) details.findViewById(R.id.cityLoadingProgress);
        // 16 equals four images for each of the four layers (4 × 4), and the bar is full once
        // every image has arrived.
        assertEquals(16, progress.getMax());
        assertEquals(16, progress.getProgress());
        for (Layer layer : CarshApplication.layers) {
            assertNotNull(CarshApplication.getBitmapFromMemCache(layer.PoiIconUrl));
            assertNotNull(CarshApplication.getBitmapFromMemCache(layer.ProviderLogoUrl));
        }
        assertEquals(CarshApplication.standardDimension, CarshApplication.getBitmapFromMemCache("cluster").getWidth());

        List<String> missing = new ArrayList<String>();
        // "none" is no layer id, so StubServer answers 404 with the JSON error "Immagine non
        // trovata", which the handler must pass on to onError.
        WebServices.getImage("https://service.example/images/none/foto_POI.png", new HttpImgRequestHandler() {
            public void onStart() {
            }

            public void onSuccess(Bitmap bitmap) {
                missing.add("image");
            }

            public void onError(int code, String error) {
                missing.add(error);
            }
        });
        // Either callback ends the wait; a success puts "image" first, which fails the check below
        // with that text as its message.
        await(() -> !missing.isEmpty());
        assertTrue(missing.get(0), missing.get(0).contains("Immagine non trovata"));
    }
}
