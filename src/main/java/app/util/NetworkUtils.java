package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

import valvotec.model.General;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isPlayServicesAvailable(Context context) {
        return GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    /** The device's first IPv4 address that is not a loopback one, or "" when it has none. */
    public static String getIpAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * "1" for a mount (B) or demount (C) operation type, "0" for every other one: the isMount flag
     * of the call detail, and the choice of its close page.
     */
    public static String normalize(String operationType) {
        return "B".equals(operationType) || "C".equals(operationType) ? "1" : "0";
    }

    /** Scales the bitmap down to fit maxWidth x maxHeight, keeping its aspect ratio. */
    public static Bitmap resizeBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        float ratio = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        if (ratio >= 1) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * ratio), Math.round(bitmap.getHeight() * ratio), true);
    }

    /** The id of the app's resource of the given type ("drawable"...) and name, or 0. */
    public static int getResourceId(Context context, String name, String defType) {
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }

    /** A ten-digit phone number without its leading 0 or country code; spaces are allowed. */
    public static boolean isValidPhoneNumber(String phone) {
        return phone != null && phone.replace(" ", "").matches("[0-9]{10}");
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** Whether the text is one strict JSON value ("null" included). */
    public static boolean isValidJson(String text) {
        try {
            new Gson().getAdapter(JsonElement.class).fromJson(text);
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    /**
     * The statuses a close page offers, in the call list's order; positions 4 and 5 (the
     * cancellations) are shown but cannot be chosen there.
     */
    public static final General[] STATUS_OPTIONS = {new General("B", "Serviste", null), new General("C", "Beklemede", null),
            new General("H_B", "Serviste Çözüldü", null), new General("T", "Sonuçlandırıldı", null),
            new General("H_C", "Serviste İptal Edildi", null), new General("Z", "İptal Edildi", null)};
}
