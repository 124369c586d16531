/*
 * Shows the selected patient's care-plan barriers in a swipe-to-refresh list and lets the user
 * add, modify, delete, link or attach health conditions to them. When the view is created it
 * requests both the patient's barriers and the system-suggested barriers through CCMService. Each
 * response arrives in a public callback named by string, which copies the result into a shared
 * singleton model and then rebuilds the list or shows a toast. The adapter reads its rows straight
 * from the CarePlanModel barriers singleton, so the list shows whatever that model last received.
 * A long-click either sends an AWV link request or opens an option menu filtered by the care-plan
 * ACL, depending on the navigation direction.
 */
package fragments.CCM.barrier;

import activities.BaseActivity;

import android.app.Dialog;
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
import fragments.AWV.AWVUtil;
import fragments.CCM.CCMWizardBaseFragment;
import fragments.CCM.PlanWizard.models.CCMStepperDataModel;
import fragments.CCM.PlanWizard.models.LinkInterventionModel;
import fragments.CCM.goal.models.SuggestedFilterTempDataModel;
import fragments.CCM.problems.models.ProblemDataModel;
import fragments.encounter.providerNote.goal.model.AddNoteBarrierModel;

import interfaces.DialogOptionCallBack;

import java.util.ArrayList;

import models.CarePlanModel;
import models.GeneralModel;
import models.SystemSuggestedBarriersModel;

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
import util.utilities.volley.ServiceUtil;

public class CCMBarriersFragment extends CCMWizardBaseFragment {
    /**
     * Argument key under which newInstance stores the wizard flag; the navigation direction is
     * stored under CCMUtils.DIRECTION_KEY instead.
     */
    private static final String DIRECTION_KEY = "direction_key";
    /**
     * Entity type sent both to the care-plan request and to the stepper service, so the request
     * and the step tracking both refer to barriers.
     */
    private static final String BARRIERS_TYPE = "barriers";

    private String DELETE_EVENT_CONFIRMATION_MESSAGE = "Are you sure you want to delete selected Barrier?";
    private String MODIFY_BARRIER = "Modify Barrier";
    private String DELETE_BARRIER = "Delete Barrier";
    private String BARRIER_TITLE = "Barriers";
    private String BARRIER_DELETE_ALERT = "Do you want to delete barrier?";
    private String BARRIER_DELETED_SUCCESSFULLY = "Barrier deleted successfully.";
    private String BARRIER_DELETION_ERROR = "Error occurred while deleting barrier. Please try again.";
    private String NO_BARRIER_FOUND = "No Barrier found.";
    private String noBarriersDataMessage = "No barrier found.\nPress plus(+) button to add new Barrier.";
    private String mNoDataMessage = "";
    /**
     * Holds the id of the barrier whose delete request is in flight. It is set just before the
     * request so that deleteBarrierCallBack knows which entry to remove from the model.
     */
    private String selectedPosition = "";

    private static Dialog dialog;

    private RecyclerView mListView;
    private CCMBarriersAdapter mAdapter;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private boolean mIsFromWizard;
    private String mNavigationDirection = "";
    private CCMService ccmService;

    public CCMBarriersFragment() {
    }

    /**
     * The flag and direction go into a Bundle rather than fields, so Android can recreate the
     * fragment with the same values.
     */
    public static CCMBarriersFragment newInstance(boolean isFromWizard, String navigationDirection) {
        CCMBarriersFragment fragment = new CCMBarriersFragment();
        Bundle args = new Bundle();
        args.putBoolean(DIRECTION_KEY, isFromWizard);
        args.putString(CCMUtils.DIRECTION_KEY, navigationDirection);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service is created here, before onViewCreated, because the loads started there need
        // it.
        ccmService = new CCMService(getActivity());
        // The patient is read once, and every request below is skipped while it is null.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        if (getArguments() != null) {
            mIsFromWizard = getArguments().getBoolean(DIRECTION_KEY);
            mNavigationDirection = getArguments().getString(CCMUtils.DIRECTION_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ccm_barriers, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // AQuery is bound to this fragment's root view, so the helper lookups below find the list,
        // refresh layout and floating button inside this layout.
        mAQuery = new AQuery(getActivity(), view);

        mListView = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.SHOW_BTN);
        // The empty-view text stays blank until a barriers response decides which message to show.
        Util.setListViewEmptyViewText(mAQuery, "");
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);

        // Pull-to-refresh reloads both lists without a progress dialog; getBarriersCallback stops
        // the spinner.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadBarriers(false);
                loadSystemSuggestedBarriers();
            }
        });
        RefreshLayoutUtil.setRefreshScrollListener(mListView, mSwipeRefreshLayout);

        // Suggested barriers are fetched early, so the add button can offer them by the time the
        // user taps it.
        loadSystemSuggestedBarriers();

        // The button is hidden first and shown only for an active patient; the ACL check further
        // down sets its visibility again and has the final say.
        mAQuery.id(R.id.addFloatingBtn).gone();
        if (PatientUtil.getInstance().isPatientActive()) {
            mAQuery.id(R.id.addFloatingBtn).visible();
        }
        mAQuery.id(R.id.addFloatingBtn).clicked(view1 -> {
            // Example: if the suggested model holds valid data with 3 barriers, the dialog offers
            // "Add new barrier" and "System suggested barrier(3)". Otherwise the add screen opens
            // directly with no dialog.
            if (SystemSuggestedBarriersModel.getInstance().isSysGeneratedBarriersDataValid()) {
                DialogUtil.showOptionDialog(getActivity(), "Add Barrier", new String[]{"Add new barrier", "System suggested barrier(" + SystemSuggestedBarriersModel.getInstance().response.data.barriers.size() + ")"}, new DialogOptionCallBack() {
                    @Override
                    public void passClickedPosition(int position) {
                        if (position == 0) {
                            BaseActivity.replaceFragmentByTag(getActivity(), AddCCMBarriersFragment.newInstance(null, false, mIsFromWizard, mNavigationDirection));
                        } else {
                            // Validity is checked again at tap time, since a refresh may have
                            // replaced the model between showing the dialog and the choice.
                            if (SystemSuggestedBarriersModel.getInstance().isSysGeneratedBarriersDataValid()) {
                                // Shared filter and checkbox state is cleared, so the suggested
                                // screen starts without picks left over from an earlier visit.
                                SuggestedFilterTempDataModel.getInstance().onClearData();
                                SuggestedCheckBoxUtil.clearData();
                                BaseActivity.replaceFragmentByTag(getActivity(), CCMBarriersSystemSuggestedFragment.newInstance(mIsFromWizard, mNavigationDirection));
                            } else {
                                ToastUtil.getInstance().showToastMsg(getActivity(), "No Barriers");
                            }
                        }
                    }
                });
            } else {
                BaseActivity.replaceFragmentByTag(getActivity(), AddCCMBarriersFragment.newInstance(null, false, mIsFromWizard, mNavigationDirection));
            }
        });
        // When the problem model already holds valid data, the list is built at once from the
        // barriers model's current contents, before the fresh request below returns.
        if (ProblemDataModel.getInstance().isValidData()) {
            setBarriersAdapter();
        }
        loadBarriers(false);
        // When add is allowed, the button is shown and then handed to the AWV helper, which may
        // adjust it for the navigation direction; otherwise it is hidden.
        if (isValidACL()) {
            mNoDataMessage = NO_BARRIER_FOUND;
            mAQuery.id(R.id.addFloatingBtn).visible();
            AWVUtil.handleAddButtonForAWVWizard(mAQuery, mNavigationDirection);
        } else {
            mNoDataMessage = NO_BARRIER_FOUND;
            mAQuery.id(R.id.addFloatingBtn).gone();
        }
    }

    /**
     * True only when a care-plan ACL exists, it grants barrier add (value 1) and the patient is
     * active. A null care-plan ACL returns false before the later checks run.
     */
    public boolean isValidACL() {
        return GlobalACLModel.getInstance().getCarePlan() != null
                && (GlobalACLModel.getInstance().getCarePlan().barriersAdd == 1) && PatientUtil.getInstance().isPatientActive();
    }

    /**
     * The result is written into the SystemSuggestedBarriersModel singleton, and no progress
     * dialog is shown.
     */
    private void loadSystemSuggestedBarriers() {
        if (mSelectedPatient != null) {
            ccmService.getSystemSuggestedBarriers(mSelectedPatient.pid, SystemSuggestedBarriersModel.getInstance(),
                    new CallBack(this, "getSystemSuggestedBarriersCallback"), false);
        }
    }

    /**
     * This method is named as a string in the CallBack built by loadSystemSuggestedBarriers, so a
     * rename must update that string too.
     */
    public void getSystemSuggestedBarriersCallback(Object sender, Object result) {
        // This fills the singleton that the add button checks for valid suggestions and for the
        // count in its dialog.
        SystemSuggestedBarriersModel.getInstance().setList((SystemSuggestedBarriersModel) result);
        // The code is joined with "" so it is compared as text whatever its type; "0" means
        // success.
        if ((SystemSuggestedBarriersModel.getInstance().response.code + "")
                .equalsIgnoreCase("0")) {
            SystemSuggestedBarriersModel.getInstance().isSysGeneratedBarriersDataValid();
        }
    }

    /**
     * isProgressRequired is false for the first load and for pull-to-refresh, and true after a
     * health condition is attached.
     */
    private void loadBarriers(boolean isProgressRequired) {
        if (mSelectedPatient != null) {
            // The request carries the last CCM encounter id and a flag, derived by
            // CCMUtils.isFromCarePlan, telling whether navigation came from the care plan.
            ccmService.getCarePlan(mSelectedPatient.pid, mSelectedPatient.getLastCcmEncounterId(), BARRIERS_TYPE, CCMUtils.isFromCarePlan(mNavigationDirection), CarePlanModel.getBarriersInstance(),
                    new CallBack(this, "getBarriersCallback"), isProgressRequired);
        }
    }

    public void getBarriersCallback(Object sender, Object result) {
        // The response is copied into the barriers singleton, which setBarriersAdapter reads its
        // rows from.
        CarePlanModel.getBarriersInstance().setBarriersList((CarePlanModel) result);
        if ((CarePlanModel.getBarriersInstance().response.code + "")
                .equalsIgnoreCase("0")) {
            if (CarePlanModel.getBarriersInstance().isBarriersDataValid()) {
                setBarriersAdapter();

                // Only inside the wizard, and only once valid barriers arrive, is the stepper
                // service told about the barriers step.
                if (mIsFromWizard) {
                    CCMStepperDataModel.getInstance().performStepperService(getActivity(), BARRIERS_TYPE, mSelectedPatient.pid, true, false);
                }
            } else {
                // The adapter is detached on an empty or failed result, so rows from an earlier
                // load do not stay on screen next to the empty message.
                mListView.setAdapter(null);
                Util.setListViewEmptyViewText(mAQuery, gatEmptyMessage());
            }
        } else {
            mListView.setAdapter(null);
            Util.setListViewEmptyViewText(mAQuery, gatEmptyMessage());
        }

        // The refresh spinner is stopped on every outcome, success or not.
        mSwipeRefreshLayout.setRefreshing(false);
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    /**
     * Users allowed to add see a message pointing to the plus button; others get the plain
     * no-barrier text.
     */
    private String gatEmptyMessage() {
        if (isValidACL()) {
            return noBarriersDataMessage;
        } else {
            return NO_BARRIER_FOUND;
        }
    }

    /**
     * The list is rebuilt with a new adapter each time instead of notifying the old one. The rows
     * are the model's own barrier list.
     */
    private void setBarriersAdapter() {
        mListView.setAdapter(null);
        mAdapter = new CCMBarriersAdapter(getActivity(), CarePlanModel
                .getBarriersInstance().response.data.barriers);
        mListView.setAdapter(mAdapter);
        // Only the long-click listener is attached here; each row item is cast back to the barrier
        // type before handling.
        mAdapter.setOnItemLongClickListener(listItem -> performItemLongClick((CarePlanModel.CCMBarriers) listItem));
        RecyclerViewUtil.setRecyclerSetting(getActivity(), mListView);

        if (CarePlanModel.getBarriersInstance().isBarriersDataValid()) {
            Util.setListViewEmptyViewText(mAQuery, "");
        } else {
            Util.setListViewEmptyViewText(mAQuery, gatEmptyMessage());
        }
    }

    /**
     * A long-click does nothing for an inactive patient. In the AWV wizard direction it sends a
     * link request with a single-entry list instead of opening the menu.
     */
    private void performItemLongClick(CarePlanModel.CCMBarriers item) {
        if (PatientUtil.getInstance().isPatientActive()) {
            if (mNavigationDirection.equalsIgnoreCase(CCMUtils.DIRECTION_AWV_WIZARD)) {
                ArrayList<LinkInterventionModel> entityList = new ArrayList<>();
                LinkInterventionModel entityModel = new LinkInterventionModel();
                entityModel.entityId = item.id;
                // The entity type is the lowercased CCMUtils.TYPE_BARRIER, while the same constant
                // is passed unchanged as the care-plan type below.
                entityModel.entityType = CCMUtils.TYPE_BARRIER.toLowerCase();
                entityList.add(entityModel);
                // The item's current linkedWithAwv value is sent with the patient's AWV encounter
                // id.
                AWVUtil.linkAWVCarePlan(getActivity(), item.linkedWithAwv, CCMUtils.TYPE_BARRIER,
                        mSelectedPatient.pid, mSelectedPatient.awvEncounterId, entityList, new CallBack(this, "linkInterventionCallBack"));
            } else {
                showLongClickMenu(item);
            }
        }
    }

    /**
     * The server message is shown as a toast in every case; only code "0" leaves the screen
     * through popupBack.
     */
    public void linkInterventionCallBack(Object caller, Object result) {
        GeneralModel.getInstance().setList((GeneralModel) result);
        final String code = GeneralModel.getInstance().response.code + "";
        final String message = GeneralModel.getInstance().response.message + "";
        ToastUtil.getInstance().showToastMsg(getActivity(), message);
        if (code.equalsIgnoreCase("0")) {
            popupBack();
        }
    }

    /**
     * On success the barrier is removed from the model by the stored id and the list is rebuilt
     * without a new request; on failure the list is left as it was.
     */
    public void deleteBarrierCallBack(Object caller, Object result) {
        final boolean isSuccess;
        final String message;
        GeneralModel.getInstance().setList((GeneralModel) result);
        if (GeneralModel.getInstance().response.code
                .equalsIgnoreCase("0")) {
            message = BARRIER_DELETED_SUCCESSFULLY;
            isSuccess = true;
        } else {
            message = BARRIER_DELETION_ERROR;
            isSuccess = false;
        }
        ToastUtil.getInstance().showToastMsg(getActivity(), message);
        if (isSuccess) {
            CarePlanModel.getBarriersInstance().removeBarrierById(selectedPosition);
            setBarriersAdapter();
        }
    }

    /**
     * Menu entries depend on the care-plan ACL: eventEdit == 1 adds attach and modify, and
     * eventDelete == 1 adds delete. Example: edit 1 and delete 0 gives two entries. With neither
     * permission no dialog appears.
     */
    private void showLongClickMenu(final CarePlanModel.CCMBarriers item) {
        final ArrayList<String> menuData = new ArrayList<>();

        if (GlobalACLModel.getInstance().getCarePlan() != null && GlobalACLModel.getInstance().getCarePlan().eventEdit == 1) {
            menuData.add(CCMUtils.ATTACH_HEALTH_CONDITION);
            menuData.add(MODIFY_BARRIER);
        }
        if (GlobalACLModel.getInstance().getCarePlan() != null && GlobalACLModel.getInstance().getCarePlan().eventDelete == 1) {
            menuData.add(DELETE_BARRIER);
        }
        if (!menuData.isEmpty()) {
            DialogUtil.showOptionDialog(getActivity(), "", menuData.toArray(new String[menuData.size()]), new DialogOptionCallBack() {
                @Override
                public void passClickedPosition(int position) {
                    // The choice is matched by its text rather than its index, because the entries
                    // and their positions change with the permissions.
                    if (menuData.get(position).equalsIgnoreCase(MODIFY_BARRIER)) {
                        BaseActivity.replaceFragmentByTag(getActivity(), AddCCMBarriersFragment.newInstance(item, true, mIsFromWizard, mNavigationDirection));
                    } else if (menuData.get(position).equalsIgnoreCase(DELETE_BARRIER)) {
                        showDeleteConfirmationDialog(item);
                    } else if (menuData.get(position).equalsIgnoreCase(CCMUtils.ATTACH_HEALTH_CONDITION)) {
                        // Attaching needs problem data. Without it, an alert prompts the user to
                        // add a health condition first.
                        if (ProblemDataModel.getInstance().isValidData()) {
                            AssociateProblemsUtil.attachBarriersProblems(getActivity(), mSelectedPatient.pid, item, new CallBack(CCMBarriersFragment.this, "addHealthConditionCallback"));
                        } else {
                            DialogUtil.showAddHealthConditionAlert(getActivity(), mNavigationDirection);
                        }
                    }
                }
            });
        }
    }

    private void showDeleteConfirmationDialog(final CarePlanModel.CCMBarriers item) {
        DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, DELETE_EVENT_CONFIRMATION_MESSAGE,
                which -> {
                    // Only which == 0 is taken as confirmation; any other value closes the dialog
                    // without deleting.
                    if (which == 0) {
                        selectedPosition = item.id;
                        // The delete request shows a progress dialog, and its result goes to
                        // deleteBarrierCallBack.
                        ccmService.deletePatientBarrier(item.id, ServiceUtil.getCallBack(this, "deleteBarrierCallBack"), true);
                    }
                });
    }

    /**
     * Binds each barrier to a row with its capitalized title, its associated health conditions and
     * a "creator - date" line.
     */
    private class CCMBarriersAdapter extends RecyclerView.Adapter<CCMBarriersAdapter.RowViewHolder> {

        private OnCustomClickListener mItemClickListener;
        private OnCustomClickListener mItemLongClickListener;
        /**
         * This empty default is replaced in the constructor by the passed list, which the adapter
         * then reads directly.
         */
        private ArrayList<CarePlanModel.CCMBarriers> dataList = new ArrayList<>();
        private LayoutInflater mInflater;
        private Context mContext;

        CCMBarriersAdapter(Context context,
                           ArrayList<CarePlanModel.CCMBarriers> dataList) {
            mInflater = LayoutUtil.getLayoutInflater(context);
            this.dataList = dataList;
            this.mContext = context;
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        @Override
        public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutUtil.getLayoutInflater(mContext).inflate(
                    R.layout.ccm_barriers_item, parent, false);
            return new RowViewHolder(view);
        }

        /**
         * Caches each row's views once, so binding does not look them up again.
         */
        class RowViewHolder extends RecyclerView.ViewHolder {
            TextView tvTitle;
            TextView tvAddedDate;
            public FlowLayout flowLayout;

            RowViewHolder(View rowView) {
                super(rowView);

                tvTitle = ListItemUtil.getTV(rowView,
                        R.id.tvTitle);
                tvAddedDate = ListItemUtil.getTV(rowView,
                        R.id.tvDate);
                flowLayout = FlowLayoutUtil.getFlowLayoutView(rowView);
            }
        }

        public void setOnItemClickListener(
                OnCustomClickListener listItemClickListener) {
            mItemClickListener = listItemClickListener;
        }

        public void setOnItemLongClickListener(
                OnCustomClickListener listItemLongClickListener) {
            mItemLongClickListener = listItemLongClickListener;
        }

        @Override
        public void onBindViewHolder(RowViewHolder itemHolder, int pos) {
            final CarePlanModel.CCMBarriers item = dataList.get(pos);
            String barrier = "";
            // A null or empty title gives a blank title, so a recycled row never keeps the
            // previous item's text.
            if (item.barrierTitle != null
                    && !item.barrierTitle.isEmpty()) {
                barrier = TextUtils.capitalizeFirstLetterOfEachWord(item.barrierTitle);
            }
            itemHolder.tvTitle.setText(barrier);

            FlowLayoutUtil.setHealthConditions(getActivity(), itemHolder.flowLayout, item.associatedConditions);

            // The date line appears only when both created and created_by are present. The date is
            // changed from yyyy-MM-dd to MM/dd/yyyy and shown after the creator and " - ".
            if (item.created != null && !item.created.isEmpty() && item.created_by != null) {
                itemHolder.tvAddedDate.setVisibility(View.VISIBLE);
                String date = DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", item.created);
                itemHolder.tvAddedDate.setText(item.created_by + " - " + date);
            } else {
                // Visibility is set on both branches because rows are recycled and may still carry
                // the earlier state.
                itemHolder.tvAddedDate.setVisibility(View.GONE);
            }

            itemHolder.itemView.setOnClickListener(v -> {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(item);
                }
            });

            // The handler returns true only when a listener handled the event; otherwise it
            // returns false and the event is not consumed.
            itemHolder.itemView.setOnLongClickListener(v -> {
                if (mItemLongClickListener != null) {
                    mItemLongClickListener.onItemClick(item);
                    return true;
                }
                return false;
            });
        }

        /**
         * The item id is simply the row position.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * On success the barriers are reloaded with a progress dialog, so the newly attached
     * conditions appear; the server message is shown either way.
     */
    public void addHealthConditionCallback(Object caller, Object result) {
        AddNoteBarrierModel.getInstance().setList((AddNoteBarrierModel) result);
        final String code = AddNoteBarrierModel.getInstance().response.code + "";
        final String message = AddNoteBarrierModel.getInstance().response.message + "";
        if (code.equalsIgnoreCase("0")) {
            loadBarriers(true);
        }
        ToastUtil.getInstance().showToastMsg(getActivity(), message);
    }
}
