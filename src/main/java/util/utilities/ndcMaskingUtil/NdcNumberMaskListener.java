/*
 * Callback that receives the extracted NDC value from a masked field.
 */
package util.utilities.ndcMaskingUtil;

public interface NdcNumberMaskListener {
    void passNdc(String number);
}
