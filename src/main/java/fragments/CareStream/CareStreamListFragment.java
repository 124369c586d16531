/*
 * Shows one patient's care-stream feed as a paged, filterable list with pull-to-refresh,
 * load-more, and message, share, note, audio and video actions. Every fetch goes through
 * ActivityFeedService.getActivityFeed with a page number, patient id, encounter id, filter keys
 * and RPM/CCM flags. Each result comes back to updateActivityFeed, updateActivityFeedOnRefresh or
 * updateActivityFeedLoadMore, which write it into the shared ActivityFeedModel singleton. The
 * inner adapter reads its rows straight from that singleton, and the click and long-click handlers
 * do the same. Paging state (lastPage, pageLimit, totalRecords, mSelectedFilter and the two
 * loading flags) is held in fields that these calls share.
 */
package fragments.CareStream;

import activities.BaseActivity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;
import com.demievil.library.RefreshLayout;
import com.google.gson.Gson;
import com.koushikdutta.ion.Ion;

import fragments.ACL.GlobalACLModel;
import fragments.BaseFragment;
import fragments.Calendar.AppointmentUtil;
import fragments.Calendar.models.Appointment;
import fragments.Calendar.models.AppointmentUser;
import fragments.FeedOrders.ViewOrderFragment;
import fragments.Labs.LabDetailsFragment;
import fragments.Notes.NewPreviewNoteFragment;
import fragments.Notes.NoteListFragment;
import fragments.RemoteMonitoring.trackers.AddRPMTrackerFragment;
import fragments.RemoteMonitoring.util.RPMUtil;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import models.ActivityFeedModel;
import models.ActivityFeedModel.ActivityFeed;
import models.ActivityFeedModel.Data;
import models.ActivityFeedModel.Event;
import models.ActivityFeedModel.Message;
import models.ActivityFeedModel.VitalObservation;
import models.AttachmentNoteModel;
import models.AttachmentNoteModel.NoteSection;
import models.GeneralModel;
import models.Patient;
import models.Provider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.ActivityFeedService;
import services.BaseService;
import services.CallBack;
import services.PatientOrderService;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.Logger;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.TimeUtil;
import util.utilities.ToastUtil;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.multiSelectionDialog.MultiSelectionSpinner;
import util.utilities.volley.ServiceUtil;

/**
 * Acts as its own item-click and long-click listener. Callback targets are passed to CallBack as
 * method-name strings such as "updateActivityFeed", so renaming one of the public callback methods
 * below also means changing every string that names it.
 */
public class CareStreamListFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private ListView mFeedListView;
    private ActivityFeedService mActivityFeedService;
    private ActivityFeedAdapter mActivityFeedAdapter;
    private MenuItem newMessageMenuItem;
    private MenuItem mMenuEnterPatientData;
    /**
     * Bundle key that newInstance writes and onCreate reads back. Both sides must use this same
     * field.
     */
    private static String UPDATE_TITLE_BAR_KEY = "updateTitleBarKey";
    private boolean mIsTitleBarUpdated;
    private String mNavigationDirection;
    /**
     * Returned by getCustomViewType for any object string it does not recognise.
     * getRespectiveLayoutView sends this value to its default branch, which inflates the empty
     * layout.
     */
    private final int ACTIVITY_FEED_VIEW_TYPES = -1;
    /**
     * These type numbers are used only inside this class, as switch keys in getView and
     * getRespectiveLayoutView. Each must stay distinct, or two feed kinds would share one branch.
     */
    private final int TYPE_MESSAGE = 0;
    private final int TYPE_EVENT = 1;
    private final int TYPE_VITALS = 2;
    private final int TYPE_LAB = 3;
    private final int TYPE_CARETEAM = 5;
    private final int TYPE_ORDER = 6;
    private final int TYPE_PROGRESS_NOTES = 7;
    private final int TYPE_PATIENT_TRACKER = 8;
    private final int TYPE_PATIENT_GOAL = 9;
    private final int TYPE_PATIENT_H_COND = 10;
    private final int TYPE_PATIENT_GUIDELINE = 11;
    private final int TYPE_APPOINTMENT = 12;
    private final int TYPE_CAREGIVER = 13;
    private final int TYPE_TWILIO = 14;
    private final int TYPE_DOC = 15;


    /**
     * Holds at most one player. playSound stops and releases the previous player before creating a
     * new one, and onPause releases it through stopPlayer.
     */
    private MediaPlayer mediaPlayer;
    /**
     * One-based page index sent with each feed request. Refresh, filter changes, clearing the
     * filter and a successful share reset it to 1, and load-more pre-increments it before each
     * request.
     */
    private int lastPage = 1;
    /**
     * Display labels for the filter dialog, matched by index with mFilterOptionsKey. For example,
     * index 3 shows "Labs" but sends "lab".
     */
    private String[] mFilterOptions = new String[]{
            "Careteam", "Documents", "Appointments", "Labs", "Messages",
            "Vitals", "Notes"
    };

    /**
     * Request keys, lower-cased and joined with commas in showFilterDialog. "Appointments" is
     * rewritten to "event" before it is sent.
     */
    private String[] mFilterOptionsKey = new String[]{
            "Careteam", "Document", "Appointments", "Lab", "Message",
            "Vitals", "Notes"
    };
    /**
     * Footer row shown only while a load-more request is in flight. onViewCreated hides it, and
     * updateActivityFeedLoadMore hides it again.
     */
    private View footerView;
    /**
     * Comma-separated filter keys reused by refresh and load-more so that later pages keep the
     * same filter. An empty string requests every type.
     */
    private String mSelectedFilter = "";
    /**
     * Page size and total count are read from the response meta only while pageLimit is still 0,
     * so they are taken from the first successful response. They feed the stop test in
     * loadMoreListener.
     */
    private int pageLimit = 0;
    private int totalRecords = 0;
    /**
     * True when a new load-more request may start. It is set to false while one is pending and
     * back to true in updateActivityFeedLoadMore.
     */
    private boolean isLoadingMore = true;
    /**
     * Thumbnail size as a percentage of screen height and width. The adapter converts these to
     * pixels through mViewScaler.
     */
    private float THUMB_H = 14;
    private float THUMB_W = 16;
    /**
     * Guards loadListWithOptions against overlapping requests. It is set before the request and
     * cleared only in updateActivityFeed.
     */
    private boolean mIsLoading = false;
    private RefreshLayout mRefreshLayout;

    /**
     * Packs the patient, navigation direction and title-bar flag into the fragment arguments.
     * onCreate reads the patient and the flag back under these same keys.
     */
    public static CareStreamListFragment newInstance(Patient patient, boolean updateTitleBar, String navigationDirection) {
        CareStreamListFragment instance = new CareStreamListFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("patientPassingKey", patient);
        arguments.putString("direction_key", navigationDirection);
        arguments.putBoolean(UPDATE_TITLE_BAR_KEY, updateTitleBar);
        instance.setArguments(arguments);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // The fields stay unset when the arguments are invalid. Later code dereferences
        // mSelectedPatient, so the fragment needs valid arguments.
        if (isValidArgs()) {
            mNavigationDirection = getArgDirStr();
            mSelectedPatient = (Patient) getSerialize("patientPassingKey");
            mIsTitleBarUpdated = getArgBool(UPDATE_TITLE_BAR_KEY);
        }
        mActivityFeedService = new ActivityFeedService(getAct());
        // A local broadcast with this action reloads the list through mNewMsgReceiver. The
        // receiver is removed in onDestroyView.
        LocalBroadcastManager.getInstance(getAct()).registerReceiver(mNewMsgReceiver,
                new IntentFilter("CareStream_Update_Action"));
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log("onResume called");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        return inflater.inflate(
                R.layout.activity_patient_activity_feed, container, false
        );
    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);
        mAQuery = new AQuery(getAct(), view);
        // Starts paging over whenever the view is rebuilt, because the instance is retained across
        // configuration changes.
        lastPage = 1;
        footerView = LayoutInflater.from(getAct()).inflate(R.layout.load_more_footer, null, false);
        footerView.setVisibility(View.GONE);
        // Util builds the list view from the layout with this footer and both listeners attached.
        // The refresh layout is fetched right after it, and the listeners use mRefreshLayout.
        mFeedListView = Util.getRefreshLayoutListView(mAQuery, footerView, refreshListener, loadMoreListener);
        mRefreshLayout = Util.getRefreshLayout();
        // Binding the adapter before the first request lets rows already cached in the singleton
        // appear at once.
        setCareStreamAdapter();
        Util.setRefreshScrollListener(mFeedListView, mRefreshLayout);
        mFeedListView.setOnItemClickListener(this);
        mFeedListView.setOnItemLongClickListener(this);
        Util.setListViewEmptyViewText(mAQuery, "");
        // onStart also calls this. The mIsLoading guard stops the second call from sending another
        // request while the first is still pending.
        loadListWithOptions("");
        setHasOptionsMenu(true);
        setRetainInstance(true);
        Util.setNavigationMode(getAct(), 1);
        // Clearing the filter empties the saved selections, hides the "Showing:" banner and
        // removes the top margin added for it. It then requests page 1 with no filter, with the
        // last argument true as on first loads.
        mAQuery.id(R.id.filterCrossImageView).clicked(view1 -> {
            mFilterSelections.clear();
            mAQuery.id(R.id.topFilterLayout).gone();
            mAQuery.id(R.id.topFilterTextView).text("");
            mAQuery.id(mRefreshLayout).margin(0, 0, 0, 0);
            lastPage = 1;
            mSelectedFilter = "";
            // The encounter choice is repeated at every request site. It defaults to the last CCM
            // encounter, but an RPM direction swaps in the RPM encounter and sets isRpm to "1".
            // Arriving from the CCM care plan sets isCcm to "1".
            String encounterId = mSelectedPatient.getLastCcmEncounterId();
            String isRpm = "";
            if (RPMUtil.isFromRpm(mNavigationDirection)) {
                encounterId = mSelectedPatient.rpmEncounter;
                isRpm = "1";
            }
            String isCcm = "";
            if (isFromCCMSummary()) {
                isCcm = "1";
            }
            mActivityFeedService.getActivityFeed(lastPage, mSelectedPatient.pid,
                    encounterId, mSelectedFilter, isRpm, isCcm, new CallBack(this, "updateActivityFeed"), true);
        });
    }

    /**
     * True only when the navigation direction is exactly the RPM summary care-stream constant. A
     * null or invalid direction gives false.
     */
    private boolean isFromRPMSummary() {
        return TextUtils.isTextValid(mNavigationDirection) && mNavigationDirection.equals(RPMUtil.RPM_SUMMARY_CARESTREAM);
    }

    /**
     * True only when the navigation direction is the CCM care-plan constant. Every request builder
     * uses it to set the isCcm flag.
     */
    private boolean isFromCCMSummary() {
        return TextUtils.isTextValid(mNavigationDirection) && mNavigationDirection.equals(CCMUtils.DIRECTION_CARE_PLAN);
    }

    /**
     * The data argument is sent as the filter string. When the singleton already holds rows, the
     * adapter is rebound at once and the request goes out with the last argument false, while an
     * empty cache sends true. The response.data list must be non-null for the emptiness check.
     */
    private void loadListWithOptions(String data) {
        boolean mFirstLoad = true;
        if (!ActivityFeedModel.getInstance().response.data.isEmpty()) {
            setCareStreamAdapter();
            mFirstLoad = false;
        }

        if (!mIsLoading) {
            mIsLoading = true;
            String encounterId = mSelectedPatient.getLastCcmEncounterId();
            String isRpm = "";
            if (RPMUtil.isFromRpm(mNavigationDirection)) {
                encounterId = mSelectedPatient.rpmEncounter;
                isRpm = "1";
            }
            String isCcm = "";
            if (isFromCCMSummary()) {
                isCcm = "1";
            }
            mActivityFeedService.getActivityFeed(lastPage, mSelectedPatient.pid, encounterId, data,
                    isRpm, isCcm, new CallBack(this, "updateActivityFeed"), mFirstLoad);
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering here pairs with the registration in onCreate, so no reload broadcast
        // reaches a fragment whose list view is gone.
        hideTitleBarBelowTv();
        LocalBroadcastManager.getInstance(getAct()).unregisterReceiver(mNewMsgReceiver);
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items left by earlier menus before this fragment's own menu is
        // inflated.
        menu.clear();
        inflater.inflate(R.menu.add_activity_feed, menu);
        newMessageMenuItem = menu.findItem(R.id.action_add_feed);
        mMenuEnterPatientData = menu.findItem(R.id.action_enter_patient_data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add_feed) {
            // Adding a message opens the compose screen only for an active patient. The event is
            // consumed either way.
            if (PatientUtil.getInstance().isPatientActive()) {
                BaseActivity.replaceFragmentByTag(getActivity(),
                        AddCSMessageFragment.newInstance(mSelectedPatient, false, null, null, null, mNavigationDirection));
            }
            return true;
        } else if (item.getItemId() == R.id.action_enter_patient_data) {
            BaseActivity.replaceFragmentByTag(getAct(), AddRPMTrackerFragment.newInstance(RPMUtil.RPM_SUMMARY_ENTER_PATIENT_DATA));

            return true;
        } else if (item.getItemId() == R.id.action_filter_activity_feed) {
            showFilterDialog();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The new-message item is shown only when the ACL allows adding messages and the patient
        // is active. Null checks cover the case where the menu has not been created.
        if (GlobalACLModel.getInstance().isAddMessages() && PatientUtil.getInstance().isPatientActive()) {
            if (newMessageMenuItem != null) {
                newMessageMenuItem.setVisible(true);
            }
        } else {
            if (newMessageMenuItem != null) {
                newMessageMenuItem.setVisible(false);
            }
        }

        // mMenuEnterPatientData is used without a null check, so this relies on
        // onCreateOptionsMenu having run first.
        if (RPMUtil.isFromRpm(mNavigationDirection)) {
            mMenuEnterPatientData.setVisible(true);
            mMenuEnterPatientData.setTitle("Enter Patient Data");
        } else {
            mMenuEnterPatientData.setVisible(false);
        }
    }

    /**
     * The spinner opens with the previous selections pre-checked. Confirming with nothing selected
     * reloads without a filter. Otherwise it builds two comma-joined strings, display names for
     * the banner and keys for the request, and fetches page 1.
     */
    private void showFilterDialog() {
        MultiSelectionSpinner multipleItemSpinner = new MultiSelectionSpinner(getAct());
        multipleItemSpinner.setTitle("Choose Type");
        multipleItemSpinner.setItems(mFilterOptions);
        multipleItemSpinner.performClick();
        multipleItemSpinner.setSelection(mFilterSelections);
        multipleItemSpinner.setPerformDoneClick(arr -> {
            List<Integer> mSelectedIndies = multipleItemSpinner.getSelectedIndicies();
            // Returned indices point into both arrays, so mFilterOptions and mFilterOptionsKey
            // must keep the same order and length.
            if (mSelectedIndies.isEmpty()) {
                loadListWithOptions("");
            } else {
                String mAllInput = "";
                String mKeyString = "";
                // For example, indices 2 and 3 give mAllInput "appointments,labs," and mKeyString
                // "appointments,lab,". The trailing commas are removed below.
                for (int value : mSelectedIndies) {
                    mFilterSelections.add(mFilterOptions[value]);
                    // No current label contains a space. The underscore swap only matters if one
                    // is added.
                    mAllInput += mFilterOptions[value].replaceAll(" ", "_").toLowerCase();
                    mAllInput += ",";

                    mKeyString += mFilterOptionsKey[value].replaceAll(" ",
                            "_").toLowerCase();
                    mKeyString += ",";
                }

                if (!mAllInput.isEmpty()) {
                    mAllInput = mAllInput.substring(0, mAllInput.length() - 1);

                    mKeyString = mKeyString.substring(0, mKeyString.length() - 1);
                    // The request uses "event" instead of "appointments". With the keys above, the
                    // filter sent is "event,lab".
                    if (mKeyString.contains("appointments")) {
                        mSelectedFilter = mKeyString.replace("appointments", "event");
                    } else {
                        mSelectedFilter = mKeyString;
                    }
                    String mKeyValue = mSelectedFilter;

                    lastPage = 1;
                    String encounterId = mSelectedPatient.getLastCcmEncounterId();
                    String isRpm = "";
                    if (RPMUtil.isFromRpm(mNavigationDirection)) {
                        encounterId = mSelectedPatient.rpmEncounter;
                        isRpm = "1";
                    }
                    String isCcm = "";
                    if (isFromCCMSummary()) {
                        isCcm = "1";
                    }
                    // The request goes out before the banner is shown. The 20 top margin moves the
                    // list below the banner, and the cross icon's handler resets it to 0.
                    mActivityFeedService.getActivityFeed(lastPage, mSelectedPatient.pid,
                            encounterId, mKeyValue, isRpm, isCcm, new CallBack(this, "updateActivityFeed"), true);
                    mAQuery.id(R.id.topFilterLayout).visible();
                    mAQuery.id(R.id.topFilterTextView).text("Showing: " + mAllInput);
                    mAQuery.id(mRefreshLayout).margin(0, 20, 0, 0);
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The title is set only when the caller asked for it. The header image and sub-title text
        // are set on every start.
        if (mIsTitleBarUpdated) {
            setActionBarTitle("", mSelectedPatient, false);
        }
        setHeaderImage(false, mSelectedPatient.pid);
        setTitleBarBelowText(CCMUtils.CARE_STREAM);
        // Reloads on every start so the feed refreshes when the user returns from screens opened
        // from a row or the menu.
        loadListWithOptions("");
    }

    @Override
    public void onPause() {
        super.onPause();
        // A null view is passed, so the player is released without resetting any row icon.
        stopPlayer(null);
    }

    /**
     * Replaces the singleton's list with this response. The code is turned into a string, so a
     * numeric or string 0 both count as success. On the first success with meta, for example limit
     * 20 and total 45, both values are kept for load-more. mIsLoading is cleared on success and on
     * failure.
     */
    public void updateActivityFeed(Object caller, Object response) {
        ActivityFeedModel.getInstance().setList((ActivityFeedModel) response);
        String responseCode = ActivityFeedModel.getInstance().response.code + "";
        if (responseCode.equalsIgnoreCase("0")) {
            if (ActivityFeedModel.getInstance().response.meta != null && pageLimit == 0) {
                try {
                    pageLimit = TextUtils.getIntegerValue(ActivityFeedModel.getInstance().response.meta.limit);
                    totalRecords = TextUtils.getIntegerValue(ActivityFeedModel.getInstance().response.meta.total);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
            // A successful but empty response leaves the old adapter in place and shows the
            // empty-list message.
            if (!ActivityFeedModel.getInstance().isDataValid()) {
                Util.setListViewEmptyViewText(mAQuery, "No record for this patient");
            } else {
                setCareStreamAdapter();
                Util.setListViewEmptyViewText(mAQuery, "");
            }
        } else {
            showToast("Something went wrong. Please try again.");
        }
        mIsLoading = false;
    }

    /**
     * Pull-to-refresh first ends any load-more indicator. It then refetches page 1 with the
     * current filter and the last argument false, and routes the result to
     * updateActivityFeedOnRefresh, which also stops the spinner.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = () -> {
        mRefreshLayout.setLoading(false);
        lastPage = 1;
        String encounterId = mSelectedPatient.getLastCcmEncounterId();
        String isRpm = "";
        if (RPMUtil.isFromRpm(mNavigationDirection)) {
            encounterId = mSelectedPatient.rpmEncounter;
            isRpm = "1";
        }
        String isCcm = "";
        if (isFromCCMSummary()) {
            isCcm = "1";
        }
        mActivityFeedService.getActivityFeed(
                lastPage, mSelectedPatient.pid, encounterId, mSelectedFilter,
                isRpm, isCcm, new CallBack(this, "updateActivityFeedOnRefresh"), false);
    };

    /**
     * Stops once the pages already requested cover the total. With pageLimit 20 and total 45: at
     * lastPage 1, 20 ≤ 45 so page 2 is fetched; at lastPage 2, 40 ≤ 45 so page 3 is fetched; at
     * lastPage 3, 60 > 45 so it stops. While totalRecords is 0, the count never stops paging.
     */
    private RefreshLayout.OnLoadListener loadMoreListener = new RefreshLayout.OnLoadListener() {
        @Override
        public void onLoad() {
            if (isLoadingMore) {
                if (totalRecords != 0 && (lastPage * pageLimit) > totalRecords) {
                    mRefreshLayout.setLoading(false);
                } else {
                    isLoadingMore = false;
                    mRefreshLayout.setLoading(true);
                    footerView.setVisibility(View.VISIBLE);
                    String encounterId = mSelectedPatient.getLastCcmEncounterId();
                    String isRpm = "";
                    if (RPMUtil.isFromRpm(mNavigationDirection)) {
                        encounterId = mSelectedPatient.rpmEncounter;
                        isRpm = "1";
                    }
                    String isCcm = "";
                    if (isFromCCMSummary()) {
                        isCcm = "1";
                    }
                    // The pre-increment moves lastPage to the page being requested before the
                    // call, so it counts pages asked for, not pages received.
                    mActivityFeedService.getActivityFeed(++lastPage, mSelectedPatient.pid, encounterId,
                            mSelectedFilter, isRpm, isCcm, new CallBack(CareStreamListFragment.this, "updateActivityFeedLoadMore"), false);
                }
            } else {
                mRefreshLayout.setLoading(false);
            }
        }
    };

    /**
     * Appends the page to the singleton and notifies the adapter. getCount reads the live size, so
     * new rows appear without rebinding, and loading more is allowed again. The response code is
     * not checked here.
     */
    public void updateActivityFeedLoadMore(Object caller, Object response) {
        ActivityFeedModel.getInstance().appendList((ActivityFeedModel) response);
        mActivityFeedAdapter.notifyDataSetChanged();
        mRefreshLayout.setLoading(false);
        footerView.setVisibility(View.GONE);
        isLoadingMore = true;
    }

    /**
     * Replaces the singleton's data with page 1 and rebinds a fresh adapter, so rows from earlier
     * load-more pages are dropped.
     */
    public void updateActivityFeedOnRefresh(Object caller, Object response) {
        ActivityFeedModel.getInstance().setList((ActivityFeedModel) response);
        setCareStreamAdapter();
        mRefreshLayout.setRefreshing(false);
    }

    /**
     * Builds a new adapter on every call instead of notifying the old one. setAdapter then
     * rebuilds every visible row from the singleton.
     */
    private void setCareStreamAdapter() {
        if (mActivityFeedAdapter != null) {
            mActivityFeedAdapter = null;
        }
        mActivityFeedAdapter = new ActivityFeedAdapter(getAct());
        mFeedListView.setAdapter(mActivityFeedAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps do nothing unless the patient is active. position indexes the singleton list
        // directly, matching the adapter's getItem.
        if (PatientUtil.getInstance().isPatientActive()) {
            ArrayList<Data> data = ActivityFeedModel.getInstance().response.data;
            if (data != null && !data.isEmpty()) {
                Data selectedData = data.get(position);
                if (selectedData != null) {
                    // Order rows open the active order screen for the order id. Note rows open the
                    // note list, and lab rows open lab details for the procedure order. Other
                    // types ignore the tap.
                    if (TextUtils.isTextEquals(selectedData.activityFeed.object, "Order")) {

                        BaseActivity.replaceFragmentByTag(getAct(), ViewOrderFragment.newInstance(
                                AppData.getInstance().getSelectedPatient(), PatientOrderService.ACTIVE_ORDERS, -1,
                                selectedData.order.id, null));

                    }
                    if (TextUtils.isTextEquals(selectedData.activityFeed.object, "Note".toLowerCase())) {

                        BaseActivity.replaceFragmentByTag(getAct(), NoteListFragment.newInstance());

                    } else if (TextUtils.isTextEquals(selectedData.activityFeed.object, "Lab")) {
                        BaseActivity.replaceFragmentByTag(getAct(), LabDetailsFragment.newInstance(selectedData.procedureOrder));
                    }
                }

            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Only message rows with a valid object string get the options dialog, and only for an
        // active patient. Returning true consumes the long press, so onItemClick is not also
        // fired.
        Data data = (Data) parent.getAdapter().getItem(position);
        ActivityFeedModel.ActivityFeed activityFeed = data.activityFeed;
        ActivityFeedModel.Message message = data.message;
        if (activityFeed != null && TextUtils.isValidValues(activityFeed.object)) {
            if (getCustomViewType(activityFeed.object) == TYPE_MESSAGE) {
                if (PatientUtil.getInstance().isPatientActive()) {
                    showOptionsMessage(message, activityFeed.id);
                }

            }
        }
        return true;
    }

    /**
     * "Reply" is always position 0. "Delete" is added at position 1 only when the message's sender
     * id equals the current user id, ignoring case. Deleting asks for confirmation, then calls
     * deleteMessage with the feed id, and deleteMessageCallBack reloads on success.
     */
    private void showOptionsMessage(final ActivityFeedModel.Message message, String actFeedId) {
        ArrayList<String> options = new ArrayList<>();
        options.add("Reply");

        if (TextUtils.getValidText(message.sender_id).equalsIgnoreCase(AppData.getUserId())) {
            options.add("Delete");
        }

        DialogUtil.showOptionsDialog(getAct(), "Select", options, position -> {
            if (position == 0) {
                BaseActivity.replaceFragmentByTag(getAct(), AddCSMessageFragment.newInstance(mSelectedPatient, false, null, null, message, mNavigationDirection));
            } else if (position == 1) {
                DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, "Are you sure you want to delete this message?",
                        isAccepted -> {
                            if (DialogUtil.isAccept(isAccepted)) {
                                mActivityFeedService.deleteMessage(
                                        TextUtils.getValidText(actFeedId),
                                        new CallBack(this, "deleteMessageCallBack"),
                                        true);
                            }
                        });
            }
        });
    }

    /**
     * Each call adds two children to mParentView: a horizontal row and a 3-pixel divider under it.
     * The label takes weight 1 and so fills the width the right-aligned value leaves.
     */
    private void addVitalDynamicRow(LinearLayout mParentView, String valueText, String value) {
        final int topBottomPadding = Util.pxToDp(getAct(), 15);
        //Parent View
        LinearLayout mParent = new LinearLayout(getAct());
        LinearLayout.LayoutParams mParentParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mParent.setOrientation(LinearLayout.HORIZONTAL);
        mParent.setPadding(topBottomPadding, topBottomPadding, topBottomPadding, topBottomPadding);
        mParent.setLayoutParams(mParentParam);
        //Add label
        TextView mValueText = new TextView(getAct());
        LinearLayout.LayoutParams mValueTextParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        mValueTextParam.setMargins(10, 10, 10, 10);
        mValueText.setTextColor(ContextCompat.getColor(getAct(), R.color.summary_text_color));
        mValueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mValueText.setLayoutParams(mValueTextParam);
        mValueText.setText(valueText);
        mParent.addView(mValueText);
        //Add value
        TextView mTvValue = new TextView(getAct());
        LinearLayout.LayoutParams mTvValueParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mTvValueParam.setMargins(10, 10, 10, 10);
        mTvValue.setTextColor(ContextCompat.getColor(getAct(), R.color.summary_text_color));
        mTvValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTvValue.setLayoutParams(mTvValueParam);
        mTvValue.setText(value);
        mTvValue.setGravity(Gravity.RIGHT);
        mParent.addView(mTvValue);
        //Divider
        View strip = new View(getAct());
        LinearLayout.LayoutParams mStripParma = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 3);
        strip.setBackgroundColor(ContextCompat.getColor(getAct(), R.color.gray_2));
        strip.setLayoutParams(mStripParma);

        mParentView.addView(mParent);
        mParentView.addView(strip);
    }

    /**
     * Returns the provider name in bold followed by a line break. Callers append an action and
     * render the result with fromHtml.
     */
    private String getProvider(ActivityFeedModel.ActivityFeed activityFeed) {
        final String provider = "<b>" + activityFeed.provider_name + "</b><br>";
        return provider;
    }

    /**
     * Scans observations by label, ignoring case, and writes one combined row. For example,
     * Systolic 120 and Diastolic 80 in mmHg give "120/80 mmHg", and Temperature 98.6 F with method
     * Oral gives "98.6 F(Oral)". Diastolic also writes SysUnit, so the later of the two sets the
     * unit, and missing entries stay empty.
     */
    private void getCombinedVitalValue(ArrayList<VitalObservation> vitalObservations, LinearLayout mTempContainer, boolean isTemprature) {
        int arraySize = vitalObservations.size();
        String SysValue = "";
        String SysUnit = "";
        String DisValue = "";
        String TemValue = "";
        String TemUnit = "";
        String TemMthValue = "";
        for (int i = 0; i < arraySize; i++) {
            VitalObservation mVitalObservation = vitalObservations.get(i);
            if (mVitalObservation.value_text.equalsIgnoreCase("Systolic")) {
                SysValue = mVitalObservation.value;
                SysUnit = mVitalObservation.unit;
            } else if (mVitalObservation.value_text.equalsIgnoreCase("Diastolic")) {
                DisValue = mVitalObservation.value;
                SysUnit = mVitalObservation.unit;
            } else if (mVitalObservation.value_text.equalsIgnoreCase("Temperature")) {
                TemValue = mVitalObservation.value;
                TemUnit = mVitalObservation.unit;
            } else if (mVitalObservation.value_text.equalsIgnoreCase("Temp Method")) {
                TemMthValue = mVitalObservation.value;
            }
        }
        if (isTemprature) {
            addVitalDynamicRow(mTempContainer, "Temperature", TemValue + " " + TemUnit + "(" + TemMthValue + ")");
        } else {
            addVitalDynamicRow(mTempContainer, "Blood Pressure", SysValue + "/" + DisValue + " " + SysUnit);
        }
    }

    /**
     * Reads rows straight from the ActivityFeedModel singleton instead of from a copy, so any
     * change there shows after a notify or rebind.
     */
    private class ActivityFeedAdapter extends BaseAdapter {

        private Context context;
        private AQuery aQueryItem;
        /**
         * The thumbnail size in pixels is computed once per adapter, and a new adapter is built on
         * every rebind.
         */
        int height = mViewScaler.getPixelsFromPercentageOfHeight(THUMB_H);
        int width = mViewScaler.getPixelsFromPercentageOfWidth(THUMB_W);

        ActivityFeedAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Reads the size live from the singleton, which lets notifyDataSetChanged pick up
            // appended pages.
            return ActivityFeedModel.getInstance().response.data.size();
        }

        @Override
        public Data getItem(int position) {
            return ActivityFeedModel.getInstance().response.data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A new layout is inflated for every row, even when a recycled convertView is passed,
         * because the layout depends on the entry's type. aQueryItem is replaced per row and also
         * read by playAudioMessage, so that method must run inside the same getView call.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Data data = getItem(position);
            ActivityFeed activityFeed = null;
            if (data != null && data.activityFeed != null) {
                activityFeed = data.activityFeed;
            }
            if (activityFeed != null) {
                final String object = activityFeed.object;
                final int reponseViewType = getCustomViewType(object);
                convertView = getRespectiveLayoutView(context, parent, reponseViewType);
                aQueryItem = new AQuery(convertView);


                switch (getCustomViewType(object)) {


                    // Builds the header from the sender and body. The attachment area is hidden
                    // first and shown only when the attachment list is valid. Each attachment type
                    // shows and wires its own view.
                    case TYPE_MESSAGE:
                        final Message message = data.message;
                        if (message != null) {
                            aQueryItem.id(R.id.who_what_whom).text(TextUtils.fromHtml(
                                    "<b>" + TextUtils.getFormatText(message.sender_name) +
                                            "</b><br>" + "sent a message" + "<br>" + TextUtils.getFormatText(message.body)));
                            setTime(aQueryItem, message.created);
                            aQueryItem.id(R.id.care_stream_attachment_layout).gone();
                            if (ListUtil.isValidList(message.attachment)) {
                                for (int i = 0, pos = message.attachment.size(); i < pos; i++) {
                                    if (TextUtils.isTextEquals(message.attachment.get(i).type, "image")) {
                                        // The image URL carries the user token as a query
                                        // parameter. The thumbnail request adds the size, for
                                        // example "&thumbnail=200x150" for width 200 and height
                                        // 150. The full URL, without the size, goes to the zoom
                                        // dialog.
                                        final String imageUrl = Urls.attachmentsUrl() + message.attachment.get(i).id + "?" + "token=" + AppData.getUserToken();
                                        BaseService.downloadImageWithVolley(imageUrl + "&thumbnail=" + width + "x" + height, aQueryItem.id(R.id.image_attached).getImageView(), R.drawable.cs_image_place_holder);
                                        aQueryItem.id(R.id.image_attached).getImageView().getLayoutParams().height = height;
                                        aQueryItem.id(R.id.image_attached).getImageView().getLayoutParams().width = width;
                                        String imageUrlForZoomIn = BaseService.getTimeZoneOffSet(imageUrl);
                                        aQueryItem.id(R.id.image_attached).visible().clicked(view ->
                                                ImageDialogFragment.newInstance(imageUrlForZoomIn).show(getChildFragmentManager(), "Dialog"));
                                    } else if (TextUtils.isTextEquals(message.attachment.get(i).type, "audio")) {
                                        playAudioMessage(message.attachment.get(i).id, message.attachment.get(i).play_length);
                                    } else if (TextUtils.isTextEquals(message.attachment.get(i).type, "internal")) {
                                        aQueryItem.id(R.id.document_attached).visible();
                                        final String object_id = message.attachment.get(i).object_id;
                                        // An internal attachment fetches the note by object id.
                                        // noteByIdCallBack then opens it in the preview screen.
                                        aQueryItem.id(R.id.document_attached).clicked(view -> new ActivityFeedService(getAct()).getNoteById(object_id, new CallBack(CareStreamListFragment.this, "noteByIdCallBack"), true));
                                    } else if (TextUtils.isTextEquals(message.attachment.get(i).type, "video")) {
                                        // The index is copied to a final local so the click lambda
                                        // can read the right attachment after the loop has moved
                                        // on.
                                        final int index = i;
                                        aQueryItem.id(R.id.video_attached).clicked(view -> {
                                            String info = message.attachment.get(index).file + NONE;
                                            if (TextUtils.isValidValues(info)) {
                                                VideoDialogFragment fragmentVideo = VideoDialogFragment.newInstance(info, true);
                                                fragmentVideo.show(getChildFragmentManager(), "Dialog");
                                            } else {
                                                showToast("Error playing video");
                                            }
                                        }).visible();
                                    }
                                }
                                aQueryItem.id(R.id.care_stream_attachment_layout).visible();
                            }
                        }
                        break;
                    case TYPE_EVENT:
                        final Event selectedEvent = data.event;
                        if (selectedEvent.user != null) {
                            aQueryItem.id(R.id.who).text(TextUtils.fromHtml(
                                    "<b>" + selectedEvent.user.fname + " " + selectedEvent.user.lname + "</b><br>" + "created appointment"));
                        }

                        if (selectedEvent.calendarEvevent != null) {
                            // Start time and date are reformatted from the calendar event, for
                            // example "14:30:00" becomes "14:30" and the date becomes a
                            // weekday-and-month label.
                            aQueryItem.id(R.id.time).text(getShowAbleTime(selectedEvent.calendarEvevent.pc_startTime));
                            aQueryItem.id(R.id.date).text(getShowableDate(selectedEvent.calendarEvevent.pc_eventDate));
                            setTime(aQueryItem, selectedEvent.calendarEvevent.pc_time);
                        }
                        break;

                    case TYPE_DOC:
                        setTime(aQueryItem, activityFeed.created);
                        aQueryItem.id(R.id.name).text(TextUtils.fromHtml(getProvider(activityFeed) + TextUtils.getValidText(activityFeed.object_action)));
                        break;

                    // Each observation becomes a label and value row with a divider, for example
                    // label "Pulse" with value "72 bpm". The container is emptied first.
                    case TYPE_VITALS:
                        if (data.vitalObservations != null) {
                            LinearLayout mTempContainer = (LinearLayout) aQueryItem.id(R.id.llVitalContents).getView();
                            mTempContainer.removeAllViews();
                            setTime(aQueryItem, activityFeed.created);
                            aQueryItem.id(R.id.who).text(TextUtils.fromHtml(getProvider(activityFeed) + "added vitals"));
                            if (data.vitalObservations != null && !data.vitalObservations.isEmpty()) {
                                final int size = data.vitalObservations.size();
                                for (int i = 0; i < size; i++) {
                                    VitalObservation observation = data.vitalObservations.get(i);
                                    addVitalDynamicRow(mTempContainer, observation.value_text, observation.value + " " + observation.unit);
                                }
                            }
                        }
                        break;
                    case TYPE_LAB:
                        if (data.procedureOrder != null) {
                            aQueryItem.id(R.id.name).text(data.procedureOrder.title);
                            // Chooses the wording by count: "0" gives the none message, "1" the
                            // single form, and "3" gives "There are 3 abnormal values". Any other
                            // string is inserted as it is.
                            String abnormalCount = data.procedureOrder.abnormal_count;
                            String result = "There are no abnormal values";
                            if (abnormalCount.equals("0")) {
                                result = "There are no abnormal values";
                            } else if (abnormalCount.equals("1")) {
                                result = "There is 1 abnormal values";
                            } else {
                                result = "There are " + abnormalCount + " abnormal values";
                            }
                            setTime(aQueryItem, data.procedureOrder.created);
                            aQueryItem.id(R.id.content).text(result);
                        }
                        break;

                    // Care-team, tracker, goal, health-condition, guideline and caregiver rows all
                    // share one "updated care plan" rendering with the action text.
                    case TYPE_CARETEAM:
                        updatedPatientInfo(aQueryItem, activityFeed);
                        break;

                    case TYPE_ORDER:
                        if (activityFeed.object_action != null) {
                            aQueryItem.id(R.id.name).text(TextUtils.fromHtml(getProvider(activityFeed) + "added medication "));
                        }
                        if (data.order != null) {
                            aQueryItem.id(R.id.content).text(data.order.summary);

                            if (data.order.created_at != null) {
                                setTime(aQueryItem, data.order.created_at);
                            }

                            aQueryItem.id(R.id.title).text(data.order.title);
                        }
                        break;
                    case TYPE_PATIENT_TRACKER:
                        updatedPatientInfo(aQueryItem, activityFeed);
                        break;
                    case TYPE_PATIENT_GOAL:
                        updatedPatientInfo(aQueryItem, activityFeed);
                        break;
                    case TYPE_PATIENT_H_COND:
                        updatedPatientInfo(aQueryItem, activityFeed);
                        break;
                    case TYPE_PATIENT_GUIDELINE:
                        updatedPatientInfo(aQueryItem, activityFeed);
                        break;
                    case TYPE_APPOINTMENT:
                        setTime(aQueryItem, activityFeed.created);
                        // objectData is turned into a string and parsed as appointment JSON. A
                        // null object is skipped here, and the string "null" is skipped in the
                        // handler.
                        if (activityFeed.objectData != null) {
                            String appointmentData = activityFeed.objectData + "";
                            handleCareStreamAppointment(appointmentData, aQueryItem);
                        }
                        break;
                    case TYPE_CAREGIVER:
                        updatedPatientInfo(aQueryItem, activityFeed);
                        break;
                    case TYPE_TWILIO:
                        aQueryItem.id(R.id.who_what_whom).text(TextUtils.fromHtml(getProvider(activityFeed) + "Called" + "<br>" + TextUtils.getValidText(activityFeed.patient_name)));
                        setTime(aQueryItem, activityFeed.created);

                        if (ListUtil.isValidList(activityFeed.attachments)) {
                            for (int i = 0, pos = activityFeed.attachments.size(); i < pos; i++) {
                                // Only attachments whose MIME type contains "audio" get a play
                                // button. Each one rewires the same audio view, so the last audio
                                // attachment wins.
                                if (activityFeed.attachments.get(i).mimeType.contains("audio")) {
                                    playAudioMessage(activityFeed.attachments.get(i).uuid, activityFeed.attachments.get(i).duration);
                                }
                            }
                        }
                        break;
                    case TYPE_PROGRESS_NOTES:
                        if (data.notes != null) {
                            setTime(aQueryItem, activityFeed.created);
                            aQueryItem.id(R.id.name).text(TextUtils.fromHtml(getProvider(activityFeed) + "added notes<br>" + TextUtils.getValidText(data.notes.note)));
                        }
                        break;
                }

                // The share strip is hidden first and shown only when isShared is valid. The
                // shared date is reformatted from yyyy-MM-dd HH:mm:ss to MM/dd/yyyy HH:mm:ss.
                aQueryItem.id(R.id.care_stream_share_layout).gone();
                if (TextUtils.isValidBoolean(activityFeed.isShared)) {
                    aQueryItem.id(R.id.care_stream_share_layout).visible();
                    if (activityFeed.sharedDate != null) {
                        String sharedTileText = "Shared with patient at " +
                                DateTimeUtil.getSimpleFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy HH:mm:ss",
                                        activityFeed.sharedDate);
                        aQueryItem.id(R.id.feedShareTextView).text(sharedTileText).visible();
                    }
                    // The feed object is stored as the button's tag so that mShareOnClickListener
                    // can read it back and open the unshare dialog.
                    aQueryItem.id(R.id.feedShareButton).visible().tag(activityFeed).clicked(mShareOnClickListener);
                }

            }
            return convertView;
        }

        /**
         * Prefers note_type and falls back to type when note_type is not valid text.
         */
        private String getNoteType(ActivityFeedModel.PatientProgressNotes refNotes) {
            if (TextUtils.isTextValid(refNotes.note_type)) {
                return TextUtils.getValidText(refNotes.note_type);
            }
            return TextUtils.getValidText(refNotes.type);
        }

        /**
         * The play button and the formatted length are set up at once, but downloading waits for a
         * tap. The file is cached under files/cs_audio/ and named by the hash code of the adjusted
         * URL, so later taps on the same URL reuse it. A hash code can be negative, which gives
         * names starting with a minus sign.
         */
        private void playAudioMessage(String uuid, String playLength) {
            String url = Urls.attachmentsUrl() + uuid + "/?token=" + AppData.getUserToken();
            String updatedUrl = BaseService.getTimeZoneOffSet(url);
            aQueryItem.id(R.id.audio_attached).image(R.drawable.cs_audio_play);
            final ProgressBar progressBar = (ProgressBar) aQueryItem.id(R.id.csProgressBar).getView();
            String length = Util.getDurationString(TextUtils.getIntegerValue(playLength));
            aQueryItem.id(R.id.audio_length).text(length);
            aQueryItem.id(R.id.audio_attached).clicked(view -> {
                progressBar.setVisibility(View.VISIBLE);
                String filePath = getAct().getFilesDir().getPath() + "/cs_audio/";
                File file = new File(filePath);
                // The cs_audio directory is created on first use. mkdir does not create missing
                // parents, and the files directory already exists.
                if (!file.exists()) {
                    boolean isDirCreated = file.mkdir();
                    Logger.log("File directory created::" + isDirCreated);
                }
                if (updatedUrl == null) return;

                filePath += updatedUrl.hashCode();

                File mediaFile = new File(filePath);
                if (!mediaFile.exists()) {
                    try {
                        // A new file is downloaded with Ion, and playback starts once the file has
                        // been written.
                        if (mediaFile.createNewFile()) {
                            Ion.with(getAct()).load(updatedUrl).write(mediaFile).setCallback((e, result) -> {
                                if (e == null && result != null) {
                                    progressBar.setVisibility(View.GONE);
                                    playSound(result, view);
                                }
                            });
                        }
                    } catch (IOException e) {
                        Logger.logException(e);
                        progressBar.setVisibility(View.GONE);
                    }
                } else {
                    // With a cached file, the tap toggles: it stops a playing player, and
                    // otherwise starts this file.
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        stopPlayer(view);
                    } else {
                        playSound(mediaFile, view);
                    }
                    progressBar.setVisibility(View.GONE);
                }
            }).visible();
        }

        /**
         * Maps a view type to its row layout. Progress notes and documents share one layout, and
         * caregivers reuse the tracker layout. Unknown types, including -1, get the empty layout.
         */
        private View getRespectiveLayoutView(Context context, ViewGroup parent, int viewType) {

            int layoutType;

            switch (viewType) {
                case (TYPE_MESSAGE):
                    layoutType = R.layout.carestream_message_item;
                    break;
                case (TYPE_EVENT):
                    layoutType = R.layout.carestream_event_item;
                    break;
                case (TYPE_VITALS):
                    layoutType = R.layout.carestream_vitals_item;
                    break;
                case (TYPE_LAB):
                    layoutType = R.layout.carestream_lab_item;
                    break;
                case (TYPE_CARETEAM):
                    layoutType = R.layout.carestream_careteam_item;
                    break;
                case (TYPE_ORDER):
                    layoutType = R.layout.carestream_order_item;
                    break;
                case (TYPE_PATIENT_TRACKER):
                    layoutType = R.layout.carestream_patient_tracker_item;
                    break;
                case (TYPE_PATIENT_GOAL):
                    layoutType = R.layout.carestream_patient_goal_item;
                    break;
                case (TYPE_PATIENT_H_COND):
                    layoutType = R.layout.carestream_patient_health_condition_item;
                    break;
                case (TYPE_PATIENT_GUIDELINE):
                    layoutType = R.layout.carestream_patient_guideline_item;
                    break;
                case (TYPE_PROGRESS_NOTES):
                case (TYPE_DOC):
                    layoutType = R.layout.carestream_progress_notes_item;
                    break;
                case (TYPE_APPOINTMENT):
                    layoutType = R.layout.carestream_appointment_item;
                    break;
                case (TYPE_CAREGIVER):
                    layoutType = R.layout.carestream_patient_tracker_item;
                    break;
                case (TYPE_TWILIO):
                    layoutType = R.layout.carestream_twilio_item;
                    break;
                default:
                    layoutType = R.layout.empty;
            }
            return LayoutUtil.getLayoutInflater(context).inflate(layoutType, parent, false);
        }
    }

    private void handleCareStreamAppointment(String appointmentData, AQuery aQueryItem) {

        // Rejects the literal text "null" as well as an empty string, because the caller turns
        // objectData into a string before calling.
        if (!appointmentData.equalsIgnoreCase("null") && !appointmentData.isEmpty()) {

            Appointment mAppointmentDetails = new Appointment();
            mAppointmentDetails = new Gson().fromJson(appointmentData.toString(), Appointment.class);

            Provider appointmentProvider = null;
            if (mAppointmentDetails.providers != null && !mAppointmentDetails.providers.isEmpty()) {
                appointmentProvider = mAppointmentDetails.providers.get(0);
            }
            AppointmentUser mAppointmentUser = null;
            if (mAppointmentDetails.initiatedBy != null) {
                mAppointmentUser = (AppointmentUser) mAppointmentDetails.initiatedBy;
            }

            if (TextUtils.isValidValues(mAppointmentDetails.reasonTitle)) {
                aQueryItem.id(R.id.tvAppointmentTitle).text(mAppointmentDetails.reasonTitle);
            }
            String month = "";
            String day = "";
            String year = "";
            // Only the part of startTime before the first space (the date) is passed to TimeUtil
            // for the month, day and year. Missing parts leave the labels empty.
            if (mAppointmentDetails.startTime != null && !mAppointmentDetails.startTime.isEmpty()) {
                String[] parts = mAppointmentDetails.startTime.split(" ");
                if (parts.length > 0) {
                    String[] appointmentDate = parts;
                    month = TimeUtil.getMonth(appointmentDate[0]);
                    day = TimeUtil.getDay(appointmentDate[0]);
                    year = TimeUtil.getYear(appointmentDate[0]);
                }
            }

            aQueryItem.id(R.id.tvMonth).text(month);
            aQueryItem.id(R.id.tvDay).text(day);
            aQueryItem.id(R.id.tvYear).text(year);

            if (TextUtils.isValidValues(mAppointmentDetails.reasonTitle)) {
                aQueryItem.id(R.id.tvAppointmentTitle).text(mAppointmentDetails.reasonTitle);
            }
            String timeDuration = "";
            if (mAppointmentDetails.duration != null && mAppointmentDetails.duration != null) {
                timeDuration = " (" + mAppointmentDetails.duration + " min)";
            }

            String startTime = "";
            String endTime = "";
            // Builds the time line. For example, start "10:00 AM", end "10:30 AM" and duration
            // "30" give "10:00 AM - 10:30 AM (30 min)". With only an end time, the end is shown
            // alone.
            if (mAppointmentDetails.startTimeAmPm != null && mAppointmentDetails.startTimeAmPm != null) {
                startTime = mAppointmentDetails.startTimeAmPm;
            }

            if (mAppointmentDetails.endTimeAmPm != null && mAppointmentDetails.endTimeAmPm != null) {
                endTime = mAppointmentDetails.endTimeAmPm;
                if (startTime.isEmpty()) {
                    startTime = endTime;
                } else {
                    startTime = startTime + " - " + endTime;
                }
            }
            aQueryItem.id(R.id.tvAppointmentTime).text((startTime + timeDuration));

            // A blank location shows "N/A", and a blank guest count shows "0". The status view is
            // always hidden.
            if (mAppointmentDetails.locationName != null && !mAppointmentDetails.locationName.isEmpty()) {
                aQueryItem.id(R.id.tvAppointmentFacility).text(TextUtils.getDifferentFontText("At: ", mAppointmentDetails.locationName));
            } else {
                aQueryItem.id(R.id.tvAppointmentFacility).text("N/A");
            }

            aQueryItem.id(R.id.tvAppointmentStatus).gone();

            if (mAppointmentDetails.externalGuestCount != null && !mAppointmentDetails.externalGuestCount.isEmpty()) {
                aQueryItem.id(R.id.tvAppointmentGuests).text(mAppointmentDetails.externalGuestCount);
            } else {
                aQueryItem.id(R.id.tvAppointmentGuests).text("0");
            }
            if (AppointmentUtil.isTeleConsult(mAppointmentDetails.conCall)) {
                aQueryItem.id(R.id.imgLocation).image(R.drawable.camera_small);
            }

            // The "With:" line uses only the first provider's last name, and is hidden when there
            // is no provider.
            if (appointmentProvider != null) {
                if (mAppointmentUser != null) {
                    TextUtils.getSpacedString(mAppointmentUser.title, mAppointmentUser.firstName,
                            mAppointmentUser.lastName, mAppointmentUser.suffix);
                }
                String WITHWHOM = "";
                if (appointmentProvider.lastName != null && !appointmentProvider.lastName.isEmpty()) {
                    WITHWHOM = appointmentProvider.lastName;
                }
                aQueryItem.id(R.id.tvWithWhom).visible();
                aQueryItem.id(R.id.tvWithWhom).text(TextUtils.getDifferentFontText("With: ", WITHWHOM));
            } else {
                aQueryItem.id(R.id.tvWithWhom).gone();
            }

            String createdDate = "";
            String createBy = "";

            // The creator name and formatted start date fill the header only when both are
            // present. tvAddedBy is hidden either way.
            if (mAppointmentDetails != null && mAppointmentDetails.startTime != null) {
                createdDate = DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss",
                        "MM/dd/yyyy", mAppointmentDetails.startTime);
            }

            if (mAppointmentUser != null && mAppointmentUser.firstName != null && mAppointmentUser.lastName != null) {
                createBy = mAppointmentUser.firstName + " " + mAppointmentUser.lastName;
            }

            if (!createBy.isEmpty() && !createdDate.isEmpty()) {
                aQueryItem.id(R.id.tvAddedBy).gone();
                aQueryItem.id(R.id.tvAddedBy).text(createBy + " - " + createdDate);
                aQueryItem.id(R.id.name).text(TextUtils.fromHtml("<b>" + createBy + "</b><br>" + "added appointment  "));
            } else aQueryItem.id(R.id.tvAddedBy).gone();
        }
    }

    /**
     * Sets the time, a "provider updated care plan" header and, when present, the action text in
     * the content view.
     */
    private void updatedPatientInfo(AQuery aQueryItem, ActivityFeed activityFeed) {
        if (activityFeed != null) {
            setTime(aQueryItem, activityFeed.created);
            aQueryItem.id(R.id.name).text(TextUtils.fromHtml(getProvider(activityFeed) + "updated care plan"));
            if (activityFeed.object_action != null) {
                aQueryItem.id(R.id.content).visible().text(activityFeed.object_action);
            }
        }
    }

    /**
     * All row timestamps go through CareStreamUtil.getTime into the shared "when" view.
     */
    private void setTime(AQuery aQueryItem, String timeStamp) {
        aQueryItem.id(R.id.when).text(CareStreamUtil.getTime(timeStamp));
    }

    /**
     * Shortens the English relative-time text, for example "5 minutes ago" to "5 m ago" and "2
     * hours ago" to "2 h ago". Singular forms such as "1 minute ago" are left as they are.
     */
    private String getRelativeTimeString(String createdTime) {
        createdTime = "" + DateUtils.getRelativeTimeSpanString(DateTimeUtil.getTimeStampToMilli(createdTime),
                System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
        createdTime = createdTime.replace("minutes", "m");
        createdTime = createdTime.replace("hours", "h");
        return createdTime;
    }

    /**
     * Reads the feed object stored as the share button's tag in getView and asks before unsharing.
     */
    private View.OnClickListener mShareOnClickListener = view -> {
        final ActivityFeed tag = (ActivityFeed) view.getTag();
        unShareConfirmationDialog(tag);
    };

    /**
     * Display names chosen in the filter dialog, passed back to the spinner as preselection. The
     * cross icon clears them.
     */
    private List<String> mFilterSelections = new ArrayList<>();

    /**
     * A "0" code refetches page 1 with an empty filter argument and toasts success. Any other code
     * toasts the server message.
     */
    public void shareFeedCallBack(Object object, Object response) {
        GeneralModel.getInstance().setList((GeneralModel) response);
        String code = GeneralModel.getInstance().response.code;
        if (code.equalsIgnoreCase("0")) {
            lastPage = 1;
            String encounterId = mSelectedPatient.getLastCcmEncounterId();
            String isRpm = "";
            if (RPMUtil.isFromRpm(mNavigationDirection)) {
                encounterId = mSelectedPatient.rpmEncounter;
                isRpm = "1";
            }
            String isCcm = "";
            if (isFromCCMSummary()) {
                isCcm = "1";
            }
            mActivityFeedService.getActivityFeed(lastPage, mSelectedPatient.pid, encounterId,
                    "", isRpm, isCcm, new CallBack(this, "updateActivityFeed"), true);
            ToastUtil util = ToastUtil.getInstance();
            util.showToastMsg(getAct(), "Activity successfully shared with " + mSelectedPatient.getName());
        } else {
            ToastUtil util = ToastUtil.getInstance();
            util.showToastMsg(getAct(), "" + GeneralModel.getInstance().response.message);
        }
    }

    /**
     * A success code with valid data turns the note sections into a JSON array string for the
     * preview screen. Anything else shows an error toast.
     */
    public void noteByIdCallBack(Object caller, Object response) {
        AttachmentNoteModel.getInstance().setList((AttachmentNoteModel) response);
        String code = AttachmentNoteModel.getInstance().response.code + "";
        if (code.equalsIgnoreCase("0") && AttachmentNoteModel.getInstance().isValidData()) {
            String noteStr = getNoteJsonArrayString(AttachmentNoteModel.getInstance().response.data.noteSectionsList);
            BaseActivity.replaceFragmentByTag(getAct(), NewPreviewNoteFragment.newInstance("", "", noteStr));
        } else {
            ToastUtil util = ToastUtil.getInstance();
            util.showToastMsg(getAct(), "Error occur while loading note attachment. Try again.");
        }
    }

    /**
     * Each section becomes an object with note, section_title_id and section_title keys. A null
     * note is stored as "". A JSONException is logged, and the object is still added.
     */
    private String getNoteJsonArrayString(ArrayList<NoteSection> notes) {
        JSONArray mJsonArray = new JSONArray();
        for (NoteSection noteSection : notes) {
            JSONObject mJsonObject = new JSONObject();
            String noteHeaderValue = (noteSection.note != null ? noteSection.note : "");
            try {
                mJsonObject.put("note", noteHeaderValue);
                mJsonObject.put("section_title_id", noteSection.id);
                mJsonObject.put("section_title", noteSection.section_title);
            } catch (JSONException e) {
                Logger.logException(e);
            }
            mJsonArray.put(mJsonObject);
        }
        return mJsonArray.toString();
    }

    /**
     * Reloads through the guarded loadListWithOptions only on success. The service message is
     * shown as a toast in every case.
     */
    public void deleteMessageCallBack(Object caller, Object response) {
        GeneralModel.getInstance().setList((GeneralModel) response);
        if (ServiceUtil.isGeneralCodeValid()) {
            loadListWithOptions("");
        }
        showToast(ServiceUtil.getServiceMsg(Constants.getGeneralMsg()));
    }

    /**
     * Parses a 24-hour time with kk. A parse failure keeps the current time instead of failing.
     * For example, "09:05:00" becomes "09:05".
     */
    private String getShowAbleTime(String timeText) {
        SimpleDateFormat sdf = new SimpleDateFormat("kk:mm:ss");
        Date time = new Date();
        try {
            time = sdf.parse(timeText);
        } catch (ParseException e) {
            Logger.logException(e);
        }
        String convertedTime = DateFormat.format("kk:mm", time).toString();
        return convertedTime;
    }

    /**
     * Shows only the weekday and month name, for example a Monday in January becomes "Mon, Jan".
     * The day of the month is dropped, and a parse failure falls back to today.
     */
    private String getShowableDate(String calenderEveventDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date time = new Date();
        try {
            time = sdf.parse(calenderEveventDate);
        } catch (ParseException e) {
            Logger.logException(e);
        }
        CharSequence outPutDate = DateFormat.format("E, MMM", time);
        return outPutDate.toString();
    }

    /**
     * "1" asks the service to share the entry. The result goes to shareFeedCallBack, which reloads
     * the feed.
     */
    private void showShareConfirmationDialog(final ActivityFeed activityFeed) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getAct());
        builder.setTitle("Share Message")
                .setMessage("Are you sure, you want to share it with " + mSelectedPatient.getName() + "?")
                .setNegativeButton("No", (dialog, which) -> {
                    dialog.dismiss();
                }).setPositiveButton("Yes", (dialog, which) -> {
            mActivityFeedService.shareWithPatient(activityFeed.id, 1 + "", new CallBack(this, "shareFeedCallBack"), true);
            dialog.dismiss();
        });
        AlertDialog alertDialog = builder.create();
        DialogUtil.show(alertDialog, getAct());
    }

    /**
     * "0" unshares through the same service call and callback used for sharing.
     */
    private void unShareConfirmationDialog(final ActivityFeed activityFeed) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getAct());
        builder.setTitle("Unshare");
        builder.setMessage("Do you want to unshare message with " + mSelectedPatient.getName());
        builder.setPositiveButton("Yes", (di, i) -> {
            mActivityFeedService.shareWithPatient(activityFeed.id, 0 + "",
                    new CallBack(CareStreamListFragment.this, "shareFeedCallBack"), true);
            di.cancel();
            di.dismiss();
        });
        builder.setNegativeButton("No", (di, i) -> {
            di.cancel();
            di.dismiss();
        });
        AlertDialog alertDialog = builder.create();
        DialogUtil.show(alertDialog, getAct());
    }

    /**
     * Releases any earlier player, then shows the stop icon on the tapped view. On any exception,
     * it resets the icon to play, toasts and returns false. Completion and error both go back
     * through stopPlayer, which restores the play icon.
     */
    private boolean playSound(File mediaPath, final View view) {
        stopPlayer(view);
        try {
            view.setBackgroundResource(R.drawable.cs_audio_stop);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();
            mediaPlayer.setDataSource(mediaPath.getAbsolutePath());
            mediaPlayer.prepare();

            mediaPlayer.setOnPreparedListener(mediaPlayer -> {
                Logger.log("mediaPlayer :: " + this.mediaPlayer.getDuration());
                this.mediaPlayer.start();
            });
            this.mediaPlayer.setOnCompletionListener(mediaPlayer -> stopPlayer(view));

            this.mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                ToastUtil.getInstance().showToastMsg(getAct(), "Error occurred while playing audio");
                stopPlayer(view);
                return false;
            });

        } catch (Exception e) {
            ToastUtil.getInstance().showToastMsg(getAct(), "Error occurred while playing audio");
            view.setBackgroundResource(R.drawable.cs_audio_play);
            Logger.log("MediaPlayer error: " + e.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Stops and releases the player, then nulls the field so the next playSound starts clean.
     * Repeated calls are harmless once the field is null.
     */
    private void stopPlayer(View view) {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            if (view != null) view.setBackgroundResource(R.drawable.cs_audio_play);
        }
    }

    /**
     * Matches the server's object string ignoring case, with "note" and "notes" both mapping to
     * progress notes. Any other value gives -1. The argument must be non-null, which
     * onItemLongClick checks first.
     */
    private int getCustomViewType(String objectValue) {
        if (objectValue.equalsIgnoreCase("message")) {
            return TYPE_MESSAGE;
        } else if (objectValue.equalsIgnoreCase("event")) {
            return TYPE_EVENT;
        } else if (objectValue.equalsIgnoreCase("vitals")) {
            return TYPE_VITALS;
        } else if (objectValue.equalsIgnoreCase("lab")) {
            return TYPE_LAB;
        } else if (objectValue.equalsIgnoreCase("order")) {
            return TYPE_ORDER;
        } else if (objectValue.equalsIgnoreCase("careteam")) {
            return TYPE_CARETEAM;
        } else if (objectValue.equalsIgnoreCase("document")) {
            return TYPE_DOC;
        } else if (objectValue.equalsIgnoreCase("note") || objectValue.equalsIgnoreCase("notes")) {
            return TYPE_PROGRESS_NOTES;
        } else if (objectValue.equalsIgnoreCase("patient_tracker")) {
            return TYPE_PATIENT_TRACKER;
        } else if (objectValue.equalsIgnoreCase("patient_goal")) {
            return TYPE_PATIENT_GOAL;
        } else if (objectValue.equalsIgnoreCase("patient_health_condition")) {
            return TYPE_PATIENT_H_COND;
        } else if (objectValue.equalsIgnoreCase("patient_guideline")) {
            return TYPE_PATIENT_GUIDELINE;
        } else if (objectValue.equalsIgnoreCase("appointment")) {
            return TYPE_APPOINTMENT;
        } else if (objectValue.equalsIgnoreCase("caregiver")) {
            return TYPE_CAREGIVER;
        } else if (objectValue.equalsIgnoreCase("twilio_call")) {
            return TYPE_TWILIO;
        }
        return ACTIVITY_FEED_VIEW_TYPES;
    }

    /**
     * Reacts only to the care-stream update action, ignoring case. The reload goes through
     * loadListWithOptions, so it is skipped while another load is pending.
     */
    private BroadcastReceiver mNewMsgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if (intent != null && intent.getAction() != null && intent.getAction().equalsIgnoreCase("CareStream_Update_Action")) {
                loadListWithOptions("");
            }
        }
    };
}
