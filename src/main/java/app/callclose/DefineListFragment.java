/*
 * Shows a checklist from the server in a dialog, one item at a time, and hands the marked list
 * back to the target fragment. onCreate reads the two request ids and the target listener.
 * onCreateView wires the views and starts loadDefineList, whose response fills items and shows the
 * first entry. The arrows move a 1-based currentIndex through items, and the checkbox flips each
 * item's id between "0" and "1". Stepping right past the last item shows a count summary whose
 * finish button calls onControlsCompleted and closes; an empty list or a server error closes the
 * dialog without user input.
 */
package app.callclose;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import app.listeners.ControlListener;
import valvotec.b2d.R;
import valvotec.model.General;
import valvotec.model.GeneralResponse;
import valvotec.model.RequestSingleton;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;

public class DefineListFragment extends DialogFragment {


    /**
     * Cast from the target fragment in onCreate; it receives items either when finish is tapped or
     * straight away when the server returns an empty list.
     */
    private ControlListener resultCallback;
    private Gson gson;
    /**
     * Both ids default to "" and are sent that way in the request body when the arguments lack
     * either key.
     */
    private String categoryId = "";
    private String operationCode = "";
    /**
     * 1-based position of the shown item, so items.get(currentIndex - 1) is on screen and rowText
     * reads "currentIndex/size"; it stays at items.size() while the summary is visible.
     */
    private int currentIndex = 1;
    private TextView resultText, rowText;
    private CheckBox questionCheck;
    private ImageView rightArrow;
    private Button finishButton;
    private RelativeLayout progressHolder, dataHolder;
    /**
     * Each General's id serves as the answer flag: "0" shows unchecked and any other value shows
     * checked.
     */
    private List<General> items;

    /**
     * Creates new fragment
     */
    public DefineListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // When getActivity() is null the rest of setup is skipped, so gson stays null and both ids stay
        // empty.
        if (getActivity() == null) {
            return;
        }
        // Used in loadDefineList's response handler to parse both the response envelope and the
        // list inside it.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        Bundle bundle = getArguments();
        // Both keys must be present; if only one is, neither is read.
        if (bundle != null && bundle.containsKey("categotyId") && bundle.containsKey("operationCode")) {
            categoryId = bundle.getString("categotyId");
            operationCode = bundle.getString("operationCode");
        }
        // Throws ClassCastException if getTargetFragment() does not implement ControlListener.
        resultCallback = (ControlListener) getTargetFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.define_list_item, null);
        finishButton = (Button) view.findViewById(R.id.btnFinish);
        questionCheck = (CheckBox) view.findViewById(R.id.cbQuestion);
        resultText = (TextView) view.findViewById(R.id.tvResult);
        rowText = (TextView) view.findViewById(R.id.tvRow);
        ImageView leftArrow = (ImageView) view.findViewById(R.id.ivLeft);
        rightArrow = (ImageView) view.findViewById(R.id.ivRight);
        ImageView closeImage = (ImageView) view.findViewById(R.id.ivClose);

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });



        progressHolder = (RelativeLayout) view.findViewById(R.id.progress_holder);
        dataHolder = (RelativeLayout) view.findViewById(R.id.data_holder);

        // Created before loadDefineList so the asynchronous response fills this same instance,
        // which every listener below reads.
        items = new ArrayList<>();

        // The request completes later, so the listeners below are registered before any response
        // can arrive.
        loadDefineList();


        questionCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new state is written into the current item's id ("0" becomes "1", anything
                // else becomes "0"), so the answer travels with the list given to the callback.
                if (currentIndex != items.size() + 1) {
                    if (items.get(currentIndex - 1).getId().equals("0")) {
                        items.get(currentIndex - 1).setId("1");
                    } else {
                        items.get(currentIndex - 1).setId("0");
                    }
                }
            }
        });


        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // In the summary state the index already points at the last item, so this restores
                // that item's controls without decrementing; with 5 items, left from the summary
                // shows "5/5". Otherwise it steps back by one and stops at 1.
                if (currentIndex == items.size() && finishButton.getVisibility() == View.VISIBLE) {
                    questionCheck.setVisibility(View.VISIBLE);
                    rightArrow.setVisibility(View.VISIBLE);
                    finishButton.setVisibility(View.GONE);
                    resultText.setText(items.get(currentIndex - 1).getName());
                    rowText.setText(currentIndex + "/" + items.size());
                    if (items.get(currentIndex - 1).getId().equals("0")) {
                        questionCheck.setChecked(false);
                    } else {
                        questionCheck.setChecked(true);
                    }
                } else {
                    if (currentIndex == 1) {
                        return;
                    }

                    currentIndex--;
                    resultText.setText(items.get(currentIndex - 1).getName());
                    rowText.setText(currentIndex + "/" + items.size());
                    if (items.get(currentIndex - 1).getId().equals("0")) {
                        questionCheck.setChecked(false);
                    } else {
                        questionCheck.setChecked(true);
                    }
                }
            }
        });

        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Below the last item this advances one step, e.g. "3/5" becomes "4/5"; at the
                // last item it switches to the summary instead.
                if (currentIndex != items.size()) {
                    currentIndex++;

                    // With an empty list, 1 != 0, so the index moves to 2 and get(1) throws; the
                    // catch leaves the views unchanged.
                    try {
                        resultText.setText(items.get(currentIndex - 1).getName());
                        rowText.setText(currentIndex + "/" + items.size());
                        if (items.get(currentIndex - 1).getId().equals("0")) {
                            questionCheck.setChecked(false);
                        } else {
                            questionCheck.setChecked(true);
                        }
                    } catch (IndexOutOfBoundsException ex) {
                        //Item selection failed
                    }
                } else {
                    // Hiding the checkbox and right arrow stops the summary from being toggled or
                    // advanced, leaving left arrow, finish and close.
                    questionCheck.setVisibility(View.GONE);
                    rightArrow.setVisibility(View.GONE);
                    finishButton.setVisibility(View.VISIBLE);


                    int yesCount = 0;

                    // Only ids exactly equal to "1" count; ids "1","0","1","1","0" give yesCount 3
                    // and "Toplam 5 kontrolden 3 adet kontrol yapıldı."
                    for (int x = 0; x < items.size(); x++) {
                        if (items.get(x).getId().equals("1")) {
                            yesCount += 1;
                        }
                    }

                    resultText.setText("Toplam " + items.size() + " kontrolden " + yesCount + " adet kontrol yapıldı.");

                }

            }
        });


        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands over the same list, carrying the user's "0"/"1" values, before dismiss().
                resultCallback.onControlsCompleted(items);
                dismiss();

            }
        });


        // Back presses and outside touches no longer close the dialog, so it ends only through the
        // close icon, the finish button or the load outcome.
        setCancelable(false);


        return view;
    }



    /**
     * Retrieves the checklist
     */
    private void loadDefineList() {

        // POSTs the two ids as JSON; the reply is a GeneralResponse envelope whose data field
        // holds the list.
        Request<String> defineListRequest = new StringRequest(
                Request.Method.POST, "https://backend.example/b2dresources/mobile/definelist",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {

                        // Drops the response when getActivity() is null, so no view is touched.
                        if (getActivity() == null) {
                            return;
                        }

                        // hasError false leads to parsing data; true leads to a toast with the
                        // server's message and then dismiss().
                        GeneralResponse model = gson.fromJson(s, GeneralResponse.class);


                        if (!model.getHasError()) {
                            Type listType = new TypeToken<List<General>>() {
                            }.getType();
                            List<General> resultList = gson.fromJson(model.getData(), listType);
                            // Clearing first means the list holds only this response's items.
                            items.clear();
                            items.addAll(resultList);

                            // A non-empty list shows the first item and returns before dismiss(). An
                            // empty list is passed straight to the callback and then falls through
                            // to dismiss(), just as an error response does after its toast.
                            if (items.size() != 0) {

                                // currentIndex is 1 on the first load, so this shows items.get(0)
                                // and rowText reads "1/N".
                                resultText.setText(items.get(currentIndex - 1).getName());

                                if (items.get(currentIndex - 1).getId().equals("0")) {
                                    questionCheck.setChecked(false);
                                } else {
                                    questionCheck.setChecked(true);
                                }

                                rowText.setText(currentIndex + "/" + items.size());
                                progressHolder.setVisibility(View.GONE);
                                dataHolder.setVisibility(View.VISIBLE);
                                return;

                            } else {
                                resultCallback.onControlsCompleted(items);
                            }


                        } else {
                            Toast.makeText(getActivity(), model.getMessage(), Toast.LENGTH_LONG).show();
                        }

                        dismiss();

                    }
                }, new Response.ErrorListener() {


            @Override
            public void onErrorResponse(VolleyError error) {
                dismiss();
                dismissAllowingStateLoss();
                // getString needs the fragment attached to a host, so the toast is shown only
                // while getActivity() is non-null.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_LONG).show();
                }
            }
        }

        ) {

            @Override
            public byte[] getBody() throws AuthFailureError {

                // The body is {"categoryId":...,"operationCode":...}, encoded as UTF-8 bytes.
                JsonObject params = new JsonObject();
                params.addProperty("categoryId", categoryId);
                params.addProperty("operationCode", operationCode);


                String body = params.toString();
                try {
                    return body == null ? null : body.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", body, "utf-8");
                    return null;
                }
            }

        };
        // Access the RequestQueue through your application context.
        defineListRequest.setTag("MEPSANB2D");
        // The "MEPSANB2D" tag set above lets Volley's cancelAll(tag) cancel this request together
        // with others sharing it.
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(defineListRequest);


    }


}
