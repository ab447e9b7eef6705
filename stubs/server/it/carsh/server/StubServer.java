/*
 * Stand-in for the app's JSON web service and for Google's directions service, neither of which can be
 * had here: one small HTTPS server on 127.0.0.1:443, on plain TLS sockets so that its header names keep
 * the case the app looks for ("Content-Type") (stubs/hosts points service.example and
 * maps.googleapis.com at it; its certificate, stubs/server/stub.p12, is the tests' trust store). Every
 * answer is computed from stubs/server/data.json, the server's state (logins, bookings, provider
 * logins) and the request. One server a JVM: a second start() finds the first and reuses it.
 */
package it.carsh.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {
    private static final String STARTED = "carsh.stub.server";
    private static final String BASE = "https://service.example";
    private static final String[] IMAGES = {"icona_POI", "foto_POI", "logo_provider", "iconatonda_provider"};
    private static final String JSON = "application/json; charset=UTF-8";
    private static final char[] KEY_PASSWORD = "carsh-stub".toCharArray();
    private static final double WALKING_SPEED = 1.4;
    private static final double MAX_WALK = 50000;

    private final JSONObject data;
    private final Map<String, JSONObject> userByToken = new HashMap<String, JSONObject>();
    /** Booking id to {user, city, targa}. */
    private final Map<String, JSONObject> bookings = new LinkedHashMap<String, JSONObject>();
    /** "user id layer id" for each provider login page a user has been through. */
    private final Set<String> providerLogins = new HashSet<String>();
    private int nextBooking = 1;

    private StubServer(JSONObject data) {
        this.data = data;
    }

    public static synchronized void start() throws IOException, JSONException, GeneralSecurityException {
        if (System.getProperty(STARTED) != null) {
            return;
        }
        final StubServer stub = new StubServer(new JSONObject(
                new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8)));
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get("stubs/server/stub.p12"))) {
            keys.load(in, KEY_PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, KEY_PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        final ServerSocket server = tls.getServerSocketFactory().createServerSocket(443, 50, InetAddress.getByName("127.0.0.1"));
        daemon(() -> {
            while (true) {
                try {
                    Socket connection = server.accept();
                    daemon(() -> stub.serve(connection));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        System.setProperty(STARTED, "127.0.0.1:443");
    }

    private static void daemon(Runnable work) {
        Thread thread = new Thread(work, "stub-server");
        thread.setDaemon(true);
        thread.start();
    }

    /** One HTTP/1.1 exchange a connection: the request line, the headers, a Content-Length body. */
    private void serve(Socket connection) {
        try (Socket socket = connection) {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String[] request = line(in).split(" ");
            int length = 0;
            for (String header = line(in); !header.isEmpty(); header = line(in)) {
                if (header.toLowerCase().startsWith("content-length:")) {
                    length = Integer.parseInt(header.substring(15).trim());
                }
            }
            handle(new URI(request[1]), new String(in.readNBytes(length), StandardCharsets.UTF_8), socket.getOutputStream());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String line(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private synchronized void handle(URI uri, String body, OutputStream ex) throws IOException {
        try {
            Map<String, String> q = query(uri.getRawQuery(), body);
            String path = uri.getPath();
            switch (path) {
                case "/server/3.0/get_locations": json(ex, locations(q)); break;
                case "/server/3.0/login": json(ex, login(q)); break;
                case "/wordpress/api/app/layers": json(ex, layers(q)); break;
                case "/wordpress/api/app/app_pages/": json(ex, "0".equals(q.get("source_id"))
                        ? new JSONObject().put("pages", data.getJSONArray("pages")) : error("Sorgente sconosciuta")); break;
                case "/server/3.0/get_poi_by_layers": json(ex, pois(q)); break;
                case "/server/3.0/get_bookings": json(ex, bookings(q)); break;
                case "/server/3.0/create_booking": json(ex, createBooking(q)); break;
                case "/server/3.0/cancel_booking": json(ex, cancelBooking(q)); break;
                case "/provider_login": providerLogin(ex, q); break;
                case "/login_car2go_ok.php": send(ex, 200, "text/html", "<html><body>Accesso effettuato</body></html>"); break;
                case "/maps/api/directions/xml": send(ex, 200, "text/xml", directions(q)); break;
                default: image(ex, path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    /** The query's parameters, and a JSON body's fields. */
    private static Map<String, String> query(String raw, String body) throws IOException, JSONException {
        Map<String, String> q = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        if (body.trim().startsWith("{")) {
            JSONObject fields = new JSONObject(body);
            for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
                String key = keys.next();
                q.put(key, fields.get(key).toString());
            }
        }
        return q;
    }

    private static void send(OutputStream out, int code, String type, byte[] body, String... headers) throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 " + code + (code < 300 ? " OK" : code < 400 ? " Found" : " Error"));
        head.append("\r\nContent-Type: ").append(type).append("\r\nContent-Length: ").append(body.length);
        for (String header : headers) {
            head.append("\r\n").append(header);
        }
        out.write(head.append("\r\nConnection: close\r\n\r\n").toString().getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
    }

    private static void send(OutputStream out, int code, String type, String body) throws IOException {
        send(out, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void json(OutputStream out, JSONObject answer) throws IOException {
        send(out, 200, JSON, answer.toString());
    }

    private static JSONObject error(String text) throws JSONException {
        return new JSONObject().put("errore", text);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    // ---- data

    private JSONObject city(String name) throws JSONException {
        return find(data.getJSONArray("cities"), "nome", name);
    }

    private static JSONObject find(JSONArray list, String key, String value) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString(key).equals(value)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject poi(JSONObject car, String id) throws JSONException {
        return new JSONObject().put("id", id).put("indirizzo", car.getString("indirizzo"))
                .put("coordinate", car.getJSONArray("coordinate")).put("name", car.getString("targa"))
                .put("other", car.getJSONObject("other"));
    }

    private String bookingOf(String city, String targa) throws JSONException {
        for (Map.Entry<String, JSONObject> booking : bookings.entrySet()) {
            if (booking.getValue().getString("city").equals(city) && booking.getValue().getString("targa").equals(targa)) {
                return booking.getKey();
            }
        }
        return null;
    }

    // ---- web service

    private JSONObject locations(Map<String, String> q) throws JSONException {
        JSONArray cities = data.getJSONArray("cities");
        JSONArray out = new JSONArray();
        for (int i = 0; i < cities.length(); i++) {
            JSONObject city = cities.getJSONObject(i);
            JSONArray topSx = city.getJSONArray("top_sx"), bottomDx = city.getJSONArray("bottom_dx");
            boolean inLocation = false;
            if (!empty(q.get("lat")) && !empty(q.get("lon"))) {
                double lat = Double.parseDouble(q.get("lat")), lon = Double.parseDouble(q.get("lon"));
                inLocation = lat <= topSx.getDouble(0) && lat >= bottomDx.getDouble(0)
                        && lon >= topSx.getDouble(1) && lon <= bottomDx.getDouble(1);
            }
            out.put(new JSONObject().put("nome", city.getString("nome")).put("centro", city.getJSONArray("centro"))
                    .put("bottom_dx", bottomDx).put("top_sx", topSx).put("in_location", inLocation));
        }
        return new JSONObject().put("locations", out);
    }

    private JSONObject login(Map<String, String> q) throws JSONException {
        if (empty(q.get("utente")) || empty(q.get("password"))) {
            return error("Inserire utente e password");
        }
        JSONObject user = find(data.getJSONArray("users"), "utente", q.get("utente"));
        if (user == null || !user.getString("password").equals(q.get("password"))) {
            return error("Utente o password errati");
        }
        String token = UUID.randomUUID().toString();
        userByToken.put(token, user);
        return new JSONObject().put("token", token).put("carsh_user_id", user.getString("carsh_user_id"))
                .put("isAdmin", user.getBoolean("isAdmin"));
    }

    private JSONObject layers(Map<String, String> q) throws JSONException {
        JSONObject city = city(q.get("id_location"));
        if (city == null) {
            return error("Città sconosciuta");
        }
        JSONArray layers = city.getJSONArray("layers");
        JSONArray out = new JSONArray();
        for (int i = 0; i < layers.length(); i++) {
            JSONObject layer = new JSONObject(layers.getJSONObject(i).toString());
            layer.remove("login_fornitore");
            for (String image : IMAGES) {
                layer.put("url_" + image, BASE + "/images/" + layer.getString("id_layer") + "/" + image + ".png");
            }
            out.put(layer);
        }
        return new JSONObject().put("layers", out);
    }

    private JSONObject pois(Map<String, String> q) throws JSONException {
        JSONObject city = city(q.get("id_location"));
        if (city == null) {
            return error("Città sconosciuta");
        }
        boolean square = "true".equals(q.get("filtra_quadrato"));
        double lat1 = Double.parseDouble(q.get("lat_top_sx")), lat2 = Double.parseDouble(q.get("lat_bottom_dx"));
        double lon1 = Double.parseDouble(q.get("long_top_sx")), lon2 = Double.parseDouble(q.get("long_bottom_dx"));
        JSONArray cars = city.getJSONArray("cars");
        JSONArray out = new JSONArray();
        for (String layerId : q.get("elenco_layer").split(",")) {
            if (find(city.getJSONArray("layers"), "id_layer", layerId) == null) {
                continue;
            }
            JSONArray pois = new JSONArray();
            for (int i = 0; i < cars.length(); i++) {
                JSONObject car = cars.getJSONObject(i);
                double lat = car.getJSONArray("coordinate").getDouble(0), lon = car.getJSONArray("coordinate").getDouble(1);
                boolean inside = lat <= lat1 && lat >= lat2 && lon >= lon1 && lon <= lon2;
                if (car.getString("layer").equals(layerId) && bookingOf(city.getString("nome"), car.getString("targa")) == null
                        && (!square || inside)) {
                    pois.put(poi(car, car.getString("targa")));
                }
            }
            out.put(new JSONObject().put("id_layer", layerId).put("POIs", pois));
        }
        return new JSONObject().put("layers", out);
    }

    private JSONObject bookings(Map<String, String> q) throws JSONException {
        JSONObject user = userByToken.get(q.get("token"));
        JSONObject city = city(q.get("location"));
        if (user == null || city == null) {
            return error(user == null ? "Utente non autenticato" : "Città sconosciuta");
        }
        JSONArray pois = new JSONArray();
        for (Map.Entry<String, JSONObject> booking : bookings.entrySet()) {
            JSONObject b = booking.getValue();
            if (b.getString("user").equals(user.getString("carsh_user_id")) && b.getString("city").equals(city.getString("nome"))) {
                pois.put(poi(find(city.getJSONArray("cars"), "targa", b.getString("targa")), booking.getKey()));
            }
        }
        JSONObject bookingLayer = find(city.getJSONArray("layers"), "layer_provider", "Booking");
        return new JSONObject().put("layers", new JSONArray().put(
                new JSONObject().put("id_layer", bookingLayer.getString("id_layer")).put("POIs", pois)));
    }

    private JSONObject createBooking(Map<String, String> q) throws JSONException {
        JSONObject user = userByToken.get(q.get("token"));
        JSONObject city = city(q.get("location"));
        JSONObject car = city == null ? null : find(city.getJSONArray("cars"), "targa", q.get("targa"));
        String error = null, loginUrl = "";
        if (user == null) {
            error = "Utente non autenticato";
        } else if (car == null) {
            error = "Auto sconosciuta";
        } else if (bookingOf(city.getString("nome"), car.getString("targa")) != null) {
            error = "Auto già prenotata";
        } else {
            String layerId = car.getString("layer");
            JSONObject layer = find(city.getJSONArray("layers"), "id_layer", layerId);
            if (layer.optBoolean("login_fornitore") && !providerLogins.contains(user.getString("carsh_user_id") + " " + layerId)) {
                error = "Accedi al servizio " + layer.getString("layer_provider") + " per prenotare";
                loginUrl = BASE + "/provider_login?layer=" + layerId + "&token=" + q.get("token");
            }
        }
        if (error != null) {
            return error(error).put("url_login", loginUrl);
        }
        String id = "P" + nextBooking++;
        bookings.put(id, new JSONObject().put("user", user.getString("carsh_user_id"))
                .put("city", city.getString("nome")).put("targa", car.getString("targa")));
        return new JSONObject().put("id_booking", id);
    }

    private JSONObject cancelBooking(Map<String, String> q) throws JSONException {
        JSONObject user = userByToken.get(q.get("token"));
        JSONObject booking = bookings.get(q.get("id_booking"));
        if (user == null || booking == null || !booking.getString("user").equals(user.getString("carsh_user_id"))) {
            return error("Prenotazione inesistente");
        }
        bookings.remove(q.get("id_booking"));
        return new JSONObject();
    }

    /** The provider's login page: it records the user, then sends the browser on to the page that ends the login. */
    private void providerLogin(OutputStream ex, Map<String, String> q) throws IOException, JSONException {
        JSONObject user = userByToken.get(q.get("token"));
        if (user == null) {
            send(ex, 403, "text/html", "<html><body>Utente non autenticato</body></html>");
            return;
        }
        providerLogins.add(user.getString("carsh_user_id") + " " + q.get("layer"));
        send(ex, 302, "text/html", new byte[0], "Location: " + BASE + "/login_car2go_ok.php");
    }

    /** /images/{layer}/{kind}.png: a plain square of the layer's colour; a JSON error for any other path. */
    private void image(OutputStream ex, String path) throws IOException, JSONException {
        String[] parts = path.split("/");
        JSONArray cities = data.getJSONArray("cities");
        for (int i = 0; parts.length == 4 && parts[1].equals("images") && i < cities.length(); i++) {
            JSONObject layer = find(cities.getJSONObject(i).getJSONArray("layers"), "id_layer", parts[2]);
            if (layer != null) {
                BufferedImage square = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
                java.awt.Graphics g = square.getGraphics();
                g.setColor(Color.decode(layer.getString("colore")));
                g.fillRect(0, 0, 64, 64);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(square, "png", png);
                send(ex, 200, "image/png", png.toByteArray());
                return;
            }
        }
        send(ex, 404, JSON, error("Immagine non trovata").toString());
    }

    // ---- directions

    /** A walking route of two straight steps, first along the parallel, then along the meridian. */
    private static String directions(Map<String, String> q) {
        double[] from = point(q.get("origin")), to = point(q.get("destination"));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DirectionsResponse>");
        // Only a "lat,lng" pair is understood here, unlike Google's service, which also takes
        // addresses; a value that does not split into exactly two parts gets INVALID_REQUEST.
        if (from == null || to == null) {
            return xml.append("<status>INVALID_REQUEST</status></DirectionsResponse>").toString();
        }
        // Unlike Google's service, which follows streets, every route here is two straight
        // segments meeting at the origin's latitude and the destination's longitude; from 45.0,9.0
        // to 45.1,9.2 the corner is 45.0,9.2.
        double[] corner = {from[0], to[1]};
        double first = metres(from, corner), second = metres(corner, to);
        // Here any route whose two segments add up to more than 50 km gets ZERO_RESULTS, a cut-off
        // of this stub rather than an answer computed from a road network.
        if (first + second > MAX_WALK) {
            return xml.append("<status>ZERO_RESULTS</status></DirectionsResponse>").toString();
        }
        xml.append("<status>OK</status><route><summary>a piedi</summary><leg>");
        step(xml, from, corner, first);
        step(xml, corner, to, second);
        measures(xml, first + second);
        location(xml, "start_location", from);
        location(xml, "end_location", to);
        return xml.append("</leg></route></DirectionsResponse>").toString();
    }

    private static double[] point(String value) {
        String[] parts = value == null ? new String[0] : value.split(",");
        return parts.length == 2 ? new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])} : null;
    }

    private static double metres(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLon = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static void step(StringBuilder xml, double[] from, double[] to, double metres) {
        xml.append("<step><travel_mode>WALKING</travel_mode>");
        location(xml, "start_location", from);
        location(xml, "end_location", to);
        xml.append("<polyline><points>").append(encode(from, to)).append("</points></polyline>");
        measures(xml, metres);
        xml.append("</step>");
    }

    private static void measures(StringBuilder xml, double metres) {
        // Durations come from a fixed 1.4 m/s rather than from routing data; 700 m gives 500 s,
        // shown as "8 min" by integer division.
        long seconds = Math.round(metres / WALKING_SPEED);
        xml.append("<duration><value>").append(seconds).append("</value><text>").append(Math.max(1, seconds / 60))
                .append(" min</text></duration><distance><value>").append(Math.round(metres)).append("</value><text>")
                .append(metres < 1000 ? Math.round(metres) + " m" : String.format("%.1f km", metres / 1000))
                .append("</text></distance>");
    }

    private static void location(StringBuilder xml, String tag, double[] p) {
        xml.append('<').append(tag).append("><lat>").append(p[0]).append("</lat><lng>").append(p[1])
                .append("</lng></").append(tag).append('>');
    }

    /** The encoded polyline format: differences in 1e-5 degrees, zig-zag signed, in 5-bit chunks offset by 63. */
    private static String encode(double[]... points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            for (long delta : new long[]{lat - lastLat, lng - lastLng}) {
                long value = delta < 0 ? ~(delta << 1) : delta << 1;
                while (value >= 0x20) {
                    out.append((char) ((0x20 | (value & 0x1f)) + 63));
                    value >>= 5;
                }
                out.append((char) (value + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }
}
