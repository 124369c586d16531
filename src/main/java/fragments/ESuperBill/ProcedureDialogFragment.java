/*
 * Shows an edit dialog for one CPT procedure line of the e-superbill. The line is picked by its
 * index in the shared ESuperBillDataModel procedure list. onCreate looks up the procedure,
 * onViewCreated copies its modifiers into a local list, and initViews builds the inputs that
 * populateOptionsData then fills from the procedure. Most edits stay in this fragment's fields
 * until Done, when saveProcedureData writes them into the shared list entry and the update
 * listener is told. Diagnosis links differ: the Dx dialog writes its picks straight into the
 * shared entry. A nested adapter drives the diagnosis checklist, which allows at most four links.
 */
package fragments.ESuperBill;

import activities.BaseActivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.androidquery.AQuery;

import fragments.Dental.DentalFeeScheduleFragment;
import fragments.Dental.models.DProDataModel;
import fragments.Dental.models.DentalFeeScheduleModel;
import fragments.Dental.models.DentalModifierModel;
import fragments.Dental.utils.DentalUtil;
import fragments.ESuperBill.model.CptCodeItemDataModel;
import fragments.ESuperBill.model.ESuperBillDataModel;
import fragments.ESuperBill.model.ESuperBillSettingModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import listener.inputField.InputTextWatcher;

import models.Labs.ICDDataModel;
import models.Provider;

import org.evsarix.carecinch.R;

import util.utilities.Constants;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogFragmentBase;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.appDialog.SearchUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

public class ProcedureDialogFragment extends DialogFragmentBase implements View.OnClickListener {
    private static final String KEY_SELECTED_PROCEDURE = "KEY_SELECTED_PROCEDURE";
    public static final String MOD_DUPLICATE_MSG = "A CPT can not have duplicate modifier";
    private static final String INVALID_MODIFIER = "Invalid Modifier";
    /**
     * Argument key under which newInstance stores the index of the procedure in
     * ESuperBillDataModel.cptCodeDataModelList.
     */
    private static final String KEY_POSITION = "billTypeKey";
    /**
     * Passed to the modifier search dialog as its selection cap, and also used in that dialog's
     * over-limit message.
     */
    private final int mModifierLimit = 4;

    private EditText mModifiersEt;
    private EditText etUnit;
    private EditText mChargeEt;
    private String unitType;
    private String rxUnitType;
    private EditText etDxPtn;
    private CheckBox chkSelfPay;
    private String MORE_OPTIONS = "More Options";
    private String LESS_OPTIONS = "Less Options";
    private LinearLayout llMoreOptionsPanel;
    private TextView tvMoreOptions;
    private MaterialSpinner orderingProviderSpinner;
    private CheckBox chkPrintInClaim;
    private CheckBox chkEmergencyProcedure;
    private EditText etNDC, etNDCUnit, etRX, etRxDate, etLineNote, etProcedureDesc;
    private Button btnCancel, btnSave;
    private String providerName;
    /**
     * Working copy of the modifiers being edited. It reaches the shared procedure entry only
     * through saveProcedureData.
     */
    private ArrayList<DentalModifierModel> mSelectedModifierList = new ArrayList<>();
    private DialogCodesListAdapter mDialogCodesListAdapter = null;
    /**
     * These three flags are kept in sync by checkbox listeners in initViews and are copied into
     * the procedure on save.
     */
    private boolean isSelfPayed = false;
    private boolean isEmergencyProcedure = false;
    private boolean isPrintInClaim = false;
    private String mOrderingProviderId;
    private MaterialSpinner unitSpinner, ndcUnitSpinner;
    /**
     * Index into the shared procedure list, read from the arguments in onCreate. Every read and
     * write of the shared entry uses it.
     */
    private int selectedPosition = 0;
    private CptCodeItemDataModel mSelectedProcedure;
    private int MOD_LENGTH = 2;

    public void setProcedureUpdateListener(ProcedureUpdateListener listener) {
        this.mOnProcedureUpdateListener = listener;
    }

    private ProcedureUpdateListener mOnProcedureUpdateListener;

    public static ProcedureDialogFragment newInstance(int position) {
        ProcedureDialogFragment fragmentFirst = new ProcedureDialogFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_POSITION, position);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the index stays 0, so the first procedure in the shared list is
        // edited.
        if (getArguments() != null) {
            selectedPosition = getArguments().getInt(KEY_POSITION);
        }
        if (ESuperBillDataModel.getInstance().cptCodeDataModelList != null
                && ESuperBillDataModel.getInstance().cptCodeDataModelList.size() >= selectedPosition) {
            // The dialog keeps a reference to the shared entry itself, not a copy. Assignments
            // through mSelectedProcedure, such as the Dx picks, change the shared model at once.
            mSelectedProcedure = ESuperBillDataModel.getInstance().cptCodeDataModelList.
                    get(selectedPosition);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return LayoutUtil.getLayoutInflater(getAct())
                .inflate(R.layout.dialog_esuper_bill_procedures_, null, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        mAQuery = new AQuery(getAct(), rootView);
        // The modifiers are added to this fragment's own list, so the shared entry keeps its own
        // list object until Done replaces it.
        if (ListUtil.isValidList(mSelectedProcedure.modifierList)) {
            mSelectedModifierList.addAll(mSelectedProcedure.modifierList);
        }
        initViews(rootView);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void initViews(View rootView) {
        ((AQuery) mAQuery.id(R.id.tvRefillTitle)).text(mSelectedProcedure.getTitle());
        mModifiersEt = Util.getDisableFloatingCommentInputNoFocus(mAQuery,
                "Modifier", R.id.modifiersEt, false, false, null);
        etUnit = Util.getDecimalNumberFloatingInputNoFocus(mAQuery,
                "Unit", R.id.cptChildUnit, 8, false);
        etDxPtn = Util.getFloatingLabelInputNoFocus(mAQuery,
                "Select Diagnosis", R.id.spDxPtn, 0, false);
        // With no key listener and no focus, the Dx field cannot be typed into; its only use is to
        // react to clicks that open the diagnosis dialog.
        etDxPtn.setKeyListener(null);
        etDxPtn.setFocusable(false);
        etDxPtn.setClickable(true);

        mChargeEt = Util.getDecimalNumberFloatingInputNoFocus(mAQuery,
                "Charge", R.id.et_charge, 8, false);
        Util.getDecimalFilter(mChargeEt, 8);

        // When charges must not be shown, the charge input, the fee schedule link and the self-pay
        // checkbox are hidden together.
        if (ESuperBillUtil.isNotViewCharges()) {
            goneViews(mChargeEt);
            goneView(R.id.et_charge, R.id.tvFeeSchedule, R.id.check_box_self_pay);
        }

        unitSpinner = SpinnerUtil.getCustomSpinnerForDialog(getAct(), rootView, NONE,
                R.id.spUnit, false, null);

        chkSelfPay = mAQuery.id(R.id.check_box_self_pay).getCheckBox();

        // When insurance exists, self-pay is forced off and locked. The listener below is then
        // never attached, so isSelfPayed stays false and is saved as false.
        if (ESuperBillDataModel.getInstance().isInsureExist()) {
            chkSelfPay.setChecked(false);
            chkSelfPay.setEnabled(false);
        }
        tvMoreOptions = mAQuery.id(R.id.tv_more_options).getTextView();
        llMoreOptionsPanel = ((LinearLayout) mAQuery.id(R.id.more_option_layout).getView());
        orderingProviderSpinner = SpinnerUtil.getCustomSpinnerForDialog(getAct(), rootView, "Ordering Provider",
                R.id.sp_ordering_provider, false, null);
        chkEmergencyProcedure = mAQuery.id(R.id.chk_emergency_procedure).getCheckBox();
        chkPrintInClaim = mAQuery.id(R.id.chk_print_in_claim).getCheckBox();
        etNDC = Util.getFloatingLabelInputNoFocus(mAQuery,
                "NDC", R.id.ndc_layout, 0, false);
        etNDCUnit = Util.getFloatingLabelInputNoFocus(mAQuery,
                "Unit", R.id.ndc_unit_layout, 0, false);
        ndcUnitSpinner = SpinnerUtil.getCustomSpinnerForDialog(getAct(), rootView, NONE,
                R.id.sp_ndc_value, false, null);
        etRX = Util.getFloatingLabelInputNoFocus(mAQuery, "Rx#",
                R.id.rx_layout, 0, false);
        etRxDate = Util.getDisableFloatingInputNoFocus(mAQuery,
                "Rx Date", R.id.et_rx_date, false, null, true);
        etLineNote = mAQuery.id(R.id.et_line_notes).getEditText();
        etProcedureDesc = mAQuery.id(R.id.et_non_specific_desc).getEditText();
        // setFilters replaces the whole filter array, so these two fields end up with only the
        // 80-character cap.
        etLineNote.setFilters(new InputFilter[]{new InputFilter.LengthFilter(80)});
        etProcedureDesc.setFilters(new InputFilter[]{new InputFilter.LengthFilter(80)});
        ((AQuery) mAQuery.id(R.id.btnCancel)).clicked(this);
        ((AQuery) mAQuery.id(R.id.btnSave).text("Done")).clicked(this);
        tvMoreOptions.setOnClickListener(this);
        // The Rx date field gets its click handler twice, directly and through AQuery; both paths
        // open the same date picker.
        etRxDate.setOnClickListener(mServiceDateTimeClickListener);
        ((AQuery) mAQuery.id(R.id.et_rx_date)).clicked(mServiceDateTimeClickListener);
        if (!ESuperBillDataModel.getInstance().isInsureExist()) {
            chkSelfPay.setOnCheckedChangeListener((buttonView, isChecked) -> isSelfPayed = isChecked);
        }
        chkPrintInClaim.setOnCheckedChangeListener((buttonView, isChecked) -> isPrintInClaim = isChecked);
        chkEmergencyProcedure.setOnCheckedChangeListener((buttonView, isChecked) -> isEmergencyProcedure = isChecked);
        // The provider spinner gets its adapter before populateOptionsData runs, which looks up
        // the stored provider's name from that spinner and preselects it.
        populateProviderSpinner();
        populateOptionsData();

        ((AQuery) mAQuery.id(R.id.tvFeeSchedule)).clicked(buttonView -> {
            CptCodeItemDataModel model = new CptCodeItemDataModel();
            model.cptCode = mSelectedProcedure.cptCode;
            // Asks for the fee schedule of this CPT. The callback opens the schedule screen only
            // when the response code and the data are both valid, and a charge picked there is
            // written into the charge field.
            ESuperBillUtil.getInstance().callGetFS(getAct(), NONE, mSelectedProcedure,
                    mSelectedProcedure == null, () -> {
                        if (ServiceUtil.isValidCode(DentalFeeScheduleModel.getInstance().response.code)
                                && DentalFeeScheduleModel.getInstance().isValidData()) {
                            DentalFeeScheduleFragment scheduleFragment = DentalFeeScheduleFragment.newInstance();
                            BaseActivity.replaceFragmentByTag(getAct(), scheduleFragment);
                            scheduleFragment.setDataPassListener(charges -> {
                                if (charges instanceof DentalFeeScheduleModel.FeeScheduleCharges) {
                                    DentalFeeScheduleModel.FeeScheduleCharges list = (DentalFeeScheduleModel.FeeScheduleCharges) charges;
                                    setChargeAmount(list.charge);
                                }
                            });
                        } else {
                            showToast("No Charge sheet available for provided cpt.");
                        }
                    });
        });

        if (mModifiersEt != null) {
            mModifiersEt.setOnClickListener(v -> {
                showModifierDialog();
            });
        }
        // Shows the modifiers copied in onViewCreated as soon as the view is built.
        setModifierText();
    }

    private void showModifierDialog() {
        if (ESuperBillSettingModel.getInstance().isValidModifierList()) {
            // The search dialog gets a clone of the current picks, so leaving it without
            // confirming leaves mSelectedModifierList as it was. A confirmed selection replaces
            // the whole list with clones of the chosen items.
            SearchUtil.getInstance().loadSearchDialog(
                    ProcedureDialogFragment.this,
                    ESuperBillSettingModel.getInstance().getModifierList(),
                    "Modifier",
                    DentalUtil.getClonedModifierList(mSelectedModifierList), true, mModifierLimit,
                    "Modifiers cannot be more than " + mModifierLimit,
                    selectedList -> {
                        mSelectedModifierList.clear();
                        mSelectedModifierList.addAll(DentalUtil.getClonedModifierList((ArrayList) selectedList));
                        setModifierText();
                    });
        }
    }

    /**
     * Joins modifier ids with " | " and drops the trailing separator. For example, ids 25 and 59
     * build "25 | 59 | ", which is cut at the last " | " to give "25 | 59".
     */
    private void setModifierText() {
        String modifiers = NONE;
        if (ListUtil.isValidList(mSelectedModifierList)) {
            for (DentalModifierModel model : mSelectedModifierList) {
                modifiers += model.id + " | ";
            }
        }
        modifiers = !modifiers.isEmpty() ? modifiers.substring(0, modifiers.lastIndexOf(" | ")) : modifiers;
        mModifiersEt.setText(modifiers);
    }

    @SuppressWarnings("unused")
    private ArrayList<DentalModifierModel> getSelectedModifierList() {
        if (DProDataModel.getInstance().dentalCpt != null &&
                TextUtils.isTextValid(DProDataModel.getInstance().dentalCpt.defaultModifiers)) {
            mSelectedModifierList = DentalUtil.getDefaultModifiersByKeys(DProDataModel.getInstance().dentalCpt.defaultModifiers);
            setModifierText();
            return mSelectedModifierList;
        }
        return DentalUtil.getDefaultModifiersByKeys(DProDataModel.getInstance().modifiers);
    }

    private String getModifiersValues() {
        return NONE;
    }

    /**
     * Opens the shared date picker and writes the chosen date into the Rx date field.
     */
    View.OnClickListener mServiceDateTimeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(),
                    etRxDate,
                    false, true);
        }
    };

    /**
     * Copies every stored value of the procedure into the inputs. Nothing happens when no
     * procedure was found in onCreate.
     */
    private void populateOptionsData() {
        if (mSelectedProcedure != null) {
            InputTextWatcher inputTextWatcher = new InputTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    super.afterTextChanged(s);
                    updateCharges();
                }
            };
            if (etUnit != null) {
                etUnit.setText(mSelectedProcedure.unit);
            }
            // Fills the unit and NDC unit spinners and preselects the types stored on the
            // procedure.
            populateCpUnitsSpinner(mSelectedProcedure);

            String prevDxPtn = TextUtils.getFormatText(getPxPtnIndexes(mSelectedProcedure.dxPtnList));
            etDxPtn.setText(prevDxPtn);
            etDxPtn.setOnClickListener(v -> {
                // A confirmed diagnosis selection is assigned to the procedure and to the shared
                // list entry right away. Cancel does not undo it.
                showDxPtnDialog(dxPtnList -> {
                    mSelectedProcedure.dxPtnList = dxPtnList;
                    ESuperBillDataModel.getInstance().cptCodeDataModelList.get(selectedPosition).dxPtnList = dxPtnList;
                    String prevDxPtn2 = TextUtils.getFormatText(getPxPtnIndexes(mSelectedProcedure.dxPtnList));
                    etDxPtn.setText(prevDxPtn2);

                }, mSelectedProcedure.dxPtnList);
            });
            // A stored charge of exactly "0" is treated as no charge, so the field is left without
            // an amount instead of showing zero.
            String charge = TextUtils.isValidValues(mSelectedProcedure.chargeAmount) &&
                    !mSelectedProcedure.chargeAmount.equalsIgnoreCase("0") ?
                    mSelectedProcedure.chargeAmount : NONE;
            setChargeAmount(charge);

            if (!ESuperBillDataModel.getInstance().isInsureExist()) {
                chkSelfPay.setChecked(mSelectedProcedure.isSelfPay);
            }

            etLineNote.setText(TextUtils.getFormatText(mSelectedProcedure.lineNote));
            etProcedureDesc.setText(TextUtils.getFormatText(mSelectedProcedure.nonSpecificDesc));
            // These flags are stored as strings. A box is checked only when the stored text equals
            // "true" exactly.
            chkEmergencyProcedure.setChecked(TextUtils.isValidValues(mSelectedProcedure.isEmergencyProcedure) &&
                    mSelectedProcedure.isEmergencyProcedure.equals("true"));
            chkPrintInClaim.setChecked(TextUtils.isValidValues(mSelectedProcedure.printInClaim) &&
                    mSelectedProcedure.printInClaim.equals("true"));
            etNDC.setText(TextUtils.getFormatText(mSelectedProcedure.ndc));
            etNDCUnit.setText(TextUtils.getFormatText(mSelectedProcedure.rxUnits));
            // Seeds the provider id from the procedure. The name is looked up from the spinner
            // data and written back onto the procedure before the spinner is preselected by that
            // name.
            mOrderingProviderId = mSelectedProcedure.orderingProviderId;
            providerName = ESuperBillUtil.getProviderName(orderingProviderSpinner, mOrderingProviderId);
            mSelectedProcedure.orderingProviderName = providerName;
            SpinnerUtil.setSpinnerDefaultData(orderingProviderSpinner, providerName);
            etRX.setText(TextUtils.getFormatText(mSelectedProcedure.rxNo));
            // Stored Rx dates use yyyy-MM-dd and are shown as MM/dd/yyyy. saveProcedureData
            // converts them back through getServerFormatDate.
            etRxDate.setText(DateTimeUtil.getFormattedDate("yyyy-MM-dd",
                    "MM/dd/yyyy",
                    mSelectedProcedure.rxDate));
        }
    }

    private void setChargeAmount(String charge) {
        if (mChargeEt != null) {
            mChargeEt.setText(charge);
        }
    }

    private void populateProviderSpinner() {
        if (ESuperBillSettingModel.getInstance().isValidProviders()) {
            ArrayList<SpinnerItem> data = ESuperBillUtil.getProvidersData();
            // Picking a provider updates both the id and the name, which saveProcedureData later
            // stores together.
            SpinnerUtil.setSpinnerAdapter(getAct(), orderingProviderSpinner, data, item -> {
                Provider provider = (Provider) item.dataItem;
                mOrderingProviderId = provider.id;
                providerName = provider.name;
            });
        }
    }

    private void populateCpUnitsSpinner(CptCodeItemDataModel item) {
        // Both unit spinners are set up only when the settings response carries cpUnits. The NDC
        // units are read under that same check.
        if (ESuperBillSettingModel.getInstance().response != null &&
                ESuperBillSettingModel.getInstance().response.data != null &&
                ESuperBillSettingModel.getInstance().response.data.cpUnits != null) {

            ArrayList<SpinnerItem> data = SpinnerUtil.getSpinnerData(ESuperBillSettingModel.getInstance().response.data.cpUnits);
            // The unit type comes from the spinner pick, or from the procedure's stored type when
            // one is present.
            SpinnerUtil.setSpinnerAdapter(getAct(), unitSpinner, data, item1 -> {
                ESuperBillSettingModel.Units units = (ESuperBillSettingModel.Units) item1.dataItem;
                unitType = units.value;
            });
            if (item != null && TextUtils.isValidValues(item.unitType)) {
                unitType = item.unitType;
                SpinnerUtil.setSpinnerDefaultData(unitSpinner, item.unitType);
            }
            // ndc
            ArrayList<SpinnerItem> dataNDC = SpinnerUtil.getSpinnerData(ESuperBillSettingModel.getInstance().response.data.ndcUnits);
            SpinnerUtil.setSpinnerAdapter(getAct(), ndcUnitSpinner, dataNDC, item2 -> {
                ESuperBillSettingModel.Units units1 = (ESuperBillSettingModel.Units) item2.dataItem;
                rxUnitType = units1.value;
            });
            if (item != null && TextUtils.isValidValues(item.rxUnitType)) {
                rxUnitType = item.rxUnitType;
                SpinnerUtil.setSpinnerDefaultData(ndcUnitSpinner, item.rxUnitType);
            }
        }
    }

    private void updateCharges() {
        // Charges are fetched only when the shared model reports a valid fee schedule.
        if (!ESuperBillDataModel.getInstance().hasFeeScheduleValid()) {
            return;
        }
        CptCodeItemDataModel model = new CptCodeItemDataModel();
        model.cptCode = mSelectedProcedure.cptCode;
        model.modifierList = mSelectedProcedure.modifierList;
        // Requests the fee schedule for the CPT with its current modifiers, then puts that CPT's
        // default charge into the charge field.
        ESuperBillUtil.getInstance().callGetFS(getAct(), NONE,
                model, false, () -> {
                    setChargeAmount(
                            DentalFeeScheduleModel.getInstance().getDefaultChargeValue(mSelectedProcedure.cptCode));
                });
    }

    @SuppressWarnings("unchecked")
    private void showDxPtnDialog(final OnDxPtnDialogOkClick listener, final ArrayList<ICDDataModel> selectedItem) {
        // The dialog opens only when the bill has diagnosis codes; otherwise the user is told to
        // add a diagnosis first.
        if (ESuperBillDataModel.getInstance().isValidCodes()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getAct());
            final View rootView = LayoutUtil.getLayoutInflater(getAct()).inflate(R.layout.dx_ptn_dialog, null, false);
            ListView dialogList = ((ListView) rootView.findViewById(R.id.dxPtnDialogList));
            Button btnOk = ((Button) rootView.findViewById(R.id.btnDoneDxPtmDialog));
            // The shared selection list is reset against the current picks before a fresh adapter
            // is bound. The adapter is then seeded with the same picks so getSelections starts
            // from them.
            ESuperBillDataModel.getInstance().resetDxOption(selectedItem);

            mDialogCodesListAdapter = new DialogCodesListAdapter(getAct(),
                    ESuperBillDataModel.getInstance().icdCodesSelectionList);
            dialogList.setAdapter(mDialogCodesListAdapter);
            mDialogCodesListAdapter.setPreSelected(selectedItem);
            // Tapping a row and tapping its checkbox both toggle the same selection.
            dialogList.setOnItemClickListener((parent, view, position, id) -> {
                mDialogCodesListAdapter.setSelected(position);
            });
            builder.setView(rootView);
            final Dialog billDialog = builder.create();

            DialogUtil.show(billDialog, getAct());

            // With no listener the button does nothing and the dialog stays open.
            btnOk.setOnClickListener(v -> {
                if (listener != null) {
                    ArrayList<ICDDataModel> selectedItems = mDialogCodesListAdapter.getSelections();
                    // At most four diagnoses may be linked. With five or more selected, a toast is
                    // shown and the dialog stays open so the user can deselect some.
                    if (selectedItems.size() <= 4) {
                        listener.onOkClicked(selectedItems);
                    } else {
                        ToastUtil.getInstance().showToastMsg(getAct(), "You can link up to 4 diagnosis with one CPT");
                        return;
                    }
                    billDialog.cancel();
                    billDialog.dismiss();
                }
            });

        } else {
            ToastUtil.getInstance().showToastMsg(getAct(), "Please add diagnosis first");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_more_options:
                // Toggles the extra options panel and its label. INVISIBLE hides the panel but
                // keeps its space in the layout.
                if (tvMoreOptions.getText().equals(MORE_OPTIONS)) {
                    tvMoreOptions.setText(LESS_OPTIONS);
                    llMoreOptionsPanel.setVisibility(View.VISIBLE);
                } else {
                    tvMoreOptions.setText(MORE_OPTIONS);
                    llMoreOptionsPanel.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.btnSave:
                String modifierValues = getModifiersValues();
                // Splits the modifier text on commas and stops the save when any value repeats.
                // For example, "25,59,25" gives three entries but a set of two, so the duplicate
                // message is shown.
                if (TextUtils.isTextValid(modifierValues)) {
                    String[] modifierArr = modifierValues.split(Constants.COMMA);
                    if (modifierArr.length > 1) {
                        List<String> list = Arrays.asList(modifierArr);
                        HashSet<String> set = new HashSet<>(list);
                        if (set.size() < list.size()) {
                            ToastUtil.getInstance().showToastMsg(getAct(), MOD_DUPLICATE_MSG);
                            return;
                        }
                    }
                }
                // Data is written back only when a listener is set. The dialog closes in either
                // case.
                if (mOnProcedureUpdateListener != null) {
                    saveProcedureData();
                    mOnProcedureUpdateListener.onProcedureUpdateListener(null);
                }
                popupBackDefault();
                break;

            case R.id.et_rx_date:
                DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), etRxDate,
                        false, true);
                break;

            case R.id.btnCancel:
                // Cancel writes nothing back, so only the diagnosis links set earlier through the
                // Dx dialog survive.
                if (mOnProcedureUpdateListener != null) {
                    mOnProcedureUpdateListener.onProcedureUpdateListener(null);
                }
                popupBackDefault();
                break;
        }
    }

    /**
     * Returns true when the field holds exactly one character, a length the code treats as an
     * invalid modifier. In that case it shows a toast and moves focus to the field.
     */
    private boolean isValidField(EditText editText) {
        boolean isInvalidModifier = TextUtils.getFieldText(editText).length() == 1;
        if (isInvalidModifier) {
            ToastUtil.getInstance().showToastMsg(getAct(), INVALID_MODIFIER);
            requestFocus(editText);
        }
        return isInvalidModifier;
    }

    private void saveProcedureData() {
        // An empty modifier selection leaves the stored modifier list unchanged.
        if (ListUtil.isValidList(mSelectedModifierList)) {
            ESuperBillDataModel.getInstance().cptCodeDataModelList.get(selectedPosition).modifierList = mSelectedModifierList;
        }
        ESuperBillDataModel.getInstance().cptCodeDataModelList.get(selectedPosition).unit = TextUtils.getFieldText(etUnit);
        ESuperBillDataModel.getInstance().cptCodeDataModelList.get(selectedPosition).unitType = unitType;
        // An empty charge becomes Constants.DEFAULT_CURRENCY. Otherwise the text goes through
        // formatCharge, so "150" is stored as "150.00".
        ESuperBillDataModel.getInstance().cptCodeDataModelList.get(selectedPosition).chargeAmount =
                TextUtils.getFieldText(mChargeEt).isEmpty() ? Constants.DEFAULT_CURRENCY : formatCharge(TextUtils.getFieldText(mChargeEt));

        ESuperBillDataModel.getInstance().cptCodeDataModelList.get(selectedPosition).isSelfPay = isSelfPayed;
        // The booleans are turned into text by concatenation, and populateOptionsData reads them
        // back by comparing with "true".
        ESuperBillDataModel.getInstance().cptCodeDataModelList.get(selectedPosition).isEmergencyProcedure = isEmergencyProcedure + NONE;
        ESuperBillDataModel.getInstance().cptCodeDataModelList.get(selectedPosition).printInClaim = isPrintInClaim + NONE;
        ESuperBillDataModel.getInstance().cptCodeDataModelList.get(selectedPosition).orderingProviderId = mOrderingProviderId;
        ESuperBillDataModel.getInstance().cptCodeDataModelList.get(selectedPosition).orderingProviderName = providerName;
        ESuperBillDataModel.getInstance().cptCodeDataModelList.get(selectedPosition).lineNote = TextUtils.getFieldText(etLineNote);
        ESuperBillDataModel.getInstance().cptCodeDataModelList.get(selectedPosition).nonSpecificDesc = TextUtils.getFieldText(etProcedureDesc);
        ESuperBillDataModel.getInstance().cptCodeDataModelList.get(selectedPosition).ndc = TextUtils.getFieldText(etNDC);
        ESuperBillDataModel.getInstance().cptCodeDataModelList.get(selectedPosition).rxUnits = TextUtils.getFieldText(etNDCUnit);
        ESuperBillDataModel.getInstance().cptCodeDataModelList.get(selectedPosition).rxNo = TextUtils.getFieldText(etRX);
        ESuperBillDataModel.getInstance().cptCodeDataModelList.get(selectedPosition).rxUnitType = rxUnitType;
        ESuperBillDataModel.getInstance().cptCodeDataModelList.get(selectedPosition).rxDate = TextUtils.getServerFormatDate(TextUtils.getFieldText(etRxDate));
    }

    /**
     * Appends ".00" only when there is no decimal point: "150" becomes "150.00", while "150.5" and
     * "150.50" are kept as they are.
     */
    private String formatCharge(String charge) {
        if (charge.contains(".")) {
            return charge;
        } else {
            return charge + ".00";
        }
    }

    /**
     * Joins the diagnosis index values with ", " and removes the trailing comma. For example,
     * indexes 1 and 3 build "1, 3, ", which trims to "1, 3," and then loses its last character to
     * give "1, 3".
     */
    private String getPxPtnIndexes(ArrayList<ICDDataModel> selectedItems) {
        String indexes = NONE;
        if (selectedItems != null && !selectedItems.isEmpty()) {
            for (ICDDataModel item : selectedItems) {
                indexes += item.index + ", ";
            }
        }
        return indexes.isEmpty() ? indexes : indexes.trim().substring(0, indexes.trim().length() - 1);
    }

    private interface OnDxPtnDialogOkClick {
        void onOkClicked(ArrayList<ICDDataModel> selectedItem);
    }


    /**
     * List adapter for the diagnosis checklist. The isDxPtnSelect flag on each row model drives
     * its checkbox, and mSelectedItem collects the rows picked in this dialog.
     */
    private static class DialogCodesListAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;
        /**
         * This is the shared icdCodesSelectionList itself, so toggles change the isDxPtnSelect
         * flags in the shared model.
         */
        private final ArrayList<ICDDataModel> mListData;
        private final ArrayList<ICDDataModel> mSelectedItem = new ArrayList<>();

        public DialogCodesListAdapter(Context context, ArrayList<ICDDataModel> list) {
            mInflater = LayoutUtil.getLayoutInflater(context);
            mListData = list;
        }

        @Override
        public int getCount() {
            return mListData.size();
        }

        @Override
        public ICDDataModel getItem(int position) {
            return mListData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycles row views through a holder. The checkbox listener is set again on every bind so
         * a reused row toggles its current position. The shown number is the item's position
         * field, in bold.
         */
        @Override
        public View getView(final int position, View v, ViewGroup parent) {
            DialogListViewHolder holder;
            if (v == null) {
                holder = new DialogListViewHolder();
                v = mInflater.inflate(R.layout.dialog_bill_icd_list_item, parent, false);
                holder.tvBillIcdItem =
                        v.findViewById(R.id.billIcdItemTv);
                holder.checkBoxIcdItem = v.findViewById(R.id.billIcdCheckbox);
                v.setTag(holder);
            } else {
                holder = (DialogListViewHolder) v.getTag();
            }
            ICDDataModel item = getItem(position);
            if (item != null) {
                String title = item.code + " - " + item.short_desc;
                holder.tvBillIcdItem.setText(Html.fromHtml("<b>" + item.position + ". </b>" + title));
                holder.checkBoxIcdItem.setChecked(item.isDxPtnSelect);
                holder.checkBoxIcdItem.setOnClickListener(v1 -> setSelected(position));
            }
            return v;
        }

        /**
         * Flips the row's flag, then adds the item or removes the first selected item whose code
         * matches case-insensitively. The loop breaks right after removing, so the list is not
         * iterated again once changed. Positions outside the list are ignored.
         */
        private void setSelected(int position) {
            if (ListUtil.isValidList(mListData) && mListData.size() > position) {
                mListData.get(position).isDxPtnSelect = !mListData.get(position).isDxPtnSelect;
                if (mListData.get(position).isDxPtnSelect) {
                    mSelectedItem.add(mListData.get(position));
                } else {
                    if (ListUtil.isValidList(mSelectedItem)) {
                        for (ICDDataModel item : mSelectedItem) {
                            if (TextUtils.areTwoStrEqIgnore(item.code, mListData.get(position).code)) {
                                mSelectedItem.remove(item);
                                break;
                            }
                        }
                    }
                }
                notifyDataSetChanged();
            }
        }

        private ArrayList<ICDDataModel> getSelections() {
            return mSelectedItem;
        }

        /**
         * Adds the given items without checking for duplicates. The caller passes the current
         * picks once, right after the adapter is created.
         */
        private void setPreSelected(ArrayList<ICDDataModel> list) {
            mSelectedItem.addAll(list);
        }
    }

    private static class DialogListViewHolder {
        TextView tvBillIcdItem;
        CheckBox checkBoxIcdItem;
    }
}
