/*
 * Robolectric tests of the call list fragment against the TestBackend rule's served data. The
 * tests reach the list from the drawer, from a dashboard card, or by putting in the fragment with
 * arguments. They check paging on scroll, search, the status spinner, opening a row's detail,
 * reloading after coming back, and a reused row's contents. Several waits check pageAnswered
 * alongside a row count, since a page that is still loading could change the list after the count
 * matched.
 */
package valvotec.b2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.callclose.CallListFragment;

@RunWith(RobolectricTestRunner.class)
public class CallListTest {

    /**
     * Each test gets a new instance of this rule.
     */
    @Rule
    public TestBackend backend = new TestBackend();

    @Test
    public void allCallsPageOnScrollSearchAndOpenTheDetail() {
        MainActivity main = Screens.startMain(backend, "ahmet");
        Drawer.pick(main, R.id.nav_calls);
        View screen = Screens.shown(main).getView();
        RecyclerView calls = screen.findViewById(R.id.linear_recyclerview);
        // waitFor returns the lambda's value once it is non-null, so the first nonzero count is
        // the one compared: the first page holds 10 calls.
        assertEquals(10, (int) TestBackend.waitFor(() -> calls.getAdapter().getItemCount() > 0 ? calls.getAdapter().getItemCount() : null));

        // Scrolling 4000 pixels reaches the list's end, which asks for the next page, and the list
        // grows from 10 to 12.
        calls.scrollBy(0, 4000);
        TestBackend.waitFor(() -> calls.getAdapter().getItemCount() == 12 && pageAnswered(screen));

        ((EditText) screen.findViewById(R.id.etSearch)).setText("ankara");
        screen.findViewById(R.id.ivSearch).performClick();
        // The search replaces the list rather than adding to it, so the count falls from 12 to 2.
        TestBackend.waitFor(() -> calls.getAdapter().getItemCount() == 2);
        assertEquals("Ankara Enerji A.Ş.", Screens.rowText(calls, 0, R.id.tvProductName));
        // The product view of a row carries a count text when the call has several products.
        assertEquals("Toplam 2 demontaj ürünü vardır.", Screens.rowText(calls, 0, R.id.product));

        Screens.row(calls, 0).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(CallDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1004", detail.getStringExtra("callId"));
        // The row click passes the call's id and type as the extras that the detail activity
        // reads.
        assertEquals("C", detail.getStringExtra("callType"));
    }

    @Test
    public void typeListFiltersByTheStatusSpinner() {
        MainActivity main = Screens.startMain(backend, "ahmet");
        // The cvDOF card on the dashboard opens the list for one call type, with the status
        // spinner shown.
        Screens.shown(main).getView().findViewById(R.id.cvDOF).performClick();
        View screen = Screens.shown(main).getView();
        RecyclerView calls = Screens.rows(screen, R.id.linear_recyclerview, 1);
        // one row asks for the next page at once; its answer must not land in the filtered list
        TestBackend.waitFor(() -> pageAnswered(screen));
        Spinner status = screen.findViewById(R.id.spinnerStatu);
        assertEquals(View.VISIBLE, status.getVisibility());

        // Index 4 of the spinner is the status that shows as "Tamamlandı" in the rows.
        status.setSelection(4);
        // The list already had one row before filtering, so a count of 1 alone proves nothing; the
        // row text shows that the filtered answer has arrived.
        TestBackend.waitFor(() -> calls.getAdapter().getItemCount() == 1
                && "Tamamlandı".equals(Screens.rowText(calls, 0, R.id.tvKalanSure)));
        assertEquals("Selçuklu Akaryakıt", Screens.rowText(calls, 0, R.id.tvProductName));
    }

    @Test
    public void listOpenedWithAStatusKeepsItOnTheSpinnerAndTheNextSearch() {
        MainActivity main = Screens.startMain(backend, "ahmet");
        // opened as the dashboard opens its lists, here with a status among the arguments
        Bundle args = new Bundle();
        args.putString("callType", "G");
        args.putString("statusCode", "T");
        Fragment list = new CallListFragment();
        list.setArguments(args);
        // Putting it in under the "fraglist" tag in frame_container matches how the other lists
        // are shown here.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, list, "fraglist").commit();
        View screen = Screens.shown(main).getView();
        RecyclerView calls = Screens.rows(screen, R.id.linear_recyclerview, 1);
        TestBackend.waitFor(() -> pageAnswered(screen));
        // The statusCode argument "T" picks the spinner entry that starts with that code.
        assertEquals("T- Sonuçlandırıldı", ((Spinner) screen.findViewById(R.id.spinnerStatu)).getSelectedItem().toString());

        // A search with an empty box still sends the chosen status, so the result stays at one
        // row.
        screen.findViewById(R.id.ivSearch).performClick();
        TestBackend.waitFor(() -> calls.getAdapter().getItemCount() == 1 && pageAnswered(screen));
        assertEquals("Selçuklu Akaryakıt", Screens.rowText(calls, 0, R.id.tvProductName));
    }

    @Test
    public void backFromADetailShowsTheCallsAgain() {
        Screens.allowAll();
        // A controller, unlike startMain, lets the test step the main activity through pause, stop
        // and restart by hand.
        ActivityController<MainActivity> main = Drawer.controller(backend, "ahmet").setup();
        Drawer.pick(main.get(), R.id.nav_calls);
        View screen = Screens.shown(main.get()).getView();
        RecyclerView calls = Screens.rows(screen, R.id.linear_recyclerview, 10);
        Screens.row(calls, 0).performClick();
        // Pausing main before the detail is built and stopping it afterwards follows Android's own
        // order when one activity opens another.
        main.pause();
        ActivityController<CallDetailActivity> detail = Robolectric.buildActivity(CallDetailActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
        main.stop();
        TestBackend.waitFor(() -> detail.get().findViewById(R.id.cusName) != null);

        // Back: the detail pauses, the list resumes and reloads, then the detail stops
        detail.pause();
        main.restart().resume();
        detail.stop().destroy();
        TestBackend.waitFor(() -> calls.getAdapter().getItemCount() >= 10);
        // Once the reload is over the pull-to-refresh spinner must be off, not left turning.
        assertFalse(((SwipeRefreshLayout) screen.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
    }

    @Test
    public void aCallWithoutOperationTypeShowsNoProductsOfTheRowItReuses() {
        // The served record is changed before the main screen starts, so the list loads call 1010
        // without an operationType field.
        backend.server.find("calls", "callId", "1010").remove("operationType");
        MainActivity main = Screens.startMain(backend, "ahmet");
        Drawer.pick(main, R.id.nav_calls);
        RecyclerView calls = Screens.rows(Screens.shown(main).getView(), R.id.linear_recyclerview, 10);
        assertEquals("Akaryakıt Pompası", Screens.rowText(calls, 0, R.id.product));
        // row by row, so that the later rows take the holders of the first ones
        for (int row = 1; row < 5; row++) {
            // Screens.row is called for each row so that rows bind one at a time and the recycler
            // can hand spent holders to the later rows.
            Screens.row(calls, row);
        }
        assertEquals("Ereğli Petrol", Screens.rowText(calls, 5, R.id.tvProductName));
        // An empty text shows that the row cleared the product view of the holder it reuses
        // instead of keeping the old value.
        assertEquals("", Screens.rowText(calls, 5, R.id.product));
    }

    /** The loading row shows while a next page is asked for. */
    static boolean pageAnswered(View screen) {
        // GONE, not INVISIBLE, marks that the loading row was taken away after a page answer.
        return screen.findViewById(R.id.loadItemsLayout_recyclerView).getVisibility() == View.GONE;
    }
}
