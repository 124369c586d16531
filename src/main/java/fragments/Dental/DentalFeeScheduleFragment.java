/*
 * Shows the dental fee schedule charges held by the DentalFeeScheduleModel singleton as a
 * RecyclerView list, one row per charge with its name, location, plan, provider and charge amount.
 * onCreateView inflates the layout, then onViewCreated builds an AQuery over the view, sets up the
 * RecyclerView through initViews and attaches the adapter. Nothing here fetches the data, so the
 * model must already be filled before the view is created. Tapping a row hands that charge to
 * setTransferData and then calls onCustomBackPress.
 */
package fragments.Dental;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Dental.models.DentalFeeScheduleModel;
import fragments.ESuperBill.model.CptCodeItemDataModel;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.AdapterUtil;
import util.utilities.AppData;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;

/**
 * This fragment shows the fee schedule charges
 */
public class DentalFeeScheduleFragment extends BaseFragment {
    private RecyclerView mRvFeeSchedule;
    private CptCodeItemDataModel mSelectedProcedure;
    private static final String CPT_CODE_ID = "cptCodeId";
    private String mCptId = NONE;

    public static DentalFeeScheduleFragment newInstance() {
        return new DentalFeeScheduleFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Caches the currently selected patient from the AppData singleton into the inherited
        // field when the fragment is created.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.detal_fee_schedule, container, false);
    }

    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The AQuery must be bound to the new view before initViews and setFeeChargesAdapter run,
        // because both look up views and set the empty-view text through mAQuery.
        mAQuery = new AQuery(getActivity(), view);
        initViews();
        setFeeChargesAdapter();
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    /**
     * Init Views of Dental charge
     */
    private void initViews() {
        mRvFeeSchedule = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN);
        RecyclerViewUtil.setRecyclerSetting(getAct(), mRvFeeSchedule);
        // Sets an empty-view message first; setFeeChargesAdapter replaces it with NONE once the
        // adapter is attached.
        Util.setListViewEmptyViewText(mAQuery,"No record found");
    }

    /**
     * Set Fee Charges adapter
     */
    private void setFeeChargesAdapter() {
        // Detaching any previous adapter first lets this method be called again to rebuild the
        // list from the model.
        mRvFeeSchedule.setAdapter(null);
        // Reads response.data.feeScheduleChargesList straight from the singleton, and a null
        // response or data makes this chained access throw a NullPointerException. The adapter
        // keeps this list instance by reference rather than a copy.
        FeeChargeListAdapter mChangesAdapter = new FeeChargeListAdapter(DentalFeeScheduleModel.getInstance().response.data.feeScheduleChargesList);
        mRvFeeSchedule.setAdapter(mChangesAdapter);
        Util.setListViewEmptyViewText(mAQuery, NONE);
    }


    @Override
    public void showHideKeyboard(boolean isShowKeyboard) {
        // Keyboard handling is delegated to the base class together with the bottom-button
        // container's id.
        handleKeyboard(isShowKeyboard, R.id.llBottomButtons);
    }

    /**
     * Adapter for fee Schedule
     */
    public class FeeChargeListAdapter extends RecyclerView.Adapter<FeeChargeListAdapter.ListViewHolder> {

        private ArrayList<DentalFeeScheduleModel.FeeScheduleCharges> dataList;

        FeeChargeListAdapter(ArrayList<DentalFeeScheduleModel.FeeScheduleCharges> viewList) {
            this.dataList = viewList;
        }

        @Override
        public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View myCustomViewFinal = LayoutUtil.getLayoutInflater(DentalFeeScheduleFragment.this.getAct()).inflate(R.layout.fee_charge_list_item, parent, false);

            return new ListViewHolder(myCustomViewFinal);
        }

        @Override
        public void onBindViewHolder(ListViewHolder mHolder, int position) {
            // Each row is filled from the list entry at its position, and getTitle replaces any
            // missing value with NONE.
            final DentalFeeScheduleModel.FeeScheduleCharges dataItem = dataList.get(position);
            mHolder.tvFsName.setText(getTitle("FS Name", dataItem.name));
            mHolder.tvLocation.setText(getTitle("Location", dataItem.locName));
            mHolder.tvPlan.setText(getTitle("Plan", dataItem.planName));
            mHolder.tvProvider.setText(getTitle("Provider", dataItem.providerName));
            mHolder.tvCharge.setText(getTitle("Charge", dataItem.charge));

            // The tapped charge is passed to setTransferData before onCustomBackPress is called,
            // so the selection is set before the back handling runs.
            mHolder.itemView.setOnClickListener(v -> {
                setTransferData(dataItem);
                onCustomBackPress();
            });
        }

        private String getTitle(String option, String value) {
            // Builds one label and value line. For example, getTitle("Plan", null) gives "Plan"
            // followed by COLON_SPACE and then NONE, because a value that fails isTextValid is
            // swapped for NONE.
            return option + COLON_SPACE + ((!TextUtils.isTextValid(value)) ? NONE : value);
        }

        @Override
        public int getItemCount() {
            return AdapterUtil.getItemCount(dataList);
        }

        /**
         * Get data list
         */
        public ArrayList<DentalFeeScheduleModel.FeeScheduleCharges> getDataList() {
            return dataList;
        }

        /**
         * View Holder containing View of the ListView
         */
        public class ListViewHolder extends RecyclerView.ViewHolder {

            TextView tvFsName,tvLocation,tvPlan,tvProvider,tvCharge;

            public ListViewHolder(View v) {
                super(v);

                // The five TextViews are only looked up while isValidAct() holds; otherwise the
                // fields stay null.
                if (isValidAct()) {
                    tvFsName = ListItemUtil.getTV(v, R.id.tvFsName);
                    tvLocation = ListItemUtil.getTV(v, R.id.tvLocation);
                    tvPlan = ListItemUtil.getTV(v, R.id.tvPlan);
                    tvProvider = ListItemUtil.getTV(v, R.id.tvProvider);
                    tvCharge = ListItemUtil.getTV(v, R.id.tvCharge);
                }
            }
        }
    }


}
