/*
 * Holds a check-in time and comment in a shared static instance; onClear replaces it with a fresh,
 * empty one.
 */
package fragments.Calendar.triage.models;

public class AddCheckInDataModel
{
    private static AddCheckInDataModel ourInstance = new AddCheckInDataModel();
    public String checkInTime, comment;

    public static AddCheckInDataModel getInstance()
    {
        return ourInstance;
    }

    /**
     * References obtained earlier keep the old values.
     */
    public void onClear()
    {
        ourInstance = null;
        ourInstance = new AddCheckInDataModel();
    }
}
