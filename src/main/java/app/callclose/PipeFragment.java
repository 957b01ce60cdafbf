/*
 * Links the phone over Bluetooth RFCOMM to a bonded device, scans barcodes with the camera, and
 * writes each scanned code over the link. The connect button either starts an outgoing
 * ConnectThread or closes the current socket. Each press also refreshes the location, sets up the
 * scan button, and starts an AcceptThread that waits for an incoming link. Both threads report to
 * the handler with codes 2 to 4 and hand the socket to a ConnectedThread, whose streams are stored
 * in the fragment. A scanned code of 24 bytes opens WeldingResultFragment with the code, the last
 * known coordinates and the Android ID; any other length reopens the scanner.
 */
package app.callclose;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

import valvotec.b2d.BarcodeScannerActivity;
import valvotec.b2d.R;
import androidx.core.content.ContextCompat;

public class PipeFragment extends Fragment {
    /**
     * Set in onCreateView. The connect flow and both socket threads use it, so none of them can
     * run before the view exists.
     */
    BluetoothAdapter bluetoothAdapter;
    /**
     * Request code for the enable-Bluetooth prompt. Case 1 in onActivityResult relies on it being
     * 1.
     */
    int enableBluetoothRequest = 1;
    BluetoothDevice[] devices;

    TextView statusView;
    ImageButton toggleButton;
    private Button connectButton;
    private TextView titleView;
    private ProgressDialog progressDialog;
    /**
     * Holds "0" or "1". The handler sets it, and the connect paths read it to avoid starting a
     * second outgoing attempt while connected.
     */
    private String connectionState = "0"; //0 Bağlı değil 1 Bağlı

    /**
     * Set by whichever thread completes a link. onActivityResult writes scanned codes through it
     * and skips the write while it is null.
     */
    ConnectedThread connectedThread;
    /**
     * Each ConnectedThread constructor assigns both streams, so writes go to the streams of the
     * most recently created link.
     */
    private OutputStream outputStream;
    private InputStream inputStream;

    private BluetoothDevice remoteDevice;
    /**
     * Set by ConnectThread's constructor or by AcceptThread when it accepts. The disconnect branch
     * closes whatever it holds.
     */
    private BluetoothSocket socket;
    /**
     * The well-known Serial Port Profile UUID, used both to connect out and to listen.
     */
    private static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * These stay 0.0 until updateLocation finds a last known fix.
     */
    double latitude = 0.0, longitude = 0.0;

    @SuppressLint("ClickableViewAccessibility")
    private void setupScanButton() {
        toggleButton.setOnClickListener(v -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                requestPermissions(new String[]{Manifest.permission.CAMERA}, 0);
            } else {
                Intent intent = new Intent(getActivity(), BarcodeScannerActivity.class);
                // Request code 0 brings the scanned code back to onActivityResult.
                startActivityForResult(intent, 0);
            }
        });
    }

    /**
     * Created with the looper of the thread that builds the fragment, so the socket threads can
     * post status here and views are touched only on that thread. Codes: 1 listening, 2
     * connecting, 3 connected, 4 failed, 5 received bytes.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 1:
                    statusView.setText("Listening");
                    break;
                case 2:
                    statusView.setText("Connecting");
                    // AcceptThread posts 2 before each wait, so a new listener marks the link as
                    // down.
                    connectionState = "0"; //0 Bağlı değil 1 Bağlı
                    break;
                case 3:
                    // An accepted link comes without an outgoing attempt's dialog.
                    if (progressDialog != null) progressDialog.dismiss();
                    statusView.setText("Connected");
                    connectionState = "1"; //0 Bağlı değil 1 Bağlı
                    // Scanning and the title are enabled only while a link is up; case 4 disables
                    // them again.
                    toggleButton.setEnabled(true);
                    titleView.setEnabled(true);
                    // The click listener compares this exact text to pick connect or disconnect,
                    // so both places must use the same strings.
                    connectButton.setText("Bağlantıyı Kes");
                    break;
                case 4:
                    statusView.setText("Connection Failed");
                    connectionState = "0"; //0 Bağlı değil 1 Bağlı
                    if (progressDialog != null) progressDialog.dismiss();
                    toggleButton.setEnabled(false);
                    titleView.setEnabled(false);
                    break;
                case 5:
                    Log.d("APPB2D", "send message received");
                    byte[] readBuff = (byte[]) msg.obj;
                    // Only the first arg1 bytes of obj are decoded, so the sender must put the
                    // byte count in arg1.
                    String tempMsg = new String(readBuff, 0, msg.arg1);
                    statusView.setText(tempMsg);
                    Log.d("APPB2D", "handleMessage: tempMsg" + tempMsg);
                    break;
            }
            return true;
        }
    });

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 is the location request from onCreate. Any denial asks again at once.
        if (requestCode == 1) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (getActivity() != null) {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                            1);
                }
            }
        }
    }

    @SuppressLint("MissingPermission")
    public void connectToBondedDevice() {
        // Starts one outgoing attempt for each bonded device whose name equals the fixed module
        // name, and only while connectionState is "0". Bonded devices with other names are
        // skipped. With no bonded devices at all, it opens DevicePairingActivity instead.
        Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();

        String[] strings = new String[bondedDevices.size()];
        devices = new BluetoothDevice[bondedDevices.size()];

        if (bondedDevices.size() > 0) {
            for (BluetoothDevice device : bondedDevices) {
                if ("HC-06".equals(device.getName())) {
                    if (connectionState == "0") {
                        ConnectThread connectThread = new ConnectThread(device);
                        connectThread.start();
                        System.out.println(device.getAddress() + "mac adresi");
                        statusView.setText("Connecting");
                        // Dismissed by ConnectThread on success, or by handler case 3 or 4.
                        progressDialog = ProgressDialog.show(requireContext(), "Bluetooth'a Bağlanıyor", "Lütfen Bekleyin...", true);
                    }
                }
            }
        }
        if (bondedDevices.size() == 0) {
            Intent settingIntent = new Intent(getActivity(), DevicePairingActivity.class);
            startActivityForResult(settingIntent, 0);
        }
    }

    public String getAndroidId() {
        // This value goes with a successful scan as deviceId.
        String android_id = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        return android_id;
    }

    public void updateLocation() {
        // Uses only the last known fix from the best provider, enabled or not, so the location may
        // be old; no fresh fix is requested. Returns early when neither fine nor coarse location
        // is granted, keeping the previous values.
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        Location location;

        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        location = locationManager.getLastKnownLocation(locationManager.getBestProvider(criteria, false));
        // A provider with no stored fix gives null, and the old coordinates stay.
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }

    public void showSuccessFragment(char[] code, double latitude, double longitude, String androidId, String barcode) {
        // Packs the scan and its context into arguments for WeldingResultFragment.
        Bundle bundle = new Bundle();
        bundle.putCharArray("code", code);
        bundle.putDouble("lat", latitude);
        bundle.putDouble("lon", longitude);
        bundle.putDouble("lon", longitude);
        bundle.putString("deviceId", androidId);
        bundle.putString("barcode", barcode);
        Fragment welding_result_fragment = new WeldingResultFragment();
        welding_result_fragment.setArguments(bundle);

        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // The new fragment is added over the whole content view, not swapped in, and goes on the
        // back stack, so Back returns to this screen with its link state intact.
        ft.add(android.R.id.content, welding_result_fragment, "mepPipeSuccess").addToBackStack("mepPipeSuccess").commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0: {
                if (resultCode == Activity.RESULT_OK) {
                    // Every scanned code is written to the link, once there is one, with a
                    // trailing byte 13, before its length is checked.
                    String code = data.getStringExtra("code");
                    byte[] dataByte = code.getBytes();
                    if (connectedThread != null) connectedThread.write(dataByte);
                    // Only a 24-byte code counts; a 23-byte scan, for example, reopens the scanner
                    // for another try. getBytes uses the platform default encoding, so for ASCII
                    // codes the byte count equals the character count.
                    if (dataByte.length == 24) {
                        showSuccessFragment(code.toCharArray(), latitude, longitude, getAndroidId(), code);
                    } else {
                        Intent intent = new Intent(getActivity(), BarcodeScannerActivity.class);
                        startActivityForResult(intent, 0);
                    }
                }
            }
            break;
            case 1: {
                // Same test as the case label, since enableBluetoothRequest is 1.
                if (requestCode == enableBluetoothRequest) {
                    if (resultCode == Activity.RESULT_OK) {
                        connectToBondedDevice();
                    } else {
                        // Declining to turn Bluetooth on closes the whole activity.
                        getActivity().finish();
                    }
                }
            }
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks only when neither permission is granted; having coarse location alone is enough to
        // skip. The answer comes back with code 1.
        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    1);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.mep_pipe_fragment, container, false);
        getActivity().setTitle(R.string.meppipe);

        statusView = view.findViewById(R.id.status);
        connectButton = view.findViewById(R.id.btn_connect);
        titleView = view.findViewById(R.id.title);
        toggleButton = view.findViewById(R.id.toggleButton);
        // Needed before any button press, since both the connect branch and the threads started
        // from it read this adapter.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connectButton.getText().equals("Cihaza Bağlan")) {
                    if (!bluetoothAdapter.isEnabled()) {
                        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableIntent, enableBluetoothRequest);
                        // This runs right after the prompt appears, before the user answers. It
                        // runs again from onActivityResult if Bluetooth is turned on.
                        connectToBondedDevice();
                    } else {
                        if (connectionState == "0") {
                            connectToBondedDevice();
                        }
                    }
                } else if (connectButton.getText().equals("Bağlantıyı Kes")) {
                    // The socket field holds the link, set by ConnectThread or by AcceptThread.
                    if (socket.isConnected()) {
                        try {
                            toggleButton.setEnabled(false);
                            titleView.setEnabled(false);
                            socket.close();
                            connectButton.setText("Cihaza Bağlan");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // These run after either branch, so even a disconnect press starts a new
                // AcceptThread listening for incoming links.
                updateLocation();
                setupScanButton();

                AcceptThread acceptThread = new AcceptThread();
                acceptThread.start();
            }
        });

        return view;
    }

    /**
     * Server side: registers a record named BTChat and waits for one incoming link, then hands it
     * to ConnectedThread and ends. It posts 2 before the accept; a failed accept posts 4 and ends
     * it too, as does a record that could not be registered. The connect button starts another.
     */
    private class AcceptThread extends Thread {
        private BluetoothServerSocket serverSocket;

        public AcceptThread() {
            try {
                serverSocket = bluetoothAdapter.listenUsingRfcommWithServiceRecord("BTChat", SERIAL_PORT_UUID);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public void run() {
            // This local shadows the fragment's socket field, which gets an accepted link.
            BluetoothSocket socket = null;
            // Loops only when accept returns without a socket; the first link or failure ends the
            // thread.
            while (serverSocket != null) {

                try {
                    Message msg = Message.obtain();
                    msg.what = 2;
                    handler.sendMessage(msg);
                    socket = serverSocket.accept();
                } catch (IOException e) {
                    e.printStackTrace();
                    Message msg = Message.obtain();
                    msg.what = 4;
                    handler.sendMessage(msg);
                    // A closed server socket or an adapter turned off fails every accept at once.
                    break;
                }

                if (socket != null) {
                    //Connected
                    PipeFragment.this.socket = socket;
                    Message msg = Message.obtain();
                    msg.what = 3;
                    handler.sendMessage(msg);
                    connectedThread = new ConnectedThread(socket);
                    connectedThread.start();

                    break;
                }
            }
        }
    }

    private class ConnectedThread extends Thread {
        private final BluetoothSocket socket;

        /**
         * Stores the socket's streams in the fragment's fields, so every later write goes through
         * the latest ConnectedThread's stream.
         */
        public ConnectedThread(BluetoothSocket socket) {
            this.socket = socket;
            InputStream inputStreamTemp = null;
            OutputStream outputStreamTemp = null;
            try {
                inputStreamTemp = socket.getInputStream();
                outputStreamTemp = socket.getOutputStream();

            } catch (IOException e) {
                e.printStackTrace();
            }
            inputStream = inputStreamTemp;
            outputStream = outputStreamTemp;
        }

        public void write(byte[] bytes) {
            try {
                outputStream.write(bytes);
                // Byte.valueOf unboxes to an int, so write(int) sends the single byte 13 after the
                // code.
                outputStream.write(Byte.valueOf("13"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public void run() {
            // Reads and logs what the peer sends; nothing read here is posted to the handler.
            byte[] buffer = new byte[0];
            int bytes;

            while (socket.isConnected()) {
                try {
                    Log.d("APPB2D", "run: while run send receive");
                    // Polls this link's socket until data is available
                    InputStream socketStream = socket.getInputStream();
                    bytes = socketStream.available();
                    // Loops until bytes arrive or isConnected turns false.
                    while (bytes == 0 && socket.isConnected()) {
                        socketStream = socket.getInputStream();
                        bytes = socketStream.available();
                    }

                    bytes = socketStream.available();
                    // Sized from the count available now, so one read takes what has arrived so
                    // far; a message from the peer can be split across passes.
                    buffer = new byte[bytes];
                    socketStream.read(buffer, 0, bytes);

                    String s = new String(buffer);
                    System.out.println(s);
                    Log.d("APPB2D", "input stream :" + s);
                } catch (IOException e) {
                    Log.e("APPB2D", "write: Error reading Input Stream. " + e.getMessage());
                    // A broken link fails every later read too.
                    break;
                }
            }
        }
    }

    private class ConnectThread extends Thread {
        /**
         * The constructor creates the socket and stores it, and the device, in the fragment's
         * fields before run starts. run blocks in connect; on success it posts 3 and starts a
         * ConnectedThread, and on failure it posts 4.
         */
        public ConnectThread(BluetoothDevice device) {
            remoteDevice = device;
            try {
                socket = remoteDevice.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public void run() {
            try {
                // connect blocks until the link is made or fails, which is why it runs off the
                // main thread.
                socket.connect();
                Message msg = Message.obtain();
                msg.what = 3;
                handler.sendMessage(msg);
                progressDialog.dismiss();

                connectedThread = new ConnectedThread(socket);
                connectedThread.start();

            } catch (IOException e) {
                e.printStackTrace();
                Message msg = Message.obtain();
                msg.what = 4;
                // Handler case 4 dismisses the progress dialog and disables scanning.
                handler.sendMessage(msg);
            }
        }
    }
}
