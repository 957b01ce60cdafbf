/*
 * Decodes a scanned character code into welding values (brand, source voltage, weld time,
 * diameter, resistance and cooling time), shows them on screen and posts them as one record to a
 * remote save endpoint. onCreate reads the code, location, device id and barcode from the fragment
 * arguments and builds the shared Gson and session objects. onCreateView decodes the values for
 * display and then calls submitPipe, which fills a MepPipe and queues a Volley POST whose reply
 * goes to onSaveResponse. Every decoder reads fixed positions of the code array, so the arguments
 * must be loaded before the view is built and the array must hold at least 21 characters.
 */
package app.callclose;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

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

import valvotec.b2d.R;
import valvotec.model.GeneralResponse;
import valvotec.model.MepPipe;
import valvotec.model.MepPipeHolder;
import valvotec.model.RequestSingleton;
import app.session.SessionManager;

public class WeldingResultFragment extends Fragment {

    /**
     * Characters from the "code" argument; the decoders read indices 2 through 20, so a shorter
     * array throws ArrayIndexOutOfBoundsException.
     */
    private char[] code;


    private TextView summaryView;
    private Button backButton;
    /**
     * Filled from the "lat" and "lon" arguments, which Bundle.getDouble returns as 0.0 when the
     * key is absent; submitPipe sends both as strings.
     */
    private double latitude;
    private double longitude;
    private String deviceId;
    private String barcode;

    private SessionManager session;
    /**
     * Parses the save reply and also serializes the outgoing holder, so both sides use this one
     * configured instance.
     */
    private Gson gson;


    /**
     * Pops the fragment back stack to return to the previous screen; the clicked view is not used.
     */
    private void goBack(View view) {
        getParentFragmentManager().popBackStack();
    }

    /**
     * A reply with hasError false is only printed; a refused save shows the server's message. An
     * empty body makes Gson return null, and getHasError then throws.
     */
    private void onSaveResponse(String response) {
        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);

        if(!generalResponse.getHasError()){
            System.out.println("BAŞARILI KAYIT!");
        } else if (getActivity() != null) {
            Toast.makeText(getActivity(), generalResponse.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds a POST to the save endpoint and hands it to the shared request queue; success and
     * failure callbacks arrive later, after this method has returned.
     */
    private void savePipe(MepPipeHolder mepPipeHolder) {

        StringRequest saveMepPipe = new StringRequest(
                Request.Method.POST,
                "https://api.example/b2dresources/mobile/meppipesave",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        onSaveResponse(response);
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The record is not saved: the user is told, and can scan the code again.
                        error.printStackTrace();
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_LONG).show();
                        }
                    }
                }
        ){
            @Override
            public byte[] getBody(){
                // The holder is serialized to a JSON string and stored as the string value of the
                // "mepPipeHolder" property, so it travels as quoted JSON text inside the outer
                // object rather than as a nested object.
                JsonObject obj = new JsonObject();
                System.out.println(gson.toJson(mepPipeHolder)+"neyyyyyy");
                obj.addProperty("mepPipeHolder", gson.toJson(mepPipeHolder));
                try {
                    // The body is sent as UTF-8 bytes; the catch branch runs only if that charset
                    // is unsupported, and it then sends no body.
                    return obj.toString() == null ? null : obj.toString().getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", obj.toString(), "utf-8");
                    return null;
                }
            }
        };
        // The tag groups this request so that Volley can cancel it together with others carrying
        // the same tag.
        saveMepPipe.setTag("MEPSANB2D");
        RequestSingleton.getInstance(getContext()).addToRequestQueue(saveMepPipe);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();

    }


    /**
     * Each of the two digit pairs adds at most one character, so the result has zero to two
     * characters, for example code[2..5] = "0326" gives "CZ" and "0127" gives "A+". A pair outside
     * 01..27 adds nothing, and the second block's separate ifs behave the same as an else-if chain
     * because their conditions exclude each other.
     */
    public String getBrand() {

        String brand = "";

        // Digits 2-3 (01..27) map to A..Z or '+'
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


        // Digits 4-5 (01..27) map to A..Z or '+'
        if (code[4] == '0' && code[5] == '1') {
            brand += "A";
        }
        if (code[4] == '0' && code[5] == '2') {
            brand += "B";
        }
        if (code[4] == '0' && code[5] == '3') {
            brand += "C";
        }
        if (code[4] == '0' && code[5] == '4') {
            brand += "D";
        }
        if (code[4] == '0' && code[5] == '5') {
            brand += "E";
        }
        if (code[4] == '0' && code[5] == '6') {
            brand += "F";
        }
        if (code[4] == '0' && code[5] == '7') {
            brand += "G";
        }
        if (code[4] == '0' && code[5] == '8') {
            brand += "H";
        }
        if (code[4] == '0' && code[5] == '9') {
            brand += "I";
        }
        if (code[4] == '1' && code[5] == '0') {
            brand += "J";
        }
        if (code[4] == '1' && code[5] == '1') {
            brand += "K";
        }
        if (code[4] == '1' && code[5] == '2') {
            brand += "L";
        }
        if (code[4] == '1' && code[5] == '3') {
            brand += "M";
        }
        if (code[4] == '1' && code[5] == '4') {
            brand += "N";
        }
        if (code[4] == '1' && code[5] == '5') {
            brand += "O";
        }
        if (code[4] == '1' && code[5] == '6') {
            brand += "P";
        }
        if (code[4] == '1' && code[5] == '7') {
            brand += "Q";
        }
        if (code[4] == '1' && code[5] == '8') {
            brand += "R";
        }
        if (code[4] == '1' && code[5] == '9') {
            brand += "S";
        }
        if (code[4] == '2' && code[5] == '0') {
            brand += "T";
        }
        if (code[4] == '2' && code[5] == '1') {
            brand += "U";
        }
        if (code[4] == '2' && code[5] == '2') {
            brand += "V";
        }
        if (code[4] == '2' && code[5] == '3') {
            brand += "W";
        }
        if (code[4] == '2' && code[5] == '4') {
            brand += "X";
        }
        if (code[4] == '2' && code[5] == '5') {
            brand += "Y";
        }
        if (code[4] == '2' && code[5] == '6') {
            brand += "Z";
        }
        if (code[4] == '2' && code[5] == '7') {
            brand += "+";
        }


        System.out.println(brand + " brandd");

        return brand;


    }

    /**
     * Reads only code[7]: digits '0' to '8' map to the strings 5, 10, 15, 20, 30, 45, 60, 75 and
     * 90, so '4' gives "30". A '9' or a non-digit leaves the result empty.
     */
    public String getCoolingTime() {
        // Soğuma süresi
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

    /**
     * Treats code[8..10] as a three-digit decimal number, so "063" gives "63" because the int
     * drops the leading zero. A non-digit in these positions makes Integer.parseInt throw
     * NumberFormatException.
     */
    public String getDiameter() {
        // Çap
        String diameter = "";
        int diam = 0;
        diam = (Integer.parseInt(String.valueOf(code[8])) * 100) + (Integer.parseInt(String.valueOf(code[9])) * 10) + (Integer.parseInt(String.valueOf(code[10])));
        diameter += diam;

        System.out.println(diameter + "diameter nedir");
        return diameter;

    }

    /**
     * Builds a number from the digits at code[14..16], and code[11] chooses its scale: '2', '5',
     * '7' or '9' divide it by 10, and '3', '6', '8' or '0' divide it by 100. Any other character
     * leaves it unchanged.
     */
    public String getResistance() {
        // Dirençler
        String resistance = "";
        //ohm
        double Ohm = (Integer.parseInt(String.valueOf(code[14])) * 100) + (Integer.parseInt(String.valueOf(code[15])) * 10) + (Double.parseDouble(String.valueOf(code[16])));
        double dir = 0;
        // The two conditions share no character, so at most one division applies; for digits
        // "125", code[11] = '5' gives "12.5 ohm", '3' gives "1.25 ohm" and '1' gives "125.0 ohm",
        // since a double always prints a decimal part.
        if (code[11] == '2' || code[11] == '5' || code[11] == '7' || code[11] == '9') {
            dir = Ohm / 10;
        } else {
            dir = Ohm;
        }
        if (code[11] == '3' || code[11] == '6' || code[11] == '8' || code[11] == '0') {
            dir = dir / 100;
        }
        resistance += dir + " ohm";
        System.out.println(resistance + "resistance");

        return resistance;

    }

    /**
     * Fills the record from the logged-in user, the launch arguments and fresh calls to every
     * decoder, then hands it to savePipe. The welder id, temperature, operator and result are sent
     * as empty strings, and session.getUser() and its company must be non-null or this throws.
     */
    public void submitPipe(){
        MepPipeHolder mepPipeHolder = new MepPipeHolder();
        MepPipe mepPipe = new MepPipe();
        mepPipe.setUserId(session.getUser().getUserId());
        mepPipe.setCompCode(session.getUser().getCompany().getCode());
        mepPipe.setWelderId("");
        mepPipe.setDeviceId(deviceId);
        mepPipe.setBarcode(barcode);
        mepPipe.setLatitude(String.valueOf(latitude));
        mepPipe.setLongitude(String.valueOf(longitude));
        mepPipe.setBrand(getBrand());
        mepPipe.setVoltage(getSourceVoltage());
        mepPipe.setWeldTime(getSourceTime());
        mepPipe.setDiameter(getDiameter());
        mepPipe.setResistance(getResistance());
        mepPipe.setCoolTime(getCoolingTime());
        mepPipe.setTemperature("");
        mepPipe.setOperator("");
        mepPipe.setResult("");
        mepPipeHolder.setMepPipe(mepPipe);
        savePipe(mepPipeHolder);
    }

    /**
     * When code[18] is 9, code[19..20] form a count that is multiplied by 60; otherwise
     * code[18..20] are read directly as seconds. For example "912" gives "720 sn" and "045" gives
     * "45 sn".
     */
    public String getSourceTime() {

        // Kaynak Zamanı
        String sourceTime = "";
        int sourceTi = 0;

        if (Integer.parseInt(String.valueOf(code[18])) == 9) {
            sourceTi = ((Integer.parseInt(String.valueOf(code[19]))) * 10 + (Integer.parseInt(String.valueOf(code[20]))));
            sourceTi = sourceTi * 60;
        } else if (Integer.parseInt(String.valueOf(code[18])) != 9) {
            sourceTi = ((Integer.parseInt(String.valueOf(code[18]))) * 100 + (Integer.parseInt(String.valueOf(code[19]))) * 10 + (Integer.parseInt(String.valueOf(code[20]))));
        }
        sourceTime += sourceTi + " sn";


        System.out.println(sourceTime + "sourceTimeee");


        return sourceTime;

    }

    /**
     * The tens come from code[12] ('1' to '4' give 10 to 40) and the units from code[13] ('1' to
     * '9'); any other character adds nothing, so "24" gives 24 and "05" gives 5. The pair "99" is
     * overridden to 40, because the separate checks alone would add only 9.
     */
    public String getSourceVoltage() {

        // Kaynak gerilimi
        int sourceVolt = 0;
        String sourceVoltage = "";

        if (code[12] == '1') {
            sourceVolt += 10;
        }
        if (code[12] == '2') {
            sourceVolt += 20;
        }
        if (code[12] == '3') {
            sourceVolt += 30;
        }
        if (code[12] == '4') {
            sourceVolt += 40;
        }
        if (code[13] == '1') {
            sourceVolt += 1;
        }
        if (code[13] == '2') {
            sourceVolt += 2;
        }
        if (code[13] == '3') {
            sourceVolt += 3;
        }
        if (code[13] == '4') {
            sourceVolt += 4;
        }
        if (code[13] == '5') {
            sourceVolt += 5;
        }
        if (code[13] == '6') {
            sourceVolt += 6;
        }
        if (code[13] == '7') {
            sourceVolt += 7;
        }
        if (code[13] == '8') {
            sourceVolt += 8;
        }
        if (code[13] == '9') {
            sourceVolt += 9;
        }
        // This check must stay after the sums because it replaces their result instead of adding
        // to it.
        if (code[12] == '9' && code[13] == '9') {
            sourceVolt = 40;
        }

        sourceVoltage += sourceVolt;
        System.out.println(sourceVoltage + " sourceVoltage");
        return sourceVoltage;

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The date pattern only matters for date fields in the classes this instance reads or
        // writes.
        gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                .create();

        // The session must already hold a user with a company, because the lines below and
        // submitPipe dereference both without checks.
        session = new SessionManager(getContext());

        System.out.println(session.getUser().getUserId()+"sesssion userid");
        System.out.println(session.getUser().getCompany().getCode()+"sesssion success compcode");
        // getArguments() must be non-null and contain "code", or the following lines throw
        // NullPointerException.
        Bundle bundle = getArguments();
        code = bundle.getCharArray("code");
        latitude = bundle.getDouble("lat");
        longitude = bundle.getDouble("lon");
        deviceId = bundle.getString("deviceId");
        barcode = bundle.getString("barcode");
        System.out.println(latitude+"lat sucees nedir");
        System.out.println(Arrays.toString(code)+"success activity code bar");
        System.out.println(code.length+"success activity code bar LENTGH");
        // Reading index 14 here means a code shorter than 15 characters fails during onCreate,
        // before any view is built.
        System.out.println(code[14] + "success activity 14.");

    }

    /**
     * Decodes and shows the values, then submits them, so every time the view is created (for
     * example after returning from the back stack or after a configuration change) the record is
     * posted again.
     */
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.success_activity, container, false);
        summaryView = (TextView) view.findViewById(R.id.context_codebar);

        // The summary has six labelled lines; only the diameter gets a unit here (" mm"), while
        // the resistance, weld time and other units come from their decoders.
        summaryView.setText("Marka: " + getBrand() + "\n" +
                "Kaynak Voltajı: " + getSourceVoltage() + "\n" +
                "Kaynak Süresi: " + getSourceTime() + "\n" +
                "Çap: " + getDiameter() + " mm" +"\n" +
                "Direnç: " + getResistance() +"\n" +
                "Soğuma Süresi: " + getCoolingTime() + "\n");


        String resistance = getResistance();
        String brand = getBrand();
        String diameter = getDiameter();
        String coolingTime = getCoolingTime();
        String sourceVoltage = getSourceVoltage();
        String sourceTime= getSourceTime();
        // This runs after the summary text is set, so a failure while building or queuing the
        // request happens after the screen content is already prepared.
        submitPipe();

        backButton = (Button) view.findViewById(R.id.back_button);
        // The listener only pops the back stack; it cancels no request that is still running, so a
        // late save reply can still arrive and show a Toast if the activity is present.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack(v);
            }
        });



        return view;


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }



}
