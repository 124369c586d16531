/*
 * Lets the user edit one E/M code's modifiers, unit and unit type in a dialog, then writes those
 * edits back onto that code. The code arrives through the fragment arguments and is read in
 * onCreate, and initViews fills the views from it. Modifier picks are held in
 * mSelectedModifierList and the spinner pick in unitType until Done. On Done, saveProcedureData
 * copies them onto the code, and the listener is then called once with null and cleared. Cancel
 * calls the listener the same way without saving.
 */
package fragments.ESuperBill;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.androidquery.AQuery;

import fragments.Dental.models.DentalModifierModel;
import fragments.Dental.utils.DentalUtil;
import fragments.ESuperBill.model.EMCode;
import fragments.ESuperBill.model.ESuperBillSettingModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.evsarix.carecinch.R;

import util.utilities.Constants;
import util.utilities.DialogFragmentBase;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.appDialog.SearchUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerUtil;

public class EnmProcedureDialogFragment extends DialogFragmentBase implements View.OnClickListener {

    /**
     * Shown when the modifier text, split on commas, holds the same entry twice.
     */
    public static final String MOD_DUPLICATE_MSG = "A CPT can not have duplicate modifier";
    private static final String INVALID_MODIFIER = "Invalid Modifier";
    private MaterialSpinner unitSpinner;
    /**
     * Latest unit type value, set by the spinner listener or preloaded from the code's own
     * unit_type.
     */
    private String unitType;
    private EditText etUnit;
    private EditText mModifiersEt;
    /**
     * Working modifier selection; the code's own modifierList is only replaced from it in
     * saveProcedureData.
     */
    private ArrayList<DentalModifierModel> mSelectedModifierList = new ArrayList<>();
    private EMCode mSelectedEmCode;
    private ProcedureUpdateListener mOnProcedureUpdateListener;

    public void setProcedureUpdateListener(ProcedureUpdateListener listener) {
        mOnProcedureUpdateListener = listener;
    }

    /**
     * The code travels under "indexKey" in the arguments and is read back under the same key in
     * onCreate.
     */
    public static EnmProcedureDialogFragment newInstance(EMCode emCode) {
        EnmProcedureDialogFragment dialog = new EnmProcedureDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("indexKey", emCode);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isValidArgs()) {
            mSelectedEmCode = (EMCode) getSerialize("indexKey");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's own root parameters are not applied against a
        // container.
        return LayoutUtil.getLayoutInflater(getAct()).inflate(R.layout.dialog_enm_procedure_, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        initViews(view);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void initViews(View rootView) {
        // Needs mSelectedEmCode from onCreate, so the fragment must be built through newInstance.
        mAQuery.id(R.id.tvRefillTitle).text(mSelectedEmCode.toString());
        // The modifier field takes no typing; tapping it opens the search dialog set up below.
        mModifiersEt = Util.getDisableFloatingCommentInputNoFocus(mAQuery, "Modifier", R.id.modifiersEt, false, false, null);
        etUnit = Util.getDecimalNumberFloatingInputNoFocus(mAQuery, "Unit", R.id.cptChildUnit, 8, false);
        unitSpinner = SpinnerUtil.getCustomSpinnerForDialog(getAct(), rootView, "Unit Type", R.id.spUnit, false, null);
        mAQuery.id(R.id.btnCancel).clicked(this);
        mAQuery.id(R.id.btnSave).text("Done").clicked(this);
        if (mModifiersEt != null) {
            mModifiersEt.setOnClickListener(view1 -> showModifierDialog());
        }

        mSelectedModifierList.clear();
        // Seeds the working selection from the code's current modifiers, so the dialog opens
        // showing them.
        mSelectedModifierList.addAll(DentalUtil.getClonedModifierList(mSelectedEmCode.modifierList));
        setModifierText();
        populateCpUnitsSpinner();
    }


    /**
     * Does nothing unless the settings hold a valid modifier list. The settings list supplies the
     * options and the current selection is passed in with the cap of 4 and its message. The result
     * replaces the whole working selection, not just part of it.
     */
    private void showModifierDialog() {
        if (ESuperBillSettingModel.getInstance().isValidModifierList()) {
            SearchUtil.getInstance().loadSearchDialog(
                    this, ESuperBillSettingModel.getInstance().getModifierList(),
                    "Modifier", DentalUtil.getClonedModifierList(mSelectedModifierList),
                    true, 4, "Modifiers cannot be more than 4", objects -> {
                        mSelectedModifierList.clear();
                        mSelectedModifierList.addAll(DentalUtil.getClonedModifierList((ArrayList) objects));
                        setModifierText();
                    }
            );
        }
    }

    /**
     * Each id is appended followed by " | ", then the text is cut at the last " | ". For ids 25
     * and 59 this adds "25 | 59 | " to the starting text and leaves "25 | 59" after it.
     */
    private void setModifierText() {
        String modifierTxt = NONE;
        if (ListUtil.isValidList(mSelectedModifierList)) {
            for (DentalModifierModel modifierModel : mSelectedModifierList) {
                modifierTxt = modifierTxt + modifierModel.id + " | ";
            }
        }
        mModifiersEt.setText(!modifierTxt.isEmpty() ?
                                    modifierTxt.substring(0, modifierTxt.lastIndexOf(" | ")) : modifierTxt);
    }

    private String getModifiersValues() {
        return NONE;
    }

    /**
     * Fills the spinner only when the settings data and its cpUnits are present; otherwise
     * unitType stays as it was.
     */
    private void populateCpUnitsSpinner() {
        if (ESuperBillSettingModel.getInstance().isValidData() &&
                ESuperBillSettingModel.getInstance().response.data.cpUnits != null) {
            List<SpinnerItem> list = SpinnerUtil.getSpinnerData(ESuperBillSettingModel.getInstance().response.data.cpUnits);
            SpinnerUtil.setSpinnerAdapter(getAct(), unitSpinner, (ArrayList<SpinnerItem>) list, item -> {
                unitType = ((ESuperBillSettingModel.Units) item.dataItem).value;
            });

            // Preselects the code's saved unit type and stores it in unitType, so Done keeps it
            // even if the spinner is never touched.
            if (mSelectedEmCode != null && TextUtils.isValidValues(mSelectedEmCode.unit_type)) {
                unitType = mSelectedEmCode.unit_type;
                SpinnerUtil.setSpinnerDefaultData(unitSpinner, mSelectedEmCode.unit_type);
            }
        }
    }


    @SuppressWarnings("ConstantConditions")
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.btnCancel) {
            if (mOnProcedureUpdateListener != null) {
                // Null tells the listener nothing was built. Clearing the reference stops it from
                // firing again.
                mOnProcedureUpdateListener.onProcedureUpdateListener(null);
                mOnProcedureUpdateListener = null;
            }
            popupBackDefault();
        } else if (viewId == R.id.btnSave) {
            String modifiersValues = getModifiersValues();
            if (TextUtils.isTextValid(modifiersValues)) {
                // Values split on commas; with two or more entries, a set smaller than the list
                // means a repeat. For example, "25,25" gives a set of 1 against a list of 2, so
                // the toast shows and the dialog stays open.
                String[] modifierArray = modifiersValues.split(Constants.COMMA);
                if (modifierArray.length > 1) {
                    List<String> listString = Arrays.asList(modifierArray);
                    if (new HashSet<>(listString).size() < listString.size()) {
                        ToastUtil.getInstance().showToastMsg(getAct(), MOD_DUPLICATE_MSG);
                        return;
                    }
                }
            }

            // The save runs only when a listener is registered; without one the dialog closes with
            // the code unchanged.
            if (mOnProcedureUpdateListener != null) {
                saveProcedureData();
                mOnProcedureUpdateListener.onProcedureUpdateListener(null);
                mOnProcedureUpdateListener = null;
            }
            popupBackDefault();
        }
    }

    private void saveProcedureData() {
        // An empty selection leaves the code's existing modifierList and modifier untouched.
        if (ListUtil.isValidList(mSelectedModifierList)) {
            mSelectedEmCode.modifierList = mSelectedModifierList;
            // modifier is rebuilt from the "id" key of each selected modifier, so it stays in step
            // with modifierList.
            mSelectedEmCode.modifier = ListUtil.getListByKey(mSelectedModifierList, "id");
        }
        // The unit is stored as the field's raw text and unit_type as unitType, which may be unset
        // if no type was ever chosen.
        mSelectedEmCode.unit = TextUtils.getFieldText(etUnit);
        mSelectedEmCode.unit_type = unitType;
    }


}
