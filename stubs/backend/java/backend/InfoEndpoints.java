/*
 * Part of the backend stand-in (see BackendServer): the catalogue, documents, notifications,
 * profile, specialities and warranty endpoints, working on the seed arrays catalogs,
 * catalogGroups, products, documents, notifications, specialities, warranties, users and files.
 */
package backend;

import static backend.BackendServer.array;
import static backend.BackendServer.contains;
import static backend.BackendServer.date;
import static backend.BackendServer.error;
import static backend.BackendServer.json;
import static backend.BackendServer.ok;
import static backend.BackendServer.page;
import static backend.BackendServer.response;
import static backend.BackendServer.text;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InfoEndpoints {

    private static final String[] PROFILE_FIELDS = {"title", "birthDate", "email", "phone", "address", "county", "gender"};

    public static void register(BackendServer server) {
        // {companyId}: the company's catalogues.
        server.route("cataloglist", request -> ok(array(server.where("catalogs", "companyId", text(request.json(), "companyId")))));

        // {companyId, catalogCode}: the catalogue's groups; id is the parent group's code, "0" for a top group.
        server.route("cataloggrouplist", request -> {
            JsonObject body = request.json();
            if (catalog(server, body) == null) {
                return error("Katalog bulunamadı");
            }
            return ok(array(server.where("catalogGroups", "catalogCode", text(body, "catalogCode"))));
        });

        // {companyId, categoryCode, catalogCode, keyword, first, last}: the products of the group
        // and its subgroups whose name or code holds the keyword, from index first to last.
        server.route("catalogproductlist", request -> {
            JsonObject body = request.json();
            if (catalog(server, body) == null) {
                return error("Katalog bulunamadı");
            }
            String catalogCode = text(body, "catalogCode");
            String keyword = text(body, "keyword");
            List<JsonObject> catalogGroups = server.where("catalogGroups", "catalogCode", catalogCode);
            List<String> groups = new ArrayList<>();
            groups.add(text(body, "categoryCode"));
            for (int i = 0; i < groups.size(); i++) {
                for (JsonObject group : catalogGroups) {
                    if (text(group, "id").equals(groups.get(i))) {
                        groups.add(text(group, "code"));
                    }
                }
            }
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject product : server.where("products", "catalogCode", catalogCode)) {
                if ((groups.get(0).isEmpty() || groups.contains(text(product, "categoryCode")))
                        && (contains(text(product, "name"), keyword) || contains(text(product, "code"), keyword))) {
                    found.add(product);
                }
            }
            return ok(array(page(found, body)));
        });

        // {companyId, productCode}: one product of the company's catalogues.
        server.route("catalogproductdetail", request -> {
            JsonObject body = request.json();
            for (JsonObject product : server.where("products", "code", text(body, "productCode"))) {
                if (text(server.find("catalogs", "code", text(product, "catalogCode")), "companyId").equals(text(body, "companyId"))) {
                    return ok(product);
                }
            }
            return error("Ürün bulunamadı");
        });

        // {dfc10_id}: the product image's bytes.
        server.route("productimage", request -> server.file(text(request.json(), "dfc10_id")));

        // {}: every form document; its id is the file id /image serves.
        server.route("formdocumentlist", request -> ok(server.data.getAsJsonArray("documents")));

        // {userId}: the user's notifications.
        server.route("notificationlist", request -> ok(array(server.where("notifications", "userId", text(request.json(), "userId")))));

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
            reply.add("info", response(user == null, user == null ? "Kullanıcı bulunamadı" : "", null));
            reply.add("image", response(false, "", null));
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
            return json(reply);
        });

        // {fnm00Id}: the user's specialities.
        server.route("specialitylist", request -> ok(array(server.where("specialities", "userId", text(request.json(), "fnm00Id")))));

        // {procode, compcode}: the product's warranty, with day = days left (negative when past).
        server.route("warranty", request -> {
            JsonObject body = request.json();
            for (JsonObject seed : server.where("warranties", "itemCode", text(body, "procode"))) {
                JsonObject warranty = seed.deepCopy();
                if (text(warranty, "compCode").equals(text(body, "compcode"))) {
                    LocalDate end = date(warranty, "wend").toLocalDate();
                    warranty.addProperty("day", String.valueOf(ChronoUnit.DAYS.between(LocalDate.now(), end)));
                    return ok(warranty);
                }
            }
            return error("Ürün bulunamadı");
        });
    }

    /** The catalogue {catalogCode} of the company {companyId}, or null. */
    private static JsonObject catalog(BackendServer server, JsonObject body) {
        for (JsonObject catalog : server.where("catalogs", "code", text(body, "catalogCode"))) {
            if (text(catalog, "companyId").equals(text(body, "companyId"))) {
                return catalog;
            }
        }
        return null;
    }
}
