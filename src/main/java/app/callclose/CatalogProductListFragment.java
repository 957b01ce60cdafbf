/*
 * Shows a paged product list for the category and catalog codes taken from the fragment arguments.
 * loadProducts asks the server for ranges of 10 items, starting at the current list size. A
 * refresh, a swipe or a search starts again from an empty list, while scrolling to the end appends
 * the next range. Row images and the detail image come through imageLoader, which posts an image
 * id to productimage. Tapping a row loads the product detail into a dialog. Tapping the dialog's
 * image saves it as a JPEG in MediaStore and opens it in a viewer, and dismissing the dialog
 * deletes the file recorded in imagePath.
 */
package app.callclose;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import app.listeners.CallClickListener;
import app.listeners.ImageLoader;
import valvotec.b2d.R;
import valvotec.model.DocumentResponse;
import valvotec.model.GeneralResponse;
import valvotec.model.Product;
import valvotec.model.RequestSingleton;
import app.ui.CatalogAdapter;
import app.ui.DocumentRequest;
import app.ui.EndlessScrollListener;
import app.util.FilePathResolver;
import app.session.SessionManager;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;

public class CatalogProductListFragment extends Fragment {

    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout loadingLayout;

    /**
     * Shared by the adapter and the paging logic: its size is the next page's starting index, and
     * a refresh clears it.
     */
    private List<Product> products;

    private CatalogAdapter productAdapter;

    /**
     * Both stay empty when the arguments lack the key. An empty catalogCode hides the search bar
     * in onCreateView.
     */
    private String categoryCode="",catalogCode="";
    /**
     * Gate for onLoadMore. It is cleared when a load starts and set again only after a reply
     * without error, so scroll events during a pending request do not start another one.
     */
    private boolean hasMoreItems = false;
    public EditText searchText;
    /**
     * Sent with every page request and changed only by the search button. Later pages, and swipe
     * refreshes, keep the last searched keyword.
     */
    public String keyword = "";

    private Gson gson;
    private SessionManager session;

    /**
     * Posts the image id to productimage and places the returned bytes into imageView with Glide.
     * It is used by the list rows and, with a null loadingLayout and a null product, by the detail
     * dialog.
     */
    private ImageLoader imageLoader = new ImageLoader() {
        @Override
        public void load(final ImageView imageView, String imageId, final RelativeLayout loadingLayout, final Product mProduct) {
            DocumentRequest request = new DocumentRequest(Request.Method.POST, "https://b2d.example/b2dresources/mobile/productimage",
                    new Response.Listener<DocumentResponse>() {
                        @Override
                        public void onResponse(DocumentResponse documentResponse) {
                            if(getActivity()!=null) {
                                // The view is made visible even when the reply holds no bytes; in
                                // that case nothing is loaded into it.
                                imageView.setVisibility(View.VISIBLE);
                                if (documentResponse.getData().length > 0) {
                                    Glide.with(getActivity()).load(documentResponse.getData()).into(imageView);
                                    // A null loadingLayout, as in the dialog call, skips both the
                                    // spinner hiding and the bitmap decode, so mProduct is never
                                    // touched there.
                                    if (loadingLayout != null) {
                                        loadingLayout.setVisibility(View.GONE);
                                        BitmapFactory.Options options = new BitmapFactory.Options();
                                        // Decodes at one eighth of each dimension, e.g. an 800x600
                                        // image becomes a 100x75 bitmap, which keeps the copy
                                        // stored on the product small.
                                        options.inSampleSize = 8;
                                        options.inDither = false; // Disable Dithering mode
                                        options.inPurgeable = true; // Tell to gc that whether it needs free memory, the Bitmap can be cleared
                                        options.inInputShareable = true; // Which kind of reference will be used to recover the Bitmap data after being clear, when it will be used in the future
                                        Bitmap bitmap = BitmapFactory.decodeByteArray(documentResponse.getData(), 0, documentResponse.getData().length,
                                                options);
                                        mProduct.setImage(bitmap);

                                    }
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // On failure the stack trace is only printed; the view keeps whatever it
                    // showed before.
                    error.printStackTrace();
                }
            }) {
                @Override
                public byte[] getBody() throws AuthFailureError {

                    JsonObject jsonObject = new JsonObject();
                    // With a null imageId the body is just an empty JSON object.
                    if(imageId!=null) {
                        jsonObject.addProperty("dfc10_id", imageId);

                    }
                    String requestBody = jsonObject.toString();
                    try {
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        return null;
                    }
                }
            };

            request.setTag("SAMPLEB2D");
            RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);

        }
    };

    /**
     * Fires when the list is scrolled to its end and appends the next range only while
     * hasMoreItems is set.
     */
    private EndlessScrollListener scrollListener = new EndlessScrollListener() {
        @Override
        public void onLoadMore() {
            // load data when scrolled to the bottom
            if(hasMoreItems) { // there are more items
                // The footer spinner is shown before the request; both reply callbacks hide it
                // again.
                loadingLayout.setVisibility(View.VISIBLE);
                // false keeps the current items, so the request starts at products.size().
                loadProducts(false);
            }
        }
    };

    private CallClickListener productClickListener = new CallClickListener() {
        @Override
        public void onClick(Object dataItem) {
            Product product = (Product)dataItem;
            // Only the product code is passed on; the detail dialog is built from the detail
            // reply, not from this list item.
            loadProductDetail(product.getCode());
        }
    };

    /**
     * Called from both callbacks of loadProducts, so the swipe spinner stops on success and on
     * failure alike.
     */
    void stopRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        session = new SessionManager(getActivity());

        // The arguments come from the category tap in CatalogListFragment, which puts both keys.
        Bundle bundle = this.getArguments();
        if (bundle != null && bundle.containsKey("categoryCode")) {
            categoryCode = bundle.getString("categoryCode");
        }
        if (bundle != null && bundle.containsKey("catalogCode")) {
            catalogCode = bundle.getString("catalogCode");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.catalog_product_list_fragment, container, false);

        // The list is created before the adapter, which is given this same object and must never
        // see a reassigned list.
        products = new ArrayList<>();

        loadingLayout = (RelativeLayout) view.findViewById(R.id.loadItemsLayout_recyclerView);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        searchText = view.findViewById(R.id.etSearch);
        LinearLayout searchLayout = view.findViewById(R.id.searchLayout);
        if(catalogCode.equals("")){
            searchLayout.setVisibility(View.GONE);
        }
        ImageView searchButton = view.findViewById(R.id.ivSearch);

        // The adapter gets the click listener for detail dialogs and imageLoader for the row
        // images.
        productAdapter = new CatalogAdapter(products, productClickListener, imageLoader);
        RecyclerView productRecycler = (RecyclerView) view.findViewById(R.id.linear_recyclerview);
        productRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        productRecycler.setAdapter(productAdapter);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe restarts from index 0 and keeps the current keyword.
                loadProducts(true);
            }
        });

        productRecycler.addOnScrollListener(scrollListener);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyword is stored in the field because the request body reads it at send
                // time, not at call time.
                keyword = searchText.getText().toString();
                loadProducts(true);
            }
        });

        // Initial load of the first range when the view is created.
        loadProducts(true);

        return view;
    }

    /**
     * Requests the next range of products. With refresh true it first clears the list, so the
     * range starts at 0; otherwise it appends after the current items. All callers run on the main
     * thread, and the reply also runs there.
     */
    public void loadProducts(final boolean refresh) {

        // Cleared before any request, so onLoadMore is ignored until this request's reply arrives.
        hasMoreItems = false;

        if(refresh) {
            refreshLayout.setRefreshing(true);
            products.clear();
            // Notifying right away empties the visible list while the request is still pending.
            productAdapter.notifyDataSetChanged();
        }

        StringRequest request = new StringRequest(Request.Method.POST, "https://b2d.example/b2dresources/mobile/catalogproductlist",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(getActivity()!=null) {
                            GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                            if (!generalResponse.getHasError()) {
                                Type listType = new TypeToken<List<Product>>() {
                                }.getType();

                                List<Product> list = gson.fromJson(generalResponse.getData(), listType);
                                // Items are appended, never replaced, so the order on screen
                                // follows the order of the pages.
                                products.addAll(list);
                                productAdapter.notifyDataSetChanged();
                                hasMoreItems = true;
                            }

                            if(refresh) {
                                // After a refresh the scroll listener's stored total is set back
                                // to 0 to match the emptied and refilled list.
                                scrollListener.setPreviousTotal(0);
                            }
                            // Both are hidden after success and a server-reported error alike,
                            // and by the error callback below.
                            stopRefreshing();
                            loadingLayout.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(getActivity()!=null) {
                    Toast.makeText(getActivity(),getString(R.string.er_service) , Toast.LENGTH_LONG).show();
                    stopRefreshing();
                    loadingLayout.setVisibility(View.GONE);

                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {

                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("companyId", session.getUser().getCompany().getId());
                jsonObject.addProperty("categoryCode",categoryCode);
                jsonObject.addProperty("catalogCode",catalogCode);
                jsonObject.addProperty("keyword",keyword);
                jsonObject.addProperty("listType","A");

                // Example: with 20 products loaded, the body holds first 20 and last 30. After a
                // refresh it holds 0 and 10.
                int firstIndex = products.size();
                int lastIndex = products.size() + 10;

                jsonObject.addProperty("first",firstIndex);
                jsonObject.addProperty("last",lastIndex);
                String requestBody = jsonObject.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        request.setTag("SAMPLEB2D");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Path of the most recent image saved from the detail dialog, or empty when there is none.
     * deleteImageFile reads it.
     */
    private String imagePath = "";

    /**
     * Deletes the file at imagePath if there is one. The path is cleared only when the delete
     * succeeds; if the file is missing or the delete fails, it stays set.
     */
    public void deleteImageFile() {

        if(!imagePath.equals("")){
            String fileName = imagePath;
            File file = new File(fileName);
            if (file.exists()) {
                if (file.delete()) {
                    Log.e("-->", "file Deleted :" + fileName);
                    imagePath = "";

                } else {
                    Log.e("-->", "file not Deleted :" + fileName);
                }
            }
        }
    }

    /**
     * Posts the product code to catalogproductdetail and shows the reply in a dialog built from
     * product_detail_fragment. A reply with an error flag shows nothing and no Toast.
     */
    private void loadProductDetail(final String productCode) {

        StringRequest request = new StringRequest(Request.Method.POST, "https://b2d.example/b2dresources/mobile/catalogproductdetail",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(getActivity()!=null) {
                            GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                            if (!generalResponse.getHasError()) {

                                Product product = gson.fromJson(generalResponse.getData(), Product.class);

                                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                                View dialogView = getLayoutInflater().inflate(R.layout.product_detail_fragment, null);

                                final ImageView imView = (ImageView) dialogView.findViewById(R.id.ivImage);

                                TextView productName = (TextView) dialogView.findViewById(R.id.tvProductName);
                                TextView birim = (TextView) dialogView.findViewById(R.id.tvBirim);
                                TextView net = (TextView) dialogView.findViewById(R.id.tvNet);
                                TextView width = (TextView) dialogView.findViewById(R.id.tvWidth);
                                TextView height = (TextView) dialogView.findViewById(R.id.tvHeight);
                                TextView lenght = (TextView) dialogView.findViewById(R.id.tvLenght);

                                TextView buy = (TextView) dialogView.findViewById(R.id.tvbuy);
                                TextView sell = (TextView) dialogView.findViewById(R.id.tvsell);
                                TextView change = (TextView) dialogView.findViewById(R.id.tvchange);
                                TextView code = (TextView)dialogView. findViewById(R.id.tvcode);

                                productName.setText(product.getName());
                                birim.setText(product.getType());
                                net.setText(product.getWeight());
                                // The sizes are shown with " cm" appended to the text from the
                                // server.
                                width.setText(product.getWidth() + " cm");
                                height.setText(product.getHeight() + " cm");
                                lenght.setText(product.getLenght() + " cm");
                                code.setText(product.getCode());

                                String buyPrice = "";
                                // A price appears only when both the amount and its currency are
                                // non-empty, e.g. "10" and "USD" give "10 USD". Otherwise the
                                // field is set to an empty string.
                                if(product.getPrice()!=null && product.getPrice().length()!=0 && product.getCurrency()!=null && product.getCurrency().length()!=0){
                                    buyPrice = product.getPrice()+" "+product.getCurrency();
                                }
                                buy.setText(buyPrice);

                                String sellPrice = "";
                                if(product.getPrice2()!=null && product.getPrice2().length()!=0 && product.getCurrency2()!=null && product.getCurrency2().length()!=0){
                                    sellPrice = product.getPrice2()+" "+product.getCurrency2();
                                }
                                sell.setText(sellPrice);

                                String changePrice = "";
                                if(product.getPrice3()!=null && product.getPrice3().length()!=0 && product.getCurrency3()!=null && product.getCurrency3().length()!=0){
                                    changePrice = product.getPrice3()+" "+product.getCurrency3();
                                }
                                change.setText(changePrice);

                                // Null loadingLayout and null product make imageLoader only show
                                // the image, without decoding a bitmap copy.
                                imageLoader.load(imView, product.getImageId(), null, null);

                                imView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        // Writing to the shared image store needs
                                        // WRITE_EXTERNAL_STORAGE here. Without it, this tap only
                                        // asks for the permission, and a later tap does the save.
                                        if (ContextCompat.checkSelfPermission(getActivity(),
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                                                PackageManager.PERMISSION_GRANTED) {
                                            String[] PERMISSIONS_STORAGE = {
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                                            };
                                            requestPermissions(
                                                    PERMISSIONS_STORAGE,
                                                    0
                                            );
                                        } else {

                                            // The drawing cache holds a bitmap of what the image
                                            // view currently shows, and that bitmap is what gets
                                            // saved.
                                            imView.setDrawingCacheEnabled(true);
                                            imView.buildDrawingCache();

                                            imView.getDrawingCache();

                                            ContentValues contentValues = new ContentValues();

                                            contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                                            // Each tap inserts a new MediaStore row with a JPEG
                                            // type and gets its URI for writing.
                                            Uri uri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

                                            // The file path is recorded before writing so that
                                            // dismissing the dialog can delete this file.
                                            imagePath = FilePathResolver.getPath(getActivity(), uri);

                                            try {
                                                OutputStream outputStream = getActivity().getContentResolver().openOutputStream(uri);
                                                // The cached bitmap is written as JPEG at quality
                                                // 100 into the stream for the new row.
                                                imView.getDrawingCache().compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                                                outputStream.close();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            // The cached bitmap is recycled and caching turned off
                                            // once the file is written, so the next tap builds a
                                            // fresh cache.
                                            imView.getDrawingCache().recycle();
                                            imView.setDrawingCacheEnabled(false);

                                            System.gc();

                                            // Opens the saved image through the system's
                                            // ACTION_VIEW handling for the inserted URI.
                                            Intent intent = new Intent();
                                            intent.setAction(android.content.Intent.ACTION_VIEW);
                                            intent.setDataAndType(uri, "image/png");

                                            startActivity(intent);

                                        }
                                    }
                                });

                                dialogBuilder.setView(dialogView);
                                final AlertDialog alertDialog = dialogBuilder.create();
                                alertDialog.show();
                                // Set after show; dismissing the dialog removes the image file
                                // saved from it.
                                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        deleteImageFile();

                                    }
                                });
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(getActivity()!=null) {
                    Toast.makeText(getActivity(),getString(R.string.er_service) , Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {

                JsonObject jsonObject = new JsonObject();
                // The body holds only companyId and the product code passed by the row tap.
                jsonObject.addProperty("companyId", session.getUser().getCompany().getId());
                jsonObject.addProperty("productCode",productCode);
                String requestBody = jsonObject.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        request.setTag("SAMPLEB2D");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

}
