/*
 * A TextWatcher that types the fixed characters of a mask into a field as the user types; '#'
 * marks a place for user input.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

public class MaskTextWatcher implements TextWatcher {
    private final String mask;
    private boolean isRunning = false;
    private boolean isDeleting = false;

    public MaskTextWatcher(String mask) {
        this.mask = mask;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // A change is treated as a deletion when more characters are removed than added;
        // afterTextChanged then leaves the text alone, so separators can be erased.
        isDeleting = count > after;
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // For example, with the mask "##/##", typing "12" appends '/' to give "12/", and "123"
        // becomes "12/3". isRunning stops the watcher from acting again on its own edits.
        if (s.length() > 0 && !isRunning && !isDeleting) {
            isRunning = true;
            int editLength = s.length();
            if (editLength < mask.length()) {
                if (mask.charAt(editLength) != '#') {
                    s.append(mask.charAt(editLength));
                } else if (mask.charAt(editLength - 1) != '#') {
                    s.insert(editLength - 1, mask, editLength - 1, editLength);
                }
            }
            isRunning = false;
        }

    }
}
