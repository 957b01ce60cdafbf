/*
 * Shows the user's notifications as a list and, on a tap, switches to a detail pane with that
 * notification's HTML body and its attached documents, which can be downloaded and opened. Each
 * server call is a Volley POST whose JSON body is built in its getBody override, sent through the
 * shared RequestSingleton queue with one common tag. The string responses are parsed as a
 * GeneralResponse envelope whose data holds the payload. The call order is: loadNotifications from
 * onCreateView, then markAsRead and loadDocumentList on an item tap, then downloadDocument on a
 * document tap, which saves the bytes under the public Downloads folder and opens them through a
 * FileProvider URI.
 */
package app.callclose;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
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
import app.ui.NotificationAdapter;
import com.google.gson.reflect.TypeToken;
import valvotec.b2d.R;
import valvotec.model.DocumentResponse;
import valvotec.model.GeneralResponse;
import valvotec.model.Notification;
import valvotec.model.RequestSingleton;

public class NotificationListFragment extends Fragment {

    /**
     * Built in onCreate and used by every response parser in this class; the pattern quotes T and
     * Z, so Z is matched as literal text rather than read as a time zone.
     */
    private Gson gson;
    private RecyclerView notificationList;
    private SessionManager session;
    private NotificationAdapter adapter;
    /**
     * Mirrors the last loaded list so markAsRead can find entries by id; recreated in
     * onCreateView, so a new view starts empty.
     */
    private List<Notification> notifications;
    private ListView docList;
    private LinearLayout detailLayout, listLayout,docCard;
    private WebView descView;
    private TextView titleView;
    /**
     * Set to true when an item tap replaces the list with the detail pane.
     */
    private boolean detailVisible=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without an attached activity there is no context for SessionManager, so setup stops here
        // and session and gson stay unset.
        if( getActivity() == null )
           return;

        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu( true );


        session = new SessionManager( getActivity() );
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        notifications=new ArrayList<Notification>();
        View view = inflater.inflate(R.layout.notification_list, container, false);
        notificationList = (RecyclerView) view.findViewById(R.id.ntflist);
        docList=(ListView)view.findViewById(R.id.ntfdoclist);
        docCard=(LinearLayout)view.findViewById(R.id.doccard);
        detailLayout=(LinearLayout)view.findViewById(R.id.ntfdetail);
        listLayout=(LinearLayout)view.findViewById(R.id.list);
        titleView=(TextView)view.findViewById(R.id.dntftitle);
        descView=(WebView) view.findViewById(R.id.dntfdesc);

        // Only the list is visible at first; the detail pane and document views appear after a
        // tap.
        detailLayout.setVisibility(View.GONE);
        docList.setVisibility(View.GONE); 
        docCard.setVisibility(View.GONE);

        notificationList.setLayoutManager( new LinearLayoutManager(getContext()) );
        notificationList.setHasFixedSize(false);


        // The request is only queued here; its listener runs later, once the views above are
        // already bound.
        loadNotifications();
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu,MenuInflater inflater){
        inflater.inflate(R.menu.noti,menu);
        // The shared menu is inflated but every item is hidden, so this screen shows no menu
        // actions.
        for( int i = 0; i < menu.size(); i++)
            menu.getItem(i).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Fetches the current user's notifications and rebinds the list with a new adapter each time
     * it runs.
     */
    public void loadNotifications(){
        Request<String> ntfsReq= new StringRequest(com.android.volley.Request.Method.POST, "https://api.example/b2dresources/mobile/notificationlist",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {

                        if ( getActivity() == null )
                            return;

                        GeneralResponse response = gson.fromJson( s,  GeneralResponse.class);
                        // On a server-side error the list is left as it was and no message is
                        // shown.
                        if(response.getHasError())
                            return;
                        // The anonymous TypeToken subclass keeps the generic element type at
                        // runtime, so Gson builds Notification objects for each element.
                        Type type=new TypeToken<List<Notification>>(){}.getType();
                        List<Notification> newNtf= gson.fromJson(response.getData(),type);
                        notifications.clear();
                        // addAll copies references, so the entries here are the same objects the
                        // adapter below displays, and markAsRead changes both.
                        notifications.addAll(newNtf);
                        adapter = new NotificationAdapter(getContext(), newNtf);
                        notificationList.setAdapter(adapter);
                        adapter.setOnItemClickListener( new NotificationAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, Notification obj, int pos) {
                                // The read mark is sent in the background while the detail opens;
                                // the tap does not wait for it.
                                markAsRead(obj.getId());
                                detailLayout.setVisibility(View.VISIBLE);
                                listLayout.setVisibility(View.GONE);
                                detailVisible=true;
                                titleView.setText(obj.getTitle());
                                // The description is rendered as HTML with UTF-8 declared, so
                                // non-ASCII text shows correctly.
                                descView.loadData(obj.getDesc(), "text/html; charset=utf-8", "utf-8");
                                // Attachments come from a separate request; the document views are
                                // shown only if that request returns at least one id.
                                loadDocumentList(obj.getId());
                            }
                        });
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError ve) {
                // The fragment may be detached by the time the error arrives, and a toast needs a
                // context.
                if ( getContext() != null )
                    Toast.makeText(getContext(),"Bağlantı Hatası",Toast.LENGTH_SHORT).show();
            }
        })
        {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // getBody runs when Volley sends the request, so the user id is read from the
                // session at send time.
                SessionManager sessionManager= new SessionManager(getActivity() );
                JsonObject json=new JsonObject();
                json.addProperty("userId",sessionManager.getUser().getUserId());
                String requestBody = json.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        // Volley can cancel all requests that carry this tag in one call.
        ntfsReq.setTag("MEPSANB2D");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue( ntfsReq );
    }

    /**
     * Fetches the document ids attached to notification ntfId and fills the document list, one row
     * per id.
     */
    public void loadDocumentList(final String ntfId){
        Request<String> ntfdocsReq= new StringRequest(com.android.volley.Request.Method.POST, "https://api.example/b2dresources/mobile/notificationdoclist",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {

                        if ( getActivity() == null )
                            return;

                        GeneralResponse response = gson.fromJson(s,  GeneralResponse.class);

                        if(response.getHasError())
                            return;

                        Type type=new TypeToken<List<String>>(){}.getType();

                        final List<String> docs= gson.fromJson(response.getData(),type);

                        // With an empty list the method stops here and sets no new adapter or
                        // click listener.
                        if( docs.size() > 0 ) {
                            docCard.setVisibility( View.VISIBLE );
                            docList.setVisibility( View.VISIBLE );
                        }
                        else
                            return;

                        final String[] docNames=new String[docs.size()];

                        // Labels are numbered from 1, so three documents give the suffixes Ek-1,
                        // Ek-2 and Ek-3, and row i stands for docs.get(i).
                        for(int i=0;i<docNames.length;i++)
                            docNames[i]="Duyuru Ek-"+(i+1)+" indir";

                        // Subclassed only to turn each row's text blue; the base getView still
                        // does the inflating and view reuse.
                        ArrayAdapter<String> docListAdapter = new ArrayAdapter<String>(getContext(),android.R.layout.simple_list_item_1,android.R.id.text1,docNames){
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {

                                View view = super.getView(position, convertView, parent);
                                TextView text=(TextView)view.findViewById(android.R.id.text1);
                                text.setTextColor(Color.BLUE);
                                return view;
                            }
                        };
                        docList.setAdapter(docListAdapter);
                        docList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The row position indexes docs directly, which works because
                                // docNames was built in the same order.
                                downloadDocument(docs.get(position));
                            }
                        });
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError ve) {
                if ( getContext() != null )
                    Toast.makeText(getContext(),"Bağlantı Hatası",Toast.LENGTH_SHORT).show();
            }
        })
        {
            @Override
            public byte[] getBody() throws AuthFailureError {
                SessionManager sessionManager= new SessionManager(getActivity() );
                JsonObject json=new JsonObject();
                // The body carries only the notification id; no user data is sent for this list.
                json.addProperty("ntfid",ntfId);
                String requestBody = json.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        ntfdocsReq.setTag("MEPSANB2D");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue( ntfdocsReq );
    }

    /**
     * Requests the document's bytes and file name by docId, saves them once under Downloads/servio
     * and asks another app to open the file.
     */
    private void downloadDocument(final String docId)
    {
        Request<DocumentResponse>imageRequest=new DocumentRequest(Request.Method.POST, "https://api.example/b2dresources/mobile/image", new Response.Listener<DocumentResponse>() {
            @Override
            public void onResponse(DocumentResponse response) {
                if ( getActivity() == null )
                    return;

                // Both storage permissions must already be granted; if they are not, they are
                // requested and this response is dropped, so the user has to tap again after
                // granting.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    String downloadPath = Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_DOWNLOADS).getPath()+ File.separator+"servio";
                    File dir = new File(downloadPath);
                    FileOutputStream os = null;
                    String fileName=downloadPath+ File.separator+response.getFileName();
                    // mkdirs creates any missing parent folders as well as servio itself.
                    if ( !dir.exists() )
                        dir.mkdirs();
                    File file=new File(fileName);
                    // A file name from the server that resolves outside the folder, for example
                    // one containing "../", causes the method to stop without writing or opening
                    // anything.
                    if(!isInsideDirectory(dir, file))
                        return;
                    // A file that already exists is reused as it is, so tapping the same document
                    // again opens the saved copy without writing the new bytes.
                    if(!file.exists()){
                        try {
                            os = new FileOutputStream(file);
                            os.write(response.getData());
                            os.flush();
                            os.close();
                        }
                        catch (IOException e){
                            Log.e("error",String.valueOf(response.getData().length));
                            e.printStackTrace();
                            // A partial file would be opened now and reused on every later tap,
                            // so it is removed and the error shown instead.
                            try {
                                if (os != null) os.close();
                            } catch (IOException ignored) {
                            }
                            file.delete();
                            Toast.makeText(getActivity(), "Resim Yüklenirken Hata Oluştu", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    try{
                        // The authority is the package name plus ".provider" and must match the
                        // FileProvider declared for the app; the MIME type is looked up from the
                        // content URI.
                        Uri path = FileProvider.getUriForFile( getContext(), getContext().getApplicationContext().getPackageName()+".provider", file);
                        Intent intent = new Intent( Intent.ACTION_VIEW);
                        // The grant flags let the viewer app access the content URI, which it
                        // could not otherwise read.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        intent.setDataAndType(path,getContext().getContentResolver().getType(path));
                        startActivity(intent);
                    } catch (Exception p){
                        Toast.makeText(getContext(), "Ek İndirildi", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    // The request code 0 is what arrives in the permission result callback.
                    requestPermissions(new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    }, 0);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                e.printStackTrace();
                if ( getActivity() != null )
                    Toast.makeText(getActivity(), "Resim Yüklenirken Hata Oluştu", Toast.LENGTH_SHORT).show();
            }
        })
        {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject json=new JsonObject();
                // calldetail is sent as the string "true" while isImage is a JSON boolean, so the
                // two flags have different types in the body.
                json.addProperty("calldetail","true");
                json.addProperty("docId",docId);
                json.addProperty("isImage",false);
                String requestBody = json.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        imageRequest.setTag("MEPSANB2D");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue( imageRequest);

    }
    /**
     * Compares canonical paths, which resolve ".." and symbolic links; the trailing separator
     * stops a sibling such as servio2 from matching the prefix of servio, and any IOException
     * counts as outside.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Tells the server that notification id was read for the current user and company, then sets
     * hasread to "1" on every local entry with that id.
     */
    private void markAsRead(final String id){
        Request<String> readReq= new StringRequest(com.android.volley.Request.Method.POST, "https://api.example/b2dresources/mobile/readnotification",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {

                        if ( getActivity() == null )
                            return;

                        GeneralResponse response = gson.fromJson( s,  GeneralResponse.class);
                        if(!response.getHasError()){
                            for(Notification n:notifications){
                                if(n.getId().equals(id)){
                                    n.setHasread("1");
                                }
                            }
                        } else {
                            // On a server-side error the server's own message is shown, and no
                            // local entry is changed.
                            Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError ve) {
                if ( getContext() != null )
                    Toast.makeText(getContext(), getString( R.string.er_service ), Toast.LENGTH_LONG).show();
            }
        })
        {
            @Override
            public byte[] getBody() throws AuthFailureError {
                SessionManager sessionManager= new SessionManager(getContext() );
                JsonObject json=new JsonObject();
                json.addProperty("userId",sessionManager.getUser().getUserId());
                json.addProperty("companyId",sessionManager.getUser().getCompany().getId());
                json.addProperty("ntf01Id",id);
                String requestBody = json.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        readReq.setTag("MEPSANB2D");
        RequestSingleton.getInstance(getContext()).addToRequestQueue( readReq );
    }
}
