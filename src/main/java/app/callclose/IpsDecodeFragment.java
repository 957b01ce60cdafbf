/*
 * Computes a code of at most four digits from a serial number and a count the user enters. The
 * button calls decodeSerial, which checks both fields, combines the serial's last four characters
 * with the count, and shows the result in a card; the click handler then hides the soft keyboard.
 */
package app.callclose;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import valvotec.b2d.R;

public class IpsDecodeFragment extends Fragment {

    private InputMethodManager imm;
    private TextView serialText, countText, resultText;
    private CardView resultCard;


    /**
     * Computes the decode code from the last four digits of the serial number and the count.
     */
    public void decodeSerial() {

        // Both fields are required; an empty one stops here with a toast.
        if (TextUtils.isEmpty(serialText.getText()) || TextUtils.isEmpty(countText.getText())) {
            Toast.makeText(requireContext(), "Gerekli Alanları Doldurunuz", Toast.LENGTH_SHORT).show();
            return;
        }

        // The serial needs at least five characters; a four-character serial is refused even
        // though it has four characters to use.
        if (serialText.getText().length() > 4) {


            String serialnumber = serialText.getText().toString();
            String  encodeCount = countText.getText().toString();

            String lastCount = serialnumber.substring(serialnumber.length() - 4);

            Integer resultInteger;
            try {
                // Serial "AB12345" gives "2345"; with count 3 this is 1992 - 7035 = -5043.
                resultInteger = 1992 - (Integer.parseInt(lastCount) * Integer.parseInt(encodeCount));
            } catch (NumberFormatException e) {
                // A serial whose last four characters are not digits, or a count too big for an int
                Toast.makeText(requireContext(), TextUtils.isDigitsOnly(lastCount) ? "Sayaç Hatalı" : "Serial Numarası Hatalı", Toast.LENGTH_SHORT).show();
                return;
            }

            // The sign is dropped and only the last four digits are kept: -5043 shows "5043",
            // count 10 gives 1992 - 23450 = -21458 shown as "1458", and short results such as "2"
            // are not padded.
            String result = String.valueOf(Math.abs(resultInteger));

            if (result.length() > 4) {
                result = result.substring(result.length() - 4);
            }

            resultText.setText(result);
            resultCard.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(requireContext(), "Serial Numarası Hatalı", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.ipsdecode_fragment, container, false);

        // getActivity() must be non-null here, so this runs only while the fragment is attached.
        getActivity().setTitle(R.string.ipsdecode);
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        serialText = (TextView) view.findViewById(R.id.serial_number);
        countText = (TextView) view.findViewById(R.id.count);
        resultText = (TextView) view.findViewById(R.id.result);
        resultCard = (CardView) view.findViewById(R.id.decoded_holder);



        Button btncalculate = (Button) view.findViewById(R.id.btn_decode);
        btncalculate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                decodeSerial();
                // Hiding the keyboard needs a window token; with nothing focused a new unattached
                // View is used, whose token is null.
                View viewReal = getActivity().getCurrentFocus();
                if (viewReal == null) {
                    viewReal = new View(requireContext());
                }

                imm.hideSoftInputFromWindow(viewReal.getWindowToken(), 0);
            }
        });


        return view;
    }
}
