/*
 * Shows calls on an osmdroid map. On view creation it clears the default shared preferences,
 * reloads the osmdroid configuration, sets up a MAPNIK map and posts the argument filters to the
 * call-locations endpoint. Each call whose service has coordinates becomes a marker whose snippet
 * holds the customer id. The map is then fitted to the markers, or to one fixed point when there
 * are none, with zoom capped at 15. Tapping a marker fetches that account's first calls. More than
 * one call opens CallListFragment for the account, otherwise CallDetailActivity opens for the
 * first call.
 */
package app.callclose;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import app.session.SessionManager;
import valvotec.b2d.CallDetailActivity;
import valvotec.b2d.R;
import valvotec.model.Call;
import valvotec.model.GeneralResponse;
import valvotec.model.ListHolder;
import valvotec.model.RequestSingleton;

import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;
import org.osmdroid.config.Configuration;
import org.osmdroid.config.DefaultConfigurationProvider;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.ItemizedOverlayWithFocus;
import org.osmdroid.views.overlay.OverlayItem;

public class CallMapFragment extends Fragment {

    private MapView mapView = null;
    private MapController mapController;

    private String companyId;
    private Gson gson;

    // call type
    private String callType = null;
    // create operation request
    private String newCall = null;
    // work to be assigned
    private String notAssign = null;
    // not close call
    private String delayedCall = null;
    // current day close call
    private String nowCloseCall = null;
    // assign id
    private String assignId = null;
    // customer name
    private String customerName = "";
    // statu code
    private String statusCode = "";
    // account Id
    private String accId = null;

    // call object
    private List<Call> calls;

    /**
     * editor.clear() empties the whole default preferences file, not only map keys. commit writes
     * it synchronously before osmdroid reloads its configuration from the same file.
     */
    public static void resetPreferences(Context ctx) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();

        // reload the map configuration from the cleared preferences
        Configuration.setConfigurationProvider(new DefaultConfigurationProvider());
        // Loading from the just-cleared preferences gives osmdroid a fresh default configuration.
        Configuration.getInstance().load(ctx, PreferenceManager.getDefaultSharedPreferences(ctx));
    }

    /**
     * Uses mapView and mapController, so it must run after onCreateView has set them, as it does
     * there.
     */
    public void loadCallMarkers() {
        // build request
        String url = "https://service.example/b2dresources/mobile/callocs";

        // get customer location
        Request<String> stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Responses that arrive after the fragment lost its activity are dropped.
                if (getActivity() == null)
                    return;

                // map points
                List<GeoPoint> points = new ArrayList<>();

                // get response response
                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                if (!generalResponse.getHasError()) {
                    // get jsontype and get List on data
                    final Type listType = new TypeToken<List<Call>>() {
                    }.getType();
                    // parse to list
                    calls = gson.fromJson(generalResponse.getData(), listType);

                    // Markers are collected here, and their points feed the bounding box.
                    ArrayList<OverlayItem> items = new ArrayList<>();
                    // One drawable instance is shared by every marker.
                    Drawable image = getActivity().getResources().getDrawable(R.mipmap.map_ariza);

                    // add account location marker
                    for (int i = 0; i < calls.size(); i++) {
                        // Calls lacking a latitude or longitude get no marker. Both values are
                        // parsed as decimal degrees strings.
                        if (calls.get(i).getService().getLat() != null && !calls.get(i).getService().getLat().isEmpty() && calls.get(i).getService().getLng() != null) {
                            // new geopoint
                            GeoPoint point = new GeoPoint(Double.parseDouble(calls.get(i).getService().getLat()), Double.parseDouble(calls.get(i).getService().getLng()));

                            // create Item from overlay  active location
                            OverlayItem item = new OverlayItem(calls.get(i).getCustomerName(), calls.get(i).getCustomerId(), point);

                            // Every marker gets the same icon.
                            item.setMarker(image);

                            // items and points grow together, one entry per call with coordinates.
                            items.add(item);

                            points.add(point);
                        }
                    }

                    // if points not zero 
                    // add marker overlay
                    if (points.size() > 0) {
                        // clicking a marker opens the account's calls
                        ItemizedOverlayWithFocus overlay = new ItemizedOverlayWithFocus<OverlayItem>(getActivity(), items, new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
                            // Returning false leaves long presses to the map.
                            @Override
                            public boolean onItemLongPress(int index, OverlayItem item) {
                                return false;
                            }

                            @Override
                            public boolean onItemSingleTapUp(int index, OverlayItem item) {
                                // The snippet was set to the call's customer id, and it is sent as
                                // the account id of the follow-up query.
                                openAccountCalls(item.getSnippet());
                                return false;
                            }
                        });

                        // A tap does not focus the item, so only openAccountCalls reacts to it.
                        overlay.setFocusItemsOnTap(false);
                        // After the overlay is added, the map fits the box and clamps zoom to 15,
                        // e.g. a fitted level of 17 becomes 15 and 12 stays 12. The last
                        // zoomToBoundingBox after both branches fits again with 15 as its maximum.
                        mapView.getOverlays().add(overlay);
                        // create boundington box cover all markers
                        BoundingBox box = BoundingBox.fromGeoPoints(points);
                        // zoom boundingbox
                        mapView.zoomToBoundingBox(box, false);
                        // if mapview zoomlevel firs load >15 set map controller zoom  15 else set mapview zoomlevel
                        if (mapView.getZoomLevel() <= 15)
                            mapController.setZoom(mapView.getZoomLevel());
                        else
                            mapController.setZoom(15);
                    }
                    // if taskhead dont have marker set initial Turkey zoom
                    else {
                        // set Turkey center 37.8786945,32.3663996
                        points.add(new GeoPoint(37.8786945, 32.3663996));
                        // create boundingbox boud 
                        BoundingBox box = BoundingBox.fromGeoPoints(points);
                        // zoom to points
                        mapView.zoomToBoundingBox(box, false);
                        // refresh mapView center
                        mapView.invalidate();
                        // if mapview zoomlevel firs load >15 set map controller zoom  15 else set mapview zoomlevel
                        if (mapView.getZoomLevel() <= 15)
                            mapController.setZoom(mapView.getZoomLevel());
                        else
                            mapController.setZoom(15);
                    }
                    // create boundingbox boud coordinate
                    BoundingBox box = BoundingBox.fromGeoPoints(points);
                    // zoom to points, no closer than the cap of 15
                    mapView.zoomToBoundingBox(box, false, 0, 15, null);
                } else {
                    // if service not found error
                    Toast.makeText(getActivity(), generalResponse.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // String.valueOf turns a null message into "null" instead of failing.
                Log.d("CallLocationError", String.valueOf(error.getMessage()));
                // The toast is shown only while the fragment still has an activity.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "Bağlantı Hatası", Toast.LENGTH_LONG).show();
            }
        }) {

            // Unlike the list request it sends no first/last range, so all matching locations come
            // in one response. statusCode is sent only when non-empty, and its default here is
            // empty.
            @Override
            public byte[] getBody() {

                JsonObject json = new JsonObject();
                json.addProperty("companyId", companyId);

                if (customerName != null && !customerName.isEmpty()) {
                    json.addProperty("customerName", customerName);
                }

                // statu code
                if (statusCode != null && !statusCode.isEmpty()) {
                    json.addProperty("statusCode", statusCode);
                }

                if (callType != null && !callType.isEmpty()) {
                    json.addProperty("callType", callType);
                }
                if (newCall != null && !newCall.isEmpty()) {
                    json.addProperty("newCall", newCall);
                }
                // not assign
                if (notAssign != null && !notAssign.isEmpty()) {
                    json.addProperty("notAssign", notAssign);
                }
                // call close delayed
                if (delayedCall != null && !delayedCall.isEmpty()) {
                    json.addProperty("delayedCall", delayedCall);
                }
                // call must be closed today.
                if (nowCloseCall != null && !nowCloseCall.isEmpty()) {
                    json.addProperty("nowCloseCall", nowCloseCall);
                }
                // assign id
                if (assignId != null && !assignId.isEmpty()) {
                    json.addProperty("assignId", assignId);
                }
                // account Id
                if (accId != null && !accId.isEmpty()) {
                    json.addProperty("accId", accId);
                }

                // JsonObject.toString never gives null, so the UTF-8 bytes of the filter JSON are
                // sent.
                String requestBody = json.toString();

                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
                              requestBody, "utf-8");
                    return null;
                }

            }
        };

        // Shares the "B2DAPP" tag with the list's requests.
        stringRequest.setTag("B2DAPP");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }


    /**
     * Reads the same argument keys that CallListFragment puts for the map, plus assignId.
     * companyId comes from the session.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(false);
        if (getActivity() == null)
            return;

        // json gson builder
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();

        //get session manager
        SessionManager session = new SessionManager(getActivity());
        // get company id
        if (session.getUser().getCompany().getId() != null) {
            companyId = session.getUser().getCompany().getId();
        }

        Bundle b = getArguments();
        // user Operation Type
        if (b != null && b.containsKey("callType")) {
            this.callType = b.getString("callType");
        }
        // create operation request
        if (b != null && b.containsKey("newCall")) {
            this.newCall = b.getString("newCall");
        }
        // work to be assigned
        if (b != null && b.containsKey("notAssign")) {
            this.notAssign = b.getString("notAssign");
        }
        // not close call
        if (b != null && b.containsKey("delayedCall")) {
            this.delayedCall = b.getString("delayedCall");
        }
        // current day close call
        if (b != null && b.containsKey("nowCloseCall")) {
            this.nowCloseCall = b.getString("nowCloseCall");
        }
        // assign id
        if (b != null && b.containsKey("assignId")) {
            this.assignId = b.getString("assignId");
        }
        if (b != null && b.containsKey("customerName")) {
            this.customerName = b.getString("customerName");
        }
        if (b != null && b.containsKey("statusCode")) {
            this.statusCode = b.getString("statusCode");
        }
        if (b != null && b.containsKey("accId")) {
            this.accId = b.getString("accId");
        }
    }

    /**
     * The parameter accId, the tapped marker's customer id, shadows the field. Only the company
     * and this account are sent, not the other filters.
     */
    private void openAccountCalls(final String accId) {
        // build request
        String url = "https://service.example/b2dresources/mobile/calls";

        Request<String> stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if (getActivity() == null)
                    return;

                // get response response
                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                if (!generalResponse.getHasError()) {
                    // get data
                    ListHolder listHolder = gson.fromJson(generalResponse.getData(), ListHolder.class);

                    // The list size decides the screen: with more than one call the account list
                    // opens, with one call its detail opens.
                    List<Call> calls = listHolder.getList();

                    if (calls.size() > 1) {
                        // Several calls open the filtered list for the account instead of one
                        // detail.
                        openCallList(accId);
                    } else {
                        // Opens the first call's detail with its id and operation type code,
                        // matching what the list's row click sends.
                        openCallDetail(calls.get(0).getCallId(), calls.get(0).getOperationType().getCode());
                    }

                } else {
                    // if occur error show Toast
                    Toast.makeText(getActivity(), generalResponse.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null)
                    Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public byte[] getBody() {

                // Only the first page of 10 is requested, enough to tell one call from several.
                int first = 0;
                int last = 10;

                JsonObject json = new JsonObject();
                json.addProperty("companyId", companyId);

                // The marker's account id, not the accId field.
                json.addProperty("accId", accId);

                // index
                json.addProperty("first", first);
                json.addProperty("last", last);

                String requestBody = json.toString();

                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
                              requestBody, "utf-8");
                    return null;
                }

            }
        };

        stringRequest.setTag("B2DAPP");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Uses the same extras as the list's row click, so CallDetailActivity gets callId and callType
     * either way.
     */
    private void openCallDetail(String callId, String callType) {
        // open call detail activity
        Intent intent = new Intent(getActivity(), CallDetailActivity.class);
        intent.putExtra("callId", callId);
        intent.putExtra("callType", callType);
        // intent start
        startActivity(intent);
    }

    // open call list
    private void openCallList(String accId) {
        // create fragment
        Fragment fragment = new CallListFragment();
        // Only companyId and accId are passed. CallListFragment takes the company from the session
        // and keeps its default status "B" and no call type.
        Bundle bundle = new Bundle();

        bundle.putString("companyId", companyId);
        bundle.putString("accId", accId);

        // set Fragmentclass Arguments
        fragment.setArguments(bundle);

        // Replaces the map in frame_container under the tag "fraglist".
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_container, fragment, "fraglist")
                .commit();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.taskloc_fragment, container, false);

        // Preferences are reset and the configuration reloaded before the MapView is set up, so
        // the map reads the fresh defaults.
        resetPreferences(getActivity().getApplicationContext());

        mapView = (MapView) view.findViewById(R.id.mapview);
        // Tiles come from the OpenStreetMap MAPNIK source.
        mapView.setTileSource(TileSourceFactory.MAPNIK);
        mapView.setBuiltInZoomControls(false);
        // Zoom buttons are off and pinch zoom is on.
        mapView.setMultiTouchControls(true);
        // The cast gives mapController the setZoom calls used after the markers load.
        mapController = (MapController) mapView.getController();

        // The markers load asynchronously, so the returned view first shows an empty map.
        loadCallMarkers();

        return view;
    }

}
