/*
 * Turns a tilde-separated list of names into lines that each start with a dash.
 */
package util.utilities;

public class BarrierUtil {
    /**
     * Each piece goes through TextUtils.makeFirstLetterCapital; the first is prefixed with "— "
     * and each later one with a newline and "— ", so "a~b" yields two lines.
     */
    public static String getBarrierText(String potentialBarrierNames) {
        String[] splitBarriers = potentialBarrierNames.split("~");
        String potentialBarriers = "";

        for (String barrier : splitBarriers) {
            String capitalizedBarrier = TextUtils.makeFirstLetterCapital(barrier);
            if (potentialBarriers.isEmpty()) {
                potentialBarriers = "— " + capitalizedBarrier;
            } else {
                potentialBarriers += "\n— " + capitalizedBarrier;
            }
        }
        return potentialBarriers;
    }
}
