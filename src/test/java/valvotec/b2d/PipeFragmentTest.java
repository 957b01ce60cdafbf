/*
 * Robolectric tests for the pipe screen opened from MainActivity's drawer, and for
 * SuccessActivity. They cover the Bluetooth link to an HC-06 module, whether it is dialled out or
 * accepted, and the scanned codes written to that link. They also cover weld codes that show a
 * WeldingResultFragment and save a record to the test backend, and the error toasts for a failed
 * save. The phone() setup fixes permissions, GPS location and ANDROID_ID before each test, and
 * weldIntent and the expected records repeat those values. openPipeScreen and scan drive the
 * screen, and the thread helpers find the screen's worker threads by class name among threads
 * absent from a snapshot taken before the click. Every test shares the TestBackend rule's server,
 * whose "meppipes" data and request log the assertions read.
 */
package valvotec.b2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import app.callclose.DevicePairingActivity;
import app.callclose.WeldingResultFragment;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PipeFragmentTest {

    /** Brand M E, cooling 30, diameter 110, resistance 125 / 10, voltage 39, weld time 090. */
    private static final String WELD_CODE = "001305041102391250090123";
    /**
     * Exact text the result view must show for WELD_CODE; the weld screen and SuccessActivity are
     * both checked against it.
     */
    private static final String WELD_TEXT = "Marka: ME\nKaynak Voltajı: 39\nKaynak Süresi: 90 sn\nÇap: 110 mm\nDirenç: 12.5 ohm\nSoğuma Süresi: 30\n";
    /**
     * Written into Settings.Secure ANDROID_ID by phone(), and passed again as the deviceId extra
     * by weldIntent, so saved records from both paths carry the same value.
     */
    private static final String DEVICE_ID = "3f2a9c1d7e5b8a60";

    /**
     * Gives each test a fresh backend server; records() and the request log read its state, and
     * route() swaps the answer for one endpoint.
     */
    @Rule
    public TestBackend backend = new TestBackend();

    private final Context context = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    @Before
    public void phone() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        Location konya = new Location(LocationManager.GPS_PROVIDER);
        konya.setLatitude(37.8746);
        konya.setLongitude(32.4932);
        // The shadow LocationManager returns this fix as the last known GPS location; the expected
        // records hold the same coordinates as strings "37.8746" and "32.4932".
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, konya);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
    }

    /**
     * Adapter state and bonded devices are set before the screen opens, so the connect click sees
     * them; ahmet is logged in and the "meppipe" cell is tapped from the auxiliary apps list.
     */
    private MainActivity openPipeScreen(boolean bluetoothOn, Set<BluetoothDevice> paired) {
        shadowOf(adapter).setEnabled(bluetoothOn);
        shadowOf(adapter).setBondedDevices(paired);
        MainActivity main = Drawer.open(backend, "ahmet", R.id.nav_auxiliary_apps);
        AuxiliaryAppsFragmentTest.tapCell(main, "meppipe");
        return main;
    }

    /** Taps the scan button; the camera reads the code, and its result comes back to the screen. */
    private static void scan(MainActivity main, String code) {
        main.findViewById(R.id.toggleButton).performClick();
        // The scan button must start the scanner for a result; this pops that started intent so it
        // can be checked and answered.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BarcodeScannerActivity.class.getName(), started.intent.getComponent().getClassName());
        BarcodeScannerActivity scanner = Robolectric.buildActivity(BarcodeScannerActivity.class, started.intent).setup().get();
        // Feeds a decoded CODE_128 result straight to the scanner, which must then finish with a
        // result.
        scanner.handleResult(new Result(code, null, null, BarcodeFormat.CODE_128));
        assertTrue(scanner.isFinishing());
        // Hands the scanner's own result code and intent back to main, then idles the main looper
        // so posted work such as the fragment transaction runs before the caller asserts.
        shadowOf(main).receiveResult(started.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String written(BluetoothSocket socket) throws Exception {
        // The sink is a stream, so reading consumes it: each call returns only the bytes written
        // since the previous call, e.g. just WELD_CODE plus "\r" after the second scan.
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        byte[] bytes = new byte[sink.available()];
        sink.read(bytes);
        return new String(bytes, StandardCharsets.US_ASCII);
    }

    /** Whether a thread of the fragment's named class, started since, is in the given state. */
    private static boolean started(Set<Thread> before, String name, Thread.State state) {
        return thread(before, name, state) != null;
    }

    /**
     * Matches on the thread's simple class name and exact state, and skips any thread in the
     * snapshot, so threads from earlier setup or other screens never count; returns null when none
     * matches.
     */
    private static Thread thread(Set<Thread> before, String name, Thread.State state) {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> !before.contains(t)
                && t.getClass().getSimpleName().equals(name) && t.getState() == state).findFirst().orElse(null);
    }

    /** The screen's listening thread started since, once it waits for a link. */
    private static Thread listening(Set<Thread> before) {
        // waitFor retries the lookup until it yields a thread, so this returns only once a new
        // AcceptThread is blocked in WAITING.
        return TestBackend.waitFor(() -> thread(before, "AcceptThread", Thread.State.WAITING));
    }

    /** The server socket the listening thread waits on: the module's way in. */
    private static BluetoothServerSocket serverSocket(Thread listening) throws Exception {
        // Reflection on the thread's private field; renaming that field in the screen's
        // AcceptThread breaks these tests.
        Field server = listening.getClass().getDeclaredField("serverSocket");
        server.setAccessible(true);
        return (BluetoothServerSocket) server.get(listening);
    }

    /** SuccessActivity's start with the scanned weld code, here, on this phone. */
    private Intent weldIntent() {
        // The code extra is a char array while barcode is a String, and both hold WELD_CODE;
        // location and device id match phone().
        return new Intent(context, SuccessActivity.class).putExtra("code", WELD_CODE.toCharArray())
                .putExtra("latitude", 37.8746).putExtra("longitude", 32.4932)
                .putExtra("deviceId", DEVICE_ID).putExtra("barcode", WELD_CODE);
    }

    private JsonArray records() {
        return backend.server.data.getAsJsonArray("meppipes");
    }

    @Test
    public void connectsToTheHc06AndWritesEachScannedCodeToIt() throws Exception {
        // Two bonded devices, only one named HC-06, so the outgoing connect must go to the module
        // and not to the speaker.
        BluetoothDevice speaker = ShadowBluetoothDevice.newInstance("00:1A:7D:DA:71:13");
        shadowOf(speaker).setName("JBL Flip");
        BluetoothDevice hc06 = ShadowBluetoothDevice.newInstance("98:D3:31:F5:12:34");
        shadowOf(hc06).setName("HC-06");
        BluetoothSocket socket = hc06.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        // Holds the module's connect open until unblockConnect, so the "Connecting" state can be
        // seen first.
        shadowOf(socket).blockConnect();
        MainActivity main = openPipeScreen(true, new HashSet<>(Arrays.asList(speaker, hc06)));
        TextView status = main.findViewById(R.id.status);
        Button connect = main.findViewById(R.id.btn_connect);

        // Snapshot taken before the click, so later lookups only see threads the click started.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        connect.performClick();
        assertEquals("Connecting", status.getText().toString());
        // The listening thread reports "Connecting" before it waits; the module answers later.
        TestBackend.waitFor(() -> started(before, "AcceptThread", Thread.State.WAITING));
        // Delivers status messages the threads posted before the link comes up, so the later
        // "Connected" is not overwritten by them.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(socket).unblockConnect();
        TestBackend.waitFor(() -> "Connected".equals(status.getText().toString()));
        // While linked, the button becomes the disconnect button.
        assertEquals("Bağlantıyı Kes", connect.getText().toString());
        TestBackend.waitFor(() -> started(before, "ConnectedThread", Thread.State.RUNNABLE));

        // A plain product barcode is written to the module with a trailing carriage return, the
        // scanner restarts at once, and no weld result appears.
        scan(main, "8690504123459");
        assertEquals("8690504123459\r", written(socket));
        assertEquals(BarcodeScannerActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("mepPipeSuccess"));

        // A weld code is written the same way, then also opens the weld result fragment and is
        // saved as the backend's second record.
        scan(main, WELD_CODE);
        assertEquals(WELD_CODE + "\r", written(socket));
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("mepPipeSuccess") instanceof WeldingResultFragment);
        TestBackend.waitFor(() -> records().size() == 2);

        // The result fragment is popped and the looper idled before the disconnect click, so the
        // click reaches the pipe screen's button.
        main.getSupportFragmentManager().popBackStack();
        shadowOf(Looper.getMainLooper()).idle();
        // Second click on the same button disconnects: the socket closes, the label returns to
        // connect, and the reading thread stops.
        connect.performClick();
        assertFalse(socket.isConnected());
        assertEquals("Cihaza Bağlan", connect.getText().toString());
        TestBackend.waitFor(() -> !started(before, "ConnectedThread", Thread.State.RUNNABLE));
    }

    @Test
    public void aLinkTheModuleOpensIsCutByTheButtonAndListeningEndsWhenTheAdapterGoesOff() throws Exception {
        BluetoothDevice speaker = ShadowBluetoothDevice.newInstance("00:1A:7D:DA:71:13");
        shadowOf(speaker).setName("JBL Flip");
        BluetoothDevice hc06 = ShadowBluetoothDevice.newInstance("98:D3:31:F5:12:34");
        // Only the speaker is bonded, so the screen has nothing to dial and waits for the module
        // on its server socket.
        MainActivity main = openPipeScreen(true, Collections.singleton(speaker));
        TextView status = main.findViewById(R.id.status);
        Button connect = main.findViewById(R.id.btn_connect);

        // no HC-06 among the paired devices: the screen only listens, and the module calls in
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        connect.performClick();
        // Simulates the module opening a link to the listening server socket; the returned socket
        // is the screen's end of that link.
        BluetoothSocket module = shadowOf(serverSocket(listening(before))).deviceConnected(hc06);
        TestBackend.waitFor(() -> "Connected".equals(status.getText().toString()));
        TestBackend.waitFor(() -> started(before, "ConnectedThread", Thread.State.RUNNABLE));
        // Cutting the accepted link closes its socket and stops the reading thread, but a listener
        // is found waiting again below.
        connect.performClick();
        assertFalse(module.isConnected());
        assertEquals("Cihaza Bağlan", connect.getText().toString());
        TestBackend.waitFor(() -> !started(before, "ConnectedThread", Thread.State.RUNNABLE));

        // the adapter goes off: the waiting accept fails, and listening ends until the next click
        Thread listener = listening(before);
        // Closing the server socket and interrupting the thread stand in for the adapter going
        // off; the join bounds the wait to ten seconds.
        serverSocket(listener).close();
        listener.interrupt();
        listener.join(10000);
        assertFalse(listener.isAlive());
        shadowOf(Looper.getMainLooper()).idle();
        // The failed accept posts "Connection Failed", seen once the main looper is idled.
        assertEquals("Connection Failed", status.getText().toString());
        // New snapshot so the dead listener is excluded; the next click must start a fresh
        // AcceptThread.
        Set<Thread> failed = Thread.getAllStackTraces().keySet();
        connect.performClick();
        listening(failed);
    }

    @Test
    public void scanBeforeAConnectionShowsTheWeldResultAndSavesItAsSuccessActivityDoes() {
        MainActivity main = openPipeScreen(true, Collections.emptySet());
        // With Bluetooth on but nothing bonded, the connect click opens the pairing screen instead
        // of connecting.
        main.findViewById(R.id.btn_connect).performClick();
        // nothing paired: the pairing screen opens
        assertEquals(DevicePairingActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Scanning works without a link: no socket is written, but the weld result still shows and
        // is saved.
        scan(main, WELD_CODE);

        WeldingResultFragment result = (WeldingResultFragment) main.getSupportFragmentManager().findFragmentByTag("mepPipeSuccess");
        assertEquals(WELD_TEXT, ((TextView) result.getView().findViewById(R.id.context_codebar)).getText().toString());
        JsonObject saved = TestBackend.waitFor(() -> records().size() == 2 ? records().get(1).getAsJsonObject() : null);
        // The server assigns the id, so it is dropped before comparing the other fields.
        saved.remove("id");
        JsonObject expected = new JsonObject();
        // Every value is stored as a string, numbers included; result, temperature, operator and
        // welderId are empty because the scan carries no such data.
        String[][] fields = {{"barcode", WELD_CODE}, {"compCode", "ORN"}, {"brand", "ME"}, {"diameter", "110"},
                {"latitude", "37.8746"}, {"longitude", "32.4932"}, {"result", ""}, {"resistance", "12.5 ohm"},
                {"userId", "10"}, {"deviceId", DEVICE_ID}, {"voltage", "39"}, {"temperature", ""}, {"operator", ""},
                {"welderId", ""}, {"weldTime", "90 sn"}, {"coolTime", "30"}};
        for (String[] field : fields) {
            expected.addProperty(field[0], field[1]);
        }
        assertEquals(expected, saved);
        // The result screen's back button removes the fragment from the manager.
        result.getView().findViewById(R.id.back_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("mepPipeSuccess"));

        // SuccessActivity, started by intent with the same data, shows and sends the same record.
        SuccessActivity success = Robolectric.buildActivity(SuccessActivity.class, weldIntent()).setup().get();
        assertEquals(WELD_TEXT, ((TextView) success.findViewById(R.id.context_codebar)).getText().toString());
        // The record from SuccessActivity arrives as the third entry and must equal the one saved
        // from the pipe screen.
        JsonObject again = TestBackend.waitFor(() -> records().size() == 3 ? records().get(2).getAsJsonObject() : null);
        again.remove("id");
        assertEquals(expected, again);
    }

    @Test
    public void successActivitySendsItsRecordOnceAndTellsWhenTheSaveFails() throws Exception {
        LoginActivity login = LoginActivityTest.typeAndLogin("ahmet", "ahmet123", false);
        // Waits until login has started its next screen, so the session exists before
        // SuccessActivity sends.
        TestBackend.waitFor(() -> shadowOf(login).getNextStartedActivity());
        ActivityController<SuccessActivity> success = Robolectric.buildActivity(SuccessActivity.class, weldIntent()).setup();
        TestBackend.waitFor(() -> records().size() == 2);
        // turned, the screen shows the result again but does not send it again
        success.recreate();
        assertEquals(WELD_TEXT, ((TextView) success.get().findViewById(R.id.context_codebar)).getText().toString());
        // Gives a second send time to reach the server before the request log is counted; exactly
        // one meppipesave request must appear.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Collections.frequency(backend.server.requests, "meppipesave"));

        // An error reply from the server is shown to the user with the server's own message.
        backend.server.route("meppipesave", request -> BackendServer.error("Kaynak kaydı bulunamadı"));
        Robolectric.buildActivity(SuccessActivity.class, weldIntent()).setup();
        TestBackend.waitFor(() -> "Kaynak kaydı bulunamadı".equals(ShadowToast.getTextOfLatestToast()));
        // A 503 plain-text reply is shown as the app's generic er_service string, not its body.
        backend.server.route("meppipesave", request -> new BackendServer.Reply(503, "text/plain", "x"));
        Robolectric.buildActivity(SuccessActivity.class, weldIntent()).setup();
        TestBackend.waitFor(() -> context.getString(R.string.er_service).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aWeldRecordTheServerDoesNotSaveIsReported() {
        MainActivity main = openPipeScreen(true, Collections.emptySet());
        main.findViewById(R.id.btn_connect).performClick();
        shadowOf(main).getNextStartedActivityForResult(); // the pairing screen

        // First scan gets a 503, so the generic service error toast must appear.
        backend.server.route("meppipesave", request -> new BackendServer.Reply(503, "text/plain", "kapalı"));
        scan(main, WELD_CODE);
        TestBackend.waitFor(() -> ShadowToast.showedToast(main.getString(R.string.er_service)));

        // The first result fragment is popped before the second scan, which now gets a server
        // error message shown verbatim.
        main.getSupportFragmentManager().popBackStack();
        backend.server.route("meppipesave", request -> BackendServer.error("Kaynak kaydı bulunamadı"));
        scan(main, WELD_CODE);
        TestBackend.waitFor(() -> "Kaynak kaydı bulunamadı".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void refusingToTurnBluetoothOnClosesTheScreen() {
        // Bluetooth starts off and nothing is bonded.
        MainActivity main = openPipeScreen(false, Collections.emptySet());
        main.findViewById(R.id.btn_connect).performClick();
        // nothing paired either: the pairing screen is asked for after the switch-on
        assertEquals(DevicePairingActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // The enable request is the second activity started for a result, after the pairing
        // screen.
        ShadowActivity.IntentForResult enable = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        assertFalse(main.isFinishing());
        // A cancelled enable request makes MainActivity finish, which closes the screen.
        shadowOf(main).receiveResult(enable.intent, Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
    }
}
