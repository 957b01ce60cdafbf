/*
 * Drives the profile screen of MainActivity for the seed user "ahmet" against the TestBackend
 * rule's server, which each test reads or changes through backend.server. Each test first opens
 * the screen and waits for its loads. The photo helper then feeds a generated JPEG through the
 * permission request and the chooser, and a save is checked on the server and again after a fresh
 * login. Other tests hold or replace endpoints to check that an unloaded profile sends no save,
 * that failures arriving after the screen is left are handled elsewhere, and that a refused save
 * shows the server's message.
 */
package valvotec.b2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Base64;
import java.util.Collections;

import javax.imageio.ImageIO;

import backend.BackendServer;
import valvotec.model.User;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Rule
    public TestBackend backend = new TestBackend();

    /**
     * Replaced in the first test by the MainActivity started after a second login, so the helpers
     * below then read that activity.
     */
    private MainActivity main;

    /**
     * Leaves main on the profile screen with the name filled in, which shows the profile answer
     * has been handled.
     */
    private void openProfile() {
        main = Drawer.open(backend, "ahmet", R.id.nav_profile);
        TestBackend.waitFor(() -> ((TextView) main.findViewById(R.id.text_name)).getText().length() > 0);
        // the photo's answer (none stored yet) comes in too: its toast needs the screen, and would cover later ones
        TestBackend.waitFor(() -> "Resim Yüklenirken Hata Oluştu".equals(ShadowToast.getTextOfLatestToast()));
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }


    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static int width(Drawable drawable) {
        return ((BitmapDrawable) drawable).getBitmap().getWidth();
    }

    /** Taps the photo, allows reading storage and picks a JPEG of the given size in the chooser. */
    private void pickPhoto(int width, int height) throws Exception {
        // An all-black JPEG of the asked size, written into the app's cache directory so its file
        // Uri can be returned as the pick.
        File photo = new File(main.getCacheDir(), "secilen.jpg");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        main.findViewById(R.id.ivProfPhoto).performClick();
        // The tap asks for a permission; answering that request with its own code and permission
        // list, granted, lets the app go on to open its chooser.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        // Activities started for a result before the chooser are skipped until the chooser intent
        // turns up.
        while (!Intent.ACTION_CHOOSER.equals(chooser.intent.getAction())) {
            chooser = shadowOf(main).getNextStartedActivityForResult();
        }
        // Replying to the chooser's own intent routes the result to the request the app made; its
        // data is the photo's file Uri.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The preview shows the picked image at its full width: 800 here, before any scaling on
        // save.
        assertEquals(width, width(((ImageView) main.findViewById(R.id.ivProfPhoto)).getDrawable()));
    }

    private JsonObject savedUser() {
        return backend.server.find("users", "userName", "ahmet");
    }

    @Test
    public void profileShowsTheUserAndSavesFieldsAndPhotoForTheNextLogin() throws Exception {
        openProfile();
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        assertEquals("Bilgiler", tabs.getTabAt(0).getText().toString());
        assertEquals("Yetkinlikler", tabs.getTabAt(1).getText().toString());
        assertEquals("Ahmet Yılmaz", text(R.id.text_name));
        assertEquals("Servis Müdürü", text(R.id.etTitle));
        assertEquals("ahmet@ornek.example", text(R.id.etMail));
        assertEquals("5001112233", text(R.id.etTel));
        assertEquals("Meram", text(R.id.etSemt));
        assertTrue(((RadioButton) main.findViewById(R.id.rbE)).isChecked());

        type(main, R.id.etTitle, "Bölge Müdürü");
        type(main, R.id.etDate, "12/04/1985");
        type(main, R.id.etSemt, "Karatay");
        ((RadioButton) main.findViewById(R.id.rbK)).setChecked(true);
        pickPhoto(800, 600);
        main.findViewById(R.id.btn_Save).performClick();

        // The success toast shows the save's answer has been handled before the header and the
        // stored file are checked.
        TestBackend.waitFor(() -> "Güncelleme İşlemi Başarılı".equals(ShadowToast.getTextOfLatestToast()));
        // The 800 by 600 pick comes back 500 wide, and the stored JPEG is 375 high: 600 × 500 /
        // 800 = 375, so the 4:3 ratio is kept.
        assertEquals(500, width(((ImageView) main.findViewById(R.id.nav_profile_image)).getDrawable()));
        // The user's imageId points into the server's files collection, whose base64 field holds
        // the stored JPEG bytes.
        byte[] stored = Base64.getDecoder().decode(backend.server.find("files", "id", savedUser().get("imageId").getAsString()).get("base64").getAsString());
        assertEquals(375, ImageIO.read(new ByteArrayInputStream(stored)).getHeight());

        // A fresh login as the same user shows the fields were stored on the server, not only kept
        // on the screen.
        LoginActivity login = LoginActivityTest.typeAndLogin("ahmet", "ahmet123", false);
        // Activities started without a user extra are passed over until the logged-in one starts.
        Intent next = TestBackend.waitFor(() -> {
            Intent started = shadowOf(login).getNextStartedActivity();
            return started != null && started.hasExtra("user") ? started : null;
        });
        User user = new Gson().fromJson(next.getStringExtra("user"), User.class);
        assertEquals("Bölge Müdürü", user.getTitle());
        assertEquals("Karatay", user.getCounty());

        // Built from that intent as the app would start it, so the reopened profile loads from the
        // saved user.
        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Drawer.pick(main, R.id.nav_profile);
        TestBackend.waitFor(() -> text(R.id.etTitle).equals("Bölge Müdürü"));
        assertEquals("12/04/1985", text(R.id.etDate));
        assertTrue(((RadioButton) main.findViewById(R.id.rbK)).isChecked());
        // The stored photo is fetched again and shown at its saved width.
        TestBackend.waitFor(() -> width(((ImageView) main.findViewById(R.id.ivProfPhoto)).getDrawable()) == 500);
    }

    @Test
    public void secondTabListsTheSpecialitiesAndBothTabsComeBackOnReopening() {
        openProfile();

        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // Waits until both speciality rows have come and been laid out.
        RecyclerView list = Screens.rows(main.getWindow().getDecorView(), R.id.speciality_list, 2);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Akaryakıt Pompası Kalibrasyonu", Screens.rowText(list, 0, R.id.tv_speciality_name));
        assertEquals("5/5", Screens.rowText(list, 0, R.id.tvRating));
        assertEquals("Geçerlilik Tarihi : 31/12/2025", Screens.rowText(list, 1, R.id.tv_validity_date));

        // Leaving for the warranty screen and coming back must rebuild both tabs, so the name of
        // the first and the list of the second are found again.
        Drawer.pick(main, R.id.nav_warranty);
        Drawer.pick(main, R.id.nav_profile);
        TestBackend.waitFor(() -> main.findViewById(R.id.text_name) != null && main.findViewById(R.id.speciality_list) != null);
    }

    @Test
    public void aSmallPhotoIsSentAsPickedAndLeavesTheHeader() throws Exception {
        openProfile();
        // Kept to check by identity that saving a small photo leaves the header's drawable as it
        // was.
        Drawable header = ((ImageView) main.findViewById(R.id.nav_profile_image)).getDrawable();

        pickPhoto(300, 200);
        main.findViewById(R.id.btn_Save).performClick();

        TestBackend.waitFor(() -> "Güncelleme İşlemi Başarılı".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject file = backend.server.find("files", "id", savedUser().get("imageId").getAsString());
        // The stored file keeps the picked file's name.
        assertEquals("secilen.jpg", file.get("fileName").getAsString());
        assertSame(header, ((ImageView) main.findViewById(R.id.nav_profile_image)).getDrawable());
    }

    @Test
    public void aSaveBeforeTheProfileHasLoadedSendsNothing() {
        // Every profile request now fails, so the profile never loads.
        backend.server.route("profile", request -> BackendServer.error("Profil alınamadı"));
        main = Drawer.open(backend, "ahmet", R.id.nav_profile);
        TestBackend.waitFor(() -> "Profil alınamadı".equals(ShadowToast.getTextOfLatestToast()));

        main.findViewById(R.id.btn_Save).performClick();
        // Runs whatever the click posted, so any request it made is recorded before the count.
        shadowOf(Looper.getMainLooper()).idle();
        // The one profile request is the failed load; a second would mean the save was sent.
        assertEquals(1, Collections.frequency(backend.server.requests, "profile"));
    }

    @Test
    public void answersComingAfterTheProfileIsLeftAreDropped() throws Exception {
        main = Drawer.open(backend, "ahmet", R.id.nav_warranty);
        // Opening the profile asks for the photo; that failing answer is released only after the
        // user has gone to warranty.
        leaveBeforeTheFailure("image", () -> Drawer.pick(main, R.id.nav_profile));

        Drawer.pick(main, R.id.nav_profile);
        TestBackend.waitFor(() -> text(R.id.text_name).length() > 0);
        // Saving also goes to the profile endpoint, so its held failure arrives after leaving too.
        leaveBeforeTheFailure("profile", () -> main.findViewById(R.id.btn_Save).performClick());
        // Reopening the profile asks for it again; this failure is likewise released only once
        // warranty is shown.
        leaveBeforeTheFailure("profile", () -> Drawer.pick(main, R.id.nav_profile));
    }

    /** Takes the step that asks the endpoint, and leaves for the warranty screen before its failure comes. */
    private void leaveBeforeTheFailure(String endpoint, Runnable ask) throws ReflectiveOperationException {
        // Every request to the endpoint now waits until released, then gets a 503.
        TestBackend.Held answer = backend.hold(endpoint, TestBackend.DOWN);
        ask.run();
        // An error thrown while the left screen handles the failure would come out of the main
        // looper here and fail the test.
        answer.answerAfter(() -> Drawer.pick(main, R.id.nav_warranty));
    }

    @Test
    public void aRefusedSaveShowsTheServersMessage() {
        openProfile();
        // Removing the seed user from the server's data makes the next save name a user the server
        // does not know.
        backend.server.data.getAsJsonArray("users").remove(savedUser());

        main.findViewById(R.id.btn_Save).performClick();
        TestBackend.waitFor(() -> "HATA : Kullanıcı bulunamadı".equals(ShadowToast.getTextOfLatestToast()));
    }
}
