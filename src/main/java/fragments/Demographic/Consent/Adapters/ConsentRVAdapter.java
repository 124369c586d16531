/*
 * Shows consent records as cards in a RecyclerView. Each ItemViewHolder finds and styles the
 * label/value pairs inside the row layouts once, when it is created. onBindViewHolder then fills
 * in the values for one ConsentData, resets the attachment link and shows it again only when the
 * record has a file. Tapping the link opens a document preview, and a long press passes the item
 * to the custom click listener if one is set. The list given to the constructor is kept and read
 * directly, not copied.
 */
package fragments.Demographic.Consent.Adapters;

import static util.utilities.TextUtils.getDateTextNA;
import static util.utilities.TextUtils.getFormatTextNA;
import static util.utilities.TextUtils.isTextValid;
import static util.utilities.TextUtils.setListItemText;
import static util.utilities.listAdapterUtil.ListItemUtil.goneViews;
import static util.utilities.listAdapterUtil.ListItemUtil.showViews;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.Demographic.Consent.listeners.OnPlayAudioAttachment;
import fragments.Demographic.Consent.models.ConsentData;
import fragments.Documents.DocumentsUtil;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.ColorUtil;
import util.utilities.LayoutUtil;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.OnCustomClickListener;

public class ConsentRVAdapter extends RecyclerView.Adapter<ConsentRVAdapter.ItemViewHolder> {

    /**
     * Direction tag passed to DocumentsUtil.invokePreviewDocs so the preview knows it was opened
     * from this consent list.
     */
    private static final String DIRECTION_CONSENT_LIST = "direction_consent_list";
    /**
     * getItem and getItemCount read this list directly, so the adapter shows whatever the caller's
     * list holds.
     */
    private ArrayList<ConsentData> mDataList;
    private FragmentActivity mActivity;
    /**
     * Pixel gap between the attachment icon and its text, applied once in the ViewHolder
     * constructor.
     */
    private int mPadding = 10;
    /**
     * Read at long-press time; while it is null, long presses are not consumed.
     */
    private OnCustomClickListener onCustomClickListener;

    public ConsentRVAdapter(FragmentActivity activity, ArrayList<ConsentData> list) {
        mActivity = activity;
        mDataList = list;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the layout params resolve.
        return new ItemViewHolder(LayoutUtil.getLayoutInflater(mActivity).inflate(R.layout.consent_list_item, viewGroup, false));
    }

    /**
     * There is no bounds check, so a position outside the list throws IndexOutOfBoundsException
     * from ArrayList.
     */
    public ConsentData getItem(int pos) {
        return mDataList.get(pos);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder itemHolder, int i) {
        ConsentData item = getItem(i);
        setListItemText(itemHolder.tvConsentCat, item.category);
        setListItemText(itemHolder.tvType, item.type);
        // Description and status go through getFormatTextNA and the dates through getDateTextNA,
        // while category and type are set as they are.
        setListItemText(itemHolder.tvDescription, getFormatTextNA(item.description));
        setListItemText(itemHolder.tvFromDate, getDateTextNA(item.startDate));
        setListItemText(itemHolder.tvToDate, getDateTextNA(item.endDate));
        setListItemText(itemHolder.tvStatus, getFormatTextNA(item.status));
        // Holders are recycled, so the link is hidden and its drawable and click listener are
        // cleared first; otherwise a row without a file could keep the previous row's link.
        goneViews(itemHolder.tvAttachment);
        ListItemUtil.resetDrawable(itemHolder.tvAttachment);
        itemHolder.tvAttachment.setOnClickListener(null);
        if (isTextValid(item.fileUuid)) {
            ListItemUtil.setLDrawable(itemHolder.tvAttachment, R.drawable.efax_linked_patient_icon);
            itemHolder.tvAttachment.setText("View Attachment");
            showViews(itemHolder.tvAttachment);
            itemHolder.tvAttachment.setOnClickListener(view -> {
                // The lambda captures the item bound here, so the click previews this row's file
                // even after other rows are rebound.
                String fileUUID = item.fileUuid;
                DocumentsUtil.invokePreviewDocs(mActivity, DIRECTION_CONSENT_LIST, "", item.fileType, fileUUID);
            });
        } // end-of-if

        // The listener is set again on every bind so it refers to the current item; returning
        // false lets the system handle the long press when no listener is set.
        itemHolder.itemView.setOnLongClickListener(view -> {
            if (onCustomClickListener != null) {
                onCustomClickListener.onItemClick(item);
                return true;
            }
            return false;
        });
    } // end-of-onBindViewHolder


    @Override
    public int getItemCount() { return mDataList.size(); }


    // Provide a reference to the views for each data item
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvConsentCat;
        TextView tvType;
        TextView tvDescription;
        TextView tvFromDate;
        TextView tvToDate;
        TextView tvStatus;

        TextView tvAttachment;

        /**
         * Each row container holds a leftLabelTV and a rightLabelTV. The title row uses the left
         * view for the category and the right view for the type badge; the other rows use the left
         * view as a bold label and the right view as the value.
         */
        public ItemViewHolder(View itemView) {
            super(itemView);

            LinearLayout llTitle = getLinearLayout(itemView, R.id.titleTV);
            tvConsentCat = getLeftTv(llTitle);
            tvConsentCat.setTypeface(tvConsentCat.getTypeface(), Typeface.BOLD);
            tvConsentCat.setTextColor(ColorUtil.getColor(mActivity, R.color.ColorPrimaryDark));
            tvType = getRightTv(llTitle);
            tvType.setBackgroundResource(R.drawable.bg_cyan_dark_rounded);
            tvType.setTextColor(ColorUtil.getWColor(mActivity));
            tvType.setPadding(15,5,15, 5);

            LinearLayout llDesc = getLinearLayout(itemView, R.id.descTV);
            setLabel(llDesc, "Description");
            tvDescription = getRightTv(llDesc);

            LinearLayout llFrom = getLinearLayout(itemView, R.id.fromTV);
            setLabel(llFrom, "From");
            tvFromDate = getRightTv(llFrom);

            LinearLayout llTo = getLinearLayout(itemView, R.id.toTV);
            setLabel(llTo, "To");
            tvToDate = getRightTv(llTo);

            LinearLayout llStatus = getLinearLayout(itemView, R.id.statusTV);
            setLabel(llStatus, "Status");
            tvStatus = getRightTv(llStatus);

            // The attachment link is looked up on the whole item view, not inside one of the rows.
            tvAttachment = itemView.findViewById(R.id.linkedTextView);
            tvAttachment.setPadding(2,2,2,2);
            tvAttachment.setCompoundDrawablePadding(mPadding);
        }  // end-of-ItemViewHolder

        private void setLabel(LinearLayout parent, String labelStr){
            TextView leftLabelTV=getLeftTv(parent);
            leftLabelTV.setText(labelStr);
            leftLabelTV.setTypeface(leftLabelTV.getTypeface(), Typeface.BOLD);
        }
        private LinearLayout getLinearLayout(View view, int resId) {
            return view.findViewById(resId);
        }
        /**
         * The same child ids repeat in every row, so the lookup must start from the row container
         * and not from itemView.
         */
        private TextView getLeftTv(LinearLayout viewHolder) {
            return viewHolder.findViewById(R.id.leftLabelTV);
        }
        private TextView getRightTv(LinearLayout viewHolder) {
            return viewHolder.findViewById(R.id.rightLabelTV);
        }


    } //end-of-inner class


    /**
     * This can be set after rows are bound, because the long-press lambda reads the field when it
     * fires.
     */
    public void setOnCustomClickListener(OnCustomClickListener listener) {
        onCustomClickListener = listener;
    }

    public void setOnPlayAudioAttachment(OnPlayAudioAttachment listener) {
        mOnPlayAudioAttachment = listener;
    }

    private OnPlayAudioAttachment mOnPlayAudioAttachment;

} // end-of-ConsentRVAdapter class
