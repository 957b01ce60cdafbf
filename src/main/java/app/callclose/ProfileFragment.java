/*
 * Shows the signed-in user's profile in editable fields and lets them change their data and photo.
 * onCreateView binds the views, wires the photo and save clicks, builds hideSpinner and then calls
 * loadProfile. loadProfile fills the fields and the user field from the server, then chains
 * loadProfileImage for the photo. Tapping the photo asks for storage permission on newer APIs,
 * then opens an image chooser whose result sets imagePath and previews the image. Save copies the
 * fields into user and calls saveProfile, which posts the user as JSON plus the optional resized
 * image.
 */
package app.callclose;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import app.ui.DocumentRequest;
import app.ui.TextResponseRequest;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import app.listeners.MainListener;

import valvotec.b2d.MainActivity;
import valvotec.b2d.R;
import valvotec.model.DocumentResponse;
import valvotec.model.GeneralResponse;
import valvotec.model.ProfileUpdResponse;
import valvotec.model.RequestSingleton;
import valvotec.model.User;

import app.util.BitmapUtils;
import app.util.FilePathResolver;
import app.util.NetworkUtils;
import app.session.SessionManager;

public class ProfileFragment extends Fragment{
    /**
     * Built in onCreate with a fixed date pattern; it parses every server response and serializes
     * user for upload, so date fields travel in that pattern both ways.
     */
    private Gson gson;
    /**
     * Assigned in onAttach only when the host is a MainActivity; saveProfile uses it to pass new
     * photo bytes after a successful update.
     */
    private MainListener mainListener;
    /**
     * Created in onCreate; loadProfile's callbacks post hideSpinner through it, with a delay on
     * success.
     */
    private Handler handler;
    private Runnable hideSpinner;

    /**
     * Filesystem path of the image picked in onActivityResult; null until a pick succeeds, and
     * saveProfile attaches an image part only when it is set.
     */
    private String imagePath;
    private TextView nameText;
    private EditText titleEdit , dateEdit, mailEdit ,telEdit, addressEdit, semtEdit;
    private ImageView photoView;
    private RadioButton radioMale, radioFemale;

    private RelativeLayout spinHolder;
    private CardView spinKit;
    private ScrollView scrollView;

    /**
     * Null until loadProfile succeeds, so the save button ignores taps before then;
     * loadProfileImage reads its userId, so it must run after user is assigned.
     */
    private User user;
    /**
     * Set only when saveProfile downscales a large image; otherwise it keeps whatever a previous
     * save left in it.
     */
    private byte[] imageBytes;

    /**
     * Request codes tell the chooser result apart in onActivityResult and the permission result in
     * onRequestPermissionsResult.
     */
    private static final int PICK_IMAGE_REQUEST = 101;
    private static final int STORAGE_PERMISSION_CODE = 100;

    private void openFileChooser() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The picked image comes back to onActivityResult tagged with PICK_IMAGE_REQUEST.
        startActivityForResult(Intent.createChooser(intent, "Select File"), PICK_IMAGE_REQUEST);
    }

    // Fetches the stored profile photo of the current user and shows it
    private void loadProfileImage() {
        // Posts the user id with fixed profile and module flags; the response's raw data bytes are
        // decoded straight into a bitmap for the photo view.
        DocumentRequest filenameRequest = new DocumentRequest(Request.Method.POST, "https://portal.example/b2dresources/mobile/image",
                new Response.Listener<DocumentResponse>() {
                    @Override
                    public void onResponse(DocumentResponse response) {
                        // The reply can arrive after the fragment is detached; with no context the
                        // views are left alone.
                        if (getContext() != null) {
                            photoView.setImageBitmap(BitmapFactory.decodeByteArray(response.getData(), 0, response.getData().length));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (getContext() != null) {
                    Toast.makeText(getContext(), "Resim Yüklenirken Hata Oluştu", Toast.LENGTH_SHORT).show();
                }

            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // getBody runs when Volley sends the request, so user is read at send time, not
                // when the request is built.
                JsonObject paramsl = new JsonObject();
                paramsl.addProperty("profile", "true");
                paramsl.addProperty("module", "M_AD");
                paramsl.addProperty("userId", user.getUserId());
                String requestBody = paramsl.toString();
                byte[] body = null;
                if (requestBody != null) {
                    try {
                        body = requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException e) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        return null;
                    }
                }
                return body;
            }
        };
        // The shared tag lets every request this fragment queues be cancelled together through
        // Volley's cancelAll.
        filenameRequest.setTag("MEPSANB2D");
        RequestSingleton.getInstance(getContext()).addToRequestQueue(filenameRequest);
    }

    private void loadProfile() {
        // The reply is a GeneralResponse whose data field holds the user JSON, which is parsed a
        // second time into User.
        StringRequest jsObjRequest = new StringRequest(Request.Method.POST, "https://portal.example/b2dresources/mobile/profile",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (getContext() != null) {
                            final GeneralResponse info = gson.fromJson(response, GeneralResponse.class);
                            if (!info.getHasError()) {
                                // Birth dates are shown as day/month/year, e.g. 5 March 1990 shows
                                // as 05/03/1990; the save handler parses the same pattern back.
                                final SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", new Locale("tr"));
                                user = gson.fromJson(info.getData(), User.class);
                                nameText.setText(user.getPersonName());
                                titleEdit.setText(user.getTitle());
                                if (user.getBirthDate() != null) {
                                    dateEdit.setText(format.format(user.getBirthDate()));
                                }
                                mailEdit.setText(user.getEmail());
                                telEdit.setText(user.getPhone());
                                addressEdit.setText(user.getAddress());
                                semtEdit.setText(user.getCounty());
                                if (user.getGender() != null) {
                                    // Gender "E" checks radioMale; any other non-null value checks
                                    // radioFemale, and null leaves both unchecked.
                                    RadioButton radioButton = user.getGender().equals("E") ? radioMale : radioFemale;
                                    radioButton.setChecked(true);
                                }
                                // The image is fetched only here, after user is set, because its
                                // request body needs user.getUserId().
                                loadProfileImage();
                            } else {
                                Toast.makeText(getContext(), info.getMessage(), Toast.LENGTH_LONG).show();
                            }
                            // The spinner hides after 500 ms whether or not the server flagged an
                            // error; on a network failure it is posted at once instead.
                            handler.postDelayed(hideSpinner, 500);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getContext() != null) {
                    Toast.makeText(getContext(), getString(R.string.er_service), Toast.LENGTH_LONG).show();
                    handler.post(hideSpinner);
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject paramsl = new JsonObject();
                // The id comes from the session store, not from user, because user is still null
                // on the first load.
                paramsl.addProperty("id", new SessionManager(getContext()).getUser().getUserId());
                String requestBody = paramsl.toString();
                byte[] body = null;
                if (requestBody != null) {
                    try {
                        body = requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException e) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        return null;
                    }
                }
                return body;
            }
        };
        jsObjRequest.setTag("MEPSANB2D");
        RequestSingleton.getInstance(getContext()).addToRequestQueue(jsObjRequest);
    }

    private void saveProfile() {
        // Multipart request to the same endpoint as loadProfile; the text part is always added and
        // the image part only when one was picked.
        TextResponseRequest textResponseRequest = new TextResponseRequest(Request.Method.POST, "https://portal.example/b2dresources/mobile/profile", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (getContext() != null) {
                    // The reply carries separate info and image results; an info error is reported
                    // first, an image error only if info succeeded, and only when both succeed is
                    // the listener told about a new photo.
                    ProfileUpdResponse combinedResponse = gson.fromJson(response, ProfileUpdResponse.class);
                    GeneralResponse infoResponse = combinedResponse.getInfo();
                    GeneralResponse imageResponse = combinedResponse.getImage();
                    Toast toast;
                    if (infoResponse.getHasError()) {
                        toast = Toast.makeText(getContext(), "HATA : " + infoResponse.getMessage(), Toast.LENGTH_LONG);

                    } else if (imageResponse.getHasError()) {
                        toast = Toast.makeText(getContext(), "HATA : " + imageResponse.getMessage(), Toast.LENGTH_LONG);
                    } else {
                        toast = Toast.makeText(getContext(), "Güncelleme İşlemi Başarılı", Toast.LENGTH_LONG);
                        toast.show();
                        // imageBytes is filled only by the resize branch below, so a small picked
                        // image that uploads from its own path does not update the listener unless
                        // an earlier save left bytes behind.
                        if (imageBytes != null && imageBytes.length > 0) {
                            mainListener.updateProfileImage(imageBytes);
                        }
                        return;
                    }
                    toast.show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getContext() != null) {
                    Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        });
        if(imagePath != null) {
            // The bitmap is decoded and rotated again from the path at save time rather than
            // reusing the preview.
            Bitmap myBitmap = BitmapFactory.decodeFile(imagePath);
            Bitmap nBitmap = BitmapUtils.correctOrientation(imagePath, myBitmap);
            String imgPath;
            // Images larger than 500x500 are scaled down and cached as JPEG before upload
            if(nBitmap.getWidth() > 500 || nBitmap.getHeight() > 500) {
                // Both checks are strict, so a 600x400 image is resized while a 500x500 one is
                // sent from its original path unchanged.
                nBitmap = NetworkUtils.resizeBitmap(nBitmap, 500, 500);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                nBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                // The file name starts with the current time in milliseconds, so each save writes
                // a new cache file instead of overwriting an old one.
                File file = new File(getContext().getCacheDir() + File.separator + System.currentTimeMillis() + "_pr" + ".jpg");
                // The bytes are kept before the write, so the listener still gets them even if
                // writing the file fails.
                imageBytes = baos.toByteArray();
                try {
                    FileOutputStream fos = new FileOutputStream(file);
                    fos.write(imageBytes);
                    fos.flush();
                    fos.close();
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                imgPath = file.getPath();
            }else {
                imgPath = imagePath;
            }
            // Both branches send the part as "image" with an image/jpg label, including an
            // unscaled original whatever its own format.
            textResponseRequest.addFile("image",imgPath,"image/jpg");
        }
        // user carries the edited field values at this point, serialized with the gson date
        // pattern.
        textResponseRequest.addText("userdata", gson.toJson(user));

        textResponseRequest.setTag("MEPSANB2D");
        RequestSingleton.getInstance(getContext()).addToRequestQueue(textResponseRequest);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == STORAGE_PERMISSION_CODE) {
            // The result array can be empty when the request is interrupted, which is treated like
            // a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openFileChooser();
            } else {
                Toast.makeText(getContext(), "Permission Denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap myBitmap;
        // A cancelled pick leaves imagePath and the current preview as they were.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PICK_IMAGE_REQUEST) {
                // The content URI is turned into a file path because both decodeFile here and
                // saveProfile need a filesystem path.
                imagePath = FilePathResolver.getPath(getContext(), data.getData());
                myBitmap = BitmapFactory.decodeFile(imagePath);
                myBitmap = BitmapUtils.correctOrientation(imagePath,myBitmap);
                photoView.setImageBitmap(myBitmap);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof MainActivity) {
            // The cast is to MainListener, so MainActivity must implement it for this to hold.
            mainListener = (MainListener) context;
        }
    }

    /**
     * Called only when needsPermissionRequest is true, since runtime permission requests need API
     * 23 or later.
     */
    @TargetApi(Build.VERSION_CODES.M)
    protected void requestStoragePermission(int code) {
        if (code == STORAGE_PERMISSION_CODE) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},code);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        // A date is written and read like 1990-03-05T00:00:00.000Z, with the trailing Z as a
        // literal character.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        handler = new Handler();
    }

    protected boolean needsPermissionRequest() {
        // True on API 23 and above, where reading storage needs a runtime grant before opening the
        // chooser.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.profile,menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profil_setting,container,false);
        nameText = view.findViewById(R.id.text_name);
        titleEdit = view.findViewById(R.id.etTitle);
        dateEdit = view.findViewById(R.id.etDate);
        mailEdit = view.findViewById(R.id.etMail);
        telEdit = view.findViewById(R.id.etTel);
        addressEdit = view.findViewById(R.id.etAddress);
        semtEdit = view.findViewById(R.id.etSemt);
        photoView = view.findViewById(R.id.ivProfPhoto);
        spinHolder = view.findViewById(R.id.spin_holder);
        spinKit = view.findViewById(R.id.spin_kit);
        scrollView = view.findViewById(R.id.scrollView);
        radioMale = view.findViewById(R.id.rbE);
        radioFemale = view.findViewById(R.id.rbK);

        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On older APIs the chooser opens directly, since the permission was granted at
                // install.
                if(needsPermissionRequest()) {
                    requestStoragePermission(STORAGE_PERMISSION_CODE);
                }else {
                    openFileChooser();
                }
            }
        });

        Button saveButton = view.findViewById(R.id.btn_Save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until the profile has loaded there is nothing to save.
                if (user == null) {
                    return;
                }
                // An unparsable date, such as an empty field, throws ParseException and leaves the
                // previous birth date on user.
                final SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", new Locale("tr"));
                user.setTitle(titleEdit.getText().toString());
                try {
                    user.setBirthDate(format.parse(dateEdit.getText().toString()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                user.setEmail(mailEdit.getText().toString());
                user.setPhone(telEdit.getText().toString());
                user.setAddress(addressEdit.getText().toString());
                user.setCounty(semtEdit.getText().toString());
                // Anything other than radioMale checked, including neither button, is saved as
                // "K".
                user.setGender(radioMale.isChecked() ? "E" : "K");
                saveProfile();
            }
        });


        // Restores full scroll view opacity and removes the loading overlay once the profile
        // request finishes.
        hideSpinner = new Runnable() {
            @Override
            public void run() {
                scrollView.setAlpha(1);
                spinHolder.setVisibility(View.GONE);
                spinKit.setVisibility(View.GONE);
            }
        };
        // Called last so every view and hideSpinner are assigned before any response callback can
        // touch them.
        loadProfile();
        return view;
    }
}
