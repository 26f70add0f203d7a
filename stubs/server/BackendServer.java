// Stands in for the app's backend server (and the store page VersionChecker reads), which can't be
// had here. It keeps everything it is sent in memory and answers from it, on the JDK's HTTP server.
// Run alone: java -cp <classes>:<android-all jar (org.json)> server.BackendServer [port, default 8099]
// The version on the store page is the system property "measureapp.store.version" (default 1.0).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Runs every request through one handler: stored photo paths and the store page are matched first,
 * and m_getprofile reads its email from the query string. Any other path has its leading slash
 * dropped, and its body is parsed as JSON for answer. Users, records and photo bytes live in three
 * maps that only that handler touches. Surveys and shapes share one map and one id counter, and
 * their kind field tells them apart.
 */
public class BackendServer {

    private final HttpServer httpServer;
    private final String storeVersion = System.getProperty("measureapp.store.version", "1.0");
    /** Users by email. */
    private final Map<String, JSONObject> users = new HashMap<>();
    /** Surveys (kind "survey") and shapes with their points (kind "poly"), by u_id. */
    private final Map<String, JSONObject> records = new LinkedHashMap<>();
    /** Uploaded photos by the path they are served under. */
    private final Map<String, byte[]> photos = new HashMap<>();
    /**
     * Holds the last id addRecord handed out. Ids start at 1 and only go up, so a deleted record's
     * id is not given out again while the server runs.
     */
    private int lastId;

    public BackendServer(int port) throws IOException {
        httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        httpServer.createContext("/", this::handle);
    }

    public void start() {
        httpServer.start();
    }

    public void stop() {
        httpServer.stop(0);
    }

    public int getPort() {
        return httpServer.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        backend.start();
        System.out.println("backend stand-in on http://127.0.0.1:" + backend.getPort());
    }

    // The default executor runs one exchange at a time, so the maps need no locking.
    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (photos.containsKey(path)) {
                send(exchange, 200, "image/png", photos.get(path));
            } else if (path.equals("/store/apps/details")) {
                send(exchange, 200, "text/html; charset=utf-8", storePage().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/m_getprofile")) {
                sendJson(exchange, 200, getProfile(queryParam(exchange, "email")));
            } else {
                // An empty or non-JSON body makes the JSONObject constructor throw before answer
                // runs, so it gives the 400 below, even for an unknown path.
                JSONObject reply = answer(path.substring(1), new JSONObject(readBody(exchange)), exchange.getRequestHeaders().getFirst("Host"));
                if (reply == null)
                    sendJson(exchange, 404, reply("fail", "unknown path " + path));
                else
                    sendJson(exchange, 200, reply);
            }
        } catch (Exception e) {
            sendJson(exchange, 400, reply("fail", e.toString()));
        }
    }

    private JSONObject answer(String call, JSONObject req, String host) throws Exception {
        switch (call) {
            case "m_sign_up": {
                String email = req.getString("email");
                // A Google account that is already registered signs in with what is stored.
                if (users.containsKey(email) && req.optString("acc_type").equals("google") && users.get(email).optString("acc_type").equals("google"))
                    return reply("success", "Signed in successfully").put("data", pick(users.get(email), "email", "acc_type", "photo", "fname", "lname", "mobile", "ispurchased"));
                // Any other repeated email is refused, including a Google sign-up over an account
                // that has a password.
                if (users.containsKey(email))
                    return reply("exists", "Email already registered, please sign in");
                JSONObject user = new JSONObject(req.toString());
                user.put("photo", storePhoto("profile_images", req.optString("photo"), ""));
                users.put(email, user);
                return reply("success", "Registered successfully").put("data", pick(user, "email", "acc_type", "photo", "fname", "lname", "mobile", "ispurchased"));
            }
            case "m_signin": {
                JSONObject user = users.get(req.getString("email"));
                if (user == null || !user.getString("pw").equals(req.getString("pw")))
                    return reply("fail", "Wrong email or password");
                JSONObject data = pick(user, "email", "photo", "mobile", "fname", "lname", "ispurchased");
                // Stored photos are relative paths, so they are made absolute with the request's
                // Host header. URLs and "No image" do not start with a slash and pass through
                // unchanged.
                if (data.getString("photo").startsWith("/"))
                    data.put("photo", "http://" + host + data.getString("photo"));
                return reply("success", "Signed in successfully").put("data", data);
            }
            case "m_app_purchases": {
                JSONObject user = users.get(req.getString("email"));
                if (user == null)
                    return reply("fail", "No such user");
                user.put("ispurchased", req.getBoolean("ispurchased"));
                return reply("success", "Purchase status saved");
            }
            case "m_updateprofile": {
                JSONObject user = users.get(req.getString("email"));
                if (user == null)
                    return reply("fail", "No such user");
                JSONObject data = req.getJSONObject("data");
                for (String key : new String[]{"fname", "lname", "mobile", "website", "street", "city", "state", "pincode", "country", "profession"})
                    user.put(key, data.optString(key));
                user.put("photo", storePhoto("profile_images", data.optString("photo"), user.optString("photo")));
                return reply("success", "Profile updated successfully");
            }
            case "m_survey_info": {
                JSONObject survey = pick(req, "email", "type", "geometry", "name", "description");
                survey.put("photo", storePhoto("survey_images", req.optString("photo"), ""));
                addRecord("survey", survey);
                return reply("success", "Survey saved successfully");
            }
            case "m_get_survey_info":
            case "m_get_point_info": {
                // The call name picks the record kind. A request with no email matches only
                // records whose email is empty, because optString gives "".
                String kind = call.equals("m_get_survey_info") ? "survey" : "poly";
                JSONArray list = new JSONArray();
                for (JSONObject record : records.values())
                    if (record.getString("kind").equals(kind) && record.getString("email").equals(req.optString("email")))
                        list.put(new JSONObject().put("type", record.getString("type")).put("u_id", record.getString("u_id"))
                                .put("date", record.getString("date")).put("polyname", record.opt("name")));
                return reply("success", list.length() == 0 ? "no records found!" : list.length() + " records found").put("data", list);
            }
            case "m_get_info_byID": {
                JSONObject record = records.get(req.getString("u_id"));
                if (record == null)
                    return reply("fail", "No such record");
                return reply("success", "Record found").put("data", pick(record, "u_id", "type", "date", "name", "description", "photo", "geometry"));
            }
            case "m_update_survey_info": {
                JSONObject record = records.get(req.getString("u_id"));
                if (record == null)
                    return reply("fail", "No such record");
                record.put("name", req.getString("name")).put("description", req.getString("description"));
                record.put("photo", storePhoto("survey_images", req.optString("photo"), record.optString("photo")));
                return reply("success", "Survey updated successfully");
            }
            case "m_survey_Delete":
                if (records.remove(req.getString("u_id")) == null)
                    return reply("fail", "No such record");
                return reply("success", "Deleted successfully");
            case "m_survey_Rename": {
                JSONObject record = records.get(req.getString("u_id"));
                if (record == null)
                    return reply("fail", "No such record");
                record.put("name", req.getString("name"));
                return reply("success", "Renamed successfully");
            }
            case "m_submitPoint": {
                JSONObject poly = req.getJSONObject("poly");
                // An id that matches no record, or that names a survey, starts a new shape. The
                // reply's poly_id names the shape that the point went into.
                JSONObject record = records.get(String.valueOf(poly.getInt("id")));
                if (record == null || !record.getString("kind").equals("poly"))
                    record = addRecord("poly", new JSONObject().put("email", req.getString("email")).put("name", JSONObject.NULL).put("points", new JSONArray()));
                record.put("type", poly.getString("type")).put("geometry", poly.getString("geometry"));
                JSONObject point = req.getJSONObject("point");
                point.put("photo", storePhoto("point_images", point.optString("photo"), ""));
                record.getJSONArray("points").put(point);
                return reply("success", "Point saved successfully").put("poly_id", Integer.parseInt(record.getString("u_id")));
            }
            case "m_getPolyPoints": {
                JSONObject record = records.get(req.getString("poly_id"));
                if (record == null || !record.getString("kind").equals("poly"))
                    return reply("fail", "No such shape");
                JSONArray markers = new JSONArray();
                JSONArray points = record.getJSONArray("points");
                for (int i = 0; i < points.length(); i++)
                    markers.put(pick(points.getJSONObject(i), "lat", "lng"));
                JSONObject shape = new JSONObject().put("type", record.getString("type")).put("geometry", new JSONArray(record.getString("geometry")));
                return reply("success", "Points found").put("data", markers).put("poly_geo", new JSONArray().put(shape));
            }
            case "m_getPolyPointsById": {
                // Finds a point by exact equality of both coordinates, searching every record in
                // insertion order. The first match wins.
                JSONObject point = findPoint(req.getDouble("lat"), req.getDouble("lng"));
                if (point == null)
                    return reply("fail", "No such point");
                return reply("success", "Point found").put("data", pick(point, "name", "lat", "lng", "photo").put("descrip", point.getString("desc")));
            }
            case "m_updatePolyPointsById": {
                JSONObject point = findPoint(req.getDouble("lat"), req.getDouble("lng"));
                if (point == null)
                    return reply("fail", "No such point");
                JSONObject data = req.getJSONObject("data");
                point.put("name", data.getString("name")).put("desc", data.getString("descrip"));
                point.put("photo", storePhoto("point_images", data.optString("photo"), point.getString("photo")));
                return reply("success", "Point updated successfully");
            }
            default:
                return null;
        }
    }

    /**
     * m_getprofile is a GET; fields never given are sent as null (the app reads the text "null"),
     * except the photo, which is sent as stored ("" when none was given).
     */
    private JSONObject getProfile(String email) throws Exception {
        JSONObject user = users.get(email);
        if (user == null)
            return reply("fail", "No such user");
        JSONObject data = new JSONObject();
        for (String key : new String[]{"fname", "lname", "email", "mobile", "website", "profession", "street", "city", "state", "pincode", "country"})
            data.put(key, user.optString(key).isEmpty() ? JSONObject.NULL : user.getString(key));
        data.put("photo", user.optString("photo"));
        data.put("ispurchased", user.getBoolean("ispurchased"));
        return reply("success", "Profile found").put("data", data);
    }

    private JSONObject addRecord(String kind, JSONObject record) throws Exception {
        String id = String.valueOf(++lastId);
        record.put("kind", kind).put("u_id", id).put("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        records.put(id, record);
        return record;
    }

    private JSONObject findPoint(double lat, double lng) throws Exception {
        for (JSONObject record : records.values()) {
            JSONArray points = record.optJSONArray("points");
            for (int i = 0; points != null && i < points.length(); i++)
                if (points.getJSONObject(i).getDouble("lat") == lat && points.getJSONObject(i).getDouble("lng") == lng)
                    return points.getJSONObject(i);
        }
        return null;
    }

    /**
     * A base64 photo is kept and its server path ("/folder/N.png") returned. An empty one keeps
     * the current value; a URL or "No image" (Google accounts) is kept as given.
     */
    private String storePhoto(String folder, String photo, String current) {
        if (photo.isEmpty())
            return current;
        if (photo.startsWith("http") || photo.equalsIgnoreCase("No image"))
            return photo;
        // Photo numbers count every stored photo across all folders. The first profile photo and
        // the first survey photo therefore get 1.png and 2.png.
        String path = "/" + folder + "/" + (photos.size() + 1) + ".png";
        photos.put(path, Base64.getMimeDecoder().decode(photo));
        return path;
    }

    /** The page VersionChecker reads: its selector finds the 4th "hAyfc" row's value. */
    private String storePage() {
        String[][] rows = {{"Updated", "1 January 2020"}, {"Size", "9.1M"}, {"Installs", "1,000+"}, {"Current Version", storeVersion}};
        StringBuilder page = new StringBuilder("<html><body><div>");
        for (String[] row : rows)
            page.append("<div class=\"hAyfc\"><div>").append(row[0]).append("</div><span><div><span>").append(row[1]).append("</span></div></span></div>");
        return page.append("</div></body></html>").toString();
    }

    private static JSONObject reply(String status, String message) {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("status", status);
        fields.put("message", message);
        return new JSONObject(fields);
    }

    private static JSONObject pick(JSONObject from, String... keys) throws Exception {
        JSONObject to = new JSONObject();
        for (String key : keys)
            to.put(key, from.opt(key) == null ? JSONObject.NULL : from.opt(key));
        return to;
    }

    private static String queryParam(HttpExchange exchange, String name) throws Exception {
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&"))
            if (pair.startsWith(name + "="))
                return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
        return "";
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void sendJson(HttpExchange exchange, int status, JSONObject body) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
