/*
 * Keeps an EditText limited to the name pattern by saving the text before each edit and checking
 * the result after it. If the new text fails the pattern, the saved text is put back and the
 * cursor moves to the end.
 */
package com.DradeNor.activity.quickfile;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.annotation.NonNull;

import java.util.regex.Pattern;

/**
 * LastNameTextWatcher class allows only Latin letters, spaces and hyphens.
 */
public class LastNameTextWatcher implements TextWatcher {

    /**
     * Accepts empty text, a single letter, or letters, spaces and hyphens not starting with a
     * space or hyphen. For example, "Anne-Marie" passes and "-Smith" fails.
     */
    public static final String REGEX = "^$|^[a-zA-Z]$|^(?! )(?!-)[a-zA-Z -]+$";
    public static final Pattern PATTERN =
            Pattern.compile(REGEX);

    public final EditText mEditText;
    public String mOriginalValue = null;

    /**
     * Creates an instance of the class.
     *
     * @param editText the edit view to which is should be added.
     */
    public LastNameTextWatcher(@NonNull EditText editText) {
        this.mEditText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // This snapshot is what onTextChanged restores after a rejected edit.
        mOriginalValue = s.toString();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if(TextUtils.isEmpty(s.toString())){
            return;
        }
        final CharSequence upperCaseString = s.toString().toUpperCase();
        if (!PATTERN.matcher(upperCaseString.toString()).matches()) {
            // Calling setText runs this watcher's callbacks again for the restored text.
            mEditText.setText(mOriginalValue);
            mEditText.setSelection(mEditText.getText().length());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

}
