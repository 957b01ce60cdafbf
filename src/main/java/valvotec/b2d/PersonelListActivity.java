/*
 * Lists the staff of one category for a call, fetched again each time the screen starts, and hands
 * a choice back to the activity that started it through setResult. The "assignOrHelper" extra
 * picks the mode. In mode "1", tapping a person opens a confirmation dialog with a vehicle
 * spinner, then a date picker, then a time picker, and only the time callback returns the
 * assignee, vehicle and target date. In any other mode the transfer button returns every person
 * whose helper flag is set, as a JSON list. personels is shared with PersonelAdapter, so responses
 * change it in place and then notify the adapter, and every network response posts hideSpinnerTask
 * to hide the loading overlay.
 */
package valvotec.b2d;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.listeners.CallClickListener;
import app.listeners.ImageLoader;

import valvotec.model.DocumentResponse;
import valvotec.model.General;
import valvotec.model.GeneralResponse;
import valvotec.model.Personel;
import valvotec.model.Product;
import valvotec.model.RequestSingleton;

import com.google.gson.reflect.TypeToken;

import app.session.SessionManager;

import com.android.volley.toolbox.StringRequest;

import app.ui.DocumentRequest;
import app.ui.PersonelAdapter;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

public class PersonelListActivity extends AppCompatActivity {

    /**
     * Backing list given to PersonelAdapter; it is only cleared and refilled, never reassigned, so
     * the adapter always reads the same instance.
     */
    private List<Personel> personels;
    private PersonelAdapter personelAdapter;
    private RelativeLayout spinHolder;
    private CardView spinKit;
    private Handler handler;
    private Runnable hideSpinnerTask;
    private Gson gson;
    private String categoryId;
    /**
     * Recreated at each tap from the current moment; the date callback sets its day and the time
     * callback sets hour and minute before it is formatted.
     */
    private Calendar targetCalendar;
    private DatePickerDialog datePickerDialog;
    private TimePickerDialog timePickerDialog;
    private Spinner vehicleSpinner;
    /**
     * Backs spinnerAdapter; both are recreated for every confirmation dialog, and loadVehicleList
     * fills whichever list is current when its response arrives.
     */
    private List<General> dialogItems;
    private ArrayAdapter<General> spinnerAdapter;
    private String assignMode;
    private List<General> selectedHelpers;
    /**
     * Starts empty and is overwritten by the positive button just before the date picker opens, so
     * the time callback sends the vehicle chosen in that dialog.
     */
    private String vehicleId="";
    private String callId=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitiy_personel_list);

        Intent intent = getIntent();
        AppCompatButton btnTransfer=findViewById(R.id.btnTransfer);

        // These extras must be supplied by the caller; assignMode in particular must be non-null,
        // because equals is called on it right below.
        callId=intent.getStringExtra("callId");
        categoryId = intent.getStringExtra("kategoriId");
        assignMode = intent.getStringExtra("assignOrHelper");
        String title = intent.getStringExtra("kategoriName");

        // "1": the call is assigned to one person; otherwise helpers are picked
        if (assignMode.equals("1")) {

            setTitle(title + " Yetkilileri");
            btnTransfer.setVisibility(View.GONE);
        } else {
            btnTransfer.setVisibility(View.VISIBLE);
            setTitle(title + " Yardımcıları");

        }
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        personels = new ArrayList<>();
        selectedHelpers=new ArrayList<>();
        // The date pattern lets Gson parse timestamps with milliseconds and a literal Z; the same
        // instance also serializes the helper list returned by the transfer button.
        gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                .create();
        // The adapter gets the shared list, the tap listener, the image loader and the mode, so
        // both modes use the same rows and listeners.
        personelAdapter = new PersonelAdapter(personels, assignListener, imageLoader, assignMode);

        RecyclerView personelList = findViewById(R.id.personel_list);
        spinKit = findViewById(R.id.spin_kit);
        spinHolder = findViewById(R.id.spin_holder);
        personelList.setLayoutManager(new LinearLayoutManager(this));
        personelList.setAdapter(personelAdapter);


        // Created on the main thread in onCreate, so hideSpinnerTask later runs on the UI thread
        // and may touch the views.
        handler = new Handler();

        hideSpinnerTask = new Runnable() {
            @Override
            public void run() {
                spinKit.setVisibility(View.INVISIBLE);
                spinHolder.setVisibility(View.INVISIBLE);
            }
        };

        btnTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only people whose helper flag is set are collected; with five rows and two
                // flagged, the JSON array holds two entries, each holding the id, "name surname"
                // and an empty third value.
                for (Personel personel:personels){
                    if (personel.isHelperPerson()){
                        selectedHelpers.add(new General(personel.getId(),personel.getName()+ " "+ personel.getSurname(),""));
                    }

                }
                // The result intent carries only the JSON extra, and RESULT_OK tells the caller to
                // read it.
                Intent intent = new Intent();
                intent.putExtra("helperPersonList",gson.toJson(selectedHelpers));
                setResult(RESULT_OK, intent);
                finish();

            }
        });



    }

    /**
     * Acts only in mode "1"; in other modes a tap does nothing here. A null object is what the
     * adapter passes for a person who may not take the call, and that case only shows a toast.
     */
    private CallClickListener assignListener = new CallClickListener() {
        @Override
        public void onClick(Object object) {

            if (assignMode.equals("1")) {

                if(object!=null) {
                    // These three values seed the date picker, so it opens on today.
                    targetCalendar = Calendar.getInstance();
                    int yearNow = Calendar.getInstance().get(Calendar.YEAR);
                    int monthNow = Calendar.getInstance().get(Calendar.MONTH);
                    int dayNow = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

                    Personel personel=(Personel) object;

                    // Built before the dialog but shown only from the date callback, so a time can
                    // be picked only after a date. It opens at 00:00, in 24-hour form if the
                    // device uses it.
                    timePickerDialog = new TimePickerDialog(PersonelListActivity.this, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            targetCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            targetCalendar.set(Calendar.MINUTE, minute);
                            // Pattern day/month/year hour:minute; the picker's zero-based month is
                            // stored as is, so month index 2 prints as "03".
                            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
                            Intent intent = new Intent();
                            intent.putExtra("vehicleId", vehicleId);
                            // The captured personel is the row that was tapped, so the id and the
                            // name returned always belong to the person named in the confirmation
                            // message.
                            intent.putExtra("assignId", personel.getId());
                            intent.putExtra("assignName", personel.getName() +" "+ personel.getSurname());
                            intent.putExtra("targetDate",dateFormat.format(targetCalendar.getTime()));
                            intent.putExtra("targetDate",dateFormat.format(targetCalendar.getTime()));

                            setResult(RESULT_OK, intent);
                            finish();

                        }
                    }, 0, 0, android.text.format.DateFormat.is24HourFormat(PersonelListActivity.this));
                    // The dialog shows at once, while the spinner is still empty; loadVehicleList
                    // fills it whenever its response arrives.
                    AlertDialog.Builder builder = new AlertDialog.Builder(PersonelListActivity.this);
                    View dialogView = getLayoutInflater().inflate(R.layout.dialog_spinner, null);

                    vehicleSpinner = (Spinner) dialogView.findViewById(R.id.spinner);
                    dialogItems = new ArrayList<>();
                    spinnerAdapter = new ArrayAdapter<General>(PersonelListActivity.this, R.layout.spinner_text,dialogItems);
                    vehicleSpinner.setAdapter(spinnerAdapter);

                    // Preselects the vehicle whose code matches the person's current one;
                    // getVehicle must be non-null for this call.
                    loadVehicleList(personel.getVehicle().getCode());


                    String message = "Bu çağrıyı " + personel.getName() +" "+  personel.getSurname()  + " adlı personele atamak istediğinize emin misiniz?";
                    builder.setTitle("Çağrıyı Atama")
                            .setMessage(message)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                   // The spinner may still be empty if the vehicle list has not
                                   // loaded yet. vehicleId then stays empty, not the value of an
                                   // earlier attempt.
                                   vehicleId="";
                                   if (vehicleSpinner.getSelectedItem()!=null){
                                       General vehicle= (General) vehicleSpinner.getSelectedItem();
                                       vehicleId=vehicle.getCode();
                                   }
                                    // Picking a date sets the calendar day and opens the time
                                    // picker; cancelling either picker leaves the activity open
                                    // with no result set.
                                    datePickerDialog = new DatePickerDialog(PersonelListActivity.this, new DatePickerDialog.OnDateSetListener() {
                                        @Override
                                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                                            targetCalendar.set(year, month, dayOfMonth);
                                            timePickerDialog.show();
                                        }
                                    }, yearNow, monthNow, dayNow);

                                    datePickerDialog.show();

                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setView(dialogView)
                            .show();
                }else{
                    Toast.makeText(getApplicationContext(), "Seçilen kişi bu katagoride yetkili değildir.", Toast.LENGTH_SHORT).show();
                }


            }
        }
    };
    private ImageLoader imageLoader = new ImageLoader() {
        @Override
        public void load(final ImageView imageView, final String userId, RelativeLayout loader, Product meterials) {
            // Sends one POST per row image; the response bytes are decoded into a bitmap, and an
            // empty byte array leaves the view as it was.
            Request<DocumentResponse> request = new DocumentRequest(Request.Method.POST, "https://api.example/b2dresources/mobile/image", new Response.Listener<DocumentResponse>() {
                @Override
                public void onResponse(DocumentResponse response) {
                    if (response.getData().length > 0) {
                        imageView.setImageBitmap(BitmapFactory.decodeByteArray(response.getData(), 0, response.getData().length));
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            }) {
                @Override
                public byte[] getBody() throws AuthFailureError {

                    // The body names the user whose profile image is wanted; the other two
                    // properties are fixed for every call.
                    JsonObject jsonBody = new JsonObject();

                    jsonBody.addProperty("profile", "true");
                    jsonBody.addProperty("module", "M_AD");
                    jsonBody.addProperty("userId", userId);
                    final String requestBody = jsonBody.toString();
                    try {
                        // The JSON is sent as UTF-8 bytes; if that encoding were unsupported, the
                        // error is logged and the request goes without a body.
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        return null;
                    }

                }
            };
            // The tag groups this request with the other screen requests, so all of them can be
            // cancelled together by tag through Volley's queue.
            request.setTag("MEPSANB2D");
            RequestSingleton.getInstance(PersonelListActivity.this).addToRequestQueue(request);
        }
    };


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        int id = menuItem.getItemId();

        // Closing from the up arrow sets no result, so the caller receives Android's default
        // RESULT_CANCELED.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Fetching in onStart rather than onCreate reloads the list each time the screen becomes
        // visible again.
        fetchPersonels();

    }

    private void fetchPersonels() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/b2dresources/mobile/personels", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The envelope is parsed first; its data payload is parsed a second time into the
                // typed list only when hasError is false.
                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);

                if (!generalResponse.getHasError()) {
                    Type mtype = new TypeToken<List<Personel>>() {
                    }.getType();
                    List<Personel> receivedPersonels = gson.fromJson(generalResponse.getData(), mtype);


                    // Clear then addAll keeps the adapter's list instance, so notifyDataSetChanged
                    // redraws the new rows.
                    personels.clear();
                    personels.addAll(receivedPersonels);
                    personelAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getApplicationContext(), generalResponse.getMessage(), Toast.LENGTH_LONG).show();
                }

                // Both the success and the error path post the same 300 ms delayed hide, so the
                // overlay goes away whatever the outcome.
                handler.postDelayed(hideSpinnerTask, 300);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(getApplicationContext(), getString(R.string.er_service), Toast.LENGTH_LONG).show();
                handler.postDelayed(hideSpinnerTask, 300);
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {

                SessionManager manager = new SessionManager(PersonelListActivity.this);

                JsonObject jsonBody = new JsonObject();

                // The company comes from the stored session user, so a user must be logged in
                // before this screen sends the request.
                jsonBody.addProperty("companyId", manager.getUser().getCompany().getId());
                System.out.println(manager.getUser().getCompany().getId()+"getcompanyyyıd");
                // categoryId and callId come from the starting intent; the service uses them to
                // decide which staff to return.
                jsonBody.addProperty("categoryId", categoryId);
                System.out.println(categoryId + " categoryId");
                jsonBody.addProperty("callId", callId);
                System.out.println(callId + " callId");

                final String requestBody = jsonBody.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }

            }
        };
        stringRequest.setTag("MEPSANB2D");

        RequestSingleton.getInstance(this).addToRequestQueue(stringRequest);


    }

    /**
     * Fills the vehicle spinner and selects the entry whose code equals currentVehicleCode, which
     * must be non-null.
     */
    private void loadVehicleList(String currentVehicleCode) {


        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/b2dresources/mobile/vehiclelist", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                if (!generalResponse.getHasError()) {

                    Type mtype = new TypeToken<List<General>>() {
                    }.getType();
                    List<General> generalList = gson.fromJson(generalResponse.getData(), mtype);


                    dialogItems.clear();
                    // A placeholder with an empty code always sits at index 0, so the list is
                    // never empty after a successful load.
                    dialogItems.add(new General("", "Seçiniz", ""));
                    dialogItems.addAll(generalList);
                    // The adapter is notified before setSelection so the spinner knows the new
                    // item count when the index is applied.
                    spinnerAdapter.notifyDataSetChanged();
                    int selectedItemIndex=0;
                    // The first matching code wins; for [placeholder, A, B] with current code B,
                    // the index is 2, and with no match it stays 0 on the placeholder.
                    for (int i = 0; i < dialogItems.size(); i++) {
                        if (currentVehicleCode.equals(dialogItems.get(i).getCode())) {
                            selectedItemIndex = i;
                            break; // Eşleşme bulunduğunda döngüyü sonlandır
                        }
                    }
                    vehicleSpinner.setSelection(selectedItemIndex);

                } else {
                    Toast.makeText(getApplicationContext(), generalResponse.getMessage(), Toast.LENGTH_LONG).show();
                }
                // The same delayed hide runs here, so opening the dialog also ends with the
                // overlay hidden.
                handler.postDelayed(hideSpinnerTask, 300);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(getApplicationContext(), getString(R.string.er_service), Toast.LENGTH_LONG).show();

                handler.postDelayed(hideSpinnerTask, 300);
            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {

                SessionManager manager = new SessionManager(PersonelListActivity.this);

                JsonObject jsonBody = new JsonObject();


                // Only the company id is sent, so every assignee sees the company's full vehicle
                // list and only the preselection depends on the person.
                jsonBody.addProperty("companyId", manager.getUser().getCompany().getId());


                final String requestBody = jsonBody.toString();


                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }

            }
        };
        stringRequest.setTag("MEPSANB2D");

        RequestSingleton.getInstance(this).addToRequestQueue(stringRequest);

    }
}
