/*
 * Shows the user's company catalogs in a spinner and, for the selected catalog, a tree of its
 * categories. onCreate sets up Gson and the session. onCreateView creates the lists and the
 * spinner adapter, starts loadCatalogs, and then attaches the spinner listener. Each selection
 * event runs loadCategories. Its reply refills categories, and displayCatalogTree turns that flat
 * list into linked TreeNodes for the RecyclerView. Tapping a category node replaces this fragment
 * with CatalogProductListFragment, passing the category code and the spinner's current catalog
 * code.
 */
package app.callclose;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.listeners.GeneralNodeClickListener;
import app.tree.TreeNode;
import app.tree.TreeViewAdapter;
import valvotec.b2d.R;
import valvotec.model.General;
import valvotec.model.GeneralResponse;
import valvotec.model.RequestSingleton;
import app.ui.FileNodeViewBinder;
import app.ui.GeneralNode;
import app.ui.GeneralNodeViewBinder;
import app.session.SessionManager;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;

public class CatalogListFragment extends Fragment {

    /**
     * Shows the category tree; each displayCatalogTree call sets a new layout manager and adapter
     * on it.
     */
    private RecyclerView recyclerView;
    private Spinner catalogSpinner;
    /**
     * catalogs is the same list object handed to catalogAdapter, so it is only changed in place
     * and never reassigned. categories holds the flat entries of the latest category reply, which
     * displayCatalogTree reads.
     */
    private List<General> catalogs,categories;
    private ArrayAdapter<General> catalogAdapter;
    /**
     * A new TreeViewAdapter is built over freshly created nodes on every displayCatalogTree call.
     */
    private TreeViewAdapter itemAdapter;

    /**
     * Built in onCreate and used to parse the response envelope and its data list in both request
     * callbacks.
     */
    private Gson gson;
    private SessionManager session;

    /**
     * Posts companyId and the spinner's selected code to cataloggrouplist. On success it replaces
     * categories and rebuilds the whole tree. It runs again on every spinner selection.
     */
    private void loadCategories() {
        // The reply is parsed as a GeneralResponse envelope whose data part holds a JSON array of
        // General entries.
        StringRequest request = new StringRequest(Request.Method.POST, "https://b2d.example/b2dresources/mobile/cataloggrouplist",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply can arrive after the fragment has left its activity. getActivity
                        // is then null, so the reply is dropped before the Toast or getString
                        // needs a context.
                        if(getActivity()!=null) {
                            GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                            if (!generalResponse.getHasError()) {
                                // The anonymous TypeToken subclass keeps the generic List<General>
                                // type, so Gson builds General objects rather than generic maps.
                                Type listType = new TypeToken<List<General>>() {
                                }.getType();

                                List<General> list = gson.fromJson(generalResponse.getData(), listType);
                                // Clearing before addAll makes each reply replace the previous
                                // catalog's categories instead of appending to them.
                                categories.clear();
                                categories.addAll(list);
                                displayCatalogTree();

                            }else {
                                Toast.makeText(getActivity(), generalResponse.getMessage(), Toast.LENGTH_LONG).show();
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
                SessionManager session = new SessionManager(getActivity());
                JsonObject jsonObject = new JsonObject();
                // The selection is read when this JSON is built, not when loadCategories was called.
                General catalog = (General) catalogSpinner.getSelectedItem();

                // companyId comes from the stored user's company, so a session with no user or
                // company fails here, while the body is being built.
                jsonObject.addProperty("companyId", session.getUser().getCompany().getId());
                jsonObject.addProperty("catalogCode",catalog.getCode());
                String requestBody = jsonObject.toString();
                try {
                    // The JSON text is sent as UTF-8 bytes. A null body is returned only if that
                    // charset were unsupported.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        // Every request in these fragments carries this same tag, so Volley can cancel all of them
        // together by tag.
        request.setTag("SAMPLEB2D");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Posts only companyId to cataloglist and refills catalogs in place. The spinner then shows
     * the new entries, and its selection events drive loadCategories. It is called once from each
     * onCreateView.
     */
    private void loadCatalogs() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://b2d.example/b2dresources/mobile/cataloglist",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(getActivity()!=null) {
                            GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                            if (!generalResponse.getHasError()) {
                                Type listType = new TypeToken<List<General>>() {
                                }.getType();

                                List<General> list = gson.fromJson(generalResponse.getData(), listType);
                                catalogs.clear();
                                catalogs.addAll(list);
                                // The ArrayAdapter holds this same list, so notifying is enough
                                // for the spinner to pick up the new entries.
                                catalogAdapter.notifyDataSetChanged();

                            }else {
                                Toast.makeText(getActivity(), generalResponse.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The spinner stays empty and no tree is requested.
                error.printStackTrace();
                if(getActivity()!=null) {
                    Toast.makeText(getActivity(),getString(R.string.er_service) , Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                SessionManager session = new SessionManager(getActivity());
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("companyId", session.getUser().getCompany().getId());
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
     * Links nodes in two passes, so a child may come before its parent in the response. An entry
     * whose id is null, empty or "0" becomes a root. Any other entry is passed to addChild() of the node
     * whose code equals its id. If no code matches, the entry is in neither list. Example: {code
     * A, id 0} is a root, {code B, id A} goes to A's node, and {code C, id X} is left out.
     */
    private void displayCatalogTree(){

        // rootNodes receives the entries that have no usable parent id. totalNodes keeps every
        // wrapped entry in reply order and serves as the lookup table for parents.
        List<TreeNode> rootNodes = new ArrayList<>();
        List<TreeNode> totalNodes = new ArrayList<>();

        for (int i = 0; i < categories.size(); i++) {
            TreeNode<GeneralNode> treeNode = new TreeNode<>(new GeneralNode(categories.get(i)));
            totalNodes.add(treeNode);
        }

        // Every node is wrapped before this loop starts, so findItemByCode can see parents that
        // appear later in categories.
        for (TreeNode treenode : totalNodes) {
            GeneralNode generalNode = (GeneralNode) treenode.getValue();
            if (generalNode.general.getId()!=null && !generalNode.general.getId().isEmpty() && !generalNode.general.getId().equals("0")) {
                TreeNode treeNode = findItemByCode(totalNodes, generalNode.general.getId());
                if (treeNode != null) {
                    treeNode.addChild(treenode);
                }
            }else {
                rootNodes.add(treenode);
            }
        }

        // The layout manager is set here and not in onCreateView, so it is replaced each time the
        // tree is rebuilt.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Only the roots are handed to the adapter; children are reached through the addChild
        // links made above. Category rows use GeneralNodeViewBinder, whose click listener opens
        // the product list.
        itemAdapter = new TreeViewAdapter(rootNodes, Arrays.asList(new FileNodeViewBinder(),
                new GeneralNodeViewBinder(categoryClickListener)
        ));
        itemAdapter.setOnTreeNodeListener(new TreeViewAdapter.OnTreeNodeListener() {
            @Override
            public boolean onClick(TreeNode node, RecyclerView.ViewHolder holder) {
                // 文件夹的 item 被点击
                if(!node.isLeaf()) {
                    // Passes the state the node is about to take. A collapsed node gives true and
                    // turns its arrow by +90 degrees; an expanded node gives false and turns it by
                    // -90, so an expand and a collapse bring the arrow back to where it started.
                    onToggle(!node.isExpanded(), holder);
                }
                return false;
            }

            @Override
            public void onToggle(boolean isExpand, RecyclerView.ViewHolder holder) {
                // The cast requires the holder to come from GeneralNodeViewBinder, since only that
                // holder has getArrow.
                GeneralNodeViewBinder.GeneralNodeViewHolder favoritesViewHolder = (GeneralNodeViewBinder.GeneralNodeViewHolder) holder;
                View view = favoritesViewHolder.getArrow();
                int rotateDegree = isExpand ? 90 : -90;
                view.animate().rotationBy(rotateDegree).start();
            }
        });
        recyclerView.setAdapter(itemAdapter);
    }

    /**
     * Linear scan that returns the first node whose General code equals id, so with duplicate
     * codes the earliest entry wins. A node with a null code never matches. Called once per child
     * entry, so building a tree of n entries costs on the order of n squared comparisons.
     */
    public TreeNode<GeneralNode> findItemByCode(List<TreeNode> treenodes, String id) {
        for (TreeNode treenode : treenodes) {
            GeneralNode generalNode = (GeneralNode) treenode.getValue();
            if (id.equals(generalNode.general.getCode())) {
                return treenode;
            }
        }
        return null;
    }

    /**
     * Opens the product list for the tapped category and replaces this fragment in
     * R.id.frame_container under the tag "frgcatpro".
     */
    private GeneralNodeClickListener categoryClickListener = new GeneralNodeClickListener() {
        @Override
        public void onClick(Object dataItem) {
            GeneralNode generalNode = (GeneralNode)dataItem;

            Fragment fragment = new CatalogProductListFragment();
            Bundle args = new Bundle();

            // The catalog is read from the spinner at tap time, which is the catalog whose
            // categories are shown after the last reply.
            General catalog = (General) catalogSpinner.getSelectedItem();
            args.putString("categoryCode",generalNode.general.getCode());
            args.putString("catalogCode",catalog.getCode());
            fragment.setArguments(args);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment, "frgcatpro").commit();


        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Without a host activity, setup stops here and gson and session stay unset.
        if(getActivity()==null){
            return;
        }

        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Date strings in replies are parsed with this pattern, where the trailing Z is a literal
        // character and not a zone parser.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        session = new SessionManager(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.catalog_list_fragment, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.rvCatalog);
        catalogSpinner = (Spinner) view.findViewById(R.id.spinnerKatalog);


        // The lists and the adapter are created before loadCatalogs, so its reply always has an
        // adapter to notify.
        catalogs = new ArrayList<>();
        categories = new ArrayList<>();

        catalogAdapter = new ArrayAdapter<General>(getActivity(), R.layout.spinner_text, catalogs);
        catalogSpinner.setAdapter(catalogAdapter);

        // The spinner is still empty here; the reply fills it later through notifyDataSetChanged.
        loadCatalogs();

        // Every selection event reruns loadCategories, whose request body reads the spinner's
        // selection when it is sent.
        catalogSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                loadCategories();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        return view;
    }

}
