/*
 * Drives the assignment and helper flows of a call detail screen against a test backend and checks
 * both what the screens show and what the backend stores. Each test opens a call's detail from the
 * main screen and clicks a button that starts the person list for a result. It then works that
 * list and hands the list's result back to the detail with answer, since Robolectric does not
 * deliver activity results on its own. longPersonList adds persons to the backend data before the
 * detail opens, so the list it starts loads them.
 */
package valvotec.b2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AssignTest {

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own TestBackend.
     */
    @Rule
    public TestBackend backend = new TestBackend();

    /** The detail of the call at the given row of all calls. */
    private CallDetailActivity openDetail(int row) {
        CallDetailActivity detail = Screens.openCall(Screens.startMain(backend, "ahmet"), row);
        // The detail fills in after its call is loaded, so the servicePerson view is waited for
        // before anything is clicked.
        TestBackend.waitFor(() -> detail.findViewById(R.id.servicePerson) != null);
        return detail;
    }

    /** Starts the person list the detail asked for, once its persons are shown. */
    private static PersonelListActivity personList(ShadowActivity.IntentForResult request) {
        PersonelListActivity persons = Screens.start(PersonelListActivity.class, request.intent);
        // Waits until the four seed persons are shown, so the caller can click rows at once.
        Screens.rows(persons.getWindow().getDecorView(), R.id.personel_list, 4);
        return persons;
    }

    /**
     * The person list the button on the detail of the call at the row opens, with six more persons than the seed's,
     * more than it shows at once: three who may not take Pompa calls, then three who may.
     */
    private PersonelListActivity longPersonList(int row, int button) {
        JsonArray persons = backend.server.data.getAsJsonArray("persons");
        for (int i = 0; i < 6; i++) {
            // Copies 0 to 2 come from seed person 3 and copies 3 to 5 from person 0, with ids 20
            // to 25. deepCopy keeps the seed entries unchanged when the id is overwritten, and 4 +
            // 6 gives the ten rows the later tests walk.
            JsonObject more = persons.get(i < 3 ? 3 : 0).getAsJsonObject().deepCopy();
            more.addProperty("id", "2" + i);
            persons.add(more);
        }
        // The detail is opened only after the data is changed, so the list it starts reads all ten
        // persons.
        CallDetailActivity detail = openDetail(row);
        detail.findViewById(button).performClick();
        return personList(shadowOf(detail).getNextStartedActivityForResult());
    }

    /** The finished person list's answer, handed back to the detail as the system does. */
    private static void answer(CallDetailActivity detail, ShadowActivity.IntentForResult request, PersonelListActivity persons) {
        // The list must have finished itself with RESULT_OK, and its result intent is delivered
        // against the very intent the detail started it with.
        assertTrue(persons.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(persons).getResultCode());
        shadowOf(detail).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(persons).getResultIntent());
    }

    @Test
    public void assignChoosesPersonVehicleAndDateThenUnassignClearsIt() {
        CallDetailActivity detail = openDetail(1);
        // " - " is the text for a call with no assignee, and it is checked again after
        // unassigning.
        assertEquals(" - ", Screens.text(detail, R.id.servicePerson));

        detail.findViewById(R.id.floatingAssign).performClick();
        ShadowActivity.IntentForResult request = shadowOf(detail).getNextStartedActivityForResult();
        // "1" in assignOrHelper marks the list as choosing the assignee, while the helper test
        // expects "2" for the same activity.
        assertEquals("1", request.intent.getStringExtra("assignOrHelper"));
        PersonelListActivity persons = personList(request);
        assertEquals("Pompa Yetkilileri", persons.getTitle().toString());

        RecyclerView list = persons.findViewById(R.id.personel_list);
        Screens.row(list, 2).performClick();
        // Row 2 is a person outside the category, so the click only shows a toast; row 1 then
        // opens the confirmation holding the vehicle spinner.
        assertEquals("Seçilen kişi bu katagoride yetkili değildir.", ShadowToast.getTextOfLatestToast());
        Screens.row(list, 1).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        Spinner vehicles = confirm.findViewById(R.id.spinner);
        // The vehicles arrive after the dialog shows, so the count of four is waited for before
        // the default choice is read.
        TestBackend.waitFor(() -> vehicles.getCount() == 4);
        assertEquals("42 ABC 123", vehicles.getSelectedItem().toString());
        Screens.click(confirm, AlertDialog.BUTTON_POSITIVE);
        DatePickerDialog date = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        // updateDate takes a zero-based month, so month 0 appears as 01 in the text checked below.
        date.updateDate(2027, 0, 15);
        Screens.click(date, AlertDialog.BUTTON_POSITIVE);
        TimePickerDialog time = (TimePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        time.updateTime(14, 30);
        Screens.click(time, AlertDialog.BUTTON_POSITIVE);
        // The list finishes only after the time dialog is confirmed, so its answer is handed over
        // at this point.
        answer(detail, request, persons);

        TestBackend.waitFor(() -> "Atama işlemi yapıldı.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Mehmet Demir - 15/01/2027 14:30", Screens.text(detail, R.id.servicePerson));
        JsonObject call = backend.server.find("calls", "callId", "1002");
        // The backend holds the chosen person's id 11 and V1, the vehicle of the spinner's default
        // row.
        assertEquals("11", call.get("assignId").getAsString());
        assertEquals("V1", call.get("vehicleId").getAsString());

        // Tapping the assignee holder asks for confirmation; the positive button clears the
        // assignee and is followed by a delhelper request.
        detail.findViewById(R.id.serv_pers_holder).performClick();
        Screens.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        TestBackend.waitFor(() -> ShadowToast.showedToast("Atama işlemi iptal edildi."));
        assertEquals(" - ", Screens.text(detail, R.id.servicePerson));
        // call is the object the backend edits, so reading it again shows the cleared id without a
        // new find.
        assertEquals("", call.get("assignId").getAsString());
        TestBackend.waitFor(() -> backend.server.requests.contains("delhelper"));
    }

    @Test
    public void helpersAreTickedSavedAndRemoved() {
        CallDetailActivity detail = openDetail(0);

        detail.findViewById(R.id.llHelper).performClick();
        ShadowActivity.IntentForResult request = shadowOf(detail).getNextStartedActivityForResult();
        // "2" opens the same list for helpers, where rows are ticked and sent together with
        // btnTransfer instead of picked one at a time.
        assertEquals("2", request.intent.getStringExtra("assignOrHelper"));
        PersonelListActivity persons = personList(request);
        RecyclerView list = persons.findViewById(R.id.personel_list);
        Screens.row(list, 2).findViewById(R.id.cbPerson).performClick();
        persons.findViewById(R.id.btnTransfer).performClick();
        answer(detail, request, persons);

        TestBackend.waitFor(() -> "Yardımcı personeller tanımlanmıştır.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Ali Kaya", Screens.text(detail, R.id.tvHelpPersonName));
        JsonObject call = backend.server.find("calls", "callId", "1001");
        assertEquals("12", call.getAsJsonArray("helperList").get(0).getAsJsonObject().get("code").getAsString());

        // A second list started from the same request shows the saved helper already ticked at row
        // 2.
        PersonelListActivity again = personList(request);
        RecyclerView ticked = again.findViewById(R.id.personel_list);
        assertTrue(((CheckBox) Screens.row(ticked, 2).findViewById(R.id.cbPerson)).isChecked());

        // Removing the helpers needs a confirmation, after which the name is blank and the stored
        // helperList is empty.
        detail.findViewById(R.id.ivHelpPersonRemove).performClick();
        Screens.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        TestBackend.waitFor(() -> "Yardımcı personeller kaldırılmıştır.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", Screens.text(detail, R.id.tvHelpPersonName));
        assertEquals(0, call.getAsJsonArray("helperList").size());
    }

    @Test
    public void onlyTheRowsOfPersonsWhoMayNotTakeTheCallAreGrey() {
        RecyclerView list = longPersonList(1, R.id.floatingAssign).findViewById(R.id.personel_list);
        for (int row = 0; row < 10; row++) {
            View person = Screens.row(list, row);
            // For every row, a background is set exactly when the ivKontrol marker is visible, so
            // a reused holder must not keep another row's grey.
            assertEquals(person.findViewById(R.id.ivKontrol).getVisibility() == View.VISIBLE, person.getBackground() != null);
        }
    }

    @Test
    public void aHelperTickedThenScrolledAwayAndBackStaysTicked() {
        PersonelListActivity helpers = longPersonList(0, R.id.llHelper);
        RecyclerView list = helpers.findViewById(R.id.personel_list);
        Screens.row(list, 2).findViewById(R.id.cbPerson).performClick();
        // Visiting rows 3 to 9 moves row 2 out of view, so its holder can be rebound to another
        // person, and the tick must come back from the list's own state.
        for (int row = 3; row < 10; row++) {
            Screens.row(list, row);
        }
        assertTrue(((CheckBox) Screens.row(list, 2).findViewById(R.id.cbPerson)).isChecked());
        helpers.findViewById(R.id.btnTransfer).performClick();
        // The result holds only the person ticked at row 2, with code 12 and an empty id.
        assertEquals("[{\"id\":\"\",\"name\":\"Ali Kaya\",\"code\":\"12\"}]", shadowOf(helpers).getResultIntent().getStringExtra("helperPersonList"));
    }
}
