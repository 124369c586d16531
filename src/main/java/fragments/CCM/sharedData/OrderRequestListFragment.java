/*
 * Shows the order-request items passed to newInstance and, on Continue, posts them together with
 * the caller's params to the share-data service. The list travels through the fragment arguments,
 * while setParams and setDonListener supply the request body and a completion hook. Completion
 * arrives either from the service callback or from a local broadcast for the current patient, and
 * both routes run performDone. The receiver is registered in onCreate and removed in
 * onDestroyView.
 */
package fragments.CCM.sharedData;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.CCM.sharedData.adapters.OrderRequestListAdapter;
import fragments.CCM.sharedData.models.ShDataOrderReqModel;

import interfaces.OnDoneListener;

import java.util.ArrayList;

import listener.RecyclerItemMoveCallback;

import models.GeneralModel;

import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.GsonUtil;
import util.utilities.LocalBroadcastUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.volley.ServiceUtil;

/**
 * Fragment for Order request selected data.
 */
public class OrderRequestListFragment extends BaseFragment {
    private ArrayList<ShDataOrderReqModel> mDataList;
    private RecyclerView mRecyclerView;
    private OrderRequestListAdapter mAdapter;
    private JSONObject mJsonParams;
    private OnDoneListener mDoneListener;


    /**
     * The list goes into the arguments as Serializable under "key", the same key onCreate reads
     * back.
     */
    public static OrderRequestListFragment newInstance(ArrayList<ShDataOrderReqModel> list ) {
        OrderRequestListFragment fragment = new OrderRequestListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("key", list);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Must be called before Continue is tapped, because the click handler writes "details" into
     * this object.
     */
    public void setParams(JSONObject jsonParams){
        this.mJsonParams = jsonParams;
    }

    /**
     * Optional; without it, performDone only closes the fragment and shows the toast.
     */
    public void setDonListener(OnDoneListener listener){
        this.mDoneListener =listener;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (isValidArgs()) {
            this.mDataList = (ArrayList<ShDataOrderReqModel>) getSerialize("key");
        }

        // Register for the particular broadcast based on ACTION string
        LocalBroadcastUtil.getInstance().registerLocalReceiver(getAct(), mDataPreparedReceiver, "SHARE_DATA_PREPARED_ACTION");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_share_data_selected_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        mRecyclerView = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.rv_share_data_selected);
        Util.setListViewEmptyViewText(mAQuery, NONE);
        // The list becomes a JSON array under "details" in the caller's object before posting; a
        // JSONException is only printed, and the request is still sent.
        mAQuery.id(R.id.btnSave).text("Continue").clicked(v -> {
            try {
                mJsonParams.put("details", GsonUtil.getJSONArr(mDataList));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ShDataService service = new ShDataService(getAct());
            // The callback gets this fragment and the method name as a string, so renaming
            // processDataCallback requires changing this string too.
            service.processShareData(mJsonParams, new CallBack(this,"processDataCallback"),GeneralModel.getInstance(),true);
        });
        mAQuery.id(R.id.btnCancel).clicked(v -> popupBack());
        setAdapter();
    }


    @Override
    public void onStart() {
        super.onStart();
        setTitleBarBelowText("Order Request Data");
    }

    private void setAdapter() {
        if (isNotValidAct()) return;
        // The adapter is built once, and later calls only refresh it. After onDestroyView nulls
        // the recycler view, nothing is bound.
        if (mAdapter == null) {
            if (isValidRv()) {
                mRecyclerView.setAdapter(null);
                mAdapter = new OrderRequestListAdapter(getAct(), mDataList);
                // Attaches drag handling through a move callback bound to the adapter.
                ItemTouchHelper.Callback callback = new RecyclerItemMoveCallback(mAdapter);
                ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
                touchHelper.attachToRecyclerView(mRecyclerView);
                mRecyclerView.setAdapter(mAdapter);
                RecyclerViewUtil.setRecyclerSetting(getAct(), mRecyclerView);
                mRecyclerView.setVisibility(View.VISIBLE);
            }
            Util.setListViewEmptyViewText(mAQuery, NONE);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }


    private boolean isValidRv() {
        return mRecyclerView != null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregister the particular broadcast based on ACTION string
        LocalBroadcastUtil.getInstance().unregisterReceiver(getAct(), mDataPreparedReceiver);
        hideTitleBarBelowTv();
        mRecyclerView = null;
    }

    @Override
    public void onCustomBackPress() {
        super.onCustomBackPress();
    }

    public void processDataCallback(Object call,Object data){
        // The response is stored in the shared GeneralModel first, so the failure toast shows this
        // response's message.
        GeneralModel.getInstance().setList((GeneralModel) data);

            if(ServiceUtil.isGeneralCodeValid()){
                performDone();
            }else{
                showToast(GeneralModel.getInstance().response.message);
            }
    }
    /**
     * Shared by the service result and the broadcast receiver; the listener is notified before the
     * fragment pops back.
     */
    private void performDone(){
        if(mDoneListener != null){
            mDoneListener.performDone();
        }
        popupBackDefault();
        showToast("Share Data request submitted successfully");
    }

    /**
     * Finishes the flow only when the action matches ignoring case and the extra
     * "intent_share_data_prepared" equals the current patient pid ignoring case; broadcasts for
     * other patients are ignored.
     */
    private final  BroadcastReceiver mDataPreparedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if (intent != null && intent.getAction() != null){
                if (intent.getAction().equalsIgnoreCase("SHARE_DATA_PREPARED_ACTION")
                        && TextUtils.areTwoStringEqualIgnoreCase(AppData.getInstance().getPatPid(), intent.getStringExtra("intent_share_data_prepared"))){
                    performDone();
                }
            }
        }
    };
}
