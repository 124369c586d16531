/*
 * Shows a patient's lab orders as a swipe-to-refresh list, picking pending or completed labs from
 * the fragment arguments and fetching them through LabService with a filter option of all,
 * encounter or date range. The response arrives asynchronously at labsListCallBack by method name,
 * is stored in the matching shared LabsListModel singleton, and its data list is wrapped in a new
 * adapter. What a row tap or long press does depends on whether a CCM goal was passed in and on
 * the navigation direction: linking the lab to that goal, linking it to an AWV care plan, printing
 * its order file, or unlinking it. Each follow-up request reports to its own named callback, which
 * fills a shared model singleton, may show a toast, and then pops back or reloads.
 */
package fragments.Labs;

import activities.BaseActivity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.ACL.GlobalACLModel;
import fragments.AWV.AWVUtil;
import fragments.AWV.utils.AWVSetupUtils;
import fragments.AWV.wizard.models.AWVStepperDataModel;
import fragments.BaseFragment;
import fragments.CCM.Interventions.models.OrderFileModel;
import fragments.CCM.PlanWizard.models.CCMStepperDataModel;
import fragments.CCM.PlanWizard.models.LinkInterventionModel;
import fragments.CCM.PlanWizard.services.WizardService;
import fragments.CCM.goal.CCMInterventionGoalsFragment;
import fragments.CCM.goal.GoalUtil;
import fragments.CCM.goal.models.AddGoalDataModel;
import fragments.CCM.models.LinkTypeModel;
import fragments.Documents.DocumentsUtil;
import fragments.Fax.fragments.SendFaxFragment;

import interfaces.DialogOptionCallBack;

import java.util.ArrayList;
import java.util.HashMap;

import models.CCMGoalsModel;
import models.GeneralModel;
import models.Labs.LabDataModel;
import models.Labs.LabOrder;
import models.Labs.LabsListModel;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.LabService;

import util.utilities.AppData;
import util.utilities.AppPrefs;
import util.utilities.CCMUtils;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.refreshUtil.RefreshLayoutUtil;

/**
 * Build instances through newInstance, because onCreate reads every setting from the arguments
 * bundle and loadLabListFromApi reads fields of the filter model stored there.
 */
public class LabsListFragment extends BaseFragment {

    private ListView mLabListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LabsListAdapter mLabsListAdapter;
    /**
     * Used as the empty-list text only when the direction equals CCMUtils.DIRECTION_AWV_WIZARD.
     * Every other direction gets EMPTY_MSG instead.
     */
    private String NO_LAB_FOUND = "No Labs Found";
    private final String EMPTY_MSG = "No lab found.\n Press plus(+) button to add new lab.";
    private LabService labService;
    private ArrayList<LabOrder> labOrdersList;
    private AppPrefs prefs;
    private LabFilterOptions optionsModel;
    /**
     * True means completed labs and false means pending ones. It decides which LabsListModel
     * singleton is filled and read, and whether a row's date line shows an abnormal-test summary
     * or the order date.
     */
    private boolean labStatus;
    private static final String LAB_STATUS_KEY = "LAB_STATUS_KEY";
    private static final String WIZARD_KEY = "FromWizardKey";
    /**
     * When true, the list always requests pending labs without a loader and refreshes the CCM
     * interventions stepper after a successful load.
     */
    private boolean mIsFromWizard;
    /**
     * A non-null goal puts rows into goal-linking mode: a tap links the lab to this goal, the
     * intervention button is hidden, and no long press is attached.
     */
    private CCMGoalsModel.CCMGoal mSelectedGoal;
    private static String GOAL_KEY = "goal_key";
    private WizardService mWizardService;
    /**
     * Starts as an empty string; onCreate replaces it with the value stored under
     * CCMUtils.DIRECTION_KEY.
     */
    private String mNavigationDirection = "";
    private static final String LINK_GOAL_LAB_MESSAGE = "Do you really want to link this Lab?";
    /**
     * Bundle key under which newInstance stores the LabFilterOptions filter.
     */
    public static final String LAB_FILTER_KEY = "keyLabFilter";
    /**
     * Menu labels. showLongClickMenu matches the chosen item by its label text, so these labels
     * must stay different from CCMUtils.LINK_GOALS.
     */
    private static String PRINT_LAB = "Print Lab";
    private static String UN_LINK_LAB = "UnLink Lab";

    /**
     * @param isFromWizard from Lab wizard or left menu of labs click
     * @param labType      either completed or pending
     * @param model        filter
     * @param goal         CCMGoal model
     */
    public static LabsListFragment newInstance(boolean isFromWizard, boolean labType, LabFilterOptions model, CCMGoalsModel.CCMGoal goal, String mNavigationDirection) {
        // All five values go into one bundle. The direction is stored under CCMUtils.DIRECTION_KEY
        // so that onCreate can read it back with the same key.
        LabsListFragment returnLabsListFragment = new LabsListFragment();
        Bundle b = new Bundle();
        b.putSerializable(LabsListFragment.LAB_FILTER_KEY, model);
        b.putBoolean(LAB_STATUS_KEY, labType);
        b.putBoolean(WIZARD_KEY, isFromWizard);
        b.putSerializable(GOAL_KEY, goal);
        b.putString(CCMUtils.DIRECTION_KEY, mNavigationDirection);
        returnLabsListFragment.setArguments(b);
        return returnLabsListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        // The selected patient is read from AppData once, at creation. Later pid, encounter and
        // AWV lookups in this fragment use that patient.
        mWizardService = new WizardService(getActivity());
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        labService = new LabService(getActivity());
        prefs = new AppPrefs(getActivity());
        // Starts empty so the adapter built in onViewCreated has a list to show before the first
        // response arrives.
        labOrdersList = new ArrayList<>();
        // Without arguments, every setting keeps its default and optionsModel stays null.
        if (getArguments() != null) {
            optionsModel = (LabFilterOptions) getArguments().getSerializable(LAB_FILTER_KEY);
            labStatus = getArguments().getBoolean(LAB_STATUS_KEY);
            mIsFromWizard = getArguments().getBoolean(WIZARD_KEY);
            mSelectedGoal = (CCMGoalsModel.CCMGoal) getArguments().getSerializable(GOAL_KEY);
            mNavigationDirection = getArguments().getString(CCMUtils.DIRECTION_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_labslist, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        // The list comes with an empty view. Its text is cleared so no "not found" message shows
        // while the first request is still pending.
        mLabListView = Util.getListViewWithEmptyView(mAQuery);
        Util.setListViewEmptyViewText(mAQuery, "");
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.labListSwipeView);
        mLabsListAdapter = new LabsListAdapter(getActivity(), labOrdersList);
        mLabListView.setAdapter(mLabsListAdapter);

        // The LabDataModel singleton is reset before the add pager opens, so a new lab starts from
        // empty data.
        mAQuery.id(R.id.addFloatingBtn).clicked(v -> {
            LabDataModel.getInstance().setList(new LabDataModel());
            BaseActivity.replaceFragmentByTag(
                    getActivity(),
                    AddLabPagerFragment.newInstance("", mNavigationDirection));
        });

        // The add button is shown only when the clinical ACL allows adding lab orders
        // (labOrdersAdd == 1) and the patient is active. The AWV helper then adjusts it for the
        // current direction.
        if (GlobalACLModel.getInstance().getClinical() != null && GlobalACLModel.getInstance().getClinical().labOrdersAdd == 1 && PatientUtil.getInstance().isPatientActive()) {
            mAQuery.id(R.id.addFloatingBtn).visible();
            AWVUtil.handleAddButtonForAWVWizard(mAQuery, mNavigationDirection);
        } else {
            // invisible rather than gone, so the button still takes its layout space.
            mAQuery.id(R.id.addFloatingBtn).invisible();
        }
        // Example: labStatus true and not from the wizard gives "complete" with a loader. From the
        // wizard it gives "pending" with no loader, whatever labStatus is.
        boolean showLoader = !mIsFromWizard;
        String labStatusStr = "pending";
        labStatusStr = labStatus ? "complete" : "pending";
        if (mIsFromWizard) {
            labStatusStr = "pending";
        }
        loadLabListFromApi(labStatusStr, showLoader);
        // Copied into a final local so the refresh lambda requests the same status. A pull to
        // refresh never shows the loader, because the swipe spinner is already visible.
        final String selectedSwabValue = labStatusStr;
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> {
            loadLabListFromApi(selectedSwabValue, false);
        });
        RefreshLayoutUtil.setRefreshScrollListener(mLabListView, mSwipeRefreshLayout);
        // The panel for linking existing labs is visible only for the FROM_AWV direction.
        if (mNavigationDirection.equalsIgnoreCase(AWVUtil.InterventionDirection.FROM_AWV)) {
            mAQuery.id(R.id.lab_link_panel).visible();
        } else {
            mAQuery.id(R.id.lab_link_panel).gone();
        }
        mAQuery.id(R.id.tvLinkLabs).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored when the patient is inactive.
                if (PatientUtil.getInstance().isPatientActive()) {
                    BaseActivity.replaceFragmentByTag(
                            getActivity(),
                            EncounterLabSelectionFragment.newInstance(mNavigationDirection));
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only on first creation, and only for the FROM_AWV direction.
        if (mNavigationDirection.equalsIgnoreCase(AWVUtil.InterventionDirection.FROM_AWV)) {
            AWVUtil.setReviewLayout(getActivity(), "awv_interv_labs", R.id.lab_review_layout, mNavigationDirection);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log("onStart LabListWizardPagerFragment");
    }

    /**
     * Dispatches on the filter option, ignoring case. "all" sends no encounter and no dates,
     * "encounter" sends the encounter chosen for this patient and direction, and "data" sends the
     * filter's start and end dates. A null or unmatched option sends no request, so no callback
     * arrives to update the list or stop the refresh spinner.
     */
    private void loadLabListFromApi(final String selectedSwabValue, boolean showLoader) {
        if (optionsModel.option != null && optionsModel.option.equalsIgnoreCase("all")) {
            getLabsAPI(selectedSwabValue, showLoader, "", "", "");
        } else if (optionsModel.option != null && optionsModel.option.equalsIgnoreCase("encounter")) {
            getLabsAPI(selectedSwabValue,
                    showLoader,
                    AWVUtil.getAWVEncounterBasedOnDirection(mSelectedPatient, mNavigationDirection),
                    "",
                    "");
        } else if (optionsModel.option != null && optionsModel.option.equalsIgnoreCase("data")) {
            getLabsAPI(selectedSwabValue, showLoader, "", optionsModel.startDate, optionsModel.endDate);
        }
    }

    /**
     * The model singleton handed to the service is chosen by labStatus, not by the status
     * argument. The result goes to labsListCallBack by method name through CallBack, so renaming
     * that method would stop delivery.
     */
    public void getLabsAPI(String status, boolean showLoader, String encounter, String start_date, String end_date) {
        LabsListModel model;
        if (labStatus) {
            model = LabsListModel.getCompletedInstance();
        } else {
            model = LabsListModel.getPendingInstance();
        }

        // The care-plan flag passed here is derived from the navigation direction.
        labService.getLabs(this.mSelectedPatient.pid,
                CCMUtils.isFromCarePlan(mNavigationDirection),
                encounter,
                status,
                start_date,
                end_date,
                model,
                new CallBack(this, "labsListCallBack"),
                showLoader);

    }


    /**
     * The response is copied into the singleton matching labStatus. Its code is read back by
     * appending an empty string, so a numeric 0 becomes "0" for the comparison below.
     */
    public void labsListCallBack(Object caller, final Object model) {
        String statusStr = "";
        if (labStatus) {
            LabsListModel.getCompletedInstance().setCompletedList((LabsListModel) model);
            statusStr = LabsListModel.getCompletedInstance().response.code + "";
        } else {
            LabsListModel.getPendingInstance().setPendingList((LabsListModel) model);
            statusStr = LabsListModel.getPendingInstance().response.code + "";
        }
        boolean dataValidate = labStatus ?
                LabsListModel.getCompletedInstance().isValidCompletedData() :
                LabsListModel.getPendingInstance().isValidPendingData();

        // Success needs both code "0" and the model's own data check. Only then is the adapter
        // rebuilt and a stepper refreshed.
        if (statusStr.equalsIgnoreCase("0") && dataValidate) {
            setLabsAdapter();
            // Inside the CCM wizard, the interventions step is refreshed after the list loads.
            if (mIsFromWizard) {
                CCMStepperDataModel.getInstance().performStepperService(getActivity(), "interventions", mSelectedPatient.pid, true, false);
            }
            if (mNavigationDirection.equalsIgnoreCase(AWVUtil.InterventionDirection.FROM_AWV)) {
                AWVStepperDataModel.getInstance().performStepperService(
                        getActivity(),
                        AWVSetupUtils.StepperSlug.INTERVENTIONS,
                        true,
                        false,
                        null);
            }
            Util.setListViewEmptyViewText(mAQuery, "");
        } else {
            // On failure or invalid data, the adapter is removed so the empty view and its message
            // show instead of the rows from an earlier load.
            mLabListView.setAdapter(null);
            if (mNavigationDirection.equalsIgnoreCase(CCMUtils.DIRECTION_AWV_WIZARD)) {
                Util.setListViewEmptyViewText(mAQuery, NO_LAB_FOUND);
            } else {
                Util.setListViewEmptyViewText(mAQuery, EMPTY_MSG);
            }
        }
        // The swipe spinner is stopped for every response, whether it succeeded or failed.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * labOrdersList is pointed at the singleton's response list, which is a different list object
     * from the one the old adapter holds. A new adapter is therefore built instead of notifying
     * the old one.
     */
    private void setLabsAdapter() {
        if (labStatus) {
            labOrdersList = LabsListModel.getCompletedInstance().response.data;
        } else {
            labOrdersList = LabsListModel.getPendingInstance().response.data;
        }
        mLabsListAdapter = new LabsListAdapter(getActivity(), labOrdersList);
        mLabListView.setAdapter(mLabsListAdapter);
    }

    /**
     * Keeps the list reference it is given and uses each row's position as its id.
     */
    private class LabsListAdapter extends BaseAdapter {

        Context context;
        LayoutInflater mInflater;
        ArrayList<LabOrder> mList;

        public LabsListAdapter(Context context, ArrayList<LabOrder> labOrdersList) {
            super();
            this.context = context;
            this.mList = labOrdersList;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public LabOrder getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LabsListRowHolder rowHolder;
            View mView;
            // Standard holder reuse: a recycled row keeps its old text, visibility and listeners,
            // so the code below resets them on every bind.
            if (convertView == null) {
                rowHolder = new LabsListRowHolder();
                mView = mInflater.inflate(R.layout.labslist_item, null);
                rowHolder.title = (TextView) mView.findViewById(R.id.lab_title);
                rowHolder.orderedBy = (TextView) mView.findViewById(R.id.lab_orderedBy);
                rowHolder.createdBy = (TextView) mView.findViewById(R.id.tv_created_by);
                rowHolder.date = (TextView) mView.findViewById(R.id.tvLabDate);
                rowHolder.mParentView = (LinearLayout) mView.findViewById(R.id.parentLabView);
                rowHolder.btnInterventions = (ImageView) mView.findViewById(R.id.btnIntervention);
                rowHolder.linkedImgView = (ImageView) mView.findViewById(R.id.linkedImgView);
                mView.setTag(rowHolder);

            } else {
                rowHolder = (LabsListRowHolder) convertView.getTag();
                mView = convertView;
            }
            final LabOrder labModel = getItem(position);

            // A null or empty title shows "N/A".
            if (labModel.title != null && !labModel.title.isEmpty())
                rowHolder.title.setText(getItem(position).title);
            else
                rowHolder.title.setText("N/A");
            int totalAbnormal = 0;

            // The abnormal count is parsed through TextUtils and stays 0 when the field is null.
            if (getItem(position).abnormal_count != null) {
                totalAbnormal = TextUtils.getIntegerValue(getItem(position).abnormal_count);
            }

            if (TextUtils.isAnyValidValues(labModel.providerName)) {
                rowHolder.orderedBy.setText(TextUtils.getDifferentFontText("Ordered By: ", labModel.providerName));
            } else {
                rowHolder.orderedBy.setText(TextUtils.getDifferentFontText("Ordered By: ", "N/A"));
            }

            if (TextUtils.isAnyValidValues(labModel.created_by_name)) {
                // The created timestamp is reformatted from "yyyy-MM-dd HH:mm:ss" to "MM/dd/yyyy".
                // It is appended after " - " only when formatting gives a non-empty string.
                String userDate = DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy", labModel.created);
                String name = labModel.created_by_name + 
                        (userDate.isEmpty() ? "" : " - " + userDate);
                rowHolder.createdBy.setText(name);
            }

            // For completed labs the line shows a summary: a count of 3 gives "3 abnormal tests"
            // and 0 gives "All tests are normal". For pending labs it shows the order date or
            // "N/A".
            if (labStatus) {
                if (totalAbnormal == 0) {
                    rowHolder.date.setText("All tests are normal");
                } else {
                    rowHolder.date.setText(totalAbnormal + " abnormal tests");
                }
            } else {
                if (TextUtils.isAnyValidValues(labModel.dateOrdered)) {
                    String orderedDate = DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy", labModel.dateOrdered);
                    rowHolder.date.setText(TextUtils.getDifferentFontText("When: ", orderedDate));
                } else {
                    rowHolder.date.setText(TextUtils.getDifferentFontText("When: ", "N/A"));
                }
            }
            // Reset to GONE first because rows are recycled. The button is shown only when the lab
            // has goal data.
            rowHolder.btnInterventions.setVisibility(View.GONE);
            if (labModel.goalData != null && !labModel.goalData.isEmpty()) {
                rowHolder.btnInterventions.setVisibility(View.VISIBLE);
                rowHolder.btnInterventions.setImageResource(R.drawable.icon_list_intervention);
            }

            // Set again on every bind so the listener captures this row's current labModel.
            rowHolder.btnInterventions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (PatientUtil.getInstance().isPatientActive())
                        BaseActivity.replaceFragmentByTag(
                                getActivity(),
                                CCMInterventionGoalsFragment.newInstance(
                                        labModel.goalData,
                                        CCMUtils.getRespectiveInterventionModel(labModel.id, CCMUtils.RADIOLOGY.toLowerCase()),
                                        mNavigationDirection)
                        );
                }
            });

            // In goal-linking mode the intervention button is hidden even when goal data exists,
            // and a tap starts the link.
            if (mSelectedGoal != null) {
                rowHolder.btnInterventions.setVisibility(View.GONE);
                rowHolder.mParentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps do nothing in the FROM_AWV direction or when the patient is
                        // inactive.
                        if (!mNavigationDirection.equalsIgnoreCase(AWVUtil.InterventionDirection.FROM_AWV)) {
                            if (PatientUtil.getInstance().isPatientActive())
                                if (mSelectedGoal != null) {
                                    // If AddGoalDataModel already holds a valid goal id, the lab
                                    // is stored locally through GoalUtil and the screen pops back
                                    // without a server call. Otherwise the user confirms first and
                                    // a link request is sent.
                                    if (AddGoalDataModel.getInstance().isValidGoalId()) {
                                        GoalUtil.setGoalInterventionData(
                                                labModel.id,
                                                labModel,
                                                CCMUtils.LAB,
                                                labModel.title);
                                        popupBack();
                                    } else {
                                        DialogUtil.showConformationDialog(
                                                getActivity(),
                                                "",
                                                LINK_GOAL_LAB_MESSAGE,
                                                new DialogOptionCallBack() {
                                                    @Override
                                                    public void passClickedPosition(int pos) {
                                                        // Only position 0 of the confirmation dialog sends
                                                        // the link. The request links this single lab to the
                                                        // selected goal's id.
                                                        if (pos == 0) {
                                                            ArrayList<LinkInterventionModel> listInterventionModels = new ArrayList<LinkInterventionModel>();
                                                            LinkInterventionModel linkInterventionModel = new LinkInterventionModel();
                                                            linkInterventionModel.entityId = labModel.id;
                                                            linkInterventionModel.entityType = CCMUtils.LAB.toLowerCase();
                                                            listInterventionModels.add(linkInterventionModel);
                                                            CCMUtils.linkIntervention(
                                                                    getActivity(),
                                                                    mSelectedGoal.id,
                                                                    listInterventionModels,
                                                                    new CallBack(LabsListFragment.this, "linkInterventionCallBack"));
                                                        }
                                                    }
                                                });
                                    }
                                } else {
                                    if ((labModel.status != null) && (labModel.status.equalsIgnoreCase("") || labModel.status.equalsIgnoreCase("complete"))) {
                                        prefs.setBooleanPrefrences(getActivity(), "completed", true);
                                        BaseActivity.replaceFragmentByTag(
                                                getActivity(),
                                                LabDetailsFragment.newInstance(
                                                        labModel));
                                    } else {
                                        prefs.setBooleanPrefrences(getActivity(), "completed", false);
                                        ToastUtil.getInstance().showToastMsg(getActivity(), "No details available for pending lab.");
                                    }
                                }
                        }

                    }
                });
            }
            // The long-press listener is cleared first so a recycled row does not keep a handler
            // from an earlier binding.
            rowHolder.mParentView.setOnLongClickListener(null);
            if (mSelectedGoal == null) {
                rowHolder.mParentView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (PatientUtil.getInstance().isPatientActive()) {
                            // In the AWV wizard direction, a long press links the lab to the AWV
                            // care plan, passing its current linkedWithAwv value and the patient's
                            // AWV encounter. Other directions open the options menu.
                            if (mNavigationDirection.equalsIgnoreCase(CCMUtils.DIRECTION_AWV_WIZARD)) {
                                ArrayList<LinkInterventionModel> listInterventionModels = new ArrayList<LinkInterventionModel>();
                                LinkInterventionModel linkInterventionModel = new LinkInterventionModel();
                                linkInterventionModel.entityId = labModel.id;
                                linkInterventionModel.entityType = CCMUtils.TYPE_LAB.toLowerCase();
                                listInterventionModels.add(linkInterventionModel);
                                AWVUtil.linkAWVCarePlan(getActivity(),
                                        labModel.linkedWithAwv,
                                        CCMUtils.TYPE_LAB,
                                        mSelectedPatient.pid,
                                        mSelectedPatient.awvEncounterId,
                                        listInterventionModels,
                                        new CallBack(LabsListFragment.this, "linkInterventionCallBack"));
                            } else {
                                showLongClickMenu(labModel);

                            }
                        }
                        // Returns true to consume the long press even when the patient is
                        // inactive, so no ordinary click follows it.
                        return true;
                    }
                });
            }
            // The linked icon is reset on each bind. In goal mode, a lab already linked to the
            // selected goal shows the icon and loses both handlers, so it cannot be linked again.
            rowHolder.linkedImgView.setVisibility(View.GONE);
            if (mSelectedGoal != null) {
                if (GoalUtil.isInterventionLinked(labModel.goalData, mSelectedGoal.id)) {
                    rowHolder.linkedImgView.setVisibility(View.VISIBLE);
                    rowHolder.mParentView.setOnLongClickListener(null);
                    rowHolder.mParentView.setOnClickListener(null);
                }
            } else {
                // Without a goal, the icon shows the lab's linkedWithAwv flag, and only in the AWV
                // wizard direction.
                if (mNavigationDirection.equalsIgnoreCase(CCMUtils.DIRECTION_AWV_WIZARD)) {
                    if (AWVUtil.isValueTrue(labModel.linkedWithAwv)) {
                        rowHolder.linkedImgView.setVisibility(View.VISIBLE);
                    }
                }
            }

            return mView;

        }
    }

    /**
     * The menu always starts with Print Lab. The FROM_AWV direction adds Unlink only when the lab
     * has an associated intervention; other directions add Link Goals. The menu therefore has one
     * or two items.
     */
    private void showLongClickMenu(final LabOrder labModel) {
        final ArrayList<String> menuData = new ArrayList<String>();
        menuData.add(PRINT_LAB);
        if (mNavigationDirection.equalsIgnoreCase(AWVUtil.InterventionDirection.FROM_AWV)) {
            if (TextUtils.getBoolFromStr(labModel.associatedIntervention)) {
                menuData.add(UN_LINK_LAB);
            }
        } else {
            menuData.add(CCMUtils.LINK_GOALS);
        }
        if (!menuData.isEmpty()) {
            DialogUtil.showOptionDialog(
                    getActivity(),
                    "",
                    menuData.toArray(new String[menuData.size()]),
                    new DialogOptionCallBack() {
                        @Override
                        public void passClickedPosition(int position) {
                            // Items are matched by label text, not index, because which items
                            // appear varies with the direction and the lab.
                            if (menuData.get(position).equalsIgnoreCase(CCMUtils.LINK_GOALS)) {
                                GoalUtil.invokeGoal(getAct(), 
                                        false, 
                                        LinkTypeModel.getObj(CCMUtils.LAB, labModel), 
                                        false, 
                                        mNavigationDirection);
                            } else if (menuData.get(position).equalsIgnoreCase(PRINT_LAB)) {
                                getOrderFile(labModel);
                            } else if (menuData.get(position).equalsIgnoreCase(UN_LINK_LAB)) {
                                // The static fax attachment list is cleared before the unlink
                                // request. The request parameters come from LabsUtil, built from
                                // the patient and a CCM flag derived from the direction.
                                SendFaxFragment.mAttachmentList.clear();
                                mWizardService.unAssociateLabEncounter(
                                        LabsUtil.getAssociateParams(mSelectedPatient, LabsUtil.isFromCCM(mNavigationDirection), null),
                                        new CallBack(LabsListFragment.this, "unAssociateLabCallBack"),
                                        true);
                            }
                        }
                    });
        }
    }

    /**
     * Caches a row's child views in that row's tag, so they are found once per inflated view.
     */
    private class LabsListRowHolder {
        TextView title;
        TextView orderedBy;
        TextView createdBy;
        TextView date;
        LinearLayout mParentView;
        ImageView btnInterventions;
        ImageView linkedImgView;
    }

    
    /**
     * Shared by the goal confirmation link and the AWV long-press link. It always toasts the
     * server message and pops back only when the code is "0".
     */
    public void linkInterventionCallBack(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        String code = GeneralModel.getInstance().response.code + "";
        String message = GeneralModel.getInstance().response.message + "";
        ToastUtil.getInstance().showToastMsg(getActivity(), message);
        if (code.equalsIgnoreCase("0")) {
            popupBack();
        }
    }

    
    /**
     * The code is read through Constants.getGeneralCode after the model is stored. On success it
     * reloads pending labs with a loader, whatever labStatus is. Failure shows nothing.
     */
    public void unAssociateLabCallBack(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        if (Constants.getGeneralCode().equalsIgnoreCase("0")) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Lab unlinked Successfully");
            loadLabListFromApi("pending", true);
        }
    }

    /**
     * Requests the order file with the patient id, this order's id, order type "labs" and the user
     * token, showing a loader.
     */
    private void getOrderFile(LabOrder labModel) {
        HashMap<String, String> params = new HashMap<>();
        params.put("pid", mSelectedPatient.pid);
        params.put("order_id", labModel.id);
        params.put("order_type", "labs");
        params.put("token", AppData.getUserToken());
        mWizardService.getOrderFile(params, new CallBack(this, "getOrderFileCallBack"), true);
    }

    
    /**
     * Opens the PDF viewer only when the code is "0" and the model reports a valid file UUID.
     * Otherwise nothing happens.
     */
    public void getOrderFileCallBack(Object caller, Object model) {
        OrderFileModel.getInstance().setList((OrderFileModel) model);
        if (OrderFileModel.getInstance().response.code.equalsIgnoreCase("0") && OrderFileModel.getInstance().isValidUUID()) {
            DocumentsUtil.invokeViewPdf(getAct(), "DIRECTION_LAB_LIST", OrderFileModel.getInstance().response.data.fileUUID);
        }
    }
}
