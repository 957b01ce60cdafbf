/*
 * Drives a screen that closes a service call. It shows the call's products, customer contact
 * fields, status and result spinners, service hours, location with road distance, and a strip of
 * photo thumbnails, then uploads the close record with new photos and an optional PDF report.
 * onCreate must run readArguments before onCreateView, because the views are filled from the
 * parsed call and closeInfo. Every save goes through onControlsCompleted into SaveCloseTask, which
 * fills closeInfo and may build the report off the main thread; saveClose then sends a multipart
 * request, and loadCall rebuilds the screen from the server. Each thumbnail row carries a General
 * tag whose code marks a local file ("img"), downloaded bytes ("img_result") or a report ("doc"),
 * and the viewer, delete and upload paths all branch on that code.
 */
package app.callclose;

import static android.app.Activity.RESULT_OK;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.listeners.ControlListener;
import id.zelory.compressor.Compressor;
import app.print.FilePrintAdapter;
import app.ui.DocumentRequest;
import app.ui.ProductAdapter;
import app.ui.ServiceReportBuilder;
import app.ui.TextResponseRequest;
import app.util.BitmapUtils;
import app.util.FilePathResolver;
import app.util.NetworkUtils;
import app.session.SessionManager;

import valvotec.b2d.R;
import valvotec.model.Call;
import valvotec.model.CallClose;
import valvotec.model.DetailResponse;
import valvotec.model.DocumentResponse;
import valvotec.model.General;
import valvotec.model.GeneralResponse;
import valvotec.model.OldSealItem;
import valvotec.model.Product;
import valvotec.model.RequestSingleton;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;

/**
 * ControlListener supplies onControlsCompleted, which is the only path into saving. The save
 * button calls it directly with null for any status other than H_B.
 */
public class CallCloseFragment2 extends Fragment implements ControlListener {

    /**
     * These are the items of the add-photo dialog. Its listener compares the chosen entry against
     * these same literals rather than its index, so renaming a label here without changing the
     * matching equals check leaves that option doing nothing.
     */
    private static final CharSequence[] PHOTO_OPTIONS = {"Fotoğraf Çek", "Galeriden Seç", "Kapat"};
    private EditText personNameInput;
    private EditText personPhoneInput;
    private EditText descriptionInput;
    private TextView locationText;
    private TextView remainKmText;
    private TextView servHourText;
    private TextView statusHintText;
    private ImageView takePhotoView;
    private ImageView savePhotosView;
    /**
     * This is the backing list of resultAdapter. loadStatusResults refills it in place, and
     * SaveCloseTask indexes it by the result spinner's position, so the list object must not be
     * replaced.
     */
    private List<General> resultItems;
    /**
     * This holds the answers handed to onControlsCompleted and passed to addGeneralQuestions in
     * the report. It starts empty and becomes null when a save passes null.
     */
    private List<General> controlList;
    private List<OldSealItem> oldSealItems;
    private LinearLayout imageContainer;
    private Spinner statusSpinner;
    private Spinner resultSpinner;
    private CardView spinKitCard;
    private ScrollView scrollHolder;
    private View servTimeHolder;
    /**
     * These layout params are shared by every row added to imageContainer: wrap content on both
     * axes with left and right margins of 5 dp, set in onCreate.
     */
    private LayoutParams imageLayoutParams;
    /**
     * Both upload loops decode with these options: a full decode rather than bounds only, in
     * RGB_565, which uses 2 bytes per pixel instead of the 4 of ARGB_8888.
     */
    private BitmapFactory.Options bitmapOptions;
    private FloatingActionButton printButton;
    private AlertDialog.Builder photoDialogBuilder;
    private ArrayAdapter<General> resultAdapter;
    /**
     * This is set in onCreateView from the call's category code. It selects the mount layout in
     * ProductAdapter and addProductTableWithSerial when the report is built.
     */
    private boolean useMountFlow;

    /**
     * This is the call's product rows, taken from closeInfo.getMounts(). loadCall points it at a
     * new list and builds a new ProductAdapter for it, and the H_B save check needs at least one
     * entry.
     */
    ProductAdapter productAdapter;
    List<Product> products;
    RecyclerView productList;

    /**
     * This builds the PDF report, saves PDFs fetched by loadImage and keeps the current output
     * path. The print button, printDocument and saveClose all read that path.
     */
    private ServiceReportBuilder documentManager;

    private LocationManager locationManager;
    /**
     * Latitude and longitude are held as strings with six decimals, or as {"0","0"} when there is
     * no last known fix. readArguments sets them first, and a granted location permission
     * overwrites them. SaveCloseTask skips lat and lng while the first entry is "0".
     */
    private String[] coordinates;
    /**
     * This is the camera target file. createImageFile sets it and onActivityResult reads it back
     * for request 102, so it must still hold the same path when the camera returns.
     */
    private String photoPath;
    private String distance;
    /**
     * These are the server ids of thumbnails the user deleted. Both upload requests send them,
     * joined by commas, as removedImages.
     */
    private ArrayList<String> removedImageIds;

    private Gson gson;
    private String userId;
    private SessionManager session;

    /**
     * This is the close record being edited. SaveCloseTask writes into it and saveClose serializes
     * the whole object with gson, so any field it carries is sent.
     */
    private CallClose closeInfo;
    /**
     * This is the call being closed. readArguments sets it, and loadCall replaces it with the
     * server's copy after each save.
     */
    private Call call;

    /**
     * A tapped thumbnail opens in a dialog. "img" tags hold a local path that Glide loads
     * directly, while "img_result" tags hold the image bytes as Arrays.toString text, which is
     * parsed back below. A null or empty name does nothing, and that is the state the upload
     * handlers leave matched rows in.
     */
    private View.OnClickListener thumbnailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final General item = (General) v.getTag(R.id.ivImage);

            if (item.getName() != null && !item.getName().isEmpty()) {
                if (item.getCode().equals("img")) {
                    final Dialog builder = new Dialog(v.getContext());
                    builder.setContentView(R.layout.dialog_image);
                    ImageView fullImage = builder.findViewById(R.id.fullimage);
                    ((ImageView) builder.findViewById(R.id.fullscreen_close)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            builder.cancel();
                        }
                    });
                    Glide.with(v.getContext())
                            .load(item.getName())
                            .into(fullImage);
                    builder.show();
                } else if (item.getCode().equals("img_result")) {
                    final Dialog builder = new Dialog(v.getContext());
                    builder.setContentView(R.layout.dialog_image);
                    ImageView fullImage = builder.findViewById(R.id.fullimage);
                    ((ImageView) builder.findViewById(R.id.fullscreen_close)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            builder.cancel();
                        }
                    });
                    String byteArrayInString = item.getName();
                    // This reverses Arrays.toString by stripping the brackets, splitting on commas
                    // and parsing each value. For "[-1, 0, 12]" it gives the bytes -1, 0 and 12;
                    // trim removes the space that Arrays.toString puts after each comma.
                    String[] byteValues = byteArrayInString.substring(1, byteArrayInString.length() - 1).split(",");
                    byte[] bytes = new byte[byteValues.length];
                    for (int i = 0, len = bytes.length; i < len; i++) {
                        bytes[i] = Byte.parseByte(byteValues[i].trim());
                    }
                    Glide.with(v.getContext())
                            .load(bytes)
                            .into(fullImage);
                    builder.show();
                }
            }
        }
    };

    /**
     * The user confirms before a row is removed. The delete icon's parent is the row that is a
     * direct child of imageContainer, so removing the parent drops the whole thumbnail.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View view) {

            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            General tag = (General) view.getTag(R.id.btn_image_item_delete);
                            imageContainer.removeView((LinearLayout) view.getParent());
                            // Only a tag with an id is recorded for the server. A row without one
                            // is just taken off the strip.
                            if (tag.getId() != null && !tag.getId().isEmpty()) {
                                removedImageIds.add(tag.getId());
                            }
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            //No button clicked
                            dialog.dismiss();
                            break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("Silmek istediğinize emin misiniz?").
                    setPositiveButton("Evet", dialogClickListener)
                    .setNegativeButton("Hayır", dialogClickListener).show();
        }
    };


    /**
     * This returns a file in the public Pictures directory named by the yyyyMMdd_HHmmss time stamp
     * plus "_outra.png". It also stores the full path in photoPath, which onActivityResult needs
     * after the camera app writes the file.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());
        String imageFileName = timeStamp + "_outra.png";
        File storageDir = new File(Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath());

        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }

        photoPath = storageDir.getAbsolutePath() + "/" + imageFileName;
        return new File(photoPath);
    }

    /**
     * The Google Distance Matrix service is asked for road distance and duration from the
     * company's stored position to coordinates, and "distance , duration" is shown in
     * remainKmText. coordinates must hold two entries. A bad top-level status, a bad first-element
     * status or a network error each set distance to "0" and show the failure text.
     */
    private void requestDistance() {

        String ORIGIN = "origins=" + session.getUser().getCompany().getLatlag() + "&";
        String DESTINATION = "destinations=" + coordinates[0] + "," + coordinates[1] + "&";
        String DATA = "json?";
        String TOKEN = "key=" + getString(R.string.google_dist_matrix_key);
        String LANG = "&language=tr";

        // The query is built as origins, destinations, key and language. Each part but the last
        // ends with "&", and DATA ends with "?", so plain concatenation forms a valid query
        // string.
        String url = "https://maps.googleapis.com/maps/api/distancematrix/" + DATA + ORIGIN + DESTINATION + TOKEN + LANG;

        Request<String> stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A response can arrive after the fragment has lost its activity. getString and
                // the view updates need it attached, so the handler stops here.
                if (getActivity() == null) {
                    return;
                }
                JsonObject json = new JsonParser().parse(response).getAsJsonObject();

                String status = json.get("status").getAsString();
                if (status.equals("OK")) {
                    // Only the first row and its first element are read, since the request names a
                    // single origin string and a single destination pair.
                    JsonObject jsonObject = json.getAsJsonArray("rows").get(0).getAsJsonObject();

                    JsonObject subO = jsonObject.getAsJsonArray("elements").get(0).getAsJsonObject();

                    status = subO.get("status").getAsString();
                    if (status.equals("OK")) {
                        distance = subO.getAsJsonObject("distance").get("text").getAsString();
                        String duration = subO.getAsJsonObject("duration").get("text").getAsString();

                        String total = distance + " , " + duration;
                        remainKmText.setText(total);
                    } else {
                        distance = "0";
                        remainKmText.setText("Hesaplanamadı");
                    }
                } else {
                    distance = "0";
                    remainKmText.setText("Hesaplanamadı");
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                distance = "0";
                remainKmText.setText("Hesaplanamadı");
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_LONG).show();
                }
            }
        });
        // Adding request to request queue
        stringRequest.setTag("MEPSANB2D");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * This returns the tag of the first row whose tag id equals id, or null. Each row's first
     * child must be the ImageView holding the R.id.ivImage tag. The upload handlers use it to
     * match the temporary "image_N" ids set while building a request to the ids the server
     * returns.
     */
    private General findImageItem(String id) {
        for (int i = 0; i < imageContainer.getChildCount(); i++) {
            ViewGroup viewGroup = (ViewGroup) imageContainer.getChildAt(i);
            ImageView view = (ImageView) viewGroup.getChildAt(0);
            final General item = (General) view.getTag(R.id.ivImage);
            if (item.getId().equals(id)) {
                return item;
            }
        }
        return null;
    }

    /**
     * This fetches the result-detail options for the selected status and the call's operation
     * type, then refills resultItems. If closeInfo already has a status detail, the matching code
     * is selected. It runs once from onCreateView and again on each status selection.
     */
    private void loadStatusResults() {

        String url = "https://api.example/b2dresources/mobile/statusonucdetail";
        Request<String> stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (getActivity() == null) {
                    return;
                }
                GeneralResponse resultData = gson.fromJson(response, GeneralResponse.class);
                if (!resultData.getHasError()) {
                    Type listType = new TypeToken<List<General>>() {}.getType();
                    List<General> objects = gson.fromJson(resultData.getData(), listType);
                    resultItems.clear();
                    resultItems.addAll(objects);
                    resultAdapter.notifyDataSetChanged();

                    if (closeInfo.getStatusDetail() != null) {
                        for (int i = 0; i < resultItems.size(); i++) {
                            if (closeInfo.getStatusDetail().equals(resultItems.get(i).getCode())) {
                                resultSpinner.setSelection(i);
                                break;
                            }
                        }
                    }

                    // With no options the result spinner is hidden. SaveCloseTask then skips the
                    // status detail because resultItems is empty.
                    resultSpinner.setVisibility(resultItems.size() < 1 ? View.GONE : View.VISIBLE);
                } else {
                    Toast.makeText(getActivity(), resultData.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // Volley calls getBody when it sends the request, so the status code is read from
                // the spinner at that moment, not when loadStatusResults was called.
                JsonObject params = new JsonObject();
                General selectedGeneral = (General) statusSpinner.getSelectedItem();
                params.addProperty("companyId", session.getUser().getCompany().getId());
                params.addProperty("statu", selectedGeneral.getCode());
                params.addProperty("operationType", call.getOperationType().getCode());

                String paramsString = params.toString();
                try {
                    return paramsString == null ? null : paramsString.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", paramsString, "utf-8");
                    return null;
                }
            }
        };

        stringRequest.setTag("MEPSANB2D");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * One document is downloaded by id. Image content becomes an "img_result" row with its bytes
     * as text and the document id, so it can be viewed and deleted but is skipped by the upload
     * loops. PDF content is saved through documentManager, attached to the print button and
     * printed at once. Empty data or any other content type adds nothing. Thumbnails pass isImage
     * true and the print button passes false.
     */
    private void loadImage(final String docId, final boolean isImage) {
        String url = "https://api.example/b2dresources/mobile/image";
        Request<DocumentResponse> documentRequest = new DocumentRequest(Request.Method.POST, url, new Response.Listener<DocumentResponse>() {
            @Override
            public void onResponse(DocumentResponse response) {
                if (getActivity() != null) {
                    if (response.getData().length > 0 && response.getContentType().contains("image")) {
                        byte[] im = response.getData();

                        View view = getActivity().getLayoutInflater().inflate(R.layout.take_image_layout, null);
                        ImageView photoView = view.findViewById(R.id.image);

                        //Set attributes
                        photoView.setTag(R.id.ivImage, new General( "img_result", Arrays.toString(im), docId));
                        photoView.setOnClickListener(thumbnailClickListener);
                        ImageView removeView = view.findViewById(R.id.btn_image_item_delete);
                        // The delete icon gets its own tag carrying the same document id, which
                        // deleteClickListener adds to removedImageIds.
                        removeView.setTag(R.id.btn_image_item_delete, new General("img_result", Arrays.toString(im), docId));
                        removeView.setOnClickListener(deleteClickListener);

                        Glide.with(getActivity())
                                .load(response.getData())
                                .into(photoView);

                        imageContainer.addView(view, imageLayoutParams);
                    } else if (response.getData().length > 0 && response.getContentType().contains("pdf")) {
                        documentManager.saveDocument(response.getData(), response.getFileName());
                        // The tag's name is now the saved path, so the print button's next tap
                        // prints this file instead of fetching it again.
                        printButton.setTag(new General("doc", documentManager.getOutputPath(), docId));
                        printButton.show();

                        // Create object of PrintTask

                        PrintTask printTask = new PrintTask();
                        printTask.execute(documentManager.getOutputPath());
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Resim Yüklenirken Hata Oluştu", Toast.LENGTH_SHORT).show();
                }
            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject params = new JsonObject();
                params.addProperty("calldetail", "true");
                params.addProperty("docId", docId);
                params.addProperty("isImage", isImage);

                String paramsString = params.toString();
                try {
                    return paramsString == null ? null : paramsString.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", paramsString, "utf-8");
                    return null;
                }
            }
        };
        documentRequest.setTag("MEPSANB2D");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(documentRequest);
    }

    /**
     * At least one thumbnail is required. New local images are uploaded, deletions are sent, and
     * once the server takes them the call is reloaded from it.
     */
    private void saveImages() {

        // The check counts rows, so thumbnails already on the server also satisfy it.
        if (imageContainer.getChildCount() == 0) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("Lütfen Zorunlu Alanları Doldurunuz")
                    .setMessage("Lütfen en az 1 fotoğraf yükleyiniz.")
                    .setIcon(R.mipmap.info)
                    .setNegativeButton("Tamam", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    }).show();
            return;
        }
        // Loading stays on until one of the response handlers below turns it off.
        setLoading(true);

        String url = "https://api.example/b2dresources/mobile/justimage";
        TextResponseRequest imageJobRequest = new TextResponseRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String data) {
                if (getActivity() == null) {
                    return;
                }
                GeneralResponse resultData = gson.fromJson(data, GeneralResponse.class);

                if (!resultData.getHasError()) {
                    Type listType = new TypeToken<List<General>>() {}.getType();
                    List<General> objects = gson.fromJson(resultData.getData(), listType);

                    for (General item : objects) {
                        // Only returned names that start like the temporary "image_N" keys are
                        // matched back. The temporary id is swapped for the server id and the name
                        // is cleared, so a later upload skips that row.
                        if (item.getName().startsWith("ima")) {
                            General generalImageItem = findImageItem(item.getName());
                            if (generalImageItem != null) {
                                generalImageItem.setName(null);
                                generalImageItem.setId(item.getId());
                            }
                        }
                    }
                }
                setLoading(false);
                if (resultData.getHasError()) {
                    Toast.makeText(getActivity(), resultData.getMessage(), Toast.LENGTH_LONG).show();
                    return;
                }

                Toast.makeText(getActivity(), "Resim Değişiklikleri Kaydedildi", Toast.LENGTH_LONG).show();
                // loadCall clears the container and rebuilds it from the call's images, so the
                // thumbnails shown afterwards come from the server.
                loadCall(call.getCallId());


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                setLoading(false);
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        // imageCounter numbers new files image_0, image_1 and so on in row order, and its final
        // value is sent as totalImage. bao is shared by all rows and reset after each resized
        // image is written.
        int imageCounter = 0;
        ByteArrayOutputStream bao = new ByteArrayOutputStream();

        for (int i = 0; i < imageContainer.getChildCount(); i++) {
            ViewGroup viewGroup = (ViewGroup) imageContainer.getChildAt(i);
            ImageView view = (ImageView) viewGroup.getChildAt(0);
            final General item = (General) view.getTag(R.id.ivImage);
            // Only local photos, coded "img" with a path, are uploaded. Downloaded "img_result"
            // rows and rows whose name was cleared after an earlier upload are skipped.
            if (item.getName() != null && !item.getName().isEmpty() && item.getCode().equals("img")) {
                Bitmap image = BitmapFactory.decodeFile(item.getName(), bitmapOptions);
                image = BitmapUtils.correctOrientation(item.getName(), image);
                // Orientation is corrected before the size test, so the test sees the rotated
                // sides. A 3000x2000 photo goes to resizeBitmap with 1100x1100 and is written as
                // JPEG at quality 50 to a cache file named by the current milliseconds; a 1000x800
                // one is sent from its own path.
                if (image.getWidth() > 1100 || image.getHeight() > 1100) {
                    image = NetworkUtils.resizeBitmap(image, 1100, 1100);
                    image.compress(Bitmap.CompressFormat.JPEG, 50, bao);
                    File file2 = new File(getActivity().getCacheDir() + File.separator + System.currentTimeMillis() + "_pr.jpg");
                    byte[] bitmapData = bao.toByteArray();
                    FileOutputStream fos;
                    try {
                        fos = new FileOutputStream(file2);
                        fos.write(bitmapData);
                        fos.flush();
                        fos.close();
                        bao.reset();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    imageJobRequest.addFile("image_" + String.valueOf(imageCounter), file2.getPath(), "image/jpg");
                } else {
                    imageJobRequest.addFile("image_" + String.valueOf(imageCounter), item.getName(), "image/jpg");
                }
                // The temporary id must equal the part name the file was added under, because the
                // response reports that name and findImageItem looks it up by id.
                item.setId("image_" + String.valueOf(imageCounter++));
            }
        }
        try {
            bao.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        imageJobRequest.addText("totalImage", String.valueOf(imageCounter));
        imageJobRequest.addText("callId", call.getCallId());
        imageJobRequest.addText("assignId", call.getAssignId());

        // The ids are joined with commas and deleteCharAt drops the trailing one, so ids a and b
        // give "a,b". The isEmpty guard keeps deleteCharAt away from an empty builder, where index
        // -1 would throw.
        if (!removedImageIds.isEmpty()) {
            StringBuilder ids = new StringBuilder();
            for (String id : removedImageIds) {
                ids.append(id);
                ids.append(",");
            }
            ids.deleteCharAt(ids.length() - 1);
            imageJobRequest.addText("removedImages", ids.toString());
        }


        // Adding request to request queue
        imageJobRequest.setTag("MEPSANB2D");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(imageJobRequest);
    }

    /**
     * This reloads the call and close record after a save. The product list and thumbnail strip
     * are cleared before the request goes out, so both stay empty until the response arrives. The
     * response replaces call, closeInfo and products, rebuilds the product adapter and downloads
     * each image id of the call.
     */
    private void loadCall(String callId) {
        products.clear();
        imageContainer.removeAllViews();
        String url = "https://api.example/b2dresources/mobile/call";
        Request<String> callRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String jsonResponse) {

                if (jsonResponse != null) {
                    GeneralResponse data = gson.fromJson(jsonResponse, GeneralResponse.class);
                    DetailResponse detailResponse = gson.fromJson(data.getData(), DetailResponse.class);

                    call = detailResponse.getCall();
                    closeInfo = detailResponse.getCallClose();
                    // products now refers to the list in the response, so the clear above only
                    // emptied the previous list.
                    products = detailResponse.getCallClose().getMounts();
                    documentManager.setDocumentNo(detailResponse.getCall().getCallId());

                    productList.setLayoutManager(new LinearLayoutManager(getContext()));
                    productAdapter = new ProductAdapter(products, useMountFlow, getContext());
                    productList.setAdapter(productAdapter);
                    productAdapter.notifyDataSetChanged();

                    if (call.getImages() != null && !call.getImages().isEmpty()) {
                        // The images field holds document ids separated by commas. Each id is a
                        // separate request, so thumbnails appear in the order the responses
                        // arrive.
                        String[] docIds = call.getImages().split(",");
                        for (String docId : docIds) {
                            loadImage(docId, true);
                        }
                    }
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), "Hata", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity().getApplicationContext(), getString(R.string.er_service), Toast.LENGTH_LONG).show();
                }
            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject params = new JsonObject();
                params.addProperty("callId", callId);
                params.addProperty("isMount", true);

                String paramsString = params.toString();
                try {
                    return paramsString == null ? null : paramsString.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", paramsString, "utf-8");
                    return null;
                }
            }
        };
        callRequest.setTag("MEPSANB2D");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(callRequest);
    }

    /**
     * printDocument runs on a worker thread, with the loading overlay shown before it starts and
     * hidden after it ends. The result passed on is always null.
     */
    class PrintTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            String paths = printDocument();
            return paths;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setLoading(true);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            setLoading(false);
        }
    }
    /**
     * True shows the progress card and dims the scroll content to 30% opacity; false hides the
     * card and restores full opacity.
     */
    private void setLoading(boolean isEnable) {
        if (isEnable) {
            spinKitCard.setVisibility(View.VISIBLE);
            scrollHolder.setAlpha(0.3f);
        } else {
            spinKitCard.setVisibility(View.GONE);
            scrollHolder.setAlpha(1);
        }
    }

    /**
     * The "callAndParams" JSON is parsed into call and closeInfo, image downloads start for the
     * call's ids, and coordinates comes from the "location" string array. Without that key call,
     * closeInfo and products stay null.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args != null && args.containsKey("callAndParams")) {

            DetailResponse detailResponse = gson.fromJson(args.getString("callAndParams"), DetailResponse.class);

            call = detailResponse.getCall();
            closeInfo = detailResponse.getCallClose();
            documentManager.setDocumentNo(call.getCallId());

            if (call.getImages() != null && !call.getImages().isEmpty()) {
                String[] docIds = call.getImages().split(",");
                for (String docId : docIds) {
                    loadImage(docId, true);
                }
            }

            coordinates = args.getStringArray("location");
            products = closeInfo.getMounts();

        }
    }

    /**
     * documentManager's current output file goes to the system print service through
     * FilePrintAdapter under the job name "Document". Any exception is only logged, and null is
     * returned either way.
     */
    private String printDocument() {
        // Get a PrintManager instance
        PrintManager printManager = (PrintManager) getActivity()
                .getSystemService(Context.PRINT_SERVICE);

        try {
            printManager.print("Document",
                    new FilePrintAdapter(getActivity(), documentManager.getOutputPath()),
                    new PrintAttributes.Builder().build());
        } catch (Exception e) {
            Log.e("EDMTDev", "" + e.getMessage());
        }
        return null;
    }

    /**
     * The close record, each new local photo, the deleted ids and, when docPath is not null, the
     * PDF report are sent in one multipart request. On success the temporary image ids are
     * remapped, the save-photos action follows the new status, the status spinner locks for H_B
     * and the call is reloaded. The file loop matches saveImages part for part.
     */
    private void saveClose(String docPath) {
        String url = "https://api.example/b2dresources/mobile/close";
        TextResponseRequest closeRequest = new TextResponseRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String data) {
                if (getActivity() == null) {
                    return;
                }
                GeneralResponse resultData = gson.fromJson(data, GeneralResponse.class);

                if (!resultData.getHasError()) {
                    Type listType = new TypeToken<List<General>>() {}.getType();
                    List<General> objects = gson.fromJson(resultData.getData(), listType);

                    // Unlike saveImages, every returned entry is looked up by name, not only names
                    // starting with "ima". Entries with no matching row are ignored.
                    for (General item : objects) {
                        General generalImageItem = findImageItem(item.getName());
                        if (generalImageItem != null) {
                            generalImageItem.setName(null);
                            generalImageItem.setId(item.getId());
                        }
                    }

                    // The save-photos action is offered only for H_B and C, read from closeInfo,
                    // which SaveCloseTask has just set from the spinner.
                    if (closeInfo.getStatus().equals("H_B") || closeInfo.getStatus().equals("C")) {
                        savePhotosView.setVisibility(View.VISIBLE);
                        savePhotosView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                saveImages();
                            }
                        });
                    } else {
                        savePhotosView.setVisibility(View.GONE);
                        savePhotosView.setOnClickListener(null);
                    }
                }

                setLoading(false);
                if (resultData.getHasError()) {
                    Toast.makeText(getActivity(), resultData.getMessage(), Toast.LENGTH_LONG).show();
                    return;
                }

                Toast.makeText(getActivity(), "Kayıt Oluşturuldu", Toast.LENGTH_LONG).show();
                // Once an H_B close is stored, the status spinner is disabled on this screen
                // instance.
                General selectedGeneral = (General) statusSpinner.getSelectedItem();
                if (selectedGeneral.getCode().equals("H_B")) {
                    statusSpinner.setEnabled(false);
                }

                // The reload replaces the rows with server copies, so the ids remapped above only
                // last until its response arrives.
                loadCall(call.getCallId());

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    setLoading(false);
                    Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        int imageCounter = 0;
        ByteArrayOutputStream bao = new ByteArrayOutputStream();

        for (int i = 0; i < imageContainer.getChildCount(); i++) {
            ViewGroup viewGroup = (ViewGroup) imageContainer.getChildAt(i);
            ImageView view = (ImageView) viewGroup.getChildAt(0);
            final General item = (General) view.getTag(R.id.ivImage);
            if (item.getName() != null && !item.getName().isEmpty() && item.getCode().equals("img")) {
                Bitmap image = BitmapFactory.decodeFile(item.getName(), bitmapOptions);
                image = BitmapUtils.correctOrientation(item.getName(), image);
                if (image.getWidth() > 1100 || image.getHeight() > 1100) {
                    image = NetworkUtils.resizeBitmap(image, 1100, 1100);
                    image.compress(Bitmap.CompressFormat.JPEG, 50, bao);
                    File file2 = new File(getActivity().getCacheDir() + File.separator + System.currentTimeMillis() + "_pr.jpg");
                    byte[] bitmapData = bao.toByteArray();
                    FileOutputStream fos;
                    try {
                        fos = new FileOutputStream(file2);
                        fos.write(bitmapData);
                        fos.flush();
                        fos.close();
                        bao.reset();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    closeRequest.addFile("image_" + String.valueOf(imageCounter), file2.getPath(), "image/jpg");
                } else {
                    closeRequest.addFile("image_" + String.valueOf(imageCounter), item.getName(), "image/jpg");
                }
                item.setId("image_" + String.valueOf(imageCounter++));
            }
        }
        try {
            bao.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        closeRequest.addText("totalImage", String.valueOf(imageCounter));
        // closeInfo is sent whole as JSON, with dates in the gson pattern set in onCreate.
        closeRequest.addText("closecall", gson.toJson(closeInfo));

        // docPath is not null only when SaveCloseTask built a report, which happens for status
        // H_B.
        if (docPath != null) {
            closeRequest.addFile("doc", docPath, "application/pdf");
        }

        if (!removedImageIds.isEmpty()) {
            StringBuilder ids = new StringBuilder();
            for (String id : removedImageIds) {
                ids.append(id);
                ids.append(",");
            }
            ids.deleteCharAt(ids.length() - 1);
            closeRequest.addText("removedImages", ids.toString());
        }

        // Adding request to request queue
        closeRequest.setTag("MEPSANB2D");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(closeRequest);
    }

    /**
     * A local photo row is added, tagged "img" with its path and no id set here, so the next save
     * uploads it. A null or empty path adds nothing.
     */
    public void addImageFromPath(String path) {
        if (path == null || path.isEmpty()) {
            return;
        }
        //Inflate view
        View view = getActivity().getLayoutInflater().inflate(R.layout.take_image_layout, null);
        ImageView photoView = view.findViewById(R.id.image);
        ImageView removeView = view.findViewById(R.id.btn_image_item_delete);

        //Create general object
        General general = new General();
        general.setCode("img");
        general.setName(path);

        //Set attributes
        photoView.setTag(R.id.ivImage, general);
        photoView.setOnClickListener(thumbnailClickListener);
        removeView.setTag(R.id.btn_image_item_delete, general);
        removeView.setOnClickListener(deleteClickListener);

        // asBitmap has Glide load the file as a still bitmap for the thumbnail.
        Glide.with(getActivity())
                .asBitmap()
                .load(path)
                .into(photoView);

        //Add to container
        imageContainer.addView(view, imageLayoutParams);
    }

    /**
     * A hidden row is added whose tag, coded "doc", holds the report path. Nothing is added while
     * no report path exists.
     */
    public void addDocumentView() {
        if (documentManager.getOutputPath() == null || documentManager.getOutputPath().isEmpty()) {
            return;
        }
        final View view = getActivity().getLayoutInflater().inflate(R.layout.take_image_layout, null);
        ImageView photoView = view.findViewById(R.id.image);
        General general = new General();
        general.setName(documentManager.getOutputPath());
        general.setCode("doc");
        photoView.setTag(general);
        photoView.setVisibility(View.GONE);
        imageContainer.addView(view, imageLayoutParams);
    }

    /**
     * This handles the answer to the five-permission request in onCreateView. The camera button is
     * re-enabled when the first three grants, camera and both storage permissions in request
     * order, are given. Location is then checked directly; if it is granted, the last known
     * position fills coordinates, starts the distance lookup and is shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                grantResults[1] == PackageManager.PERMISSION_GRANTED &&
                grantResults[2] == PackageManager.PERMISSION_GRANTED) {
            takePhotoView.setEnabled(true);
        }
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            String bestProvider;
            Location location;
            Criteria criteria = new Criteria();
            // With enabledOnly false, getBestProvider can name a disabled provider.
            // getLastKnownLocation then returns its cached fix or null, and null is handled below.
            bestProvider = locationManager.getBestProvider(criteria, false);
            location = locationManager.getLastKnownLocation(bestProvider);

            if (location != null) {
                coordinates = new String[2];
                // Locale.ROOT keeps a dot as the decimal separator, so 41.0123456 becomes
                // "41.012346" even on a device using comma decimals. This matters because
                // requestDistance joins latitude and longitude with a comma.
                coordinates[0] = String.format(Locale.ROOT, "%.6f", location.getLatitude());
                coordinates[1] = String.format(Locale.ROOT, "%.6f", location.getLongitude());
                requestDistance();
            } else {
                coordinates = new String[]{"0","0"};
            }
            String location_data = coordinates[0] + " , " + coordinates[1];
            locationText.setText(location_data);
        }
    }

    /**
     * Only the in-memory call changes. The save button's assignId check reads the value set here.
     */
    public void updateCallDate(String assignPerson, String assignId, Date assignDate) {
        call.setAssignId(assignId);
        call.setAssignPerson(assignPerson);
        call.setAssignDate(assignDate);
    }

    /**
     * The form's current values are read on the main thread and handed to SaveCloseTask as strings
     * in a fixed order: description, name, phone, result position, status code and service-hour
     * text. doInBackground reads them by these indexes, so both sides must keep the same order.
     */
    @Override
    public void onControlsCompleted(List<General> controlList) {
        this.controlList = controlList;

        String personName = personNameInput.getText().toString();
        String personPhone = personPhoneInput.getText().toString();
        String desc = descriptionInput.getText().toString();
        String serviceHour = servHourText.getText().toString();
        General generalStatu = (General) statusSpinner.getSelectedItem();
        // The position is passed rather than the item and is looked up in resultItems in the
        // background, so resultItems must hold the same options until that lookup.
        int resultPos = resultSpinner.getSelectedItemPosition();

        new SaveCloseTask().execute(desc, personName, personPhone, String.valueOf(resultPos), generalStatu.getCode(), serviceHour);

    }

    /**
     * Three request codes are handled: 102 reads the camera file in photoPath, 101 takes gallery
     * picks as one uri or as ClipData, and 98 adds the document row on success. Each picked image
     * is compressed into new files before it becomes a thumbnail. An IOException is only printed,
     * and in a multi-pick the images after the failing one are not added.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        try {
            if (requestCode == 102 && resultCode == RESULT_OK) {
                // The builder chain runs twice, first with WEBP, then again on its output with JPEG,
                // both times with 1100 px bounds and 50. These are the same bound and quality used by
                // the upload loops. The second pass writes under another name than the file it reads.
                String compressorPath = new Compressor(getActivity())
                        .setMaxWidth(1100)
                        .setMaxHeight(1100)
                        .setQuality(50)
                        .setCompressFormat(Bitmap.CompressFormat.WEBP)
                        .compressToFile(new File(photoPath))
                        .getPath();

                String path2 = new Compressor(getActivity())
                        .setMaxWidth(1100)
                        .setMaxHeight(1100)
                        .setQuality(50)
                        .setCompressFormat(Bitmap.CompressFormat.JPEG)
                        .compressToFile(new File(compressorPath), new File(compressorPath).getName() + ".jpg")
                        .getPath();
                addImageFromPath(path2);
            } else if (resultCode == RESULT_OK && requestCode == 101) {

                // An OK gallery result with no data adds nothing.
                if (data == null) {
                    return;
                }

                // A multiple selection arrives as ClipData; a single pick may come only through
                // data.getData().
                if (data.getClipData() != null) {

                    for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                        Uri imageUri = data.getClipData().getItemAt(i).getUri();
                        // FilePathResolver turns the content uri into a file path that Compressor
                        // can open as a File.
                        String path = FilePathResolver.getPath(getActivity(), imageUri);

                        String compressorPath = new Compressor(getActivity())
                                .setMaxWidth(1100)
                                .setMaxHeight(1100)
                                .setQuality(50)
                                .setCompressFormat(Bitmap.CompressFormat.WEBP)
                                .compressToFile(new File(path))
                                .getPath();

                        String path2 = new Compressor(getActivity())
                                .setMaxWidth(1100)
                                .setMaxHeight(1100)
                                .setQuality(50)
                                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                .compressToFile(new File(compressorPath), new File(compressorPath).getName() + ".jpg")
                                .getPath();

                        addImageFromPath(path2);
                    }
                } else {
                    Uri imageUri = data.getData();
                    String path = FilePathResolver.getPath(getActivity(), imageUri);

                    String compressorPath = new Compressor(getActivity())
                            .setMaxWidth(1100)
                            .setMaxHeight(1100)
                            .setQuality(50)
                            .setCompressFormat(Bitmap.CompressFormat.WEBP)
                            .compressToFile(new File(path))
                            .getPath();

                    String path2 = new Compressor(getActivity())
                            .setMaxWidth(1100)
                            .setMaxHeight(1100)
                            .setQuality(50)
                            .setCompressFormat(Bitmap.CompressFormat.JPEG)
                            .compressToFile(new File(compressorPath), new File(compressorPath).getName() + ".jpg")
                            .getPath();

                    addImageFromPath(path2);
                }
            } else if (requestCode == 98) {
                // For request 98 loading is turned off whatever the result code is.
                if (resultCode == RESULT_OK) {
                    addDocumentView();
                    Toast.makeText(getActivity(), "Döküman Bastırılıyor..", Toast.LENGTH_SHORT).show();
                }
                setLoading(false);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // documentManager and gson must exist before readArguments runs, because it parses with
        // gson and calls setDocumentNo.
        super.onCreate(savedInstanceState);
        documentManager = new ServiceReportBuilder(getContext());
        // Dates are read and written as yyyy-MM-dd'T'HH:mm:ss.SSS followed by a literal Z. The
        // same pattern parses the arguments and server responses and writes the closecall field.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        imageLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // 5 dp is converted to pixels for the current density, so at density 2.0 the margin is 10
        // px.
        int marginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        imageLayoutParams.setMargins(marginPx, 0, marginPx, 0);
        session = new SessionManager(getActivity());
        removedImageIds = new ArrayList<>();
        controlList = new ArrayList<>();
        resultItems = new ArrayList<>();

        bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = false;
        bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        bitmapOptions.inDither = true;

        readArguments();

        // userId is taken only when the user's company has an id. Otherwise it stays null, and
        // SaveCloseTask writes null into closeInfo.
        if (session.getUser().getCompany().getId() != null) {
            userId = session.getUser().getUserId();
        }

        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        photoDialogBuilder = new AlertDialog.Builder(getActivity());
        photoDialogBuilder.setTitle("Fotoğraf Ekle");
        photoDialogBuilder.setItems(PHOTO_OPTIONS, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                if (PHOTO_OPTIONS[item].equals("Fotoğraf Çek")) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    // resolveActivity returns null when no app can handle the capture intent, and
                    // then nothing happens.
                    if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                        // Create the File where the photo should go
                        File photoFile = null;
                        try {
                            photoFile = createImageFile();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                        // Continue only if the File was successfully created
                        if (photoFile != null) {
                            // The file is given to the camera app through a FileProvider uri under
                            // the authority of the package name plus ".provider", rather than as a
                            // raw file path.
                            Uri photoURI = FileProvider.getUriForFile(getContext(),
                                    getContext().getApplicationContext().getPackageName() + ".provider", photoFile);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                            startActivityForResult(intent, 102);
                        }
                    }
                } else if (PHOTO_OPTIONS[item].equals("Galeriden Seç")) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    // EXTRA_ALLOW_MULTIPLE lets the picker return several images, which arrive as
                    // ClipData under request code 101.
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, "Select File"), 101);
                } else if (PHOTO_OPTIONS[item].equals("Kapat")) {
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.mount_close_fragment, container, false);
        personNameInput = view.findViewById(R.id.etIntPersonName);
        personPhoneInput = view.findViewById(R.id.etIntPersonPhone);
        productList = view.findViewById(R.id.mount_products);
        imageContainer = view.findViewById(R.id.linearImages);
        statusSpinner = view.findViewById(R.id.spinnerStatu);
        resultSpinner = view.findViewById(R.id.spinnerSonucDetay);
        takePhotoView = view.findViewById(R.id.takePhoto);
        savePhotosView = view.findViewById(R.id.savePhotos);
        descriptionInput = view.findViewById(R.id.desc_close);
        locationText = view.findViewById(R.id.tvLocation);
        remainKmText = view.findViewById(R.id.txt_remain_km);
        scrollHolder = view.findViewById(R.id.scroll_holder);
        spinKitCard = view.findViewById(R.id.spin_kit);
        statusHintText = view.findViewById(R.id.textView12);
        servTimeHolder = view.findViewById(R.id.serv_time_holder);
        servHourText = view.findViewById(R.id.serv_hour);
        ImageView plusHour = view.findViewById(R.id.plus_serv_hour);
        ImageView minHour = view.findViewById(R.id.min_serv_hour);
        oldSealItems = new ArrayList<>();

        // These tags tell the shared hourClickListener which button was tapped: "1" adds, and any
        // other tag subtracts.
        plusHour.setTag("1");
        minHour.setTag("-1");

        // This follows the rule in saveClose: the save-photos action is shown with a listener for
        // H_B and C and hidden otherwise.
        if (closeInfo.getStatus().equals("H_B") || closeInfo.getStatus().equals("C")) {
            savePhotosView.setVisibility(View.VISIBLE);
            savePhotosView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveImages();
                }
            });
        } else {
            savePhotosView.setVisibility(View.GONE);
        }



        // Any of these eight category codes selects the mount flow. Other codes, such as P134 or
        // P136, do not.
        if(call.getServiceCategory().getCode().equals("P131")
                || call.getServiceCategory().getCode().equals("P132")
                || call.getServiceCategory().getCode().equals("P133")
                || call.getServiceCategory().getCode().equals("P135")
                || call.getServiceCategory().getCode().equals("P137")
                || call.getServiceCategory().getCode().equals("P138")
                || call.getServiceCategory().getCode().equals("P139")
                || call.getServiceCategory().getCode().equals("P140") ){
            useMountFlow = true;
        }else {
            useMountFlow = false;
        }

        // The adapter is created after useMountFlow is decided, because ProductAdapter takes the
        // flag when it is constructed.
        productList.setLayoutManager(new LinearLayoutManager(getContext()));
        productAdapter = new ProductAdapter(products, useMountFlow, getContext());
        productList.setAdapter(productAdapter);
        productAdapter.notifyDataSetChanged();

        takePhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoDialogBuilder.show();
            }
        });

        printButton = view.findViewById(R.id.floatingPrint);

        // The print button shows when the call has a document id. The tag starts with a null
        // name, so the first tap fetches the PDF (isImage false) and later taps print the saved
        // path; a save that writes a report puts its path there. Printing is allowed only while
        // H_B is selected.
        if (call.getDoc() != null && !call.getDoc().isEmpty()) {
            printButton.setTag(new General(null, null, call.getDoc()));
            printButton.show();
        }
        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                General selectedGeneral = (General) statusSpinner.getSelectedItem();
                if (!selectedGeneral.getCode().equals("H_B")) {
                    String alertMessage = "";
                    alertMessage += "\nFormu yazdırmak için lütfen servis statüsünü 'Serviste Çözüldü' olarak seçip 'Kaydet' butonuna dokunun...";
                    new AlertDialog.Builder(getActivity())
                            .setTitle("UYARI")
                            .setMessage(alertMessage)
                            .setIcon(R.mipmap.alert)
                            .setNegativeButton("Tamam", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            }).show();
                } else {
                    General tag = (General) view.getTag();
                    if (tag.getName() != null && !tag.getName().isEmpty()) {
                        PrintTask printTask = new PrintTask();
                        printTask.execute(tag.getName());
                    } else if (tag.getId() != null && !tag.getId().isEmpty()) {
                        loadImage(tag.getId(), false);
                    }
                }
            }
        });



        // This is the status dropdown over NetworkUtils.STATUS_OPTIONS. isEnabled stops the user
        // picking positions 4 and 5, and getDropDownView only paints them grey; both overrides
        // name the same positions. setSelection below can still select them when the call's status
        // code matches.
        ArrayAdapter<General> adapter2 = new ArrayAdapter<General>(getActivity(), R.layout.spinner_text, NetworkUtils.STATUS_OPTIONS) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View mView = super.getDropDownView(position, convertView, parent);
                TextView mTextView = (TextView) mView;
                if (position == 4 || position == 5) {
                    mTextView.setTextColor(Color.GRAY);
                    mTextView.setEnabled(false);
                } else {
                    mTextView.setTextColor(Color.WHITE);
                    mTextView.setEnabled(true);
                }

                return mView;
            }

            @Override
            public boolean isEnabled(int position) {
                if (position == 4 || position == 5) {
                    return false;
                } else {
                    return true;
                }
            }
        };

        // The service-hour text must start with the number followed by a space, since the first
        // word is parsed. Plus adds one, and minus subtracts one but stops at 0, so 3 becomes 2
        // and 0 stays 0.
        View.OnClickListener hourClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String tag = (String) view.getTag();
                String currentHour = servHourText.getText().toString();
                int totalValue = Integer.parseInt(currentHour.split(" ")[0]);

                if (tag.equals("1")) {
                    totalValue += 1;
                } else {
                    if (totalValue != 0) {
                        totalValue -= 1;
                    }
                }
                servHourText.setText(getString(R.string.service_hour, String.valueOf(totalValue)));
            }
        };

        plusHour.setOnClickListener(hourClickListener);
        minHour.setOnClickListener(hourClickListener);

        statusSpinner.setAdapter(adapter2);
        // The status matching the call's status code is selected. With no match the spinner keeps
        // its first item.
        for (int i = 0; i < NetworkUtils.STATUS_OPTIONS.length; i++) {
            if (call.getStatusCode().equals(NetworkUtils.STATUS_OPTIONS[i].getCode())) {
                statusSpinner.setSelection(i);
                break;
            }
        }
        resultAdapter = new ArrayAdapter<General>(getActivity(), R.layout.spinner_text, resultItems);
        resultSpinner.setAdapter(resultAdapter);
        loadStatusResults();

        // Each selection fetches result details again. B and C hide the hint and service-hour
        // controls; every other status shows them.
        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                loadStatusResults();
                General statusGeneral = (General) statusSpinner.getSelectedItem();

                if (statusGeneral.getCode().equals("B") || statusGeneral.getCode().equals("C")) {
                    statusHintText.setVisibility(View.GONE);
                    servTimeHolder.setVisibility(View.GONE);
                } else {
                    statusHintText.setVisibility(View.VISIBLE);
                    servTimeHolder.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The hour counter starts from the duration stored in the close record.
        servHourText.setText(getString(R.string.service_hour, String.valueOf(closeInfo.getDurationHours())));

        Button saveView = view.findViewById(R.id.btn_Save);
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A close can only be saved once an assignee exists, and updateCallDate can supply
                // one.
                if (call.getAssignId() == null || call.getAssignId().isEmpty()) {
                    Toast.makeText(getContext(), "Lütfen personel ataması yapınız!", Toast.LENGTH_SHORT).show();
                    return;
                }

                General selectedGeneral = (General) statusSpinner.getSelectedItem();

                // H_B needs name, phone, description, at least one photo and at least one product.
                // It then opens the control list, which calls back onControlsCompleted. Other statuses save
                // at once with no controls.
                if (selectedGeneral.getCode().equals("H_B")) {
                    String alertMessage = "";
                    if (!(personNameInput.getText() != null && !personNameInput.getText().toString().isEmpty())) {
                        alertMessage += "\nLütfen müşteri ismini giriniz.";
                    }
                    if (!(personPhoneInput.getText() != null && !personPhoneInput.getText().toString().isEmpty())) {
                        alertMessage += "\nLütfen müşteri numarasınız giriniz.";
                    }
                    if (!(descriptionInput.getText() != null && !descriptionInput.getText().toString().isEmpty())) {
                        alertMessage += "\nLütfen sonuç açıklamasını giriniz.";
                    }
                    if (imageContainer.getChildCount() == 0) {
                        alertMessage += "\nLütfen en az 1 fotoğraf yükleyiniz.";
                    }
                    if (products.size()==0) {
                        alertMessage += "\nLütfen en az 1 Ürün Girilmesi Gerekir.";
                    }
                    if (!alertMessage.equals("")) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle("Lütfen Zorunlu Alanları Doldurunuz")
                                .setMessage(alertMessage)
                                .setIcon(R.mipmap.info)
                                .setNegativeButton("Tamam", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                }).show();
                        return;
                    }
                    // The control list receives the category and operation codes under the keys
                    // "categotyId" and "operationCode", spelled as written here.
                    DefineListFragment dDiaFrag = new DefineListFragment();
                    Bundle args = new Bundle();
                    args.putString("categotyId", call.getServiceCategory().getCode());
                    args.putString("operationCode", call.getOperationType().getCode());
                    dDiaFrag.setArguments(args);
                    dDiaFrag.setTargetFragment(CallCloseFragment2.this, 0);
                    dDiaFrag.show(getActivity().
                            getSupportFragmentManager(), "controlfrag");
                } else {
                    onControlsCompleted(null);
                }
            }
        });

        // Location is read here only when all five permissions are already granted. If any is
        // missing, the camera button is disabled and all five are requested, and
        // onRequestPermissionsResult finishes the work.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            String bestProvider;
            Location location;
            Criteria criteria = new Criteria();
            bestProvider = locationManager.getBestProvider(criteria, false);
            location = locationManager.getLastKnownLocation(bestProvider);

            if (location != null) {
                coordinates = new String[2];
                coordinates[0] = String.format(Locale.ROOT, "%.6f", location.getLatitude());
                coordinates[1] = String.format(Locale.ROOT, "%.6f", location.getLongitude());
                requestDistance();
            } else {
                // Without a fix the coordinates become "0","0", which SaveCloseTask treats as
                // having no location.
                coordinates = new String[]{"0","0"};
            }
        } else {
            takePhotoView.setEnabled(false);
            requestPermissions(new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION},
                    0);
        }

        personNameInput.setText(closeInfo.getIntPersonName());
        personPhoneInput.setText(closeInfo.getIntPersonPhone());
        // When permissions were just requested, this shows whatever readArguments placed in
        // coordinates.
        String location = coordinates[0] + " , " + coordinates[1];
        locationText.setText(location);
        descriptionInput.setText(closeInfo.getDesc());

        // A close whose stored status is T cannot be saved again from this screen.
        if (closeInfo.getStatus().equals("T")) {
            saveView.setEnabled(false);
        }

        return view;
    }

    /**
     * Runs on a background thread. It fills closeInfo from the strings given by onControlsCompleted and builds
     * the PDF report for H_B; onPostExecute then enqueues the upload. It returns "1" only when a
     * report was built.
     */
    private class SaveCloseTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... values) {

            // These writes go straight into the shared closeInfo. saveClose serializes the same
            // object after onPostExecute.
            closeInfo.setUserId(userId);
            closeInfo.setDate(new Date());
            closeInfo.setCallId(call.getCallId());
            closeInfo.setDesc(values[0]);
            closeInfo.setIntPersonName(values[1]);
            closeInfo.setIntPersonPhone(values[2]);

            // values[3] is the result spinner's position. The lookup runs only when options exist,
            // so an empty list leaves the earlier status detail in closeInfo.
            if (resultItems.size() > 0) {
                closeInfo.setStatusDetail(resultItems.get(Integer.parseInt(values[3])).getCode());
            }

            closeInfo.setStatus(values[4]);

            // A "0" latitude means there is no fix, so the stored lat and lng are left as they
            // were.
            if (!coordinates[0].equals("0")) {
                closeInfo.setLat(coordinates[0]);
                closeInfo.setLng(coordinates[1]);
            }

            String result = "0";

            if (values[4].equals("H_B")) {
                // The service start is the close's date minus the entered hours. With 3 hours, the
                // start is three hours before the save.
                int serviceHours = Integer.parseInt(values[5].split(" ")[0]);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(closeInfo.getDate());
                calendar.add(Calendar.HOUR, -serviceHours);

                closeInfo.setBeginDate(calendar.getTime());

                // createMeterReport starts the document. The sections then follow in a fixed
                // order: product table, banner, control answers, description, time span and
                // signatures. closeDocument must finish the file before onPostExecute reads
                // getOutputPath.
                documentManager.createMeterReport(call, session.getUser().getPersonName(), session.getUser().getCompany().getLatlag(), true);
                // The serial-number table is used for the same category codes that chose the mount
                // layout in ProductAdapter.
                if (useMountFlow) {
                    documentManager.addProductTableWithSerial(closeInfo.getMounts());
                } else {
                    documentManager.addProductTable(closeInfo.getMounts());
                }

                // Operation type C selects the first set of titles and any other code the second.
                // The control answers and the description are the same in both.
                if (call.getOperationType().getCode().equals("C")) {
                    documentManager.addBannerTitle("ÜRÜN DEMONTAJ FORMU");
                    documentManager.addGeneralQuestions("ÜRÜN DEMONTAJ KONTROLLERİ", controlList);
                    documentManager.addLabeledSection("DEMONTAJ GENEL AÇIKLAMASI", values[0]);
                } else {
                    documentManager.addBannerTitle("ÜRÜN MONTAJ FORMU");
                    documentManager.addGeneralQuestions("ÜRÜN MONTAJ KONTROLLERİ", controlList);
                    documentManager.addLabeledSection("MONTAJ GENEL AÇIKLAMASI", values[0]);
                }
                // The time span runs from the begin date computed above to the moment the report
                // is written.
                documentManager.addDateTimeTable(closeInfo.getBeginDate(), new Date());
                // The technician name comes from the session, and the customer name and phone come
                // from the form values.
                documentManager.addSignatureBlock(session.getUser().getPersonName(), values[1], values[2]);

                documentManager.closeDocument();
                result = "1";
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // A built report replaces the print button's tag with its path, so the next tap prints
            // it without a download.
            if (result.equals("1")) {
                printButton.setTag(new General("doc", documentManager.getOutputPath(), null));
                printButton.setVisibility(View.VISIBLE);
            }
            // The upload reads the thumbnails, so it starts here, on the main thread.
            saveClose(result.equals("1") ? documentManager.getOutputPath() : null);
        }

        @Override
        protected void onPreExecute() {
            // Loading is shown here and turned off by the response handlers in saveClose.
            super.onPreExecute();
            setLoading(true);
        }
    }
}
