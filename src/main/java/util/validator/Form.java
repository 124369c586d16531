package util.validator;

import android.widget.TextView;

import java.util.ArrayList;

/**
 * The fields of a form and their rules; validate checks them all.
 */
public class Form {
    private final ArrayList<Validate> mValidates = new ArrayList<>();

    public void addValidates(Validate validate) {
        mValidates.add(validate);
    }

    /**
     * Checks every field, so each broken one shows its message; true when all pass.
     */
    public boolean validate() {
        boolean valid = true;
        for (Validate validate : mValidates) {
            valid &= validate.isValid();
        }
        return valid;
    }

    public void closeError(TextView source) {
        for (Validate validate : mValidates) {
            if (validate.getSource() == source) {
                source.setError(null);
            }
        }
    }
}
