/*
 * Shows the selected patient's dynamic screenings in a RecyclerView, fetched through
 * DynamicScreeningService and kept in the DynamicScreeningListModel singleton so the last result
 * can be shown at once on the next visit. Each load ends in getDynamicScreeningListCallback, which
 * stores the result and rebuilds the adapter on the UI handler. When the navigation direction
 * marks a provider-note visit, rows get checkboxes, a select-all box and Save/Cancel buttons.
 * Every selection change is mirrored into the EncOpenFormNew id set, and Save copies those ids
 * into ParseDataListModel before popping back. Long-pressing a row offers Modify, plus Email in
 * provider-note mode.
 */
package fragments.dynamicScreening;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.AWV.Histories.dynamicHistory.utils.DynamicHistoryFormsUtil;
import fragments.BaseFragment;
import fragments.dynamicForms.DynamicFormsUtil;
import fragments.dynamicScreening.models.DynamicScreeningFormItemModel;
import fragments.dynamicScreening.models.DynamicScreeningListModel;
import fragments.dynamicScreening.services.DynamicScreeningService;
import fragments.encounter.EncounterUtil;
import fragments.encounter.providerNote.EncOpenFormNew;
import fragments.encounter.providerNote.models.ParseDataListModel;

import java.util.ArrayList;
import java.util.List;

import models.GeneralModel;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

public class DynamicScreeningListFragment extends BaseFragment implements View.OnClickListener {

    // widgets
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerViewAdapter<DynamicScreeningFormItemModel> mRecyclerAdapter;
    private CheckBox mSelectAllChk;

    //vars
    private String mNavigationDirection;
    private DynamicScreeningService mDynamicScreeningService;
    /**
     * Empty-list text used only when the singleton holds no valid data; otherwise the empty text
     * is NONE.
     */
    private final String NO_SETTINGS_MSG = "No screening added.";

    /**
     * The direction stored here is read back in onCreate and decides provider-note mode for
     * checkboxes, bottom buttons, select-all and the Email option.
     */
    public static DynamicScreeningListFragment newInstance(String nav_direction) {
        DynamicScreeningListFragment i_fragment = new DynamicScreeningListFragment();
        Bundle args = new Bundle();
        putArgDirStr(args, nav_direction);
        i_fragment.setArguments(args);
        return i_fragment;
    }

    @Override
    public void onCreate(Bundle saved_instance_state) {
        super.onCreate(saved_instance_state);

        mNavigationDirection = getArgDirStr();
        mDynamicScreeningService = new DynamicScreeningService(getAct());
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        // Starts loading add-screening form data and provider specialities up front; both pass a
        // null callback, so nothing here waits on them.
        DynamicScreeningFormsUtil.getInstance().loadAddScreeningFormData(getAct(),true,getPatAgeInDays(),false,null);
        DynamicHistoryFormsUtil.getInstance().loadProviderSpecialities(getAct(), false, false, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dynamic_screening_list, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAQuery = new AQuery(getAct(), view);
        //init views
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
        mRecyclerView = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.SHOW_BTN);

        //setListener for floating button of recycler view
        RecyclerViewUtil.setFloatingListener(mAQuery, v -> DynamicScreeningFormsUtil.getInstance()
                .showAddDynamicScreeningDialog(getAct(), getPatPid(), getPatAgeInDays(), isAdded -> {
                    // Reloads only when the fragment is still attached and a screening was really
                    // added, without a progress dialog.
                    if (isValidAct() && isAdded) {
                        loadDynamicScreeningList(false);
                    }
                }));

        //set default message for the recyclerView when there is no data found
        Util.setListViewEmptyViewText(mAQuery, NONE);

        //check if data is already loaded then show that first and then refresh current data
        boolean refreshWithProgress = true;
        // If an earlier visit left valid data in the singleton, it is shown now and refreshed
        // silently; on a first visit the load shows progress instead.
        if (DynamicScreeningListModel.getInstance().isValidData()) {
            setRecyclerAdapter();
            refreshWithProgress = false;
        }
        loadDynamicScreeningList(refreshWithProgress);

        //swipe refresh layout refresh listener
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> loadDynamicScreeningList(false));

        //on scroll listener for refresh layout(To detect scroll event on RecyclerView to disable swipe refresh layout)
        RefreshLayoutUtil.setRefreshScrollListener(mRecyclerView, mSwipeRefreshLayout);
        //Select All Item
        mSelectAllChk = mAQuery.id(R.id.suggested_select_all_checkbox).getCheckBox();
        // Reads the state the click has just set; with no adapter (no data yet) the click changes
        // nothing. Save is then enabled only if EncOpenFormNew reports a change.
        mSelectAllChk.setOnClickListener(v -> {
            boolean isChecked = mSelectAllChk.isChecked();
            if (mRecyclerAdapter != null) {
                selectAllItem(isChecked);
                mAQuery.id(R.id.btnSave).enabled(EncOpenFormNew.getInstance().isChange());
            }
        });

        // The bottom buttons are shown only in provider-note mode, and Save starts enabled only if
        // EncOpenFormNew already holds a change.
        if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
            mAQuery.id(R.id.btnSave).enabled(EncOpenFormNew.getInstance().isChange());
            showView(mAQuery, R.id.llBottomButtons);
        } else {
            goneView(mAQuery, R.id.llBottomButtons);
        }
        mAQuery.id(R.id.btnSave).clicked(this);
        mAQuery.id(R.id.btnCancel).clicked(this);

        EncounterUtil.setBottomButtonsForProviderNote(mAQuery, mNavigationDirection);
        // The milestones view starts hidden and is shown only when AppData reports pediatric
        // developmental history.
        goneView(mAQuery,R.id.provider_note_dev_milestones);

        if (AppData.getInstance().isPediatricDevHist()){
            showView(mAQuery,R.id.provider_note_dev_milestones);
        }
    }

    private void loadDynamicScreeningList(boolean withProgress) {
        // The callback target is named by string and matches the public
        // getDynamicScreeningListCallback below, so the two must keep the same name.
        mDynamicScreeningService.getDynamicScreeningList(getPatPid(), new CallBack(this, "getDynamicScreeningListCallback"), withProgress);
    }

    /**
     * Stores the result, toasts the server message on an invalid code, still rebuilds the adapter
     * from whatever the singleton holds, and always stops the refresh spinner.
     */
    public void getDynamicScreeningListCallback(Object caller, Object object) {

        //set data in singleton
        DynamicScreeningListModel.getInstance().setList((DynamicScreeningListModel) object);
        // NONE + code turns the numeric code into the string form isValidCode takes.
        if (!ServiceUtil.isValidCode(NONE + DynamicScreeningListModel.getInstance().response.code)) {
            showToast(ServiceUtil.getServiceMsg(DynamicScreeningListModel.getInstance().response.message));
        }

        // set adapter
        setRecyclerAdapter();
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Marks rows whose id appears in the comma-separated ids of EncOpenFormNew, so choices made
     * earlier survive a reload. For ids "3,7", rows with id 3 and 7 are checked. It only sets
     * flags to true and never clears them.
     */
    private void updatePreSelectedScreenings() {
        String selected_screenings = EncOpenFormNew.getInstance().getNewIds();
        if (TextUtils.isValidValues(selected_screenings)){
            for (DynamicScreeningFormItemModel item : DynamicScreeningListModel.getInstance().getScreeningData()){
                if (TextUtils.isCommaSepStringContainsVal(item.id,selected_screenings)){
                    item.isSelected = true;
                }
            }
        }
    }
    /**
     * Rebuilds the adapter over the singleton list on each call, posted to mUiHandler. The adapter
     * stays null when there is no valid data, which select-all and Save both check.
     */
    private void setRecyclerAdapter() {
        mUiHandler.post(() -> {
            mRecyclerAdapter = null;
            String empty_text = NONE;
            if (DynamicScreeningListModel.getInstance().isValidData()) {

                // Must run before the adapter is built so the first bind already shows the
                // restored selections.
                updatePreSelectedScreenings();

                // create recycler view adapter
                mRecyclerAdapter = new RecyclerViewAdapter<DynamicScreeningFormItemModel>(DynamicScreeningListModel
                        .getInstance().getScreeningData()) {

                    // set holder instance
                    @Override
                    public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
                        View itemView = ListItemUtil.getInflatedLayout(getAct(), R.layout.dynamic_screening_list_item, parent);
                        return new ViewHolder(itemView);
                    }

                    // fill data in widgets
                    @Override
                    public void onBindData(RecyclerView.ViewHolder holder, DynamicScreeningFormItemModel dto) {
                        ViewHolder viewHolder = (ViewHolder) holder;

                        viewHolder.tvTitle.setText(TextUtils.getFormatText(dto.title));
                        DynamicFormsUtil.setTwoColorText(viewHolder.tvHistoryType, "Form", dto.formTitle);

                        DynamicFormsUtil.setTwoColorText(viewHolder.tvSpeciality, "Relation", dto.getSpecialityText());

                        DynamicFormsUtil.setTwoColorText(viewHolder.tvCreatedBy, "Created By", dto.createdByName);

                        if (TextUtils.isValidValues(dto.modified)) {
                            // Reformats the modified stamp from yyyy-MM-dd HH:mm to MM/dd/yyyy,
                            // dropping the time.
                            String mStringDate = DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm", "MM/dd/yyyy", dto.modified);
                            viewHolder.tvLastModified.setText("Last Modified " + mStringDate);
                            showViews(viewHolder.tvLastModified);
                        } else goneViews(viewHolder.tvLastModified);

                        // The checkbox is shown only in provider-note mode. Its state is reset
                        // from the item on every bind because row views are recycled.
                        if (EncounterUtil.isFromProviderNote(mNavigationDirection)) showViews(viewHolder.cbChecked);
                        else goneViews(viewHolder.cbChecked);
                        viewHolder.cbChecked.setChecked(dto.isSelected);
                        // Writes the new state to the item, mirrors it into EncOpenFormNew and the
                        // Save button, and sets select-all to whether every row is now selected.
                        // It then redraws every row.
                        viewHolder.cbChecked.setOnClickListener(v -> {
                            dto.isSelected = viewHolder.cbChecked.isChecked();
                            updateBottomBtn(dto.id,dto.isSelected);
                            mSelectAllChk.setChecked(isAllItemChecked(mRecyclerAdapter.getDataItems()));
                            notifyDataSetChanged();
                        });

                        // Returning true consumes the long press so it does not also count as a
                        // click.
                        viewHolder.itemView.setOnLongClickListener(v -> {
                            showLongClickMenu(dto);
                            return true;
                        });

                    }
                };
                empty_text = NONE;
                // The select-all row still appears only in provider-note mode; showSelectAllLayout
                // checks this.
                showSelectAllLayout(true);
            } else {
                showSelectAllLayout(false);
                empty_text = NO_SETTINGS_MSG;
            }
            Util.setListViewEmptyViewText(mAQuery, empty_text);

            mRecyclerView.setAdapter(mRecyclerAdapter);
            RecyclerViewUtil.setRecyclerSetting(getAct(), mRecyclerView);
        });
    }

    private void showSelectAllLayout(boolean show){
        if (show && EncounterUtil.isFromProviderNote(mNavigationDirection)) showView(mAQuery,R.id.suggested_select_all_layout);
        else goneView(mAQuery,R.id.suggested_select_all_layout);
    }

    /**
     * Adds or removes one id in EncOpenFormNew, then enables Save only while isChange reports a
     * difference.
     */
    private void updateBottomBtn(String screeningTypeId, boolean isChecked){
        EncOpenFormNew.getInstance().setNewId(screeningTypeId,isChecked);
        mAQuery.id(R.id.btnSave).enabled(EncOpenFormNew.getInstance().isChange());
    }

    /**
     * Loops over mRecyclerAdapter before the null check below, so callers must call it only when
     * an adapter exists, as the select-all listener does. Each item's flag and its id in
     * EncOpenFormNew are set together.
     */
    public void selectAllItem(boolean selected) {
        for (DynamicScreeningFormItemModel item : mRecyclerAdapter.getDataItems()) {
            item.isSelected = selected;
            EncOpenFormNew.getInstance().setNewId(item.id,selected);
        }
        if (mRecyclerAdapter != null) mRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing for a null item. Modify is always offered; Email is added only in provider-note
     * mode.
     */
    private void showLongClickMenu(DynamicScreeningFormItemModel dto) {
        if (dto != null) {

            ArrayList<String> options_list = new ArrayList<>();
            options_list.add("Modify");
            if (EncounterUtil.isFromProviderNote(mNavigationDirection)) options_list.add("Email");

            if (!ListUtil.isValidList(options_list)) return;

            DialogUtil.showOptionsDialog(getAct(), NONE, options_list, position -> {

                // Options are matched by label rather than position because Email may be absent
                // from the list.
                if (TextUtils.areTwoStringEqual(options_list.get(position), "Modify")) {
                    // Opens the edit screen for this item, passing an empty string as the second
                    // argument.
                    pushScreen(AddDynamicScreeningFragment.newInstance(dto, ""));
                } else if (TextUtils.areTwoStringEqual(options_list.get(position), "Email")) {
                    // Asks for the patient's email through DynamicScreeningFormsUtil for this
                    // item; the send result passed back is ignored here.
                    DynamicScreeningFormsUtil.getInstance().showDialogForPatientEmailInput(getAct(), getPatPid(), dto, true, (isSend) -> {

                    });
                }//end of Options
            });
        }
    }

    /**
     * Stores the response; code "0" triggers a silent reload. The server message is toasted
     * whether or not the code is "0".
     */
    public void deleteCaregiverCallback(Object caller, Object object) {

        //set data in singleton
        GeneralModel.getInstance().setList((GeneralModel) object);
        String code = NONE + GeneralModel.getInstance().response.code;
        String response_msg = NONE + GeneralModel.getInstance().response.message;

        if (code.equalsIgnoreCase("0")) {
            loadDynamicScreeningList(false);
        }
        showToast(response_msg);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The title below the bar is set only for the global-menu direction; onDestroyView hides
        // it again.
        if (TextUtils.isValidDir(mNavigationDirection, "direction_global_menu")) {
            setTitleBarBelowText("Screening");
        }
    }

    @Override
    public void onDestroyView() {
        hideTitleBarBelowTv();
        super.onDestroyView();
    }

    /**
     * Holds the row's text views and checkbox, looked up once when the row is created.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle,tvHistoryType, tvSpeciality,tvCreatedBy,tvLastModified;
        CheckBox cbChecked;

        ViewHolder(View itemView) {
            super(itemView);

            // set 'holder pattern' views here

            tvTitle = ListItemUtil.getTV(itemView,R.id.dh_title);
            tvHistoryType = ListItemUtil.getTV(itemView,R.id.dh_history_type);
            tvSpeciality = ListItemUtil.getTV(itemView,R.id.dh_speciality);
            tvCreatedBy = ListItemUtil.getTV(itemView,R.id.dh_created_by);
            tvLastModified = ListItemUtil.getTV(itemView,R.id.dh_last_modified);
            cbChecked = ListItemUtil.getCheckBox(itemView,R.id.cb_screening);
        }
    }

    /**
     * Returns true for an empty list, since no item fails the check.
     */
    private boolean isAllItemChecked(ArrayList<DynamicScreeningFormItemModel> screeningListModels) {
        for (DynamicScreeningFormItemModel screeningListModel : screeningListModels){
            if (!screeningListModel.isSelected){
                return false;
            }
        }
        return true;
    }

    /**
     * @param v to handle click events
     **/
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnSave) {
            // Save copies the chosen ids only when an adapter exists; with no data it just pops
            // back.
            if (mRecyclerAdapter!=null) ParseDataListModel.getInstance().setSelectedScreenings(EncOpenFormNew.getInstance().getNewIds());
            popupBack();
        } else if (id == R.id.btnCancel) {
            // Cancel resets EncounterUtil.lastClickedId to -1 and pops back without copying any
            // ids to ParseDataListModel.
            EncounterUtil.lastClickedId = -1;
            popupBack();
        }
    }
}
