/*
 * Shows practices as section headers, each followed by its locations, in one RecyclerView. Callers
 * append objects in display order: addSectionHeaderItem for a PracticeData header and addItem for
 * a PracticeLocationData row. The header indexes in sectionHeader pick the view type, while
 * onBindViewHolder picks the binding by the object's class. Each row is tagged with its data
 * object, and the single click listener reads that tag to know what was tapped.
 */
package util.utilities.navDrawer;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fragments.HomeUtil;
import fragments.Practices.PracticeUtil;
import fragments.Practices.models.PracticeData;
import fragments.Practices.models.PracticeLocationData;

import java.util.ArrayList;
import java.util.TreeSet;

import org.evsarix.carecinch.R;

import util.utilities.AdapterUtil;
import util.utilities.AppData;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListItemUtil;

public class PracticeSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Mixed list of PracticeData and PracticeLocationData objects in display order.
     */
    private final ArrayList<Object> mData = new ArrayList<>();
    private final TreeSet<Integer> sectionHeader = new TreeSet<Integer>();
    private final Context mContext;
    private View.OnClickListener mOnClickListener;
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;

    PracticeSearchAdapter(Context mContext) {
        this.mContext = mContext;
    }

    void addItem(final Object object) {
        mData.add(object);
        notifyDataSetChanged();
    }

    void addSectionHeaderItem(final Object object) {
        mData.add(object);
        // Records the index of the element just added. For example, a header, two locations and
        // another header give indexes {0, 3}. Every add also refreshes the whole list.
        sectionHeader.add(mData.size() - 1);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case TYPE_ITEM:
                view = LayoutUtil.getLayoutInflater(mContext).inflate(R.layout.practice_location_list_item, parent, false);
                return new ViewHolderItem(view);
            case TYPE_SEPARATOR:
                view = LayoutUtil.getLayoutInflater(mContext).inflate(R.layout.practice_list_item, parent, false);
                return new ViewHolderSeparator(view);
        }
        // Not reached for the two types getItemViewType returns.
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // A header must be added through addSectionHeaderItem. A PracticeData added with addItem
        // gets an item holder, and the ViewHolderSeparator cast in onBindViewHolder does not match
        // it.
        return sectionHeader.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return AdapterUtil.getItemCount(mData);
    }

    /**
     * Returns " *" when this practice's id equals the selected practice's id, marking the current
     * practice. For example, name "north clinic" is passed on as "north clinic *" before
     * capitalizing.
     */
    private String getCntPractice(PracticeData mData) {
        if (AppData.getInstance().getSelectedPractice() != null) {
            if (TextUtils.areTwoStringEqual(AppData.getInstance().getSelectedPractice().id, mData.id)) {
                return " *";
            }
        }
        return "";
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object data = mData.get(position);
        if (data instanceof PracticeData) {
            final PracticeData practiceData = (PracticeData) data;
            final ViewHolderSeparator viewHolderSeparator = (ViewHolderSeparator) holder;

            // When the name fails isValidValues the name view is left as it was, so a recycled
            // holder keeps its earlier text.
            if (TextUtils.isValidValues(practiceData.name))
                viewHolderSeparator.tvPracticeName.setText(
                        TextUtils.makeFirstLetterCapital(practiceData.name + getCntPractice(practiceData)));

            String address = PracticeUtil.getPracticeAddress(practiceData);
            viewHolderSeparator.tvPracticeAddress.setText(address);
            // Header rows get the tag and listener only when a listener is set. Location rows
            // below always get both, with a listener that may be null.
            if (null != mOnClickListener) {
                viewHolderSeparator.itemView.setTag(practiceData);
                viewHolderSeparator.itemView.setOnClickListener(mOnClickListener);
            }
        } else if (data instanceof PracticeLocationData) {
            PracticeLocationData locationData = (PracticeLocationData) data;
            final ViewHolderItem viewHolderItem = (ViewHolderItem) holder;
            if (TextUtils.isValidValues(locationData.name))
                viewHolderItem.tvPracticeName.setText(TextUtils.makeFirstLetterCapital(locationData.name));
            // Clearing the text and forcing visibility resets whatever a recycled holder showed
            // before the labelled address is set.
            viewHolderItem.tvPracticeAddress.setText("");
            viewHolderItem.tvPracticeAddress.setVisibility(View.VISIBLE);
            viewHolderItem.tvPracticeAddress.setText(
                    TextUtils.getDifferentFontText("Address: ", HomeUtil.getLocationAddress(locationData)));

            viewHolderItem.itemView.setTag(locationData);
            viewHolderItem.itemView.setOnClickListener(mOnClickListener);
        }
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    /**
     * Reuses the practice row layout but restyles it as a header: padding and margins are zeroed
     * and the summary header background is applied.
     */
    private static class ViewHolderSeparator extends RecyclerView.ViewHolder {
        TextView tvPracticeName;
        TextView tvPracticeAddress;

        public ViewHolderSeparator(View itemView) {
            super(itemView);
            tvPracticeName = ListItemUtil.getTV(itemView, R.id.tvPracticeName);
            tvPracticeAddress = ListItemUtil.getTV(itemView, R.id.tvPracticeAddress);

            LinearLayout topLayout = ListItemUtil.getLinearLayout(itemView, R.id.practiceListItemTopLayout);
            topLayout.setPadding(0, 0, 0, 0);

            LinearLayout bgLayout = ListItemUtil.getLinearLayout(itemView, R.id.practiceItemLayout);
            bgLayout.setBackgroundResource(R.drawable.summary_header_bg);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bgLayout.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
        }
    }

    private static class ViewHolderItem extends RecyclerView.ViewHolder {
        TextView tvPracticeName;
        TextView tvPracticeAddress;

        ViewHolderItem(View itemView) {
            super(itemView);
            this.tvPracticeName = ListItemUtil.getTV(itemView, R.id.tvPracticeName);
            // Location rows use fixed sizes of 15sp for the name and 13sp for the address.
            // Background resource 0 clears the layout's background.
            this.tvPracticeName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            this.tvPracticeAddress = ListItemUtil.getTV(itemView, R.id.tvPracticeAddress);
            this.tvPracticeAddress.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

            LinearLayout bgLayout = ListItemUtil.getLinearLayout(itemView, R.id.locationItemLayout);
            bgLayout.setBackgroundResource(0);
        }
    }
}
