/*
 * Shows the selected patient's global trackers in a pull-to-refresh list and lets the user add,
 * modify, delete, view the history of, or attach problems to them. The navigation direction passed
 * to newInstance decides three things: which encounter id is sent when loading and deleting, which
 * subset is shown (RPM-flagged, CCM-flagged or all), and whether the floating button goes straight
 * to the tracker picker. Each service call gets a CallBack naming a public method of this
 * fragment. Those methods store the response in a shared model singleton (GlobalTrackersModel,
 * TrackerModel or GeneralModel) and then rebuild the list, show the picker dialog or reload.
 * Adding a tracker first fetches the tracker catalogue, shows it in a dialog with already-present
 * entries highlighted, and opens AddGlobalTrackerFragment for the chosen entry unless it is a
 * duplicate.
 */
package fragments.GlobalTrackers;

import activities.BaseActivity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.lankton.flowlayout.FlowLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.CCM.problems.models.ProblemDataModel;
import fragments.GlobalTrackers.models.GlobalTrackersModel;
import fragments.Patients.TrackersHistoryFragment;
import fragments.RemoteMonitoring.trackers.AddRPMTrackerFragment;
import fragments.RemoteMonitoring.util.RPMUtil;
import fragments.Trackers.utils.TrackerUtils;

import java.util.ArrayList;

import models.GeneralModel;
import models.TrackerModel;

import org.evsarix.carecinch.R;

import services.CCMService;
import services.CallBack;
import services.PatientService;

import util.irecyclerview.IRecyclerView;
import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.FlowLayoutUtil;
import util.utilities.LayoutUtil;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listAdapterUtil.OnCustomClickListener;
import util.utilities.multiSelectionDialog.AssociateProblemsUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

/**
 * Fragment with a private constructor, so callers build it through newInstance, which stores the
 * navigation direction in its arguments for onCreate to read back.
 */
public class GlobalTrackersList extends BaseFragment {

    private AQuery mAQuery;
    private PatientService mPatientService;
    private CCMService ccmService;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private IRecyclerView mTrackersRv;
    /**
     * Direction read from the arguments; the RPM, CCM care plan, CCM wizard and patient pager
     * checks below all compare against it.
     */
    private String mNavigationDirection;
    /**
     * Callback of the request in flight; the response handlers set it back to null once they have
     * processed the result.
     */
    private CallBack mCallBack;
    /**
     * Catalogue entry tapped in the picker dialog, read by invokeAddTracker when opening the add
     * screen.
     */
    private TrackerModel.TrackerData mSelectedTracker;
    /**
     * Item kind passed to AssociateProblemsUtil so the problems are attached to a tracker.
     */
    public static String TYPE_TRACKER = "tracker";
    /**
     * Trackers currently shown, after the direction filter. isTrackerAlreadyAdded searches this
     * list, so duplicate detection follows the same subset the user sees.
     */
    public ArrayList<GlobalTrackersModel.Trackers> mTrackersList = new ArrayList<>();

    private GlobalTrackersList() {
    }

    /**
     * Puts the direction under "direction_key"; onCreate retrieves it through getArgDirStr.
     */
    public static GlobalTrackersList newInstance(String direction) {
        GlobalTrackersList fragment = new GlobalTrackersList();
        Bundle bundle = new Bundle();
        bundle.putString("direction_key", direction);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The direction, patient and both services must be set here, before onViewCreated starts
        // the first load that uses them.
        mNavigationDirection = getArgDirStr();
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mPatientService = new PatientService(getAct());
        ccmService = new CCMService(getAct());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds AQuery to this fragment's root view so the id lookups in initViews resolve inside
        // it.
        mAQuery = new AQuery(getAct(), view);
        initViews();
        // The first load shows a progress indicator; swipe refreshes pass false because the
        // refresh spinner is already visible.
        loadTrackersData(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_global_trackers_list, container, false);
    }

    private void initViews() {
        mTrackersRv = RecyclerViewUtil.getIRecyclerViewWithFloatingButton(mAQuery,
                FloatBtnEnum.SHOW_BTN);
        // Blank empty-view text until a response arrives, so the "No tracker found" message is not
        // shown before loading finishes.
        Util.setListViewEmptyViewText(mAQuery, "");
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
        // A pull-to-refresh reloads without the progress dialog; patientGlobalTrackersCallBack
        // turns the spinner off again.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout,
                () -> loadTrackersData(false));
        // Links list scrolling to the refresh layout so a pull only starts refreshing at the
        // appropriate scroll position.
        RefreshLayoutUtil.setRefreshScrollListener(mTrackersRv, mSwipeRefreshLayout);
        // The plus button opens either the tracker picker or a choice of entry screens, depending
        // on the direction.
        mAQuery.id(R.id.addFloatingBtn).clicked(v -> performFloatingButtonClick());
    }

    private boolean isFromCCMSummary() {
        // True when opened from the CCM care plan summary.
        return TextUtils.isValidDir(mNavigationDirection, CCMUtils.DIRECTION_CARE_PLAN);
    }

    private boolean isFromGlobalNode() {
        // True when opened from the patient pager; only this direction shows the unfiltered list
        // and the Type label.
        return TextUtils.isValidDir(mNavigationDirection, PatientUtil.DIRECTION_PATIENT_PAGER);
    }

    private boolean isFromCCMEnrollment() {
        // True when opened from the CCM enrollment wizard.
        return TextUtils.isValidDir(mNavigationDirection, CCMUtils.DIRECTION_CCM_WIZARD);
    }

    /**
     * Does nothing when no patient is selected. The RPM check comes first, so a direction matching
     * RPM always sends the RPM encounter id. Both CCM directions send the last CCM encounter id,
     * and any other direction sends NONE.
     */
    private void loadTrackersData(boolean isProgress) {
        if (mSelectedPatient != null) {
            String encounter_id = NONE;
            if (RPMUtil.isFromRpm(mNavigationDirection)){
                encounter_id = mSelectedPatient.getRpmEncounterId();
            } else if (isFromCCMSummary() || isFromCCMEnrollment()) {
                encounter_id = mSelectedPatient.getLastCcmEncounterId();
            }
            // The method name given here must match the public handler below, which receives the
            // response.
            mCallBack = new CallBack(this,
                    "patientGlobalTrackersCallBack");
            mPatientService.getPatientGlobalTrackers(getPatPid(),
                    encounter_id, mCallBack, isProgress);
        }
    }

    /**
     * Returns a new list, leaving the input unchanged. It keeps trackers whose CCM or RPM flag
     * (chosen by type) equals "1", ignoring case, and drops null or empty flags. Example: with
     * type "RPM" and isRPM values "1", "0" and null, only the first tracker is kept. A type other
     * than "CCM" or "RPM" gives an empty list.
     */
    private ArrayList<GlobalTrackersModel.Trackers> filterRPMTrackerOnly(ArrayList<GlobalTrackersModel.Trackers> mTrackersList, String type){
        ArrayList<GlobalTrackersModel.Trackers> rpmTrackerList = new ArrayList<>();
        for (GlobalTrackersModel.Trackers tracker: mTrackersList){
            if (type.equalsIgnoreCase("CCM")){
                if (TextUtils.isValidValues(tracker.isCCM) && tracker.isCCM.equalsIgnoreCase("1")){
                    rpmTrackerList.add(tracker);
                }
            } else if (type.equalsIgnoreCase("RPM")) {
                if (TextUtils.isValidValues(tracker.isRPM) && tracker.isRPM.equalsIgnoreCase("1")){
                    rpmTrackerList.add(tracker);
                }
            }
        }
        return rpmTrackerList;
    }

    /**
     * Rebuilds the list from the GlobalTrackersModel singleton. For the patient pager,
     * mTrackersList becomes the model's own list object, not a filtered copy. If the direction
     * matches none of the four checks, mTrackersList keeps its previous contents.
     */
    private void setTrackerAdapter() {
        // Detaches the old adapter before the list is replaced, so the view does not keep binding
        // the previous data.
        if (isValidRv()) mTrackersRv.setAdapter(null);
        if (RPMUtil.isFromRpm(mNavigationDirection)){
            mTrackersList = filterRPMTrackerOnly(
                    GlobalTrackersModel.getInstance().response.data.trackers, "RPM");
        } else if (isFromCCMSummary() || isFromCCMEnrollment()) {
            mTrackersList = filterRPMTrackerOnly(
                    GlobalTrackersModel.getInstance().response.data.trackers, "CCM");
        } else if (isFromGlobalNode()) {
            mTrackersList = GlobalTrackersModel.getInstance().response.data.trackers;
        }
        if (ListUtil.isValidList(mTrackersList)) {
            if (mTrackersRv != null) {
                GlobalTrackersAdapter adapter = new
                        GlobalTrackersAdapter(getAct(), mTrackersList);
                mTrackersRv.setAdapter(adapter);
                // A long press on a row hands its tracker to the options dialog.
                adapter.setOnItemLongClickListener(o -> performListItemLongClick
                        ((GlobalTrackersModel.Trackers) o));
                // Applied after setting the adapter so the list's layout settings are in place on
                // each rebuild.
                RecyclerViewUtil.setRecyclerSetting(getAct(), mTrackersRv);
            }
        } else {
            if (mTrackersRv != null) {
                mTrackersRv.setAdapter(null);
            }
            // Both an empty filtered result and an empty response end here, so the user is always
            // pointed to the plus button.
            Util.setListViewEmptyViewText(mAQuery,
                    "No tracker found.\nPress plus(+) button to add new tracker.");
        }
    }

    private boolean isValidRv() {
        return mTrackersRv != null;
    }

    /**
     * History is always offered. The remaining options appear only when the tracker has a
     * non-empty type, and Instructions only when instructions text exists. The handler matches
     * options by label, so the final else branch can only be "Modify Tracker".
     */
    private void performListItemLongClick(final GlobalTrackersModel.Trackers
                                                  selectedTracker) {
        final ArrayList<String> optionsList = new ArrayList<>();
        optionsList.add("Tracker History");
        if (TextUtils.isValidValues(selectedTracker.type)) {
            optionsList.add("Associate Problems");
            if (TextUtils.isValidValues(selectedTracker.instructions)) {
                optionsList.add("Tracker Instructions");
            }
            optionsList.add("Modify Tracker");
            optionsList.add("Delete Tracker");
        }
        DialogUtil.showOptionDialog(getAct(), "", ListUtil.getArrayFromList(optionsList),
                (int position) -> {
                    // The warning text depends on the tracker type: "General", "CCM", "RPM" or the
                    // combined "RPM, CCM" value, each compared ignoring case.
                    if (optionsList.get(position).equalsIgnoreCase("Delete Tracker")) {
                        String text = "";
                        if (selectedTracker.type.equalsIgnoreCase("General")) {
                            text = "Are you sure want to disable this tracker?";
                        } else if (selectedTracker.type.equalsIgnoreCase("CCM")) {
                            text = "Disabling this tracker will remove its association from CCM. Are you sure you want to continue?";
                        } else if (selectedTracker.type.equalsIgnoreCase("RPM")) {
                            text = "Disabling this tracker will remove its association from RPM. Are you sure you want to continue?";
                        } else if (selectedTracker.type.equalsIgnoreCase("RPM, CCM")) {
                            text = "Disabling this tracker will remove its association from CCM & RPM. Are you sure you want to continue?";
                        }
                        DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, text,
                                (int choice) -> {
                                    if (DialogUtil.CONFIRM_YES == choice) {
                                        // Uses the same direction-to-encounter rule as loading,
                                        // except that the fallback is an empty string rather than
                                        // NONE.
                                        String encounter_id = "";
                                        if (RPMUtil.isFromRpm(mNavigationDirection)){
                                            encounter_id = mSelectedPatient.rpmEncounter;
                                        } else if (isFromCCMEnrollment() || isFromCCMSummary()) {
                                            encounter_id = mSelectedPatient.getLastCcmEncounterId();
                                        }
                                        // On success, deleteGlobalTrackersCallback reloads the
                                        // list with a progress indicator.
                                        mPatientService.deleteGlobalTracker(getPatPid(), selectedTracker.id,
                                                encounter_id, new CallBack(this,
                                                        "deleteGlobalTrackersCallback"), true);
                                    }
                                });
                    } else if (optionsList.get(position).equalsIgnoreCase("Tracker History")) {
                        // Converts the global tracker into the form the history screen expects and
                        // keeps the direction for the screen it opens.
                        BaseActivity.replaceFragmentByTag(getAct(), TrackersHistoryFragment.
                                getInstance(mNavigationDirection, TrackerUtils.
                                        convertGlobalTrackerForHistory(selectedTracker)));
                    } else if (optionsList.get(position).equalsIgnoreCase("Tracker Instructions")){
                        DialogUtil.showStaticInfoDialog(getAct(),
                                selectedTracker.formated_name + " Tracker Instructions",
                                selectedTracker.instructions);
                    } else if (optionsList.get(position).equalsIgnoreCase("Associate Problems")) {
                        // Problems can only be attached once the patient's problem data is loaded;
                        // otherwise an alert prompts the user to add a health condition first.
                        if (ProblemDataModel.getInstance().isValidData()) {
                            // Copies the tracker's flags into static fields of RPMUtil before
                            // attaching, making them visible to other code during the association
                            // flow.
                            RPMUtil.IS_RPM_VALUE = selectedTracker.isRPM;
                            RPMUtil.IS_CCM_VALUE = selectedTracker.isCCM;
                            // Passes the current associations so the multi-select dialog starts
                            // from them. addHealthConditionCallback then reloads the list without
                            // progress.
                            AssociateProblemsUtil.attachProblems(getAct(),
                                    selectedTracker.id, TYPE_TRACKER, selectedTracker.associatedConditionsList,
                                    new CallBack(this, "addHealthConditionCallback"));
                        } else {
                            DialogUtil.showAddHealthConditionAlert(getAct(), mNavigationDirection);
                        }
                    } else {
                        // Edit mode: the final argument is true here, while invokeAddTracker
                        // passes false for a new tracker.
                        BaseActivity.replaceFragmentByTag(getAct(), AddGlobalTrackerFragment.
                                newInstance(mNavigationDirection, mSelectedPatient, selectedTracker, true));
                    }
                });
    }

    /**
     * In the RPM and both CCM directions, the button goes straight to the catalogue. Elsewhere the
     * user first chooses between entering tracker data and entering patient data, and the latter
     * opens AddRPMTrackerFragment tagged "globalTrackers".
     */
    private void performFloatingButtonClick() {
        if (RPMUtil.isFromRpm(mNavigationDirection) || isFromCCMSummary() ||
                isFromCCMEnrollment()){
            getTrackersForDialog();
        } else {
            final ArrayList<String> optionsList = new ArrayList<>();
            optionsList.add("Enter Tracker Data");
            optionsList.add("Enter Patient Data");
            DialogUtil.showOptionDialog(getAct(), "", ListUtil.getArrayFromList(optionsList), position -> {
                if (optionsList.get(position).equalsIgnoreCase("Enter Tracker Data")) {
                    getTrackersForDialog();
                } else {
                    pushScreen(AddRPMTrackerFragment.newInstance("globalTrackers"));
                }
            });
        }
    }

    /**
     * Fetches the full tracker catalogue for the patient with a progress indicator; the result
     * arrives in getAllTrackersCallback.
     */
    private void getTrackersForDialog(){
        mCallBack = new CallBack(this, "getAllTrackersCallback");
        ccmService.getAllTrackers(getPatPid(), mCallBack, true);
    }

    /**
     * Stores the catalogue in the TrackerModel singleton. The picker opens only when the code is
     * valid and the data passes isValidData; otherwise the server message is shown as a toast. The
     * callback is cleared in both cases.
     */
    public void getAllTrackersCallback(Object object1, Object object2){
        TrackerModel.getInstance().setList((TrackerModel) object2);
        if (ServiceUtil.isValidCode(TrackerModel.getInstance().response.code)
                && TrackerModel.getInstance().isValidData()) {
            showSearchedTrackerDialog(getAct(),
                    TrackerModel.getInstance().response.data);
        } else {
            showToast(TrackerModel.getInstance().response.message);
        }
        mCallBack = null;
    }

    /**
     * Returns without showing anything when the context is null. Tapping a row records the
     * selection, runs the duplicate check and always dismisses the dialog. The button only
     * dismisses it.
     */
    private void showSearchedTrackerDialog(final Context pActivity,
                                            ArrayList<TrackerModel.TrackerData> trackerList) {
        if (pActivity == null) {
            return;
        }
        final Dialog dialog = new Dialog(pActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_tracker_list);
        final ListView lvDialogTrackerList = dialog.findViewById(R.id.lvDialogTracker);
        lvDialogTrackerList.setAdapter(new TrackerListAdapter( pActivity, trackerList));
        lvDialogTrackerList.setItemsCanFocus(false);
        Button btnSelect = dialog.findViewById(R.id.btnSelect);
        lvDialogTrackerList.setOnItemClickListener((parent, view, position, id) -> {
            mSelectedTracker =(TrackerModel.TrackerData) parent.
                    getItemAtPosition(position);
            mSelectedTracker.id = ((TrackerModel.TrackerData)parent.
                    getItemAtPosition(position)).id;
            // When the model reports no valid tracker list, the duplicate check is skipped and the
            // add screen opens directly.
            if (GlobalTrackersModel.getInstance().isValidTrackersList()){
                if (isTrackerAlreadyAdded(mSelectedTracker)){
                    // The warning uses the catalogue name with each word capitalised, and the add
                    // screen is not opened.
                    showToast(TextUtils.capitalizeFirstLetterOfEachWord(
                            mSelectedTracker.name) + " tracker already exist");
                } else {
                    invokeAddTracker();
                }
            } else {
                invokeAddTracker();
            }
            dialog.dismiss();
        });
        btnSelect.setOnClickListener(v -> dialog.dismiss());
        DialogUtil.show(dialog, getAct());
    }

    private void invokeAddTracker(){
        // Opens the add screen in create mode with the tracker object built from the picked
        // catalogue entry.
        pushScreen(AddGlobalTrackerFragment.
                newInstance(mNavigationDirection, mSelectedPatient,
                getTrackerObject(mSelectedTracker), false));
    }

    /**
     * Matches the catalogue name against each shown tracker's slug, ignoring case, then checks the
     * flag for the current direction: isRPM for RPM, isCCM for either CCM direction, and both
     * flags non-empty for the patient pager. Example: direction RPM, catalogue "weight", a row
     * with slug "Weight" whose isRPM satisfies isValueOne gives true. The same slug with a
     * rejected isRPM does not count. The picker adapter also calls this to highlight rows.
     */
    private boolean isTrackerAlreadyAdded(TrackerModel.TrackerData selectedTracker){
        boolean trackerAlreadyExist = false;
        for (int i=0;i<mTrackersList.size();i++ ){
            if (selectedTracker.name.equalsIgnoreCase(mTrackersList.get(i).slug)){
                if (RPMUtil.isFromRpm(mNavigationDirection)){
                    if (TextUtils.isValueOne(mTrackersList.get(i).isRPM)){
                        trackerAlreadyExist = true;
                        break;
                    }
                } else if (isFromCCMSummary() || isFromCCMEnrollment()){
                    if (TextUtils.isValueOne(mTrackersList.get(i).isCCM)){
                        trackerAlreadyExist = true;
                        break;
                    }
                } else if (isFromGlobalNode()) {
                    if (TextUtils.isValidValues(mTrackersList.get(i).isRPM) &&
                            TextUtils.isValidValues(mTrackersList.get(i).isCCM)){
                        trackerAlreadyExist = true;
                        break;
                    }
                }
            }
        }
        return trackerAlreadyExist;
    }

    private String getGlobalTrackerID(TrackerModel.TrackerData selectedTracker){
        String id = "";
        for (int i=0;i<GlobalTrackersModel.getInstance().response.data.trackers.size();i++ ){
            if (selectedTracker.name.equalsIgnoreCase(GlobalTrackersModel.
                    getInstance().response.data.trackers.get(i).slug)){
                id = GlobalTrackersModel.getInstance().response.data.trackers.get(i).id;
                break;
            }
        }
        return id;
    }

    /**
     * On the first case-insensitive slug match, returns that tracker object from the
     * GlobalTrackersModel list itself. With no match, including an empty list, it fills a new
     * Trackers from the catalogue entry; id and tracker_id both receive the catalogue id, and slug
     * receives the catalogue name.
     */
    private GlobalTrackersModel.Trackers getTrackerObject(TrackerModel.TrackerData selectedTracker){
        GlobalTrackersModel.Trackers tracker = new GlobalTrackersModel.Trackers();
        boolean customTracker = true;
        for (int i=0;i<GlobalTrackersModel.getInstance().response.data.trackers.size();i++ ){
            if (selectedTracker.name.equalsIgnoreCase(GlobalTrackersModel.
                    getInstance().response.data.trackers.get(i).slug)){
                tracker = GlobalTrackersModel.getInstance().response.data.trackers.get(i);
                customTracker = false;
                break;
            } else {
                // A non-matching element only keeps the flag true; a match sets it false and
                // breaks, so the value after the loop reflects whether any slug matched.
                customTracker = true;
            }
        }
        if (customTracker){
            tracker.id = selectedTracker.id;
            tracker.formated_name = selectedTracker.formatted_name;
            tracker.slug = selectedTracker.name;
            tracker.tracker_id = selectedTracker.id;
            tracker.isCCM = selectedTracker.isCCM;
            tracker.isRPM = selectedTracker.isRPM;
            tracker.threshold = selectedTracker.threshold;
            tracker.frequency = selectedTracker.frequency;
        }
        return tracker;
    }

    /**
     * Stores the response in the GlobalTrackersModel singleton. A valid code with trackers
     * rebuilds the adapter. A valid code without trackers clears the list and shows the add hint.
     * An invalid code leaves the list unchanged. The callback is cleared and the refresh spinner
     * stopped in every case.
     */
    public void patientGlobalTrackersCallBack(Object object1, Object object2) {
        GlobalTrackersModel.getInstance().setList((GlobalTrackersModel) object2);
        if (ServiceUtil.isValidCode(GlobalTrackersModel.
                getInstance().response.code)) {
            if (GlobalTrackersModel.getInstance().isValidTrackersList()) {
                setTrackerAdapter();
            } else {
                mTrackersRv.setAdapter(null);
                Util.setListViewEmptyViewText(mAQuery,
                        "No tracker found.\nPress plus(+) button to add new tracker.");
            }
        }
        mCallBack = null;
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Shows the server's general message whether or not the delete succeeded, and reloads with
     * progress only on a valid code.
     */
    public void deleteGlobalTrackersCallback(Object object1, Object object2){
        GeneralModel.getInstance().setList((GeneralModel) object2);
        showToast(Constants.getGeneralMsg());
        if (ServiceUtil.isValidCode(
                Constants.getGeneralCode())) {
            loadTrackersData(true);
        }
    }

    /**
     * Shows the general message after attaching problems and, on a valid code, reloads quietly so
     * the problem chips on each row update.
     */
    public void addHealthConditionCallback(Object object1, Object object2){
        GeneralModel.getInstance().setList((GeneralModel) object2);
        showToast(Constants.getGeneralMsg());
        if (ServiceUtil.isValidCode(
                Constants.getGeneralCode())) {
            loadTrackersData(false);
        }
    }

    /**
     * Binds each tracker's title, frequency, last update, type and latest value into a row. A long
     * press is reported through the listener that setTrackerAdapter supplies.
     */
    public class GlobalTrackersAdapter extends
            RecyclerView.Adapter<GlobalTrackersAdapter.RowViewHolder> {

        private final Context mContext;
        private final ArrayList<GlobalTrackersModel.Trackers> dataList;
        private OnCustomClickListener mItemLongClickListener;

        GlobalTrackersAdapter(Context context, ArrayList<GlobalTrackersModel.
                Trackers> dataList) {
            this.mContext = context;
            this.dataList = dataList;
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        @NonNull
        @Override
        public RowViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            View view = LayoutUtil.getLayoutInflater(mContext).
                    inflate(R.layout.global_tracker_item, parent, false);
            return new RowViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RowViewHolder viewHolder,
                                     int position) {
            final GlobalTrackersModel.Trackers item = dataList.get(position);

            if (TextUtils.isValidValues(item.formated_name)) {
                viewHolder.tvTitle.setText(item.formated_name);
            }

            // Frequency appears only when frequency, its type and its time all exist. A "~" in the
            // time becomes a space, so type "Daily" with time "08:00~20:00" shows "Daily 08:00
            // 20:00".
            if (item.frequency != null && item.frequency.type != null &&
                    item.frequency.time!=null) {
                viewHolder.tvFrequency.setVisibility(View.VISIBLE);
                viewHolder.tvFrequency.setText(item.frequency.type + " " +
                        item.frequency.time.replace("~"," "));
            } else {
                viewHolder.tvFrequency.setVisibility(View.GONE);
            }

            if (TextUtils.isValidValues(item.updated)
                    && TextUtils.isValidValues(item.updated_by_name)) {
                // Converts the stored yyyy-MM-dd date to MM/dd/yyyy and shows it after the
                // updater's name.
                final String formattedDate = DateTimeUtil.getFormattedDate(
                        "yyyy-MM-dd", "MM/dd/yyyy", item.updated);
                viewHolder.tvUpdatedName.
                        setText(item.updated_by_name + " - " + formattedDate);
            }

            // The type label is hidden in the RPM and CCM directions, where the list is already
            // filtered by type.
            if (isFromCCMSummary() || RPMUtil.isFromRpm(mNavigationDirection)
                    || isFromCCMEnrollment()) {
                viewHolder.tvType.setVisibility(View.GONE);
            } else {
                viewHolder.tvType.setVisibility(View.VISIBLE);
                if (TextUtils.isValidValues(item.type)) {
                    viewHolder.tvType.setText("Type: " + item.type);
                }
            }

            if (item.latest_logged_value != null && item.
                    latest_logged_value.value != null){
                viewHolder.tvLastLogged.setVisibility(View.VISIBLE);
                String value = "";
                String unit = "";
                // Joins all parts of the latest reading with "/". While the joined text is empty,
                // the next part replaces it; after that, only non-empty parts are appended.
                // Example: parts "120" and "80" with unit "mmHg" show "Last: 120/80 mmHg".
                for (int i=0;i<item.latest_logged_value.value.size();i++){
                    if (value.isEmpty()){
                        value = item.latest_logged_value.value.get(i).value;
                    } else {
                        if (TextUtils.isValidValues(item.
                                latest_logged_value.value.get(i).value)){
                            value = value + "/" + item.
                                    latest_logged_value.value.get(i).value;
                        }
                    }
                }
                if (item.tracker_unit != null){
                    unit = item.tracker_unit;
                }

                // The unit is empty when tracker_unit is null, leaving just a trailing space after
                // the value.
                viewHolder.tvLastLogged.setText(TextUtils.getDifferentFontText("Last: ",
                        value + " " + unit));
            } else {
                viewHolder.tvLastLogged.setVisibility(View.GONE);
            }

            // Draws the tracker's associated problems as chips in the row's flow layout.
            FlowLayoutUtil.setHealthConditions(getAct(), viewHolder.flowLayout,
                    item.associatedConditionsList);
            // The long press is consumed only when a listener is set; otherwise it returns false
            // and the event continues.
            viewHolder.itemView.setOnLongClickListener(view -> {
                if (mItemLongClickListener != null) {
                    mItemLongClickListener.onItemClick(item);
                    return true;
                }
                return false;
            });
        }

        public void setOnItemLongClickListener(OnCustomClickListener listItemLongClickListener) {
            this.mItemLongClickListener = listItemLongClickListener;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so they are stable only while the list is unchanged.
            return position;
        }

        /**
         * Holds the row's views, looked up once when the row is created.
         */
        class RowViewHolder extends RecyclerView.ViewHolder {
            TextView tvTitle, tvFrequency, tvLastLogged, tvUpcomingValues;
            TextView tvUpdatedName, tvTrackerThreshold, tvType;
            LinearLayout mThresholdLayout;
            public FlowLayout flowLayout;

            RowViewHolder(View itemView) {
                super(itemView);
                tvTitle = ListItemUtil.getTV(itemView, R.id.tvTitle);
                tvFrequency = ListItemUtil.getTV(itemView, R.id.tvFrequency);
                tvLastLogged = ListItemUtil.getTV(itemView, R.id.tvLastLogged);
                tvUpcomingValues = ListItemUtil.getTV(itemView, R.id.tvUpcomingValues);
                tvUpdatedName = ListItemUtil.getTV(itemView, R.id.tvUpdatedName);
                tvTrackerThreshold = ListItemUtil.getTV(itemView,R.id.thresholdText);
                tvType = ListItemUtil.getTV(itemView, R.id.tvType);
                mThresholdLayout = ListItemUtil.getLinearLayout(itemView,R.id.thresholdPanel);
                flowLayout = FlowLayoutUtil.getFlowLayoutView(itemView);
            }
        }
    }

    /**
     * Adapter for the catalogue picker dialog: shows each entry's formatted name and highlights
     * those already present for the current direction.
     */
    private class TrackerListAdapter extends BaseAdapter {

        private final LayoutInflater mInflater;
        private final ArrayList<TrackerModel.
                TrackerData> dataList;

        /**
         * Public constructor
         */
        public TrackerListAdapter(Context context,
                                  ArrayList<TrackerModel.
                                          TrackerData> dataList) {
            mInflater = LayoutUtil.getLayoutInflater(context);
            this.dataList = dataList;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public TrackerModel.
                TrackerData getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final TrackerModel.
                    TrackerData data = getItem(position);
            final TrackerListRowHolder rowHolder = new TrackerListRowHolder();
            View rowView = mInflater.inflate(R.layout.tracker_select_list_item,
                    parent, false);
            rowHolder.tvTrackerTitle = ListItemUtil.getTV(rowView,
                    R.id.tvProviderName);
            rowHolder.llParentRow = ListItemUtil.getLinearLayout(rowView,
                    R.id.llTrackerParent);
            //if tracker already exist in list
            rowHolder.llParentRow.setBackgroundColor(Color.TRANSPARENT);
            // The background is reset to transparent first, then highlighted when
            // isTrackerAlreadyAdded finds the entry in the shown list.
            if (isTrackerAlreadyAdded(data)){
                rowHolder.llParentRow.setBackgroundColor(getColor(
                        R.color.tracker_added_color));
            }

            // The title is set only when the entry and its formatted name exist, leaving the
            // layout's default text otherwise.
            if (data != null && data.formatted_name != null) {
                rowHolder.tvTrackerTitle.setText(data.formatted_name);
            }
            return rowView;
        }
    }

    /**
     * Per-row view references used while building a picker row.
     */
    private static class TrackerListRowHolder {
        TextView tvTrackerTitle;
        LinearLayout llParentRow;
    }

    @Override
    public void onDestroyView() {
        // Empties the shown list and drops view references before the base class tears the view
        // down; a new view reloads everything through onViewCreated.
        ListUtil.clearList(mTrackersList);
        clearVariables();
        super.onDestroyView();
    }

    private void clearVariables() {
        // Any exception while releasing the refresh layout or recycler view is ignored, so
        // destroying the view always reaches super.onDestroyView.
        try {
            mSwipeRefreshLayout = RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);
            mTrackersRv = RecyclerViewUtil.clearRv(mTrackersRv);
            mAQuery = null;
        } catch (Exception ignored) {
        }
    }
}
