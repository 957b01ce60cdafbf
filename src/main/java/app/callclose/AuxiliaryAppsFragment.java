/*
 * Shows the auxiliary tools as tappable cells laid out two per row, and opens the chosen tool's
 * screen when a cell is tapped. onCreate builds the list of tool entries and onCreateView turns
 * each entry into a cell, so onCreateView relies on onCreate having filled auxTypes first. Each
 * cell's tag carries the entry's tag string, and the shared click listener matches that string to
 * pick the fragment that replaces the content frame. Rapid repeat taps are dropped by comparing
 * against the time of the last accepted click.
 */
package app.callclose;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import valvotec.model.AuxiliaryType;
import app.util.NetworkUtils;
import app.session.SessionManager;

public class AuxiliaryAppsFragment extends Fragment
{
    /**
     * Five rows with two cells each give room for ten cells; addToRow does nothing with any cell
     * past the tenth.
     */
    private LinearLayout row1, row2, row3, row4, row5;
    /**
     * Width 0 with weight 1 lets the two cells in a row split its width equally; it is created in
     * onCreateView before any addToRow call.
     */
    private LinearLayout.LayoutParams cellParams;

    /**
     * Boot-relative time in milliseconds of the last click that was acted on; 0 lets the first
     * click through.
     */
    private long lastClickTime = 0;

    private SessionManager session;
    private AuxiliaryType[] auxTypes;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // When getActivity() yields null, session and auxTypes stay unset.
        if (getActivity() == null)
            return;

        session = new SessionManager(getActivity());

        // Each entry holds a title, an icon name and a tag; the tags "ips", "usc", "uscpp" and
        // "meppipe" must match the strings the click listener compares against, or a tapped cell
        // does nothing.
        auxTypes = new AuxiliaryType[]{new AuxiliaryType(getString(valvotec.b2d.R.string.ipsdecode), "ic_locked", "ips"),
                new AuxiliaryType(getString(valvotec.b2d.R.string.uscdecode), "ic_locked", "usc"), new AuxiliaryType(getString(valvotec.b2d.R.string.uscppdecode), "ic_locked", "uscpp"),
                new AuxiliaryType(getString(valvotec.b2d.R.string.meppipe), "ic_locked", "meppipe")};
    }

    //click listener
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            //Tıklama işleminin uygulama yaşam döngüsünde aktif olduğunu kontrol eder
            if (getActivity() == null) {
                return;
            }

            //çift tıklamanın önüne geçmeye yarar
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }

            lastClickTime = SystemClock.elapsedRealtime();

            Fragment fragment;
            FragmentTransaction transaction;

            // Each branch replaces the frame_container content and pushes the change on the back
            // stack under the tag's own name, so Back returns to this list; a tag matching no
            // branch is ignored.
            if (view.getTag().equals("ips")) {
                fragment = new IpsDecodeFragment();
                transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(valvotec.b2d.R.id.frame_container, fragment, "ipsdecode").addToBackStack("ipsdecode").commit();
            } else if (view.getTag().equals("usc")) {
                fragment = new UscDecodeFragment();
                transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(valvotec.b2d.R.id.frame_container, fragment, "uscdecode").addToBackStack("uscdecode").commit();
            } else if (view.getTag().equals("uscpp")) {
                fragment = new UscppDecodeFragment();
                transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(valvotec.b2d.R.id.frame_container, fragment, "uscppdecode").addToBackStack("uscppdecode").commit();
            }  else if (view.getTag().equals("meppipe"))
            {
                PipeFragment pipeFragment = new PipeFragment();
                transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(valvotec.b2d.R.id.frame_container, pipeFragment, "meppipe").addToBackStack("meppipe").commit();
            }

        }
    };

    /**
     * Fills rows in order, putting the view in the first row with fewer than two children: the
     * third cell finds row1 full and goes to row2.
     */
    private void addToRow(View itemLayout) {
        if (row1.getChildCount() < 2) {
            row1.addView(itemLayout, cellParams);
        } else if (row2.getChildCount() < 2) {
            row2.addView(itemLayout, cellParams);
        } else if (row3.getChildCount() < 2) {
            row3.addView(itemLayout, cellParams);
        } else if (row4.getChildCount() < 2) {
            row4.addView(itemLayout, cellParams);
        } else if (row5.getChildCount() < 2) {
            row5.addView(itemLayout, cellParams);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(valvotec.b2d.R.layout.auxiliary_apps_fragment, container, false);

        getActivity().setTitle(valvotec.b2d.R.string.auxiliary_apps);

        row1 = rootView.findViewById(valvotec.b2d.R.id.hl1);
        row2 = rootView.findViewById(valvotec.b2d.R.id.hl2);
        row3 = rootView.findViewById(valvotec.b2d.R.id.hl3);
        row4 = rootView.findViewById(valvotec.b2d.R.id.hl4);
        row5 = rootView.findViewById(valvotec.b2d.R.id.hl5);

        // Emptying whatever the layout placed in the rows makes addToRow's child counts start from
        // zero.
        row1.removeAllViews();
        row2.removeAllViews();
        row3.removeAllViews();
        row4.removeAllViews();
        row5.removeAllViews();

        cellParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);

        int counter = 0;
        //yukarıdaki objeleri dolaşır
        for (AuxiliaryType type : auxTypes)
        {
            //cevir yapan bölümün görseli
            LinearLayout itemLayout = (LinearLayout) inflater.inflate(valvotec.b2d.R.layout.item_aux_types, null);
            //cevir yapan bölümün işlem yapan alanı
            LinearLayout cellHolder = itemLayout.findViewById(valvotec.b2d.R.id.g_holder);
            // The tag and listener sit on the inner holder, so view.getTag() in onClick reads the
            // tag from the holder that was tapped.
            cellHolder.setTag(type.getTag());
            cellHolder.setOnClickListener(itemClickListener);
            //onun arkasındaki resim bölümü
            ImageView iconView = itemLayout.findViewById(valvotec.b2d.R.id.g_icon);
            // The icon is looked up by its resource name in the drawable type rather than by a
            // fixed id.
            iconView.setImageResource(NetworkUtils.getResourceId(requireContext(), type.getIconName(), "drawable"));
            //yazı içeriği
            TextView titleView = itemLayout.findViewById(valvotec.b2d.R.id.g_textName);

            titleView.setText(type.getTitle());
            addToRow(itemLayout);
            counter += 1;
        }
        //satırlarda herhangi bir nesne eksikse onun yerini boş bir View Kaplar
        if (counter % 2 != 0) {
            TextView tv = new TextView(getActivity());
            tv.setVisibility(View.INVISIBLE);
            addToRow(tv);
        }

        return rootView;
    }


}
