/*
 * Stand-in for the drivers app's REST API, which can't be had here: a small JDK HttpServer on
 * 127.0.0.1, at the port of the app's api_url setting, asking for HTTP Basic auth with the
 * api_username and api_password settings (401 otherwise). Its state lives in memory, loaded from
 * stubs/api/seed.json with times relative to the server's start; every answer is computed from
 * that state and the request, in the JSON shapes that the app's parsers read. Images are served
 * from stubs/api/img/avatars and stubs/api/images/articles without auth.
 */
package standin.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class ApiServer {
    private static final String[] USER_FIELDS = {"id", "first_name", "last_name", "stripe_customer_id", "email",
            "mobile_main", "mobile_prefix", "mobile_name_code", "address", "postcode", "city", "price_per_hour",
            "price_per_hour_night", "vacation_mode", "disabled", "mobile_verified", "payment_verified", "avatar"};
    private static final String[] EDITABLE_FIELDS = {"first_name", "last_name", "email", "mobile_main", "mobile_prefix",
            "mobile_name_code", "address", "postcode", "city", "price_per_hour", "price_per_hour_night", "vacation_mode"};
    private static final String[] BOOKING_FIELDS = {"id", "customer_id", "driver_id", "region_id", "start_address",
            "end_address", "start_lat", "start_lng", "end_lat", "end_lng", "pickup_date", "start_date", "end_date", "hours",
            "duration", "distance", "driver_total", "status", "cancellation_reason", "polyline"};
    /** Accepted, arrived and started bookings are open. */
    private static final List<String> OPEN = Arrays.asList("2", "3", "5");
    /** Minutes a driver has to answer a request, and how early before pickup a trip can start. */
    private static final int ANSWER_MINUTES = 60, START_MINUTES = 30;

    private final HttpServer server;
    private final String authorization;
    private final File root;
    private final long started = System.currentTimeMillis();
    private final Random random = new Random();
    private final List<JSONObject> drivers = new ArrayList<>(), customers = new ArrayList<>(), bookings = new ArrayList<>(),
            chat = new ArrayList<>(), articles = new ArrayList<>(), payments = new ArrayList<>(), calls = new ArrayList<>(),
            reports = new ArrayList<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();

    /** Starts the server for the project in the working directory, with a fresh seed. */
    public static ApiServer start() throws Exception {
        return new ApiServer(new File(System.getProperty("user.dir")));
    }

    private ApiServer(File project) throws Exception {
        root = new File(project, "stubs/api");
        Map<String, String> settings = new HashMap<>();
        NodeList strings = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(project, "src/main/res/values/settings.xml")).getElementsByTagName("string");
        for (int i = 0; i < strings.getLength(); i++) {
            Element string = (Element) strings.item(i);
            settings.put(string.getAttribute("name"), string.getTextContent().trim());
        }
        authorization = "Basic " + Base64.getEncoder().encodeToString(
                (settings.get("api_username") + ":" + settings.get("api_password")).getBytes(StandardCharsets.UTF_8));
        seed(new JSONObject(new String(Files.readAllBytes(new File(root, "seed.json").toPath()), StandardCharsets.UTF_8)));
        URI url = URI.create(settings.get("api_url"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(url.getHost()), url.getPort()), 0);
        server.createContext("/", this::handle);
        server.start();
        log("listening on " + url);
    }

    public void stop() {
        server.stop(0);
    }

    /** The verification code made for an unverified driver, as written to the log. */
    public synchronized String verificationCode(String driverId) {
        return codes.get(driverId);
    }

    /** The problem reports received so far. */
    public synchronized List<JSONObject> reports() {
        return new ArrayList<>(reports);
    }

    private void seed(JSONObject seed) throws JSONException {
        load(seed.getJSONArray("drivers"), drivers);
        load(seed.getJSONArray("customers"), customers);
        load(seed.getJSONArray("bookings"), bookings);
        load(seed.getJSONArray("chat"), chat);
        load(seed.getJSONArray("articles"), articles);
        load(seed.getJSONArray("payments"), payments);
        load(seed.getJSONArray("customer_calls"), calls);
        for (JSONObject driver : drivers) {
            if (driver.getString("mobile_verified").equals("0")) {
                newCode(driver);
            }
        }
        for (JSONObject booking : bookings) {
            JSONArray route = booking.getJSONArray("route");
            booking.put("pickup_date", date(booking.getLong("pickup")));
            booking.put("start_lat", String.valueOf(route.getJSONArray(0).getDouble(0)));
            booking.put("start_lng", String.valueOf(route.getJSONArray(0).getDouble(1)));
            booking.put("end_lat", String.valueOf(route.getJSONArray(route.length() - 1).getDouble(0)));
            booking.put("end_lng", String.valueOf(route.getJSONArray(route.length() - 1).getDouble(1)));
            booking.put("polyline", encode(route));
            booking.put("region_id", "1");
            booking.put("cancellation_reason", booking.optString("cancellation_reason", "0"));
            booking.put("distance", booking.optString("distance", km(route)));
            booking.put("duration", booking.optString("duration", booking.getString("hours")));
            boolean begun = booking.getString("status").equals("5") || booking.getString("status").equals("7");
            booking.put("start_date", begun ? booking.getString("pickup_date") : "null");
            booking.put("end_date", booking.getString("status").equals("7") ? date(booking.getLong("pickup") + 90) : "null");
            if (!booking.has("trip")) {
                booking.put("trip", new JSONArray());
            }
        }
    }

    private void load(JSONArray from, List<JSONObject> into) throws JSONException {
        for (int i = 0; i < from.length(); i++) {
            JSONObject item = from.getJSONObject(i);
            if (item.has("created")) {
                item.put("created_at", date(item.getLong("created")));
            }
            into.add(item);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/img/avatars/") || path.startsWith("/images/articles/")) {
                serveImage(exchange, path);
                return;
            }
            if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                send(exchange, 401, new JSONObject().put("count", "0").put("error", "unauthorized"));
                return;
            }
            String text = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
            JSONObject body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
            JSONObject answer;
            synchronized (this) {
                answer = route(exchange.getRequestMethod(), path, body);
            }
            send(exchange, answer == null ? 404 : 200, answer == null ? new JSONObject().put("count", "0") : answer);
        } catch (Exception e) {
            log("failed " + path + ": " + e);
            send(exchange, 500, new JSONObject());
        }
    }

    private JSONObject route(String method, String path, JSONObject body) throws JSONException {
        Matcher m;
        log(method + " " + path + (body.length() > 0 ? " " + abbreviate(body) : ""));
        if (path.equals("/api/user/auth/2")) return auth(body);
        if (path.equals("/api/user/add")) return addUser(body);
        if ((m = match("/api/user/status/(\\w+)", path)) != null) return userStatus(m.group(1));
        if ((m = match("/api/user/bookings_status/(\\w+)", path)) != null) return bookingsStatus(m.group(1));
        if ((m = match("/api/user/edit/(\\w+)", path)) != null) return editUser(m.group(1), body);
        if ((m = match("/api/user/verify/(\\w+)", path)) != null) return verify(m.group(1), body);
        if ((m = match("/api/user/(\\w+)", path)) != null) return getUser(m.group(1));
        if (path.equals("/api/booking")) return listBookings(body);
        if ((m = match("/api/booking/edit/(\\w+)", path)) != null) return editBooking(m.group(1), body);
        if ((m = match("/api/booking/(accept|decline|cancel)/(\\w+)", path)) != null) return answer(m.group(1), m.group(2));
        if (path.equals("/api/articles")) return listArticles(body);
        if (path.equals("/api/payment")) return listPayments(body);
        if (path.equals("/api/report")) return report(body);
        if ((m = match("/api/customer_calls/(\\w+)", path)) != null) return customerCall(m.group(1));
        if ((m = match("/api/chat/add/(\\w+)", path)) != null) return addMessage(m.group(1), body);
        if ((m = match("/api/chat/(\\w+)", path)) != null) return messages(m.group(1));
        return null;
    }

    private void serveImage(HttpExchange exchange, String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] image = path.startsWith("/img/avatars/") ? uploads.get(name) : null;
        File file = new File(root, path.substring(1));
        if (image == null && file.isFile() && !name.contains("..")) {
            image = Files.readAllBytes(file.toPath());
        }
        if (image == null) {
            exchange.getResponseHeaders().set("Connection", "close");
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png" : "image/jpeg");
        write(exchange, 200, image);
    }

    private void send(HttpExchange exchange, int status, JSONObject answer) throws IOException {
        log("  -> " + status + " " + abbreviate(answer));
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        write(exchange, status, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void write(HttpExchange exchange, int status, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    // ---------------------------------------------------------------- users

    private JSONObject auth(JSONObject body) throws JSONException {
        for (JSONObject driver : drivers) {
            if (driver.getString("email").equalsIgnoreCase(body.optString("email"))
                    && driver.getString("password").equals(body.optString("password"))) {
                return new JSONObject().put("count", "1").put("users", user(driver));
            }
        }
        return new JSONObject().put("count", "0").put("users", new JSONObject().put("id", "0"));
    }

    private JSONObject getUser(String id) throws JSONException {
        JSONObject driver = find(drivers, id);
        return driver == null ? noUser() : users(driver);
    }

    private JSONObject addUser(JSONObject body) throws JSONException {
        for (String field : new String[]{"firstname", "lastname", "email", "password"}) {
            if (body.optString(field).trim().isEmpty()) {
                return new JSONObject().put("count", "0");
            }
        }
        if (driverByEmail(body.getString("email"), null) != null) {
            return new JSONObject().put("count", "0");
        }
        JSONObject driver = new JSONObject()
                .put("id", String.valueOf(nextId(drivers)))
                .put("first_name", body.getString("firstname")).put("last_name", body.getString("lastname"))
                .put("email", body.getString("email").trim()).put("password", body.getString("password"))
                .put("mobile_main", body.optString("mobile_main")).put("mobile_prefix", body.optString("mobile_prefix"))
                .put("mobile_name_code", body.optString("mobile_name_code")).put("address", body.optString("address"))
                .put("language", body.optString("language")).put("user_group", body.optString("user_group"))
                .put("postcode", "").put("city", "").put("price_per_hour", "0").put("price_per_hour_night", "0")
                .put("vacation_mode", "0").put("disabled", "0").put("mobile_verified", "0").put("payment_verified", "0")
                .put("stripe_customer_id", "").put("avatar", "");
        drivers.add(driver);
        newCode(driver);
        return users(driver);
    }

    private JSONObject editUser(String id, JSONObject body) throws JSONException {
        JSONObject driver = find(drivers, id);
        if (driver == null || driverByEmail(body.optString("email"), driver) != null) {
            return noUser();
        }
        for (String field : EDITABLE_FIELDS) {
            if (body.has(field)) {
                driver.put(field, body.getString(field));
            }
        }
        // "******" is the edit form's placeholder for an unchanged password.
        if (!body.optString("password", "******").equals("******")) {
            driver.put("password", body.getString("password"));
        }
        if (body.has("avatar")) {
            String name = "avatar_driver_" + id + "_" + System.currentTimeMillis() + ".jpg";
            uploads.put(name, Base64.getMimeDecoder().decode(body.getString("avatar")));
            driver.put("avatar", name);
        }
        return users(driver);
    }

    private JSONObject verify(String id, JSONObject body) throws JSONException {
        JSONObject driver = find(drivers, id);
        if (driver == null || !body.optString("code").equals(codes.get(id))) {
            return new JSONObject().put("count", "0");
        }
        codes.remove(id);
        driver.put("mobile_verified", "1");
        return users(driver);
    }

    private void newCode(JSONObject driver) throws JSONException {
        String code = String.format(Locale.US, "%04d", random.nextInt(10000));
        codes.put(driver.getString("id"), code);
        log("verification code for driver " + driver.getString("id") + " ("
                + driver.optString("mobile_prefix") + driver.optString("mobile_main") + "): " + code);
    }

    private JSONObject driverByEmail(String email, JSONObject except) throws JSONException {
        for (JSONObject driver : drivers) {
            if (driver != except && driver.getString("email").equalsIgnoreCase(email.trim())) {
                return driver;
            }
        }
        return null;
    }

    private JSONObject users(JSONObject driver) throws JSONException {
        return new JSONObject().put("count", "1").put("users", new JSONArray().put(user(driver)));
    }

    private static JSONObject noUser() throws JSONException {
        return new JSONObject().put("count", "0").put("users", new JSONArray().put(new JSONObject().put("id", "0")));
    }

    private static JSONObject user(JSONObject driver) throws JSONException {
        return copy(driver, USER_FIELDS);
    }

    // ---------------------------------------------------------------- bookings

    private JSONObject userStatus(String driverId) throws JSONException {
        if (find(drivers, driverId) == null) {
            return new JSONObject().put("count", "0");
        }
        JSONObject open = activeBooking(driverId);
        JSONObject answer = new JSONObject().put("count", "1")
                .put("response_value", open == null ? "21" : "22")
                .put("response_value_sub", open != null && open.getString("status").equals("5") ? "225" : "0")
                .put("response_open_booking", new JSONArray())
                .put("response_open_booking_customer", new JSONArray());
        if (open != null) {
            answer.put("response_open_booking", new JSONArray().put(booking(open)));
            answer.put("response_open_booking_customer", new JSONArray().put(find(customers, open.getString("customer_id"))));
        }
        return answer;
    }

    private JSONObject bookingsStatus(String driverId) throws JSONException {
        if (find(drivers, driverId) == null) {
            return new JSONObject().put("count", "0");
        }
        JSONObject answer = new JSONObject().put("count", "1");
        JSONObject active = activeBooking(driverId);
        if (active != null) {
            String status = active.getString("status");
            boolean soon = minutesFromNow(active.getString("pickup_date")) <= START_MINUTES;
            // An accepted booking can start near its pickup; an arrived or started one can end.
            boolean accepted = status.equals("2");
            answer.put("active_booking", booking(active)
                    .put("button", accepted ? "start" : "end")
                    .put("button_enabled", !accepted || soon ? "1" : "0")
                    .put("is_active_booking", !accepted || soon ? "1" : "0"));
        }
        JSONArray requests = new JSONArray();
        int completed = 0, total = 0;
        for (JSONObject booking : sortedByPickup(driverId, null)) {
            total++;
            if (booking.getString("status").equals("7")) {
                completed++;
            } else if (booking.getString("status").equals("1")) {
                long left = ANSWER_MINUTES + minutesFromNow(booking.getString("created_at"));
                requests.put(booking(booking).put("countdown", String.valueOf(Math.max(0, left))));
            }
        }
        return answer.put("requests", requests).put("requests_count", String.valueOf(requests.length()))
                .put("completed_bookings", String.valueOf(completed)).put("total_bookings", String.valueOf(total));
    }

    /** The open booking (accepted, arrived or started) with the earliest pickup. */
    private JSONObject activeBooking(String driverId) throws JSONException {
        for (JSONObject booking : sortedByPickup(driverId, null)) {
            if (OPEN.contains(booking.getString("status"))) {
                return booking;
            }
        }
        return null;
    }

    private JSONObject listBookings(JSONObject body) throws JSONException {
        List<JSONObject> found = sortedByPickup(body.optString("driver_id"), body.optString("status", null));
        JSONArray list = new JSONArray();
        for (int i = found.size() - 1; i >= 0; i--) {
            list.put(booking(found.get(i)));
        }
        return new JSONObject().put("count", String.valueOf(list.length())).put("bookings", list);
    }

    private JSONObject editBooking(String id, JSONObject body) throws JSONException {
        JSONObject booking = find(bookings, id);
        String from = booking == null ? "" : booking.getString("status");
        String to = body.optString("status");
        boolean allowed = (to.equals("5") && OPEN.contains(from)) || (to.equals("7") && (from.equals("3") || from.equals("5")));
        if (!allowed) {
            return new JSONObject().put("count", "0").put("bookings", new JSONArray().put(new JSONObject().put("id", "0")));
        }
        JSONArray trip = booking.getJSONArray("trip");
        if (to.equals("5") && !from.equals("5")) {
            booking.put("start_date", date(minutesSinceStart()));
        }
        JSONArray coords = body.optJSONArray("trip_polyline_coords");
        for (int i = 0; coords != null && i < coords.length(); i++) {
            trip.put(coords.getJSONArray(i));
        }
        if (to.equals("7") && from.equals("3")) {
            booking.put("start_date", booking.getString("pickup_date"));
        }
        if (to.equals("7")) {
            JSONArray path = new JSONArray().put(new JSONArray().put(booking.getDouble("start_lat")).put(booking.getDouble("start_lng")));
            for (int i = 0; i < trip.length(); i++) {
                path.put(trip.get(i));
            }
            booking.put("end_date", date(minutesSinceStart()));
            booking.put("distance", km(path));
            long minutes = -minutesFromNow(booking.getString("start_date"));
            booking.put("duration", String.format(Locale.US, "%.1f", minutes / 60.0));
        }
        booking.put("status", to);
        return new JSONObject().put("count", "1").put("bookings", new JSONArray().put(booking(booking)));
    }

    /** Accepting or declining needs a request (status 1); cancelling a request or an accepted booking. */
    private JSONObject answer(String action, String id) throws JSONException {
        JSONObject booking = find(bookings, id);
        String status = booking == null ? "" : booking.getString("status");
        boolean allowed = action.equals("cancel") ? status.equals("1") || status.equals("2") : status.equals("1");
        if (allowed) {
            booking.put("status", action.equals("accept") ? "2" : "4");
            if (!action.equals("accept")) {
                booking.put("cancellation_reason", "2");
            }
        }
        return new JSONObject().put("count", allowed ? "1" : "0");
    }

    private List<JSONObject> sortedByPickup(String driverId, String status) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject booking : bookings) {
            if (booking.getString("driver_id").equals(driverId) && (status == null || booking.getString("status").equals(status))) {
                found.add(booking);
            }
        }
        found.sort((a, b) -> a.optString("pickup_date").compareTo(b.optString("pickup_date")));
        return found;
    }

    private JSONObject booking(JSONObject booking) throws JSONException {
        JSONObject answer = copy(booking, BOOKING_FIELDS);
        JSONArray trip = booking.getJSONArray("trip");
        answer.put("trip_polyline", trip.length() == 0 ? "null" : encode(trip));
        answer.put("customer_data", new JSONArray().put(find(customers, booking.getString("customer_id"))));
        int unread = 0;
        for (JSONObject message : chat) {
            if (message.getString("booking_id").equals(booking.getString("id"))
                    && message.getString("sender").equals("customer") && !message.optBoolean("read")) {
                unread++;
            }
        }
        return answer.put("chat_count", String.valueOf(unread));
    }

    // ---------------------------------------------------------------- chat, articles, payments, reports, calls

    private JSONObject messages(String bookingId) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject message : chat) {
            if (message.getString("booking_id").equals(bookingId)) {
                message.put("read", true);
                list.put(copy(message, new String[]{"sender", "message", "created_at"}));
            }
        }
        return new JSONObject().put("count", String.valueOf(list.length())).put("messages", list);
    }

    private JSONObject addMessage(String bookingId, JSONObject body) throws JSONException {
        String text = body.optString("message").trim();
        if (find(bookings, bookingId) == null || text.isEmpty()) {
            return new JSONObject().put("count", "0");
        }
        String sender = body.optString("sender", "driver");
        chat.add(new JSONObject().put("booking_id", bookingId).put("sender", sender).put("message", text)
                .put("created_at", date(minutesSinceStart())).put("read", sender.equals("driver")));
        return new JSONObject().put("count", "1");
    }

    private JSONObject listArticles(JSONObject body) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = articles.size() - 1; i >= 0; i--) {
            JSONObject article = articles.get(i);
            if (article.getString("category_id").equals(body.optString("category_id"))) {
                list.put(copy(article, new String[]{"id", "category_id", "title", "text", "image", "created_at"}));
            }
        }
        return new JSONObject().put("count", String.valueOf(list.length())).put("articles", list);
    }

    private JSONObject listPayments(JSONObject body) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject payment : payments) {
            if (payment.getString("driver_id").equals(body.optString("driver_id"))
                    && (!body.has("completed") || payment.getString("completed").equals(body.getString("completed")))) {
                list.put(copy(payment, new String[]{"id", "created_at", "amount", "stripe_payment_id"}));
            }
        }
        return new JSONObject().put("count", String.valueOf(list.length())).put("payments", list);
    }

    private JSONObject report(JSONObject body) throws JSONException {
        if (body.optString("message").trim().isEmpty()) {
            return new JSONObject().put("count", "0");
        }
        reports.add(copy(body, new String[]{"customer_id", "email", "message"}).put("created_at", date(minutesSinceStart())));
        log("report from driver " + body.optString("customer_id") + ": " + body.getString("message"));
        return new JSONObject().put("count", "1");
    }

    private JSONObject customerCall(String id) throws JSONException {
        JSONObject call = find(calls, id);
        if (call == null) {
            return new JSONObject().put("count", "0").put("customer_calls", new JSONArray());
        }
        JSONObject customer = find(customers, call.getString("customer_id"));
        JSONObject answer = copy(call, new String[]{"id", "created_at", "start_address", "end_address", "duration", "cost"})
                .put("customer_name", customer.getString("first_name") + " " + customer.getString("last_name"));
        return new JSONObject().put("count", "1").put("customer_calls", new JSONArray().put(answer));
    }

    // ---------------------------------------------------------------- helpers

    private static JSONObject find(List<JSONObject> list, String id) throws JSONException {
        for (JSONObject item : list) {
            if (item.getString("id").equals(id)) {
                return item;
            }
        }
        return null;
    }

    private static int nextId(List<JSONObject> list) throws JSONException {
        int max = 0;
        for (JSONObject item : list) {
            max = Math.max(max, Integer.parseInt(item.getString("id")));
        }
        return max + 1;
    }

    private static JSONObject copy(JSONObject from, String[] fields) throws JSONException {
        JSONObject to = new JSONObject();
        for (String field : fields) {
            to.put(field, from.has(field) ? from.getString(field) : "");
        }
        return to;
    }

    private static Matcher match(String pattern, String path) {
        Matcher m = Pattern.compile(pattern).matcher(path);
        return m.matches() ? m : null;
    }

    private long minutesSinceStart() {
        return (System.currentTimeMillis() - started) / 60000;
    }

    private String date(long minutesFromStart) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(started + minutesFromStart * 60000));
    }

    private static long minutesFromNow(String date) {
        try {
            return (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date).getTime() - System.currentTimeMillis()) / 60000;
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The length of a path of [lat, lng] points in km, one decimal. */
    private static String km(JSONArray path) throws JSONException {
        double total = 0;
        for (int i = 1; i < path.length(); i++) {
            double lat1 = Math.toRadians(path.getJSONArray(i - 1).getDouble(0)), lat2 = Math.toRadians(path.getJSONArray(i).getDouble(0));
            double dLat = lat2 - lat1, dLng = Math.toRadians(path.getJSONArray(i).getDouble(1) - path.getJSONArray(i - 1).getDouble(1));
            double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
            total += 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        }
        return String.format(Locale.US, "%.1f", total);
    }

    /** The encoded polyline format that the app decodes with PolyUtil. */
    private static String encode(JSONArray path) throws JSONException {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (int i = 0; i < path.length(); i++) {
            long lat = Math.round(path.getJSONArray(i).getDouble(0) * 1e5), lng = Math.round(path.getJSONArray(i).getDouble(1) * 1e5);
            for (long delta : new long[]{lat - lastLat, lng - lastLng}) {
                long value = delta < 0 ? ~(delta << 1) : delta << 1;
                for (; value >= 0x20; value >>= 5) {
                    out.append((char) ((0x20 | (value & 0x1f)) + 63));
                }
                out.append((char) (value + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String abbreviate(JSONObject json) {
        String text = json.toString();
        return text.length() > 300 ? text.substring(0, 300) + "..." : text;
    }

    private static void log(String line) {
        System.out.println("[api] " + line);
    }
}
