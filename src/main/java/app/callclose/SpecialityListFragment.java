/*
 * Loads the signed-in user's specialities from the server and shows them in a RecyclerView.
 * onCreateView creates an empty list, passes it to a SpecialityAdapter and starts
 * loadSpecialities; the response fills that same list in place and notifies the adapter. The list
 * object must stay the one the adapter was given.
 */
package app.callclose;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import app.session.SessionManager;
import app.ui.SpecialityAdapter;
import com.google.gson.reflect.TypeToken;
import valvotec.b2d.R;
import valvotec.model.GeneralResponse;
import valvotec.model.RequestSingleton;
import valvotec.model.Speciality;

public class SpecialityListFragment extends Fragment {

    private Gson gson;
    private List<Speciality> specialities;
    private SessionManager session;
    private SpecialityAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        // Same timestamp pattern as the other screens, with T and Z matched as literal text.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        // The session is read later, inside getBody, for the user id.
        session = new SessionManager(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.speciality_list_fragment, container, false);

        // A new list for each view, so a recreated view starts empty until the response arrives.
        specialities=new ArrayList<>();

        adapter=new SpecialityAdapter(specialities);

        RecyclerView recyclerView=view.findViewById(R.id.speciality_list);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        recyclerView.setAdapter(adapter);

        loadSpecialities();

        return view;
    }

    private void loadSpecialities() {
        Request<String> infoRequest = new StringRequest(com.android.volley.Request.Method.POST, "https://api.example/b2dresources/mobile/specialitylist",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String resp) {

                        if (getActivity() == null)
                            return;

                        valvotec.model.GeneralResponse responseModel = gson.fromJson(resp, valvotec.model.GeneralResponse.class);

                        // On a server-side error the list stays empty and no message is shown.
                        if (responseModel.getHasError())
                            return;

                        Type type = new TypeToken<List<Speciality>>() {
                        }.getType();

                        List<Speciality> temp= gson.fromJson(responseModel.getData(), type);

                        // Data that parses to null, such as JSON null, leaves the current rows
                        // unchanged.
                        if(temp==null)
                            return;

                        // The list is changed in place rather than replaced, because the adapter
                        // holds this exact reference.
                        specialities.clear();
                        specialities.addAll(temp);

                        // Redraws all rows, since no finer change was recorded.
                        adapter.notifyDataSetChanged();
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // The toast and getString need the fragment to be attached, so a late error is
                // dropped.
                if (getActivity() == null)
                    return;

                Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_LONG).show();

            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject json = new JsonObject();
                // The user's id is sent under the key fnm00Id.
                json.addProperty("fnm00Id", session.getUser().getUserId());

                String requestBody = json.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        // Shares its tag with the other screens' requests, so Volley can cancel them all together.
        infoRequest.setTag("MEPSANB2D");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(infoRequest);
    }
}
