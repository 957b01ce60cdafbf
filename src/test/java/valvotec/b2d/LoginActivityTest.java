/*
 * Drives the login screen under Robolectric against a test backend rule. Each test types
 * credentials through typeAndLogin and clicks the button, then checks what followed: the next
 * started activity, the session user, the toast shown and the "MEPB2D_SHR_V1" preferences. A test
 * AndroidKeyStore provider is registered before every test and removed with its keys after, so a
 * password remembered in one test never reaches the next.
 */
package valvotec.b2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;

import java.security.Security;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.session.SessionManager;
import valvotec.model.User;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Through backend.server.requests a test can check that no request reached the server.
     */
    @Rule
    public TestBackend backend = new TestBackend();

    @Before
    public void keyStore() {
        // Registered before each test so the login screen finds an "AndroidKeyStore" provider when
        // it stores a remembered password.
        Security.addProvider(new AndroidKeyStore());
    }

    @After
    public void noKeyStore() {
        Security.removeProvider("AndroidKeyStore");
        // Removing the provider alone would leave its static keys behind; clearing KEYS gives the
        // next test an empty store.
        AndroidKeyStore.KEYS.clear();
    }

    /**
     * Builds a fresh, resumed LoginActivity, fills the name, password and remember box, and clicks
     * login. It returns at once, so the server's answer may still be pending and callers wait for
     * its effects.
     */
    static LoginActivity typeAndLogin(String userName, String password, boolean remember) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.user_name)).setText(userName);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        ((CheckBox) activity.findViewById(R.id.cbRecall)).setChecked(remember);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    @Test
    public void seedUserLogsInAndMainActivityStarts() {
        LoginActivity activity = typeAndLogin("ahmet", "ahmet123", true);

        // waitFor hands back the intent the lambda yields, so the assertions run on the activity
        // the login started.
        Intent next = TestBackend.waitFor(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The "user" extra carries the user as JSON; Gson reads it back to check the name passed
        // on.
        assertEquals("Ahmet Yılmaz", new Gson().fromJson(next.getStringExtra("user"), User.class).getPersonName());
        User sessionUser = new SessionManager(activity).getUser();
        assertEquals("10", sessionUser.getUserId());
        assertEquals("1", sessionUser.getCompany().getId());
        // With remember set, the user name is kept under "userName".
        assertEquals("ahmet", activity.getSharedPreferences("MEPB2D_SHR_V1", 0).getString("userName", null));
        assertTrue(activity.isFinishing());

        // Starting MainActivity with that very intent checks that the drawer header shows the user
        // it carried.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("Ahmet Yılmaz", ((TextView) main.findViewById(R.id.nav_user_name)).getText().toString());
    }

    @Test
    public void rememberedLoginFillsTheNextStart() {
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A first start shows an empty name and an unchecked box, before anything is remembered.
        assertEquals("", Screens.text(first, R.id.user_name));
        assertFalse(((CheckBox) first.findViewById(R.id.cbRecall)).isChecked());
        LoginActivity activity = typeAndLogin("mehmet", "mehmet123", true);
        TestBackend.waitFor(() -> shadowOf(activity).getNextStartedActivity());
        String stored = activity.getSharedPreferences("MEPB2D_SHR_V1", 0).getString("password", null);
        // The stored password differs from the typed one, yet the next start shows it again, so it
        // is turned back through the key store installed before the test.
        assertFalse(stored.contains("mehmet123"));

        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("mehmet", Screens.text(next, R.id.user_name));
        assertEquals("mehmet123", Screens.text(next, R.id.password));
        assertTrue(((CheckBox) next.findViewById(R.id.cbRecall)).isChecked());
    }

    @Test
    public void emptyFieldIsRefusedWithoutARequest() {
        // A blank password alone is enough to refuse the login.
        LoginActivity activity = typeAndLogin("ahmet", "", false);

        assertEquals("Lütfen Boş Alanları Doldurunuz!", ShadowToast.getTextOfLatestToast());
        // No request reached the server, so the check is made on the phone.
        assertTrue(backend.server.requests.isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity activity = typeAndLogin("ahmet", "wrong", true);

        // The toast text is the server's own message, so the test waits until it appears.
        TestBackend.waitFor(() -> "Kullanıcı adı veya şifre hatalı!".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        assertNull(new SessionManager(activity).getUser());
        // Remember was set, but a refused login starts no session and stores no user name.
        assertNull(activity.getSharedPreferences("MEPB2D_SHR_V1", 0).getString("userName", null));
    }
}
