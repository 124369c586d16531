/*
 * String constants shared by the Direct inbox fragments: the argument key, the two load types and
 * the screen title.
 */
package fragments.Inbox;

public class DirectInboxUtil {

    public static String LOAD_TYPE = "loadDirectInboxPrefType";
    public static final String TYPE_SEND = "sent";
    public static final String TYPE_RECEIVE = "";
    public static final String LOAD_SCHEDULER_TYPE = "oakMedDirection";
    public static final String DIRECT_TITLE = "Direct Inbox";
}
