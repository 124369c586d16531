/*
 * Callback that hands a date string to its receiver.
 */
package util.utilities.dateMaskingUtil;

public interface DateMaskListener {

    void passDate(String date);

}
