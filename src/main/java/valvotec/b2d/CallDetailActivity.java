/*
 * Shows one service call as three tabs (detail, result, form), loaded from the backend after the
 * device's last known location is read. onCreate reads the location if both location permissions
 * are granted. Otherwise it asks for them, and onRequestPermissionsResult continues from there.
 * Either path ends in loadCallDetail, whose response fills CallPagerAdapter with the call JSON,
 * operation type and location before the adapter is attached to the ViewPager and tabs. The
 * CallDetailCallback methods forward assignment changes to the result tab's fragment, and onStop
 * cancels any request still pending.
 */
package valvotec.b2d;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.callclose.CalibrationFragment;
import app.callclose.CallCloseFragment;
import app.callclose.CallCloseFragment2;
import app.callclose.CallDetailFragment;
import app.callclose.FormFragment;
import app.callclose.FormRootFragment;
import app.callclose.PumpListFragment;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Locale;

import app.listeners.CallDetailCallback;

import valvotec.model.GeneralResponse;
import valvotec.model.RequestSingleton;

import app.util.NetworkUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import com.android.volley.toolbox.StringRequest;

public class CallDetailActivity extends AppCompatActivity implements LocationListener, CallDetailCallback {


    private TabLayout tabLayout;
    private ViewPager viewPager;
    private CallPagerAdapter pagerAdapter;
    private LocationManager locationManager;
    /**
     * Latitude and longitude as six-decimal strings, or {"0", "0"} when no fix is known. Passed to
     * the detail and result tabs.
     */
    private String[] location;
    /**
     * The normalized "callType" intent extra, read once in onCreate and sent as "isMount" with
     * every call request.
     */
    private String callType;
    private Gson gson;


    @TargetApi(Build.VERSION_CODES.M)
    private void requestLocationPermission() {
        // onRequestPermissionsResult does not check request code 0 and handles every result the
        // same way.
        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
    }

    /**
     * Posts callId and callType, and on a successful reply configures the adapter and attaches it.
     * The location field is read when the response arrives, so it is set before this request is
     * queued.
     */
    public void loadCallDetail(final String callId) {

        StringRequest request = new StringRequest(Request.Method.POST, "https://backend.example/b2dresources/mobile/call", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);

                // With hasError set, only a toast is shown and the pager keeps no adapter, so no
                // tabs appear.
                if (!generalResponse.getHasError()) {
                    // data is itself a JSON string. Its "call" object holds operationType.code,
                    // which decides which result fragment the second tab uses.
                    JsonObject jsonObject = new JsonParser().parse(generalResponse.getData()).getAsJsonObject().getAsJsonObject("call");
                    String operationType = jsonObject.getAsJsonObject("operationType").get("code").getAsString();
                    String serviceCategoryCode = jsonObject.getAsJsonObject("serviceCategory").get("code").getAsString();

                    // All three setters run before setAdapter, since getItem reads these fields
                    // when it builds each page.
                    pagerAdapter.setOperationType(operationType);
                    pagerAdapter.setCallAndParams(generalResponse.getData());
                    pagerAdapter.setLocation(location);
                    viewPager.setAdapter(pagerAdapter);
                    // setupWithViewPager makes one tab per page and takes the titles from
                    // getPageTitle.
                    tabLayout.setupWithViewPager(viewPager);


                } else {
                    Toast.makeText(getApplicationContext(), "Hata", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                Toast.makeText(CallDetailActivity.this, getString(R.string.er_service), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {

                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("callId", callId);
                jsonObject.addProperty("isMount", callType);

                String requestBody = jsonObject.toString();
                try {
                    // The body is UTF-8 JSON such as {"callId":"42","isMount":<callType>}.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        // Tagging with the activity lets onStop cancel this request through cancelAll(this).
        request.setTag(this);
        RequestSingleton.getInstance(this).addToRequestQueue(request);

    }

    @Override
    public void onAssigned(String assignId, String assignName, Date targetDate) {
        // instantiateItem returns the fragment already kept for position 1, or builds one through
        // getItem. The instanceof branch mirrors getItem's choice between the two result
        // fragments.
        Fragment fragment = (Fragment) pagerAdapter.instantiateItem(viewPager, 1);
        if (fragment instanceof CallCloseFragment) {
            ((CallCloseFragment) fragment).updateCallDate(assignName, assignId, targetDate);
        } else {
            ((CallCloseFragment2) fragment).updateCallDate(assignName, assignId, targetDate);
        }


    }

    @Override
    public void onAssignRemoved() {
        // Clears the assignee and target date on the result tab by passing nulls.
        Fragment fragment = (Fragment) pagerAdapter.instantiateItem(viewPager, 1);
        if (fragment instanceof CallCloseFragment) {
            ((CallCloseFragment) fragment).updateCallDate(null, null, null);
        } else {
            ((CallCloseFragment2) fragment).updateCallDate(null, null, null);
        }
    }


    /**
     * Builds the three tab fragments from fields the activity sets before attaching it. A fragment
     * that is already built keeps the arguments it was given.
     */
    public static class CallPagerAdapter extends FragmentPagerAdapter {
        /**
         * Fixed at three pages, matching the cases in getItem and getPageTitle.
         */
        private int pageCount = 3;
        private String callAndParams;
        private String operationType;
        private String[] location;

        CallPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            Bundle bundle = new Bundle();

            switch (position) {
                case 0:
                    fragment = new CallDetailFragment();

                    bundle = new Bundle();
                    bundle.putString("callAndParams", callAndParams);
                    bundle.putStringArray("location", location);

                    break;
                case 1:
                    // Operation type code "0" selects CallCloseFragment. Any other code, e.g. "1",
                    // selects CallCloseFragment2.
                    if (NetworkUtils.normalize(operationType).equals("0")) {
                        fragment = new CallCloseFragment();
                    } else {
                        fragment = new CallCloseFragment2();
                    }
                    bundle = new Bundle();
                    bundle.putString("callAndParams", callAndParams);
                    bundle.putStringArray("location", location);
                    break;

                case 2:
                    // The form tab receives only the call JSON, without the location.
                    fragment = new FormFragment();
                    bundle = new Bundle();
                    bundle.putString("callAndParams", callAndParams);
                    break;
                default:
                    // Unreachable while getCount returns 3.
                    return null;
            }

            fragment.setArguments(bundle);

            return fragment;

        }


        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Detay";

                case 1:
                    return "Sonuç";

                case 2:
                    return "Form";

                default:
                    return super.getPageTitle(position);
            }
        }


        public void setOperationType(String operationType) {
            this.operationType = operationType;
        }

        public void setCallAndParams(String callAndParams) {
            this.callAndParams = callAndParams;
        }

        public void setLocation(String[] location) {
            this.location = location;
        }
    }


    @Override
    public void onBackPressed() {
        // Index 2 is the form tab. There, back from the calibration or pump list screen returns to
        // a fresh form root instead of leaving the activity.
        if (viewPager.getCurrentItem() == 2) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.root_frame);
            if (fragment instanceof CalibrationFragment || fragment instanceof PumpListFragment) {

                fragment = new FormRootFragment();


                Bundle args = new Bundle();
                // Reuses the call JSON the adapter holds, so the new root gets the same data as
                // the form tab.
                args.putString("callAndParams", pagerAdapter.callAndParams);
                fragment.setArguments(args);

                ft.replace(R.id.root_frame, fragment);
                ft.commit();
                // Returning here consumes the back press, so the activity stays open.
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_detail);

        // Response dates are parsed with this pattern: milliseconds and a literal Z.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();

        Intent intent = getIntent();
        callType = NetworkUtils.normalize(intent.getStringExtra("callType"));

        viewPager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new CallPagerAdapter(getSupportFragmentManager());


        tabLayout = findViewById(R.id.tab_layout);


        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);


        // Both permissions must be granted. If either is missing, the permission request below and
        // its result callback set the location instead.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            Criteria criteria = new Criteria();
            // With false, getBestProvider may return a disabled provider. getLastKnownLocation
            // then gives null, and the zero fallback applies.
            String provider = locationManager.getBestProvider(criteria, false);
            @SuppressWarnings("MissingPermission") Location location = locationManager.getLastKnownLocation(provider);

            if (location != null) {
                this.location = new String[2];
                // Locale.ROOT keeps a dot as the decimal separator. For example, latitude 41.0082
                // becomes "41.008200".
                this.location[0] = String.format(Locale.ROOT, "%.6f", location.getLatitude());
                this.location[1] = String.format(Locale.ROOT, "%.6f", location.getLongitude());
            } else {
                this.location = new String[]{"0", "0"};
            }

            // Burada CallDetailFragment başlatılır.
            if (intent.hasExtra("callId") && getSupportFragmentManager().findFragmentByTag("Detay") == null) {
                loadCallDetail(intent.getStringExtra("callId"));
            }
        } else {
            requestLocationPermission();
        }


    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Starts from the zero fallback, so location is set even when permission is refused or no
        // fix exists.
        location = new String[]{"0", "0"};
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            Criteria criteria = new Criteria();
            final String provider = locationManager.getBestProvider(criteria, false);
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                this.location = new String[2];
                this.location[0] = String.format(Locale.ROOT, "%.6f", location.getLatitude());
                this.location[1] = String.format(Locale.ROOT, "%.6f", location.getLongitude());
            }
        }
        // Loads whether or not permission was granted. The null-adapter check stops a repeat load
        // once a response has attached the adapter.
        if (getIntent().hasExtra("callId") && viewPager.getAdapter() == null) {
            loadCallDetail(getIntent().getStringExtra("callId"));
        }

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels the requests tagged in loadCallDetail, so no response reaches the activity after
        // it stops.
        RequestSingleton.getInstance(this).cancelAll(this);
    }


}
