/*
 * Lists the selected patient's psycho/social screenings and offers to open, add, modify or delete
 * them, or to attach health conditions to them. onCreateView builds the RecyclerView,
 * pull-to-refresh and the add button, then starts a fetch. Responses are stored in the shared
 * PsychoSocialListModel singleton, and setDataListAdapter rebuilds the adapter from that singleton
 * on each call. A tap opens PsychoSocialViewFragment and a long-press opens a menu filtered by
 * GlobalACLModel care-plan flags, and both act only while PatientUtil reports the patient active.
 * Delete and attach each run through a dialog and then their own named CallBack handler. A
 * successful load opened from the wizard also calls CCMStepperDataModel's stepper service.
 */
package fragments.PsychoSocial;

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
import services.PsychoSocialService;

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
import util.utilities.refreshUtil.RefreshLayoutUtil;

public class PsychoSocialListFragment extends CCMWizardBaseFragment {
    private PsychoSocialService socialService;
    private RecyclerView mPsychoSocialListView;
    private PsychoSocialListAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Holds the id between the delete request and deleteItemCallback, which removes that id from
     * the singleton.
     */
    private String mSelectedPsychoSocialId;
    private boolean mIsFromWizard;

    /**
     * These labels fill the long-press menu, and the chosen entry is identified by comparing its
     * text, so each label also acts as the option's key.
     */
    private String MODIFY_P_SCREENING = "Modify Psycho/Social";
    private String DELETE_P_SCREENING = "Delete Psycho/Social";

    /**
     * One of these two messages is copied into noPsychoSocialMsg in onCreateView, depending on
     * whether adding is allowed.
     */
    private String NO_PSYCHO_SOCIAL_MSG_ACL = "No Psycho/Social screening found.\n Press plus(+) button to add new Screening.";
    private String NO_PSYCHO_SOCIAL_MSG = "No Psycho/Social screening found.";

    private String DELETE_PSYCHO_SOCIAL_CONFIRMATION = "Are you sure you want to delete selected Psycho Social?";
    private String PSYCHO_SOCIAL_DELETED_SUCCESSFULLY = "PsychoSocial deleted successfully.";

    /**
     * Type string passed to AssociateProblemsUtil when conditions are attached to a screening.
     */
    private String typePScreening="screening";
    /**
     * Passed as the third argument of every getPsychoSocialList request.
     */
    private String KEY_PATIENT="patient";

    /**
     * Stays empty until onCreateView chooses a message.
     */
    private String noPsychoSocialMsg = "";


    /**
     * "FROM_WIZARD" is the key onCreate reads back into mIsFromWizard.
     */
    public static PsychoSocialListFragment getInstance(boolean isFromWizard) {
        PsychoSocialListFragment frag = new PsychoSocialListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("FROM_WIZARD", isFromWizard);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mIsFromWizard = getArguments().getBoolean("FROM_WIZARD");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The service must exist before getPsychoSocialAPI below, which uses it.
        socialService = new PsychoSocialService(getActivity());
        View view = inflater.inflate(R.layout.fragment_psycho_social_list, container, false);
        mAQuery = new AQuery(getActivity(), view);
        mPsychoSocialListView = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.SHOW_BTN);
        Util.setListViewEmptyViewText(mAQuery, "");

        // getPsychoSocialCallBack reads mSwipeRefreshLayout and noPsychoSocialMsg, and both are
        // set further down in this method.
        getPsychoSocialAPI();

        mAQuery.id(R.id.addFloatingBtn).getView().setOnClickListener(view1 -> {
            // Passing null opens the add screen empty, while the modify menu entry passes the
            // selected row instead.
            BaseActivity.replaceFragmentByTag(getActivity(), AddPsychoSocialFragment.getInstance(null));
        });
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);

        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> {
            getPsychoSocialAPI();
        });
        RefreshLayoutUtil.setRefreshScrollListener(mPsychoSocialListView, mSwipeRefreshLayout);

        // The add button and the "press plus" message are shown only when the care-plan ACL
        // exists, phychoSocialAdd equals 1 and the patient is active. Otherwise the button is
        // hidden and the plain message is used.
        if(GlobalACLModel.getInstance().getCarePlan() != null && GlobalACLModel.getInstance().getCarePlan().phychoSocialAdd == 1
                && PatientUtil.getInstance().isPatientActive()) {
            noPsychoSocialMsg = NO_PSYCHO_SOCIAL_MSG_ACL;
            ((AQuery) mAQuery.id(R.id.addFloatingBtn)).visible();
        } else {
            noPsychoSocialMsg = NO_PSYCHO_SOCIAL_MSG;
            ((AQuery) mAQuery.id(R.id.addFloatingBtn)).gone();
        }

        return view;
    }

    private void getPsychoSocialAPI() {
        // Any valid data already in the singleton is shown at once. The network fetch is still
        // sent every time, and its callback replaces that data.
        if (PsychoSocialListModel.getInstance().isValidData()) {
            setDataListAdapter();
        }
        socialService.getPsychoSocialList(mSelectedPatient.pid, mSelectedPatient.getLastCcmEncounterId(), KEY_PATIENT,
                new CallBack(this, "getPsychoSocialCallBack"), false);
    }

    private void setDataListAdapter() {
        mPsychoSocialListView.setAdapter(null);
        // The adapter is built from the singleton's response.data, so the rows follow whatever the
        // singleton holds at this moment.
        mAdapter = new PsychoSocialListAdapter(getActivity(), PsychoSocialListModel.getInstance().response.data);
        mPsychoSocialListView.setAdapter(mAdapter);
        RecyclerViewUtil.setRecyclerSetting(getActivity(), mPsychoSocialListView);
        // OnCustomClickListener passes the item as an Object, so it is cast back to SocialData.
        mAdapter.setOnItemClickListener(model -> {
            PsychoSocialListModel.SocialData item = (PsychoSocialListModel.SocialData) model;
            performItemClick(item);
        });
        mAdapter.setOnItemLongClickListener(model -> {
            PsychoSocialListModel.SocialData item = (PsychoSocialListModel.SocialData) model;
            performItemLongClick(item);
        });
    }

    public void getPsychoSocialCallBack(Object caller, Object obj) {
        PsychoSocialListModel.getInstance().setList((PsychoSocialListModel) obj);
        // Joining with "" turns the code into text whatever its type, so a number 0 and the string
        // "0" both match, while a null code becomes "null" and fails. A success code with no valid
        // data also falls through to the empty branch.
        if (("" + PsychoSocialListModel.getInstance().response.code).equalsIgnoreCase("0") &&
                PsychoSocialListModel.getInstance().isValidData()) {
            setDataListAdapter();
            // The wizard stepper is told about psycho_social only after a successful load.
            if (mIsFromWizard)
                CCMStepperDataModel.getInstance().performStepperService(getActivity(), "psycho_social", mSelectedPatient.pid, true, false);
            Util.setListViewEmptyViewText(mAQuery, "");
        } else {
            // On failure the list is cleared rather than left showing the cached rows set earlier
            // in getPsychoSocialAPI.
            mPsychoSocialListView.setAdapter(null);
            Util.setListViewEmptyViewText(mAQuery, noPsychoSocialMsg);
        }
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    private void performItemLongClick(PsychoSocialListModel.SocialData item) {
        // Long-presses on an inactive patient's screenings are ignored.
        if (PatientUtil.getInstance().isPatientActive()) {
            showLongClickMenu(item);
        }
    }

    private void performItemClick(PsychoSocialListModel.SocialData item) {
        if (PatientUtil.getInstance().isPatientActive()) {
            // Only screeningTypeId is passed to the view screen, and taps are ignored for inactive
            // patients.
            BaseActivity.replaceFragmentByTag(getActivity(), PsychoSocialViewFragment.getInstance(item.screeningTypeId));
        }
    }

    private void showLongClickMenu(final PsychoSocialListModel.SocialData data) {
        final ArrayList<String> menuData = new ArrayList<>();

        // The edit flag adds two entries and the delete flag adds one. For example, edit = 1 and
        // delete = 0 give the menu [attach health condition, modify].
        if (GlobalACLModel.getInstance().getCarePlan() != null && GlobalACLModel.getInstance().getCarePlan().phychoSocialEdit == 1) {
            menuData.add(CCMUtils.ATTACH_HEALTH_CONDITION);
            menuData.add(MODIFY_P_SCREENING);
        }
        if (GlobalACLModel.getInstance().getCarePlan() != null && GlobalACLModel.getInstance().getCarePlan().phychoSocialDelete == 1) {
            menuData.add(DELETE_P_SCREENING);
        }

        // With neither permission the list is empty and no dialog opens.
        if (!menuData.isEmpty()) {
            DialogUtil.showOptionDialog(getActivity(), "", menuData.toArray(new String[menuData.size()]), new DialogOptionCallBack() {
                @Override
                public void passClickedPosition(int selected) {
                    // The dialog is built from menuData in this same order, so the clicked index
                    // maps straight back to its label.
                    if (menuData.get(selected).equalsIgnoreCase(DELETE_P_SCREENING)) {
                        showDeleteConfirmationDialog(data);
                    } else if (menuData.get(selected).equalsIgnoreCase(MODIFY_P_SCREENING)) {
                        BaseActivity.replaceFragmentByTag(getActivity(), AddPsychoSocialFragment.getInstance(data));
                    }else if (menuData.get(selected).equalsIgnoreCase(CCMUtils.ATTACH_HEALTH_CONDITION)) {
                        // Attaching needs problems already loaded in ProblemDataModel, and
                        // otherwise the add-health-condition alert is shown instead.
                        if (ProblemDataModel.getInstance().isValidData()) {
                            AssociateProblemsUtil.attachProblems(getActivity(), data.id, typePScreening, data.associatedConditionsList,
                                    new CallBack(PsychoSocialListFragment.this, "addHealthConditionCallback"));
                        }else{
                            DialogUtil.showAddHealthConditionAlert(getActivity(),CCMUtils.HC_FROM_CCM);
                        }

                    }
                }
            });
        }
    }

    /**
     * On code "0" the whole list is fetched again so the new conditions appear. The server message
     * is toasted on every result, and a null message shows as "null".
     */
    public void addHealthConditionCallback(Object caller, Object obj) {
        GeneralModel.getInstance().setList((GeneralModel) obj);
        String code = GeneralModel.getInstance().response.code + "";
        String message = GeneralModel.getInstance().response.message + "";
        if (code.equalsIgnoreCase("0")) {
            getPsychoSocialAPI();
        }
        ToastUtil.getInstance().showToastMsg(getActivity(), message);
    }

    private void showDeleteConfirmationDialog(final PsychoSocialListModel.SocialData data) {
        DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, DELETE_PSYCHO_SOCIAL_CONFIRMATION, new DialogOptionCallBack() {
            @Override
            public void passClickedPosition(int selectpos) {
                // Position 0 is treated as the confirming choice, and any other position does
                // nothing.
                if (selectpos == 0) {
                    mSelectedPsychoSocialId = data.id;
                    socialService.deletePsychoSocial(data.id, new CallBack(PsychoSocialListFragment.this, "deleteItemCallback"), true);
                }
            }
        });
    }

    /**
     * On success the row is removed locally from the singleton instead of fetching the list again.
     * On failure nothing is shown and the list is left unchanged.
     */
    public void deleteItemCallback(Object caller, Object obj) {
        GeneralModel.getInstance().setList((GeneralModel) obj);
        String code = GeneralModel.getInstance().response.code + "";
        if (code.equalsIgnoreCase("0")) {
            ToastUtil.getInstance().showToastMsg(getActivity(), PSYCHO_SOCIAL_DELETED_SUCCESSFULLY);
            PsychoSocialListModel.getInstance().removePsychoSocialgById(mSelectedPsychoSocialId);
            if (PsychoSocialListModel.getInstance().isValidData()) {
                setDataListAdapter();
                Util.setListViewEmptyViewText(mAQuery, "");
            } else {
                mPsychoSocialListView.setAdapter(null);
                Util.setListViewEmptyViewText(mAQuery, noPsychoSocialMsg);
            }
        }
    }

    /**
     * RecyclerView adapter over SocialData rows, and it forwards taps and long-presses to
     * listeners the fragment sets.
     */
    private class PsychoSocialListAdapter extends RecyclerView.Adapter<PsychoSocialListAdapter.RowViewHolder> {
        private Context context;
        private LayoutInflater mInflater;
        private ArrayList<PsychoSocialListModel.SocialData> dataList = new ArrayList<>();
        private OnCustomClickListener mItemClickListener;
        private OnCustomClickListener mItemLongClickListener;

        public PsychoSocialListAdapter(Context context, ArrayList<PsychoSocialListModel.SocialData> dataList) {
            this.context = context;
            this.mInflater = LayoutUtil.getLayoutInflater(context);
            // The list is held by reference and is not copied.
            this.dataList = dataList;
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        @Override
        public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutUtil.getLayoutInflater(context).inflate(R.layout.screening_list_item, parent, false);
            return new RowViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RowViewHolder holder, int position) {
            final PsychoSocialListModel.SocialData data = dataList.get(position);

            // The type name is shown with the first letter of each word capitalized.
            if (data.socialType != null && data.socialType.name != null) {
                String screeningTypeName = TextUtils.capitalizeFirstLetterOfEachWord(data.socialType.name);
                holder.screeningTypeName.setText(screeningTypeName);
            }

            // Builds the frequency text. With type "Weekly" and time "Mon~Wed", the result is
            // "Weekly Mon Wed". When type is empty, time is used raw, so "~" stays in the text.
            if (data.frequency != null) {
                String freq = "";
                if (data.frequency.type != null && !data.frequency.type.isEmpty())
                    freq = data.frequency.type;
                if (data.frequency.time != null && !data.frequency.time.isEmpty()) {
                    if (freq.isEmpty())
                        freq = data.frequency.time;
                    else
                        freq += " " + data.frequency.time.replace("~", " ");
                }
                holder.screeningFrequency.setText(freq);
            }

            if (data.createdBy != null && data.created != null) {
                // The created timestamp is parsed as yyyy-MM-dd HH:mm:ss and shown as MM/dd/yyyy
                // after the creator's name.
                String date = DateTimeUtil.getSimpleFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy", data.created);
                holder.screeningCreatedBy.setText(data.createdBy + " - " + date);
            }

            // The condition chips are redrawn on every bind, because FlowLayout views are reused
            // across rows.
            FlowLayoutUtil.setHealthConditions(getActivity(), holder.flowLayout, data.associatedConditionsList);

            if (data.lastTracked != null) {
                String lastTrTime = data.lastTracked + "";
                // An all-zero timestamp means the screening was never tracked, so the label is
                // shown with an empty date.
                if (lastTrTime.equalsIgnoreCase("0000-00-00 00:00:00"))
                    holder.screeningLastTracked.setText(TextUtils.getDifferentFontText(CCMUtils.LAST_SCREENED, ""));
                else {
                    String date = DateTimeUtil.getSimpleFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy", lastTrTime);
                    holder.screeningLastTracked.setText(TextUtils.getDifferentFontText(CCMUtils.LAST_SCREENED, date));
                }
            }

            // Click listeners are set on every bind so that each one captures the data of the row
            // currently bound.
            holder.itemView.setOnClickListener(view -> {
                if (mItemClickListener != null)
                    mItemClickListener.onItemClick(data);
            });
            // The long-press is reported as consumed only when a listener handled it.
            holder.itemView.setOnLongClickListener(view -> {
                if (mItemLongClickListener != null) {
                    mItemLongClickListener.onItemClick(data);
                    return true;
                }
                return false;
            });
        }

        public void setOnItemClickListener(OnCustomClickListener itemClickListener) {
            this.mItemClickListener = itemClickListener;
        }

        public void setOnItemLongClickListener(OnCustomClickListener itemClickListener) {
            this.mItemLongClickListener = itemClickListener;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class RowViewHolder extends RecyclerView.ViewHolder {
            TextView screeningTypeName;
            TextView screeningFrequency;
            TextView screeningCreatedBy;
            TextView screeningLastTracked;
            public FlowLayout flowLayout;

            RowViewHolder(View itemView) {
                super(itemView);
                screeningTypeName = ListItemUtil.getTV(itemView, R.id.screeningTypeName);
                screeningFrequency = ListItemUtil.getTV(itemView, R.id.screeningFrequency);
                screeningCreatedBy = ListItemUtil.getTV(itemView, R.id.screeningCreatedBy);
                screeningLastTracked = ListItemUtil.getTV(itemView, R.id.screeningLastTracked);
                flowLayout = FlowLayoutUtil.getFlowLayoutView(itemView);
            }
        }
    }
}
