/*
 * Shows a home dashboard of call counts for the signed-in session user and opens a filtered call
 * list when one of its cards is tapped. onCreate builds the Gson parser and the session, and sets
 * isUser from the user's type; onCreateView must run after it because it reads both. onCreateView
 * binds the views, sends every card tap to onCallCategoryClick, fills the header from the session
 * and queues POST requests for the profile image and the dashboard counts, plus per-assignee
 * counts when isUser is false. Each response fills its own views asynchronously, and every request
 * carries one shared tag so onStop can cancel whatever is still pending. Navigation swaps a
 * CallListFragment into frame_container and pushes it on the back stack.
 */
package app.callclose;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import app.listeners.CallClickListener;
import app.session.SessionManager;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import app.ui.AssignCountAdapter;
import app.ui.DocumentRequest;
import valvotec.b2d.R;
import valvotec.model.AssignCount;
import valvotec.model.DashInfo;
import valvotec.model.DocumentResponse;
import valvotec.model.GeneralResponse;
import valvotec.model.RequestSingleton;
import com.google.gson.reflect.TypeToken;

/**
 * Its view fields are bound in onCreateView and written later by the network callbacks. gson and
 * session are set in onCreate, so that method must have finished before any view is built.
 */
public class DashboardFragment
        extends Fragment {

    /**
     * Parses both the response envelope and its data payload. Any date field in them must use the
     * ISO-like pattern set in onCreate.
     */
    private Gson gson;
    /**
     * Set once in onCreate and read by onCreateView for the header. Two of the getBody overrides
     * build their own SessionManager instead of using this one.
     */
    private SessionManager session;
    private TextView newCallText, notAssignText, delayedText, nowCloseText;
    private TextView arizaCountText, bakimCountText, montajCountText, demontajCountText, sahaCountText, dofCountText, sikayetCountText;
    private ImageView profileImage;
    private TextView nameText, companyText, emailText, emptyText;
    private RecyclerView personelList;
    /**
     * This same list object is given to the adapter when it is created. The assign-count response
     * clears and refills it in place, then calls notifyDataSetChanged, so the reference must never
     * be replaced.
     */
    private List<AssignCount> assignCounts;
    private AssignCountAdapter assignAdapter;
    /**
     * These four cards are kept as fields because loadDashboard later shows or hides
     * notAssignCard. The category cards only need to live in onCreateView.
     */
    private CardView newCallCard, notAssignCard, delayedCard, nowCloseCard;
    // true when the signed-in user has the plain "USER" role
    private boolean isUser = false;


    /**
     * Opens the call list for one assignee row. It passes the row id under "assignId" and uses the
     * row name as the activity title. The cast assumes the adapter always hands over an
     * AssignCount; any other object throws ClassCastException.
     */
    private CallClickListener assignListener = new CallClickListener() {
        @Override
        public void onClick(Object item) {
            AssignCount assignCount = (AssignCount) item;
            Bundle args = new Bundle();
            args.putString("assignId", assignCount.getId());
            getActivity().setTitle(assignCount.getName());
            CallListFragment callListFragment = new CallListFragment();
            callListFragment.setArguments(args);
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_container, callListFragment, "fraglist")
                    .addToBackStack("fraglist")
                    .commit();
        }
    };

    @Override
    public void onStop() {
        super.onStop();
        // Cancels every request queued with the shared tag, so Volley delivers no response or
        // error callback to this fragment's views once it is stopped.
        RequestSingleton.getInstance(getActivity()).cancelAll("MEPSANB2D");

    }

    /**
     * Turns the id of the tapped card into exactly one argument and a screen title, then opens the
     * call list. The four status cards set a flag key to "1", for example cvDelayed gives
     * delayedCall=1. The seven category cards share the key "callType" with a one-letter code, for
     * example cvMontaj gives callType=B. An id the switch does not match leaves the arguments
     * empty and the title unchanged, but the list still opens.
     */
    @SuppressLint("NonConstantResourceId")
    public void onCallCategoryClick(View view) {
        Bundle args = new Bundle();

        switch (view.getId()) {
            case R.id.cvNewCall:
                args.putString("newCall", "1");
                getActivity().setTitle("Yeni Çağrılar");
                break;
            case R.id.cvNotAssign:
                args.putString("notAssign", "1");
                getActivity().setTitle("Atanmayan Çağrılar");
                break;
            case R.id.cvDelayed:
                args.putString("delayedCall", "1");
                getActivity().setTitle("Geciken Çağrılar");
                break;
            case R.id.cvNowClose:
                args.putString("nowCloseCall", "1");
                getActivity().setTitle("Bugün Kapananlar");
                break;
            // The letter codes do not follow the card order (the bakim card sends D and the montaj
            // card sends B). Changing a letter changes which calls the list receives.
            case R.id.cvAriza:
                args.putString("callType", "A");
                getActivity().setTitle("Arıza Çağrıları");
                break;
            case R.id.cvBakim:
                args.putString("callType", "D");
                getActivity().setTitle("Bakım Kontrol");
                break;
            case R.id.cvMontaj:
                args.putString("callType", "B");
                getActivity().setTitle("Montaj Çağrıları");
                break;
            case R.id.cvDemontaj:
                args.putString("callType", "C");
                getActivity().setTitle("Demontaj Çağrıları");
                break;
            case R.id.cvSahaDenetimi:
                args.putString("callType", "E");
                getActivity().setTitle("EPDK ve Saha Denetim");
                break;
            case R.id.cvSikayet:
                args.putString("callType", "F");
                getActivity().setTitle("Talep ve Şikayet");
                break;
            case R.id.cvDOF:
                args.putString("callType", "G");
                getActivity().setTitle("DÖF");
                break;
        }

        CallListFragment callListFragment = new CallListFragment();
        callListFragment.setArguments(args);
        // The open transition only animates the swap. addToBackStack lets Back return to this
        // dashboard, and the same "fraglist" string is used as both the fragment tag and the
        // back-stack entry name.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction
                .replace(R.id.frame_container, callListFragment, "fraglist")
                .addToBackStack("fraglist")
                .commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);

        // With no host activity it returns before gson and session are assigned, and isUser stays
        // false.
        if (getActivity() == null) return;

        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        session = new SessionManager(getContext());

        // This is an exact, case-sensitive match. Any other type leaves isUser false, which allows
        // the not-assigned card, sends the assign-count request and keys the dashboard body by
        // company.
        if (session.getUser().getType().equals("USER"))
            isUser = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInst) {
        View viewHolder = inflater.inflate(R.layout.main_fragment, container, false);

        // Resets the title each time the view is rebuilt, for example after returning with Back
        // from a call list that set its own title.
        getActivity().setTitle("Ana Sayfa");

        newCallText = viewHolder.findViewById(R.id.tvNewCall);
        notAssignText = viewHolder.findViewById(R.id.tvNotAssignCall);
        delayedText = viewHolder.findViewById(R.id.tvDelayedCall);
        nowCloseText = viewHolder.findViewById(R.id.tvNowClose);
        arizaCountText = viewHolder.findViewById(R.id.cvArizaCount);
        bakimCountText = viewHolder.findViewById(R.id.cvBakimCount);
        montajCountText = viewHolder.findViewById(R.id.cvMontajCount);
        demontajCountText = viewHolder.findViewById(R.id.cvDemontajCount);
        sahaCountText = viewHolder.findViewById(R.id.cvSahaDenetimiCount);
        dofCountText = viewHolder.findViewById(R.id.cvDOFCount);
        sikayetCountText = viewHolder.findViewById(R.id.cvSikayetCount);
        profileImage = viewHolder.findViewById(R.id.prof_image);
        nameText = viewHolder.findViewById(R.id.dash_name);
        companyText = viewHolder.findViewById(R.id.dash_company);
        emailText = viewHolder.findViewById(R.id.dash_email);
        personelList = viewHolder.findViewById(R.id.personel_list);
        emptyText = viewHolder.findViewById(R.id.tv5);

        // The assignee list and its label start hidden. Only a successful, non-empty assign-count
        // response shows them, so they never appear when isUser is true, because that request is
        // not sent.
        personelList.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);

        newCallCard = viewHolder.findViewById(R.id.cvNewCall);
        notAssignCard = viewHolder.findViewById(R.id.cvNotAssign);
        delayedCard = viewHolder.findViewById(R.id.cvDelayed);
        nowCloseCard = viewHolder.findViewById(R.id.cvNowClose);

        CardView arizaCard = viewHolder.findViewById(R.id.cvAriza);
        CardView bakimCard = viewHolder.findViewById(R.id.cvBakim);
        CardView montajCard = viewHolder.findViewById(R.id.cvMontaj);
        CardView demontajCard = viewHolder.findViewById(R.id.cvDemontaj);
        CardView sahaCard = viewHolder.findViewById(R.id.cvSahaDenetimi);
        CardView sikayetCard = viewHolder.findViewById(R.id.cvSikayet);
        CardView dofCard = viewHolder.findViewById(R.id.cvDOF);

        // Each card gets its own listener, but all of them call the one handler, which chooses the
        // behaviour from view.getId().
        arizaCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCallCategoryClick(view);
            }
        });
        bakimCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCallCategoryClick(view);
            }
        });
        montajCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCallCategoryClick(view);
            }
        });
        demontajCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCallCategoryClick(view);
            }
        });
        sikayetCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCallCategoryClick(view);
            }
        });
        sahaCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCallCategoryClick(view);
            }
        });
        dofCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCallCategoryClick(view);
            }
        });
        newCallCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCallCategoryClick(view);
            }
        });
        notAssignCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCallCategoryClick(view);
            }
        });
        delayedCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCallCategoryClick(view);
            }
        });
        nowCloseCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCallCategoryClick(view);
            }
        });

        // The list is created before the adapter so that the adapter and the response handler
        // share one instance.
        assignCounts = new ArrayList<>();

        assignAdapter = new AssignCountAdapter(getContext(), assignCounts, assignListener);
        personelList.setLayoutManager(new LinearLayoutManager(getActivity()));
        personelList.setAdapter(assignAdapter);

        // The header comes straight from the stored session, so it shows without waiting for any
        // network reply.
        nameText.setText(session.getUser().getPersonName());
        companyText.setText(session.getUser().getCompany().getName());
        emailText.setText(session.getUser().getEmail());

        // The requests run in parallel and may finish in any order. Each callback writes only its
        // own views, so the order does not matter.
        loadProfileImage();
        loadDashboard();
        if (!isUser)
            loadAssignCounts();

        return viewHolder;
    }

    /**
     * POSTs {"companyId": ...} from the session and expects a GeneralResponse envelope whose data
     * holds a list of assignee counts.
     */
    private void loadAssignCounts() {
        StringRequest getCountsRequest =
                new StringRequest(Request.Method.POST,
                        "https://api.example/b2dresources/mobile/assigncount",
                        new Response.Listener<String>() {
                            @SuppressLint("NotifyDataSetChanged")
                            @Override
                            public void onResponse(String response) {
                                GeneralResponse apiResponse = gson.fromJson(response, GeneralResponse.class);
                                if (!apiResponse.getHasError()) {
                                    // A TypeToken is needed because the generic List<AssignCount>
                                    // type is erased at runtime. Without it Gson could not produce
                                    // AssignCount elements.
                                    Type type = new TypeToken<List<AssignCount>>() {
                                    }.getType();
                                    List<AssignCount> resp = gson.fromJson(apiResponse.getData(), type);
                                    assignCounts.clear();
                                    assignCounts.addAll(resp);
                                    // Both views are shown only for a non-USER session with at
                                    // least one row. For example, 3 rows shows the list and label,
                                    // while 0 rows hides both.
                                    emptyText.setVisibility(!isUser && resp.size() > 0 ? View.VISIBLE : View.GONE);
                                    personelList.setVisibility(!isUser && resp.size() > 0 ? View.VISIBLE : View.GONE);
                                    assignAdapter.notifyDataSetChanged();
                                } else {
                                    // When the envelope reports an error, the server's own message
                                    // is shown instead of changing the list.
                                    Toast.makeText(getActivity(), apiResponse.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The fragment may already be detached when the error arrives. It then has
                        // no activity, and no toast is shown.
                        Activity activity = getActivity();
                        if (activity != null) {
                            Toast.makeText(activity, getString(R.string.er_service), Toast.LENGTH_LONG).show();
                        }
                    }
                }) {
                    @Override
                    public byte[] getBody() throws AuthFailureError {
                        // Volley calls getBody when it sends the request, so the company id is
                        // read from a fresh session at that moment.
                        SessionManager session = new SessionManager(getActivity());
                        JsonObject main = new JsonObject();
                        main.addProperty("companyId", session.getUser().getCompany().getId());

                        String params = main.toString();
                        try {
                            // Sends the JSON as UTF-8 bytes. If the encoding is unavailable, it
                            // logs through VolleyLog.wtf and returns null, so no body is sent.
                            return params == null ? null : params.getBytes("utf-8");
                        } catch (UnsupportedEncodingException uee) {
                            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", params, "utf-8");
                            return null;
                        }
                    }
                };
        // The shared tag is what lets onStop cancel this request.
        getCountsRequest.setTag("MEPSANB2D");

        RequestSingleton.getInstance(getActivity()).addToRequestQueue(getCountsRequest);
    }

    /**
     * Asks for the user's profile picture by userId, with profile set to "true" and a module code,
     * and expects raw bytes in a DocumentResponse.
     */
    private void loadProfileImage() {
        DocumentRequest profImgRequest =
                new DocumentRequest(Request.Method.POST,
                        "https://api.example/b2dresources/mobile/image",
                        new Response.Listener<DocumentResponse>() {
                            @Override
                            public void onResponse(DocumentResponse data) {
                                // BitmapFactory.decodeByteArray returns null when the bytes are
                                // not a decodable image, and setImageBitmap(null) then leaves the
                                // view with no image.
                                profileImage.setImageBitmap(BitmapFactory.decodeByteArray(data.getData(), 0, data.getData().length));
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // Logs the failure and shows a short toast, without the detached-activity
                        // check that the other two error listeners perform.
                        Toast.makeText(getContext(), "Resim Yüklenirken Hata Oluştu", Toast.LENGTH_SHORT).show();
                    }
                }) {
                    @Override
                    public byte[] getBody() throws AuthFailureError {
                        JsonObject jsonMain = new JsonObject();
                        jsonMain.addProperty("profile", "true");
                        jsonMain.addProperty("module", "M_AD");
                        jsonMain.addProperty("userId", session.getUser().getUserId());

                        String params = jsonMain.toString();
                        try {
                            return params == null ? null : params.getBytes("utf-8");
                        } catch (UnsupportedEncodingException uee) {
                            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", params, "utf-8");
                            return null;
                        }
                    }
                };

        profImgRequest.setTag("MEPSANB2D");
        RequestSingleton.getInstance(getContext()).addToRequestQueue(profImgRequest);
    }

    /**
     * POSTs one id and fills the status counters and category badges from the DashInfo payload
     * inside the GeneralResponse envelope.
     */
    private void loadDashboard() {
        StringRequest dashRequest =
                new StringRequest(Request.Method.POST,
                        "https://api.example/b2dresources/mobile/dash",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // Drops the whole response when the fragment has no activity, so
                                // detached views are never touched.
                                if (getActivity() != null) {
                                    GeneralResponse apiResponse = gson.fromJson(response, GeneralResponse.class);
                                    if (!apiResponse.getHasError()) {
                                        DashInfo info = gson.fromJson(apiResponse.getData(), DashInfo.class);

                                        // The not-assigned card is hidden for USER sessions and
                                        // whenever the server leaves that count out. Otherwise it
                                        // is shown with the count text.
                                        if (isUser || info.getNotAsignCount() == null) {
                                            notAssignCard.setVisibility(View.GONE);
                                        } else {
                                            notAssignCard.setVisibility(View.VISIBLE);
                                            notAssignText.setText(info.getNotAsignCount());
                                        }

                                        // A missing count leaves whatever text the layout already
                                        // holds, rather than blanking it.
                                        if (info.getNewCallCount() != null)
                                            newCallText.setText(info.getNewCallCount());
                                        if (info.getDelayedCount() != null)
                                            delayedText.setText(info.getDelayedCount());
                                        if (info.getNowClose() != null)
                                            nowCloseText.setText(info.getNowClose());

                                        // Each badge string is parsed as an int. A positive value
                                        // shows the text as sent, for example "5" shows 5. Zero or
                                        // a negative value makes it INVISIBLE, which keeps its
                                        // space, unlike GONE. A null or non-numeric string throws
                                        // NumberFormatException.
                                        if (Integer.parseInt(info.getReasonCount()) > 0) {
                                            arizaCountText.setText(info.getReasonCount());
                                            arizaCountText.setVisibility(View.VISIBLE);
                                        } else
                                            arizaCountText.setVisibility(View.INVISIBLE);

                                        // The bakim badge is filled from getTalepCount. Each
                                        // badge's source getter is fixed here, not derived from
                                        // the view name.
                                        if (Integer.parseInt(info.getTalepCount()) > 0) {
                                            bakimCountText.setText(info.getTalepCount());
                                            bakimCountText.setVisibility(View.VISIBLE);
                                        } else
                                            bakimCountText.setVisibility(View.INVISIBLE);

                                        if (Integer.parseInt(info.getMontajCount()) > 0) {
                                            montajCountText.setText(info.getMontajCount());
                                            montajCountText.setVisibility(View.VISIBLE);
                                        } else
                                            montajCountText.setVisibility(View.INVISIBLE);

                                        if (Integer.parseInt(info.getDemontajCount()) > 0) {
                                            demontajCountText.setText(info.getDemontajCount());
                                            demontajCountText.setVisibility(View.VISIBLE);
                                        } else
                                            demontajCountText.setVisibility(View.INVISIBLE);

                                        if (Integer.parseInt(info.getSahaDenetimiCount()) > 0) {
                                            sahaCountText.setText(info.getSahaDenetimiCount());
                                            sahaCountText.setVisibility(View.VISIBLE);
                                        } else
                                            sahaCountText.setVisibility(View.INVISIBLE);

                                        if (Integer.parseInt(info.getDofCount()) > 0) {
                                            dofCountText.setText(info.getDofCount());
                                            dofCountText.setVisibility(View.VISIBLE);
                                        } else
                                            dofCountText.setVisibility(View.INVISIBLE);

                                        if (Integer.parseInt(info.getSikayetCount()) > 0) {
                                            sikayetCountText.setText(info.getSikayetCount());
                                            sikayetCountText.setVisibility(View.VISIBLE);
                                        } else
                                            sikayetCountText.setVisibility(View.INVISIBLE);
                                    } else {
                                        // The server-provided message from an error envelope is
                                        // shown, and every counter is left unchanged.
                                        Toast.makeText(getActivity(), apiResponse.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Activity activity = getActivity();
                        if (activity != null) {
                            Toast.makeText(activity, getString(R.string.er_service), Toast.LENGTH_LONG).show();
                        }
                    }
                }) {
                    @Override
                    public byte[] getBody() throws AuthFailureError {
                        JsonObject jsonParent = new JsonObject();

                        // The session is read when Volley builds the body, not when loadDashboard
                        // is called.
                        SessionManager session = new SessionManager(getActivity());

                        String id;
                        String idType;

                        // Non-USER sessions ask for company-wide counts under "companyId". USER
                        // sessions ask only for their own calls by sending their user id under
                        // "assignId".
                        if (!isUser) {
                            id = session.getUser().getCompany().getId();
                            idType = "companyId";
                        } else {
                            id = session.getUser().getUserId();
                            idType = "assignId";
                        }
                        jsonParent.addProperty(idType, id);

                        String params = jsonParent.toString();
                        try {
                            // Encodes the JSON as UTF-8. If that fails, it logs and sends no body,
                            // the same as the other requests.
                            return params == null ? null : params.getBytes("utf-8");
                        } catch (UnsupportedEncodingException uee) {
                            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", params, "utf-8");
                            return null;
                        }
                    }
                };

        // Tagged like the other requests so onStop cancels it together with them.
        dashRequest.setTag("MEPSANB2D");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(dashRequest);
    }

}
