/*
 * Holds check-out time, comment and check-in time in a static instance that only getInstance hands
 * out.
 */
package fragments.Calendar.triage.models;

public class AddCheckOutModel
{
    private static AddCheckOutModel ourInstance = new AddCheckOutModel();
    public String checkOutTime, comment, checkInTime;

    public static AddCheckOutModel getInstance()
    {
        return ourInstance;
    }

    private AddCheckOutModel()
    {
    }

    /**
     * Replaces the shared instance with an empty one; older references keep their values.
     */
    public void onClear()
    {
        ourInstance = null;
        ourInstance = new AddCheckOutModel();
    }
}
