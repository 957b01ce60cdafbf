/*
 * Starts MainActivity for a seed user: the user's server view is saved through SessionManager and
 * also passed as the intent's user extra. open waits for the home screen's image error toast,
 * clears toasts and then picks a drawer entry, so toasts checked afterwards come from that entry.
 * pick idles the main looper so the chosen screen is in place when it returns.
 */
package valvotec.b2d;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.session.SessionManager;
import valvotec.model.User;

/** Logs a seed user in (as LoginActivity leaves the session) and picks a drawer entry of MainActivity. */
class Drawer {

    static MainActivity open(TestBackend backend, String userName, int itemId) {
        MainActivity main = start(backend, userName);
        // the home screen's answers come in first: its photo's toast (none stored) is not the entry's
        TestBackend.waitFor(() -> "Resim Yüklenirken Hata Oluştu".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        pick(main, itemId);
        return main;
    }

    static MainActivity start(TestBackend backend, String userName) {
        // setup drives the activity through create, start and resume before it is returned.
        return controller(backend, userName).setup().get();
    }

    static ActivityController<MainActivity> controller(TestBackend backend, String userName) {
        // The same JSON goes to the session and to the intent, so both describe one user.
        String json = backend.server.userView(backend.server.find("users", "userName", userName)).toString();
        new SessionManager(RuntimeEnvironment.getApplication()).saveUser(new Gson().fromJson(json, User.class));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("user", json);
        return Robolectric.buildActivity(MainActivity.class, intent);
    }

    static void pick(MainActivity main, int itemId) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        // Idling the main looper runs the pending fragment work, so the picked screen is shown
        // when pick returns.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
