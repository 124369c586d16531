/*
 * Displays a read-only list of share-data details passed in through newInstance. The list is
 * stored in the arguments and read back in onCreate. Once the view exists, it is bound to an
 * IRecyclerView with its floating button hidden. onDestroyView clears the recycler view before the
 * base class tears the view down.
 */
package fragments.CCM.sharedData;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.CCM.sharedData.adapters.ShDataDetailListAdapter;
import fragments.CCM.sharedData.models.ShDataDetailModel;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.irecyclerview.IRecyclerView;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;

/**
 * Fragment for details of selected data.
 */
public class ShDataDetailListFragment extends BaseFragment {
    private ArrayList<ShDataDetailModel> mDataList;

    private IRecyclerView mRecyclerView;
    private ShDataDetailListAdapter mAdapter;


    /**
     * Stores the list as Serializable under "key"; onCreate reads the same key, so the two must
     * match.
     */
    public static ShDataDetailListFragment newInstance(ArrayList<ShDataDetailModel> list) {
        ShDataDetailListFragment fragment = new ShDataDetailListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("key", list);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (isValidArgs()) {
            this.mDataList = (ArrayList<ShDataDetailModel>) getSerialize("key");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_share_data_attached_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        // HIDE_BTN tells the helper to keep the recycler's floating button hidden.
        mRecyclerView = RecyclerViewUtil.getIRecyclerWithFloatBtn(mAQuery, R.id.rv_share_data_attached, FloatBtnEnum.HIDE_BTN);
        RecyclerViewUtil.setRecyclerSetting(getAct(), mRecyclerView);
        Util.setListViewEmptyViewText(mAQuery, NONE);
        setAdapter();
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * The adapter is created only on the first call, and later calls just notify it of changes.
     * Without a recycler view nothing is bound, but the empty-view text is still set to empty.
     */
    private void setAdapter() {
        if (isNotValidAct()) return;
        if (mAdapter == null) {
            if (isValidRv()) {
                mRecyclerView.setAdapter(null);
                mAdapter = new ShDataDetailListAdapter(getAct(), mDataList);
                mRecyclerView.setIAdapter(mAdapter);
                RecyclerViewUtil.setRecyclerSetting(getAct(), mRecyclerView);
                mRecyclerView.setVisibility(View.VISIBLE);
            }
            Util.setListViewEmptyViewText(mAQuery, "");
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }


    private boolean isValidRv() {
        return mRecyclerView != null;
    }

    @Override
    public void onDestroyView() {
        // The recycler view is cleared before the base class handles view destruction.
        RecyclerViewUtil.clearRv(mRecyclerView);
        super.onDestroyView();
    }
}
