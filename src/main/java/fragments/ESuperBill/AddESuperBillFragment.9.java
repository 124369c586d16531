package fragments.ESuperBill;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import fragments.BaseFragment;
import fragments.Dental.models.DentalFeeScheduleModel;
import fragments.ESuperBill.model.CptCodeItemDataModel;
import fragments.ESuperBill.model.CptSearchModel;
import fragments.ESuperBill.model.EBillProcedureTemplate;
import fragments.ESuperBill.model.EMCode;
import fragments.ESuperBill.model.ESuperBillLastVisitModel;
import fragments.ESuperBill.model.ESuperBillMostFreqModel;
import fragments.ESuperBill.model.ESuperBillSettingModel;
import fragments.ESuperBill.services.ESuperBillService;
import fragments.encounter.EncounterUtil;
import fragments.encounter.utils.EnmUtils;
import java.util.ArrayList;
import models.Labs.ICDDataModel;
import org.evsarix.carecinch.R;

import services.CallBack;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.LocationUtil;
import util.utilities.Logger;
import util.utilities.ScrollViewUtil;
import util.utilities.TextUtils;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.volley.ServiceUtil;

public class AddESuperBillFragment extends BaseFragment {
    private RecyclerView mDiagnosisListView;
    private EMCodeAdapter mEMCodeAdapter;
    private RecyclerView mEMCodeGridView;
    private EditText mLocationEt;
    private IcdCodeAdapter mICDCodeAdapter;
    private boolean mIsBillReadOnly;
    private AutoCompleteTextView mEMCodeAutoComp;
    private AQuery mAQuery;
    private String mNavigationDirection;
    private String mSelectedDate;
    private ESuperBillSettingModel.UnBilledEncounter mSelectedEncounter;
    /**
     * True when opened from a provider note or when an unbilled encounter is selected. The E/M
     * adapter receives this flag.
     */
    private boolean forEncTempDir() {
        return isFromProviderNote() || mSelectedEncounter != null;
    }
    /**
     * Clears the chosen E/M category and hides its grid. Pass true to also refresh the
     * autocomplete text so it no longer shows the old category.
     */
    private void resetEMCode(boolean isResetText) {
        getAddInstance().emCategory = null;
        goneView(mAQuery, R.id.enm_recycler_view);
        if(isResetText) {
            setENMSelectText();
        }
    }
    private void setENMSelectText() {
        EnmUtils.setENMSelectText(mEMCodeAutoComp, getAddInstance().emCategory);
    }
    private boolean isValidemCat() {
        return getAddInstance().emCategory != null;
    }
    /**
     * Does nothing in appointment mode. Otherwise emCategory must already be set, because its code
     * list is read directly.
     */
    private void setEMCodeAdapter() {
        if(isFromAppointment()) {
            return;
        }
        ArrayList<EMCode> emCodes = getAddInstance().emCategory.enmCodes;
        if (ListUtil.isValidList(emCodes)) {
            // Clears every check first, so only codes that are currently on the bill end up
            // selected.
            for (EMCode eCode : emCodes) {
                eCode.isSelected = false;
                emCodes.set(emCodes.indexOf(eCode), eCode);
            }
        }
        // Checks each E/M code whose CPT code matches a bill procedure, ignoring case.
        if (isValidCptDataList() && ListUtil.isValidList(emCodes)) {
            for (CptCodeItemDataModel codeDataModel : getAddInstance().cptCodeDataModelList) {
                for (EMCode eCode : emCodes) {
                    if (codeDataModel != null && eCode != null && TextUtils.areTwoStrEqIgnore(codeDataModel.cptCode, eCode.cptCode)) {
                        eCode.isSelected = true;
                    }
                }
            }
        }
        // Without a valid activity no new adapter is built, and the previous one (possibly null)
        // is attached below.
        if(isValidAct()) {
            mEMCodeAdapter = new EMCodeAdapter(getAct(), emCodes, getAddInstance().emCategory, forEncTempDir(), true);
            mEMCodeAdapter.setShowCheck(mIsBillReadOnly);
            mEMCodeAdapter.setAddProcedureListener(emCode -> addProcedureForEMCode((EMCode) emCode));
            mEMCodeAdapter.setCodeSelectionListener(emCode -> handleEnmCodeSelection((EMCode) emCode));
        }
        RecyclerViewUtil.setRecyclerSetting(getAct(), mEMCodeGridView);
        mEMCodeGridView.setAdapter(mEMCodeAdapter);
        showView(mAQuery, R.id.enm_recycler_view);
        // The autocomplete's cross icon clears the category and its text.
        AutoCompleteUtil.showAutoCompleteCrossImage(mAQuery, R.id.ac_em_code, true, () -> resetEMCode(true));
    }
    private boolean isValidCptDataList() {
        return ListUtil.isValidList(getAddInstance().cptCodeDataModelList);
    }

    /**
     * Adds the E/M code as a procedure on the bill. If no category is selected but an E/M category
     * exists, the first bill procedure found in the category's sub-codes is offered for removal
     * first.
     */
    private void addProcedureForEMCode(EMCode emCode) {
        if (!isCatSelected() && isValidemCat()) {
            int selectedPosition = -1;
            if (isValidCptDataList()) {
                for (CptCodeItemDataModel codeDataModel : getAddInstance().cptCodeDataModelList) {
                    // This is a substring test on the joined sub-codes, so any code that occurs
                    // inside that text matches.
                    if ((NONE + getAddInstance().emCategory.subCodes).contains(codeDataModel.cptCode)) {
                        selectedPosition = getAddInstance().cptCodeDataModelList.indexOf(codeDataModel);
                        break;
                    }
                }
            }
            // The position stays -1 when nothing matched. The procedure below is built and added
            // whatever this call does.
            showRemoveConfirmation(emCode.cptCode, selectedPosition, false, false);
        }
        CptCodeItemDataModel cptCodeItemModel = new CptCodeItemDataModel();
        if(emCode.cptCode != null) {
            cptCodeItemModel.cptCode = emCode.cptCode;
            cptCodeItemModel.shortDesc = emCode.cptDescShort;
            cptCodeItemModel.title = emCode.title;
            cptCodeItemModel.description = emCode.description;
            // For a code not yet on the bill, the selection list is replaced by a new one-item
            // list, so earlier selections are dropped.
            if(getAddInstance().cptCodeNotExist(emCode.cptCode)) {
                getAddInstance().cptCodesSelectionList = new ArrayList<>();
                getAddInstance().cptCodesSelectionList.add(ESuperBillUtil.getCPTModelFromEMCode(emCode));
            }
        }
        cptCodeItemModel.unitType = NONE;
        cptCodeItemModel.unit = NONE;

        EncounterUtil.isFromProviderNote(mNavigationDirection);
        // Dates of service start and end on the same selected date.
        cptCodeItemModel.dos.from = mSelectedDate;
        cptCodeItemModel.dos.to = mSelectedDate;
        // Created here because addcptModel and the pruning step below iterate this list.
        if(getAddInstance().cptCodeDataModelList == null) {
            getAddInstance().cptCodeDataModelList = new ArrayList<>();
        }
        // Adds the code before pruning. removeProcedureFromSameCategory keeps entries equal to
        // this code, so the new entry survives while others in its range go.
        if(getAddInstance().cptCodeDataModelNotExist(cptCodeItemModel.cptCode)) {
            cptCodeItemModel.cptModel = new CptSearchModel();
            cptCodeItemModel.cptModel.cptDescLong = emCode.cptDescLong;
            cptCodeItemModel.cptModel.cptCode = emCode.cptCode;
            cptCodeItemModel.cptModel.cptDescShort = emCode.cptDescShort;
            cptCodeItemModel.cptModel.description = emCode.description;
            cptCodeItemModel.cptModel.title = emCode.title;
            cptCodeItemModel.cptModel.cptDescMedium = emCode.cptDescMedium;
            cptCodeItemModel.cptModel.isChargeable = emCode.isChargeable;
            cptCodeItemModel.cptModel.isHistorical = emCode.isHistorical;
            cptCodeItemModel.cptModel.isResultAble = emCode.isResultable;
            cptCodeItemModel.cptModel.isPerformable = emCode.isPerformable;
            getAddInstance().addcptModel(cptCodeItemModel);
            removeProcedureFromSameCategory(emCode);
        }
        setProceduresAdapter();
        // Requests the fee schedule for just this code after the list is redrawn.
        callGetFS(emCode.cptCode);
    }

    /**
     * Finds the bill entry with this code (case-insensitive), or -1 if there is none, and asks
     * whether to remove it.
     */
    private void handleEnmCodeSelection(EMCode emCode) {
        int selectedPosition = -1;
        if (isValidCptDataList()) {
            for (CptCodeItemDataModel codeDataModel : getAddInstance().cptCodeDataModelList) {
                if(TextUtils.areTwoStrEqIgnore(codeDataModel.cptCode, emCode.cptCode)) {
                    selectedPosition = getAddInstance().cptCodeDataModelList.indexOf(codeDataModel);
                    break;
                }
            }
        }
        showRemoveConfirmation(emCode.cptCode, selectedPosition , false, true);
    }

    // Keeps the given E/M code and drops other procedures that fall in its category or code range.
    public void removeProcedureFromSameCategory(EMCode emCode) {
        // Entries that are null or have a null code are dropped as well. The range checks are
        // substring tests: a codeRange of "99212,99213" matches "99213".
        ArrayList<CptCodeItemDataModel> temp = new ArrayList<>();
        for(CptCodeItemDataModel cptCode : getAddInstance().cptCodeDataModelList) {
            if(cptCode!=null && cptCode.cptCode != null){
                if (isEqualStr(emCode.cptCode, cptCode.cptCode)
                        || (isTextValid(emCode.categoryRange) && emCode.categoryRange.contains(cptCode.cptCode))
                        || (isTextValid(emCode.codeRange) && emCode.codeRange.contains(cptCode.cptCode))){
                    if (isEqualStr(emCode.cptCode, cptCode.cptCode)) {
                        temp.add(cptCode);
                    }
                }else{
                    temp.add(cptCode);
                }
            }
        }
        // Empties the old list object before swapping it out, so anything still holding that list
        // sees it empty.
        getAddInstance().cptCodeDataModelList.clear();
        getAddInstance().cptCodeDataModelList = temp;
    }

    /**
     * Opens only when the settings hold locations. The current location is preselected.
     */
    private void shownLocationDialog() {
        if(ESuperBillSettingModel.getInstance().isValidLocation()) {
            ArrayList<ESuperBillSettingModel.Location> selection = new ArrayList<>();
            selection.add(getAddInstance().location);
            LocationUtil.loadLocationSearchDialog(this, ESuperBillSettingModel.getInstance().response.data.locations, selection,
                    true, true, items -> {
                try {
                    if (ListUtil.isValidList(items)) {
                        ESuperBillSettingModel.Location selectedLocation = items.get(0);
                        // Only a switch from one valid location to a different id counts as a
                        // change. A first pick leaves existing charges alone.
                        boolean changeLoc = selectedLocation != null && getAddInstance().isValidLocation() && !isEqualStr(selectedLocation.id,getAddInstance().location.id);
                        getAddInstance().location = selectedLocation;
                        populateEMCodesForAC();
                        mLocationEt.setText(getAddInstance().isValidLocation() ? NONE + getAddInstance().location.name : "Location");
                        if (changeLoc) {
                            // Charges are blanked on a location change before fee schedules are
                            // requested again below.
                            makeEmptyCptCharges(false);
                        }
                        callGetFS(NONE);
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            });
        }
    }
    /**
     * Appointment mode fetches by the dental CPT id, and only when that id is present. Otherwise
     * one request is sent per CPT returned by getCpts.
     */
    private void callGetFS(String cptDescription) {
        Logger.log("callGetFS");
        if(isFromAppointment()){
            String cptCode = getAddInstance().getDentalCptId();
            if(TextUtils.isTextValid(cptCode)){
                ESuperBillUtil.getInstance().callGetFS(getAct(), cptCode, null, isFromAppointment(), null);
            }
        }else{
            ArrayList<CptCodeItemDataModel> cptCodeItemDataModels = getAddInstance().getCpts(cptDescription);
            // Stops early when there are no CPTs and no valid fee schedule.
            if (!ListUtil.isValidList(cptCodeItemDataModels)) {
                if(!getAddInstance().hasFeeScheduleValid()) {
                    Logger.log("callGetFS 1");
                    return;
                }
            }
            if (ListUtil.isValidList(cptCodeItemDataModels)) {
                for (CptCodeItemDataModel model :
                        cptCodeItemDataModels) {
                    Logger.log("callGetFS 2");
                    // Every success callback refills charges for the whole list, so with three
                    // CPTs the refill runs three times.
                    ESuperBillUtil.getInstance().callGetFS(getAct(), NONE, model, isFromAppointment(), ()-> {
                        if(!isFromAppointment()) {
                            makeEmptyCptCharges(true);
                        }
                    });
                }
            }
        }
    }
    /**
     * With false, every charge is blanked. With true, charges are filled from the dental fee
     * schedule only for codes it holds, and the others are left unchanged. Either way the
     * procedure list is redrawn.
     */
    private void makeEmptyCptCharges(boolean isOnSuccess) {
        if(isValidCptDataList()) {
            for(CptCodeItemDataModel cptCodeItemModel : getAddInstance().cptCodeDataModelList) {
                if(!isOnSuccess) {
                    cptCodeItemModel.chargeAmount = NONE;
                    continue;
                }
                if(DentalFeeScheduleModel.getInstance().hasCpt(cptCodeItemModel)) {
                    cptCodeItemModel.chargeAmount = DentalFeeScheduleModel.getInstance()
                            .getDefaultChargeValue(cptCodeItemModel.cptCode);
                }
            }
            notifyProcedureAdapter(false);
        }
    }
    private ESuperBillService mEBillService;
    private void loadLastVisitCodes() {
        // Posted to the UI handler. Nothing is requested while the service is null.
        mUiHandler.post(() -> {
            if (mEBillService != null) {
                mEBillService.getLastUsedIcdCptList("1", "1", ESuperBillUtil.getOrdProvId(), getPatPid(), "0", new CallBack(this, "lastVisitCodesCallBack"), true);
            }
        });
    }
    private void loadMostFreqCodes() {
        mUiHandler.post(() -> {
            if (mEBillService != null) {
                mEBillService.getMostFreqIcdCptList(ESuperBillUtil.getOrdProvId(), "25", new CallBack(this, "mostFreqCodesCallBack"), true);
            }
        });
    }
    /**
     * Clears the shared model before storing the response. data must be an
     * ESuperBillLastVisitModel or the cast throws. On a non-success code the server message is
     * shown instead of the import dialog.
     */
    public void lastVisitCodesCallBack(Object  caller, Object data) {
        ESuperBillLastVisitModel.getInstance().onClearData();
        ESuperBillLastVisitModel.getInstance().setList((ESuperBillLastVisitModel) data);
        if (ServiceUtil.isValidCode(ESuperBillLastVisitModel.getInstance().response.code)) {
            invokeImportFragment(ESuperBillLastVisitModel.getInstance().response.data.icdCodesList
                    , ESuperBillLastVisitModel.getInstance().response.data.procedureList, "lastVisitKey");
        } else {
            showToast(ESuperBillLastVisitModel.getInstance().response.message);
        }
    }
    /**
     * Same flow as lastVisitCodesCallBack, for the most-frequent list.
     */
    public void mostFreqCodesCallBack(Object  caller, Object data) {
        ESuperBillMostFreqModel.getInstance().onClearData();
        ESuperBillMostFreqModel.getInstance().setList((ESuperBillMostFreqModel) data);
        if (ServiceUtil.isValidCode(ESuperBillMostFreqModel.getInstance().response.code)) {
            invokeImportFragment(ESuperBillMostFreqModel.getInstance().response.data.icdCodesList
                    , ESuperBillMostFreqModel.getInstance().response.data.procedureList, "mostFreqKey");
        } else {
            showToast(ESuperBillMostFreqModel.getInstance().response.message);
        }
    }
    /**
     * The direction key tells the import dialog which source the codes came from. When it
     * finishes, setIcdAndCptAdapters refreshes the lists.
     */
    private void invokeImportFragment(ArrayList<ICDDataModel> icdCodesList
            , ArrayList<EBillProcedureTemplate> emCodesList, String direction) {
        ImportICDAndCPTFragment.getInstance(direction, icdCodesList, emCodesList
                , this::setIcdAndCptAdapters)
                .show(getAct().getSupportFragmentManager(), ImportICDAndCPTFragment.class.getName());
    }
    /**
     * Runs on the UI handler. The ICD adapter is created on first use and only notified after
     * that.
     */
    private void setIcdAndCptAdapters() {
        mUiHandler.post(() -> {
            if(mICDCodeAdapter != null) {
                mICDCodeAdapter.notifyDataSetChanged();
            }else {
                setIcdCodeAdapter(false);
            }
            setProceduresAdapter();
            if(mEMCodeAdapter != null) {
                mEMCodeAdapter.notifyDataSetChanged();
            }
        });
    }
    public void clearFocus() {
        try {
            // Acts only for provider notes while this fragment is on top. It scrolls to the bottom
            // so the focused E/M field is visible.
            if (isFromProviderNote() && isFragOnTop(AddESuperBillFragment.class.getName())) {
                if(mEMCodeAutoComp != null){
                    ScrollViewUtil.moveScrollToBottom(this, mAQuery, R.id.scrollView_main_bill);
                    mEMCodeAutoComp.requestFocus();
                    Logger.log("mVisitReasonAutoComp1");
                }
            }
        } catch (Exception e) {
        }
    }
    private boolean isCopyTRequired() {
        return false;
    }
    /**
     * Wraps the list passed in, so removals here change that same list.
     */
    private class IcdCodeAdapter extends RecyclerView.Adapter<IcdCodeAdapter.ListViewHolder> {
        private final ArrayList<ICDDataModel> mListData;
        IcdCodeAdapter(ArrayList<ICDDataModel> listData) {
            mListData = listData;
        }

        @NonNull
        @Override
        public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
            View view = mInflater.inflate(R.layout.bill_icd_list_item, parent, false);
            return new ListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ListViewHolder holder, int position) {
            final ICDDataModel listData = mListData.get(position);
            if(mIsBillReadOnly){
                goneViews(holder.crossBtn);
            }
            if (listData != null) {
                // Numbering is 1-based and rewritten on every bind: the item at position 0 shows
                // "1.". The dialog adapter displays this stored number.
                listData.index = position + 1;
                listData.position = position + 1;
                String desc = listData.code + " - " + listData.short_desc;
                holder.tvBillIcdItem.setText(TextUtils.fromHtml("<b>" + listData.position + ". </b>" + desc));
            }
            if(isValidAct()) {
                // The position is captured at bind time. It stays current because each removal
                // triggers a full rebind.
                holder.crossBtn.setOnClickListener(v -> {
                    DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, "Are you sure you want to remove icd?", argument -> {
                        if(DialogUtil.isAccept(argument)){
                            removeICDCode(position, listData);
                            mDiagnosisListView.scrollToPosition(position-1);
                        }
                    });
                });
            }
        }

        @Override
        public int getItemCount() {
            return mListData.size();
        }

        /**
         * The row is removed only if the position is valid. Linked procedures are then removed
         * from the dental or regular list depending on the mode, and the bottom view is hidden
         * once no ICD codes remain.
         */
        void removeICDCode(int position, ICDDataModel listData) {
            if (ListUtil.isValidGp(mListData, position)) {
                mListData.remove(position);
            }
            notifyItemRemoved(position);
            // The full refresh renumbers the remaining rows and refreshes their captured
            // positions.
            notifyDataSetChanged();
            if(isFromAppointment()) {
                removeFDentalProcedureList(listData);
            }else {
                removeFromProcedureList(listData);
            }
            if(mListData.isEmpty()){
                goneBottomView();
            }
        }

        class ListViewHolder extends RecyclerView.ViewHolder {
            TextView tvBillIcdItem;
            ImageView crossBtn;

            ListViewHolder(View convertView) {
                super(convertView);
                tvBillIcdItem = convertView.findViewById(R.id.billIcdItemTv);
                crossBtn = convertView.findViewById(R.id.btnCross);
            }
        }
    }
    private interface OnDxPtnDialogOkClick {
        void onOkClicked(ArrayList<ICDDataModel> selectList);
    }
    /**
     * Checkbox list for choosing ICD codes. Choices are stored in each model's isDxPtnSelect flag,
     * so they persist on the shared models rather than in the adapter.
     */
    private static class DialogCodesListAdapter extends BaseAdapter {
        private final ArrayList<ICDDataModel> mListData;
        private final LayoutInflater mInflater;

        DialogCodesListAdapter(Context context, ArrayList<ICDDataModel> listData) {
            mInflater = LayoutUtil.getLayoutInflater(context);
            mListData = listData;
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

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            DialogListViewHolder holder;
            if (convertView == null) {
                holder = new DialogListViewHolder();
                convertView = mInflater.inflate(R.layout.dialog_bill_icd_list_item, parent, false);
                holder.tvBillIcdItem = convertView.findViewById(R.id.billIcdItemTv);
                holder.checkBoxIcdItem = convertView.findViewById(R.id.billIcdCheckbox);
                convertView.setTag(holder);
            } else {
                holder = (DialogListViewHolder) convertView.getTag();
            }

            ICDDataModel listData = getItem(position);
            if (listData != null) {
                String desc = listData.code + " - " + listData.short_desc;
                // Shows the number assigned by IcdCodeAdapter, not this list's index.
                holder.tvBillIcdItem.setText(Html.fromHtml("<b>" + listData.position + ". </b>" + desc));
                holder.checkBoxIcdItem.setChecked(listData.isDxPtnSelect);
            }
            // Set on every call because convertView is recycled and may carry an older row's
            // listener.
            holder.checkBoxIcdItem.setOnClickListener(view -> setSelected(position));
            return convertView;
        }

        private void setSelected(int position) {
            mListData.get(position).isDxPtnSelect = !mListData.get(position).isDxPtnSelect;
            notifyDataSetChanged();
        }

        /**
         * Returns the checked, non-null items in list order, or an empty list when none are
         * checked.
         */
        private ArrayList<ICDDataModel> getSelections() {
            ArrayList<ICDDataModel> selections = new ArrayList<ICDDataModel>();
            for (ICDDataModel data : mListData) {
                if (data != null && data.isDxPtnSelect) {
                    selections.add(data);
                }
            }
            return selections;
        }
    }
    private static class DialogListViewHolder {
        TextView tvBillIcdItem;
        CheckBox checkBoxIcdItem;
    }
}
