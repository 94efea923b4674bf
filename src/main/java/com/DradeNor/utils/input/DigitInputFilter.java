/*
 * Input filter that rejects any edit whose inserted text contains a non-digit character.
 */
package com.DradeNor.utils.input;

import android.text.InputFilter;
import android.text.Spanned;

public class DigitInputFilter implements InputFilter {

    public DigitInputFilter() {
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        boolean isValid = true;
        for (int i = start; i < end; i++) {
            if(!Character.isDigit(source.charAt(i))) {
                isValid = false;
                break;
            }
        }
        // Null accepts the edit unchanged, and an empty string drops the whole inserted range, so
        // pasting "12a" inserts nothing at all. Deletions pass because start equals end.
        return isValid ? null : "";
    }
}
