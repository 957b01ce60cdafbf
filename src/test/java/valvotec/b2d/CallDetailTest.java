/*
 * Robolectric tests of the call detail screen, driven against the TestBackend rule's served data.
 * The first test puts in a GPS last-known location and opens the first call from the main screen.
 * It checks the shown fields, then the dial, copy and route buttons by the intent, clipboard or
 * toast each one leaves. The second test opens a concluded call directly by intent and checks that
 * assigning staff is refused.
 */
package valvotec.b2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CallDetailTest {

    /**
     * JUnit builds a new test class instance for each test, so each test gets its own TestBackend.
     */
    @Rule
    public TestBackend backend = new TestBackend();

    @Test
    public void detailShowsTheCallAndDialsCopiesAndRoutes() {
        Application app = RuntimeEnvironment.getApplication();
        // Makes the shadow package manager report telephony, so the device counts as a phone for
        // the dial button.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.87);
        here.setLongitude(32.49);
        // The location set here becomes the route's start point below, printed with six decimals,
        // so 37.87 shows as 37.870000.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        // Opens the row at position 0 of the list that the main screen shows after signing in as
        // "ahmet".
        CallDetailActivity detail = Screens.openCall(Screens.startMain(backend, "ahmet"), 0);

        // The detail fills in after its data arrives, so the checks wait until the name view
        // exists.
        TestBackend.waitFor(() -> detail.findViewById(R.id.cusName) != null);
        assertEquals("Konya Petrol Ltd. Şti.", Screens.text(detail, R.id.cusName));
        assertEquals("Meram - Konya", Screens.text(detail, R.id.cusCity));
        assertEquals("Hasan Öztürk", Screens.text(detail, R.id.compResp));
        assertEquals("Anadolu Dağıtım A.Ş.", Screens.text(detail, R.id.distFirm));
        assertEquals("1.2 km", Screens.text(detail, R.id.cusLoc));
        assertEquals("Akaryakıt Pompası", Screens.text(detail, R.id.productName));
        assertEquals("Pompa", Screens.text(detail, R.id.callKategori));
        assertEquals("Serviste", Screens.text(detail, R.id.serviceStatu));
        assertEquals("SRV - 1001", Screens.text(detail, R.id.callSeri));

        detail.findViewById(R.id.btnMus_dial).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent only fills in the number; it never places the call, so no call
        // permission is involved.
        assertEquals("tel:03323215566", dial.getData().toString());

        detail.findViewById(R.id.btn_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button copies a different number from the one the dial button uses.
        assertEquals("05321112233", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Kopyalandı", ShadowToast.getTextOfLatestToast());

        detail.findViewById(R.id.ivLoc).performClick();
        Intent route = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        // saddr is the last-known location above and daddr is the call's own coordinates.
        assertEquals("http://maps.google.com/maps?saddr=37.870000,32.490000&daddr=37.8667,32.4833", route.getData().toString());
    }

    @Test
    public void concludedCallTakesNoAssigneeOrHelpers() {
        MainActivity main = Screens.startMain(backend, "ahmet");
        // Starts the detail straight from an intent with the callId and callType extras, skipping
        // the list.
        Intent intent = new Intent(main, CallDetailActivity.class).putExtra("callId", "1007").putExtra("callType", "G");
        CallDetailActivity detail = Screens.start(CallDetailActivity.class, intent);
        TestBackend.waitFor(() -> detail.findViewById(R.id.floatingAssign) != null);

        // INVISIBLE rather than GONE, so the button still takes its place in the layout.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.floatingAssign).getVisibility());
        detail.findViewById(R.id.llHelper).performClick();
        assertEquals("Sonuçlandırılmış bir çağrıya personel atanamaz.", ShadowToast.getTextOfLatestToast());
        // Null means the helper click started no screen, so the toast is the only reply.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }
}
