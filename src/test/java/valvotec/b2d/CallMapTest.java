/*
 * Robolectric tests of the call map fragment, opened from the call list's map button. Map tiles
 * are switched off before each test. Helpers wait for the marker overlay, find a marker by its
 * title (the customer name) and tap it with real touch events. The tests check the marker count
 * and positions, the zoom cap when all markers share one point, and where a tap leads: to a
 * filtered list for a customer with several calls, or straight to the detail for one call.
 */
package valvotec.b2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedOverlayWithFocus;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.robolectric.RobolectricTestRunner;
import android.os.Looper;

import java.time.Duration;

import app.callclose.CallListFragment;
import app.callclose.CallMapFragment;

@RunWith(RobolectricTestRunner.class)
public class CallMapTest {

    /**
     * Each test gets a new instance of this rule.
     */
    @Rule
    public TestBackend backend = new TestBackend();

    @Before
    public void noTileDownloads() {
        // Runs before every test so that the map never fetches tiles over the network.
        Screens.noTileDownloads();
    }

    private static ItemizedOverlayWithFocus<OverlayItem> markers(MapView map) {
        // The overlay is added after the calls load, so the lookup returns null and keeps waiting
        // until it appears.
        return TestBackend.waitFor(() -> {
            for (Overlay overlay : map.getOverlays()) {
                if (overlay instanceof ItemizedOverlayWithFocus) {
                    // An unchecked cast: the items are taken to be plain OverlayItem.
                    return (ItemizedOverlayWithFocus<OverlayItem>) overlay;
                }
            }
            return null;
        });
    }

    /** A finger's tap on the marker, as the map's gesture detector sees it. */
    private static void tap(MapView map, OverlayItem item) {
        // Projects the marker's latitude and longitude to screen pixels in the map's present view.
        Point pixel = map.getProjection().toPixels(item.getPoint(), null);
        long now = SystemClock.uptimeMillis();
        // The touch lands 5 pixels above the projected point, inside the marker image drawn above
        // it.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, pixel.x, pixel.y - 5, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, pixel.x, pixel.y - 5, 0));
        // 500 ms of looper time covers the double-tap timeout, so a delayed single-tap
        // confirmation gets delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static OverlayItem markerOf(ItemizedOverlayWithFocus<OverlayItem> markers, String customerName) {
        for (int i = 0; i < markers.size(); i++) {
            if (markers.getItem(i).getTitle().equals(customerName)) {
                return markers.getItem(i);
            }
        }
        // Failing with the asked-for name makes a missing marker easy to see in the test report.
        throw new AssertionError("no marker for " + customerName);
    }

    private MainActivity openMap() {
        MainActivity main = Screens.startMain(backend, "ahmet");
        Drawer.pick(main, R.id.nav_calls);
        // Waits for the first ten rows, so the map button is pressed only after the list has
        // loaded.
        Screens.rows(Screens.shown(main).getView(), R.id.linear_recyclerview, 10);
        Screens.shown(main).getView().findViewById(R.id.floatingMap).performClick();
        // The map button swaps the fragment in the same activity rather than starting a new
        // screen.
        assertTrue(Screens.shown(main) instanceof CallMapFragment);
        return main;
    }

    @Test
    public void mapMarksEachLocatedCallAndOpensItsList() {
        MainActivity main = openMap();
        MapView map = Screens.shown(main).getView().findViewById(R.id.mapview);
        ItemizedOverlayWithFocus<OverlayItem> markers = markers(map);

        // the 12 calls in service, less the two of the customer with no location
        assertEquals(10, markers.size());
        OverlayItem ankara = markerOf(markers, "Ankara Enerji A.Ş.");
        // Each marker sits at its customer's coordinates, to a tolerance of 1e-6 degrees.
        assertEquals(39.9208, ankara.getPoint().getLatitude(), 1e-6);
        assertEquals(32.8541, ankara.getPoint().getLongitude(), 1e-6);

        // The tapped customer has two calls, so the tap opens a list of them instead of a single
        // call.
        tap(map, ankara);
        TestBackend.waitFor(() -> Screens.shown(main) instanceof CallListFragment);
        // The list the marker opens holds only that customer's two calls.
        assertEquals(2, Screens.rows(Screens.shown(main).getView(), R.id.linear_recyclerview, 2).getAdapter().getItemCount());
    }

    @Test
    public void mapOfOneSearchedCustomerZoomsNoCloserThan15() {
        MainActivity main = Screens.startMain(backend, "ahmet");
        Drawer.pick(main, R.id.nav_calls);
        View list = Screens.shown(main).getView();
        RecyclerView calls = Screens.rows(list, R.id.linear_recyclerview, 10);
        ((EditText) list.findViewById(R.id.etSearch)).setText("ankara");
        list.findViewById(R.id.ivSearch).performClick();
        TestBackend.waitFor(() -> calls.getAdapter().getItemCount() == 2);
        // The map shows only the calls of the current search, not all the calls in service.
        list.findViewById(R.id.floatingMap).performClick();

        MapView map = Screens.shown(main).getView().findViewById(R.id.mapview);
        // both calls are at the customer's one location
        assertEquals(2, markers(map).size());
        // Both markers share one point, so their span is zero; the zoom must still stay at or
        // below 15.
        assertTrue(map.getZoomLevelDouble() <= 15);
    }

    @Test
    public void markerOfACustomerWithOneCallOpensTheCall() {
        MainActivity main = openMap();
        MapView map = Screens.shown(main).getView().findViewById(R.id.mapview);

        // A customer with just one call takes the tap straight to that call's detail.
        tap(map, markerOf(markers(map), "Aksaray Akaryakıt"));
        // The detail starts after the tap's delayed handling, so its intent is waited for rather
        // than read at once.
        Intent detail = TestBackend.waitFor(() -> shadowOf(main).getNextStartedActivity());
        assertEquals(CallDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1017", detail.getStringExtra("callId"));
        // The intent carries the same callId and callType extras as one started from a list row.
        assertEquals("E", detail.getStringExtra("callType"));
    }
}
