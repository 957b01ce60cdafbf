/*
 * Stand-in for the B2D backend (the hosts *.example/b2dresources/mobile/<endpoint>) and for
 * Google's Distance Matrix, which cannot be had here. A small HTTP server on 127.0.0.1 that routes
 * on the last part of the path and does each endpoint's work on the data it holds, seeded from
 * stubs/backend/seed.json. The app is pointed at it with -Db2d.backend=http://127.0.0.1:<port>.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BackendServer {

    /** The app's date format in JSON (a literal Z: wall-clock time). */
    public static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    static final Locale TR = new Locale("tr");

    /** One endpoint's work: the request in, the reply out. */
    public interface Endpoint {
        Reply handle(Request request) throws Exception;
    }

    public final JsonObject data;
    /** The endpoints asked for, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private HttpServer server;

    public BackendServer(Path seed) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)).getAsJsonObject();
        route("login", this::login);
        route("image", this::image);
        CallEndpoints.register(this);
        PipeEndpoints.register(this);
        PaymentEndpoints.register(this);
        InfoEndpoints.register(this);
        CloseEndpoints.register(this);
    }

    public void route(String name, Endpoint endpoint) {
        endpoints.put(name, endpoint);
    }

    /** Starts on 127.0.0.1 at the given port (0: a free one) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        requests.add(name);
        Endpoint endpoint = endpoints.get(name);
        Reply reply;
        try {
            reply = endpoint == null ? new Reply(404, "text/plain", "no endpoint " + path)
                    : endpoint.handle(new Request(exchange));
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain", String.valueOf(e));
        }
        reply.headers.forEach((k, v) -> exchange.getResponseHeaders().add(k, v));
        exchange.getResponseHeaders().add("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    // ---- helpers the endpoints share ----

    /** The app's GeneralResponse: data is the JSON text of the answer. */
    public static Reply ok(JsonElement answer) {
        return general(false, "", answer == null ? null : answer.toString());
    }

    public static Reply error(String message) {
        return general(true, message, null);
    }

    public static Reply general(boolean hasError, String message, String data) {
        return json(response(hasError, message, data));
    }

    /** A GeneralResponse object. */
    public static JsonObject response(boolean hasError, String message, String data) {
        JsonObject body = new JsonObject();
        body.addProperty("hasError", hasError);
        body.addProperty("message", message);
        body.addProperty("data", data);
        return body;
    }

    /** The JSON itself as the reply. */
    public static Reply json(JsonElement body) {
        return new Reply(200, "application/json; charset=utf-8", body.toString());
    }

    /** The elements of the named seed array whose field equals value. */
    public List<JsonObject> where(String array, String field, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray(array)) {
            if (text(element.getAsJsonObject(), field).equals(value)) {
                found.add(element.getAsJsonObject());
            }
        }
        return found;
    }

    /** The first element of the named seed array whose field equals value, or null. */
    public JsonObject find(String array, String field, String value) {
        List<JsonObject> found = where(array, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    public static JsonArray array(Collection<? extends JsonElement> elements) {
        JsonArray array = new JsonArray();
        elements.forEach(array::add);
        return array;
    }

    /** The part of the list from index first up to (not including) last that the body asks for; all when it asks none. */
    public static <T> List<T> page(List<T> list, JsonObject body) {
        int first = Math.min(body.has("first") ? body.get("first").getAsInt() : 0, list.size());
        int last = Math.min(body.has("last") ? body.get("last").getAsInt() : list.size(), list.size());
        return list.subList(first, Math.max(first, last));
    }

    public static String text(JsonObject object, String field) {
        return object == null || !object.has(field) || object.get(field).isJsonNull() ? "" : object.get(field).getAsString();
    }

    /** Whether text holds search, case aside and with dotted and dotless i taken as one letter; null is empty. */
    public static boolean contains(String text, String search) {
        return fold(text).contains(fold(search));
    }

    private static String fold(String text) {
        return text == null ? "" : text.toUpperCase(TR).replace('İ', 'I');
    }

    public static LocalDateTime date(JsonObject object, String field) {
        return LocalDateTime.parse(text(object, field), DATE);
    }

    /** Great-circle distance in km. */
    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The next id of the named seed array: prefix and its size plus one. */
    public String newId(String array, String prefix) {
        return prefix + (data.getAsJsonArray(array).size() + 1);
    }

    /** Stores bytes as a file that /image serves again, and returns its id. */
    public String storeFile(byte[] bytes, String contentType, String fileName) {
        JsonObject file = new JsonObject();
        file.addProperty("id", newId("files", "F"));
        file.addProperty("contentType", contentType);
        file.addProperty("fileName", fileName);
        file.addProperty("base64", Base64.getEncoder().encodeToString(bytes));
        data.getAsJsonArray("files").add(file);
        return text(file, "id");
    }

    /** The user as the app sees it: no password, the company object in place of its id. */
    public JsonObject userView(JsonObject user) {
        JsonObject view = user.deepCopy();
        view.remove("password");
        view.add("company", find("companies", "id", text(user, "companyId")));
        return view;
    }

    // ---- endpoints ----

    /** POST {userName, password, ipAddress, notifyId}: the user's JSON, or an error. */
    private Reply login(Request request) {
        JsonObject body = request.json();
        JsonObject user = find("users", "userName", text(body, "userName"));
        if (user == null || !text(user, "password").equals(text(body, "password"))) {
            return error("Kullanıcı adı veya şifre hatalı!");
        }
        user.addProperty("ipAddress", text(body, "ipAddress"));
        return ok(userView(user));
    }

    /**
     * A file: a user's profile photo ({profile, userId}), a vehicle's photo ({carimage, vehid}) or
     * a file by its id ({calldetail, docId}).
     */
    private Reply image(Request request) {
        JsonObject body = request.json();
        if (body.has("profile")) {
            return file(text(find("users", "userId", text(body, "userId")), "imageId"));
        }
        return file(body.has("carimage") ? text(find("vehicles", "id", text(body, "vehid")), "imageId") : text(body, "docId"));
    }

    /** The stored bytes of a file, with its Content-Type and Content-Disposition file name. */
    public Reply file(String fileId) {
        JsonObject file = find("files", "id", fileId);
        if (file == null) {
            return new Reply(404, "text/plain", "no file " + fileId);
        }
        Reply reply = new Reply(200, text(file, "contentType"), Base64.getDecoder().decode(text(file, "base64")));
        reply.headers.put("Content-Disposition", "attachment; filename=\"" + text(file, "fileName") + "\"");
        return reply;
    }

    /** Starts the server alone: [port] [seed file]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path seed = Paths.get(args.length > 1 ? args[1] : "stubs/backend/seed.json");
        System.out.println("B2D backend replacement on http://127.0.0.1:" + new BackendServer(seed).start(port));
    }

    /** What an endpoint answers. */
    public static class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public Reply(int status, String contentType, String body) {
            this(status, contentType, body.getBytes(StandardCharsets.UTF_8));
        }
    }

}
