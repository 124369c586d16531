/*
 * Lets a provider note pick devices from the patient's device list, shown in two sections split by
 * the isImplantable flag: "0" goes to the general list and "1" to the implantable list.
 * loadDevices asks ImplantableDevicesService for page 1. getDevicesCallback stores the reply in
 * the shared PrvNoteDevicesListModel, and setDevicesAdapters marks ids already held by
 * EncOpenFormNew as checked before it builds one adapter per section. Row checkboxes and the two
 * select-all boxes write their ids back into EncOpenFormNew, whose change state enables Save. Save
 * copies those ids into ParseDataListModel. Rows can also toggle a device's active state, delete
 * general devices, or open AddGlobalDeviceFragment.
 */
package fragments.GlobalDevices;

import activities.BaseActivity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.GlobalDevices.interfaces.OnItemChangeListener;
import fragments.GlobalDevices.models.PrvNoteDevicesListModel;
import fragments.GlobalDevices.utils.GlobalDevicesUtils;
import fragments.ImplantableDevices.model.ImplantableDevice;
import fragments.encounter.EncounterUtil;
import fragments.encounter.providerNote.EncOpenFormNew;
import fragments.encounter.providerNote.models.ParseDataListModel;
import fragments.encounter.services.EncounterServicesUtil;
import fragments.encounter.utils.PNoteSelectAllUtil;

import java.util.ArrayList;

import models.GeneralModel;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.ImplantableDevicesService;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.volley.ServiceUtil;

public class NoteDevicesListFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Page sent with every device request; nothing in this class changes it from 1, so a reload
     * after a delete fetches the first page again.
     */
    private int page = 1;
    private String mNavigationDirection;
    private ImplantableDevicesService mService;
    /**
     * Set just before a delete request is sent, so deleteDeviceCallback knows which id to pass to
     * the preview update once the server confirms.
     */
    private String mDeletedDeviceId;
    /**
     * View ids of the select-all checkboxes in the two section headers; getIdForSelectAll picks
     * one by a general/implantable flag.
     */
    private static int SELECT_ALL_GEN_ID = R.id.select_all_gen_header ;
    private static int SELECT_ALL_IMPL_ID= R.id.select_all_impl_header ;
    /**
     * Assigned in onViewCreated before setDevicesLayout runs, because setDevicesLayout compares
     * its argument with genDeviceResId to choose the title and which RecyclerView field to fill.
     */
    private int genDeviceResId, impDeviceResId;

    /**
     * The direction is stored in the arguments bundle through Util.putDirKey and read back in
     * onCreate through getArgDirStr. That keeps it across fragment re-creation, which is why it is
     * not passed to the constructor.
     */
    public static NoteDevicesListFragment newInstance(String direction) {
        NoteDevicesListFragment fragment = new NoteDevicesListFragment();
        Bundle args = new Bundle();
        Util.putDirKey(args, direction);
        fragment.setArguments(args);
        return fragment;
    }

    public NoteDevicesListFragment() {
        // Required empty public constructor
    }

    private ImplantableDeviceListAdapter mGenDeviceAdapter, mImpDeviceAdapter;
    private RecyclerView mGenDevicesRV, mImpDeviceRV;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service and the selected patient are set up here. loadDevices needs both through
        // getPatPid, and row listeners use mService.
        mService = new ImplantableDevicesService(getAct());
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mNavigationDirection = getArgDirStr();
    }

    /**
     * Marks as checked each device in the shared list whose id the helper finds in
     * EncOpenFormNew's comma-separated new ids. For example, with ids "4,9", devices 4 and 9 get
     * isChecked true. Devices not in the string keep their current flag, so this only ever adds
     * checks. Nothing happens when the id string is not valid.
     */
    private void updatePreSelectedDevices(){
        String ids = EncOpenFormNew.getInstance().getNewIds();
        if(TextUtils.isValidValues(ids)){
            ArrayList<ImplantableDevice> list = PrvNoteDevicesListModel.getInstance().response.deviceList;
            for(ImplantableDevice model : list){
                if(TextUtils.isCommaSepStringContainsVal(model.id,ids)){
                    model.isChecked = true;
                }
            }
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_parsed_device_list, container, false);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        Util.setListViewEmptyViewText(mAQuery, "");
        // The request is sent before the section views are prepared; its reply is handled in
        // getDevicesCallback, which fills the RecyclerViews that setDevicesLayout assigns below.
        loadDevices();
        genDeviceResId = R.id.parseGenDevices ;
        impDeviceResId = R.id.parseImplDevices ;

        setDevicesLayout(R.id.parseGenDevices);
        setDevicesLayout(impDeviceResId);

        updateSaveBtn();
        showView(mAQuery, R.id.llBottomButtons);
        EncounterUtil.setBottomButtonsForProviderNote(mAQuery,mNavigationDirection) ;
        ((AQuery)mAQuery.id(R.id.btnSave)).clicked(this);
        ((AQuery)mAQuery.id(R.id.btnCancel)).clicked(this);

        ((AQuery)mAQuery.id(R.id.addFloatingBtn)).clicked(v->{
            // Clears the tracker shared through GlobalDevicesUtils, so the add screen opens with
            // no tracker chosen, unlike a row click, which sets it to the row's tracker title.
            GlobalDevicesUtils.SELECTED_TRACKER = NONE ;
            BaseActivity.replaceFragmentByTag(getAct(),(AddGlobalDeviceFragment.newInstance(mNavigationDirection,true,false,null)));
        });
    }

    /**
     * Makes one section visible, titles it "General Devices" or "Implantable Devices" by comparing
     * with genDeviceResId, and keeps its RecyclerView in the matching field for later adapter
     * swaps.
     */
    private void setDevicesLayout(int resId){
        ((AQuery) mAQuery.id(resId)).visible();
        ((TextView) mAQuery.id(resId).getView().findViewById(R.id.tv_title)).setText(resId==genDeviceResId? "General Devices" : "Implantable Devices");
        if (resId==genDeviceResId) {
            mGenDevicesRV = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, resId);
        } else {
            mImpDeviceRV = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, resId);
        }
    }

    /**
     * Ticks preselected devices first, so that the adapters built next draw them checked. The
     * select-all listeners and their checked state are then set in a posted task on mUiHandler,
     * after the adapters exist, because both read allItemsChecked and the selected ids from those
     * adapters.
     */
    private void setDevicesAdapters(){
        updatePreSelectedDevices();
        setGenDevicesFromList();
        setImplDevicesFromList();
        mUiHandler.post(() -> {
            setSelectAllChkListener(true);
            setSelectAllChkListener(false);
            updateSelectAllChk(true);
            updateSelectAllChk(false);
        });
        updateSaveBtn();
    }

    /**
     * Save is enabled only while EncOpenFormNew reports a change, so it is refreshed after every
     * check, select-all change or reload.
     */
    private void updateSaveBtn(){
        ((AQuery) mAQuery.id(R.id.btnSave)).enabled(EncOpenFormNew.getInstance().isChange());
    }

    /**
     * Returns a new list holding the devices whose isImplantable matches the condition, ignoring
     * case. For example, flags "0","1","0" give two devices for "0" and one for "1". It returns an
     * empty list when the shared model has no valid device list.
     */
    private ArrayList<ImplantableDevice> getFilteredData(String condition){
        ArrayList<ImplantableDevice> filteredList = new ArrayList<>();
        if(PrvNoteDevicesListModel.getInstance().isValidDeviceList()){
            for(ImplantableDevice device : PrvNoteDevicesListModel.getInstance().response.deviceList){
                if(device.isImplantable.equalsIgnoreCase(condition)){
                    filteredList.add(device);
                }
            }
        }
        return filteredList;
    }

    private void loadDevices() {
        mService.getDevicesForProviderNote(new CallBack(this, "getDevicesCallback"), getPatPid(), NONE, String.valueOf(page), true);
    }

    /**
     * The reply replaces the shared model's contents before the code check, so even a failed reply
     * is stored. On a failed code the visible lists are left as they were. With no valid devices,
     * both adapters are dropped and both sections hidden.
     */
    public void getDevicesCallback(Object caller, Object obj) {
        PrvNoteDevicesListModel.getInstance().setList((PrvNoteDevicesListModel) obj);
        if (!ServiceUtil.isValidCode(PrvNoteDevicesListModel.getInstance().response.code)) return;
        if (PrvNoteDevicesListModel.getInstance().isValidDeviceList()) {
            setDevicesAdapters();
        } else {
            mGenDevicesRV.setAdapter(null);
            mImpDeviceRV.setAdapter(null);
            goneView(mAQuery,R.id.parseGenDevices,R.id.parseImplDevices);
            updateSaveBtn();
        }
    }

    @Override public void onClick(View v) {
        int id = v.getId();
        // Cancel resets EncounterUtil.lastClickedId to -1 and leaves without copying the selection
        // into ParseDataListModel.
        if (id == R.id.btnCancel) {
            EncounterUtil.lastClickedId = -1 ;
            popupBack();
        } else if (id == R.id.btnSave) {
            // Save hands the currently selected device ids from EncOpenFormNew to
            // ParseDataListModel before leaving the screen.
            ParseDataListModel.getInstance().setActiveDevices(EncOpenFormNew.getInstance().getNewIds());
            popupBack();
        }
    }

    @Override public void onStart() {
        super.onStart();
        setTitleBarBelowText("Devices");
    }

    @Override public void onDestroy() {
        // Clears the "Devices" text set in onStart, before the base class tears the fragment down.
        hideTitleBarBelowTv();
        super.onDestroy();
    }

    /**
     * Handles the delete reply. The server message is toasted whether or not the code is valid.
     * Only on a valid code does it update the encounter preview for the deleted id, when one was
     * recorded, and reload the list so the removed row disappears.
     */
    public void deleteDeviceCallback(Object caller, Object response){
        GeneralModel.getInstance().setList((GeneralModel)response);
        showToast(Constants.getGeneralMsg());
        if(!ServiceUtil.isValidCode(Constants.getGeneralCode())) return;
        if(TextUtils.isValidValues(mDeletedDeviceId)){
            EncounterServicesUtil.getInstance().performPreviewUpdateOnDelete(getAct(),mDeletedDeviceId);
        }
        loadDevices();
    }

    /**
     * Caches the row's views once per holder. The title and detail rows are included layouts that
     * each hold a left and right label, so each pair is looked up inside its parent view.
     */
    class ImplantableDeviceListRowHolder extends RecyclerView.ViewHolder {
        TextView tvDeviceLabel, tvDeviceName, tvDate, tvDeviceUDI, tvUDILabel;
        Button btnShowHistory;
        RelativeLayout switchParent;
        SwitchCompat switchActive;
        TextView tvExpirationDate;
        ExpandableLayout elChangeLog;
        LinearLayoutCompat llChangeLog;
        FrameLayout flShowHistory;
        TextView tvExpiryDateLabel;
        ImageView imgDelete;
        TextView tvSupplied;
        TextView tvUdiNumber,tvDiNumber;
        CheckBox chkDeviceSelect;
        ImplantableDeviceListRowHolder(View view) {
            super(view);
            tvDeviceLabel = ((TextView) view.findViewById(R.id.impdTitle).findViewById(R.id.leftLabelTV));
            tvDeviceName = ((TextView) view.findViewById(R.id.impdTitle).findViewById(R.id.rightLabelTV));
            tvUDILabel = ((TextView) view.findViewById(R.id.impdDeviceDetail).findViewById(R.id.leftLabelTV));
            tvDeviceUDI = ((TextView) view.findViewById(R.id.impdDeviceDetail).findViewById(R.id.rightLabelTV));
            tvDate = ((TextView) view.findViewById(R.id.tvDate));
            tvExpirationDate = ((TextView) view.findViewById(R.id.tvExpiryDate));
            btnShowHistory = ((Button) view.findViewById(R.id.btnShowHistory));
            switchParent = view.findViewById(R.id.switchParent);
            switchActive = view.findViewById(R.id.switchMarkActive);
            elChangeLog = view.findViewById(R.id.elChangeLog) ;
            llChangeLog = view.findViewById(R.id.llChangeLog);
            flShowHistory = view.findViewById(R.id.flShowHistory);
            tvExpiryDateLabel = view.findViewById(R.id.tvExpiryDateLabel);
            imgDelete = view.findViewById(R.id.imgDelete);
            tvSupplied = view.findViewById(R.id.tvSupplied);
            tvUdiNumber = view.findViewById(R.id.tvUdiNumber);
            tvDiNumber = view.findViewById(R.id.tvDiNumber);
            chkDeviceSelect = view.findViewById(R.id.chkDeviceSelect);
        }
    }

    /**
     * Binds one section's devices. The same list object is passed to the base class and kept in
     * dataList, so the check-state helpers below act on the rows the base adapter draws.
     */
    private class ImplantableDeviceListAdapter extends RecyclerViewAdapter<ImplantableDevice>{
        private Context mContext;
        private ArrayList<ImplantableDevice> dataList ;
        /**
         * Name of the ImplantableDevice check flag, passed as the key to the ListUtil and
         * PNoteSelectAllUtil helpers that read or set it across the list.
         */
        public static final String CHECKED_KEY = "isChecked" ;
        private OnItemChangeListener mOnItemChangeListener;

        public ImplantableDeviceListAdapter(Context context,ArrayList<ImplantableDevice> dataList) {
            super(dataList);
            this.mContext = context;
            this.dataList = dataList;
        }

        @Override
        public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
            return new ImplantableDeviceListRowHolder(ListItemUtil.getInflatedLayout(getAct(),R.layout.global_devices_item, parent));
        }

        public void setOnItemCheckedListener(OnItemChangeListener listener){
            mOnItemChangeListener = listener ;
        }

        /**
         * Returns false at the first unchecked item, and true when every item is checked or when
         * the list is empty or invalid. For example, flags true,false give false.
         */
        public boolean allItemsChecked(){
            if(ListUtil.isValidList(dataList)){
                for(ImplantableDevice item : dataList){
                    if(!item.isChecked) return false ;
                }
            }
            return true ;
        }

        public String getSelectedIds(){
            return PNoteSelectAllUtil.getListByKeyAndCheck(dataList,"id",CHECKED_KEY,true);
        }

        /**
         * Sets every item's flag to status and redraws the list. It returns this list's selected
         * ids when checking, and NONE when unchecking, for the caller to pass to EncOpenFormNew.
         */
        public String updateAllItemsStatus(boolean status){
            ListUtil.checkListByKey(dataList,CHECKED_KEY,status);
            notifyDataSetChanged();
            return status? getSelectedIds() : NONE ;
        }

        @Override
        public void onBindData(RecyclerView.ViewHolder viewHolder, ImplantableDevice itemData) {
            ImplantableDeviceListRowHolder holder = ((ImplantableDeviceListRowHolder) viewHolder);
            ImplantableDevice item = itemData;
            // Both branches of setTextColor pass the same color resource, so rows get one text
            // color whatever their active state.
            setTextColor(itemData.active,holder);
            holder.tvDeviceLabel.setText(item.deviceName);
            holder.tvDeviceName.setVisibility(View.GONE);
            holder.tvDate.setText(getString(R.string.impd_label_date) + Constants.COLON + " " + TextUtils.getFormatTextNA(DateTimeUtil.getDisplayDateTime(item.recordedDate)));
            holder.tvExpiryDateLabel.setText("Comments"+ Constants.COLON +" ");
            holder.tvExpirationDate.setText(item.comments);

            holder.chkDeviceSelect.setVisibility(View.GONE);
            // Checkboxes appear only when the screen was reached from the provider note. Otherwise
            // they stay hidden and no selection can change from a row.
            if(EncounterUtil.isFromProviderNote(mNavigationDirection)) {
                holder.chkDeviceSelect.setVisibility(View.VISIBLE);
                holder.chkDeviceSelect.setChecked(itemData.isChecked);

                holder.chkDeviceSelect.setOnClickListener(v->{
                    // Flips the model's flag and re-sets the box from it, so the model, not the
                    // widget, holds the state. The listener then gets the id, the new state and
                    // whether the device is general, which picks the select-all box to refresh.
                    itemData.isChecked = !itemData.isChecked;
                    holder.chkDeviceSelect.setChecked(itemData.isChecked);
                    notifyDataSetChanged();
                    if(mOnItemChangeListener != null){
                        mOnItemChangeListener.onItemChecked(itemData.id,itemData.isChecked,isDeviceGeneral(itemData));
                    }
                });
            }

            if(TextUtils.isValidValues(itemData.udi)){
                holder.tvUdiNumber.setVisibility(View.VISIBLE);
                TextUtils.setLabelText(holder.tvUdiNumber,"UDI: ",itemData.udi);
            }

            // DI is written only when there is no valid UDI; when UDI is valid, the UDI line is
            // shown instead.
            if(!TextUtils.isValidValues(itemData.udi)){
                TextUtils.setLabelText(holder.tvDiNumber,"DI: ",itemData.di) ;
            }

            holder.tvUDILabel.setText("Tracker");
            holder.tvDeviceUDI.setText(itemData.deviceForMeasureTitle);
            int colorActive = NoteDevicesListFragment.this.getColor(R.color.impd_color_active);
            holder.tvUDILabel.setTextColor(colorActive);holder.tvDeviceUDI.setTextColor(colorActive);
            holder.flShowHistory.setVisibility(View.GONE);
            // The change log view is expanded or collapsed on each bind from the item's isExpanded
            // flag, because holders are reused for other rows.
            if (item.isExpanded) showChangeLog(item, holder);
            else hideChangeLog(holder);
            holder.switchActive.setChecked(TextUtils.isValueOne(item.active));
            // The switch's click has already flipped it by the time this runs, so the current
            // state is read from item.active instead. The dialog asks to deactivate an active
            // device or activate an inactive one, and sends "0" or "1" to the service. Declining
            // sets the switch back from item.active.
            holder.switchActive.setOnClickListener(view -> {
                boolean isActive = TextUtils.isValueOne(item.active);
                final String msg = getString(isActive ? R.string.impd_msg_deactivate : R.string.impd_msg_activate);
                final String title = getString(isActive ? R.string.impd_label_deactivate : R.string.impd_label_activate);
                String activeValue = isActive ? "0" : "1";
                DialogUtil.showConformationDialog(getAct(), title, msg, (responseId) -> {
                    if (responseId == DialogUtil.CONFIRM_YES) {
                        // The reply is dispatched by name to markDeviceCallback on this fragment.
                        mService.markDevice(item.id, activeValue, new CallBack(NoteDevicesListFragment.this, "markDeviceCallback"), true);
                    } else {
                        holder.switchActive.setChecked(TextUtils.isValueOne(item.active));
                    }
                });
            });

            // Implantable rows hide delete and Supplied and show the expiration date, with the
            // expired label appended in red when isExpired is set. General rows show delete and a
            // Supplied value of "Yes" when isSupplied is one, else "No".
            if(!isDeviceGeneral(itemData)){
                goneViews(holder.imgDelete,holder.tvSupplied);
                holder.tvExpiryDateLabel.setText("Expiration Date: ");
                String expiredMsg = "" ;
                if(item.isExpired){
                    expiredMsg = getString(R.string.impd_label_device_expired);
                    holder.tvExpirationDate.setTextColor(getResources().getColor(com.zaltero.sdk.R.color.red));
                }
                holder.tvExpirationDate.setText(TextUtils.getFormatTextNA(DateTimeUtil.getDisplayDate(item.expirationDate)+expiredMsg));
            } else {
                showViews(holder.imgDelete,holder.tvSupplied,holder.tvExpiryDateLabel,holder.tvExpirationDate);
                String yesOrNo = TextUtils.isValueOne(item.isSupplied)? "Yes": "No" ;
                TextUtils.setLabelText(holder.tvSupplied,"Supplied"+Constants.COLON+" ",yesOrNo);
            }

            holder.imgDelete.setOnClickListener(v->{
                DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM,
                        "Are you sure you want to delete this device?", (response)->{
                            if(DialogUtil.isAccept(response)){
                                // The id is kept before the request, so deleteDeviceCallback can
                                // update the preview for it once the delete succeeds.
                                mDeletedDeviceId = item.id ;
                                mService.deleteGeneralDevice(new CallBack(NoteDevicesListFragment.this,"deleteDeviceCallback"),item.id,EncounterUtil.encounterId,true);
                            }
                        });
            });

            // Only active devices open the editor. The second argument is true for non-implantable
            // items, and the device itself is passed with true as the third argument, unlike the
            // add button, which passes true, false and null.
            holder.itemView.setOnClickListener(view->{
                if(!TextUtils.isValueOne(item.active)) return ;
                GlobalDevicesUtils.SELECTED_TRACKER = itemData.deviceForMeasureTitle;
                BaseActivity.replaceFragmentByTag(getAct(),(AddGlobalDeviceFragment.newInstance(mNavigationDirection,!TextUtils.isValueOne(itemData.isImplantable),true,itemData)));
            });
        }

        /**
         * A device counts as general when isImplantable is zero, the same split that
         * getFilteredData("0") makes.
         */
        private boolean isDeviceGeneral(ImplantableDevice item){
            return TextUtils.isValueZero(item.isImplantable);
        }

        private void setTextColor(String status, ImplantableDeviceListRowHolder viewHolder) {
            int color = NoteDevicesListFragment.this.getColor( TextUtils.isValueOne(status) ? R.color.impd_color_active : R.color.impd_color_active);
            viewHolder.tvDeviceName.setTextColor(color);
            viewHolder.tvDeviceLabel.setTextColor(color);
            viewHolder.tvExpirationDate.setTextColor(color);
            viewHolder.tvDate.setTextColor(color);
            viewHolder.tvExpiryDateLabel.setTextColor(color);
        }

        /**
         * Does nothing when the item is null or has no change log, leaving the panel as it was.
         * Otherwise it clears old rows first, because holders are recycled, and then adds one row
         * per entry. Each row's created time is reformatted from "yyyy-MM-dd HH:mm:ss" to
         * "MM/dd/yyyy h:mm a".
         */
        private void showChangeLog(ImplantableDevice item, ImplantableDeviceListRowHolder viewHolder) {
            if (item == null || !util.utilities.listAdapterUtil.ListUtil.isValidArrayList(item.changeLog))
                return;
            viewHolder.llChangeLog.removeAllViews();
            for (ImplantableDevice.ChangeLog changeLog : item.changeLog) {
                View changeLogV = LayoutUtil.getLayoutInflater(getContext()).inflate(R.layout.implantable_device_changelog_item, null);
                TextView msg = changeLogV.findViewById(R.id.tvChangeLogMsg);
                TextView time = changeLogV.findViewById(R.id.tvTime);
                TextView updatedBy = changeLogV.findViewById(R.id.tvDate);
                msg.setText(changeLog.message);
                time.setText(getString(R.string.lab_date_n_time_label) + Constants.COLON + " " + DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy h:mm a", changeLog.created));
                updatedBy.setText("By: " + changeLog.created_by_name);
                viewHolder.llChangeLog.addView(changeLogV);
            }
            // The argument to expand and collapse is ExpandableLayout's animate flag, so the panel
            // animates only when it actually changes state.
            viewHolder.elChangeLog.expand(!viewHolder.elChangeLog.isExpanded());
            handleShowHistoryBtn(viewHolder, true);
        }

        private void hideChangeLog(ImplantableDeviceListRowHolder viewHolder) {
            viewHolder.elChangeLog.collapse(viewHolder.elChangeLog.isExpanded());
            handleShowHistoryBtn(viewHolder, false);
        }

        /**
         * An expanded log enables the button with white text and the close-history label; a
         * collapsed one disables it with gray text and the history label.
         */
        private void handleShowHistoryBtn(ImplantableDeviceListRowHolder viewHolder, boolean isExpanded) {
            viewHolder.btnShowHistory.setEnabled(isExpanded);
            viewHolder.btnShowHistory.setTextColor(NoteDevicesListFragment.this.getColor(isExpanded ? com.zaltero.sdk.R.color.white : R.color.gray_2));
            viewHolder.btnShowHistory.setText(isExpanded ? R.string.impd_label_close_history : R.string.impd_label_history);
        }
    }

    /**
     * Each adapter's onItemChecked is routed to updateBottomBtn, so any row check updates
     * EncOpenFormNew, the Save button and the matching select-all box.
     */
    private OnItemChangeListener mNoteDevicesChkListener = this::updateBottomBtn;

    /**
     * Builds the general section from devices whose flag is "0". When there are any, it shows the
     * header checkbox and section, detaches the old adapter before attaching a fresh one, and
     * registers the check listener. An empty result hides the section.
     */
    private void setGenDevicesFromList(){
        ArrayList<ImplantableDevice> genList = getFilteredData("0");
        if(util.utilities.listAdapterUtil.ListUtil.isValidList(genList)){
            PNoteSelectAllUtil.showSelectAllChk(mAQuery,getIdForSelectAll(true),true);
            showView(mAQuery,R.id.parseGenDevices);
            mGenDeviceAdapter = null;
            mGenDeviceAdapter = new ImplantableDeviceListAdapter(getAct(), genList);
            mGenDevicesRV.setAdapter(null);
            mGenDevicesRV.setAdapter(mGenDeviceAdapter);
            RecyclerViewUtil.setRecyclerSetting(getAct(), mGenDevicesRV);
            Util.setRecyclerViewEmptyViewText(mAQuery, genDeviceResId, "");
            mGenDeviceAdapter.setOnItemCheckedListener(mNoteDevicesChkListener);
        } else {
            goneView(mAQuery,R.id.parseGenDevices);
        }
    }

    /**
     * Mirrors setGenDevicesFromList for devices whose flag is "1", filling the implantable section
     * and its select-all box.
     */
    private void setImplDevicesFromList(){
        ArrayList<ImplantableDevice> impList = getFilteredData("1");
        if(util.utilities.listAdapterUtil.ListUtil.isValidList(impList)){
            PNoteSelectAllUtil.showSelectAllChk(mAQuery,getIdForSelectAll(false),true);
            showView(mAQuery,R.id.parseImplDevices);
            mImpDeviceAdapter = null;
            mImpDeviceAdapter = new ImplantableDeviceListAdapter(getAct(), impList);
            mImpDeviceRV.setAdapter(null);mImpDeviceRV.setAdapter(mImpDeviceAdapter);
            RecyclerViewUtil.setRecyclerSetting(getAct(), mImpDeviceRV);
            Util.setRecyclerViewEmptyViewText(mAQuery, impDeviceResId, "");
            mImpDeviceAdapter.setOnItemCheckedListener(mNoteDevicesChkListener);
        } else {
            goneView(mAQuery,R.id.parseImplDevices);
        }
    }

    /**
     * The third argument is whether the changed item is general, as sent by onBindData, so it
     * picks which list's select-all box to refresh.
     */
    private void updateBottomBtn(String id,boolean checked,boolean isActive){
        EncOpenFormNew.getInstance().setNewId(id,checked);
        updateSaveBtn();
        updateSelectAllChk(isActive);
    }

    /**
     * Outside the add and provider-note directions, both select-all boxes are hidden. Otherwise
     * the box for forGen is checked only when all its adapter's items are checked, for example
     * unchecked after one item of three is cleared. It is hidden when that list has no adapter.
     */
    private void updateSelectAllChk(boolean forGen){
        if(!EncounterUtil.isAddOrFromPrvNote(mNavigationDirection)){
            PNoteSelectAllUtil.showSelectAllChk(mAQuery,getIdForSelectAll(forGen),false);
            PNoteSelectAllUtil.showSelectAllChk(mAQuery,getIdForSelectAll(!forGen),false);
            return ;
        }
        if(getDevicesAdapter(forGen)!=null){
            PNoteSelectAllUtil.updateCheckBox(mAQuery,getIdForSelectAll(forGen),getDevicesAdapter(forGen).allItemsChecked());
        } else {
            PNoteSelectAllUtil.showSelectAllChk(mAQuery,getIdForSelectAll(forGen),false);
        }
    }

    // Checking "select all" on one list updates its items and keeps the other list's selected ids
    private void setSelectAllChkListener(boolean forGen){
        // Checking the general box, for example, checks every general item and passes all their
        // ids to updateAllIds. It then re-adds the implantable list's checked ids through
        // addBulkIds, and finally refreshes Save.
        PNoteSelectAllUtil.getSelectAllChkListener(mAQuery, getIdForSelectAll(forGen), (button, check) -> {
            if(getDevicesAdapter(forGen)!=null){
                String ids = getDevicesAdapter(forGen).updateAllItemsStatus(check);
                EncOpenFormNew.getInstance().updateAllIds(ids,check);
            }
            if(getDevicesAdapter(!forGen)!=null){
                EncOpenFormNew.getInstance().addBulkIds(getDevicesAdapter(!forGen).getSelectedIds(),true);
            }
            updateSaveBtn();
        });
    }

    private int getIdForSelectAll(boolean ofGen){
        return ofGen? SELECT_ALL_GEN_ID : SELECT_ALL_IMPL_ID ;
    }

    /**
     * Returns null for a section whose list was empty at the last load, which is why callers check
     * before using it.
     */
    private ImplantableDeviceListAdapter getDevicesAdapter(boolean ofGen){
        return ofGen? mGenDeviceAdapter : mImpDeviceAdapter ;
    }
}
