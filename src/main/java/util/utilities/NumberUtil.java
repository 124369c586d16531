/*
 * Stateless helpers that validate numeric strings by length, parse integers with a zero fallback,
 * and round doubles half-up.
 */
package util.utilities;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumberUtil {


    /**
     * Returns true only when both TextUtils checks pass and the length fits. With isDobNo the
     * length must equal limit exactly. Otherwise it must be between 1 and limit. For example,
     * "123" with limit 2 and isDobNo false fails the second bound and returns false.
     */
    public static boolean isNotValidNo(String value,int limit,boolean isDobNo) {
        boolean isValid = false;
        if (!TextUtils.isValidValues(value) || !TextUtils.isNotPositiveInt(value)) {

        } else {
            if(isDobNo){
                if(value.length() == limit){
                    isValid = true;
                }
            }else{
                int i1 = value.length() >= "1".length() ? 1 : 0;
                int i2 = value.length() <= limit ? 1 : 0;
                if ((i1 & i2) != 0) {
                    isValid = true;
                }
            }
        }
        return isValid;
    }

    /**
     * A null or unparsable string is logged and gives 0.
     */
    public static int getIntegerValue(String number) {
        int value = 0;
        try {
            value = Integer.parseInt(number);
        }catch (Exception e){
            Logger.logException(e);
        }
        return value;
    }

    /**
     * BigDecimal.valueOf uses the decimal text of the double, so 2.345 with 2 places becomes 2.35.
     * Negative places throws IllegalArgumentException.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        BigDecimal bd = BigDecimal.valueOf(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    /**
     * Zero counts as positive here.
     */
    public static boolean isPositiveNo(int weight) {

        return weight >=0;
    }
}
