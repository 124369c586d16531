/*
 * String constants for the IVR task screens: labels for fields and departments, lower-case
 * priority values, and task status values.
 */
package fragments.IVR;

public class IVRHint {
    public static final String DEPT_LBL = "Dept: ";
    public static final String DEPARTMENTS = "Departments";
    public final static String TYPE = "Type";
    public static final String TASK = "Task";
    public static final String STATUS = "Status";
    final static String FROM = "From";
    final static String TO = "To";
    final static String PRIORITY = "Priority";
    final static String ASSIGNED_TO = "Assigned To";

    final static String LOW = "low";
    final static String MEDIUM = "medium";
    final static String HIGH = "high";
    public static String VIEWED = "VIEWED";
    static public String NOT_VIEWED = "NOT VIEWED";
    public static String COMPLETED = "completed";
    public static String SAVED = "Saved";
    /**
     * This is built once when the class initialises, giving "Saved and Closed". SAVED is not
     * final, so later changes to SAVED do not change this value.
     */
    public static String SAVED_ND_CLOSED = IVRHint.SAVED + " and Closed";
    static public String PENDING = "pending";
}
