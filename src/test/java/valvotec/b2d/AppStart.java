/*
 * Drives the login flow under Robolectric and prints each screen it reaches as an indented tree of
 * visible views. The backend address travels through the b2d.backend system property, which is
 * read for each request. The login ends either in a toast, taken as failure, or in a started
 * activity, whose intent then launches MainActivity.
 */
package valvotec.b2d;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;

import backend.BackendServer;

/**
 * Starts the app in its host, Robolectric, as a user would: LoginActivity, a login, then
 * MainActivity, printing each screen. Against the backend given by -Db2d.backend, else against one
 * started here. Run with: mvn test -Dtest=AppStart [-Db2d.user=ahmet -Db2d.password=ahmet123]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        if (System.getProperty("b2d.backend") == null) {
            // The port that start returns completes the address. The property must be set before
            // the login is clicked, so the first request already uses it.
            System.setProperty("b2d.backend", "http://127.0.0.1:" + new BackendServer(Paths.get("stubs/backend/seed.json")).start(0));
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        print(login);
        ((EditText) login.findViewById(R.id.user_name)).setText(System.getProperty("b2d.user", "ahmet"));
        ((EditText) login.findViewById(R.id.password)).setText(System.getProperty("b2d.password", "ahmet123"));
        login.findViewById(R.id.btn_login).performClick();
        // The check yields an empty Intent once a toast appears, otherwise the next activity the
        // login started, or null while neither has happened. The toast is tested first, so a
        // failed login ends the wait.
        Intent main = TestBackend.waitFor(() -> ShadowToast.getLatestToast() != null ? new Intent() : shadowOf(login).getNextStartedActivity());
        // An empty Intent has no component, which marks the toast case.
        if (main.getComponent() == null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            return;
        }
        // The intent the login started, extras included, launches MainActivity, which reads the
        // user from it.
        print(Robolectric.buildActivity(MainActivity.class, main).setup().get());
    }

    private static void print(Activity activity) {
        System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // Hidden and gone views are skipped along with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without an id have NO_ID (-1), so only positive ids are looked up as resource
        // names.
        String id = view.getId() > 0 ? "#" + view.getResources().getResourceEntryName(view.getId()) : "";
        // Buttons and EditTexts are TextViews too, so their text is printed as well.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
