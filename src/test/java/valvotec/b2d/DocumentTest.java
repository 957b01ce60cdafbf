/*
 * Tests the documents screen: the list, downloading a document into a servio folder under
 * Downloads and opening it through the app's FileProvider, the permission request without storage
 * access, and the refusals for an escaping file name, a missing file, an unwritable name and
 * failed list answers. Tests that download call grantStorage before opening the screen; FormTest
 * reuses it for its reports. openedFile and seedFile compare what was written with the bytes the
 * backend serves.
 */
package valvotec.b2d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class DocumentTest {

    /**
     * A new backend per test, whose seed files and documents tests edit before the screen loads.
     */
    @Rule
    public TestBackend backend = new TestBackend();

    private MainActivity main;

    /**
     * Opens the documents entry and asks Screens.rows for rcyclist holding the two seed documents.
     */
    private RecyclerView openDocuments() {
        main = Drawer.open(backend, "ahmet", R.id.nav_documents);
        return Screens.rows(main.getWindow().getDecorView(), R.id.rcyclist, 2);
    }

    /**
     * Where a download is expected: a servio folder in the public Downloads directory, so "x.pdf"
     * maps to Downloads/servio/x.pdf.
     */
    private static File downloaded(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "servio/" + name);
    }

    /**
     * Grants storage and, as on a phone, puts Downloads inside external storage (the provider's
     * root); each test has its own folders, so the provider's static cache of roots is emptied.
     */
    static void grantStorage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // External storage is set to the parent of Downloads, so the downloaded file lies inside
        // the root the provider serves.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        // sCache is a private static field of FileProvider, reached by reflection; cleared here,
        // so roots built for an earlier test's folders are not reused.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Checks the viewer intent the app started for a download and returns the file it names. */
    static File openedFile(MainActivity main, String type) {
        // The viewer is the next activity the app started; its type is checked against the
        // expected MIME type and its data must be a URI of the app's provider.
        Intent view = TestBackend.waitFor(() -> shadowOf(main).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(type, view.getType());
        assertEquals("valvotec.b2d.provider", view.getData().getAuthority());
        // The provider's "external" path prefix is stripped and the rest resolved against external
        // storage; a path like /external/Download/servio/x.pdf becomes Download/servio/x.pdf
        // there.
        return new File(Environment.getExternalStorageDirectory(), view.getData().getPath().replaceFirst("^/external/", ""));
    }

    /**
     * The bytes the backend holds for a file id: its base64 field decoded, to compare with the
     * saved file.
     */
    static byte[] seedFile(TestBackend backend, String id) {
        return Base64.getDecoder().decode(backend.server.find("files", "id", id).get("base64").getAsString());
    }

    @Test
    public void documentsAreListedAndOneOpensFromDownloads() throws Exception {
        grantStorage();
        RecyclerView list = openDocuments();
        View row = Screens.row(list, 0);

        // Once the list is shown, its progress bar is gone.
        assertEquals(View.GONE, main.findViewById(R.id.progress).getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Pompa Bakım Talimatı", Screens.text(row, R.id.docName));
        assertEquals("Ahmet Yılmaz", Screens.text(row, R.id.addUser));
        assertEquals("10/02/2025", Screens.text(row, R.id.docDate));
        assertEquals("Pompaların 6 aylık periyodik bakım adımları", Screens.text(row, R.id.docDesc));

        // Tapping the row's parent layout downloads and opens the file; the opened file must be
        // the one in Downloads and byte for byte the seed.
        row.findViewById(R.id.lyt_parent).performClick();
        File opened = openedFile(main, "application/pdf");
        assertEquals(downloaded("bakim_talimati.pdf").getCanonicalFile(), opened.getCanonicalFile());
        assertArrayEquals(seedFile(backend, "DOC-1"), Files.readAllBytes(opened.toPath()));
    }

    @Test
    public void withoutStoragePermissionTheTapOnlyAsksForIt() {
        // grantStorage is not called here, so the tap asks for WRITE_EXTERNAL_STORAGE and no file
        // is written.
        Screens.row(openDocuments(), 0).findViewById(R.id.lyt_parent).performClick();

        TestBackend.waitFor(() -> shadowOf(main).getLastRequestedPermission());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(downloaded("bakim_talimati.pdf").exists());
        // The permission request is the only activity started; no viewer follows it.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aNameLeavingTheFolderOrAMissingFileIsRefused() throws Exception {
        grantStorage();
        // The first document's file name now climbs out of the folder, and the second document's
        // id no longer matches any file.
        JsonObject file = backend.server.find("files", "id", "DOC-1");
        file.addProperty("fileName", "../kacak.pdf");
        backend.server.find("documents", "id", "DOC-2").addProperty("id", "YOK");
        RecyclerView list = openDocuments();

        Screens.row(list, 0).findViewById(R.id.lyt_parent).performClick();
        TestBackend.waitFor(() -> "Resim Yüklenirken Hata Oluştu".equals(ShadowToast.getTextOfLatestToast()));
        // Nothing may appear at the resolved ../ path beside the servio folder.
        assertFalse(downloaded("../kacak.pdf").exists());

        ShadowToast.reset();
        Screens.row(list, 1).performClick();
        TestBackend.waitFor(() -> "Resim Yüklenirken Hata Oluştu".equals(ShadowToast.getTextOfLatestToast()));
        // The missing file ends with the same error toast and no viewer is started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aListTheServerRefusesOrCannotGiveEndsTheProgress() {
        // An error answer shows the server's own message, and the progress bar is hidden.
        backend.server.route("formdocumentlist", request -> BackendServer.error("Doküman bulunamadı"));
        main = Drawer.open(backend, "ahmet", R.id.nav_documents);
        TestBackend.waitFor(() -> "Doküman bulunamadı".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, main.findViewById(R.id.progress).getVisibility());

        backend.server.route("formdocumentlist", request -> new BackendServer.Reply(503, "text/plain", "kapalı"));
        // Picking the entry again reloads the list under the 503 route, which shows the connection
        // error instead.
        Drawer.pick(main, R.id.nav_documents);
        TestBackend.waitFor(() -> "Bağlantı Hatası".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, main.findViewById(R.id.progress).getVisibility());
    }

    /** A name longer than the file system takes: the phone cannot write the download. */
    static final String UNWRITABLE = "bakim_talimati_".repeat(18) + ".pdf";

    @Test
    public void aDocumentThatCannotBeWrittenShowsTheErrorAndOpensNothing() throws Exception {
        grantStorage();
        // The name is 15 × 18 + 4 = 274 characters, so writing fails and the tap ends with the
        // error toast and no viewer.
        backend.server.find("files", "id", "DOC-1").addProperty("fileName", UNWRITABLE);
        Screens.row(openDocuments(), 0).findViewById(R.id.lyt_parent).performClick();

        TestBackend.waitFor(() -> "Resim Yüklenirken Hata Oluştu".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
