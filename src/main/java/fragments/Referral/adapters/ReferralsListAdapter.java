/*
 * Binds a list of referral records to RecyclerView rows. Each row shows labelled reason, date,
 * numbers, provider names, updater and status text, and passes row clicks, long clicks and
 * checkbox toggles to one optional listener. Checked state is kept on each ReferralsObject rather
 * than in the views, so it survives row recycling. That same state is what getSelected and
 * getSelectedIds read and what selectAllItem changes. The checkbox is made visible only for
 * certain direction values given at construction; otherwise it keeps the visibility set by the row
 * layout.
 */
package fragments.Referral.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fragments.CCM.shareData.utils.ShDataUtilNEW;
import fragments.Referral.listeners.OnCustomClickListener;
import fragments.Referral.model.ReferralsObject;
import fragments.encounter.EncounterUtil;
import fragments.encounter.providerNote.EncOpenFormNew;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.AdapterUtil;
import util.utilities.DateTimeUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListItemUtil;

public class ReferralsListAdapter extends RecyclerView.Adapter<ReferralsListAdapter.RowViewHolder> {
    /**
     * Held by reference, not copied, so changes the caller makes to the list or its items show up
     * here after a notify call, and getDataList hands back this same list.
     */
    private final ArrayList<ReferralsObject> dataList;
    private final Context mContext;
    /**
     * Null until setOnItemClickListener is called; every callback checks for null, so rows work
     * without a listener.
     */
    private CustomItemClickListener mItemClickListener;
    /**
     * Read only when a view holder is built, to decide checkbox visibility.
     */
    private final String mDirection;

    public ReferralsListAdapter(Context context,
                                String direction,
                                ArrayList<ReferralsObject> list) {
        this.dataList = list;
        mContext = context;
        mDirection = direction;
    }

    @Override
    public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View rowView = LayoutUtil.getLayoutInflater(mContext).inflate(R.layout.referrals_list_item, parent, false);
        return new RowViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(RowViewHolder itemHolder, final int position) {

        final ReferralsObject mItem = dataList.get(position);

        itemHolder.tvReferralsReason.setText(mItem.reason);
        itemHolder.tvReferralsDate.setText(DateTimeUtil.getDisplayTimeSSAMPM(mItem.refToDate));

        itemHolder.tvReferralsNumber.setText(TextUtils.getDifferentFontText("Referral No: ", mItem.referralNo));
        itemHolder.tvReferralsPANNumber.setText(TextUtils.getDifferentFontText("PAN/Auth No: ", mItem.providerAuthNo));
        itemHolder.tvReferralsReferringProvider.setText(TextUtils.getDifferentFontText("Referring Provider: ", mItem.referringByName));
        itemHolder.tvReferralsReferredTo.setText(TextUtils.getDifferentFontText("Referred To: ", mItem.referringToName));
        itemHolder.tvReferralsEffectiveDate.setText(TextUtils.getDifferentFontText("Last Updated By: ", mItem.updatedByName));
        itemHolder.tv_Referrals_status.setText(TextUtils.getDifferentFontText("Status: ", TextUtils.makeFirstLetterCapital(mItem.refStatusTitle)));

        // The lambdas capture this position's item at bind time and are replaced on every rebind,
        // so a recycled row reports the item it currently shows.
        itemHolder.itemView.setOnClickListener(view -> {
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(mItem);
            }
        });

        // Returning true consumes the long press, so the ordinary click listener does not also
        // fire for it.
        itemHolder.itemView.setOnLongClickListener(view -> {
            if (mItemClickListener != null) {
                mItemClickListener.onItemLongClick(mItem);
            }
            return true;
        });

        // Restores the box from the model first, because a recycled holder may still show the
        // previous item's state.
        itemHolder.chkItem.setChecked(mItem.isChecked);
        itemHolder.chkItem.setOnClickListener(v -> {
            // The model is updated before notifyDataSetChanged so the rebind that follows reads
            // the new state; the listener then receives the item's id, not the item, as its first
            // argument.
            mItem.isChecked = itemHolder.chkItem.isChecked();
            notifyDataSetChanged();
            if (mItemClickListener != null) {
                mItemClickListener.onItemChecked(mItem.id, mItem.isChecked);
            }
        });
    }

    @Override
    public int getItemCount() {
        return AdapterUtil.getItemCount(dataList);
    }

    public void setOnItemClickListener(CustomItemClickListener listItemClickListener) {
        this.mItemClickListener = listItemClickListener;
    }

    /**
     * Builds a new list of the checked items in list order; an empty result means nothing is
     * checked. The items themselves are the same objects held in dataList.
     */
    public ArrayList<ReferralsObject> getSelected() {
        ArrayList<ReferralsObject> list = new ArrayList<>();
        for (ReferralsObject object : dataList) {
            if (object.isChecked) {
                list.add(object);
            }
        }
        return list;
    }

    /**
     * Same filter as getSelected but keeps only ids; for example, three items with only the second
     * checked give a one-element array holding that item's id.
     */
    public String[] getSelectedIds() {
        ArrayList<String> list = new ArrayList<>();
        for (ReferralsObject id : dataList) {
            if (id.isChecked) {
                list.add(id.id);
            }
        }
        return list.toArray(new String[0]);
    }

    public ArrayList<ReferralsObject> getDataList() {
        return dataList;
    }

    /**
     * Sets every item's flag and mirrors each id into the EncOpenFormNew singleton, then redraws
     * once; unlike a single checkbox tap it does not call onItemChecked.
     */
    public void selectAllItem(boolean isChecked) {
        for (ReferralsObject o : dataList) {
            o.isChecked = isChecked;
            EncOpenFormNew.getInstance().setNewId(o.id, isChecked);
        }
        notifyDataSetChanged();
    }


    class RowViewHolder extends RecyclerView.ViewHolder {
        TextView tvReferralsReason;
        TextView tvReferralsDate;
        TextView tv_Referrals_status;
        TextView tvReferralsNumber;
        TextView tvReferralsPANNumber;
        TextView tvReferralsReferringProvider;
        TextView tvReferralsReferredTo;
        TextView tvReferralsEffectiveDate;
        CheckBox chkItem;

        RowViewHolder(View rowView) {
            super(rowView);
            tvReferralsReason = ListItemUtil.getTV(rowView, R.id.tvReferralsReason);
            tvReferralsDate = ListItemUtil.getTV(rowView, R.id.tvReferralsDate);

            tv_Referrals_status = ListItemUtil.getTV(rowView, R.id.tv_Referrals_status);
            tvReferralsNumber = ListItemUtil.getTV(rowView, R.id.tvReferralsNumber);
            tvReferralsPANNumber = ListItemUtil.getTV(rowView, R.id.tvReferralsPANNumber);
            tvReferralsReferringProvider = ListItemUtil.getTV(rowView, R.id.tvReferralsReferringProvider);
            tvReferralsReferredTo = ListItemUtil.getTV(rowView, R.id.tvReferralsReferredTo);
            tvReferralsEffectiveDate = ListItemUtil.getTV(rowView, R.id.tvReferralsEffectiveDate);
            chkItem = ListItemUtil.getCheckBox(rowView, R.id.chk_item);

            // Runs once per holder, so visibility does not change on later binds; mDirection is
            // final, so every holder gets the same result.
            if (EncounterUtil.isAddOrFromPrvNote(mDirection) || ShDataUtilNEW.Companion.isFromShareData(mDirection)) {
                chkItem.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * No-op implementation of OnCustomClickListener, so callers can subclass it and override only
     * the callbacks they need.
     */
    public static class CustomItemClickListener implements OnCustomClickListener {
        @Override
        public void onItemClick(Object item) {
        }

        @Override
        public void onItemLongClick(Object item) {
        }

        @Override
        public void onItemChecked(Object item, boolean isChecked) {
        }
    }

}
