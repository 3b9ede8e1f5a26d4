/*
 * Validates EditText form fields. Each check first clears the field's error, then sets a
 * string-resource error message and returns false when the trimmed text fails.
 */
package io.getrelevant.app;

import android.util.Patterns;
import android.widget.EditText;

import co.getrelevant.android.R;

/**
 * Checks of form fields; a field that fails is marked with its error.
 */
public class InputValidation {

    public static boolean hasText(EditText editText) {
        editText.setError(null);
        if (editText.getText().toString().trim().length() == 0) {
            editText.setError(editText.getContext().getString(R.string.error_required));
            return false;
        }
        return true;
    }

    public static boolean isEmailAddress(EditText editText, boolean required) {
        if (required && !hasText(editText)) {
            return false;
        }
        // Reached when hasText passed or the field is optional. The error is cleared again so an
        // empty optional field passes with no error shown.
        editText.setError(null);
        String text = editText.getText().toString().trim();
        if (text.length() > 0 && !Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
            editText.setError(editText.getContext().getString(R.string.error_email));
            return false;
        }
        return true;
    }
}
