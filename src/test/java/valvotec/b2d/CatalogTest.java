/*
 * Drives the catalogue screen of MainActivity against the test backend: the group tree of each
 * catalogue, a group's paged product list with images and a detail dialog, search, and how failed
 * or refused answers end the loading indicators. openCatalog logs a seed user in, picks the
 * catalogue drawer entry and sets the field main, which openProducts and every test read
 * afterwards, so openCatalog must run first in each test. openProducts then taps a group row to
 * reach that group's product list. Tests change the backend's routes or seed data, either before
 * the screen loads or between steps, and check the requests it logged.
 */
package valvotec.b2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

    /**
     * JUnit builds a new test instance per test method, so each test gets its own backend; tests
     * read its request log and reroute it or edit its seed data.
     */
    @Rule
    public TestBackend backend = new TestBackend();

    private MainActivity main;

    private RecyclerView openCatalog() {
        // The seed user is logged in and the catalogue entry picked; main keeps the activity for
        // the other helpers.
        main = Drawer.open(backend, "ahmet", R.id.nav_catalog);
        RecyclerView tree = main.findViewById(R.id.rvCatalog);
        // The condition holds only once the tree has an adapter with at least one row, so callers
        // can read rows at once; a catalogue without groups would never meet it.
        TestBackend.waitFor(() -> tree.getAdapter() != null && tree.getAdapter().getItemCount() > 0);
        return tree;
    }

    /**
     * Reads the given text view of every adapter row, in adapter order, so a whole tree or list is
     * compared in one assertEquals.
     */
    private static List<String> rows(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(Screens.rowText(list, i, id));
        }
        return texts;
    }

    /** Taps a group's name and waits for its first products. */
    private RecyclerView openProducts(RecyclerView tree, int position) {
        // The name is clicked rather than the row, because a row click toggles the group's
        // children in the tree.
        Screens.row(tree, position).findViewById(R.id.tv_name).performClick();
        // The lambda yields null until linear_recyclerview exists and has rows, and the list
        // itself once it does, so the list returned is already filled.
        return TestBackend.waitFor(() -> {
            RecyclerView products = main.findViewById(R.id.linear_recyclerview);
            return products != null && products.getAdapter().getItemCount() > 0 ? products : null;
        });
    }

    @Test
    public void catalogueTreeExpandsAndCollapsesForEachCatalogue() {
        RecyclerView tree = openCatalog();
        Spinner catalogs = main.findViewById(R.id.spinnerKatalog);

        // Two catalogues in the spinner; the first one's two top groups are listed, with the arrow
        // shown on the group that expands and hidden on the other.
        assertEquals(2, catalogs.getCount());
        assertEquals(Arrays.asList("Akaryakıt Pompaları", "Tabancalar"), rows(tree, R.id.tv_name));
        assertEquals(View.VISIBLE, Screens.row(tree, 0).findViewById(R.id.iv_arrow).getVisibility());
        assertEquals(View.INVISIBLE, Screens.row(tree, 1).findViewById(R.id.iv_arrow).getVisibility());

        // A row click inserts the children right below their parent, indented by a larger left
        // padding, and a second click on the parent removes them again.
        Screens.row(tree, 0).performClick();
        assertEquals(Arrays.asList("Akaryakıt Pompaları", "Tek Ürünlü Pompalar", "Çok Ürünlü Pompalar", "Tabancalar"), rows(tree, R.id.tv_name));
        assertTrue(Screens.row(tree, 1).getPaddingLeft() > Screens.row(tree, 0).getPaddingLeft());
        Screens.row(tree, 0).performClick();
        assertEquals(Arrays.asList("Akaryakıt Pompaları", "Tabancalar"), rows(tree, R.id.tv_name));

        // Choosing the second catalogue reloads the tree from the server, so its group names are
        // waited for instead of asserted at once.
        catalogs.setSelection(1);
        TestBackend.waitFor(() -> rows(tree, R.id.tv_name).equals(Arrays.asList("Sayaçlar", "Hortum ve Bağlantılar")));
    }

    @Test
    public void aGroupOpensItsProductsPagedWithImagesAndDetail() {
        RecyclerView products = openProducts(openCatalog(), 0);

        // the group and its subgroups: 12 + 1 products, in pages of 10, the next one at the end of the list
        assertEquals(10, products.getAdapter().getItemCount());
        // Scrolling to the tenth row, the last of the first page, asks for the next one; two
        // catalogproductlist requests account for 10 + 3 = 13 rows.
        products.scrollToPosition(9);
        TestBackend.waitFor(() -> products.getAdapter().getItemCount() == 13);
        assertEquals(2, Collections.frequency(backend.server.requests, "catalogproductlist"));
        assertEquals("Mekanik Pompa 1x1", Screens.rowText(products, 0, R.id.tvProductName));
        assertEquals("Ürün Kodu :PMP-101", Screens.rowText(products, 0, R.id.tvProductCode));
        assertEquals("Fiyat : 4200 EUR", Screens.rowText(products, 0, R.id.tvProductPrice));
        assertEquals("Çok Ürünlü Pompa 4x8", Screens.rowText(products, 12, R.id.tvProductName));
        // Images come by a separate request: once row 0's progress is gone, a productimage request
        // has been made and the image view is visible.
        TestBackend.waitFor(() -> Screens.row(products, 0).findViewById(R.id.progress).getVisibility() == View.GONE);
        assertTrue(backend.server.requests.contains("productimage"));
        assertEquals(View.VISIBLE, Screens.row(products, 0).findViewById(R.id.productImage).getVisibility());

        // Tapping a product opens a dialog with its detail, including width and three prices, each
        // with its currency.
        Screens.row(products, 1).performClick();
        AlertDialog dialog = TestBackend.waitFor(() -> (AlertDialog) ShadowAlertDialog.getLatestDialog());
        assertEquals("Elektronik Pompa 1x1", ((TextView) dialog.findViewById(R.id.tvProductName)).getText().toString());
        assertEquals("PMP-102", ((TextView) dialog.findViewById(R.id.tvcode)).getText().toString());
        assertEquals("55 cm", ((TextView) dialog.findViewById(R.id.tvWidth)).getText().toString());
        assertEquals("4250 EUR", ((TextView) dialog.findViewById(R.id.tvbuy)).getText().toString());
        assertEquals("4550 EUR", ((TextView) dialog.findViewById(R.id.tvsell)).getText().toString());
        assertEquals("3500 EUR", ((TextView) dialog.findViewById(R.id.tvchange)).getText().toString());
    }

    @Test
    public void searchRestartsTheListAndMissingPricesShowAsDash() {
        RecyclerView products = openProducts(openCatalog(), 1);

        // The second group holds one priced product and one without a price, whose row shows a
        // dash.
        assertEquals(Arrays.asList("Fiyat : 145 EUR", "Fiyat : -"), rows(products, R.id.tvProductPrice));

        // The search waits for CallListTest.pageAnswered on the screen; it then replaces the whole
        // list with the single match.
        TestBackend.waitFor(() -> CallListTest.pageAnswered(main.getWindow().getDecorView()));
        ((EditText) main.findViewById(R.id.etSearch)).setText("lpg");
        main.findViewById(R.id.ivSearch).performClick();
        TestBackend.waitFor(() -> rows(products, R.id.tvProductName).equals(Collections.singletonList("LPG Tabancası")));

        Screens.row(products, 0).performClick();
        AlertDialog dialog = TestBackend.waitFor(() -> (AlertDialog) ShadowAlertDialog.getLatestDialog());
        // In the dialog the missing buy price is left empty rather than shown as a dash.
        assertEquals("", ((TextView) dialog.findViewById(R.id.tvbuy)).getText().toString());
    }

    @Test
    public void aFailedOrRefusedPageStopsTheSpinnerAndTheLoadingRow() {
        RecyclerView products = openProducts(openCatalog(), 0);
        SwipeRefreshLayout refresh = main.findViewById(R.id.swipeRefreshLayout);
        View loading = main.findViewById(R.id.loadItemsLayout_recyclerView);
        String serviceError = main.getString(R.string.er_service);

        // From here every product page answers 503: the next page and a search both end in the
        // er_service toast, with the loading row hidden and the refresh spinner stopped.
        backend.server.route("catalogproductlist", request -> new BackendServer.Reply(503, "text/plain", "kapalı"));
        products.scrollToPosition(9);
        TestBackend.waitFor(() -> ShadowToast.showedToast(serviceError));
        assertEquals(View.GONE, loading.getVisibility());
        // The toast is reset so the second wait sees the search's own toast and not the paging
        // one.
        ShadowToast.reset();
        main.findViewById(R.id.ivSearch).performClick();
        TestBackend.waitFor(() -> ShadowToast.showedToast(serviceError));
        assertFalse(refresh.isRefreshing());

        // An error answer in the server's own format: the search starts the refresh spinner at
        // once, and it stops once the answer is handled.
        backend.server.route("catalogproductlist", request -> BackendServer.error("Ürün bulunamadı"));
        main.findViewById(R.id.ivSearch).performClick();
        assertTrue(refresh.isRefreshing());
        TestBackend.waitFor(() -> !refresh.isRefreshing());
    }

    @Test
    public void groupsHangUnderTheirParentsInAnyOrderAndOrphansAreDropped() {
        // Children come before their parents: id holds the parent's code, '0' and '' mark top
        // groups, and NONE matches no group, so X is dropped from the tree.
        JsonArray groups = JsonParser.parseString("[{catalogCode:K2025,code:C,name:C,id:B},{catalogCode:K2025,code:B,name:B,id:A},"
                + "{catalogCode:K2025,code:X,name:X,id:NONE},{catalogCode:K2025,code:A,name:A,id:'0'},{catalogCode:K2025,code:R,name:R,id:''}]").getAsJsonArray();
        // Gson's JsonObject.add replaces the seeded catalogGroups before the screen loads them.
        backend.server.data.add("catalogGroups", groups);
        RecyclerView tree = openCatalog();

        assertEquals(Arrays.asList("A", "R"), rows(tree, R.id.tv_name));
        // Expanding A shows B as row 1, and clicking B shows C, so the tree is three levels deep.
        Screens.row(tree, 0).performClick();
        Screens.row(tree, 1).performClick();
        assertEquals(Arrays.asList("A", "B", "C", "R"), rows(tree, R.id.tv_name));
        assertTrue(Screens.row(tree, 2).getPaddingLeft() > Screens.row(tree, 1).getPaddingLeft());
        // Collapsing A hides B and C together, not only its direct child.
        Screens.row(tree, 0).performClick();
        assertEquals(Arrays.asList("A", "R"), rows(tree, R.id.tv_name));
    }

    @Test
    public void aGroupListErrorShowsTheServersMessage() {
        openCatalog();
        // With the second catalogue's companyId set to 2, its group list comes back as an error,
        // and the toast carries the server's own message.
        backend.server.data.getAsJsonArray("catalogs").get(1).getAsJsonObject().addProperty("companyId", "2");

        ((Spinner) main.findViewById(R.id.spinnerKatalog)).setSelection(1);
        TestBackend.waitFor(() -> "Katalog bulunamadı".equals(ShadowToast.getTextOfLatestToast()));
    }
}
