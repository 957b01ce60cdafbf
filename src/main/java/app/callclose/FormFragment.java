/*
 * Hosts the form flow: when its view is created it places a new FormRootFragment into root_frame
 * through the parent fragment manager, passing on only the "callAndParams" argument.
 */
package app.callclose;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import valvotec.b2d.R;

public class FormFragment extends Fragment {

    public FormFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.form_fragment, container, false);
        FormRootFragment fragment = new FormRootFragment();

        Bundle arguments = new Bundle();

        // Only "callAndParams" is copied into the new bundle. Without arguments, this throws
        // NullPointerException.
        arguments.putString("callAndParams", getArguments().getString("callAndParams"));

        fragment.setArguments(arguments);
        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        transaction.replace(R.id.root_frame, fragment);
        // commit() is asynchronous, so the replacement runs after this method returns; each view
        // recreation adds a new FormRootFragment.
        transaction.commit();
        return view;
    }

}
