/*
 * Drives the payment screen and the payment history it opens, against a test backend, the way a
 * user would: typing one character at a time, picking rows in laid-out lists, answering dialogs,
 * and handing the 3-D Secure WebView the page the backend serves. Every test starts logged in as
 * "ahmet" with the payment screen opened from the drawer. Helpers at the end fill the card and
 * amount, pay through the approval dialog up to the 3-D Secure page, and fetch the result
 * fragment. Checks read the screen's views and toasts and the server's recorded requests and data.
 * PrintRecorder takes over PrintManager.print so a receipt's print job can be laid out and written
 * in the test.
 */
package valvotec.b2d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.callclose.PaymentFragment;
import app.callclose.PaymentListFragment;
import backend.BackendServer;
import backend.PaymentEndpoints;
import im.delight.android.webview.AdvancedWebView;
import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

@RunWith(RobolectricTestRunner.class)
public class PaymentFragmentTest {

    @Rule
    public TestBackend backend = new TestBackend();

    /**
     * The activity opened before each test; every view helper looks up its ids here.
     */
    private MainActivity main;

    @Before
    public void logInAndOpenPaymentFromTheDrawer() {
        main = Drawer.open(backend, "ahmet", R.id.nav_payment);
    }

    /**
     * The return type follows the caller's target, so a wrong expected type fails with a
     * ClassCastException at that call.
     */
    private <T extends View> T view(int id) {
        return main.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The rows of the picker dialog's list, laid out as on screen. */
    private static RecyclerView rows(Dialog dialog, int count) {
        return rows((RecyclerView) dialog.findViewById(R.id.recyclerViewCustomerList), count);
    }

    /**
     * Waits until the adapter exists and holds count items. It then sleeps 200 ms and idles the
     * main looper so a late answer can still change the list, and checks the count again. The
     * fixed 1080 by 1920 measure and layout turn rows into children, so getChildAt works
     * afterwards.
     */
    private static RecyclerView rows(RecyclerView list, int count) {
        TestBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // If a later answer changed the rows during the pause, this second check fails, so the
        // test never clicks a stale row.
        assertEquals(count, list.getAdapter().getItemCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void payerIsTheOwnCompanyUntilACustomerIsChosenFromTheSearch() {
        // The drawer item puts PaymentFragment in frame_container; before any choice, the payer
        // shown is the user's own company.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof PaymentFragment);
        assertEquals("Örnek Teknik A.Ş.", text(R.id.companyName));
        assertEquals("ORN", text(R.id.tvCustomerCode));
        assertEquals(View.VISIBLE, view(R.id.lyt_expand_address).getVisibility());
        // After 600 ms of main-looper time, the latest dialog is the one closed here, and it must
        // go away.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Dialog ads = ShadowDialog.getLatestDialog();
        ads.findViewById(R.id.dialogCloseButton).performClick();
        assertFalse(ads.isShowing());

        // Order payment hides the address block and lets a customer be chosen.
        view(R.id.radioButtonOrderPaymentButton).performClick();
        assertEquals(View.GONE, view(R.id.lyt_expand_address).getVisibility());
        view(R.id.selectCustomerButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        rows(dialog, 3);
        EditText search = dialog.findViewById(R.id.edittextCustomerSearch);
        // The picker first lists three customers; one setText runs one search and leaves a single
        // row.
        search.setText("kara");
        rows(dialog, 1);
        // each keystroke searches again; the answers replace the rows, they do not add up
        type(search, "tay");
        // Choosing the row closes the dialog and loads that customer's details from the server,
        // hence the wait.
        rows(dialog, 1).getChildAt(0).performClick();

        TestBackend.waitFor(() -> text(R.id.companyName).equals("KARATAY AKARYAKIT A.Ş."));
        assertEquals("C102", text(R.id.tvCustomerCode));
        // A chosen customer brings up the order checkbox.
        assertEquals(View.VISIBLE, view(R.id.selectCustomerOrderCheckboxLayout).getVisibility());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aCustomerWithoutAnAccountingAccountIsRefusedAndCleared() {
        view(R.id.radioButtonOrderPaymentButton).performClick();
        view(R.id.selectCustomerButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        rows(dialog, 3);
        ((EditText) dialog.findViewById(R.id.edittextCustomerSearch)).setText("yeni meram");
        rows(dialog, 1).getChildAt(0).performClick();

        TestBackend.waitFor(() -> "Seçmiş olduğunuz müşteriye ait herhangi bir muhasebe hesabı tanımlı değildir!".equals(ShadowToast.getTextOfLatestToast()));
        // The refused customer is cleared: no name, no address block, no order checkbox.
        assertEquals("", text(R.id.companyName));
        assertEquals(View.GONE, view(R.id.lyt_expand_address).getVisibility());
        assertEquals(View.GONE, view(R.id.selectCustomerOrderCheckboxLayout).getVisibility());
        fillPayment();
        view(R.id.sendpayment).performClick();
        // With the customer cleared, a filled form is still refused at send.
        assertEquals("Müşteri Seçiniz", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void choosingAnOrderFillsTheAmountAtTheCurrencyRateAndUncheckingClearsIt() {
        // Ticking the order box opens the order picker; typing "sip" narrows it to one order.
        CheckBox order = view(R.id.selectCustomerOrderCheckbox);
        order.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        rows(dialog, 1);
        type(dialog.findViewById(R.id.edittextCustomerSearch), "sip");
        rows(dialog, 1).getChildAt(0).performClick();

        // The order's 100,00 USD at the rate the backend gives fills 3.250 whole lira and 00
        // decimals, that is 3250 / 100 = 32,5 lira per dollar; the description names the order.
        assertEquals("3.250", text(R.id.etCardAmount));
        assertEquals("00", text(R.id.etCardAmountDecimal));
        assertEquals("SIP2026-0101 numaralı siparişe istinaden", text(R.id.etDesc));
        assertEquals("Döviz Tutarı: 100,00 USD\nTutar: 3.250,00₺", text(R.id.orderAmount));
        // The box text becomes the order number plus a remove label. Unticking it resets the
        // amount to 0 and 00, clears the description and hides orderLayout.
        assertEquals("SIP2026-0101 - Siparişi Kaldır", order.getText().toString());

        order.performClick();
        assertEquals("0", text(R.id.etCardAmount));
        assertEquals("00", text(R.id.etCardAmountDecimal));
        assertEquals("", text(R.id.etDesc));
        assertEquals(View.GONE, view(R.id.orderLayout).getVisibility());
    }

    @Test
    public void cardMasksFillThePreviewTheBinFillsTheInstallmentsAndTheScannerFillsTheNumber() {
        // Typed digit by digit, the number is grouped in fours on the card preview, "1227" becomes
        // "12/27", and the name is shown in capitals.
        fillCard("4543590000000006");
        assertEquals("4543 5900 0000 0006", text(R.id.cardnumber));
        assertEquals("12/27", text(R.id.cardexpire));
        assertEquals("123", text(R.id.cardcvv));
        assertEquals("AHMET YILMAZ", text(R.id.cardname));
        // The card's first digits choose the installment list; this card offers one to six
        // payments.
        assertInstallments("Tek Çekim", "2 Taksit", "3 Taksit", "4 Taksit", "5 Taksit", "6 Taksit");

        view(R.id.credidcardScan).performClick();
        // The scan button starts CardIOActivity for a result; the result handed back carries a
        // card the scanner read.
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CardIOActivity.class.getName(), scan.intent.getComponent().getClassName());
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT, new CreditCard("5400610000001234", 11, 2028, "456", null, null)));
        // The scanned number fills both the field and the preview, and its first digits bring a
        // longer list, up to nine payments.
        assertEquals("5400 6100 0000 1234", text(R.id.etCardNumber));
        assertEquals("5400 6100 0000 1234", text(R.id.cardnumber));
        assertInstallments("Tek Çekim", "2 Taksit", "3 Taksit", "4 Taksit", "5 Taksit", "6 Taksit", "7 Taksit", "8 Taksit", "9 Taksit");
    }

    @Test
    public void anUnknownCardOrACancelledScanOnlyGivesItsToast() {
        // An unknown number gives this toast and keeps the installment row hidden.
        type(R.id.etCardNumber, "1234567890123456");
        TestBackend.waitFor(() -> "Hatalı Kart Numarası Tekrar Deneyiniz.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, view(R.id.installementLayout).getVisibility());

        view(R.id.credidcardScan).performClick();
        // A cancelled scan only shows its toast; the number typed before stays.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("Kart Taraması İptal Edildi.", ShadowToast.getTextOfLatestToast());
        assertEquals("1234 5678 9012 3456", text(R.id.etCardNumber));
    }

    @Test
    public void eachWrongFieldHasItsMessageAndNothingIsSent() {
        fillPayment();
        // Each case holds a field id, a wrong value, the right value and the expected toast; ids
        // are kept as strings so they fit in one array.
        String[][] cases = {
                {"" + R.id.etCVV, "12", "123", "Girilen değerleri kontrol ediniz."},
                {"" + R.id.etExpire, "13/27", "12/27", "Geçerlilik tarihini kontrol ediniz."},
                {"" + R.id.etDesc, "abc", "Ocak bakım bedeli", "Açıklama alanını doldurunuz."},
                {"" + R.id.etCardAmountDecimal, "5a", "50", "Tutar Alınını Kontrol Ediniz"},
                {"" + R.id.etName, "", "ahmet yılmaz", "Girilen değerleri kontrol ediniz."},
                {"" + R.id.etCardNumber, "1234567890123456", "4543590000000006", "Girilen değerleri kontrol ediniz."}};
        // One field is wrong at a time. The wrong value goes in, toasts are reset so an earlier
        // toast cannot pass the check, send is clicked, and the right value is put back before the
        // next case.
        for (String[] wrong : cases) {
            EditText field = view(Integer.parseInt(wrong[0]));
            field.setText(wrong[1]);
            ShadowToast.reset();
            view(R.id.sendpayment).performClick();
            assertEquals(wrong[3], ShadowToast.getTextOfLatestToast());
            field.setText(wrong[2]);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // After the loop, no "payment" request was sent and no dialog shown held an approval
        // button.
        assertFalse(backend.server.requests.contains("payment"));
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertNull(shown.findViewById(R.id.approval_button));
        }
    }

    @Test
    public void theBankDeclinesAnUnapprovedPaymentAndTheResultShowsTheFailure() {
        fillPayment();
        view(R.id.sendpayment).performClick();
        Dialog approval = ShadowDialog.getLatestDialog();
        // Amount 1234 and decimal 50 make 1234,5, shown with a comma in the approval dialog and
        // with a dot, 1234.5, on the result screen.
        assertEquals("1234,5₺", ((TextView) approval.findViewById(R.id.amountTextview)).getText().toString());
        assertEquals("Örnek Teknik A.Ş.\nmüşterisi adına 1234,5₺ tutarı tahsilat olarak alınacaktır.",
                ((TextView) approval.findViewById(R.id.companyName)).getText().toString());
        // Without approveNextPayment the bank declines, so the result screen follows straight from
        // the payment request.
        approval.findViewById(R.id.approval_button).performClick();

        View result = resultScreen();
        assertEquals("Ödeme Başarısız", ((TextView) result.findViewById(R.id.statu)).getText().toString());
        assertEquals("Declined", ((TextView) result.findViewById(R.id.message)).getText().toString());
        assertEquals("1234.5₺", ((TextView) result.findViewById(R.id.amount)).getText().toString());
        // The result masks the card number, keeping its first six and last four digits.
        assertEquals("4543 59** **** 0006", ((TextView) result.findViewById(R.id.cardnumber)).getText().toString());
        // Index 3 of the server's payments is where the test expects the payment this form sent;
        // it keeps the card's organisation and the company id.
        JsonObject payment = backend.server.data.getAsJsonArray("payments").get(3).getAsJsonObject();
        assertEquals("VISA", payment.get("cardOrganization").getAsString());
        assertEquals("1", payment.get("companyid").getAsString());
        // A declined payment asks for no receipt.
        assertFalse(backend.server.requests.contains("paymentOperation"));
    }

    @Test
    public void anApprovedPaymentPassesThe3DSecurePageGetsItsReceiptAndResetsTheForm() throws Exception {
        // The next payment is approved, so the bank's answer opens the 3-D Secure page, which
        // later leads to the result page.
        PaymentEndpoints.approveNextPayment(backend.server);
        AdvancedWebView page = pay3D(0);
        String resultUrl = resultUrl(page);
        // The test calls the page's WebViewClient itself, as the browser would once the result
        // page finished loading.
        WebViewClient client = shadowOf(page).getWebViewClient();
        client.onPageFinished(page, resultUrl);
        // On the result page the screen evaluates this script to read the jsonObject element.
        assertEquals("JSON.parse(document.getElementById('jsonObject').textContent);", shadowOf(page).getLastEvaluatedJavascript());
        // The script's answer is the element's text, fetched from the backend for this URL.
        shadowOf(page).getLastEvaluatedJavascriptCallback().onReceiveValue(jsonObjectOf(resultUrl));

        View result = resultScreen();
        assertEquals("Ödeme Başarılı", ((TextView) result.findViewById(R.id.statu)).getText().toString());
        assertEquals("Approved", ((TextView) result.findViewById(R.id.message)).getText().toString());
        assertEquals("AHMET YILMAZ", ((TextView) result.findViewById(R.id.name)).getText().toString());
        // Success sends the paymentOperation request that makes the receipt. The form is then
        // reset: empty number, masked preview, amount 0 and the own company as payer.
        assertTrue(backend.server.requests.contains("paymentOperation"));
        JsonObject payment = backend.server.data.getAsJsonArray("payments").get(3).getAsJsonObject();
        assertTrue(payment.get("receipt").getAsBoolean());
        assertEquals("", text(R.id.etCardNumber));
        assertEquals("**** **** **** ****", text(R.id.cardnumber));
        assertEquals("0", text(R.id.etCardAmount));
        assertEquals("Örnek Teknik A.Ş.", text(R.id.companyName));
    }

    @Test
    public void aReceiptAnsweredAfterTheScreenIsGoneKeepsTheInstallmentsPaid() throws Exception {
        PaymentEndpoints.approveNextPayment(backend.server);
        // A one-element array lets the lambda hand out the request it saw.
        JsonObject[] receipt = new JsonObject[1];
        TestBackend.Held answer = backend.hold("paymentOperation", request -> {
            receipt[0] = request.json();
            return BackendServer.general(false, "RECEIPT_CREATED", null);
        });
        // Position 2 of the installment spinner is "3 Taksit", so the saved payment and the
        // receipt request must both say 3.
        AdvancedWebView page = pay3D(2);
        String resultUrl = resultUrl(page);
        shadowOf(page).getWebViewClient().onPageFinished(page, resultUrl);
        shadowOf(page).getLastEvaluatedJavascriptCallback().onReceiveValue(jsonObjectOf(resultUrl));

        // the phone turns: the screen the receipt was asked from is gone when its answer comes
        answer.answerAfter(main::recreate);
        JsonObject payment = backend.server.data.getAsJsonArray("payments").get(3).getAsJsonObject();
        assertEquals("3", payment.get("installment").getAsString());
        assertEquals("3", receipt[0].get("installment").getAsString());
    }

    @Test
    public void aResultPageWithoutASuccessShowsTheFailureAndMakesNoReceipt() throws Exception {
        PaymentEndpoints.approveNextPayment(backend.server);
        AdvancedWebView page = pay3D(0);
        WebViewClient client = shadowOf(page).getWebViewClient();
        Dialog secure = ShadowDialog.getLatestDialog();
        // A page that is not the result page runs no script; the page is shown and the loading
        // view hidden.
        client.onPageFinished(page, "https://bank.example/acs/verify");
        assertNull(shadowOf(page).getLastEvaluatedJavascript());
        assertEquals(View.VISIBLE, secure.findViewById(R.id.mainLayout).getVisibility());
        assertEquals(View.GONE, secure.findViewById(R.id.loadingLayout).getVisibility());

        // A result page for the unknown transId T0.
        client.onPageFinished(page, PaymentEndpoints.RESULT_PAGE + "?transId=T0");
        // The same callback is then given three answers in turn, each replacing the result screen:
        // the page's JSON, an HTML fragment, and the JavaScript null.
        ValueCallback<String> callback = shadowOf(page).getLastEvaluatedJavascriptCallback();
        callback.onReceiveValue(jsonObjectOf(PaymentEndpoints.RESULT_PAGE + "?transId=T0"));
        assertEquals("İşlem bulunamadı.", ((TextView) resultScreen().findViewById(R.id.message)).getText().toString());
        // The 3-D Secure dialog closes once an answer arrives.
        assertFalse(secure.isShowing());
        callback.onReceiveValue("<html>");
        assertEquals("3D Secure doğrulaması tamamlanmadı.", ((TextView) resultScreen().findViewById(R.id.message)).getText().toString());
        callback.onReceiveValue("null");
        assertEquals("Sistem Hatası", ((TextView) resultScreen().findViewById(R.id.message)).getText().toString());
        assertEquals("Ödeme Başarısız", ((TextView) resultScreen().findViewById(R.id.statu)).getText().toString());
        // None of these failures asks for a receipt.
        assertFalse(backend.server.requests.contains("paymentOperation"));
    }

    @Test
    public void aPaymentLinkGoesByMailAndBySmsAfterTheirConfirmations() {
        // The link option hides the card payment layout.
        view(R.id.radioButtonLink).performClick();
        assertEquals(View.GONE, view(R.id.layoutPayment).getVisibility());
        ((EditText) view(R.id.edittextSendMail)).setText("muhasebe@ornek.example");
        view(R.id.sendPayoutMail).performClick();
        // Nothing is sent until the mail confirmation's positive button is pressed.
        confirm("Mail Gönderme Onayı", AlertDialog.BUTTON_POSITIVE);
        TestBackend.waitFor(() -> "Ödeme linki email hesabına gönderilmiştir.".equals(ShadowToast.getTextOfLatestToast()));

        view(R.id.radioButtonSms).performClick();
        clip("05001112233");
        view(R.id.pasteSmsButton).performClick();
        // Pasting "05001112233" drops the leading 0 and groups the rest as 3, 3 and 4 digits.
        assertEquals("500 111 2233", text(R.id.edittextSendSms));
        view(R.id.sendPayoutSms).performClick();
        confirm("Sms Gönderme Onayı", AlertDialog.BUTTON_POSITIVE);
        TestBackend.waitFor(() -> "Ödeme linki SMS olarak gönderilmiştir!".equals(ShadowToast.getTextOfLatestToast()));

        JsonArray links = backend.server.data.getAsJsonArray("paymentLinks");
        assertEquals("muhasebe@ornek.example", links.get(0).getAsJsonObject().get("to").getAsString());
        // The server gets the number with 90 in front, "905001112233", and fnmId 1.
        assertEquals("905001112233", links.get(1).getAsJsonObject().get("to").getAsString());
        assertEquals("1", links.get(1).getAsJsonObject().get("fnmId").getAsString());
    }

    @Test
    public void aWrongPasteARefusedConfirmationOrARefusedNumberSendsNoLink() {
        view(R.id.radioButtonLink).performClick();
        clip("muhasebe at ornek");
        view(R.id.pasteButton).performClick();
        assertEquals("İçerik Uygun Değil!", ShadowToast.getTextOfLatestToast());
        clip(" muhasebe@ornek .example ");
        view(R.id.pasteButton).performClick();
        assertEquals("muhasebe@ornek.example", text(R.id.edittextSendMail));
        ((EditText) view(R.id.edittextSendMail)).setText("muhasebe@");
        view(R.id.sendPayoutMail).performClick();
        // An unfinished address is refused on the field itself, before any confirmation.
        assertEquals("Lütfen geçerli mail adresi giriniz!", ((EditText) view(R.id.edittextSendMail)).getError().toString());

        view(R.id.radioButtonSms).performClick();
        ((EditText) view(R.id.edittextSendSms)).setText("4001112233");
        view(R.id.sendPayoutSms).performClick();
        // The negative button sends nothing. The positive one then sends a number the server
        // refuses, and no link is stored.
        confirm("Sms Gönderme Onayı", AlertDialog.BUTTON_NEGATIVE);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(backend.server.requests.contains("payoutsms"));
        view(R.id.sendPayoutSms).performClick();
        confirm("Sms Gönderme Onayı", AlertDialog.BUTTON_POSITIVE);
        TestBackend.waitFor(() -> "Ödeme linki SMS olarak gönderilemedi!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, backend.server.data.getAsJsonArray("paymentLinks").size());
    }

    @Test
    @Config(shadows = PrintRecorder.class)
    public void theHistoryListsThePaymentsByTheSpinnersAndAnApprovedRowPrintsItsReceipt() throws Exception {
        // With storage granted up front, opening the history asks for no permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        openHistory();
        assertNull(shadowOf(main).getLastRequestedPermission());

        // The default status filter shows one payment; selecting position 0 of spinnerstatu shows
        // two, the approved one and the declined one.
        RecyclerView list = rows((RecyclerView) view(R.id.paymentlist), 1);
        // The amount is followed by its installment count, here 3.
        assertEquals("1500.0₺  ( 3 Ay Taksit )", ((TextView) row(list, "T20260105001").findViewById(R.id.amount)).getText().toString());
        ((Spinner) view(R.id.spinnerstatu)).setSelection(0);
        list = rows(list, 2);
        View declined = row(list, "T20260107002");
        assertEquals("Gerçekleşmedi", ((TextView) declined.findViewById(R.id.statu)).getText().toString());
        declined.findViewById(R.id.imageView).performClick();
        // A declined row's print button only shows a refusal toast.
        assertEquals("Gerçekleşmeyen Ödemeleri Yazdıramazsnız", ShadowToast.getTextOfLatestToast());

        View approved = row(list, "T20260105001");
        assertEquals("Dekont Al", ((TextView) approved.findViewById(R.id.statu)).getText().toString());
        approved.findViewById(R.id.imageView).performClick();
        // Printing an approved row writes one PDF into Downloads/servio, and its first page must
        // hold these lines.
        File[] receipts = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "servio").listFiles();
        assertEquals(1, receipts.length);
        String page = PdfTextExtractor.getTextFromPage(new PdfReader(receipts[0].getPath()), 1);
        for (String line : new String[]{"TAHSİLAT MAKBUZU", "No : T20260105001", "Toplam Net Tutar : 1500.0 TRY", "Adı Soyadı : Ahmet Yılmaz"}) {
            assertTrue(line, page.contains(line));
        }

        // The print framework lays the job out, then has the adapter write it to its output.
        assertEquals("Document", PrintRecorder.name);
        PrintDocumentInfo[] info = new PrintDocumentInfo[1];
        // No previous attributes and no extras are given, as for a first layout; the layout result
        // is captured to read the document name.
        PrintRecorder.adapter.onLayout(null, new PrintAttributes.Builder().build(), new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo layout, boolean changed) {
                info[0] = layout;
            }
        }, null);
        assertEquals("servio", info[0].getName());
        // Writing the job must give exactly the bytes of the saved receipt.
        assertArrayEquals(Files.readAllBytes(receipts[0].toPath()), PrintRecorder.written());
    }

    @Test
    public void aHistoryErrorAnsweredAfterThePhoneTurnedIsDropped() throws Exception {
        // The history request is held and then answered as if the backend were down.
        TestBackend.Held answer = backend.hold("paymentlist", TestBackend.DOWN);
        openHistory();
        // The error arrives after the activity was recreated; the test passes as long as that late
        // answer throws nothing.
        answer.answerAfter(main::recreate);
    }

    @Test
    @Config(shadows = PrintRecorder.class)
    public void aReceiptThatCannotBeWrittenIsNotPrinted() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        // a file stands where the receipts' folder would be made
        assertTrue(new File(downloads, "servio").createNewFile());
        openHistory();

        RecyclerView list = rows((RecyclerView) view(R.id.paymentlist), 1);
        // Cleared so that any print job started by the click would show up.
        PrintRecorder.adapter = null;
        row(list, "T20260105001").findViewById(R.id.imageView).performClick();
        assertEquals("Dekont oluşturulamadı", ShadowToast.getTextOfLatestToast());
        // The receipt could not be written, so no print job was started.
        assertNull(PrintRecorder.adapter);
    }

    @Test
    public void theHistoryAsksAgainForTheStorageItWasDeniedUntilTheUserSaysNotToAsk() {
        openHistory();
        // Without the grant, opening the history asks for both storage permissions.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, asked.requestedPermissions);
        // A plain denial: the system would explain the request when it is asked again.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        deny(asked);
        assertEquals("Lütfen gerekli izinleri veriniz!", ShadowToast.getTextOfLatestToast());
        ShadowActivity.PermissionsRequest again = shadowOf(main).getLastRequestedPermission();
        // A new request object asking for the same two permissions.
        assertNotSame(asked, again);
        assertArrayEquals(asked.requestedPermissions, again.requestedPermissions);
        // Only the low 16 bits are compared, so bits the fragment machinery adds above them do not
        // matter; the screen's own code is 0.
        assertEquals(0, again.requestCode & 0xffff);

        // "Don't ask again": the system denies at once, and the screen stops asking.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        ShadowToast.reset();
        deny(again);
        assertEquals("Lütfen gerekli izinleri veriniz!", ShadowToast.getTextOfLatestToast());
        // After a denial with no rationale, the last request is still the same object, so nothing
        // was asked again.
        assertSame(again, shadowOf(main).getLastRequestedPermission());
    }

    /** The system answers the request through the activity's result, as it does on a phone. */
    private void deny(ShadowActivity.PermissionsRequest asked) {
        // Permission results reach an activity as a result sent to the
        // "@android:requestPermissions:" target, carrying the names and one result per name; both
        // are denied here.
        shadowOf(main).internalCallDispatchActivityResult("@android:requestPermissions:", asked.requestCode, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED}));
    }

    /** Android's print service, which the host lacks: records the job handed to it. */
    @Implements(PrintManager.class)
    public static class PrintRecorder {
        /**
         * Name of the last print job, kept static so the test can read it after the screen made
         * the call.
         */
        static String name;
        /**
         * Adapter of the last print job; null means no job since the last reset or clearing.
         */
        static PrintDocumentAdapter adapter;

        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            name = printJobName;
            adapter = documentAdapter;
            // No PrintJob is returned, so nothing goes further than this record.
            return null;
        }

        @Resetter
        public static void reset() {
            // Robolectric calls this between tests, so a job recorded in one test is not seen in
            // the next.
            name = null;
            adapter = null;
        }

        /** Has the recorded job write all its pages; gives the bytes written. */
        static byte[] written() throws IOException {
            // onWrite fills this temp file through a write-only descriptor.
            File output = File.createTempFile("print", ".pdf");
            PageRange[][] pages = new PageRange[1][];
            adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, ParcelFileDescriptor.open(output, ParcelFileDescriptor.MODE_WRITE_ONLY), new CancellationSignal(),
                    new PrintDocumentAdapter.WriteResultCallback() {
                        @Override
                        public void onWriteFinished(PageRange[] written) {
                            pages[0] = written;
                        }
                    });
            // The bytes are read only after the callback reported all pages. If onWriteFinished is
            // not called before onWrite returns, pages[0] is null and this check fails.
            assertArrayEquals(new PageRange[]{PageRange.ALL_PAGES}, pages[0]);
            return Files.readAllBytes(output.toPath());
        }
    }

    // ---- the steps a user takes ----

    private void type(int id, String characters) {
        type(view(id), characters);
    }

    /**
     * Appends one character at a time so the field's text watchers run once per character, as when
     * typing, unlike a single setText.
     */
    private static void type(EditText field, String characters) {
        for (char c : characters.toCharArray()) {
            field.append(String.valueOf(c));
        }
    }

    /**
     * The number and expiry are typed so they pass through their masks; the CVV and name are set
     * in one step.
     */
    private void fillCard(String number) {
        type(R.id.etCardNumber, number);
        type(R.id.etExpire, "1227");
        ((EditText) view(R.id.etCVV)).setText("123");
        ((EditText) view(R.id.etName)).setText("ahmet yılmaz");
    }

    private void fillPayment() {
        fillCard("4543590000000006");
        // The installment list must be loaded before the amount is filled, so the form is complete
        // at send.
        assertInstallments("Tek Çekim", "2 Taksit", "3 Taksit", "4 Taksit", "5 Taksit", "6 Taksit");
        ((EditText) view(R.id.etCardAmount)).setText("1234");
        ((EditText) view(R.id.etCardAmountDecimal)).setText("50");
        ((EditText) view(R.id.etDesc)).setText("Ocak bakım bedeli");
    }

    /** Pays the filled form in the installment at that position and returns the 3-D Secure page the bank's answer opens. */
    private AdvancedWebView pay3D(int installment) {
        fillPayment();
        ((Spinner) view(R.id.spinnerInstallement)).setSelection(installment);
        // 100 ms of looper time let the spinner's selection take effect before send.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        view(R.id.sendpayment).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.approval_button).performClick();
        // waitFor gets null until the latest dialog holds the 3-D Secure WebView, and then gets
        // that dialog.
        Dialog secure = TestBackend.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.webView3DSecurity) != null ? ShadowDialog.getLatestDialog() : null);
        return secure.findViewById(R.id.webView3DSecurity);
    }

    /** Where the 3-D Secure page sends the browser when the bank is done. */
    private static String resultUrl(AdvancedWebView page) {
        // The page is loaded with loadDataWithBaseURL; its form action is the URL the bank sends
        // the browser to when it is done.
        Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(shadowOf(page).getLastLoadDataWithBaseURL().data);
        assertTrue(action.find());
        assertTrue(action.group(1).startsWith(PaymentEndpoints.RESULT_PAGE + "?"));
        return action.group(1);
    }

    /** The text of the result page's jsonObject element, as the WebView's script reads it. */
    private static String jsonObjectOf(String url) throws Exception {
        // The portal host is swapped for the backend address in the "b2d.backend" system property,
        // so the page is fetched from the test backend.
        URL local = new URL(url.replace("https://portal.example", System.getProperty("b2d.backend")));
        String html = new String(local.openStream().readAllBytes(), StandardCharsets.UTF_8);
        // The non-greedy match stops at the first closing div after the element.
        Matcher element = Pattern.compile("<div id=\"jsonObject\">(.*?)</div>").matcher(html);
        assertTrue(element.find());
        // &amp; is replaced last, so "&amp;lt;" becomes "&lt;" and not "<".
        return element.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }

    private View resultScreen() {
        // The result screen is the fragment tagged "fragpaymentdialog"; idling lets it finish its
        // view before it is read.
        Fragment result = TestBackend.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("fragpaymentdialog"));
        shadowOf(Looper.getMainLooper()).idle();
        return result.getView();
    }

    private void openHistory() {
        ((Toolbar) view(R.id.toolbar)).getMenu().findItem(R.id.menu_payment_history).getActionView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof PaymentListFragment);
    }

    /**
     * Finds a laid-out row by its dekontId text; only rows that are children of the list are
     * searched.
     */
    private static View row(RecyclerView list, String transId) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.dekontId)).getText().toString().equals(transId)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + transId);
    }

    private void assertInstallments(String... expected) {
        Spinner spinner = view(R.id.spinnerInstallement);
        // Waits until the spinner holds as many items as expected, compares each one by position,
        // then checks that the installment layout is visible.
        TestBackend.waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == expected.length);
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], spinner.getAdapter().getItem(i));
        }
        assertEquals(View.VISIBLE, view(R.id.installementLayout).getVisibility());
    }

    private static void clip(String text) {
        ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", text));
    }

    /**
     * Checks the latest alert dialog's title before clicking, so that a different dialog fails the
     * test.
     */
    private static void confirm(String title, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        dialog.getButton(button).performClick();
    }
}
