/*
 * Binds a list of IncomeData entries to rows showing employer, income, period and effective dates.
 * The adapter keeps the list that the caller passes in, so removals made here change the caller's
 * list as well, and getDataList returns that same list. Removing a row asks for confirmation
 * first. A row tap puts the item in the view's tag and passes the view to an optional click
 * listener.
 */
package fragments.PatientEnrollment.fragments.familyIncome.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.PatientEnrollment.fragments.familyIncome.models.IncomeData;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListItemUtil;

public class PatFamilyRvAdapter extends RecyclerView.Adapter<PatFamilyRvAdapter.RowViewHolder> {
    private FragmentActivity mActivity;
    private LayoutInflater mInflater;
    /**
     * This is the list object given to the constructor; remove and getDataList act on it directly.
     */
    private ArrayList<IncomeData> dataList;
    /**
     * Optional; while it is null, row taps do nothing.
     */
    private View.OnClickListener itemClickListener;

    public void setOnItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    public PatFamilyRvAdapter(FragmentActivity act, ArrayList<IncomeData> list) {
        mActivity = act;
        dataList = list;
        mInflater = LayoutUtil.getLayoutInflater(act);
    }


    @Override
    public RowViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        final View view = mInflater.inflate(R.layout.pat_income_rv_item, parent, false);
        final RowViewHolder holder = new RowViewHolder(view);

        return holder;
    }


    @Override
    public void onBindViewHolder(final RowViewHolder holder, final int position) {
        final IncomeData item = getItem(position);
        if (item != null) {
            // The employer line is hidden when there is no valid employer, so recycled rows don't
            // show stale text.
            if (TextUtils.isTextValid(item.employer)) {
                holder.employerTv.setVisibility(View.VISIBLE);
                holder.employerTv.setText(TextUtils.getDifferentFontText("Employer" + Constants.COLON_SPACE, item.employer));
            } else
                holder.employerTv.setVisibility(View.GONE);
            // Util.getCurrencyFormat formats the income string before it is shown after the
            // bold-style "Income: " label.
            holder.incomeTv.setText(TextUtils.getDifferentFontText("Income" + Constants.COLON_SPACE, Util.getCurrencyFormat(item.income)));
            holder.periodTv.setText(TextUtils.getDifferentFontText("Period" + Constants.COLON_SPACE, item.period));

            // Both dates come in display format from the getters; with a valid end date the text
            // reads "<from> to <to>", and otherwise "<from> to date", where "to date" comes from
            // lowercasing "To Date".
            String displayDate = item.getEffectiveFrom();
            if (TextUtils.isTextValid(item.getEffectiveTo())) {
                displayDate = displayDate + " to " + item.getEffectiveTo();
            } else {
                String toDate = "To Date".toLowerCase();
                displayDate = displayDate + " " + toDate;
            }


            holder.effectiveDateTv.setText(TextUtils.getDifferentFontText("Effective From: ", displayDate));

            holder.removeIv.setOnClickListener((View v) -> {
                // The entry is removed only when the user chooses CONFIRM_YES; the first element
                // equal to the item is removed rather than an element at a position, so a changed
                // position cannot remove the wrong entry, and every row is then rebound.
                DialogUtil.showConformationDialog(mActivity, DialogUtil.CONFIRM, DialogUtil.REMOVE_MSG, which -> {
                    if (which == DialogUtil.CONFIRM_YES) {
                        dataList.remove(item);
                        notifyDataSetChanged();
                    }
                });
            });

            holder.itemView.setOnClickListener(v -> {
                // The tag is set before the listener runs, so the listener can read the tapped
                // IncomeData through v.getTag().
                v.setTag(item);
                if (itemClickListener != null)
                    itemClickListener.onClick(v);
            });

        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public IncomeData getItem(int position) {
        return dataList.get(position);
    }

    public class RowViewHolder extends RecyclerView.ViewHolder {
        TextView employerTv, periodTv, incomeTv, effectiveDateTv;
        ImageView removeIv;

        public RowViewHolder(View v) {
            super(v);
            employerTv = ListItemUtil.getTV(v, R.id.employer_tv);
            periodTv = ListItemUtil.getTV(v, R.id.period_tv);
            incomeTv = ListItemUtil.getTV(v, R.id.income_tv);
            effectiveDateTv = ListItemUtil.getTV(v, R.id.effective_date_tv);
            removeIv = ListItemUtil.getImgV(v, R.id.ivRemove);

        }
    }

    public ArrayList<IncomeData> getDataList() {
        return dataList;
    }

}
