/*
 * Shows the user's payment history in a list, filtered by two spinners: one for the period and one
 * for the kind of list. Each spinner selection stores its position in dateType or listType and
 * calls loadPaymentList. That method posts both values, together with the session's company and
 * user ids, as a JSON body. When the reply has no error, it replaces the RecyclerView's adapter
 * with a new PaymentAdapter. onCreate must run first, because it builds the Gson and
 * SessionManager that the request and its callbacks use; onCreateView sets recyclerView before its
 * first load.
 */
package app.callclose;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.PaymentAdapter;
import app.session.SessionManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.List;

import valvotec.b2d.R;
import valvotec.model.GeneralResponse;
import valvotec.model.PaymentLog;
import valvotec.model.RequestSingleton;
import androidx.core.content.ContextCompat;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;

public class PaymentListFragment extends Fragment {

    /**
     * This is a position in dateList and is sent as datetype. The default 2 matches the
     * setSelection(2) in onCreateView, so the first request and the spinner agree.
     */
    private int dateType = 2; //0 Bugün, 1 - Bu Hafta, 2-Bu Ay , 3-Bu Yıl
    /**
     * This is a position in paymentList and is sent as listtype. The default 1 matches the
     * setSelection(1) in onCreateView.
     */
    private int listType = 1; //0 Tüm Ödemeler, 1- Onaylı Ödemeler
    /**
     * The order of these labels fixes the number each spinner position sends, so reordering them
     * changes what the server receives.
     */
    private final String dateList[] = {"Bugün", "Bu Hafta", "Bu Ay", "Bu Yıl"};
    private final String paymentList[] = {"Tüm Ödemeler", "Onaylı Ödemeler"};

    /**
     * Built in onCreate with a date pattern. It parses both the reply envelope and the nested
     * payment list.
     */
    private Gson gson;
    private SessionManager sessionManager;
    private RecyclerView recyclerView;
    /**
     * A new instance replaces this on every successful load; the existing adapter is never updated
     * in place.
     */
    private PaymentAdapter adapter;

    /**
     * Code 0 is the storage request from onCreate. A denial shows a toast and asks again at once,
     * unless the user has told the system not to ask again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getActivity(), "Lütfen gerekli izinleri veriniz!", Toast.LENGTH_SHORT).show();
                    // Only the write permission's rationale decides whether to ask again, even
                    // though both permissions are requested again together.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                    }
                }
            }
        }
    }

    /**
     * Each call queues a new request, so quick changes on either spinner can each send one, and
     * whichever reply arrives last sets the list.
     */
    public void loadPaymentList() {
        Request<String> request = new StringRequest(Request.Method.POST, "https://portal.example/b2dresources/mobile/paymentlist", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The reply can arrive after the fragment has left its activity. With nothing to
                // show into, the reply is dropped.
                if (getActivity() == null) {
                    return;
                }
                // The reply is first read as a GeneralResponse envelope. An error reply leaves the
                // current list on screen and shows no message.
                GeneralResponse genelResponse = gson.fromJson(response, GeneralResponse.class);
                if (!genelResponse.getHasError()) {
                    Type type = new TypeToken<List<PaymentLog>>() {
                    }.getType();
                    // The data field is parsed a second time as List<PaymentLog>, using the date
                    // pattern set in onCreate.
                    List<PaymentLog> paymentList = gson.fromJson(genelResponse.getData(), type);
                    adapter = new PaymentAdapter(getContext(), paymentList);
                    recyclerView.setAdapter(adapter);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) {
                    return;
                }
                // Every Volley failure shows the same short message; the error's details are not
                // read.
                Toast.makeText(getContext(), "Bağlantı Hatası", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject jsonObject = new JsonObject();
                // The ids are read from the session's user each time. With dateType 2 and listType
                // 1 the body is {"companyid":…,"userid":…,"datetype":2,"listtype":1}.
                jsonObject.addProperty("companyid", sessionManager.getUser().getCompany().getId());
                jsonObject.addProperty("userid", sessionManager.getUser().getUserId());
                jsonObject.addProperty("datetype", dateType);
                jsonObject.addProperty("listtype", listType);

                String requestBody = jsonObject.toString();
                // The body is the UTF-8 encoding of the JSON text.
                return requestBody == null ? null : requestBody.getBytes(StandardCharsets.UTF_8);
            }
        };

        // Volley can cancel every request carrying this tag at once.
        request.setTag("MEPSANB2D");
        // The request goes through the app-wide queue held by RequestSingleton.
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an activity the rest of the setup is skipped, and gson and sessionManager stay
        // null.
        if (getActivity() == null) {
            return;
        }

        setHasOptionsMenu(true);
        sessionManager = new SessionManager(getActivity());
        // The Z in this pattern is matched as a literal letter, so parsed dates are read in the
        // device's default time zone, not as UTC.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();

        // Runtime permissions exist only from Android 6.0. The request goes out when either
        // permission is missing, and the answer arrives in onRequestPermissionsResult with code 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater) {
        // The shared menu resource is inflated and then every item is hidden, so this screen shows
        // no menu actions.
        menuInflater.inflate(R.menu.noti, menu);
        for (int size = menu.size(), i = 0; i < size; ++i) {
            menu.getItem(i).setVisible(false);
        }
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.paymentlist_fragment, container, false);
        getActivity().setTitle("Geçmiş Ödemeler");
        recyclerView = (RecyclerView) view.findViewById(R.id.paymentlist);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // This tells RecyclerView that item changes do not change its own size.
        recyclerView.setHasFixedSize(true);

        // Adapt date spinner and listen for changes
        Spinner spinnerDateType = view.findViewById(R.id.spinnerdate);
        ArrayAdapter adapterDateType = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, dateList);
        adapterDateType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDateType.setAdapter(adapterDateType);
        spinnerDateType.setSelection(2);
        spinnerDateType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is sent as the server code unchanged; for example, picking the
                // fourth entry sends datetype 3.
                dateType = position;
                // Every change reloads from the server; the list is never filtered locally.
                loadPaymentList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Adapt list type spinner and listen for changes
        Spinner spinnerListType = view.findViewById(R.id.spinnerstatu);

        ArrayAdapter adapterListType = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, paymentList);
        adapterListType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerListType.setAdapter(adapterListType);
        spinnerListType.setSelection(1);
        spinnerListType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Picking the first entry sends listtype 0.
                listType = position;
                loadPaymentList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Loads once with the default filters when the view is built.
        loadPaymentList();
        return view;
    }
}
