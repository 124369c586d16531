/*
 * Shows the selected patient's screenings in a pull-to-refresh list and lets the user open, add,
 * edit, delete or attach health conditions to them. Loading first redraws any cached rows from the
 * shared ScreeningListModel singleton, then asks ScreeningService for a fresh list, and
 * getScreeningListCallBack swaps the parsed response into that singleton before rebuilding the
 * adapter. Long-click actions depend on care-plan ACL flags and an active patient, and their
 * results come back through addHealthConditionCallback or deleteItemCallback. When opened from the
 * wizard, each successful load also reports the "screenings" step to CCMStepperDataModel.
 */
package fragments.Screening;

import activities.BaseActivity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.lankton.flowlayout.FlowLayout;

import com.androidquery.AQuery;

import fragments.ACL.GlobalACLModel;
import fragments.CCM.CCMWizardBaseFragment;
import fragments.CCM.PlanWizard.models.CCMStepperDataModel;
import fragments.CCM.problems.models.ProblemDataModel;

import interfaces.DialogOptionCallBack;

import java.util.ArrayList;

import models.GeneralModel;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.FlowLayoutUtil;
import util.utilities.LayoutUtil;
import util.utilities.PatientUtil;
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

public class ScreeningListFragment extends CCMWizardBaseFragment {
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mScreeningListView;
    private ScreeningListAdapter mAdapter;
    /**
     * These menu labels double as identifiers, because the option callback finds the chosen action
     * by comparing the label text at the clicked position.
     */
    private String MODIFY_SCREENING = "Modify Screening";
    private String DELETE_SCREENING = "Delete Screening";
    private String typeScreening = "screening";
    private String DELETE_SCREENING_CONFIRMATION = "Are you sure you want to delete selected Screening?";
    private String SCREENING_DELETED_SUCCESSFULLY = "Screening deleted successfully.";
    private ScreeningService mScreeningService;
    /**
     * Holds the id of the screening being deleted, because deleteItemCallback receives only the
     * response model and needs this id to drop the row locally.
     */
    private String mSelectScreeningId;
    private String NO_SCREENING_MSG_ACL = "No screening found.\n Press plus(+) button to add new Screening.";
    private String NO_SCREENING_MSG = "No screening found.\n";
    private String KEY_PROVIDER = "provider";
    /**
     * Set in onCreateView to either NO_SCREENING_MSG_ACL or NO_SCREENING_MSG, and shown whenever
     * the list ends up empty.
     */
    private String noScreeningDataMsg = "";
    /**
     * Read from the "FROM_WIZARD" argument; when true, each successful list load also notifies the
     * CCM stepper.
     */
    private boolean mIsFromWizard = false;
    /**
     * Stores the wizard flag in the arguments bundle, where onCreate reads it back under the same
     * "FROM_WIZARD" key.
     */
    public static ScreeningListFragment getInstance(boolean isFromWizard) {
        ScreeningListFragment fragment = new ScreeningListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("FROM_WIZARD", isFromWizard);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The patient is captured once here, so every request this fragment makes uses this pid
        // and its last CCM encounter id.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mIsFromWizard = getArguments().getBoolean("FROM_WIZARD");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mScreeningService = new ScreeningService(getActivity());
        View view = inflater.inflate(R.layout.fragment_screening_list, container, false);
        mAQuery = new AQuery(getActivity(), view);
        mScreeningListView = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.SHOW_BTN);
        RecyclerViewUtil.setRecyclerSetting(getActivity(), mScreeningListView);
        // The empty-view text stays blank until a response arrives, so the "no screening" message
        // does not flash before loading ends.
        Util.setListViewEmptyViewText(mAQuery, "");
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadScreeningList();
            }
        });

        RefreshLayoutUtil.setRefreshScrollListener(mScreeningListView, mSwipeRefreshLayout);
        // Runs before the ACL check below, so noScreeningDataMsg is still empty here; the network
        // reply is what actually uses it.
        loadScreeningList();

        /*to open add fragment*/
        mAQuery.id(R.id.addFloatingBtn).getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing null opens the sign screen for a new screening, while the Modify action
                // passes the existing item.
                BaseActivity.replaceFragmentByTag(getActivity(), ScreeningSignFragment.getInstance(null));
            }
        });
        // The add button and the "press plus" hint appear only when a care plan exists, its
        // screeningAdd flag is 1 and the patient is active; otherwise both fall back to the plain
        // message.
        if (GlobalACLModel.getInstance().getCarePlan() != null && GlobalACLModel.getInstance().getCarePlan().screeningAdd == 1 && PatientUtil.getInstance().isPatientActive()) {
            noScreeningDataMsg = NO_SCREENING_MSG_ACL;
            mAQuery.id(R.id.addFloatingBtn).visible();
        } else {
            noScreeningDataMsg = NO_SCREENING_MSG;
            mAQuery.id(R.id.addFloatingBtn).gone();
        }
        return view;
    }

    private void loadScreeningList() {
        // Rows cached in the singleton from an earlier load are drawn at once, then replaced when
        // the network reply arrives.
        if (ScreeningListModel.getInstance().isValidData()) {
            updateScreeningListAdapter();
        }
        // The last argument, false, asks for no progress indicator, since the swipe refresh
        // spinner or the cached rows already show activity.
        mScreeningService.getScreeningList(mSelectedPatient.pid,
                mSelectedPatient.getLastCcmEncounterId(), KEY_PROVIDER, new CallBack(this, "getScreeningListCallBack"), false);
    }

    private void updateScreeningListAdapter() {
        // A new adapter is built on every update because the singleton, and with it the data list,
        // may have been replaced by the latest response.
        mScreeningListView.setAdapter(null);
        mAdapter = new ScreeningListAdapter(getActivity(), ScreeningListModel.getInstance().response.data);
        mScreeningListView.setAdapter(mAdapter);
        // The click listeners pass a plain Object, so each is cast back to ScreeningData before
        // being handled.
        mAdapter.setOnItemClickListener(object -> performItemClick((ScreeningListModel.ScreeningData) object));
        mAdapter.setOnItemLongClickListener(object -> performItemLongClick((ScreeningListModel.ScreeningData) object));
    }


    /*receive the response after getting the screening list*/
    public void getScreeningListCallBack(Object caller, Object model) {
        // The parsed response becomes the new shared singleton, so later reads of
        // ScreeningListModel.getInstance() see this list.
        ScreeningListModel.getInstance().setList((ScreeningListModel) model);
        // The code is joined to an empty string before comparing, so a null code becomes "null"
        // and falls to the empty-list branch, as does a code of "0" with no rows.
        if (("" + ScreeningListModel.getInstance().response.code).equalsIgnoreCase("0") && ScreeningListModel.getInstance().isValidData()) {
            updateScreeningListAdapter();
            if (mIsFromWizard) {
                // Only successful loads with at least one screening report the step to the
                // stepper.
                CCMStepperDataModel.getInstance().performStepperService(getActivity(), "screenings", mSelectedPatient.pid, true, false);
            }
            Util.setListViewEmptyViewText(mAQuery, "");
        } else {
            mScreeningListView.setAdapter(null);
            Util.setListViewEmptyViewText(mAQuery, noScreeningDataMsg);
        }

        // Stops the refresh spinner in both branches, whether or not any data came back.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    private void performItemLongClick(ScreeningListModel.ScreeningData object) {
        // For an inactive patient the long click does nothing, and no menu is shown.
        if (PatientUtil.getInstance().isPatientActive()) {
            showLongClickMenu(object);
        }
    }

    private void performItemClick(ScreeningListModel.ScreeningData object) {
        if (PatientUtil.getInstance().isPatientActive()) {
            // The view screen is keyed by the screening type id, not by this screening's own id.
            BaseActivity.replaceFragmentByTag(getActivity(), ScreeningViewFragment.getInstance(object.screeningTypeId));
        }
    }


    private void showLongClickMenu(final ScreeningListModel.ScreeningData object) {
        final ArrayList<String> menuData = new ArrayList<>();
        // Edit permission adds both the attach-condition and modify actions, delete permission
        // adds delete, and a missing care plan adds neither.
        if (GlobalACLModel.getInstance().getCarePlan() != null && GlobalACLModel.getInstance().getCarePlan().screeningEdit == 1) {
            menuData.add(CCMUtils.ATTACH_HEALTH_CONDITION);
            menuData.add(MODIFY_SCREENING);
        }
        if (GlobalACLModel.getInstance().getCarePlan() != null && GlobalACLModel.getInstance().getCarePlan().screeningDelete == 1) {
            menuData.add(DELETE_SCREENING);
        }

        // With no permitted action, no dialog is shown at all.
        if (!menuData.isEmpty()) {
            DialogUtil.showOptionDialog(getActivity(), "", menuData.toArray(new String[menuData.size()]), new DialogOptionCallBack() {
                @Override
                public void passClickedPosition(int position) {
                    if (menuData.get(position).equalsIgnoreCase(DELETE_SCREENING)) {
                        showDeleteConfirmationDialog(object);
                    } else if (menuData.get(position).equalsIgnoreCase(MODIFY_SCREENING)) {
                        BaseActivity.replaceFragmentByTag(getActivity(), ScreeningSignFragment.getInstance(object));
                    } else if (menuData.get(position).equalsIgnoreCase(CCMUtils.ATTACH_HEALTH_CONDITION)) {
                        // Attaching needs a loaded, non-empty problem list; without one, the user
                        // is prompted to add a health condition instead.
                        if (ProblemDataModel.getInstance().isValidData()) {
                            AssociateProblemsUtil.attachProblems(getActivity(), object.id, typeScreening,
                                    object.associatedConditionsList, new CallBack(ScreeningListFragment.this, "addHealthConditionCallback"));
                        } else {
                            DialogUtil.showAddHealthConditionAlert(getActivity(), CCMUtils.HC_FROM_CCM);
                        }
                    }
                }
            });
        }
    }

    /**
     * Reloads the list only when the response code is "0", but always shows the server message,
     * both on success and on failure.
     */
    public void addHealthConditionCallback(Object caller, Object object) {
        GeneralModel.getInstance().setList((GeneralModel) object);
        String code = GeneralModel.getInstance().response.code + "";
        String msg = GeneralModel.getInstance().response.message + "";
        if (code.equalsIgnoreCase("0")) {
            loadScreeningList();
        }
        ToastUtil.getInstance().showToastMsg(getActivity(), msg);
    }


    /*to show the dialog for delete screening*/
    private void showDeleteConfirmationDialog(final ScreeningListModel.ScreeningData object) {
        DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, DELETE_SCREENING_CONFIRMATION, new DialogOptionCallBack() {
            @Override
            public void passClickedPosition(int position) {
                // Only the first dialog button, position 0, counts as confirmation; any other
                // position cancels without a request.
                if (position == 0) {
                    mSelectScreeningId = object.id;
                    mScreeningService.deleteScreening(object.id, new CallBack(ScreeningListFragment.this, "deleteItemCallback"), true);
                }
            }
        });
    }

    /*received response when deleting screening */
    public void deleteItemCallback(Object caller, Object object) {
        GeneralModel.getInstance().setList((GeneralModel) object);
        // On a code other than "0" nothing changes and no message is shown.
        if (("" + GeneralModel.getInstance().response.code).equalsIgnoreCase("0")) {
           /*to show the success message*/
            ToastUtil.getInstance().showToastMsg(getActivity(), SCREENING_DELETED_SUCCESSFULLY);
            // The row is removed from the cached model instead of reloading from the server, then
            // the adapter is rebuilt from what remains.
            ScreeningListModel.getInstance().removeScreeningById(mSelectScreeningId);
            if (ScreeningListModel.getInstance().isValidData()) {
                updateScreeningListAdapter();
                Util.setListViewEmptyViewText(mAQuery, "");
            } else {
                mScreeningListView.setAdapter(null);
                Util.setListViewEmptyViewText(mAQuery, noScreeningDataMsg);
            }
        }
    }

    /**
     * Binds each ScreeningData to a row and forwards clicks and long clicks to the listeners the
     * fragment sets after construction.
     */
    private class ScreeningListAdapter extends RecyclerView.Adapter<ScreeningListAdapter.RowViewHolder> {
        private LayoutInflater mInflater;
        private ArrayList<ScreeningListModel.ScreeningData> dataList = new ArrayList<>();
        private OnCustomClickListener mItemClickListener;
        private Context context;
        private OnCustomClickListener mItemLongClickListener;

        public ScreeningListAdapter(Context context, ArrayList<ScreeningListModel.ScreeningData> screeningList) {
            this.context = context;
            mInflater = LayoutUtil.getLayoutInflater(context);
            // The adapter keeps the model's list itself, not a copy, so it reads the same rows the
            // singleton holds.
            this.dataList = screeningList;
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        @Override
        public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater mInflater = LayoutUtil.getLayoutInflater(context);
            View view = mInflater.inflate(R.layout.screening_list_item, parent, false);
            return new RowViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RowViewHolder itemHolder, int position) {
            // Each optional part of the row below is filled only when its source fields are
            // non-null.
            final ScreeningListModel.ScreeningData baseItem = dataList.get(position);

            if (baseItem.screeningType != null) {
                if (baseItem.screeningType.name != null) {
                    String screeningName = TextUtils.capitalizeFirstLetterOfEachWord(baseItem.screeningType.name);
                  /*to set screening name*/
                    itemHolder.screeningTypeName.setText(screeningName);
                }
            }

            if (baseItem.frequency != null) {
                String finalFrequency = "";
                // For example, type "Every" with time "6~Month" gives "Every 6 Month"; with an
                // empty type, the time is shown unchanged as "6~Month".
                if (baseItem.frequency.type != null && !baseItem.frequency.type.isEmpty()) {
                    finalFrequency = baseItem.frequency.type;
                }
                if (baseItem.frequency.time != null && !baseItem.frequency.time.isEmpty()) {
                    if (finalFrequency.isEmpty()) {
                        finalFrequency = baseItem.frequency.time;
                    } else {
                        finalFrequency += " " + baseItem.frequency.time.replace("~", " ");
                    }
                }
 /*to set Screening frequency*/
                itemHolder.screeningFrequency.setText(finalFrequency);
            }

            FlowLayoutUtil.setHealthConditions(getActivity(), itemHolder.flowLayout, baseItem.associatedConditionsList);
            if (baseItem.createdBy != null && baseItem.created != null) {
                // Converts the server's "yyyy-MM-dd HH:mm:ss" timestamp to "MM/dd/yyyy" for
                // display after the creator's name.
                String createdDate = DateTimeUtil.getSimpleFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy", baseItem.created);
              /*to set Screening created by and created date*/
                itemHolder.screeningCreatedBy.setText(baseItem.createdBy + " - " + createdDate);
            }
            if (baseItem.lastTracked != null) {
                String tracked = baseItem.lastTracked + "";
                // An all-zero timestamp shows the last-screened label with an empty date, so that
                // value is never passed to the date formatter.
                if (tracked.equalsIgnoreCase("0000-00-00 00:00:00")) {
                  /* to set Screening last tracked by date*/
                    itemHolder.screeningLastTracked.setText(TextUtils.getDifferentFontText(CCMUtils.LAST_SCREENED, ""));
                } else {
                    String createdDate = DateTimeUtil.getSimpleFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy", tracked);
                   /* to set Screening last tracked by date*/
                    itemHolder.screeningLastTracked.setText(TextUtils.getDifferentFontText(CCMUtils.LAST_SCREENED, createdDate));
                }
            }

            // Each handler captures this row's item, so the listener receives the bound
            // ScreeningData, not a position.
            itemHolder.itemView.setOnClickListener((v) -> {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(baseItem);
                }
            });

            itemHolder.itemView.setOnLongClickListener((v) -> {

                // The long click is consumed, by returning true, only when a listener is set;
                // otherwise false lets the normal click handling proceed.
                if (mItemLongClickListener != null) {
                    mItemLongClickListener.onItemClick(baseItem);
                    return true;
                }
                return false;
            });
        }

        public void setOnItemClickListener(OnCustomClickListener onItemClickListener) {
            mItemClickListener = onItemClickListener;
        }

        public void setOnItemLongClickListener(OnCustomClickListener onItemClickListener) {
            mItemLongClickListener = onItemClickListener;
        }

        @Override
        public long getItemId(int position) {
            // Uses the adapter position as the item id.
            return position;
        }

        class RowViewHolder extends RecyclerView.ViewHolder {
            TextView screeningTypeName, screeningFrequency, screeningCreatedBy, screeningLastTracked;
            public FlowLayout flowLayout;

            RowViewHolder(View rowView) {
                super(rowView);
                screeningTypeName = ListItemUtil.getTV(rowView, R.id.screeningTypeName);
                screeningFrequency = ListItemUtil.getTV(rowView, R.id.screeningFrequency);
                screeningCreatedBy = ListItemUtil.getTV(rowView, R.id.screeningCreatedBy);
                screeningLastTracked = ListItemUtil.getTV(rowView, R.id.screeningLastTracked);
                flowLayout = FlowLayoutUtil.getFlowLayoutView(rowView);
            }
        }

    }

}
