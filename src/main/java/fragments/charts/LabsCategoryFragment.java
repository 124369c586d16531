/*
 * Lists lab categories passed in as a serialized ArrayList and forwards taps to a static
 * PassingClickListener. Tapping a row sends the item's clone() with false, while tapping the row's
 * data-points area sends the list item itself with true. Both listener fields are static, so the
 * one set last applies to every instance until it is replaced. The custom back press goes to the
 * static CategorySubMenuBackListener.
 */
package fragments.charts;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.charts.interfaces.PassingClickListener;
import fragments.charts.models.LabCategory;

import interfaces.CategorySubMenuBackListener;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.Util;

/**
 * Shows the list of lab categories
 */
public class LabsCategoryFragment extends BaseFragment {

    /**
     * The list read from the arguments. The adapter and both click handlers index into it by
     * position.
     */
    private ArrayList<LabCategory> mListData;

    private ListView mCatListView;
    /**
     * Static, so it is shared by every instance of this fragment.
     */
    private static PassingClickListener mPassingClickListener;
    private static CategorySubMenuBackListener mCategorySubMenuBackListener;

    public static void setCategorySubMenuBackListener(CategorySubMenuBackListener listener) {
        mCategorySubMenuBackListener = listener;
    }

    /**
     * A simple factory method to get the instance of {@link LabsCategoryFragment}
     */
    public static LabsCategoryFragment getInstance(ArrayList<LabCategory> mCatList) {
        LabsCategoryFragment fragment = new LabsCategoryFragment();
        Bundle args = new Bundle();
        // Stored under "labTrendsPassingKey", the key getPassingData reads back in onCreate.
        args.putSerializable("labTrendsPassingKey", mCatList);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Listener setter mainly for categories list page
     */
    public static void setPassingClickListener(PassingClickListener passingClickListener) {
        mPassingClickListener = passingClickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPassingData();


    }

    private void getPassingData() {
        // The adapter reads this list with no null check, so the fragment must be created through
        // getInstance.
        mListData = (ArrayList<LabCategory>) getArguments().getSerializable("labTrendsPassingKey");

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.fragment_lab_category_list, container, false);
        mAQuery = new AQuery(getActivity(), mRootView);

        mCatListView = Util.getListViewWithEmptyView(mAQuery);
        // The empty view starts with no text until setEmptyListText supplies a message.
        Util.setListViewEmptyViewText(mAQuery, "");

        mCatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                if (mPassingClickListener != null) {
                    mPassingClickListener.passingClick(mListData.get(pos).clone(), false);
                }
            }
        });

        // The adapter reads mListData live and nothing here calls notifyDataSetChanged, so it
        // shows the list as it is when each row is drawn.
        mCatListView.setAdapter(new LabCatListAdapter(getActivity()));
        return mRootView;
    }

    /**
     * Works only after onCreateView has run, because mAQuery is set there.
     */
    public void setEmptyListText(String emptyMessage) {
        // set empty list view message
        Util.setListViewEmptyViewText(mAQuery, emptyMessage);
    }

    @Override
    public void onCustomBackPress() {
        // Does nothing when no back listener has been set.
        if (mCategorySubMenuBackListener != null) {
            mCategorySubMenuBackListener.onSubMenuBackPress();
        }
    }


    /**
     * List adapter class for lab categories
     */
    private class LabCatListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context context;

        public LabCatListAdapter(final Context context) {
            this.context = context;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mListData.size();
        }

        @Override
        public LabCategory getItem(int position) {
            return mListData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final ListViewHolder holder;

            View convertView = view;
            if (convertView == null) {
                holder = new ListViewHolder();

                // Inflated against the parent without attaching, so the row keeps its layout
                // parameters. The holder is kept in the tag so recycled rows skip findViewById.
                convertView = mInflater.inflate(R.layout.labs_category_list_item, parent, false);
                holder.tvCategoryName = (TextView) convertView.findViewById(R.id.tvCategoryName);
                holder.llDataPoints = (LinearLayout) convertView.findViewById(R.id.llDataPoints);

                convertView.setTag(holder);
            } else {
                holder = (ListViewHolder) convertView.getTag();
            }

            final LabCategory mCategory = getItem(position);
            if (mCategory != null) {
                holder.tvCategoryName.setText(mCategory.name);
            }
            // The listener is set again on every bind, so a recycled row reports its current
            // position rather than the one it was created for.
            holder.llDataPoints.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPassingClickListener != null) {
                        mPassingClickListener.passingClick(mListData.get(position), true);
                    }
                }
            });

            return convertView;
        }
    }

    private class ListViewHolder {
        TextView tvCategoryName;
        LinearLayout llDataPoints;
    }
}
