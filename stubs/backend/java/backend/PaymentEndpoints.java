/*
 * Part of the backend stand-in (see BackendServer): the card payment endpoints, on the seed's
 * payers, orders, cardBins and payments. The bank behind /payment is a billing service: this
 * stand-in takes no money and the bank declines every payment, unless a test has called
 * approveNextPayment; the approved one goes through the 3-D Secure page to /result.
 */
package backend;

import static backend.BackendServer.DATE;
import static backend.BackendServer.array;
import static backend.BackendServer.contains;
import static backend.BackendServer.date;
import static backend.BackendServer.error;
import static backend.BackendServer.general;
import static backend.BackendServer.ok;
import static backend.BackendServer.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class PaymentEndpoints {

    public static final String RESULT_PAGE = "https://portal.example/b2dresources/mobile/result";

    public static void register(BackendServer server) {
        // seed payments give their date as days before the server's start
        for (JsonElement element : server.data.getAsJsonArray("payments")) {
            JsonObject payment = element.getAsJsonObject();
            if (payment.has("daysAgo")) {
                payment.addProperty("date", LocalDateTime.now().minusDays(payment.remove("daysAgo").getAsInt()).format(DATE));
            }
        }
        server.route("opportunitycustresp", request -> payers(server, request.json()));
        server.route("checkcustomer", request -> checkCustomer(server, request.json()));
        server.route("customerorderlist", request -> orders(server, request.json()));
        server.route("installment", request -> installment(server, request.json()));
        server.route("payment", request -> payment(server, request.json()));
        server.route("result", request -> result(server, request.param("transId")));
        server.route("paymentOperation", request -> receipt(server, request.json()));
        server.route("payoutmail", request -> paymentLink(server, request.json(), "mail", "mailAdress", ".+@.+\\..+"));
        server.route("payoutsms", request -> paymentLink(server, request.json(), "sms", "telefonNumber", "905[0-9]{9}"));
        server.route("paymentlist", request -> paymentList(server, request.json()));
    }

    /** For tests only: the bank approves the next payment (after its 3-D Secure page). */
    public static void approveNextPayment(BackendServer server) {
        server.data.addProperty("approveNextPayment", true);
    }

    /** The user's own company or one of its payers, by id. */
    private static JsonObject payer(BackendServer server, String id) {
        JsonObject company = server.find("companies", "id", id);
        return company != null ? company : server.find("payers", "id", id);
    }

    /** {companyCode, filter}: the payers of the company whose name, code or account has the filter. */
    private static BackendServer.Reply payers(BackendServer server, JsonObject body) {
        return search(server, "payers", payer -> text(payer, "companyCode"), text(body, "companyCode"), text(body, "filter"), "name", "code", "actcode");
    }

    /** {fnmId}: the payer's accounting account in message, or "-1" when it has none. */
    private static BackendServer.Reply checkCustomer(BackendServer server, JsonObject body) {
        String account = text(payer(server, text(body, "fnmId")), "actcode");
        return general(false, account.isEmpty() ? "-1" : account, null);
    }

    /** {fnmId, filter}: the payer's orders whose serial or description has the filter. */
    private static BackendServer.Reply orders(BackendServer server, JsonObject body) {
        return search(server, "orders", order -> text(order.getAsJsonObject("customer"), "id"), text(body, "fnmId"), text(body, "filter"), "documentSerial", "desc", "description");
    }

    /** The elements of the seed array that belong to owner and have the filter in one of the fields. */
    private static BackendServer.Reply search(BackendServer server, String array, Function<JsonObject, String> ownerOf, String owner, String filter, String... fields) {
        JsonArray answer = new JsonArray();
        for (JsonElement element : server.data.getAsJsonArray(array)) {
            JsonObject item = element.getAsJsonObject();
            StringBuilder searched = new StringBuilder();
            for (String field : fields) {
                searched.append(text(item, field)).append(' ');
            }
            if (ownerOf.apply(item).equals(owner) && contains(searched.toString(), filter)) {
                answer.add(item);
            }
        }
        return ok(answer);
    }

    /** {cardnumber: the first six digits}: the card's organisation and installment options. */
    private static BackendServer.Reply installment(BackendServer server, JsonObject body) {
        JsonObject bin = server.find("cardBins", "bin", text(body, "cardnumber"));
        if (bin == null) {
            return error("Kart bilgisi bulunamadı.");
        }
        JsonObject cardInfo = new JsonObject();
        cardInfo.addProperty("cardOrganization", text(bin, "cardOrganization"));
        JsonArray installments = new JsonArray();
        installments.add("Tek Çekim");
        for (int count = 2; count <= bin.get("maxInstallment").getAsInt(); count++) {
            installments.add(count + " Taksit");
        }
        cardInfo.add("installments", installments);
        return general(false, "SUCCESS_GET_CARD_INFO", cardInfo.toString());
    }

    /**
     * The card payment. It is logged; the bank declines it unless a test approved it, and then
     * the answer is the 3-D Secure page, which leads to /result.
     */
    private static BackendServer.Reply payment(BackendServer server, JsonObject body) {
        JsonArray payments = server.data.getAsJsonArray("payments");
        String digits = text(body, "cardnumber").replace(" ", "");
        LocalDateTime now = LocalDateTime.now();
        JsonObject payment = new JsonObject();
        payment.addProperty("transId", "T" + now.format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%03d", payments.size() + 1));
        payment.addProperty("orderId", "ORD" + System.currentTimeMillis());
        payment.addProperty("date", now.format(DATE));
        payment.addProperty("fname", text(payer(server, text(body, "companyid")), "name"));
        payment.addProperty("amount", text(body, "amount"));
        payment.addProperty("desc", text(body, "desc"));
        payment.addProperty("cardNumber", digits.length() == 16 ? digits.substring(0, 4) + " " + digits.substring(4, 6) + "** **** " + digits.substring(12) : "");
        payment.addProperty("installment", text(body, "installment"));
        payment.addProperty("storeType", "3d");
        for (String field : new String[]{"companyid", "userid", "companycode", "docId", "cardOrganization"}) {
            payment.addProperty(field, text(body, field));
        }
        payment.addProperty("cardName", text(body, "namesurname"));
        boolean approved = server.data.remove("approveNextPayment") != null && server.find("cardBins", "bin", digits.length() == 16 ? digits.substring(0, 6) : "") != null;
        payment.addProperty("awaiting3D", approved);
        payment.addProperty("responseMsg", approved ? "3D Secure doğrulaması bekleniyor" : "Declined");
        payment.addProperty("returnCode", approved ? "" : "05");
        payments.add(payment);

        JsonObject result = new JsonObject();
        result.addProperty("hasError", !approved);
        if (approved) {
            result.addProperty("message", "FORWARD_3D_SECURITY");
            result.addProperty("htmlContent", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>3D Secure</title></head>"
                    + "<body onload=\"document.forms[0].submit()\"><p>Bankanızın 3D Secure sayfasına yönlendiriliyorsunuz...</p>"
                    + "<form method=\"post\" action=\"" + RESULT_PAGE + "?transId=" + text(payment, "transId") + "\"></form></body></html>");
            result.add("paymentResponse", paymentResponse(payment, "ODEME_BASARISIZ", "3D Secure doğrulaması tamamlanmadı."));
        } else {
            result.addProperty("message", "Ödeme banka tarafından onaylanmadı.");
            result.add("paymentResponse", paymentResponse(payment, "ODEME_BASARISIZ", "Ödeme banka tarafından onaylanmadı."));
        }
        return ok(result);
    }

    /** The PaymentResponse of a logged payment. */
    private static JsonObject paymentResponse(JsonObject payment, String status, String errorMsg) {
        JsonObject response = new JsonObject();
        response.addProperty("hasError", !status.equals("ODEME_BASARILI"));
        response.addProperty("errorMsg", errorMsg);
        response.addProperty("responseMsg", text(payment, "awaiting3D").equals("true") ? null : text(payment, "responseMsg"));
        response.addProperty("paymentStatus", status);
        for (String field : new String[]{"amount", "date", "transId", "cardName", "cardOrganization", "installment"}) {
            response.addProperty(field, text(payment, field));
        }
        response.addProperty("orderid", text(payment, "orderId"));
        response.addProperty("cardMaskedNumber", text(payment, "cardNumber"));
        response.addProperty("customerName", text(payment, "fname"));
        response.addProperty("customerId", text(payment, "companyid"));
        response.addProperty("responseCode", text(payment, "returnCode"));
        response.addProperty("dateFormat", date(payment, "date").format(DateTimeFormatter.ofPattern("dd.MM.yyyy")));
        response.addProperty("hoursFormat", date(payment, "date").format(DateTimeFormatter.ofPattern("HH:mm")));
        return response;
    }

    /**
     * The page the bank returns to after 3-D Secure: the payment is approved, and the page holds
     * its PaymentResponse JSON in the element with id jsonObject.
     */
    private static BackendServer.Reply result(BackendServer server, String transId) {
        JsonObject payment = server.find("payments", "transId", String.valueOf(transId));
        JsonObject response;
        if (payment == null) {
            response = new JsonObject();
            response.addProperty("hasError", true);
            response.addProperty("paymentStatus", "ODEME_BASARISIZ");
            response.addProperty("errorMsg", "İşlem bulunamadı.");
        } else {
            if (text(payment, "awaiting3D").equals("true")) {
                payment.addProperty("awaiting3D", false);
                payment.addProperty("responseMsg", "Approved");
                payment.addProperty("returnCode", "00");
            }
            boolean approved = text(payment, "responseMsg").equals("Approved");
            response = paymentResponse(payment, approved ? "ODEME_BASARILI" : "ODEME_BASARISIZ", approved ? null : "Ödeme banka tarafından onaylanmadı.");
        }
        String json = response.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return new BackendServer.Reply(200, "text/html; charset=utf-8",
                "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><div id=\"jsonObject\">" + json + "</div></body></html>");
    }

    /** {transId, docId...}: the receipt of an approved payment. */
    private static BackendServer.Reply receipt(BackendServer server, JsonObject body) {
        JsonObject payment = server.find("payments", "transId", text(body, "transId"));
        if (payment == null || !text(payment, "responseMsg").equals("Approved")) {
            return error("Onaylı ödeme bulunamadı, dekont oluşturulamadı.");
        }
        payment.addProperty("receipt", true);
        payment.addProperty("docId", text(body, "docId"));
        return general(false, "RECEIPT_CREATED", null);
    }

    /** A payment link sent to the payer by mail or SMS: logged under paymentLinks. */
    private static BackendServer.Reply paymentLink(BackendServer server, JsonObject body, String channel, String field, String pattern) {
        if (payer(server, text(body, "fnmId")) == null || !text(body, field).matches(pattern)) {
            return error("Ödeme linki gönderilemedi.");
        }
        JsonObject link = new JsonObject();
        link.addProperty("channel", channel);
        link.addProperty("to", text(body, field));
        link.addProperty("fnmId", text(body, "fnmId"));
        link.addProperty("senderId", text(body, "senderId"));
        link.addProperty("date", LocalDateTime.now().format(DATE));
        server.data.getAsJsonArray("paymentLinks").add(link);
        return general(false, "Ödeme linki gönderildi.", null);
    }

    /**
     * {companyid, userid, datetype (0 today, 1 this week, 2 this month, 3 this year), listtype
     * (0 all, 1 approved)}: the user's payments for the company, newest first.
     */
    private static BackendServer.Reply paymentList(BackendServer server, JsonObject body) {
        LocalDate today = LocalDate.now();
        // the week runs Monday to Sunday
        LocalDate from = new LocalDate[]{today, today.with(DayOfWeek.MONDAY), today.withDayOfMonth(1), today.withDayOfYear(1)}[body.get("datetype").getAsInt()];
        String companyCode = text(server.find("companies", "id", text(body, "companyid")), "code");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject payment : server.where("payments", "userid", text(body, "userid"))) {
            if (text(payment, "companycode").equals(companyCode) && !date(payment, "date").toLocalDate().isBefore(from)
                    && (body.get("listtype").getAsInt() == 0 || text(payment, "responseMsg").equals("Approved"))) {
                found.add(payment);
            }
        }
        found.sort((a, b) -> text(b, "date").compareTo(text(a, "date")));
        return ok(array(found));
    }
}
