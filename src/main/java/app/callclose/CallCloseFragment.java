/*
 * Closes a service call from a form holding photos, findings grouped by type, used parts and
 * services with a running total, seal numbers, a status with its result detail, and customer
 * fields. onCreate must run first: it parses the "callAndParams" and "location" arguments into
 * call, callClose and locationCoords, which onCreateView and the request bodies read without
 * checks. onCreateView binds the views, fills the form, and starts the result-detail, finding and
 * product requests; the product answer then loads the search lists. Saving runs from the Save
 * button through DefineListFragment for "H_B" and "C", then onControlsCompleted, SaveCloseTask and
 * uploadClose, which maps server ids back onto photos and parts.
 */
package app.callclose;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import valvotec.b2d.R;
import valvotec.model.Call;
import valvotec.model.CallClose;
import valvotec.model.DetailResponse;
import valvotec.model.DocumentResponse;
import valvotec.model.FixItem;
import valvotec.model.General;
import valvotec.model.GeneralResponse;
import valvotec.model.OldSealItem;
import valvotec.model.RequestSingleton;
import valvotec.model.SealListAdapter;
import valvotec.model.UseMaterial;

import app.ui.AllMaterialAdapter;
import app.ui.DocumentRequest;
import app.ui.FixItemAdapter;
import app.ui.ServiceReportBuilder;
import app.ui.TextResponseRequest;
import app.ui.UseMaterialAdapter;
import id.zelory.compressor.Compressor;
import app.listeners.CallClickListener;
import app.listeners.ControlListener;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import app.print.FilePrintAdapter;
import com.google.gson.reflect.TypeToken;
import com.android.volley.toolbox.StringRequest;
import app.util.BitmapUtils;
import app.util.FilePathResolver;
import app.util.NetworkUtils;
import app.session.SessionManager;

/**
 * Fields are filled in two stages: data lists and helpers in onCreate, then view references and
 * adapters in onCreateView. Listeners and network callbacks assume both stages have run.
 */
public class CallCloseFragment extends Fragment implements ControlListener {

    /**
     * Labels of the photo dialog. The click handler in onCreate compares the chosen label with the
     * same three literal strings, so a label changed here and not there makes that option do
     * nothing.
     */
    private final static CharSequence[] photoOptions = { "Fotoğraf Çek", "Galeriden Seç", "Kapat" };
    /**
     * Built in onCreate with a fixed date pattern. It parses the arguments and every server reply,
     * and it serializes callClose into the "closecall" field, so all Date fields travel in that
     * one pattern.
     */
    private Gson gson;
    private SessionManager sessionManager;
    private ServiceReportBuilder reportBuilder;
    private EditText descriptionInput;
    private EditText personNameInput;
    private EditText personPhoneInput;
    private EditText productSerialInput;
    private CardView sealInfoCard;
    private CardView oldSealInfoCard;
    /**
     * Written by getSelectedSealId each time the save check or SaveCloseTask calls it.
     */
    public String selectedSealId;
    private AllMaterialAdapter materialSearchAdapter;
    private AllMaterialAdapter serviceSearchAdapter;
    private UseMaterialAdapter usedMaterialAdapter;
    private UseMaterialAdapter usedServiceAdapter;
    /**
     * Server ids of loaded photos the user deleted. uploadPhotos and uploadClose send them
     * comma-joined as "removedImages". Local photos with no id add nothing.
     */
    private ArrayList<String> removedImageCodes;
    /**
     * Ids of deleted parts and deleted services alike. uploadClose sends them comma-joined as
     * "removedMatServList". Entries without an id add nothing.
     */
    private ArrayList<String> removedMaterialCodes;
    /**
     * Latitude at index 0 and longitude at index 1, as strings from the "location" argument. A "0"
     * in either slot skips the distance request. A "0" latitude also keeps SaveCloseTask from
     * writing lat and lng into callClose.
     */
    private String[] locationCoords;
    /**
     * Distance text from the distance answer, or "0" when the request fails; it stays null until
     * an answer arrives. The report prints a blank for null or "0" and the upper-cased text
     * otherwise.
     */
    private String distanceValue;
    private DecimalFormat priceFormat;
    private List<General> statusList;
    private General selectedProduct;
    /**
     * Decode settings for photos read back from disk before upload. RGB_565 takes two bytes per
     * pixel instead of four and has no alpha, which halves the memory of each decoded photo.
     */
    private BitmapFactory.Options decodeOptions;
    /**
     * The call being closed. It comes only from the "callAndParams" argument and supplies ids,
     * category and operation codes to every request body.
     */
    private Call call;
    /**
     * The close record sent to the server. It is first parsed from the arguments, then filled in
     * place by SaveCloseTask and serialized whole by uploadClose.
     */
    private CallClose callClose;
    private LinearLayout.LayoutParams imageLayoutParams;
    private AlertDialog.Builder photoDialogBuilder;
    private AlertDialog materialSearchDialog;
    private AlertDialog serviceSearchDialog;
    private InputMethodManager inputMethodManager;
    /**
     * Last focused view, looked up again right before each use to hide the keyboard or clear focus
     * after an item is added.
     */
    private View currentFocusView;
    private String companyCode;
    private CardView loadingCard;
    private ScrollView scrollHolder;
    private ImageView takePhotoButton;
    private ImageView savePhotosButton;
    private LinearLayout imagesHolder;
    private EditText oldSealInput;
    private EditText newSealInput;
    private Spinner resultSpinner;
    private FloatingActionButton printButton;
    private Spinner statusSpinner;
    private TextView headerText;
    private TextView distanceText;
    private ArrayAdapter<General> statusAdapter;
    private View servTimeHolder;
    private ArrayAdapter<General> productAdapter;
    private AutoCompleteTextView productSearchView;
    private TextView serviceHourText;
    private RecyclerView materialRecycler;
    private TextView totalPriceText;
    private LinearLayout fixesHolder;
    private LinearLayout soldSealHolder;
    /**
     * Package-private. Recreated each time showOldSealDialog opens, over the oldSeals list.
     */
    SealListAdapter sealAdapter;
    /**
     * Only entries whose seal number is not null. loadOldSeals refills it in place, so an adapter
     * holding this list object sees later answers.
     */
    private List<OldSealItem> oldSeals;
    private List<General> productList;
    /**
     * Finding group headers: entries of the finding list with no parent code. findGeneralByCode
     * looks up row titles here, and the group dialog lists the groups in this order.
     */
    private List<General> fixingTypes;
    /**
     * Maps a group code to the findings chosen in it; the row in fixesHolder tagged with that code
     * shows that list. A group emptied by deletion leaves the map and loses its row, so the map's
     * size counts the groups with at least one chosen finding, which the save check requires.
     */
    private HashMap<String, List<FixItem>> fixesByType;
    /**
     * Every finding under a group. A check of "0" marks it unchosen and any other value marks it
     * chosen. The group dialog picks its items from here, and SaveCloseTask sends the chosen ones.
     */
    private List<FixItem> fixItems;
    /**
     * Part search results ("M1") behind materialSearchAdapter. It is created in onCreateView and
     * refilled in place by loadMaterials, so the adapter keeps the same list.
     */
    private List<UseMaterial> primaryMaterials;
    /**
     * Search results of every other type, behind serviceSearchAdapter, refilled in place by
     * loadMaterials.
     */
    private List<UseMaterial> secondaryMaterials;
    /**
     * Control items returned by the control list, or null for statuses that save without it.
     * SaveCloseTask passes them to the report's material table.
     */
    private List<General> controlItems;
    /**
     * Parts and services on the close. Their adapters hold these same lists, so removals notify by
     * position and additions redraw the whole list. updateTotal reads both lists, and
     * SaveCloseTask joins them, parts first, into callClose.
     */
    private List<UseMaterial> usedMaterials;
    private List<UseMaterial> usedServices;
    /**
     * Set in onCreateView from the service category. It turns on the seal cards, the old-seal
     * check on save, the seal detail and the seal section of the report, and a reload of old seals
     * after a successful close.
     */
    private boolean requiresOldSeal = false;

    /**
     * Opens a photo row's image full size. The tag under R.id.image is a General whose code says
     * where the picture is. "img" means the name holds a local file path from addImage;
     * "img_result" means the name holds the server bytes as text from loadImage. A null or empty
     * name, as left on photos after upload, or any other code shows nothing.
     */
    private View.OnClickListener photoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final General cp = (General) v.getTag(R.id.image);
            if(cp.getName() == null || cp.getName().isEmpty()){
                return;
            }
            Dialog image;
            RequestBuilder<Drawable> rb;
            final ImageView iv;
            // Local file: Glide loads it straight from the path.
            if (cp.getCode().equals("img")) {
                image = new Dialog(v.getContext());
                image.setContentView(valvotec.b2d.R.layout.dialog_image);
                iv = ((ImageView) image.findViewById(valvotec.b2d.R.id.fullimage));
                ((ImageView) image.findViewById(valvotec.b2d.R.id.fullscreen_close)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        image.cancel();
                    }
                });

                rb = Glide.with(v.getContext()).load(cp.getName());
            } else {
                // Server image: the name was written by Arrays.toString, so the bytes are rebuilt
                // from that text.
                if (cp.getCode().equals("img_result")) {
                    image = new Dialog(v.getContext());
                    image.setContentView(valvotec.b2d.R.layout.dialog_image);
                    iv = ((ImageView) image.findViewById(valvotec.b2d.R.id.fullimage));
                    ((ImageView) image.findViewById(valvotec.b2d.R.id.fullscreen_close)).setOnClickListener((v1) -> image.cancel());
                    byte[] bytes;
                    // Strips the brackets, splits on commas and trims each part. For example "[12,
                    // -3, 7]" becomes "12, -3, 7", then the parts "12", " -3", " 7", then the
                    // bytes 12, -3, 7. A part outside the byte range throws NumberFormatException.
                    String[] bytesStrings = cp.getName().substring(1, cp.getName().length() - 1).split(",");
                    bytes = new byte[bytesStrings.length];
                    for (int i = 0; i < bytesStrings.length; i++) {
                        bytes[i] = Byte.parseByte(bytesStrings[i].trim());
                    }

                    rb = Glide.with(v.getContext()).load(bytes);
                } else {
                    return;
                }
            }
            // Both branches have set iv and rb by this point; other codes returned earlier.
            rb.into(iv);
            image.show();
        }
    };
    /**
     * Asks for confirmation, then removes the photo row. The delete button's parent is taken to be
     * the row added to imagesHolder, so take_image_layout must keep that button directly inside
     * the row.
     */
    private View.OnClickListener deleteImageListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // The row's General. For server photos its id is the document id given
                            // to loadImage; for local photos it gets an id only once an upload has
                            // set one.
                            final General cp = (General) v.getTag(R.id.btn_image_item_delete);
                            imagesHolder.removeView((LinearLayout) v.getParent());
                            // Only an id can be removed on the server, so a photo never sent
                            // records nothing.
                            if (cp.getId() != null && !cp.getId().isEmpty()) {
                                removedImageCodes.add(cp.getId());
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
            builder.setMessage("Silmek istediğinize emin misiniz?").setPositiveButton("Evet", dialogClickListener)
                    .setNegativeButton("Hayır", dialogClickListener).show();
        }
    };
    /**
     * Asks for confirmation, then takes the finding out of its group's list. If that empties the
     * group, the group also leaves fixesByType and its row leaves fixesHolder.
     */
    private CallClickListener deleteFixListener = new CallClickListener() {
        @Override
        public void onClick(final Object targetObject) {
            final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            final FixItem cp = (FixItem) targetObject;
                            // The same object also sits in fixItems, so marking it "0" keeps
                            // SaveCloseTask from sending it.
                            cp.setCheck("0");
                            // -10 means no row to remove, since a real child index is never
                            // negative.
                            int deleteParentLocation = -10;
                            for (int i = 0; i < fixesHolder.getChildCount(); i++) {
                                View holder = fixesHolder.getChildAt(i);
                                // Rows are matched by their tag, which is the group code set when
                                // the row was built.
                                if (((String) holder.getTag()).equals(cp.getParentCode())) {
                                    List<FixItem> groupFixes = fixesByType.get(cp.getParentCode());
                                    int deletePosition = groupFixes.indexOf(cp);

                                    // groupFixes is the same list the row's FixItemAdapter shows, so
                                    // removing from it changes the row's content.
                                    groupFixes.remove(deletePosition);

                                    if (groupFixes.size() > 0) {
                                        RecyclerView detailList = (RecyclerView) holder.findViewById(R.id.detail_list);
                                        detailList.getAdapter().notifyItemRemoved(deletePosition);
                                        detailList.getAdapter().notifyItemRangeChanged(deletePosition, groupFixes.size());
                                    } else {
                                        fixesByType.remove(cp.getParentCode());
                                        deleteParentLocation = i;
                                    }
                                }
                            }
                            if (deleteParentLocation != -10) {
                                fixesHolder.removeViewAt(deleteParentLocation);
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
            builder.setMessage("Silmek istediğinize emin misiniz?").setPositiveButton("Evet", dialogClickListener)
                    .setNegativeButton("Hayır", dialogClickListener).show();
        }
    };

    /**
     * After confirmation, removes the part by position, rebinds the rows after it, refreshes the
     * total and records the id for removal on the server.
     */
    private CallClickListener deleteMaterialListener = new CallClickListener() {
        @Override
        public void onClick(final Object targetObject) {
            final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:

                            final UseMaterial cp = (UseMaterial) targetObject;
                            int row = usedMaterials.indexOf(cp);
                            usedMaterials.remove(row);
                            usedMaterialAdapter.notifyItemRemoved(row);
                            // Rebinds rows from the removed position on, so the rows that moved up
                            // show their new positions.
                            usedMaterialAdapter.notifyItemRangeChanged(row, usedMaterials.size());
                            updateTotal();
                            // Entries added since the last save have no id and are only dropped
                            // locally.
                            if (cp.getId() != null) {

                                removedMaterialCodes.add(cp.getId());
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
            builder.setMessage("Silmek istediğinize emin misiniz?").setPositiveButton("Evet", dialogClickListener)
                    .setNegativeButton("Hayır", dialogClickListener).show();
        }
    };

    /**
     * Same steps as deleteMaterialListener, on usedServices. Removed service ids go into the same
     * removedMaterialCodes list as parts.
     */
    private CallClickListener deleteServiceListener = new CallClickListener() {
        @Override
        public void onClick(final Object targetObject) {
            final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            final UseMaterial cp = (UseMaterial) targetObject;
                            int row = usedServices.indexOf(cp);
                            usedServices.remove(row);
                            usedServiceAdapter.notifyItemRemoved(row);
                            usedServiceAdapter.notifyItemRangeChanged(row, usedServices.size());
                            updateTotal();
                            if (cp.getId() != null) {

                                removedMaterialCodes.add(cp.getId());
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
            builder.setMessage("Silmek istediğinize emin misiniz?").setPositiveButton("Evet", dialogClickListener)
                    .setNegativeButton("Hayır", dialogClickListener).show();
        }
    };
    /**
     * Opens the add dialog for a search result. Type "M1" gets the part dialog with quantity,
     * discount and three price choices; any other type gets the service dialog with one price
     * field. The new UseMaterial copies name, code and type from the result and goes into
     * usedMaterials or usedServices.
     */
    private CallClickListener materialActionListener = new CallClickListener() {
        @Override
        public void onClick(final Object targetObject) {
            final UseMaterial m = (UseMaterial) targetObject;

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            LayoutInflater factory = getLayoutInflater();
            // Every search result needs a non-null type here. Only "M1" takes the part branch.
            if (m.getType().equals("M1")) {
                final View view = factory.inflate(R.layout.material_statu_customview, null);
                builder.setView(view);
                final EditText miktar = (EditText) view.findViewById(R.id.etMiktar);
                final EditText discount = (EditText) view.findViewById(R.id.etDiscount);
                final Button sales = (Button) view.findViewById(R.id.btnSales);
                final Button change = (Button) view.findViewById(R.id.btnChange);
                final Button warranty = (Button) view.findViewById(R.id.btnGaranti);
                final Button btnApprove = (Button) view.findViewById(R.id.btnApprove);
                final TextView price = (TextView) view.findViewById(R.id.txt_price);
                final AlertDialog dialog = builder.create();
                // Preselects the sale price when one exists, so Approve works without pressing a
                // price button.
                if (m.getPrice2() != null) {
                    discount.setEnabled(true);
                    sales.setSelected(true);
                    change.setSelected(false);
                    warranty.setSelected(false);
                    price.setText(priceFormat.format(Double.parseDouble(m.getPrice2())));
                    // The price view's tag carries the choice: "1" is the sale price (price2), "2"
                    // the change price (price3), "3" warranty at no charge. Approve reads the tag
                    // and copies it into statu.
                    price.setTag("1");
                }
                sales.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (m.getPrice2() != null) {
                            discount.setEnabled(true);
                            sales.setSelected(true);
                            change.setSelected(false);
                            warranty.setSelected(false);
                            price.setText(priceFormat.format(Double.parseDouble(m.getPrice2())));
                            price.setTag("1");
                        } else {
                            // Without a sale price the button is refused with a message and the
                            // previous choice stays.
                            new AlertDialog.Builder(getActivity()).setMessage("Satış fiyatı tanımlanmamıştır. Lütfen firma ile iletişime geçip fiyat tanımlaması isteyiniz!").setPositiveButton("Tamam", null).show();
                        }
                    }
                });

                change.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (m.getPrice3() != null) {
                            discount.setEnabled(true);
                            sales.setSelected(false);
                            change.setSelected(true);
                            warranty.setSelected(false);
                            price.setText(priceFormat.format(Double.parseDouble(m.getPrice3())));
                            price.setTag("2");
                        } else {
                            new AlertDialog.Builder(getActivity()).setMessage("Değişim fiyatı tanımlanmamıştır. Lütfen firma ile iletişime geçip fiyat tanımlaması isteyiniz!").setPositiveButton("Tamam", null).show();
                        }
                    }
                });

                // Warranty needs no price, so the discount is locked at "0" and the shown price
                // becomes "0".
                warranty.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sales.setSelected(false);
                        change.setSelected(false);
                        warranty.setSelected(true);
                        discount.setEnabled(false);
                        discount.setText("0");
                        price.setText("0");
                        price.setTag("3");
                    }
                });

                // Builds the used entry from the chosen price type and adds it. It then refreshes
                // the list and total and closes both this dialog and the part search dialog.
                btnApprove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String all = (String) price.getTag();
                        // No price type chosen yet: the dialog stays open for one.
                        if (all == null) {
                            return;
                        }
                        String ac = "";
                        final UseMaterial use = new UseMaterial();
                        use.setStatu(all);
                        // An empty quantity is written back as "1" before it is read.
                        if (TextUtils.isEmpty(miktar.getText())) {
                            miktar.setText("1");
                        }
                        use.setMiktar(miktar.getText().toString());
                        use.setProductName(m.getProductName());
                        use.setProductCode(m.getProductCode());
                        use.setType(m.getType());

                        // Only "1", "2" and "3" can be tagged, so there is no default branch.
                        switch (all) {
                            case "1":
                                use.setTlPrice(m.getTlPrice2());
                                use.setCurrency(m.getCurrency2());
                                use.setPrice(m.getPrice2());

                                if (TextUtils.isEmpty(discount.getText())) {
                                    discount.setText("0");
                                }

                                use.setDiscount(discount.getText().toString());
                                // The discount rate is the discount as a percent of the line's
                                // gross. A discount of 15 on quantity 3 at 50 gives 100*15/150 =
                                // 10.00. Locale.US keeps a dot as the decimal separator on any
                                // device locale. A zero price or quantity gives Infinity or NaN
                                // text, not an exception.
                                double rate = 100 * Double.parseDouble(use.getDiscount()) / (Double.parseDouble(use.getPrice()) * Double.parseDouble(use.getMiktar()));
                                use.setDiscountRate(String.format(Locale.US, "%.2f", rate));
                                ac = use.getProductName() + " adlı ürün " + use.getMiktar() + " adet satış fiyatından eklenmiştir.";
                                break;
                            case "2":

                                if (TextUtils.isEmpty(discount.getText())) {
                                    discount.setText("0");
                                }

                                use.setPrice(m.getPrice3());
                                use.setTlPrice(m.getTlPrice3());
                                use.setCurrency(m.getCurrency3());
                                use.setDiscount(discount.getText().toString());
                                double rate2 = 100 * Double.parseDouble(use.getDiscount()) / (Double.parseDouble(use.getPrice()) * Double.parseDouble(use.getMiktar()));
                                use.setDiscountRate(String.format(Locale.US, "%.2f", rate2));
                                ac = use.getProductName() + " adlı ürün " + use.getMiktar() + " adet değişim fiyatından eklenmiştir.";
                                break;
                            case "3":
                                // Warranty lines get no price; updateTotal skips statu "3", so the
                                // total does not parse it.
                                use.setTlPrice("0");
                                use.setCurrency("");
                                use.setDiscount("0");
                                use.setDiscountRate("0");
                                ac = use.getProductName() + " adlı ürün " + use.getMiktar() + " adet garantili olarak eklenmiştir.";
                                break;
                        }

                        // Appends at the end and redraws the whole list.
                        usedMaterials.add(use);
                        usedMaterialAdapter.notifyDataSetChanged();
                        updateTotal();
                        Toast.makeText(getActivity(), ac, Toast.LENGTH_SHORT).show();
                        // Hides the keyboard and moves focus to the used-parts list, so the
                        // closing dialog's field does not keep focus.
                        currentFocusView = getActivity().getCurrentFocus();

                        if (currentFocusView != null) {
                            inputMethodManager.hideSoftInputFromWindow(currentFocusView.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                            materialRecycler.requestFocus();
                        }

                        // Both dialogs close after one add. The search dialog is created once in
                        // onCreateView and keeps its results for the next opening.
                        dialog.cancel();
                        materialSearchDialog.cancel();
                    }
                });
                dialog.show();
            } else {

                // Service entries get quantity 1, TRY as currency and statu "4". Since "4" is not
                // "3", updateTotal counts their price once.
                final View view = factory.inflate(R.layout.serv_statu_customview, null);
                builder.setView(view);
                final EditText price = (EditText) view.findViewById(R.id.etPrice);
                final Button btnAccept = (Button) view.findViewById(R.id.btnAccept);
                final AlertDialog dialog = builder.create();

                btnAccept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final UseMaterial use = new UseMaterial();

                        // An empty price becomes "0"; the same text is stored as both price and
                        // TRY price.
                        if (price.getText().toString().equals("")) {
                            price.setText("0");
                        }

                        use.setTlPrice(price.getText().toString());

                        use.setPrice(price.getText().toString());

                        use.setMiktar("1");
                        use.setProductName(m.getProductName());
                        use.setProductCode(m.getProductCode());
                        use.setCurrency("TRY");
                        use.setStatu("4");
                        use.setType(m.getType());

                        usedServices.add(use);
                        usedServiceAdapter.notifyDataSetChanged();
                        updateTotal();
                        Toast.makeText(getActivity(), use.getProductName() + " servis eklendi. ", Toast.LENGTH_SHORT).show();
                        currentFocusView = getActivity().getCurrentFocus();

                        if (currentFocusView != null) {
                            currentFocusView.clearFocus();
                        }

                        dialog.cancel();
                        serviceSearchDialog.cancel();
                    }
                });

                dialog.show();
            }
        }
    };


    /**
     * Re-enables the camera button when the three permissions requested in onCreateView are
     * granted. They were requested in the order camera, write storage, read storage.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                takePhotoButton.setEnabled(true);
            }
        }
    }

    /**
     * Lets the host change the assignment on the loaded call. Save refuses to go on while assignId
     * is empty, and uploadPhotos sends assignId.
     */
    public void updateCallDate(String assignPerson, String assignId, Date assignDate) {
        call.setAssignId(assignId);
        call.setAssignPerson(assignPerson);
        call.setAssignDate(assignDate);
    }

    /**
     * Asks the distance matrix web service for the road distance and travel time from the
     * company's stored coordinates to locationCoords. On success distanceText shows "distance ,
     * duration"; on any failure it shows the fallback text and distanceValue becomes "0".
     */
    private void fetchDistance() {
        StringBuilder makeUrl = new StringBuilder();
        makeUrl.append("https://maps.googleapis.com/maps/api/distancematrix/json?");

        // The origin is the company's coordinate string as stored on the session user.
        makeUrl.append("origins=").append(sessionManager.getUser().getCompany().getLatlag());

        // The key comes from a string resource, and the language parameter asks for Turkish text.
        makeUrl.append("&destinations=").append(locationCoords[0]).append(",").append(locationCoords[1]).append("&key=").append(getString(R.string.google_dist_matrix_key)).append("&language=tr");

        StringRequest request = new StringRequest(Request.Method.POST, makeUrl.toString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (getActivity() != null) {

                            // Needs status "OK" both at the top and in the first element of the
                            // first row. Any other status falls through to the fallback.
                            JsonObject mainObject = new JsonParser().parse(response).getAsJsonObject();
                            if (mainObject.get("status").getAsString().equals("OK")) {
                                JsonObject first = mainObject.getAsJsonArray("rows").get(0).getAsJsonObject();

                                JsonObject elements = first.getAsJsonArray("elements").get(0).getAsJsonObject();

                                if (elements.get("status").getAsString().equals("OK")) {
                                    distanceValue = elements.getAsJsonObject("distance").get("text").getAsString();

                                    String duration = elements.getAsJsonObject("duration").get("text").getAsString();
                                    String displayText = distanceValue + " , " + duration;

                                    distanceText.setText(displayText);
                                    return;
                                }
                            }
                            //KM hesaplanamadı yazısı koy

                            distanceValue = "0";

                            // Reached for a non-OK status. The network error path below does the
                            // same and also shows a toast.
                            distanceText.setText("Hesaplanamadı");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    //KM hesaplanamadı yazısı koy

                    distanceValue = "0";

                    distanceText.setText("Hesaplanamadı");

                    Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Every request in this class carries this same tag, so the queue can cancel them as one
        // group.
        request.setTag("MEPSANB2D");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);

    }

    /**
     * Linear search of the group headers by code; returns null when none matches.
     */
    private General findGeneralByCode(String code) {
        for (General g : fixingTypes) {
            if (g.getCode().equals(code)) {
                return g;
            }
        }
        return null;
    }

    /**
     * Two-step picker. The first dialog lists the finding groups; choosing one opens a
     * multi-choice list of that group's findings, all unchecked each time. "Aktar" adds the
     * checked findings not already shown, and the neutral button goes back to the group list.
     */
    private void showFixingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Built from fixingTypes at call time, so the group list is empty until loadFixings
        // answers.
        String[] groupNames = new String[fixingTypes.size()];
        for (int i = 0; i < fixingTypes.size(); i++) {
            groupNames[i] = fixingTypes.get(i).getName();
        }
        builder.setItems(groupNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface groupDialog, int groupPosition) {
                String groupId = fixingTypes.get(groupPosition).getCode();
                AlertDialog.Builder fixBuilder = new AlertDialog.Builder(getActivity());
                // Collected from fixItems by parent code. The checked array below follows the
                // order of this list.
                final List<FixItem> groupItems = new ArrayList<>();
                for (FixItem item : fixItems) {
                    if (item.getParentCode().equals(groupId)) {
                        groupItems.add(item);
                    }
                }
                String[] fixNames = new String[groupItems.size()];
                final boolean[] checked = new boolean[groupItems.size()];
                for (int i = 0; i < groupItems.size(); i++) {
                    fixNames[i] = groupItems.get(i).getName();
                    checked[i] = false;
                }
                // the dialog keeps the user's choices in the checked array
                fixBuilder.setMultiChoiceItems(fixNames, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    }
                });
                fixBuilder.setCancelable(false);
                fixBuilder.setTitle("Tespitler");
                fixBuilder.setPositiveButton("Aktar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for (int i = 0; i < checked.length; i++) {
                            FixItem item = groupItems.get(i);
                            // hasFixItem compares codes, so a finding already shown is not added
                            // twice, including one the server preselected.
                            if (checked[i] && !hasFixItem(item.getParentCode(), item.getCode())) {
                                item.setCheck("1");
                                // The group already has a row: append to its list and redraw that
                                // row's adapter.
                                if (fixesByType.containsKey(item.getParentCode())) {
                                    fixesByType.get(item.getParentCode()).add(item);
                                    for (int j = 0; j < fixesHolder.getChildCount(); j++) {
                                        View holder = fixesHolder.getChildAt(j);
                                        if (((String) holder.getTag()).equals(item.getParentCode())) {
                                            ((RecyclerView) holder.findViewById(valvotec.b2d.R.id.detail_list)).getAdapter().notifyDataSetChanged();
                                        }
                                    }
                                } else {
                                    // New group: the new list goes into fixesByType and is also
                                    // handed to the row's adapter, so later additions and
                                    // deletions change the row.
                                    List<FixItem> fi = new ArrayList<>();
                                    fi.add(item);
                                    fixesByType.put(item.getParentCode(), fi);

                                    View fillview = getActivity().getLayoutInflater().inflate(valvotec.b2d.R.layout.fixing_row, null);

                                    TextView title = (TextView) fillview.findViewById(valvotec.b2d.R.id.title);
                                    General group = findGeneralByCode(item.getParentCode());
                                    // Throws NullPointerException when the finding's parent code
                                    // is not among the headers.
                                    Objects.requireNonNull(group);
                                    title.setText(group.getName());

                                    RecyclerView recyclerView = ((RecyclerView) fillview.findViewById(valvotec.b2d.R.id.detail_list));
                                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

                                    recyclerView.setAdapter(new FixItemAdapter(fixesByType.get(item.getParentCode()), deleteFixListener));
                                    // This tag lets deleteFixListener and the loop above find the
                                    // row by group code.
                                    fillview.setTag(item.getParentCode());

                                    fixesHolder.addView(fillview);
                                }
                            }
                        }
                    }
                });
                // Returns to the group list by calling this method again, which builds a new
                // dialog.
                fixBuilder.setNeutralButton("Kapat", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showFixingDialog();
                    }
                });
                fixBuilder.create().show();
            }
        });
        // Not cancelable, so the dialog closes only through its button or a group choice.
        builder.setCancelable(false);
        builder.setTitle("Tespit Grupları");
        builder.setPositiveButton("Kapat", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Sets up data and helpers before any view exists. Without an activity it returns at once and
     * leaves the fields null.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an activity, getSystemService and SessionManager below have no context to use.
        if (getActivity() == null) {
            return;
        }

        reportBuilder = new ServiceReportBuilder(getContext());

        // Dates are read and written as yyyy-MM-dd'T'HH:mm:ss.SSS'Z'. The quoted Z is a literal
        // letter, so times are taken in the device's default time zone with no conversion.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();

        imageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Converts 5 dp to pixels for the gap between photos; at density 2.0 that is 10 px on each
        // side.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        imageLayoutParams.setMargins(margin, 0, margin, 0);
        removedImageCodes = new ArrayList<>();
        removedMaterialCodes = new ArrayList<>();
        productList = new ArrayList<>();
        fixingTypes = new ArrayList<>();
        fixesByType = new HashMap<>();
        secondaryMaterials = new ArrayList<>();
        fixItems = new ArrayList<>();
        statusList = new ArrayList<>();
        usedServices = new ArrayList<>();
        usedMaterials = new ArrayList<>();
        oldSeals = new ArrayList<>();

        decodeOptions = new BitmapFactory.Options();
        // Decodes all pixels, not just the bounds.
        decodeOptions.inJustDecodeBounds = false;
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        decodeOptions.inDither = true;
        // Two decimals with grouping. 1234.5 prints as "1,234.50" with English symbols; the
        // separators follow the device's default locale.
        priceFormat = new DecimalFormat("#,###,###,##0.00");
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        Bundle arguments = getArguments();

        // call and callClose come only from this argument, and onCreateView and the save path need
        // both.
        if (arguments != null && arguments.containsKey("callAndParams")) {

            DetailResponse cc = gson.fromJson(arguments.getString("callAndParams"), DetailResponse.class);
            call = cc.getCall();
            callClose = cc.getCallClose();

            reportBuilder.setDocumentNo(call.getCallId());

            // The call's images are comma-separated document ids. Each id is fetched on its own,
            // and its row appears when its answer arrives, so rows may come in a different order.
            if (call.getImages() != null && !call.getImages().isEmpty()) {
                String[] images = call.getImages().split(",");

                for (String img : images) {
                    loadImage(img, true);
                }
            }

            // Read only when "callAndParams" is present. onCreateView reads indexes 0 and 1.
            locationCoords = arguments.getStringArray("location");
        }

        sessionManager = new SessionManager(getActivity());

        // companyCode stays null when the company has no code, and SaveCloseTask writes it into
        // callClose as it is.
        if (sessionManager.getUser().getCompany().getCode() != null) {
            companyCode = sessionManager.getUser().getCompany().getCode();
        }

        // Built once and shown by the camera button. The camera choice returns to onActivityResult
        // with request code 102, the gallery choice with 101.
        photoDialogBuilder = new AlertDialog.Builder(getActivity());
        photoDialogBuilder.setTitle("Fotoğraf Ekle");
        photoDialogBuilder.setItems(photoOptions, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                Intent intent;
                if (photoOptions[item].equals("Fotoğraf Çek")) {

                    intent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera choice does nothing when no app handles the capture intent or the
                    // file cannot be created.
                    if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                        File photoFile = null;
                        try {
                            photoFile = createImageFile();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                        if (photoFile == null) {
                            return;
                        }
                        // The authority is the package name plus ".provider". FileProvider throws
                        // IllegalArgumentException when no provider with that authority covers the
                        // file's folder.
                        Uri photoURI = FileProvider.getUriForFile(getContext(),
                                getContext().getApplicationContext().
                                        getPackageName() + ".provider", photoFile);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        // The camera writes into that file. The result is then read through
                        // imagePath, not through the returned intent.
                        startActivityForResult(intent, 102);
                    }
                    return;
                } else if (photoOptions[item].equals("Galeriden Seç")) {
                    intent = new Intent();
                    intent.setType("image/*");
                    // Allows several images. A multiple pick comes back as ClipData, a single one
                    // through getData().
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, "Select File"), 101);
                } else if (photoOptions[item].equals("Kapat")) {
                    dialog.dismiss();
                }
            }
        });


    }

    /**
     * Path of the file the last camera capture writes. createImageFile sets it, and the handler
     * for request 102 reads it.
     */
    private String imagePath;

    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        // The name is a timestamp in the pattern yyyyMMdd_HHmmss followed by "_outra.png", in the
        // public Pictures folder, which is created when missing.
        String imageFileName = "_outra" + ".png";
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath());
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        imagePath = storageDir.getAbsolutePath() + "/" + timeStamp + imageFileName;
        return new File(imagePath);
    }

    /**
     * Adds a photo row for a local file. The image and the delete button share one General with
     * code "img" and the path as its name, so an id set or a name cleared after upload shows on
     * both.
     */
    public void addImage(String path) {
        if (path == null || path.isEmpty()) {
            return;
        }
        View iview = getActivity().getLayoutInflater().inflate(valvotec.b2d.R.layout.take_image_layout, null);
        ImageView imageItemView = ((ImageView) iview.findViewById(valvotec.b2d.R.id.image));
        ImageView imageItemDelete = ((ImageView) iview.findViewById(valvotec.b2d.R.id.btn_image_item_delete));
        // No id yet. The upload methods set "image_N", and the server's answer replaces it.
        General image = new General();
        image.setCode("img");
        image.setName(path);
        imageItemView.setTag(R.id.image, image);
        imageItemView.setOnClickListener(photoClickListener);
        imageItemDelete.setTag(R.id.btn_image_item_delete, image);
        imageItemDelete.setOnClickListener(deleteImageListener);
        Glide.with(getActivity()).asBitmap().load(path).into(imageItemView);
        // Upload and lookup code reads child 0 of each row as the ImageView, so take_image_layout
        // must keep the image first.
        imagesHolder.addView(iview, imageLayoutParams);

    }

    /**
     * Handles request codes 102 (camera), 101 (gallery) and 98. A compression error is caught as
     * IOException and logged, and photos added before it stay in the list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (getActivity() == null) {
            return;
        }

        try {
            if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
                // Each picked or captured image is compressed twice, first to WEBP and then to JPEG,
                // both limited to 1100x1100 at quality 50. The JPEG path is the one shown and later
                // uploaded. The compressor writes into its own folder under the name it is given, so
                // the second pass takes another name than the file it reads.
                String comPath = new Compressor(getActivity()).setMaxWidth(1100).setMaxHeight(1100).setQuality(50).setCompressFormat(Bitmap.CompressFormat.WEBP).compressToFile(new File(imagePath)).getPath();
                comPath = new Compressor(getActivity()).setMaxWidth(1100).setMaxHeight(1100).setQuality(50).setCompressFormat(Bitmap.CompressFormat.JPEG).compressToFile(new File(comPath), new File(comPath).getName() + ".jpg").getPath();
                addImage(comPath);
            } else if (resultCode == Activity.RESULT_OK && requestCode == 101) {
                // A gallery result with no data adds nothing.
                if (data == null) {
                    return;
                }

                // Several picks arrive as ClipData and are handled one by one; a single pick
                // arrives through getData().
                if (data.getClipData() != null) {

                    for (int i = 0; i < data.getClipData().getItemCount(); ++i) {
                        Uri imageInfo = data.getClipData().getItemAt(i).getUri();
                        // Turns the content Uri into a file path that Compressor can read.
                        String path = FilePathResolver.getPath(getActivity(), imageInfo);
                        path = new Compressor(getActivity()).setMaxWidth(1100).setMaxHeight(1100).setQuality(50).setCompressFormat(Bitmap.CompressFormat.WEBP).compressToFile(new File(path)).getPath();
                        path = new Compressor(getActivity()).setMaxWidth(1100).setMaxHeight(1100).setQuality(50).setCompressFormat(Bitmap.CompressFormat.JPEG).compressToFile(new File(path), new File(path).getName() + ".jpg").getPath();
                        addImage(path);
                    }
                } else {

                    Uri imageInfo = data.getData();
                    String path = FilePathResolver.getPath(getActivity(), imageInfo);
                    path = new Compressor(getActivity()).setMaxWidth(1100).setMaxHeight(1100).setQuality(50).setCompressFormat(Bitmap.CompressFormat.WEBP).compressToFile(new File(path)).getPath();
                    path = new Compressor(getActivity()).setMaxWidth(1100).setMaxHeight(1100).setQuality(50).setCompressFormat(Bitmap.CompressFormat.JPEG).compressToFile(new File(path), new File(path).getName() + ".jpg").getPath();
                    addImage(path);
                }
            } else {
                // Only shows a toast on success and hides the loading overlay; setLoading(false)
                // runs for any result code.
                if (requestCode == 98) {
                    if (resultCode == Activity.RESULT_OK) {

                        Toast.makeText(getActivity(), "Döküman Bastırılıyor...", Toast.LENGTH_SHORT).show();

                    }

                    setLoading(false);

                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the finding list for the call's category and company. Entries without a parent code
     * become group headers in fixingTypes and the rest go to fixItems. Those the server already
     * marks as chosen are grouped into fixesByType, and each group gets a row in fixesHolder.
     */
    private void loadFixings() {

        StringRequest request = new StringRequest(Request.Method.POST, "https://backend.example/b2dresources/mobile/fixinglist",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (getActivity() != null) {

                            GeneralResponse resp = gson.fromJson(response, GeneralResponse.class);
                            if (!resp.getHasError()) {
                                Type listType = new TypeToken<List<FixItem>>() {
                                }.getType();

                                List<FixItem> fixingList = gson.fromJson(resp.getData(), listType);
                                // The three collections are cleared before refilling, so a
                                // repeated answer does not duplicate their entries.
                                fixItems.clear();
                                fixesByType.clear();
                                fixingTypes.clear();

                                for (FixItem item : fixingList) {
                                    if (item.getParentCode() == null) {
                                        fixingTypes.add(new General(item.getCode(), item.getName(), null));
                                    } else {
                                        fixItems.add(item);
                                    }

                                }

                                for (FixItem i : fixItems) {
                                    // Anything other than "0" counts as chosen, the same test
                                    // SaveCloseTask uses.
                                    if (!i.getCheck().equals("0")) {
                                        if (fixesByType.containsKey(i.getParentCode())) {
                                            List<FixItem> fil = fixesByType.get(i.getParentCode());
                                            fil.add(i);
                                        } else {
                                            List<FixItem> fi = new ArrayList<>();
                                            fi.add(i);
                                            fixesByType.put(i.getParentCode(), fi);
                                        }
                                    }
                                }

                                // HashMap keeps no fixed key order, so group rows appear in no set
                                // order.
                                for (String g : fixesByType.keySet()) {

                                    View fillview = getActivity().getLayoutInflater().inflate(valvotec.b2d.R.layout.fixing_row, null);

                                    ((TextView) fillview.findViewById(valvotec.b2d.R.id.title)).setText(findGeneralByCode(g).getName());

                                    RecyclerView recyclerView = ((RecyclerView) fillview.findViewById(valvotec.b2d.R.id.detail_list));
                                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

                                    recyclerView.setAdapter(new FixItemAdapter(fixesByType.get(g), deleteFixListener));
                                    fillview.setTag(g);

                                    fixesHolder.addView(fillview);
                                }

                            } else {
                                Toast.makeText(getActivity(), resp.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            // The body is the JSON object as UTF-8 bytes. Every request below that overrides
            // getBody does the same.
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject params = new JsonObject();

                params.addProperty("companyId", sessionManager.getUser().getCompany().getId());

                params.addProperty("categoryid", call.getServiceCategory().getCode());

                params.addProperty("callid", call.getCallId());

                // Convert it to utf-8
                String encoding = "utf-8";
                try {
                    return params.toString() == null ? null : params.toString().getBytes(encoding);
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", params.toString(), encoding);
                    return null;
                }
            }
        };
        request.setTag("MEPSANB2D");

        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Loads part ("M1") or service results for a product code and search text. "M1" refills
     * primaryMaterials, any other type refills secondaryMaterials, and the adapter over that list
     * redraws. An empty query asks for the unfiltered list.
     */
    private void loadMaterials(String categoryCode, String effectiveItemCode, String query) {

        StringRequest request = new StringRequest(Request.Method.POST, "https://backend.example/b2dresources/mobile/materiallist",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (getActivity() != null) {

                            GeneralResponse resp = gson.fromJson(response, GeneralResponse.class);
                            if (!resp.getHasError()) {
                                Type listType = new TypeToken<List<UseMaterial>>() {
                                }.getType();
                                List<UseMaterial> materialList = gson.fromJson(resp.getData(), listType);
                                RecyclerView.Adapter adapter;
                                if (effectiveItemCode.equals("M1")) {
                                    primaryMaterials.clear();
                                    primaryMaterials.addAll(materialList);
                                    adapter = materialSearchAdapter;
                                } else {

                                    secondaryMaterials.clear();
                                    secondaryMaterials.addAll(materialList);

                                    adapter = serviceSearchAdapter;
                                }

                                // Both lists are refilled in place, so the adapter that holds the
                                // same list object only needs a redraw.
                                adapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(getActivity(), resp.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (getActivity() != null) {
                    Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                }
            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject params = new JsonObject();

                params.addProperty("companyId", sessionManager.getUser().getCompany().getId());

                params.addProperty("itemId", categoryCode);

                params.addProperty("itemType", effectiveItemCode);

                params.addProperty("searchValue", query);

                // Convert it to utf-8
                String encoding = "utf-8";
                try {
                    return params.toString() == null ? null : params.toString().getBytes(encoding);
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", params.toString(), encoding);
                    return null;
                }

            }

        };
        request.setTag("MEPSANB2D");

        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);

    }

    /**
     * The new seal number as typed; empty when nothing is entered.
     */
    private String getNewSealNumber() {
        return newSealInput.getText().toString();
    }

    /**
     * Fetches the old seals recorded for the call into oldSeals and keeps only those with a seal
     * number. The loading overlay shows while the request runs and is hidden in the success
     * branch.
     */
    private void loadOldSeals() {
        setLoading(true);
        StringRequest request = new StringRequest(Request.Method.POST, "https://backend.example/b2dresources/mobile/oldseallist",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (getActivity() != null) {

                            GeneralResponse resp = gson.fromJson(response, GeneralResponse.class);
                            if (!resp.getHasError()) {
                                Type listType = new TypeToken<List<OldSealItem>>() {
                                }.getType();
                                List<OldSealItem> oldSealList = gson.fromJson(resp.getData(), listType);
                                oldSeals.clear();
                                for (OldSealItem os : oldSealList) {
                                    if (os.getSealnumber() != null) {
                                        oldSeals.add(os);
                                    }
                                }
                                setLoading(false);

                            } else {
                                Toast.makeText(getActivity(), resp.getMessage(), Toast.LENGTH_SHORT).show();
                            }


                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject params = new JsonObject();
                params.addProperty("callid", call.getCallId());

                // Convert it to utf-8
                String encoding = "utf-8";
                try {
                    return params.toString() == null ? null : params.toString().getBytes(encoding);
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", params.toString(), encoding);
                    return null;
                }
            }
        };
        request.setTag("MEPSANB2D");

        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * The old seal number in oldSealInput. The Close button of the seal dialog clears it.
     */
    private String getOldSealNumber() {
        return oldSealInput.getText().toString();
    }

    /**
     * Loads the products of the call's category and finds the one saved in callClose by code. It
     * puts that product's name in the search box and loads its part and service search lists. A
     * new adapter then replaces the autocomplete's old one.
     */
    private void loadProducts() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://backend.example/b2dresources/mobile/productlist",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (getActivity() != null) {
                            GeneralResponse resp = gson.fromJson(response, GeneralResponse.class);
                            if (!resp.getHasError()) {

                                Type listType = new TypeToken<List<General>>() {
                                }.getType();
                                List<General> pList = gson.fromJson(resp.getData(), listType);
                                productList.clear();
                                // Clears the box before refilling, so the box stays empty when the
                                // saved product is not in the list.
                                productSearchView.setText("");
                                productList.addAll(pList);

                                for (int i = 0; i < productList.size(); i++) {
                                    General p = productList.get(i);

                                    // selectedProduct is set only here and by a pick from the
                                    // dropdown. The save check needs it for "H_B" and "C".
                                    if (p.getCode().equals(callClose.getProduct().getCode())) {
                                        selectedProduct = p;
                                        productSearchView.setText(selectedProduct.getName());

                                        loadMaterials(p.getCode(), "M1", "");

                                        loadMaterials(selectedProduct.getCode(), "S1", "");
                                    }
                                }

                                // A new adapter is built over the refilled list instead of
                                // notifying the old one.
                                productAdapter = new ArrayAdapter<>(getActivity(), valvotec.b2d.R.layout.spinner_text, productList);
                                productSearchView.setAdapter(productAdapter);
                            } else {
                                Toast.makeText(getActivity(), resp.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject params = new JsonObject();
                params.addProperty("companyId", sessionManager.getUser().getCompany().getId());
                params.addProperty("categoryId", call.getServiceCategory().getCode());
                // Convert it to utf-8
                String encoding = "utf-8";
                try {
                    return params.toString() == null ? null : params.toString().getBytes(encoding);
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", params.toString(), encoding);
                    return null;
                }
            }
        };
        request.setTag("MEPSANB2D");

        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);

    }

    /**
     * Reads the "select_id" string extra from the intent returned by getActivity(). It stores the value in
     * selectedSealId and returns null when the extra is missing.
     */
    private String getSelectedSealId() {
        selectedSealId = getActivity().getIntent().getStringExtra("select_id");
        return selectedSealId;
    }

    /**
     * Loads the result details that fit the chosen status and the call's operation type into
     * statusList, which backs resultSpinner. It restores the saved detail by code and hides the
     * spinner when the list is empty. It runs at view creation and on every status change.
     */
    private void loadStatusDetails() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://backend.example/b2dresources/mobile/statusonucdetail",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (getActivity() != null) {
                            GeneralResponse resp = gson.fromJson(response, GeneralResponse.class);

                            if (!resp.getHasError()) {
                                Type listType = new TypeToken<List<General>>() {
                                }.getType();

                                List<General> statusDetailList = gson.fromJson(resp.getData(), listType);
                                statusList.clear();
                                statusList.addAll(statusDetailList);
                                statusAdapter.notifyDataSetChanged();

                                // Matches by code; with no match the spinner keeps its current
                                // position.
                                if (callClose.getStatusDetail() != null) {
                                    for (int i = 0; i < statusList.size(); i++) {
                                        if (callClose.getStatusDetail().equals(statusList.get(i).getCode())) {
                                            resultSpinner.setSelection(i);
                                            break;
                                        }
                                    }
                                }

                                // An empty list hides the spinner, and SaveCloseTask then keeps
                                // the saved statusDetail.
                                if (statusList.size() < 1) {
                                    resultSpinner.setVisibility(View.GONE);
                                } else {
                                    resultSpinner.setVisibility(View.VISIBLE);
                                }
                            } else {
                                Toast.makeText(getActivity(), resp.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject params = new JsonObject();
                // The status is read when the body is built, not when the request is queued.
                General selectedItem = (General) statusSpinner.getSelectedItem();
                params.addProperty("companyId", sessionManager.getUser().getCompany().getId());
                params.addProperty("statu", selectedItem.getCode());
                params.addProperty("operationType", call.getOperationType().getCode());
                // Convert it to utf-8
                String encoding = "utf-8";
                try {
                    return params.toString() == null ? null : params.toString().getBytes(encoding);
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", params.toString(), encoding);
                    return null;
                }
            }
        };
        request.setTag("MEPSANB2D");

        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Fetches one stored document by id. With justImage true the answer becomes a photo row. With
     * false it is a PDF, which is saved through reportBuilder, kept on the print button and
     * printed. Empty answers and other content types are ignored.
     */
    private void loadImage(final String imageName, final boolean justImage) {
        DocumentRequest request = new DocumentRequest(Request.Method.POST, "https://backend.example/b2dresources/mobile/image",
                new Response.Listener<DocumentResponse>() {
                    @Override
                    public void onResponse(DocumentResponse response) {
                        if (getActivity() != null) {
                            // Image data becomes a photo row; PDF data is saved and printed.
                            if (response.getData().length > 0 && response.getContentType().contains("image")) {
                                View iview = getActivity().getLayoutInflater()
                                        .inflate(valvotec.b2d.R.layout.take_image_layout, null);
                                ImageView imageItemView = ((ImageView) iview.findViewById(valvotec.b2d.R.id.image));
                                byte[] bytesImage = response.getData();
                                // The bytes are kept as Arrays.toString text, for example "[12,
                                // -3]", because photoClickListener rebuilds them from the name.
                                // The id is the document id, so deleting the row records it for
                                // removal. The code "img_result" keeps these rows out of both
                                // upload loops.
                                imageItemView.setTag(R.id.image, new General("img_result",
                                        Arrays.toString(bytesImage), imageName));
                                imageItemView.setOnClickListener(photoClickListener);

                                ImageView imageItemDelete = ((ImageView) iview.findViewById(valvotec.b2d.R.id.btn_image_item_delete));
                                imageItemDelete.setTag(R.id.btn_image_item_delete, new General("img_result",
                                        Arrays.toString(bytesImage), imageName));
                                imageItemDelete.setOnClickListener(deleteImageListener);

                                Glide.with(getActivity()).load(response.getData()).into(imageItemView);

                                imagesHolder.addView(iview, imageLayoutParams);
                            } else if (response.getData().length > 0 && response.getContentType().contains("pdf")) {
                                reportBuilder.saveDocument(response.getData(), response.getFileName());
                                printButton.setTag(new General("doc",
                                        reportBuilder.getOutputPath(), imageName));
                                printButton.show();
                                // Printing starts as soon as the document is saved.
                                new PrintTask().execute(reportBuilder.getOutputPath());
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
                params.addProperty("docId", imageName);
                // Sent as a JSON boolean.
                params.addProperty("isImage", justImage);
                // Convert it to utf-8
                String encoding = "utf-8";
                try {
                    return params.toString() == null ? null : params.toString().getBytes(encoding);
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", params.toString(), encoding);
                    return null;
                }
            }
        };
        request.setTag("MEPSANB2D");

        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Sends only the photos added on this device, without the rest of the close; its button shows
     * for calls whose saved status is "H_B" or "C". At least one photo row must exist, server
     * photos included. On success each sent photo's tag gets its server id and loses its path, so
     * it is not sent again.
     */
    private void uploadPhotos() {

        if (imagesHolder.getChildCount() == 0) {
            new android.app.AlertDialog.Builder(getActivity()).setTitle("Lütfen Zorunlu Alanları Doldurunuz").setMessage("Lütfen en az 1 fotoğraf yükleyiniz.").setIcon(valvotec.b2d.R.mipmap.info)
                    .setNegativeButton("Tamam", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    }).show();
            return;
        }

        // The overlay is hidden in both the success listener and the error listener.
        setLoading(true);

        TextResponseRequest request = new TextResponseRequest(Request.Method.POST, "https://backend.example/b2dresources/mobile/justimage",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (getActivity() != null) {
                            GeneralResponse resp = gson.fromJson(response, GeneralResponse.class);
                            if (!resp.getHasError()) {

                                Type listType = new TypeToken<List<General>>() {
                                }.getType();

                                List<General> imageList = gson.fromJson(resp.getData(), listType);

                                for (General file : imageList) {
                                    // Returned names starting with "ima" are the "image_N" keys
                                    // sent below. The matching tag gets the server id and loses
                                    // its path.
                                    if (file.getName().startsWith("ima")) {
                                        General img = findImageItemByCode(file.getName());
                                        if (img != null) {
                                            img.setName(null);
                                            img.setId(file.getId());
                                        }
                                    }
                                }
                            }
                            // Runs whether or not the server reported an error; on error the toast
                            // shows the server's message.
                            setLoading(false);

                            Toast.makeText(getActivity(), resp.getHasError() ? resp.getMessage() : "Resim Değişiklikleri Kaydedildi", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                setLoading(false);
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // One buffer serves every resized photo. It is reset after each file is written, so each
        // file holds only its own JPEG.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int totImg = 0;

        for (int i = 0; i < imagesHolder.getChildCount(); i++) {
            ImageView imageView = ((ImageView) ((ViewGroup) imagesHolder.getChildAt(i)).getChildAt(0));
            General cmt = (General) imageView.getTag(R.id.image);
            // Skips server photos ("img_result") and photos already uploaded, whose name was
            // cleared.
            if (cmt.getName() == null || cmt.getName().isEmpty() || !cmt.getCode().equals("img")) {
                continue;
            }
            // Decodes with RGB_565 and rotates by the file's orientation data before the size
            // check.
            Bitmap bm = BitmapFactory.decodeFile(cmt.getName(), decodeOptions);
            bm = BitmapUtils.correctOrientation(cmt.getName(), bm);

            // A photo over 1100 px on either side is scaled to fit 1100x1100 and rewritten as JPEG
            // at quality 50 into the cache folder. Smaller photos are sent from their own file
            // unchanged.
            if (bm.getWidth() > 1100 || bm.getHeight() > 1100) {
                bm = NetworkUtils.resizeBitmap(bm, 1100, 1100);
                bm.compress(Bitmap.CompressFormat.JPEG, 50, out);
                bm.recycle();

                // Named by the current millisecond plus "_pr.jpg".
                File compressedFile = new File(getActivity().getCacheDir() + File.separator + System.currentTimeMillis() + "_pr.jpg");

                byte[] bitmapdata = out.toByteArray();

                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(compressedFile);
                    fos.write(bitmapdata);
                    fos.flush();
                    fos.close();
                    out.reset();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The file key matches the tag id set below, which is what findImageItemByCode
                // looks for in the answer.
                request.addFile("image_" + String.valueOf(totImg), compressedFile.getPath(), "image/jpg");
            } else {
                request.addFile("image_" + String.valueOf(totImg), cmt.getName(), "image/jpg");
            }
            // The counter moves only for sent photos, so keys run image_0, image_1 and so on
            // without gaps, and totalImage equals their count. With rows [server photo, local A,
            // local B], A is image_0, B is image_1 and totalImage is 2.
            cmt.setId("image_" + String.valueOf(totImg));
            totImg++;
        }

        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // totalImage tells the server how many "image_N" files to read.
        request.addText("totalImage", String.valueOf(totImg));
        request.addText("callId", call.getCallId());
        request.addText("assignId", call.getAssignId());

        Log.d("Test","cc.getAssignId(): "+ call.getAssignId());

        if (!removedImageCodes.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            for (String val : removedImageCodes) {
                builder.append(val).append(",");
            }
            // Drops the trailing comma: ids "a" and "b" give "a,b," and then "a,b".
            builder.deleteCharAt(builder.length() - 1);
            request.addText("removedImages", builder.toString());
        }

        request.setTag("MEPSANB2D");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Either shows the loading card and dims the form to 30 % opacity, or hides the card and
     * restores full opacity.
     */
    private void setLoading(boolean isLoading) {
        if (isLoading) {
            loadingCard.setVisibility(View.VISIBLE);
            scrollHolder.setAlpha(0.3f);
        } else {
            loadingCard.setVisibility(View.GONE);
            scrollHolder.setAlpha(1f);
        }
    }

    /**
     * Starts a fresh old-seal request, then shows a dialog listing oldSeals through a new
     * SealListAdapter that also receives the dialog and oldSealInput. Typing in the search field
     * filters the list through the adapter's filter.
     */
    private void showOldSealDialog() {
        loadOldSeals();
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getContext());
        View mView = getLayoutInflater().inflate(R.layout.sealdialog_layout, null);
        Button btnClose = (Button) mView.findViewById(valvotec.b2d.R.id.ivClose);

        mBuilder.setView(mView);
        TextView mEditTextSearch = (EditText) mView.findViewById(R.id.etSearch);
        RecyclerView recyclerView = (RecyclerView) mView.findViewById(R.id.linear_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);

        // show() builds and displays the dialog in one step, so the adapter receives a dialog that
        // is already showing.
        AlertDialog dialog = mBuilder.show();

        sealAdapter = new SealListAdapter(oldSeals, getContext(), dialog, oldSealInput);
        recyclerView.setAdapter(sealAdapter);

        // Closing the dialog clears the old seal number and makes the input editable again.
        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
                oldSealInput.setEnabled(true);
                oldSealInput.setText("");

            }
        });

        mEditTextSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The filter runs only when there are seals to filter.
                if (oldSeals.size() > 0) {
                    sealAdapter.getFilter().filter(charSequence);

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        sealAdapter.notifyDataSetChanged();
    }

    /**
     * Sends reportBuilder's current output file to the system print service with default
     * attributes. Exceptions are logged, and the method returns null in every case.
     */
    private String printDocument() {
        PrintManager printManager = (PrintManager) getActivity()
                .getSystemService(Context.PRINT_SERVICE);

        try {
            String jobName = "Document";
            printManager.print(jobName, new FilePrintAdapter(getActivity(), reportBuilder.getOutputPath()),
                    new PrintAttributes.Builder().build());
        } catch (Exception e) {
            Log.e("Servio", "" + e.getMessage());
        }

        return null;
    }

    /**
     * Posts the whole close as multipart: local photos as files, callClose as JSON, the PDF when
     * one is given, and the ids of removed photos and parts. On success it writes the server's ids
     * onto photos and parts, sets the photo-only button for the new status, and reloads old seals
     * when the category needs them.
     */
    private void uploadClose(final String closeDocument) {

        // On failure, temporary "mat_" ids are cleared, so the next SaveCloseTask numbers new
        // entries afresh by position instead of sending stale references. Ids from the server are
        // kept.
        final Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                List<UseMaterial> all = new ArrayList<>(usedMaterials);
                all.addAll(usedServices);

                for (UseMaterial um : all) {
                    if (um.getId() != null) {
                        if (um.getId().startsWith("mat_")) {
                            um.setId(null);
                        }
                    }
                }

                setLoading(false);
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        };
        TextResponseRequest request = new TextResponseRequest(Request.Method.POST, "https://backend.example/b2dresources/mobile/close", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (getActivity() != null) {
                    GeneralResponse resp = gson.fromJson(response, GeneralResponse.class);
                    if (!resp.getHasError()) {
                        Type listType = new TypeToken<List<General>>() {
                        }.getType();

                        List<General> returnedList = gson.fromJson(resp.getData(), listType);

                        // Names starting with "ima" are photo keys. Any other name is a temporary
                        // part reference such as "mat_2", which setMaterialDocument maps.
                        for (General gen : returnedList) {
                            if (gen.getName().startsWith("ima")) {
                                General img = findImageItemByCode(gen.getName());
                                if (img != null) {
                                    img.setName(null);
                                    img.setId(gen.getId());
                                }
                            } else {
                                setMaterialDocument(gen.getName(), gen.getId());
                            }
                        }

                        // Reads the status SaveCloseTask just stored in callClose, so the
                        // photo-only button appears right after an "H_B" or "C" close.
                        if (callClose.getStatus().equals("H_B") || callClose.getStatus().equals("C")) {
                            savePhotosButton.setVisibility(View.VISIBLE);
                            savePhotosButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    uploadPhotos();
                                }
                            });
                        } else {
                            savePhotosButton.setVisibility(View.GONE);
                            savePhotosButton.setOnClickListener(null);
                        }
                    } else {
                        // A refused close fails as an unanswered one does.
                        errorListener.onErrorResponse(new VolleyError(resp.getMessage()));
                        return;
                    }
                    // Old seals are fetched again after a successful close when the category needs
                    // them.
                    if (requiresOldSeal) {
                        loadOldSeals();
                    }
                    setLoading(false);
                    Toast.makeText(getActivity(), "Kayıt Oluşturuldu", Toast.LENGTH_LONG).show();

                }
            }
        }, errorListener);
        // Uses the same photo selection, resizing and key numbering as uploadPhotos, so the keys
        // in the answer match the tags set here.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int totImg = 0;
        for (int i = 0; i < imagesHolder.getChildCount(); i++) {
            ImageView imageView = ((ImageView) ((ViewGroup) imagesHolder.getChildAt(i)).getChildAt(0));
            General cmt = (General) imageView.getTag(R.id.image);
            if (cmt.getName() == null || cmt.getName().isEmpty() || !cmt.getCode().equals("img")) {
                continue;
            }
            Bitmap bm = BitmapFactory.decodeFile(cmt.getName(), decodeOptions);

            bm = BitmapUtils.correctOrientation(cmt.getName(), bm);

            if (bm.getWidth() > 1100 || bm.getHeight() > 1100) {
                bm = NetworkUtils.resizeBitmap(bm, 1100, 1100);
                bm.compress(Bitmap.CompressFormat.JPEG, 50, out);
                bm.recycle();
                File compressedFile = new File(getActivity().getCacheDir() + File.separator + System.currentTimeMillis() + "_pr.jpg");
                byte[] bitmapdata = out.toByteArray();
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(compressedFile);
                    fos.write(bitmapdata);
                    fos.flush();
                    fos.close();
                    out.reset();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                request.addFile("image_" + String.valueOf(totImg), compressedFile.getPath(), "image/jpg");
            } else {
                request.addFile("image_" + String.valueOf(totImg), cmt.getName(), "image/jpg");
            }
            cmt.setId("image_" + String.valueOf(totImg));
            totImg++;
        }

        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        request.addText("totalImage", String.valueOf(totImg));

        // Serialized after SaveCloseTask filled it, including the materials with their temporary
        // ids.
        request.addText("closecall", gson.toJson(callClose));

        if (closeDocument != null) {
            request.addFile("doc", closeDocument, "application/pdf");
        }

        if (!removedImageCodes.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            for (String val : removedImageCodes) {
                builder.append(val).append(",");
            }
            builder.deleteCharAt(builder.length() - 1);
            request.addText("removedImages", builder.toString());
        }

        // Sent only when at least one saved part or service was deleted; the ids are joined the
        // same way as the photo ids.
        if (!removedMaterialCodes.isEmpty()) {

            StringBuilder builder = new StringBuilder();

            for (String val : removedMaterialCodes) {

                builder.append(val).append(",");
            }

            builder.deleteCharAt(builder.length() - 1);

            request.addText("removedMatServList", builder.toString());
        }

        request.setTag("MEPSANB2D");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Replaces a temporary reference with the server's id, first on the parts and then on the
     * services, stopping at the first entry whose id equals it. It calls equals on each entry's
     * id, so entries are expected to carry ids, which SaveCloseTask assigns.
     */
    private void setMaterialDocument(String reference, String generatedId) {
        for (UseMaterial material : usedMaterials) {
            if (material.getId().equals(reference)) {
                material.setId(generatedId);
                return;
            }
        }

        for (UseMaterial material : usedServices) {
            if (material.getId().equals(reference)) {
                material.setId(generatedId);
                return;
            }
        }
    }

    /**
     * Returns the photo tag whose id equals the given key, reading child 0 of each row; null when
     * none matches.
     */
    private General findImageItemByCode(String generatedId) {
        for (int i = 0; i < imagesHolder.getChildCount(); i++) {
            ImageView imageView = ((ImageView) ((ViewGroup) imagesHolder.getChildAt(i)).getChildAt(0));
            General gene = (General) imageView.getTag(R.id.image);

            if (gene.getId().equals(generatedId)) {
                return gene;
            }
        }

        return null;
    }

    /**
     * Sums quantity times price over parts not under warranty (statu "3") and subtracts their
     * discounts. It adds quantity times price of every non-warranty service and shows the result
     * with TRY. Parts 2 x 100 with discount 20 plus a service 1 x 50 give 200 + 50 - 20 = 230,
     * shown as "Toplam Tutar : 230.00   TRY".
     */
    private void updateTotal() {

        double subTotal = 0.0;
        double totalDiscount = 0.0;
        String total = "";

        for (int i = 0; i < usedMaterials.size(); i++) {
            UseMaterial current = usedMaterials.get(i);

            // Warranty lines are left out entirely, discount included.
            if (!current.getStatu().equals("3")) {
                double currTotal = 0.0;
                double lineDiscount = 0.0;
                // Text that does not parse as a number adds 0 to the line instead of failing.
                try {
                    currTotal = Double.parseDouble(current.getMiktar()) * Double.parseDouble(current.getPrice());
                } catch (NumberFormatException e) {

                }

                try {
                    lineDiscount = Double.parseDouble(current.getDiscount());
                } catch (NumberFormatException e) {

                }
                subTotal += currTotal;
                totalDiscount += lineDiscount;
            }
        }

        for (int i = 0; i < usedServices.size(); i++) {
            UseMaterial current = usedServices.get(i);

            // Service discounts are not read; only quantity times price counts.
            if (!current.getStatu().equals("3")) {
                double currTotal = 0.0;
                try {
                    currTotal = Double.parseDouble(current.getMiktar()) * Double.parseDouble(current.getPrice());
                } catch (NumberFormatException e) {

                }
                subTotal += currTotal;
            }
        }
        double lastPrice = subTotal - totalDiscount;

        // Formatted with priceFormat, so the separators follow the device locale.
        total = priceFormat.format(lastPrice) + "   TRY";

        totalPriceText.setText("Toplam Tutar : " + total);
    }


    /**
     * True when the group already shows a finding with this code. A group with no entry in
     * fixesByType has none.
     */
    private boolean hasFixItem(String groupCode, String fixCode) {
        if (fixesByType.get(groupCode) != null) {

            for (FixItem child : fixesByType.get(groupCode)) {
                if (child.getCode().equals(fixCode)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Needs call, callClose and locationCoords from onCreate. It binds the views, sets the photo
     * button and seal cards from the status and category, fills the status and hour controls, and
     * splits saved materials into parts and services. It also builds the search dialogs and
     * product box, wires Save, asks for photo permissions and copies saved values into the inputs.
     * Products are requested last, after productSearchView exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(valvotec.b2d.R.layout.personel_call_close, container, false);

        printButton = (FloatingActionButton) v.findViewById(valvotec.b2d.R.id.floatingPrint);
        statusSpinner = ((Spinner) v.findViewById(valvotec.b2d.R.id.spinnerStatu));
        resultSpinner = ((Spinner) v.findViewById(valvotec.b2d.R.id.spinnerSonucDetay));
        headerText = (TextView) v.findViewById(valvotec.b2d.R.id.textView12);
        imagesHolder = ((LinearLayout) v.findViewById(valvotec.b2d.R.id.linearImages));
        takePhotoButton = ((ImageView) v.findViewById(valvotec.b2d.R.id.takePhoto));
        savePhotosButton = ((ImageView) v.findViewById(valvotec.b2d.R.id.savePhotos));
        descriptionInput = (EditText) v.findViewById(valvotec.b2d.R.id.desc_close);
        personNameInput = (EditText) v.findViewById(valvotec.b2d.R.id.etIntPersonName);
        personPhoneInput = (EditText) v.findViewById(valvotec.b2d.R.id.etIntPersonPhone);
        productSerialInput = (EditText) v.findViewById(valvotec.b2d.R.id.etProductSerial);
        servTimeHolder = v.findViewById(valvotec.b2d.R.id.serv_time_holder);
        serviceHourText = ((TextView) v.findViewById(valvotec.b2d.R.id.serv_hour));
        ImageView plusService = ((ImageView) v.findViewById(valvotec.b2d.R.id.plus_serv_hour));
        ImageView minusService = ((ImageView) v.findViewById(valvotec.b2d.R.id.min_serv_hour));
        // The tag gives the direction to the shared hour listener: "1" adds an hour, anything else
        // removes one.
        plusService.setTag("1");
        minusService.setTag("-1");
        TextView location = (TextView) v.findViewById(valvotec.b2d.R.id.tvLocation);
        fixesHolder = ((LinearLayout) v.findViewById(valvotec.b2d.R.id.holder_fixes));
        soldSealHolder = ((LinearLayout) v.findViewById(valvotec.b2d.R.id.holder_soldseal));
        distanceText = ((TextView) v.findViewById(valvotec.b2d.R.id.txt_remain_km));
        scrollHolder = ((ScrollView) v.findViewById(valvotec.b2d.R.id.scroll_holder));
        loadingCard = ((CardView) v.findViewById(valvotec.b2d.R.id.spin_kit));
        totalPriceText = (TextView) v.findViewById(valvotec.b2d.R.id.totalPrice);
        materialRecycler = (RecyclerView) v.findViewById(valvotec.b2d.R.id.recMaterial);
        RecyclerView serviceUse = (RecyclerView) v.findViewById(valvotec.b2d.R.id.recServ);
        sealInfoCard = (CardView) v.findViewById(valvotec.b2d.R.id.holder_seal_info);
        oldSealInfoCard = (CardView) v.findViewById(valvotec.b2d.R.id.holder_oldseal_info);
        oldSealInput = (EditText) v.findViewById(valvotec.b2d.R.id.holder_oldsealedittext);
        newSealInput = (EditText) v.findViewById(valvotec.b2d.R.id.holder_newsealedittext);

        // Decided by the saved close status; uploadClose updates the button after a new save.
        if (callClose.getStatus().equals("H_B") || callClose.getStatus().equals("C")) {
            savePhotosButton.setVisibility(View.VISIBLE);
            savePhotosButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    uploadPhotos();
                }
            });
        } else {
            savePhotosButton.setVisibility(View.GONE);
        }

        sealInfoCard.setVisibility(View.GONE);
        oldSealInfoCard.setVisibility(View.GONE);

        // These service categories need old and new seal numbers; every other category hides the
        // seal cards.
        if (call.getServiceCategory().getCode().equals("P131") || call.getServiceCategory().getCode().equals("P132") || call.getServiceCategory().getCode().equals("P133") || call.getServiceCategory().getCode().equals("P135") || call.getServiceCategory().getCode().equals("P137") || call.getServiceCategory().getCode().equals("P138") || call.getServiceCategory().getCode().equals("P139") || call.getServiceCategory().getCode().equals("P140")) {
            loadOldSeals();
            requiresOldSeal = true;
            sealInfoCard.setVisibility(View.VISIBLE);
            oldSealInfoCard.setVisibility(View.VISIBLE);
        } else {
            requiresOldSeal = false;
            sealInfoCard.setVisibility(View.GONE);
            oldSealInfoCard.setVisibility(View.GONE);
        }

        // Created here, not in onCreate, before the part search adapter below takes this list.
        primaryMaterials = new ArrayList<>();

        location.setText(locationCoords[0] + " , " + locationCoords[1]);

        // Distance is requested only when neither coordinate is "0".
        if (locationCoords != null && !(locationCoords[0].equals("0") || locationCoords[1].equals("0"))) {
            fetchDistance();
        }

        takePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photoDialogBuilder.show();
            }
        });

        // Entries 4 and 5 of NetworkUtils.STATUS_OPTIONS are greyed out and cannot be chosen, so these
        // positions depend on the order of that array.
        ArrayAdapter<General> statusOptionsAdapter = new ArrayAdapter<General>(getActivity(), valvotec.b2d.R.layout.spinner_text, NetworkUtils.STATUS_OPTIONS) {

            @Override
            public boolean isEnabled(int position) {
                if (position == 4 || position == 5) {
                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View mview = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) mview;
                if (position == 4 || position == 5) {
                    tv.setTextColor(Color.GRAY);
                    tv.setEnabled(false);
                } else {
                    tv.setTextColor(Color.WHITE);
                    tv.setEnabled(true);
                }
                return mview;
            }
        };


        // Disabled entries are drawn grey in the dropdown, and the others white.
        statusSpinner.setAdapter(statusOptionsAdapter);

        // Starts on the status that matches the call's status code; with no match the first entry
        // stays.
        for (int i = 0; i < NetworkUtils.STATUS_OPTIONS.length; i++) {
            if (call.getStatusCode().equals(NetworkUtils.STATUS_OPTIONS[i].getCode())) {
                statusSpinner.setSelection(i);
                break;
            }
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String isAdd = (String) v.getTag();
                // Reads the number before the first space, so the string resource must put it
                // first. Minus stops at 0, and plus has no upper limit.
                int hour = Integer.parseInt(serviceHourText.getText().toString().split(" ")[0]);

                if (isAdd.equals("1")) {
                    hour += 1;
                } else {
                    if (hour != 0) {
                        hour -= 1;
                    }
                }

                // Rewrites the text through the same string resource, so the number stays first
                // for the next click and for SaveCloseTask.
                serviceHourText.setText(getString(R.string.service_hour, String.valueOf(hour)));
            }
        };

        plusService.setOnClickListener(clickListener);
        minusService.setOnClickListener(clickListener);

        // Adapter over statusList, which loadStatusDetails refills.
        statusAdapter = new ArrayAdapter<>(getActivity(), valvotec.b2d.R.layout.spinner_text, statusList);

        resultSpinner.setAdapter(statusAdapter);

        loadStatusDetails();

        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Each status change fetches its result details again.
                loadStatusDetails();
                General cg = (General) statusSpinner.getSelectedItem();

                // Statuses "B" and "C" hide the header text and the service-hour controls; the
                // hour value still goes to SaveCloseTask.
                if (cg.getCode().equals("B") || cg.getCode().equals("C")) {

                    headerText.setVisibility(View.GONE);
                    servTimeHolder.setVisibility(View.GONE);
                } else {
                    headerText.setVisibility(View.VISIBLE);
                    servTimeHolder.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The shown hours start from callClose's saved duration.
        serviceHourText.setText(getString(R.string.service_hour, String.valueOf(callClose.getDurationHours())));

        if (callClose.getMaterials() != null) {
            for (UseMaterial m : callClose.getMaterials()) {
                // "M1" marks a part; any other or missing type counts as a service.
                if (m.getType() != null && m.getType().equals("M1")) {
                    usedMaterials.add(m);
                } else {
                    usedServices.add(m);
                }
            }

            updateTotal();
        }

        // A call with a stored document gets a tag holding only its id. The first press then
        // fetches it through loadImage with justImage false.
        if (call.getDoc() != null && !call.getDoc().isEmpty()) {
            printButton.setTag(new General(null, null, call.getDoc()));
            printButton.show();
        }
        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                General tag = (General) view.getTag();
                // A path in the name prints the local file. Otherwise an id fetches the stored
                // document, which prints once it arrives.
                if (tag.getName() != null && !tag.getName().isEmpty()) {
                    new PrintTask().execute(tag.getName());
                } else if (tag.getId() != null && !tag.getId().isEmpty()) {
                    loadImage(tag.getId(), false);
                }
            }
        });

        // Findings the server already chose arrive from this request and get their rows in
        // fixesHolder.
        loadFixings();

        View fixingGroupAdd = ((ImageView) v.findViewById(valvotec.b2d.R.id.ivFixingAdd));
        View oldSealAdd = ((ImageView) v.findViewById(valvotec.b2d.R.id.ivFixingAddoldseal));
        fixingGroupAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFixingDialog();
            }
        });
        oldSealAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOldSealDialog();
            }
        });

        // The adapters hold usedMaterials and usedServices themselves, which the delete listeners
        // and add dialogs change in place.
        usedMaterialAdapter = new UseMaterialAdapter(usedMaterials, deleteMaterialListener);

        materialRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        materialRecycler.setAdapter(usedMaterialAdapter);

        usedServiceAdapter = new UseMaterialAdapter(usedServices, deleteServiceListener);
        serviceUse.setLayoutManager(new LinearLayoutManager(getActivity()));
        serviceUse.setAdapter(usedServiceAdapter);

        // Two separate copies of the search layout, so the part dialog and the service dialog each
        // have their own input and list.
        View materialContainer = inflater.inflate(valvotec.b2d.R.layout.searchmaterial_layout, null);
        View serviceContainer = inflater.inflate(valvotec.b2d.R.layout.searchmaterial_layout, null);

        View searchButtonMaterial = (ImageView) materialContainer.findViewById(valvotec.b2d.R.id.ivSearch);
        View searchButtonService = (ImageView) serviceContainer.findViewById(valvotec.b2d.R.id.ivSearch);

        final EditText materialSearchInput = (EditText) materialContainer.findViewById(valvotec.b2d.R.id.etSearch);

        final EditText serviceSearchInput = (EditText) serviceContainer.findViewById(valvotec.b2d.R.id.etSearch);

        searchButtonMaterial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Searching needs a chosen product, because the product code is the request's item
                // id.
                if (selectedProduct != null) {

                    loadMaterials(selectedProduct.getCode(), "M1", materialSearchInput.getText().toString());

                }
            }
        });

        searchButtonService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedProduct != null) {
                    loadMaterials(selectedProduct.getCode(), "S1", serviceSearchInput.getText().toString());
                }
            }
        });

        RecyclerView materialInfoView = (RecyclerView) materialContainer.findViewById(valvotec.b2d.R.id.linear_recyclerview);
        RecyclerView serviceInfoView = (RecyclerView) serviceContainer.findViewById(valvotec.b2d.R.id.linear_recyclerview);


        // Both search adapters share materialActionListener, which tells parts from services by
        // each result's type.
        materialSearchAdapter = new AllMaterialAdapter(primaryMaterials, materialActionListener);
        serviceSearchAdapter = new AllMaterialAdapter(secondaryMaterials, materialActionListener);

        serviceInfoView.setLayoutManager(new LinearLayoutManager(getActivity()));
        serviceInfoView.setAdapter(serviceSearchAdapter);


        materialInfoView.setLayoutManager(new LinearLayoutManager(getActivity()));
        materialInfoView.setAdapter(materialSearchAdapter);


        // Built once and reused, so its search text and results stay between openings. It is not
        // cancelable. The empty "Kapat" handler is enough, because dialog buttons dismiss the
        // dialog after their handler runs.
        AlertDialog.Builder materialDialogBuilder = new AlertDialog.Builder(getActivity());

        materialDialogBuilder.setTitle("Yedek Parça Arama");

        materialDialogBuilder.setView(materialContainer);

        ImageView openMaterialDialog = (ImageView) v.findViewById(valvotec.b2d.R.id.ivUseMaterial);

        materialDialogBuilder.setCancelable(false);
        materialDialogBuilder.setNegativeButton("Kapat", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        materialSearchDialog = materialDialogBuilder.create();

        openMaterialDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                materialSearchDialog.show();
            }
        });

        AlertDialog.Builder serviceDialogBuilder = new AlertDialog.Builder(getActivity());

        serviceDialogBuilder.setTitle("Servis Listesi Arama");

        serviceDialogBuilder.setView(serviceContainer);

        ImageView openServiceDialog = (ImageView) v.findViewById(valvotec.b2d.R.id.ivUseServ);

        serviceDialogBuilder.setCancelable(false);
        serviceDialogBuilder.setNegativeButton("Kapat", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        // The service search dialog, built and reused the same way as the part dialog.
        serviceSearchDialog = serviceDialogBuilder.create();

        openServiceDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serviceSearchDialog.show();
            }
        });

        productAdapter = new ArrayAdapter<>(getActivity(), valvotec.b2d.R.layout.spinner_text, productList);

        productSearchView = (AutoCompleteTextView) v.findViewById(valvotec.b2d.R.id.autoTextProduct);

        productSearchView.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        productSearchView.setAdapter(productAdapter);

        // Focus opens the dropdown, but only while the fragment's window is visible.
        productSearchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View view, boolean b) {
                if (b) {
                    if (view.getWindowVisibility() != View.VISIBLE) {
                        return;
                    }
                    productSearchView.showDropDown();
                }
            }
        });

        productSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                productSearchView.showDropDown();
            }
        });

        // A pick reloads both search lists for the product, empties the used parts and services,
        // and resets the total.
        productSearchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The item comes from productList through the adapter.
                selectedProduct = (General) adapterView.getItemAtPosition(i);

                loadMaterials(selectedProduct.getCode(), "M1", "");

                loadMaterials(selectedProduct.getCode(), "S1", "");

                usedMaterials.clear();
                usedServices.clear();
                usedServiceAdapter.notifyDataSetChanged();
                usedMaterialAdapter.notifyDataSetChanged();
                // Hides the keyboard from whichever view has focus.
                currentFocusView = getActivity().getCurrentFocus();

                if (currentFocusView != null) {

                    inputMethodManager.hideSoftInputFromWindow(currentFocusView.getWindowToken(), 0);
                }

                updateTotal();
            }
        });

        // Clears the text and the selection; the used parts and services stay.
        ImageView clearItem = (ImageView) v.findViewById(valvotec.b2d.R.id.ivProductClear);

        clearItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                productSearchView.setText("");
                selectedProduct = null;
            }
        });

        final Button btn = ((Button) v.findViewById(valvotec.b2d.R.id.btn_Save));

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) return;

                // A call needs an assigned person before any save, whatever the status.
                if (call.getAssignId() == null || call.getAssignId().isEmpty()) {
                    Toast.makeText(getContext(), "Lütfen personel ataması yapınız!", Toast.LENGTH_SHORT).show();
                    return;
                }

                General cg = (General) statusSpinner.getSelectedItem();

                // For "H_B" and "C", the required fields are checked first. The control list then
                // opens and calls onControlsCompleted with its result. Other statuses save at once
                // with no controls.
                if (cg.getCode().equals("H_B") || cg.getCode().equals("C")) {
                    // Each missing field appends a line that starts with a newline, and all
                    // messages show together in one dialog.
                    String er = "";
                    if (productSerialInput.getText() == null || productSerialInput.getText().toString().isEmpty()) {
                        er += "\nLütfen ürün seri no giriniz";
                    }

                    if (personNameInput.getText() == null || personNameInput.getText().toString().isEmpty()) {
                        er += "\nLütfen müşteri ismini giriniz.";
                    }

                    if (personPhoneInput.getText() == null || personPhoneInput.getText().toString().isEmpty()) {
                        er += "\nLütfen müşteri numarasınız giriniz.";
                    }

                    if (selectedProduct == null) {
                        er += "\nLütfen ürün seçimi yapınız.";
                    }

                    // Needs at least one group with a chosen finding.
                    if (fixesByType.size() == 0) {
                        er += "\nLütfen en az bir tespit seçiniz.";
                    }

                    if (descriptionInput.getText() == null || descriptionInput.getText().toString().isEmpty()) {
                        er += "\nLütfen sonuç açıklamasını giriniz.";
                    }

                    // Counts all photo rows, server photos included.
                    if (imagesHolder.getChildCount() == 0) {
                        er += "\nLütfen en az 1 fotoğraf yükleyiniz.";
                    }

                    // Needs both a typed old seal number and a seal id; either one missing adds
                    // the message.
                    if (requiresOldSeal == true && (getOldSealNumber().isEmpty() || getSelectedSealId() == null)) {
                        er += "\nLütfen Eski Mühür No Seçiniz!";
                    }

                    // An empty message string means every check passed.
                    if (!er.equals("")) {
                        new AlertDialog.Builder(getActivity()).setTitle("Lütfen Zorunlu Alanları Doldurunuz").setMessage(er).setIcon(valvotec.b2d.R.mipmap.info)
                                .setNegativeButton("Tamam", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.cancel();
                                    }
                                }).show();
                    } else {

                        // The control list receives the category and operation codes as its
                        // arguments.
                        DefineListFragment goToControlFragment = new DefineListFragment();
                        Bundle args = new Bundle();

                        args.putString("categotyId", call.getServiceCategory().getCode());
                        args.putString("operationCode", call.getOperationType().getCode());

                        goToControlFragment.setArguments(args);

                        // The target fragment is how DefineListFragment reaches onControlsCompleted
                        // through ControlListener.
                        goToControlFragment.setTargetFragment(CallCloseFragment.this, 0);
                        // Shown as a dialog fragment on the activity's fragment manager.
                        goToControlFragment.show(getActivity().getSupportFragmentManager(), "controlfrag");
                    }
                } else {
                    // Other statuses skip the checks and the controls, and controlItems becomes
                    // null.
                    onControlsCompleted(null);
                }
            }
        });

        // The camera button stays disabled until all three permissions are granted;
        // onRequestPermissionsResult turns it back on.
        if (getActivity() != null && (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            takePhotoButton.setEnabled(false);
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
        }

        // Saved values fill the inputs after all listeners are set.
        personNameInput.setText(callClose.getIntPersonName());
        personPhoneInput.setText(callClose.getIntPersonPhone());

        productSerialInput.setText(callClose.getSerial());

        descriptionInput.setText(callClose.getDesc());

        // Overwrites the serial set two lines above, so the product's serial is what shows.
        productSerialInput.setText(callClose.getProduct().getSerial());

        if (callClose.getStatus().equals("T")) {

            btn.setEnabled(false);
        }

        // Runs last, because its answer writes into productSearchView and loads results into
        // adapters built above.
        loadProducts();

        return v;
    }

    /**
     * Reads the form on the main thread and hands the values to SaveCloseTask in a fixed order.
     * The order is status code, result position, description, contact name, phone, serial and hour
     * text. result is null when the controls were skipped.
     */
    @Override
    public void onControlsCompleted(List<General> result) {
        // Kept for the report built in SaveCloseTask.
        controlItems = result;
        final General selectedItem = (General) statusSpinner.getSelectedItem();

        // Indexes statusList in SaveCloseTask; getSelectedItemPosition gives -1 when nothing is
        // selected.
        int pos = resultSpinner.getSelectedItemPosition();

        String desc = descriptionInput.getText().toString();
        String intPerson = personNameInput.getText().toString();
        String intPersonPhone = personPhoneInput.getText().toString();
        String prodSerialNo = productSerialInput.getText().toString();
        String servHour = serviceHourText.getText().toString();

        new SaveCloseTask().execute(selectedItem.getCode(), String.valueOf(pos), desc, intPerson, intPersonPhone, prodSerialNo, servHour);
    }


    /**
     * Fills callClose from the form. For "H_B" and "C" it also builds the PDF report; onPostExecute
     * then starts the close upload. It returns "1" only when a report was built.
     */
    class SaveCloseTask extends AsyncTask<String, String, String> {
        /**
         * Shows the overlay; the listeners of uploadClose hide it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setLoading(true);
        }

        @Override
        protected String doInBackground(String... args) {
            callClose.setCompanyCode(companyCode);

            // The close date is now, and the begin date below is derived from it.
            callClose.setDate(new Date());

            callClose.setCallId(call.getCallId());

            // Applied only when result details are loaded; otherwise the saved detail is kept.
            if (statusList.size() > 0) {
                callClose.setStatusDetail(statusList.get(Integer.parseInt(args[1])).getCode());
            }

            callClose.setDesc(args[2]);
            callClose.setIntPersonName(args[3]);
            callClose.setIntPersonPhone(args[4]);
            callClose.setSerial(args[5]);
            callClose.setStatus(args[0]);

            // Without a selected product the saved product code stays; the serial below is written
            // in both cases.
            if (selectedProduct != null) {
                callClose.getProduct().setCode(selectedProduct.getCode());
            }

            callClose.getProduct().setSerial(args[5]);

            List<General> fixingList = new ArrayList<>();

            // Findings preselected by the server and findings added in the dialog both count,
            // since both have a check other than "0".
            for (FixItem fix : fixItems) {
                if (!fix.getCheck().equals("0")) {
                    General newGene = new General(fix.getCode(), fix.getName(), null);
                    fixingList.add(newGene);
                }
            }

            callClose.setFixingList(fixingList);

            // The seal detail has the fixed code "seal_category_true", the new seal number as its
            // name and the selected seal id.
            if (requiresOldSeal)
                callClose.setSealDetail(new General("seal_category_true", getNewSealNumber(), getSelectedSealId()));

            // Parts first, then services. callClose holds this joined list, so the temporary
            // numbering below runs across both: with two parts and one new service, the service
            // gets "mat_2".
            List<UseMaterial> materialUsed = new ArrayList<>(usedMaterials);
            materialUsed.addAll(usedServices);

            callClose.setMaterials(materialUsed);

            // A "0" latitude leaves lat and lng as they were in callClose.
            if (!locationCoords[0].equals("0")) {
                callClose.setLat(locationCoords[0]);
                callClose.setLng(locationCoords[1]);
            }

            String success = "0";

            // new entries get a temporary reference that the server answer maps back
            for (int i = 0; i < materialUsed.size(); i++) {
                UseMaterial um = materialUsed.get(i);
                if (um.getId() == null) {
                    um.setId("mat_" + String.valueOf(i));
                }
            }

            if (args[0].equals("H_B") || args[0].equals("C")) {
                // The service-hour text must start with the number followed by a space; "3 ..."
                // gives 3. The start date is then set that many hours before the close's date.
                int servHour = Integer.parseInt(args[6].split(" ")[0]);

                Calendar cal = Calendar.getInstance();
                cal.setTime(callClose.getDate());
                cal.add(Calendar.HOUR, -servHour);

                callClose.setBeginDate(cal.getTime());

                // The product name in the report, blank when no product is chosen.
                String loadDesc = "";

                if (selectedProduct != null) {
                    loadDesc = selectedProduct.getName();
                }

                // Starts the report with the call, the user's name and the distance, which is
                // blank when unknown.
                reportBuilder.createMeterReport(call, sessionManager.getUser().getPersonName(), (distanceValue == null || distanceValue.equals("0")) ? " " : distanceValue.toUpperCase(), false);

                // The banner title depends on the operation type code. "D", "E", "F" and "G" each
                // have their own title, and any other code gets the service form title.
                if (call.getOperationType().getCode().equals("D")) {
                    reportBuilder.addBannerTitle("BAKIM KONTROL FORMU");
                } else if (call.getOperationType().getCode().equals("E")) {
                    reportBuilder.addBannerTitle("SAHA DENETİM FORMU");
                } else if (call.getOperationType().getCode().equals("F")) {
                    reportBuilder.addBannerTitle("ŞİKAYET FORMU");
                } else if (call.getOperationType().getCode().equals("G")) {
                    reportBuilder.addBannerTitle("DÜZENLEYİCİ ÖNLEYİCİ FAALİYETLER FORMU");
                } else {
                    reportBuilder.addBannerTitle("SERVİS FORMU");
                }

                // Categories that need seals add both the old and the new seal numbers to the
                // service info section.
                if (requiresOldSeal)
                    reportBuilder.addServiceInfoWithSeal(call.getServiceCategory().getName(), loadDesc, args[5], getOldSealNumber(), getNewSealNumber());
                else
                    reportBuilder.addServiceInfo(call.getServiceCategory().getName(), loadDesc, args[5]);

                reportBuilder.addComplaint(call.getGeneralDesc());

                if (call.getOperationType().getCode().equals("E")) {
                    reportBuilder.addLabeledSection("SAHA DENETİM TESPİTLERİ", null);
                } else {
                    reportBuilder.addLabeledSection("TESPİT EDİLEN ARIZA", null);
                }

                // The findings go in by group, using the headers for the group names.
                reportBuilder.addFixItems(fixingTypes, fixesByType);

                if (call.getOperationType().getCode().equals("E")) {
                    reportBuilder.addLabeledSection("KONTROL VE BAKIM SONRASI YAPILAN İŞLEMLER", callClose.getDesc());
                } else {
                    reportBuilder.addLabeledSection("YAPILAN İŞLEMLER", callClose.getDesc());
                }

                if (call.getOperationType().getCode().equals("E")) {
                    // Lists the used parts and services together with the control items from the
                    // control list.
                    reportBuilder.addMaterialTable(callClose.getMaterials(), controlItems, "KONTROLLER VE BAKIMLAR");
                } else {
                    reportBuilder.addMaterialTable(callClose.getMaterials(), controlItems, "SERVİS KONTROLLERİ");
                }

                // The begin time comes from the service hours and the end time is now.
                reportBuilder.addDateTimeTable(callClose.getBeginDate(), new Date());
                reportBuilder.addSignatureBlock(sessionManager.getUser().getPersonName(), args[3], args[4]);

                reportBuilder.closeDocument();

                success = "1";
            }

            return success;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result.equals("1")) {
                // The tag's name is now the local PDF path, so the print button prints this file
                // directly.
                printButton.setTag(new General("doc", reportBuilder.getOutputPath(), null));
                printButton.show();
            }
            // Runs after the report is written, so the PDF path exists when it is attached. For
            // other statuses it is null and no document is sent. The upload reads the photo rows,
            // so it starts here, on the main thread.
            uploadClose(result.equals("1") ? reportBuilder.getOutputPath() : null);
        }
    }

    /**
     * Shows the overlay, sends reportBuilder's output to the print service, then hides the
     * overlay.
     */
    class PrintTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setLoading(true);
        }

        @Override
        public String doInBackground(String... documentPath) {

            return printDocument();
        }


        @Override
        protected void onPostExecute(String documentName) {

            // Hides the overlay once the job has been handed to the print service.
            setLoading(false);

            super.onPostExecute(documentName);
        }
    }
}
