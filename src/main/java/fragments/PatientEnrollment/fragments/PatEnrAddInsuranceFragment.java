/*
 * Runs the insurance step of the patient-enrollment wizard: it builds insurance entry forms, hides
 * them when self pay is checked, and on step verification posts the non-empty forms as JSON. State
 * is shared through the PatEnrollmentInsuranceListModel singleton, which holds the self-pay flag,
 * the list of form view holders and any system insurances still to be shown. Because that state
 * outlives the view, the same forms are reattached when the view is recreated. Control runs from
 * onViewCreated to initViews, which waits for relationships to load, then applies the self-pay
 * state and posts validateInsuranceViews. verifyStep calls saveInsurances, which sends the
 * request; its reply arrives in addInsuranceCallback, which completes the step and moves the
 * wizard on.
 */
package fragments.PatientEnrollment.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.stepstone.stepper.VerificationError;

import fragments.CCM.CCMWizardBaseFragment;
import fragments.PatientEnrollment.Services.PatientEnrollmentWizardService;
import fragments.PatientEnrollment.models.AddPatEnrollmentDataModel;
import fragments.PatientEnrollment.models.PatEnrollmentInsuranceData;
import fragments.PatientEnrollment.models.PatEnrollmentInsuranceListModel;
import fragments.PatientEnrollment.utils.InsurancesItemViewHolder;
import fragments.PatientEnrollment.utils.PatEnrollmentFragListener;
import fragments.PatientEnrollment.utils.PatientEnrollmentUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.Constants;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

/**
 * Also acts as a PatEnrollmentFragListener, so the wizard can call its save, adapter and
 * back-press hooks.
 */
public class PatEnrAddInsuranceFragment extends CCMWizardBaseFragment implements PatEnrollmentFragListener {
    private static final String TAG = "PatEnrAddInsuranceFrag::: ";

    /**
     * Container that receives the parent view of every insurance form; it is filled only from the
     * view holders in the shared model.
     */
    LinearLayout mLlInsurances;
    CheckBox mCbSelfPay;
    PatientEnrollmentWizardService mPatEnrollmentWizardService;

    public static PatEnrAddInsuranceFragment newInstance() {
        return new PatEnrAddInsuranceFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance, before any view exists, so saveInsurances always has
        // a service to call.
        mPatEnrollmentWizardService = new PatientEnrollmentWizardService(getAct());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pat_enrollment_add_insurance, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Bound to the inflated view so the id lookups in initViews resolve inside this fragment's
        // layout.
        mAQuery = new AQuery(getActivity(), view);
        initViews();
    }


    /**
     * Returns early without building anything when the activity is no longer valid.
     */
    private void initViews() {
        if (isNotValidAct()) return;
        mLlInsurances = getLinearLayout(R.id.ll_insurance_list, mAQuery);
        // Emptied first because validateInsuranceViews adds views into it, and the same holders
        // may be re-added when the view is recreated.
        mLlInsurances.removeAllViews();
        mCbSelfPay = mAQuery.id(R.id.patient_self_pay_checkbox).getCheckBox();
        // Restores the earlier self-pay choice from the shared model, so returning to this step
        // keeps the checkbox as the user left it.
        mCbSelfPay.setChecked(PatEnrollmentInsuranceListModel.getInstance().selfPay);
        //Load relationships
        PatientEnrollmentUtil.getInstance().loadRelationships(getAct(), done -> {
            //Init Views
            mCbSelfPay.setOnClickListener(view12 -> handleSelfPayCheck());
            // Runs once after relationships load so the forms reattached below start hidden or
            // shown to match the restored checkbox; the click listener is attached only at this
            // point.
            handleSelfPayCheck();
            // Posted through the UI handler so the forms are added to the container from the UI
            // thread's queue after this callback returns.
            mUiHandler.post(this::validateInsuranceViews);
        });
    }

    /**
     * Hides every insurance form when the checkbox is checked and shows them when it is not. The
     * checkbox state is copied into the shared model's selfPay flag, which saveInsurances reads.
     */
    private void handleSelfPayCheck() {
        boolean isSelfPay = mCbSelfPay.isChecked();
        for (InsurancesItemViewHolder viewsHolder : getAddModel().insuranceViewsList) {
            // The flag is written inside the loop, so it changes only when the shared list holds
            // at least one view holder.
            PatEnrollmentInsuranceListModel.getInstance().selfPay = isSelfPay;
            if (isSelfPay) {
                viewsHolder.parentView.setVisibility(View.GONE);
            } else {
                viewsHolder.parentView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Tells a form how to set itself up: Primary and Secondary are the blank forms added by
     * default, and System marks forms prefilled from the model's systemInsurances.
     */
    public enum PatEnrInsuranceType {
        Primary, Secondary, System
    }

    private PatEnrollmentInsuranceListModel getAddModel() {
        return PatEnrollmentInsuranceListModel.getInstance();
    }

    @Override
    public void saveDataInModel() {

    }

    @Override
    public void setAdapterOnSelected() {

    }

    /**
     * Always returns a non-null VerificationError, which in the stepstone stepper keeps the
     * stepper from advancing on its own. The step moves forward only from the save callback,
     * through onInsuranceStepComplete.
     */
    @Override
    public VerificationError verifyStep() {
        //save Insurance Data
        saveInsurances();
        return new VerificationError("");
    }


    /**
     * On a successfully parsed reply it adds the Documents tile, records the History step, marks
     * the step completed and moves on. The general-message toast is shown whether or not parsing
     * succeeded.
     */
    public void addPatientHistoryCallback(Object callie, Object model) {
        if (parseGenModel(model)) {
            PatientEnrollmentUtil.getInstance().addNextTile("Documents");
            PatientEnrollmentUtil.getInstance().updateRPMStep("History");
            markPatEnrollmentStepCompleted(true);
            moveToNextStepForPatEnr();
        }
        showToast(Constants.getGeneralMsg());
    }


    /**
     * Creates a form of the given type, optionally prefilled with insuranceModelData (null gives a
     * blank form), and inflates its layout. It optionally focuses the form, then registers it both
     * in the shared model and in the container.
     */
    private void addInsuranceViewItem(boolean requestFocus, PatEnrollmentInsuranceData insuranceModelData, PatEnrInsuranceType type) {
        InsurancesItemViewHolder insurancesItemViewHolder = new InsurancesItemViewHolder(getAct(), type);
        insurancesItemViewHolder.mSelectedEditData = insuranceModelData;
        View itemView = insurancesItemViewHolder.initAndGetLayout();
        if (requestFocus) {
            itemView.requestFocus();
        }
        // Registering the holder in the shared list is what lets validateInsuranceViews reattach
        // the form later and lets saveInsurances read its data.
        getAddModel().insuranceViewsList.add(insurancesItemViewHolder);
        mLlInsurances.addView(itemView);
    }

    /*
     * Adds list of previous views, or else system insurances along with Primary and Secondary views
     * */
    private void validateInsuranceViews() {
        // Forms that already exist in the shared model take priority; new forms are created only
        // when that list is empty.
        ArrayList<InsurancesItemViewHolder> insuranceViews = getAddModel().insuranceViewsList;

        if (ListUtil.isValidList(insuranceViews)) {
            for (InsurancesItemViewHolder viewsHolder : insuranceViews) {
                if (viewsHolder.parentView != null) {
                    // A view can have only one parent, so it is removed from the container it was
                    // in before, otherwise addView would throw IllegalStateException.
                    if (viewsHolder.parentView.getParent() != null) {
                        ((ViewGroup) viewsHolder.parentView.getParent()).removeView(viewsHolder.parentView);
                    }
                    mLlInsurances.addView(viewsHolder.parentView);
                }
            }
        } else {
            if (ListUtil.isValidList(getAddModel().systemInsurances)) {
                for (PatEnrollmentInsuranceData patEnrollmentInsuranceData : getAddModel().systemInsurances) {
                    addInsuranceViewItem(false, patEnrollmentInsuranceData, PatEnrInsuranceType.System);
                }
                // Cleared once turned into forms so the system entries are not added a second
                // time. For example, two system insurances give four forms: System, System,
                // Primary, Secondary.
                getAddModel().systemInsurances.clear();
            }
            addInsuranceViewItem(false, null, PatEnrInsuranceType.Primary);
            addInsuranceViewItem(false, null, PatEnrInsuranceType.Secondary);
        }
    }


    /**
     * Sends nothing when any non-empty form fails validation. Otherwise it posts the patient uuid,
     * the self-pay flag and one JSON object for each non-empty form, or an empty insurance array
     * when self pay is on.
     */
    private void saveInsurances() {
        //Check for self pay OR Primary and Secondary insurance data exist
        if (!getAddModel().selfPay) {
            //Check for Primary and Secondary validations
            for (InsurancesItemViewHolder viewHolder : getAddModel().insuranceViewsList) {
                // Blank forms are skipped, so an untouched Secondary form never blocks the save.
                if (viewHolder.isDataEmpty()) {
                    continue;
                }
                // The first non-empty invalid form stops the whole save, so no request is sent and
                // the step stays where it is.
                if (!viewHolder.isDataValid()) {
                    return;
                }
            }
        }


        JSONObject mainObj = new JSONObject();
        JSONArray arrayInsurances = new JSONArray();
        try {
            // With self pay on, the forms are ignored and the insurances array stays empty, even
            // if forms hold data.
            if (!getAddModel().selfPay) {
                if (ListUtil.isValidList(getAddModel().insuranceViewsList)) {
                    for (InsurancesItemViewHolder viewHolder : getAddModel().insuranceViewsList) {
                        if (viewHolder.isDataEmpty()) {
                            continue;
                        }

                        PatEnrollmentInsuranceData modelData = viewHolder.getDataObject();
                        JSONObject insuranceObj = new JSONObject();

                        insuranceObj.put("id", modelData.id);
                        insuranceObj.put("plan_name", modelData.planName);
                        insuranceObj.put("plan_type", modelData.planType);
                        // The form's priority is sent under the key type, next to its readable
                        // priority_title.
                        insuranceObj.put("type", modelData.priority);
                        insuranceObj.put("priority_title", modelData.priorityTitle);
                        insuranceObj.put("insurance_name", "");
                        insuranceObj.put("provider", modelData.provider);

                        JSONObject addressObj = new JSONObject();
                        addressObj.put("name", modelData.addressTitle);
                        addressObj.put("id", modelData.addressId);
                        // The address is sent twice, as a nested name and id object and as a plain
                        // address_id.
                        insuranceObj.put("address_text", addressObj);
                        insuranceObj.put("address_id", modelData.addressId);
                        insuranceObj.put("active", "true");

                        insuranceObj.put("subscriber_relationship", modelData.subscriberRelationship);
                        insuranceObj.put("subscriber_relationship_name", modelData.subscriberRelationshipTitle);
                        insuranceObj.put("subscriber_relationship_title", modelData.subscriberRelationshipTitle);
                        insuranceObj.put("policy_number", modelData.policyNumber);
                        insuranceObj.put("subscriber_postal_code", modelData.subscriberPostalCode);
                        insuranceObj.put("group_number", modelData.groupNumber);
                        insuranceObj.put("date", modelData.date);
                        insuranceObj.put("expiry_date", modelData.expiryDate);
                        insuranceObj.put("plan_type_name", modelData.planName);
                        insuranceObj.put("subscriber_fname", modelData.subscriberFname);
                        insuranceObj.put("subscriber_lname", modelData.subscriberLname);
                        // Falls back to NONE when no subscriber gender has been selected.
                        insuranceObj.put("subscriber_gender", modelData.subcriberSelectedGender != null ? modelData.subcriberSelectedGender.slug : NONE);
                        insuranceObj.put("subscriber_DOB", modelData.subscriberDOB);
                        insuranceObj.put("subscriber_policy_number", modelData.subscriberPolicyNumber);
                        insuranceObj.put("subscriber_street", modelData.subscriberStreet);
                        insuranceObj.put("subscriber_city", modelData.subscriberCity);
                        // The subscriber_state key is written only when a state is set.
                        if (modelData.subscriberState != null) {
                            insuranceObj.put("subscriber_state", modelData.subscriberState);
                        }
                        insuranceObj.put("subscriber_postal_code", modelData.subscriberPostalCode);
                        insuranceObj.put("subscriber_email", modelData.subscriberEmail);

                        JSONObject subscriberPhoneObj = new JSONObject();
                        // The three phone numbers are grouped into one nested subscriber_phone
                        // object, each passed through TextUtils.getValidText.
                        subscriberPhoneObj.put("home", TextUtils.getValidText(modelData.subscriberPhoneHome));
                        subscriberPhoneObj.put("mobile", TextUtils.getValidText(modelData.subscriberPhoneMob));
                        subscriberPhoneObj.put("work", TextUtils.getValidText(modelData.subscriberPhoneWork));
                        insuranceObj.put("subscriber_phone", subscriberPhoneObj);

                        // The card images are sent as the uuids stored on the model, not as image
                        // data.
                        insuranceObj.put("front_image", modelData.frontUuid);
                        insuranceObj.put("back_image", modelData.backUuid);
                        arrayInsurances.put(insuranceObj);
                    }
                }
            }

            // The uuid comes from the shared enrollment model and ties these insurances to the
            // registration being edited.
            mainObj.put("uuid", AddPatEnrollmentDataModel.getInstance().getUuid());
            mainObj.put("insurances", arrayInsurances);
            // The self-pay flag goes out as the string form returned by TextUtils.getStrForBool,
            // not as a JSON boolean.
            mainObj.put("self_pay", TextUtils.getStrForBool(PatEnrollmentInsuranceListModel.getInstance().selfPay));
        } catch (Exception e) {
            // A failure while building the JSON is only logged, and the request below is still
            // sent with whatever mainObj held up to that point.
            Logger.logException(e);
        }

        // The callback is given by method name, so this string must match addInsuranceCallback
        // exactly.
        mPatEnrollmentWizardService.saveInsurance(mainObj, new CallBack(this, "addInsuranceCallback"), true);
    }


    /**
     * Receives the save reply and completes the step only when the reply parses successfully. The
     * toast is shown in every case.
     */
    public void addInsuranceCallback(Object mService, Object model) {
        if (parseGenModel(model)) {
            onInsuranceStepComplete();
        }
        showToast(Constants.getGeneralMsg());
    }

    /**
     * Adds the Copay tile, records Insurances as the current step, marks this step completed and
     * then moves the wizard forward, in that order.
     */
    private void onInsuranceStepComplete() {
        PatientEnrollmentUtil.getInstance().addNextTile("Copay");
        PatientEnrollmentUtil.getInstance().updateRPMStep("Insurances");
        markPatEnrollmentStepCompleted(true);
        moveToNextStepForPatEnr();
    }

    /**
     * Passes the back press to the active enrollment wizard when one exists, and falls back to the
     * default handling when it does not.
     */
    @Override
    public void onCustomBackPress() {
        if (PatientEnrollmentUtil.getPatEnrWizardInstance() != null) {
            PatientEnrollmentUtil.getPatEnrWizardInstance().onCustomBackPress();
        } else {
            super.onCustomBackPress();
        }
    }
}
