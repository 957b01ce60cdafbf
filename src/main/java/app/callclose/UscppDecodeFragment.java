package app.callclose;

import valvotec.b2d.R;

/**
 * The USC++ decode screen: the USC form under its own title. It computes no unlock code.
 */
public class UscppDecodeFragment extends UscDecodeFragment {

    @Override
    int title() {
        return R.string.uscppdecode;
    }
}
