/*
 * Turns a scanned digit code, passed as a char array in the launching Intent, into welding
 * parameters, shows them in one text view and posts them once to a remote service. onCreate copies
 * the Intent extras into fields, and every getter reads the code array by index, so the extras
 * must be read before any getter runs. Each getter maps a few fixed digit positions to a string:
 * letters for the brand, a scaled number for resistance, seconds for weld time, and so on. submit
 * collects the getters' results and the session user's data into a holder, and uploadPipe sends it
 * as JSON through a request queue.
 */
package valvotec.b2d;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import valvotec.model.GeneralResponse;
import valvotec.model.MepPipe;
import valvotec.model.MepPipeHolder;
import valvotec.model.RequestSingleton;

import app.session.SessionManager;

public class SuccessActivity extends Activity {

    /**
     * The getters read positions 2 through 20, so the array needs at least 21 characters or they
     * throw ArrayIndexOutOfBoundsException.
     */
    private char[] code;
    private TextView codeBarView;
    /**
     * Both coordinates are 0 when the Intent lacks the extra, and submit sends them as strings.
     */
    private double latitude;
    private double longitude;
    private String deviceId;
    private String barcode;
    private SessionManager session;
    private Gson gson;

    // Digits 2-3 and 4-5 of the code each encode one character (01 = A ... 26 = Z, 27 = +).
    public String getBrand() {
        // Starts empty, so a pair that matches no branch adds nothing. Pairs such as 00 or 28 give
        // no character, and the result holds zero, one or two characters. For example, digits
        // 0,3,2,7 in positions 2-5 give "C+".
        String brand = "";
        if (code[2] == '0' && code[3] == '1') {
            brand += 'A';
        } else if (code[2] == '0' && code[3] == '2') {
            brand += 'B';
        } else if (code[2] == '0' && code[3] == '3') {
            brand += 'C';
        } else if (code[2] == '0' && code[3] == '4') {
            brand += 'D';
        } else if (code[2] == '0' && code[3] == '5') {
            brand += 'E';
        } else if (code[2] == '0' && code[3] == '6') {
            brand += 'F';
        } else if (code[2] == '0' && code[3] == '7') {
            brand += 'G';
        } else if (code[2] == '0' && code[3] == '8') {
            brand += 'H';
        } else if (code[2] == '0' && code[3] == '9') {
            brand += 'I';
        } else if (code[2] == '1' && code[3] == '0') {
            brand += 'J';
        } else if (code[2] == '1' && code[3] == '1') {
            brand += 'K';
        } else if (code[2] == '1' && code[3] == '2') {
            brand += 'L';
        } else if (code[2] == '1' && code[3] == '3') {
            brand += 'M';
        } else if (code[2] == '1' && code[3] == '4') {
            brand += 'N';
        } else if (code[2] == '1' && code[3] == '5') {
            brand += 'O';
        } else if (code[2] == '1' && code[3] == '6') {
            brand += 'P';
        } else if (code[2] == '1' && code[3] == '7') {
            brand += 'Q';
        } else if (code[2] == '1' && code[3] == '8') {
            brand += 'R';
        } else if (code[2] == '1' && code[3] == '9') {
            brand += 'S';
        } else if (code[2] == '2' && code[3] == '0') {
            brand += 'T';
        } else if (code[2] == '2' && code[3] == '1') {
            brand += 'U';
        } else if (code[2] == '2' && code[3] == '2') {
            brand += 'V';
        } else if (code[2] == '2' && code[3] == '3') {
            brand += 'W';
        } else if (code[2] == '2' && code[3] == '4') {
            brand += 'X';
        } else if (code[2] == '2' && code[3] == '5') {
            brand += 'Y';
        } else if (code[2] == '2' && code[3] == '6') {
            brand += 'Z';
        } else if (code[2] == '2' && code[3] == '7') {
            brand += '+';
        }
        // The second pair uses separate if statements instead of an else chain, but each tests a
        // different digit pair, so at most one adds a character.
        if (code[4] == '0' && code[5] == '1') {
            brand += 'A';
        }
        if (code[4] == '0' && code[5] == '2') {
            brand += 'B';
        }
        if (code[4] == '0' && code[5] == '3') {
            brand += 'C';
        }
        if (code[4] == '0' && code[5] == '4') {
            brand += 'D';
        }
        if (code[4] == '0' && code[5] == '5') {
            brand += 'E';
        }
        if (code[4] == '0' && code[5] == '6') {
            brand += 'F';
        }
        if (code[4] == '0' && code[5] == '7') {
            brand += 'G';
        }
        if (code[4] == '0' && code[5] == '8') {
            brand += 'H';
        }
        if (code[4] == '0' && code[5] == '9') {
            brand += 'I';
        }
        if (code[4] == '1' && code[5] == '0') {
            brand += 'J';
        }
        if (code[4] == '1' && code[5] == '1') {
            brand += 'K';
        }
        if (code[4] == '1' && code[5] == '2') {
            brand += 'L';
        }
        if (code[4] == '1' && code[5] == '3') {
            brand += 'M';
        }
        if (code[4] == '1' && code[5] == '4') {
            brand += 'N';
        }
        if (code[4] == '1' && code[5] == '5') {
            brand += 'O';
        }
        if (code[4] == '1' && code[5] == '6') {
            brand += 'P';
        }
        if (code[4] == '1' && code[5] == '7') {
            brand += 'Q';
        }
        if (code[4] == '1' && code[5] == '8') {
            brand += 'R';
        }
        if (code[4] == '1' && code[5] == '9') {
            brand += 'S';
        }
        if (code[4] == '2' && code[5] == '0') {
            brand += 'T';
        }
        if (code[4] == '2' && code[5] == '1') {
            brand += 'U';
        }
        if (code[4] == '2' && code[5] == '2') {
            brand += 'V';
        }
        if (code[4] == '2' && code[5] == '3') {
            brand += 'W';
        }
        if (code[4] == '2' && code[5] == '4') {
            brand += 'X';
        }
        if (code[4] == '2' && code[5] == '5') {
            brand += 'Y';
        }
        if (code[4] == '2' && code[5] == '6') {
            brand += 'Z';
        }
        if (code[4] == '2' && code[5] == '7') {
            brand += '+';
        }
        System.out.println(brand + " brandd");
        return brand;
    }

    public String getCoolingTime() {

        // Maps digit 7 through a fixed table from 5 to 90. The steps are uneven: 3 gives 20 and 4
        // gives 30. Digit 9 or a non-digit leaves the string empty.
        String coolingTime = "";
        if (code[7] == '0') {
            coolingTime = "5";
        }
        if (code[7] == '1') {
            coolingTime = "10";
        }
        if (code[7] == '2') {
            coolingTime = "15";
        }
        if (code[7] == '3') {
            coolingTime = "20";
        }
        if (code[7] == '4') {
            coolingTime = "30";
        }
        if (code[7] == '5') {
            coolingTime = "45";
        }
        if (code[7] == '6') {
            coolingTime = "60";
        }
        if (code[7] == '7') {
            coolingTime = "75";
        }
        if (code[7] == '8') {
            coolingTime = "90";
        }

        System.out.println(coolingTime + "coolingtimee");
        return coolingTime;
    }

    public String getDiameter() {
        String diameter = "";

        // Reads digits 8-10 as one three-digit number, and the int is appended to a string, so
        // 0,6,3 yields "63" with no leading zero. A non-digit throws NumberFormatException.
        diameter += Integer.parseInt(String.valueOf(code[8])) * 100 + Integer.parseInt(String.valueOf(code[9])) * 10 + Integer.parseInt(String.valueOf(code[10]));

        System.out.println(diameter + "diameter nedir");
        return diameter;
    }

    public String getResistance() {

        String resistance = "";
        double temp;

        // The last digit is parsed as a double, so temp stays fractional after division. For
        // example, digits 1,2,5 give 125.0.
        temp = Integer.parseInt(String.valueOf(code[14])) * 100 + Integer.parseInt(String.valueOf(code[15])) * 10 + Double.parseDouble(String.valueOf(code[16]));

        // Digit 11 selects the decimal scale of the resistance value.
        if (code[11] == '2' || code[11] == '5' || code[11] == '7' || code[11] == '9') {
            // With 125.0, a digit 11 of '2' gives 12.5 and '3' gives 1.25. Any other digit (1, 4
            // or a non-digit) leaves the value unscaled.
            temp /= 10;
        } 
        if (code[11] == '3' || code[11] == '6' || code[11] == '8' || code[11] == '0') {
            temp /= 100;
        }
        // Concatenating a double keeps its decimal point, so an unscaled 125 becomes "125.0 ohm".
        resistance = temp + " ohm";
        System.out.println(resistance + "resistance");
        return resistance;
    }

    public void submit() {
        // Welder, temperature, operator and result are sent as empty strings. The getters are
        // called again here, and because they only read code, the values match those already shown
        // on screen.
        MepPipeHolder holder = new MepPipeHolder();
        MepPipe pipe = new MepPipe();
        // The session user and its company must be non-null here; onCreate has already
        // dereferenced both.
        pipe.setUserId(session.getUser().getUserId());
        pipe.setCompCode(session.getUser().getCompany().getCode());
        pipe.setWelderId("");
        pipe.setDeviceId(deviceId);
        pipe.setBarcode(barcode);
        pipe.setLatitude(String.valueOf(latitude));
        pipe.setLongitude(String.valueOf(longitude));
        pipe.setBrand(getBrand());
        pipe.setVoltage(getSourceVoltage());
        pipe.setWeldTime(getSourceTime());
        pipe.setDiameter(getDiameter());
        pipe.setResistance(getResistance());
        pipe.setCoolTime(getCoolingTime());
        pipe.setTemperature("");
        pipe.setOperator("");
        pipe.setResult("");
        holder.setMepPipe(pipe);
        uploadPipe(holder);
    }

    public String getSourceTime() {
        String sourceTime = "";
        // Integer.valueOf on a one-character string throws NumberFormatException for a non-digit,
        // so digits 18-20 must all be digits.
        int digit1 = Integer.valueOf(String.valueOf(code[18]));
        int digit2 = Integer.valueOf(String.valueOf(code[19]));
        int digit3 = Integer.valueOf(String.valueOf(code[20]));
        // A leading 9 means the other two digits are given in minutes.
        if (digit1 == 9) {
            sourceTime = (digit2 * 10 + digit3) * 60 + "";
        } else if (digit1 != 9) {
            // For example, 9,1,2 gives 12 * 60 = 720, while 1,2,0 gives 120. Both results get the
            // " sn" suffix.
            sourceTime = digit1 * 100 + digit2 * 10 + digit3 + "";

        }

        sourceTime += " sn";
        System.out.println(sourceTime + "sourceTimeee");
        return sourceTime;
    }

    public String getSourceVoltage() {
        String sourceVoltage = "";
        // Adds a tens part from digit 12 (1-4 add 10-40) to a units part from digit 13 (1-9), so
        // 2,4 gives 24. Any other digit adds nothing to its part.
        int voltage = 0;
        if (code[12] == '1') {
            voltage += 10;

        }
        if (code[12] == '2') {
            voltage += 20;
        }
        if (code[12] == '3') {
            voltage += 30;
        }
        if (code[12] == '4') {
            voltage += 40;
        }

        if (code[13] == '1') {
            voltage += 1;
        }
        if (code[13] == '2') {
            voltage += 2;
        }
        if (code[13] == '3') {
            voltage += 3;
        }
        if (code[13] == '4') {
            voltage += 4;
        }
        if (code[13] == '5') {
            voltage += 5;
        }
        if (code[13] == '6') {
            voltage += 6;
        }
        if (code[13] == '7') {
            voltage += 7;
        }
        if (code[13] == '8') {
            voltage += 8;

        }
        // The pair 99 is forced to 40. A 9 in digit 12 with any other units digit adds no tens, so
        // 9,5 gives 5.
        if (code[12] == '9' && code[13] == '9') {
            voltage = 40;
        } else if (code[13] == '9') {

            voltage += 9;
        }
        sourceVoltage = voltage + "";
        System.out.println(sourceVoltage + " sourceVoltage");
        return sourceVoltage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.success_activity);
        // The date format affects only Date fields. This instance parses responses and serializes
        // the holder.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        // The session is created before the log lines below because they read its user.
        session = new SessionManager(this);
        System.out.println(session.getUser().getUserId() + "sesssion userid");
        System.out.println(session.getUser().getCompany().getCode() + "sesssion success compcode");
        Intent intent = getIntent();
        latitude = intent.getDoubleExtra("latitude", 0);
        longitude = intent.getDoubleExtra("longitude", 0);
        // getCharArrayExtra returns null when the extra is absent, and code.length below would
        // then throw, so the launcher must always supply "code".
        code = intent.getCharArrayExtra("code");
        deviceId = intent.getStringExtra("deviceId");
        barcode = intent.getStringExtra("barcode");
        System.out.println(latitude + "lat sucees nedir");
        System.out.println(Arrays.toString(code) + "success activity code bar");
        System.out.println(code.length + "success activity code bar LENTGH");
        System.out.println(code[14] + "success activity 14.");
        codeBarView = (TextView) findViewById(R.id.context_codebar);
        // Each getter is called once to build the display text. The mm unit is added here for
        // diameter, while resistance and weld time already carry their own suffixes.
        codeBarView.setText("Marka: " + getBrand() + "\nKaynak Voltajı: " + getSourceVoltage() + "\nKaynak Süresi: " + getSourceTime() + "\nÇap: " + getDiameter() + " mm" + "\nDirenç: " + getResistance() + "\nSoğuma Süresi: " + getCoolingTime() + "\n");

        getResistance();
        getBrand();
        getDiameter();
        getCoolingTime();
        getSourceVoltage();
        getSourceTime();
        // The upload happens automatically on the first creation, with no user action. A screen
        // recreated, e.g. on rotation, does not send the record again.
        if (savedInstanceState == null) {
            submit();
        }
    }

    private void uploadPipe(final MepPipeHolder mepPipeHolder) {

        // Volley delivers both listeners on the main thread, so they can show toasts directly.
        Request<String> request = new StringRequest(Request.Method.POST, "https://service.example/b2dresources/mobile/meppipesave",
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // A success flag is only logged. An error flag shows the server's own message as a
                // long toast.
                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                if (!generalResponse.getHasError()) {
                    System.out.println("BAŞARILI KAYIT!");
                } else {
                    Toast.makeText(getApplicationContext(), generalResponse.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        },
                new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures show a fixed string resource rather than any detail
                // from the error.
                Toast.makeText(getApplicationContext(), getString(R.string.er_service), Toast.LENGTH_LONG).show();
            }
        })

        {

            // Volley calls this when it writes the request, so the holder is serialized at send
            // time, not when uploadPipe is called.
            @Override
            public byte[] getBody() throws AuthFailureError {

                // The holder is serialized to a JSON string and stored as the string value of the
                // mepPipeHolder property. The body therefore looks like {"mepPipeHolder":"{...}"},
                // with the inner quotes escaped.
                JsonObject paramObject = new JsonObject();

                System.out.println(gson.toJson(mepPipeHolder) + "neyyyyyy");

                paramObject.addProperty("mepPipeHolder", gson.toJson(mepPipeHolder));

                String strRequestBody = paramObject.toString();
                try {
                    return strRequestBody == null ? null : strRequestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", strRequestBody, "utf-8");
                    return null;
                }
            }

        };

        // The tag lets the queue's cancelAll with this tag cancel the request together with any
        // others that share it.
        request.setTag("MEPSANB2D");
        // The request is queued and sent asynchronously, so uploadPipe returns before any response
        // arrives.
        RequestSingleton.getInstance(this).addToRequestQueue(request);

    }
}
