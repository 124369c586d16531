/*
 * Shows the counseling items for the selected patient in a list, lets the user open an item for
 * editing, and saves all items back in one request. The data lives in the shared
 * CounsellingDataModel singleton. onViewCreated reuses that data when it is already valid;
 * otherwise getMedicalCounseling fetches it and getMedicalCounselingCallBack fills it before
 * setCounselingAdapter binds it. Because edits from CounsellingFormFragment go into the same
 * singleton, onResume rebinds the list and getPendingData decides whether saving is enabled. In
 * AWV directions the save button is hidden, and verifyStep drives saving or discarding before the
 * wizard moves on.
 */
package fragments.MedicalCounselling;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.stepstone.stepper.VerificationError;

import fragments.AWV.AWVUtil;
import fragments.AWV.utils.AWVSetupUtils;
import fragments.AWV.utils.AWVTitles;
import fragments.AWV.wizard.models.AWVStepperDataModel;
import fragments.CCM.CCMWizardBaseFragment;
import fragments.CCM.Interventions.models.SearchEducation;
import fragments.MedicalCounselling.adapters.CounselingRecyclerAdapter;
import fragments.MedicalCounselling.models.CounsellingDataModel;

import interfaces.DialogOptionCallBack;

import models.GeneralModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.DialogUtil;
import util.utilities.GlobalMenuUtil;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;

public class CounsellingFragment extends CCMWizardBaseFragment {

    /**
     * Navigation source given to newInstance. It decides whether an encounter is sent, whether the
     * save button shows, the title text, and where to go after a save.
     */
    private String mNavigationDirection;
    private RecyclerView mCounselingRecyclerView;
    private CounselingRecyclerAdapter mCounselingAdapter;
    private CounsellingService mCounselingService;
    private Button btnSaveCounseling;

    /**
     * The direction is stored under direction_key and read back in onCreate. Without it,
     * mNavigationDirection stays null.
     */
    public static CounsellingFragment newInstance(String direction) {
        CounsellingFragment fragment = new CounsellingFragment();
        Bundle args = new Bundle();
        args.putString("direction_key", direction);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCounselingService = new CounsellingService(getActivity());
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        if (getArguments() != null && getArguments().containsKey("direction_key")) {
            mNavigationDirection = getArguments().getString("direction_key");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_medical_counselling_list,
                container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        btnSaveCounseling = mAQuery.id(R.id.btnSaveCounselingData).getButton();
        initializeUI();
        // The singleton may already hold data from an earlier visit or from the form screen, so
        // valid data is bound as is instead of being fetched again.
        if (CounsellingDataModel.getInstance().isValidData()) {
            setCounselingAdapter();
        } else {
            getMedicalCounseling();
        }
        // AWV steps save through verifyStep instead, so the standalone save button is hidden
        // there.
        if (AWVUtil.isAWVDirection(mNavigationDirection)) {
            btnSaveCounseling.setVisibility(View.GONE);
        } else {
            btnSaveCounseling.setVisibility(View.VISIBLE);
        }
        btnSaveCounseling.setOnClickListener(view1 -> saveMedicalCounselling());
    }

    private void initializeUI() {
        mCounselingRecyclerView = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
        Util.setListViewEmptyViewText(mAQuery, "");
    }

    // Call to get Counseling List
    private void getMedicalCounseling() {
        String encounter = "";
        boolean isGlobal = false;
        // isGlobal does two jobs: it blanks the encounter below, and it is passed as the
        // showProgress flag. So the progress indicator shows only when the screen is opened from
        // the global menu.
        isGlobal = GlobalMenuUtil.isFromGlobalMenu(mNavigationDirection);
        String cptCodeName = PatientUtil.getRespectiveEncounter(mSelectedPatient, mNavigationDirection);
        if (GlobalMenuUtil.isFromGlobalMenu(mNavigationDirection)) {
            encounter = "";
        } else {
            encounter = cptCodeName;
        }
        // The callback names getMedicalCounselingCallBack as a string, so that method's name and
        // this literal must change together.
        mCounselingService.getWizardCounseling(mSelectedPatient.pid, encounter, new CallBack(this, "getMedicalCounselingCallBack"), isGlobal);
    }

    // listener call back for Counseling List
    public void getMedicalCounselingCallBack(Object context, Object callingClass) {
        // Copies the parsed response into the singleton so this list and the form screen work on
        // the same items.
        CounsellingDataModel.getInstance().setList((CounsellingDataModel) callingClass);
        // The code is turned into a string before the compare, so it matches whether the response
        // holds it as a number or as text. A nonzero code or invalid data leaves the current
        // adapter in place.
        if ((CounsellingDataModel.getInstance().response.code + "").equalsIgnoreCase("0") &&
                CounsellingDataModel.getInstance().isValidData()) {
            setCounselingAdapter();
        }
    }

    // setting List adapter
    private void setCounselingAdapter() {
        // A new adapter is built on every call over the singleton's list, so edits made on the
        // form screen appear after a rebind.
        mCounselingAdapter = new CounselingRecyclerAdapter(getActivity(), CounsellingDataModel.getInstance().response.data, false);
        mCounselingRecyclerView.setAdapter(mCounselingAdapter);
        RecyclerViewUtil.setRecyclerSetting(getActivity(), mCounselingRecyclerView);
        mCounselingAdapter.setOnClickListener(v -> {
            // Items open only for an active patient. isEditing is set on the shared response
            // before the form is pushed, and the item's position is read from the clicked view's
            // tag and parsed to an int.
            if (PatientUtil.getInstance().isPatientActive()) {
                CounsellingDataModel.getInstance().response.isEditing = true;
                int position = TextUtils.getIntegerValue(v.getTag() + "");
                pushScreen(CounsellingFormFragment.newInstance(position));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinding here picks up changes made on the form screen. The save button is then enabled
        // only if some item holds entered data.
        setCounselingAdapter();
        if (getPendingData())
            btnSaveCounseling.setEnabled(true);
        else
            btnSaveCounseling.setEnabled(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The title caption is set only for the care plan direction or the global menu.
        if (mNavigationDirection.equalsIgnoreCase(CCMUtils.DIRECTION_CARE_PLAN) || GlobalMenuUtil.isFromGlobalMenu(mNavigationDirection))
            setTitleBarBelowText("Patient Counseling");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideTitleBarBelowTv();
    }

    /**
     * Returns true at the first item that has a selected option value, at least one recommended
     * education, or non-empty notes. With invalid data it returns false. Example: for three items
     * where only the second has notes, it returns true on the second pass.
     */
    private boolean getPendingData() {
        if (CounsellingDataModel.getInstance().isValidData()) {
            for (CounsellingDataModel.CounselingData dto : CounsellingDataModel.getInstance().response.data) {
                if (TextUtils.isValidValues(dto.formOptionValue) ||
                        (dto.recommendedEducations != null && !dto.recommendedEducations.isEmpty()) ||
                        !dto.notes.isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    private void saveMedicalCounselling() {
        // Builds pid, an optional counseling_id, optional encounter fields, and a counseling array
        // with one entry per item. Each entry holds the item's list id, selected option id, notes
        // and recommended educations.
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("pid", mSelectedPatient.pid);
            // counseling_id is sent only when the model holds a valid one.
            if (CounsellingDataModel.getInstance().isValidCounselingId())
                jsonParams.put("counseling_id", CounsellingDataModel.getInstance().response.meta.counselingId);
            // Encounter fields are added only outside the global menu, which matches the empty
            // encounter used when fetching.
            if (!GlobalMenuUtil.isFromGlobalMenu(mNavigationDirection)) {
                jsonParams = PatientUtil.putRespectiveEncounter(jsonParams, mSelectedPatient, mNavigationDirection);
            }
            JSONArray arrayList = new JSONArray();
            for (CounsellingDataModel.CounselingData dto : CounsellingDataModel.getInstance().response.data) {
                JSONObject counselingCodes = new JSONObject();
                counselingCodes.put("counseling_list_id", TextUtils.getFormatText(dto.id));
                counselingCodes.put("selected_option", getSelectedOption(dto));
                counselingCodes.put("notes", TextUtils.getFormatText(dto.notes));
                JSONArray educationArray = new JSONArray();
                JSONObject eduJSON;
                for (SearchEducation education : dto.recommendedEducations) {
                    eduJSON = new JSONObject();
                    eduJSON.put("id", education.id);
                    eduJSON.put("title", education.title);
                    eduJSON.put("description", education.description);
                    eduJSON.put("link", education.link);
                    eduJSON.put("format", education.format);
                    // languages is included only when the list is valid.
                    if (ListUtil.isValidArrayList(education.languages))
                        eduJSON.put("languages", ListUtil.stringArrayToJson(education.languages));
                    educationArray.put(eduJSON);
                }
                counselingCodes.put("recommended_educations", educationArray);
                arrayList.put(counselingCodes);
            }
            jsonParams.put("counseling", arrayList);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The save always shows the progress indicator.
        mCounselingService.saveMedicalCounseling(jsonParams, new CallBack(this, "saveCounsellingCallBack"), true);
    }

    // Call back after saving List
    public void saveCounsellingCallBack(final Object context, Object callingClass) {
        GeneralModel.getInstance().setList((GeneralModel) callingClass);
        if ((GeneralModel.getInstance().response.code + "").equalsIgnoreCase("0")) {
            // Only the AWV wizard direction also reports the counseling step to the AWV stepper.
            if (mNavigationDirection.equalsIgnoreCase(CCMUtils.DIRECTION_AWV_WIZARD)) {
                AWVStepperDataModel.getInstance().performStepperService(getActivity(), AWVSetupUtils.StepperSlug.COUNSELING, true, false, null);
            }
            // In AWV flows the edit flag is cleared, the list is fetched again, and the wizard
            // jumps to the Advance Directive step. Everywhere else the screen is popped.
            if (AWVUtil.isAWVDirection(mNavigationDirection)) {
                CounsellingDataModel.getInstance().response.isEditing = false;
                getMedicalCounseling();
                if (mGoNextStepListener != null)
                    mGoNextStepListener.goNextStep(AWVTitles.getIndexOfStep("Advance Directive"));
            } else {
                onCustomBackPress();
            }
        }

        // The server message is shown whether or not the save succeeded.
        ToastUtil.getInstance().showToastMsg(getActivity(), GeneralModel.getInstance().response.message + "");
    }

    // Gets only selected Option Id from Radio Options
    private String getSelectedOption(CounsellingDataModel.CounselingData dto) {
        // Returns the id of the first option whose isSelected is "1", ignoring case, or an empty
        // string when none is. Example: options A with "0" and B with "1" give B's id. Unlike
        // CounsellingUtil.isAnyOptionSelected, "true" does not count as selected here.
        int size = dto.radioOptions.size();
        for (int i = 0; i < size; i++) {
            CounsellingDataModel.FormOptions options = dto.radioOptions.get(i);
            if (options.isSelected.equalsIgnoreCase("1")) {
                return options.id;
            }
        }
        return "";
    }

    @Override
    public VerificationError verifyStep() {
        // A non-null VerificationError keeps the stepper on this step. It is returned while the
        // dialog is open, so moving on waits for the user's choice.
        VerificationError verificationError = null;
        if (getPendingData()) {
            DialogUtil.showCounsellingConfirmationDialog(getActivity(),
                    "You have unsaved data in medical counseling, how do you want to proceed?", DialogUtil.DISCARD_MSG, new DialogOptionCallBack() {
                        @Override
                        public void passClickedPosition(int selectedOption) {
                            // Cancel keeps the user on this step with the entered data untouched.
                            if (selectedOption == DialogUtil.CONFIRM_CANCEL) {
                                return;
                            }
                            // Discard fetches the server copy into the singleton, replacing local
                            // edits, and then advances. Save-next only saves; the advance then
                            // happens in saveCounsellingCallBack.
                            if (selectedOption == DialogUtil.CONFIRM_DISCARD) {
                                getMedicalCounseling();
                                if (mGoNextStepListener != null)
                                    mGoNextStepListener.goNextStep(AWVTitles.getIndexOfStep("Advance Directive"));
                            } else if (selectedOption == DialogUtil.CONFIRM_SAVE_NEXT) {
                                saveMedicalCounselling();
                            }
                        }
                    });
            // The message is empty because the dialog already explains why the step is held.
            verificationError = new VerificationError("");
        }
        return verificationError;
    }

}
