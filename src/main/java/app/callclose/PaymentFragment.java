/*
 * Collects a card payment, or sends a payment link, for either the user's own company or a
 * customer picked from a server search, all inside one Android fragment. onCreateView binds the
 * form and wires the radio groups, buttons and text watchers. The watchers mask the card fields,
 * mirror them onto a card preview and, once sixteen digits are typed, fetch the card's installment
 * options. submitPayment validates the form and opens an approval dialog whose approval calls
 * sendPayment, which either opens the returned 3D Secure HTML in a web view dialog or goes
 * straight to showPaymentResult. Every server call is a Volley POST with a JSON body, and its
 * reply is parsed through Gson into a GeneralResponse. The fields companyId, customerName,
 * customerCode, orderDocId, paymentType, cardInfo and installmentIndex carry the current selection
 * between these calls.
 */
package app.callclose;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.listeners.ItemSelectListener;

import app.print.CompanyAdapter;
import app.print.OrderAdapter;

import app.ui.MaskTextWatcher;
import app.ui.MaskTextWatcher2;

import app.util.NetworkUtils;
import app.session.SessionManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import im.delight.android.webview.AdvancedWebView;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import valvotec.b2d.R;
import valvotec.model.CardInfo;
import valvotec.model.Company;
import valvotec.model.GeneralResponse;
import valvotec.model.Order;
import valvotec.model.PaymentResponse;
import valvotec.model.PaymentResult;
import valvotec.model.RequestSingleton;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;

/**
 * Needs a host activity with a support fragment manager, because its transactions replace
 * android.R.id.content and R.id.frame_container in that activity.
 */
public class PaymentFragment extends Fragment {

    /**
     * The TextView fields mirror the inputs on a card preview or summarize the chosen customer and
     * order; the EditText fields are the inputs that watchers and listeners read and rewrite.
     */
    private TextView cardNumberText, expireText, cvvText, nameText, codeText, addressText, orderDocText, orderDateText, orderDescText, orderAmountText, companyNameText;
    private EditText cardNumberEdit, expireEdit, cvvEdit, nameEdit, descriptionEdit, amountEdit, amountDecimalEdit, mailEdit, smsEdit;
    private LinearLayout installmentLayout, selectCustomerLayout, orderCheckboxLayout, orderLayout, paymentLayout, linkLayout, emailLayout, smsLayout, installmentMenuLayout;
    private Button sendPaymentButton, sendPayoutMailButton, sendPayoutSmsButton;
    private Spinner installmentSpinner;
    private CardView addressCard;
    private View rootView;
    private ImageButton scanButton;
    private RadioButton myPaymentRadio, orderPaymentRadio, linkRadio, paymentRadio, emailRadio, smsRadio;
    private RadioGroup accountGroup, paymentMethodGroup, sendTypeGroup;
    private CheckBox orderCheckBox;
    private SessionManager session;
    /**
     * Both lists are created once in onCreate and handed by reference to the adapters, and replies
     * clear and refill them in place. An adapter therefore sees the new rows once
     * notifyDataSetChanged is called on it.
     */
    private List<Company> companies;
    private List<Order> orders;
    /**
     * customerCode, customerName and companyId describe the party being paid for: the session
     * company when paymentType is "0", or the customer confirmed by checkCustomer when it is "1".
     * orderDocId is the optional chosen order and is sent as an empty docId while null.
     */
    private String customerCode = null, customerName = null, orderDocId = null, paymentType = "0";
    /**
     * A null companyId means no party is chosen; submitPayment, confirmPayoutMail and
     * showOrderDialog then stop with a toast.
     */
    String companyId = null;
    private CompanyAdapter companyAdapter;
    private OrderAdapter orderAdapter;
    /**
     * Cleared at the start of every lookup, so submitPayment refuses to go on while a lookup is in
     * flight or after it failed. sendPayment reads its card organization.
     */
    private CardInfo cardInfo = null;
    /**
     * Request code passed to startActivityForResult for the scanner; onActivityResult compares
     * against it to tell a scan result from any other result.
     */
    private final int scanRequestCode = 1099;
    /**
     * Zero-based spinner position of the chosen installment option. sendPayment and createReceipt
     * map it the same way before sending.
     */
    private int installmentIndex = 0;
    private ImageButton pasteButton, pasteSmsButton;
    /**
     * Built in onCreate with a fixed date pattern and used to parse every reply; GsonHolder keeps
     * a separate default instance that only serializes results.
     */
    Gson gson;

    /**
     * Asks the server whether the picked company has an accounting account before it becomes the
     * customer. A reply with no error and a message other than "-1" copies the company's id, code,
     * name and address into the fields and the summary. Any other parsed reply shows a toast and
     * clears the selection. Either way any chosen order is dropped and the order checkbox is
     * unchecked.
     */
    private void checkCustomer(Company company) {
        Request<String> request = new StringRequest(Request.Method.POST, "https://payments.example/b2dresources/mobile/checkcustomer",
                new Response.Listener<String>() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onResponse(String response) {
                        if (getActivity() != null) {
                            GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                            // A message of "-1" counts as no account, even when the error flag is
                            // false.
                            if (!generalResponse.getHasError() && !generalResponse.getMessage().equals("-1")) {
                                orderDocId = null;
                                setViewVisible(addressCard, 1);
                                customerCode = company.getCode();
                                customerName = company.getName();
                                companyId = company.getId();
                                companyNameText.setText(company.getName());
                                codeText.setText(company.getCode());
                                addressText.setText(company.getAddress());
                                // The order checkbox appears only once a customer is confirmed,
                                // because showOrderDialog needs companyId.
                                orderCheckboxLayout.setVisibility(View.VISIBLE);
                            } else {
                                Toast.makeText(getActivity(), "Seçmiş olduğunuz müşteriye ait herhangi bir muhasebe hesabı tanımlı değildir!", Toast.LENGTH_SHORT).show();
                                setViewVisible(addressCard, 0);
                                customerCode = null;
                                customerName = null;
                                companyId = null;
                                orderDocId = null;
                                companyNameText.setText(null);
                                codeText.setText(null);
                                addressText.setText(null);
                                orderCheckboxLayout.setVisibility(View.GONE);
                            }
                            orderLayout.setVisibility(View.GONE);
                            orderCheckBox.setText("Sipariş Seç (Opsiyonel)");
                            // When the box was checked, unchecking it fires the checkbox listener
                            // set in onCreateView, which also resets the amount fields and the
                            // description.
                            orderCheckBox.setChecked(false);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The address card is hidden on every request failure, while the customer fields
                // keep whatever they held before.
                setViewVisible(addressCard, 0);
                if (getActivity() != null) {
                    // A null networkResponse means no HTTP reply arrived, for example on a timeout
                    // or with no connection, so there is no status code to switch on.
                    if (error.networkResponse == null) {
                        Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    switch (error.networkResponse.statusCode) {
                        case 500:
                            Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                            Log.i("Splash", "Sunucu Erişim Hatası");
                            break;
                        case 400:
                            Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                            Log.i("Splash", "Hatalı İstek");
                            break;
                        default:

                    }
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // Each request here builds its JsonObject inside getBody, which the queue calls
                // when it sends the request, so the body holds field values as they are at send
                // time. This body carries only the company id under fnmId.
                JsonObject body = new JsonObject();
                body.addProperty("fnmId", company.getId());
                String requestBody = body.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        request.setTag(VolleyLog.TAG);
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Returns the form to its starting state after a finished payment, mail or SMS: the card
     * inputs and preview are cleared, the amount is set to 0,00, the installment goes to position
     * 0, and any order or customer is dropped. It ends by selecting own-company mode, so companyId
     * and the customer fields are refilled from the session instead of staying null.
     */
    private void resetForm() {
        cardNumberText.setText("");
        expireText.setText("");
        cvvText.setText("");
        nameText.setText("");
        cvvEdit.setText("");
        expireEdit.setText("");
        cardNumberEdit.setText("");
        nameEdit.setText("");
        // Setting "0" runs the amount watcher, and formatAmount("0") returns "0" unchanged.
        amountEdit.setText("0");
        amountDecimalEdit.setText("00");
        descriptionEdit.setText("");
        installmentIndex = 0;
        installmentSpinner.setSelection(0);
        addressCard.setVisibility(View.GONE);
        orderLayout.setVisibility(View.GONE);
        orderCheckBox.setText("Sipariş Seç (Opsiyonel)");
        customerName = null;
        customerCode = null;
        companyId = null;
        orderDocId = null;
        addressText.setText("");
        setViewVisible(addressCard, 0);
        selectMyPayment();
        // When the order-payment radio was checked, checking this one fires onAccountTypeChanged,
        // so selectMyPayment runs a second time and sets the same values again.
        myPaymentRadio.setChecked(true);
    }

    @SuppressLint("NewApi")
    private CharSequence readClipText(Context context, ClipData.Item item) {
        CharSequence text = item.getText();
        if (text != null) {
            return text;
        } else {
            Uri uri = item.getUri();
            if (uri != null) {
                FileInputStream stream = null;
                try {
                    // openTypedAssetFileDescriptor asks the content provider for a text form of
                    // the URI. FileNotFoundException means none is offered, and the method then
                    // falls through to return the URI string.
                    AssetFileDescriptor descriptor = context.getContentResolver().openTypedAssetFileDescriptor(uri, "text/*", null);
                    stream = descriptor.createInputStream();
                    InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
                    StringBuilder builder = new StringBuilder(128);
                    // The 8 KB buffer is filled and appended repeatedly until read returns a count
                    // of zero or less at the end of the stream.
                    char[] buffer = new char[8192];
                    int length;
                    while ((length = reader.read(buffer)) > 0) {
                        builder.append(buffer, 0, length);
                    }
                    return builder.toString();
                } catch (FileNotFoundException ignored) {
                } catch (IOException e) {
                    Log.w("ClippedData", "Failure loading text", e);
                    return e.toString();
                } finally {
                    // The finally block closes the stream on every path, including the return from
                    // inside the try.
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
                // Reached only after FileNotFoundException, so a URI with no text form is pasted
                // as the URI string itself.
                return uri.toString();
            } else {
                Intent intent = item.getIntent();
                if (intent != null) {
                    return intent.toUri(Intent.URI_INTENT_SCHEME);
                } else {
                    return "";
                }
            }
        }
    }

    /**
     * Fetches the customer list for the session company and user, filtered by the given text. It
     * then shows mainLayout and hides loadingLayout of the dialog that called it. The type and
     * fnmId fields go out empty for this search.
     */
    private void loadCompanies(String filter, RelativeLayout mainLayout, RelativeLayout loadingLayout) {
        // Each reply replaces the whole list, so overlapping searches do not add up. A failed reply
        // leaves the rows of the last one.
        Request<String> request = new StringRequest(Request.Method.POST, "https://payments.example/b2dresources/mobile/opportunitycustresp",
                new Response.Listener<String>() {
                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onResponse(String response) {
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                        if (!generalResponse.getHasError()) {
                            Type arrayType = new TypeToken<List<Company>>() {
                            }.getType();
                            // The data field holds the company array. It is deserialized through a
                            // TypeToken because the generic element type is erased at runtime.
                            ArrayList<Company> companyDetails = gson.fromJson(generalResponse.getData(), arrayType);
                            companies.clear();
                            companies.addAll(companyDetails);
                            companyAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(getActivity(), generalResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        // The loading overlay is lifted after any parsed reply, whether it carried
                        // an error or a list.
                        mainLayout.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    if (error.networkResponse == null) {
                        Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                        mainLayout.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.GONE);
                        return;
                    }
                    switch (error.networkResponse.statusCode) {
                        case 500:
                            Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                            Log.i("Splash", "Sunucu Erişim Hatası");
                            break;
                        case 400:
                            Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                            Log.i("Splash", "Hatalı İstek");
                            break;
                        default:
                            return;
                    }
                    mainLayout.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject body = new JsonObject();
                body.addProperty("companyCode", session.getUser().getCompany().getCode());
                body.addProperty("userId", session.getUser().getUserId());
                body.addProperty("type", "");
                body.addProperty("fnmId", "");
                body.addProperty("filter", filter);
                String requestBody = body.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        request.setTag("MEPSANB2D");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Groups the integer part of a comma-decimal amount with a dot every three digits and keeps
     * the text after the first comma. For example, "1234567,5" gives "1.234.567,5" and "12345"
     * gives "12.345". A trailing dot on the integer part is dropped and becomes a trailing comma,
     * so "123." gives "123,". The input must not be empty, since its last character is read.
     */
    public static String formatAmount(String amount) {
        // StringTokenizer skips empty tokens, so "12," counts as one token and is copied whole,
        // comma included, while "12,34" splits into "12" and "34". Text after a second comma is
        // dropped: "1,2,3" gives "1,2".
        StringTokenizer strtk = new StringTokenizer(amount, ",");
        int count = strtk.countTokens();
        String intPart = "", afterCommaPart = "", intResult = "";
        if (count > 1) {
            intPart = strtk.nextToken();
            afterCommaPart = strtk.nextToken();
        } else {
            intPart = amount;
        }
        int intPartLenght = intPart.length();
        int i = intPartLenght - 1;
        int j = 0;
        if (intPart.charAt(intPartLenght - 1) == '.') {
            i -= 1;
            intResult = ",";
        }
        while (i >= 0) {
            // j counts digits copied since the last dot, so a dot goes in front of the fourth,
            // seventh and each later third digit counted from the right.
            if (j == 3) {
                intResult = "." + intResult;
                j = 0;
            }
            intResult = intPart.charAt(i) + intResult;
            j++;
            i -= 1;
        }
        if (afterCommaPart.length() > 0) {
            intResult = intResult + "," + afterCommaPart;
        }
        return intResult;
    }

    /**
     * Cuts source into chunks of step characters joined by separator, with none before the first
     * chunk; the last chunk may be shorter. For example, "1234567812345678" with " " and 4 gives
     * "1234 5678 1234 5678", and "12345" gives "1234 5". step must be above zero because it
     * divides the length when sizing the builder.
     */
    private static String insertSeparator(String source, String separator, int step) {
        StringBuilder builder = new StringBuilder(source.length() + separator.length() * (source.length() / step) + 1);
        int index = 0;
        String sep = "";
        while (index < source.length()) {
            builder.append(sep);
            sep = separator;
            builder.append(source.substring(index,
                    Math.min(index + step, source.length())));
            index += step;
        }
        return builder.toString();
    }

    /**
     * Replaces the spinner's options with the installment labels from a card lookup and stores
     * every selected position in installmentIndex. It does nothing once the fragment has no
     * activity, since the adapter needs a context.
     */
    private void setInstallments(ArrayList<String> installments) {
        if (getActivity() == null) {
            return;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, installments);
        installmentSpinner.setAdapter(adapter);
        installmentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                installmentIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
    }

    /**
     * Sends the card prefix with the session company code. A SUCCESS_GET_CARD_INFO reply without
     * error fills the installment spinner and shows its row. Any other parsed reply hides the row
     * and shows an invalid-card toast, and request errors only show a toast. In both failure cases
     * cardInfo stays null.
     */
    private void lookupCardInfo(String bin) {
        // Cleared before sending, so that after the number is edited to another card, the previous
        // card's organization cannot be paid with while this lookup is pending.
        cardInfo = null;
        Request<String> request = new StringRequest(Request.Method.POST, "https://payments.example/b2dresources/mobile/installment",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (getActivity() != null) {
                            GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                            if (!generalResponse.getHasError() && generalResponse.getMessage().equals("SUCCESS_GET_CARD_INFO")) {
                                Type type = new TypeToken<CardInfo>() {
                                }.getType();
                                CardInfo card = gson.fromJson(generalResponse.getData(), type);
                                // The spinner gets one option per element of the reply's
                                // installment list.
                                setInstallments(card.getInstallments());
                                // cardInfo is set only on success; a failed lookup leaves it null.
                                cardInfo = card;
                                installmentLayout.setVisibility(View.VISIBLE);
                            } else {
                                // Geçersiz kart numarası olduğu zaman çalışacak kısım
                                Toast.makeText(getActivity(), "Hatalı Kart Numarası Tekrar Deneyiniz.", Toast.LENGTH_SHORT).show();
                                installmentLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    if (error.networkResponse == null) {
                        Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    switch (error.networkResponse.statusCode) {
                        case 500:
                            Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                            Log.i("Splash", "Sunucu Erişim Hatası");
                            break;
                        case 400:
                            Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                            Log.i("Splash", "Hatalı İstek");
                            break;
                        default:

                    }
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject body = new JsonObject();
                body.addProperty("companyCode", session.getUser().getCompany().getCode());
                // setupTextWatchers passes only the first six digits here, never the full number.
                body.addProperty("cardnumber", bin);
                String requestBody = body.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        request.setTag(VolleyLog.TAG);
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Hands the tapped company to checkCustomer and closes the list at once; the company becomes
     * the customer only when the check replies.
     */
    private void onCompanySelected(Dialog dialog, Object obj) {
        checkCustomer((Company) obj);
        dialog.dismiss();
    }

    /**
     * Starts a filtered load and refreshes the list right away with the rows it already holds; the
     * new rows appear once the reply replaces the shared list.
     */
    private void searchCompanies(EditText edittextCustomerSearch, RelativeLayout mainLayout, RelativeLayout loadingLayout, RecyclerView recyclerViewCustomerList, View v) {
        loadCompanies(edittextCustomerSearch.getText().toString(), mainLayout, loadingLayout);
        recyclerViewCustomerList.getRecycledViewPool().clear();
        companyAdapter.notifyDataSetChanged();
    }

    /**
     * Static package-visible entry points that forward to the private searches of the given
     * fragment instance.
     */
    static void invokeSearchCompanies(PaymentFragment fragment, EditText search, RelativeLayout mainLayout, RelativeLayout loadingLayout, RecyclerView list, View v) {
        fragment.searchCompanies(search, mainLayout, loadingLayout, list, v);
    }

    static void invokeSearchOrders(PaymentFragment fragment, EditText search, RelativeLayout mainLayout, RelativeLayout loadingLayout, RecyclerView list, View v) {
        fragment.searchOrders(search, mainLayout, loadingLayout, list, v);
    }

    /**
     * Closing the customer dialog leaves the current customer selection as it was.
     */
    private static void dismissContactsDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Applies a tapped order. It stores the order id as orderDocId and fills the order summary.
     * When the order has an amount, it puts the converted value into the amount fields and writes
     * a default description. The value is the order amount times its currency value, formatted to
     * two decimals with a Turkish locale so the separator is a comma. For example, amount "1234.5"
     * at value 1 gives "1234,50", and the summary shows "1.234,50₺".
     */
    private void onOrderSelected(Dialog dialog, Object obj) {
        Order order = (Order) obj;
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", new Locale("tr"));
        final String dateStr = sdf.format(order.getDate());
        orderDocId = order.getId();
        orderCheckBox.setText(order.getDocumentSerial() + " - Siparişi Kaldır");
        orderDocText.setText("Sipariş Numarası: " + order.getDocumentSerial());
        orderDescText.setText(order.getDescription());
        orderDateText.setText(dateStr);
        orderLayout.setVisibility(View.VISIBLE);
        try {
            if (order.getAmount() != null) {
                // Double.parseDouble expects a dot decimal in the order amount. A non-numeric
                // amount or a missing currency throws, and the empty catch below swallows it: the
                // summary stays visible and the amount fields keep their old values.
                double other = (Double.parseDouble(order.getAmount())) * (order.getCurrency().getValue());
                String otherStr = String.format(new Locale("tr"), "%.2f", other);
                final String otherP[] = otherStr.split(",");
                double tlModel = (Double.parseDouble(order.getAmount()));
                String tlModelStr = String.format(new Locale("tr"), "%.2f", tlModel);
                final String tlModelP[] = tlModelStr.split(",");
                final String tlModelPInteger = (tlModelP[0] == null) ? "0" : tlModelP[0];
                final String tlModelPDecimal = (tlModelP[1] == null) ? "0" : tlModelP[1];
                final String otherPInteger = (otherP[0] == null) ? "0" : otherP[0];
                final String otherPDecimal = (otherP[1] == null) ? "0" : otherP[1];
                // Setting the integer part runs the amount watcher, which adds the thousands dots,
                // so "3050" shows as "3.050".
                amountEdit.setText(otherPInteger);
                amountDecimalEdit.setText(otherPDecimal);
                if (order.getCurrency().getCode().equals("TRY")) {
                    String a = otherPInteger + "," + otherPDecimal;
                    orderAmountText.setText("Tutar: " + formatAmount(a) + "₺");
                    descriptionEdit.setText(order.getDocumentSerial() + " numaralı siparişe istinaden");
                } else {
                    String b = tlModelPInteger + "," + tlModelPDecimal;
                    String a = otherPInteger + "," + otherPDecimal;
                    // For other currencies both values are shown: amount "100" at value 30.5 shows
                    // "100,00" with the currency code, then "3.050,00₺".
                    orderAmountText.setText("Döviz Tutarı: " + formatAmount(b) + " " + order.getCurrency().getCode() + "\nTutar: " + formatAmount(a) + "₺");
                    descriptionEdit.setText(order.getDocumentSerial() + " numaralı siparişe istinaden");
                }
            }
        } catch (Exception e) {
        }
        // The box is already checked, because checking it opened this dialog, so this call does
        // not fire its listener again.
        orderCheckBox.setChecked(true);
        dialog.dismiss();
    }

    /**
     * Works like searchCompanies, but for the party's orders under the current companyId and
     * paymentType.
     */
    private void searchOrders(EditText edittextCustomerSearch, RelativeLayout mainLayout, RelativeLayout loadingLayout, RecyclerView recyclerViewCustomerList, View v) {
        loadCustomerOrders(edittextCustomerSearch.getText().toString(), companyId, mainLayout, loadingLayout);
        recyclerViewCustomerList.getRecycledViewPool().clear();
        orderAdapter.notifyDataSetChanged();
    }

    /**
     * Closing the order dialog throws away any order choice; unchecking the box fires its
     * listener, which also resets the amounts and the description.
     */
    private void clearOrderSelection(Dialog dialog, View v) {
        orderCheckBox.setText("Sipariş Seç (Opsiyonel)");
        orderLayout.setVisibility(View.GONE);
        orderCheckBox.setChecked(false);
        orderDocId = null;
        dialog.dismiss();
    }

    private static void dismissAdsDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * The installment menu row opens the same dialog that onCreateView schedules 600 ms after
     * creation.
     */
    private void onInstallmentMenuClicked(View v) {
        showAdsDialog();
    }

    /**
     * Maps the checked account radio to a mode; any other id is ignored.
     */
    private void onAccountTypeChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.radioButtonMyPaymentButton) {
            selectMyPayment();
        } else if (checkedId == R.id.radioButtonOrderPaymentButton) {
            selectOrderPayment();
        }
    }

    /**
     * Fills the SMS field from the trimmed clipboard text. Text that starts with "5" is validated
     * as it is. Anything else is first cut to its last ten characters, so "905001112233" becomes
     * "5001112233". Text shorter than ten characters makes substring throw, and the catch turns
     * that into the same invalid-content toast.
     */
    private void pastePhoneNumber(View v) {
        try {
            String phone = readClipboardText(getContext()).trim();
            if (phone.startsWith("5")) {
                if (NetworkUtils.isValidPhoneNumber(phone)) {
                    smsEdit.setText(phone);
                } else {
                    Toast.makeText(getActivity(), "İçerik Uygun Değil!", Toast.LENGTH_SHORT).show();
                }
            } else {
                phone = phone.substring(phone.length() - 10, phone.length());
                if (NetworkUtils.isValidPhoneNumber(phone)) {
                    smsEdit.setText(phone);
                } else {
                    Toast.makeText(getActivity(), "İçerik Uygun Değil!", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "İçerik Uygun Değil!", Toast.LENGTH_SHORT).show();
        }
    }

    private void onScanCardClicked(View view) {
        startCardScan();
    }

    /**
     * The card radio shows the card form and the link radio shows the link form; other ids change
     * nothing.
     */
    private void onPaymentMethodChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.radioButtonPayment) {
            showCardSection();
        } else if (checkedId == R.id.radioButtonLink) {
            showPaymentLinkSection();
        }
    }

    private void onSendTypeChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.radioButtonEmail) {
            showEmailSection();
        } else if (checkedId == R.id.radioButtonSms) {
            showSmsSection();
        }
    }

    private void onPayoutMailClicked(View view) {
        confirmPayoutMail();
    }

    private void onPayoutSmsClicked(View view) {
        confirmPayoutSms();
    }

    private void onSelectCustomerClicked(View view) {
        showCustomerDialog();
    }

    /**
     * Validation and the approval dialog are in submitPayment; nothing is sent until approval
     * there.
     */
    private void onSendPaymentClicked(View view) {
        submitPayment();
    }

    private void pasteMail(View view) {
        mailEdit.setText(readClipboardText(getContext()));
    }

    /**
     * Pastes the clipboard text with every space removed, but only when NetworkUtils accepts it as
     * an email. Anything else, including a failed clipboard read, shows an invalid-content toast.
     */
    private void pasteValidMail(View view) {
        try {
            String mail = readClipboardText(getContext()).trim().replace(" ", "");
            if (NetworkUtils.isValidEmail(mail))
                mailEdit.setText(mail);
            else
                Toast.makeText(getActivity(), "İçerik Uygun Değil!", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(getActivity(), "İçerik Uygun Değil!", Toast.LENGTH_SHORT).show();
        }
    }

    private static void dismissPaymentDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Sends the amount parsed when the dialog opened, not a fresh read of the fields.
     */
    private void onConfirmPayment(double amount, Dialog dialog, View v) {
        sendPayment(amount);
        dialog.dismiss();
    }

    /**
     * Asks the server to mail a payment link for companyId to the given address, with the session
     * user's name, email and id as the sender. A reply without error resets the form, which puts
     * it back in own-company mode.
     */
    private void sendPayoutMail(String mail) {
        Request<String> request = new StringRequest(Request.Method.POST, "https://payments.example/b2dresources/mobile/payoutmail",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (getActivity() != null) {
                            GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                            if (!generalResponse.getHasError()) {
                                Toast.makeText(getContext(), "Ödeme linki email hesabına gönderilmiştir.", Toast.LENGTH_SHORT).show();
                                resetForm();
                            } else {
                                Toast.makeText(getContext(), "Ödeme linki email hesabına gönderilemedi!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    if (error.networkResponse == null) {
                        Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                        switch (error.networkResponse.statusCode) {
                            case 500:
                                Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                                break;
                            case 400:
                                Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                                Log.i("Splash", "Hatalı İstek");
                                break;
                            default:

                        }
                    }
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject body = new JsonObject();
                // getBody reads companyId when the queue sends the request, so a party change
                // between the tap and the send would be the one sent.
                body.addProperty("userName", session.getUser().getUserName());
                body.addProperty("userMail", session.getUser().getEmail());
                body.addProperty("senderId", session.getUser().getUserId());
                body.addProperty("mailAdress", mail);
                body.addProperty("fnmId", companyId);
                String requestBody = body.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        request.setTag(VolleyLog.TAG);
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Same flow as sendPayoutMail but by SMS, sending customerName and companyId with the number.
     */
    private void sendPayoutSms(String sms) {
        Request<String> request = new StringRequest(Request.Method.POST, "https://payments.example/b2dresources/mobile/payoutsms",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (getActivity() != null) {
                            GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                            if (!generalResponse.getHasError()) {
                                Toast.makeText(getActivity(), "Ödeme linki SMS olarak gönderilmiştir!", Toast.LENGTH_SHORT).show();
                                resetForm();
                            } else {
                                Toast.makeText(getActivity(), "Ödeme linki SMS olarak gönderilemedi!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    if (error.networkResponse == null) {
                        Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    switch (error.networkResponse.statusCode) {
                        case 500:
                            Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                            Log.i("Splash", "Sunucu Erişim Hatası");
                            break;
                        case 400:
                            Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                            Log.i("Splash", "Hatalı İstek");
                            break;
                        default:

                    }
                }

            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject body = new JsonObject();
                body.addProperty("userName", session.getUser().getUserName());
                body.addProperty("senderId", session.getUser().getUserId());
                // The ten-digit number goes out with "90" in front: "5001112233" is sent as
                // "905001112233".
                body.addProperty("telefonNumber", "90" + sms);
                body.addProperty("customerName", customerName);
                body.addProperty("fnmId", companyId);

                String requestBody = body.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        request.setTag(VolleyLog.TAG);
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Builds one default Gson lazily on first use and reuses it afterwards. Unlike the fragment's
     * gson field it has no date pattern; showPaymentResult uses it to serialize the result for the
     * next fragment.
     */
    public static class GsonHolder {
        private static Gson gson;

        private static Gson getGson() {
            if (gson == null) {
                gson = new GsonBuilder().create();
            }
            return gson;
        }
    }

    /**
     * Swaps the card form for the link form and recolors the two radios.
     */
    private void showPaymentLinkSection() {
        paymentLayout.setVisibility(View.GONE);
        linkLayout.setVisibility(View.VISIBLE);
        linkRadio.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimaryDark));
        paymentRadio.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary));
    }

    /**
     * Shows the email input and hides the SMS input. The darker color marks the radio whose
     * section is showing.
     */
    private void showEmailSection() {
        emailLayout.setVisibility(View.VISIBLE);
        smsLayout.setVisibility(View.GONE);
        emailRadio.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimaryDark));
        smsRadio.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary));
    }

    private void showSmsSection() {
        emailLayout.setVisibility(View.GONE);
        smsLayout.setVisibility(View.VISIBLE);
        smsRadio.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimaryDark));
        emailRadio.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary));
    }

    /**
     * Own-company mode: paymentType becomes "0", the customer picker is hidden, and companyId,
     * code and name come from the session company. A payment or link can then be sent without a
     * customer check. Unchecking the order box resets the order fields through its listener once
     * that listener has been attached.
     */
    @SuppressLint("SetTextI18n")
    private void selectMyPayment() {
        paymentType = "0";
        selectCustomerLayout.setVisibility(View.GONE);
        addressCard.setVisibility(View.VISIBLE);
        orderCheckboxLayout.setVisibility(View.VISIBLE);
        orderLayout.setVisibility(View.GONE);
        orderCheckBox.setChecked(false);
        myPaymentRadio.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimaryDark));
        orderPaymentRadio.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary));
        companyId = session.getUser().getCompany().getId();
        customerCode = session.getUser().getCompany().getCode();
        customerName = session.getUser().getCompany().getName();
        companyNameText.setText(customerName);
        codeText.setText(customerCode);
        addressText.setText(session.getUser().getCompany().getAddress());
    }

    /**
     * Customer mode: paymentType becomes "1" and the party is cleared until checkCustomer confirms
     * a pick. Meanwhile submitPayment and both link buttons stop with a choose-customer toast.
     */
    @SuppressLint("SetTextI18n")
    private void selectOrderPayment() {
        paymentType = "1";
        selectCustomerLayout.setVisibility(View.VISIBLE);
        addressCard.setVisibility(View.GONE);
        orderLayout.setVisibility(View.GONE);
        orderCheckBox.setChecked(false);
        orderCheckboxLayout.setVisibility(View.GONE);
        orderPaymentRadio.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimaryDark));
        myPaymentRadio.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary));
        companyId = null;
        customerCode = null;
        customerName = null;
    }

    private void showCardSection() {
        paymentLayout.setVisibility(View.VISIBLE);
        linkLayout.setVisibility(View.GONE);
        paymentRadio.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary));
        linkRadio.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimaryDark));
    }

    /**
     * Reads only the first item of the primary clip, through readClipText, and returns an empty
     * string when there is no clip.
     */
    @SuppressLint("NewApi")
    private String readClipboardText(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        if (clip != null) {
            ClipData.Item item = clip.getItemAt(0);
            CharSequence text = readClipText(context, item);
            return text.toString();
        } else {
            return "";
        }
    }

    /**
     * Shows the HTML returned by the payment call in a non-cancelable dialog holding an
     * AdvancedWebView, with the loading layout visible first. A PaymentWebViewClient is built from
     * this fragment, both layouts, the web view, the payment response and the dialog, and receives
     * the page events.
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void show3DSecureDialog(String htmlResponse, PaymentResponse response) {
        if (getActivity() == null) {
            return;
        }
        final Dialog dialog = new Dialog(getActivity());
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_payment_security);
        RelativeLayout mainLayout = (RelativeLayout) dialog.findViewById(R.id.mainLayout);
        RelativeLayout loadingLayout = (RelativeLayout) dialog.findViewById(R.id.loadingLayout);
        final AdvancedWebView webView = (AdvancedWebView) dialog.findViewById(R.id.webView3DSecurity);
        mainLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        PaymentWebViewClient paymentWebViewClient = new PaymentWebViewClient(PaymentFragment.this, mainLayout, loadingLayout,
                webView, response, dialog);
        webView.addJavascriptInterface(new Object() {
        }, "AndroidWebViewResize");
        webView.setWebViewClient(paymentWebViewClient);
        // The HTML is loaded as returned, with JavaScript and DOM storage enabled and images
        // loaded automatically.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        // Wide viewport with overview mode fits the page to the dialog width, and the initial
        // scale of 140 percent then zooms it in.
        webView.setInitialScale(140);
        // With mixed content off, the web view loads no http resources inside an https page.
        webView.setMixedContentAllowed(false);
        webView.loadHtml(htmlResponse);

        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back first walks the web view's history. At the first page it dismisses the
                // dialog and returns false, so the key event goes on.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                        return true;
                    } else {
                        dialog.dismiss();
                    }
                }
                return false;
            }
        });

        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
    }

    /**
     * Checks the mail field in order: not empty, a valid address, then a chosen party. The first
     * failure gets a field error or a toast. Only then does it ask for confirmation, and the
     * address sent is read again when Yes is tapped.
     */
    private void confirmPayoutMail() {
        if (getActivity() == null) {
            return;
        }
        if (mailEdit.getText() != null && !TextUtils.isEmpty(mailEdit.getText().toString().trim())) {
            if (NetworkUtils.isValidEmail(mailEdit.getText().toString().trim())) {
                if (companyId == null) {
                    Toast.makeText(getContext(), "Müşteri Seçiniz!", Toast.LENGTH_SHORT).show();
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Mail Gönderme Onayı");
                builder.setMessage("Seçilen kişiye mail göndermek istediğinize emin misiniz?");
                builder.setCancelable(false).setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendPayoutMail(mailEdit.getText().toString().trim());
                    }
                }).setNegativeButton("Vazgeç", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.create().show();
            } else {
                mailEdit.setError("Lütfen geçerli mail adresi giriniz!");
            }
        } else {
            mailEdit.setError("Lütfen mail adresi giriniz!");
        }
    }

    /**
     * Makes the same checks for SMS, except that the party check uses customerCode instead of
     * companyId. The mask's spaces are removed before sending, so "500 111 2233" goes out as
     * "5001112233".
     */
    private void confirmPayoutSms() {
        if (getActivity() == null) {
            return;
        }
        if (smsEdit.getText() != null && !TextUtils.isEmpty(smsEdit.getText().toString().trim())) {
            if (NetworkUtils.isValidPhoneNumber(smsEdit.getText().toString().trim())) {
                if (customerCode == null) {
                    Toast.makeText(getActivity(), "Müşteri Seçiniz!", Toast.LENGTH_SHORT).show();
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Sms Gönderme Onayı");
                builder.setMessage("Seçilen kişiye SMS göndermek istediğinize emin misiniz?");
                builder.setCancelable(false).setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendPayoutSms(smsEdit.getText().toString().trim().replace(" ", ""));
                    }
                }).setNegativeButton("Vazgeç", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.create().show();
            } else {
                smsEdit.setError("Lütfen Geçerli Telefon Numarası Giriniz!");
            }
        } else {
            smsEdit.setError("Lütfen Telefon Numarası Giriniz!");
        }
    }

    /**
     * Opens CardIOActivity with its options set through intent extras, expiry reading among them.
     * The result arrives in onActivityResult under scanRequestCode.
     */
    private void startCardScan() {
        if (getActivity() == null) {
            return;
        }
        Intent scanIntent = new Intent(getContext(), CardIOActivity.class);
        scanIntent.putExtra("io.card.payment.requireExpiry", true);
        scanIntent.putExtra("io.card.payment.scanExpiry", true);
        scanIntent.putExtra("io.card.payment.useCardIOLogo", true);
        scanIntent.putExtra("io.card.payment.intentSenderIsPayPal", true);
        scanIntent.putExtra("io.card.payment.suppressManual", true);
        scanIntent.putExtra("io.card.payment.scanResult", true);
        scanIntent.putExtra("io.card.payment.suppressConfirmation", true);
        scanIntent.putExtra("io.card.payment.guideColor", ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        startActivityForResult(scanIntent, scanRequestCode);
    }

    /**
     * Builds the amount from the two amount fields. It then checks the card, expiry, name, amount,
     * description and party in that order, with a toast for the first failure. Then it hides the
     * keyboard and opens an approval dialog. Nothing is sent here; approval calls
     * onConfirmPayment.
     */
    @SuppressLint("SetTextI18n")
    private void submitPayment() {
        if (getActivity() == null) {
            return;
        }
        try {
            // The thousands dots are stripped and the decimal field is appended after a dot, so
            // "1.234" and "50" give 1234.5. Text that does not parse throws NumberFormatException,
            // which is caught at the end.
            final double amount = Double.parseDouble(amountEdit.getText().toString().replace(".", "") + "." + amountDecimalEdit.getText().toString());
            // The lengths match the masks. 19 is sixteen digits plus the three spaces from "####
            // #### #### ####", and 5 is "MM/YY" with the slash the expiry watcher inserts. The
            // name check reads the edit field, not the preview with its placeholder. The card's
            // lookup must have succeeded. Zero and negative amounts are rejected here.
            if (cardNumberEdit.getText().length() == 19 && cardInfo != null && expireEdit.getText().length() == 5 && cvvEdit.getText().length() == 3 && nameEdit.getText().toString().trim().length() >= 6 && !(amount <= 0)) {
                // The value before the slash is checked against the range 0 to 12; the two year
                // digits are not read here.
                if (Integer.parseInt(expireEdit.getText().toString().split("/")[0]) <= 12 && Integer.parseInt(expireEdit.getText().toString().split("/")[0]) >= 0) {
                    // The description needs at least four characters, spaces included.
                    if (descriptionEdit.getText().length() >= 4) {
                        if (companyId != null) {
                            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            // The keyboard is hidden through the fragment root's window token
                            // before the approval dialog covers the form.
                            inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                            final Dialog dialog = new Dialog(getActivity());
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_payment_approvel);
                            // The dialog can be cancelled by Back or an outside tap, which sends
                            // nothing.
                            dialog.setCancelable(true);
                            Button cancelButton = (Button) dialog.findViewById(R.id.cancel_button);
                            Button approvalButton = (Button) dialog.findViewById(R.id.approval_button);
                            TextView amountTextView = (TextView) dialog.findViewById(R.id.amountTextview);
                            TextView companyNameTextView = (TextView) dialog.findViewById(R.id.companyName);
                            // String.valueOf drops trailing zeros, so 1234.5 shows as "1234,5₺"
                            // and 100.0 as "100,0₺".
                            amountTextView.setText(String.valueOf(amount).replace(".", ",") + "₺");
                            companyNameTextView.setText(customerName + "\nmüşterisi adına " + String.valueOf(amount).replace(".", ",") + "₺ tutarı tahsilat olarak alınacaktır.");
                            cancelButton.setOnClickListener(view -> dismissPaymentDialog(dialog, view));
                            approvalButton.setOnClickListener(view -> onConfirmPayment(amount, dialog, view));
                            dialog.show();
                            dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
                        } else {
                            Toast.makeText(getContext(), "Müşteri Seçiniz", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getContext(), "Açıklama alanını doldurunuz.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), "Geçerlilik tarihini kontrol ediniz.", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getContext(), "Girilen değerleri kontrol ediniz.", Toast.LENGTH_SHORT).show();
            }
        } catch (NumberFormatException ex) {
            Toast.makeText(getContext(), "Tutar Alınını Kontrol Ediniz", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Attaches the input masks, the mirrors that keep the card preview equal to each field, and
     * the listeners that normalize the amount fields. Several watchers call setText on their own
     * field, and each such call re-enters every watcher on that field.
     */
    private void setupTextWatchers() {
        // Kart numarası için maske ve formatlama
        cardNumberEdit.addTextChangedListener(new MaskTextWatcher("#### #### #### ####"));
        // This watcher runs after the mask watcher added above, because a TextView calls its
        // watchers in the order they were added.
        cardNumberEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Taramada gelen 16 haneli numaranın boşluklu veya boşluksuz olma ihtimaline karşı 16 haneli olduğu zaman boşluklu halini yapıyor.
                if (count == 16 && !s.toString().contains(" ")) {
                    // count is the number of characters just inserted, so this catches sixteen
                    // digits arriving in one change: "1234567812345678" becomes "1234 5678 1234
                    // 5678".
                    String text = insertSeparator(s.toString().trim(), " ", 4);
                    cardNumberEdit.setText(text);
                    cardNumberText.setText(text);
                }

                // When the field is empty, the preview shows the starred placeholder; otherwise it
                // shows the field's text as typed.
                if (s.toString().trim().length() == 0) {
                    cardNumberText.setText("**** **** **** ****");
                } else {
                    if (count == 16 && !s.toString().contains(" ")) {
                        cardNumberText.setText(insertSeparator(s.toString().trim(), " ", 4));
                    } else {
                        cardNumberText.setText(s.toString());
                    }
                }

                // kart sayısı 16 hane olduktan sonra 6 haneli bin numarası api ye gönderilmiş oluyor, api taksit sayılarının arraylistini döndürüyor, dönen listenin sayısı bizim için önemli bu sebeple gelen listenin boyutu kadar taksit spinnerini dolduruyoruz. Eğer sayı 16 hane değilse taksit menüsü gizleniyor.
                if (s.toString().replace(" ", "").length() == 16) {
                    // The lookup runs whenever a change leaves sixteen digits, including the
                    // re-entry caused by the setText above. The row is shown before the reply, and
                    // a failed reply hides it again.
                    lookupCardInfo(cardNumberEdit.getText().toString().replace(" ", "").substring(0, 6));
                    installmentLayout.setVisibility(View.VISIBLE);
                } else {
                    installmentLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Kart Geçerlik için maske ve formatlama
        expireEdit.addTextChangedListener(new TextWatcher() {
            // Holds the text after the last change so a deleted slash is not put back: at "12/", a
            // backspace leaves "12" while previousText ends in "/", so no slash is appended.
            String previousText = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The switch below has no case for length 0, so this branch alone resets the
                // preview when the field is emptied.
                if (s.toString().trim().length() == 0) {
                    expireText.setText("AA/YY");
                }
                // Typing the second month digit appends the slash, so "1" then "12" becomes "12/".
                // The setText re-enters this watcher with three characters.
                if (s.toString().length() == 2 && !previousText.endsWith("/")) {
                    expireEdit.setText(expireEdit.getText().toString() + "/");
                } else if (s.length() == 3 && !(expireEdit.getText().toString().substring(2, 3)).equals("/")) {
                    expireEdit.setText(expireEdit.getText().toString().substring(0, 2) + "/" + expireEdit.getText().toString().substring(2, 3));
                }

                // After any rewrite the cursor goes to the end, so typing continues after the
                // slash.
                expireEdit.setSelection(expireEdit.getText().length());
                previousText = expireEdit.getText().toString();

                // The preview pads the typed part with placeholder letters: "1" shows "1A/YY",
                // "12/" shows "12/YY" and "12/3" shows "12/3Y". At length 2 the preview keeps what
                // it showed before.
                switch (expireEdit.getText().length()) {
                    case 1:
                        expireText.setText(expireEdit.getText().toString() + "A/YY");
                        break;
                    case 3:
                        expireText.setText(expireEdit.getText().toString() + "YY");
                        break;
                    case 4:
                        expireText.setText(expireEdit.getText().toString() + "Y");
                        break;
                    case 5:
                        expireText.setText(expireEdit.getText().toString());
                        break;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Kart Cvv'ye için maske ve formatlama
        cvvEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().trim().length() == 0) {
                    cvvText.setText("***");
                } else {
                    cvvText.setText(s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        //Kart Sahibi İsim için maske ve formatlama
        nameEdit.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        nameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().trim().length() == 0) {
                    nameText.setText("Ad Soyad");
                } else {
                    nameText.setText(s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Gaining focus clears a lone "0" so the first digit replaces it; leaving the field empty
        // puts "0" back.
        amountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    if (amountEdit.getText().length() == 1) {
                        if (amountEdit.getText().toString().equals("0")) {
                            amountEdit.setText("");
                        }
                    }
                } else {
                    if (amountEdit.getText().length() == 0) {
                        amountEdit.setText("0");
                    }
                }
            }
        });

        // Tutar için maske ve formatlama
        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // The watcher removes itself while rewriting the text, since setText would
                    // otherwise call afterTextChanged again on its own output. For example,
                    // "12345" becomes "12.345"; typing "6" then gives "12.3456", which is stripped
                    // to "123456" and shown as "123.456".
                    amountEdit.removeTextChangedListener(this);
                    if (!amountEdit.getText().toString().equals("")) {
                        String numberString = amountEdit.getText().toString().replaceAll("\\.", "");
                        amountEdit.setText(formatAmount(numberString));
                        amountEdit.setSelection(amountEdit.getText().toString().length());
                    }
                    // The watcher is re-added on the normal path and in the catch, so the field
                    // keeps formatting after a failure.
                    amountEdit.addTextChangedListener(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    amountEdit.addTextChangedListener(this);
                }
            }
        });

        // Uses the same clear-and-restore rule for the decimal field, with "00" as the default.
        amountDecimalEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    if (amountDecimalEdit.getText().length() == 2) {
                        if (amountDecimalEdit.getText().toString().equals("00")) {
                            amountDecimalEdit.setText("");
                        }
                    }
                } else {
                    if (amountDecimalEdit.getText().length() == 0) {
                        amountDecimalEdit.setText("00");
                    }
                }
            }
        });

        //Sms Gönderme Butonu için maske ve formatlama
        smsEdit.addTextChangedListener(new MaskTextWatcher2(smsEdit, "### ### ####"));
    }

    /**
     * Opens PaymentDialogFragment over the whole activity content, with the payment response as
     * JSON under "response". The transaction goes on the back stack, so Back returns here. Its
     * package visibility lets other classes in this package call it.
     */
    final void showPaymentResult(PaymentResponse response) {
        if (getActivity() == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("response", GsonHolder.getGson().toJson(response));
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        Fragment fragment = new PaymentDialogFragment();
        fragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.replace(android.R.id.content, fragment, "fragpaymentdialog")
                .addToBackStack("fragpaymentdialog").commit();
    }

    /**
     * Fetches the party's orders filtered by text and sends paymentType as type; the reply
     * replaces the shared orders list and lifts the dialog's loading layout.
     */
    private void loadCustomerOrders(String filter, String companyId, RelativeLayout mainLayout, RelativeLayout loadingLayout) {
        Request<String> request = new StringRequest(Request.Method.POST, "https://payments.example/b2dresources/mobile/customerorderlist",
                new Response.Listener<String>() {
                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onResponse(String response) {
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                        if (!generalResponse.getHasError()) {
                            Type listType = new TypeToken<List<Order>>() {
                            }.getType();
                            ArrayList<Order> orderDetails = gson.fromJson(generalResponse.getData(), listType);
                            orders.clear();
                            orders.addAll(orderDetails);
                            orderAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                        }
                        mainLayout.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    if (error.networkResponse == null) {
                        Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                        mainLayout.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.GONE);
                        return;
                    }
                    switch (error.networkResponse.statusCode) {
                        case 500:
                            Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                            Log.i("Splash", "Sunucu Erişim Hatası");
                            break;
                        case 400:
                            Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                            Log.i("Splash", "Hatalı İstek");
                            break;
                        default:
                            return;
                    }
                    mainLayout.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject body = new JsonObject();
                body.addProperty("companyCode", session.getUser().getCompany().getCode());
                body.addProperty("userId", session.getUser().getUserId());
                // This is the companyId parameter, which shadows the field; both callers pass the
                // field's value at the time of the call.
                body.addProperty("fnmId", companyId);
                body.addProperty("type", paymentType);
                body.addProperty("filter", filter);
                String requestBody = body.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        request.setTag("MEPSANB2D");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Any mode other than 1 hides the view with GONE, so 2 or -1 also hide it.
     */
    private void setViewVisible(View view, int mode) {
        //mode 1 view.visible
        //mode 0 view.gone
        int visible;
        if (mode == 1) {
            visible = View.VISIBLE;
        } else {
            visible = View.GONE;
        }
        view.setVisibility(visible);
    }

    /**
     * Asks the server to create a receipt for a finished payment. It sends the order and
     * transaction ids from the payment response together with the card number, name, party,
     * installment and order from the form. A progress dialog stays up until either listener
     * dismisses it. Package visibility lets other classes in this package call it.
     */
    final void createReceipt(PaymentResponse paymentResponse) {
        ProgressDialog progress = ProgressDialog.show(getContext(), "Dekont Olulturuluyor...", "Lütfen Bekleyiniz ...", true);
        Request<String> request = new StringRequest(Request.Method.POST, "https://payments.example/b2dresources/mobile/paymentOperation",
                new Response.Listener<String>() {
                    @SuppressLint("SetJavaScriptEnabled")
                    @Override
                    public void onResponse(String response) {
                        if (getActivity() != null) {
                            GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                            // Only a RECEIPT_CREATED reply without error clears the form.
                            if (!generalResponse.getHasError() && generalResponse.getMessage().equals("RECEIPT_CREATED")) {
                                resetForm();
                            }
                        }
                        // The result screen is shown whether or not the receipt was created, while
                        // the screen is still there. Only a "RECEIPT_CREATED" reply with no error
                        // clears the form. On a request error the result screen is not shown.
                        showPaymentResult(paymentResponse);
                        progress.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    if (error.networkResponse == null) {
                        Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                    } else {
                        switch (error.networkResponse.statusCode) {
                            case 500:
                                Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                                Log.i("Splash", "Sunucu Erişim Hatası");
                                break;
                            case 400:
                                Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                                Log.i("Splash", "Hatalı İstek");
                                break;

                        }
                    }
                }
                progress.dismiss();
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject body = new JsonObject();
                body.addProperty("userid", session.getUser().getUserId());
                // The card number is read from the preview, so it goes out with its spaces.
                // getBody runs when the queue sends the request, before any resetForm from the
                // reply.
                body.addProperty("cardnumber", cardNumberText.getText().toString());
                body.addProperty("namesurname", nameEdit.getText().toString());
                body.addProperty("amount", String.valueOf(paymentResponse.getAmount()));
                body.addProperty("companyid", companyId);
                body.addProperty("orderid", paymentResponse.getOrderid());
                body.addProperty("transId", paymentResponse.getTransId());
                // The receipt sends the installment as the payment request sent it.
                body.addProperty("installment", installmentIndex == 0 ? installmentIndex : installmentIndex + 1);
                body.addProperty("docId", orderDocId != null ? orderDocId : "");
                String requestBody = body.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        // DefaultRetryPolicy(0, 1, 1.0F) sets an initial timeout of 0 ms, at most one retry, and a
        // backoff multiplier of 1.
        request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0F));
        request.setTag(VolleyLog.TAG);
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Posts the card payment and routes the reply. A PaymentResult without error whose message is
     * FORWARD_3D_SECURITY opens its HTML in show3DSecureDialog; every other parsed reply goes to
     * showPaymentResult. A request error only shows a toast. Both listeners dismiss the progress
     * dialog.
     */
    private void sendPayment(double amount) {
        ProgressDialog progress = ProgressDialog.show(getContext(), "Ödeme Yapılıyor", "Lütfen Bekleyiniz ...", true);
        Request<String> request = new StringRequest(Request.Method.POST, "https://payments.example/b2dresources/mobile/payment",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (getActivity() != null) {
                            GeneralResponse res = gson.fromJson(response, GeneralResponse.class);
                            // The payment result sits inside the data of the outer
                            // GeneralResponse, so it is parsed in two steps.
                            PaymentResult result = gson.fromJson(res.getData(), PaymentResult.class);
                            PaymentResponse paymentResponse = result.getPaymentResponse();
                            if (!result.isError() && result.getMessage().equals("FORWARD_3D_SECURITY")) {
                                String htmlResponse = result.getHtmlContent();
                                show3DSecureDialog(htmlResponse, paymentResponse);
                            } else {
                                showPaymentResult(result.getPaymentResponse());
                            }
                        }
                        progress.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                }
                progress.dismiss();
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject body = new JsonObject();
                // Card number, expiry, CVV and name are read from the preview TextViews, which the
                // watchers keep equal to the inputs. The number goes out with its spaces and the
                // expiry as MM/YY with its slash.
                body.addProperty("cardnumber", cardNumberText.getText().toString());
                body.addProperty("valid", expireText.getText().toString());
                body.addProperty("cvv", cvvText.getText().toString());
                body.addProperty("namesurname", nameText.getText().toString());
                body.addProperty("desc", descriptionEdit.getText().toString());
                body.addProperty("amount", String.valueOf(amount));
                // Position 0 is sent as 0 and any other position p as p + 1, so position 1 sends 2
                // and position 3 sends 4.
                body.addProperty("installment", installmentIndex == 0 ? installmentIndex : installmentIndex + 1);
                // cardInfo is set only by a successful lookupCardInfo of this card number, which
                // submitPayment requires.
                body.addProperty("cardOrganization", cardInfo.getCardOrganization());
                body.addProperty("companyid", companyId);
                body.addProperty("userid", session.getUser().getUserId());
                body.addProperty("companycode", session.getUser().getCompany().getCode());
                body.addProperty("docId", orderDocId != null ? orderDocId : "");
                body.addProperty("ipAddress", NetworkUtils.getIpAddress());
                String requestBody = body.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0F));
        request.setTag("MEPSANB2D");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Opens the non-cancelable customer search dialog, shows its loading layout and loads all
     * customers with an empty filter. The search button and each keystroke start filtered loads,
     * and tapping a row goes to onCompanySelected.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void showCustomerDialog() {
        if (getActivity() == null) {
            return;
        }
        final Dialog dialog = new Dialog(getActivity());
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_payment_contacts);
        EditText edittextCustomerSearch = (EditText) dialog.findViewById(R.id.edittextCustomerSearch);
        RecyclerView recyclerViewCustomerList = (RecyclerView) dialog.findViewById(R.id.recyclerViewCustomerList);
        Button dialogCloseButton = (Button) dialog.findViewById(R.id.dialogCloseButton);
        ImageButton personSearchButton = (ImageButton) dialog.findViewById(R.id.personSearchButton);
        RelativeLayout mainLayout = (RelativeLayout) dialog.findViewById(R.id.mainLayout);
        RelativeLayout loadingLayout = (RelativeLayout) dialog.findViewById(R.id.loadingLayout);
        mainLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        loadCompanies("", mainLayout, loadingLayout);
        ItemSelectListener itemSelectListener = (obj) -> onCompanySelected(dialog, obj);
        recyclerViewCustomerList.setLayoutManager(new LinearLayoutManager(dialog.getContext(), LinearLayoutManager.VERTICAL, false));
        // A new CompanyAdapter over the shared list is created on every opening and stored in
        // companyAdapter. loadCompanies notifies that field when its reply arrives, so it must
        // hold this dialog's adapter before then.
        recyclerViewCustomerList.setAdapter(companyAdapter = new CompanyAdapter(companies, getContext(), itemSelectListener));
        recyclerViewCustomerList.getRecycledViewPool().clear();
        companyAdapter.notifyDataSetChanged();
        personSearchButton.setOnClickListener(view -> searchCompanies(edittextCustomerSearch, mainLayout, loadingLayout, recyclerViewCustomerList, view));
        edittextCustomerSearch.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        edittextCustomerSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A search runs on each keystroke, but only while the list is idle and not being
                // scrolled. Each reply replaces the list with its rows.
                if (recyclerViewCustomerList.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    loadCompanies(edittextCustomerSearch.getText().toString(), mainLayout, loadingLayout);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        dialogCloseButton.setOnClickListener(view -> dismissContactsDialog(dialog, view));
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    /**
     * Order counterpart of showCustomerDialog, opened when the order box is checked. It needs
     * companyId; without it a choose-customer toast appears instead. Its close button throws away
     * any order choice through clearOrderSelection.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void showOrderDialog() {
        if (getActivity() == null) {
            return;
        }
        if (companyId != null) {
            final Dialog dialog = new Dialog(getActivity());
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.dialog_payment_customer_order);
            EditText edittextCustomerSearch = (EditText) dialog.findViewById(R.id.edittextCustomerSearch);
            RecyclerView recyclerViewCustomerList = (RecyclerView) dialog.findViewById(R.id.recyclerViewCustomerList);
            Button dialogCloseButton = (Button) dialog.findViewById(R.id.dialogCloseButton);
            ImageButton personSearchButton = (ImageButton) dialog.findViewById(R.id.personSearchButton);
            RelativeLayout mainLayout = (RelativeLayout) dialog.findViewById(R.id.mainLayout);
            RelativeLayout loadingLayout = (RelativeLayout) dialog.findViewById(R.id.loadingLayout);
            mainLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            loadCustomerOrders("", companyId, mainLayout, loadingLayout);
            ItemSelectListener itemSelectListener = (obj) -> onOrderSelected(dialog, obj);
            recyclerViewCustomerList.setLayoutManager(new LinearLayoutManager(dialog.getContext(), LinearLayoutManager.VERTICAL, false));
            recyclerViewCustomerList.setAdapter(orderAdapter = new OrderAdapter(orders, getContext(), itemSelectListener));
            recyclerViewCustomerList.getRecycledViewPool().clear();
            orderAdapter.notifyDataSetChanged();
            personSearchButton.setOnClickListener(view -> searchOrders(edittextCustomerSearch, mainLayout, loadingLayout, recyclerViewCustomerList, view));
            edittextCustomerSearch.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
            edittextCustomerSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (recyclerViewCustomerList.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                        loadCustomerOrders(edittextCustomerSearch.getText().toString(), companyId, mainLayout, loadingLayout);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            dialogCloseButton.setOnClickListener(view -> clearOrderSelection(dialog, view));
            dialog.show();
            dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        } else {
            Toast.makeText(getActivity(), "Müşteri Seçiniz!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the cancelable dialog_payment_ads layout with a close button. It is opened by the
     * startup timer and by the installment menu row.
     */
    private void showAdsDialog() {
        if (getActivity() == null) {
            return;
        }
        final Dialog dialog = new Dialog(getActivity());
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_payment_ads);
        ImageButton dialogCloseButton = (ImageButton) dialog.findViewById(R.id.dialogCloseButton);
        dialogCloseButton.setOnClickListener(view -> dismissAdsDialog(dialog, view));
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    /**
     * Only the payment history item is handled: it replaces frame_container with
     * PaymentListFragment on the back stack. The superclass result is returned for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.menu_payment_history && getActivity() != null) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            Fragment fragment = new PaymentListFragment();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.replace(R.id.frame_container, fragment, "fragpayment").addToBackStack("fragpayment").commit();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * The history item uses a custom action view, which does not route its own clicks to
     * onOptionsItemSelected, so the root view's click listener forwards them.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        final MenuItem alertMenuItem = menu.findItem(R.id.menu_payment_history);
        if (alertMenuItem != null) {
            FrameLayout rootView = (FrameLayout) alertMenuItem.getActionView();
            FrameLayout redCircle = (FrameLayout) rootView.findViewById(R.id.view_alert_red_circle);
            TextView textView = (TextView) rootView.findViewById(R.id.view_alert_count_textview);
            ImageView itemIcon = (ImageView) rootView.findViewById(R.id.itemIcon);
            // The badge circle and count are hidden, and the icon is set, each time the menu is
            // prepared.
            redCircle.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);

            itemIcon.setImageResource(R.drawable.ic_historyselected24);
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionsItemSelected(alertMenuItem);
                }
            });
        }
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles the scanner result. With the scan extra present, a non-null card with a formatted
     * number is written into cardNumberEdit, which runs the card watchers and the installment
     * lookup. A null card shows a retry toast, and a missing extra shows a cancelled-scan toast. A
     * result for any other request code also shows the retry toast.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == scanRequestCode) {
            if ((data != null) && data.hasExtra("io.card.payment.scanResult")) {
                CreditCard scanResult = data.getParcelableExtra("io.card.payment.scanResult");
                if (getActivity() == null) {
                    return;
                }
                if (scanResult != null) {
                    if (scanResult.getFormattedCardNumber() != null) {
                        cardNumberEdit.setText(scanResult.getFormattedCardNumber());
                    }
                } else {
                    if (getActivity() == null) {
                        return;
                    }
                    Toast.makeText(getContext(), "Kart Bilgisi Alınamadı. Lütfen Tekrar Deneyiniz.", Toast.LENGTH_SHORT).show();
                }
            } else {
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getContext(), "Kart Taraması İptal Edildi.", Toast.LENGTH_SHORT).show();
            }
        } else {
            if (getActivity() == null) {
                return;
            }
            Toast.makeText(getContext(), "Kart Bilgisi Alınamadı. Lütfen Tekrar Deneyiniz.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Creates the session, the reply parser and the two shared lists before any view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() == null) {
            return;
        }
        setHasOptionsMenu(true);
        session = new SessionManager(getActivity());
        // Reply dates are parsed with milliseconds and a literal Z at the end.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        companies = new ArrayList<>();
        orders = new ArrayList<>();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.payment_history, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Binds every view, puts the form in own-company, card and email mode, schedules the dialog
     * for 600 ms later and wires the listeners. The mode setters run before the order checkbox
     * listener is attached, so their setChecked(false) resets nothing at startup.
     * setupTextWatchers runs last.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.payment_fragment, container, false);
        setHasOptionsMenu(true);
        getActivity().setTitle("Kredi Kartı İle Ödeme");

        // Nesneleri Bağlama
        cardNumberText = (TextView) rootView.findViewById(R.id.cardnumber);
        expireText = (TextView) rootView.findViewById(R.id.cardexpire);
        cvvText = (TextView) rootView.findViewById(R.id.cardcvv);
        nameText = (TextView) rootView.findViewById(R.id.cardname);
        cardNumberEdit = (EditText) rootView.findViewById(R.id.etCardNumber);
        expireEdit = (EditText) rootView.findViewById(R.id.etExpire);
        cvvEdit = (EditText) rootView.findViewById(R.id.etCVV);
        nameEdit = (EditText) rootView.findViewById(R.id.etName);
        descriptionEdit = rootView.findViewById(R.id.etDesc);
        amountEdit = (EditText) rootView.findViewById(R.id.etCardAmount);
        amountDecimalEdit = (EditText) rootView.findViewById(R.id.etCardAmountDecimal);
        addressText = rootView.findViewById(R.id.tvCustomerAdress);
        codeText = rootView.findViewById(R.id.tvCustomerCode);
        companyNameText = rootView.findViewById(R.id.companyName);
        installmentSpinner = (Spinner) rootView.findViewById(R.id.spinnerInstallement);
        sendPaymentButton = (Button) rootView.findViewById(R.id.sendpayment);
        installmentLayout = (LinearLayout) rootView.findViewById(R.id.installementLayout);
        installmentLayout = (LinearLayout) rootView.findViewById(R.id.installementLayout);
        addressCard = (CardView) rootView.findViewById(R.id.lyt_expand_address);
        orderLayout = (LinearLayout) rootView.findViewById(R.id.orderLayout);
        selectCustomerLayout = (LinearLayout) rootView.findViewById(R.id.selectCustomerButton);
        orderCheckboxLayout = (LinearLayout) rootView.findViewById(R.id.selectCustomerOrderCheckboxLayout);
        orderCheckBox = (CheckBox) rootView.findViewById(R.id.selectCustomerOrderCheckbox);
        scanButton = (ImageButton) rootView.findViewById(R.id.credidcardScan);
        orderDocText = (TextView) rootView.findViewById(R.id.orderDocId);
        orderDateText = (TextView) rootView.findViewById(R.id.orderDate);
        orderDescText = (TextView) rootView.findViewById(R.id.orderDesc);
        orderAmountText = (TextView) rootView.findViewById(R.id.orderAmount);
        mailEdit = (EditText) rootView.findViewById(R.id.edittextSendMail);
        smsEdit = (EditText) rootView.findViewById(R.id.edittextSendSms);
        accountGroup = (RadioGroup) rootView.findViewById(R.id.radionGrupAccount);
        paymentMethodGroup = (RadioGroup) rootView.findViewById(R.id.radionGrupPaymentMethod);
        sendTypeGroup = (RadioGroup) rootView.findViewById(R.id.radionSendGrup);
        myPaymentRadio = (RadioButton) rootView.findViewById(R.id.radioButtonMyPaymentButton);
        orderPaymentRadio = (RadioButton) rootView.findViewById(R.id.radioButtonOrderPaymentButton);
        linkRadio = (RadioButton) rootView.findViewById(R.id.radioButtonLink);
        paymentRadio = (RadioButton) rootView.findViewById(R.id.radioButtonPayment);
        emailRadio = (RadioButton) rootView.findViewById(R.id.radioButtonEmail);
        smsRadio = (RadioButton) rootView.findViewById(R.id.radioButtonSms);
        paymentLayout = (LinearLayout) rootView.findViewById(R.id.layoutPayment);
        linkLayout = (LinearLayout) rootView.findViewById(R.id.layoutLink);
        emailLayout = (LinearLayout) rootView.findViewById(R.id.layoutLinkEmail);
        smsLayout = (LinearLayout) rootView.findViewById(R.id.layoutLinkSms);
        sendPayoutMailButton = (Button) rootView.findViewById(R.id.sendPayoutMail);
        sendPayoutSmsButton = (Button) rootView.findViewById(R.id.sendPayoutSms);
        sendPaymentButton = (Button) rootView.findViewById(R.id.sendpayment);
        pasteSmsButton = (ImageButton) rootView.findViewById(R.id.pasteSmsButton);
        pasteButton = (ImageButton) rootView.findViewById(R.id.pasteButton);
        installmentMenuLayout = (LinearLayout) rootView.findViewById(R.id.installementLayoutMenuButton);

        //Sayfa Açılışında Başlangıç Şeyler
        installmentLayout.setVisibility(View.GONE);
        addressCard.setVisibility(View.GONE);
        selectCustomerLayout.setVisibility(View.GONE);
        orderCheckboxLayout.setVisibility(View.GONE);
        orderLayout.setVisibility(View.GONE);
        selectMyPayment();
        showCardSection();
        showEmailSection();

        //Reklam Menüsünü açıyor.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showAdsDialog();
            }
        }, 600);

        //TaksitMenuButonu
        installmentMenuLayout.setOnClickListener(view -> onInstallmentMenuClicked(view));

        //Radio Buttonların Click Listener olayları
        accountGroup.setOnCheckedChangeListener((group, checkedId) -> onAccountTypeChanged(group, checkedId));
        paymentMethodGroup.setOnCheckedChangeListener((group, checkedId) -> onPaymentMethodChanged(group, checkedId));
        sendTypeGroup.setOnCheckedChangeListener((group, checkedId) -> onSendTypeChanged(group, checkedId));

        //Butonların OnClick işlemleri
        sendPayoutMailButton.setOnClickListener(view -> onPayoutMailClicked(view));
        sendPayoutSmsButton.setOnClickListener(view -> onPayoutSmsClicked(view));
        selectCustomerLayout.setOnClickListener(view -> onSelectCustomerClicked(view));
        // Checking opens the order picker. Unchecking drops the order, resets the amount to 0 and
        // 00, and clears the order summary and the description.
        orderCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                if (b) {
                    showOrderDialog();
                } else {
                    orderDocId = null;
                    orderCheckBox.setText("Sipariş Seç (Opsiyonel)");
                    amountEdit.setText("0");
                    amountDecimalEdit.setText("00");
                    orderDocText.setText(null);
                    orderDescText.setText(null);
                    orderDateText.setText(null);
                    descriptionEdit.setText(null);
                    orderLayout.setVisibility(View.GONE);
                }
            }
        });

        sendPaymentButton.setOnClickListener(view -> onSendPaymentClicked(view));
        pasteButton.setOnClickListener(view -> pasteMail(view));
        pasteButton.setOnClickListener(view -> pasteValidMail(view));
        pasteSmsButton.setOnClickListener(view -> pastePhoneNumber(view));
        scanButton.setOnClickListener(view -> onScanCardClicked(view));

        setupTextWatchers();

        return rootView;

    }

}
