/*
 * Backs an autocomplete dropdown with a fixed in-memory list and filters it as the user types. The
 * constructor copies the local list into mSuggestions, the one list that getCount, getItem and
 * getView read. The Filter from getFilter replaces mSuggestions with the ranked matches from
 * getFilteredData, then tells the view on the UI thread to redraw. Matching compares each item's
 * toString text without regard to case, which is also the text each row shows.
 */
package util.utilities.autoCompleteTextUtil;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.Logger;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;

@SuppressWarnings("unused")
public class LocalDataAdapter extends BaseAdapter implements Filterable {

    /**
     * Replaced as a whole by the filter instead of edited in place; the constructor and every
     * filter path assign it a list, so it is never null.
     */
    private ArrayList<Object> mSuggestions;//holds the data bound to the list/dropdown
    private final ArrayList<?> mDataList;//this dataList holds our local data
    private final FragmentActivity mContext;//context to access resources

    public LocalDataAdapter(FragmentActivity act, ArrayList<?> dataList) {
        this.mContext = act;
        this.mDataList = dataList;
        // Starts with the full list so the dropdown can show every item before any text is typed.
        setDefaultDataForDropDown();
    }

    private void setDefaultDataForDropDown() {
        Logger.log("setDefaultDataForDropDown");
        this.mSuggestions = new ArrayList<Object>();
        // When the local list fails ListUtil.isValidList, suggestions start empty and getCount
        // returns 0.
        if (ListUtil.isValidList(mDataList)) {//skip this step if the data list is not valid
            this.mSuggestions.addAll(mDataList);
        }
    }

    @Override
    public int getCount() {
        return ListUtil.isValidList(mSuggestions) ? mSuggestions.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the end give null instead of an exception.
        return ListUtil.isValidList(mSuggestions) && position < mSuggestions.size() ? mSuggestions.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart; callers must use getItem.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A row is inflated only when there is no recycled view, and its holder caches the title
        // TextView so recycled rows skip the lookup; with no parent and no recycled view the
        // method returns null.
        if (convertView == null) {
            if (parent != null) {
                convertView = ListItemUtil.getInflatedLayout(mContext, R.layout.dialog_list_item,
                        parent);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.title = ListItemUtil.getTV(convertView, R.id.dialogListItemTitle);
                convertView.setTag(viewHolder);
            }
        }
        if (ListUtil.isValidList(mSuggestions) && position < mSuggestions.size()) {
            Object item = mSuggestions.get(position);
            if (convertView != null) {
                ViewHolder holder = ((ViewHolder) convertView.getTag());
                if (holder != null && item != null) {
                    // The label is the item's toString, the same text the filter matches against.
                    holder.title.setText(item.toString());
                }
            }
        }
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {//Custom dropdown filter
            @Override
            protected FilterResults performFiltering(final CharSequence charSequence) {
                FilterResults filterResults = new FilterResults();

                if (charSequence != null) {
                    try {
                        // The adapter is invalidated on the UI thread before the suggestion list
                        // is emptied and swapped.
                        mContext.runOnUiThread(() -> notifyDataSetInvalidated());
                        mSuggestions.clear();

                        // getFilteredData builds a new list, so the list cleared just above is
                        // dropped, not reused.
                        mSuggestions = getFilteredData(charSequence);

                        if (mSuggestions == null) {
                            mSuggestions = new ArrayList<>();
                        }
                        filterResults.values = mSuggestions;
                        filterResults.count = mSuggestions.size();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                } else {
                    // With no text, the results report the full local list, but mSuggestions is
                    // left as it was.
                    if (ListUtil.isValidList(mDataList)) {
                        filterResults.values = mDataList;
                        filterResults.count = mDataList.size();
                    }
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults Results) {
                mContext.runOnUiThread(() -> {
                    try {
                        // Any result shows the refreshed list; zero results or null invalidate the
                        // adapter instead.
                        if (Results != null && Results.count > 0) {
                            notifyDataSetChanged();
                        } else {
                            notifyDataSetInvalidated();
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                });
            }
        };
    }

    /**
     * This method filters array objects (Provider,Patient etc) using their text value.
     * We will use local {@link LocalDataAdapter#mDataList} list and filter it using input character
     */
    private ArrayList<Object> getFilteredData(CharSequence charSequence) {
        // Example: data Anna, Hannah, Bob and input "AN". Input becomes "an"; "anna" starts with
        // it and goes to index 0, "hannah" only contains it and is appended, and "bob" is skipped,
        // giving Anna, Hannah.
        ArrayList<Object> heroes = new ArrayList<>();
        for (Object item : mDataList) {
            // Lower-cased again on each pass; the loop runs zero times on an empty list, and then
            // the input is never lower-cased.
            charSequence = charSequence.toString().toLowerCase();
            String nameKey = item.toString().toLowerCase();
            if (nameKey.startsWith(charSequence.toString())) {//should be in the list at first step
                // Prefix matches are inserted at the front, so a later prefix match ends up ahead
                // of an earlier one.
                heroes.add(0, item);
            } else if (nameKey.contains(charSequence) || nameKey.equalsIgnoreCase(charSequence.toString())) {
                heroes.add(item);
            }
        }
        final String compareKey = charSequence.toString();
        // Moves items whose text starts with the input ahead of the rest; compareKey is the
        // lower-cased input whenever at least one item was checked.
        heroes.sort((o1, o2) -> {
            if (o1 == null || o2 == null) {
                return 0;
            }
            String firstKey = o1.toString().toLowerCase();
            String secondKey = o2.toString().toLowerCase();
            if (firstKey.startsWith(compareKey)) {
                return -1;
            } else if (firstKey.equalsIgnoreCase(secondKey)) {
                return 0;
            } else {
                return 1;
            }
        });
        return heroes;
    }

    /**
     * Caches the row's title view so getView reads it from the tag instead of searching the layout
     * again.
     */
    private static class ViewHolder {
        public TextView title;
    }
}
