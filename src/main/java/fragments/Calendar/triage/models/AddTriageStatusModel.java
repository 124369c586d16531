/*
 * Holds check-in time, exam room and comment in a static instance reachable only through
 * getInstance.
 */
package fragments.Calendar.triage.models;

public class AddTriageStatusModel
{
    private static AddTriageStatusModel ourInstance = new AddTriageStatusModel();
    public String checkInTime, examRoom, comment;

    public static AddTriageStatusModel getInstance()
    {
        return ourInstance;
    }

    private AddTriageStatusModel()
    {
    }

    /**
     * Swaps in a fresh empty instance; references fetched before the call still hold the old
     * fields.
     */
    public void onClear()
    {
        ourInstance = null;
        ourInstance = new AddTriageStatusModel();
    }
}
