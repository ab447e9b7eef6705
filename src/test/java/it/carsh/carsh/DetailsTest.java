/*
 * Robolectric tests drive the car details screens, the route screen, the server-address screen and
 * the provider dialog with real clicks, then check the text and images shown, the next page
 * started and the toasts raised. Booking tests share one sequence. They press the booking button
 * and wait for the toast. Then they clear the point cache and refresh the map so the booked car
 * returns as a point whose provider is "Booking". That point's ID is what they cancel at the end.
 * Screens read the static fields of CarshApplication (pois, selectedPoi, lastLocation), so tests
 * set these before showing or restarting a screen.
 */
package it.carsh.carsh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import it.carsh.WebServices.WebServices;
import it.carsh.host.Host;
import it.carsh.structure.Poi;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DetailsTest extends AppTest {

    /**
     * Casts the found view to TextView, so an id that names any other kind of view throws
     * ClassCastException instead of returning a value.
     */
    static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Compares pixels with Bitmap.sameAs, so two separate bitmap objects that look alike still
     * match. A view holding a non-bitmap drawable gives false, but a non-bitmap resource throws on
     * the cast.
     */
    static boolean shows(ImageView view, int drawable) {
        return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap()
                .sameAs(((BitmapDrawable) view.getContext().getDrawable(drawable)).getBitmap());
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call reads the following
     * started page; with no page started the call fails on null.
     */
    static String nextPage(android.app.Activity from) {
        return shadowOf(from).getNextStartedActivity().getData().toString();
    }

    /** Books, then waits for the screen to say it and close. */
    static void pressBooking(PoiDetailsNew screen, String toast) {
        screen.findViewById(R.id.BookingBtn).performClick();
        await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        // A finishing screen is the sign of success; a refused booking leaves the screen open, as
        // the second attempt in the booking test shows.
        assertTrue(screen.isFinishing());
    }

    static Poi bookedPoi(Carsh carsh, String targa) {
        // The cache is cleared first so the wait below cannot pass on the list loaded before the
        // booking.
        CarshApplication.pois = null;
        shadowOf(carsh).clickMenuItem(R.id.airport_menuRefresh);
        // The booked car keeps its plate as Name but comes back under the "Booking" provider, and
        // its ID is the booking's ID that cancel takes.
        await(() -> poi(targa) != null && poi(targa).Layer.Provider.equals("Booking"));
        return poi(targa);
    }

    @Test
    public void carDetailsOpenFromTheInfoWindowInTheLayerColour() {
        Carsh carsh = openMap("Milano");
        GoogleMap map = MapTest.mapWithCars(carsh, 5);
        MapTest.zoomedInNearTheDuomo(map);
        map.performMarkerClick(MapTest.markerOf(map, "EN002MI"));
        map.performInfoWindowClick();
        PoiDetailsNew details = awaitShown(PoiDetailsNew.class);
        assertEquals("EN002MI", text(details, R.id.poiNome));
        assertEquals("Fiat 500", text(details, R.id.carType));
        assertEquals("Corso Buenos Aires 20, Milano", text(details, R.id.poiIndirizzo));
        // The minutes depend on the route, so only their digits are matched, while the distance
        // must read 2 km.
        assertTrue(text(details, R.id.poiDistanza).matches("Distante: \\d+min - 2 km da te"));
        assertEquals(35, ((ProgressBar) details.findViewById(R.id.poiCarburante)).getProgress());
        assertEquals("Benzina", text(details, R.id.textPoiCarburante));
        assertEquals("0,25 €/min", text(details, R.id.poiTariffa));
        assertEquals("4", text(details, R.id.poiPasseggeri));
        assertTrue(shows((ImageView) details.findViewById(R.id.poiInternalQuality), R.drawable.bad_grey));
        assertTrue(shows((ImageView) details.findViewById(R.id.poiExternalQuality), R.drawable.smile_grey));
        // The same colour is expected on the name text and at pixel (1,1) of both tinted images,
        // so a tint left off any one of them fails the test.
        int red = Color.parseColor("#D32F2F");
        assertEquals(red, ((TextView) details.findViewById(R.id.poiNome)).getCurrentTextColor());
        assertEquals(red, ((BitmapDrawable) ((ImageView) details.findViewById(R.id.carImage)).getDrawable()).getBitmap().getPixel(1, 1));
        assertEquals(red, ((BitmapDrawable) ((ImageView) details.findViewById(R.id.providerImage)).getDrawable()).getBitmap().getPixel(1, 1));

        details.findViewById(R.id.btnNavigation).performClick();
        // The navigation intent carries the car's latitude and longitude from its details.
        assertEquals("google.navigation:q=45.4781,9.2107", nextPage(details));
    }

    @Test
    public void bookingACarTakesItOffTheFreeCarsOrSaysWhyNot() throws Exception {
        Carsh carsh = openMap("Milano");
        MapTest.mapWithCars(carsh, 5);
        Poi car = poi("EN001MI");
        // Before any booking, the button shows the booking image for a free car.
        assertTrue(shows((ImageView) show(PoiDetailsNew.class, car).findViewById(R.id.BookingBtn), R.drawable.pulsante_prenota_it));
        pressBooking((PoiDetailsNew) Host.current(), "Prenotazione avvenuta con successo");
        String booking = bookedPoi(carsh, "EN001MI").ID;
        // Five points remain after the booking because the booked entry takes the place of the
        // free one.
        await(() -> CarshApplication.pois.length == 5);
        // Exactly one entry carries the plate, so the car is not listed both as free and as
        // booked.
        assertEquals(1, Arrays.stream(CarshApplication.pois).filter(poi -> poi.Name.equals("EN001MI")).count());

        // The same stale car object is shown again, so the server refuses it. The screen then
        // stays open with the reason in the toast.
        PoiDetailsNew again = show(PoiDetailsNew.class, car);
        again.findViewById(R.id.BookingBtn).performClick();
        await(() -> "Prenotazione non avvenuta: Auto già prenotata".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
        // The booking is released so later tests find the car free.
        cancel(booking);
    }

    @Test
    public void providerLoginPageOpensAndBookingWorksAfterIt() throws IOException {
        Carsh carsh = openMap("Milano");
        PoiDetailsNew details = show(PoiDetailsNew.class, poi("CG001MI"));
        details.findViewById(R.id.BookingBtn).performClick();
        // For this layer the booking button first opens the provider's login page instead of
        // booking.
        WebViewActivity page = awaitShown(WebViewActivity.class);
        // The page's WebView is the first child of the content frame.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        String login = shadowOf(web).getLastLoadedUrl();
        assertTrue(login.startsWith("https://service.example/provider_login?layer=mi-car2go"));
        assertEquals("Carsh", page.getActionBar().getTitle());

        HttpURLConnection browser = (HttpURLConnection) new URL(login).openConnection();
        // Redirects are turned off so the Location header, the address the login page sends a
        // browser to next, can be read directly.
        browser.setInstanceFollowRedirects(false);
        String next = browser.getHeaderField("Location");
        // True means the page's client takes over that address rather than loading it, and doing
        // so closes the login page.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next));
        assertTrue(page.isFinishing());

        // The details screen stayed open under the login page, and booking from it now succeeds.
        pressBooking(details, "Prenotazione avvenuta con successo");
        cancel(bookedPoi(carsh, "CG001MI").ID);
    }

    @Test
    public void cancellingABookingFreesTheCar() throws Exception {
        Carsh carsh = openMap("Milano");
        MapTest.mapWithCars(carsh, 5);
        // The car is booked outside the UI, so the screen must learn of it only from the refreshed
        // points.
        book("Milano", "GM002MI");
        Poi booked = bookedPoi(carsh, "GM002MI");
        PoiDetailsNew details = show(PoiDetailsNew.class, booked);
        assertTrue(shows((ImageView) details.findViewById(R.id.BookingBtn), R.drawable.pulsante_cancella_it));
        // On restart the button image follows CarshApplication.selectedPoi: a free car gives the
        // booking image, and the booked point gives the cancel image again.
        CarshApplication.selectedPoi = poi("EN001MI");
        restart(details);
        assertTrue(shows((ImageView) details.findViewById(R.id.BookingBtn), R.drawable.pulsante_prenota_it));
        CarshApplication.selectedPoi = booked;
        restart(details);
        // The same button now cancels, and the screen closes on the cancellation toast.
        pressBooking(details, "Cancellazione avvenuta con successo");
        CarshApplication.pois = null;
        shadowOf(carsh).clickMenuItem(R.id.airport_menuRefresh);
        await(() -> CarshApplication.pois != null && poi("GM002MI") != null);
        // After the refresh the car is listed under its own provider again instead of "Booking".
        assertEquals("GuidaMi", poi("GM002MI").Layer.Provider);
    }

    @Test
    public void layerWithoutBookingOffersTheProvidersSiteAndApp() {
        openMap("Milano");
        PoiDetailsNew details = show(PoiDetailsNew.class, poi("GM001MI"));
        // A layer with no booking opens a dialog offering the provider's website and app.
        details.findViewById(R.id.BookingBtn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.provider_booking_website).performClick();
        assertEquals("http://guidami.example/", nextPage(details));
        // Picking an option closes the dialog, so the button is pressed again to reach the second
        // option.
        assertFalse(dialog.isShowing());
        details.findViewById(R.id.BookingBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.provider_booking_app).performClick();
        assertEquals("market://details?id=example.guidami", nextPage(details));
    }

    @Test
    public void oldDetailsScreenListsTheValuesNavigatesAndBooks() {
        Carsh carsh = openMap("Milano");
        PoiDetails details = show(PoiDetails.class, poi("EN002MI"));
        assertEquals("EN002MI", text(details, R.id.txtNome));
        assertEquals("Enjoy", text(details, R.id.txtProvider));
        LinearLayout rows = (LinearLayout) details.findViewById(R.id.linearContent);
        Set<String> keys = new HashSet<String>();
        // Each row's key is read from its text1 view into a set, so the order of the rows does not
        // matter.
        for (int i = 0; i < rows.getChildCount(); i++) {
            keys.add(((TextView) rows.getChildAt(i).findViewById(android.R.id.text1)).getText().toString());
        }
        assertEquals(new HashSet<String>(Arrays.asList("FUEL", "INTERIOR", "EXTERIOR")), keys);
        restart(details);
        // A restart must not add the rows a second time; exactly three remain.
        assertEquals(3, rows.getChildCount());
        details.findViewById(R.id.btnNavigation2).performClick();
        assertEquals("google.navigation:q=45.4781,9.2107", nextPage(details));
        details.findViewById(R.id.BtnPrenota).performClick();
        await(() -> "Prenotazione avvenuta con successo".equals(ShadowToast.getTextOfLatestToast()));
        cancel(bookedPoi(carsh, "EN002MI").ID);
    }

    static GoogleMap routeMap(NavigationMap navigation) {
        // Looks up the map fragment of the route screen by its id and returns its map.
        return ((com.google.android.gms.maps.SupportMapFragment) navigation.getSupportFragmentManager()
                .findFragmentById(R.id.navigation_map)).getMap();
    }

    @Test
    public void routeScreenShowsThePointWithItsRouteAndFitsTheUserOnTheFirstFix() {
        openMap("Milano");
        // With a location known before the screen opens, the route can be drawn without waiting
        // for a fix.
        CarshApplication.lastLocation = new LatLng(45.4645, 9.1915);
        GoogleMap known = routeMap(show(NavigationMap.class, poi("GM001MI")));
        await(() -> known.getPolylines().size() == 1);
        assertTrue(known.getMarkers().get(0).isInfoWindowShown());

        // With no location, the point's marker and window come first, and the route waits for the
        // first fix.
        CarshApplication.lastLocation = null;
        NavigationMap navigation = show(NavigationMap.class, poi("GM002MI"));
        GoogleMap map = routeMap(navigation);
        assertEquals("GM002MI", MapTest.text(map.getInfoWindow(), android.R.id.text1));
        StartTest.deviceAt(45.4645, 9.1915);
        await(() -> map.getPolylines().size() == 1);
        LatLngBounds visible = map.getProjection().getVisibleRegion().latLngBounds;
        // On that first fix the camera fits both the user and the car.
        assertTrue(visible.contains(new LatLng(45.4645, 9.1915)) && visible.contains(poi("GM002MI").Coordinate));
        assertTrue(map.getMarkers().get(0).isInfoWindowShown());
        restart(navigation);
        // Restarting the screen must not add a second marker.
        assertEquals(1, map.getMarkers().size());
        shadowOf(navigation).clickMenuItem(android.R.id.home);
        assertTrue(navigation.isFinishing());
    }

    @Test
    public void changedServerAddressAsksForLoginAndTheSameOneGoesToTheCities() {
        ChangeUrl change = (ChangeUrl) Host.start(new Intent(RuntimeEnvironment.getApplication(), ChangeUrl.class));
        EditText url = (EditText) change.findViewById(R.id.changeUrlTxt);
        // The field starts filled with the current server address; sending it unchanged goes
        // straight to the city list.
        assertEquals(WebServices.ENDPOINT, url.getText().toString());
        change.findViewById(R.id.change_url_button).performClick();
        assertEquals(CitySelector.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());

        change = (ChangeUrl) Host.start(new Intent(RuntimeEnvironment.getApplication(), ChangeUrl.class));
        ((EditText) change.findViewById(R.id.changeUrlTxt)).setText("http://other.example/server/3.0/");
        change.findViewById(R.id.change_url_button).performClick();
        // A different address replaces WebServices.ENDPOINT and leads to the login screen, because
        // the saved login belongs to the old server.
        assertEquals("http://other.example/server/3.0/", WebServices.ENDPOINT);
        assertEquals(LoginActivity.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());
        assertTrue(change.isFinishing());
    }

    @Test
    public void providerActionDialogShowsItsTitleDescriptionAndModes() {
        // A plain FragmentActivity hosts the dialog so it is tested apart from the screens that
        // use it.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new ProviderActionDialog().show(host.getSupportFragmentManager(), "provider");
        Host.runUntil(() -> ShadowDialog.getLatestDialog() != null, 5000);
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        ShadowAlertDialog dialog = shadowOf(shown);
        assertEquals(host.getString(R.string.provider_dialog_booking_unvalaible_title), dialog.getTitle().toString());
        // The description is the dialog's custom view, read as a TextView.
        assertEquals(host.getString(R.string.provider_dialog_booking_unvalaible_description), ((TextView) dialog.getView()).getText().toString());
        // The two modes appear as list items, and the list must be visible alongside the custom
        // view.
        assertArrayEquals(new CharSequence[]{"Sito web", "App"}, dialog.getItems());
        assertTrue(shown.getListView().isShown());
    }
}
