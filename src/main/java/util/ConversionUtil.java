/*
 * Converts metric strings into imperial pairs: centimeters into whole feet plus leftover inches,
 * kilograms into whole pounds plus leftover ounces. Each converter checks and parses the string,
 * splits the total into a whole unit and a fractional remainder, and wraps both in a small holder
 * whose toString formats the remainder through Util. Input that fails the check, or fails to
 * parse, is logged and yields 0 and 0.
 */
package util;

import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Util;

public class ConversionUtil {

    private static double OUNCES_PER_POUND = 16.0D;
    private static double POUNDS_PER_KILOGRAM = 2.2D;

    public static LengthFeetInch centimeterToFeetInches(String strCentimeter) {
        double inches = 0;
        int feet = 0;
        try {
            if (TextUtils.isPositiveDouble(strCentimeter)) {
                double centimeter = Double.valueOf(strCentimeter);
                // For example, "180" gives 70.866 inches, floor(70.866 / 12) = 5 feet, and 70.866
                // - 60 = 10.866 inches left over.
                double realInches = centimeter / 2.54D;
                feet = (int) Math.floor(realInches / 12.0D);
                inches = realInches - feet * 12;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        return new LengthFeetInch(feet, inches);
    }


    public static WeightLbsOz kgToLbzOz(String strKg) {
        double oz = 0;
        int pounds = 0;
        try {
            if (TextUtils.isValidValues(strKg)) {
                double kg = Double.valueOf(strKg);
                double totalPounds = kg * POUNDS_PER_KILOGRAM;
                double totalOunces = totalPounds * OUNCES_PER_POUND;
                // The int cast truncates toward zero rather than flooring; for example, "3" gives
                // 6.6 lb, which is 105.6 oz, so 6 lb and 105.6 - 96 = 9.6 oz.
                pounds = (int) (totalOunces / OUNCES_PER_POUND);
                oz = totalOunces - pounds * OUNCES_PER_POUND;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return new WeightLbsOz(pounds, oz);
    }

    public static class LengthFeetInch {

        public int feet;
        public double inches;

        public LengthFeetInch(int feet, double inches) {
            this.feet = feet;
            this.inches = inches;
        }

        @Override
        public String toString() {
            return feet + " Ft " + Util.convertStringToOneDouble(inches + "") + " in";
        }
    }


    public static class WeightLbsOz {

        public int lb;
        public double oz;

        public WeightLbsOz(int lb, double oz) {
            this.lb = lb;
            this.oz = oz;
        }

        @Override
        public String toString() {
            return lb + " lbs " + Util.convertStringToOneDouble(oz + "") + " oz";
        }
    }
}
