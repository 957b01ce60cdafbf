/*
 * Checks the warranty lookup screen: a product code is searched with the button or the keyboard's
 * search action, and the answer either fills the info layout or brings back the search layout with
 * a message. Day counts are worked out from today, so the expectations hold on any date. An empty
 * code must not reach the server, and a failure held until after leaving must be handled without
 * failing the test.
 */
package valvotec.b2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

@RunWith(RobolectricTestRunner.class)
public class WarrantyTest {

    @Rule
    public TestBackend backend = new TestBackend();

    private MainActivity main;

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void search(String code) {
        ((EditText) main.findViewById(R.id.searchinput)).setText(code);
        main.findViewById(R.id.searchbtn).performClick();
    }

    /**
     * Days from today to an ISO date, negative once it has passed: a date 10 days ago gives -10.
     */
    private static long daysTo(String date) {
        return ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(date));
    }

    @Test
    public void aProductCodeShowsItsRunningWarranty() {
        main = Drawer.open(backend, "ahmet", R.id.nav_warranty);

        // Typed in lower case; the code is shown as PMP-102.
        search("pmp-102");
        TestBackend.waitFor(() -> main.findViewById(R.id.infolayout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.searchlayout).getVisibility());
        assertEquals("Elektronik Pompa 1x1", text(R.id.stockname));
        assertEquals("PMP-102", text(R.id.stockcode));
        assertEquals("Devam Ediyor", text(R.id.statu));
        assertEquals(daysTo("2030-01-15") + " Gün", text(R.id.day));
        assertEquals("15/01/2025", text(R.id.wstart));
        assertEquals("15/01/2030", text(R.id.wend));
        assertEquals("Yıldız Petrol Ltd. Şti.", text(R.id.customer));
        assertEquals("Ankara Yolu 12. km, Konya", text(R.id.address));
    }

    @Test
    public void expiredUnknownAndEmptyCodes() {
        main = Drawer.open(backend, "ahmet", R.id.nav_warranty);
        EditText input = main.findViewById(R.id.searchinput);

        input.setText("PMP-105");
        // The keyboard's search action starts the same lookup as the button.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestBackend.waitFor(() -> text(R.id.statu).equals("Süresi Dolmuş"));
        // Negated so that days since expiry show as a positive count, for example "10 Gün Geçmiş"
        // for a date 10 days ago.
        assertEquals(-daysTo("2022-03-01") + " Gün Geçmiş", text(R.id.day));

        search("XYZ-999");
        TestBackend.waitFor(() -> main.findViewById(R.id.searchlayout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.infolayout).getVisibility());
        assertEquals("Üzgünüm!", text(R.id.resulltmessage));
        assertEquals("Aradığınız Ürün bulunamadı", text(R.id.messagedet));

        // Cleared so that the check below sees only what the empty search sends.
        backend.server.requests.clear();
        search("");
        // Read at once without waiting: the empty code is refused before any request is made.
        assertEquals("Ürün Kodu Giriniz", ShadowToast.getTextOfLatestToast());
        assertEquals("Ürün Ara", text(R.id.resulltmessage));
        assertFalse(backend.server.requests.contains("warranty"));
    }

    @Test
    public void aConnectionErrorAfterLeavingIsDropped() throws Exception {
        main = Drawer.open(backend, "ahmet", R.id.nav_warranty);
        TestBackend.Held answer = backend.hold("warranty", TestBackend.DOWN);
        search("PMP-102");
        // Leaves for the auxiliary apps screen before the held 503 is let through.
        answer.answerAfter(() -> Drawer.pick(main, R.id.nav_auxiliary_apps));
    }
}
