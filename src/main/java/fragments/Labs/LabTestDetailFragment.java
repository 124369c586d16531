/*
 * Shows and edits the details of one lab test inside a lab order: diet, collected-at, urgency,
 * specimen, volume and unit, specimen date, instructions, linked health conditions and test
 * questions. onCreate seeds the shared AddTestDetailModel singleton from the test passed in,
 * turning each stored key back into its full option from LabSettingsModel. onViewCreated builds
 * the inputs, and a delayed pass then copies the singleton's values into them. While the screen is
 * open, spinner picks write straight into the singleton. Done validates, copies the typed text
 * into the singleton, notifies the listener set by setDoneListener and pops back. For a signed
 * order whose test allows results, the results button saves the whole order through LabService
 * with this test's edits merged in, and a successful reply opens TestResultFragment.
 */
package fragments.Labs;

import activities.BaseActivity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.google.gson.Gson;

import fragments.AWV.AWVUtil;
import fragments.BaseFragment;
import fragments.CCM.Interventions.radiology.RadiologyInsuranceListFragment;
import fragments.CCM.PlanWizard.models.InsuranceMeta;
import fragments.CCM.goal.GoalUtil;

import interfaces.DialogOptionCallBack;

import java.util.ArrayList;

import models.GeneralModel;
import models.Labs.AddLabOrderDataModel;
import models.Labs.AddTestDetailModel;
import models.Labs.LabObservation;
import models.Labs.LabOrder;
import models.Labs.LabSettingsModel;
import models.Labs.models.LabQuestionModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;
import services.LabService;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.GsonUtil;
import util.utilities.LayoutUtil;
import util.utilities.Logger;
import util.utilities.NuanceUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.multiSelectionDialog.AssociateProblemsUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

/**
 * Most of the editing state lives in the AddTestDetailModel and AddLabOrderDataModel singletons,
 * which other lab screens also read and write; the fields here hold widgets, the arguments and a
 * few flags.
 */
public class LabTestDetailFragment extends BaseFragment {

    /**
     * Bundle keys under which newInstance stores the serialized order and test and onCreate reads
     * them back.
     */
    private static final String LAB_ORDER = "selected_lab_order";
    private static final String LAB_TEST = "selected_lab_test";
    private MaterialSpinner mDietSp, mCollectedAtSp, mUrgencySp, mSpecimenSp, mUnitesSp;
    private EditText mSpecimenDateEt, mVolumeEt, mPatientInstructionsEt, mTestInstructionsET;
    private LabOrder mSelectedLabOrder;
    private LabService labService;
    private LabObservation mSelectedTest;
    private View.OnClickListener mInsuranceClickListener = view -> BaseActivity.replaceFragmentByTag(getAct(), RadiologyInsuranceListFragment.newInstance());
    private TextView mLocationTv, mLaboratoryTv;
    /**
     * Set only when the user accepts the results confirmation; saveLabOrderCallback checks it and
     * resets it, so only a confirmed save opens the result screen.
     */
    private boolean mShouldAddResult;
    /**
     * Read from the arguments in onCreate and passed on unchanged to TestResultFragment.
     */
    private static boolean isFromOrders;
    private LinearLayout mInsuranceLayout, mOrderLayout, mProceduresLayout, mTestInformationLayout,mQuestionsHeaderLayout,mLlQuestionsLayout,mllOrderingProvider;
    private ListView mHealthConditionList;
    /**
     * Supplied by the caller through setDoneListener; the Done button does nothing while it is
     * null.
     */
    private LabOrderFilterFragment.OnDoneListener mDoneListener;

    /**
     * Picks the encounter id in saveLabOrder and is forwarded to TestResultFragment.
     */
    private static String mDirection;

    /**
     * Packs the flags, order and test into the arguments; the order and test go in as
     * Serializable. onViewCreated reads the test's fields directly, so the screen expects a test
     * to be given.
     */
    public static LabTestDetailFragment newInstance(boolean isFromOrders ,String direction, LabOrder labOrder, LabObservation selectedLabTest) {
        Bundle args = new Bundle();
        args.putBoolean(LabsUtil.KEY_FROM_ORDERS, isFromOrders);
        args.putString(LabsUtil.BUNDLE_DIRECTION_KEY, direction);
        args.putSerializable(LAB_ORDER, labOrder);
        args.putSerializable(LAB_TEST, selectedLabTest);
        LabTestDetailFragment fragment = new LabTestDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mSelectedPatient is inherited; saveLabOrder uses it for the pid and for finding the
        // encounter.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mDirection = getArguments().getString(LabsUtil.BUNDLE_DIRECTION_KEY);
        isFromOrders = getArguments().getBoolean(LabsUtil.KEY_FROM_ORDERS);
        mSelectedLabOrder = (LabOrder) getArguments().getSerializable(LAB_ORDER);
        mSelectedTest = (LabObservation) getArguments().getSerializable(LAB_TEST);
        // The singleton is cleared first so values from a test opened earlier do not carry over,
        // and each key stored on the test is looked up in the settings lists to get the option
        // object that the spinners and validation use.
        if (mSelectedTest != null) {
            AddTestDetailModel.getInstance().onClearData();
            if (mSelectedTest.diet != null)
                AddTestDetailModel.getInstance().diet = LabsUtil.getLabOptionByKey(LabSettingsModel.getInstance().response.data.diet, mSelectedTest.diet);
            if (mSelectedTest.collectedAt != null)
                AddTestDetailModel.getInstance().collectedAt = LabsUtil.getLabOptionByKey(LabSettingsModel.getInstance().response.data.collectedAt, mSelectedTest.collectedAt);
            // A null or empty urgency falls back to the option whose key is "normal", so the
            // urgency spinner has a value to show.
            if (mSelectedTest.urgency != null && !(mSelectedTest.urgency.isEmpty()))
                AddTestDetailModel.getInstance().urgency = LabsUtil.getLabOptionByKey(LabSettingsModel.getInstance().response.data.urgency, mSelectedTest.urgency);
            else{
                AddTestDetailModel.getInstance().urgency = LabsUtil.getLabOptionByKey(LabSettingsModel.getInstance().response.data.urgency, "normal");
            }
            if (mSelectedTest.specimen != null)
                AddTestDetailModel.getInstance().specimen = LabsUtil.getLabOptionByKey(LabSettingsModel.getInstance().response.data.specimen, mSelectedTest.specimen);
            if (mSelectedTest.volumeUnit != null)
                AddTestDetailModel.getInstance().unite = LabsUtil.getLabOptionByKey(LabSettingsModel.getInstance().response.data.volume_units, mSelectedTest.volumeUnit);
            if (mSelectedTest.patientInstructions != null)
                AddTestDetailModel.getInstance().patientInstructions = mSelectedTest.patientInstructions;
            if (mSelectedTest.volume != null)
                AddTestDetailModel.getInstance().volume = mSelectedTest.volume;
            if (mSelectedTest.testInstructions != null)
                AddTestDetailModel.getInstance().testInstructions = mSelectedTest.testInstructions;
            // The specimen date is held in the singleton in "yyyy-MM-dd HH:mm" form;
            // setSpecimenDate converts it for display.
            if (TextUtils.isTextValid(mSelectedTest.specimenCollectedDate))
                AddTestDetailModel.getInstance().specimenDate = mSelectedTest.specimenCollectedDate;
            if (ListUtil.isValidList(mSelectedTest.associateDiagnosis)) {
                AddTestDetailModel.getInstance().selectedHealthCond = mSelectedTest.associateDiagnosis;
            }
            // The questions go into a new list, so adding or removing entries in the singleton's
            // list leaves the test's own list as it is, although both lists hold the same question
            // objects.
            if (ListUtil.isValidArrayList(mSelectedTest.questions)) {
                AddTestDetailModel.getInstance().questions = new ArrayList<>();
                for (LabQuestionModel model : mSelectedTest.questions) {
                    AddTestDetailModel.getInstance().questions.add(model);
                }

            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lab_test_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only saveLabOrder uses this service.
        labService = new LabService(getAct());
        mAQuery = new AQuery(getAct(), view);
        // The lambda is the clear action: it resets both the stored and the shown specimen date to
        // NONE. For a future order the field is also marked disabled just below, and its click
        // handler returns early, so no specimen date can be picked.
        mSpecimenDateEt = Util.getDisableFloatingInput(mAQuery, "Specimen Date", org.evsarix.carecinch.R.id.etSpecimenDate, false, () -> {
            AddTestDetailModel.getInstance().specimenDate = NONE;
            mSpecimenDateEt.setText(NONE);
        }, !isFutureOrder());
        if (isFutureOrder()) {
            Util.markDisableEditText(mSpecimenDateEt);
        }
        mDietSp = SpinnerUtil.getCustomSpinner(getAct(), getString(R.string.lab_diet_label), org.evsarix.carecinch.R.id.spDiet, false, null);
        mCollectedAtSp = SpinnerUtil.getCustomSpinner(getAct(), getString(R.string.lab_collected_at_label), org.evsarix.carecinch.R.id.spCollectedAt, false, null);
        mUrgencySp = SpinnerUtil.getCustomSpinner(getAct(), getString(R.string.lab_urgency_label), org.evsarix.carecinch.R.id.spUrgency, true, null);
        mSpecimenSp = SpinnerUtil.getCustomSpinner(getAct(), getString(R.string.lab_specimen_label), org.evsarix.carecinch.R.id.spSpecimen, false, null);
        mUnitesSp = SpinnerUtil.getCustomSpinner(getAct(), getString(R.string.lab_unit_label), org.evsarix.carecinch.R.id.spUnites, false, null);
        mVolumeEt = Util.getDecimalNumberFloatingInput(mAQuery, getString(R.string.lab_volume_label), R.id.etVolume, 6, false);
        mTestInformationLayout = (LinearLayout) mAQuery.id(R.id.testInformationLayout).getView();
        mQuestionsHeaderLayout  = (LinearLayout) mAQuery.id(R.id.questionsHeaderLayout).getView();
        mLlQuestionsLayout = getLinearLayout(R.id.ll_test_questions, mAQuery);
        mOrderLayout = (LinearLayout) mAQuery.id(org.evsarix.carecinch.R.id.orderInformationLayout).getView();
        ((TextView) mOrderLayout.findViewById(org.evsarix.carecinch.R.id.tvHeaderTitle)).setText(R.string.lab_order_info_label);
        ((TextView) mTestInformationLayout.findViewById(org.evsarix.carecinch.R.id.tvHeaderTitle)).setText(R.string.lab_test_label);
        // The header shows the test as its code and short description joined by " - ", for example
        // "1234 - Glucose" for code 1234.
        mAQuery.id(org.evsarix.carecinch.R.id.tvTestName).text(mSelectedTest.code + " - " + mSelectedTest.shortDescription);
        mLaboratoryTv = mAQuery.id(org.evsarix.carecinch.R.id.tvLaboratory).getTextView();
        mLocationTv = mAQuery.id(org.evsarix.carecinch.R.id.tvLocation).getTextView();
        mPatientInstructionsEt = Util.getCommentLayoutWithFixedLength(mAQuery, getString(R.string.lab_patient_instructions_label), R.id.etPatientInstruction, 250, false);
        mTestInstructionsET = Util.getCommentLayoutWithFixedLength(mAQuery, getString(R.string.lab_test_instructions_label), R.id.etTestInstruction, 250, false);

        // The results button stays active only when an order exists, is signed and the test allows
        // a result. Accepting the dialog sets mShouldAddResult before the save, so the callback
        // knows to go on to result entry.
        if (mSelectedLabOrder != null && mSelectedLabOrder.signed && mSelectedTest.canSaveResult) {
            mAQuery.id(org.evsarix.carecinch.R.id.btn_results).clicked(v ->{
                DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, getString(org.evsarix.carecinch.R.string.lab_save_order_confirm_msg), true, new DialogOptionCallBack() {
                    @Override
                    public void passClickedPosition(int option) {
                        if (DialogUtil.isAccept(option)) {
                            mShouldAddResult = true;
                            saveLabOrder();
                        }
                    }
                });
            });
        } else {
            mAQuery.id(org.evsarix.carecinch.R.id.btn_results).visibility(View.GONE);
        }

        if (!mSelectedTest.canSaveResult)
            mAQuery.id(org.evsarix.carecinch.R.id.btn_results).visibility(View.GONE);

        // The time and date dialogs both write into this field. When the time is set, the text is
        // read as "MM/dd/yyyy HH:mm", stored in server form "yyyy-MM-dd HH:mm" and shown again in
        // 12-hour form, so a picked 14:30 is stored as 14:30 and shown as 2:30 PM.
        mSpecimenDateEt.setOnClickListener(view1 -> {
            if (isFutureOrder())
                return;
            DateTimePickerUtil.getInstance().showTimePickerDialog(getAct(), mSpecimenDateEt, false,true);
            DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mSpecimenDateEt, false,true);
            DateTimePickerUtil.getInstance().setOnTimeSetCustomListener(() -> {
                String date = mSpecimenDateEt.getText().toString();
                AddTestDetailModel.getInstance().specimenDate = DateTimeUtil.getFormattedDate("MM/dd/yyyy HH:mm","yyyy-MM-dd HH:mm", date);
                mSpecimenDateEt.setText(DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm","MM/dd/yyyy h:mm a",AddTestDetailModel.getInstance().specimenDate));
            });
        });
        // Cancel only pops back. Spinner picks were already written to the singleton when they
        // were made, so they stay there, but typed volume and instructions are not copied.
        mAQuery.id(org.evsarix.carecinch.R.id.btn_link_patient).text("Cancel").clicked(v -> {
            popupBack();
        });

        mAQuery.id(org.evsarix.carecinch.R.id.btn_link_patient).text("Cancel");
        mAQuery.id(org.evsarix.carecinch.R.id.btn_reply_fax).visibility(View.GONE);
        // Done needs validate to pass and a listener to be set. Volume is parsed as a float, and
        // an unparsable value or one of 1000 or more shows a toast and stops before anything else
        // is stored. The stored volume is the float turned back into text, so "12" is kept as
        // "12.0" and "12.5" as "12.5".
        mAQuery.id(org.evsarix.carecinch.R.id.btn_forward_fax).text("Done").clicked(v -> {
            if (validate() && mDoneListener != null) {
                if (TextUtils.isValidEditTextString(mVolumeEt)) {
                    float volume = -1;
                    try {
                        volume = Float.parseFloat(mVolumeEt.getText().toString());
                        if(volume >= 1000) {
                            showToast("Please enter valid Volume");
                            return;
                        }
                    }catch (Exception e) {
                        showToast("Please enter valid Volume");
                        return;
                    }
                    if(volume != -1) {
                        AddTestDetailModel.getInstance().volume =  volume + "";
                    }
                }
                // The instructions are copied here and not while typing, so the listener sees the
                // typed text only after Done.
                AddTestDetailModel.getInstance().patientInstructions = mPatientInstructionsEt.getText().toString();
                AddTestDetailModel.getInstance().testInstructions = mTestInstructionsET.getText().toString();
                mDoneListener.performDone();
                popupBack();
            }
        });

        // The health conditions list and the spinner adapters are set up before prepopulateData
        // posts its delayed fill, so the widgets it writes to already exist.
        setupHealthConditionsList();
        initializeSpinners();
        prepopulateData();
        Util.setEditTextDecimalPlaces(mVolumeEt, 3, 2);

    }

    /**
     * True only when the shared order has a date and that date is later than the current time,
     * with both compared as "yyyy-MM-dd HH:mm"; a null order date counts as not future. Future
     * orders cannot have a specimen date picked and skip the collection checks in validate.
     */
    private boolean isFutureOrder() {
        return AddLabOrderDataModel.getInstance().date != null && DateTimeUtil.isStartDateGreater(AddLabOrderDataModel.getInstance().date, DateTimeUtil.getCurrentDateTime(true), "yyyy-MM-dd HH:mm");
    }

    /**
     * Volume and unit must be given together: a volume of "5" with no unit fails on the first
     * check, and a unit with an empty volume fails on the third.
     */
    private boolean validate() {
        if (TextUtils.isValidEditTextString(mVolumeEt) && !AddTestDetailModel.getInstance().isValidUnite()) {
            showToast(String.format(getString(R.string.lab_input_error_msg), getString(R.string.lab_unit_label)));
            return false;
        }
        if (!AddTestDetailModel.getInstance().isValidUrgency()) {
            showToast(String.format(getString(R.string.lab_input_error_msg), getString(R.string.lab_urgency_label)));
        }
        if (!TextUtils.isValidEditTextString(mVolumeEt) && AddTestDetailModel.getInstance().isValidUnite()) {
            showToast(String.format(getString(R.string.lab_input_error_msg), getString(R.string.lab_volume_label)));
            return false;
        }
        // validateDate also rewrites the stored and shown specimen date from the field's text, so
        // the singleton matches the field even when a later check fails.
        if (!validateDate())
            return false;
        // For orders that are not in the future, a collected-at choice or a specimen date needs a
        // specimen, and collected-at and specimen date must be given together. For example, a
        // collected-at choice with a date but no specimen stops on the specimen toast.
        if (!isFutureOrder()) {
            if (AddTestDetailModel.getInstance().isValidCollectedAt() || AddTestDetailModel.getInstance().isValidSpecimenDate()) {
                if (!AddTestDetailModel.getInstance().isValidSpecimen()) {
                    showToast("Please select Specimen and try again.");
                    return false;
                }
            }
            if (AddTestDetailModel.getInstance().isValidCollectedAt() && !AddTestDetailModel.getInstance().isValidSpecimenDate()) {
                showToast("Please select Specimen Date and try again.");
                return false;
            }
            if (AddTestDetailModel.getInstance().isValidSpecimenDate() && !AddTestDetailModel.getInstance().isValidCollectedAt()) {
                showToast("Please select Collected At and try again.");
                return false;
            }
        }

        if (!mSelectedTest.isAllMandatoryAnswered()) {
            showToast("Please Answer to the Mandatory Questions of Tests");
        }

        return true;
    }

    /**
     * Reads the shown text, converts it to server form and writes both forms back. It fails when
     * the order date is later than the specimen date, so a specimen date equal to the order date
     * passes.
     */
    private boolean validateDate() {
        String orderDate = AddLabOrderDataModel.getInstance().date;
        AddTestDetailModel.getInstance().specimenDate = getServerDate();
        mSpecimenDateEt.setText(getDisplayDate());
        if (DateTimeUtil.isStartDateGreater(orderDate, AddTestDetailModel.getInstance().specimenDate, "yyyy-MM-dd HH:mm")) {
            showToast("Specimen Date cannot be prior to Order date.");
            return false;
        }
        return true;
    }

    /**
     * Converts the stored server form to the shown form, so 14:05 becomes 2:05 PM; getServerDate
     * below does the reverse.
     */
    private String getDisplayDate() {
        return DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm", "MM/dd/yyyy h:mm a", AddTestDetailModel.getInstance().specimenDate);
    }

    private String getServerDate() {
        return DateTimeUtil.getFormattedDate("MM/dd/yyyy h:mm a", "yyyy-MM-dd HH:mm", mSpecimenDateEt.getText().toString());
    }

    /**
     * Builds the full order request from the passed order's fields. All selected tests of the
     * shared order are sent, and only the one whose testId matches this screen's test gets the
     * current inputs merged in first. That merge changes the test objects held by
     * AddLabOrderDataModel, so the edits stay there after the call.
     */
    private void saveLabOrder() {
        try {
        String mAssociatedProblemIds = AssociateProblemsUtil.getProblemIds(mSelectedLabOrder.healthConditionsObjs);
        String orderDate = AddLabOrderDataModel.getInstance().date;
        JSONObject mRequestMap = new JSONObject();
        mRequestMap.put("pid", mSelectedPatient.pid);
        // Whether an id is sent depends on the shared order model, while the value sent comes from
        // the passed order.
        if (AddLabOrderDataModel.getInstance().id != null) {
            mRequestMap.put("id", mSelectedLabOrder.id);
        }
        mRequestMap.put("lab_npi", mSelectedLabOrder.labNpi);
        mRequestMap.put("order_datetime", orderDate);
        mRequestMap.put("ordering_provider_id", mSelectedLabOrder.orderingProviderId);
        mRequestMap.put("location_id", mSelectedLabOrder.locationId);
        mRequestMap.put("assigned_to", mSelectedLabOrder.assignTo);
        mRequestMap.put("bill_to", mSelectedLabOrder.billTo);
        // The signed flag is sent as the string "1" or "0", not as a boolean.
        mRequestMap.put("signed", mSelectedLabOrder.signed ? "1" : "0");
        Gson gson = new Gson();
        JSONArray billToDetails = new JSONArray();
        // An insurance entry that fails to convert is logged and skipped, so the others are still
        // sent.
        for (InsuranceMeta insurance : mSelectedLabOrder.billToDetails)
            try {
                billToDetails.put(new JSONObject(gson.toJson(insurance)));
            } catch (JSONException e) {
                Logger.logException(e);
            }
        // bill_to_detail is added only when at least one insurance entry converted, and it is sent
        // as a JSON string, not as a nested array.
        if (billToDetails.length() > 0) {
            mRequestMap.put("bill_to_detail", billToDetails.toString());
        }
        mRequestMap.put("health_conditions", mAssociatedProblemIds);
        mRequestMap.put("created_by", mSelectedLabOrder.createdBy);
        if (AddLabOrderDataModel.getInstance().isValidTests()) {
            JSONArray tests = new JSONArray();
            for (LabObservation test : AddLabOrderDataModel.getInstance().selectedTests) {
                // Each selected test needs a non-null testId here, because equals is called on it.
                if (test.testId.equals(mSelectedTest.testId)) {
                    if (AddTestDetailModel.getInstance().isValidCollectedAt())
                        test.collectedAt = AddTestDetailModel.getInstance().collectedAt.key;
                    if (AddTestDetailModel.getInstance().isValidDiet())
                        test.diet = AddTestDetailModel.getInstance().diet.key;
                    test.testInstructions = mTestInstructionsET.getText().toString();
                    test.patientInstructions = mPatientInstructionsEt.getText().toString();
                    if (AddTestDetailModel.getInstance().isValidSpecimen()) {
                        test.specimen = AddTestDetailModel.getInstance().specimen.key;
                        test.specimenValue = AddTestDetailModel.getInstance().specimen.value;
                    }
                    if (AddTestDetailModel.getInstance().isValidUrgency())
                        test.urgency = AddTestDetailModel.getInstance().urgency.key;
                    if (AddTestDetailModel.getInstance().isValidUnite())
                        test.volumeUnit = AddTestDetailModel.getInstance().unite.key;
                    // Here the volume is taken as typed, unlike Done, which sends it through Float
                    // parsing first.
                    test.volume = mVolumeEt.getText().toString();
                }
                tests.put(GsonUtil.getJSONObj(test));
            }
            mRequestMap.put("LabTests", tests);
        }
            mRequestMap.put("patient_goal_id", GoalUtil.getLinkedGoalIds());
        // The encounter is chosen from the patient by the direction argument; the same id goes to
        // the service call and into the request body.
        String mEncounterId = LabsUtil.getEncounterByDirection(mSelectedPatient, mDirection);
        mRequestMap.put("encounter", mEncounterId);
        // The reply is routed by the method name given as a string, so saveLabOrderCallback must
        // keep that name.
        labService.saveLabOrder(mEncounterId, mRequestMap, new CallBack(this, "saveLabOrderCallback"),true);
        } catch (Exception e){

        }
    }

    /**
     * The response is stored in GeneralModel, and the general message toast is shown on every
     * reply. Only a successful save started from the results button copies the singleton's valid
     * values onto the selected test and opens TestResultFragment with the same flags, order and
     * test.
     */
    public void saveLabOrderCallback(Object object, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        if (ServiceUtil.isGeneralCodeValid() && mShouldAddResult) {
            {
                // Resetting the flag first means a later plain save does not navigate again.
                mShouldAddResult = false;
                if (AddTestDetailModel.getInstance().isValidVolume())
                    mSelectedTest.volume = AddTestDetailModel.getInstance().volume;
                if (AddTestDetailModel.getInstance().isValidUnite())
                    mSelectedTest.volumeUnit = AddTestDetailModel.getInstance().unite.key;
                if (AddTestDetailModel.getInstance().isValidUrgency())
                    mSelectedTest.urgency = AddTestDetailModel.getInstance().urgency.key;
                if (AddTestDetailModel.getInstance().isValidSpecimen())
                    mSelectedTest.specimen = AddTestDetailModel.getInstance().specimen.key;
                if (AddTestDetailModel.getInstance().isValidDiet())
                    mSelectedTest.diet = AddTestDetailModel.getInstance().diet.key;
                if (AddTestDetailModel.getInstance().isValidCollectedAt())
                    mSelectedTest.collectedAt = AddTestDetailModel.getInstance().collectedAt.key;
                if (AddTestDetailModel.getInstance().isValidPatientInstructions())
                    mSelectedTest.patientInstructions = AddTestDetailModel.getInstance().patientInstructions;
                if (AddTestDetailModel.getInstance().isValidTestInstructions())
                    mSelectedTest.testInstructions = AddTestDetailModel.getInstance().testInstructions;
                BaseActivity.replaceFragmentByTag(getAct(), TestResultFragment.newInstance(isFromOrders,mDirection,mSelectedLabOrder, mSelectedTest));
            }
        }
        showToast(Constants.getGeneralMsg());
    }

    /**
     * Each list from LabsUtil holds LabSpData items whose type field tells the click listener in
     * setSpinnerAdapter which singleton field to set.
     */
    private void initializeSpinners() {
        setSpinnerAdapter(mDietSp, LabsUtil.getDiet());
        setSpinnerAdapter(mCollectedAtSp, LabsUtil.getCollectedAt());
        setSpinnerAdapter(mUrgencySp, LabsUtil.getUrgency());
        setSpinnerAdapter(mSpecimenSp, LabsUtil.getSpceimen());
        setSpinnerAdapter(mUnitesSp, LabsUtil.getVolumeUnites());
    }

    /**
     * The fill runs 350 ms after the view is created, posted on a Handler bound to the calling
     * thread's looper. It copies each valid singleton value into its widget and leaves widgets
     * without a valid value empty.
     */
    private void prepopulateData() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AddTestDetailModel.getInstance().isValidDiet()) {
                    mDietSp.setText(AddTestDetailModel.getInstance().diet.toString());
                }
                if (AddTestDetailModel.getInstance().isValidUrgency()) {
                    mUrgencySp.setText(AddTestDetailModel.getInstance().urgency.toString());
                }
                if (AddTestDetailModel.getInstance().isValidCollectedAt()) {
                    mCollectedAtSp.setText(AddTestDetailModel.getInstance().collectedAt.toString());
                }
                if (AddTestDetailModel.getInstance().isValidSpecimen()) {
                    mSpecimenSp.setText(AddTestDetailModel.getInstance().specimen.toString());
                }
                if (AddTestDetailModel.getInstance().isValidSpecimenDate()) {
                    setSpecimenDate();
                }
                if (AddTestDetailModel.getInstance().isValidUnite()) {
                    mUnitesSp.setText(AddTestDetailModel.getInstance().unite.toString());
                }
                if (AddTestDetailModel.getInstance().isValidVolume()) {
                    mVolumeEt.setText(AddTestDetailModel.getInstance().volume);
                }
                if (AddTestDetailModel.getInstance().isValidPatientInstructions()) {
                    mPatientInstructionsEt.setText(AddTestDetailModel.getInstance().patientInstructions);
                }
                if (AddTestDetailModel.getInstance().isValidTestInstructions()) {
                    mTestInstructionsET.setText(AddTestDetailModel.getInstance().testInstructions);
                }
                // Lab and location come from the passed order when there is one, or otherwise from
                // the lab and location chosen in the shared order model.
                if (mSelectedLabOrder != null) {
                    mLaboratoryTv.setText(mSelectedLabOrder.labName);
                    mLocationTv.setText(mSelectedLabOrder.location);
                } else {
                    if (AddLabOrderDataModel.getInstance().isValidLab())
                        mLaboratoryTv.setText(AddLabOrderDataModel.getInstance().lab.value);
                    if (AddLabOrderDataModel.getInstance().isValidLocation())
                        mLocationTv.setText(AddLabOrderDataModel.getInstance().isValidLocation() ? AddLabOrderDataModel.getInstance().location.name : NONE);
                }

                // The questions header and container are shown only when the singleton holds
                // questions, and are hidden otherwise.
                if(ListUtil.isValidArrayList(AddTestDetailModel.getInstance().questions)){
                    showView(mAQuery,R.id.questionsHeaderLayout,R.id.ll_test_questions);
                    ((TextView) mQuestionsHeaderLayout.findViewById(org.evsarix.carecinch.R.id.tvHeaderTitle)).setText("Questions");
                    populateQuestionsInLayout(AddTestDetailModel.getInstance().questions);
                }else {
                    goneView(mAQuery,R.id.questionsHeaderLayout,R.id.ll_test_questions);
                }

            }
        }, 350);
    }

    /**
     * Wires a spinner to its options and maps each pick back into the singleton by item type.
     */
    private void setSpinnerAdapter(MaterialSpinner spinner, ArrayList<LabSpData> data) {
        LabSpinnerAdapter adapter = new LabSpinnerAdapter(android.R.layout.simple_spinner_item, data);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(adapter);
        spinner.setOnItemClickListener((adView, view, i, l) -> {
            LabSpData item = (LabSpData) adView.getItemAtPosition(i);
            LabSpData.setEncDataType(item);
            // type codes: 4 diet, 5 collected at, 6 urgency, 7 specimen, 8 volume unit
            if (item.type == 4) {
                AddTestDetailModel.getInstance().diet = (LabSettingsModel.LabOption) item.item;
            }
            // Picking collected-at fills in the current time as the specimen date when none is set
            // and the order is not in the future, so one pick satisfies the rule in validate that
            // collected-at and specimen date go together.
            if (item.type == 5) {
                AddTestDetailModel.getInstance().collectedAt = (LabSettingsModel.LabOption) item.item;
                if (!AddTestDetailModel.getInstance().isValidSpecimenDate() && !isFutureOrder()) {
                    AddTestDetailModel.getInstance().specimenDate = DateTimeUtil.getCurrentDateTime(true);
                    setSpecimenDate();

                }
            }
            if (item.type == 6) {
                AddTestDetailModel.getInstance().urgency = (LabSettingsModel.LabOption) item.item;
            }
            if (item.type == 7) {
                AddTestDetailModel.getInstance().specimen = (LabSettingsModel.LabOption) item.item;
            }
            if (item.type == 8) {
                AddTestDetailModel.getInstance().unite = (LabSettingsModel.LabOption) item.item;
            }

        });
    }

    /**
     * Shows the stored server-form date in display form; with no valid stored date the field is
     * left as it is.
     */
    private void setSpecimenDate() {
        if (AddTestDetailModel.getInstance().isValidSpecimenDate()) {
            String displayDate = DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm", "MM/dd/yyyy h:mm a", AddTestDetailModel.getInstance().specimenDate);
            mSpecimenDateEt.setText(displayDate);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleBarBelowText(getString(R.string.lab_test_detail_title));
        // The spinners are excluded from speech input, and the two instruction fields get it.
        disableSpeechView(mDietSp, mCollectedAtSp, mUrgencySp, mUnitesSp, mUnitesSp, mSpecimenSp);
        enableSpeechView(mPatientInstructionsEt);
        enableSpeechView(mTestInstructionsET);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The speech helper singleton is closed when the fragment is destroyed.
        NuanceUtil.getInstance().close();
    }

    /**
     * Must be called before the user presses Done for Done to save and close.
     */
    public void setDoneListener(LabOrderFilterFragment.OnDoneListener doneListener) {
        mDoneListener = doneListener;
    }


    @Override
    public void showHideKeyboard(boolean isShow) {
        if (isShow)
            mAQuery.id(org.evsarix.carecinch.R.id.llBottomButtons).gone();
        else
            mAQuery.id(org.evsarix.carecinch.R.id.llBottomButtons).visible();

    }

    /**
     * The picker callback replaces the singleton's list with the picked problems and redraws the
     * list. The null check ensures the list exists before the first adapter call, so later clear
     * calls have a list to work on.
     */
    private void setupHealthConditionsList() {
        AssociateProblemsUtil.addHealthConditions(getAct(), mAQuery, AddTestDetailModel.getInstance().selectedHealthCond, problems -> {
            AddTestDetailModel.getInstance().selectedHealthCond.clear();
            if (problems != null) {
                AddTestDetailModel.getInstance().selectedHealthCond = problems;
                AssociateProblemsUtil.setHealthConditionData(problems);
            }
            setHealthConditionsAdapter();
        }, AWVUtil.InterventionDirection.FROM_ADD_LAB_ORDER);
        mHealthConditionList = Util.getListViewWithEmptyView(mAQuery, org.evsarix.carecinch.R.id.addHealthCondLayout);
        if (AddTestDetailModel.getInstance().selectedHealthCond == null) AddTestDetailModel.getInstance().selectedHealthCond = new ArrayList<>();
        setHealthConditionsAdapter();
    }

    /**
     * An adapter is attached only when there are conditions. Its callback stores the updated list
     * and resizes the list view to fit.
     */
    private void setHealthConditionsAdapter() {
        if (ListUtil.isValidList(AddTestDetailModel.getInstance().selectedHealthCond)) {
            AssociateProblemsUtil.setProblemsListAdapter(mAQuery, mHealthConditionList, AddTestDetailModel.getInstance().selectedHealthCond,
                    problems -> {
                        AddTestDetailModel.getInstance().selectedHealthCond = problems;
                        Util.setListViewLayoutParam(mAQuery, mHealthConditionList);
                    });
        }
    }

    /**
     * Each question with non-null answers is turned into a view by LabsUtil and appended to the
     * container. Questions without answers, and those for which no view is returned, are skipped.
     */
    private void populateQuestionsInLayout(ArrayList<LabQuestionModel> mQuestions){
        if(ListUtil.isValidList(mQuestions)){
            for(LabQuestionModel model:mQuestions)
                if (model.answers != null) {
                    View mView = LabsUtil.getViewFromQuestion(getAct(), model);
                    if (mView != null)
                        mLlQuestionsLayout.addView(mView);
                }

        }
    }

    /**
     * The closed spinner uses the layout passed in and its text1 view, while the drop-down uses
     * spinner_item and its tvTitle view; both get their titles from LabsUtil.getTitle.
     */
    private class LabSpinnerAdapter extends ArrayAdapter<LabSpData> {

        private ArrayList<LabSpData> mObjects;
        private int mResourceId;

        public LabSpinnerAdapter(int resource, ArrayList<LabSpData> list) {
            super(getAct(), resource, list);
            mObjects = list;
            mResourceId = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycles convertView when one is given and inflates the passed layout only when it
            // is not.
            View v = null;
            if (convertView == null) {
                LayoutInflater vi = LayoutUtil.getLayoutInflater(getAct());
                v = vi.inflate(mResourceId, parent, false);
            } else {
                v = convertView;
            }
            TextView text = (TextView) v.findViewById(android.R.id.text1);
            text.setText(LabsUtil.getTitle(getItem(position)));
            // setPadding takes pixel values, so this spacing is not scaled for screen density.
            text.setPadding(15, 30, 15, 30);
            return v;
        }

        /**
         * Reads from the same list handed to the superclass constructor, so both always agree on
         * positions.
         */
        @Override
        public LabSpData getItem(int position) {
            return mObjects.get(position);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View v;
            if (convertView == null) {
                LayoutInflater vi = LayoutUtil.getLayoutInflater(getAct());
                v = vi.inflate(org.evsarix.carecinch.R.layout.spinner_item, parent, false);
            } else {
                v = convertView;
            }
            // The title is set in black only when LabsUtil returns a non-null value for the item.
            String value = LabsUtil.getTitle(getItem(position));
            if (value != null) {
                TextView text = (TextView) v.findViewById(org.evsarix.carecinch.R.id.tvTitle);
                text.setTextColor(Color.BLACK);
                text.setText(value);
            }
            return v;
        }
    }


}
