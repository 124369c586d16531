/*
 * Runs the enrollment wizard's server calls through one shared instance. Each load or perform
 * method stores the caller's listener in a field, starts a WizardService request and names a
 * callback method of this class. That callback writes the response into a shared model singleton
 * and notifies the stored listener when the response code is accepted. A listener lives in a
 * single field, so a second request of the same kind made before the first answers replaces the
 * earlier listener. Other helpers read the meta and consent models to copy the active consent and
 * build the consent giver text.
 */
package fragments.CCM.EnrollmentWizard;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import fragments.CCM.EnrollmentWizard.models.PlanConsentDataModel;
import fragments.CCM.PlanWizard.models.EnrollmentMetaModel;
import fragments.CCM.PlanWizard.models.GiverByDataModel;
import fragments.CCM.PlanWizard.services.WizardService;
import fragments.encounter.listeners.OnLoadSettingListener;

import models.GeneralModel;

import services.CallBack;

import util.utilities.Constants;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.volley.ServiceUtil;

public class EnrollmentUtil {

    public static final String DIRECT_KEY = "EnrollDirectKey";
    public static final String DIRECT_FROM_ENROLL = "DirectionFromEnroll";
    public static final String DIRECT_FROM_SUMMARY = "DIRECTION_FROM";
    public static final String MINUTES_KEY = "MinutesKey";
    public static String[] CCM_STEEPER_TITLES = {"Questionnaire", "Consent", "Problems", "CCM Care Team","Finish"};
    public static String[] RPM_STEEPER_TITLES = {"Questionnaire", "Care Team", "Visit History", "Consent", "Problems", "Devices", "Monitoring Preferences", "Finish"};
    private static EnrollmentUtil instance;
    public static String mCCMUrl = "";
    private Activity mContext;
    public static String mEnrMetaUrl = "";
    private OnLoadSettingListener mLoadMetaListener;
    private OnLoadSettingListener mUpdateListener;
    private OnLoadSettingListener mGenerateBillListener;

    /**
     * Creates the instance lazily on first call; later calls return that same object, so listener
     * fields are shared by all callers.
     */
    public static EnrollmentUtil getInstance() {
        if (instance == null)
            instance = new EnrollmentUtil();
        return instance;
    }

    /**
     * With a null context nothing is sent and the listener is not stored, so it is never called.
     */
    public void loadEnrollmentMeta(boolean clearPrevious, String slug, FragmentActivity context, String pid, String encounterID,
                                   OnLoadSettingListener listener, boolean showLoader) {
        if (context != null) {
        mLoadMetaListener = listener;
        // The string passed to CallBack matches the method name enrollMetaCallback, so renaming
        // that method requires changing this string too.
        new WizardService(context).
                getEnrollmentMeta(clearPrevious, slug, pid, encounterID, new CallBack(this, "enrollMetaCallback"), showLoader);
        }
    }


    public void enrollMetaCallback(Object caller, Object result) {
        // The result is stored before the code check, so even a failed response replaces the
        // shared meta model.
        EnrollmentMetaModel.getInstance().setList((EnrollmentMetaModel) result);

        if (ServiceUtil.isValidCode(EnrollmentMetaModel.getInstance().response.code) && mLoadMetaListener != null) {
            mLoadMetaListener.onLoadSuccess();
           // Clearing the listener makes it fire at most once per load; a repeated response
           // without a new load notifies no one.
           mLoadMetaListener = null;
        }
    }

    /**
     * If there is no valid active consent, any earlier addConsentModel is left in place.
     */
    public void setConsentModel() {
        if (EnrollmentMetaModel.getInstance().isValidActiveConsent())
            PlanConsentDataModel.getInstance().addConsentModel = EnrollmentMetaModel.getInstance().
                    response.data.consent.activeConsent.clone();
    }

    public void performUpdateGoalType(FragmentActivity ctx, String screen, String goalType, String custom,
                                      OnLoadSettingListener listener) {
        if (ctx != null) {
            mUpdateListener = listener;
            new WizardService(ctx).performCCmTypeUpdate(screen, goalType, custom, new CallBack(this, "updateCCMTypeCallBack"), true);
        }
    }

    public void updateCCMTypeCallBack(Object caller, Object result) {
        GeneralModel.getInstance().setList((GeneralModel) result);
        // Success here means the code equals "0" exactly, which is stricter than the isValidCode
        // check used by the other callbacks. mContext is assigned only by the billing methods, so
        // it may still be null here.
        if (Constants.getGeneralCode().equalsIgnoreCase("0") && mUpdateListener != null)
            mUpdateListener.onLoadSuccess();
        else
            ToastUtil.getInstance().showToastMsg(mContext, Constants.getGeneralMsg());
    }

    public void performCCMBilling(FragmentActivity context, String pid, String encounterID, boolean needLoader,
                                  OnLoadSettingListener listener) {
        if (context != null) {
            mContext = context;
            mGenerateBillListener = listener;
            new WizardService(context).performGenerateCCMTypeBill(pid, encounterID, new CallBack(this, "generateBillCallBack"), needLoader);
        }
    }

    public void performRPMBilling(FragmentActivity context, String pid, String encounterID, boolean needLoader,
                                  OnLoadSettingListener listener) {
        if (context != null) {
            mContext = context;
            // CCM and RPM billing share mGenerateBillListener and generateBillCallBack, so
            // whichever billing call ran last receives the result.
            mGenerateBillListener = listener;
            new WizardService(context).performGenerateRPMTypeBill(pid, encounterID, new CallBack(this, "generateBillCallBack"), needLoader);
        }
    }


    public void generateBillCallBack(Object caller, Object result) {
        GeneralModel.getInstance().setList((GeneralModel) result);
        // The general message is shown in both branches; on success the listener is called first.
        if (ServiceUtil.isValidCode(Constants.getGeneralCode()) && mGenerateBillListener != null) {
            mGenerateBillListener.onLoadSuccess();
            ToastUtil.getInstance().showToastMsg(mContext, Constants.getGeneralMsg());
        } else {
            ToastUtil.getInstance().showToastMsg(mContext, Constants.getGeneralMsg());
        }
    }

    /**
     * Returns an empty string unless there is a valid active consent and givenBy holds a valid
     * value.
     */
    public static String getGivenByText() {
        String mGivenByText = "";
        if (EnrollmentMetaModel.getInstance().isValidActiveConsent() &&
                TextUtils.isValidValues(PlanConsentDataModel.getInstance().addConsentModel.givenBy)) {
            mGivenByText = GiverByDataModel.getInstance().
                    getObjectBySlug(PlanConsentDataModel.getInstance().addConsentModel.givenBy).title;

            // For a title other than "patient" (any letter case), with relationship R and name N,
            // the result reads "Title, Relationship: R, Name: N".
            if(!mGivenByText.equalsIgnoreCase("patient"))
                mGivenByText += ", Relationship: " + PlanConsentDataModel.getInstance().addConsentModel.contactRelationship +
                        ", Name: " + PlanConsentDataModel.getInstance().addConsentModel.contactName;
        }
        return mGivenByText;
    }
}
