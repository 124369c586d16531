/*
 * Lets the user pick lab orders for the selected patient and link them to an encounter. onCreate
 * builds the wizard and lab services and reads the patient and the navigation direction.
 * onViewCreated hides the add and save buttons, relabels the cancel button as Done and starts the
 * lab fetch. The fetch result goes into the shared pending LabsListModel instance, whose data list
 * feeds the adapter, and each tap flips the checked flag on a LabOrder in that list. Done gathers
 * the checked ids, asks for confirmation, sends the association request, and leaves the screen
 * when the reply code is valid.
 */
package fragments.Labs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.CCM.PlanWizard.services.WizardService;

import interfaces.DialogOptionCallBack;

import java.util.ArrayList;

import models.GeneralModel;
import models.Labs.LabOrder;
import models.Labs.LabsListModel;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.LabService;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.GlobalMenuUtil;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.refreshUtil.OnRefreshListener;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

public class EncounterLabSelectionFragment extends BaseFragment {
    private String mLabId;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private WizardService mWizardService;
    private LabService labService;
    /**
     * Shown as the list's empty text when the fetch fails or returns no usable pending data.
     */
    private String NO_LAB_FOUND = "No Labs Found";
    private ListView mLabListView;
    private LabsListAdapter mLabsListAdapter;
    /**
     * Bundle key shared by newInstance and onCreate; the direction decides the boolean passed to
     * the association request.
     */
    private static final String DIRECTION = "nav_direction";
    private String mDirection;
    /**
     * Same list the adapter shows, so its checked flags are the selection that Done reads. Null
     * until the first successful fetch.
     */
    private ArrayList<LabOrder> labOrdersList;

    public EncounterLabSelectionFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory rather than the empty constructor, because onCreate reads the direction
     * from the arguments bundle set here.
     */
    public static EncounterLabSelectionFragment newInstance(String direction) {
        EncounterLabSelectionFragment fragment = new EncounterLabSelectionFragment();
        Bundle args = new Bundle();
        args.putString(DIRECTION, direction);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWizardService = new WizardService(getActivity());
        // mSelectedPatient and mAQuery are inherited from BaseFragment; the patient's pid is
        // needed by every lab fetch.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        labService = new LabService(getActivity());
        mDirection = getArguments().getString(DIRECTION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_labslist, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);

        mLabListView = Util.getListViewWithEmptyView(mAQuery);
        // The empty text stays blank while loading, so the no-labs message appears only after a
        // failed or empty result.
        Util.setListViewEmptyViewText(mAQuery, "");
        ((AQuery) mAQuery.id(R.id.addFloatingBtn)).gone();
        ((AQuery) mAQuery.id(R.id.btnSave)).gone();
        ((AQuery) mAQuery.id(R.id.btnCancel).text("Done")).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the checked flags toggled in getView; nothing is sent unless at least one
                // lab is checked.
                ArrayList selectedLabIds = LabsUtil.getSelectedLabOrderIds(labOrdersList, true);
                if(selectedLabIds.size() > 0){
                    DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, getString(R.string.lab_associate_confirm_msg), new DialogOptionCallBack() {
                        @Override
                        public void passClickedPosition(int clickedPosition) {
                            if(clickedPosition == DialogUtil.CONFIRM_YES) {
                                // The boolean is true only when the direction is neither AWV nor
                                // the global menu; for example, a global menu direction sends
                                // false.
                                mWizardService.associateLabEncounter(LabsUtil.getAssociateParams(mSelectedPatient, !(LabsUtil.isFromAWV(mDirection) || GlobalMenuUtil.isFromGlobalMenu(mDirection)), selectedLabIds), new CallBack(EncounterLabSelectionFragment.this, "associateLabCallBack"), true);
                            }
                        }
                    });
                }else {
                    ToastUtil.getInstance().showToastMsg(getActivity(), getString(R.string.lab_select_lab_msg));
                }
            }
        });
        // The first load passes true to show progress, while pull-to-refresh passes false.
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.labListSwipeView);
        getLabsAPI(true);
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, new OnRefreshListener() {
            @Override
            public void onRefresh() {
                getLabsAPI(false);
            }
        });
        RefreshLayoutUtil.setRefreshScrollListener(mLabListView, mSwipeRefreshLayout);
    }

    public void getLabsAPI(boolean showProgress) {
        // The reply arrives in labsListCallBack, which is named here by string, so renaming that
        // method must be matched here.
        labService.getExclusiveLabs(mSelectedPatient.pid, new CallBack(this, "labsListCallBack"), showProgress);
    }

    /**
     * Stores the reply in the shared pending instance first, so both checks and setLabsAdapter
     * read from it. Done is shown only when the code is valid and the data passes
     * isValidPendingData.
     */
    public void labsListCallBack(Object caller, Object object) {
        LabsListModel.getPendingInstance().setPendingList((LabsListModel) object);
        if (ServiceUtil.isValidCode(LabsListModel.getPendingInstance().response.code) && LabsListModel.getPendingInstance().isValidPendingData()) {
            setLabsAdapter();
            ((AQuery)mAQuery.id(R.id.btnCancel)).visible();
        } else {
            ((AQuery)mAQuery.id(R.id.btnCancel)).gone();
            Util.setListViewEmptyViewText(mAQuery, NO_LAB_FOUND);
        }
        // Runs on both branches, so the pull-to-refresh spinner stops whether or not labs were
        // found.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    private void setLabsAdapter() {
        // Each successful fetch builds a new adapter over whatever list the latest reply holds.
        labOrdersList = LabsListModel.getPendingInstance().response.data;
        mLabsListAdapter = new LabsListAdapter(getActivity(), labOrdersList);
        mLabListView.setAdapter(mLabsListAdapter);
    }

    /**
     * Shows the server message whatever the outcome and pops back only when the reply code is
     * valid, so a failed association keeps the selection on screen.
     */
    public void associateLabCallBack(Object callie, Object object) {
        GeneralModel.getInstance().setList((GeneralModel) object);
        ToastUtil.getInstance().showToastMsg(getActivity(), "" + Constants.getGeneralMsg());
        if (ServiceUtil.isValidCode(GeneralModel.getInstance().response.code)) {
            popupBackDefault();
        }
    }

    /**
     * Plain BaseAdapter over the lab list; each row's position doubles as its item id.
     */
    private class LabsListAdapter extends BaseAdapter {
        Context context;
        ArrayList<LabOrder> mList;
        LayoutInflater mInflater;

        public LabsListAdapter(Context context, ArrayList<LabOrder> list) {
            this.context = context;
            this.mList = list;
            this.mInflater = LayoutInflater.from(context);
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
            final LabsListRowHolder mLabsListRowHolder;
            final LabOrder labModel;
            // Inflates the row and caches its child views in a holder only for a new row; recycled
            // rows reuse the holder stored in the tag.
            if (convertView == null) {
                mLabsListRowHolder = new LabsListRowHolder();
                convertView = mInflater.inflate(R.layout.labslist_item, null);
                mLabsListRowHolder.title = (TextView) convertView.findViewById(R.id.lab_title);
                mLabsListRowHolder.orderedBy = (TextView) convertView.findViewById(R.id.lab_orderedBy);
                mLabsListRowHolder.date = (TextView) convertView.findViewById(R.id.tvLabDate);
                mLabsListRowHolder.mParentView = (LinearLayout) convertView.findViewById(R.id.parentLabView);
                mLabsListRowHolder.btnInterventions = (ImageView) convertView.findViewById(R.id.btnIntervention);
                mLabsListRowHolder.linkedImgView = (ImageView) convertView.findViewById(R.id.linkedImgView);
                mLabsListRowHolder.labChecked = (CheckBox) convertView.findViewById(R.id.check_lab);
                convertView.setTag(mLabsListRowHolder);
            } else {
                mLabsListRowHolder = (LabsListRowHolder) convertView.getTag();
            }
            labModel = getItem(position);

            // For example, order number 123 shows as the lab_order_no_label text followed by 123.
            // A null or empty number shows N/A.
            if (labModel.orderNumber != null && !labModel.orderNumber.isEmpty()) {
                mLabsListRowHolder.title.setText(getStr(R.string.lab_order_no_label) + getItem(position).orderNumber);
            } else {
                mLabsListRowHolder.title.setText("N/A");
            }

            // The creator name and the formatted order time are shown together only when a name
            // exists; otherwise the label is followed by N/A.
            if (labModel.created_by_name != null && !labModel.created_by_name.isEmpty()) {
                mLabsListRowHolder.orderedBy.setText(getStr(R.string.lab_order_by) + Constants.COLON + " "
                        + labModel.created_by_name+" on "+ DateTimeUtil.getDisplayDateTimeFAMPM(labModel.orderDatetime));
            } else {
                mLabsListRowHolder.orderedBy.setText(getStr(R.string.lab_order_by) + Constants.COLON + " N/A");
            }
            mLabsListRowHolder.labChecked.setVisibility(View.VISIBLE);
            // The check state lives on the LabOrder, not on the view, so a recycled row redraws
            // the correct box for its position.
            mLabsListRowHolder.labChecked.setChecked(labModel.checked);
            // The box and the whole row flip the same flag; notifyDataSetChanged redraws the rows
            // so each box matches its flag.
            mLabsListRowHolder.labChecked.setOnClickListener(v -> {
                labModel.checked = !labModel.checked;
                notifyDataSetChanged();
            });

            mLabsListRowHolder.orderedBy.setTextColor(getResources().getColor(com.zaltero.sdk.R.color.black));
            mLabsListRowHolder.date.setTextColor(getResources().getColor(com.zaltero.sdk.R.color.black));
            // Despite the view's name, it holds the lab's tests as comma-separated text.
            mLabsListRowHolder.date.setText(LabsUtil.getCommaSeperatedTests(labModel, true));
            // Reset to hidden first because a recycled row may still show the icon from another
            // lab; it reappears only when goalData has entries.
            mLabsListRowHolder.btnInterventions.setVisibility(View.GONE);
            if (labModel.goalData != null && !labModel.goalData.isEmpty()) {
                mLabsListRowHolder.btnInterventions.setVisibility(View.VISIBLE);
                mLabsListRowHolder.btnInterventions.setImageResource(R.drawable.icon_list_intervention);
            }
            mLabsListRowHolder.mParentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    labModel.checked = !labModel.checked;
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }

    /**
     * Caches a row's child views so getView can skip repeated findViewById calls.
     */
    private class LabsListRowHolder {
        TextView title;
        TextView orderedBy;
        TextView date;
        LinearLayout mParentView;
        ImageView btnInterventions;
        ImageView linkedImgView;
        CheckBox labChecked;
    }
}
