package app.callclose;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import valvotec.b2d.R;

/**
 * The USC decode screen: the decode form under its own title. It computes no unlock code.
 */
public class UscDecodeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(title());
        return inflater.inflate(R.layout.ipsdecode_fragment, container, false);
    }

    /** The title the screen shows. */
    int title() {
        return R.string.uscdecode;
    }
}
