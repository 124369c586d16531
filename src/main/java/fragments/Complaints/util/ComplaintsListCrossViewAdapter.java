/*
 * Renders the complaints list and lets each row be deleted or opened. Each title gets its first
 * letter capitalised and is shown in bold when chiefComplaint reads as true. Tapping the cross
 * asks for confirmation; on option 0 the item is removed, the list is redrawn and the
 * DeleteComplaintClickListener is told. Tapping the row opens AddComplaintDetailsFragment for that
 * item and position. The list passed to the constructor is kept by reference, so removals here
 * also change the caller's list.
 */
package fragments.Complaints.util;

import activities.BaseActivity;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.Complaints.AddComplaintDetailsFragment;
import fragments.Complaints.models.ComplaintDetailModel;

import interfaces.DialogOptionCallBack;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;

/**
 * Lists the complaints, each with a cross button to delete it
 */
public class ComplaintsListCrossViewAdapter extends RecyclerView.Adapter<ComplaintsListCrossViewAdapter.ItemHolder>
{
    private FragmentActivity context;
    private ArrayList<ComplaintDetailModel> mListData;
    private DeleteComplaintClickListener mDeleteListener;

    /**
     * Text of the confirmation dialog shown before a row is deleted; it is public so other code
     * can reuse the same wording.
     */
    public static final String DELETE_MESSAGE = "Are you sure you want to delete this Complaint? Any " +
            "information entered in Details section will also be deleted";

    public ComplaintsListCrossViewAdapter(FragmentActivity context, ArrayList<ComplaintDetailModel> tempList,
    DeleteComplaintClickListener deleteClick)
    {
        this.context = context;
        this.mListData = tempList;
        this.mDeleteListener = deleteClick;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        ItemHolder itemHolder = null;
        View view = LayoutUtil.getLayoutInflater(context).inflate(R.layout.complaints_view_list_item, viewGroup, false);

        if (view != null)
        {
            itemHolder = new ItemHolder(view);
            view.setTag(itemHolder);
        }
        return itemHolder;
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, final int position)
    {
        // itemData is captured as final, so both click handlers act on the model bound here even
        // if the holder is later rebound to another row.
        final ComplaintDetailModel itemData = mListData.get(position);

        String complaintTitle = TextUtils.makeFirstLetterCapital(itemData.complaint);
        holder.complaintData = itemData;

        holder.tvTitleItem.setText(TextUtils.getBoolFromStr(itemData.chiefComplaint) ?
                Html.fromHtml("<b>" + complaintTitle + "</b>") : complaintTitle);

        holder.crossBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DialogUtil.showConformationDialog(context, DialogUtil.CONFIRM, DELETE_MESSAGE, new DialogOptionCallBack() {
                    @Override
                    public void passClickedPosition(int position) {

                        // This position is the dialog option index, which shadows the adapter
                        // position; only option 0 deletes.
                        if (position == 0)
                        {
                            // ArrayList.remove(Object) matches by equals, so the item is found by
                            // identity rather than by index and is still found after earlier rows
                            // have been removed. notifyDataSetChanged rebinds every row, so the
                            // positions captured by the click handlers are refreshed.
                            mListData.remove(itemData);
                            notifyDataSetChanged();

                            // The listener is optional; when it is null the row is still removed
                            // locally and nobody is notified.
                            if (mDeleteListener != null)
                                mDeleteListener.onDelete(itemData);
                        }
                    }
                });
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Passes the position captured at bind time, which stays current because each
                // deletion rebinds all rows.
                BaseActivity.replaceFragmentByTag(context, AddComplaintDetailsFragment.newInstance(itemData, position));
            }
        });
    }

    @Override
    public int getItemCount()
    {
        // Reads the shared list directly, so removals made by the caller also show here after the
        // next notify.
        return mListData.size();
    }

    public class ItemHolder extends RecyclerView.ViewHolder
    {
        TextView tvTitleItem;
        ImageView crossBtn;
        ComplaintDetailModel complaintData;

        public ItemHolder(View rowView)
        {
            super(rowView);

            tvTitleItem = (TextView) rowView.findViewById(R.id.billIcdItemTv);
            crossBtn = (ImageView) rowView.findViewById(R.id.btnCross);
        }
    }

    /**
     * Delete clicked complaint
     */
    public interface DeleteComplaintClickListener
    {
        void onDelete(ComplaintDetailModel complaintDetailModel);
    }
}
