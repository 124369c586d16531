/*
 * Holds two doubles that are returned together as one value, in public fields that callers may
 * change.
 */
package fragments.Vitals.util;

public class DualValueResult {

    public DualValueResult(double d1, double d2) {
        first = d1;
        second = d2;
    }

    public double first;
    public double second;
}
