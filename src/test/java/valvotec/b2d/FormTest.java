/*
 * Exercises the two measurement forms on the Form tab of a call's detail: conductivity, with
 * pumps, faces and nozzles, and calibration, with devices and nozzles, up to the printed PDF
 * report. openForm opens the first call as a seed user and a card on that tab; click, confirm,
 * edit and delete each idle the main looper after acting, so the next assertion sees the result.
 * Printing runs under PaymentFragmentTest.PrintRecorder, whose adapter storage() clears before
 * each test; printed then reads the saved report from Downloads, checks it equals the bytes the
 * recorder took and returns its first page's text.
 */
package valvotec.b2d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import app.callclose.FormRootFragment;

/**
 * PrintRecorder runs as a Robolectric shadow; printed reads its adapter, name and written bytes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PaymentFragmentTest.PrintRecorder.class)
public class FormTest {

    @Rule
    public TestBackend backend = new TestBackend();

    /**
     * Set by openForm; open and the back-press steps reach the detail's fragments through it.
     */
    private CallDetailActivity detail;

    @Before
    public void storage() throws Exception {
        // Reports are saved under Downloads, which needs the storage set up by grantStorage.
        DocumentTest.grantStorage();
        // The static adapter is cleared so printed waits for this test's print job, not one left
        // by an earlier test.
        PaymentFragmentTest.PrintRecorder.adapter = null;
    }

    /** The "Form" page of the first call in the list, and the form its card opens there. */
    private View openForm(int card) {
        detail = Screens.openCall(Screens.startMain(backend, "ahmet"), 0);
        // The customer name view appearing marks that the call's detail has loaded.
        TestBackend.waitFor(() -> detail.findViewById(R.id.cusName) != null);
        TabLayout tabs = detail.findViewById(R.id.tab_layout);
        // The assertion guards the tab index: tab 2 must be the Form tab before it is selected.
        assertEquals("Form", tabs.getTabAt(2).getText().toString());
        tabs.getTabAt(2).select();
        idle();
        return open(card);
    }

    private View open(int card) {
        detail.findViewById(card).performClick();
        idle();
        // The card replaces the content of root_frame; that fragment's view is the form.
        return detail.getSupportFragmentManager().findFragmentById(R.id.root_frame).getView();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(View view) {
        view.performClick();
        idle();
    }

    private static void confirm(String message) {
        // Checks the latest dialog's message and presses its positive button.
        AlertDialog confirm = Screens.dialog();
        assertEquals(message, ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        click(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /** Clicks the row, checks its editor shows the field's value, changes the field and saves. */
    private static void edit(RecyclerView rows, int row, int field, String shown, String value) {
        click(Screens.row(rows, row));
        AlertDialog edit = Screens.dialog();
        // The editor opens with the stored value, for example "2.5" for a nozzle saved with that
        // resistance.
        assertEquals(shown, ((EditText) edit.findViewById(field)).getText().toString());
        Screens.type(edit, field, value);
        click(edit.findViewById(R.id.btn_Save));
    }

    /** Long-presses the row as a finger does, confirms deleting the named item and checks how many are left. */
    private static void delete(RecyclerView rows, int row, String name, int left) {
        View item = Screens.row(rows, row);
        // A down event, then the looper moved past the long-press timeout plus 100 ms, then an up
        // at the same point: this fires the row's long click as a real press would.
        long down = SystemClock.uptimeMillis();
        item.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        item.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        confirm(name + " silmek istediğinize emin misiniz?");
        assertEquals(left, rows.getAdapter().getItemCount());
    }

    /** Writes what the print job received and checks it is the report file; returns the report's text. */
    private static String printed(String prefix) throws Exception {
        // Waits until the recorder's adapter is set by a print job.
        TestBackend.waitFor(() -> PaymentFragmentTest.PrintRecorder.adapter);
        assertEquals("Document", PaymentFragmentTest.PrintRecorder.name);
        // Exactly one file in Downloads/servio may start with prefix: the report the print job
        // received.
        File[] reports = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "servio").listFiles((dir, name) -> name.startsWith(prefix));
        assertEquals(1, reports.length);
        byte[] report = Files.readAllBytes(reports[0].toPath());
        assertArrayEquals(report, PaymentFragmentTest.PrintRecorder.written());
        // Text of page 1 is extracted with iText so report lines can be searched.
        return PdfTextExtractor.getTextFromPage(new PdfReader(report), 1);
    }

    /** Adds the pump the dialog preselects. */
    private static void addPump(View form) {
        // Two calls in a row add Pompa 1 and Pompa 2, as the following assertions show.
        click(form.findViewById(R.id.floatingAddPump));
        click(Screens.dialog().findViewById(R.id.btn_Save));
    }

    @Test
    public void conductivityFormTakesPumpsAndNozzlesAndPrintsTheMeterReport() throws Exception {
        View form = openForm(R.id.cvCond);
        addPump(form);
        addPump(form);
        // Choosing the first pump number again is refused with the duplicate toast, and the
        // still-open dialog is cancelled.
        click(form.findViewById(R.id.floatingAddPump));
        ((Spinner) Screens.dialog().findViewById(R.id.spinnerPumpNumber)).setSelection(0);
        click(Screens.dialog().findViewById(R.id.btn_Save));
        assertEquals("Bu Pompa Mevcuttur", ShadowToast.getTextOfLatestToast());
        Screens.dialog().cancel();
        RecyclerView pumps = Screens.rows(form, R.id.rvPumpList, 2);
        assertEquals(2, pumps.getAdapter().getItemCount());
        assertEquals("Pompa 2", Screens.rowText(pumps, 1, R.id.pump_name));

        // face A of the second pump: five nozzles at most, each with its resistances and units
        click(Screens.row(pumps, 1).findViewById(R.id.cvAFace));
        AlertDialog list = Screens.dialog();
        assertEquals("Pompa 2 - A Yüzü", ((TextView) list.findViewById(R.id.dia_title)).getText().toString());
        // The sixth add shows no dialog: the dialog found after that click is not showing, and the
        // loop stops at five nozzles.
        for (int i = 1; i <= 6; i++) {
            click(list.findViewById(R.id.floatingAddNozzle));
            AlertDialog nozzle = Screens.dialog();
            if (i == 6) {
                assertFalse(nozzle.isShowing());
                break;
            }
            // Nozzle i gets untilRes "i.5" and brekewayKisa i; unit 1 on the first spinner and 2
            // on the second, so nozzle 2 reads 2.5 KOhm and 2.0 MOhm.
            Screens.type(nozzle, R.id.untilRes, i + ".5");
            Screens.type(nozzle, R.id.brekewayKisa, "" + i);
            ((Spinner) nozzle.findViewById(R.id.spinnerUnitUntil)).setSelection(1);
            ((Spinner) nozzle.findViewById(R.id.spinnerUnitKisa)).setSelection(2);
            click(nozzle.findViewById(R.id.btn_Save));
        }
        RecyclerView nozzles = Screens.rows(list.getWindow().getDecorView(), R.id.rvNozzleList, 5);
        // Row 1 is the second nozzle; resistances left unset show 0.0 Ohm.
        assertEquals("Tab.Uc.T.Bar.K.D: 2.5 KOhm ; Hor.İ.Rak.A.D.: 0.0 Ohm", Screens.rowText(nozzles, 1, R.id.nozzle_detail));
        assertEquals("B.Maf.Ar.Ö: 0.0 Ohm ; B.K.Hor.A.Ö: 2.0 MOhm", Screens.rowText(nozzles, 1, R.id.nozzle_detail_1));

        // click edits, long press deletes and the rest are relabelled
        edit(nozzles, 1, R.id.untilRes, "2.5", "7.25");
        // Deleting the first nozzle leaves four; the edited one moves up, is renamed 1.Tabanca and
        // keeps its new 7.25.
        delete(nozzles, 0, "1.Tabanca", 4);
        assertEquals("1.Tabanca", Screens.rowText(nozzles, 0, R.id.nozzle_name));
        assertEquals("Tab.Uc.T.Bar.K.D: 7.25 KOhm ; Hor.İ.Rak.A.D.: 0.0 Ohm", Screens.rowText(nozzles, 0, R.id.nozzle_detail));
        list.cancel();

        // the first pump goes, the second becomes "Pompa 1"
        delete(pumps, 0, "Pompa 1", 1);
        assertEquals("Pompa 1", Screens.rowText(pumps, 0, R.id.pump_name));

        // The conductivity report's file name starts with M; nozzle lines appear in capitals, so
        // they are checked upper-cased.
        click(form.findViewById(R.id.floatingPrint));
        String report = printed("M");
        for (String line : new String[]{"SN: SRV - 1001", "İLETKENLİK ÖLÇÜM FORMU", "Pompa 1 - A Yüzü", "Pompa 1 - B Yüzü",
                "1.TABANCA TAB.UC.T.BAR.K.D: 7.25 KOHM ; HOR.İ.RAK.A.D.: 0.0 OHM ; B.MAF.AR.Ö: 0.0 OHM ; B.K.HOR.A.Ö: 2.0 MOHM", "4.TABANCA", ": Ahmet Yılmaz"}) {
            assertTrue(line, report.contains(line));
        }
    }

    @Test
    public void calibrationTakesNozzlesWithLpgTotalsAndPrintsItsForm() throws Exception {
        // Setting the call's service category code to P110 makes the nozzle editor show the LPG
        // fields.
        backend.server.find("calls", "callId", "1001").getAsJsonObject("serviceCategory").addProperty("code", "P110");
        View form = openForm(R.id.cvCalib);
        // The first calibration keeps the dialog's defaults; the second gets a brand and model,
        // shown in its row as brand : model.
        click(form.findViewById(R.id.floatingAddPump));
        click(Screens.dialog().findViewById(R.id.btn_Save));
        click(form.findViewById(R.id.floatingAddPump));
        AlertDialog device = Screens.dialog();
        Screens.type(device, R.id.etBrand, "Mepsan");
        Screens.type(device, R.id.etModel, "Orion LPG");
        click(device.findViewById(R.id.btn_Save));
        RecyclerView calibrations = Screens.rows(form, R.id.rvProList, 2);
        assertEquals("Kalibrasyon : 2", Screens.rowText(calibrations, 1, R.id.calib_name));
        assertEquals("Mepsan : Orion LPG", Screens.rowText(calibrations, 1, R.id.calib_detail));

        // the first one removed, the second renumbered; the remaining one's nozzles
        click(Screens.row(calibrations, 0).findViewById(R.id.ivRemove));
        // The remove icon asks for confirmation by the row's name before deleting it.
        confirm("Kalibrasyon : 1 silmek istediğinize emin misiniz?");
        assertEquals(1, calibrations.getAdapter().getItemCount());
        assertEquals("Kalibrasyon : 1", Screens.rowText(calibrations, 0, R.id.calib_name));
        assertEquals("Mepsan : Orion LPG", Screens.rowText(calibrations, 0, R.id.calib_detail));
        click(Screens.row(calibrations, 0).findViewById(R.id.ivNozzles));
        AlertDialog list = Screens.dialog();
        assertEquals("Kalibrasyon : 1 - A Yüzü", ((TextView) list.findViewById(R.id.dia_title)).getText().toString());
        // Three nozzles with master readings 20, 30 and 40 and the same dispenser, error and LPG
        // values.
        for (String master : new String[]{"20", "30", "40"}) {
            click(list.findViewById(R.id.floatingAddNozzle));
            AlertDialog nozzle = Screens.dialog();
            assertEquals(View.VISIBLE, nozzle.findViewById(R.id.lpg_density).getVisibility());
            Screens.type(nozzle, R.id.mastermeter_1, master);
            Screens.type(nozzle, R.id.dispenser_1, "20.02");
            Screens.type(nozzle, R.id.error_1, "0.1");
            Screens.type(nozzle, R.id.lpg_density, "0.55");
            Screens.type(nozzle, R.id.lpg_instant_density, "0.54");
            Screens.type(nozzle, R.id.lpg_heat, "18");
            Screens.type(nozzle, R.id.lpg_atc_coefficent, "1.002");
            Screens.type(nozzle, R.id.lpg_density_af, "0.56");
            Screens.type(nozzle, R.id.lpg_instant_density_af, "0.53");
            Screens.type(nozzle, R.id.lpg_heat_af, "19");
            Screens.type(nozzle, R.id.lpg_atc_coefficent_af, "1.003");
            click(nozzle.findViewById(R.id.btn_Save));
        }
        RecyclerView nozzles = Screens.rows(list.getWindow().getDecorView(), R.id.rvNozzleList, 3);

        // the first nozzle opens with its own readings and is edited; the second goes and the third becomes the second
        edit(nozzles, 0, R.id.mastermeter_1, "20.0", "20");
        edit(nozzles, 0, R.id.dispenser_1, "20.02", "20.05");
        // Deleting the second nozzle (master 30) leaves those of 20 and 40, the last renamed
        // 2.Tabanca.
        delete(nozzles, 1, "2.Tabanca", 2);
        assertEquals("2.Tabanca", Screens.rowText(nozzles, 1, R.id.nozzle_name));
        list.cancel();

        // Printing a calibration writes a report whose name starts with iletkenlik_, and spin_kit
        // is hidden once it is done.
        click(Screens.row(calibrations, 0).findViewById(R.id.ivPrint));
        String report = printed("iletkenlik_");
        TestBackend.waitFor(() -> form.findViewById(R.id.spin_kit).getVisibility() == View.GONE);
        // Worked values: masters 20.0 and 40.0, dispensers 20.05 and 20.02, and error 0.1 printed
        // as 0.10 for each remaining nozzle.
        for (String line : new String[]{"SN: SRV - 1001", "KALİBRASYON VE ÖLÇEK FORMU", "Mepsan Orion LPG", "Mastermetre/Ö.K 20.0 40.0",
                "Dispenser 20.05 20.02", "Hata % 0.10 0.10", "Yoğunluk 0.55", "Sıcaklık 18.0", "1.002"}) {
            assertTrue(line, report.contains(line));
        }
    }

    @Test
    public void formsRefuseAPumpPastTheLimitAndACalibrationWithEmptyFields() {
        View form = openForm(R.id.cvCond);
        // 25 pumps fill the form; the 26th add shows no dialog and the count stays 25.
        for (int i = 0; i < 25; i++) {
            addPump(form);
        }
        assertEquals("Pompa 25", Screens.rowText(Screens.rows(form, R.id.rvPumpList, 25), 24, R.id.pump_name));
        click(form.findViewById(R.id.floatingAddPump));
        assertFalse(Screens.dialog().isShowing());
        assertEquals(25, ((RecyclerView) form.findViewById(R.id.rvPumpList)).getAdapter().getItemCount());

        // back on the form page goes to its two cards; the calibration needs all of its fields
        detail.onBackPressed();
        idle();
        assertTrue(detail.getSupportFragmentManager().findFragmentById(R.id.root_frame) instanceof FormRootFragment);
        form = open(R.id.cvCalib);
        click(form.findViewById(R.id.floatingAddPump));
        AlertDialog device = Screens.dialog();
        // All eight device fields are emptied and saved: the message has one line per empty field
        // in this order, the dialog stays open and nothing is added.
        int[] fields = {R.id.etBrand, R.id.etModel, R.id.etFuelType, R.id.etDisp, R.id.etMeasureSerial, R.id.etCPUModel, R.id.etCPUVers, R.id.etBrodiMeter};
        for (int id : fields) {
            Screens.type(device, id, "");
        }
        click(device.findViewById(R.id.btn_Save));
        assertEquals("Marka boş olamaz\nModel boş olamaz\nYakıt Tipi boş olamaz\nDispenser seri no boş olamaz\nÖlçü seri no boş olamaz\n"
                + "CPU model boş olamaz\nCPU versiyon boş olamaz\nBrodimeter boş olamaz", ((TextView) Screens.dialog().findViewById(android.R.id.message)).getText().toString());
        assertTrue(device.isShowing());
        assertEquals(0, ((RecyclerView) form.findViewById(R.id.rvProList)).getAdapter().getItemCount());

        // not a P110 (LPG) call: the nozzle editor has no LPG fields
        for (int id : fields) {
            // Filling every field with M1 lets the save pass and adds one calibration.
            Screens.type(device, id, "M1");
        }
        click(device.findViewById(R.id.btn_Save));
        click(Screens.row(Screens.rows(form, R.id.rvProList, 1), 0).findViewById(R.id.ivNozzles));
        click(Screens.dialog().findViewById(R.id.floatingAddNozzle));
        // This call's category was left unchanged, so the LPG label and field are gone.
        assertEquals(View.GONE, Screens.dialog().findViewById(R.id.tvLPGDens).getVisibility());
        assertEquals(View.GONE, Screens.dialog().findViewById(R.id.lpg_density).getVisibility());
    }

    @Test
    public void nozzleEditorsKeepTheStoredUnitsAndAskForNumbers() {
        View form = openForm(R.id.cvCond);
        addPump(form);
        click(Screens.row(Screens.rows(form, R.id.rvPumpList, 1), 0).findViewById(R.id.cvAFace));
        AlertDialog list = Screens.dialog();
        // the first nozzle in KOhm, the second in Ohm
        for (int unit = 1; unit >= 0; unit--) {
            click(list.findViewById(R.id.floatingAddNozzle));
            AlertDialog nozzle = Screens.dialog();
            Screens.type(nozzle, R.id.untilRes, "1.5");
            ((Spinner) nozzle.findViewById(R.id.spinnerUnitUntil)).setSelection(unit);
            click(nozzle.findViewById(R.id.btn_Save));
        }
        RecyclerView nozzles = Screens.rows(list.getWindow().getDecorView(), R.id.rvNozzleList, 2);

        // the first one edited: a lone "." is refused, a number is saved in the nozzle's own unit
        click(Screens.row(nozzles, 0));
        AlertDialog edit = Screens.dialog();
        Screens.type(edit, R.id.untilRes, ".");
        click(edit.findViewById(R.id.btn_Save));
        // A toast asks for a number, and the editor stays open.
        assertEquals("Lütfen geçerli bir sayı giriniz!", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isShowing());
        // 2.5 is saved and shown in KOhm, the unit the nozzle was stored with.
        Screens.type(edit, R.id.untilRes, "2.5");
        click(edit.findViewById(R.id.btn_Save));
        assertEquals("Tab.Uc.T.Bar.K.D: 2.5 KOhm ; Hor.İ.Rak.A.D.: 0.0 Ohm", Screens.rowText(nozzles, 0, R.id.nozzle_detail));
        list.cancel();

        // a calibration nozzle edited with an emptied field: refused, and the face still lists it
        detail.onBackPressed();
        idle();
        form = open(R.id.cvCalib);
        click(form.findViewById(R.id.floatingAddPump));
        click(Screens.dialog().findViewById(R.id.btn_Save));
        click(Screens.row(Screens.rows(form, R.id.rvProList, 1), 0).findViewById(R.id.ivNozzles));
        list = Screens.dialog();
        click(list.findViewById(R.id.floatingAddNozzle));
        // A calibration nozzle saved with the dialog's defaults; emptying its dispenser field on
        // edit brings an alert dialog rather than a toast.
        click(Screens.dialog().findViewById(R.id.btn_Save));
        nozzles = Screens.rows(list.getWindow().getDecorView(), R.id.rvNozzleList, 1);
        click(Screens.row(nozzles, 0));
        edit = Screens.dialog();
        Screens.type(edit, R.id.dispenser_1, "");
        click(edit.findViewById(R.id.btn_Save));
        assertEquals("Lütfen geçerli bir sayı giriniz!", ((TextView) Screens.dialog().findViewById(android.R.id.message)).getText().toString());
        assertTrue(edit.isShowing());
        // The refused edit leaves the nozzle listed under its name.
        assertEquals("1.Tabanca", Screens.rowText(nozzles, 0, R.id.nozzle_name));
    }
}
