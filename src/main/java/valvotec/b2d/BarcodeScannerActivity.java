/*
 * Opens the camera in a full-screen scanner view and returns the first decoded barcode's text to
 * the calling activity as the "code" extra with RESULT_OK. The camera runs only between onResume
 * and onPause, and the view hands each decode to handleResult, which ends the activity.
 */
package valvotec.b2d;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

public class BarcodeScannerActivity extends Activity implements ZXingScannerView.ResultHandler {

    private ZXingScannerView scannerView;

    /**
     * Called by the scanner view after a decode. The text and format are logged, then finish()
     * delivers the text to the caller's onActivityResult.
     */
    @Override
    public void handleResult(Result rawResult) {
        Log.v("B2DAPP", rawResult.getText());
        Log.v("B2DAPP", rawResult.getBarcodeFormat().name());

        Intent resultIntent = new Intent();

        resultIntent.putExtra("code", rawResult.getText());

        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        scannerView = new ZXingScannerView(this);
        scannerView.setAspectTolerance(0.5f);
        // The QR-only list is built but not used; the scanner is given all formats.
        List<BarcodeFormat> formats = new ArrayList<>();
        formats.add(BarcodeFormat.QR_CODE);
        scannerView.setFormats(ZXingScannerView.ALL_FORMATS);
        setContentView(scannerView);
    }

    @Override
    public void onPause() {
        super.onPause();
        scannerView.stopCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The result handler is registered again on every resume, before the camera starts, so
        // decodes from the new camera session reach handleResult.
        scannerView.setResultHandler(this);
        scannerView.startCamera();
        scannerView.setAutoFocus(true);
    }
}
