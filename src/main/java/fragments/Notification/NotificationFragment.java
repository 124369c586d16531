/*
 * Shows one filter's page of notifications and lets the user open, mark read or snooze each one.
 * The rows are not copied into the fragment: the adapter reads them live from the model that
 * NotificationService.getModel(filter) returns, and server responses are written back into that
 * same shared model. The first fetch happens in onViewCreated. Pull-to-refresh, the local
 * "appNewNotificationAction" broadcast and the parent's mark-all-read hook all reload page 1,
 * while reaching the list end appends the next page. Results arrive through CallBack objects that
 * are given this fragment and a method name as a string, so those public method names must keep
 * matching the strings passed in.
 */
package fragments.Notification;

import activities.DocToMeApplication;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;
import com.demievil.library.RefreshLayout;

import fragments.ACL.GlobalACLModel;
import fragments.BaseFragment;
import fragments.Calendar.fragments.AppointmentDetailFragment;
import fragments.CareStream.CareStreamListFragment;
import fragments.CareTeam.PatientCareTeamFragment;
import fragments.FeedOrders.ViewOrderFragment;
import fragments.Labs.ViewLabResultFragment;
import fragments.Patients.models.PatientRightSearchCheckModel;
import fragments.Request.AmendmentRequestDetailFragment;
import fragments.Request.CareGiverPendingRequestListFragment;
import fragments.Request.RequestPendingListModel;
import fragments.Request.RequestUtil;
import fragments.Trackers.fragments.PatientTrackersFragment;
import fragments.Trackers.models.PatientTrackerModel;
import fragments.Vitals.VitalsListFragment;
import fragments.Vitals.enums.VitalsTypeEnum;
import fragments.Vitals.util.VitalsUtil;
import fragments.VoiceMessage.NewVoiceMessageFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import models.GeneralModel;
import models.Labs.LabOrder;
import models.NotificationModel;
import models.Patient;
import models.PatientVitalsModel;

import org.evsarix.carecinch.R;

import pusher.PusherUtil;

import services.CallBack;
import services.NotificationService;
import services.PatientOrderService;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DataUtil;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.PatientUtil;
import util.utilities.ProviderUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.navDrawer.NavToolBar;

/**
 * List screen for one notification filter; its paging state (page, pageLimit, totalRecords,
 * isLoadingMore) is shared between the initial load, refresh and load-more paths.
 */
public class NotificationFragment extends BaseFragment {
    /**
     * Created in onCreate with the activity; it sends every request this fragment makes: fetching
     * pages, changing read status and snoozing.
     */
    public NotificationService mNotificationService;
    private static final String FILTER_ARGS = "filter";
    private static final String PID_ARGS = "pid";
    /**
     * The model key for this list; onViewCreated and the adapter dereference it, so it must be
     * supplied through newInstance.
     */
    private String   filter;
    /**
     * Patient id sent with each fetch, unless progress mode supplies the selected patient's pid
     * instead.
     */
    private String   selectedPID;
    /**
     * One-based number of the last page requested; load-more raises it before sending, while
     * updatePage and appendList can lower it again.
     */
    private Integer  page   = 1;
    /**
     * Set only by loadRefreshRecords so that UpdateNotifications knows to stop the pull-to-refresh
     * spinner, then cleared there.
     */
    private boolean  isRefresh = false;
    private ListView mNotificationListView;
    private RefreshLayout mRefreshLayout;
    private NotificationListAdapter mNotificationListAdapter;
    private OnNotificationResponseListener mOnNotificationResponseListener;
    /**
     * When true, fetches use mSelectedPatient's pid if one is set, and the first load in
     * onViewCreated is sent with its reload flag false.
     */
    private boolean mIsProgressShown = false;
    private static final String ARG_PROGRESS = "showProgressBar";
    /**
     * Page size taken from the response meta, only on a success code "0".
     */
    private int pageLimit = 0;
    /**
     * Total row count from the response meta; while it is 0 the end-of-list check in
     * loadMoreListener never stops paging.
     */
    private int totalRecords = 0;
    /**
     * True means a load-more may start; it is false while a load-more request is in flight and set
     * back to true in notificationLoadMoreCallBack.
     */
    private boolean isLoadingMore = true;
    private int prevCount = 0;
    private View listFooterView;
    /**
     * Always false, so each setListAdapter(isLoadMore) call rebuilds the adapter instead of only
     * notifying it.
     */
    private static final boolean isLoadMore = false;

    public void setOnNotificationResponseListener(final OnNotificationResponseListener listener) {
        mOnNotificationResponseListener = listener;
    }

    /**
     * Empty public constructor that Android uses when it recreates the fragment; arguments come
     * only through newInstance.
     */
    public NotificationFragment() {
    }

    /**
     * Packs filter, pid and progress mode into the arguments bundle so they are restored by
     * onCreate after recreation.
     */
    public static NotificationFragment newInstance(final String filter, final String pid, final boolean showProgress) {
        final NotificationFragment fragment = new NotificationFragment();
        final Bundle args = new Bundle();
        args.putString(FILTER_ARGS, filter);
        args.putString(PID_ARGS, pid);
        args.putBoolean(ARG_PROGRESS, showProgress);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, filter stays null and later filter.equalsIgnoreCase calls would
        // throw.
        if (getArguments() != null) {
            filter = getArguments().getString(FILTER_ARGS);
            selectedPID = getArguments().getString(PID_ARGS);
            mIsProgressShown = getArguments().getBoolean(ARG_PROGRESS);
        }
        mNotificationService = new NotificationService(getAct());
    }

    /**
     * Removes the receiver registered in onStart before the list views it refreshes are torn down.
     */
    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getAct()).unregisterReceiver(mNewMsgReceiver);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notifications, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Any matching broadcast makes the receiver reload page 1 through loadRefreshRecords.
        IntentFilter mMessageFilter = new IntentFilter("appNewNotificationAction");
        LocalBroadcastManager.getInstance(getAct()).registerReceiver(mNewMsgReceiver, mMessageFilter);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        boolean isReLoad = true;
        setHasOptionsMenu(false);
        // Registers with the parent screen under this filter so that its mark-all-read action
        // calls loadRefreshRecords here.
        NotificationParentFragment.setMarkAsReadListener(mMarkAllNotificationsReadListener, filter);
        mAQuery = new AQuery(getAct(), view);
        // The footer must exist before the list is built, because Util attaches it together with
        // the refresh and load-more listeners.
        listFooterView = LayoutInflater.from(getAct()).inflate(R.layout.load_more_footer, null, false);
        listFooterView.setVisibility(View.GONE);
        mNotificationListView = Util.getRefreshLayoutListView(mAQuery, listFooterView, refreshListener, loadMoreListener);
        Util.setListViewEmptyViewText(mAQuery, NONE);
        // Fetched after getRefreshLayoutListView has run; the scroll and load-more listeners both
        // use it.
        mRefreshLayout = Util.getRefreshLayout();
        setListAdapter(isLoadMore);
        mNotificationListView.setOnItemClickListener(notificationListClickListener);
        mNotificationListView.setOnItemLongClickListener(notificationItemLongClickListener);
        mNotificationListView.setOnScrollListener(listScrollListener);
        // Decides the reload flag passed to the first fetch. For example, the first key with an
        // empty cache and progress mode off gives true; any other filter, a cached list or
        // progress mode gives false.
        if (filter.equalsIgnoreCase(NotificationParentFragment.NOTIFICATION_KEYS[0]))
            isReLoad = true;
        else
            isReLoad = false;
        // If this filter already has cached rows, the adapter is rebuilt so they appear at once,
        // while the fetch below still refreshes them.
        if (ListUtil.isValidList(NotificationService.getModel(filter).response.data)) {
            setListAdapter(isLoadMore);
            isReLoad = false;
        }
        if (mIsProgressShown) isReLoad = false;
        // A fetch is always sent here, whatever value isReLoad ends with.
        getNotificationCall(page, filter, isReLoad);
    }

    /**
     * Sets the force-ignore flag before PatientUtil navigates to the patient within the
     * notification's practice.
     */
    private void openPatient(NotificationModel.Notification notification, Patient patient) {
        PatientRightSearchCheckModel.getInstance().setForceIgnoreAwvSummary(true);
        PatientUtil.setPatientDirection(getAct(),patient,true,notification.practiceId);
    }

    /**
     * Lowers page by one but never below 1, e.g. 3 becomes 2 and 1 stays 1. onChangeStatus later
     * reloads whatever page holds at that moment.
     */
    private void updatePage() {
        if (page != 1) {
            page = page - 1;
        }
    }

    /**
     * Shared by pull-to-refresh, the broadcast receiver and mark-all-read: it restarts at page 1
     * and flags isRefresh so that the spinner is stopped once UpdateNotifications runs.
     */
    private void loadRefreshRecords() {
        isRefresh = true;
        page = 1;
        getNotificationCall(page, filter, false);
    }

    private final BroadcastReceiver mNewMsgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent != null) {
                final String action = intent.getAction();
                // The action is compared ignoring case, so only the action registered in onStart
                // triggers a reload.
                if (action.equalsIgnoreCase("appNewNotificationAction")) {
                    loadRefreshRecords();
                }
            }
        }
    };
    /**
     * Enables pull-to-refresh only while the list is scrolled to its top.
     */
    private final AbsListView.OnScrollListener listScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        }

        @Override
        public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
            // Uses the first visible child's top edge, and treats an empty list as 0. For example,
            // a top of -15 means the list is scrolled, so refresh is turned off.
            int topRowVerticalPosition = (mNotificationListView == null || mNotificationListView.getChildCount() == 0) ? 0 : mNotificationListView.getChildAt(0).getTop();
            mRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
        }
    };
    /**
     * Routes a tapped notification to a screen chosen by its object type; the first matching type
     * wins and each branch returns.
     */
    private final AdapterView.OnItemClickListener notificationListClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            // Set before any routing, so it applies whichever screen is opened.
            DocToMeApplication.prefs.setActionBarThirdItem(NavToolBar.ThirdTitle.TITLE_CCM);
            NotificationModel model = NotificationService.getModel(filter);
            if (model != null) {
                // Checks that the position still exists in the shared model, which a reload may
                // have replaced since the row was drawn.
                if (ListUtil.isValidList(model.response.data)
                        && model.response.data.size() > position
                        && model.response.data.get(position) != null
                        && isValidAct()) {
                    NotificationModel.Notification notification = model.response.data.get(position).Alert;
                    Patient patient = model.response.data.get(position).patient;
                    if (notification == null) {
                        showToast("There's some error on server please try again later.");
                        return;
                    }
                    // An unread row is marked read on the server before navigation; the status
                    // callback then reloads the list and the badge.
                    if (notification.unread.equalsIgnoreCase("1")) {
                        changeNotificationStatus(notification.id, Constants.NOTIFICATION_STATUS_READ);
                    }
                    // The object type is lowercased before the comparisons below; most of them
                    // also ignore case.
                    String type = TextUtils.getFormatText(notification.object.toLowerCase());
                    if (TextUtils.isTextEquals(type, Direction.TWILIO)) {
                        updatePage();
                        {
                            // The voice message screen takes no arguments, so the patient is
                            // passed to it through AppData.
                            AppData.getInstance().setPatientForNotification(patient);
                            pushScreen(NewVoiceMessageFragment.newInstance());
                        }
                        return;
                    }
                    if (type.equalsIgnoreCase(Direction.ORDER)) {
                        updatePage();
                        {
                            AppData.getInstance().setPatientForNotification(patient);
                            pushScreen(ViewOrderFragment.newInstance(patient, PatientOrderService.ACTIVE_ORDERS, 0, notification.object_id, notification));
                        }
                        return;
                    }
                    if (type.equalsIgnoreCase(Direction.MESSAGE)) {
                        updatePage();
                        {
                            // Clears cached care stream data and switches to the notification's
                            // practice before the patient's stream opens.
                            DataUtil.clearCareStreamData();
                            PatientUtil.updatePracticeAccordingly(getAct(), patient, true, notification.practiceId, true);
                            pushScreen(CareStreamListFragment.newInstance(patient, true, ""));
                        }
                        return;
                    }
                    if (type.equalsIgnoreCase(Direction.VITAL)) {
                        updatePage();
                        {
                            // Resets the shared vitals model and sets the updateList flag, so the
                            // vitals list is not taken from stale data.
                            PatientVitalsModel.getInstance().onClearData();
                            VitalsUtil.getInstance().updateList = true;
                            PatientUtil.updatePracticeAccordingly(getAct(), patient, true, notification.practiceId, true);
                            pushScreen(VitalsListFragment.newInstance(patient, "direction_notification", VitalsTypeEnum.VITAL_LISTING));
                        }
                        return;
                    }
                    if (type.equalsIgnoreCase(Direction.TRACKER)) {
                        updatePage();
                        {
                            // Clears tracker data cached for a previously viewed patient.
                            PatientTrackerModel.getInstance().onClearData();
                            PatientUtil.updatePracticeAccordingly(getAct(), patient, true, notification.practiceId, true);
                            pushScreen(PatientTrackersFragment.newInstance(patient, "direction_notification"));
                        }
                        return;
                    }
                    if (type.equalsIgnoreCase(Direction.CARE_TEAM)) {
                        updatePage();
                        {
                            PatientUtil.updatePracticeAccordingly(getAct(), patient, true, notification.practiceId, true);
                            pushScreen(PatientCareTeamFragment.newInstance(patient));
                        }
                        return;
                    }

                    if (type.equalsIgnoreCase(Direction.CAREGIVER)) {
                        updatePage();
                        // Clears the pending request model before opening the caregiver request
                        // list.
                        RequestPendingListModel.getInstance().onClearData();
                        pushScreen(CareGiverPendingRequestListFragment.getInstance());
                        return;
                    }

                    // Patient, CCM and handoff notifications open the patient record itself rather
                    // than a sub-screen.
                    if (type.equalsIgnoreCase(Direction.PATIENT) || type.equalsIgnoreCase(Direction.CCM) || type.equalsIgnoreCase(Direction.HANDOFF)) {
                        updatePage();
                        PatientRightSearchCheckModel.getInstance().setForceIgnoreAwvSummary(true);
                        openPatient(notification, patient);
                        return;
                    }

                    if (type.equalsIgnoreCase(Direction.APPOINTMENT)) {
                        updatePage();
                        // Opens the appointment whose id is the notification's object_id, using
                        // the current provider's info.
                        pushScreen(AppointmentDetailFragment.newInstance(ProviderUtil.getProviderInfo(), notification.object_id));
                        return;
                    }
                    // This branch and the lab branch skip updatePage. When the ACL check fails
                    // nothing opens, yet the handler still returns.
                    if (type.equalsIgnoreCase("amendmentrequests")) {
                        if(isValidAct()) {
                            if (GlobalACLModel.getInstance().isValidDemographicView()) {
                                // Builds the request from the patient's pid, the practice and the
                                // object id the notification points to.
                                AmendmentRequestDetailFragment fragment = AmendmentRequestDetailFragment.newInstance(RequestUtil.buildAmendmentRequest(patient.pid, notification.practiceId, notification.object_id));
                                pushScreen(fragment);
                            }
                        }
                        return;
                    }
                    if (TextUtils.areTwoStrEqIgnore(type, "LabOrder")) {
                        if(isValidAct()) {
                            if (GlobalACLModel.getInstance().isValidLabView()) {
                                // Only the id is filled in; the result screen is given just that
                                // id.
                                LabOrder order = new LabOrder();
                                order.id = notification.object_id;
                                pushScreen(ViewLabResultFragment.newInstance("directionFromNotification",order));
                            }
                        }
                        return;
                    }
                    // Cleared before the slug check, so a value remains only when the type is a
                    // care plan slug.
                    DocToMeApplication.prefs.setCarePlanDirection("");
                    if (NotificationUtil.carePlanSlugKeys.contains(type)) {
                        updatePage();
                        DocToMeApplication.prefs.setCarePlanDirection(type);
                        openPatient(notification,patient);
                        return;
                    }

                    // Any type not matched above shows the generic detail screen for the
                    // notification.
                    pushScreen(NotificationDetailFragment.newInstance(notification));
                }
            }
        }
    };
    /**
     * Opens the snooze dialog for the pressed notification. Returning true consumes the long
     * press, so the item click does not also fire.
     */
    private final AdapterView.OnItemLongClickListener notificationItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            if (NotificationService.getModel(filter).response.data.get(position) != null) {
                NotificationModel.Notification notification = NotificationService.getModel(filter).response.data.get(position).Alert;
                final String text = notification.type;
                final String alertId = notification.id;
                showLongClickOptionAlert(text, alertId);

            }
            return true;
        }
    };

    /**
     * Pull-to-refresh reloads page 1.
     */
    private final SwipeRefreshLayout.OnRefreshListener refreshListener = () -> loadRefreshRecords();

    /**
     * Requests the next page when the list reaches its end, unless one is already in flight or the
     * total has been reached.
     */
    private final RefreshLayout.OnLoadListener loadMoreListener = new RefreshLayout.OnLoadListener() {
        @Override
        public void onLoad() {
            if (!isLoadingMore) {
                mRefreshLayout.setLoading(false);
                return;
            }
            // Example: limit 20 and total 45. On page 2, 40 is not over 45, so page 3 is
            // requested; on page 3, 60 is over 45, so paging stops.
            if (totalRecords != 0 && (page * pageLimit) > totalRecords) {
                mRefreshLayout.setLoading(false);
                return;
            }
            // Closes the gate before sending, so repeated onLoad calls cannot request the same
            // page twice.
            isLoadingMore = false;
            mRefreshLayout.setLoading(true);
            listFooterView.setVisibility(View.VISIBLE);
            String pid = selectedPID;
            if (mIsProgressShown && mSelectedPatient != null) {
                pid = mSelectedPatient.pid;
            }

            // page is raised inside the argument, so the stored page already names the requested
            // page when the callback runs.
            mNotificationService.getNotifications(String.valueOf(page = page + 1), filter, filter, pid, new CallBack(NotificationFragment.this, "notificationLoadMoreCallBack"), isLoadMore);
        }
    };

    private Dialog option_dialog = null;
    private String tomorrowSelectedTime = "";
    private String someDayTimeSelected = "";
    /**
     * Called by the parent's mark-all-read action and reloads page 1.
     */
    private final MarkAllNotificationsReadListener mMarkAllNotificationsReadListener = () -> loadRefreshRecords();

    /**
     * Load-more callback: the response is appended to the shared model, then the existing adapter
     * is notified rather than rebuilt.
     */
    public void notificationLoadMoreCallBack(Object caller, Object model) {
        if (mNotificationListAdapter != null && mNotificationListAdapter.getCount() > 0) {
            prevCount = mNotificationListAdapter.getCount() - 1;
        }
        appendList(model);
        setListAdapter(true);
        mRefreshLayout.setLoading(false);
        listFooterView.setVisibility(View.GONE);
        // Reopens the gate that loadMoreListener closed.
        isLoadingMore = true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends a fetch for the given page, with the pid chosen the same way as in loadMoreListener;
     * its result goes to UpdateNotifications.
     */
    public void getNotificationCall(int page, String filter, boolean isReLoad) {
        String pid = selectedPID;
        if (mIsProgressShown && mSelectedPatient != null) {
            pid = mSelectedPatient.pid;
        }

        mNotificationService.getNotifications(String.valueOf(page), filter, this.filter, pid, new CallBack(this, "UpdateNotifications"), isReLoad);
    }

    /**
     * Sends a read-status change; its result goes to onChangeStatus.
     */
    public void changeNotificationStatus(String id, String status) {
        mNotificationService.changeStatus(id, status, new CallBack(this, "onChangeStatus"));
    }

    /**
     * Stores the response in the GeneralModel singleton. Appending "" to code turns a null into
     * "null" instead of throwing. On success it reloads the current page and the badge count.
     */
    public void onChangeStatus(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        setListAdapter(isLoadMore);
        if ((GeneralModel.getInstance().response.code + "").equalsIgnoreCase("0")) {
            getNotificationCall(page, filter, false);
            updateBadgeNotification();
        }
    }

    /**
     * Replaces this filter's cached list with the response, so any pages appended before are
     * dropped.
     */
    public void UpdateNotifications(Object caller, Object model) {
        setModelList(model);
        setListAdapter(isLoadMore);
        NotificationModel notificationModel = (NotificationModel) model;
        // Paging limits are updated only on success; after a failed response the earlier values
        // stay in force.
        if ((notificationModel.response.code + "").equalsIgnoreCase("0")) {
            this.pageLimit = notificationModel.response.meta.limit;
            this.totalRecords = notificationModel.response.meta.total;
        }
        // The empty text appears only when data is present but empty; null data leaves it blank.
        if (notificationModel.response.data != null && notificationModel.response.data.isEmpty()) {
            Util.setListViewEmptyViewText(mAQuery, "No notification found.");
        } else {
            Util.setListViewEmptyViewText(mAQuery, "");
        }
        if (isRefresh) {
            mRefreshLayout.setRefreshing(false);
            isRefresh = false;
        }
    }

    /**
     * This method will set the adapter for the list view
     *
     * @param isFromLoadMore true to only refresh the existing adapter after loading more rows
     */
    private void setListAdapter(boolean isFromLoadMore) {
        // A rebuild creates a fresh adapter over the shared model; both paths then tell the
        // listener whether any rows exist.
        if (mNotificationListAdapter != null && isFromLoadMore) {
            mNotificationListAdapter.notifyDataSetChanged();
        } else {
            mNotificationListView.setAdapter(null);
            mNotificationListAdapter = new NotificationListAdapter(getActivity());
            mNotificationListView.setAdapter(mNotificationListAdapter);
            if(mOnNotificationResponseListener!=null) mOnNotificationResponseListener.showHideNotificationMenu(mNotificationListAdapter.getCount()>0);
        }
        if (mNotificationListAdapter != null ) {
            if(mOnNotificationResponseListener!=null) mOnNotificationResponseListener.showHideNotificationMenu(mNotificationListAdapter.getCount()>0);
        }
    }

    /**
     * Any filter other than all or read is stored in the unread model.
     */
    private void setModelList(Object model) {
        if (filter.equalsIgnoreCase(NotificationService.TYPE_ALL_NOTIFICATION)) {
            NotificationService.getModel(NotificationService.TYPE_ALL_NOTIFICATION).setAllList((NotificationModel) model);
        } else if (filter.equalsIgnoreCase(NotificationService.TYPE_READ_NOTIFICATION)) {
            NotificationService.getModel(NotificationService.TYPE_READ_NOTIFICATION).setReadList((NotificationModel) model);
        } else {
            NotificationService.getModel(NotificationService.TYPE_UNREAD_NOTIFICATION).setUnReadList((NotificationModel) model);
        }
    }

    /**
     * A meta page of "0" means nothing was returned. For example, page 4 is requested, "0" comes
     * back, and page falls back to 3, so the next load-more asks for 4 again.
     */
    private void appendList(Object model) {
        NotificationModel notificationModel = (NotificationModel) model;
        if (!notificationModel.response.meta.page.equals("0")) {
            if (filter.equalsIgnoreCase(NotificationService.TYPE_ALL_NOTIFICATION)) {
                NotificationService.getModel(NotificationService.TYPE_ALL_NOTIFICATION).appendAllList((NotificationModel) model);
            } else if (filter.equalsIgnoreCase(NotificationService.TYPE_READ_NOTIFICATION)) {
                NotificationService.getModel(NotificationService.TYPE_READ_NOTIFICATION).appendReadList((NotificationModel) model);
            } else {
                NotificationService.getModel(NotificationService.TYPE_UNREAD_NOTIFICATION).appendUnReadList((NotificationModel) model);
            }
        } else {
            page = page - 1;
        }
    }

    /**
     * Parses "yyyy-MM-dd HH:mm" in the default time zone and returns 0 when the text cannot be
     * parsed.
     */
    private Long getTimeToMilli(String aDate) {
        long millis = 0;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            millis = format.parse(aDate).getTime();
        } catch (ParseException e) {
            Logger.logException(e);
        }
        return millis;
    }

    /**
     * Asks PusherUtil to refresh the unread badge after a status change.
     */
    private void updateBadgeNotification() {
        PusherUtil.performBadgeService(getActivity());
    }

    /**
     * Holds no rows of its own: each call reads this filter's model, so notifyDataSetChanged is
     * enough after that model changes.
     */
    private class NotificationListAdapter extends BaseAdapter {
        private final Context mContext;

        NotificationListAdapter(final Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            if (NotificationService.getModel(filter).response.data != null)
                return NotificationService.getModel(filter).response.data.size();
            return 0;
        }

        @Override
        public NotificationModel.Notification getItem(final int position) {
            // Returns the Alert inside the row wrapper, not the wrapper itself.
            return NotificationService.getModel(filter).response.data.get(position).Alert;
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, final ViewGroup parent) {
            NotificationRowHolder holder;
            // Holder pattern: views are looked up once per inflated row and reused through its
            // tag.
            if (view == null) {
                holder = new NotificationRowHolder();
                view = ListItemUtil.getInflatedLayout(mContext, R.layout.notifications_item, parent);
                holder.title = ListItemUtil.getTV(view, R.id.notification_patientname);
                holder.body = ListItemUtil.getTV(view, R.id.notification_message);
                holder.date = ListItemUtil.getTV(view, R.id.notification_date);
                view.setTag(holder);
            } else {
                holder = (NotificationRowHolder) view.getTag();
            }
            NotificationModel.Notification notification = getItem(position);
            // Unread rows ("1") get the highlight color; every other value gets white.
            if (notification.unread.equalsIgnoreCase("1")) {
                view.setBackgroundColor(getColor(R.color.row_highlight));
            } else {
                view.setBackgroundColor(Color.WHITE);
            }
            if (TextUtils.isValidValues(notification.sender_name)) {
                holder.title.setText(TextUtils.makeFirstLetterCapital(notification.sender_name));
            } else {
                // Used when there is no sender name. A null first name becomes the text "null",
                // and the last name is added only when the first name is valid.
                String name = notification.user.firstName + "";
                if (TextUtils.isValidValues(notification.user.firstName)) {
                    name = name + " " + notification.user.lastName;
                }
                holder.title.setText(TextUtils.makeFirstLetterCapital(name));
            }
            holder.body.setText(notification.message);
            holder.date.setText(DateTimeUtil.getDisplayDateTimeFAMPM(notification.created));
            return view;
        }
    }

    /**
     * Caches a row's three text views so getView does not search for them again.
     */
    private static class NotificationRowHolder {
        TextView title;
        TextView body;
        TextView date;
    }

    /**
     * Shows a success or failure toast based on whether the snooze response code is "0".
     */
    public void snoozeCallback(Object caller, Object responseObj) {
        GeneralModel.getInstance().setList((GeneralModel) responseObj);
        if (GeneralModel.getInstance().response.code.equalsIgnoreCase("0")) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Snooze time set successfully.");
        } else {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Snooze time set failure. Try again.");
        }
    }

    /**
     * Builds the snooze dialog: three options (in some minutes or hours, tomorrow at a time, or a
     * chosen date and time), kept exclusive by hideView. Snooze sends the chosen time as date_time
     * with the alert id. tomorrowSelectedTime and someDayTimeSelected are fields, so a value
     * picked in an earlier dialog is still set.
     */
    private void showLongClickOptionAlert(final String type, final String alertId) {
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        //setting data to pass
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("token", AppData.getUserToken());
        data.put("entity_type", "alert");
        data.put("entity_id", alertId);

        //creating view for custom alertdialog
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        alertDialogBuilder.setTitle("Snooze until...");
        View dialogView = getDialogCustomView();

        View notification_todayButton = dialogView.findViewById(R.id.notification_todayButton);
        View notification_todayTime_layout = dialogView.findViewById(R.id.notification_todayTime_layout);
        EditText notification_today_editText = (EditText) dialogView.findViewById(R.id.notification_today_editText);
        RadioButton today_radio_button = (RadioButton) dialogView.findViewById(R.id.today_radio_button);
        Button notification_today_spinner = (Button) dialogView.findViewById(R.id.notification_today_spinner);

        View notification_tomorrowButton = dialogView.findViewById(R.id.notification_tomorrowButton);
        RadioButton tomorrow_radio_button = (RadioButton) dialogView.findViewById(R.id.tomorrow_radio_button);
        View notification_tomorrowTime = dialogView.findViewById(R.id.notification_tomorrowTime);

        View notification_customButton = dialogView.findViewById(R.id.notification_customButton);
        RadioButton custom_radio_button = (RadioButton) dialogView.findViewById(R.id.custom_radio_button);
        View notification_dateTime = dialogView.findViewById(R.id.notification_dateTime);

        Button notification_alert_cancel_button = (Button) dialogView.findViewById(R.id.notification_alert_cancel_button);
        Button notification_alert_snooze_button = (Button) dialogView.findViewById(R.id.notification_alert_snooze_button);

        //today time value set
        notification_todayButton.setOnClickListener(view -> {
            // Toggles the option's panel and checks the radio only when the panel ends up visible;
            // the other two options are unchecked and hidden.
            today_radio_button.setChecked(toggleVisibility(notification_todayTime_layout));
            hideView(tomorrow_radio_button, notification_tomorrowTime);
            hideView(custom_radio_button, notification_dateTime);
        });

        //show time unit popup
        notification_today_spinner.setOnClickListener(view -> {
            Logger.log("notificationTimeUnitSpinner clicked.");
            // The unit chosen in the popup is written onto this button, and the snooze handler
            // reads it back from there.
            showTimeUnitsPopUp(view);
        });

        //tomorrow time value set
        notification_tomorrowButton.setOnClickListener(view -> {
            tomorrow_radio_button.setChecked(toggleVisibility(notification_tomorrowTime));
            hideView(today_radio_button, notification_todayTime_layout);
            hideView(custom_radio_button, notification_dateTime);
        });

        notification_tomorrowTime.setOnClickListener(view -> {
            DateTimePickerUtil.getInstance().showTimePickerDialog(getActivity(), view, false, false);
            // Reads the picked "HH:mm" from the view. For example, "14:30" gives hour 14 and
            // minute 30 on tomorrow's date; lenient Calendar turns day 31 + 1 into the next month.
            DateTimePickerUtil.getInstance().setOnTimeSetCustomListener(() -> {
                String tmpTime = TextUtils.getFormatText("" + ((TextView) view).getText());
                if (!tmpTime.isEmpty()) {
                    String[] tmpArr = tmpTime.split(":");
                    int hour = 0, minute = 0;
                    if (tmpArr.length > 0) {
                        hour = Integer.valueOf(tmpArr[0]);
                        minute = Integer.valueOf(tmpArr[1]);
                    }

                    Calendar tommTime = Calendar.getInstance();
                    tommTime.set(Calendar.DAY_OF_MONTH, (tommTime.get(Calendar.DAY_OF_MONTH) + 1));
                    tommTime.set(Calendar.HOUR_OF_DAY, hour);
                    tommTime.set(Calendar.MINUTE, minute);
                    // The server format is kept in the field, while the view shows MM/dd/yyyy
                    // HH:mm.
                    tomorrowSelectedTime = getTomorrowSelectTime(tommTime);
                    String tomorrow = DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm", "MM/dd/yyyy HH:mm", tomorrowSelectedTime);
                    ((TextView) view).setText(tomorrow);
                }
            });
        });

        //some day time value set
        notification_customButton.setOnClickListener(view -> {
            custom_radio_button.setChecked(toggleVisibility(notification_dateTime));
            hideView(today_radio_button, notification_todayTime_layout);
            hideView(tomorrow_radio_button, notification_tomorrowTime);
        });

        notification_dateTime.setOnClickListener(view -> {
            DateTimePickerUtil.getInstance().showTimePickerDialog(getAct(), view, false, false);
            // Shows the time picker and then the date picker on the same view; the listener
            // expects the view text in MM/dd/yyyy HH:mm.
            DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), view, false, false);
            DateTimePickerUtil.getInstance().setOnTimeSetCustomListener(() -> {
                // Converts to the server format; while this stays empty, Snooze shows a toast
                // instead of sending.
                someDayTimeSelected = DateTimeUtil.getFormattedDate("MM/dd/yyyy HH:mm", "yyyy-MM-dd HH:mm", "" + ((TextView) view).getText());
            });
        });

        //cancel button click
        notification_alert_cancel_button.setOnClickListener(view -> {
            // Closes the dialog without sending anything.
            option_dialog.dismiss();
            option_dialog.cancel();
        });


        //snooze button click an api call
        notification_alert_snooze_button.setOnClickListener(view -> {
            // Any unit text other than "Hours" is treated as minutes.
            if (today_radio_button.isChecked()) {
                String tmpTimeValue = notification_today_editText.getText().toString();
                String timeUnit = notification_today_spinner.getText().toString();

                if (!tmpTimeValue.isEmpty() && tmpTimeValue.length() != 0) {
                    if (timeUnit.equalsIgnoreCase("Hours")) {
                        data.put("date_time", getTodaySelectedTime(true, tmpTimeValue));
                    } else {
                        data.put("date_time", getTodaySelectedTime(false, tmpTimeValue));
                    }
                    // The callback is given this (the click lambda) as its target; its reply goes
                    // to snoozeCallback.
                    mNotificationService.notificationSnooze(data, new CallBack(this, "snoozeCallback"), true);
                } else {
                    ToastUtil.getInstance().showToastMsg(getActivity(), "Enter today Time.");
                }
            } else if (tomorrow_radio_button.isChecked()) {
                if (!tomorrowSelectedTime.equalsIgnoreCase("")) {
                    data.put("date_time", tomorrowSelectedTime);
                    mNotificationService.notificationSnooze(data, new CallBack(this, "snoozeCallback"), true);
                } else {
                    ToastUtil.getInstance().showToastMsg(getActivity(), "Select tomorrow time.");
                }
            } else if (custom_radio_button.isChecked()) {
                if (!someDayTimeSelected.equalsIgnoreCase("")) {
                    data.put("date_time", someDayTimeSelected);
                    mNotificationService.notificationSnooze(data, new CallBack(this, "snoozeCallback"), true);
                } else {
                    ToastUtil.getInstance().showToastMsg(getActivity(), "Select some time to snooze.");
                }
            }

            // The dialog closes in every case, including after a toast that asks for missing
            // input.
            option_dialog.cancel();
            option_dialog.dismiss();
        });

        alertDialogBuilder.setView(dialogView);
        option_dialog = alertDialogBuilder.create();
        DialogUtil.show(option_dialog, getAct());
    }

    private View getDialogCustomView() {
        LayoutInflater inflater = LayoutInflater.from(getAct());
        return inflater.inflate(R.layout.notifications_alertdialog_view, null, false);
    }

    private void showTimeUnitsPopUp(final View view) {
        // Only these two labels exist, and the snooze handler compares against "Hours".
        final String[] options = new String[]{"Minutes", "Hours"};
        PopupMenu menu = new PopupMenu(getActivity(), view);
        for (int i = 0; i < 2; i++) {
            menu.getMenu().add(0, i, 0, options[i]);
        }
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                ((TextView) view).setText(menuItem.getTitle().toString());
                return true;
            }
        });
        menu.show();

    }

    /**
     * Flips between VISIBLE and GONE and returns true when the view is now shown; an INVISIBLE
     * view also becomes VISIBLE.
     */
    private boolean toggleVisibility(View view) {
        view.setVisibility(view.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        if (view.getVisibility() == View.VISIBLE)
            return true;
        else
            return false;
    }

    /**
     * Unchecks the radio and collapses its panel, so only one snooze option stays active.
     */
    private void hideView(RadioButton radioButton, View view) {
        if (radioButton.isChecked()) {
            radioButton.setChecked(false);
        }
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Formats the calendar in the server's "yyyy-MM-dd HH:mm" pattern.
     */
    private String getTomorrowSelectTime(Calendar tommorwTime) {
        String formattedDate = "";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        formattedDate = simpleDateFormat.format(tommorwTime.getTimeInMillis());
        return formattedDate;
    }

    /**
     * Adds the entered amount to now through lenient Calendar.set. For example, 10:50 plus 20
     * minutes gives MINUTE 70, which normalizes to 11:10. Hours are added through the 12-hour HOUR
     * field.
     */
    private String getTodaySelectedTime(boolean hours, String selectedTime) {
        String formattedDate = "";
        Calendar currentTime = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        if (hours) {
            currentTime.set(Calendar.HOUR, (currentTime.get(Calendar.HOUR) + Integer.valueOf(selectedTime)));
        } else {
            currentTime.set(Calendar.MINUTE, (currentTime.get(Calendar.MINUTE) + Integer.valueOf(selectedTime)));
        }
        formattedDate = simpleDateFormat.format(currentTime.getTimeInMillis());
        return formattedDate;
    }



    /**
     * Object type values tested by the click listener; any type that matches none of them falls
     * through to the care plan slugs and then the detail screen.
     */
    private static class Direction {
        static final String TWILIO = "twilioIVR";
        static final String ORDER = "order";
        static final String MESSAGE = "message";
        static final String VITAL = "vitals";
        static final String TRACKER = "tracker";
        static final String CARE_TEAM = "careteam";
        static final String HANDOFF = "Handoff";
        static final String PATIENT = "Patient";
        static final String APPOINTMENT = "appointment";
        static final String CCM = "ccm";
        static final String CAREGIVER = "Caregiver";
    }
}
