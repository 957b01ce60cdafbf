package app.callclose;

import valvotec.b2d.R;

/**
 * The USC++ decode screen: the USC form under its own title. The tree holds no rule for a USC++
 * unlock code, so none is computed.
 */
public class UscppDecodeFragment extends UscDecodeFragment {

    @Override
    int title() {
        return R.string.uscppdecode;
    }
}
