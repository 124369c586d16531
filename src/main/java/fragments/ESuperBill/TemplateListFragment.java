/*
 * Lists the eSuperBill charge templates and opens the ICD/CPT import screen for the one tapped.
 * Each fetch goes to ESuperBillService after a 450 ms delay. The reply lands in
 * templateListCallBack, which stores it in the ESuperBillChargeTemplateModel singleton and
 * rebuilds the adapter from that singleton. Data already held in the singleton is shown at once
 * while the first fetch runs. The done listener given to getInstance is held statically and handed
 * on to the import screen.
 */
package fragments.ESuperBill;

import activities.BaseActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Case.listeners.CaseSearchDoneListener;
import fragments.ESuperBill.adapter.ESuperBillTemplateAdapter;
import fragments.ESuperBill.model.BillTemplate;
import fragments.ESuperBill.model.ESuperBillChargeTemplateModel;
import fragments.ESuperBill.services.ESuperBillService;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

public class TemplateListFragment extends BaseFragment {

    /**
     * Static, so the latest getInstance call wins for every instance; it is only passed through to
     * ImportICDAndCPTFragment.
     */
    private static CaseSearchDoneListener mDoneListener;
    private RecyclerView mESuperBillTemplateRV;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ESuperBillService mEBillService;
    private ESuperBillTemplateAdapter mTemplateAdapter;

    public static TemplateListFragment getInstance(CaseSearchDoneListener doneListener) {
        mDoneListener = doneListener;
        return new TemplateListFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleBarBelowText("eSuperBill Templates");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEBillService = new ESuperBillService(getAct());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_e_super_bill_template, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);

        mESuperBillTemplateRV = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN);
        RecyclerViewUtil.setRecyclerSettingNoDivider(getAct(), mESuperBillTemplateRV);
        Util.setListViewEmptyViewText(mAQuery, NONE);

        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
        RefreshLayoutUtil.setRefreshScrollListener(mESuperBillTemplateRV, mSwipeRefreshLayout);
        // Pull-to-refresh reloads without the progress indicator; the first load below shows it.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> loadTemplateList(false));
        loadTemplateList(true);

        // Shows any templates already cached in the singleton before the new fetch returns.
        if (ESuperBillChargeTemplateModel.getInstance().isValidData()) {
            setBillTemplateAdapter();
        }
    }

    private void loadTemplateList(boolean isShowProgress) {
        // The request is posted 450 ms later on the UI handler. The null check skips it if the
        // service was never created.
        mUiHandler.postDelayed(() -> {
            if (mEBillService != null) {
                mTemplateAdapter = null;
                // The request is sent with the values "1" and "1" plus the ordering provider id.
                String pageSize = "1";
                String as_organization = "1";
                String ordProviderId = ESuperBillUtil.getOrdProvId();
                mEBillService.getChargeTemplateList(pageSize, as_organization, ordProviderId,
                        new CallBack(this, "templateListCallBack"), isShowProgress);
            }
        }, 450);
    }

    @SuppressWarnings("unused")
    public void templateListCallBack(Object caller, Object obj) {
        ESuperBillChargeTemplateModel templateModel = (ESuperBillChargeTemplateModel) obj;
        ESuperBillChargeTemplateModel.getInstance().setList(templateModel);
        if (ServiceUtil.isValidCode(ESuperBillChargeTemplateModel.getInstance().response.code) &&
                ESuperBillChargeTemplateModel.getInstance().isValidData()) {
            Util.setListViewEmptyViewText(mAQuery, NONE);
            setBillTemplateAdapter();
        } else {
            mESuperBillTemplateRV.setAdapter(null);
            Util.setListViewEmptyViewText(mAQuery, "No record found.");
        }

        // Ends the refresh spinner on both the success path and the failure path.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    private void setBillTemplateAdapter() {
        // The old adapter is detached before the new one, built on the singleton's data, is
        // attached.
        mESuperBillTemplateRV.setAdapter(null);
        mTemplateAdapter = new ESuperBillTemplateAdapter(getAct(), ESuperBillChargeTemplateModel.getInstance().response.data);
        mESuperBillTemplateRV.setAdapter(mTemplateAdapter);
        mTemplateAdapter.setOnItemClickListener(model -> performItemClick((BillTemplate) model));
    }

    private void performItemClick(BillTemplate billTemplate) {
        if (billTemplate != null) {
            // "FromTemplate" is the direction the import screen uses to pick its screen-or-dialog
            // behaviour and its way back.
            BaseActivity.replaceFragmentByTag(getAct(), ImportICDAndCPTFragment.getInstance(
                        "FromTemplate",
                        billTemplate.icdCodesList, billTemplate.procedureList, mDoneListener)
            );
        }
    }

    @Override
    public void onDestroyView() {
        // Stops any running refresh animation before the view is torn down.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.clearAnimation();
        }
        super.onDestroyView();
    }
}
