/*
 * Accepts a value only when it is not null and, after trimming leading and trailing whitespace,
 * matches Android's e-mail address pattern.
 */
package util.validator.validator;

import android.content.Context;
import android.util.Patterns;

/**
 * The field must hold an e-mail address.
 */
public class EmailValidator extends AbstractValidator {

    public EmailValidator(Context context) {
        super(context);
    }

    @Override
    public boolean isValid(String value) {
        return value != null && Patterns.EMAIL_ADDRESS.matcher(value.trim()).matches();
    }

    @Override
    public String getMessage() {
        return "Please enter a valid email";
    }
}
