/*
 * Lists the CPT code lines of a bill, each row showing the code with its title, diagnosis
 * pointers, modifiers, units and, when charges may be viewed, the charge. In normal mode a row tap
 * sends its position to the group listener and the cross icon sends the model to the cross
 * listener. In import mode each row gets a checkbox instead of the cross. Checking a code runs
 * handleCheckChange, which looks up the E&M category in the ESuperBillSettingModel singleton. If
 * another code of that category is already picked, it asks through a confirmation dialog on
 * MainActivity.sMainInstance before setting isSelected. getSelectedItems collects the isSelected
 * models afterwards.
 */
package fragments.ESuperBill.adapter;

import activities.MainActivity;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import fragments.ESuperBill.ESuperBillUtil;
import fragments.ESuperBill.model.CptCodeItemDataModel;
import fragments.ESuperBill.model.CptViewHolder;
import fragments.ESuperBill.model.EMCategory;
import fragments.ESuperBill.model.ESuperBillSettingModel;
import fragments.eRx.ImportMedicationFromDictation.interfaces.OnItemSelectListener;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;

public class CptRecyclerAdapter extends RecyclerView.Adapter<CptViewHolder> {
    private final ArrayList<CptCodeItemDataModel> mDataList;
    private final boolean mIsBillReadOnly;
    private final boolean mIsImport;

    /**
     * Receives the adapter position when a row is tapped outside import mode.
     */
    private OnItemSelectListener mOnItemClickListener;
    /**
     * Receives the row's model when its cross icon is tapped.
     */
    private OnItemSelectListener mCrossListener;

    public void setOnGroupClickListener(OnItemSelectListener onGroupClickListener) {
        mOnItemClickListener = onGroupClickListener;
    }

    public void setCrossListener(OnItemSelectListener crossListener) {
        mCrossListener = crossListener;
    }

    public CptRecyclerAdapter(ArrayList<CptCodeItemDataModel> cptCodeList,
                              boolean isReadMode, boolean isImport) {
        mIsBillReadOnly = isReadMode;
        mIsImport = isImport;
        mDataList = cptCodeList;
    }

    /**
     * Returns null instead of indexing when the list is invalid.
     */
    public CptCodeItemDataModel getGroup(int groupPosition) {
        if (ListUtil.isValidList(mDataList)) {
            return mDataList.get(groupPosition);
        }
        return null;
    }

    /**
     * Turns a missing or invalid value into the "..." placeholder that the labels and the charge
     * check compare against.
     */
    private String getItemString(String mod) {
        if (!TextUtils.isValidValues(mod)) {
            return "...";
        }
        return mod;
    }

    @Override
    public int getItemCount() {
        if (ListUtil.isValidList(mDataList)) {
            return mDataList.size();
        }
        return -1;
    }

    @NonNull
    @Override
    public CptViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.bill_cpt_group_item, parent, false);
        return new CptViewHolder(view, mIsBillReadOnly);
    }

    @Override
    public void onBindViewHolder(@NonNull CptViewHolder cptViewHolder, int position) {
        ListItemUtil.showViews(cptViewHolder.llGroupTopView);
        CptCodeItemDataModel model = mDataList.get(position);
        // Each bind stores the row's current position on the model, so groupPos follows the latest
        // binding.
        model.groupPos = position;
        cptViewHolder.tvTitle.setText(getCodeAndDesc(model));

        String dxPtnStr = getItemString(ESuperBillUtil.getPxPtnIndexes(model.dxPtnList));
        String modStr = getItemString(model.getModifiers());

        // The count and the unit type each get a default when empty. For example, unit "2" with no
        // type shows "Unit: 2 UN", and both empty show "Unit: 1 UN".
        String unit = TextUtils.getFormatText(model.unit);
        if (unit.isEmpty()) {
            unit = "1";
        }
        String unitType = TextUtils.getFormatText(model.unitType);
        if (unitType.isEmpty()) {
            unitType = "UN";
        }

        unit = unit + Util.SPACE + unitType;

        if (!ESuperBillUtil.isNotViewCharges()) {

            // The "..." placeholder from getItemString marks a missing charge, which is then shown
            // as Constants.DEFAULT_CURRENCY instead of being passed to the formatter.
            String amount = getItemString(model.chargeAmount);
            if (TextUtils.areTwoStrEqIgnore(amount, "...")) {
                amount = Constants.DEFAULT_CURRENCY;
            } else {
                amount = ESuperBillUtil.getFormatCharge(amount);
            }
            cptViewHolder.tvGroupCharge.setText("$" + amount);
            ListItemUtil.showViews(cptViewHolder.tvGroupCharge);
        } else {
            ListItemUtil.goneViews(cptViewHolder.tvGroupCharge);
        }

        cptViewHolder.tvGroupDxPtn.setText("Dx: " + dxPtnStr);
        cptViewHolder.tvGroupMod.setText("Mod: " + modStr);
        cptViewHolder.tvGroupUnit.setText("Unit: " + unit);


        cptViewHolder.imgVCrossGroup.setOnClickListener(v -> {

            if (mCrossListener != null) {
                mCrossListener.onItemSelected(model);
            }
        });

        // In import mode a tap on the row body toggles the checkbox by hand. Only a change to
        // checked runs the E&M category check. A change to unchecked clears isSelected directly.
        cptViewHolder.itemView.setOnClickListener(v -> {
            if (mIsImport) {

                cptViewHolder.chkSelected.setChecked(!cptViewHolder.chkSelected.isChecked());

                if (cptViewHolder.chkSelected.isChecked()) {
                    handleCheckChange(cptViewHolder.chkSelected, model);
                } else {
                    model.isSelected = false;
                }

            } else {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemSelected(position);
                }
            }
        });

        // Import mode swaps the cross icon for the checkbox and restores its checked state from
        // isSelected, because holders are reused between rows.
        if (mIsImport) {
            ListItemUtil.goneViews(cptViewHolder.imgVCrossGroup);
            ListItemUtil.showViews(cptViewHolder.chkSelected);

            cptViewHolder.chkSelected.setChecked(model.isSelected);
            // Android has already toggled the box when this runs, so isChecked is the new state.
            cptViewHolder.chkSelected.setOnClickListener(v -> {
                CheckBox box = (CheckBox) v;
                if (box.isChecked()) {
                    handleCheckChange(cptViewHolder.chkSelected, model);
                } else {
                    model.isSelected = false;
                }
            });
        }

    }

    private void setCptSelection(CptCodeItemDataModel cptData) {
        cptData.isSelected = true;
    }

    /**
     * Codes outside any E&M category are selected at once. For a categorised code, a code of the
     * same category already checked in this import list is looked for first. Finding one leads to
     * a dialog that can also uncheck that code. Otherwise ESuperBillUtil.getSelectCptFromSameEM is
     * asked for a code of that category picked elsewhere. Finding one leads to a dialog that only
     * adds the new code. If neither is found, the code is selected without asking.
     */
    private void handleCheckChange(CheckBox checkBox, CptCodeItemDataModel cptData) {

        EMCategory existingEMCategory = ESuperBillSettingModel.getInstance().getSameEnMCode(cptData);
        if (existingEMCategory != null) {

            String alreadySelectCptFromImportList =
                    ESuperBillUtil.getSelectCptOfSameEMfromImport(mDataList, existingEMCategory);
            if (!TextUtils.isTextValid(alreadySelectCptFromImportList)) {

                String selectedCpt = ESuperBillUtil.getSelectCptFromSameEM(existingEMCategory);
                if (!TextUtils.isTextValid(selectedCpt)) {
                    setCptSelection(cptData);
                } else {
                    invokeConfirmation(checkBox, cptData, existingEMCategory, false, selectedCpt);
                }
            } else {
                invokeConfirmation(checkBox, cptData, existingEMCategory, true, alreadySelectCptFromImportList);
            }

        } else {
            setCptSelection(cptData);
        }
    }

    /**
     * While the dialog is open the checkbox stays checked but isSelected is not yet set. Accepting
     * sets it, and declining unchecks the box.
     */
    private void invokeConfirmation(CheckBox checkBox, CptCodeItemDataModel cptData,
                                    EMCategory sameEnMCode, boolean isSameCatInImport,
                                    String alreadySelectCpt) {
        // Reads, for example, "99213 is already selected from E&M Codes Category range …!"
        // followed by the question naming the new code.
        DialogUtil.showConformationDialog(MainActivity.sMainInstance,
                DialogUtil.CONFIRM, alreadySelectCpt +
                        " is already selected from E&M Codes Category range " +
                        TextUtils.getValidText(sameEnMCode.codeRange) +
                        "!\nAre you sure you want to select " + cptData.cptCode +
                        " from same E&M Codes category?", which -> {
                    if (DialogUtil.isAccept(which)) {
                        setCptSelection(cptData);

                        if (isSameCatInImport) {
                            // Posting to a new Handler on the current thread's looper makes the
                            // uncheck and the full redraw run after this dialog callback has
                            // returned.
                            new Handler().post(() -> {
                                unSelectCpt(alreadySelectCpt);
                                notifyDataSetChanged();
                            });
                        }
                    } else {
                        checkBox.setChecked(false);
                    }
                });
    }

    /**
     * Matches against cptModel.cptCode and stops at the first hit, so only one entry is cleared.
     * It does nothing for an empty list or an invalid code.
     */
    private void unSelectCpt(String code) {

        if (!ListUtil.isValidList(mDataList) || !TextUtils.isTextValid(code))
            return;

        for (CptCodeItemDataModel cptData : mDataList) {

            if (cptData != null && TextUtils.areTwoStrEqIgnore(code, cptData.cptModel.cptCode)) {
                cptData.isSelected = false;
                return;
            }
        }
    }

    /**
     * Collects the rows whose isSelected flag is set, in list order, or returns an empty list when
     * the data list is invalid.
     */
    public ArrayList<CptCodeItemDataModel> getSelectedItems() {

        ArrayList<CptCodeItemDataModel> selectedCptCodes = new ArrayList<>();
        if (ListUtil.isValidList(mDataList)) {

            for (CptCodeItemDataModel model : mDataList) {
                if (model.isSelected) {
                    selectedCptCodes.add(model);
                }
            }
        }

        return selectedCptCodes;
    }

    /**
     * Uses the title when valid, otherwise the description, otherwise shortDesc. For example, code
     * "99213" with no title and description "Office visit" gives "99213 - Office visit".
     */
    private String getCodeAndDesc(CptCodeItemDataModel groupModel) {

        String titleStr = TextUtils.getValidText(groupModel.cptCode) + " - " +
                (TextUtils.isTextValid(groupModel.title) ? TextUtils.getValidText(groupModel.title) :
                        (TextUtils.getValidText(TextUtils.isTextValid(groupModel.description)
                                ? groupModel.description : groupModel.shortDesc)));

        return titleStr;
    }
}
