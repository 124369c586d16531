package util.validator.validator;

import android.content.Context;

/**
 * One rule a field's text must meet, with the message shown when it does not.
 */
public abstract class AbstractValidator {
    protected final Context mContext;

    protected AbstractValidator(Context context) {
        mContext = context;
    }

    public abstract boolean isValid(String value);

    public abstract String getMessage();
}
