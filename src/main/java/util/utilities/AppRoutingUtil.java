/*
 * Holds one shared static string naming the task-and-alert routing direction.
 */
package util.utilities;

public class AppRoutingUtil {

    public static String TASK_AND_ALERT_DIRECTION = "tasksalert";

}
