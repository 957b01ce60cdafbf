/*
 * Checks the home screen's counters for two seed users with different rights, and that its cards
 * and person rows open call lists filtered by type or by person. The first test goes from home to
 * a filtered list, back, and on to one person's calls; the second checks which parts are hidden
 * for the plain user, that no assigncount request is made, and that the calls entry lists only
 * that user's calls.
 */
package valvotec.b2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.callclose.CallListFragment;
import app.callclose.DashboardFragment;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * JUnit builds a new test instance per test method, so each test gets its own backend and
     * request log.
     */
    @Rule
    public TestBackend backend = new TestBackend();

    @Test
    public void homeShowsCountsAndOpensFilteredLists() {
        MainActivity main = Screens.startMain(backend, "ahmet");
        assertTrue(Screens.shown(main) instanceof DashboardFragment);
        View home = Screens.shown(main).getView();

        // The first counter is waited for and the rest are read straight after; Screens.rows is
        // asked for the person list with four rows.
        TestBackend.waitFor(() -> Screens.text(home, R.id.cvArizaCount).equals("3"));
        assertEquals("2", Screens.text(home, R.id.tvNewCall));
        assertEquals("4", Screens.text(home, R.id.tvNotAssignCall));
        assertEquals("2", Screens.text(home, R.id.tvDelayedCall));
        assertEquals("2", Screens.text(home, R.id.tvNowClose));
        assertEquals("3", Screens.text(home, R.id.cvBakimCount));
        assertEquals("1", Screens.text(home, R.id.cvMontajCount));
        RecyclerView persons = Screens.rows(home, R.id.personel_list, 4);
        assertEquals(View.VISIBLE, persons.getVisibility());

        // The fault card replaces home with a CallListFragment titled for that call type and
        // showing its three calls.
        home.findViewById(R.id.cvAriza).performClick();
        assertTrue(Screens.shown(main) instanceof CallListFragment);
        assertEquals("Arıza Çağrıları", main.getTitle().toString());
        RecyclerView calls = Screens.rows(Screens.shown(main).getView(), R.id.linear_recyclerview, 3);
        assertEquals(3, calls.getAdapter().getItemCount());

        // Popping the back stack brings home back; its view is fetched again from the shown
        // fragment instead of reusing the earlier reference.
        main.getSupportFragmentManager().popBackStackImmediate();
        View homeAgain = Screens.shown(main).getView();
        RecyclerView personsAgain = Screens.rows(homeAgain, R.id.personel_list, 4);
        // The second person row opens that person's calls, with the person's name as the title.
        Screens.row(personsAgain, 1).performClick();
        assertEquals("Mehmet Demir", main.getTitle().toString());
        RecyclerView mehmetsCalls = Screens.rows(Screens.shown(main).getView(), R.id.linear_recyclerview, 3);
        assertEquals(3, mehmetsCalls.getAdapter().getItemCount());
    }

    @Test
    public void plainUserSeesOnlyTheirOwnCallsAndNoPersonCounts() {
        MainActivity main = Screens.startMain(backend, "mehmet");
        View home = Screens.shown(main).getView();

        TestBackend.waitFor(() -> Screens.text(home, R.id.cvDemontajCount).equals("1"));
        assertEquals("1", Screens.text(home, R.id.tvNewCall));
        assertEquals("1", Screens.text(home, R.id.tvNowClose));
        // For the plain user the montage counter is invisible, the unassigned card and person list
        // are gone, and assigncount is never requested.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.cvMontajCount).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.cvNotAssign).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.personel_list).getVisibility());
        assertFalse(backend.server.requests.contains("assigncount"));

        // The calls drawer entry lists this user's three calls.
        Drawer.pick(main, R.id.nav_calls);
        RecyclerView calls = Screens.rows(Screens.shown(main).getView(), R.id.linear_recyclerview, 3);
        assertEquals(3, calls.getAdapter().getItemCount());
    }
}
