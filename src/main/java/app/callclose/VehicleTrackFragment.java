/*
 * Shows a company's vehicles on an osmdroid map and, for one chosen vehicle, replays its route for
 * a chosen day. onCreateView wires up the map, date picker, seek bar, bottom sheets and directions
 * button, then fetchVehicles posts to the server and adds a marker for each vehicle with
 * coordinates and a plate chip for every vehicle. Tapping a marker or chip opens a vehicle sheet
 * whose details button stores the vehicle id and today's date and calls fetchDirections. Its
 * response is drawn by drawRoute as speed-coloured polylines, idle markers built by
 * buildIdleEvents, and a position marker that the seek bar moves along the route. The map's
 * overlay list is shared, changing state: in route mode the position marker must stay the last
 * overlay, and the directions button clears every overlay and reloads the vehicle view.
 */
package app.callclose;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.Fragment;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.ui.DocumentRequest;
import app.session.SessionManager;

import valvotec.b2d.R;
import valvotec.model.CrashEvent;
import valvotec.model.Direction;
import valvotec.model.DocumentResponse;
import valvotec.model.GeneralResponse;
import valvotec.model.IdleEvent;
import valvotec.model.RequestSingleton;
import valvotec.model.TLocation;
import valvotec.model.TrackEvent;
import valvotec.model.Vehicle;

import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;
import com.android.volley.AuthFailureError;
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
import org.osmdroid.views.overlay.Polyline;

/**
 * setToolbarTitle casts the host to AppCompatActivity and uses its support action bar, so the
 * fragment must be hosted by such an activity when route mode is entered or left.
 */
public class VehicleTrackFragment extends Fragment{
    private View bottomSheetView;
    /**
     * Behaviour of the sheet embedded in the layout; both sheet dialogs collapse it first if it is
     * expanded.
     */
    private BottomSheetBehavior vehicleSheetBehavior;
    /**
     * The one sheet dialog currently open, or null when none is open. Both sheet methods do
     * nothing while it is showing, and each dialog's dismiss listener sets it back to null.
     */
    private BottomSheetDialog vehicleSheet;
    private LinearLayout routeSheetView;
    private BottomSheetBehavior routeSheetBehavior;

    private MapView mapView = null;
    private MapController mapController;

    /**
     * Only the day part matters: fetchDirections formats it with patterns whose time part is
     * fixed.
     */
    private Date selectedDate;
    private SessionManager userSession;
    /**
     * Latest parsed directions response, null until the first successful fetch. drawRoute, the
     * seek-bar listener and showPositionMarker all index into its location list.
     */
    private Direction direction;
    /**
     * Used to show each route point's GPS time while the seek bar moves.
     */
    private SimpleDateFormat timeFormat;

    /**
     * Final String fields with literal initialisers are compile-time constants, which is what lets
     * buildIdleEvents use them as switch case labels.
     */
    private final String stopStatusCode="250";
    private final String moveStatusCode="247";

    private Gson gson;
    /**
     * Holds the same list as direction.getLocations(); the seek bar's maximum is derived from its
     * size.
     */
    private List<TLocation> routeLocations;
    private List<Vehicle>vehicles;
    /**
     * Read by fetchDirections when the request body is built. A date chosen in the picker reuses
     * whichever vehicle was picked last.
     */
    private String selectedVehicleId;

    private AppCompatSeekBar seekBar;
    private TextView speedText;
    /**
     * Rebuilt by buildIdleEvents for each route. Idle marker uids are indexes into this list, so
     * it must not change between drawing the markers and tapping them.
     */
    private List<IdleEvent> idleEvents;
    private List<CrashEvent> crashEvents;

    private TextView routeDateText;
    private FloatingActionButton directionsButton;

    private FlexboxLayout vehiclePlateContainer;
    private LinearLayout routeInfoContainer;
    /**
     * Digits and ':' are not SimpleDateFormat pattern letters, so "00:00" and "23:59" print
     * literally: any time on a day becomes that day's start or end string.
     */
    private SimpleDateFormat startDateFormat;
    private SimpleDateFormat endDateFormat;

    /**
     * Returns whole hours and leftover whole minutes, truncated. Example: 5,400,000 ms gives 1
     * hour and 90 % 60 = 30 minutes, so "1 saat 30 dakika " with a trailing space. Any span under
     * one minute gives the empty string.
     */
    private static String formatDuration(Date endDate,Date startDate)
    {
        long mills = endDate.getTime() - startDate.getTime()  ;
        int hours = (int) (mills/(1000 * 60 * 60));
        // The modulo removes minutes already counted as whole hours.
        int mins = (int) (mills/(1000*60)) % 60;
        String str="";
        if(hours!=0)
           str+=hours+ " saat ";
        if(mins!=0)
            str+=mins + " dakika ";
        return str;
    }

    /**
     * Rebuilds the chip row from the current vehicles list. Old chips are removed first so
     * repeated fetches do not stack duplicates. Vehicles without coordinates still get a chip, but
     * tapping it only shows a toast.
     */
    private  void populateVehiclePlates()
    {
        vehiclePlateContainer.removeAllViews();
        for ( final Vehicle vehicle : vehicles) {
            // Inflated without a parent; addView below attaches it to the container.
            ViewGroup viewGroup = (ViewGroup)getLayoutInflater().inflate(R.layout.item_vehicleplate,null);
            TextView textView=(TextView)viewGroup.findViewById(R.id.plateName);
            textView.setText(vehicle.getPlate());
            viewGroup.findViewById(R.id.plate_bg).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    // Only emptiness is checked here; non-empty values are passed straight to
                    // Double.parseDouble.
                    if(TextUtils.isEmpty(vehicle.getLocation().getLatitude())||TextUtils.isEmpty(vehicle.getLocation().getLongitude()))
                    {
                        Toast.makeText(getContext(),"Rota Bilgisi Bulunmamaktadır.",Toast.LENGTH_SHORT).show();

                    }
                    else
                    {
                        // Starts the map animation, then opens the details sheet for the same
                        // vehicle.
                        centerMapOn(Double.parseDouble(vehicle.getLocation().getLatitude()), Double.parseDouble(vehicle.getLocation().getLongitude()));
                        showVehicleSheet(vehicle);

                    }
                }
            });
            vehiclePlateContainer.addView(viewGroup);
        }
    }

    /**
     * Blocking lookup that takes only the first geocoder result and joins all its address lines
     * with ", ". Lines "A" and "B" give "A, B". If the geocoder throws IOException or finds
     * nothing, the empty string is returned, so callers always get a non-null text.
     */
    public static String reverseGeocode(Context context,double latitude, double longitude) {
        String address = "";
        List<Address> addresses;
        Geocoder geocoder = new Geocoder(context);
        try {
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
        } catch (IOException e) {
            e.printStackTrace();
            addresses = null;
        }
        if (addresses != null && addresses.size() > 0 ) {
            Address add = addresses.get(0);
            // getMaxAddressLineIndex is an index, hence the <=. It is -1 when there are no lines,
            // and then the loop does not run.
            for (int i = 0; i <= add.getMaxAddressLineIndex(); i++) {
                address += (i == 0 ? "" : ", ") + add.getAddressLine(i);
            }
        }
        return address;
    }

    /**
     * The Geocoder may wait on the network, so the lookup runs off the UI thread and the address
     * is shown in the view when it comes.
     */
    private void showAddress(final TextView addressView, final double latitude, final double longitude) {
        // The context is taken on the calling thread so the worker thread does not call back into
        // the fragment.
        final Context context = getContext();
        new Thread(() -> {
            String address = reverseGeocode(context, latitude, longitude);
            // post runs setText on the view's UI thread, since views must not be changed from the
            // worker thread.
            addressView.post(() -> addressView.setText(address));
        }).start();
    }

    /**
     * Clears every key in the app's default shared preferences, not only osmdroid's, then installs
     * a fresh osmdroid configuration provider and loads it from the now empty store. onCreateView
     * calls this each time the view is created.
     */
    public static void resetPreferences(Context appContext) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);

        SharedPreferences.Editor prefEditor = preferences.edit();
        prefEditor.clear();
        // commit writes synchronously, so the load below reads the cleared preferences.
        prefEditor.commit();
        Configuration.setConfigurationProvider(new DefaultConfigurationProvider());
        Configuration.getInstance().load(appContext, PreferenceManager.getDefaultSharedPreferences(appContext));
    }

    /**
     * Builds and shows a details dialog for one vehicle, only when no sheet dialog is open.
     * Callers pass only vehicles with non-empty coordinates, which the address lookup below
     * parses.
     */
    private void showVehicleSheet(final Vehicle vehicle) {
        if (vehicleSheet == null || !vehicleSheet.isShowing()) {
            if (vehicleSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                vehicleSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
            View view = getLayoutInflater().inflate(R.layout.sheet_vts, null);
            ((TextView) view.findViewById(R.id.name)).setText(vehicle.getBrand());
            ((TextView) view.findViewById(R.id.plate)).setText(vehicle.getPlate());
            ((TextView) view.findViewById(R.id.person)).setText(vehicle.getResponsible().getName());
            ((TextView) view.findViewById(R.id.vcolor)).setText(vehicle.getColor());
            ((TextView) view.findViewById(R.id.speed)).setText(vehicle.getCurrentSpeed() + " KM/SA");
            ((TextView) view.findViewById(R.id.altitude)).setText(String.valueOf(vehicle.getLocation().getAltitude()));
            // The address field starts empty and is filled in later by the background geocoder
            // thread.
            showAddress((TextView) view.findViewById(R.id.address),Double.parseDouble(vehicle.getLocation().getLatitude()),Double.parseDouble(vehicle.getLocation().getLongitude()));
            view.findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    vehicleSheet.dismiss();
                }
            });
            view.findViewById(R.id.bt_details).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    // Entering route mode. The vehicle id and today's date are stored in fields
                    // because fetchDirections reads them when Volley builds the body. The plate
                    // container is hidden and the route sheet and directions button are shown; the
                    // directions button later reverses all of this.
                    selectedDate=new Date();
                    selectedVehicleId=vehicle.getId();
                    fetchDirections();
                    routeInfoContainer.setVisibility(View.GONE);
                    directionsButton.setVisibility(View.VISIBLE);
                    routeSheetView.setVisibility(View.VISIBLE);
                    setToolbarTitle("Araç Takip ( "+vehicle.getPlate()+" )");
                    Toast.makeText(getContext(),"Rota Oluşturuluyor",Toast.LENGTH_SHORT).show();
                    if (vehicleSheet != null) {
                        vehicleSheet.dismiss();
                    }
                }
            });

            // The image is fetched only when the vehicle reports a photo; otherwise a bundled
            // placeholder is shown.
            if (vehicle.isPhotoExist()) {
                loadVehicleImage(vehicle.getId(), view);
            } else {
                ((ImageView) view.findViewById(R.id.carprofileimg)).setImageResource(R.mipmap.carprofile);
            }
            // A new dialog is made on every call; the field lets the close button and the guard
            // above reach it.
            vehicleSheet = new BottomSheetDialog(getContext());
            vehicleSheet.setContentView(view);
            vehicleSheet.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            vehicleSheet.show();
            // Setting the field back to null on dismiss is what allows the next sheet to open.
            vehicleSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    vehicleSheet = null;
                }
            });
        }
    }

    /**
     * Opens the idle-event dialog only when no sheet dialog is open and the event's property value
     * is exactly "1"; any other value, or null, does nothing.
     */
    private void showIdleEventSheet(final IdleEvent idleEvent)
    {
        if((vehicleSheet==null||!vehicleSheet.isShowing())&&"1".equals(idleEvent.getPropertyValue()))
        {
            if (vehicleSheetBehavior.getState()== BottomSheetBehavior.STATE_EXPANDED) {
                vehicleSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

            }
            View view= getLayoutInflater().inflate(R.layout.sheet_events, null);
            ((TextView) view.findViewById(R.id.etype)).setText("Bekleme");
            ((TextView) view.findViewById(R.id.edate)).setText(idleEvent.getIdleTime());
            ((TextView) view.findViewById(R.id.estartdate)).setText(idleEvent.getStart().getFrmgpsTime());
            ((TextView) view.findViewById(R.id.efinishdate)).setText(idleEvent.getFinish().getFrmgpsTime());
            // The address is looked up from the start location of the idle period.
            showAddress((TextView) view.findViewById(R.id.eaddress),Double.parseDouble(idleEvent.getStart().getLatitude()),Double.parseDouble(idleEvent.getStart().getLongitude()));

            view.findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    vehicleSheet.dismiss();
                }
            });
            vehicleSheet=new BottomSheetDialog(getContext());
            vehicleSheet.setContentView(view);
            vehicleSheet.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            vehicleSheet.show();
            vehicleSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    vehicleSheet = null;

                }
            });

        }

    }

    /**
     * Posts a JSON body with "carimage" set to "true" and the vehicle id, then decodes the
     * returned bytes as a bitmap into the sheet view passed in. On error it only logs and shows a
     * toast, so the image view keeps whatever it showed before.
     */
    private void loadVehicleImage(final String vehid,final View view){
        DocumentRequest media = new DocumentRequest(Request.Method.POST, "https://api.example/b2dresources/mobile/image", new Response.Listener<DocumentResponse>() {
            @Override
            public void onResponse(DocumentResponse response) {
                // getActivity() is null once the fragment is detached; the response is then
                // ignored.
                if (getActivity() != null) {
                    ((ImageView) view.findViewById(R.id.carprofileimg)).setImageBitmap(BitmapFactory.decodeByteArray(response.getData(), 0, response.getData().length));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "Resim Yüklenirken Hata Oluştu", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject itemRequest = new JsonObject();
                itemRequest.addProperty("carimage", "true");
                itemRequest.addProperty("vehid", vehid);
                String requestBody = itemRequest.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        // The tag lets the request queue cancel these requests together by tag.
        media.setTag("MEPSANB2D");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(media);
    }

    /**
     * Returns a new bitmap rotated by angle degrees. Bitmap.createBitmap sizes the output to the
     * rotated bounds, so 90 degrees on a w×h image gives h×w, and the true flag turns on
     * filtering.
     */
    public static Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Replaces all overlays with the route: one polyline per run of points in the same speed band,
     * then idle markers, then the position marker at index 0, and finally fits the map to every
     * point. Callers pass a non-empty list, since BoundingBox.fromGeoPoints needs at least one
     * point.
     */
    public void drawRoute(List<TLocation> locations)
    {
        List<GeoPoint> gppoints = new ArrayList<GeoPoint>();
        // Removes the vehicle markers and any earlier route before drawing.
        mapView.getOverlays().clear();
        Polyline polyline = new Polyline(mapView);
        polyline.getOutlinePaint().setStrokeJoin(Paint.Join.ROUND);
        polyline.getOutlinePaint().setStrokeCap(Paint.Cap.ROUND);
        polyline.setOnClickListener(new Polyline.OnClickListener() {
            @Override
            public boolean onClick(Polyline polyline, MapView mapView, GeoPoint point) {
                return false;
            }
        });
        // Band 0 matches none of the five bands below, so the first location always opens a new
        // segment.
        int previousSpeedLevel=0;

        // A new line segment starts whenever the speed band changes, so each band gets its own colour
        for(int i=0;i<locations.size();i++)
        {
            TLocation loc=locations.get(i);
            // The point is added to the current segment before its band is checked. When the band
            // changes, the old segment therefore ends at this point and the new one starts at it,
            // so segments join without gaps. With speeds 50 then 70, point 2 ends the blue segment
            // and begins the green one.
            polyline.addPoint(new GeoPoint(Double.parseDouble(loc.getLatitude()), Double.parseDouble(loc.getLongitude())));
            // Every location is collected here for the bounding box, whatever its band.
            gppoints.add(new GeoPoint(Double.parseDouble(loc.getLatitude()), Double.parseDouble(loc.getLongitude())));
            // Bands by speed value: up to 60 blue, up to 90 green, up to 120 yellow, up to 150
            // red, and above that dark grey. A speed of 95 fails the first two tests and lands in
            // band 3, yellow.
            if(Double.parseDouble(loc.getSpeed())<=60)
            {
                if(previousSpeedLevel!=1)
                {
                    polyline = new Polyline(mapView);
                    polyline.getOutlinePaint().setStrokeJoin(Paint.Join.ROUND);
                    polyline.getOutlinePaint().setStrokeCap(Paint.Cap.ROUND);
                    polyline.setOnClickListener(new Polyline.OnClickListener() {
                        @Override
                        public boolean onClick(Polyline polyline, MapView mapView, GeoPoint point) {
                            return false;
                        }
                    });
                    mapView.getOverlays().add(polyline);
                    polyline.addPoint(new GeoPoint(Double.parseDouble(loc.getLatitude()), Double.parseDouble(loc.getLongitude())));
                }
                // The colour is set on every point, but it only changes when a new segment was
                // just created.
                polyline.getOutlinePaint().setColor(Color.BLUE);
                previousSpeedLevel=1;

            }
            else if(Double.parseDouble(loc.getSpeed())<=90)
            {
                if(previousSpeedLevel!=2)
                {
                    polyline = new Polyline(mapView);
                    polyline.getOutlinePaint().setStrokeJoin(Paint.Join.ROUND);
                    polyline.getOutlinePaint().setStrokeCap(Paint.Cap.ROUND);
                    polyline.setOnClickListener(new Polyline.OnClickListener() {
                        @Override
                        public boolean onClick(Polyline polyline, MapView mapView, GeoPoint point) {
                            return false;
                        }
                    });
                    mapView.getOverlays().add(polyline);
                    polyline.addPoint(new GeoPoint(Double.parseDouble(loc.getLatitude()), Double.parseDouble(loc.getLongitude())));
                }
                polyline.getOutlinePaint().setColor(Color.GREEN);
                previousSpeedLevel=2;
            }
            else if(Double.parseDouble(loc.getSpeed())<=120)
            {
                if(previousSpeedLevel!=3)
                {
                    polyline = new Polyline(mapView);
                    polyline.getOutlinePaint().setStrokeJoin(Paint.Join.ROUND);
                    polyline.getOutlinePaint().setStrokeCap(Paint.Cap.ROUND);
                    polyline.setOnClickListener(new Polyline.OnClickListener() {
                        @Override
                        public boolean onClick(Polyline polyline, MapView mapView, GeoPoint point) {
                            return false;
                        }
                    });
                    mapView.getOverlays().add(polyline);
                    polyline.addPoint(new GeoPoint(Double.parseDouble(loc.getLatitude()), Double.parseDouble(loc.getLongitude())));
                }
                polyline.getOutlinePaint().setColor(Color.YELLOW);
                previousSpeedLevel=3;
            }
            else if(Double.parseDouble(loc.getSpeed())<=150)
            {
                if(previousSpeedLevel!=4)
                {
                    polyline = new Polyline(mapView);
                    polyline.getOutlinePaint().setStrokeJoin(Paint.Join.ROUND);
                    polyline.getOutlinePaint().setStrokeCap(Paint.Cap.ROUND);
                    polyline.setOnClickListener(new Polyline.OnClickListener() {
                        @Override
                        public boolean onClick(Polyline polyline, MapView mapView, GeoPoint point) {
                            return false;
                        }
                    });
                    mapView.getOverlays().add(polyline);
                    polyline.addPoint(new GeoPoint(Double.parseDouble(loc.getLatitude()), Double.parseDouble(loc.getLongitude())));
                }
                polyline.getOutlinePaint().setColor(Color.RED);
                previousSpeedLevel=4;
            }
            else
            {
                if(previousSpeedLevel!=5)
                {
                    polyline = new Polyline(mapView);
                    polyline.getOutlinePaint().setStrokeJoin(Paint.Join.ROUND);
                    polyline.getOutlinePaint().setStrokeCap(Paint.Cap.ROUND);
                    polyline.setOnClickListener(new Polyline.OnClickListener() {
                        @Override
                        public boolean onClick(Polyline polyline, MapView mapView, GeoPoint point) {
                            return false;
                        }
                    });
                    mapView.getOverlays().add(polyline);
                    polyline.addPoint(new GeoPoint(Double.parseDouble(loc.getLatitude()), Double.parseDouble(loc.getLongitude())));
                }
                polyline.getOutlinePaint().setColor(Color.DKGRAY);
                previousSpeedLevel=5;
            }

        }
        // Idle markers are added after the polylines and before the position marker, so the
        // position marker stays the last overlay, as the seek bar expects.
        if(direction.getEvents().size()>0)
        {
            buildIdleEvents(direction.getEvents());
            showIdleMarkers();

        }
        // The angle string is parsed as an int and used as the arrow's rotation in degrees.
        if(direction.getLocations().size()>0)
            showPositionMarker(0,Integer.parseInt(direction.getLocations().get(0).getAngle()));

        seekBar.setVisibility(View.VISIBLE);
        // Progress 0 matches the marker just placed at index 0.
        seekBar.setProgress(0);
        seekBar.refreshDrawableState();
        BoundingBox boundingBox = BoundingBox.fromGeoPoints(gppoints);

        // false fits the box without animation.
        mapView.zoomToBoundingBox(boundingBox,false);

    }

    /**
     * Posts the selected vehicle and day and, on success, stores the parsed Direction and draws
     * it. The body is built in getBody when Volley sends the request, so it uses the field values
     * at that moment. Responses that arrive after the fragment is detached are ignored.
     */
    public void fetchDirections()
    {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/b2dresources/mobile/directions",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(getActivity()!=null)
                        {
                            // Two-stage parse: the envelope carries the error flag and message,
                            // and its data element is then parsed as a Direction.
                            GeneralResponse generalResponse=gson.fromJson(response,GeneralResponse.class);
                            if(!generalResponse.getHasError())
                            {
                                direction = new Direction();
                                Type typeToken = new TypeToken<Direction>() {}.getType();

                                direction=gson.fromJson(generalResponse.getData(), typeToken);
                                routeLocations=direction.getLocations();
                                if(routeLocations.size()>0)
                                {
                                    // The maximum is size-1 so progress maps directly onto
                                    // location indexes: 120 locations give progress 0 to 119.
                                    seekBar.setMax(routeLocations.size()-1);
                                    drawRoute(routeLocations);
                                }
                                else
                                {
                                    // With no locations, the date text shows the day's start
                                    // string and the seek-bar listener's size check keeps it from
                                    // indexing the empty list.
                                    routeDateText.setText(startDateFormat.format(selectedDate));
                                    seekBar.setMax(1);
                                    Toast.makeText(getActivity(),"Rota Bulunamadı.",Toast.LENGTH_LONG).show();


                                }
                            }
                            else
                            {
                                // The server's own message is shown when the envelope reports an
                                // error.
                                Toast.makeText(getActivity(),generalResponse.getMessage(),Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if(getActivity()!=null)
                        {
                            Toast.makeText(getActivity(),"Bağlantı Hatası",Toast.LENGTH_LONG).show();

                        }

                    }
                }
        ) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject itemRequest = new JsonObject();
                // The company id comes from a new SessionManager each time the body is built.
                itemRequest.addProperty("fnmid",new SessionManager(getActivity()).getUser().getCompany().getId());
                itemRequest.addProperty("otoid",selectedVehicleId);
                // For any time on the selected day, sdate is that day's date followed by 00:00 and
                // edate the same date followed by 23:59.
                itemRequest.addProperty("sdate",startDateFormat.format(selectedDate));
                itemRequest.addProperty("edate",endDateFormat.format(selectedDate));
                String requestBody = itemRequest.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
                            requestBody, "utf-8");
                    return null;
                }
            }


        };

        RequestSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);

    }

    /**
     * Loads the company's vehicles, puts a marker for each one with coordinates and fits the map
     * to them, capping the zoom at 15, then rebuilds the plate chips. The new marker overlay is
     * added on top of whatever overlays already exist.
     */
    public void fetchVehicles() {
        StringRequest vehiclesRequest = new StringRequest(Request.Method.POST, "https://api.example/b2dresources/mobile/vehicles",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(getActivity()!=null)
                        {
                            List<GeoPoint> gppoints = new ArrayList<GeoPoint>();

                            GeneralResponse generalResponse=gson.fromJson(response,GeneralResponse.class);
                            if(!generalResponse.getHasError())
                            {
                                Type typeToken = new TypeToken<List<Vehicle>>() {}.getType();


                                // Replaces the whole list; populateVehiclePlates below rebuilds
                                // the chips from it.
                                vehicles=gson.fromJson(generalResponse.getData(), typeToken);
                                ArrayList<OverlayItem> arrayList = new ArrayList<>();
                                Drawable markerDrawable = getActivity().getResources().getDrawable(R.mipmap.marker);


                                for(int i=0;i<vehicles.size();i++)
                                {
                                    // Vehicles with an empty coordinate get no marker, but their
                                    // position i still counts.
                                    if(TextUtils.isEmpty(vehicles.get(i).getLocation().getLatitude())||TextUtils.isEmpty(vehicles.get(i).getLocation().getLongitude()))
                                    {

                                    }
                                    else
                                    {
                                        GeoPoint point=new GeoPoint(Double.parseDouble(vehicles.get(i).getLocation().getLatitude()),Double.parseDouble(vehicles.get(i).getLocation().getLongitude()));
                                        // The uid is the index into vehicles, not into arrayList.
                                        // If vehicle 0 has no coordinates, the first marker's uid
                                        // is "1".
                                        OverlayItem item = new OverlayItem(String.valueOf(i), "", "", point);

                                        item.setMarker(markerDrawable);
                                        arrayList.add(item);

                                        gppoints.add(point);
                                    }

                                }
                                if(gppoints.size()>0)
                                {
                                    ItemizedOverlayWithFocus<OverlayItem> items = new ItemizedOverlayWithFocus<>(getActivity(), arrayList, new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
                                        @Override
                                        public boolean onItemLongPress(final int index, final OverlayItem item) {
                                            return false;
                                        }

                                        @Override
                                        public boolean onItemSingleTapUp(final int index, final OverlayItem item) {
                                            centerMapOn(item.getPoint().getLatitude(), item.getPoint().getLongitude());

                                            // The uid is parsed back into the index of the tapped
                                            // vehicle.
                                            showVehicleSheet(vehicles.get(Integer.parseInt(item.getUid())));

                                            return false;
                                        }
                                    });
                                    // Turns off the focus highlight that ItemizedOverlayWithFocus
                                    // would otherwise draw on tap.
                                    items.setFocusItemsOnTap(false);
                                    mapView.getOverlays().add(items);

                                    BoundingBox boundingBox = BoundingBox.fromGeoPoints(gppoints);
                                    mapView.zoomToBoundingBox(boundingBox,false);
                                    // If fitting the box left the map zoomed in past level 15, the
                                    // zoom is set back to 15; otherwise the current level is set
                                    // again.
                                    if(mapView.getZoomLevel()<=15)
                                    {
                                        mapController.setZoom(mapView.getZoomLevel());
                                    }
                                    else
                                        mapController.setZoom(15);

                                }
                                else
                                {
                                    // When no vehicle has coordinates, a fixed point set in code
                                    // stands in as the only point of the box.
                                    gppoints.add(new GeoPoint(37.8786945,32.3663996));

                                    BoundingBox boundingBox = BoundingBox.fromGeoPoints(gppoints);
                                    mapView.zoomToBoundingBox(boundingBox,false);
                                    mapView.invalidate();

                                    if(mapView.getZoomLevel()<=15)
                                    {
                                        mapController.setZoom(mapView.getZoomLevel());
                                    }
                                    else
                                        mapController.setZoom(15);

                                }
                                // Chips are built for all vehicles even when none of them got a
                                // marker.
                                populateVehiclePlates();

                            }
                            else
                            {
                                Toast.makeText(getActivity(),generalResponse.getMessage(),Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if(getActivity()!=null)
                        {
                            Toast.makeText(getActivity(),"Bağlantı Hatası",Toast.LENGTH_LONG).show();

                        }

                    }
                }
        ) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject itemRequest = new JsonObject();
                itemRequest.addProperty("fnmid",new SessionManager(getActivity()).getUser().getCompany().getId());
                String requestBody = itemRequest.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
                            requestBody, "utf-8");
                    return null;
                }
            }


        };

        RequestSingleton.getInstance(getActivity()).addToRequestQueue(vehiclesRequest);

    }

    /**
     * Pairs stop-status events in order into idle periods. A "0" property opens a new period and
     * any other value closes the most recently opened one. Crash events are cleared but not filled
     * here.
     */
    public void buildIdleEvents(List<TrackEvent> trackEvents)
    {
        idleEvents.clear();
        crashEvents.clear();
        for ( TrackEvent trackEvent : trackEvents) {

            switch (trackEvent.getPropertyId()) {
                // Events with any other property id match neither case and are skipped.
                case stopStatusCode:
                    // "0" opens an idle period, any other value closes the last open one
                    if (trackEvent.getProperty().equals("0")) {
                        IdleEvent idleEvent = new IdleEvent();
                        idleEvent.setStart(trackEvent.getLocation());
                        idleEvents.add(idleEvent);
                    } else {
                        // A close with no period opened yet is ignored. Two closes in a row both
                        // write to the same last period, and the later one wins.
                        if (!idleEvents.isEmpty()) {
                            IdleEvent idleEvent = idleEvents.get(idleEvents.size() - 1);
                            idleEvent.setFinish(trackEvent.getLocation());
                            // The duration text is worked out from the two GPS times, as in
                            // formatDuration's example.
                            idleEvent.setIdleTime(formatDuration(idleEvent.getFinish().getGpsTime(), idleEvent.getStart().getGpsTime()));
                        }

                    }
                    break;
                case moveStatusCode:
                    break;


            }
        }
        // Only the last period is checked. Events 0, 1, 0 give one complete period, and the
        // trailing open one is dropped.
        if(idleEvents.size()>0)
        {
            if(idleEvents.get(idleEvents.size()-1).getFinish()==null)
            {
                idleEvents.remove(idleEvents.size()-1);
            }

        }

    }

    public void setToolbarTitle(String title)
    {
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(title);

    }

    public void centerMapOn(final double lat,final double lon)
    {
        // Starts the animated move; the delayed call below sets the zoom afterwards.
        mapController.animateTo(new GeoPoint(lat, lon));

        // Handler() posts to the calling thread's looper. The setZoom(15) call runs 1000 ms after the
        // centring call has been issued.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mapController.setZoom(15);
            }
        }, 1000);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment contributes no options-menu items.
        setHasOptionsMenu(false);
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null && activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The quoted 'Z' is a literal, so timestamps in this pattern are parsed in the device's
        // default time zone into Date fields such as GPS times.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        // Stored session; the request bodies build their own SessionManager instead.
        userSession = new SessionManager(getActivity());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vehtrack_fragment, container, false);
        // Runs on every view creation, wiping the default preferences and reloading osmdroid's
        // configuration each time.
        resetPreferences(getActivity().getApplicationContext());

        // Created before any fetch can complete, since buildIdleEvents clears these lists rather
        // than creating them.
        idleEvents=new ArrayList<>();
        crashEvents=new ArrayList<>();
        timeFormat=new SimpleDateFormat("dd/MM/yyyy HH:mm");
        startDateFormat =new SimpleDateFormat("dd/MM/yyyy 00:00");
        endDateFormat =new SimpleDateFormat("dd/MM/yyyy 23:59");
        selectedDate=new Date();


        mapView = (MapView) view.findViewById(R.id.mapview);
        // Map tiles come from the standard OpenStreetMap tile source.
        mapView.setTileSource(TileSourceFactory.MAPNIK);
        mapView.setBuiltInZoomControls(false);
        mapView.setMultiTouchControls(true);
        // The controller is cast to the concrete MapController to call animateTo and setZoom.
        mapController = (MapController) mapView.getController();


        int year,month,day;

        // Today's year, month and day become the picker's initial date.
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        final DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(final DatePicker dp,final int year,final int month,final int dayOfMonth) {

                // The calendar keeps the current time of day. Only the day matters, because the
                // request formats print fixed times.
                Calendar c = Calendar.getInstance();
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, month);
                c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                long startTime = c.getTimeInMillis();

                selectedDate=new Date(startTime);
                Toast.makeText(getContext(),"Rota Oluşturuluyor",Toast.LENGTH_SHORT).show();
                // Reuses the last chosen vehicle id; the date alone changes.
                fetchDirections();

            }
        }, year, month, day);
        // Dates after today cannot be picked, nor any before the fixed earliest date below.
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        datePickerDialog.getDatePicker().setMinDate(new Date("01/01/2019").getTime());

        speedText=(TextView)view.findViewById(R.id.speedtext);
        routeDateText=(TextView)view.findViewById(R.id.routedate);
        routeDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                datePickerDialog.show();
            }
        });

        seekBar = (AppCompatSeekBar) view.findViewById(R.id.seekbar);
        seekBar.setVisibility(View.GONE);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int i, final boolean b) {
                // Guards against an empty route. Otherwise i is within 0..size-1 because the
                // maximum was set to size-1.
                if(direction.getLocations().size()>0)
                {
                    speedText.setText("Hız : "+direction.getLocations().get(i).getSpeed()+" km/h");
                    // Shows the point's speed and its GPS time in timeFormat, in place of the date
                    // text.
                    routeDateText.setText(timeFormat.format(direction.getLocations().get(i).getGpsTime()));

                    // The position marker is always the last overlay; replace it
                    if(mapView.getOverlays().size()>0)
                    {
                        mapView.getOverlays().remove(mapView.getOverlays().size()-1);

                    }
                    // Adds the new marker back as the last overlay, rotated to the point's angle.
                    showPositionMarker(i,Integer.parseInt(direction.getLocations().get(i).getAngle()));
                }


            }
            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
            }
        });

        // Container hidden in route mode and shown again by the directions button.
        routeInfoContainer=(LinearLayout)view.findViewById(R.id.flexboxlayout);



        bottomSheetView=view.findViewById(R.id.bottom_sheet);
        vehicleSheetBehavior = BottomSheetBehavior.from(bottomSheetView);
        routeSheetView=(LinearLayout) view.findViewById(R.id.bottom_sheet_route);
        routeSheetBehavior = BottomSheetBehavior.from(routeSheetView);
        // The route sheet starts collapsed and hidden; the vehicle sheet's details button makes it
        // visible.
        routeSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        routeSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet,int newState) {
            }

            @Override
            public void onSlide(View bottomSheet,float slideOffset) {
            }
        });
        routeSheetView.setVisibility(View.GONE);

        directionsButton=(FloatingActionButton)view.findViewById(R.id.fab_directions);
        // Leaves route mode. It resets the title, hides the route sheet, button and seek bar,
        // shows the container, removes every overlay and reloads the vehicles, which adds a fresh
        // marker overlay.
        directionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setToolbarTitle("Araç Takip");

                routeSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                routeInfoContainer.setVisibility(View.VISIBLE);
                directionsButton.setVisibility(View.GONE);
                routeSheetView.setVisibility(View.GONE);
                seekBar.setVisibility(View.GONE);
                mapView.getOverlays().clear();
                fetchVehicles();
            }
        });
        // Hidden until a vehicle's details button enters route mode.
        directionsButton.setVisibility(View.GONE);
        vehiclePlateContainer=(FlexboxLayout)view.findViewById(R.id.flexbox);
        // Starts empty so the plate list is valid before the first response arrives.
        vehicles=new ArrayList<>();

        // First load of vehicles when the view is created.
        fetchVehicles();

        return view;
    }
    /**
     * Adds one overlay with a parking marker at the start of each idle period. The marker uid is
     * the period's index in idleEvents, so a tap opens that period's sheet. Periods with an empty
     * start coordinate get no marker but keep their index.
     */
    public void showIdleMarkers()
    {

        ArrayList<OverlayItem> arrayList = new ArrayList<>();
        Drawable markerDrawable = getActivity().getResources().getDrawable(R.mipmap.markerpark);

        for(int i=0;i<idleEvents.size();i++)
        {

            if(TextUtils.isEmpty(idleEvents.get(i).getStart().getLatitude())||TextUtils.isEmpty(idleEvents.get(i).getStart().getLongitude()))
            {

            }
            else
            {
                GeoPoint point=new GeoPoint(Double.parseDouble(idleEvents.get(i).getStart().getLatitude()),Double.parseDouble(idleEvents.get(i).getStart().getLongitude()));
                OverlayItem item = new OverlayItem(String.valueOf(i), "", "", point);

                item.setMarker(markerDrawable);
                arrayList.add(item);

            }

        }
        // Built with the application context rather than the activity.
        ItemizedOverlayWithFocus<OverlayItem> items = new ItemizedOverlayWithFocus<>(getActivity().getApplicationContext(), arrayList, new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
            @Override
            public boolean onItemLongPress(final int index, final OverlayItem item) {
                return false;
            }

            @Override
            public boolean onItemSingleTapUp(final int index, final OverlayItem item) {

                showIdleEventSheet(idleEvents.get(Integer.parseInt(item.getUid())));
                return false;
            }
        });
        items.setFocusItemsOnTap(false);
        mapView.getOverlays().add(items);


    }
    /**
     * Adds exactly one overlay, an arrow rotated by angle degrees at the route point index, and
     * moves the map there. The overlay is added even when the point lacks coordinates, with no
     * items, so the seek bar's remove-last-overlay step stays aligned.
     */
    public void showPositionMarker(int index,int angle)
    {

        // The arrow resource is decoded and rotated again on every call, giving a new bitmap each
        // time.
        Bitmap triangleBitmap = rotateBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.markerarrow),angle);
        BitmapDrawable triangleDrawable= new BitmapDrawable(getResources(), triangleBitmap);

        List<GeoPoint> gppoints = new ArrayList<GeoPoint>();

        final ArrayList<OverlayItem>  arrayList = new ArrayList<>();

        if(TextUtils.isEmpty(direction.getLocations().get(index).getLatitude())||TextUtils.isEmpty(direction.getLocations().get(index).getLongitude()))
        {

        }
        else
        {

            GeoPoint point=new GeoPoint(Double.parseDouble(direction.getLocations().get(index).getLatitude()),Double.parseDouble(direction.getLocations().get(index).getLongitude()));
            gppoints.add(point);
            // No uid is needed, since taps on this marker are not mapped back to data.
            OverlayItem item = new OverlayItem("", "", point);

            item.setMarker(triangleDrawable);
            // A centre hotspot places the arrow's middle on the point, so rotation does not shift
            // it off the route.
            item.setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);

            arrayList.add(item);



            // Move to the marker while keeping the current zoom level
            int zoomlevel=mapView.getZoomLevel();

            BoundingBox boundingBox = BoundingBox.fromGeoPoints(gppoints);
            mapView.zoomToBoundingBox(boundingBox,false);
            mapController.setZoom(zoomlevel);


        }

        ItemizedOverlayWithFocus<OverlayItem> items = new ItemizedOverlayWithFocus<>(getActivity().getApplicationContext(), arrayList, new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
            @Override
            public boolean onItemLongPress(final int index, final OverlayItem item) {
                // Returning true reports the gesture as handled by this overlay.
                return true;
            }

            @Override
            public boolean onItemSingleTapUp(final int index, final OverlayItem item) {

                return true;
            }
        });
        // Turns off the focus highlight that ItemizedOverlayWithFocus would otherwise draw on tap.
        items.setFocusItemsOnTap(false);

        // Added last, so the seek bar's next step removes this overlay before placing the next
        // marker.
        mapView.getOverlays().add(items);

    }
}
