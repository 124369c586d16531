/*
 * Shows a patient's care-plan events in a RecyclerView and lets the user add, modify and delete
 * events, or attach health conditions to them. When the view is created it requests the
 * system-suggested events and the event list. Each result comes back through a CallBack built from
 * this fragment and the name of one of the public (Object caller, Object model) handlers below.
 * Those handlers copy the response into shared singleton models, which the UI then reads. The add
 * button and the long-press menu depend on the GlobalACLModel care-plan flags and on whether the
 * patient is active. A successful edit, attach or delete, signalled by response code "0", reloads
 * the list.
 */
package fragments.CCM.event;

import activities.BaseActivity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.lankton.flowlayout.FlowLayout;

import com.androidquery.AQuery;

import fragments.ACL.GlobalACLModel;
import fragments.CCM.CCMWizardBaseFragment;
import fragments.CCM.PlanWizard.models.CCMStepperDataModel;
import fragments.CCM.event.models.SystemSuggestedEventsModel;
import fragments.CCM.goal.models.SuggestedFilterTempDataModel;
import fragments.CCM.problems.models.ProblemDataModel;

import interfaces.DialogOptionCallBack;

import java.util.ArrayList;

import models.CarePlanModel;
import models.GeneralModel;

import org.evsarix.carecinch.R;

import services.CCMService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.FlowLayoutUtil;
import util.utilities.LayoutUtil;
import util.utilities.PatientUtil;
import util.utilities.SuggestedCheckBoxUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.OnCustomClickListener;
import util.utilities.multiSelectionDialog.AssociateProblemsUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.OnRefreshListener;
import util.utilities.refreshUtil.RefreshLayoutUtil;

/**
 * Screen to list added events and system suggested Events.
 */

public class CCMEventsFragment extends CCMWizardBaseFragment {

    private CCMService ccmService;
    private CCMEventsAdapter mAdapter;
    /**
     * Chosen in onViewCreated from the ACL add permission and shown by getEventsCallBack when
     * there are no events to list.
     */
    private String noEventDataMessage = "";
    private String NO_EVENT_DATA_ACL = "No event found.\nPress plus(+) button to add new event.";
    private String NO_EVENT_DATA = "No event found.";
    private String UPCOMING = "Upcoming: ";
    private String FREQUENCY = "Frequency: ";
    private String MODIFY_EVENT = "Modify Event";
    private String DELETE_EVENT = "Delete Event";
    private String DELETE_EVENT_CONFIRMATION_MESSAGE = "Are you sure you want to delete selected Event?";
    private String ADDED_BY = "Added by: ";
    /**
     * Item type passed to AssociateProblemsUtil so the attached health conditions are linked to an
     * event.
     */
    private String typeEvent = "event";
    private RecyclerView mEventListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Read from the "FROM_WIZARD" argument. It is passed on to every child form, and its negation
     * is passed to getCarePlan.
     */
    private boolean mIsFromWizard;
    /**
     * Holds the id of the event whose delete request was last sent.
     */
    private String mSelectedEventId;

    /**
     * Saves the flag under the "FROM_WIZARD" key that onCreate reads back.
     */
    public static CCMEventsFragment newInstance(boolean isFromWizard) {
        CCMEventsFragment fragment = new CCMEventsFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("FROM_WIZARD", isFromWizard);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mSelectedPatient is an inherited field. It must be set here because both load methods
        // read its pid.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        ccmService = new CCMService(getActivity());

        // When the fragment is created without arguments, mIsFromWizard keeps its default of
        // false.
        if (getArguments() != null) {
            mIsFromWizard = getArguments().getBoolean("FROM_WIZARD");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ccm_events, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The inherited mAQuery wraps the inflated view, so the later id lookups find this
        // layout's widgets.
        mAQuery = new AQuery(getActivity(), view);

        mEventListView = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.SHOW_BTN);
        RecyclerViewUtil.setRecyclerSetting(getActivity(), mEventListView);
        // Blank empty-state text until the first event response decides which message to show.
        Util.setListViewEmptyViewText(mAQuery, "");
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
        // Pull-to-refresh reloads both lists without a progress dialog. getEventsCallBack is what
        // stops the spinner.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadCCMEvents(false);
                loadSystemSuggestedEvents();
            }
        });
        RefreshLayoutUtil.setRefreshScrollListener(mEventListView,mSwipeRefreshLayout);
        loadSystemSuggestedEvents();
        // Shows any events already cached in the singleton straight away, before the network reply
        // replaces them.
        if (CarePlanModel.getEventInstance().isEventsDataValid()) {
            setEventsAdapter();
        }
        loadCCMEvents(false);

        //For adding event form's link
        ((AQuery) mAQuery.id(R.id.addFloatingBtn)).clicked(view1 -> {
            if (SystemSuggestedEventsModel.getInstance().isSysGeneratedEventsDataValid()) {
                DialogUtil.showOptionDialog(getActivity(), "Add Event",
                        new String[]{"Add new event", "System suggested event(" + SystemSuggestedEventsModel.getInstance().response.events.size() + ")"},
                        new DialogOptionCallBack() {
                            @Override
                            public void passClickedPosition(int selected) {
                                // Position 0 is "Add new event". Any other position checks the
                                // suggestion data again at click time, because it may have changed
                                // since the dialog opened.
                                if (selected == 0) {
                                    //Call AddEventFrg form
                                    BaseActivity.replaceFragmentByTag(getActivity(), AddEventFragment.newInstance(null, false, mIsFromWizard));
                                } else if (SystemSuggestedEventsModel.getInstance().isSysGeneratedEventsDataValid()) {
                                    // Clears the filter state and checkbox selections so the
                                    // suggested-events screen starts with nothing selected.
                                    SuggestedFilterTempDataModel.getInstance().onClearData();
                                    SuggestedCheckBoxUtil.clearData();
                                    //Call system suggested events form
                                    BaseActivity.replaceFragmentByTag(getActivity(), CCMEventsSystemSuggestedFragment.newInstance(mIsFromWizard));
                                } else {
                                    ToastUtil.getInstance().showToastMsg(getActivity(), "No Barriers");
                                }
                            }
                        });
            } else {
                BaseActivity.replaceFragmentByTag(getActivity(), AddEventFragment.newInstance(null, false, mIsFromWizard));
            }
        });
        //ACL condition
        if (GlobalACLModel.getInstance().getCarePlan() != null && GlobalACLModel.getInstance().getCarePlan().eventAdd == 1 && PatientUtil.getInstance().isPatientActive()) {
            (mAQuery.id(R.id.addFloatingBtn)).visible();
            noEventDataMessage = NO_EVENT_DATA_ACL;
        } else {
            noEventDataMessage = NO_EVENT_DATA;
            (mAQuery.id(R.id.addFloatingBtn)).gone();
        }
    }

    //Get CCM Events Listing
    private void loadCCMEvents(boolean progress) {
        // Requests the "events" section of the care plan for the patient's last CCM encounter and
        // fills the shared event model. The progress argument decides whether a loading indicator
        // is shown.
        ccmService.getCarePlan(mSelectedPatient.pid, mSelectedPatient.getLastCcmEncounterId(), "events",
                !mIsFromWizard, CarePlanModel.getEventInstance(), new CallBack(this, "getEventsCallBack"), progress);
    }

    //Handles CCM Events data
    public void getEventsCallBack(Object caller, Object model) {
        // Stores the reply in the singleton that setEventsAdapter reads from.
        CarePlanModel.getEventInstance().setEventList((CarePlanModel) model);
        // Prefixing the code with "" makes a numeric or string code compare as text. A null code
        // becomes "null" and falls through to the empty branch.
        if (("" + CarePlanModel.getEventInstance().response.code).equalsIgnoreCase("0")
                && CarePlanModel.getEventInstance().isEventsDataValid()) {
            setEventsAdapter();
            // In wizard mode, tells the stepper that the events step now has data.
            if (mIsFromWizard) {
                CCMStepperDataModel.getInstance().performStepperService(getActivity(), "events",
                        mSelectedPatient.pid, true, false);
            }
            Util.setListViewEmptyViewText(mAQuery, "");
        } else {
            // Removing the adapter clears stale rows from the list before the empty message is
            // shown.
            mEventListView.setAdapter(null);
            Util.setListViewEmptyViewText(mAQuery, noEventDataMessage);
        }
        // Runs on both branches, so a pull-to-refresh always ends here.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    //Set Event List
    private void setEventsAdapter() {
        // Builds a new adapter over the singleton's event list on every call. The long-press
        // handler receives the row's item and casts it back to a CCMEvent.
        mEventListView.setAdapter(null);
        mAdapter = new CCMEventsAdapter(getActivity(), CarePlanModel.getEventInstance().response.data.events);
        mEventListView.setAdapter(mAdapter);
        mAdapter.setOnItemLongClickListener(o -> performItemLongClick((CarePlanModel.CCMEvent)o));

    }

    //Performs item Long Click Event
    private void performItemLongClick(CarePlanModel.CCMEvent data) {
        // Rows of an inactive patient ignore long presses entirely.
        if (PatientUtil.getInstance().isPatientActive()) {
            showLongClickMenu(data);
        }
    }

    //Get System Suggested Events Listing
    private void loadSystemSuggestedEvents() {
        // Suggestions are fetched without a progress indicator. Their result only changes what the
        // add button offers.
        if (mSelectedPatient != null) {
            ccmService.getSystemSuggestedEvents(mSelectedPatient.pid, SystemSuggestedEventsModel.getInstance(),
                    new CallBack(this, "getSystemSuggestedEventsCallback"), false);
        }
    }

    public void getSystemSuggestedEventsCallback(Object caller, Object model) {
        // Saves the suggestions into the singleton that the add-button handler reads for its
        // validity check and count.
        SystemSuggestedEventsModel.getInstance().setList((SystemSuggestedEventsModel) model);
        if (("" + SystemSuggestedEventsModel.getInstance().response.code).equalsIgnoreCase("0")) {
            SystemSuggestedEventsModel.getInstance().isSysGeneratedEventsDataValid();
        }
    }

    //Shows Long Click options
    private void showLongClickMenu(final CarePlanModel.CCMEvent event) {
        // Builds the menu from the ACL flags. For example, eventEdit == 1 and eventDelete == 0
        // give two entries, the attach-health-condition entry and "Modify Event". If no entries
        // are added, no dialog is shown.
        final ArrayList menuData = new ArrayList();
        if (GlobalACLModel.getInstance().getCarePlan() != null && GlobalACLModel.getInstance().getCarePlan().eventEdit == 1) {
            menuData.add(CCMUtils.ATTACH_HEALTH_CONDITION);
            menuData.add(MODIFY_EVENT);
        }
        if (GlobalACLModel.getInstance().getCarePlan() != null && GlobalACLModel.getInstance().getCarePlan().eventDelete == 1) {
            menuData.add(DELETE_EVENT);
        }
        if (!menuData.isEmpty()) {
            DialogUtil.showOptionDialog(getActivity(), "", (String[]) menuData.toArray(new String[menuData.size()]),
                    new DialogOptionCallBack() {
                        @Override
                        public void passClickedPosition(int index) {
                            // The clicked entry is matched by its label, not its position, because
                            // the positions change with the ACL flags.
                            if (((String) menuData.get(index)).equalsIgnoreCase(MODIFY_EVENT)) {
                                BaseActivity.replaceFragmentByTag(getActivity(), AddEventFragment.newInstance(event, true, mIsFromWizard));
                            } else if (((String) menuData.get(index)).equalsIgnoreCase(DELETE_EVENT)) {
                                showDeleteConfirmationDialog(event);
                            } else if (((String) menuData.get(index)).equalsIgnoreCase(CCMUtils.ATTACH_HEALTH_CONDITION)) {
                                // Attaching needs loaded problem data. Without it, the user sees
                                // an alert to add a health condition instead.
                                if (ProblemDataModel.getInstance().isValidData()) {
                                    AssociateProblemsUtil.attachProblems(getActivity(), event.id, typeEvent,
                                            event.healthData, new CallBack(CCMEventsFragment.this, "addHealthConditionCallback"));
                                } else {
                                    DialogUtil.showAddHealthConditionAlert(getActivity(), CCMUtils.HC_FROM_CCM);
                                }
                            }
                        }
                    });
        }
    }

    //Callback for health condition
    public void addHealthConditionCallback(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        // The "" prefix turns a null code or message into the text "null", so the toast below
        // still shows something.
        String code = "" + GeneralModel.getInstance().response.code;
        String message = "" + GeneralModel.getInstance().response.message;
        if (code.equalsIgnoreCase("0")) {
            // Reloads with a progress indicator so the new health-condition tags appear. The
            // server message is shown as a toast whatever the result.
            loadCCMEvents(true);
        }
        ToastUtil.getInstance().showToastMsg(getActivity(), message);
    }

    //Deleting Event
    private void showDeleteConfirmationDialog(final CarePlanModel.CCMEvent event) {
        DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, DELETE_EVENT_CONFIRMATION_MESSAGE, new DialogOptionCallBack() {
            @Override
            public void passClickedPosition(int index) {
                // Index 0 is the confirm button. Any other index cancels without sending a
                // request.
                if (index == 0) {
                    mSelectedEventId = event.id;
                    ccmService.deleteCCMItem("event", event.id, mSelectedPatient.pid,
                            new CallBack(CCMEventsFragment.this, "deleteItemCallback"), true);
                }
            }
        });
    }

    /**
     * Handles callback for delete CCM Item
     */
    public void deleteItemCallback(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        // Unlike the other callbacks, this one calls equalsIgnoreCase directly on the code. A
        // successful delete reloads the list with progress shown.
        if (GeneralModel.getInstance().response.code.equalsIgnoreCase("0")) {
            loadCCMEvents(true);
        }
    }

    /**
     * Adapter to set data in list
     */
    private class CCMEventsAdapter extends RecyclerView.Adapter<CCMEventsAdapter.RowViewHolder> {
        /**
         * The constructor replaces this initial list with the list object it is given.
         */
        private ArrayList<CarePlanModel.CCMEvent> dataList = new ArrayList<>();
        private Context mContext;
        private LayoutInflater mInflater;
        private OnCustomClickListener mItemLongClickListener;

        CCMEventsAdapter(Context context, ArrayList<CarePlanModel.CCMEvent> data) {
            mContext = context;
            mInflater = LayoutUtil.getLayoutInflater(context);
            this.dataList = data;
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        @Override
        public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutUtil.getLayoutInflater(mContext).inflate(R.layout.ccm_event_item, parent, false);
            return new RowViewHolder(view);
        }

        /**
         * Uses the row position as the item id.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setOnItemLongClickListener(OnCustomClickListener listItemLongClickListener) {
            mItemLongClickListener = listItemLongClickListener;
        }

        class RowViewHolder extends RecyclerView.ViewHolder {
            TextView tvTitle, tvFrequency, tvUpcoming, tvAddedDate;
            FlowLayout flowLayout;
            ImageView commentsImgView;

            RowViewHolder(View rowView) {
                super(rowView);
                tvTitle = ListItemUtil.getTV(rowView, R.id.tvTitle);
                tvFrequency = ListItemUtil.getTV(rowView, R.id.tvSubTitle);
                tvUpcoming = ListItemUtil.getTV(rowView, R.id.tvUpcoming);
                tvAddedDate = ListItemUtil.getTV(rowView, R.id.tvDate);
                flowLayout = FlowLayoutUtil.getFlowLayoutView(rowView);
                commentsImgView = ListItemUtil.getImgV(rowView, R.id.commentsImgView);
            }
        }

        @Override
        public void onBindViewHolder(RowViewHolder itemHolder, int position) {
            // Every view is reset on each bind because RecyclerView reuses holders for different
            // events.
            final CarePlanModel.CCMEvent ccmEvent = dataList.get(position);
            String title = "";
            if (ccmEvent.name != null && !ccmEvent.name.isEmpty()) {
                title = TextUtils.capitalizeFirstLetterOfEachWord(ccmEvent.name);
            }
            itemHolder.tvTitle.setText(title);

            if (ccmEvent.frequency != null && ccmEvent.frequency.time != null
                    && ccmEvent.frequency.type != null) {
                itemHolder.tvFrequency.setVisibility(View.VISIBLE);
                // Tildes in the time become spaces. For example, type "Weekly" with time "Mon~Wed"
                // displays as "Weekly Mon Wed" after the "Frequency: " label.
                String fText = ccmEvent.frequency.type + " " + ccmEvent.frequency.time.replace("~", " ");
                itemHolder.tvFrequency.setText(TextUtils.getDifferentFontText(FREQUENCY, fText));
            } else {
                itemHolder.tvFrequency.setVisibility(View.GONE);
            }

            if (ccmEvent.up_coming != null && !ccmEvent.up_coming.isEmpty()) {
                itemHolder.tvUpcoming.setVisibility(View.VISIBLE);
                // Converts the stored yyyy-MM-dd value to MM/dd/yyyy for display.
                String upcomingText = DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", ccmEvent.up_coming);
                itemHolder.tvUpcoming.setText(TextUtils.getDifferentFontText(UPCOMING, upcomingText));
            } else {
                itemHolder.tvUpcoming.setVisibility(View.GONE);
            }

            FlowLayoutUtil.setHealthConditions(getActivity(), itemHolder.flowLayout, ccmEvent.healthData);

            // Hidden first, then shown only when both the created date and created_by are present,
            // so a reused holder never keeps another event's text.
            itemHolder.tvAddedDate.setVisibility(View.GONE);
            if (TextUtils.isValidValues(ccmEvent.created) && ccmEvent.created_by != null) {
                itemHolder.tvAddedDate.setVisibility(View.VISIBLE);
                String dateText = DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", ccmEvent.created);
                itemHolder.tvAddedDate.setText(ccmEvent.created_by + " - " + dateText);
            }

            // Clears any listener left from a previous binding before deciding whether this event
            // has comments.
            itemHolder.commentsImgView.setOnClickListener(null);
            if (TextUtils.isValidValues(ccmEvent.description)) {
                itemHolder.commentsImgView.setVisibility(View.VISIBLE);
                itemHolder.commentsImgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The description is checked again after formatting, so a description that
                        // formats to empty text opens no dialog.
                        if (!TextUtils.getFormatText(ccmEvent.description).isEmpty()) {
                            DialogUtil.showInformationDialog(getActivity(), "Comments",
                                    ccmEvent.description, null);
                        }
                    }
                });
            } else {
                itemHolder.commentsImgView.setVisibility(View.GONE);
            }
            // The long press is consumed only when a listener has been set. Otherwise it returns
            // false and the press passes on.
            itemHolder.itemView.setOnLongClickListener(view -> {
                if (mItemLongClickListener != null) {
                    mItemLongClickListener.onItemClick(ccmEvent);
                    return true;
                }
                return false;
            });
        }
    }
}
