/*
 * Lists the selected patient's suppliers in a pull-to-refresh RecyclerView and lets users of an
 * active patient add, modify or delete them. SupportSupplierService loads the list into the
 * SupplierListModel singleton. supplierDataCallback then either builds a SupplierListAdapter from
 * that singleton's data or shows a fixed empty message, and after a valid load it notifies the AWV
 * or CCM stepper. Deletion goes through the same service and reloads the list only when the server
 * returns code "0". The navigation direction from the arguments picks the RPM encounter, the
 * stepper and whether the AWV review layout is configured.
 */
package fragments.CCM.support;

import activities.BaseActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.AWV.AWVUtil;
import fragments.AWV.utils.AWVSetupUtils;
import fragments.AWV.wizard.models.AWVStepperDataModel;
import fragments.CCM.CCMWizardBaseFragment;
import fragments.CCM.PlanWizard.models.CCMStepperDataModel;
import fragments.CCM.support.adapters.SupplierListAdapter;
import fragments.CCM.support.model.SupplierListModel;
import fragments.CCM.support.services.SupportSupplierService;
import fragments.RemoteMonitoring.util.RPMUtil;

import models.GeneralModel;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.DialogUtil;
import util.utilities.PagerUtil.PagerPageChangeListener;
import util.utilities.PatientUtil;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;

public class SupportSupplierFragment extends CCMWizardBaseFragment implements PagerPageChangeListener {

    private static final String SUPPLIER = "supplier";
    private static final String FROM_DEMOGRAPHICS_KEY = "from_demographic_key";
    private static final String DELETE_SUPPLIER_MSG = "Supplier deleted successfully";
    private static final String EMPTY_DATA_MSG = "No supplier found.\nPress plus(+) button to add new supplier.";
    private static final String DIRECTION_KEY = "direction_key";

    private RecyclerView mSupplierRecyclerView;
    private SupportSupplierService mSupplierService;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private String mNavigationDirection = "";

    /**
     * The direction is stored under the CCMUtils key, which onCreate reads back.
     */
    public static SupportSupplierFragment newInstance(String navigationDirection) {
        SupportSupplierFragment fragment = new SupportSupplierFragment();
        Bundle args = new Bundle();
        args.putString(CCMUtils.DIRECTION_KEY, navigationDirection);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSupplierService = new SupportSupplierService(getActivity());
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        // Expects the arguments set by newInstance; the direction is read from them without a
        // check.
        mNavigationDirection = getArguments().getString(CCMUtils.DIRECTION_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_support_supplier, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.supplierSwipeView);
        mSupplierRecyclerView = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
        Util.setListViewEmptyViewText(mAQuery, "");
        // The first fetch runs without a dialog; the empty-view text was blanked just above so no
        // stale message shows while loading.
        getSupplierData(false);
        ((AQuery) mAQuery.id(R.id.addFloatingBtn)).gone();
        // The add button is hidden first and shown again only for an active patient, so inactive
        // patients get no add action.
        if (PatientUtil.getInstance().isPatientActive())
            ((AQuery) mAQuery.id(R.id.addFloatingBtn)).visible();

        ((AQuery) mAQuery.id(R.id.addFloatingBtn)).clicked(v -> pushScreen(AddSupportSupplierFragment.newInstance(-1, mNavigationDirection)));
        // Pull-to-refresh reloads without a dialog; supplierDataCallback stops the spinner on both
        // outcomes.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> getSupplierData(false));
        RefreshLayoutUtil.setRefreshScrollListener(mSupplierRecyclerView, mSwipeRefreshLayout);
        setReviewByProviderLayout();
        CCMSupportPagerFragment.setPagerPageChangeListener(this);
    }

    /**
     * The suppliers review layout is configured only in the AWV wizard direction, keyed
     * "awv_suppliers".
     */
    private void setReviewByProviderLayout() {
        if (isEqualStr(mNavigationDirection, CCMUtils.DIRECTION_AWV_WIZARD))
            AWVUtil.setReviewLayout(getActivity(), "awv_suppliers", R.id.suppliersReviewLayout, mNavigationDirection);
    }

    private void getSupplierData(boolean showDialog) {
        Util.setListViewEmptyViewText(mAQuery, "");
        // RPM flows pass the patient's rpmEncounter; all other directions pass an empty encounter.
        if (RPMUtil.isFromRpm(mNavigationDirection))
            mSupplierService.getSupplierListing(mSelectedPatient.pid, mSelectedPatient.rpmEncounter, SupplierListModel.getInstance(), new CallBack(this, "supplierDataCallback"), showDialog);
        else
            mSupplierService.getSupplierListing(mSelectedPatient.pid, "", SupplierListModel.getInstance(), new CallBack(this, "supplierDataCallback"), showDialog);
    }

    /**
     * Called by name via the CallBack from getSupplierData, so the name must match that string.
     * The data is copied into the shared singleton first so the adapter reads the fresh list, and
     * success needs both response code "0" and isDataValid.
     */
    public void supplierDataCallback(Object caller, Object model) {
        SupplierListModel.getInstance().setList((SupplierListModel) model);
        if (("" + SupplierListModel.getInstance().response.code).equalsIgnoreCase("0") && SupplierListModel.getInstance().isDataValid()) {
            setListAdapter();
            // Both wizards report the same steps as the provider page: PROVIDER_AND_SUPPLIERS for
            // AWV and "support" for CCM.
            if (mNavigationDirection.equalsIgnoreCase(CCMUtils.DIRECTION_AWV_WIZARD))
                AWVStepperDataModel.getInstance().performStepperService(getActivity(), AWVSetupUtils.StepperSlug.PROVIDER_AND_SUPPLIERS, true, false, null);
            else if (mNavigationDirection.equalsIgnoreCase(CCMUtils.DIRECTION_CCM_WIZARD))
                CCMStepperDataModel.getInstance().performStepperService(getActivity(), "support", mSelectedPatient.pid, true, false);
        } else {
            // Unlike the provider page, this message is fixed and does not depend on the
            // direction; the adapter is cleared so rows from an earlier load disappear.
            Util.setListViewEmptyViewText(mAQuery, EMPTY_DATA_MSG);
            mSupplierRecyclerView.setAdapter(null);
        }
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    /**
     * A new adapter is built on every successful load, over the singleton's response.data list.
     */
    private void setListAdapter() {
        SupplierListAdapter supplierListAdapter = new SupplierListAdapter(getActivity(), SupplierListModel.getInstance().response.data);
        mSupplierRecyclerView.setAdapter(null);
        mSupplierRecyclerView.setAdapter(supplierListAdapter);
        RecyclerViewUtil.setRecyclerSetting(getActivity(), mSupplierRecyclerView);
        supplierListAdapter.setLongClickListener(v -> {
            // A long-press acts only for an active patient and a tagged row, and returns true in
            // every case.
            if (PatientUtil.getInstance().isPatientActive()) {
                SupplierListModel.Supplier supplier = (SupplierListModel.Supplier) v.getTag();
                if (supplier != null) {
                    // Modify opens the edit screen with the row's index in the shared list; Delete
                    // asks for confirmation and removes by supplier id only on CONFIRM_YES.
                    DialogUtil.showOptionDialog(getActivity(), "", new String[]{"Modify", "Delete"}, position -> {
                            switch (position) {
                                case 0:
                                    int index = SupplierListModel.getInstance().response.data.indexOf(supplier);
                                    BaseActivity.replaceFragmentByTag(getActivity(), AddSupportSupplierFragment.newInstance(index, mNavigationDirection));
                                    break;
                                case 1:
                                    DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, DialogUtil.REMOVE_MSG, type -> {
                                            if (type == DialogUtil.CONFIRM_YES)
                                                deleteSupplier(supplier.id);
                                    });
                                    break;
                            }
                    });
                }
            }
            return true;
        });
    }

    private void deleteSupplier(String id) {
        mSupplierService.deleteSupportSupplier(id, new CallBack(this, "deleteSupplierCallback"), true);
    }

    /**
     * Only a "0" code shows the success toast and reloads without a dialog; on any other code
     * nothing is shown and the list stays as it was.
     */
    public void deleteSupplierCallback(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        if (("" + GeneralModel.getInstance().response.code).equalsIgnoreCase("0")) {
            ToastUtil.getInstance().showToastMsg(getActivity(), DELETE_SUPPLIER_MSG);
            getSupplierData(false);
        }
    }

    @Override
    public void onPageSelected(Fragment fragment) {
        // Pages other than this fragment are ignored.
        if (fragment instanceof SupportSupplierFragment) {
            setReviewByProviderLayout();
        }
    }
}
