/*
 * Shows one service call's details and lets the user assign or unassign a staff member and manage
 * helper staff, sending each change to a backend as a Volley POST. onCreateView binds the views
 * and click handlers, then fills them from the JSON in the "callAndParams" argument through
 * fillCallDetails, which also keeps the parsed call in currentCall. Both the assignee picker and
 * the helper picker run in PersonelListActivity under request code 99, and onActivityResult turns
 * what they return into assignPerson and saveHelpers calls. Successful responses update
 * currentCall, redraw the assignee row through refreshAssignee and notify the host through
 * CallDetailCallback. Every click handler and request body reads currentCall, so fillCallDetails
 * must have run first.
 */
package app.callclose;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.listeners.CallDetailCallback;
import valvotec.b2d.CallDetailActivity;
import valvotec.b2d.PersonelListActivity;
import valvotec.b2d.R;
import valvotec.model.Call;
import valvotec.model.DetailResponse;
import valvotec.model.General;
import valvotec.model.GeneralResponse;
import valvotec.model.RequestSingleton;
import app.session.SessionManager;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;

public class CallDetailFragment extends Fragment {
    /**
     * Checked in onCreateView; each permission not yet granted is requested on its own with
     * request code 1.
     */
    private static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.INTERNET
    };
    private final String logTag = "CallDetFr";
    private TextView productDescription;
    private TextView companyName;
    private TextView companyPhone;
    private TextView companyMail;
    private TextView companyContact;
    private TextView customerName;
    private TextView customerAddress;
    private TextView customerCity;
    private TextView distributorCode;
    private TextView distributorName;
    private TextView customerLocation;
    private TextView customerPhoneView;
    private TextView serviceDescription;
    private TextView productName;
    private TextView callDate;
    private TextView callCreator;
    private TextView callReason;
    private TextView callCategory;
    private TextView callSerial;
    private TextView serviceType;
    private TextView serviceForm;
    private TextView servicePriority;
    private TextView serviceStatus;
    private TextView servicePersonView;
    private TextView description;
    private TextView helperNamesView;
    /**
     * Host listener told when an assignment is added or removed; set in onAttach only when the
     * host is CallDetailActivity, otherwise it stays null.
     */
    private CallDetailCallback callDetailCallback;
    /**
     * The call on screen, parsed in fillCallDetails; the assignPerson response handler and
     * onActivityResult change it in place, and each request body reads its id at send time.
     */
    private Call currentCall;
    private SessionManager sessionManager;

    /**
     * Start point for directions, reread from the "location" argument on every tap of the location
     * icon as two strings, first latitude then longitude.
     */
    private String[] locationCoords;
    private RelativeLayout productLayout;
    private RelativeLayout installLayout;
    private RelativeLayout helperAddLayout;
    private LinearLayout installProductList;
    /**
     * Built in onCreate with a fixed timestamp pattern so Date fields in the detail response can
     * be parsed; it also serializes the helper list for saveHelpers.
     */
    private Gson gson;
    /**
     * Pattern day/month/year hour:minute in the Turkish locale, used both to show dates and to
     * parse the target date the picker returns, so the picker must send this same pattern.
     */
    private SimpleDateFormat dateFormat;

    /**
     * refreshAssignee switches this between the checked and crossed user images.
     */
    private ImageView assignPersonIcon;
    /**
     * Shown only while the call has an assignee and a target date; also hidden in onCreateView for
     * USER accounts and calls with status T.
     */
    private ImageView personRemoveIcon;

    /**
     * The device's ANDROID_ID from secure settings, read in onCreate.
     */
    private String androidId;

    public CallDetailFragment() {

    }

    /**
     * Parses the whole response with the fragment's Gson, keeps the call in currentCall and writes
     * its fields into the views, using "-" where a text is missing. A null call leaves every view
     * as it was. Nested objects such as the responsible person, service, distribution, operation
     * type, category and helper list are dereferenced directly, so the response must contain them.
     */
    private void fillCallDetails(String json) {
        DetailResponse detailResponse = gson.fromJson(json, DetailResponse.class);
        currentCall = detailResponse.getCall();
        if (currentCall != null) {
            companyName.setText(currentCall.getCallCompany() == null ? "-" :currentCall.getCallCompany().trim());
            companyContact.setText(currentCall.getCusResponsible().getName() == null ? "-" : currentCall.getCusResponsible().getName());
            companyPhone.setText(currentCall.getCusResponsible().getTel() == null ? "-" : currentCall.getCusResponsible().getTel());
            companyMail.setText(currentCall.getCusResponsible().getEmail() == null ? "-" : currentCall.getCusResponsible().getEmail());
            customerName.setText(currentCall.getService().getName() == null ? "-" : currentCall.getService().getName().trim());
            customerAddress.setText(currentCall.getService().getAddress());
            // Both set gives "county - city", e.g. county K and city C show "K - C"; only a city
            // shows the city; otherwise the county is shown as it is.
            if (currentCall.getCity() != null && currentCall.getCounty() != null) {
                customerCity.setText(currentCall.getCounty() + " - " + currentCall.getCity());
            } else if (currentCall.getCity() != null) {
                customerCity.setText(currentCall.getCity());
            } else {
                customerCity.setText(currentCall.getCounty());
            }
            distributorCode.setText(currentCall.getService().getDistribution().getCode() == null ? "-" : currentCall.getService().getDistribution().getCode());
            distributorName.setText(currentCall.getService().getDistribution().getName() == null ? "-" : currentCall.getService().getDistribution().getName());
            // A distance of 12.5 is shown as "12.5 km".
            customerLocation.setText(currentCall.getService().getDistance() == null ? "-" : currentCall.getService().getDistance() + " km");

            //Ürün ya da Montaj ekranı
            if (currentCall.getOperationType().getCode().equals("B") || currentCall.getOperationType().getCode().equals("C")) {
                productLayout.setVisibility(View.GONE);
                installLayout.setVisibility(View.VISIBLE);
                if (currentCall.getProductList() != null) {
                    for (int i = 0; i < currentCall.getProductList().size(); i++) {
                        TextView textView = new TextView(getActivity());
                        textView.setText(currentCall.getProductList().get(i));
                        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        textView.setPadding(5, 3, 0, 3);
                        // Rows alternate colours: indexes 0, 2, 4 get the lighter shade and 1, 3,
                        // 5 the darker one.
                        textView.setBackgroundColor(Color.parseColor((i % 2 == 0) ? "#F8F9F9" : "#E5E7E9"));
                        installProductList.addView(textView);
                    }
                }
            } else {
                productLayout.setVisibility(View.VISIBLE);
                installLayout.setVisibility(View.GONE);
                productName.setText(currentCall.getProduct().getName() == null ? "-" : currentCall.getProduct().getName());
                productDescription.setText(currentCall.getProduct().getDescription() == null ? "-" : currentCall.getProduct().getDescription());
            }
            // Series and number joined, e.g. series S and number 7 show "S - 7".
            callSerial.setText(currentCall.getCallSeri() + " - " + currentCall.getCallNumber());
            // A missing date shows an empty text rather than "-".
            callDate.setText(currentCall.getDate() == null ? "" : dateFormat.format(currentCall.getDate()));
            callCreator.setText(currentCall.getCreatedBy() == null ? "-" : currentCall.getCreatedBy());
            callReason.setText(currentCall.getServiceReason() == null ? "-" : currentCall.getServiceReason());
            callCategory.setText(currentCall.getServiceCategory().getName() == null ? "-" : currentCall.getServiceCategory().getName());
            // A null service type shows a fixed default label instead of "-".
            serviceType.setText(currentCall.getServiceType() == null ? "Ücretsiz" : currentCall.getServiceType());
            serviceForm.setText(currentCall.getFormGenerator() == null ? "-" : currentCall.getFormGenerator());
            servicePriority.setText(currentCall.getPriority() == null ? "-" : currentCall.getPriority());
            serviceStatus.setText(currentCall.getStatus() == null ? "-" : currentCall.getStatus());

            // Also decides whether the remove icon and the helper add row are visible.
            refreshAssignee();

            description.setText(currentCall.getGeneralDesc() == null ? "-" : currentCall.getGeneralDesc());

            serviceDescription.setText(currentCall.getService().getDesc() == null ? "-" : currentCall.getService().getDesc());
            customerPhoneView.setText(currentCall.getService().getPhone() == null ? "-" : currentCall.getService().getPhone());

            //yardımcı personeller
            if (currentCall.getHelperList().size() > 0) {
                int index = 0;
                helperNamesView.setText("");
                for (General general : currentCall.getHelperList()) {
                    index++;
                    helperNamesView.setText(helperNamesView.getText() + general.getName());
                    if (index < currentCall.getHelperList().size())
                        helperNamesView.setText(helperNamesView.getText() + "\n");
                }
            }
        }
    }

    /**
     * Shows "name - date" only when the call has a non-empty assignee and a target date; otherwise
     * it shows " - " with the crossed icon and hides the remove icon and the helper add row, so
     * helpers can only be added to an assigned call.
     */
    private void refreshAssignee() {
        String assigneeName = " - ";
        if (currentCall.getAssignPerson() == null || currentCall.getAssignPerson().isEmpty() || currentCall.getTargetDate() == null) {
            assignPersonIcon.setImageResource(R.mipmap.usercross);
            personRemoveIcon.setVisibility(View.GONE);
            helperAddLayout.setVisibility(View.GONE);
        } else {
            assigneeName = currentCall.getAssignPerson() + " - " + dateFormat.format(currentCall.getTargetDate());
            assignPersonIcon.setImageResource(R.mipmap.usercheck);
            personRemoveIcon.setVisibility(View.VISIBLE);
            helperAddLayout.setVisibility(View.VISIBLE);
        }
        servicePersonView.setText(assigneeName);
    }

    /**
     * Posts an assignment for currentCall and changes the local call only after the server reports
     * no error. An empty or null assignName means removal: the confirm dialog on the assignee row
     * calls this with four empty strings. A server error shows the server's message; a transport
     * failure shows the er_service text.
     */
    public void assignPerson(String assignId, String assignName, String targetDate, String vehicleId) {
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://api.example/b2dresources/mobile/assign", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The fragment may be detached by the time the response arrives; toasts and
                // getString need a context, so the response is dropped then.
                if (getActivity() == null) return;
                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                if (!generalResponse.getHasError()) {
                    // Removal branch: clearing all three fields makes refreshAssignee show the
                    // unassigned state, the host is told, and a removeHelpers request follows.
                    if (assignName == null || assignName.isEmpty()) {
                        currentCall.setTargetDate(null);
                        currentCall.setAssignPerson(null);
                        currentCall.setAssignId(null);


                        callDetailCallback.onAssignRemoved();
                        removeHelpers();
                        Toast.makeText(getContext(), "Atama işlemi iptal edildi.", Toast.LENGTH_LONG).show();

                    } else {
                        currentCall.setAssignPerson(assignName);
                        currentCall.setAssignId(assignId);
                        try {
                            // targetDate must match dateFormat; a string that fails to parse falls
                            // back to the current time, and that time is what the host and the
                            // assignee row receive.
                            currentCall.setTargetDate(dateFormat.parse(targetDate));
                        } catch (ParseException e) {
                            e.printStackTrace();
                            currentCall.setTargetDate(new Date());
                        }


                        callDetailCallback.onAssigned(assignId, assignName, currentCall.getTargetDate());
                        Toast.makeText(getActivity(), "Atama işlemi yapıldı.", Toast.LENGTH_LONG).show();

                    }
                    // Runs after both branches so the assignee row matches the updated call.
                    refreshAssignee();
                } else {
                    Toast.makeText(getContext(), generalResponse.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getContext() == null) return;
                Toast.makeText(getContext(), getString(R.string.er_service), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // Built when Volley sends the request, not when assignPerson is called, so it
                // reads the call id at send time; all four values travel as strings, empty ones
                // for a removal.
                JsonObject jsonObj = new JsonObject();
                jsonObj.addProperty("callId", currentCall.getCallId());
                jsonObj.addProperty("assignId", assignId);
                jsonObj.addProperty("targetDate", targetDate);
                jsonObj.addProperty("vehicleId", vehicleId);
                String requestBody = jsonObj.toString();
                try {
                    // Encoded as UTF-8; if the charset were rejected the failure is logged and the
                    // request goes without a body.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

        };
        // Volley tag shared by all three requests in this class, so the queue can cancel them
        // together by tag.
        strReq.setTag("MEPSANB2D");

        // Requests go on the queue that RequestSingleton keeps for the activity's context.
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(strReq);
    }

    /**
     * Posts only the call id to remove every helper of the call; on success it empties the helper
     * names view but leaves currentCall's helper list as it is. Runs from the helper remove dialog
     * and after an assignment is removed.
     */
    public void removeHelpers() {
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://api.example/b2dresources/mobile/delhelper", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (getActivity() == null) return;
                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                if (generalResponse.getHasError()) {
                    Toast.makeText(getContext(), generalResponse.getMessage(), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getContext(), "Yardımcı personeller kaldırılmıştır.", Toast.LENGTH_LONG).show();
                    helperNamesView.setText("");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getContext() == null) return;
                Toast.makeText(getContext(), getString(R.string.er_service), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject jsonObj = new JsonObject();
                jsonObj.addProperty("callId", currentCall.getCallId());
                String requestBody = jsonObj.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

        };

        strReq.setTag("MEPSANB2D");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(strReq);

    }

    /**
     * Sends currentCall's full helper list with the logged-in user's company id; the response only
     * produces a toast, since onActivityResult has already drawn the names.
     */
    public void saveHelpers() {
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://api.example/b2dresources/mobile/savehelperlist", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (getActivity() == null) return;
                Toast toast;
                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                if (generalResponse.getHasError()) {
                    toast = Toast.makeText(getActivity(), generalResponse.getMessage(), Toast.LENGTH_LONG);
                } else {
                    toast = Toast.makeText(getActivity(), "Yardımcı personeller tanımlanmıştır.", Toast.LENGTH_LONG);
                }
                toast.show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getContext() == null) return;
                Toast.makeText(getContext(), getString(R.string.er_service), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject jsonObj = new JsonObject();
                jsonObj.addProperty("callId", currentCall.getCallId());
                jsonObj.addProperty("companyId", sessionManager.getUser().getCompany().getId());
                // The list is added as a string property, so the server receives a JSON array
                // encoded inside a string, not a nested array.
                jsonObj.addProperty("helperList", gson.toJson(currentCall.getHelperList()));

                String requestBody = jsonObj.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        strReq.setTag("MEPSANB2D");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(strReq);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both pickers return under 99, so the assignee and the helper results arrive here; an
        // assignment is made only when the result carries assignId.
        if (requestCode == 99 && resultCode == Activity.RESULT_OK) {
            String assignId = data.getStringExtra("assignId");
            String vehicleId = data.getStringExtra("vehicleId");
            String personelName = data.getStringExtra("assignName");
            String targetDate = data.getStringExtra("targetDate");
            // vehicleId and targetDate are passed to assignPerson as received; the picker's
            // assignName decides whether the response handler treats it as a removal.
            if (assignId != null) assignPerson(assignId, personelName, targetDate, vehicleId);

            String helperListJson = data.getStringExtra("helperPersonList");
            Type t = new TypeToken<List<General>>() {
            }.getType();
            // Gson returns null for a null string, so a result without a helper list sets the
            // call's list to null and skips drawing and saving below.
            List<General> generals = gson.fromJson(helperListJson, t);
            currentCall.setHelperList(generals);

            // Same one-per-line joining as fillCallDetails; the list is saved to the server only
            // when it has at least one helper.
            if (currentCall.getHelperList() != null && currentCall.getHelperList().size() > 0) {
                int index = 0;
                helperNamesView.setText("");
                for (General general : currentCall.getHelperList()) {
                    index++;
                    helperNamesView.setText(helperNamesView.getText() + general.getName());
                    if (index < currentCall.getHelperList().size())
                        helperNamesView.setText(helperNamesView.getText() + "\n");
                }
                saveHelpers();
            }
        }
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The cast assumes the activity implements CallDetailCallback; any other host leaves the
        // callback unset.
        if (context instanceof CallDetailActivity) {
            callDetailCallback = (CallDetailCallback) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Without an activity the setup below is skipped and sessionManager, gson and dateFormat
        // stay null.
        if (getActivity() == null) return;

        sessionManager = new SessionManager(getActivity());

        // The trailing Z is quoted, so it is matched as a literal character and no zone offset is
        // read from it.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", new Locale("tr"));
        androidId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching; the fragment manager adds the view to the container.
        final View rootView = inflater.inflate(R.layout.calldetail_fragment, container, false);
        //Ürün ve parça listeleri
        productLayout = rootView.findViewById(R.id.list_lay_3);
        installLayout = rootView.findViewById(R.id.list_lay_montaj);
        //Montaj ürünlerinin eklenmesi için layout
        installProductList = rootView.findViewById(R.id.llMontajProduct);

        helperAddLayout = rootView.findViewById(R.id.rhelp_person_plus);


        LinearLayout helperLayout = rootView.findViewById(R.id.llHelper);

        companyName = rootView.findViewById(R.id.compName);
        companyPhone = rootView.findViewById(R.id.compTel);
        companyMail = rootView.findViewById(R.id.compMail);
        companyContact = rootView.findViewById(R.id.compResp);
        customerName = rootView.findViewById(R.id.cusName);
        customerAddress = rootView.findViewById(R.id.cusAddress);
        customerCity = rootView.findViewById(R.id.cusCity);
        distributorCode = rootView.findViewById(R.id.distCode);
        distributorName = rootView.findViewById(R.id.distFirm);
        customerLocation = rootView.findViewById(R.id.cusLoc);
        customerPhoneView = rootView.findViewById(R.id.cusTel);
        productName = rootView.findViewById(R.id.productName);
        productDescription = rootView.findViewById(R.id.productDesc);
        callDate = rootView.findViewById(R.id.callDate);
        callCreator = rootView.findViewById(R.id.callCreate);
        callReason = rootView.findViewById(R.id.callReason);
        callCategory = rootView.findViewById(R.id.callKategori);
        callSerial = rootView.findViewById(R.id.callSeri);
        serviceType = rootView.findViewById(R.id.serviceType);
        serviceForm = rootView.findViewById(R.id.serviceForm);
        servicePriority = rootView.findViewById(R.id.servicePriorty);
        serviceStatus = rootView.findViewById(R.id.serviceStatu);
        servicePersonView = rootView.findViewById(R.id.servicePerson);
        description = rootView.findViewById(R.id.desc);
        serviceDescription = rootView.findViewById(R.id.serviceDesc);

        ImageView companyDial = rootView.findViewById(R.id.btn_dial);
        ImageView companyCopy = rootView.findViewById(R.id.btn_copy);
        companyDial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dials only on devices with telephony; ACTION_DIAL opens the dialer with the
                // number filled in and places no call, so no call permission is needed.
                if (getActivity().getPackageManager() != null
                        && getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY))
                    if (!TextUtils.isEmpty(companyPhone.getText())) {
                        String phoneNo = companyPhone.getText().toString();
                        Intent intent = new Intent(Intent.ACTION_DIAL,
                                Uri.fromParts("tel", phoneNo, null));
                        startActivity(intent);
                    }
            }
        });
        companyCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the shown company phone text as a plain text clip and confirms with the
                // info_copy toast.
                if (!TextUtils.isEmpty(companyPhone.getText())) {
                    String phoneNo = companyPhone.getText().toString();
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("customerPhone", phoneNo);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(getContext(), R.string.info_copy, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Same dial and copy pair, reading the service phone view instead of the company phone.
        ImageView serviceDial = rootView.findViewById(R.id.btnMus_dial);
        ImageView serviceCopy = rootView.findViewById(R.id.btnMus_copy);
        serviceDial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity().getPackageManager() != null)
                    if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY))
                        if (!TextUtils.isEmpty(customerPhoneView.getText())) {
                            String phoneNo = customerPhoneView.getText().toString();
                            Intent intent = new Intent(Intent.ACTION_DIAL,
                                    Uri.fromParts("tel", phoneNo, null));
                            startActivity(intent);                        }
            }
        });
        serviceCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(customerPhoneView.getText())) {
                    String phoneNo = customerPhoneView.getText().toString();
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("servicePhone", phoneNo);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(getContext(), R.string.info_copy, Toast.LENGTH_SHORT).show();
                }
            }
        });

        helperNamesView = rootView.findViewById(R.id.tvHelpPersonName);
        ImageView helpPersonRemove = rootView.findViewById(R.id.ivHelpPersonRemove);
        helpPersonRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status T or Z blocks helper removal with a message; any other status asks for
                // confirmation before removeHelpers runs.
                if (currentCall.getStatusCode().equals("T") || currentCall.getStatusCode().equals("Z"))
                    Toast.makeText(getActivity(), "Sonuçlandırılmış bir çağrıya yardımcı personeller kaldırılamaz.", Toast.LENGTH_SHORT).show();
                else
                    new android.app.AlertDialog.Builder(getActivity())
                            .setTitle("Personel Kaldırma")
                            .setMessage("Bu çağrıdan yardımcı personelleri kaldırmak istediğinize emin misiniz")

                            // Specifying a listener allows you to take an action before dismissing the dialog.
                            // The dialog is automatically dismissed when a dialog button is clicked.
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Continue with delete operation
                                    removeHelpers();
                                }
                            })

                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();

            }
        });
        personRemoveIcon = rootView.findViewById(R.id.ivPersonRemove);

        ImageView locationView = rootView.findViewById(R.id.ivLoc);
        locationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs a stored latitude and longitude for the service; without them only a
                // message is shown.
                if (currentCall.getService().getLat() == null || currentCall.getService().getLng() == null)
                    Toast.makeText(getActivity(), "Konum sistemde kayıtlı değildir.", Toast.LENGTH_SHORT).show();
                else {
                    // A missing "location" array makes "0", "0" the start point; the URL puts the
                    // start in saddr and the service in daddr and is opened with ACTION_VIEW.
                    locationCoords = getArguments().getStringArray("location");
                    if (locationCoords == null)
                        locationCoords = new String[]{"0", "0"};

                    String url = "http://maps.google.com/maps?saddr=" + locationCoords[0] + "," + locationCoords[1] + "&daddr=" +
                            currentCall.getService().getLat() + "," + currentCall.getService().getLng();

                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
            }
        });
        FloatingActionButton assignFloat = rootView.findViewById(R.id.floatingAssign);
        assignPersonIcon = rootView.findViewById(R.id.ivAssignPerson);
        RelativeLayout assignLayout = rootView.findViewById(R.id.serv_pers_holder);
        assignLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // USER accounts and calls without an assignee get no removal dialog; the tap does
                // nothing.
                if (sessionManager.getUser().getType().equals("USER") || currentCall.getAssignPerson() == null)
                    return;

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                String message = "Bu çağrıdan " + currentCall.getAssignPerson() + " adlı personelin atamasını kaldırmak istediğinize emin misiniz?";
                builder.setTitle("Çağrıyı Atama").setMessage(message).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Four empty strings make the assignPerson response handler take its
                        // removal branch.
                        assignPerson("", "", "", "");
                    }
                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
            }
        });
        // Requested through the activity, so the permission results are delivered to the activity.
        for (String permission : REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(getActivity(), permission)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{permission}, 1);
            }
        }


        helperLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same T or Z check as removal; otherwise the picker opens in helper mode "2" with
                // the call id and an empty category id, and its result comes back to
                // onActivityResult.
                if (currentCall.getStatusCode().equals("T") || currentCall.getStatusCode().equals("Z"))
                    Toast.makeText(getActivity(), "Sonuçlandırılmış bir çağrıya personel atanamaz.", Toast.LENGTH_SHORT).show();
                else {
                    Intent i = new Intent(getActivity(), PersonelListActivity.class);
                    i.putExtra("callId", currentCall.getCallId());
                    i.putExtra("kategoriId", "");
                    i.putExtra("assignOrHelper", "2");
                    i.putExtra("kategoriName", currentCall.getServiceCategory().getName());

                    startActivityForResult(i, 99);
                }
            }
        });

        // The call is filled only when this argument is present, and the visibility check below
        // reads currentCall.
        if (getArguments() != null && getArguments().containsKey("callAndParams")) {
            fillCallDetails(getArguments().getString("callAndParams"));
        }

        // For USER accounts or status T the assign button is made invisible, keeping its space,
        // and the remove icon is hidden; here only status T is checked, while the helper handlers
        // check T and Z.
        if (sessionManager.getUser().getType().equals("USER") || currentCall.getStatusCode().equals("T")) {
            assignFloat.setVisibility(View.INVISIBLE);
            personRemoveIcon.setVisibility(View.GONE);
        } else {
            assignFloat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Assignee mode "1" sends an empty call id with the category's id and name;
                    // the result comes back to onActivityResult under 99.
                    Intent i = new Intent(getActivity(), PersonelListActivity.class);
                    i.putExtra("callId", "");
                    i.putExtra("kategoriId", currentCall.getServiceCategory().getId());
                    i.putExtra("assignOrHelper", "1");
                    i.putExtra("kategoriName", currentCall.getServiceCategory().getName());

                    startActivityForResult(i, 99);

                }

            });
        }


        return rootView;
    }

}
