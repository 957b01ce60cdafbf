/*
 * Part of the backend stand-in (see BackendServer): the catalogue, documents, notifications,
 * profile, specialities and warranty endpoints, working on the seed arrays catalogs,
 * catalogGroups, products, documents, notifications, specialities, warranties, users and files.
 */
package backend;

import static backend.BackendServer.error;
import static backend.BackendServer.ok;
import static backend.BackendServer.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class InfoEndpoints {

    private static final Locale TR = new Locale("tr");
    private static final String[] PROFILE_FIELDS = {"title", "birthDate", "email", "phone", "address", "county", "gender"};

    public static void register(BackendServer server) {
        // {companyId}: the company's catalogues.
        server.route("cataloglist", request -> ok(where(server, "catalogs", "companyId", text(request.json(), "companyId"))));

        // {companyId, catalogCode}: the catalogue's groups; id is the parent group's code, "0" for a top group.
        server.route("cataloggrouplist", request -> {
            JsonObject body = request.json();
            if (catalog(server, body) == null) {
                return error("Katalog bulunamadı");
            }
            return ok(where(server, "catalogGroups", "catalogCode", text(body, "catalogCode")));
        });

        // {companyId, categoryCode, catalogCode, keyword, first, last}: the products of the group
        // and its subgroups whose name or code holds the keyword, from index first to last.
        server.route("catalogproductlist", request -> {
            JsonObject body = request.json();
            if (catalog(server, body) == null) {
                return error("Katalog bulunamadı");
            }
            String catalogCode = text(body, "catalogCode");
            String keyword = text(body, "keyword").toLowerCase(TR);
            List<String> groups = new ArrayList<>();
            groups.add(text(body, "categoryCode"));
            for (int i = 0; i < groups.size(); i++) {
                for (JsonElement group : where(server, "catalogGroups", "catalogCode", catalogCode)) {
                    if (text(group.getAsJsonObject(), "id").equals(groups.get(i))) {
                        groups.add(text(group.getAsJsonObject(), "code"));
                    }
                }
            }
            List<JsonElement> found = new ArrayList<>();
            for (JsonElement element : where(server, "products", "catalogCode", catalogCode)) {
                JsonObject product = element.getAsJsonObject();
                if ((groups.get(0).isEmpty() || groups.contains(text(product, "categoryCode")))
                        && (text(product, "name").toLowerCase(TR).contains(keyword) || text(product, "code").toLowerCase(TR).contains(keyword))) {
                    found.add(product);
                }
            }
            int first = Math.min(body.get("first").getAsInt(), found.size());
            int last = Math.min(body.get("last").getAsInt(), found.size());
            JsonArray page = new JsonArray();
            found.subList(first, last).forEach(page::add);
            return ok(page);
        });

        // {companyId, productCode}: one product of the company's catalogues.
        server.route("catalogproductdetail", request -> {
            JsonObject body = request.json();
            for (JsonElement product : where(server, "products", "code", text(body, "productCode"))) {
                if (text(server.find("catalogs", "code", text(product.getAsJsonObject(), "catalogCode")), "companyId").equals(text(body, "companyId"))) {
                    return ok(product);
                }
            }
            return error("Ürün bulunamadı");
        });

        // {dfc10_id}: the product image's bytes.
        server.route("productimage", request -> {
            JsonObject file = server.find("files", "id", text(request.json(), "dfc10_id"));
            if (file == null) {
                return new BackendServer.Reply(404, "text/plain", "no image");
            }
            return new BackendServer.Reply(200, text(file, "contentType"), Base64.getDecoder().decode(text(file, "base64")));
        });

        // {}: every form document; its id is the file id /image serves.
        server.route("formdocumentlist", request -> ok(server.data.getAsJsonArray("documents")));

        // {userId}: the user's notifications.
        server.route("notificationlist", request -> ok(where(server, "notifications", "userId", text(request.json(), "userId"))));

        // {ntfid}: the ids of the notification's attached files.
        server.route("notificationdoclist", request -> {
            JsonObject notification = server.find("notifications", "id", text(request.json(), "ntfid"));
            return notification == null ? error("Duyuru bulunamadı") : ok(notification.get("docs"));
        });

        // {userId, companyId, ntf01Id}: marks the user's notification read.
        server.route("readnotification", request -> {
            JsonObject body = request.json();
            JsonObject notification = server.find("notifications", "id", text(body, "ntf01Id"));
            JsonObject user = server.find("users", "userId", text(body, "userId"));
            if (notification == null || user == null || !text(notification, "userId").equals(text(user, "userId"))
                    || !text(user, "companyId").equals(text(body, "companyId"))) {
                return error("Duyuru bulunamadı");
            }
            notification.addProperty("hasread", "1");
            return ok(null);
        });

        // {id}: the user's profile; multipart {userdata, image}: saves the profile fields and photo.
        server.route("profile", request -> {
            if (!request.contentType.startsWith("multipart/")) {
                JsonObject user = server.find("users", "userId", text(request.json(), "id"));
                return user == null ? error("Kullanıcı bulunamadı") : ok(server.userView(user));
            }
            Map<String, Request.Part> parts = request.parts();
            JsonObject data = JsonParser.parseString(parts.get("userdata").text()).getAsJsonObject();
            JsonObject user = server.find("users", "userId", text(data, "userId"));
            JsonObject reply = new JsonObject();
            reply.add("info", general(user == null ? "Kullanıcı bulunamadı" : null));
            reply.add("image", general(null));
            if (user != null) {
                for (String field : PROFILE_FIELDS) {
                    if (data.has(field)) {
                        user.add(field, data.get(field));
                    }
                }
                Request.Part image = parts.get("image");
                if (image != null) {
                    user.addProperty("imageId", server.storeFile(image.bytes, image.contentType, image.fileName));
                    user.addProperty("imageExist", true);
                }
            }
            return new BackendServer.Reply(200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        });

        // {fnm00Id}: the user's specialities.
        server.route("specialitylist", request -> ok(where(server, "specialities", "userId", text(request.json(), "fnm00Id"))));

        // {procode, compcode}: the product's warranty, with day = days left (negative when past).
        server.route("warranty", request -> {
            JsonObject body = request.json();
            for (JsonElement element : where(server, "warranties", "itemCode", text(body, "procode"))) {
                JsonObject warranty = element.getAsJsonObject().deepCopy();
                if (text(warranty, "compCode").equals(text(body, "compcode"))) {
                    LocalDate end = LocalDate.parse(text(warranty, "wend").substring(0, 10));
                    warranty.addProperty("day", String.valueOf(ChronoUnit.DAYS.between(LocalDate.now(), end)));
                    return ok(warranty);
                }
            }
            return error("Ürün bulunamadı");
        });
    }

    /** The elements of the seed array whose field equals value. */
    private static JsonArray where(BackendServer server, String array, String field, String value) {
        JsonArray found = new JsonArray();
        for (JsonElement element : server.data.getAsJsonArray(array)) {
            if (text(element.getAsJsonObject(), field).equals(value)) {
                found.add(element);
            }
        }
        return found;
    }

    /** The catalogue {catalogCode} of the company {companyId}, or null. */
    private static JsonObject catalog(BackendServer server, JsonObject body) {
        for (JsonElement catalog : where(server, "catalogs", "code", text(body, "catalogCode"))) {
            if (text(catalog.getAsJsonObject(), "companyId").equals(text(body, "companyId"))) {
                return catalog.getAsJsonObject();
            }
        }
        return null;
    }

    /** A GeneralResponse object: an error with the message, or success when it is null. */
    private static JsonObject general(String errorMessage) {
        JsonObject response = new JsonObject();
        response.addProperty("hasError", errorMessage != null);
        response.addProperty("message", errorMessage == null ? "" : errorMessage);
        return response;
    }
}
