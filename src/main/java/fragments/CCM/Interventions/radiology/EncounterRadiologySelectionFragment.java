/*
 * Loads the patient's orders through getUnassociatedOrders, lets the user tick any number of them,
 * and sends the ticked ones to linkOrders after a confirmation dialog. onViewCreated hides the
 * unused controls, turns the Cancel button into Done and starts the first load. labsListCallBack
 * stores the response in the shared CCMRadiologyModel, then either binds the adapter or shows an
 * empty message. Ticks live in each CCMRadiology's checked flag on the list the adapter shows. A
 * link result with code "0" pops the fragment.
 */
package fragments.CCM.Interventions.radiology;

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
import fragments.CCM.Interventions.models.CCMRadiology;
import fragments.CCM.Interventions.models.CCMRadiologyModel;
import fragments.CCM.Interventions.radiology.services.RadiologyService;
import fragments.CCM.PlanWizard.services.WizardService;

import interfaces.DialogOptionCallBack;

import java.util.ArrayList;

import models.GeneralModel;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.GlobalMenuUtil;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.refreshUtil.OnRefreshListener;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

/**
 * Fragment displays unassociated radiology orders to link to this encounter.
 */
public class EncounterRadiologySelectionFragment extends BaseFragment {

    /**
     * Argument key for the navigation direction. onCreate reads it from getArguments without a
     * null check, so the fragment must be built through newInstance.
     */
    private static final String DIRECTION = "nav_direction";
    private LabsListAdapter mLabsListAdapter;
    private ListView mLabListView;
    private String mLabId;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RadiologyService labService;
    private WizardService mWizardService;
    private String mDirection;
    /**
     * Stays null until the first successful load, then points at the same list object the adapter
     * shows.
     */
    private ArrayList<CCMRadiology> radilogyOrdersList;
    private String NO_RADIOLOGY_FOUND = "No Radiology Found";

    public static EncounterRadiologySelectionFragment newInstance(String direction) {
        EncounterRadiologySelectionFragment f = new EncounterRadiologySelectionFragment();
        Bundle args = new Bundle();
        args.putString(DIRECTION, direction);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWizardService = new WizardService(getActivity());
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        labService = new RadiologyService(getActivity());
        mDirection = getArguments().getString(DIRECTION);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_radiology_link, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        mLabListView = Util.getListViewWithEmptyView(mAQuery);
        // The empty view starts blank; the not-found text is set only after a load fails or
        // returns no data.
        Util.setListViewEmptyViewText(mAQuery, "");
        mAQuery.id(R.id.addFloatingBtn).gone();
        mAQuery.id(R.id.addFloatingBtnLeft).gone();
        mAQuery.id(R.id.ll_search_parent).gone();
        mAQuery.id(R.id.btnSave).gone();
        // The Cancel button is reused as the Done action, while the Save button stays hidden.
        mAQuery.id(R.id.btnCancel).visible().text("Done").clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> selectedIds = RadiologyUtil.getSelectedOrderIds(radilogyOrdersList, true);
                // Only a non-empty id list opens the confirmation dialog; otherwise a toast asks
                // the user to pick orders.
                if (ListUtil.isValidArrayList(selectedIds)) {
                    DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM
                            , getString(R.string.radiology_link_confirm_msg), new DialogOptionCallBack() {
                                @Override
                                public void passClickedPosition(int i) {
                                    // Only the Yes choice sends the link request. The boolean
                                    // passed to getAssociateParams is true only when the direction
                                    // is neither AWV nor global menu, as judged by RadiologyUtil
                                    // and GlobalMenuUtil.
                                    if (i == DialogUtil.CONFIRM_YES) {
                                        (labService).linkOrders(RadiologyUtil.getAssociateParams(mSelectedPatient
                                                , !RadiologyUtil.isFromAWV(mDirection) && !GlobalMenuUtil.isFromGlobalMenu(mDirection)
                                                , selectedIds), new CallBack(EncounterRadiologySelectionFragment.this,
                                                "associateLabCallBack"), true);
                                    }
                                }
                            });
                } else {
                    ToastUtil.getInstance().showToastMsg(getActivity(), getString(R.string.radiology_select_orders_msg));
                }

            }
        });
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.labListSwipeView);
        // The first load shows the progress indicator. Pull-to-refresh repeats the request with
        // false and relies on the swipe spinner instead.
        getLabsAPI(true);

        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, new OnRefreshListener() {
            @Override
            public void onRefresh() {
                getLabsAPI(false);
            }
        });
        RefreshLayoutUtil.setRefreshScrollListener(mLabListView, mSwipeRefreshLayout);
    }

    public void getLabsAPI(boolean show_progress) {
        // CallBack is given the handler's name as a string, so labsListCallBack must keep that
        // name and its public two-argument signature.
        labService.getUnassociatedOrders(mSelectedPatient.pid
                , new CallBack(this, "labsListCallBack"), show_progress);
    }

    /**
     * Stores the response in the shared model before testing it. Done stays visible only when the
     * code is valid and there is data; otherwise it is hidden and the empty view shows
     * NO_RADIOLOGY_FOUND. The refresh spinner is stopped in both cases.
     */
    public void labsListCallBack(Object caller, final Object object) {
        CCMRadiologyModel.getInstance().setList((CCMRadiologyModel) object);
        if (ServiceUtil.isValidCode(CCMRadiologyModel.getInstance().response.code)
                && CCMRadiologyModel.getInstance().isValidData()) {
            setLabsAdapter();
            mAQuery.id(R.id.btnCancel).visible();
        } else {
            mAQuery.id(R.id.btnCancel).gone();
            Util.setListViewEmptyViewText(mAQuery, NO_RADIOLOGY_FOUND);
        }

        mSwipeRefreshLayout.setRefreshing(false);
    }

    private void setLabsAdapter() {
        // The adapter gets this same list object, not a copy, so flags toggled in rows are the
        // ones the Done handler passes to RadiologyUtil.
        radilogyOrdersList = CCMRadiologyModel.getInstance().response.data;
        mLabsListAdapter = new LabsListAdapter(getActivity(), radilogyOrdersList);
        mLabListView.setAdapter(mLabsListAdapter);
    }

    /**
     * Any result message is shown as a toast. The screen closes only when the general code is "0",
     * so after any other code the ticked orders stay selected for another try.
     */
    public void associateLabCallBack(Object caller, Object object) {
        GeneralModel.getInstance().setList((GeneralModel) object);
        ToastUtil.getInstance().showToastMsg(getActivity(), Constants.getGeneralMsg());
        if (Constants.getGeneralCode().equalsIgnoreCase("0")) {
            popupBackDefault();
        }
    }

    /**
     * View references kept in each row's tag so a recycled row skips the findViewById lookups.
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

    private class LabsListAdapter extends BaseAdapter {
        Context context;
        LayoutInflater mInflater;
        ArrayList<CCMRadiology> mList;

        public LabsListAdapter(Context c, ArrayList<CCMRadiology> list) {
            context = c;
            mList = list;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public CCMRadiology getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View recycledView, ViewGroup parent) {
            View convertView = null;
            LabsListRowHolder holder = null;
            if (recycledView == null) {
                holder = new LabsListRowHolder();
                convertView = mInflater.inflate(R.layout.labslist_item, null);
                holder.title = (TextView) convertView.findViewById(R.id.lab_title);
                holder.orderedBy = (TextView) convertView.findViewById(R.id.lab_orderedBy);
                holder.date = (TextView) convertView.findViewById(R.id.tvLabDate);
                holder.mParentView = (LinearLayout) convertView.findViewById(R.id.parentLabView);
                holder.btnInterventions = (ImageView) convertView.findViewById(R.id.btnIntervention);
                holder.linkedImgView = (ImageView) convertView.findViewById(R.id.linkedImgView);
                holder.labChecked = (CheckBox) convertView.findViewById(R.id.check_lab);

                convertView.setTag(holder);
            } else {
                convertView = recycledView;
                holder = (LabsListRowHolder) convertView.getTag();
            }

            final CCMRadiology labModel = (CCMRadiology) getItem(position);

            // A null or empty order number shows N/A in place of the labelled number.
            if (labModel.orderNumber != null && !labModel.orderNumber.isEmpty()) {
                holder.title.setText(getText(R.string.lab_order_no_label) + getItem(position).orderNumber);
            } else {
                holder.title.setText("N/A");
            }

            if (labModel.orderingProviderName != null && !labModel.orderingProviderName.isEmpty()) {
                holder.orderedBy.setText(getString(R.string.radiology_order_by) + Constants.COLON + " " + labModel.createdByName + " on " + DateTimeUtil.getDisplayDateTimeFAMPM(labModel.dateTime));
            } else {
                holder.orderedBy.setText(getString(R.string.radiology_order_by) + Constants.COLON + " N/A");
            }

            holder.labChecked.setVisibility(View.VISIBLE);
            // The checkbox is set from the model on every bind, because a recycled row may still
            // show the previous item's state.
            holder.labChecked.setChecked(labModel.checked);
            // A tap flips the model flag and redraws the list, so the flag, not the view, holds
            // the selection.
            holder.labChecked.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    labModel.checked = !labModel.checked;
                    notifyDataSetChanged();
                }
            });

            holder.orderedBy.setTextColor(getResources().getColor(com.zaltero.sdk.R.color.black));
            holder.date.setTextColor(getResources().getColor(com.zaltero.sdk.R.color.black));
            holder.date.setText(RadiologyUtil.getTestsWithNewLines(labModel));
            // The intervention icon is hidden first and shown again only when goalData is
            // non-empty, so a recycled row never keeps another order's icon.
            holder.btnInterventions.setVisibility(View.GONE);
            if (labModel.goalData != null && !labModel.goalData.isEmpty()) {
                holder.btnInterventions.setVisibility(View.VISIBLE);
                holder.btnInterventions.setImageResource(R.drawable.icon_list_intervention);
            }

            // A tap anywhere on the row toggles the same flag as the checkbox, so either target
            // selects the order.
            holder.mParentView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    labModel.checked = !labModel.checked;
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }
}
