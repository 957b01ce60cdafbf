/*
 * Keeps an EditText's input aligned to a mask in which '#' accepts any character and every other
 * mask character is a literal. When typed text no longer matches, the missing literals are
 * inserted at their positions, and the field is rewritten with the cursor moved to the end.
 */
package app.ui;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

public class MaskTextWatcher2 implements TextWatcher {

    private final String tag=getClass().getSimpleName();
    private EditText editText;
    private String mask;

    public MaskTextWatcher2(EditText editText, String mask) {
        this.editText = editText;
        this.mask = mask;

        int lengthMask = mask.length();
        // Limiting input to the mask length keeps mask.charAt(i) within range in the checks below.
        this.editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(lengthMask)});
    }

    private boolean matchesMask(String s) {
        // Compares only the typed prefix, so "(5" matches mask "(###)".
        for (int i = 0; i < s.length(); i++) {
            char maskChar = mask.charAt(i);
            if (maskChar != '#' && maskChar != s.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        StringBuilder valueBuilder = new StringBuilder(s);

        // Yazı siliniyorsa işlemi atlıyoruz
        if (count > 0) {
            try {
                // Metni maskeleme hallederek çıktı kontrolü ve ayarlamaları yapınız.
                if (!matchesMask(valueBuilder.toString()) && valueBuilder.length() < 13) {
                    // Inserting grows the builder, so the loop also reaches the shifted
                    // characters. With mask "(###)" and input "5", "(" is inserted, giving "(5".
                    for (int i = 0; i < valueBuilder.length(); i++) {
                        Log.d(tag,String.format("%s",valueBuilder) );
                        char maskChar = mask.charAt(i);
                        if (maskChar != '#' && maskChar != valueBuilder.charAt(i)) {
                            valueBuilder.insert(i, maskChar);
                        }
                    }

                    // setText calls this watcher again, but the rewritten text now matches the
                    // mask, so no further rewrite follows.
                    editText.setText(valueBuilder);
                    editText.setSelection(editText.getText().length());
                }
            } catch (Exception e) {
            }

        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
