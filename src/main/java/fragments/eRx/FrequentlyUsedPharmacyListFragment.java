/*
 * Lists frequently used pharmacies in a swipe-to-refresh recycler view and lets a tap either
 * select a pharmacy or add it to the patient's favorites. Loads go through callListingAPI, which
 * lets only one request run at a time through mLoadingData; the flag is released in the listing
 * callback. Each response is stored in the FreqUsedPharmacyListModel singleton, and a new adapter
 * is built on its pharmacyList. A registered OnPassDataListener takes any tapped pharmacy instead
 * of the service calls.
 */
package fragments.eRx;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.eRx.adapters.FreqUsedPharmacyListAdapter;
import fragments.eRx.models.AddPharmacyModel;
import fragments.eRx.models.FreqUsedPharmacyListModel;

import java.util.ArrayList;

import listener.OnPassDataListener;

import models.PatientPharmacy;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.ERXService;

import util.irecyclerview.IRecyclerView;
import util.utilities.AppData;
import util.utilities.DialogUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

public class FrequentlyUsedPharmacyListFragment extends BaseFragment {
    private IRecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * True from the moment a request is sent until its callback runs. Refresh and adapter reloads
     * during that time are dropped.
     */
    private boolean mLoadingData = false;
    private OnPassDataListener mOnPharmSelectListener;
    private ERXService erxService;
    private FreqUsedPharmacyListAdapter mAdapter;

    public FrequentlyUsedPharmacyListFragment() {
        // Required empty public constructor
    }

    public static FrequentlyUsedPharmacyListFragment newInstance() {
        return new FrequentlyUsedPharmacyListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        erxService = new ERXService(getAct());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_freq_used_pharmacy_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        mRecyclerView = RecyclerViewUtil.getIRecyclerWithFloatBtn(mAQuery, R.id.freq_used_pharm_rv, FloatBtnEnum.HIDE_BTN);
        RecyclerViewUtil.setRecyclerSetting(getAct(), mRecyclerView);
        Util.setListViewEmptyViewText(mAQuery, NONE);

        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
        // Pull-to-refresh reloads without a progress dialog.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> callListingAPI(false));
        RefreshLayoutUtil.setRefreshScrollListener(mRecyclerView, mSwipeRefreshLayout);

        callListingAPI(true);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void callListingAPI(boolean showProgress) {
        // Stops the refresh spinner at once. The callback also clears it after the response.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
        if (!mLoadingData) {
            mLoadingData = true;
            erxService.searchFreqUsedPharmacy(new CallBack(this, "getFrequentlyUsedPharmacyListCallBack"), showProgress);
        }
    }


    /**
     * A valid code with data builds a new adapter. A valid code without data removes the adapter
     * and shows the empty text. Any other code toasts the server message and shows the empty text.
     * Every path ends by clearing the spinner and the loading flag.
     */
    public void getFrequentlyUsedPharmacyListCallBack(Object caller, Object result) {
        FreqUsedPharmacyListModel.getInstance().setList((FreqUsedPharmacyListModel) result);

        // Appending NONE turns the code into a string for ServiceUtil.isValidCode.
        String code = FreqUsedPharmacyListModel.getInstance().response.code + NONE;
        if (ServiceUtil.isValidCode(code)) {
            if (FreqUsedPharmacyListModel.getInstance().isValidData()) {
                setAdapter(false);
            } else {
                if (isValidRv())
                    mRecyclerView.setAdapter(null);
                Util.setEmptyTvWithParent(mAQuery, R.id.freq_used_pharm_rv, "No Frequently Used Pharmacy found.");
            }
        } else {
            showToast(TextUtils.getValidText(FreqUsedPharmacyListModel.getInstance().response.message));
            Util.setEmptyTvWithParent(mAQuery, R.id.freq_used_pharm_rv, "No Frequently Used Pharmacy found.");
        }
        mSwipeRefreshLayout.setRefreshing(false);
        mLoadingData = false;
    }

    /**
     * notifyAdapter true would only refresh the existing adapter. The only call here passes false,
     * so each response builds a fresh adapter.
     */
    private void setAdapter(boolean notifyAdapter) {
        if (isNotValidAct()) return;

        if (mAdapter != null && notifyAdapter) mAdapter.notifyDataSetChanged();
        else {
            if (isValidRv()) {
                mRecyclerView.setAdapter(null);
                // When the adapter reports an add, a full listing reload with progress is posted
                // to the UI handler.
                mAdapter = new FreqUsedPharmacyListAdapter(getAct(), FreqUsedPharmacyListModel.getInstance().response.pharmacyList, added -> mUiHandler.post(() -> callListingAPI(true)));
                mRecyclerView.setIAdapter(mAdapter);
                mAdapter.setOnClickListener((object, s) -> {
                    ArrayList<String> arrayList = new ArrayList<>();
                    arrayList.add("Select");
                    arrayList.add("Add to Favorite");
                    DialogUtil.showOptionDialog(getAct(), NONE, ListUtil.getArrayFromList(arrayList), index -> {
                        // The tapped index is mapped back to its label: index 0 ("Select") gives
                        // isSelect true, and index 1 ("Add to Favorite") gives false.
                        boolean isSelect = TextUtils.areTwoStrEqIgnore(arrayList.get(index), "Select");
                        addPharmacy(object, isSelect);
                    });
                });
                RecyclerViewUtil.setRecyclerSetting(getAct(), mRecyclerView);
                mRecyclerView.setVisibility(View.VISIBLE);
            }

            Util.setListViewEmptyViewText(mAQuery, NONE);
        }
    }

    /**
     * A registered listener wins for both options. Even "Add to Favorite" then only passes the
     * object on and pops back.
     */
    private void addPharmacy(Object object, boolean isSelect) {
        if (mOnPharmSelectListener != null) {
            mOnPharmSelectListener.setSelectedData(object);
            popupBack();
        } else {
            if (isSelect) {
                // The tapped object is cast to PatientPharmacy and saved as the patient's pharmacy
                // against the last CCM encounter.
                erxService.addPatientPharmacy(mSelectedPatient.pid, mSelectedPatient.getLastCcmEncounterId(), (PatientPharmacy) object, new CallBack(this, "savePharmacyCallBack"), true);
            } else {
                erxService.addToFavPharmacy(mSelectedPatient.pid, mSelectedPatient.getLastCcmEncounterId(), (PatientPharmacy) object, new CallBack(this, "addFavoritePharmacyCallBack"), true);
            }
        }
    }

    /**
     * Only a valid code with a pharmacy in the data updates the selected patient's pharmacyId in
     * AppData and pops back. The message is toasted in every case.
     */
    public void savePharmacyCallBack(Object caller, Object result) {
        AddPharmacyModel.getInstance().setList((AddPharmacyModel) result);
        String code = AddPharmacyModel.getInstance().response.code + NONE;
        showToast(AddPharmacyModel.getInstance().response.message + NONE);
        if (ServiceUtil.isValidCode(code)) {
            if (AddPharmacyModel.getInstance().response.data != null && AddPharmacyModel.getInstance().response.data.pharmacy != null) {
                AppData.getInstance().getSelectedPatient().pharmacyId = AddPharmacyModel.getInstance().response.data.pharmacy.pharmacyId;
                popupBack();
            }
        }
    }

    /**
     * Adding a favorite only toasts the server message. The list is not reloaded.
     */
    public void addFavoritePharmacyCallBack(Object caller, Object result) {
        AddPharmacyModel.getInstance().setList((AddPharmacyModel) result);
        showToast(AddPharmacyModel.getInstance().response.message + NONE);
    }

    private boolean isValidRv() {
        return mRecyclerView != null;
    }

    @Override
    public void onDestroyView() {
        // Swipe and recycler cleanup run before super tears down the view.
        RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);
        RecyclerViewUtil.clearRv(mRecyclerView);
        super.onDestroyView();
    }

    public void setPharmSelectListener(OnPassDataListener listener) {
        mOnPharmSelectListener = listener;
    }
}
