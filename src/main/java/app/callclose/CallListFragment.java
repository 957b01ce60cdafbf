/*
 * Shows a paged list of service calls for the session's company, fetched by POST from the calls
 * endpoint and filtered by the fragment arguments, a customer-name search and a status spinner.
 * onCreate reads the filter values from the arguments. onCreateView builds the RecyclerView over
 * the shared calls list and wires the search icon, spinner, swipe refresh and map button. onResume
 * then starts a fresh search. loadCalls either clears the list and reloads it or appends the next
 * page, and canLoadMore keeps the scroll listener from asking for a page while one is pending.
 * Tapping a row opens CallDetailActivity, and the map button swaps in CallMapFragment with the
 * current filters.
 */
package app.callclose;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import app.listeners.CallClickListener;
import app.session.SessionManager;
import app.ui.CallAdapter;
import app.ui.EndlessScrollListener;
import valvotec.b2d.CallDetailActivity;
import valvotec.b2d.R;
import valvotec.model.Call;
import valvotec.model.GeneralResponse;
import valvotec.model.ListHolder;
import valvotec.model.RequestSingleton;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

public class CallListFragment extends Fragment {

    private EditText searchField;
    private SwipeRefreshLayout swipeRefresh;
    private RelativeLayout loadingLayout;

    private SessionManager session;
    private Gson gson;
    /**
     * Created in onCreateView, so loadCalls and searchCalls may only run after the view exists.
     */
    private CallAdapter adapter = null;
    private String companyId;
    /**
     * Filled in place by loadCalls with clear and addAll, never replaced after onCreateView. Its
     * size is the offset of the next page request.
     */
    private List<Call> calls;
    /**
     * Set only from the arguments. A non-null value makes the status spinner visible.
     */
    private String callType = null;
    // new operation request
    private String newCall = null;
    private String notAssign = null;
    // delayed calls
    private String delayedCall = null;
    private String nowCloseCall = null;
    // assign id
    private String assignId = null;
    // account id
    private String accId = null;
    // customer name
    private String customerName = "";
    // statu code
    private String statusCode = "B";

    /**
     * Index 0 means no status filter. Every other entry yields the text before its first '-' as
     * the code, e.g. "H_B- Serviste Çözüldü " gives "H_B".
     */
    private String[] statusItems = new String[]{"Tümü", "B- Serviste", "C- Beklemede", "H_B- Serviste Çözüldü ", "T- Sonuçlandırıldı", "H_C- Serviste İptal Edildi", "Z- İptal Edildi"};

    /**
     * Stays false until the spinner's first onItemSelected callback, so that callback only records
     * statusCode and does not start a second load next to the one from onResume.
     */
    private boolean spinnerReady = false;

    /**
     * Cleared at the start of every loadCalls and set true only by a successful response, so
     * failed loads stop paging until the next search or refresh.
     */
    private boolean canLoadMore = false;

    // define a scroll listener for RecyclerView
    private EndlessScrollListener loadMoreListener = new EndlessScrollListener() {
        @Override
        public void onLoadMore() {
            // Ignores scroll triggers while a page is pending or after a failed load, which keeps
            // pages from being requested twice.
            if (canLoadMore) {
                loadingLayout.setVisibility(View.VISIBLE);
                loadCalls(false);
            }
        }
    };

    private CallClickListener callClickListener = new CallClickListener() {
        @Override
        public void onClick(Object callObject) {
            // Rows hand back the Call they show. Its id and operation type code are what
            // CallDetailActivity receives.
            Call call = (Call) callObject;
            Intent intent = new Intent(getActivity(), CallDetailActivity.class);
            intent.putExtra("callId", call.getCallId());
            intent.putExtra("callType", call.getOperationType().getCode());
            startActivity(intent);
        }
    };

    /**
     * With newSearch true the list is emptied and the refresh indicator shown before sending. With
     * false the next page is appended. The body is built in getBody when the queue sends it, so
     * the range follows the list size at that moment.
     */
    private void loadCalls(final boolean newSearch) {

        // disable loadmore
        canLoadMore = false;

        if (newSearch) {
            // Clearing before the request makes getBody start at 0, so a new search always asks
            // for the first page (first 0, last 10).
            calls.clear();
            swipeRefresh.setRefreshing(true);
            adapter.notifyDataSetChanged();
        }

        // build request
        String url = "https://service.example/b2dresources/mobile/calls";

        Request<String> stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // get response
                if (getActivity() == null)
                    // if fragment or context is null akip
                    return;
                // A parse failure here would throw inside the listener. The list only grows when
                // the service reports no error.
                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                // An error response leaves canLoadMore false. The swipe indicator is stopped and
                // the loading row is hidden below.
                if (!generalResponse.getHasError()) {
                    // get data
                    ListHolder listHolder = gson.fromJson(generalResponse.getData(), ListHolder.class);
                    // add calls to list
                    calls.addAll(listHolder.getList());
                    // notify recyclerView
                    adapter.notifyDataSetChanged();
                    // hide refresh
                    hideRefreshing();
                    // enable loadmore
                    canLoadMore = true;
                } else {
                    // if occur error show Toast
                    Toast.makeText(getActivity(), generalResponse.getMessage(), Toast.LENGTH_LONG).show();
                    hideRefreshing();
                }

                // After a new search the list restarted from its first page, so the scroll
                // listener's stored total is reset to 0.
                if (newSearch) {
                    loadMoreListener.setPreviousTotal(0);
                }

                // close loading layout
                loadingLayout.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error hides the loading row and stops the swipe indicator, but
                // canLoadMore stays false. More rows load only after a new search or refresh.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_LONG).show();
                    // close loadingLayout
                    loadingLayout.setVisibility(View.GONE);
                    hideRefreshing();
                }
            }
        }) {
            @Override
            public byte[] getBody() {

                // Range of the next page: with 20 calls loaded the body asks for first 20, last
                // 30. An empty list gives 0 and 10.
                int first = calls.size();
                int last = calls.size() + 10;

                String requestBody = buildFilterJson(first, last);

                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
                              requestBody, "utf-8");
                    return null;
                }

            }
        };

        // Same tag as the map fragment's requests, so cancelling the queue by this tag affects
        // both screens.
        stringRequest.setTag("B2DAPP");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Builds the body shared by first-page and next-page loads. Only first and last change between
     * pages.
     */
    private String buildFilterJson(int first, int last)
    {

        JsonObject json = new JsonObject();

        // A user of type "USER" is limited to calls assigned to them. A non-empty assignId
        // argument added later replaces this value, because addProperty overwrites an existing
        // key.
        if (session.getUser().getType().equals("USER")) {
            json.addProperty("assignId", session.getUser().getUserId());
        }

        // companyId and statusCode are always sent, statusCode even when empty for the
        // all-statuses entry. Every other filter is added only when non-null and non-empty.
        json.addProperty("companyId", companyId);
        if (customerName != null && !customerName.isEmpty()) {
            json.addProperty("customerName", customerName);
        }
        // statu code
        json.addProperty("statusCode", statusCode);

        if (callType != null && !callType.isEmpty()) {
            json.addProperty("callType", callType);
        }
        if (newCall != null && !newCall.isEmpty()) {
            json.addProperty("newCall", newCall);
        }
        if (notAssign != null && !notAssign.isEmpty()) {
            json.addProperty("notAssign", notAssign);
        }
        if (delayedCall != null && !delayedCall.isEmpty()) {
            json.addProperty("delayedCall", delayedCall);
        }
        if (nowCloseCall != null && !nowCloseCall.isEmpty()) {
            json.addProperty("nowCloseCall", nowCloseCall);
        }
        if (assignId != null && !assignId.isEmpty()) {
            json.addProperty("assignId", assignId);
        }
        if (accId != null && !accId.isEmpty()) {
            json.addProperty("accId", accId);
        }

        // index
        json.addProperty("first", first);
        json.addProperty("last", last);

        return json.toString();
    }

    /**
     * Each resume, for example returning from CallDetailActivity, reloads from the first page with
     * the current search text.
     */
    @Override
    public void onResume() {
        super.onResume();
        searchCalls();
    }

    void hideRefreshing() {
        // hide refresh
        swipeRefresh.setRefreshing(false);
    }


    /**
     * Copies the filter arguments into fields before onCreateView reads callType and statusCode.
     * Without an activity it returns early and leaves gson and session unset.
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
        this.session = new SessionManager(getActivity());
        // get company id
        if (session.getUser().getCompany().getId() != null) {
            // The company comes from the session, not from the arguments.
            companyId = session.getUser().getCompany().getId();
        }

        Bundle b = getArguments();
        // account Id
        if (b != null && b.containsKey("accId")) {
            this.accId = b.getString("accId");
        }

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
            // Replaces the default status "B". CallMapFragment passes only companyId and accId, so
            // a list opened from the map keeps "B".
            this.statusCode = b.getString("statusCode");
        }

    }

    /**
     * Reads searchField, so it needs onCreateView to have run first.
     */
    void searchCalls() {
        // get customer name
        customerName = searchField.getText().toString();
        // load calls
        loadCalls(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.tasklist_fragment, container, false);

        loadingLayout = view.findViewById(R.id.loadItemsLayout_recyclerView);
        swipeRefresh = view.findViewById(R.id.swipeRefreshLayout);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        RecyclerView recyclerView = view.findViewById(R.id.linear_recyclerview);
        ImageView ivSearch = view.findViewById(R.id.ivSearch);
        searchField = view.findViewById(R.id.etSearch);
        Spinner statusSpinner = view.findViewById(R.id.spinnerStatu);
        FloatingActionButton floatingMap = view.findViewById(R.id.floatingMap);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(mLayoutManager);

        //set recyclerview adpater to empyt list
        calls = new ArrayList<Call>();

        // The adapter is given the same list that loadCalls fills, and the click listener opens
        // the call detail.
        adapter = new CallAdapter(calls, callClickListener);

        recyclerView.setAdapter(adapter);

        // if callType not null status Spinner visible
        if (callType != null) {
            // The spinner is shown only when the list was opened with a call type.
            statusSpinner.setVisibility(View.VISIBLE);
        } else {
            statusSpinner.setVisibility(View.GONE);
        }

        ArrayAdapter<String> statusAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, statusItems);

        statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        statusSpinner.setAdapter(statusAdapter);

        // The spinner starts at the entry of statusCode ("Tümü" for an empty one), so its first
        // callback keeps the status the list was opened with. By default that is index 1,
        // "B- Serviste".
        int selected = 1;
        for (int i = 0; i < statusItems.length; i++) {
            // Index 0 is matched by an empty status and the others by their prefix, e.g.
            // statusCode "C" matches "C- Beklemede" at index 2. If nothing matches, the spinner
            // stays at index 1.
            if ((i == 0 ? "" : statusItems[i].split("-")[0]).equals(statusCode)) selected = i;
        }
        statusSpinner.setSelection(selected);
        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {

                // The selected text is compared against entry 0 to pick an empty status. Otherwise
                // the prefix before the first '-' becomes the status.
                if (arg0.getSelectedItem().toString().equals(statusItems[0])) {
                    statusCode = "";
                } else {
                    String[] statu = arg0.getSelectedItem().toString().split("-");
                    statusCode = statu[0];
                }

                // The current search text is kept, so changing the status does not drop the name
                // filter.
                customerName = searchField.getText().toString();
                // The first callback only records the status. From then on every selection starts
                // a new search.
                if (spinnerReady)
                    loadCalls(true);
                spinnerReady = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });

        // Drives onLoadMore as the user scrolls toward the end of the list.
        recyclerView.addOnScrollListener(loadMoreListener);

        ivSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The name is taken only when the search icon is tapped. Typing alone does not
                // reload the list.
                customerName = searchField.getText().toString();
                loadCalls(true);
            }
        });

        // map clicked
        floatingMap.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // save new fragment in fragmentTransaction
                Fragment fragment = new CallMapFragment();
                // Carries the current filters to the map. assignId is not put, so the map query
                // goes without it.
                Bundle bundle = new Bundle();

                bundle.putString("customerName", customerName);
                bundle.putString("statusCode", statusCode);
                bundle.putString("callType", callType);
                bundle.putString("newCall", newCall);
                bundle.putString("notAssign", notAssign);
                bundle.putString("delayedCall", delayedCall);
                bundle.putString("nowCloseCall", nowCloseCall);
                bundle.putString("accId", accId);

                // set Fragmentclass Arguments
                fragment.setArguments(bundle);
                // Replaces this fragment in the activity's frame_container under the tag
                // "mapfrag".
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frame_container, fragment, "mapfrag")
                        .commit();
            }
        });

        // Restores the name from the arguments into the field, so the searchCalls call in onResume
        // reads it back.
        if (customerName != null) {
            searchField.setText(customerName);
        }

        // swipe to refresh reloads the list
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // refresh list
                searchCalls();
            }
        });

        return view;
    }

}
