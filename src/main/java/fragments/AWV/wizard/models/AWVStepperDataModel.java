/*
 * Drives the AWV stepper: it asks AWWizardService for the stepper state of the selected patient's
 * AWV encounter and applies the reply in a callback. Each callback installs the reply as the
 * AWVStepperModel singleton and copies its visited steps into AWVDataModel. When the server
 * reports the COMPLETE step, the callback either moves to the summary screen or, on the finish
 * path, starts bill creation. The activity, the listener and the StepperLayout are kept on this
 * shared singleton between a request and its callback. The last caller's values win, and
 * setStepperLayout must run before tab state can be refreshed.
 */
package fragments.AWV.wizard.models;

import activities.BaseActivity;
import activities.DocToMeApplication;

import androidx.fragment.app.FragmentActivity;

import com.stepstone.stepper.AWVDataModel;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VisitStep;

import fragments.AWV.AWVUtil;
import fragments.AWV.services.AWWizardService;
import fragments.AWV.wizard.fragments.AWVSummaryFragment;
import fragments.CCM.CCMPlanUtil;
import fragments.ESuperBill.ESuperBillUtil;
import fragments.ESuperBill.model.BillCharge;
import fragments.encounter.listeners.OnLoadSettingListener;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.Logger;

public class AWVStepperDataModel {
    /**
     * Replaced on every performStepperService call, even one that returns early. It is notified
     * only after a successful load.
     */
    private OnLoadSettingListener mOnLoadSettingListener;
    private static AWVStepperDataModel ourInstance;
    public static AWVStepperDataModel getInstance() {
        if(ourInstance==null)
            ourInstance=new AWVStepperDataModel();
        return ourInstance;
    }
    /**
     * Null until setStepperLayout is called; until then, updateStepperState does nothing.
     */
    private StepperLayout mStepperLayout;

    /**
     * Stored by both entry points and used in the callbacks to navigate. If it is null, the
     * completion branches are skipped.
     */
    private FragmentActivity mFragmentActivity;

    /**
     * Start service to load all the initial data's for Stepper
     */
    public void performStepperService(FragmentActivity activity, String type, boolean isRecordAdded, boolean showProgress, OnLoadSettingListener onDataLoadListener) {
        // Stored before the early-return check, so a skipped load still replaces the earlier
        // listener without ever calling it.
        this.mOnLoadSettingListener = onDataLoadListener;
        Logger.log("AWV performStepperService ::" + type);
        // Skips the request when stepper data is present and step `type` is already recorded with
        // record_added "1".
        if(AWVStepperModel.getInstance().isValidData()&&AWVStepperModel.getInstance().isRecordExists(type)){
            Logger.log("AWV performStepperService return::" + type);
            return;
        }
        try {
            mFragmentActivity=activity;
            // Sends the selected patient's pid and AWV encounter id, with the fifth argument false
            // here and true on the finish path. The reply goes to getAWWizardStepperCallBack,
            // which the CallBack names by string.
            new AWWizardService(activity).performAWVStepper(type,AppData.getInstance().getSelectedPatient().pid,
                    AppData.getInstance().getSelectedPatient().awvEncounterId, isRecordAdded,
                    false,
                    new CallBack(this, "getAWWizardStepperCallBack"), showProgress);

        } catch (Exception e) {
            Logger.logException(e);
        }


    }


    /**
     * The reply is installed as the singleton before the code is checked, so even a failed reply
     * replaces the earlier state.
     */
    public void getAWWizardStepperCallBack(Object caller, Object model) {
        AWVStepperModel.getInstance().setList((AWVStepperModel) model);
        // Prefixing "" turns a null code into "null", so a missing code counts as failure and does
        // not throw.
        if ((""+AWVStepperModel.getInstance().response.code).equalsIgnoreCase("0")) {
            Logger.log("Stepper loaded successfully");
            if(AWVStepperModel.getInstance().isValidData()) {
                // Rebuilds the shared list from scratch so no steps from an earlier reply remain.
                // A reply with two visited steps leaves exactly two entries, each copying step and
                // record_added.
                AWVDataModel.getInstance().visitedSteps.clear();
                for (AWVStepperModel.VisitStep stepModel : AWVStepperModel.getInstance().response.data.steps.visitedSteps) {
                    VisitStep visitStep = new VisitStep();
                    visitStep.stepTitle = stepModel.step;
                    visitStep.recordAdded = stepModel.recordAdded;
                    AWVDataModel.getInstance().visitedSteps.add(visitStep);
                }

                AWVUtil.setAWVEncDate();
            }
            // Compared case-insensitively against CCMPlanUtil.COMPLETE. This runs outside the
            // isValidData check.
            if(AWVStepperModel.getInstance().response.data.steps.current.equalsIgnoreCase(CCMPlanUtil.COMPLETE)){
                if(mFragmentActivity!=null) {
                    // Pops the current screen, marks the AWV flow in preferences, then shows the
                    // summary with the finish direction.
                    mFragmentActivity.onBackPressed();
                    DocToMeApplication.prefs.setAWVFlow(true);
                    BaseActivity.replaceFragmentByTag(mFragmentActivity, AWVSummaryFragment.newInstance(CCMUtils.DIRECTION_AWV_SUMMARY_FINISH));
                }
            }
            // Runs on every successful reply, completed or not, before the listener is told.
            updateStepperState();
            if(mOnLoadSettingListener!=null){
                mOnLoadSettingListener.onLoadSuccess();
            }
        }

    }


    public void finishAWVAndCreateSuperBill(FragmentActivity activity, String type, boolean isRecordAdded, boolean showProgress) {
        if(AWVStepperModel.getInstance().isValidData()&&AWVStepperModel.getInstance().isRecordExists(type)){
            return;
        }
        try {
            mFragmentActivity=activity;
            new AWWizardService(activity).performAWVStepper(type,AppData.getInstance().getSelectedPatient().pid,
                    AppData.getInstance().getSelectedPatient().awvEncounterId, isRecordAdded,
                    true,
                    new CallBack(this, "getAWVFinishAndCreateBillCallBack"), showProgress);

        } catch (Exception e) {
            Logger.logException(e);
        }


    }

    /**
     * Follows getAWWizardStepperCallBack, except that it sets no encounter date and notifies no
     * listener. On completion it starts bill creation instead of showing the summary.
     */
    public void getAWVFinishAndCreateBillCallBack(Object caller, Object model) {
        AWVStepperModel.getInstance().setList((AWVStepperModel) model);
        if ((""+AWVStepperModel.getInstance().response.code).equalsIgnoreCase("0")) {
            Logger.log("Stepper loaded successfully");
            if(AWVStepperModel.getInstance().isValidData()) {
                AWVDataModel.getInstance().visitedSteps.clear();
                for (AWVStepperModel.VisitStep stepModel : AWVStepperModel.getInstance().response.data.steps.visitedSteps) {
                    VisitStep visitStep = new VisitStep();
                    visitStep.stepTitle = stepModel.step;
                    visitStep.recordAdded = stepModel.recordAdded;
                    AWVDataModel.getInstance().visitedSteps.add(visitStep);
                }

            }
            if(AWVStepperModel.getInstance().response.data.steps.current.equalsIgnoreCase(CCMPlanUtil.COMPLETE)){
                if(mFragmentActivity!=null){
                    // Passes null when the reply carries no bill_info, so
                    // ESuperBillUtil.invokeAddBill gets no prefilled charge.
                    BillCharge billCharge = AWVStepperModel.getInstance().isValidBillingInfo()?
                            AWVStepperModel.getInstance().response.data.billCharge : null;

                    ESuperBillUtil.invokeAddBill(mFragmentActivity,billCharge,false,false,"awv");
                }
            }
            updateStepperState();
        }

    }
    private void updateStepperState(){
        if(mStepperLayout!=null){
            // Re-applies the layout's current position to its tab container after the visited
            // steps change.
            mStepperLayout.getTabContainter().setCurrentStep(mStepperLayout.getCurrentStepPosition());
        }
    }
    public void setStepperLayout(StepperLayout stepperLayout) {
        mStepperLayout=stepperLayout;
    }
}
