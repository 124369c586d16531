/*
 * Formats and parses phone numbers, SSNs, zip codes and card fields for EditText input using mask
 * patterns from Constants. Every set*Listener method goes through maskListener, which attaches one
 * MaskedTextChangedListener as both text watcher and focus listener and forwards extracted values
 * to a PhoneNumberMaskListener. Of these, only the phone variant prefills a default. The static
 * helpers convert between masked and plain strings, stripping US prefixes (+1, 1, 001) or 91/+91
 * before masking or after unmasking.
 */
package util.utilities.phoneNumberMask;

import android.widget.EditText;

import com.redmadrobot.inputmask.MaskedTextChangedListener;
import com.redmadrobot.inputmask.helper.Mask;
import com.redmadrobot.inputmask.model.CaretString;

import util.utilities.Constants;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Util;

public class PhoneNumberMaskUtil {
    /**
     * Prefixes that getLocalUSNumber looks for and strips.
     */
    public static String US_CODE = "001";
    public static String US_PLUS_1 = "+1";

    //FOR PHONE NUMBER
    public static void setMaskListener(EditText numberEditText, String defaultPhoneNumber, final PhoneNumberMaskListener maskListener) {
        maskListener(numberEditText, defaultPhoneNumber, maskListener, Constants.PHONE_MASK);

        // The prefill runs after the watcher is attached, so the text set here is also formatted
        // by it; a default that is not exactly 10 characters leaves the field unchanged.
        String number = Util.getPlanPhoneNumber(defaultPhoneNumber);
        if (isValidLength(number)) {
            numberEditText.setText(getMaskedText(number));
        }
    }

    public static void setSSNMaskListener(EditText numberEditText, String defaultPhoneNumber, final PhoneNumberMaskListener maskListener) {
        // Unlike setMaskListener, this and the zip, expiry and card variants attach the mask
        // without prefilling the field.
        maskListener(numberEditText, defaultPhoneNumber, maskListener, Constants.SSN_MASK);

    }

    public static void setZipCodeMaskListener(EditText numberEditText, String defaultPhoneNumber, final PhoneNumberMaskListener maskListener) {
        maskListener(numberEditText, defaultPhoneNumber, maskListener, Constants.ZIP_CODE_MASK);
    }

    public static void setCreditCardExpiryListener(EditText numberEditText, String defaultPhoneNumber, final PhoneNumberMaskListener maskListener) {
        maskListener(numberEditText, defaultPhoneNumber, maskListener, Constants.CREDIT_CARD_EXPIRY_MASK);
    }

    public static void setCreditCardNumberListener(EditText numberEditText, String defaultPhoneNumber, final PhoneNumberMaskListener maskListener) {
        maskListener(numberEditText, defaultPhoneNumber, maskListener, Constants.CREDIT_CARD_NUMBER_MASK);
    }


    private static void maskListener(EditText numberEditText, String defaultPhoneNumber, final PhoneNumberMaskListener maskListener, String maskType) {
        // Autocomplete is off and maskFilled is ignored, so passPhoneNumber gets the extracted
        // value after every edit, filled or not.
        MaskedTextChangedListener phoneMaskListener = new MaskedTextChangedListener(maskType, false, numberEditText, null,

                (maskFilled, extractedValue) -> maskListener.passPhoneNumber(extractedValue)
        );

        numberEditText.addTextChangedListener(phoneMaskListener);
        // Text watchers accumulate while the focus listener is replaced, so calling this twice on
        // one field stacks two watchers.
        numberEditText.setOnFocusChangeListener(phoneMaskListener);
    }

    public static void setDefaultData(EditText numberEditText, String defaultPhoneNumber) {
        // Example: '15551234567' unmasks to '5551234567', passes the 10-character check and is
        // shown through the phone mask.
        String num = getUnmaskedText10Digit(defaultPhoneNumber);
        if (isValidLength(num)) {
            numberEditText.setText(getMaskedText10Digit(num));
        }
    }

    public static boolean isValidLength(String number) {
        // Length is counted on the string as given, so a value still containing brackets or
        // hyphens fails; pass digits only.
        return TextUtils.isValidValues(number) && !TextUtils.isNotPositiveInt(number) && number.length() == 10;
    }

    public static String getMaskedText(String phoneNumber) {
        if (!TextUtils.isValidValues(phoneNumber)) {
            return "";
        }

        // Example: '+915551234567' (13 characters) starts with '+91', so 3 characters are cut,
        // giving '5551234567'; a 10-character number starting with 91 is left alone.
        if (phoneNumber.length() > 10 && (phoneNumber.startsWith(PREFIX_91) || phoneNumber.startsWith(PREFIX_91_))) {
            // strip only the leading country code
            phoneNumber = phoneNumber.substring(phoneNumber.startsWith(PREFIX_91_) ? PREFIX_91_.length() : PREFIX_91.length());
        }

        // Any exception from building or applying the mask is logged, and the method returns an
        // empty string instead of throwing.
        try {
            Mask maskOne = new Mask(Constants.PHONE_MASK);
            CaretString caretString = new CaretString(phoneNumber, phoneNumber.length());
            CaretString caretString1 = maskOne.apply(caretString, true);
            return caretString1.getFormattedText().getString();
        } catch (Exception e) {
            Logger.log(e);
            return "";
        }
    }

    public static String getSSNMaskedText(String ssn) {

        if (!TextUtils.isValidValues(ssn)) {
            return "";
        }
        try {
            Mask maskOne = new Mask(Constants.SSN_MASK);
            CaretString caretString = new CaretString(ssn, ssn.length());
            CaretString caretString1 = maskOne.apply(caretString, true);
            return caretString1.getFormattedText().getString();
        } catch (Exception e) {
            Logger.log(e);
            return "";
        }
    }

    public static String getZipCodeMaskedText(String zipcode) {
        if (!TextUtils.isValidValues(zipcode)) {
            return "";
        }
        try {

            if(zipcode.length()==5){
                // a 5 digit zip code is returned unmasked
                return zipcode;
            }
            else{
                // Lengths other than 5, such as nine digits, are formatted with ZIP_CODE_MASK.
                Mask maskOne = new Mask(Constants.ZIP_CODE_MASK);
                CaretString caretString = new CaretString(zipcode, zipcode.length());
                CaretString caretString1 = maskOne.apply(caretString, true);
                return caretString1.getFormattedText().getString();
            }

        } catch (Exception e) {
            Logger.log(e);
            return "";
        }
    }

    public static String getUnMaskedText(String maskedPhoneNumber) {
        String numberAfterUnmasked = "";

        if (TextUtils.isValidValues(maskedPhoneNumber)) {
            // Strips brackets, hyphens and spaces only; '+' and letters survive, which lets
            // getLocalUSNumber spot a '+1' prefix.
            numberAfterUnmasked = maskedPhoneNumber.replace("(", "").replace(")", "").replace("-", "").replace(" ", "");
        }
        return numberAfterUnmasked;
    }

    public static String getLocalUSNumber(String phone) {
        String phoneLocal;

        phone = TextUtils.getValidText(phone);
        phoneLocal = getUnMaskedText(phone);
        String starting = "";
        // Later checks override earlier ones. With no match, starting stays empty and replaceFirst
        // leaves the string unchanged.
        if (phoneLocal.startsWith(US_CODE)) {
            starting = US_CODE;
        }
        if (phoneLocal.startsWith(US_PLUS_1)) {
            // replaceFirst takes a regex, so the plus is escaped. Example: '+1 (555) 123-4567'
            // unmasks to '+15551234567' and becomes '5551234567'.
            starting = "\\+1";
        }
        // A bare leading 1 is removed only at 11 characters, so '15551234567' yields '5551234567'
        // but a 10-digit number starting with 1 is kept.
        if (phoneLocal.startsWith("1") && phoneLocal.length() == 11) {
            starting = "1";
        }

        phoneLocal = phoneLocal.replaceFirst(starting, "");

        return phoneLocal;
    }

    /**
     * Removes the country code and all non digit characters from string.
     */
    public static String getUnmaskedText10Digit(String text) {
        // The country code is removed before non-digits are stripped, so the length test in
        // removeCountryCode counts formatting characters too.
        return removeCountryCode(text).replaceAll("\\D+", "");
    }

    /**
     * Strips a leading +1 or 1 and applies the phone mask.
     */
    public static String getMaskedText10Digit(String number) {
        if (!TextUtils.isTextValid(number)) {
            return "";
        }

        // replace drops every '+1' in the string, not only a leading one.
        number = number.replace("+1", "");
        if (number.startsWith("1") && number.length() > 10) {
            number = number.substring(1);
        }

        return PhoneNumberMaskUtil.getMaskedText(number);
    }

    private static String removeCountryCode(String text) {
        // Every '+1' is removed, and a leading 1 goes only when more than 10 characters remain;
        // for example '15551234567' becomes '5551234567'.
        text = TextUtils.getFormatText(text).replace("+1", "");
        if (text.startsWith("1") && text.length() > 10) {
            text = text.substring(1);
        }
        return text;
    }

    public static String getUnMaskedSsnText(String maskedPhoneNumber) {
        String numberAfterUnmasked = "";
        if (TextUtils.isValidValues(maskedPhoneNumber)) {
            // Example: '123-45-6789' gives '123456789'.
            numberAfterUnmasked = maskedPhoneNumber.replace("-", "").replace(" ", "");
        }
        return numberAfterUnmasked;
    }

    /**
     * Country-code prefixes that getMaskedText strips from inputs longer than 10 characters.
     */
    public static final String PREFIX_91 = "91";
    public static final String PREFIX_91_ = "+91";
}
