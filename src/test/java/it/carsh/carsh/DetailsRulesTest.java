/*
 * Checks the detail screen's rules and the booking service's outcomes. Points are built locally
 * from StructureTest.layer at the fixed coordinates 45.0, 9.0. The user is placed by latitude
 * alone, so the distance grows with the latitude gap. The recorder delegate turns each booking
 * callback into a string in calls, so a test can wait on the list's size and compare the exact
 * text.
 */
package it.carsh.carsh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.location.Location;
import android.widget.ImageView;

import it.carsh.WebServices.AuthenticationService;
import it.carsh.WebServices.BookingService;
import it.carsh.structure.Booking;
import it.carsh.structure.Layer;
import it.carsh.structure.Poi;
import it.carsh.structure.Vehicle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class DetailsRulesTest extends AppTest {
    /**
     * A fresh list for each test instance; the recorder appends to it in callback order.
     */
    final List<String> calls = new ArrayList<String>();

    static Poi poi(Layer layer, String others) throws Exception {
        // Every point has id 7, address Via Roma 1, plate AB123CD and the same coordinates; only
        // the layer and the extra JSON vary.
        return new Poi("7", layer, "Via Roma 1", new JSONArray("[45.0,9.0]"), "AB123CD", new JSONObject(others));
    }

    static Location at(double latitude) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        // The longitude matches the point's 9.0, so only the latitude moves the user away.
        location.setLongitude(9.0);
        return location;
    }

    static PoiDetailsNew details(Poi poi, Location user) {
        // A null location stands for an unknown user position.
        CarshApplication.myLocation = user;
        return show(PoiDetailsNew.class, poi);
    }

    final BookingService.BookingServiceDelegate recorder = new BookingService.BookingServiceDelegate() {
        public void bookingServiceWillPresentProviderCustomLoginForProvider(String redirectUrl) {
            calls.add("login " + redirectUrl);
        }

        public void bookingServiceDidCreateBooking(Booking booking) {
            calls.add("created");
        }

        public void bookingServiceFailedToCreateBooking(String error) {
            calls.add("failed " + error);
        }

        public void bookingServiceDidDeleteBooking(String bookingId) {
            calls.add("deleted " + bookingId);
        }

        public void bookingServiceFailedToDeleteBooking(String error) {
            calls.add("not deleted " + error);
        }
    };

    @Test
    public void distanceTimeAndQualityIconsFollowTheirRules() throws Exception {
        Layer enjoy = StructureTest.layer("mi-enjoy", "Enjoy", true);
        // 0.0045 degrees of latitude is about 500 metres, hence the three-digit metre count. A
        // good interior shows the grey smile, and a missing exterior leaves the external label
        // empty.
        PoiDetailsNew near = details(poi(enjoy, "{\"interior\":\"good\",\"fuel\":\"20\"}"), at(45.0045));
        assertTrue(DetailsTest.text(near, R.id.poiDistanza), DetailsTest.text(near, R.id.poiDistanza).matches("Distante: \\d+min - \\d{3} m da te"));
        assertTrue(DetailsTest.shows((ImageView) near.findViewById(R.id.poiInternalQuality), R.drawable.smile_grey));
        assertEquals("", DetailsTest.text(near, R.id.textExternal));

        // 0.0315 degrees is about 3.5 km, shown as 3 km and over an hour. An UNACCEPTABLE interior
        // shows the bad icon. A FAIR exterior sets no image but does show the external label.
        PoiDetailsNew far = details(poi(enjoy, "{\"interior\":\"UNACCEPTABLE\",\"exterior\":\"FAIR\"}"), at(45.0315));
        assertTrue(DetailsTest.text(far, R.id.poiDistanza).matches("Distante: 1 h \\d+min - 3 km da te"));
        assertTrue(DetailsTest.shows((ImageView) far.findViewById(R.id.poiInternalQuality), R.drawable.bad_grey));
        assertNull(((ImageView) far.findViewById(R.id.poiExternalQuality)).getDrawable());
        assertEquals(far.getString(R.string.external), DetailsTest.text(far, R.id.textExternal));

        // With no user location, the distance line shows the missing-location message.
        PoiDetailsNew nowhere = details(poi(enjoy, "{}"), null);
        assertEquals(nowhere.getString(R.string.map_my_location_missing), DetailsTest.text(nowhere, R.id.poiDistanza));
    }

    @Test
    public void aBookingIsCancelledEvenOnALayerThatBooks() throws Exception {
        logIn("mario", "rossi");
        // The screen is opened only after login has completed.
        await(() -> AuthenticationService.sharedService().hasLoggedUser());
        PoiDetailsNew details = details(poi(StructureTest.layer("mi-booking", "Booking", true), "{}"), null);
        // On the mi-booking layer, the button shows the cancel image, and clicking it produces a
        // toast starting with Cancellazione.
        assertTrue(DetailsTest.shows((ImageView) details.findViewById(R.id.BookingBtn), R.drawable.pulsante_cancella_it));
        details.findViewById(R.id.BookingBtn).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Cancellazione"));
    }

    @Test
    public void bookingErrorsAreFailuresUnlessTheProviderWantsItsLogin() {
        Vehicle car = new Vehicle();
        car.setLocation("Milano");
        car.setTarga("CG001MI");
        BookingService.sharedService().setDelegate(recorder);
        // With no logged user, the request ends in the failure callback carrying the server's
        // message.
        BookingService.sharedService().createBooking(car);
        await(() -> !calls.isEmpty());
        assertEquals("failed Utente non autenticato", calls.get(0));

        logIn("anna", "bianchi");
        await(() -> AuthenticationService.sharedService().hasLoggedUser());
        BookingService.sharedService().setDelegate(recorder);
        // For anna, the same request comes back through the provider-login callback with a
        // redirect address, not through the failure callback.
        BookingService.sharedService().createBooking(car);
        await(() -> calls.size() == 2);
        assertTrue(calls.get(1), calls.get(1).startsWith("login https://service.example/provider_login?layer=mi-car2go&token="));
    }

    @Test
    public void vehicleTakesThePoisPlateCityAndLinks() throws Exception {
        Vehicle car = new Vehicle();
        car.setPoi(poi(StructureTest.layer("mi-enjoy", "Enjoy", true), "{}"));
        // The plate comes from the point, and the location is Milano for a point on the mi-enjoy
        // layer. The two links checked next are what setPoi gives for that layer.
        JSONObject post = car.postData();
        assertEquals("AB123CD", post.getString("targa"));
        assertEquals("Milano", post.getString("location"));
        assertEquals("http://web.example/", car.webSiteLink());
        assertEquals("market://app", car.GooglePlaySiteLink());
        // With only one link set, there is no store link.
        car.setLinks(new String[]{"http://web.example/"});
        assertNull(car.GooglePlaySiteLink());
        // A Vehicle with no point posts no plate.
        assertFalse(new Vehicle().postData().has("targa"));
    }

    @Test
    public void webViewClosesOnlyAtTheLoginEndPage() {
        // A bare activity is enough here, since the test only checks whether the client finishes
        // it.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        bookingWebViewClient client = new bookingWebViewClient(screen);
        // Neither the provider login page nor another site ends the screen. Only the
        // login_car2go_ok page is reported as handled and finishes the activity.
        assertFalse(client.shouldOverrideUrlLoading(null, "https://service.example/provider_login?layer=mi-car2go"));
        assertFalse(client.shouldOverrideUrlLoading(null, "http://carsh.app.example/"));
        assertFalse(screen.isFinishing());
        assertTrue(client.shouldOverrideUrlLoading(null, "https://provider.example/a/login_car2go_ok.php?ok=1"));
        assertTrue(screen.isFinishing());
    }
}
