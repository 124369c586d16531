/*
 * Shows the pharmacy responses handed to newInstance as rows in a RecyclerView with an empty view.
 * The Prescription Log text is set below the title bar on each start and hidden again when the
 * view is destroyed.
 */
package fragments.eRx;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.eRx.adapters.PharmRespListAdapter;
import fragments.eRx.models.PharmResponseData;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;

/**
 * Prescription log of one medication: the pharmacy responses it already holds, one row each.
 */
public class PharmRespListFragment extends BaseFragment {

    /**
     * Set straight from newInstance rather than through arguments, so a fragment rebuilt by the
     * system through its no-argument constructor has it null.
     */
    private ArrayList<PharmResponseData> mPharmRespList;

    public static PharmRespListFragment newInstance(ArrayList<PharmResponseData> pharmRespList) {
        PharmRespListFragment fragment = new PharmRespListFragment();
        // Holds the caller's list itself.
        fragment.mPharmRespList = pharmRespList;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pharm_resp_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        // The recycler is taken together with its empty view, which is what remains visible when
        // no adapter is set.
        RecyclerView recyclerView = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
        RecyclerViewUtil.setRecyclerSetting(getAct(), recyclerView);
        // MedUtil offers the log only for a medication with responses.
        if (ListUtil.isValidArrayList(mPharmRespList))
            recyclerView.setAdapter(new PharmRespListAdapter(getAct(), mPharmRespList));
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleBarBelowText("Prescription Log");
    }

    @Override
    public void onDestroyView() {
        // Hidden here because onStart sets it.
        hideTitleBarBelowTv();
        super.onDestroyView();
    }
}
