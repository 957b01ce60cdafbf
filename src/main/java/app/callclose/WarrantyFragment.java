/*
 * Looks up a product's warranty by its code and shows either the warranty details or a not-found
 * message. A search starts from the keyboard's search action or the search button; an empty field
 * resets the prompt and shows a toast, while any text starts requestWarranty. That method posts a
 * JSON body holding the code and the session user's company code, and on success parses the
 * generic response, then its data, into a Warranty, fills the detail views and swaps the search
 * layout for the info layout. The Gson instance built in onCreate carries the date pattern that
 * this parsing needs.
 */
package app.callclose;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import valvotec.model.GeneralResponse;
import valvotec.model.RequestSingleton;
import valvotec.model.Warranty;
import app.session.SessionManager;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;

public class WarrantyFragment extends Fragment
{
    private ImageButton searchButton;
    private TextView messageDetail;
    private TextView resultMessage;
    private RelativeLayout searchLayout;
    private RelativeLayout infoLayout;
    private EditText searchInput;
    private View rootView;
    private SessionManager session;
    private TextView stockNameView;
    private TextView stockCodeView;
    private TextView statusView;
    private TextView dayView;
    private TextView warrantyEndView;
    private TextView warrantyStartView;
    private TextView addressView;
    private TextView customerView;
    private ImageButton statusImage;
    /**
     * Built in onCreate with a fixed date pattern so that the Warranty date fields can be parsed
     * from the response data.
     */
    private Gson gson;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        rootView = inflater.inflate(valvotec.b2d.R.layout.warranty_fragment, container, false);
        searchButton = rootView.findViewById(valvotec.b2d.R.id.searchbtn);
        searchInput = rootView.findViewById(valvotec.b2d.R.id.searchinput);
        searchLayout = rootView.findViewById(valvotec.b2d.R.id.searchlayout);
        infoLayout = rootView.findViewById(valvotec.b2d.R.id.infolayout);
        messageDetail = rootView.findViewById(valvotec.b2d.R.id.messagedet);
        resultMessage = rootView.findViewById(valvotec.b2d.R.id.resulltmessage);

        stockNameView = rootView.findViewById(valvotec.b2d.R.id.stockname);
        stockCodeView = rootView.findViewById(valvotec.b2d.R.id.stockcode);
        statusView = rootView.findViewById(valvotec.b2d.R.id.statu);
        dayView = rootView.findViewById(valvotec.b2d.R.id.day);
        warrantyStartView = rootView.findViewById(valvotec.b2d.R.id.wstart);
        warrantyEndView = rootView.findViewById(valvotec.b2d.R.id.wend);
        addressView = rootView.findViewById(valvotec.b2d.R.id.address);
        customerView = rootView.findViewById(valvotec.b2d.R.id.customer);
        statusImage = rootView.findViewById(valvotec.b2d.R.id.imagestatu);

        // Starts in search mode; throughout the class the two layouts are toggled as a pair, one
        // shown and the other hidden.
        searchLayout.setVisibility(View.VISIBLE);
        infoLayout.setVisibility(View.GONE);

        // The AllCaps filter turns typed letters into upper case as they are entered, so the code
        // sent to the server is upper case.
        searchInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        searchInput.setOnEditorActionListener(
                new EditText.OnEditorActionListener()
                {
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                    {
                        // Returns true only for the search action, so other editor actions keep
                        // their default handling.
                        boolean handled = false;
                        if (actionId == EditorInfo.IME_ACTION_SEARCH)
                        {
                            // Only the raw length is checked, so a field holding nothing but
                            // spaces still sends a request.
                            if(searchInput.getText().toString().length() > 0)
                            {
                                requestWarranty();
                            }
                            else
                            {
                                resetSearchView();
                                Toast.makeText(getContext(), "Ürün Kodu Giriniz", Toast.LENGTH_SHORT).show();
                            }
                            // The keyboard is hidden in both branches, after the request is queued
                            // or the prompt is reset.
                            InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                            handled = true;
                        }
                        return handled;
                    }
                }
        );
        searchButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Same decision as the keyboard search action, so both entry points behave alike.
                if(searchInput.getText().toString().length() > 0)
                {
                    requestWarranty();
                }
                else
                {
                    resetSearchView();
                    Toast.makeText(getContext(), "Ürün Kodu Giriniz", Toast.LENGTH_SHORT).show();
                }
                InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
            }
        });

        return rootView;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        session = new SessionManager(getActivity());

        // The 'T' and 'Z' are quoted literals, so the trailing Z is matched as a character and not
        // read as a time zone; times are taken in the device's default zone.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();

    }

    /**
     * Restores the neutral prompt text and dark colours, undoing the red styling that the
     * not-found branch sets.
     */
    private void resetSearchView()
    {
        infoLayout.setVisibility(View.GONE);
        searchLayout.setVisibility(View.VISIBLE);
        resultMessage.setTextColor(Color.parseColor("#000000"));
        messageDetail.setTextColor(Color.parseColor("#263238"));
        resultMessage.setText("Ürün Ara");
        messageDetail.setText("Ürün Kodu ile Arama Yapabilirsiniz");
    }

    public void requestWarranty()
    {
        // Volley runs the request off the main thread and calls these listeners on the main
        // thread, so they can touch views directly.
        Request<String> request = new StringRequest(Request.Method.POST, "https://service.example/b2dresources/mobile/warranty", new Response.Listener<String>() {
            @Override
            public void onResponse(final String response)
            {
                // Stops when getActivity() yields null, since a response can arrive after the screen is
                // gone.
                if (getActivity() == null) {
                    return;
                }

                // getHasError decides the branch; when it is false, getData holds the warranty,
                // which is parsed in a second step with the Warranty type.
                GeneralResponse res = gson.fromJson(response,GeneralResponse.class);
                if(!res.getHasError())
                {
                    Type type = new TypeToken<Warranty>() {}.getType();
                    Warranty item = new Warranty();


                    item = gson.fromJson(res.getData(), type);

                    // Start and end dates are shown in day/month/year order with slashes.
                    DateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");

                    stockNameView.setText(item.getProName());
                    stockCodeView.setText(item.getItemCode());
                    warrantyStartView.setText(simpleDateFormat.format(item.getWstart()));
                    warrantyEndView.setText(simpleDateFormat.format(item.getWend()));
                    addressView.setText(item.getDeliveryAddress());
                    customerView.setText(item.getCompName());
                    // getDay is a numeric string: "12" gives the ongoing status with "12 Gün",
                    // while "-3" gives the expired status with "3 Gün Geçmiş", and "0" also counts
                    // as expired with "0 Gün Geçmiş".
                    if(Integer.parseInt(item.getDay()) > 0)
                    {
                        statusView.setText("Devam Ediyor");
                        dayView.setText(item.getDay()+" Gün");

                        statusImage.setImageResource(valvotec.b2d.R.mipmap.check2);
                    }
                    else
                    {
                        statusView.setText("Süresi Dolmuş");
                        statusImage.setImageResource(valvotec.b2d.R.mipmap.uncheck2);
                        dayView.setText((Integer.parseInt(item.getDay())*-1) + " Gün Geçmiş");
                    }
                    // The info layout is shown only after every detail view has been filled.
                    searchLayout.setVisibility(View.GONE);
                    infoLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    // Not-found styling: the search layout comes back with red text, which
                    // resetSearchView later turns back to the neutral colours.
                    infoLayout.setVisibility(View.GONE);
                    searchLayout.setVisibility(View.VISIBLE);
                    resultMessage.setTextColor(Color.parseColor("#F44336"));
                    messageDetail.setTextColor(Color.parseColor("#E57373"));
                    resultMessage.setText("Üzgünüm!");
                    messageDetail.setText("Aradığınız Ürün bulunamadı");
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // The same guard as in onResponse, since an error can also arrive after the screen
                // is gone.
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getContext(), "Bağlantı Hatası", Toast.LENGTH_SHORT).show();
            }
        }) {

            // Volley calls this when it sends the request, so the search text is read then rather
            // than when requestWarranty was called.
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject param = new JsonObject();

                Log.e("procode : ", searchInput.getText().toString());
                Log.e("compcode : ", session.getUser().getCompany().getCode());

                // The body is a JSON object with the keys "procode" and "compcode", the second
                // taken from the logged-in user's company.
                param.addProperty("procode",searchInput.getText().toString());
                param.addProperty("compcode",session.getUser().getCompany().getCode());

                String params = param.toString();

                try {
                    // The JSON text is encoded as UTF-8; if that encoding is unsupported, the
                    // error is logged and the body is null.
                    return params == null ? null : params.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", params, "utf-8");
                    return null;
                }
            }


        };

        // The tag groups this request with others carrying "APPB2D", so the whole group can be
        // cancelled together through the queue.
        request.setTag("APPB2D");

        // The request is added to the queue kept by RequestSingleton, and the call returns at once
        // without waiting for the response.
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

}
