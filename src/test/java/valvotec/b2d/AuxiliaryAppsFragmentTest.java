/*
 * Tests the auxiliary apps menu reached from the drawer and the IPS decode screen it opens.
 * tapCell advances the main looper by a second, taps a menu cell found by its tag and returns the
 * fragment then shown. back presses back and idles. decode fills the serial and count fields and
 * presses the decode button, so each test then reads either the result field or the latest toast.
 */
package valvotec.b2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import app.callclose.AuxiliaryAppsFragment;
import app.callclose.IpsDecodeFragment;
import app.callclose.PipeFragment;
import app.callclose.UscDecodeFragment;
import app.callclose.UscppDecodeFragment;

@RunWith(RobolectricTestRunner.class)
public class AuxiliaryAppsFragmentTest {

    @Rule
    public TestBackend backend = new TestBackend();

    /** Taps the menu cell with the tag, a second after the last tap (a quicker one is ignored). */
    static Fragment tapCell(MainActivity main, String tag) {
        // The looper clock is moved on a full second before the tap, which keeps the tap from
        // being treated as a quick repeat of the previous one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.findViewById(R.id.frame_container).findViewWithTag(tag).performClick();
        // The fragment change started by the click runs only when the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        return Screens.shown(main);
    }

    private static void back(MainActivity main) {
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static IpsDecodeFragment decode(MainActivity main, String serial, String count) {
        IpsDecodeFragment ips = (IpsDecodeFragment) Screens.shown(main);
        ((EditText) main.findViewById(R.id.serial_number)).setText(serial);
        ((EditText) main.findViewById(R.id.count)).setText(count);
        main.findViewById(R.id.btn_decode).performClick();
        return ips;
    }

    @Test
    public void menuShowsItsCellsAndEachOpensItsScreen() {
        MainActivity main = Drawer.open(backend, "mehmet", R.id.nav_auxiliary_apps);
        assertTrue(Screens.shown(main) instanceof AuxiliaryAppsFragment);
        assertEquals("Yardımcı Uygulamalar", main.getTitle().toString());

        // Each pair is a cell's tag and its label; the label is also the title of the screen the
        // cell opens.
        String[][] cells = {{"ips", "IPS Decode"}, {"usc", "USC Decode"}, {"uscpp", "USC++ Decode"}, {"meppipe", "Boru Kaynak"}};
        LinearLayout row1 = main.findViewById(R.id.hl1), row2 = main.findViewById(R.id.hl2);
        // Four cells are laid out two per row, so hl1 and hl2 hold two each and hl3 holds none.
        assertEquals(2, row1.getChildCount());
        assertEquals(2, row2.getChildCount());
        assertEquals(0, ((LinearLayout) main.findViewById(R.id.hl3)).getChildCount());
        for (String[] cell : cells) {
            View holder = main.findViewById(R.id.frame_container).findViewWithTag(cell[0]);
            assertEquals(cell[1], ((TextView) holder.findViewById(R.id.g_textName)).getText().toString());
            assertNotNull(((ImageView) holder.findViewById(R.id.g_icon)).getDrawable());
        }

        // screens[i] is the fragment expected for cells[i], so both arrays are walked by the same
        // index.
        Class<?>[] screens = {IpsDecodeFragment.class, UscDecodeFragment.class, UscppDecodeFragment.class, PipeFragment.class};
        for (int i = 0; i < cells.length; i++) {
            // tapCell's one-second wait places each tap in this loop outside the ignored window of
            // the previous one.
            assertEquals(screens[i], tapCell(main, cells[i][0]).getClass());
            assertEquals(cells[i][1], main.getTitle().toString());
            back(main);
            assertTrue(Screens.shown(main) instanceof AuxiliaryAppsFragment);
        }

        // A second tap within a second is ignored.
        tapCell(main, "ips");
        back(main);
        // This tap skips tapCell's wait, so it lands within a second of the ips tap and the menu
        // stays shown.
        main.findViewById(R.id.frame_container).findViewWithTag("usc").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Screens.shown(main) instanceof AuxiliaryAppsFragment);
    }

    @Test
    public void ipsDecodeGivesTheUnlockCodeFromSerialAndCount() {
        MainActivity main = Drawer.open(backend, "mehmet", R.id.nav_auxiliary_apps);
        tapCell(main, "ips");

        // |1992 - 9999 * 9| = 87999, of which the last four digits are shown.
        decode(main, "IPS-9999", "9");

        // decoded_holder is made visible by a successful decode; the refusal test checks it stays
        // GONE.
        assertEquals(View.VISIBLE, main.findViewById(R.id.decoded_holder).getVisibility());
        assertEquals("7999", ((TextView) main.findViewById(R.id.result)).getText().toString());
        // only the home screen's requests: the decode asks the backend nothing
        assertTrue(List.of("image", "dash").containsAll(backend.server.requests));
    }

    @Test
    public void ipsDecodeRefusesAnEmptyFieldABadSerialAndABadCount() {
        MainActivity main = Drawer.open(backend, "mehmet", R.id.nav_auxiliary_apps);
        tapCell(main, "ips");

        // An empty count is refused before the serial is examined.
        decode(main, "IPS-1234", "");
        assertEquals("Gerekli Alanları Doldurunuz", ShadowToast.getTextOfLatestToast());

        // A serial without the IPS- prefix and one with letters after the prefix get the same
        // refusal.
        decode(main, "1234", "3");
        assertEquals("Serial Numarası Hatalı", ShadowToast.getTextOfLatestToast());
        decode(main, "IPS-12AB", "3");
        assertEquals("Serial Numarası Hatalı", ShadowToast.getTextOfLatestToast());
        // An eleven-digit count is refused even with a well-formed serial.
        decode(main, "IPS-1234", "99999999999");
        assertEquals("Sayaç Hatalı", ShadowToast.getTextOfLatestToast());
        // After only refused inputs, the result area was never shown.
        assertEquals(View.GONE, main.findViewById(R.id.decoded_holder).getVisibility());
    }
}
