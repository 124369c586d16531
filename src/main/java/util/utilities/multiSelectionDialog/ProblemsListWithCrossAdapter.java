/*
 * Shows a list of problem entries, each as a bold associated code followed by its destination
 * text, with a cross button on every row. Pressing the cross opens a confirmation dialog. When the
 * dialog answers 0, the entry is removed from the list the adapter was built with, the list view
 * is refreshed, and the optional listener receives the shortened list. Rows reuse inflated views
 * through a holder kept in the view's tag.
 */
package util.utilities.multiSelectionDialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import fragments.CCM.problems.models.ProblemData;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;

public class ProblemsListWithCrossAdapter extends BaseAdapter {

    private final Context context;
    /**
     * The caller's list itself, not a copy, so removals made here are seen by whoever passed it
     * in.
     */
    private final ArrayList<ProblemData> mListData;
    private final LayoutInflater mInflater;
    /**
     * May be null; a deletion still happens then, and only the callback is skipped.
     */
    private final CrossClickListener mCrossClickedListener;

    public interface CrossClickListener {
        void onDelete(ArrayList<ProblemData> listData);
    }

    public ProblemsListWithCrossAdapter(Context context, ArrayList<ProblemData> listData, CrossClickListener crossClickListener) {
        this.context = context;
        this.mInflater = LayoutUtil.getLayoutInflater(context);
        this.mCrossClickedListener = crossClickListener;
        this.mListData = listData;
    }

    @Override
    public int getCount() {
        return mListData.size();
    }

    @Override
    public ProblemData getItem(int position) {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so after a removal every later row takes a new id.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, ViewGroup parent) {
        View view = convertView;
        // A holder is built once per inflated row and stored as its tag, so a recycled row skips
        // the findViewById lookups.
        ListViewHolder listViewHolder = null;
        if (view == null) {
            listViewHolder = new ListViewHolder();
            view = mInflater.inflate(R.layout.bill_icd_list_item, parent, false);
            listViewHolder.tvBillIcdItem = (TextView) view.findViewById(R.id.billIcdItemTv);
            listViewHolder.crossBtn = (ImageView) view.findViewById(R.id.btnCross);
            view.setTag(listViewHolder);
        } else {
            listViewHolder = (ListViewHolder) view.getTag();
        }
        final ProblemData listItem = getItem(position);
        if (listItem != null) {
            listViewHolder.tvBillIcdItem.setText(TextUtils.fromHtml("<b>" + listItem.icdIdAssociate + " </b>" + listItem.destination));
        }
        // The context must be a FragmentActivity for the dialog cast. The lambda captures this
        // bind's listItem, and every bind sets a new listener, so the cross acts on the entry the
        // row currently shows.
        listViewHolder.crossBtn.setOnClickListener( view1->    DialogUtil.showConformationDialog((FragmentActivity)context, DialogUtil.CONFIRM, "Are you sure you want to remove it?", listItem1 -> {
                    if( listItem1 == 0 ) {
                            // remove(Object) drops the first element equal to the entry, then
                            // notifyDataSetChanged redraws the rows from the shortened list.
                            mListData.remove(listItem);
                            notifyDataSetChanged();
                            if (mCrossClickedListener != null) {
                                // The listener gets the same list object, already without the
                                // removed entry.
                                mCrossClickedListener.onDelete(mListData);
                            }
                    }
                }));
        return view;
    }

    private static class ListViewHolder {
        TextView tvBillIcdItem;
        ImageView crossBtn;
    }

}
