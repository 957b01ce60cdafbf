package valvotec.b2d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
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
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintDocumentAdapter;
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
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Base64;

import app.callclose.CallCloseFragment;
import app.callclose.CallCloseFragment2;
import valvotec.model.General;

@RunWith(RobolectricTestRunner.class)
public class CallCloseTest {

    @Rule
    public TestBackend backend = new TestBackend();

    private CallDetailActivity detail;
    private View page;

    /** A phone that allows camera and storage, stands 13 km from the company and has a camera app. */
    @Before
    public void phone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        DocumentTest.grantStorage();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.9667);
        here.setLongitude(32.5833);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);
    }

    /** The "Sonuç" page of the call at the row of all calls, once its lists have arrived. */
    private <T extends Fragment> T openClose(MainActivity main, int row, Class<T> type) {
        Drawer.pick(main, R.id.nav_calls);
        Screens.row(Screens.rows(Screens.shown(main).getView(), R.id.linear_recyclerview, row + 1), row).performClick();
        return openClose(shadowOf(main).getNextStartedActivity(), type);
    }

    private <T extends Fragment> T openClose(Intent intent, Class<T> type) {
        detail = Screens.start(CallDetailActivity.class, intent);
        // the start of this activity is on the record too
        while (shadowOf(detail).getNextStartedActivityForResult() != null) {
        }
        TestBackend.waitFor(() -> detail.findViewById(R.id.btn_Save) != null);
        ((TabLayout) detail.findViewById(R.id.tab_layout)).getTabAt(1).select();
        idle();
        T close = type.cast(detail.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
        page = close.getView();
        TestBackend.waitFor(() -> ((Spinner) view(R.id.spinnerStatu)).getCount() > 0);
        return close;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private <V extends View> V view(int id) {
        return (V) page.findViewById(id);
    }

    private static AlertDialog dialog() {
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /** Picks the status at position and the result detail with the given name. */
    private void status(int position, String result) {
        ((Spinner) view(R.id.spinnerStatu)).setSelection(position);
        idle();
        Spinner results = view(R.id.spinnerSonucDetay);
        TestBackend.waitFor(() -> results.getVisibility() == View.VISIBLE && results.getCount() > 0 && !backend.server.requests.isEmpty());
        for (int i = 0; i < results.getCount(); i++) {
            if (results.getItemAtPosition(i).toString().equals(result)) {
                results.setSelection(i);
            }
        }
        assertEquals(result, results.getSelectedItem().toString());
    }

    /** A photo taken with the camera app: the app names the file, the camera writes it, the result comes back. */
    private void takePhoto() throws Exception {
        view(R.id.takePhoto).performClick();
        shadowOf(dialog()).clickOnItem(0);
        idle();
        ShadowActivity.IntentForResult capture = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("valvotec.b2d.provider", output.getAuthority());
        writePhoto(new File(Environment.getExternalStorageDirectory(), output.getPath().replaceFirst("^/external/", "")), Color.BLUE);
        shadowOf(detail).receiveResult(capture.intent, Activity.RESULT_OK, null);
        idle();
    }

    /** A photo picked in the gallery: the chosen file comes back as the result's data. */
    private void pickPhoto() throws Exception {
        int before = ((ViewGroup) view(R.id.linearImages)).getChildCount();
        view(R.id.takePhoto).performClick();
        shadowOf(dialog()).clickOnItem(1);
        idle();
        ShadowActivity.IntentForResult chooser = shadowOf(detail).getNextStartedActivityForResult();
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picked = new File(RuntimeEnvironment.getApplication().getFilesDir(), "galeri_" + before + ".png");
        writePhoto(picked, Color.GREEN);
        shadowOf(detail).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();
    }

    private static void writePhoto(File file, int color) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The rows of a dialog's or the page's list, laid out. */
    private static RecyclerView rows(View root, int listId, int count) {
        return Screens.rows(root, listId, count);
    }

    /** Adds the item at position of the search dialog opened by the button, with the price dialog's steps. */
    private AlertDialog searchItem(int button, int position) {
        view(button).performClick();
        AlertDialog search = dialog();
        RecyclerView found = rows(search.getWindow().getDecorView(), R.id.linear_recyclerview, position + 1);
        Screens.row(found, position).performClick();
        return dialog();
    }

    private static void type(AlertDialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    @Test
    @Config(shadows = PaymentFragmentTest.PrintRecorder.class)
    public void serviceCloseSavesTheCallWithItsReportWhichPrints() throws Exception {
        MainActivity main = Screens.startMain(backend, "ahmet");
        Drawer.pick(main, R.id.nav_calls);
        Screens.row(Screens.rows(Screens.shown(main).getView(), R.id.linear_recyclerview, 1), 0).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        openClose(opened, CallCloseFragment.class);
        AutoCompleteTextView product = view(R.id.autoTextProduct);
        TestBackend.waitFor(() -> "Akaryakıt Pompası".equals(product.getText().toString()));
        assertEquals("MP-2019-0457", Screens.text(page, R.id.etProductSerial));

        status(2, "Parça değiştirildi");
        view(R.id.plus_serv_hour).performClick();
        view(R.id.plus_serv_hour).performClick();
        view(R.id.plus_serv_hour).performClick();
        view(R.id.min_serv_hour).performClick();
        assertEquals("2 Saat", Screens.text(page, R.id.serv_hour));

        // fixes: a group, its fixes ticked and moved over; "Kapat" brings the groups back
        view(R.id.ivFixingAdd).performClick();
        AlertDialog groups = dialog();
        assertEquals(2, groups.getListView().getCount());
        shadowOf(groups).clickOnItem(1);
        click(dialog(), AlertDialog.BUTTON_NEUTRAL);
        shadowOf(dialog()).clickOnItem(0);
        AlertDialog fixes = dialog();
        shadowOf(fixes).clickOnItem(0);
        shadowOf(fixes).clickOnItem(1);
        click(fixes, AlertDialog.BUTTON_POSITIVE);
        view(R.id.ivFixingAdd).performClick();
        shadowOf(dialog()).clickOnItem(1);
        fixes = dialog();
        shadowOf(fixes).clickOnItem(0);
        click(fixes, AlertDialog.BUTTON_POSITIVE);
        LinearLayout fixRows = view(R.id.holder_fixes);
        assertEquals(2, fixRows.getChildCount());
        RecyclerView electronic = fixRows.getChildAt(0).findViewById(R.id.detail_list);
        Screens.row(electronic, 1).performClick();
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, electronic.getAdapter().getItemCount());

        // the product, chosen again from the list
        view(R.id.ivProductClear).performClick();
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
        type(price, R.id.etMiktar, "2");
        type(price, R.id.etDiscount, "100");
        price.findViewById(R.id.btnApprove).performClick();
        idle();
        price = searchItem(R.id.ivUseMaterial, 0);
        price.findViewById(R.id.btnChange).performClick();
        price.findViewById(R.id.btnApprove).performClick();
        idle();
        price = searchItem(R.id.ivUseMaterial, 1);
        price.findViewById(R.id.btnGaranti).performClick();
        price.findViewById(R.id.btnApprove).performClick();
        idle();
        price = searchItem(R.id.ivUseServ, 0);
        type(price, R.id.etPrice, "400");
        price.findViewById(R.id.btnAccept).performClick();
        idle();
        assertEquals("Toplam Tutar : 3,700.00   TRY", Screens.text(page, R.id.totalPrice));
        RecyclerView parts = view(R.id.recMaterial);
        assertEquals(3, parts.getAdapter().getItemCount());
        assertEquals("2 x 1,250.00 TRY", Screens.rowText(parts, 0, R.id.tvMiktar));
        assertEquals("1 x 0.00 ", Screens.rowText(parts, 2, R.id.tvMiktar));
        Screens.row(parts, 1).performClick();
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("Toplam Tutar : 2,800.00   TRY", Screens.text(page, R.id.totalPrice));

        // the old seal chosen from the station's seals, and the new one
        view(R.id.ivFixingAddoldseal).performClick();
        AlertDialog seals = dialog();
        RecyclerView sealRows = rows(seals.getWindow().getDecorView(), R.id.linear_recyclerview, 3);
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
        ((EditText) view(R.id.desc_close)).setText("Sayaç kartı değiştirildi, pompa test edildi.");
        ((EditText) view(R.id.etIntPersonName)).setText("Hasan Öztürk");
        ((EditText) view(R.id.etIntPersonPhone)).setText("05321112233");

        // the controls, one done, then the close with its report
        view(R.id.btn_Save).performClick();
        idle();
        DialogFragment controls = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("controlfrag");
        View list = controls.getView();
        TestBackend.waitFor(() -> list.findViewById(R.id.data_holder).getVisibility() == View.VISIBLE);
        assertEquals("1/3", Screens.text(list, R.id.tvRow));
        list.findViewById(R.id.cbQuestion).performClick();
        list.findViewById(R.id.ivRight).performClick();
        list.findViewById(R.id.ivRight).performClick();
        list.findViewById(R.id.ivRight).performClick();
        assertEquals("Toplam 3 kontrolden 1 adet kontrol yapıldı.", Screens.text(list, R.id.tvResult));
        list.findViewById(R.id.btnFinish).performClick();
        TestBackend.waitFor(() -> "Kayıt Oluşturuldu".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject call = backend.server.find("calls", "callId", "1001");
        assertEquals("H_B", call.get("statusCode").getAsString());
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
        assertEquals("700001", backend.server.find("oldSeals", "id", "S12").get("sealnumber").getAsString());
        assertEquals("S12", saved.getAsJsonObject("sealDetail").get("id").getAsString());

        // the report: the call's header, the close's sections, the signatures
        String report = PdfTextExtractor.getTextFromPage(new PdfReader(DocumentTest.seedFile(backend, call.get("doc").getAsString())), 1);
        for (String line : new String[]{"Firma Adı Konya Petrol Ltd. Şti.", "SN: SRV - 1001", "KM 13 KM", "SERVİS FORMU", "Eski/Yeni Mühür No: 482114/700001",
                "TESPİT EDİLEN ARIZA", "Sayaç kartı arızalı", "SAYAÇ KARTI DEĞİŞTİRİLDİ, POMPA TEST EDİLDİ.", "1 Pompa topraklaması kontrol edildi Evet",
                "1 YP-1001 Sayaç Kartı 2 ÜCRETLİ", "İSKONTO 100.00", "SERVİS YETKİLİSİ İSTASYON YETKİLİSİ", ": Ahmet Yılmaz : Hasan Öztürk"}) {
            assertTrue(line, report.contains(line));
        }

        // opened again, the call shows its new status, and its report prints
        PaymentFragmentTest.PrintRecorder.adapter = null;
        openClose(opened, CallCloseFragment.class);
        assertEquals("Serviste Çözüldü", Screens.text(detail, R.id.serviceStatu));
        assertEquals("H_B", ((General) ((Spinner) view(R.id.spinnerStatu)).getSelectedItem()).getCode());
        TestBackend.waitFor(() -> ((ViewGroup) view(R.id.linearImages)).getChildCount() == 2);
        View print = view(R.id.floatingPrint);
        assertEquals(View.VISIBLE, print.getVisibility());
        print.performClick();
        PrintDocumentAdapter printed = TestBackend.waitFor(() -> PaymentFragmentTest.PrintRecorder.adapter);
        assertEquals("Document", PaymentFragmentTest.PrintRecorder.name);
        File output = File.createTempFile("print", ".pdf");
        PageRange[][] written = new PageRange[1][];
        printed.onWrite(new PageRange[]{PageRange.ALL_PAGES}, ParcelFileDescriptor.open(output, ParcelFileDescriptor.MODE_WRITE_ONLY), new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
            @Override
            public void onWriteFinished(PageRange[] pages) {
                written[0] = pages;
            }
        });
        assertArrayEquals(new PageRange[]{PageRange.ALL_PAGES}, written[0]);
        assertArrayEquals(DocumentTest.seedFile(backend, call.get("doc").getAsString()), Files.readAllBytes(output.toPath()));
    }

    /** Goes through the control list: ticks the first control, then finishes. */
    private void controls(int count) {
        view(R.id.btn_Save).performClick();
        idle();
        DialogFragment controls = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("controlfrag");
        View list = controls.getView();
        TestBackend.waitFor(() -> list.findViewById(R.id.data_holder).getVisibility() == View.VISIBLE);
        assertEquals("1/" + count, Screens.text(list, R.id.tvRow));
        list.findViewById(R.id.cbQuestion).performClick();
        for (int i = 0; i < count; i++) {
            list.findViewById(R.id.ivRight).performClick();
        }
        assertEquals("Toplam " + count + " kontrolden 1 adet kontrol yapıldı.", Screens.text(list, R.id.tvResult));
        list.findViewById(R.id.btnFinish).performClick();
    }

    @Test
    public void mountCloseSavesItsProductsThenPhotosAlone() throws Exception {
        MainActivity main = Screens.startMain(backend, "ahmet");
        openClose(main, 3, CallCloseFragment2.class);
        assertEquals("37.966700 , 32.583300", Screens.text(page, R.id.tvLocation));
        TestBackend.waitFor(() -> "13 km , 16 dakika".equals(Screens.text(page, R.id.txt_remain_km)));

        RecyclerView products = Screens.rows(page, R.id.mount_products, 2);
        assertEquals("Akaryakıt Pompası", Screens.rowText(products, 0, R.id.mnt_pro_name));
        assertEquals("1 numaralı ada", Screens.rowText(products, 0, R.id.mnt_pro_desc));
        SwitchCompat completed = Screens.row(products, 0).findViewById(R.id.is_completed);
        assertFalse(completed.isChecked());
        completed.performClick();
        ((EditText) Screens.row(products, 0).findViewById(R.id.mnt_pro_seal_number)).setText("800001");

        status(2, "Demontaj tamamlandı");
        view(R.id.plus_serv_hour).performClick();
        pickPhoto();
        ((EditText) view(R.id.desc_close)).setText("Pompa sökülüp depoya gönderildi.");
        ((EditText) view(R.id.etIntPersonName)).setText("Kemal Arslan");
        ((EditText) view(R.id.etIntPersonPhone)).setText("05334445566");
        controls(2);
        TestBackend.waitFor(() -> "Kayıt Oluşturuldu".equals(ShadowToast.getTextOfLatestToast()));

        JsonObject call = backend.server.find("calls", "callId", "1004");
        assertEquals("H_B", call.get("statusCode").getAsString());
        JsonObject saved = backend.server.find("closes", "callId", "1004");
        assertEquals("HB5", saved.get("statusDetail").getAsString());
        JsonObject first = saved.getAsJsonArray("mounts").get(0).getAsJsonObject();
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
        TestBackend.waitFor(() -> ((ViewGroup) view(R.id.linearImages)).getChildCount() == 1 && backend.server.requests.lastIndexOf("call") > backend.server.requests.indexOf("close"));

        // another photo, saved alone
        assertEquals(View.VISIBLE, view(R.id.savePhotos).getVisibility());
        pickPhoto();
        view(R.id.savePhotos).performClick();
        TestBackend.waitFor(() -> "Resim Değişiklikleri Kaydedildi".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, call.get("images").getAsString().split(",").length);
        TestBackend.waitFor(() -> ((ViewGroup) view(R.id.linearImages)).getChildCount() == 2);
    }
}
