/*
 * Part of the backend stand-in (see BackendServer): the home counts, the call list, map and detail,
 * assigning a call and its helpers, and vehicle tracking, on the seed's calls, customers, persons,
 * vehicles and track points. Seed calls give their dates as days from the server's start
 * (openedDaysAgo, planInDays), so the new, delayed and today's lists hold calls whenever it runs.
 */
package backend;

import static backend.BackendServer.DATE;
import static backend.BackendServer.array;
import static backend.BackendServer.contains;
import static backend.BackendServer.date;
import static backend.BackendServer.distanceKm;
import static backend.BackendServer.error;
import static backend.BackendServer.ok;
import static backend.BackendServer.page;
import static backend.BackendServer.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CallEndpoints {

    /** The format of dates the app sends (targetDate, sdate, edate). */
    static final DateTimeFormatter FORM_DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");
    static final Map<String, String> STATUS = Map.of("B", "Serviste", "C", "Beklemede", "H_B", "Serviste Çözüldü",
            "T", "Sonuçlandırıldı", "H_C", "Serviste İptal Edildi", "Z", "İptal Edildi");
    /** DashInfo's count per operation type: arıza (reasonCount) and bakım (talepCount) included. */
    static final Map<String, String> TYPE_COUNTS = Map.of("reasonCount", "A", "montajCount", "B", "demontajCount", "C",
            "talepCount", "D", "sahaDenetimiCount", "E", "sikayetCount", "F", "dofCount", "G");

    public static void register(BackendServer server) {
        LocalDateTime now = LocalDateTime.now().withNano(0);
        for (JsonElement element : server.data.getAsJsonArray("calls")) {
            JsonObject call = element.getAsJsonObject();
            if (call.has("openedDaysAgo")) {
                call.addProperty("date", now.minusDays(call.remove("openedDaysAgo").getAsInt()).format(DATE));
            }
            if (call.has("planInDays")) {
                // planned for the end of that day; a seeded assignment is due then too
                String plan = now.toLocalDate().plusDays(call.remove("planInDays").getAsInt()).atTime(LocalTime.MAX).format(DATE);
                call.addProperty("plandate", plan);
                if (!text(call, "assignId").isEmpty()) {
                    call.addProperty("targetDate", plan);
                    call.addProperty("assignDate", call.get("date").getAsString());
                }
            }
        }
        server.route("dash", request -> ok(dash(server, request.json())));
        server.route("assigncount", request -> ok(assignCounts(server, text(request.json(), "companyId"))));
        server.route("calls", request -> ok(listHolder(server, request.json())));
        server.route("callocs", request -> ok(views(server, matching(server, request.json()))));
        server.route("call", request -> detail(server, request.json()));
        server.route("personels", request -> ok(personels(server, request.json())));
        server.route("vehiclelist", request -> ok(vehicleList(server, text(request.json(), "companyId"))));
        server.route("assign", request -> assign(server, request.json()));
        server.route("savehelperlist", request -> setHelpers(server, request.json()));
        server.route("delhelper", request -> setHelpers(server, request.json()));
        server.route("vehicles", request -> ok(array(server.where("vehicles", "companyId", text(request.json(), "fnmid")))));
        server.route("directions", request -> directions(server, request.json()));
    }

    private static boolean given(JsonObject filter, String field) {
        return !text(filter, field).isEmpty();
    }

    private static boolean differs(JsonObject filter, String field, String value) {
        return given(filter, field) && !text(filter, field).equals(value);
    }

    /** The seed calls that pass every filter the app sent; a flag filter is on when it is "1". */
    static List<JsonObject> matching(BackendServer server, JsonObject filter) {
        LocalDateTime now = LocalDateTime.now();
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : server.data.getAsJsonArray("calls")) {
            JsonObject call = element.getAsJsonObject();
            JsonObject customer = server.find("customers", "id", text(call, "customerId"));
            if (differs(filter, "companyId", text(call, "companyId"))
                    || differs(filter, "assignId", text(call, "assignId"))
                    || differs(filter, "accId", text(call, "customerId"))
                    || differs(filter, "statusCode", text(call, "statusCode"))
                    || differs(filter, "callType", text(call.getAsJsonObject("operationType"), "code"))
                    || !contains(text(customer, "name"), text(filter, "customerName"))
                    || "1".equals(text(filter, "newCall")) && date(call, "date").isBefore(now.minusDays(1))
                    || "1".equals(text(filter, "notAssign")) && given(call, "assignId")
                    || "1".equals(text(filter, "delayedCall")) && !date(call, "plandate").isBefore(now)
                    || "1".equals(text(filter, "nowCloseCall")) && !date(call, "plandate").toLocalDate().equals(now.toLocalDate())) {
                continue;
            }
            found.add(call);
        }
        return found;
    }

    /** A call as the app reads it: the customer's name, place, contact and service details joined in. */
    static JsonObject view(BackendServer server, JsonObject call) {
        JsonObject view = call.deepCopy();
        JsonObject customer = server.find("customers", "id", text(call, "customerId"));
        view.addProperty("customerName", text(customer, "name"));
        view.addProperty("srvyer", text(customer, "name"));
        view.addProperty("address", text(customer, "address"));
        view.addProperty("city", text(customer, "city"));
        view.addProperty("county", text(customer, "county"));
        view.addProperty("status", STATUS.get(text(call, "statusCode")));
        view.add("cusResponsible", customer.get("responsible"));
        JsonObject service = customer.deepCopy();
        JsonObject company = server.find("companies", "id", text(call, "companyId"));
        if (given(customer, "lat") && company != null) {
            service.addProperty("distance", String.format(Locale.ROOT, "%.1f", distanceKm(
                    Double.parseDouble(text(company, "lat")), Double.parseDouble(text(company, "lng")),
                    Double.parseDouble(text(customer, "lat")), Double.parseDouble(text(customer, "lng")))));
        }
        view.add("service", service);
        if (call.has("mProductList")) {
            // a mount call's product line names all its products, ';' between them
            JsonObject product = new JsonObject();
            List<String> names = new ArrayList<>();
            call.getAsJsonArray("mProductList").forEach(name -> names.add(name.getAsString()));
            product.addProperty("name", String.join(";", names));
            view.add("product", product);
        }
        return view;
    }

    private static JsonArray views(BackendServer server, List<JsonObject> calls) {
        JsonArray array = new JsonArray();
        calls.forEach(call -> array.add(view(server, call)));
        return array;
    }

    /** ListHolder {rowCount, theList}: the calls from index first up to (not including) last. */
    private static JsonObject listHolder(BackendServer server, JsonObject filter) {
        List<JsonObject> calls = matching(server, filter);
        JsonObject holder = new JsonObject();
        holder.addProperty("rowCount", calls.size());
        holder.add("theList", views(server, page(calls, filter)));
        return holder;
    }

    /** DashInfo: the number of calls each home card's list shows (those in service, status B). */
    private static JsonObject dash(BackendServer server, JsonObject who) {
        JsonObject info = new JsonObject();
        String[][] flags = {{"newCallCount", "newCall"}, {"notAsignCount", "notAssign"}, {"delayedCount", "delayedCall"}, {"nowClose", "nowCloseCall"}};
        for (String[] flag : flags) {
            info.addProperty(flag[0], inService(server, who, flag[1], "1"));
        }
        TYPE_COUNTS.forEach((count, type) -> info.addProperty(count, inService(server, who, "callType", type)));
        return info;
    }

    /** How many calls in service (status B) pass who's filters and field = value. */
    private static String inService(BackendServer server, JsonObject who, String field, String value) {
        JsonObject filter = who.deepCopy();
        filter.addProperty("statusCode", "B");
        filter.addProperty(field, value);
        return String.valueOf(matching(server, filter).size());
    }

    /** AssignCount per person of the company: calls in service assigned to them, and their share of all such. */
    private static JsonArray assignCounts(BackendServer server, String companyId) {
        JsonObject filter = new JsonObject();
        filter.addProperty("companyId", companyId);
        filter.addProperty("statusCode", "B");
        List<JsonObject> calls = matching(server, filter);
        long assigned = calls.stream().filter(call -> given(call, "assignId")).count();
        JsonArray counts = new JsonArray();
        for (JsonObject person : server.where("persons", "companyId", companyId)) {
            long count = calls.stream().filter(call -> text(call, "assignId").equals(text(person, "id"))).count();
            JsonObject entry = new JsonObject();
            entry.addProperty("id", text(person, "id"));
            entry.addProperty("name", text(person, "name") + " " + text(person, "surname"));
            entry.addProperty("count", String.valueOf(count));
            entry.addProperty("rate", String.valueOf(assigned == 0 ? 0 : (double) count / assigned));
            counts.add(entry);
        }
        return counts;
    }

    /** DetailResponse {call, callClose} of one call. */
    private static BackendServer.Reply detail(BackendServer server, JsonObject body) {
        JsonObject call = server.find("calls", "callId", text(body, "callId"));
        if (call == null) {
            return error("Çağrı bulunamadı.");
        }
        JsonObject detail = new JsonObject();
        detail.add("call", view(server, call));
        detail.add("callClose", CloseEndpoints.closeOf(server, call, body));
        return ok(detail);
    }

    /**
     * The company's persons: with a category, whether each may take calls of it; with a call, whether
     * each already helps on it. A person without a vehicle has an empty one.
     */
    private static JsonArray personels(BackendServer server, JsonObject body) {
        JsonObject call = server.find("calls", "callId", text(body, "callId"));
        JsonArray persons = new JsonArray();
        for (JsonObject seed : server.where("persons", "companyId", text(body, "companyId"))) {
            JsonObject person = seed.deepCopy();
            JsonObject vehicle = new JsonObject();
            vehicle.addProperty("code", text(person, "vehicleId"));
            JsonObject car = server.find("vehicles", "id", text(person, "vehicleId"));
            if (car != null) {
                vehicle.addProperty("name", text(car, "plate"));
            }
            person.add("vehicle", vehicle);
            person.addProperty("availableForAssign", person.getAsJsonArray("categories").contains(body.get("categoryId")));
            boolean helps = false;
            if (call != null) {
                for (JsonElement helper : call.getAsJsonArray("helperList")) {
                    helps |= text(helper.getAsJsonObject(), "code").equals(text(person, "id"));
                }
            }
            person.addProperty("selectPerson", helps);
            persons.add(person);
        }
        return persons;
    }

    /** The company's vehicles as {code: id, name: plate}. */
    private static JsonArray vehicleList(BackendServer server, String companyId) {
        JsonArray list = new JsonArray();
        for (JsonObject vehicle : server.where("vehicles", "companyId", companyId)) {
            JsonObject general = new JsonObject();
            general.addProperty("code", text(vehicle, "id"));
            general.addProperty("name", text(vehicle, "plate"));
            list.add(general);
        }
        return list;
    }

    /** Assigns the call to a person with a vehicle and a target date; an empty assignId removes the assignment. */
    private static BackendServer.Reply assign(BackendServer server, JsonObject body) {
        JsonObject call = server.find("calls", "callId", text(body, "callId"));
        if (call == null) {
            return error("Çağrı bulunamadı.");
        }
        if (!given(body, "assignId")) {
            call.addProperty("assignId", "");
            call.remove("assignPerson");
            call.remove("targetDate");
            call.remove("assignDate");
            call.remove("vehicleId");
            return ok(view(server, call));
        }
        JsonObject person = server.find("persons", "id", text(body, "assignId"));
        if (person == null) {
            return error("Personel bulunamadı.");
        }
        call.addProperty("assignId", text(person, "id"));
        call.addProperty("assignPerson", text(person, "name") + " " + text(person, "surname"));
        call.addProperty("targetDate", LocalDateTime.parse(text(body, "targetDate"), FORM_DATE).format(DATE));
        call.addProperty("assignDate", LocalDateTime.now().format(DATE));
        call.addProperty("vehicleId", text(body, "vehicleId"));
        return ok(view(server, call));
    }

    /** The call's helpers become the helperList sent (a JSON array as text); delhelper sends none and clears them. */
    private static BackendServer.Reply setHelpers(BackendServer server, JsonObject body) {
        JsonObject call = server.find("calls", "callId", text(body, "callId"));
        if (call == null) {
            return error("Çağrı bulunamadı.");
        }
        JsonElement helpers = JsonParser.parseString(text(body, "helperList"));
        call.add("helperList", helpers.isJsonArray() ? helpers : new JsonArray());
        return ok(view(server, call));
    }

    /** Direction {events, locations}: the vehicle's track points and events between sdate and edate. */
    private static BackendServer.Reply directions(BackendServer server, JsonObject body) {
        JsonObject vehicle = server.find("vehicles", "id", text(body, "otoid"));
        if (vehicle == null || !text(vehicle, "companyId").equals(text(body, "fnmid"))) {
            return error("Araç bulunamadı.");
        }
        LocalDateTime start = LocalDateTime.parse(text(body, "sdate"), FORM_DATE);
        LocalDateTime end = LocalDateTime.parse(text(body, "edate"), FORM_DATE).plusSeconds(59);
        JsonObject direction = new JsonObject();
        JsonArray locations = new JsonArray();
        for (JsonObject point : trackOf(server, "trackpoints", text(vehicle, "id"), start, end)) {
            locations.add(location(point));
        }
        JsonArray events = new JsonArray();
        for (JsonObject event : trackOf(server, "trackevents", text(vehicle, "id"), start, end)) {
            JsonObject trackEvent = new JsonObject();
            trackEvent.addProperty("propertyId", text(event, "propertyId"));
            trackEvent.addProperty("property", text(event, "property"));
            trackEvent.add("location", location(event));
            events.add(trackEvent);
        }
        direction.add("locations", locations);
        direction.add("events", events);
        return ok(direction);
    }

    private static List<JsonObject> trackOf(BackendServer server, String array, String vehicleId, LocalDateTime start, LocalDateTime end) {
        List<JsonObject> found = server.where(array, "vehicleId", vehicleId);
        found.removeIf(point -> date(point, "gpsTime").isBefore(start) || date(point, "gpsTime").isAfter(end));
        return found;
    }

    /** TLocation, with the time also written for reading (frmgpsTime). */
    private static JsonObject location(JsonObject point) {
        JsonObject location = point.deepCopy();
        location.remove("vehicleId");
        location.addProperty("frmgpsTime", date(point, "gpsTime").format(FORM_DATE));
        return location;
    }
}
