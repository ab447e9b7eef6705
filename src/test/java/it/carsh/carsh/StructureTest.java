/*
 * Checks the app's data classes without screens. It covers the JSON handlers that turn server
 * answers into LayerSet and Poi arrays and tell error answers apart. It also covers the persisted
 * User and the authentication parameters built from it, a City's bounds and its restore after
 * memory is lost, and the layer filter kept in the preferences. Handlers are exercised by calling
 * their raw onSuccess(JSONObject) on anonymous subclasses whose typed callbacks append to results,
 * so each entry shows which callback ran and with what.
 */
package it.carsh.carsh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;

import it.carsh.WebServices.AuthenticationService;
import it.carsh.WebServices.Handlers.CityListHttpRequestHandler;
import it.carsh.WebServices.Handlers.HttpRequestHandler;
import it.carsh.WebServices.Handlers.LayerListHttpRequestHandler;
import it.carsh.WebServices.Handlers.PoiListHttpRequestHandler;
import it.carsh.structure.City;
import it.carsh.structure.Layer;
import it.carsh.structure.LayerSet;
import it.carsh.structure.Poi;
import it.carsh.structure.User;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;
import org.junit.Test;

public class StructureTest extends AppTest {
    /**
     * Milano fixture, also used by StartTest as the current city before anyone logs in.
     */
    static final City MILANO = new City("Milano", new LatLng(45.46, 9.19), new LatLng(45.38, 9.3), new LatLng(45.55, 9.05));

    /**
     * Builds a Milano layer in which only the id (used as both id and name), the provider and the
     * booking flag vary; the icon URL is built under the id.
     */
    static Layer layer(String id, String provider, boolean hasBooking) {
        return new Layer(MILANO, id, id, "auto", provider, "http://service.example/images/" + id + "/icona_POI.png",
                new String[]{"http://web.example/", "", "market://app", ""}, "Fiat 500", 4, "0,25", "Benzina",
                "", "", "", "#D32F2F", hasBooking);
    }

    final List<Object> results = new ArrayList<Object>();

    @Test
    public void handlersReadLayerLinksAndOptionalPoiFields() throws Exception {
        CarshApplication.SetActualCity(MILANO);
        // Fields both layers share, so the two layer objects differ only in id, provider, booking
        // flag and the form of layer_link.
        String fields = "\"layer_name\":\"n\",\"layer_type\":\"t\",\"modello_auto\":\"m\",\"n_passeggeri\":4,\"tariffa\":\"c\","
                + "\"alimentazione\":\"a\",\"url_icona_POI\":\"i\",\"url_foto_POI\":\"f\",\"url_logo_provider\":\"l\","
                + "\"url_iconatonda_provider\":\"r\",\"colore\":\"#000000\"";
        // Calling the inherited onSuccess(JSONObject) runs the handler's parsing, which ends in
        // the overridden onSuccess(LayerSet) or in onError.
        new LayerListHttpRequestHandler() {
            public void onSuccess(LayerSet layers) {
                results.add(layers);
            }

            public void onError(int errorCode, String errorMessage) {
                results.add(errorMessage);
            }
        }.onSuccess(new JSONObject("{\"layers\":[{\"id_layer\":\"a\",\"layer_provider\":\"Booking\",\"funzione_prenotazione\":\"0\",\"layer_link\":[]," + fields
                + "},{\"id_layer\":\"b\",\"layer_provider\":\"Enjoy\",\"funzione_prenotazione\":\"1\",\"layer_link\":{\"web_site\":\"w\",\"google_play_store_link\":\"g\"}," + fields + "}]}"));
        LayerSet layers = (LayerSet) results.get(0);
        // An empty layer_link array gives four null links; the object form puts web_site at index
        // 0, google_play_store_link at index 2 and "" in the other two.
        assertArrayEquals(new String[4], layers.getLayerFromID("a").Link);
        assertArrayEquals(new String[]{"w", "", "g", ""}, layers.getLayerFromID("b").Link);
        // funzione_prenotazione "0" and "1" become false and true.
        assertFalse(layers.getLayerFromID("a").HasBooking);
        assertTrue(layers.getLayerFromID("b").HasBooking);
        // Each parsed layer gets the city made current at the start of the test.
        assertEquals("Milano", layers.getLayerFromID("b").City.name);

        // The POI handler is expected to find each POI's Layer here by id_layer, as the last
        // assertion shows.
        CarshApplication.layers = layers;
        // Layer "a" has no POIs key and adds nothing; the POIs of all layers end up in one flat
        // array, in the order given.
        new PoiListHttpRequestHandler() {
            public void onSuccess(Poi[] pois) {
                results.add(pois);
            }

            public void onError(int errorCode, String errorMessage) {
                results.add(errorMessage);
            }
        }.onSuccess(new JSONObject("{\"layers\":[{\"id_layer\":\"a\"},{\"id_layer\":\"b\",\"POIs\":["
                + "{\"id\":\"7\",\"indirizzo\":\"Via Roma\",\"coordinate\":[45.1,9.2],\"name\":\"AB123\",\"other\":{\"fuel\":80}},"
                + "{\"indirizzo\":\"Via Po\",\"coordinate\":[45.3,9.4],\"name\":\"CD456\"}]}]}"));
        Poi[] pois = (Poi[]) results.get(1);
        assertEquals(2, pois.length);
        assertEquals("7", pois[0].ID);
        // The numeric fuel value 80 in other is read back as the string "80".
        assertEquals("80", pois[0].others.get("fuel"));
        assertEquals(new LatLng(45.1, 9.2), pois[0].Coordinate);
        // A POI without id gets "", and one without other gets an empty map.
        assertEquals("", pois[1].ID);
        assertTrue(pois[1].others.isEmpty());
        assertEquals("b", pois[1].Layer.Id);
    }

    @Test
    public void errorAnswersAreToldApartAndCarryTheirLoginPage() throws Exception {
        HttpRequestHandler handler = new CityListHttpRequestHandler() {
            public void onSuccess(City[] cities, boolean isActualLoc) {
                results.add(cities);
            }

            public void onError(int errorCode, String errorMessage) {
                results.add(errorCode);
            }
        };
        // An empty errore counts as no error.
        assertFalse(handler.isResponseJSONError(new JSONObject("{\"errore\":\"\"}")));
        // An answer with no errore field has neither an error nor a login page.
        assertNull(handler.getError(new JSONObject("{\"id_booking\":\"P1\"}")));
        assertNull(handler.getLoginUrl(new JSONObject("{\"id_booking\":\"P1\"}")));
        JSONObject login = new JSONObject("{\"errore\":\"Accedi\",\"url_login\":\"http://login.example/\"}");
        assertEquals("Accedi", handler.getError(login));
        assertEquals("http://login.example/", handler.getLoginUrl(login));
        // An error without url_login has no login page.
        assertNull(handler.getLoginUrl(new JSONObject("{\"errore\":\"Auto sconosciuta\"}")));
        // An errore answer fed to the raw entry point reaches onError with INTERNAL_ERROR and
        // never the typed onSuccess, so results holds only that code.
        handler.onSuccess(new JSONObject("{\"errore\":\"Città sconosciuta\"}"));
        assertEquals(Arrays.asList((Object) HttpRequestHandler.INTERNAL_ERROR), results);
    }

    @Test
    public void userIsPersistedRestoredAndCleanedAndGivesTheAuthenticationParams() throws Exception {
        // The JSON carries the fields of a login answer: token, carsh_user_id and isAdmin.
        User user = new User(new JSONObject("{\"token\":\"t1\",\"carsh_user_id\":\"9\",\"isAdmin\":true}"));
        user.setUserName("anna");
        // The user is written out and then read back through restoreUser, so the name set after
        // construction must survive too.
        user.persist();
        User restored = User.restoreUser();
        assertEquals("anna", restored.getUserName());
        assertEquals("9", restored.getUserID());
        assertTrue(restored.isValid() && restored.isAdmin());

        List<String> params = new ArrayList<String>();
        // The service is expected to build its parameters from the user just persisted, in the
        // order token, carsh_user_id, carsh_key.
        for (NameValuePair pair : AuthenticationService.sharedService().authenticationParams()) {
            params.add(pair.getName() + "=" + pair.getValue());
        }
        assertEquals(Arrays.asList("token=t1", "carsh_user_id=9", "carsh_key=YOUR_APP_KEY"), params);

        // Logging out must clear both the parameters and the persisted user, so a restored user is
        // then invalid and has no name.
        AuthenticationService.sharedService().logOut();
        assertTrue(AuthenticationService.sharedService().authenticationParams().isEmpty());
        restored = User.restoreUser();
        assertFalse(restored.isValid());
        assertNull(restored.getUserName());
    }

    @Test
    public void cityBoundsHoldItsBoxAndTheCurrentCitySurvivesARestart() throws Exception {
        // 45.07, 7.69 is the point StartTest uses for Torino, so it must fall outside Milano's
        // box.
        assertTrue(MILANO.bounds.contains(MILANO.center));
        assertFalse(MILANO.bounds.contains(new LatLng(45.07, 7.69)));
        assertTrue(City.Empty.isEmpty());

        CarshApplication.SetActualCity(MILANO);
        // Setting the private actualCity to City.Empty by reflection mimics a restart that lost
        // memory, so GetActualCity has to rebuild Milano, corners included, from what
        // SetActualCity stored.
        Field memory = CarshApplication.class.getDeclaredField("actualCity");
        memory.setAccessible(true);
        memory.set(null, City.Empty);
        City restored = CarshApplication.GetActualCity();
        assertEquals("Milano", restored.name);
        assertEquals(MILANO.center, restored.center);
        assertEquals(MILANO.top_sx, restored.top_sx);
        assertEquals(MILANO.bottom_dx, restored.bottom_dx);
    }

    @Test
    public void layerFiltersAreKeptInThePreferences() {
        // Both layers start shown, so two ids are filtered in.
        List<Layer> layers = Arrays.asList(layer("a", "Enjoy", true), layer("b", "GuidaMi", false));
        LayerSet set = new LayerSet(layers);
        assertEquals(2, set.getFilteredLayersId().length);
        // Turning "a" off is written to the preferences, which a new LayerSet over the same layers
        // reads back, leaving only "b".
        set.changeFilterById("a", false);
        LayerSet reloaded = new LayerSet(layers);
        assertArrayEquals(new String[]{"b"}, reloaded.getFilteredLayersId());
        assertEquals(1, reloaded.getFilteredLayers().size());
        assertEquals("b", reloaded.getFilteredLayers().get(0).Id);
    }
}
