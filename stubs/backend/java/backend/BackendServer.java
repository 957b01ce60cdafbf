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
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BackendServer {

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
        JsonObject body = new JsonObject();
        body.addProperty("hasError", hasError);
        body.addProperty("message", message);
        body.addProperty("data", data);
        return new Reply(200, "application/json; charset=utf-8", body.toString());
    }

    /** The first element of the named seed array whose field equals value, or null. */
    public JsonObject find(String array, String field, String value) {
        for (JsonElement element : data.getAsJsonArray(array)) {
            JsonObject object = element.getAsJsonObject();
            if (object.has(field) && !object.get(field).isJsonNull() && object.get(field).getAsString().equals(value)) {
                return object;
            }
        }
        return null;
    }

    public static String text(JsonObject object, String field) {
        return object == null || !object.has(field) || object.get(field).isJsonNull() ? "" : object.get(field).getAsString();
    }

    /** Stores bytes as a file that /image serves again, and returns its id. */
    public String storeFile(byte[] bytes, String contentType, String fileName) {
        JsonArray files = data.getAsJsonArray("files");
        JsonObject file = new JsonObject();
        String id = "F" + (files.size() + 1);
        file.addProperty("id", id);
        file.addProperty("contentType", contentType);
        file.addProperty("fileName", fileName);
        file.addProperty("base64", Base64.getEncoder().encodeToString(bytes));
        files.add(file);
        return id;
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
     * The stored bytes of a file, with its Content-Type and Content-Disposition file name: a
     * user's profile photo ({profile, userId}), a vehicle's photo ({carimage, vehid}) or a file by
     * its id ({calldetail, docId}).
     */
    private Reply image(Request request) {
        JsonObject body = request.json();
        String fileId;
        if (body.has("profile")) {
            fileId = text(find("users", "userId", text(body, "userId")), "imageId");
        } else if (body.has("carimage")) {
            fileId = text(find("vehicles", "id", text(body, "vehid")), "imageId");
        } else {
            fileId = text(body, "docId");
        }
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
