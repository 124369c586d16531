/*
 * Rejects null and any value that is empty after trimming, so "  " fails and " a " passes;
 * getMessage gives the fixed required-field text.
 */
package util.validator.validator;

import android.content.Context;

/**
 * The field must hold something other than blanks.
 */
public class NotEmptyValidator extends AbstractValidator {

    public NotEmptyValidator(Context context) {
        super(context);
    }

    @Override
    public boolean isValid(String value) {
        return value != null && !value.trim().isEmpty();
    }

    @Override
    public String getMessage() {
        return "This field is required";
    }
}
