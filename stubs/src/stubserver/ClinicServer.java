/*
 * Stand-in for the clinic's server (mobileapi.php and mobileapi_profile.php), used by the tests
 * and by the README's start command. It answers every row of the protocol from what the app
 * stored through it (kept in memory) and from the content file (stubs/content.json).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClinicServer {

    private static final String JSON = "application/json; charset=utf-8";
    private static final String[] PROFILE_FIELDS = {"full_name", "user_email", "user_gender", "mobile_no",
            "user_type", "patient_type", "existing_patient", "uhid_no", "dob", "date_of_surgery", "address"};
    private static final String[] VITALS_FIELDS = {"height", "weight", "bp", "medic_history", "hba1c", "waist",
            "sleep_apn_hist", "sug_fasting", "sug_pp"};
    private static final String[] APPOINTMENT_FIELDS = {"name", "email", "mobile_no", "date", "message"};
    /** The stored codes of a profile and the names view_profile shows for them. */
    private static final Map<String, String> LABELS = new HashMap<>();

    static {
        String[] pairs = {"male", "Male", "female", "Female", "patient", "Patient", "not_a_patient", "Not a Patient",
                "3", "Operated", "4", "Non Operated", "1", "Diabetes", "2", "Hypertension", "5", "None", "6", "Others"};
        for (int i = 0; i < pairs.length; i += 2) {
            LABELS.put(pairs[i], pairs[i + 1]);
        }
    }

    private final HttpServer http;
    private final JsonObject content;
    private final File imageDir;
    private JsonArray chatSchedule;
    /** users, devices, vitals, queries, appointments, chat_registrations, chat_messages, password_requests */
    private final Map<String, JsonArray> store = new HashMap<>();
    private final Map<String, byte[]> pictures = new HashMap<>();
    private int lastUid = 0;
    private int lastNid = 0;

    private ClinicServer(int port, String contentPath) throws IOException {
        File file = new File(contentPath).getAbsoluteFile();
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            content = JsonParser.parseReader(reader).getAsJsonObject();
        }
        imageDir = new File(file.getParentFile(), "images");
        chatSchedule = content.getAsJsonArray("chat_schedule").deepCopy();
        for (String kind : new String[]{"users", "devices", "vitals", "queries", "appointments",
                "chat_registrations", "chat_messages", "password_requests"}) {
            store.put(kind, new JsonArray());
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Usage: ClinicServer [port (0 = any free port)] [content file, default stubs/content.json] */
    public static void main(String[] args) throws IOException {
        ClinicServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                args.length > 1 ? args[1] : "stubs/content.json");
        System.out.println(server.baseUrl());
    }

    public static ClinicServer start(int port) throws IOException {
        return start(port, "stubs/content.json");
    }

    public static ClinicServer start(int port, String contentPath) throws IOException {
        return new ClinicServer(port, contentPath);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Replaces the chat schedule: entries {"chat_id","chat_title","date":"yyyy-MM-dd","start":"HH:mm","end":"HH:mm"}. */
    public synchronized void setChatSchedule(JsonArray schedule) {
        chatSchedule = schedule.deepCopy();
    }

    /** A copy of the stored records of one kind (see the store field), oldest first. */
    public synchronized JsonArray stored(String kind) {
        return store.get(kind).deepCopy();
    }

    /** The picture stored for a uid, or null. */
    public synchronized byte[] picture(String uid) {
        return pictures.get(uid);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if (ex.getRequestMethod().equals("GET")) {
                byte[] image = image(path);
                send(ex, image == null ? 404 : 200, "image/png", image == null ? new byte[0] : image);
                return;
            }
            boolean profile = path.equals("/mobileapi_profile.php");
            JsonElement reply = null;
            if (ex.getRequestMethod().equals("POST") && (profile || path.equals("/mobileapi.php"))) {
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                if (profile && type != null && type.toLowerCase(Locale.US).startsWith("multipart/form-data")) {
                    reply = upload(multipart(body, type));
                } else {
                    reply = answer(profile, JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
                }
            }
            if (reply == null) {
                send(ex, 404, JSON, obj("status", "0", "message", "unknown request").toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, JSON, reply.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 400, JSON, obj("status", "0", "message", e.toString()).toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized byte[] image(String path) throws IOException {
        if (path.matches("/pictures/[0-9]+\\.png")) {
            return pictures.get(path.substring(10, path.length() - 4));
        }
        File file = new File(imageDir, path.substring(path.lastIndexOf('/') + 1));
        return path.matches("/images/[A-Za-z0-9_-]+\\.png") && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    /** One reply per row of the protocol, chosen by endpoint, type and opcode; null for none. */
    private synchronized JsonElement answer(boolean profile, JsonObject req) {
        String route = (profile ? "profile " : "app ") + str(req, "type") + " " + str(req, "opcode");
        switch (route) {
            case "app authenticate ": return authenticate(req);
            case "app android device_register": return registerDevice(req);
            case "profile profile ": return saveProfile(req);
            case "app view_profile ": return viewProfile(str(req, "uid"));
            case "app chat status": return chatStatus();
            case "app chat register": return chatRegister(req);
            case "profile chat view_all": return chatMessages();
            case "profile chat post": return chatPost(req);
            case "app gallery_images gallery": return list("gallery", "", "type", "nid", "title", "image", "video_url", "thumbnail_path");
            case "app press_release_list gallery": return withImages(list("press_releases", "", "nid", "title", "description", "thumbnail_path"), "press_releases", "image");
            case "app achievements_list gallery": return list("achievements", "", "nid", "title", "description", "thumbnail_path");
            case "app achievements_detail gallery": return list("achievements", str(req, "nid"), "nid", "title", "image", "description");
            case "app testimonial_list gallery": return list("testimonials", "", "nid", "title", "image", "thumbnail_path", "customer_name", "video");
            case "app current calendar":
            case "app all_events calendar": return events(str(req, "type").equals("current"));
            case "app tips_list health_tips": return list("health_tips", "", "nid", "title");
            case "app tips_detail health_tips": return list("health_tips", str(req, "nid"), "nid", "title", "details");
            case "app news_list max_news": return list("news", "", "nid", "title", "image", "description");
            case "app news_detail max_news": return list("news", str(req, "nid"), "nid", "title", "image", "description");
            case "app team_list doctors_team": return list("team", "", "nid", "name", "doctors_image", "short_description");
            case "app doctor_detail doctors_team": return list("team", str(req, "nid"), "nid", "name", "doctors_image", "short_description", "long_description");
            case "app list posted_querys": return queries(str(req, "email"));
            case "profile post_query ": return postQuery(req);
            case "app list vitals_details": return vitals(str(req, "user_id"));
            case "profile vitals ": return storeVitals(req);
            case "profile appointment ": return appointment(req);
            case "app list notification": return notifications();
            case "app forgot_password ": return forgotPassword(str(req, "email"));
            default:
                return null;
        }
    }

    private JsonObject authenticate(JsonObject req) {
        JsonObject user = find("users", "user_email", str(req, "email"));
        if (user == null || str(req, "email").isEmpty() || !str(user, "password").equals(str(req, "pass"))) {
            return obj("authenticate", "0", "message", "Invalid e-mail or password");
        }
        return obj("authenticate", "1", "message", "Login successful", "uid", str(user, "uid"));
    }

    private JsonObject registerDevice(JsonObject req) {
        JsonObject device = find("devices", "imei", str(req, "imei"));
        if (device == null) {
            device = new JsonObject();
            store.get("devices").add(device);
        }
        copy(req, device, "imei", "token", "uid");
        return obj("status", "1");
    }

    private JsonObject saveProfile(JsonObject req) {
        String uid = str(req, "uid");
        JsonObject owner = find("users", "user_email", str(req, "user_email"));
        JsonObject user = uid.isEmpty() ? new JsonObject() : find("users", "uid", uid);
        if (user == null) {
            return obj("status", "2", "message", "User not found");
        }
        if (owner != null && owner != user) {
            return obj("status", "2", "message", "This e-mail is already registered");
        }
        copy(req, user, PROFILE_FIELDS);
        JsonArray codes = new JsonArray();
        JsonElement history = req.get("disease_history");
        if (history != null && history.isJsonArray()) {
            for (JsonElement code : history.getAsJsonArray()) {
                codes.add(code.getAsString());
            }
        }
        user.add("disease_history", codes);
        if (!uid.isEmpty()) {
            return obj("status", "0", "message", "Profile updated successfully");
        }
        user.addProperty("uid", String.valueOf(++lastUid));
        user.addProperty("password", str(req, "password"));
        store.get("users").add(user);
        return obj("status", "1", "message", "Profile created successfully", "uid", str(user, "uid"));
    }

    private JsonArray viewProfile(String uid) {
        JsonArray reply = new JsonArray();
        JsonObject u = find("users", "uid", uid);
        if (u != null) {
            List<String> diseases = new ArrayList<>();
            for (JsonElement code : u.getAsJsonArray("disease_history")) {
                diseases.add(label(code.getAsString()));
            }
            reply.add(obj("uid", uid, "full_name", str(u, "full_name"), "e-mail", str(u, "user_email"),
                    "gender", label(str(u, "user_gender")), "mobile_no", str(u, "mobile_no"),
                    "user_type", label(str(u, "user_type")), "patient_type", str(u, "patient_type"),
                    "address", str(u, "address"), "existing_max_patient", label(str(u, "existing_patient")),
                    "uhid_no", str(u, "uhid_no"), "disease_history", String.join(", ", diseases),
                    "medium_image", pictures.containsKey(uid) ? pictureUrl(uid) : "",
                    "dob", str(u, "dob"), "date_of_surgery", str(u, "date_of_surgery")));
        }
        return reply;
    }

    private synchronized JsonObject upload(Map<String, byte[]> parts) {
        if (!"profile_picture".equals(part(parts, "opcode"))) {
            return null;
        }
        String uid = part(parts, "uid");
        byte[] image = parts.get("image_upload_file");
        JsonObject reply = new JsonObject();
        if (find("users", "uid", uid) == null || image == null || image.length == 0) {
            reply.addProperty("status", 0);
            reply.addProperty("message", "Unknown user or no image");
        } else {
            pictures.put(uid, image);
            reply.addProperty("status", 1);
            reply.addProperty("medium_image", pictureUrl(uid));
        }
        return reply;
    }

    private String pictureUrl(String uid) {
        return baseUrl() + "/pictures/" + uid + ".png";
    }

    /** The chat live now: today's entry whose start and end minutes enclose the clock's. */
    private JsonObject liveChat() {
        String today = now("yyyy-MM-dd");
        String time = now("HH:mm");
        for (JsonElement e : chatSchedule) {
            JsonObject chat = e.getAsJsonObject();
            if (str(chat, "date").equals(today) && str(chat, "start").compareTo(time) <= 0
                    && time.compareTo(str(chat, "end")) <= 0) {
                return chat;
            }
        }
        return null;
    }

    private JsonArray chatStatus() {
        JsonObject live = liveChat();
        if (live != null) {
            return arr(obj("status", "1", "chat_id", str(live, "chat_id")));
        }
        String clock = now("yyyy-MM-dd HH:mm");
        JsonObject next = null;
        for (JsonElement e : chatSchedule) {
            JsonObject chat = e.getAsJsonObject();
            String start = str(chat, "date") + " " + str(chat, "start");
            if (start.compareTo(clock) > 0 && (next == null || start.compareTo(str(next, "date") + " " + str(next, "start")) < 0)) {
                next = chat;
            }
        }
        if (next == null) {
            return arr(obj("status", "2", "message", "No live chat is scheduled at the moment.", "chat_title", "",
                    "chat_date", "", "chat_start_time", "", "chat_end_time", ""));
        }
        return arr(obj("status", "0", "message", "The next live chat has not started yet.", "chat_title", str(next, "chat_title"),
                "chat_date", str(next, "date"), "chat_start_time", str(next, "start"), "chat_end_time", str(next, "end")));
    }

    private JsonObject chatRegister(JsonObject req) {
        JsonObject live = liveChat();
        if (live == null || !str(live, "chat_id").equals(str(req, "chat_id"))) {
            return obj("status", "0", "message", "This chat is not live.");
        }
        JsonObject registration = new JsonObject();
        copy(req, registration, "chat_id", "uid", "imei", "token");
        store.get("chat_registrations").add(registration);
        return obj("status", "1");
    }

    private JsonArray chatPost(JsonObject req) {
        JsonObject live = liveChat();
        JsonObject user = find("users", "uid", str(req, "uid"));
        String question = str(req, "question");
        if (question.trim().isEmpty() || user == null || live == null || !str(live, "chat_id").equals(str(req, "chat_id"))) {
            return arr(obj("status", "0", "message", question.trim().isEmpty() ? "Please type a message."
                    : user == null ? "Please sign in to chat." : "This chat is not live."));
        }
        store.get("chat_messages").add(obj("nid", String.valueOf(++lastNid), "chat_id", str(live, "chat_id"),
                "user_name", str(user, "user_email"), "submitted_time", now("dd-MM-yyyy HH:mm"), "question", question));
        return arr(obj("status", "1"));
    }

    private JsonArray chatMessages() {
        JsonArray reply = new JsonArray();
        JsonObject live = liveChat();
        for (JsonElement e : store.get("chat_messages")) {
            if (live != null && str(e.getAsJsonObject(), "chat_id").equals(str(live, "chat_id"))) {
                reply.add(pick(e.getAsJsonObject(), "nid", "user_name", "submitted_time", "question"));
            }
        }
        return reply;
    }

    /** Content items of one list (all, or the one with that nid), with just the given keys and absolute image URLs. */
    private JsonArray list(String kind, String nid, String... keys) {
        JsonArray reply = new JsonArray();
        for (JsonElement e : content.getAsJsonArray(kind)) {
            if (nid.isEmpty() || str(e.getAsJsonObject(), "nid").equals(nid)) {
                reply.add(absolute(pick(e.getAsJsonObject(), keys)));
            }
        }
        return reply;
    }

    /** Adds each content item's "images" as a string holding a JSON array of absolute URLs. */
    private JsonArray withImages(JsonArray items, String kind, String key) {
        JsonArray source = content.getAsJsonArray(kind);
        for (int i = 0; i < items.size(); i++) {
            items.get(i).getAsJsonObject().addProperty(key, absolute(source.get(i).getAsJsonObject().get("images")).toString());
        }
        return items;
    }

    private JsonArray events(boolean current) {
        JsonArray all = withImages(list("events", "", "nid", "event_title", "event_details", "event_start_date",
                "event_end_date"), "events", "event_images");
        JsonArray reply = new JsonArray();
        for (JsonElement e : all) {
            if (!current || str(e.getAsJsonObject(), "event_end_date").compareTo(now("yyyy-MM-dd")) >= 0) {
                reply.add(e);
            }
        }
        return reply;
    }

    private JsonArray notifications() {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : content.getAsJsonArray("notifications")) {
            items.add(pick(e.getAsJsonObject(), "posted_date", "message"));
        }
        Collections.sort(items, (a, b) -> str(b, "posted_date").compareTo(str(a, "posted_date")));
        JsonArray reply = new JsonArray();
        for (JsonObject item : items) {
            reply.add(item);
        }
        return reply;
    }

    private JsonArray postQuery(JsonObject req) {
        if (str(req, "email").trim().isEmpty() || str(req, "query").trim().isEmpty()) {
            return arr(obj("status", "0", "message", "Please enter your e-mail and your query."));
        }
        JsonObject query = obj("nid", String.valueOf(++lastNid), "answer", "");
        copy(req, query, "email", "name", "mobile_no", "token", "query");
        store.get("queries").add(query);
        return arr(obj("status", "1"));
    }

    private JsonArray queries(String email) {
        JsonArray reply = new JsonArray();
        JsonArray all = store.get("queries");
        for (int i = all.size() - 1; i >= 0; i--) {
            if (str(all.get(i).getAsJsonObject(), "email").equalsIgnoreCase(email)) {
                reply.add(pick(all.get(i).getAsJsonObject(), "nid", "query", "answer"));
            }
        }
        return reply;
    }

    private JsonArray storeVitals(JsonObject req) {
        if (find("users", "uid", str(req, "uid")) == null) {
            return arr(obj("status", "0", "message", "User not found"));
        }
        JsonObject record = obj("uid", str(req, "uid"), "bmi", String.valueOf(Math.round(Double.parseDouble(str(req, "bmi")))),
                "date", now("dd-MM-yyyy"));
        copy(req, record, VITALS_FIELDS);
        store.get("vitals").add(record);
        return arr(obj("status", "1"));
    }

    private JsonArray vitals(String uid) {
        JsonArray reply = new JsonArray();
        JsonArray all = store.get("vitals");
        for (int i = all.size() - 1; i >= 0; i--) {
            if (str(all.get(i).getAsJsonObject(), "uid").equals(uid)) {
                JsonObject record = pick(all.get(i).getAsJsonObject(), VITALS_FIELDS);
                copy(all.get(i).getAsJsonObject(), record, "bmi", "date");
                reply.add(record);
            }
        }
        return reply.size() > 0 ? reply : arr(obj("status", "0", "message", "No records found"));
    }

    private JsonArray appointment(JsonObject req) {
        for (String key : APPOINTMENT_FIELDS) {
            if (str(req, key).trim().isEmpty()) {
                return arr(obj("status", "0", "message", "Please fill in the " + key.replace('_', ' ') + "."));
            }
        }
        store.get("appointments").add(pick(req, APPOINTMENT_FIELDS));
        return arr(obj("status", "1", "message", "Your appointment request has been received."));
    }

    private JsonObject forgotPassword(String email) {
        if (email.isEmpty() || find("users", "user_email", email) == null) {
            return obj("status", "0", "message", "This e-mail is not registered.");
        }
        store.get("password_requests").add(obj("email", email, "requested", now("dd-MM-yyyy HH:mm")));
        return obj("status", "1", "message", "A link to reset your password has been sent to " + email + ".");
    }

    private JsonObject find(String kind, String key, String value) {
        for (JsonElement e : store.get(kind)) {
            if (str(e.getAsJsonObject(), key).equalsIgnoreCase(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The given keys of src ("" when absent). */
    private static JsonObject pick(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String key : keys) {
            o.add(key, src.has(key) ? src.get(key).deepCopy() : new JsonPrimitive(""));
        }
        return o;
    }

    /** The element with every content image path ("/images/...") turned into a URL on this server. */
    private JsonElement absolute(JsonElement e) {
        if (e.isJsonPrimitive() && e.getAsString().startsWith("/images/")) {
            return new JsonPrimitive(baseUrl() + e.getAsString());
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) {
                a.add(absolute(x));
            }
            return a;
        }
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
                o.add(x.getKey(), absolute(x.getValue()));
            }
            return o;
        }
        return e;
    }

    private static void copy(JsonObject from, JsonObject to, String... keys) {
        for (String key : keys) {
            to.addProperty(key, str(from, key));
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String label(String code) {
        return LABELS.containsKey(code) ? LABELS.get(code) : code;
    }

    private static JsonObject obj(String... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            o.addProperty(pairs[i], pairs[i + 1]);
        }
        return o;
    }

    private static JsonArray arr(JsonObject o) {
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    private static String part(Map<String, byte[]> parts, String name) {
        return parts.containsKey(name) ? new String(parts.get(name), StandardCharsets.UTF_8).trim() : "";
    }

    /** The parts of a multipart/form-data body by name; the boundary comes from the Content-Type. */
    private static Map<String, byte[]> multipart(byte[] body, String contentType) {
        String boundary = contentType.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1").trim();
        String delimiter = "\r\n--" + boundary;
        // ISO-8859-1 maps each byte to one char and back, so the parts keep their exact bytes.
        String text = "\r\n" + new String(body, StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        for (int at = text.indexOf(delimiter); at >= 0 && !text.startsWith("--", at + delimiter.length()); ) {
            int head = text.indexOf("\r\n\r\n", at + delimiter.length());
            int next = head < 0 ? -1 : text.indexOf(delimiter, head + 4);
            if (next < 0) {
                break;
            }
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(text.substring(at, head));
            if (name.find()) {
                parts.put(name.group(1), text.substring(head + 4, next).getBytes(StandardCharsets.ISO_8859_1));
            }
            at = next;
        }
        return parts;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
