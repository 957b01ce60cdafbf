/*
 * Lists form documents fetched from the server and opens the one tapped. onCreate builds the
 * session and Gson, and it runs before onCreateView, which sets up the RecyclerView and calls
 * loadDocuments. The list response creates a FormDocumentAdapter whose item clicks call
 * downloadDocument. That method fetches the file bytes, saves them under a "servio" folder in the
 * public Downloads directory through resolveInDirectory, and starts a viewer on a FileProvider
 * URI. Failures along the way end in a toast.
 */
package app.callclose;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import app.session.SessionManager;
import app.ui.DocumentRequest;
import app.ui.FormDocumentAdapter;
import valvotec.b2d.R;
import valvotec.model.DocumentResponse;
import valvotec.model.FormDocument;
import valvotec.model.GeneralResponse;
import valvotec.model.RequestSingleton;
import androidx.core.content.ContextCompat;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;

public class DocumentListFragment extends Fragment {

    /**
     * Collects every list received; each loadDocuments call appends to it, though the adapter is
     * built from that response's list alone.
     */
    private List<FormDocument> documents;
    private RecyclerView recyclerView;
    private LinearLayout listLayout;
    private RelativeLayout progressLayout;
    private Gson gson;
    private SessionManager session;
    private FormDocumentAdapter adapter;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Everything super wrote is cleared, so no saved state from this fragment reaches a later
        // restore; the list is reloaded whenever onCreateView runs.
        outState.clear();
    }

    public DocumentListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // A fresh list per view creation, so a recreated view starts empty and fetches again.
        documents = new ArrayList<>();
        View view = inflater.inflate(R.layout.doc_list, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.rcyclist);
        listLayout = (LinearLayout) view.findViewById(R.id.list);
        progressLayout = (RelativeLayout) view.findViewById(R.id.progress);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Declares that item changes never alter the RecyclerView's own size, letting it skip a
        // relayout of itself.
        recyclerView.setHasFixedSize(true);
        loadDocuments();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = new SessionManager(getActivity());
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
    }

    /**
     * Sends "{}" as the body and fills the list from the data field of the GeneralResponse reply.
     */
    public void loadDocuments() {


        Request<String> request = new StringRequest(
                Request.Method.POST, "https://backend.example/b2dresources/mobile/formdocumentlist",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // A response arriving after the fragment left its activity is dropped
                        // before any view or context is used.
                        if (getActivity() == null) {
                            return;
                        }

                        GeneralResponse model = gson.fromJson(response, GeneralResponse.class);

                        // When getHasError() is true the progress layout goes and the server's
                        // message is shown.
                        if (!model.getHasError()) {

                            Type listType = new TypeToken<List<FormDocument>>() {
                            }.getType();
                            List<FormDocument> resultList = gson.fromJson(model.getData(), listType);

                            documents.addAll(resultList);

                            // The adapter gets resultList, not documents, so it shows only this
                            // response's entries.
                            adapter = new FormDocumentAdapter(getContext(), resultList);

                            adapter.notifyDataSetChanged();
                            recyclerView.setAdapter(adapter);

                            progressLayout.setVisibility(View.GONE);
                            listLayout.setVisibility(View.VISIBLE);


                            // A tap passes the document's id to downloadDocument, which fetches
                            // and opens it.
                            adapter.setOnItemClickListener(new FormDocumentAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, FormDocument obj, int position) {
                                    downloadDocument(obj.getId());
                                }
                            });

                        } else {
                            progressLayout.setVisibility(View.GONE);
                            Toast.makeText(getContext(), model.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new Response.ErrorListener() {


            @Override
            public void onErrorResponse(VolleyError error) {
                // When the fragment is detached, neither the toast nor the progress change is
                // made.
                if (getContext() != null) {
                    Toast.makeText(getContext(), "Bağlantı Hatası", Toast.LENGTH_SHORT).show();
                    progressLayout.setVisibility(View.GONE);
                }

            }
        }
        ) {
            @Override
            public byte[] getBody() throws AuthFailureError {


                SessionManager session = new SessionManager(DocumentListFragment.this.getActivity());

                // No properties are added, so the body is "{}".
                JsonObject params = new JsonObject();


                String body = params.toString();
                try {
                    return body == null ? null : body.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", body, "utf-8");
                    return null;
                }
            }


        };
        // Access the RequestQueue through your application context.
        request.setTag("MEPSANB2D");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);


    }


    /**
     * Downloads document
     *
     * @param docId        Document id
     */
    private void downloadDocument(final String docId) {

        // DocumentRequest delivers a DocumentResponse holding the file name and its raw bytes.
        Request<DocumentResponse> request = new DocumentRequest(
                Request.Method.POST, "https://backend.example/b2dresources/mobile/image",
                new Response.Listener<DocumentResponse>() {
                    @Override
                    public void onResponse(DocumentResponse result) {

                        if (getActivity() == null) {
                            return;
                        }

                        // Both storage permissions must already be granted; otherwise they are
                        // requested with code 0 and this response is discarded, so nothing is
                        // saved on this tap.
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                            // mkdirs creates any missing parents; its result is not checked, so a
                            // failure to create the folder surfaces later as a write error.
                            File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + File.separator + "servio");

                            if (!mediaStorageDir.exists()) {
                                mediaStorageDir.mkdirs();
                            }

                            // The server's file name is used only if it resolves inside that
                            // folder; a null result ends with the error toast.
                            File mediaFile = resolveInDirectory(mediaStorageDir, result.getFileName());
                            if (mediaFile == null) {
                                Toast.makeText(getActivity(), "Resim Yüklenirken Hata Oluştu", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // A file already present under that name is not rewritten; its
                            // existing content is what gets opened.
                            if (!mediaFile.exists()) {

                                FileOutputStream fos = null;
                                try {

                                    fos = new FileOutputStream(mediaFile);
                                    fos.write(result.getData());
                                    fos.flush();
                                    fos.close();
                                } catch (IOException e) {

                                    Log.e("error", String.valueOf(result.getData().length));
                                    e.printStackTrace();
                                    // A partial file would be opened now and reused on every later
                                    // tap, so it is removed and the error shown instead.
                                    try {
                                        if (fos != null) fos.close();
                                    } catch (IOException ignored) {
                                    }
                                    mediaFile.delete();
                                    Toast.makeText(getActivity(), "Resim Yüklenirken Hata Oluştu", Toast.LENGTH_SHORT).show();
                                    return;
                                }

                            }


                            try {

                                // The authority is the package name plus ".provider", which must
                                // match a FileProvider declared in the manifest, or getUriForFile
                                // throws.
                                Uri data = FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".provider", mediaFile);
                                Intent intent = new Intent(Intent.ACTION_VIEW);

                                // The grant flags let the viewer app open the content URI;
                                // NEW_TASK starts it in its own task.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                // The MIME type comes from the content resolver, which asks the
                                // FileProvider to derive it from the file extension.
                                intent.setDataAndType(data, getContext().getContentResolver().getType(data));
                                startActivity(intent);
                            } catch (Exception e) {
                                // Any failure to open, such as no app handling the type, only
                                // shows "Ek İndirildi", since the file is already on disk.
                                Toast.makeText(getContext(), "Ek İndirildi", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The trace is always printed, but the toast only while the fragment is attached.
                error.printStackTrace();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Resim Yüklenirken Hata Oluştu", Toast.LENGTH_SHORT).show();
                }
            }
        }
        ) {
            @Override
            public byte[] getBody() throws AuthFailureError {

                // The body is {"calldetail":"true","docId":...,"isImage":false}; calldetail is a
                // JSON string while isImage is a JSON boolean.
                JsonObject params = new JsonObject();

                params.addProperty("calldetail", "true");
                params.addProperty("docId", String.valueOf(docId));

                params.addProperty("isImage", Boolean.FALSE);

                String body = params.toString();
                try {
                    return body == null ? null : body.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", body, "utf-8");
                    return null;
                }
            }


        };
        request.setTag("MEPSANB2D");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Resolves a file name inside the given directory, or returns null if it would leave it.
     */
    private static File resolveInDirectory(File directory, String name) {
        // Null or empty names are refused before any path is built.
        if (name == null || name.isEmpty()) {
            return null;
        }
        try {
            // Canonical paths resolve "..", "." and symbolic links, so the prefix test below
            // compares real locations.
            File base = directory.getCanonicalFile();
            File candidate = new File(base, name).getCanonicalFile();
            // The added separator demands a true child; with base .../Download/servio, "a.pdf"
            // passes, "../a.pdf" becomes .../Download/a.pdf and fails, and "../servio2/x" fails
            // although it starts with the bare base path.
            if (candidate.getPath().startsWith(base.getPath() + File.separator)) {
                return candidate;
            }
        } catch (IOException e) {
            // A canonicalization failure falls through to return null.
            e.printStackTrace();
        }
        return null;
    }


}
