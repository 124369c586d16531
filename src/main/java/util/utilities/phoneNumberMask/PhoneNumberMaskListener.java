/*
 * Callback that receives the extracted value from a masked input field.
 */
package util.utilities.phoneNumberMask;

public interface PhoneNumberMaskListener {
    void passPhoneNumber(String number);
}
