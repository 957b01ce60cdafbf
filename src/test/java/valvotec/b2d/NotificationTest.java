/*
 * Checks the notifications screen reached through the drawer. Its rows show read state by title
 * style and a coloured marker; clicking a row opens its detail, loads its documents and asks the
 * server to mark it read, and clicking a document writes the attachment and opens it. The tests
 * change the server's "notifications" and "files" records before or during a run to force refusals
 * and write failures, and they hold answers to see what happens when those answers come late.
 */
package valvotec.b2d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    @Rule
    public TestBackend backend = new TestBackend();

    private MainActivity main;

    /**
     * Rows of the notification list, found from the main window's decor view; count is passed on
     * to Screens.rows.
     */
    private RecyclerView list(int count) {
        return Screens.rows(main.getWindow().getDecorView(), R.id.ntflist, count);
    }

    /**
     * A row counts as unread only when both hold, a bold title and the expected colour on the
     * readstatu view; either alone gives false.
     */
    private static boolean unread(View row) {
        return ((TextView) row.findViewById(R.id.ntftitle)).getTypeface().getStyle() == Typeface.BOLD
                && ((ColorDrawable) row.findViewById(R.id.readstatu).getBackground()).getColor() == 0xffff7474;
    }

    /**
     * Reads the hasread field the server keeps for that notification, "1" once marked read and "0"
     * before, as these tests use it.
     */
    private String hasread(String id) {
        return backend.server.find("notifications", "id", id).get("hasread").getAsString();
    }

    @Test
    public void openingANotificationShowsItsDetailAndDocumentAndMarksItRead() throws Exception {
        // Storage is granted so the attachment can be written before it is opened.
        DocumentTest.grantStorage();
        main = Drawer.open(backend, "ahmet", R.id.nav_notifications);

        RecyclerView list = list(2);
        assertEquals("2025 Fiyat Listesi Yayınlandı", Screens.rowText(list, 0, R.id.ntftitle));
        assertEquals("25/03/2025", Screens.rowText(list, 0, R.id.ntfdate));
        assertTrue(unread(Screens.row(list, 0)));
        assertFalse(unread(Screens.row(list, 1)));
        assertEquals(2, list.getAdapter().getItemCount());

        // The click goes to lyt_parent, the view inside the row that takes the click.
        Screens.row(list, 0).findViewById(R.id.lyt_parent).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ntfdetail).getVisibility());
        // The detail replaces the list on the same screen instead of opening a new one.
        assertEquals(View.GONE, main.findViewById(R.id.list).getVisibility());
        assertEquals("2025 Fiyat Listesi Yayınlandı", Screens.text(main, R.id.dntftitle));
        ListView documents = main.findViewById(R.id.ntfdoclist);
        TestBackend.waitFor(() -> documents.getAdapter() != null);
        assertEquals("Duyuru Ek-1 indir", documents.getAdapter().getItem(0));
        assertEquals(View.VISIBLE, main.findViewById(R.id.doccard).getVisibility());
        // Marking as read is a separate request, so the test waits for the server record to
        // change.
        TestBackend.waitFor(() -> "1".equals(hasread("N1")));

        documents.performItemClick(documents.getChildAt(0), 0, 0);
        // The opened file must hold exactly the bytes of the seeded file NTF-1 and be opened as a
        // PDF.
        assertArrayEquals(DocumentTest.seedFile(backend, "NTF-1"), Files.readAllBytes(DocumentTest.openedFile(main, "application/pdf").toPath()));

        // Picking the drawer item again reloads the list, and the first row now draws as read.
        Drawer.pick(main, R.id.nav_notifications);
        assertFalse(unread(Screens.row(list(1), 0)));
    }

    @Test
    public void aRefusedReadLeavesItUnreadAndNoDocumentsShowNoCard() throws Exception {
        // An empty docs array gives N1 no attachments, so the document card must stay hidden.
        backend.server.find("notifications", "id", "N1").add("docs", new com.google.gson.JsonArray());
        main = Drawer.open(backend, "ahmet", R.id.nav_notifications);
        View first = Screens.row(list(1), 0);
        // N1 is moved to another user after the list is drawn, so the read request is refused
        // while its row is still shown.
        backend.server.find("notifications", "id", "N1").addProperty("userId", "11");

        first.findViewById(R.id.lyt_parent).performClick();
        TestBackend.waitFor(() -> "Duyuru bulunamadı".equals(ShadowToast.getTextOfLatestToast()));
        // The document list is still requested after the refused read; the pause and idle let its
        // answer be handled before the card is checked.
        TestBackend.waitFor(() -> backend.server.requests.contains("notificationdoclist"));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", hasread("N1"));
        assertEquals(View.GONE, main.findViewById(R.id.doccard).getVisibility());
    }

    @Test
    public void anAttachmentThatCannotBeWrittenShowsTheErrorAndOpensNothing() throws Exception {
        DocumentTest.grantStorage();
        // UNWRITABLE as the file name makes writing the attachment fail.
        backend.server.find("files", "id", "NTF-1").addProperty("fileName", DocumentTest.UNWRITABLE);
        main = Drawer.open(backend, "ahmet", R.id.nav_notifications);

        Screens.row(list(1), 0).findViewById(R.id.lyt_parent).performClick();
        ListView documents = main.findViewById(R.id.ntfdoclist);
        TestBackend.waitFor(() -> documents.getAdapter() != null);
        documents.performItemClick(documents.getChildAt(0), 0, 0);
        TestBackend.waitFor(() -> "Resim Yüklenirken Hata Oluştu".equals(ShadowToast.getTextOfLatestToast()));
        // A failed write starts no viewer.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aRefusedReadAnsweredAfterLeavingTheScreenIsDropped() throws Exception {
        // The read answer is held back and becomes an error only when released.
        TestBackend.Held answer = backend.hold("readnotification", request -> BackendServer.error("Duyuru bulunamadı"));
        main = Drawer.open(backend, "ahmet", R.id.nav_notifications);

        Screens.row(list(1), 0).findViewById(R.id.lyt_parent).performClick();
        // The error is released after the user has moved to another drawer item, and it must show
        // no toast there.
        answer.answerAfter(() -> Drawer.pick(main, R.id.nav_auxiliary_apps));
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
