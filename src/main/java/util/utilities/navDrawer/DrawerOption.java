/*
 * Int ids for the left navigation drawer entries, numbered 0 to 36 with no repeats or gaps.
 * LeftNavigationItemAdapter compares a row's NavItemData.getPosition() against TELE_MED to decide
 * which row gets the availability switch, so each value must stay unique among the drawer entries.
 */
package util.utilities.navDrawer;

public class DrawerOption {

    public static final int HOME = 0;
    public static final int CALENDAR = 1;
    public static final int TRIAGE = 2;
    public static final int NOTIFICATION = 3;
    public static final int TELE_CONSULT = 4;
    public static final int IM = 5;
    public static final int MY_PATIENT = 6;
    public static final int TODO_LIST = 7;
    public static final int NDC_SCAN = 8;
    public static final int DIRECT_INBOX = 9;
    public static final int  PENDING_APPROVAL = 10;
    public static final int  MY_FAX = 11;
    public static final int  SETTINGS = 12;
    public static final int LOGOUT = 13;
    public static final int FEEDBACK = 14;
    public static final int MISC = 15;
    public static final int ERX = 16;
    public static final int DASHBOARD = 17;
    public static final int DIALER_TWILIO = 18;
    public static final int VOICE_MESSAGES = 19;
    public static final int REMOTE_MONITORING = 20;
    public static final int TASK_AND_ALERT = 21;
    public static final int SCRIBE = 22;
    /**
     * LeftNavigationItemAdapter checks this value. For a provider, the row carrying it shows the
     * switch along with an active or normal icon.
     */
    public static final int TELE_MED = 23;
    public static final int TELE_MED_POOL = 24;
    public static final int DIRECT_MESSAGES = 25;
    public static final int iHEALTH_DEVICES = 26;
    public static final int VEZO = 27;
    public static final int IVR_TASL_LIST = 28;
    public static final int IN_PROGRESS_REG = 29;
    public static final int COVID_CHECKED_IN_PAT = 30;
    public static final int DRFIRST_LOGICAL_ACCESS_CONTROL =31;
    public static final int PRESCRIBER_DASHBOARD =32;
    public static final int EKO_MENU=33;
    public static final int PCC=34;
    public static final int PATIENT_PORTAL_MESSAGE=35;
    public static final int MESSAGES=36;

}
