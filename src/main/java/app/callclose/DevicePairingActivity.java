package app.callclose;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

/**
 * Opens the system's Bluetooth settings, where a device is paired, and finishes.
 */
public class DevicePairingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
        finish();
    }
}
