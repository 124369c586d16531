/*
 * Shows the selected patient's screenings in a pull-to-refresh list and lets the user add, open,
 * modify, delete or attach health conditions to them. onCreate reads the patient and the wizard
 * flag, and onCreateView wires the list, the refresh gesture and the add button before the first
 * load. Screening data lives in the shared ScreeningListModel singleton: loadScreeningList paints
 * any cached copy at once and then asks ScreeningService for a fresh one, which arrives in
 * getScreeningListCallBack. A long press opens a menu built from the care plan access flags, and
 * each action reports back through a named callback method on this fragment.
 */
package fragments.screening1.fragments;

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
import fragments.screening1.models.ScreeningListModel;
import fragments.screening1.services.ScreeningService;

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
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listAdapterUtil.OnCustomClickListener;
import util.utilities.multiSelectionDialog.AssociateProblemsUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.OnRefreshListener;
import util.utilities.refreshUtil.RefreshLayoutUtil;

public class ScreeningListFragment1 extends CCMWizardBaseFragment {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Menu labels are matched back to the chosen entry by text, so they must stay distinct from
     * each other and from CCMUtils.ATTACH_HEALTH_CONDITION.
     */
    private final String MODIFY_SCREENING = "Modify Screening";
    private RecyclerView mScreeningListView;
    private ScreeningListAdapter mAdapter;
    private final String DELETE_SCREENING = "Delete Screening";
    /**
     * Record type tag passed to AssociateProblemsUtil so the attached conditions are linked to a
     * screening.
     */
    private final String typeScreening = "screening";
    /**
     * Used as the empty-list text only when the add button is shown, since it tells the user to
     * press plus.
     */
    private final String NO_SCREENING_MSG_ACL="No screening found.\n Press plus(+) button to add new Screening.";
    private final String NO_SCREENING_MSG="No screening found.\n";
    private final String KEY_PROVIDER = "provider";
    private final String DELETE_SCREENING_CONFIRMATION = "Are you sure you want to delete selected Screening?";
    private final String SCREENING_DELETED_SUCCESSFULLY = "Screening deleted successfully.";
    private ScreeningService mScreeningService;
    /**
     * Holds the id between the delete request and deleteItemCallback, which removes this id rather
     * than reading one from the response; a second delete started before the first returns
     * overwrites it.
     */
    private String mSelectScreeningId;
    /**
     * Stays empty until onCreateView picks one of the two messages, based on the same check that
     * shows or hides the add button.
     */
    private String noScreeningDataMsg="";
    /**
     * When true, a successful list load also updates the CCM wizard stepper.
     */
    private boolean mIsFromWizard = false;

    /**
     * The flag is stored in the arguments Bundle, which Android keeps when it recreates the
     * fragment, instead of in a field.
     */
    public static ScreeningListFragment1 getInstance(boolean fromWizard)
    {
        ScreeningListFragment1 screeningFragment = new ScreeningListFragment1();
        Bundle bundle=new Bundle();
        bundle.putBoolean("FROM_WIZARD",fromWizard);
        screeningFragment.setArguments(bundle);
        return screeningFragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here; every later request uses this patient's pid and last CCM encounter id.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        // Without arguments, mIsFromWizard keeps its default of false.
        if (isValidArgs())
        {
            mIsFromWizard=getArgBool("FROM_WIZARD");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The service must exist before loadScreeningList runs further down in this method.
        mScreeningService=new ScreeningService(getAct());
        View rootView=inflater.inflate(R.layout.fragment_screening_list,container,false);
        mAQuery=new AQuery(getAct(),rootView);

        mScreeningListView= RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.SHOW_BTN);
        RecyclerViewUtil.setRecyclerSetting(getAct(),mScreeningListView);
        // Blank empty-view text until the first response decides whether a message is needed.
        Util.setListViewEmptyViewText(mAQuery,"");
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadScreeningList();
            }
        });
        // Keeps the swipe gesture from firing while the list is scrolled away from the top.
        RefreshLayoutUtil.setRefreshScrollListener(mScreeningListView, mSwipeRefreshLayout);
        loadScreeningList();
        // A null screening opens the sign screen for a new entry rather than an edit.
        mAQuery.id(R.id.addFloatingBtn).getView().setOnClickListener(v->{
            pushScreen(ScreeningSignFragment1.getInstance(null));
        });
        // The add button shows only when the care plan exists, grants screeningAdd == 1 and the
        // patient is active; for example, screeningAdd of 0 hides it and selects the message
        // without the plus hint. The click listener above is attached either way.
        if(GlobalACLModel.getInstance().getCarePlan()!=null && GlobalACLModel.getInstance().getCarePlan().screeningAdd==1 && PatientUtil.getInstance().isPatientActive()) {
            noScreeningDataMsg=NO_SCREENING_MSG_ACL;
            ((AQuery)mAQuery.id(R.id.addFloatingBtn)).visible();
        } else {
            noScreeningDataMsg=NO_SCREENING_MSG;
            ((AQuery)mAQuery.id(R.id.addFloatingBtn)).gone();
        }
        return rootView;
    }

    /**
     * Cached data is shown first, and a request is sent every time, so the list can change again
     * when getScreeningListCallBack runs.
     */
    private void loadScreeningList() {
        if (ScreeningListModel.getInstance().isValidData()) {
            updateScreeningListAdapter();
        }
        mScreeningService.getScreeningList(mSelectedPatient.pid,mSelectedPatient.getLastCcmEncounterId(),KEY_PROVIDER,new CallBack(this,"getScreeningListCallBack"),false);
    }

    /**
     * Builds a new adapter on each call instead of notifying the old one; the adapter is given the
     * model's current data list, and click handlers must be set again on every new adapter.
     */
    private void updateScreeningListAdapter() {
        mScreeningListView.setAdapter(null);
        mAdapter = new ScreeningListAdapter(getActivity(), ScreeningListModel.getInstance().response.data);
        mScreeningListView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(obj -> {
            performItemClick((ScreeningListModel.ScreeningData) obj);
        });
        mAdapter.setOnItemLongClickListener(obj -> {
            performItemLongClick((ScreeningListModel.ScreeningData) obj);
        });
    }

    /**
     * Saves the response into the shared model first, so other screens read the same result.
     * Success needs code "0" and valid data; prefixing "" lets the code be compared as text
     * whatever its type. Any other case clears the list and shows the chosen empty message. The
     * refresh spinner is stopped on both paths.
     */
    public void getScreeningListCallBack(Object caller,Object o) {
        ScreeningListModel.getInstance().setList((ScreeningListModel) o);
        if((""+ ScreeningListModel.getInstance().response.code).equalsIgnoreCase("0") && ScreeningListModel.getInstance().isValidData()) {
            updateScreeningListAdapter();
            if(mIsFromWizard) {
                CCMStepperDataModel.getInstance().performStepperService(getActivity(),"screenings",mSelectedPatient.pid,true,false);
            }
            Util.setListViewEmptyViewText(mAQuery,"");
        } else {
            mScreeningListView.setAdapter(null);
            Util.setListViewEmptyViewText(mAQuery,noScreeningDataMsg);
        }
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    /**
     * Inactive patients get no menu; the long press still counts as handled by the adapter.
     */
    private void performItemLongClick(ScreeningListModel.ScreeningData obj) {
        if(PatientUtil.getInstance().isPatientActive()) {
            showLongClickMenu(obj);
        }
    }

    private void performItemClick(ScreeningListModel.ScreeningData obj) {
        if(PatientUtil.getInstance().isPatientActive()) {
            // Opens the view screen by screening type id, not by this record's id.
            BaseActivity.replaceFragmentByTag(getActivity(), ScreeningViewFragment1.getInstance(obj.screeningTypeId));
        }
    }

    /**
     * Entries depend on care plan flags: screeningEdit == 1 adds attach and modify,
     * screeningDelete == 1 adds delete. With both set the menu is attach, modify, delete; with
     * neither, no dialog appears. The index returned by the dialog maps back into menuList because
     * the array is built from it in the same order.
     */
    private void showLongClickMenu(ScreeningListModel.ScreeningData screeningData) {
        ArrayList<String> menuList = new ArrayList<>();
        if(GlobalACLModel.getInstance().getCarePlan()!=null && GlobalACLModel.getInstance().getCarePlan().screeningEdit==1) {
            menuList.add(CCMUtils.ATTACH_HEALTH_CONDITION);
            menuList.add(MODIFY_SCREENING);
        }
        if(GlobalACLModel.getInstance().getCarePlan()!=null && GlobalACLModel.getInstance().getCarePlan().screeningDelete == 1) {
            menuList.add(DELETE_SCREENING);
        }

        if(!menuList.isEmpty()) {
            String[] menuArr = ListUtil.getArrayFromList(menuList);
            DialogUtil.showOptionDialog(getActivity(), "", menuArr, index -> {
                if (menuList.get(index).equalsIgnoreCase(DELETE_SCREENING)) {
                    showDeleteConfirmationDialog(screeningData);
                } else if(menuList.get(index).equalsIgnoreCase(MODIFY_SCREENING)) {
                    BaseActivity.replaceFragmentByTag(getActivity(), ScreeningSignFragment1.getInstance(screeningData));
                }   else if(menuList.get(index).equalsIgnoreCase(CCMUtils.ATTACH_HEALTH_CONDITION)) {
                    // Conditions can be attached only when the problem list holds data; otherwise
                    // the user is prompted to add a health condition first.
                    if(ProblemDataModel.getInstance().isValidData()) {
                        AssociateProblemsUtil.attachProblems(getActivity(), screeningData.id, typeScreening, screeningData.associatedConditionsList, new CallBack(this, "addHealthConditionCallback"));
                    } else {
                        DialogUtil.showAddHealthConditionAlert(getActivity(), CCMUtils.HC_FROM_CCM);
                    }
                }
            });
        }
    }

    /**
     * Reloads the list only on code "0", so the row shows its new conditions, but toasts the
     * server message on success and failure alike.
     */
    public void addHealthConditionCallback(Object Caller,Object Data) {
        GeneralModel.getInstance().setList((GeneralModel) Data);
        String responseCode = "" + GeneralModel.getInstance().response.code;
        String message = "" + GeneralModel.getInstance().response.message;
        if (responseCode.equalsIgnoreCase("0")) {
            loadScreeningList();
        }
        ToastUtil.getInstance().showToastMsg(getActivity(), message);
    }
    private void showDeleteConfirmationDialog(ScreeningListModel.ScreeningData screeningData) {
        DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, DELETE_SCREENING_CONFIRMATION, index -> {
            // Index 0 is taken as the confirm choice; any other index does nothing.
            if (index == 0) {
                mSelectScreeningId = screeningData.id;
                mScreeningService.deleteScreening(screeningData.id, new CallBack(this, "deleteItemCallback"), true);
            }
        });
    }

    /**
     * On success the screening is removed from the shared model locally, with no new request to
     * the server. A non-zero code produces no toast or list change.
     */
    public void deleteItemCallback(Object Caller,Object Data) {
        GeneralModel.getInstance().setList((GeneralModel) Data);
        if (("" + GeneralModel.getInstance().response.code).equalsIgnoreCase("0")) {
            ToastUtil.getInstance().showToastMsg(getActivity(), SCREENING_DELETED_SUCCESSFULLY);
            ScreeningListModel.getInstance().removeScreeningById(mSelectScreeningId);
            // Deleting the last screening leaves invalid data, which clears the list and shows the
            // empty message.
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
     * Binds each ScreeningData to a row and forwards clicks and long clicks to the listeners set
     * by the fragment.
     */
    private class ScreeningListAdapter extends RecyclerView.Adapter<ScreeningListAdapter.RowViewHolder> {
        private final Context context;
        private OnCustomClickListener mItemClickListener;
        private OnCustomClickListener mItemLongClickListener;
        /**
         * This starting list is replaced by the constructor argument.
         */
        private ArrayList<ScreeningListModel.ScreeningData> dataList = new ArrayList<ScreeningListModel.ScreeningData>();

        public ScreeningListAdapter(Context context, ArrayList<ScreeningListModel.ScreeningData> dataList) {
            this.context = context;
            this.dataList = dataList;
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        @Override
        public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutUtil.getLayoutInflater(context).inflate(R.layout.screening_list_item, parent, false);
            RowViewHolder rowViewHolder = new RowViewHolder(view);
            return rowViewHolder;
        }

        @Override
        public void onBindViewHolder(RowViewHolder itemHolder, int position) {
            ScreeningListModel.ScreeningData screeningData = dataList.get(position);
            // Each text is set only when its source values are present.
            if(screeningData.screeningType != null && screeningData.screeningType.name != null) {
                String sName = TextUtils.capitalizeFirstLetterOfEachWord(screeningData.screeningType.name);
                itemHolder.screeningTypeName.setText(sName);
            }
            // Joins type and time, turning "~" in the time into spaces. For example, type
            // "Monthly" and time "1~2" give "Monthly 1 2", while an empty type with time "1~2"
            // gives "1~2" with the tilde kept.
            if(screeningData.frequency != null) {
                String frequency = "";
                if(screeningData.frequency.type != null && !screeningData.frequency.type.isEmpty()) {
                    frequency = screeningData.frequency.type;
                }
                if(screeningData.frequency.time != null && !screeningData.frequency.time.isEmpty()) {
                    if (frequency.isEmpty()) {
                        frequency = screeningData.frequency.time;
                    } else {
                        frequency += " "+ screeningData.frequency.time.replace("~", " ");
                    }
                }
                itemHolder.screeningFrequency.setText(frequency);
            }
            // Conditions are drawn into the row's FlowLayout by the helper for every bind, even
            // when the list is empty or null.
            FlowLayoutUtil.setHealthConditions(getActivity(), itemHolder.flowLayout, screeningData.associatedConditionsList);

            // Both creator and created time are needed; the time is converted from year-month-day
            // with clock time to month/day/year.
            if(screeningData.createdBy != null && screeningData.created != null) {
                String date = DateTimeUtil.getSimpleFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy", screeningData.created);
                itemHolder.screeningCreatedBy.setText(screeningData.createdBy + " - " + date);
            }
            if (screeningData.lastTracked != null)
            {
                String lastTracked = "" + screeningData.lastTracked;
                // An all-zero timestamp means never screened, so the label is shown with an empty
                // value instead of a parsed date.
                if (lastTracked.equalsIgnoreCase("0000-00-00 00:00:00")) {
                    itemHolder.screeningLastTracked.setText(TextUtils.getDifferentFontText(CCMUtils.LAST_SCREENED, ""));
                } else {
                    String lastTrackedDate = DateTimeUtil.getSimpleFormattedDate ("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy", lastTracked);
                    itemHolder.screeningLastTracked.setText(TextUtils.getDifferentFontText(CCMUtils.LAST_SCREENED, lastTrackedDate));
                }
            }
            // Listeners are attached again on every bind so each captures the item now in this
            // row.
            itemHolder.itemView.setOnClickListener(v -> {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(screeningData);
                }
            });
            // Returning true consumes the long press only when a listener exists, so a normal
            // click does not also fire after it.
            itemHolder.itemView.setOnLongClickListener(v -> {
                if (mItemLongClickListener != null) {
                    mItemLongClickListener.onItemClick(screeningData);
                    return true;
                }
                return false;
            });
        }

        public void setOnItemClickListener(OnCustomClickListener listItemClickListener) {
            mItemClickListener = listItemClickListener;
        }

        public void setOnItemLongClickListener(OnCustomClickListener listItemLongClickListener) {
            mItemLongClickListener = listItemLongClickListener;
        }

        /**
         * Looks up the four text views and the flow layout once per row, and the bind step reuses
         * them.
         */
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

        /**
         * The id is the row position, so it changes when items above it are removed.
         */
        @Override
        public long getItemId(int position) {
            return (long)position;
        }
    }
}
