/*
 * Shows the app's "Miscellaneous" menu as a RecyclerView holding one fixed "Orphan Labs" entry.
 * onCreateView inflates the layout and builds the list, and setListingAdapter fills the shared
 * model list and attaches a fresh MiscListAdapter. Tapping a row clears the OrphanLabModel
 * singleton and swaps in the orphan-lab listing screen. The adapter reads the fragment's
 * mMiscModelList directly rather than a copy, so populateMiscListing must run before the adapter
 * is created.
 */
package fragments.Miscellaneous;

import activities.BaseActivity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Miscellaneous.orphanlab.OrphanLabModel;
import fragments.Miscellaneous.orphanlab.OrphanLabsListingFragment;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.LayoutUtil;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.listAdapterUtil.OnCustomClickListener;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;

public class MiscListingFragment extends BaseFragment {

    /**
     * This list lives as long as the fragment instance, so it survives view recreation;
     * populateMiscListing clears it before each refill.
     */
    private ArrayList<MiscModel> mMiscModelList = new ArrayList<>();

    private RecyclerView mLabListView;

    private MiscListAdapter miscListAdapter;

    public static MiscListingFragment newInstance() {
        return new MiscListingFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Miscellaneous", null, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_misc_list, container, false);
        mAQuery = new AQuery(getActivity(), view);

        mLabListView = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN);
        RecyclerViewUtil.setRecyclerSetting(getActivity(), mLabListView);

        // The empty-view text is blank because the single entry is added synchronously just after.
        Util.setListViewEmptyViewText(mAQuery, "");
        setListingAdapter();

        return view;
    }

    /**
     * Runs on every onCreateView and rebuilds the adapter from scratch. The click handler ignores
     * which model was tapped, because the only entry leads to the orphan-lab listing.
     */
    private void setListingAdapter() {
        populateMiscListing();

        // Detaching first means the old adapter is dropped before the new one is attached.
        mLabListView.setAdapter(null);
        miscListAdapter = new MiscListAdapter(getActivity(), mMiscModelList);
        mLabListView.setAdapter(miscListAdapter);
        miscListAdapter.setOnItemClickListener(o -> performItemClick());

    }

    /**
     * Without clear(), each return to this screen would append another "Orphan Labs" row. With the
     * clear, the list always holds exactly one entry.
     */
    private void populateMiscListing() {
        mMiscModelList.clear();

        MiscModel miscModel = new MiscModel();
        miscModel.title = "Orphan Labs";
        miscModel.icon = R.drawable.billing_labs;
        mMiscModelList.add(miscModel);

    }

    /**
     * Clearing the singleton first makes the orphan-lab listing start from a new OrphanLabModel
     * rather than data left over from an earlier visit.
     */
    private void performItemClick() {
        OrphanLabModel.getInstance().onClearData();
        BaseActivity.replaceFragmentByTag(getActivity(), OrphanLabsListingFragment.newInstance());
    }

    /**
     * Inner adapter bound to the caller's list; getItemCount reflects that list's current size.
     */
    private class MiscListAdapter extends RecyclerView.Adapter<MiscListAdapter.RowViewHolder> {

        Context context;

        ArrayList<MiscModel> mList;

        private OnCustomClickListener mItemClickListener;

        LayoutInflater mInflater;

        public MiscListAdapter(Context context, ArrayList<MiscModel> list) {
            this.context = context;
            this.mList = list;
            mInflater = LayoutUtil.getLayoutInflater(context);
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        @Override
        public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutUtil.getLayoutInflater(context);
            View view = inflater.inflate(R.layout.misc_list_item, parent, false);
            return new MiscListAdapter.RowViewHolder(view);
        }


        @Override
        public void onBindViewHolder(final RowViewHolder rowHolder, int position) {
            final MiscModel model = mList.get(position);

            rowHolder.title.setText(model.title);
            // The icon resource is drawn to the left of the title; the zeros leave the other three
            // sides empty.
            rowHolder.title.setCompoundDrawablesWithIntrinsicBounds(model.icon, 0, 0, 0);

            // Each bind installs a listener that captures that row's model. If no listener has
            // been set, taps do nothing.
            rowHolder.itemView.setOnClickListener(v -> {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(model);
                }
            });
        }

        /**
         * Ids are simply row positions.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        class RowViewHolder extends RecyclerView.ViewHolder {
            //UI elements
            TextView title;

            RowViewHolder(View rowView) {
                super(rowView);
                title = rowView.findViewById(R.id.miscTitle);
            }
        }

        public void setOnItemClickListener(OnCustomClickListener listItemClickListener) {
            mItemClickListener = listItemClickListener;
        }
    }

}
