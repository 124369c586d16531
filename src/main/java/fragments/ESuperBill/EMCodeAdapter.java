/*
 * Binds a list of E&M codes to checkbox rows and turns each tick or untick into a listener
 * callback. Unticking asks for confirmation and then hands the code to the code-selection
 * listener. Ticking hands it to the add-procedure listener, but first checks a billing or
 * encounter singleton for another code already picked from the same category range. In
 * single-selection mode, ticking one row clears the others in the shared list. Every change to the
 * selection flags is followed by a full notifyDataSetChanged, so rows rebind from the EMCode
 * objects, which hold the state.
 */
package fragments.ESuperBill;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.ESuperBill.model.CptCodeItemDataModel;
import fragments.ESuperBill.model.EMCategory;
import fragments.ESuperBill.model.EMCode;
import fragments.ESuperBill.model.ESuperBillDataModel;
import fragments.encounter.models.AddEnmDataModel;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import listener.OnPassDataListener;

import org.evsarix.carecinch.R;

import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;

public class EMCodeAdapter extends RecyclerViewAdapter {
  private static class EnMItemView extends RecyclerView.ViewHolder {
    CheckBox chkEMCode;

    public EnMItemView(View view) {
      super(view);
      chkEMCode = view.findViewById(R.id.check_em_code);
    }
  }

  /**
   * Returned by getOtherChecked when no other code is selected.
   */
  private final String NONE = "";
  private final ArrayList<EMCode> data;
  private final LayoutInflater mLayoutInflater;
  private final FragmentActivity mContext;
  /**
   * Gates multi-selection (see isMultiSelected); it takes effect only together with the category's
   * range.
   */
  private final boolean mForEnc;
  /**
   * Picks which singleton, billing or encounter, is searched for a code already chosen in the same
   * range.
   */
  private final boolean mForBill;
  private final EMCategory mEmCategory;
  /**
   * When true, each bound checkbox is disabled, so rows can't be toggled.
   */
  private boolean showCheck;

  private OnPassDataListener mAddProcedureListener;
  private OnPassDataListener mCodeSelectionListener;

  public EMCodeAdapter(FragmentActivity mContext, ArrayList<EMCode> dataList, EMCategory mEmCategory, boolean mForEnc, boolean mForBill) {
    super(dataList);
    this.mLayoutInflater = LayoutUtil.getLayoutInflater(mContext);
    this.data = dataList;
    this.mContext = mContext;
    this.mForEnc = mForEnc;
    this.mForBill = mForBill;
    this.mEmCategory = mEmCategory;
  }

  public void setShowCheck(boolean showCheck) {
    this.showCheck = showCheck;
  }

  public void setAddProcedureListener(OnPassDataListener mAddProcedureListener) {
    this.mAddProcedureListener = mAddProcedureListener;
  }

  public void setCodeSelectionListener(OnPassDataListener mCodeSelectionListener) {
    this.mCodeSelectionListener = mCodeSelectionListener;
  }

  @Override
  public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
    View view = mLayoutInflater.inflate(R.layout.em_code_item, parent, false);
    return new EnMItemView(view);
  }

  @Override
  public void onBindData(RecyclerView.ViewHolder holder, Object object) {
    EnMItemView enMItemView = (EnMItemView) holder;
    EMCode emCode = (EMCode) object;
    if (TextUtils.isTextValid(emCode.cptCode)) enMItemView.chkEMCode.setText(emCode.toString());
    // The old listener is removed before setChecked, so restoring a recycled row's state doesn't
    // run selection logic for the wrong item.
    enMItemView.chkEMCode.setOnCheckedChangeListener(null);

    enMItemView.chkEMCode.setChecked(emCode.isSelected);
    if (showCheck) enMItemView.chkEMCode.setEnabled(false);

    // A CheckBox toggles and fires its checked listener before the click listener, so isSelected
    // here already holds the new state: false means the user just unticked it.
    enMItemView.chkEMCode.setOnClickListener(v -> {
      if (mContext != null && !emCode.isSelected) {
        DialogUtil.showConformationDialog(mContext, DialogUtil.CONFIRM, "Are you sure you want to remove this cpt code?", response -> {
          if (DialogUtil.isAccept(response)) {
            if (mCodeSelectionListener != null) mCodeSelectionListener.setSelectedData(emCode);
          } else {
            // Declining puts the tick back, and the refresh makes the row show it again.
            emCode.isSelected = true;
            notifyDataSetChanged();
          }
        });
      } else {
        if (isMultiSelected()) {
          invokeCodeSelection(emCode);
        } else {
          // Single-selection path: code is another code already chosen within
          // mEmCategory.subCodes, if there is one.
          String code;
          if (mForBill)
            code = ESuperBillDataModel.getInstance().containAnyCpt(mEmCategory.subCodes, emCode.cptCode);
          else
            code = AddEnmDataModel.getInstance().containAnyCpt(mEmCategory.subCodes, emCode.cptCode);

          if (TextUtils.isTextValid(code)) {
            String msg = code + " is already selected from E&M Codes category range " + TextUtils.removeDash(mEmCategory.subCodes) + " Are you sure you want to select " + emCode.cptCode + " from same E&M Codes category?";
            String finalCode = code;
            DialogUtil.showConformationDialog(mContext, DialogUtil.CONFIRM, msg, res -> {
              if (DialogUtil.isAccept(res)) {
                invokeCodeSelection(emCode);
              } else {
                // Declining restores the earlier choice: only the row matching finalCode stays
                // selected, which undoes the clearing done by the checked listener.
                emCode.isSelected = false;
                for (EMCode emC : data)
                  emC.isSelected = TextUtils.areTwoStrEqIgnore(emC.cptCode, finalCode);
              }
              notifyDataSetChanged();
            });
          } else {
            invokeCodeSelection(emCode);
          }
        }
      }
    });

    // Runs on every toggle, including setChecked calls from code once it is attached, and keeps
    // the model flag in step with the view.
    enMItemView.chkEMCode.setOnCheckedChangeListener((buttonView, isChecked) -> {
      emCode.isSelected = isChecked;

      if (isMultiSelected()) return;

      // single selection: checking one code unchecks the others
      if (isChecked) checkUnCheckEMCodes(emCode, false);
    });
  }

  /**
   * Scans the whole list and returns the last selected code that differs from code, or NONE when
   * there is none.
   */
  private String getOtherChecked(String code) {
    AtomicReference<String> atom = new AtomicReference<>(NONE);
    data.forEach(emCode -> {
      if (!TextUtils.areTwoStringEqual(emCode.cptCode, code) && emCode.isSelected)
        atom.set(emCode.cptCode);
    });
    return atom.get();
  }

  public void setSelectedDate(String date) {

  }

  @Override
  public EMCode getItem(int position) {
    return data != null ? data.get(position) : null;
  }

  @Override
  public long getItemId(int position) {
    // Row ids are positions, so an item's id changes if the list is reordered.
    return position;
  }

  private boolean isMultiSelected() {
    // Multi-selection holds only in encounter mode when there is no category or its range has no
    // dash. For example, the range "99201-99205" gives single selection, and a null range becomes
    // the string "null", which has no dash.
    return mForEnc && (mEmCategory == null || !("" + mEmCategory.codeRange).contains("-"));
  }

  private void invokeCodeSelection(EMCode dto) {
    if (mAddProcedureListener != null) mAddProcedureListener.setSelectedData(dto);
  }

  /**
   * Rebuilds the billing singleton's CPT list. It drops null entries and entries whose code occurs
   * as text in emCode.categoryRange, but it keeps emCode's own code. Example with range
   * "99211-99215" and code 99213: 99213 stays and 99211 is dropped, while 99212 stays because a
   * substring test only matches text present in the range.
   */
  public void removeProcedureFromSameCategory(EMCode emCode) {
    ArrayList<CptCodeItemDataModel> cptItemList = new ArrayList<>();
    for (CptCodeItemDataModel cptDataModel : ESuperBillDataModel.getInstance().cptCodeDataModelList) {
      if (cptDataModel != null && cptDataModel.cptCode != null) {
        if (!TextUtils.areTwoStrEqIgnore(emCode.cptCode, cptDataModel.cptCode) && !emCode.categoryRange.contains(cptDataModel.cptCode)) {
          cptItemList.add(cptDataModel);
        } else if (TextUtils.areTwoStrEqIgnore(emCode.cptCode, cptDataModel.cptCode)) {
          cptItemList.add(cptDataModel);
        }
      }
    }
    // The old list is emptied before the field is replaced, so anything else holding that list
    // object sees it empty.
    ESuperBillDataModel.getInstance().cptCodeDataModelList.clear();
    ESuperBillDataModel.getInstance().cptCodeDataModelList = cptItemList;
  }

  /**
   * With isToUnCheckAll, every entry is cleared. Otherwise only entries whose code equals code's,
   * ignoring case, stay selected, and a null code clears them all.
   */
  private void checkUnCheckEMCodes(EMCode code, boolean isToUnCheckAll) {
    for (int i = 0, count = data.size(); i < count; i++) {
      EMCode enC = data.get(i);
      if (enC != null) {
        if (isToUnCheckAll) enC.isSelected = false;
        else
          enC.isSelected = code != null && TextUtils.areTwoStrEqIgnore(code.cptCode, enC.cptCode);
        data.set(i, enC);
      }
    }
    notifyDataSetChanged();
  }

  /**
   * Clears only the matching entries and leaves the others as they are; the refresh runs even when
   * the list is empty.
   */
  public void unCheckSpecificEMCode(EMCode code) {
    if (ListUtil.isValidList(data)) {
      for (int i = 0, count = data.size(); i < count; i++) {
        EMCode enC = data.get(i);
        if (enC != null) {
          if (code != null && TextUtils.areTwoStrEqIgnore(code.cptCode, enC.cptCode)) {
            enC.isSelected = false;
          }
          data.set(i, enC);
        }
      }
    }
    notifyDataSetChanged();
  }

  /**
   * Marks as selected every list entry whose code matches any code in list; it never deselects.
   * Returns the argument itself, or a new empty list when the argument isn't valid, in which case
   * nothing is refreshed.
   */
  public ArrayList<EMCode> selectCptCodesAndReturnObj(ArrayList<EMCode> list) {
    if (!ListUtil.isValidList(list)) return new ArrayList<>();
    for (EMCode cpt : list)
      if (ListUtil.isValidList(data))
        for (int i = 0, count = data.size(); i < count; i++) {
          EMCode enC = data.get(i);
          if (enC != null) {
            if (TextUtils.areTwoStrEqIgnore(cpt.cptCode, enC.cptCode)) {
              enC.isSelected = true;
              data.set(i, enC);
            }
          }
        }
    notifyDataSetChanged();
    return list;
  }
}
