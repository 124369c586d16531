/*
 * Applies the Constants.NDC_MASK input mask to an EditText and converts NDC numbers between masked
 * and plain forms. setMaskListener attaches one MaskedTextChangedListener as both text watcher and
 * focus listener and forwards each extracted value to the caller's NdcNumberMaskListener. It then
 * prefills a 10-character default through getMaskedText, while setDefaultData does only the
 * prefill.
 */
package util.utilities.ndcMaskingUtil;

import android.widget.EditText;

import com.redmadrobot.inputmask.MaskedTextChangedListener;
import com.redmadrobot.inputmask.helper.Mask;
import com.redmadrobot.inputmask.model.CaretString;

import util.utilities.Constants;
import util.utilities.TextUtils;
import util.utilities.Util;

public class NdcNumberMaskUtil {

    public static void setMaskListener(EditText numberEditText, String defaultNdcNumber, final NdcNumberMaskListener maskListener) {

        // Autocomplete is off and no extra watcher is chained. The value listener ignores
        // maskFilled, so passNdc runs on every change, even for a partly typed number.
        MaskedTextChangedListener phoneMaskListener = new MaskedTextChangedListener(Constants.NDC_MASK, false, numberEditText, null,

                (maskFilled, extractedValue) -> maskListener.passNdc(extractedValue)
        );

        numberEditText.addTextChangedListener(phoneMaskListener);
        // This replaces any focus listener already set on the field.
        numberEditText.setOnFocusChangeListener(phoneMaskListener);

        String number = Util.getPlanPhoneNumber(defaultNdcNumber);
        // The prefill happens after the watcher is attached, so the text set here also passes
        // through it; any other length leaves the field unchanged.
        if (TextUtils.isValidValues(number) && number.length() == 10) {
            numberEditText.setText(getMaskedText(number));
        }
    }


    public static void setDefaultData(EditText numberEditText, String defaultNdcNumber) {
        String number = Util.getPlanPhoneNumber(defaultNdcNumber);
        if (TextUtils.isValidValues(number) && number.length() == 10) {
            numberEditText.setText(getMaskedText(number));
        }
    }

    public static String getMaskedText(String phoneNumber) {
        Mask maskOne = new Mask(Constants.NDC_MASK);
        // The caret sits at the end of the input, so the mask formats the whole string.
        CaretString caretString = new CaretString(phoneNumber, phoneNumber.length());
        CaretString caretString1 = maskOne.apply(caretString, true);
        return caretString1.getFormattedText().getString();
    }

    public static String getUnMaskedText(String maskedPhoneNumber) {
        String ndcAfterUnmasked="";

        if (TextUtils.isValidValues(maskedPhoneNumber)) {
            // Only hyphens are removed, so any other mask characters stay in the result; input
            // failing isValidValues gives an empty string.
            ndcAfterUnmasked = maskedPhoneNumber.replace("-", "");
        }
        return ndcAfterUnmasked;
    }
}
