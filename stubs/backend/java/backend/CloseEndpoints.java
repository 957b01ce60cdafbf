/*
 * Part of the backend stand-in (see BackendServer): closing a call, on the seed arrays
 * statusDetails, fixings, categoryProducts, materials, oldSeals, controls and closes (the saved
 * close of each call), with its photos and report stored as files; and Google's Distance Matrix,
 * answered from the two coordinates (great-circle distance, a duration at 50 km/h).
 */
package backend;

import static backend.BackendServer.TR;
import static backend.BackendServer.array;
import static backend.BackendServer.contains;
import static backend.BackendServer.distanceKm;
import static backend.BackendServer.error;
import static backend.BackendServer.json;
import static backend.BackendServer.ok;
import static backend.BackendServer.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class CloseEndpoints {

    public static void register(BackendServer server) {
        // The ids given to the used spare parts and services of saved closes.
        AtomicInteger materialIds = new AtomicInteger();
        // {companyId, statu, operationType}: the result details of the status, those of one
        // operation type only for it.
        server.route("statusonucdetail", request -> {
            JsonObject body = request.json();
            JsonArray details = new JsonArray();
            for (JsonObject detail : server.where("statusDetails", "statu", text(body, "statu"))) {
                if (!detail.has("operationType") || text(detail, "operationType").equals(text(body, "operationType"))) {
                    details.add(detail);
                }
            }
            return ok(details);
        });

        // {companyId, categoryid, callid}: the category's fix groups and fixes; a fix the call's
        // close holds has check "1".
        server.route("fixinglist", request -> {
            JsonObject body = request.json();
            List<String> chosen = new ArrayList<>();
            JsonObject close = server.find("closes", "callId", text(body, "callid"));
            if (close != null && close.has("fixingList")) {
                close.getAsJsonArray("fixingList").forEach(fix -> chosen.add(text(fix.getAsJsonObject(), "code")));
            }
            JsonArray fixes = new JsonArray();
            for (JsonObject fix : server.where("fixings", "categoryCode", text(body, "categoryid"))) {
                JsonObject item = fix.deepCopy();
                item.addProperty("check", chosen.contains(text(fix, "code")) ? "1" : "0");
                fixes.add(item);
            }
            return ok(fixes);
        });

        // {companyId, categoryId}: the products of the service category.
        server.route("productlist", request -> ok(array(server.where("categoryProducts", "categoryCode", text(request.json(), "categoryId")))));

        // {companyId, itemId: product code, itemType: M1 spare parts / S1 services, searchValue}:
        // those whose name holds the search text.
        server.route("materiallist", request -> {
            JsonObject body = request.json();
            JsonArray found = new JsonArray();
            for (JsonObject material : server.where("materials", "forProduct", text(body, "itemId"))) {
                if (text(material, "type").equals(text(body, "itemType")) && contains(text(material, "productName"), text(body, "searchValue"))) {
                    found.add(material);
                }
            }
            return ok(found);
        });

        // {callid}: the seals on the call's station.
        server.route("oldseallist", request -> {
            JsonObject call = server.find("calls", "callId", text(request.json(), "callid"));
            return call == null ? error("Çağrı bulunamadı.") : ok(array(server.where("oldSeals", "customerId", text(call, "customerId"))));
        });

        // {categoryId, operationCode}: the controls of the category for the operation, none done.
        server.route("definelist", request -> {
            JsonObject body = request.json();
            JsonArray controls = new JsonArray();
            for (JsonObject control : server.where("controls", "categoryCode", text(body, "categoryId"))) {
                if (text(control, "operationCode").equals(text(body, "operationCode"))) {
                    JsonObject item = new JsonObject();
                    item.addProperty("code", text(control, "code"));
                    item.addProperty("name", text(control, "name"));
                    item.addProperty("id", "0");
                    controls.add(item);
                }
            }
            return ok(controls);
        });

        // multipart {image_N, totalImage, callId, assignId, removedImages}: the call's photos.
        server.route("justimage", request -> {
            Map<String, Request.Part> parts = request.parts();
            JsonObject call = server.find("calls", "callId", parts.get("callId").text());
            if (call == null) {
                return error("Çağrı bulunamadı.");
            }
            JsonArray ids = new JsonArray();
            storeImages(server, call, parts, ids);
            return ok(ids);
        });

        // multipart {image_N, totalImage, closecall, doc, removedImages, removedMatServList}:
        // the close saved for the call, whose status it sets; its photos and report stored. It
        // replaces the saved close, so the lines removedMatServList names are gone with it.
        server.route("close", request -> {
            Map<String, Request.Part> parts = request.parts();
            JsonObject close = JsonParser.parseString(parts.get("closecall").text()).getAsJsonObject();
            JsonObject call = server.find("calls", "callId", text(close, "callId"));
            if (call == null) {
                return error("Çağrı bulunamadı.");
            }
            JsonArray ids = new JsonArray();
            storeImages(server, call, parts, ids);
            if (parts.containsKey("doc")) {
                Request.Part doc = parts.get("doc");
                call.addProperty("doc", server.storeFile(doc.bytes, "application/pdf", doc.fileName));
            }
            // new lines come with a reference of their own ("mat_N"): they get an id
            if (close.has("materials")) {
                for (JsonElement element : close.getAsJsonArray("materials")) {
                    JsonObject material = element.getAsJsonObject();
                    if (text(material, "id").startsWith("mat_")) {
                        String id = "UM" + materialIds.incrementAndGet();
                        ids.add(general(text(material, "id"), id));
                        material.addProperty("id", id);
                    }
                }
            }
            // the new seal takes the old one's place on the station
            JsonObject seal = close.has("sealDetail") ? close.getAsJsonObject("sealDetail") : null;
            JsonObject oldSeal = seal == null ? null : server.find("oldSeals", "id", text(seal, "id"));
            if (oldSeal != null && !text(seal, "name").isEmpty()) {
                oldSeal.addProperty("sealnumber", text(seal, "name"));
                oldSeal.addProperty("sealdate", LocalDate.now().format(DateTimeFormatter.ofPattern("dd.MM.yyyy")));
            }
            call.addProperty("statusCode", text(close, "status"));
            server.data.getAsJsonArray("closes").remove(server.find("closes", "callId", text(close, "callId")));
            server.data.getAsJsonArray("closes").add(close);
            return ok(ids);
        });

        // Distance Matrix: ?origins=lat,lng&destinations=lat,lng&key&language=tr
        server.route("json", request -> distance(request.param("origins"), request.param("destinations")));
    }

    /**
     * The close the call's close pages start from: the saved one, else one in the call's status
     * for the call's product; for a mount or demount call ({isMount: "1" or true}) with the
     * call's mount products.
     */
    static JsonObject closeOf(BackendServer server, JsonObject call, JsonObject body) {
        JsonObject saved = server.find("closes", "callId", text(call, "callId"));
        JsonObject close = saved == null ? new JsonObject() : saved.deepCopy();
        if (saved == null) {
            close.addProperty("callId", text(call, "callId"));
            close.addProperty("status", text(call, "statusCode"));
            JsonObject product = new JsonObject();
            if (call.has("product")) {
                product.addProperty("code", text(call.getAsJsonObject("product"), "id"));
                product.addProperty("serial", text(call.getAsJsonObject("product"), "serial"));
            }
            close.add("product", product);
        }
        if (Arrays.asList("1", "true").contains(text(body, "isMount")) && !close.has("mounts")) {
            close.add("mounts", call.has("mounts") ? call.get("mounts").deepCopy() : new JsonArray());
        }
        return close;
    }

    /** Stores the parts image_0 .. image_(totalImage-1) as the call's photos, drops removedImages, and answers {name: image_N, id}. */
    private static void storeImages(BackendServer server, JsonObject call, Map<String, Request.Part> parts, JsonArray ids) {
        List<String> images = new ArrayList<>();
        List<String> removed = parts.containsKey("removedImages") ? Arrays.asList(parts.get("removedImages").text().split(",")) : List.of();
        for (String id : text(call, "images").split(",")) {
            if (!id.isEmpty() && !removed.contains(id)) {
                images.add(id);
            }
        }
        int total = Integer.parseInt(parts.get("totalImage").text());
        for (int i = 0; i < total; i++) {
            Request.Part image = parts.get("image_" + i);
            String id = server.storeFile(image.bytes, "image/jpeg", image.fileName);
            images.add(id);
            ids.add(general("image_" + i, id));
        }
        call.addProperty("images", String.join(",", images));
    }

    private static JsonObject general(String name, String id) {
        JsonObject general = new JsonObject();
        general.addProperty("name", name);
        general.addProperty("id", id);
        return general;
    }

    /** One origin, one destination: one row with one element, OK unless a coordinate cannot be read. */
    static BackendServer.Reply distance(String origins, String destinations) {
        JsonObject answer = new JsonObject();
        if (origins == null || destinations == null) {
            answer.addProperty("status", "INVALID_REQUEST");
            return json(answer);
        }
        answer.addProperty("status", "OK");
        JsonObject element = new JsonObject();
        double[] from = coordinates(origins);
        double[] to = coordinates(destinations);
        if (from == null || to == null) {
            element.addProperty("status", "NOT_FOUND");
        } else {
            double km = distanceKm(from[0], from[1], to[0], to[1]);
            long minutes = Math.max(1, Math.round(km / 50 * 60));
            element.addProperty("status", "OK");
            element.add("distance", textValue(String.format(TR, km < 10 ? "%.1f km" : "%.0f km", km), Math.round(km * 1000)));
            element.add("duration", textValue(minutes < 60 ? minutes + " dakika" : minutes / 60 + " saat " + minutes % 60 + " dakika", minutes * 60));
        }
        JsonArray elements = new JsonArray();
        elements.add(element);
        JsonObject row = new JsonObject();
        row.add("elements", elements);
        JsonArray rows = new JsonArray();
        rows.add(row);
        answer.add("rows", rows);
        return json(answer);
    }

    private static double[] coordinates(String text) {
        String[] parts = text.split(",");
        try {
            return parts.length == 2 ? new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static JsonObject textValue(String text, long value) {
        JsonObject object = new JsonObject();
        object.addProperty("text", text);
        object.addProperty("value", value);
        return object;
    }
}
