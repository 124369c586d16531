/*
 * Lists the status options of one social-history component and opens a form for the status the
 * user taps. newInstance packs the direction, the component's position and its SocialHistory into
 * the arguments, and onCreate reads them back. The statuses themselves are read from the
 * AddSocialHistoryModel singleton's historyArray at that position; the passed SocialHistory
 * supplies only the name used for the title and the form. The adapter is built in onViewCreated
 * and rebuilt on every onResume, so coming back from the form re-reads the statuses from the
 * singleton. Back presses go through a confirmation dialog first.
 */
package fragments.AWV.Histories.SocialHistory;

import activities.BaseActivity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.AWV.Histories.SocialHistory.adapters.SocialComponentViewHolder;
import fragments.AWV.Histories.SocialHistory.model.AddSocialHistoryModel;
import fragments.AWV.Histories.SocialHistory.model.SocialHistory;
import fragments.AWV.services.HistoryService;
import fragments.BaseFragment;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.AdapterUtil;
import util.utilities.AppData;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.Util;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;

public class AddSocialComponentDetailFragment extends BaseFragment {

    /**
     * Argument keys; the direction uses the literal "direction_key" instead of a constant.
     */
    private static final String BUNDLE_HISTORY = "bundle_history";
    private static final String BUNDLE_POSITION = "bundle_position";
    private SocialHistory mSelectedHistory;
    private ComponentStatusAdapter mStatusAdapter;
    private RecyclerView mStatusRecyclerView;
    /**
     * Index into AddSocialHistoryModel's historyArray; stays 0 when the argument is absent, and is
     * forwarded to the form.
     */
    private int mSelectedPosition = 0;

    private String mNavigationDirection;

    private HistoryService mHistoryService;
    public AddSocialComponentDetailFragment() {
    }

    public static AddSocialComponentDetailFragment newInstance(String direction, int pos, SocialHistory history) {
        AddSocialComponentDetailFragment fragment = new AddSocialComponentDetailFragment();
        Bundle args = new Bundle();
        args.putString("direction_key", direction);
        args.putInt(BUNDLE_POSITION, pos);
        args.putSerializable(BUNDLE_HISTORY, history);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mSelectedPatient is inherited from BaseFragment and filled from the AppData singleton.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mHistoryService = new HistoryService(getActivity());
        if (getArguments() != null) {
            if (getArguments().containsKey("direction_key")) {
                mNavigationDirection = getArguments().getString("direction_key");
            }
            if(getArguments().containsKey(BUNDLE_POSITION)){
                mSelectedPosition = getArguments().getInt(BUNDLE_POSITION);
            }
            // Null when the argument is missing; onStart checks for that before using the name.
            mSelectedHistory = (SocialHistory) getArguments().getSerializable(BUNDLE_HISTORY);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onViewCreated runs before onResume in the fragment lifecycle, so mStatusRecyclerView is
        // already set when the adapter is rebuilt here.
        setSocialStatusAdapter();
    }

    @Override
    public void onCustomBackPress() {
        // Only CONFIRM_YES goes on to leave the screen; any other answer keeps the user here.
        DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, DialogUtil.CANCEL_MSG, successAction -> {
            if (successAction == DialogUtil.CONFIRM_YES) {
                // Calls BaseFragment's back handling, not this override, which would open the
                // dialog again.
                AddSocialComponentDetailFragment.super.onCustomBackPress();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The text under the title bar was set in onStart; it is hidden before the view is torn
        // down.
        hideTitleBarBelowButton();
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mSelectedHistory != null) {
            // The component's name is shown under the title bar while this screen is visible.
            setTitleBarBelowText(mSelectedHistory.name);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_social_history, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Keeps this fragment instance across configuration changes, so the argument-derived
        // fields survive a rotation.
        setRetainInstance(true);
        mAQuery = new AQuery(getActivity(), view);
        initUIControls();
    }

    private void initUIControls() {
        mStatusRecyclerView = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
        // The add-social-history layout is shared; its comments field, buttons and header are
        // hidden, leaving only the list.
        mAQuery.id(R.id.edt_overall_comments).gone();
        mAQuery.id(R.id.llButtons).gone();
        mAQuery.id(R.id.social_history_header).gone();

        setSocialStatusAdapter();
    }

    private void setSocialStatusAdapter() {
        // When the singleton has no valid history data, no adapter is set and the list stays as it
        // was.
        if (AddSocialHistoryModel.getInstance().isValidHistoryData()) {
            mStatusAdapter = null;
            // The adapter gets the status list of the component at mSelectedPosition straight from
            // the singleton.
            mStatusAdapter = new ComponentStatusAdapter(getActivity(), AddSocialHistoryModel.getInstance().historyArray.get(mSelectedPosition).status);
            mStatusRecyclerView.setAdapter(mStatusAdapter);
            RecyclerViewUtil.setRecyclerSetting(getActivity(), mStatusRecyclerView);
            // Clears the empty-view text, so an empty status list shows a blank area.
            Util.setListViewEmptyViewText(mAQuery, "");
        }
    }


    /**
     * Non-static inner class, so its click handler can read mNavigationDirection, mSelectedHistory
     * and mSelectedPosition.
     */
    private class ComponentStatusAdapter extends RecyclerView.Adapter<SocialComponentViewHolder> {
        private LayoutInflater mLayoutInflater;
        private ArrayList<SocialHistory.SocialStatus> mStatusList;
        /**
         * True by default; setEnable(false) makes taps do nothing, and notifyDataSetChanged
         * rebinds every row.
         */
        private boolean mEnable = true;
        private Context mContext;

        public ComponentStatusAdapter(Context context, ArrayList<SocialHistory.SocialStatus> list) {
            mContext = context;
            mLayoutInflater = LayoutUtil.getLayoutInflater(context);
            mStatusList = list;
        }

        public void setEnable(boolean enabled) {
            mEnable = enabled;
            notifyDataSetChanged();
        }

        @Override
        public SocialComponentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates with the parent's context rather than the stored mLayoutInflater.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.social_component_list_item, parent, false);
            SocialComponentViewHolder mvh = new SocialComponentViewHolder(v);
            return mvh;
        }

        @Override
        public void onBindViewHolder(SocialComponentViewHolder holder, final int position) {
            final SocialHistory.SocialStatus status = mStatusList.get(position);
            holder.tvTitle.setText(status.title);
            // Both branches set a color, so a recycled row never keeps the highlight of a
            // previously selected status.
            if(status.selected){
                holder.tvTitle.setTextColor(ContextCompat.getColor(mContext, R.color.cyan_light));
            }else{
                holder.tvTitle.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            }
            holder.tvTitle.setOnClickListener(v -> {
                if (mEnable) {
                    // Opens the form with the tapped status, its index, the component name and the
                    // component's position, so the form can locate the same entry in the
                    // singleton.
                    BaseActivity.replaceFragmentByTag(getActivity(), AddSocialFormFragment.newInstance(mNavigationDirection, position, status, mSelectedHistory.name,mSelectedPosition));
                }
            });
        }

        @Override
        public int getItemCount() {
            return AdapterUtil.getItemCount(mStatusList);
        }
    }
}
