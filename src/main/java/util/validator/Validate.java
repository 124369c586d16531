/*
 * isValid reads the field's text and runs the rules in the order they were added, stopping at the
 * first one that fails. When all rules pass, any error left from an earlier check is cleared.
 */
package util.validator;

import android.widget.TextView;

import java.util.ArrayList;

import util.validator.validator.AbstractValidator;

/**
 * The rules of one field. A failed check shows the first broken rule's message on the field.
 */
public class Validate {
    private final TextView mSource;
    private final ArrayList<AbstractValidator> mValidators = new ArrayList<>();

    public Validate(TextView source) {
        mSource = source;
    }

    public void addValidator(AbstractValidator validator) {
        mValidators.add(validator);
    }

    public TextView getSource() {
        return mSource;
    }

    public boolean isValid() {
        // The text is read once, so every rule checks the same string.
        String value = mSource.getText().toString();
        for (AbstractValidator validator : mValidators) {
            if (!validator.isValid(value)) {
                mSource.setError(validator.getMessage());
                return false;
            }
        }
        mSource.setError(null);
        return true;
    }
}
