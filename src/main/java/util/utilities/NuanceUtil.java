/*
 * Lazily created singleton that opens and closes the speech library's shared Session and
 * MainActivity's VuiController. init stores the activity and, after a 100 ms delay, opens the
 * session with the chat user name and the selected practice's credentials. It then opens the
 * controller when the main activity is visible. close, after a 10 ms delay, closes the session,
 * clears the controller, may re-enable the lock screen, and drops the session's context.
 * isSessionOpen guards both paths, so a close issued before init's delayed work runs does nothing.
 */
package util.utilities;

import activities.DocToMeApplication;
import activities.MainActivity;

import android.os.Handler;

import androidx.fragment.app.FragmentActivity;

import com.ixnotec.speechanywhere.Session;
import com.ixnotec.speechanywhere.VuiController;

import fragments.Practices.models.PracticeData;

public class NuanceUtil {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static NuanceUtil _instance;
    /**
     * Activity that close passes to LockScreen.enableLock.
     */
    private FragmentActivity sContext;
    private final String TAG = TagUtil.getTag(this);
    /**
     * Set to true only inside init's delayed runnable and to false only inside close's runnable.
     * It is read both when scheduling and inside the runnables.
     */
    private boolean isSessionOpen = false;
    private boolean isInitialized;

    private NuanceUtil() {
    }

    public boolean isSessionOpen(){
        return this.isSessionOpen;
    }

    /**
     * Returns MainActivity's controller immediately, before init's delayed session open has run.
     * MainActivity.sMainInstance must be non-null.
     */
    public VuiController initWithVuiController(FragmentActivity activity){
        init(activity);
        return MainActivity.sMainInstance.getMainVuiController();
    }

    public static NuanceUtil getInstance() {
        if (_instance == null) {
            _instance = new NuanceUtil();
        }
        return _instance;
    }

    public void setContext(FragmentActivity activity) {
        sContext = activity;
    }

    /**
     * Does nothing unless a session is already marked open. For example, calling close 50 ms after
     * init finds the flag still false, because init's runnable runs at 100 ms.
     */
    public void close() {
        Logger.log(TAG + "close");
            Runnable runnable = () -> {
                try {
                    if (this.isSessionOpen) {
                        this.isSessionOpen = false;
                        try {
                            Session.getSharedSession().close();
                            System.gc();
                            MainActivity.sMainInstance.getMainVuiController().clear();

                        } catch (Exception e) {
                            Logger.logException(e);
                        }

                        // The lock is re-enabled only when a context was stored and the
                        // screen-lock preference reads false.
                        if (sContext != null) {
                            if (!DocToMeApplication.prefs.getScreenLockEnabled()) {
                                LockScreen.enableLock(sContext);
                            }
                        }
                        Session.getSharedSession().setApplicationContext(null);
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            };

            if (isSessionOpen){
                try {
                    // new Handler() binds to the calling thread's looper. On a thread without one
                    // it throws, which is caught and logged, and the close never happens.
                    new Handler().postDelayed(runnable,10);
                } catch (Exception e){
                    Logger.logException(e);
            }
        }
    }

    private void freeMemory() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * A null activity is ignored. Otherwise the stored context is replaced even when a session is
     * already open.
     */
    public void init(FragmentActivity activity) {
        if (activity == null) return;
        sContext = activity;
        Runnable runnable = () -> {
            if (!isSessionOpen) {
                Logger.log(TAG + "init 1");
                try {
                    Session.getSharedSession().setApplicationContext(activity);
                    // With no selected practice, the session is not opened, yet isSessionOpen is
                    // still set to true below. A later init therefore will not retry until close
                    // runs.
                    PracticeData practiceData = AppData.getInstance().getSelectedPractice();
                    if (practiceData != null) {
                        Session.getSharedSession().open(DocToMeApplication.prefs.getChatUserName(), practiceData.nuanceOrgToken,practiceData.nuanceOrgId,practiceData.nuanceAppName);

                        // The controller is opened on the UI thread only when the main activity
                        // exists and is visible.
                        if (MainActivity.sMainInstance != null && MainActivity.sMainInstance.isActVisible) {
                            try {
                                MainActivity.sMainInstance.runOnUiThread(() -> MainActivity.sMainInstance.getMainVuiController().open());
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }
                    }
                    isSessionOpen = true;
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        };

            try {
                new Handler().postDelayed(runnable, 100);
            } catch (Exception e) {
                Logger.logException(e);
            }

    }

    /**
     * Nineteen tags naming text-entry contexts such as notes, immunization records, and delete or
     * reject reasons.
     */
    public enum NuanceEnum {

        OFFICE_TEST_TUG,
        PREVENTIVE_PLAN_SCHEDULE_NOTES,
        PREVENTIVE_PLAN_NOTES,
        ADVANCE_DIRECTIVE,
        TWILIO_LINK_PATIENT,
        ADDITION_TREATMENT_PLAN,
        ACTION_PROVIDER_NOTE,
        ACTION_PAT_NOTE,
        NOTES_COMMENTS,
        ESUPERBILL_DELETE_REASON,
        ENCOUNTER_DELETE_REASON,
        ADMINISTER_IMMUNIZATION,
        REFUSAL_IMMUNIZATION,
        RECORD_IMMUNIZATION,
        DOC_REIVEWS_COMMENTS,
        CARE_GIVER_REJECT,
        PATIENT_INVITE_CANCEL,
        ADD_VISIT_NOTE,
        PAT_ENROLLMENT_CONSENT_REASON
    }

}
