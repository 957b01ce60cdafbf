/*
 * Checks how the call list and call detail react when the backend answers calls with an error
 * object, loses a call before its detail is asked for, or fails with a 503. Each test changes the
 * backend before the screen asks, then checks the toast and that the list stays empty with its
 * loading row and refresh spinner stopped.
 */
package valvotec.b2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ErrorPathsTest {

    /**
     * A new backend per test, so a route set in one test does not affect the next.
     */
    @Rule
    public TestBackend backend = new TestBackend();

    @Test
    public void callsAnswerWithAnErrorShowsItsMessageAndNoRows() {
        // The route is set before the activity starts, so the list's request already gets the
        // error.
        backend.server.route("calls", request -> BackendServer.error("Çağrılar alınamadı."));
        MainActivity main = Screens.startMain(backend, "ahmet");
        Drawer.pick(main, R.id.nav_calls);

        TestBackend.waitFor(() -> "Çağrılar alınamadı.".equals(ShadowToast.getTextOfLatestToast()));
        View screen = Screens.shown(main).getView();
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.linear_recyclerview)).getAdapter().getItemCount());
        assertEquals(View.GONE, screen.findViewById(R.id.loadItemsLayout_recyclerView).getVisibility());
        assertFalse(((SwipeRefreshLayout) screen.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
    }

    @Test
    public void callAnswerWithAnErrorShowsNoDetail() {
        MainActivity main = Screens.startMain(backend, "ahmet");
        Drawer.pick(main, R.id.nav_calls);
        // The first call is clicked; its detail activity is started by hand below from the intent
        // MainActivity issued, so the backend can change in between.
        Screens.row(Screens.rows(Screens.shown(main).getView(), R.id.linear_recyclerview, 1), 0).performClick();
        TestBackend.waitFor(() -> CallListTest.pageAnswered(Screens.shown(main).getView()));
        // the call is gone from the backend before its detail is asked for
        backend.server.data.getAsJsonArray("calls").remove(0);
        CallDetailActivity detail = Screens.start(CallDetailActivity.class, shadowOf(main).getNextStartedActivity());

        TestBackend.waitFor(() -> "Hata".equals(ShadowToast.getTextOfLatestToast()));
        // Without the call's data the pager never gets an adapter.
        assertNull(((ViewPager) detail.findViewById(R.id.pager)).getAdapter());
    }

    @Test
    public void failingCallsAnswerShowsTheServiceError() {
        // A plain-text 503 rather than an error object: the toast is the app's er_service string,
        // not a server message.
        backend.server.route("calls", request -> new BackendServer.Reply(503, "text/plain", "kapalı"));
        MainActivity main = Screens.startMain(backend, "ahmet");
        Drawer.pick(main, R.id.nav_calls);

        String serviceError = main.getString(R.string.er_service);
        TestBackend.waitFor(() -> ShadowToast.showedToast(serviceError));
        View screen = Screens.shown(main).getView();
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.linear_recyclerview)).getAdapter().getItemCount());
        assertFalse(((SwipeRefreshLayout) screen.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
    }
}
