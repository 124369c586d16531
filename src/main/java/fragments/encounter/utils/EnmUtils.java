/*
 * Drives an E&M code picker: an autocomplete of categories from EncEnmSettingModel feeds a
 * two-column grid of codes shown through an EMCodeAdapter. Picking a category stores it in
 * AddEnmDataModel, refills the shared codes list from its enmCodes and rebuilds the adapter,
 * flagging codes whose cptCode already appears in AddEnmDataModel.codes. initEnmAutoComplete must
 * run before setCodeAdapter, resetEMCode or a category pick, because it binds the AQuery, the grid
 * view and the listeners they use. A category whose codeRange has no hyphen is treated as one code
 * and handed to the add-procedure listener after a 400 ms delay.
 */
package fragments.encounter.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.AutoCompleteTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.ESuperBill.EMCodeAdapter;
import fragments.ESuperBill.model.EMCategory;
import fragments.ESuperBill.model.EMCode;
import fragments.ESuperBill.model.EncEnmSettingModel;
import fragments.encounter.models.AddEnmDataModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import listener.OnPassDataListener;

import org.evsarix.carecinch.R;

import util.utilities.ColorUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerUtil;

public class EnmUtils {

    public static final String KEY_PROVIDER = "provider";
    private static final String NONE = "";
    private static EnmUtils _instance;

    @Nullable
    private EMCodeAdapter mEMCodeAdapter;
    @Nullable
    private static OnPassDataListener mAddProcedureListener;
    private static OnPassDataListener mCodeSelectionListener;
    @NonNull
    private final ArrayList<EMCode> codes = new ArrayList<>();
    private RecyclerView mEMCodeGridView;
    private AutoCompleteTextView mEMCodeAutoComp;
    private AQuery mAQuery;

    private EnmUtils() {
    }

    public static EnmUtils getInstance() {
        if (_instance == null) {
            _instance = new EnmUtils();
        }
        return _instance;
    }

    /**
     * Hides the grid until setEMCodeAdapter finds items, then builds the adapter once immediately
     * so the grid exists even before any category is picked.
     */
    public void initEnmAutoComplete(@NonNull final AQuery aQuery, final FragmentActivity activity, @Nullable OnPassDataListener addProcedureListener, OnPassDataListener mCodeSelectionListener) {
        mAQuery = aQuery;
        this.mAddProcedureListener = addProcedureListener;
        this.mCodeSelectionListener = mCodeSelectionListener;

        mEMCodeAutoComp = AutoCompleteUtil.getFloatingAutoCompleteTv(aQuery, R.id.ac_em_code, NONE, false);
        mEMCodeAutoComp.setHintTextColor(ColorUtil.getSumColor(activity));
        mEMCodeAutoComp.setHint("Select E&M code");

        mEMCodeGridView = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.enm_recycler_view);
        aQuery.id(R.id.enm_recycler_view).gone();
        // The autocomplete only gets items when the settings model exists and reports valid data;
        // otherwise it stays empty but the grid is still built below.
        if (EncEnmSettingModel.getInstance() != null) {  // Only if data is valid we will set Adapter
            if (EncEnmSettingModel.getInstance().isValidData()) {
                AutoCompleteUtil.setWithLocalData(activity, mEMCodeAutoComp, SpinnerUtil.getSpinnerData(EncEnmSettingModel.getInstance().getResponse().getData()), NONE, obj -> {
                    SpinnerItem v = (SpinnerItem) obj;
                    AddEnmDataModel.getInstance().emCategory = (EMCategory) v.dataItem;
                    setENMSelectText(mEMCodeAutoComp, AddEnmDataModel.getInstance().emCategory);
                    if (isValidemCat()) {
                        codes.clear();
                        // Copies the picked category's codes into the shared list, so a later pick
                        // replaces rather than appends.
                        codes.addAll(AddEnmDataModel.getInstance().emCategory.enmCodes);
                        setCodeAdapter(activity);
                    }
                });
            }
        }
        Util.setListViewEmptyViewText(mAQuery, NONE);
        // Uses codes as they stand: empty on first use, or the last category's codes unless
        // clearCodes ran.
        setCodeAdapter(activity);
    }

    private String getENMSelectText() {
        return "Please select Encounter Type Code";
    }

    /**
     * Sets Header Text for AutoComplete
     *
     * @param textView   Text view
     * @param enmCodeStr Selected E&M category
     */
    public static void setENMSelectText(@Nullable AutoCompleteTextView textView, @Nullable EMCategory enmCodeStr) {
        // Returns before storing the category, so a null view leaves AddEnmDataModel unchanged.
        if (textView == null) {
            return;
        }
        AddEnmDataModel.getInstance().emCategory = enmCodeStr;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            textView.setText(NONE);
            textView.setHint(enmCodeStr != null ? enmCodeStr.toString() : "Select E&M code");
            // E.g. a codeRange of "99212" builds an EMCode for the listener, while "99211-99215"
            // only updates the hint.
            if (enmCodeStr != null && !enmCodeStr.codeRange.contains("-")) {   //This is just a code not code range
                EMCode emCode = new EMCode();
                emCode.cptCode = enmCodeStr.codeRange;
                emCode.description = enmCodeStr.description;
                emCode.title = enmCodeStr.description;
                if (mAddProcedureListener != null) {
                    mAddProcedureListener.setSelectedData(emCode);
                }

            }
        }, 400);
    }


    public void setCodeAdapter(FragmentActivity activity) {
        setEMCodeAdapter(activity, mAddProcedureListener, mCodeSelectionListener);
    }

    /**
     * Clears the stored category, hides the grid and, through setENMSelectText, resets the hint to
     * "Select E&M code".
     */
    private void resetEMCode(AutoCompleteTextView autoCompleteTextView) {
        AddEnmDataModel.getInstance().emCategory = null;
        mAQuery.id(R.id.enm_recycler_view).gone();
        setENMSelectText(autoCompleteTextView, AddEnmDataModel.getInstance().emCategory);
    }


    private boolean isValidemCat() {
        return AddEnmDataModel.getInstance().emCategory != null;
    }

    /**
     * First clears every isSelected flag, then sets it on each code whose cptCode matches an entry
     * of AddEnmDataModel.codes; e.g. grid 99212 and 99213 with 99213 already chosen flags only
     * 99213.
     */
    private void setEMCodeAdapter(FragmentActivity activity, @Nullable OnPassDataListener mAddProcedureListener, final OnPassDataListener mCodeSelectionListener) {
        @NonNull final ArrayList<EMCode> them = this.codes;
        if (ListUtil.isValidList(them)) {
            for (EMCode code : them) {
                code.isSelected = false;
                them.set(them.indexOf(code), code);
            }
        }
        if (ListUtil.isValidList(them) && ListUtil.isValidArrayList(AddEnmDataModel.getInstance().codes)) {
            for (EMCode aCode : AddEnmDataModel.getInstance().codes) {
                for (EMCode code : them) {
                    if (aCode != null && code != null) {
                        if (TextUtils.areTwoStrEqIgnore(aCode.cptCode, code.cptCode)) {
                            code.isSelected = true;
                        }
                    }
                }
            }
        }
        // With a null activity no new adapter is made, so the previous one is reattached.
        if (activity != null) {
            mEMCodeAdapter = new EMCodeAdapter(activity, them, AddEnmDataModel.getInstance().emCategory, true, false);
            mEMCodeAdapter.setAddProcedureListener(mAddProcedureListener);
            mEMCodeAdapter.setCodeSelectionListener(mCodeSelectionListener);
            RecyclerViewUtil.setRecyclerSettingGrid(activity, mEMCodeGridView, 2);
        }
        mEMCodeGridView.setAdapter(mEMCodeAdapter);
        // Only shows the grid; it is never hidden here, so an empty adapter leaves visibility as
        // it was.
        if (mEMCodeAdapter.getItemCount() > 0) {
            mAQuery.id(R.id.enm_recycler_view).visible();
        }
    }

    /**
     * Removes the first already selected code(Adapter) that falls in the category range
     *
     * @param emCategory Encounter code category
     */
    public void remmoveAlreadySelectedFromCategory(EMCategory emCategory) {
        // Acts only on range categories with codes; their cptCodes are gathered by
        // ListUtil.getNameByKey, and the method returns right after the first removal, so with
        // chosen codes 99213 and 99214 both in 99211-99215, only 99213 is removed and iteration
        // does not continue over the changed list.
        EMCode emCode;
        if (emCategory != null && TextUtils.isTextValid(emCategory.codeRange)
                && emCategory.codeRange.contains("-") && ListUtil.isValidArrayList(emCategory.enmCodes)) {
            ArrayList<String> list = new ArrayList<>(Arrays.asList(ListUtil.getNameByKey(emCategory.enmCodes, "cptCode")));
            for (Iterator<EMCode> iterator = AddEnmDataModel.getInstance().codes.iterator(); iterator.hasNext(); ) {
                emCode = iterator.next();
                if (list.contains(emCode.cptCode)) {
                    AddEnmDataModel.getInstance().codes.remove(emCode);
                    return;
                }
            }
        }
    }

    /**
     * Empties the grid's list without rebuilding the adapter; call setCodeAdapter afterwards to
     * refresh what is shown.
     */
    public void clearCodes() {
        if (ListUtil.isValidList(codes)) {
            codes.clear();
        }
    }
}
