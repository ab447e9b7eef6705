package it.carsh.WebServices;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import it.carsh.WebServices.Handlers.HttpImgRequestHandler;
import it.carsh.WebServices.Handlers.HttpRequestHandler;
import it.carsh.WebServices.Handlers.LinkLeftBarRequestHandler;
import it.carsh.carsh.CarshApplication;
import it.carsh.openUDID.OpenUDID_manager;
import it.carsh.structure.City;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Questa classe esegue tutte le operazioni di chiamata e comunicazione con il cloud
 * Si possono utilizzare i metodi http get, post e delete.
 * Web services che servono particolari parametri e che sono più complesse quindi vanno gestite separatamente.
 */
public class WebServices {

    /* ENDPOINTS */

    public static String ENDPOINT = "https://service.example/server/3.0/";
    public static String ENDPOINT_LAYERS = "https://service.example/wordpress/api/app/layers";
    private static final String ENDPOINT_LINKS_LEFT_BAR = "https://service.example/wordpress/api/app/app_pages/";

    /* KEYS */

    public static final String ERROR_KEY = "errore";

    /**
     * Metodo che aggiunge l'autenticazione alla richiesta
     *
     * @param params lista di parametri a cui aggiungere i parametri di autenticazione.
     */
    public static void appendAuthentication(List<NameValuePair> params) {
        params.addAll(AuthenticationService.sharedService().authenticationParams());
    }

    public static void appendLanguage(List<NameValuePair> params) {
        params.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage()));
    }

    public static void appendLocation(List<NameValuePair> params) {
        if (!CarshApplication.GetActualCity().isEmpty()) {
            params.add(new BasicNameValuePair("location", CarshApplication.GetActualCity().name));
            params.add(new BasicNameValuePair("id_location", CarshApplication.GetActualCity().name));
        }
    }

    /**
     * Metodo che aggiunge l'autenticazione alla richiesta se la richiesta è una post.
     *
     * @param params lista dei parametri a cui aggiungere l'autenticazione
     */
    public static void appendAuthentication(JSONObject params) {
        List<NameValuePair> param = AuthenticationService.sharedService().authenticationParams();
        if (param != null && params != null) {
            for (NameValuePair p : param) {
                try {
                    params.put(p.getName(), p.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fa una richiesta di tipo GET
     *
     * @param urlStr   url da chiamare
     * @param params   parametri da aggiungere alla query
     * @param delegate delegate che gestisce la risposta
     */
    public static void doGET(String urlStr, List<NameValuePair> params, HttpRequestHandler delegate) {

        appendAuthentication(params);
        appendLanguage(params);
        appendLocation(params);

        String paramString = URLEncodedUtils.format(params, "utf-8");
        HttpGet request = new HttpGet(urlStr + "?" + paramString);

        try {
            new JsonHttpAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpRequest(new DefaultHttpClient(), delegate, request));

        } catch (Exception e) {
            e.printStackTrace();
            delegate.onError(0, "Errore sul server");
        }

    }

    /**
     * Esegue una request di tipo DELETE
     *
     * @param urlStr   url da chiamare
     * @param params   parametri da aggiungere alla query
     * @param delegate delegate che gestisce la risposta
     */
    public static void doDELETE(String urlStr, List<NameValuePair> params, HttpRequestHandler delegate) {

        appendAuthentication(params);

        String paramString = URLEncodedUtils.format(params, "utf-8");

        HttpDelete request = new HttpDelete(urlStr + "?" + paramString);

        try {
            new JsonHttpAsync().execute(new HttpRequest(new DefaultHttpClient(), delegate, request));
        } catch (Exception e) {
            e.printStackTrace();
            delegate.onError(0, "Errore sul server");
        }

    }

    /**
     * Esegue una richiesta di tipo POST con json
     *
     * @param params   parametri da convertire in json
     * @param delegate Delegate che gestisce la richiesta
     * @param endPoint endpoint da raggiungere
     */
    public static void doPost(JSONObject params, HttpRequestHandler delegate, String endPoint) {

        HttpPost post = new HttpPost(endPoint);
        post.addHeader(new BasicHeader("Content-Type", "application/json"));

        appendAuthentication(params);

        try {
            if (params != null) {
                String stringParams = params.toString();
                StringEntity stringEntity = new StringEntity(stringParams, "UTF-8");
                post.setEntity(stringEntity);
            }
            new JsonHttpAsync().execute(new HttpRequest(new DefaultHttpClient(), delegate, post));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            delegate.onError(0, "Errore sul server");
        }

    }

    public static void doPost(JSONObject params, HttpRequestHandler delegate) {
        doPost(params, delegate, ENDPOINT);
    }

    //----------
    /*
     * WEB SERVICES PERSONALI
	 */

    /**
     * Restuisce tutte le città disponibili al momento
     * '/get_locations'
     */
    public static void getCityList(LatLng position, HttpRequestHandler delegate) {

        List<NameValuePair> params = new ArrayList<NameValuePair>(2);

        try {
            params.add(new BasicNameValuePair("id_dispositivo", OpenUDID_manager.getOpenUDID()));
            if (position != null) {
                params.add(new BasicNameValuePair("lat", String.valueOf(position.latitude)));
                params.add(new BasicNameValuePair("lon", String.valueOf(position.longitude)));
            }

            doGET(ENDPOINT + "get_locations", params, delegate);
        } catch (Exception e) {
            e.printStackTrace();
            delegate.onError(HttpRequestHandler.INTERNAL_ERROR, e.getMessage());
        }
    }

    public static void getLinksForLeftBar(LinkLeftBarRequestHandler delegate)
    {
        List<NameValuePair> params = new ArrayList<NameValuePair>(0);
        params.add(new BasicNameValuePair("source_id", "0"));

        doGET(ENDPOINT_LINKS_LEFT_BAR, params, delegate);

    }

    /**
     * Restituisce i dettati servizi per una data città
     */

    public static void getLayersByLocations(String idLocations, HttpRequestHandler delegate) {

        List<NameValuePair> params = new ArrayList<NameValuePair>(2);

        try {

            params.add(new BasicNameValuePair("id_dispositivo", OpenUDID_manager.getOpenUDID()));
            params.add(new BasicNameValuePair("id_location", idLocations));

            doGET(ENDPOINT_LAYERS, params, delegate);
        } catch (Exception e) {
            e.printStackTrace();
            delegate.onError(HttpRequestHandler.INTERNAL_ERROR, e.getMessage());
        }

    }

    /**
     * Restituisce i poi a partire da:
     * - 1 città: permette la selezione dei comuni
     * - lista di servizi: permette la selezione dei servizi che l'utente vuole utilizzare
     * - mappa: permette di filtrare i risultati già pervenuti sulla zona che si sta visualizzando
     * - modalità filtro area:
     * + abilitato: vengono filtrati i risultati e ottenuti solo i poi interni all'area mappa
     * + disabilitato: vengono restituiti i tutti i poi della città selezionata (ma solo quelli relativi ai servizi richiesti)
     * '/get_poi_by_layers'
     */
    public static void getPoiByLayers(City city, LatLngBounds latLngBounds, String[] layerIds, boolean filterSquare, HttpRequestHandler delegate) {

        List<NameValuePair> params = new ArrayList<NameValuePair>(2);

        try {
            params.add(new BasicNameValuePair("id_dispositivo", OpenUDID_manager.getOpenUDID()));
            params.add(new BasicNameValuePair("id_location", city.name));
            String layerString = TextUtils.join(",", layerIds);
            params.add(new BasicNameValuePair("elenco_layer", layerString));
            params.add(new BasicNameValuePair("lat_top_sx", "" + latLngBounds.northeast.latitude));
            params.add(new BasicNameValuePair("long_top_sx", "" + latLngBounds.southwest.longitude));
            params.add(new BasicNameValuePair("lat_bottom_dx", "" + latLngBounds.southwest.latitude));
            params.add(new BasicNameValuePair("long_bottom_dx", "" + latLngBounds.northeast.longitude));
            params.add(new BasicNameValuePair("filtra_quadrato", String.valueOf(filterSquare)));

            doGET(ENDPOINT + "get_poi_by_layers", params, delegate);
        } catch (Exception e) {
            e.printStackTrace();
            delegate.onError(HttpRequestHandler.INTERNAL_ERROR, e.getMessage());
        }

    }

    /**
     * Solo i poi partendo dalla città.
     *
     * @param city      la città da cui partire
     * @param layerIds  i layer selezionati dall'utente
     * @param delegate  il delegate che gestirà la risposta dal server
     */
    public static void getPoiByLayerAndCity(City city, String[] layerIds, HttpRequestHandler delegate)
    {
        List<NameValuePair> params = new ArrayList<NameValuePair>(2);

        try {
            params.add(new BasicNameValuePair("id_dispositivo", OpenUDID_manager.getOpenUDID()));
            params.add(new BasicNameValuePair("id_location", city.name));
            String layerString = TextUtils.join(",", layerIds);
            params.add(new BasicNameValuePair("elenco_layer", layerString));

            doGET(ENDPOINT + "get_poi_by_layers_and_location", params, delegate);
        } catch (Exception e) {
            e.printStackTrace();
            delegate.onError(HttpRequestHandler.INTERNAL_ERROR, e.getMessage());
        }

    }
//----------------

	/*
     * SERVIZI BOOKING
	 */

    /**
     * Restituisce le prenotazioni effettuate dall'utente
     *
     * @param idLocations location delle prenotazioni
     * @param delegate    delegate che gestisce la risposta dal server
     */
    public static void getBookings(String idLocations, HttpRequestHandler delegate) {
        List<NameValuePair> params = new ArrayList<NameValuePair>(2);

        try {
            params.add(new BasicNameValuePair("id_dispositivo", OpenUDID_manager.getOpenUDID()));
            params.add(new BasicNameValuePair("location", idLocations));

            doGET(WebServices.ENDPOINT + "get_bookings", params, delegate);
        } catch (Exception e) {
            e.printStackTrace();
            delegate.onError(HttpRequestHandler.INTERNAL_ERROR, e.getMessage());
        }

    }

    /**
     * Crea un booking (non implementato)
     */
    public static void createBooking() {

    }

    /**
     * Cancella un booking (non implementato)
     */
    public static void cancelBooking() {

    }

    //------------------

    /**
     * Ottiene un'immagine dato il suo indirizzo
     *
     * @param url      url della foto
     * @param delegate delegate che gestisce l'arrivo della foto
     */
    public static void getImage(String url, HttpImgRequestHandler delegate) {

        HttpGet request = new HttpGet(url);

        try {
            delegate.onStart();
            new JsonHttpAsync().execute(new HttpRequest(new DefaultHttpClient(), delegate, request));

        } catch (Exception e) {
            e.printStackTrace();
            delegate.onError(0, "Errore sul server");
        }
    }

}
