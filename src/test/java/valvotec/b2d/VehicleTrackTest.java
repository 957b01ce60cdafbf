/*
 * Exercises the vehicle tracking screen: the plates and map markers of the seed user's vehicles,
 * the sheet that a plate or marker opens, and a day's route drawn as coloured stretches with a
 * seek bar over its positions. Map tiles are switched off before each test, so only the overlays
 * are drawn. Two more tests hold answers back: a photo failing after the screen is left, and an
 * address lookup slowed by SlowGeocoder so that the sheet can be checked before its address
 * arrives.
 */
package valvotec.b2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedOverlayWithFocus;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.callclose.VehicleTrackFragment;

@RunWith(RobolectricTestRunner.class)
public class VehicleTrackTest {

    @Rule
    public TestBackend backend = new TestBackend();

    @Before
    public void noTileDownloads() {
        Screens.noTileDownloads();
    }

    /** The plate in the sheet that a tap on the marker at index opens; the sheet is closed again. */
    private static String tapPlate(MapView map, ItemizedOverlayWithFocus<?> markers, int index) {
        // Draws the map once into an off-screen bitmap of its own size before the marker's point
        // is turned into screen pixels.
        map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
        Point at = map.getProjection().toPixels(markers.getItem(index).getPoint(), null);
        // A single ACTION_UP 2 pixels above the marker's point is passed as a confirmed tap and
        // opens that vehicle's sheet.
        markers.onSingleTapConfirmed(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at.x, at.y - 2, 0), map);
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        String plate = Screens.text(sheet, R.id.plate);
        // Closing the sheet means the next tap's sheet is the latest dialog.
        sheet.findViewById(R.id.bt_close).performClick();
        return plate;
    }

    @Test
    public void vehiclesSheetAndRouteOfADay() {
        MainActivity main = Screens.startMain(backend, "ahmet");
        Drawer.pick(main, R.id.nav_vehicle_track);
        assertTrue(Screens.shown(main) instanceof VehicleTrackFragment);
        View screen = Screens.shown(main).getView();
        MapView map = screen.findViewById(R.id.mapview);
        ViewGroup plates = screen.findViewById(R.id.flexbox);
        TestBackend.waitFor(() -> plates.getChildCount() == 3);
        // The vehicles' marker overlay is the first overlay on the map.
        ItemizedOverlayWithFocus<?> vehicles = (ItemizedOverlayWithFocus<?>) map.getOverlays().get(0);
        assertEquals(2, vehicles.size());
        // the vehicle without a location, listed between them, has no marker
        assertEquals("42 ABC 123", tapPlate(map, vehicles, 0));
        assertEquals("42 DEF 456", tapPlate(map, vehicles, 1));

        // The second plate is the vehicle without a location, and a tap on it gives only a toast.
        plates.getChildAt(1).performClick();
        assertEquals("Rota Bilgisi Bulunmamaktadır.", ShadowToast.getTextOfLatestToast());

        plates.getChildAt(0).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("42 ABC 123", Screens.text(sheet.getWindow().getDecorView(), R.id.plate));
        assertEquals("Mehmet Demir", Screens.text(sheet.getWindow().getDecorView(), R.id.person));
        assertEquals("54 KM/SA", Screens.text(sheet.getWindow().getDecorView(), R.id.speed));
        ImageView photo = sheet.findViewById(R.id.carprofileimg);
        // The car photo arrives later, so this waits until the photo view holds the 16-pixel-wide
        // image loaded for this vehicle.
        TestBackend.waitFor(() -> ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 16);

        // Details narrows the screen to this vehicle, named in the title; its route is then asked
        // for and the toast reports none found.
        sheet.findViewById(R.id.bt_details).performClick();
        assertEquals("Araç Takip ( 42 ABC 123 )", main.getSupportActionBar().getTitle().toString());
        TestBackend.waitFor(() -> "Rota Bulunamadı.".equals(ShadowToast.getTextOfLatestToast()));

        screen.findViewById(R.id.routedate).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Months here are zero-based, so 2 picks March: the date shown later is 14/03/2025.
        date.updateDate(2025, 2, 14);
        date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SeekBar seekBar = screen.findViewById(R.id.seekbar);
        // The seek bar is shown once a route has come back.
        TestBackend.waitFor(() -> seekBar.getVisibility() == View.VISIBLE);

        List<Integer> colours = new ArrayList<>();
        List<ItemizedOverlayWithFocus<?>> markers = new ArrayList<>();
        Polyline last = null;
        // Overlays that are not polylines are taken as marker overlays; their order on the map
        // sets the order of both lists.
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof Polyline) {
                last = (Polyline) overlay;
                colours.add(last.getOutlinePaint().getColor());
            } else {
                markers.add((ItemizedOverlayWithFocus<?>) overlay);
            }
        }
        // One colour per stretch of the route, in the order the stretches were added to the map.
        assertEquals(List.of(Color.BLUE, Color.GREEN, Color.YELLOW, Color.BLUE, Color.RED, Color.DKGRAY, Color.YELLOW, Color.BLUE), colours);
        // the last slow stretch runs from 09:45 to the day's last point, 10:05
        assertEquals(3, last.getActualPoints().size());
        assertEquals(1, markers.get(0).size());
        assertEquals(37.8950, markers.get(0).getItem(0).getPoint().getLatitude(), 1e-6);
        // the vehicle's arrow starts at the day's first point
        assertEquals(37.8731, markers.get(1).getItem(0).getPoint().getLatitude(), 1e-6);

        // A maximum of 11 gives positions 0 to 11; progress 2 is the third position, at 08:20 with
        // 75 km/h.
        assertEquals(11, seekBar.getMax());
        seekBar.setProgress(2);
        assertEquals("Hız : 75 km/h", Screens.text(screen, R.id.speedtext));
        assertEquals("14/03/2025 08:20", Screens.text(screen, R.id.routedate));
    }

    /** The plates of the vehicle screen, once all have come. */
    private static ViewGroup plates(MainActivity main) {
        ViewGroup plates = Screens.shown(main).getView().findViewById(R.id.flexbox);
        TestBackend.waitFor(() -> plates.getChildCount() == 3);
        return plates;
    }

    @Test
    public void photoFailingAfterTheScreenIsLeftIsDropped() throws Exception {
        MainActivity main = Drawer.open(backend, "ahmet", R.id.nav_vehicle_track);
        ViewGroup plates = plates(main);
        // Photo requests now wait, then fail with a 503.
        TestBackend.Held answer = backend.hold("image", TestBackend.DOWN);
        plates.getChildAt(0).performClick();
        // The sheet is closed and the screen left before the photo's failure is let through.
        answer.answerAfter(() -> {
            ShadowDialog.getLatestDialog().findViewById(R.id.bt_close).performClick();
            Drawer.pick(main, R.id.nav_auxiliary_apps);
        });
        // No toast at all: the late failure is not reported after the screen is left.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    /** The platform's address lookup on a slow network: it answers when the test lets it, or after 2 s. */
    @Implements(Geocoder.class)
    public static class SlowGeocoder {
        /**
         * Must be set before getFromLocation runs; a count of one lets the test release the lookup
         * once.
         */
        static CountDownLatch answer;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws InterruptedException {
            // Waits for the test's release, or gives up after 2 seconds and answers anyway, so an
            // unreleased lookup cannot block forever.
            answer.await(2, TimeUnit.SECONDS);
            Address address = new Address(new Locale("tr"));
            address.setAddressLine(0, "Karatay, Konya");
            return List.of(address);
        }
    }

    @Test
    @Config(shadows = SlowGeocoder.class)
    public void vehicleSheetOpensWhileItsAddressIsLookedUp() {
        // Set before the activity starts, since the lookup can begin as soon as the sheet opens.
        SlowGeocoder.answer = new CountDownLatch(1);
        MainActivity main = Screens.startMain(backend, "ahmet");
        Drawer.pick(main, R.id.nav_vehicle_track);
        plates(main).getChildAt(0).performClick();

        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("42 ABC 123", Screens.text(sheet, R.id.plate));
        // Still empty: the sheet is already open while the lookup is blocked on the latch.
        assertEquals("", Screens.text(sheet, R.id.address));
        SlowGeocoder.answer.countDown();
        TestBackend.waitFor(() -> "Karatay, Konya".equals(Screens.text(sheet, R.id.address)));
    }
}
