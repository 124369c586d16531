/*
 * Starts the App Center crash and analytics modules with an app secret chosen from the stored
 * server base URL. It also sends analytics events for drawer clicks, screens and patient
 * selection. getAppSecret feeds initAppCenter. The logging methods build event names, often with
 * the current user's full name from AppData, and pass them to Analytics.trackEvent. updateCrashes
 * switches both modules on or off together.
 */
package util.utilities;

import activities.DocToMeApplication;

import android.app.Application;

import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;
import com.microsoft.appcenter.crashes.CrashesListener;
import com.microsoft.appcenter.crashes.ingestion.models.ErrorAttachmentLog;
import com.microsoft.appcenter.crashes.model.ErrorReport;

import communication.fragments.RecentChatFragment;
import communication.fragments.TwilioCallingFragment;
import communication.fragments.patientMessage.PatientChatFragment;

import fragments.AWV.dashboard.AWVDashboardFragment;
import fragments.Calendar.oakmed.SchedulerFragment;
import fragments.Calendar.triage.TriagePagerFragment;
import fragments.Fax.fragments.FaxParentFragment;
import fragments.HandOff.HandOffFragment;
import fragments.Inbox.DirectInboxListFragment;
import fragments.Miscellaneous.MiscListingFragment;
import fragments.Notification.NotificationParentFragment;
import fragments.PatientEnrollment.CovidConsents.CovidCheckInPatientsListFragment;
import fragments.PatientEnrollment.fragments.PatEnrRegistrationsListFragment;
import fragments.Practices.PracticeListFragment;
import fragments.RemoteMonitoring.rpmSummary.RPMSummaryPagerFragment;
import fragments.Request.PendingRequestFragment;
import fragments.Settings.SettingsFragment;
import fragments.TaskAndAlert.TaskAndAlertListFragment;
import fragments.TeleMedicine.TeleMedicinePagerFragment;
import fragments.VoiceMessage.NewVoiceMessageFragment;
import fragments.deviceIntegration.iHealth.fragments.iHealthDeviceScanFragment;
import fragments.eRx.RefillAndErrorFragment;
import fragments.scribe.fragments.ScribePagerFragment;

public class HockeyUtil {
    /**
     * Fallback secret, returned for an empty base URL, an api-dev2 URL and any URL that no branch
     * below matches.
     */
    private static final String DEV_SECRET = "APPCENTER_SECRET_DEV2"; //dev2
    public static String getAppSecret() {
        String baseURL = DocToMeApplication.prefs.getBaseUrl();

        if(baseURL.isEmpty()) {
            return DEV_SECRET;
        }

        // Branches are tested top to bottom and the first substring match wins. Every named
        // environment URL also contains "api", so the generic production test has to stay last. A
        // base URL containing "api-staging" returns the staging secret. One containing only "api"
        // returns the production secret on a live build and DEV_SECRET otherwise.
        if(baseURL.contains("api-alpha")) {
            return "APPCENTER_SECRET_ALPHA"; //alpha
        }
        else if(baseURL.contains("api-bravo")) {
            return "APPCENTER_SECRET_BRAVO"; //bravo
        }
        else if(baseURL.contains("api-charlie")) {
            return "APPCENTER_SECRET_CHARLIE"; //charlie
        }
        else if(baseURL.contains("api-delta")) {
            return "APPCENTER_SECRET_DELTA"; //delta
        }
        else if(baseURL.contains("api-echo")) {
            return "APPCENTER_SECRET_ECHO"; //echo
        }
        else if(baseURL.contains("api-mix")) {
            return "APPCENTER_SECRET_MIX"; //mix
        }
        else if(baseURL.contains("api-dev2")) {
            return DEV_SECRET; //dev2
        }
        else if(baseURL.contains("api-staging")) {
            return "APPCENTER_SECRET_STAGING"; //staging
        }
        else if(baseURL.contains("api-prepod")) {
            return "APPCENTER_SECRET_PREPROD"; //preprod
        }
        else if(baseURL.contains("api-mu3")) {
            return "APPCENTER_SECRET_MU3"; //mu3
        }
        else if(baseURL.contains("api") && BuildUtil.isLive()) {
            return "APPCENTER_SECRET_PROD"; //prod
        }

        return DEV_SECRET; //dev2
    }

    public static void initAppCenter(Application mApplication) {
        try {
            // The listener accepts every crash report, never waits for user confirmation and adds
            // no attachments. Before each report is sent, its thread name is overwritten with the
            // current user's full name.
            Crashes.setListener(new CrashesListener() {
                @Override
                public boolean shouldProcess(ErrorReport errorReport) {
                    return true;
                }

                @Override
                public boolean shouldAwaitUserConfirmation() {
                    return false;
                }

                @Override
                public Iterable<ErrorAttachmentLog> getErrorAttachments(ErrorReport errorReport) {
                    return null;
                }

                @Override
                public void onBeforeSending(ErrorReport errorReport) {
                    if(errorReport != null) {
                        errorReport.setThreadName(HockeyUtil.getLogInfo());
                    }
                }

                @Override
                public void onSendingFailed(ErrorReport errorReport, Exception e) {
                    Logger.log("onSendingFailed");
                }

                @Override
                public void onSendingSucceeded(ErrorReport errorReport) {
                    Logger.log("onSendingSucceeded");
                }
            });
            if(BuildUtil.isLive()) {
                // level above Log.ASSERT: SDK logging off
                AppCenter.setLogLevel(8);
            }
            // Starts Analytics and Crashes with the secret for the current base URL. The user id
            // set next is the full name and user id joined by "/", as in "<full name>/<id>".
            AppCenter.start(mApplication, getAppSecret(), Analytics.class, Crashes.class);
            AppCenter.setUserId(AppData.getInstance().getCurrentUserFullName() + "/" + AppData.getUserId());
        } catch (Exception e) {
         Logger.logException(e);
        }
    }

    private static String getLogInfo() {
        return AppData.getInstance().getCurrentUserFullName();
    }

    /**
     * One flag drives both crash reporting and analytics, so they are never left in different
     * states by this call.
     */
    public static void updateCrashes(boolean canEnable) {
        Crashes.setEnabled(canEnable);
        Analytics.setEnabled(canEnable);
    }

    /**
     * The drawer tag is appended with no separator. Option 14 gives "Left-Menu-ClickedFeedback
     * clicked", and an unmapped option gives "Left-Menu-ClickedEmpty-Click".
     */
    public static void logEvent(int menuOptionId) {
        String tag = "Left-Menu-Clicked" + getDrawerClick(menuOptionId);
        logEvent(tag);
    }

    public static void logScreenEvent(String screenName) {
        String tag = "Screen " + getLogInfo() + " " + screenName;
        logEvent(tag);
    }

    private static void logEvent(String tag) {
        Analytics.trackEvent(tag);
    }

    /**
     * Package-private, so only classes in util.utilities can log a patient selection.
     */
    static void logPatEvent() {
        String tag = "Selected-Patient " + HockeyUtil.getLogInfo();
        logEvent(tag);
    }

    // maps a drawer position to the tag of the screen it opens
    private static String getDrawerClick(int optionId) {
        String tag;

        // Cases are not in numeric order, and ids such as 4, 7, 8, 13 and 23 have no case. Each
        // case id has to match the option ids passed to logEvent(int); any unlisted id falls
        // through to "Empty-Click".
        switch (optionId) {
            case 0:
                tag = TagUtil.getCTag(PracticeListFragment.class);
                break;
            case 1:
                tag = TagUtil.getCTag(SchedulerFragment.class);
                break;
            case 2:
                tag = TagUtil.getCTag(TriagePagerFragment.class);
                break;
            case 3:
                tag = TagUtil.getCTag(NotificationParentFragment.class);
                break;
            case 6:
                tag = TagUtil.getCTag(HandOffFragment.class);
                break;
            case 24:
                tag = TagUtil.getCTag(TeleMedicinePagerFragment.class);
                break;
            case 26:
                tag = TagUtil.getCTag(iHealthDeviceScanFragment.class);
                break;
            case 35:
                tag = TagUtil.getCTag(PatientChatFragment.class);
                break;
            case 5:
                tag = TagUtil.getCTag(RecentChatFragment.class);
                break;
            case 19:
                tag = TagUtil.getCTag(NewVoiceMessageFragment.class);
                break;
            case 18:
                tag = TagUtil.getCTag(TwilioCallingFragment.class);
                break;
            case 17:
                tag = TagUtil.getCTag(AWVDashboardFragment.class);
                break;
            case 16:
                tag = TagUtil.getCTag(RefillAndErrorFragment.class);
                break;
            case 15:
                tag = TagUtil.getCTag(MiscListingFragment.class);
                break;
            case 29:
                tag = TagUtil.getCTag(PatEnrRegistrationsListFragment.class);
                break;
            case 12:
                tag = TagUtil.getCTag(SettingsFragment.class);
                break;
            case 14:
                // Option 14 is the only case that uses a literal label instead of a fragment tag.
                tag = "Feedback clicked";
                break;
            case 10:
                tag = TagUtil.getCTag(PendingRequestFragment.class);
                break;
            case 11:
                tag = TagUtil.getCTag(FaxParentFragment.class);
                break;
            case 30:
                tag = TagUtil.getCTag(CovidCheckInPatientsListFragment.class);
                break;
            case 20:
                tag = TagUtil.getCTag(RPMSummaryPagerFragment.class);
                break;
            case 9:
                tag = TagUtil.getCTag(DirectInboxListFragment.class);
                break;
            case 21:
                tag = TagUtil.getCTag(TaskAndAlertListFragment.class);
                break;
            case 22:
                tag = TagUtil.getCTag(ScribePagerFragment.class);
                break;
            default:
                tag = "Empty-Click";
                break;
        }
        return tag;
    }

    /**
     * Removes the base URL from logData and cuts the text before the last ".json", so base +
     * "/patients/list.json" becomes "/patients/list". A null logData, or text without ".json",
     * makes lastIndexOf return -1 and substring throw. The empty catch swallows that exception.
     */
    public static void logIssueWithCode(String aCode, String logData) {
        try {
            String cTag;
            String baseURL = DocToMeApplication.prefs.getBaseUrl();
            logData = logData.replace(baseURL, "");
            cTag = logData.substring(0, logData.lastIndexOf(".json"));
        } catch (Exception e) {}
    }
}
