package valvotec.b2d;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** Reaching the screens of the calls as the app does: a logged-in start of MainActivity, a list row, a started activity. */
class Screens {

    /** MainActivity as LoginActivity starts it after the named seed user logged in, on a phone that allows what the app asks. */
    static MainActivity startMain(TestBackend backend, String userName) {
        allowAll();
        return Drawer.start(backend, userName);
    }

    /** A phone that allows what the app asks. */
    static void allowAll() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.INTERNET,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** osmdroid downloads map tiles only while the device is online; the markers need no tiles. */
    static void noTileDownloads() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    /** The activity another one asked to start, started. */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return controller(type, intent).get();
    }

    /** The same, with the controller that takes it through the rest of its life. */
    static <T extends Activity> ActivityController<T> controller(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    static Fragment shown(MainActivity main) {
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** The list once at least count rows have arrived, laid out on the screen. */
    static RecyclerView rows(View root, int listId, int count) {
        RecyclerView list = root.findViewById(listId);
        TestBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= count);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list;
    }

    /** The detail of the call at the row of all calls, as tapping it starts it. */
    static CallDetailActivity openCall(MainActivity main, int row) {
        Drawer.pick(main, R.id.nav_calls);
        row(rows(shown(main).getView(), R.id.linear_recyclerview, row + 1), row).performClick();
        return start(CallDetailActivity.class, shadowOf(main).getNextStartedActivity());
    }

    /** The latest alert dialog, once what was asked has run. */
    static AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(AlertDialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The list's row at position, scrolled onto the screen; null while there is no such row. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** The text of a view in the list's row at position; null while there is no such row. */
    static String rowText(RecyclerView list, int position, int viewId) {
        View row = row(list, position);
        return row == null ? null : ((TextView) row.findViewById(viewId)).getText().toString();
    }
}
