/*
 * Signs the user in against the backend and opens MainActivity with the returned user. A tap on
 * login checks the network and that both fields are filled. It then fetches a Firebase push token
 * when Play services are available and calls login with that token or with null. login posts the
 * credentials, shows a spinner until the reply, and on success stores the user through
 * SessionManager and saves the credentials if "remember" is ticked. Remembered credentials fill
 * the fields in onCreate, with the password encrypted by an AES key from the Android key store
 * that passwordKey provides.
 */
package valvotec.b2d;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import valvotec.model.GeneralResponse;
import valvotec.model.RequestSingleton;
import valvotec.model.User;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.util.NetworkUtils;
import app.session.SessionManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import com.android.volley.toolbox.StringRequest;

public class LoginActivity extends AppCompatActivity {

    private EditText userNameField;
    private EditText passwordField;
    /**
     * Snapshot of the typed user name, taken on each tap and read later by login and
     * saveCredentials inside async callbacks.
     */
    private String userName;
    private String password;
    private CheckBox rememberCheckBox;
    private CardView spinKit;
    private RelativeLayout spinHolder;
    /**
     * Created in onCreate on the main thread, so the runnables posted to it change views on that
     * thread.
     */
    private Handler handler;
    /**
     * Hides the spinner and lightens the overlay. Posted after every reply, success or error.
     */
    private Runnable hideSpinnerRunnable;
    private User user;
    private Gson gson;
    private ImageView servioLogo;
    private ImageView mblFlag;
    Animation alphaAnimation;
    Animation upToDownAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mblFlag = (ImageView)findViewById(R.id.image_mbl_flag);
        servioLogo = (ImageView)findViewById(R.id.servio_Logo);
        upToDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.up_to_down);
        alphaAnimation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.alpha);
        mblFlag.startAnimation(upToDownAnimation);
        servioLogo.startAnimation(alphaAnimation);

        Button login = (Button) findViewById(R.id.btn_login);
        userNameField = (EditText) findViewById(R.id.user_name);
        passwordField = (EditText) findViewById(R.id.password);
        rememberCheckBox = (CheckBox) findViewById(R.id.cbRecall);
        // loadCredentials writes into the three input views found just above, so it must stay
        // after them.
        loadCredentials();
        gson = new Gson();
        spinKit = findViewById(R.id.spin_kit);
        spinHolder = findViewById(R.id.spin_holder);
        handler = new Handler();

        hideSpinnerRunnable = new Runnable() {
            @Override
            public void run() {
                spinKit.setVisibility(View.INVISIBLE);
                // ARGB with alpha CC gives a mostly opaque white overlay, replacing the
                // half-transparent black shown during a request.
                spinHolder.setBackgroundColor(Color.parseColor("#CCFFFFFF"));
            }
        };


        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(LoginActivity.this)) {
                    userName = userNameField.getText().toString();
                    password = passwordField.getText().toString();

                    // Checked before trimming. login trims only the user name and sends the
                    // password as typed.
                    if (!userName.isEmpty() && !password.isEmpty()) {

                        if (NetworkUtils.isPlayServicesAvailable(LoginActivity.this)) {
                            // getToken is asynchronous, so login runs from this listener after
                            // onClick has returned.
                            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {

                                @Override
                                public void onComplete(Task<String> task) {

                                    if (!task.isSuccessful()) {
                                        Log.w("Login", "Fetching FCM registration token failed", task.getException());
                                        // Logs in without a push id, as without Play services.
                                        login(null);
                                        return;
                                    }

                                    String token = task.getResult();

                                    login(token);
                                }
                            });
                        } else {
                            login(null);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Lütfen Boş Alanları Doldurunuz!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "İnternet bağlantısını kontrol ediniz.", Toast.LENGTH_SHORT).show();
                    // With no network, the activity closes 1000 ms after the toast.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1000);
                }
            }
        });
    }

    private void login(final String notifyId) {
        // Builds a JSON body with the user name, password, device IP address and push id, then
        // posts it. The spinner stays until one of the listeners posts hideSpinnerRunnable.
        String ipAddress = NetworkUtils.getIpAddress();


        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("userName", userName.trim());
        jsonObject.addProperty("password", password);
        jsonObject.addProperty("ipAddress", ipAddress);
        jsonObject.addProperty("notifyId", notifyId);

        spinKit.setVisibility(View.VISIBLE);
        // Alpha 80 makes a half-transparent black overlay that dims the form while the request
        // runs.
        spinHolder.setBackgroundColor(Color.parseColor("#80000000"));

        final String requestBody = jsonObject.toString();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://backend.example/b2dresources/mobile/login", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);

                if (!generalResponse.getHasError()) {
                    // saveCredentials is called only here, after a successful login, so rejected
                    // credentials are not remembered.
                    if (rememberCheckBox.isChecked()) {
                        saveCredentials();
                    }
                    // data is a JSON string holding the user, parsed a second time into User.
                    user = gson.fromJson(generalResponse.getData(), User.class);

                    SessionManager sessionManager = new SessionManager(LoginActivity.this);
                    sessionManager.saveUser(user);
                    // The trimmed name is set on the object that navigateToMain serializes into
                    // the "user" extra.
                    user.setUserName(userName.trim());
                    navigateToMain();
                } else {
                    Toast.makeText(getApplicationContext(), generalResponse.getMessage(), Toast.LENGTH_LONG).show();
                }
                handler.post(hideSpinnerRunnable);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError e) {

                Toast.makeText(getApplicationContext(), getString(R.string.er_service), Toast.LENGTH_LONG).show();
                handler.post(hideSpinnerRunnable);

            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

        };
        strReq.setTag("B2DAPP");
        RequestSingleton.getInstance(this).addToRequestQueue(strReq);

    }

    private void navigateToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // The user reaches MainActivity as a Gson JSON string in the "user" extra. finish removes
        // the login screen from the back stack.
        intent.putExtra("user", gson.toJson(user));
        startActivity(intent);
        finish();
    }

    private void saveCredentials() {
        SharedPreferences.Editor prefsEditor = getSharedPreferences("MEPB2D_SHR_V1",
                MODE_PRIVATE).edit();
        // The user name is stored trimmed. On the next launch its presence alone ticks the
        // remember box.
        prefsEditor.putString("userName", userName.trim());
        // The password is kept encrypted as "iv,ciphertext" in Base64; without the key store it
        // is not kept.
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // Initializing for encryption without an IV makes the cipher choose a fresh random
            // one, read back with getIV. The key store key does not accept a caller-supplied IV by
            // default. A 12-byte IV gives 16 Base64 characters before the comma, and an 8-byte
            // password plus the 16-byte tag gives 32 after it.
            cipher.init(Cipher.ENCRYPT_MODE, passwordKey());
            // NO_WRAP keeps each part on one line, and Base64 never contains a comma, so
            // split(",") in loadCredentials yields exactly the IV and the ciphertext.
            prefsEditor.putString("password", Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + ","
                    + Base64.encodeToString(cipher.doFinal(password.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP));
        } catch (GeneralSecurityException | IOException e) {
            prefsEditor.remove("password");
        }
        // apply writes in the background, so navigation does not wait for the disk.
        prefsEditor.apply();
    }

    private void loadCredentials() {
        SharedPreferences prefs = getSharedPreferences("MEPB2D_SHR_V1", MODE_PRIVATE);
        // Fields are filled only when a user name was stored.
        if (prefs.getString("userName", null) != null) {
            userNameField.setText(prefs.getString("userName", ""));
            // With no stored password, "" splits into [""], so stored[1] throws and is caught
            // below, leaving the password field empty.
            String[] stored = prefs.getString("password", "").split(",");
            try {
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                // 128 is the GCM tag length in bits, matching the tag that doFinal appended when
                // encrypting.
                cipher.init(Cipher.DECRYPT_MODE, passwordKey(), new GCMParameterSpec(128, Base64.decode(stored[0], Base64.NO_WRAP)));
                passwordField.setText(new String(cipher.doFinal(Base64.decode(stored[1], Base64.NO_WRAP)), StandardCharsets.UTF_8));
            } catch (GeneralSecurityException | IOException | IllegalArgumentException | IndexOutOfBoundsException e) {
                // A password that cannot be decrypted (none kept, no key store, or the plain text
                // an older version kept) is not filled.
            }
            // Ticked whenever a user name was stored, even when the password could not be
            // restored.
            rememberCheckBox.setChecked(true);
        }
    }

    /**
     * The AES key in the Android key store that the remembered password is encrypted with, made on
     * first use. Before Android 6 the key store makes no AES key, and getInstance throws.
     */
    private SecretKey passwordKey() throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // load(null) must come before any lookup, since the Android key store takes no stream or
        // password.
        keyStore.load(null);
        if (keyStore.containsAlias("MEPB2D_PASSWORD")) {
            // The same key is reused on every launch, so earlier ciphertext stays decryptable. Key
            // store keys carry no password, hence the null.
            return (SecretKey) keyStore.getKey("MEPB2D_PASSWORD", null);
        }
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        // GCM with no padding matches the "AES/GCM/NoPadding" transformation the cipher uses. A
        // key limited to other modes would be refused at init.
        generator.init(new KeyGenParameterSpec.Builder("MEPB2D_PASSWORD", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build());
        return generator.generateKey();
    }

}
