/*
 * Tests the two close ("Sonuç") pages of a call detail, the service close and the mount close,
 * each reached through tab 1 of the detail. phone() sets a last known location, storage access and
 * an app that answers the image capture intent. openClose starts the detail and finds the fragment
 * of the given type. status, takePhoto, pickPhoto, searchItem and send drive that page. Tests then
 * read what the backend stored, the PDF report it was sent, and the bytes PrintRecorder captured.
 */
package valvotec.b2d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.FilteredTextRenderListener;
import com.itextpdf.text.pdf.parser.LocationTextExtractionStrategy;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.itextpdf.text.pdf.parser.RegionTextRenderFilter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import app.callclose.CallCloseFragment;
import backend.BackendServer;
import backend.Request;
import app.callclose.CallCloseFragment2;
import valvotec.model.General;

@RunWith(RobolectricTestRunner.class)
public class CallCloseTest {

    /**
     * JUnit makes a new test instance for each test, so each test has its own TestBackend.
     */
    @Rule
    public TestBackend backend = new TestBackend();

    /**
     * These three are set by openClose and replaced when a test opens the page again, so view()
     * and the helpers work on the latest page.
     */
    private ActivityController<CallDetailActivity> screen;
    private CallDetailActivity detail;
    private View page;

    /** A phone whose Pictures and Downloads lie in its external storage, 13 km from the company, with a camera app. */
    @Before
    public void phone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DocumentTest.grantStorage();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // These coordinates show in tvLocation as "37.966700 , 32.583300", printed to six
        // decimals.
        here.setLatitude(37.9667);
        here.setLongitude(32.5833);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // An activity with a DEFAULT-category filter for ACTION_IMAGE_CAPTURE makes the capture
        // intent resolve, so the page's camera choice has an app to start.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);
    }

    /** The "Sonuç" page of the call at the row of all calls, shown. */
    private void openClose(MainActivity main, int row, Class<? extends Fragment> type) {
        Drawer.pick(main, R.id.nav_calls);
        // The list is waited for until it has row + 1 rows, so the row to click exists.
        Screens.row(Screens.rows(Screens.shown(main).getView(), R.id.linear_recyclerview, row + 1), row).performClick();
        // The main screen starts the detail with a plain startActivity, whose intent is taken from
        // the record and used to build the detail here.
        openClose(shadowOf(main).getNextStartedActivity(), type);
    }

    /** The "Sonuç" page of the call detail the intent starts, shown. */
    private void openClose(Intent intent, Class<? extends Fragment> type) {
        // The controller is kept so tests can pause, stop and destroy the detail later.
        screen = Screens.controller(CallDetailActivity.class, intent);
        detail = screen.get();
        // the start of this activity is on the record too
        while (shadowOf(detail).getNextStartedActivityForResult() != null) {
        }
        // btn_Save being present is taken as the sign the detail has loaded enough to switch tabs.
        TestBackend.waitFor(() -> detail.findViewById(R.id.btn_Save) != null);
        ((TabLayout) detail.findViewById(R.id.tab_layout)).getTabAt(1).select();
        idle();
        // The fragment is found by type, since a test may want either close page; get() fails the
        // test if none matches.
        page = detail.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get().getView();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private <V extends View> V view(int id) {
        // The unchecked cast lets callers assign straight to the view type they expect; a wrong
        // type fails at that assignment.
        return (V) page.findViewById(id);
    }

    /** Picks the status at position and the result detail with the given name. */
    private void status(int position, String result) {
        ((Spinner) view(R.id.spinnerStatu)).setSelection(position);
        // The result spinner is filled after the status changes, so its items are waited for.
        idle();
        Spinner results = view(R.id.spinnerSonucDetay);
        int index = TestBackend.waitFor(() -> {
            for (int i = 0; i < results.getCount(); i++) {
                if (results.getItemAtPosition(i).toString().equals(result)) {
                    // The match is carried as i + 1, so position 0 is passed on as 1, and
                    // setSelection takes the one off again; null means no match yet.
                    return i + 1;
                }
            }
            return null;
        });
        // The result spinner must be visible for the chosen status before a result is picked.
        assertEquals(View.VISIBLE, results.getVisibility());
        results.setSelection(index - 1);
    }

    /** A photo taken with the camera app: the app names the file, the camera writes it, the result comes back. */
    private void takePhoto() throws Exception {
        view(R.id.takePhoto).performClick();
        // Item 0 of the photo source dialog is the camera, and pickPhoto uses item 1, the gallery.
        shadowOf(Screens.dialog()).clickOnItem(0);
        idle();
        ShadowActivity.IntentForResult capture = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri belongs to the app's provider, and its path begins with /external/. That
        // prefix is stripped so the photo is written under external storage at the file the page
        // named.
        assertEquals("valvotec.b2d.provider", output.getAuthority());
        writePhoto(new File(Environment.getExternalStorageDirectory(), output.getPath().replaceFirst("^/external/", "")), Color.BLUE);
        // The camera answers with no data, so the page must read the photo from the file it named.
        shadowOf(detail).receiveResult(capture.intent, Activity.RESULT_OK, null);
        idle();
    }

    /** A photo picked in the gallery: the chosen file comes back as the result's data. */
    private void pickPhoto() throws Exception {
        // The number of photos already shown names the file, so each pick writes a file of its
        // own.
        int before = ((ViewGroup) view(R.id.linearImages)).getChildCount();
        view(R.id.takePhoto).performClick();
        shadowOf(Screens.dialog()).clickOnItem(1);
        idle();
        ShadowActivity.IntentForResult chooser = shadowOf(detail).getNextStartedActivityForResult();
        // The gallery pick is wrapped in a chooser, so the inner GET_CONTENT intent is read from
        // its EXTRA_INTENT.
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picked = new File(RuntimeEnvironment.getApplication().getFilesDir(), "galeri_" + before + ".png");
        writePhoto(picked, Color.GREEN);
        // The result is delivered against the chooser intent, the one the page started.
        shadowOf(detail).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();
    }

    private static void writePhoto(File file, int color) throws Exception {
        file.getParentFile().mkdirs();
        // A 320 by 240 image of one colour, blue for the camera and green for the gallery, gives a
        // small PNG that decodes.
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The price dialog of the item at position in the search dialog the button opens. */
    private AlertDialog searchItem(int button, int position) {
        view(button).performClick();
        AlertDialog search = Screens.dialog();
        // The search list is waited for until the wanted position is present.
        RecyclerView found = Screens.rows(search.getWindow().getDecorView(), R.id.linear_recyclerview, position + 1);
        Screens.row(found, position).performClick();
        // Clicking a found item opens its price dialog, which is then the latest dialog.
        return Screens.dialog();
    }

    /** Fills the result and the station's contact, saves, goes through the controls (the first one done) and waits for the close. */
    private void save(String description, String person, String phone, int count) {
        send(description, person, phone, count);
        // Only this toast shows the close went through, so save is used where the save should
        // succeed and send where it is refused or never sent.
        TestBackend.waitFor(() -> "Kayıt Oluşturuldu".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Fills the result and the station's contact, saves and goes through the controls, the first one done. */
    private void send(String description, String person, String phone, int count) {
        ((EditText) view(R.id.desc_close)).setText(description);
        ((EditText) view(R.id.etIntPersonName)).setText(person);
        ((EditText) view(R.id.etIntPersonPhone)).setText(phone);
        view(R.id.btn_Save).performClick();
        idle();
        // After the save click is idled, the checklist shows as a DialogFragment tagged
        // "controlfrag".
        DialogFragment controls = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("controlfrag");
        View list = controls.getView();
        TestBackend.waitFor(() -> list.findViewById(R.id.data_holder).getVisibility() == View.VISIBLE);
        // tvRow reads position/total and starts at 1 of count.
        assertEquals("1/" + count, Screens.text(list, R.id.tvRow));
        // Only the first question is ticked; ivRight is then pressed count times to step past the
        // last control, so the summary counts one control done.
        list.findViewById(R.id.cbQuestion).performClick();
        for (int i = 0; i < count; i++) {
            list.findViewById(R.id.ivRight).performClick();
        }
        assertEquals("Toplam " + count + " kontrolden 1 adet kontrol yapıldı.", Screens.text(list, R.id.tvResult));
        list.findViewById(R.id.btnFinish).performClick();
    }

    /** A close the call has saved as waiting (C), for its first product: its photos can be saved alone. */
    private void savedAsWaiting(String callId) {
        // A close with status C and product P1 is stored before the page opens, the case in which
        // the page's save photos button is used.
        backend.server.data.getAsJsonArray("closes").add(JsonParser.parseString("{\"callId\": \"" + callId + "\", \"status\": \"C\", \"product\": {\"code\": \"P1\"}}"));
    }

    /** The print button, shown, prints the call's report as sent: after the save, or fetched on opening. */
    private void printsTheSavedReport(JsonObject call) throws Exception {
        View print = view(R.id.floatingPrint);
        assertEquals(View.VISIBLE, print.getVisibility());
        // Clearing the recorder's adapter makes the wait below end only on the print job of this
        // click.
        PaymentFragmentTest.PrintRecorder.adapter = null;
        print.performClick();
        TestBackend.waitFor(() -> PaymentFragmentTest.PrintRecorder.adapter);
        assertEquals("Document", PaymentFragmentTest.PrintRecorder.name);
        // The printed bytes must equal the stored document file under the call's doc id.
        assertArrayEquals(DocumentTest.seedFile(backend, call.get("doc").getAsString()), PaymentFragmentTest.PrintRecorder.written());
    }

    @Test
    @Config(shadows = PaymentFragmentTest.PrintRecorder.class)
    public void serviceCloseSavesTheCallWithItsReportWhichPrints() throws Exception {
        // Row 0 of all calls is call 1001, opened on the service close page.
        openClose(Screens.startMain(backend, "ahmet"), 0, CallCloseFragment.class);
        Intent opened = detail.getIntent();
        assertEquals("37.966700 , 32.583300", Screens.text(page, R.id.tvLocation));
        // The distance and time are filled after the page shows, so they are waited for.
        TestBackend.waitFor(() -> "13 km , 16 dakika".equals(Screens.text(page, R.id.txt_remain_km)));
        AutoCompleteTextView product = view(R.id.autoTextProduct);
        TestBackend.waitFor(() -> "Akaryakıt Pompası".equals(product.getText().toString()));
        assertEquals("MP-2019-0457", Screens.text(page, R.id.etProductSerial));

        // Status position 2 with this result is stored as statusDetail HB2 and gives the call
        // status H_B.
        status(2, "Parça değiştirildi");
        // Four plus presses and one minus leave 3 hours, from a start of 0.
        for (int i = 0; i < 4; i++) {
            view(R.id.plus_serv_hour).performClick();
        }
        view(R.id.min_serv_hour).performClick();
        assertEquals("3 Saat", Screens.text(page, R.id.serv_hour));

        // fixes: a group, its fixes ticked and moved over; "Kapat" brings the groups back
        view(R.id.ivFixingAdd).performClick();
        // Two fault groups are offered: item 1 then the neutral button returns to the groups, and
        // item 0 opens its fixes, two of which are ticked.
        AlertDialog groups = Screens.dialog();
        assertEquals(2, groups.getListView().getCount());
        shadowOf(groups).clickOnItem(1);
        Screens.click(Screens.dialog(), AlertDialog.BUTTON_NEUTRAL);
        shadowOf(Screens.dialog()).clickOnItem(0);
        AlertDialog fixes = Screens.dialog();
        shadowOf(fixes).clickOnItem(0);
        shadowOf(fixes).clickOnItem(1);
        Screens.click(fixes, AlertDialog.BUTTON_POSITIVE);
        // The second group adds one more fix, so holder_fixes holds two group rows.
        view(R.id.ivFixingAdd).performClick();
        shadowOf(Screens.dialog()).clickOnItem(1);
        fixes = Screens.dialog();
        shadowOf(fixes).clickOnItem(0);
        Screens.click(fixes, AlertDialog.BUTTON_POSITIVE);
        LinearLayout fixRows = view(R.id.holder_fixes);
        assertEquals(2, fixRows.getChildCount());
        RecyclerView electronic = fixRows.getChildAt(0).findViewById(R.id.detail_list);
        // Clicking a fix row and confirming removes it, leaving one fix in the first group.
        Screens.row(electronic, 1).performClick();
        Screens.click(Screens.dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, electronic.getAdapter().getItemCount());

        // the product, chosen again from the list
        view(R.id.ivProductClear).performClick();
        // The clear button empties the product field, and choosing the first dropdown entry brings
        // back the same product.
        assertEquals("", product.getText().toString());
        product.showDropDown();
        idle();
        product.setListSelection(0);
        product.performCompletion();
        idle();
        assertEquals("Akaryakıt Pompası", product.getText().toString());

        // spare parts at their sales, change and warranty prices, a service, one line removed again
        AlertDialog price = searchItem(R.id.ivUseMaterial, 0);
        assertEquals("1,250.00", ((TextView) price.findViewById(R.id.txt_price)).getText().toString());
        Screens.type(price, R.id.etMiktar, "2");
        Screens.type(price, R.id.etDiscount, "100");
        price.findViewById(R.id.btnApprove).performClick();
        idle();
        // Second line: the same part at its change price, stored with statu 3.
        price = searchItem(R.id.ivUseMaterial, 0);
        price.findViewById(R.id.btnChange).performClick();
        price.findViewById(R.id.btnApprove).performClick();
        idle();
        // Third line: the second part as warranty, shown as 1 x 0.00 with no currency.
        price = searchItem(R.id.ivUseMaterial, 1);
        price.findViewById(R.id.btnGaranti).performClick();
        price.findViewById(R.id.btnApprove).performClick();
        idle();
        // A service at 400 brings the total to 3700. Removing the second line leaves 2800, so that
        // line counted 900: 2400 + 900 + 0 + 400 = 3700.
        price = searchItem(R.id.ivUseServ, 0);
        Screens.type(price, R.id.etPrice, "400");
        price.findViewById(R.id.btnAccept).performClick();
        idle();
        assertEquals("Toplam Tutar : 3,700.00   TRY", Screens.text(page, R.id.totalPrice));
        RecyclerView parts = view(R.id.recMaterial);
        assertEquals(3, parts.getAdapter().getItemCount());
        assertEquals("2 x 1,250.00 TRY", Screens.rowText(parts, 0, R.id.tvMiktar));
        assertEquals("1 x 0.00 ", Screens.rowText(parts, 2, R.id.tvMiktar));
        Screens.row(parts, 1).performClick();
        Screens.click(Screens.dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("Toplam Tutar : 2,800.00   TRY", Screens.text(page, R.id.totalPrice));

        // the old seal chosen from the station's seals, and the new one
        view(R.id.ivFixingAddoldseal).performClick();
        AlertDialog seals = Screens.dialog();
        // Three seals are listed, and searching 4821 leaves two; row 1 of those is set as the old
        // seal 482114.
        RecyclerView sealRows = Screens.rows(seals.getWindow().getDecorView(), R.id.linear_recyclerview, 3);
        ((EditText) seals.findViewById(R.id.etSearch)).setText("4821");
        idle();
        assertEquals(2, sealRows.getAdapter().getItemCount());
        Screens.row(sealRows, 1).findViewById(R.id.seal_OldSet).performClick();
        idle();
        assertEquals("482114", Screens.text(page, R.id.holder_oldsealedittext));
        ((EditText) view(R.id.holder_newsealedittext)).setText("700001");

        takePhoto();
        pickPhoto();
        assertEquals(2, ((ViewGroup) view(R.id.linearImages)).getChildCount());
        // This close's checklist has three controls.
        save("Sayaç kartı değiştirildi, pompa test edildi.", "Hasan Öztürk", "05321112233", 3);
        JsonObject call = backend.server.find("calls", "callId", "1001");
        assertEquals("H_B", call.get("statusCode").getAsString());
        // Both photos, taken and picked, are stored on the call, separated by commas.
        assertEquals(2, call.get("images").getAsString().split(",").length);
        JsonObject saved = backend.server.find("closes", "callId", "1001");
        assertEquals("HB2", saved.get("statusDetail").getAsString());
        assertEquals("Hasan Öztürk", saved.get("intPersonName").getAsString());
        assertEquals("P1", saved.getAsJsonObject("product").get("code").getAsString());
        assertEquals("[{\"name\":\"Sayaç kartı arızalı\",\"code\":\"F11\"},{\"name\":\"Tabanca contası aşınmış\",\"code\":\"F21\"}]", saved.get("fixingList").toString());
        JsonArray lines = saved.getAsJsonArray("materials");
        assertEquals(3, lines.size());
        assertEquals("4.00", lines.get(0).getAsJsonObject().get("discountRate").getAsString());
        assertEquals("3", lines.get(1).getAsJsonObject().get("statu").getAsString());
        assertEquals("700001", saved.getAsJsonObject("sealDetail").get("name").getAsString());
        assertEquals("S12", saved.getAsJsonObject("sealDetail").get("id").getAsString());

        printsTheSavedReport(call);

        // the report: the call's header, the close's sections, the signatures
        String report = PdfTextExtractor.getTextFromPage(new PdfReader(DocumentTest.seedFile(backend, call.get("doc").getAsString())), 1);
        // Each expected line is checked on its own, and a failed assertTrue reports that line as
        // its message.
        for (String line : new String[]{"Firma Adı Konya Petrol Ltd. Şti.", "SN: SRV - 1001", "KM 13 KM", "SERVİS FORMU", "Eski/Yeni Mühür No: 482114/700001",
                "TESPİT EDİLEN ARIZA", "Sayaç kartı arızalı", "SAYAÇ KARTI DEĞİŞTİRİLDİ, POMPA TEST EDİLDİ.", "1 Pompa topraklaması kontrol edildi Evet",
                "1 YP-1001 Sayaç Kartı 2 ÜCRETLİ", "İSKONTO 100.00", "SERVİS YETKİLİSİ İSTASYON YETKİLİSİ", ": Ahmet Yılmaz : Hasan Öztürk"}) {
            assertTrue(line, report.contains(line));
        }

        // opened again, the call shows its new status, and its report prints
        openClose(opened, CallCloseFragment.class);
        // Opened again from its first intent, the page shows the stored status, hours and both
        // photos, and print still gives the stored report.
        assertEquals("Serviste Çözüldü", Screens.text(detail, R.id.serviceStatu));
        assertEquals("H_B", ((General) ((Spinner) view(R.id.spinnerStatu)).getSelectedItem()).getCode());
        assertEquals("3 Saat", Screens.text(page, R.id.serv_hour));
        TestBackend.waitFor(() -> ((ViewGroup) view(R.id.linearImages)).getChildCount() == 2);
        printsTheSavedReport(call);
    }

    /** Types the search text into the seal dialog and waits until its list holds just these seal numbers, each row showing its own. */
    private static void searchSeals(AlertDialog seals, String text, String... numbers) {
        ((EditText) seals.findViewById(R.id.etSearch)).setText(text);
        RecyclerView rows = seals.findViewById(R.id.linear_recyclerview);
        TestBackend.waitFor(() -> {
            // Each try advances the looper 100 ms, so work the search posts with a delay runs
            // before the list is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The adapter must hold exactly the expected count and at least one row must be laid
            // out, or the loop below would pass with nothing checked.
            boolean shown = rows.getAdapter().getItemCount() == numbers.length && rows.getChildCount() > 0;
            for (int i = 0; i < rows.getChildCount(); i++) {
                int position = rows.getChildLayoutPosition(rows.getChildAt(i));
                // Each laid-out row is matched by its adapter position, so a row reused from an
                // earlier search must show its new number.
                shown &= position >= 0 && position < numbers.length
                        && Screens.text(rows.getChildAt(i), R.id.seal_Number).equals("Mühür No: " + numbers[position]);
            }
            return shown;
        });
    }

    @Test
    public void oldSealSearchNarrowsWidensAndFallsBackToAllSeals() {
        // spare seals of the station, and one with neither number nor description
        JsonArray stored = backend.server.data.getAsJsonArray("oldSeals");
        // Seals S15 to S17, numbered 482115 to 482117, are copies of the first stored seal.
        for (int i = 5; i <= 7; i++) {
            JsonObject spare = stored.get(0).getAsJsonObject().deepCopy();
            spare.addProperty("id", "S1" + i);
            spare.addProperty("sealnumber", "48211" + i);
            spare.addProperty("sealdes", "Yedek mühür");
            stored.add(spare);
        }
        JsonObject bare = stored.get(0).getAsJsonObject().deepCopy();
        // The bare seal has an empty number and no description, and appears as "" in the full
        // lists below.
        bare.addProperty("id", "S18");
        bare.addProperty("sealnumber", "");
        bare.remove("sealdes");
        stored.add(bare);
        openClose(Screens.startMain(backend, "ahmet"), 0, CallCloseFragment.class);
        // as a user does, the page has loaded its seals before the old-seal button is tapped
        TestBackend.waitFor(() -> view(R.id.spin_kit).getVisibility() == View.GONE);
        view(R.id.ivFixingAddoldseal).performClick();
        AlertDialog seals = Screens.dialog();
        // Seven rows: the three stored seals and the four added.
        RecyclerView rows = Screens.rows(seals.getWindow().getDecorView(), R.id.linear_recyclerview, 7);

        // "pompa s", "pompa " and "kart" find seals whose numbers hold none of that text, so the
        // search matches more than the number; the trailing space widens two matches to three.
        searchSeals(seals, "pompa s", "482113", "482114");
        searchSeals(seals, "pompa ", "482113", "482114", "590201");
        searchSeals(seals, "kart", "590201");
        // nothing matches: all seals again
        searchSeals(seals, "zzz", "482113", "482114", "590201", "482115", "482116", "482117", "");
        // "4821" matches five seals by number and leaves out the bare one.
        searchSeals(seals, "4821", "482113", "482114", "482115", "482116", "482117");
        // scrolled down the narrowed list, which makes rows the dialog had not shown yet
        Screens.row(rows, 4);
        // Clearing the search after that scroll must rebind the rows made while narrowed, showing
        // all seven again.
        searchSeals(seals, "", "482113", "482114", "590201", "482115", "482116", "482117", "");
    }

    @Test
    @Config(shadows = PaymentFragmentTest.PrintRecorder.class)
    public void mountCloseSavesItsProductsThenPhotosAlone() throws Exception {
        MainActivity main = Screens.startMain(backend, "ahmet");
        // Row 3 of all calls is call 1004, opened on the mount close page.
        openClose(main, 3, CallCloseFragment2.class);
        assertEquals("37.966700 , 32.583300", Screens.text(page, R.id.tvLocation));
        TestBackend.waitFor(() -> "13 km , 16 dakika".equals(Screens.text(page, R.id.txt_remain_km)));

        // The mount lists two products, each with a completed switch and a seal number field.
        RecyclerView products = Screens.rows(page, R.id.mount_products, 2);
        assertEquals("Akaryakıt Pompası", Screens.rowText(products, 0, R.id.mnt_pro_name));
        assertEquals("1 numaralı ada", Screens.rowText(products, 0, R.id.mnt_pro_desc));
        SwitchCompat completed = Screens.row(products, 0).findViewById(R.id.is_completed);
        assertFalse(completed.isChecked());
        completed.performClick();
        ((EditText) Screens.row(products, 0).findViewById(R.id.mnt_pro_seal_number)).setText("800001");

        // Status position 2 with this result is stored as statusDetail HB5.
        status(2, "Demontaj tamamlandı");
        for (int i = 0; i < 3; i++) {
            view(R.id.plus_serv_hour).performClick();
        }
        pickPhoto();
        save("Pompa sökülüp depoya gönderildi.", "Kemal Arslan", "05334445566", 2);

        JsonObject call = backend.server.find("calls", "callId", "1004");
        assertEquals("H_B", call.get("statusCode").getAsString());
        printsTheSavedReport(call);
        JsonObject saved = backend.server.find("closes", "callId", "1004");
        assertEquals("HB5", saved.get("statusDetail").getAsString());
        JsonObject first = saved.getAsJsonArray("mounts").get(0).getAsJsonObject();
        // The product switched on is stored as completed "1" with seal 800001, and the other stays
        // "0".
        assertEquals("1", first.get("completed").getAsString());
        assertEquals("800001", first.getAsJsonObject("sealDetail").get("name").getAsString());
        assertEquals("S31", first.getAsJsonObject("sealDetail").get("id").getAsString());
        assertEquals("0", saved.getAsJsonArray("mounts").get(1).getAsJsonObject().get("completed").getAsString());
        String report = PdfTextExtractor.getTextFromPage(new PdfReader(DocumentTest.seedFile(backend, call.get("doc").getAsString())), 1);
        for (String line : new String[]{"1 Akaryakıt Pompası 800001 1 numaralı ada", "ÜRÜN DEMONTAJ FORMU", "ÜRÜN DEMONTAJ KONTROLLERİ",
                "1 Evet Elektrik bağlantısı güvenle ayrıldı", "DEMONTAJ GENEL AÇIKLAMASI", "POMPA SÖKÜLÜP DEPOYA GÖNDERİLDİ.",
                ": Ahmet Yılmaz : Kemal Arslan"}) {
            assertTrue(line, report.contains(line));
        }

        // saved as solved, the status stays; the call comes again with its photo
        assertFalse(view(R.id.spinnerStatu).isEnabled());
        // After the close is sent the page loads the call again; the wait ends once a call request
        // comes after the close and the stored photo shows again.
        TestBackend.waitFor(() -> ((ViewGroup) view(R.id.linearImages)).getChildCount() == 1 && backend.server.requests.lastIndexOf("call") > backend.server.requests.indexOf("close"));

        // another photo, saved alone
        assertEquals(View.VISIBLE, view(R.id.savePhotos).getVisibility());
        pickPhoto();
        // savePhotos sends the photos without a close, adding a second image to the call.
        view(R.id.savePhotos).performClick();
        TestBackend.waitFor(() -> "Resim Değişiklikleri Kaydedildi".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, call.get("images").getAsString().split(",").length);
        TestBackend.waitFor(() -> ((ViewGroup) view(R.id.linearImages)).getChildCount() == 2);

        // Opened again, the page shows the hours the close stored.
        openClose(detail.getIntent(), CallCloseFragment2.class);
        assertEquals("3 Saat", Screens.text(page, R.id.serv_hour));
    }

    @Test
    public void servicePhotosAreSavedAlone() throws Exception {
        // The call is given one stored image id, so there is a photo to delete.
        backend.server.find("calls", "callId", "1006").addProperty("images", "IMG-P1");
        MainActivity main = Screens.startMain(backend, "ahmet");
        // cvSikayet opens a call list filtered by its status spinner; position 2 leaves one call,
        // whose row is waited for.
        Screens.shown(main).getView().findViewById(R.id.cvSikayet).performClick();
        View list = Screens.shown(main).getView();
        RecyclerView calls = Screens.rows(list, R.id.linear_recyclerview, 1);
        ((Spinner) list.findViewById(R.id.spinnerStatu)).setSelection(2);
        TestBackend.waitFor(() -> "Ereğli Petrol".equals(Screens.rowText(calls, 0, R.id.tvProductName)));
        Screens.row(calls, 0).performClick();
        openClose(shadowOf(main).getNextStartedActivity(), CallCloseFragment.class);

        ViewGroup photos = view(R.id.linearImages);
        TestBackend.waitFor(() -> photos.getChildCount() == 1);
        assertEquals(View.VISIBLE, view(R.id.savePhotos).getVisibility());
        // Deleting the stored photo asks for confirmation, and the picked photo then takes its
        // place.
        photos.getChildAt(0).findViewById(R.id.btn_image_item_delete).performClick();
        Screens.click(Screens.dialog(), AlertDialog.BUTTON_POSITIVE);
        pickPhoto();
        view(R.id.savePhotos).performClick();
        TestBackend.waitFor(() -> "Resim Değişiklikleri Kaydedildi".equals(ShadowToast.getTextOfLatestToast()));

        String images = backend.server.find("calls", "callId", "1006").get("images").getAsString();
        assertFalse(images.contains("IMG-P1"));
        // The images value works as a single file id, so only the new photo remains. The PNG
        // picked is stored as image/jpeg, and its decoded base64 must still make a bitmap.
        assertEquals("image/jpeg", backend.server.find("files", "id", images).get("contentType").getAsString());
        byte[] sent = Base64.getDecoder().decode(backend.server.find("files", "id", images).get("base64").getAsString());
        assertNotNull(android.graphics.BitmapFactory.decodeByteArray(sent, 0, sent.length));
    }

    @Test
    public void aMountCloseWhoseReportCannotBeWrittenIsNotSent() throws Exception {
        // The public Downloads folder is made first, so a file can be created inside it.
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        // a file stands where the reports' folder would be made
        assertTrue(new File(downloads, "servio").createNewFile());
        openClose(Screens.startMain(backend, "ahmet"), 3, CallCloseFragment2.class);
        status(2, "Demontaj tamamlandı");
        view(R.id.plus_serv_hour).performClick();
        pickPhoto();
        send("Pompa sökülüp depoya gönderildi.", "Kemal Arslan", "05334445566", 2);
        // The failure toast names a path inside the blocked folder, starting with M, and no close
        // request reaches the backend.
        TestBackend.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("File not found: " + downloads.getPath() + "/servio/M"));
        assertFalse(backend.server.requests.contains("close"));
    }

    @Test
    public void aLongMountListKeepsTheFirstRowsEntriesAndItsReportStaysAboveTheNotice() throws Exception {
        // Both stored products are marked completed, and products 3 to 60 are copied from the
        // second, giving 60 rows in all.
        JsonArray mounts = backend.server.find("calls", "callId", "1004").getAsJsonArray("mounts");
        mounts.get(0).getAsJsonObject().addProperty("completed", "1");
        mounts.get(1).getAsJsonObject().addProperty("completed", "1");
        for (int i = 3; i <= 60; i++) {
            JsonObject mount = mounts.get(1).getAsJsonObject().deepCopy();
            mount.addProperty("id", "M4" + i);
            mount.addProperty("description", i + " numaralı ada");
            mounts.add(mount);
        }
        openClose(Screens.startMain(backend, "ahmet"), 3, CallCloseFragment2.class);
        RecyclerView products = Screens.rows(page, R.id.mount_products, 60);
        // the first product unticked and given its seal
        Screens.row(products, 0).findViewById(R.id.is_completed).performClick();
        ((EditText) Screens.row(products, 0).findViewById(R.id.mnt_pro_seal_number)).setText("800001");
        // row by row, so that the later rows take the first row's holder
        for (int row = 1; row < 6; row++) {
            // Showing rows 1 to 5 one at a time rebinds holders, and the unticked state and seal
            // typed into row 0 must survive that.
            Screens.row(products, row);
        }
        status(2, "Demontaj tamamlandı");
        view(R.id.plus_serv_hour).performClick();
        pickPhoto();
        save("Pompalar sökülüp depoya gönderildi.", "Kemal Arslan", "05334445566", 2);

        JsonArray saved = backend.server.find("closes", "callId", "1004").getAsJsonArray("mounts");
        // The first saved product keeps its unticked state and its seal despite the reused
        // holders.
        assertEquals("0", saved.get(0).getAsJsonObject().get("completed").getAsString());
        assertEquals("800001", saved.get(0).getAsJsonObject().getAsJsonObject("sealDetail").get("name").getAsString());
        PdfReader report = new PdfReader(DocumentTest.seedFile(backend, backend.server.find("calls", "callId", "1004").get("doc").getAsString()));
        // Text is read only from a band 48 points high at the foot of the 595-point-wide page, so
        // no product row of the long list may reach into it.
        String bottom = PdfTextExtractor.getTextFromPage(report, 1, new FilteredTextRenderListener(new LocationTextExtractionStrategy(), new RegionTextRenderFilter(new Rectangle(0, 0, 595, 48))));
        // the band below the body holds the notice alone
        assertEquals("***Yukarıdaki seri nosu verilen ürünleri eksiksiz ve çalışır durumda teslim aldım. Ürünlerin işlevinin takibi ve sorumluluğu müşteriye aittir."
                + " Belirtilen ürünler şirketimiz yetkili servisi tarafından montajı yapılmış ve mühürlenmiştir. Mühürlerin yetkisiz kişiler tarafından zarar"
                + " görmesi ve çıkarılması durumundan müşteri sorumludur, aksi durumda şirketimizin sorumluluğu yoktur.***", bottom.replace("\n", " "));
    }

    @Test
    public void savedSalesLinesKeepTheirIconAndShowAnEmptyDiscountAsZero() {
        JsonObject close = JsonParser.parseString("{\"callId\": \"1001\", \"status\": \"B\", \"product\": {\"code\": \"P1\"}, \"materials\": []}").getAsJsonObject();
        // sales lines whose discount was left empty, then a line kept without a price type
        JsonObject line = JsonParser.parseString("{\"type\": \"M1\", \"statu\": \"1\", \"productName\": \"Sayaç Kartı\", \"miktar\": \"1\", \"price\": \"1250\", \"discount\": \"\"}").getAsJsonObject();
        for (int i = 0; i < 6; i++) {
            // The same line object is added six times; deepCopy then makes the seventh line
            // separate before its statu is removed.
            close.getAsJsonArray("materials").add(line);
        }
        line = line.deepCopy();
        line.remove("statu");
        close.getAsJsonArray("materials").add(line);
        // The close is stored before the page opens, so the page loads these seven lines.
        backend.server.data.getAsJsonArray("closes").add(close);
        openClose(Screens.startMain(backend, "ahmet"), 0, CallCloseFragment.class);

        // one more part: the list is bound anew, rows taking one another's holders
        searchItem(R.id.ivUseMaterial, 0).findViewById(R.id.btnApprove).performClick();
        // The added part makes eight rows. The six sales lines must still show their icon and show
        // their empty discount as 0.00 after being bound anew.
        RecyclerView parts = Screens.rows(page, R.id.recMaterial, 8);
        for (int row = 0; row < 6; row++) {
            assertEquals(View.VISIBLE, Screens.row(parts, row).findViewById(R.id.ivChangOrSell).getVisibility());
            assertEquals("0.00", Screens.rowText(parts, row, R.id.tvDiscount));
        }
    }

    @Test
    public void distanceNotFoundIsShownAsNotCalculated() {
        // With the company's coordinates removed, no distance can be computed and the page shows
        // its not-calculated text, while a json request still shows up in the backend's record.
        backend.server.find("companies", "id", "1").remove("latlag");
        MainActivity main = Screens.startMain(backend, "ahmet");
        openClose(main, 0, CallCloseFragment.class);
        TestBackend.waitFor(() -> "Hesaplanamadı".equals(Screens.text(page, R.id.txt_remain_km)));
        assertTrue(backend.server.requests.contains("json"));
    }

    @Test
    public void saveAndPriceErrorsAreShown() {
        MainActivity main = Screens.startMain(backend, "ahmet");
        openClose(main, 0, CallCloseFragment.class);

        // a spare part without prices: no price type to choose, and approving without one adds nothing
        AlertDialog price = searchItem(R.id.ivUseMaterial, 2);
        // The third found item has no prices, so its price field is empty and asking for the sales
        // price shows a message instead.
        assertEquals("", ((TextView) price.findViewById(R.id.txt_price)).getText().toString());
        price.findViewById(R.id.btnSales).performClick();
        AlertDialog noPrice = Screens.dialog();
        assertEquals("Satış fiyatı tanımlanmamıştır. Lütfen firma ile iletişime geçip fiyat tanımlaması isteyiniz!",
                ((TextView) noPrice.findViewById(android.R.id.message)).getText().toString());
        Screens.click(noPrice, AlertDialog.BUTTON_POSITIVE);
        // Approving with no price type chosen leaves the dialog open and adds no line.
        price.findViewById(R.id.btnApprove).performClick();
        idle();
        assertTrue(price.isShowing());
        assertEquals(0, ((RecyclerView) view(R.id.recMaterial)).getAdapter().getItemCount());
        price.cancel();

        // an old seal chosen, then let go by closing the seal list: it is to be chosen again
        view(R.id.ivFixingAddoldseal).performClick();
        // Row 1 of three seals is set as the old seal; opening the list again and closing it with
        // ivClose drops that choice, so the save asks for it again.
        Screens.row(Screens.rows(Screens.dialog().getWindow().getDecorView(), R.id.linear_recyclerview, 3), 1).findViewById(R.id.seal_OldSet).performClick();
        idle();
        view(R.id.ivFixingAddoldseal).performClick();
        Screens.dialog().findViewById(R.id.ivClose).performClick();

        // solved, with the required fields empty
        status(2, "Arıza giderildi");
        view(R.id.btn_Save).performClick();
        AlertDialog required = Screens.dialog();
        // Each missing field adds its own line, each begun with a newline.
        assertEquals("\nLütfen müşteri ismini giriniz.\nLütfen müşteri numarasınız giriniz.\nLütfen en az bir tespit seçiniz.\nLütfen sonuç açıklamasını giriniz."
                + "\nLütfen en az 1 fotoğraf yükleyiniz.\nLütfen Eski Mühür No Seçiniz!", ((TextView) required.findViewById(android.R.id.message)).getText().toString());
        Screens.click(required, AlertDialog.BUTTON_NEGATIVE);

        // the assignment removed on the detail page reaches this page
        detail.findViewById(R.id.serv_pers_holder).performClick();
        // The assignment is removed on the detail page; the close page then refuses to save with a
        // toast and sends no close.
        Screens.click(Screens.dialog(), AlertDialog.BUTTON_POSITIVE);
        TestBackend.waitFor(() -> ShadowToast.showedToast("Atama işlemi iptal edildi."));
        view(R.id.btn_Save).performClick();
        assertEquals("Lütfen personel ataması yapınız!", ShadowToast.getTextOfLatestToast());
        assertFalse(backend.server.requests.contains("close"));
    }

    @Test
    public void refusedSavesShowTheServersMessage() throws Exception {
        savedAsWaiting("1001");
        // Both routes answer with an error, and the page shows the server's message as a toast.
        backend.server.route("justimage", request -> BackendServer.error("Resimler kaydedilemedi."));
        List<String> removedLines = new ArrayList<>();
        backend.server.route("close", request -> {
            // Records the text of the removedMatServList part, or "" when the request has none.
            Request.Part removed = request.parts().get("removedMatServList");
            removedLines.add(removed == null ? "" : removed.text());
            return BackendServer.error("Kapanış kaydedilemedi.");
        });
        openClose(Screens.startMain(backend, "ahmet"), 0, CallCloseFragment.class);
        pickPhoto();
        view(R.id.savePhotos).performClick();
        TestBackend.waitFor(() -> "Resimler kaydedilemedi.".equals(ShadowToast.getTextOfLatestToast()));

        // saved in service with a spare part, refused; the part then removed was never on the server
        searchItem(R.id.ivUseMaterial, 0).findViewById(R.id.btnApprove).performClick();
        view(R.id.btn_Save).performClick();
        TestBackend.waitFor(() -> "Kapanış kaydedilemedi.".equals(ShadowToast.getTextOfLatestToast()));
        // After the refused save the part line is removed, and the page is saved again.
        Screens.row(view(R.id.recMaterial), 0).performClick();
        Screens.click(Screens.dialog(), AlertDialog.BUTTON_POSITIVE);
        view(R.id.btn_Save).performClick();
        TestBackend.waitFor(() -> removedLines.size() == 2);
        // Both saves sent an empty removal list, since the removed line was never stored on the
        // backend.
        assertEquals("[, ]", removedLines.toString());
    }

    @Test
    public void refusedMountSavesShowTheServersMessageAndKeepThePhoto() throws Exception {
        // A waiting close for call 1004 lets the mount page save its photos alone.
        savedAsWaiting("1004");
        backend.server.route("justimage", request -> BackendServer.error("Resimler kaydedilemedi."));
        backend.server.route("close", request -> BackendServer.error("Kapanış kaydedilemedi."));
        openClose(Screens.startMain(backend, "ahmet"), 3, CallCloseFragment2.class);
        pickPhoto();
        view(R.id.savePhotos).performClick();
        TestBackend.waitFor(() -> "Resimler kaydedilemedi.".equals(ShadowToast.getTextOfLatestToast()));
        view(R.id.btn_Save).performClick();
        TestBackend.waitFor(() -> "Kapanış kaydedilemedi.".equals(ShadowToast.getTextOfLatestToast()));
        // The picked photo is still shown after both refusals.
        assertEquals(1, ((ViewGroup) view(R.id.linearImages)).getChildCount());
    }

    @Test
    public void leavingTheMountCloseBeforeItsAnswersCrashesNothing() throws Exception {
        MainActivity main = Screens.startMain(backend, "ahmet");
        // The close answer is held back, so the activity can be destroyed before it arrives.
        TestBackend.Held close = backend.hold("close", request -> BackendServer.ok(new JsonArray()));
        openClose(main, 3, CallCloseFragment2.class);
        view(R.id.btn_Save).performClick();
        // the page's activity gone, as when the user leaves it, before the answer comes
        close.answerAfter(() -> screen.pause().stop().destroy());

        // saved, and gone before the call is loaded again, which fails
        openClose(main, 3, CallCloseFragment2.class);
        // The call reload after the second save is held and answered with the backend down once
        // the page is destroyed; the test passes if nothing throws.
        TestBackend.Held reload = backend.hold("call", TestBackend.DOWN);
        view(R.id.btn_Save).performClick();
        reload.answerAfter(() -> screen.pause().stop().destroy());
    }
}
