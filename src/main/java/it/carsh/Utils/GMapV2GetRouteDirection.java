package it.carsh.Utils;

import android.graphics.Color;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Asks the directions web service for a route and turns its XML answer into a line for the map.
 */
public class GMapV2GetRouteDirection {

    private static final String DIRECTIONS_URL = "https://maps.googleapis.com/maps/api/directions/xml";

    /**
     * The service's XML answer for the route between the two points, or null when it can't be had.
     */
    public static Document getDocument(LatLng start, LatLng end, String mode) {
        String url = DIRECTIONS_URL + "?origin=" + start.latitude + "," + start.longitude
                + "&destination=" + end.latitude + "," + end.longitude + "&sensor=false&units=metric&mode=" + mode;
        HttpClient client = new DefaultHttpClient();
        try {
            InputStream in = client.execute(new HttpGet(url)).getEntity().getContent();
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * A line through the points of every step of the route; no points when the answer holds no route.
     */
    public static PolylineOptions getPolylineDirection(Document doc) {
        PolylineOptions line = new PolylineOptions().width(8).color(Color.BLUE);
        NodeList steps = doc.getElementsByTagName("step");
        for (int i = 0; i < steps.getLength(); i++) {
            Element polyline = (Element) ((Element) steps.item(i)).getElementsByTagName("polyline").item(0);
            decodePoints(polyline.getElementsByTagName("points").item(0).getTextContent(), line);
        }
        return line;
    }

    /**
     * The encoded polyline format: each coordinate is the difference from the previous one, in 1e-5 degrees,
     * as 5-bit chunks offset by 63.
     */
    private static void decodePoints(String encoded, PolylineOptions line) {
        int index = 0, lat = 0, lng = 0;
        while (index < encoded.length()) {
            int[] delta = new int[2];
            for (int k = 0; k < 2; k++) {
                int shift = 0, result = 0, b;
                do {
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                delta[k] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += delta[0];
            lng += delta[1];
            line.add(new LatLng(lat / 1E5, lng / 1E5));
        }
    }
}
