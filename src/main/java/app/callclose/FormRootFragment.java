/*
 * Shows two cards that each replace the content of root_frame, one with a PumpListFragment and the
 * other with a CalibrationFragment. Both receive this fragment's arguments, which FormFragment
 * fills with "callAndParams".
 */
package app.callclose;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import valvotec.b2d.R;

public class FormRootFragment extends Fragment {

    public FormRootFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.form_root_fragment, container, false);

        CardView condCard = (CardView) view.findViewById(R.id.cvCond);

        CardView calibCard = (CardView) view.findViewById(R.id.cvCalib);

        condCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                PumpListFragment fragment = new PumpListFragment();
                // Every click builds a new fragment and gives it the same bundle from getArguments(), so both
                // targets see the values this fragment received.
                fragment.setArguments(getArguments());
                transaction.replace(R.id.root_frame, fragment);
                // No addToBackStack call is made, so Back does not reverse this replacement.
                transaction.commit();


            }
        });

        calibCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                CalibrationFragment fragment = new CalibrationFragment();
                fragment.setArguments(getArguments());
                transaction.replace(R.id.root_frame, fragment);
                // Like the first card, this transaction is not added to the back stack.
                transaction.commit();

            }
        });
        return view;
    }
}
