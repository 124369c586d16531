/*
 * Builds the form that creates or edits one dental procedure line of an e-superbill. The
 * DProDataModel singleton holds the working copy of the line: onCreate clones an existing list
 * entry into it, populateDefaultData fills the widgets from it, and the spinner and dialog
 * callbacks write choices straight back into it. Typed fields (units, charge, description, self
 * pay, DOS) and the modifier list stay on screen until saveDataIntoModel copies them into the
 * singleton during Save. Save checks the inputs, then puts a clone of the singleton into
 * ESuperBillDataModel.dentalProcList at the edited position. In read-only mode every input is
 * disabled and the editing controls are hidden.
 */
package fragments.Dental;

import activities.BaseActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.AWV.Histories.HistoryUtil;
import fragments.BaseFragment;
import fragments.Dental.adapters.ToothSurfListViewAdapter;
import fragments.Dental.dialogs.AddToothSurfaceDialogFragment;
import fragments.Dental.models.CrossItemToothSurfData;
import fragments.Dental.models.DProDataModel;
import fragments.Dental.models.DentalCPTSearchModel;
import fragments.Dental.models.DentalCategory;
import fragments.Dental.models.DentalCode;
import fragments.Dental.models.DentalDefaultModel;
import fragments.Dental.models.DentalFeeScheduleModel;
import fragments.Dental.models.DentalModifierModel;
import fragments.Dental.models.ToothSurfaceModel;
import fragments.Dental.utils.DentalUtil;
import fragments.ESuperBill.ESuperBillUtil;
import fragments.ESuperBill.model.ESuperBillDataModel;
import fragments.ESuperBill.model.ESuperBillSettingModel;

import java.util.ArrayList;

import listener.inputField.InputTextWatcher;

import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.TextUtils;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.appDialog.SearchUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

/**
 * Editing screen for the DProDataModel working procedure. It implements OnClickListener so that
 * the Save and Cancel buttons both route through onClick.
 */
public class AddProcedureFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Bundle keys for the list position being edited and for the read-only flag.
     */
    private static final String INDEX_KEY = "indexKey", DISABLE_KEY = "disableKey";
    /**
     * The ICD, Surface, Modifier and Oral Cavity fields are filled from selection dialogs opened
     * on click. The date fields open a date picker on click.
     */
    private EditText mModifierEt, mDosEt, mUnitEt, mChargeUnitEt, mTotalChargeEt, mOralCavEt,
            mICDEt, mToothSurfaceEt, mDescriptionEt, mPlaceDateEt, mPriorPlacDateEt,
            mTreatStartDateEt, mTreatCompDateEt;
    private CheckBox mSelfPayCb;
    private MaterialSpinner mCategorySp, mToothNumSp, mPlacementSp, mPriorPlacSp;
    private AutoCompleteTextView mProcedureAutoTv;
    private RecyclerView mToothSurfaceRv;
    private DentalCode mSelectedDentalCode;
    /**
     * Selection caps passed to the search dialogs: 4 modifiers and 5 oral cavities. The other two
     * are length limits for the inputs: 10 for charge per unit and total charge, 3 for units.
     */
    private final int mModifierLimit = 4, mOralCavityLimit = 5, mChargeUnitLimit = 10, mUnitLimit = 3;
    /**
     * Modifiers picked on this screen. They are written to the model only as a list of ids, in
     * saveDataIntoModel, so until Save they exist only here.
     */
    private ArrayList<DentalModifierModel> mSelectedModifierList = new ArrayList<>();
    private String mNavigationDirection;
    /**
     * Position in dentalProcList being edited. A negative value means a new entry: nothing is
     * cloned in onCreate, nothing is removed on Save, and getValidIndex inserts the new entry at
     * position 0. It stays 0 when the arguments are invalid.
     */
    private int mIndex = 0;
    /**
     * When true, inputs are disabled and Cancel leaves the screen without a discard prompt.
     */
    private boolean mIsReadOnly;

    public AddProcedureFragment() {

    }

    /**
     * Pass a negative index to add a new procedure, or the list position to edit an existing one.
     * The navigation direction is stored through Util.putDirKey and read back by getArgDirStr in
     * onCreate.
     */
    public static AddProcedureFragment getInstance(String navigationDirection, int index,
                                                   boolean isReadOnly) {
        AddProcedureFragment fragment = new AddProcedureFragment();
        Bundle args = new Bundle();
        args.putInt(INDEX_KEY, index);
        args.putBoolean(DISABLE_KEY, isReadOnly);
        Util.putDirKey(args, navigationDirection);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mNavigationDirection = getArgDirStr();
        // Without valid arguments, mIndex stays 0 and mIsReadOnly stays false.
        if (isValidArgs()) {
            mIndex = getArgInt(INDEX_KEY);
            mIsReadOnly = getArgBool(DISABLE_KEY);

            // The entry is cloned so that edits do not reach dentalProcList until Save, and Cancel
            // can drop them. For a negative index no instance is set here, so the form starts from
            // the singleton's current contents.
            if (mIndex >= 0) {
                DProDataModel.setInstance(ESuperBillDataModel.getInstance().dentalProcList.get(mIndex).clone());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.add_procedure, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every view lookup in initViews goes through mAQuery, so it must be built before
        // initViews runs.
        mAQuery = new AQuery(getAct(), view);
        initViews();
        // Disabling happens after initViews because the widgets only exist after that call. The
        // fee schedule link, add-tooth button, remove-procedure icon and Save button are hidden so
        // that nothing can change the model.
        if (mIsReadOnly) {
            setSpinnersEnDis(false, mCategorySp, mToothNumSp, mPlacementSp, mPriorPlacSp);
            setEditTextEnDis(false, mModifierEt, mDosEt, mUnitEt, mChargeUnitEt, mTotalChargeEt,
                    mOralCavEt, mICDEt, mToothSurfaceEt, mDescriptionEt, mPlaceDateEt, mPriorPlacDateEt,
                    mTreatStartDateEt, mTreatCompDateEt);
            mProcedureAutoTv.setEnabled(false);
            mSelfPayCb.setEnabled(false);
            goneView(mAQuery, R.id.tvFeeSchedule, R.id.addPlusImgV, R.id.imgRemovePatient, R.id.btnSave);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        // setProcSelectView dereferences dentalCpt, so the selected-procedure panel is only
        // redrawn when a code is present.
        if (DProDataModel.getInstance().dentalCpt != null) {
            setProcSelectView();
        }
        super.onResume();
    }

    /**
     * Creates each widget and attaches its listeners, then fills the spinner adapters from
     * ESuperBillSettingModel lists. It calls populateDefaultData last, so the spinners already
     * have their data when their defaults are set. The procedure field stays disabled until a
     * category exists.
     */
    private void initViews() {
        mToothSurfaceRv = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
        mSelfPayCb = getCheckBox(mAQuery, R.id.ch_self_pay);

        // The clear callback is only given in edit mode. Clearing placement empties the status id,
        // turns the date label back into an optional "Placement Date", and makes Prior Placement
        // optional again.
        mPlacementSp = SpinnerUtil.getCustomSpinner(getAct(), "Prosthesis, Crown or Inlay Code",
                R.id.sp_placement, false, mIsReadOnly ? null : () -> {
                    mPlacementSp.setText(NONE);
                    DProDataModel.getInstance().placeStatusId = NONE;
                    // if placement status id is changed then should reset placement date
                    resetPlacDateV("Placement Date", false);
                    setPPlaceRequired(false);
                });
        // Clearing prior placement empties its id and makes the prior placement date optional
        // again.
        mPriorPlacSp = SpinnerUtil.getCustomSpinner(getAct(), "Prior Placement", R.id.sp_prior_placement, false,
                mIsReadOnly ? null : () -> {
                    mPriorPlacSp.setText(NONE);
                    DProDataModel.getInstance().priorPlaceId = NONE;
                    // if Prior-placement status id is changed then should reset Prior-placement date
                    resetPriorPlacDateV(false);
                });

        // Category and Tooth are created with the required flag and have no clear callback, so
        // once they are picked they can only be changed, not emptied.
        mCategorySp = SpinnerUtil.getCustomSpinner(getAct(), "Category", R.id.sp_category, true, null);
        mToothNumSp = SpinnerUtil.getCustomSpinner(getAct(), "Tooth", R.id.sp_tooth_num, true, null);
        // The description input is capped at 80 characters.
        mDescriptionEt = Util.getCommentLayoutWithFixedLength(mAQuery, "Non Specific Procedure Description",
                R.id.et_proc_desc, 80, false);

        mICDEt = Util.getDisableFloatingCommentInputNoFocus(mAQuery, "ICD Pointer",
                R.id.et_icd_pointer, true, false, null);
        mToothSurfaceEt = Util.getDisableFloatingCommentInputNoFocus(mAQuery, "Surface",
                R.id.et_tooth_surface, true, false, null);
        mModifierEt = Util.getDisableFloatingCommentInputNoFocus(mAQuery, "Modifier",
                R.id.et_modifier, false, false, null);
        // DOS is the only date created with the required flag. Its value reaches the model only in
        // saveDataIntoModel, by converting the field text.
        mDosEt = Util.getDisableFloatingInput(mAQuery, "DOS", R.id.et_dos, true, null, false);
        mPlaceDateEt = Util.getDisableFloatingInput(mAQuery, "Placement Date", R.id.et_placement_date,
                false, null, false);
        mPriorPlacDateEt = Util.getDisableFloatingInput(mAQuery, "Prior Placement Date", R.id.et_prior_placement_date,
                false, null, false);
        mTreatStartDateEt = Util.getDisableFloatingInput(mAQuery, "Treatment Start Date", R.id.et_treatment_start_date,
                false, null, false);
        mTreatCompDateEt = Util.getDisableFloatingInput(mAQuery, "Treatment Completion Date", R.id.et_treatment_comp_date,
                false, null, false);

        // set saved DOS, or current date if none
        mDosEt.setText(TextUtils.isTextValid(DProDataModel.getInstance().dosStart)
                ? DateTimeUtil.getDisplayDate(DProDataModel.getInstance().dosStart) : DateTimeUtil.getCurrentDate(true));

        ((AQuery) mAQuery.id(R.id.addPlusImgV)).clicked(view ->
                AddToothSurfaceDialogFragment.getInstance(this)
                        .show(getChildFragmentManager(), AddToothSurfaceDialogFragment.class.getName()));

        // The same picker listener is attached both through AQuery and directly on the field.
        final View.OnClickListener listener = view -> DateTimePickerUtil.getInstance()
                .showDatePickerDialog(getAct(), mDosEt, false, false);
        ((AQuery) mAQuery.id(R.id.et_dos)).clicked(listener);
        mDosEt.setOnClickListener(listener);

        // For the placement, prior placement and treatment dates, a date-set callback converts the
        // field text to server format and stores it in the matching model field.
        mPlaceDateEt.setOnClickListener(view -> {
            DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mPlaceDateEt, false, true);
            DateTimePickerUtil.getInstance().setOnDateSetCustomListener(() ->
                    DProDataModel.getInstance().placementDate =
                            DateTimeUtil.getServerDate(TextUtils.getFieldText(mPlaceDateEt)));
        });

        mPriorPlacDateEt.setOnClickListener(view -> {
            DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mPriorPlacDateEt,
                    false, false);
            DateTimePickerUtil.getInstance().setOnDateSetCustomListener(() ->
                    DProDataModel.getInstance().priorPlacDate =
                            DateTimeUtil.getServerDate(TextUtils.getFieldText(mPriorPlacDateEt)));
        });

        mTreatStartDateEt.setOnClickListener(view -> {
            DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mTreatStartDateEt,
                    false, true);
            DateTimePickerUtil.getInstance().setOnDateSetCustomListener(() ->
                    DProDataModel.getInstance().treatStartDate =
                            DateTimeUtil.getServerDate(TextUtils.getFieldText(mTreatStartDateEt)));
        });

        // Unlike the other pickers, the completion picker is given the current treatment
        // start-date text and the MM/dd/yyyy pattern that these fields display.
        mTreatCompDateEt.setOnClickListener(view -> {
            DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mTreatCompDateEt,
                    TextUtils.getFieldText(mTreatStartDateEt), NONE, "MM/dd/yyyy");
            DateTimePickerUtil.getInstance().setOnDateSetCustomListener(() ->
                    DProDataModel.getInstance().treatComDate =
                            DateTimeUtil.getServerDate(TextUtils.getFieldText(mTreatCompDateEt)));
        });

        // Each change to units recomputes the total. updateTotalCharge does nothing unless both
        // units and charge are valid text.
        mUnitEt = Util.getDecimalNumberFloatingInput(mAQuery, "Units", R.id.et_unit, mUnitLimit, true);
        mUnitEt.addTextChangedListener(new InputTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateTotalCharge();
            }
        });

        // The charge field gets both the length limit and a decimal filter. Its watcher computes
        // the total twice; the second write has no validity check. For example, units 2 and charge
        // 12.5 give a float product of 25.0, which is appended to NONE to form the text.
        mChargeUnitEt = Util.getDecimalNumberFloatingInput(mAQuery, "Charge/unit", R.id.et_charge_unit, mChargeUnitLimit, true);
        Util.getDecimalFilter(mChargeUnitEt, mChargeUnitLimit);
        mChargeUnitEt.addTextChangedListener(new InputTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateTotalCharge();

                if (mTotalChargeEt != null && mUnitEt != null && mChargeUnitEt != null) {
                    mTotalChargeEt.setText(NONE + Util.getFloatValue(TextUtils.getEditTextValue(mUnitEt)) *
                            Util.getFloatValue(TextUtils.getEditTextValue(mChargeUnitEt)));
                }
            }
        });

        // Total charge is derived only from the two fields above. It starts at "0" and is disabled
        // so it cannot be typed into.
        mTotalChargeEt = Util.getNumberFloatingInput(mAQuery, "Total Charge", R.id.et_total_charge, mChargeUnitLimit, true);
        mTotalChargeEt.setText("0");
        mTotalChargeEt.setEnabled(false);

        // When charges may not be viewed, the charge, total and fee-schedule controls are hidden.
        // areValidInputs then skips the charge-per-unit check.
        if (ESuperBillUtil.isNotViewCharges()) {
            goneViews(mTotalChargeEt);
            goneView(mAQuery, R.id.et_total_charge, R.id.et_charge_unit, R.id.tvFeeSchedule);
        }

        mOralCavEt = Util.getDisableFloatingCommentInputNoFocus(mAQuery, "Oral Cavity", R.id.et_oral, true,
                false, null);
        mOralCavEt.setOnClickListener(view -> shownOralCavityDialog());
        ((AQuery) mAQuery.id(R.id.btnSave)).clicked(this);
        ((AQuery) mAQuery.id(R.id.btnCancel)).clicked(this);

        ((AQuery) mAQuery.id(R.id.tvFeeSchedule)).clicked(view -> {
            // The fee schedule is requested for the chosen code, or NONE if no procedure has been
            // picked yet. The schedule screen opens only when the response code and the data are
            // both valid; otherwise a toast is shown.
            String dentalCode = DProDataModel.getInstance().dentalCpt != null ?
                    DProDataModel.getInstance().dentalCpt.dentalCode : NONE;
            ESuperBillUtil.getInstance().callGetFS(getAct(), dentalCode, null,
                    true, () -> {
                        // verify response of getFeeSchedule and then open the fee schedule screen
                        if (ServiceUtil.isValidCode(DentalFeeScheduleModel.getInstance().response.code)
                                && DentalFeeScheduleModel.getInstance().isValidData()) {
                            BaseActivity.replaceFragmentByTag(getAct(), DentalFeeScheduleFragment.newInstance());
                        } else {
                            showToast("No Charge sheet available for provided cpt.");
                        }
                    });
        });

        if (mModifierEt != null) {
            mModifierEt.setOnClickListener(view -> showModifierDialog());
        }

        if (mICDEt != null) {
            mICDEt.setOnClickListener(view -> showICDDialog());
        }

        if (mToothSurfaceEt != null) {
            mToothSurfaceEt.setOnClickListener(view -> showSurfaceDialog());
        }

        // A recognised editor action hides the keyboard and consumes the event. Any other action
        // is left to the default handling.
        mProcedureAutoTv = AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery, R.id.auto_tv_proc, "Procedure", true);
        AutoCompleteUtil.hideAutoCompleteCrossImage(mAQuery, R.id.auto_tv_proc);
        mProcedureAutoTv.setOnEditorActionListener((view, actionId, event) -> {
            if (KeyBoardUtil.getEditorValidate(actionId)) {
                Util.hideKeyboard(mProcedureAutoTv);
                return true;
            }
            return false;
        });

        // Picking a placement status relabels the date (Placement or Replacement) and marks it
        // required. The status id is stored only when a category is set. Prior Placement becomes
        // required whatever was picked.
        if (ESuperBillSettingModel.getInstance().isValidPlacStatList()) {
            SpinnerUtil.setSpinnerAdapter(getAct(), mPlacementSp, SpinnerUtil.getSpinnerData(
                    ESuperBillSettingModel.getInstance().getPlacStatusList()), item -> {
                DentalDefaultModel dataItem = (DentalDefaultModel) item.dataItem;
                if (dataItem != null && TextUtils.isTextValid(dataItem.optionId)) {
                    resetPlacDateV(getPlacDateHint(dataItem.optionId), true);
                }
                if (dataItem != null && isCatSelected()) {
                    DProDataModel.getInstance().placeStatusId = dataItem.optionId;
                }
                // once a placement status is selected, Prior Placement becomes required
                setPPlaceRequired(true);
            });
        }

        // Any prior placement pick marks the prior placement date required. The id is stored only
        // when a category is set.
        if (ESuperBillSettingModel.getInstance().isValidPriorPlacList()) {
            SpinnerUtil.setSpinnerAdapter(getAct(), mPriorPlacSp, SpinnerUtil.getSpinnerData(
                    ESuperBillSettingModel.getInstance().getPriorPlacStatusList()), item -> {
                DentalDefaultModel dataItem = (DentalDefaultModel) item.dataItem;
                // if Prior-placement id value is changed then Prior-placement date becomes required
                resetPriorPlacDateV(true);
                if (dataItem != null && isCatSelected()) {
                    DProDataModel.getInstance().priorPlaceId = dataItem.optionId;
                }
            });
        }

        // A new category invalidates the chosen procedure. It clears dentalCpt and the modifiers,
        // shows the empty autocomplete again, and rebinds it so that lookups use the new category
        // id.
        if (ESuperBillSettingModel.getInstance().isValidDentalCatList()) {
            SpinnerUtil.setSpinnerAdapter(getAct(), mCategorySp, SpinnerUtil.getSpinnerData(
                    ESuperBillSettingModel.getInstance().getDentalCatList()), item -> {
                DentalCategory dataItem = (DentalCategory) item.dataItem;

                if (dataItem != null) {
                    DProDataModel.getInstance().dentalCatId = dataItem.catCodeId;
                    mProcedureAutoTv.setEnabled(true);
                    DProDataModel.getInstance().dentalCpt = null;
                    clearModifiers();
                    goneView(mAQuery, R.id.ll_selected_procedure);
                    showView(mAQuery, R.id.auto_tv_proc);
                    mProcedureAutoTv.setText(NONE);
                    manageProcedureAutoTv();
                }
            });
        }

        // The tooth choices are built from the setting tooth list together with the bill's
        // selectedMissingToothNum values via DentalUtil.getFilterListFList.
        if (ESuperBillSettingModel.getInstance().isValidToothNumList()) {
            SpinnerUtil.setSpinnerAdapter(getAct(), mToothNumSp, SpinnerUtil.getSpinnerData(
                    DentalUtil.getFilterListFList(ESuperBillSettingModel.getInstance()
                                    .getToothNumList(),
                            ESuperBillDataModel.getInstance().selectedMissingToothNum)), item -> {
                DentalDefaultModel dataItem = (DentalDefaultModel) item.dataItem;

                if (dataItem != null) {
                    // The id is stored first so that isToothAdditional can compare it with the
                    // additional tooth list.
                    DProDataModel.getInstance().getToothNSurface().toothNumId = dataItem.optionId;
                }

                //Check if tooth Id is added as Additional Tooth or not
                if (DentalUtil.isToothAdditional(DProDataModel.getInstance().toothSurfaceList,
                        DProDataModel.getInstance().getToothNSurface().toothNumId)) {
                    // A tooth already used as an additional tooth cannot also be the main tooth,
                    // so both the id and the spinner are reset.
                    DProDataModel.getInstance().getToothNSurface().toothNumId = NONE;
                    SpinnerUtil.setSpinnerDefaultData(mToothNumSp, NONE);
                    showToast("Tooth is already selected as Additional Tooth");
                } else {
                    //Remove selected surface if Tooth is changed
                    DProDataModel.getInstance().getToothNSurface().surfaces.clear();
                    mToothSurfaceEt.setText(NONE);
                }
            });
        }
        // Defaults are loaded after all adapters are set. The procedure field is then enabled only
        // if the loaded entry already has a category.
        populateDefaultData();
        mProcedureAutoTv.setEnabled(isCatSelected());
    }

    /**
     * An option id of "I", in any case, gives "Placement Date". Any other id, including null
     * (normalised by getValidText), gives "Replacement Date".
     */
    private String getPlacDateHint(String optionId) {
        return TextUtils.getValidText(optionId).equalsIgnoreCase("I")
                ? "Placement Date" : "Replacement Date";
    }

    /**
     * Restores the required labels for an entry that already has placement or prior placement ids.
     * The spinner callbacks that normally set these labels do not run while defaults are loaded.
     */
    private void setFieldsRequired() {
        if (isPlaceSelected()) {
            setPPlaceRequired(true);
            resetPlacDateV(getPlacDateHint(DProDataModel.getInstance().placeStatusId), true);
        }
        if (isPriorPlacSelected()) {
            resetPriorPlacDateV(true);
        }
    }

    private void setPPlaceRequired(boolean isRequired) {
        // toggles the Prior-placement field between required and optional
        SpinnerUtil.updateRequiredToOptional(getAct(), "Prior Placement", R.id.sp_prior_placement,
                isRequired);
    }

    /**
     * Writes units × charge into the total only when both inputs hold valid text, so a half-typed
     * or empty field leaves the last total in place.
     */
    private void updateTotalCharge() {
        if (mTotalChargeEt != null && mUnitEt != null && mChargeUnitEt != null &&
                TextUtils.isValidEditTextString(mUnitEt) && TextUtils.isValidEditTextString(mChargeUnitEt)) {
            mTotalChargeEt.setText(NONE + Util.getFloatValue(TextUtils.getEditTextValue(mUnitEt)) *
                    Util.getFloatValue(TextUtils.getEditTextValue(mChargeUnitEt)));
        }

    }

    /**
     * A category counts as selected when dentalCatId is non-empty. This check gates the
     * autocomplete, storing placement ids, and the first validation step.
     */
    private boolean isCatSelected() {
        return TextUtils.isTextValid(DProDataModel.getInstance().dentalCatId);
    }

    private void resetPriorPlacDateV(boolean isRequired) {
        Util.setFloatingLabelInputHint(mAQuery, "Prior Placement Date", R.id.et_prior_placement_date,
                isRequired);
    }

    private void resetPlacDateV(String label, boolean isRequired) {
        Util.setFloatingLabelInputHint(mAQuery, label, R.id.et_placement_date, isRequired);
    }

    /**
     * Offers surfaces from getDefaultSurfaces, preselects clones of the current ones, and allows
     * at most 5. The result replaces the model surfaces with clones, so the dialog's list objects
     * are not shared with the model.
     */
    private void showSurfaceDialog() {
        if (ESuperBillSettingModel.getInstance().isValidToothSurfList()) {
            showBottomBtn();
            SearchUtil.getInstance().loadSearchDialog(this,
                    getDefaultSurfaces(),
                    "Surface", DentalUtil.getClonedDDefaultMList(DProDataModel.getInstance().getToothNSurface().surfaces),
                    true, 5, "Surface cannot be more than 5", list -> {
                        DProDataModel.getInstance().getToothNSurface().surfaces.clear();
                        DProDataModel.getInstance().getToothNSurface().surfaces.
                                addAll(DentalUtil.getClonedDDefaultMList((ArrayList) list));
                        setSurfaceText();
                    });
        }
    }

    /**
     * Choice order: if the tooth already has surfaces, those are offered; else, if a tooth is
     * picked, the sorted surfaces for that tooth; otherwise the full setting list.
     */
    private ArrayList<DentalDefaultModel> getDefaultSurfaces() {
        if (ListUtil.isValidList(DProDataModel.getInstance().getToothNSurface().surfaces)) {
            return DProDataModel.getInstance().getToothNSurface().surfaces;
        } else if (TextUtils.isTextValid(DProDataModel.getInstance().getToothNSurface().toothNumId)) {
            return DentalUtil.getSortedSurfList(DProDataModel.getInstance().getToothNSurface().toothNumId);
        } else {
            return ESuperBillSettingModel.getInstance().getToothSurfaceList();
        }
    }

    /**
     * Shows the bill's ICD selection list with at most 4 picks. The dialog works on clones, and
     * its result replaces icdList.
     */
    private void showICDDialog() {
        if (ESuperBillDataModel.getInstance().isValidCodes()) {
            showBottomBtn();
            SearchUtil.getInstance().loadSearchDialog(this,
                    ESuperBillDataModel.getInstance().icdCodesSelectionList,
                    "ICD Pointer", DentalUtil.getClonedICDDataList(DProDataModel.getInstance().icdList),
                    true, 4, "ICD pointers cannot be more than 4", list -> {
                        DProDataModel.getInstance().icdList.clear();
                        DProDataModel.getInstance().icdList.addAll(DentalUtil.getClonedICDDataList((ArrayList) list));
                        setICDText();
                    });
        }
    }

    private void setSurfaceText() {
        if (mToothSurfaceEt != null) {
            // Shows the surfaces as one string built by DentalUtil.getDividerSepStr.
            mToothSurfaceEt.setText(DentalUtil.getDividerSepStr(DProDataModel
                    .getInstance().getToothNSurface().surfaces));
        }
    }

    private void setICDText() {
        if (mICDEt != null) {
            // Shows the chosen ICD pointers joined with " | ".
            mICDEt.setText(DentalUtil.getICDStr(DProDataModel.getInstance().icdList, " | "));
        }
    }

    /**
     * Uses mOralCavityLimit (5). Like the other dialogs, it edits clones and then replaces
     * oralCavList with clones of the result.
     */
    private void shownOralCavityDialog() {
        if (ESuperBillSettingModel.getInstance().isValidOralCavList()) {
            showBottomBtn();
            SearchUtil.getInstance().loadSearchDialog(this,
                    ESuperBillSettingModel.getInstance().getOralCavityList(),
                    "Oral Cavity", DentalUtil.getClonedDDefaultMList(DProDataModel.getInstance().oralCavList),
                    true, mOralCavityLimit, "Oral Cavities cannot be more than 5", list -> {
                        DProDataModel.getInstance().oralCavList.clear();
                        DProDataModel.getInstance().oralCavList.addAll(
                                DentalUtil.getClonedDDefaultMList((ArrayList) list));
                        setCavText();

                    });
        }
    }

    /**
     * Shows the bottom button bar before each selection dialog opens.
     */
    private void showBottomBtn() {
        showBottomView(mOralCavEt, R.id.btns_bottom);
    }

    private void setCavText() {
        if (mOralCavEt != null) {
            mOralCavEt.setText(DentalUtil.getDividerSepStr(DProDataModel.getInstance().oralCavList));
        }
    }

    /**
     * Builds the lookup URL from the user token, category id, patient pid and the current field
     * text. When called after a category change or a removal, that text has just been set to NONE.
     */
    private void manageProcedureAutoTv() {
        AutoCompleteAdapterUtil autoCompleteUtil = new AutoCompleteAdapterUtil();

        if (isCatSelected()) {
            String url = String.format(Urls.getDentalCodeLookUrl(), AppData.getUserToken(),
                    DProDataModel.getInstance().dentalCatId, getPatPid(), mProcedureAutoTv.getText());

            autoCompleteUtil.setParams(getAct(), mAQuery, url, R.id.auto_tv_proc, (response, listener) -> {
                listener.setRequiredData(HistoryUtil.getDentalSuggestionList(response));
            });

            mProcedureAutoTv.setAdapter(autoCompleteUtil.getAutocompleteAdapter());
            // Picking a suggestion copies the id, short description, default modifiers and code
            // into a new DentalCode. Modifiers are then re-derived from that code, and the field
            // switches to the selected-procedure panel.
            AutoCompleteUtil.setItemListener(mProcedureAutoTv, object -> {
                AutoCompleteUtil.hideAutoCompleteCrossImage(mAQuery, R.id.auto_tv_proc);
                mProcedureAutoTv.setText(NONE);
                DentalCPTSearchModel cpSearchModel = (DentalCPTSearchModel) object.itemData;

                if (cpSearchModel != null) {
                    DProDataModel.getInstance().dentalCpt = new DentalCode();
                    DProDataModel.getInstance().dentalCpt.id = cpSearchModel.id;
                    DProDataModel.getInstance().dentalCpt.shortDesc = cpSearchModel.shortDesc;
                    DProDataModel.getInstance().dentalCpt.defaultModifiers = cpSearchModel.defaultModifiers;
                    DProDataModel.getInstance().dentalCpt.dentalCode = cpSearchModel.dentalCode;
                }

                mSelectedModifierList = getSelectedModifierList();
                setProcSelectView();
                Util.hideKeyboard(mProcedureAutoTv);
            });
        }
    }

    /**
     * Requires a non-null dentalCpt. The panel shows the code and its short description and hides
     * the autocomplete. Its remove icon undoes the selection: it clears the code and modifiers,
     * shows the autocomplete again and rebinds it.
     */
    private void setProcSelectView() {
        mAQuery.id(R.id.ll_selected_procedure).visible().
                id(R.id.tv_title).text(TextUtils.getTextWithRedStar("Procedure")).
                id(R.id.imgSearchedPatient).gone().
                id(R.id.tvSearchedPatientName).text(DProDataModel.getInstance().dentalCpt.dentalCode).
                id(R.id.tvSearchedPatientDetails).text(DProDataModel.getInstance().dentalCpt.shortDesc).
                id(R.id.imgRemovePatient).clicked(view -> {
                    DProDataModel.getInstance().dentalCpt = null;
                    goneView(mAQuery, R.id.ll_selected_procedure);
                    showView(mAQuery, R.id.auto_tv_proc);
                    clearModifiers();
                    manageProcedureAutoTv();
                });

        goneView(mAQuery, R.id.auto_tv_proc);
    }

    /**
     * Empties the local modifier list and refreshes its text. The model's modifiers are only
     * replaced at save time.
     */
    private void clearModifiers() {
        mSelectedModifierList.clear();
        setModifierText();
    }

    /**
     * Allows up to 4 modifiers. After a pick, if a procedure code is set, the fee schedule is
     * fetched again. When the response is valid, its charge fills charge per unit and the total is
     * recomputed from units.
     */
    private void showModifierDialog() {
        if (ESuperBillSettingModel.getInstance().isValidModifierList()) {
            showBottomBtn();
            SearchUtil.getInstance().loadSearchDialog(this,
                    ESuperBillSettingModel.getInstance().getModifierList(),
                    "Modifier", DentalUtil.getClonedModifierList(mSelectedModifierList),
                    true, mModifierLimit, "Modifiers cannot be more than 4", list -> {
                        mSelectedModifierList.clear();
                        mSelectedModifierList.addAll(DentalUtil.getClonedModifierList((ArrayList) list));
                        setModifierText();

                        //refresh charge from the fee schedule
                        if (DProDataModel.getInstance().dentalCpt != null &&
                                TextUtils.isTextValid(DProDataModel.getInstance().dentalCpt.dentalCode)) {

                            ESuperBillUtil.getInstance().callGetFS(getAct(),
                                    DProDataModel.getInstance().dentalCpt.dentalCode, null,
                                    true, () -> {
                                        // verify response of getFeeSchedule
                                        if (ServiceUtil.isValidCode(DentalFeeScheduleModel.getInstance().response.code)
                                                && DentalFeeScheduleModel.getInstance().isValidData()) {
                                            // Setting this text also fires the charge watcher,
                                            // which recomputes the total as well.
                                            mChargeUnitEt.setText(TextUtils.getValidText(DentalFeeScheduleModel.getInstance()
                                                    .getChargeValue()));
                                            mTotalChargeEt.setText(NONE +
                                                    Util.getFloatValue(TextUtils.getEditTextValue(mUnitEt)) *
                                                            Util.getFloatValue(TextUtils.getEditTextValue(mChargeUnitEt)));
                                        }
                                    });
                        }
                    });
        }
    }

    /**
     * Joins the modifier names with " | " and cuts off the trailing separator. For example, names
     * D1 and D2 build "D1 | D2 | ", which is shown as "D1 | D2".
     */
    private void setModifierText() {
        String modifiersStr = NONE;

        if (ListUtil.isValidList(mSelectedModifierList)) {
            for (DentalModifierModel modifierModel : mSelectedModifierList) {
                modifiersStr += modifierModel.name + " | ";
            }
        }

        mModifierEt.setText(!modifiersStr.isEmpty() ?
                modifiersStr.substring(0, modifiersStr.lastIndexOf(" | ")) : modifiersStr);
    }

    /**
     * When the chosen code has default modifiers, they replace the local list and the field text
     * is refreshed. Otherwise the list is rebuilt from the model's saved modifier keys.
     */
    private ArrayList<DentalModifierModel> getSelectedModifierList() {
        if (DProDataModel.getInstance().dentalCpt != null &&
                TextUtils.isTextValid(DProDataModel.getInstance().dentalCpt.defaultModifiers)) {
            mSelectedModifierList = DentalUtil.getDefaultModifiersByKeys(
                    DProDataModel.getInstance().dentalCpt.defaultModifiers);
            setModifierText();
            return mSelectedModifierList;
        } else {
            return DentalUtil.getDefaultModifiersByKeys(DProDataModel.getInstance().modifiers);
        }
    }

    /**
     * Turns the new-entry marker into position 0. For example, -1 becomes 0 and 3 stays 3.
     */
    private int getValidIndex() {
        return mIndex < 0 ? 0 : mIndex;
    }

    /**
     * Cancel in read-only mode simply leaves. In edit mode it first asks for confirmation, and on
     * accept it clears the singleton so the discarded edits are gone.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnCancel) {
            if (mIsReadOnly) {
                onCustomBackPress();
            } else {
                DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, DialogUtil.DISCARD_MSG, result -> {
                    if (DialogUtil.isAccept(result)) {
                        // clear model data
                        DProDataModel.getInstance().onClearData();
                        onCustomBackPress();
                    }
                });
            }
        } else if (id == R.id.btnSave) {
            // Editing index 2 of a five-item list removes item 2 and inserts the clone back at 2,
            // keeping its place. A new entry (-1) removes nothing and goes in at 0. The clone
            // keeps later changes to the singleton out of the stored entry.
            if (areValidInputs()) {
                // after saving a item remove previous item if available
                if (mIndex != -1 && ESuperBillDataModel.getInstance().isValidDentalCpt()
                        && mIndex < ESuperBillDataModel.getInstance().dentalProcList.size()) {
                    ESuperBillDataModel.getInstance().dentalProcList.remove(mIndex);
                }
                ESuperBillDataModel.getInstance().initDentalCpt();
                // add item in list
                ESuperBillDataModel.getInstance().dentalProcList.add(getValidIndex(),
                        DProDataModel.getInstance().clone());
                onCustomBackPress();
            }
        }
    }

    /**
     * Fills every widget from DProDataModel. It runs once from initViews, after the spinner
     * adapters exist.
     */
    private void populateDefaultData() {
        setFieldsRequired();

        if (isCatSelected() && ESuperBillSettingModel.getInstance().isValidDentalCatList()) {
            SpinnerUtil.setSpinnerDefaultData(mCategorySp, DentalUtil.getCatTitleById(ESuperBillSettingModel
                            .getInstance().getDentalCatList(),
                    DProDataModel.getInstance().dentalCatId));
        }

        if (DProDataModel.getInstance().dentalCpt != null) {
            setProcSelectView();
        }

        // Modifiers are rebuilt from the saved keys, and the text is only written when at least
        // one is found.
        mSelectedModifierList = DentalUtil.getDefaultModifiersByKeys(DProDataModel.getInstance().modifiers);

        if (ListUtil.isValidList(mSelectedModifierList)) {
            setModifierText();
        }

        // The tooth default is set only when the entry has tooth and surface data and the tooth
        // list is available.
        if (ListUtil.isValidList(DProDataModel.getInstance().toothNSurfaces) &&
                ESuperBillSettingModel.getInstance().isValidToothNumList()) {
            SpinnerUtil.setSpinnerDefaultData(mToothNumSp, DentalUtil.getTitleByOpId(
                    ESuperBillSettingModel.getInstance().getToothNumList(),
                    DProDataModel.getInstance().getToothNSurface().toothNumId));
        }

        setSurfaceText();
        setICDText();
        setCavText();
        // Setting these texts fires the unit and charge watchers, so the total is computed from
        // the loaded values.
        mUnitEt.setText(getDefaultUnit());
        mChargeUnitEt.setText(getChargePerUnit());

        if (mPlacementSp != null && ESuperBillSettingModel.getInstance().isValidPlacStatList()) {
            SpinnerUtil.setSpinnerDefaultData(mPlacementSp,
                    DentalUtil.getTitleByOpId(ESuperBillSettingModel.getInstance()
                            .getPlacStatusList(), DProDataModel.getInstance().placeStatusId));
        }

        mPlaceDateEt.setText(DateTimeUtil.getDisplayDate(TextUtils
                .getValidText(DProDataModel.getInstance().placementDate)));

        // Unlike placement, the prior placement spinner is only given a default when an id is
        // stored.
        if (isPriorPlacSelected() && mPriorPlacSp != null && ESuperBillSettingModel.getInstance().isValidPriorPlacList()) {
            SpinnerUtil.setSpinnerDefaultData(mPriorPlacSp,
                    DentalUtil.getTitleByOpId(ESuperBillSettingModel.getInstance()
                            .getPriorPlacStatusList(), DProDataModel.getInstance().priorPlaceId));
        }

        mPriorPlacDateEt.setText(DateTimeUtil.getDisplayDate(TextUtils
                .getValidText(DProDataModel.getInstance().priorPlacDate)));
        mTreatStartDateEt.setText(DateTimeUtil.getDisplayDate(TextUtils
                .getValidText(DProDataModel.getInstance().treatStartDate)));
        mTreatCompDateEt.setText(DateTimeUtil.getDisplayDate(TextUtils
                .getValidText(DProDataModel.getInstance().treatComDate)));

        // With null, no tooth is added; the call only redraws the additional tooth list from the
        // model.
        setToothSurfaceList(null);
        mDescriptionEt.setText(TextUtils.getValidText(DProDataModel.getInstance().description));

        if (mSelfPayCb != null) {
            mSelfPayCb.setChecked(DProDataModel.getInstance().isSelfPay);
        }
    }

    /**
     * A new entry starts with 1 unit.
     */
    private String getDefaultUnit() {
        return TextUtils.isTextValid(DProDataModel.getInstance().unit) ? DProDataModel.getInstance().unit : "1";
    }

    /**
     * A new entry starts with a charge of 0.
     */
    private String getChargePerUnit() {
        return TextUtils.isTextValid(DProDataModel.getInstance().chargeAmount) ?
                DProDataModel.getInstance().chargeAmount : "0";
    }

    /**
     * Copies only the values that no callback has already stored: modifier ids, units, charge,
     * description, self pay and DOS. Spinner, dialog and other date values are written to the
     * model as they are picked.
     */
    private void saveDataIntoModel() {
        DProDataModel.getInstance().modifiers = ListUtil.getListByKey(mSelectedModifierList, "id");
        DProDataModel.getInstance().unit = TextUtils.getFieldText(mUnitEt);
        DProDataModel.getInstance().chargeAmount = TextUtils.getFieldText(mChargeUnitEt);
        DProDataModel.getInstance().description = TextUtils.getFieldText(mDescriptionEt);

        if (mSelfPayCb != null) {
            DProDataModel.getInstance().isSelfPay = mSelfPayCb.isChecked();
        }

        DProDataModel.getInstance().dosStart = DateTimeUtil.getServerDate(TextUtils.getFieldText(mDosEt));
    }

    /**
     * The model is updated before checking, so it keeps the typed values even when validation
     * fails. Checks run in screen order, and the first failure shows its toast and stops.
     */
    private boolean areValidInputs() {
        //save User input data
        saveDataIntoModel();

        if (!isCatSelected()) {
            showToast("Please select Category");
            return false;
        }

        if (DProDataModel.getInstance().dentalCpt == null) {
            showToast("Please select Procedure");
            return false;
        }

        if (!TextUtils.isTextValid(DProDataModel.getInstance().getToothNSurface().toothNumId)) {
            showToast("Please select Tooth to proceed");
            return false;
        }

        if (!ListUtil.isValidList(DProDataModel.getInstance().getToothNSurface().surfaces)) {
            showToast("Please select at least one Surface");
            return false;
        }

        if (!ListUtil.isValidList(DProDataModel.getInstance().icdList)) {
            showToast("Please select at least one ICD Pointer");
            return false;
        }

        if (!TextUtils.isTextValid(DProDataModel.getInstance().dosStart)) {
            showToast("Please select DOS to proceed");
            return false;
        }

        if (!ListUtil.isValidList(DProDataModel.getInstance().oralCavList)) {
            showToast("Please select at least one Oral Cavity");
            return false;
        }

        // Units must pass TextUtils.isPositiveInt.
        if (!TextUtils.isPositiveInt(TextUtils.getFieldText(mUnitEt))) {
            showToast("Please input valid Unit value");
            return false;
        }

        if (!ESuperBillUtil.isNotViewCharges() && !TextUtils.isValidEtString(mChargeUnitEt)) {
            showToast("Please input Charge/Unit value");
            return false;
        }

        // Placement chains its requirements: a placement status needs a placement date and a prior
        // placement, and a prior placement needs its own date.
        if (isPlaceSelected() && !TextUtils.isValidEtString(mPlaceDateEt)) {
            showToast("Please select Placement Date");
            return false;
        }

        if (isPlaceSelected() && !isPriorPlacSelected()) {
            showToast("Please select Prior Placement");
            return false;
        }

        if (isPriorPlacSelected() && !TextUtils.isValidEtString(mPriorPlacDateEt)) {
            showToast("Please select Prior Placement Date");
            return false;
        }
        return true;
    }

    private boolean isPlaceSelected() {
        return TextUtils.isTextValid(DProDataModel.getInstance().placeStatusId);
    }

    private boolean isPriorPlacSelected() {
        return TextUtils.isTextValid(DProDataModel.getInstance().priorPlaceId);
    }

    /**
     * Adds or replaces an additional tooth, matched by tooth name without regard to case. With
     * [11, 14], passing 14 replaces the item at position 1 in place. Passing 20 finds no match, so
     * the index ends at 2 (the list size) and the tooth is appended. The list view is then rebuilt
     * from the model.
     */
    public void setToothSurfaceList(ToothSurfaceModel toothSurfaceModel) {
        if (toothSurfaceModel != null) {
            int index = 0;

            for (ToothSurfaceModel model : DProDataModel.getInstance().toothSurfaceList) {
                if (toothSurfaceModel.tooth.equalsIgnoreCase(model.tooth)) {
                    DProDataModel.getInstance().toothSurfaceList.remove(index);
                    DProDataModel.getInstance().toothSurfaceList.add(index, toothSurfaceModel);
                    index = -1;
                    break;
                }
                index++;
            }

            if (index != -1) {
                //add item to list
                DProDataModel.getInstance().toothSurfaceList.add(index, toothSurfaceModel);
            }
        }

        mToothSurfaceRv = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
        mToothSurfaceRv.setVisibility(View.VISIBLE);

        // The list-size check runs first because isValidAddTooth reads element 0. The view is only
        // bound when the first entry has a tooth and surfaces.
        if (ListUtil.isValidArrayList(DProDataModel.getInstance().toothSurfaceList) &&
                isValidAct() && isValidAddTooth()) {
            ToothSurfListViewAdapter adapter = new ToothSurfListViewAdapter(getAct(),
                    getToothSurfaceData(DProDataModel.getInstance().toothSurfaceList),
                    mIsReadOnly, data -> {
                // The adapter's remove action deletes the model object itself from
                // toothSurfaceList.
                ToothSurfaceModel model = (ToothSurfaceModel) data.dataItem;
                DProDataModel.getInstance().toothSurfaceList.remove(model);
            });

            if (mToothSurfaceRv != null) {
                // Clearing the adapter first makes the view bind the new adapter from scratch.
                mToothSurfaceRv.setAdapter(null);
                mToothSurfaceRv.setAdapter(adapter);
                RecyclerViewUtil.setRecyclerSetting(getAct(), mToothSurfaceRv);
            }
        }
    }

    /**
     * Checks only the first entry, and assumes the list is non-empty.
     */
    private boolean isValidAddTooth() {
        return TextUtils.isTextValid(DProDataModel.getInstance().toothSurfaceList.get(0).tooth) &&
                ListUtil.isValidList(DProDataModel.getInstance().toothSurfaceList.get(0).surfaceList);
    }

    /**
     * Wraps each additional tooth for the list adapter. The tooth name is shown, its surfaces
     * become the statuses, and the model itself is kept as dataItem for removal.
     */
    private static ArrayList<CrossItemToothSurfData> getToothSurfaceData(ArrayList<ToothSurfaceModel>
                                                                                 toothSurfaceModels) {
        ArrayList<CrossItemToothSurfData> crossItemModels = new ArrayList<>();

        for (ToothSurfaceModel surfaceModel : toothSurfaceModels) {
            CrossItemToothSurfData itemModel = new CrossItemToothSurfData();
            itemModel.displayItem = surfaceModel.tooth;
            itemModel.statuses = surfaceModel.surfaceList;
            itemModel.dataItem = surfaceModel;
            crossItemModels.add(itemModel);
        }
        return crossItemModels;
    }

    /**
     * Every non-null spinner passed in is handed to SpinnerUtil.disableSpinner, but only while the
     * activity is valid.
     */
    private void setSpinnersEnDis(boolean isEnable, MaterialSpinner... materialSpinners) {
        if (isValidAct()) {
            for (MaterialSpinner spinner : materialSpinners) {
                if (spinner != null) {
                    SpinnerUtil.disableSpinner(getAct(), spinner);
                }
            }
        }
    }

    /**
     * Null entries are skipped, so fields that were never created do not cause a failure.
     */
    private void setEditTextEnDis(boolean isEnable, EditText... editTexts) {
        for (EditText editText : editTexts) {
            if (editText != null) {
                editText.setEnabled(isEnable);
            }
        }
    }

    /**
     * Passes the bottom button bar to handleKeyboard as the view to adjust when the keyboard shows
     * or hides.
     */
    @Override
    public void showHideKeyboard(boolean isVisible) {
        handleKeyboard(isVisible, R.id.btns_bottom);
    }
}
