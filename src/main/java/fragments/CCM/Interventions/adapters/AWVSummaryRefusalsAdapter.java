/*
 * Turns a list of refusal records into RecyclerView rows, reusing the lab list item layout and its
 * widget ids. onCreateViewHolder inflates that layout, and RowViewHolder looks up its widgets once
 * per inflated row. onBindViewHolder then fills them from the record at that position: code and
 * description in the title, reason and recorder in the two lab text rows, and the refusal date in
 * the created-by row. The checkbox mirrors the record's checked flag. The activity passed in
 * serves as the context for inflating and for the text colour.
 */
package fragments.CCM.Interventions.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.ColorUtil;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.LayoutUtil;
import util.utilities.RefusalsUtil.models.RefusalDataModel;
import util.utilities.TextUtils;

public class AWVSummaryRefusalsAdapter extends RecyclerView.Adapter<AWVSummaryRefusalsAdapter.RowViewHolder> {
    private FragmentActivity mContext;
    private ArrayList<RefusalDataModel> mDataList;

    public AWVSummaryRefusalsAdapter(FragmentActivity mContext, ArrayList<RefusalDataModel> dataList) {
        mDataList = dataList;
        this.mContext = mContext;
    }

    @Override
    public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewtype) {
        View v;
        v = LayoutUtil.getLayoutInflater(mContext).inflate(R.layout.labslist_item, parent, false);
        return new RowViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RowViewHolder holder, int position) {
        RefusalDataModel model = mDataList.get(position);
        holder.title.setVisibility(View.VISIBLE);
        // The title is only rewritten when the code is valid; with code "A1" and description
        // "Flu", it reads "A1 - Flu".
        if (TextUtils.isValidValues(model.code)) {
            holder.title.setText(model.code + " - " + TextUtils.getValidText(model.description));
            holder.title.setVisibility(View.VISIBLE);
        }
        // Rows are recycled, so the reason line is hidden first and shown again only when this
        // record has a valid reason.
        holder.orderedBy.setVisibility(View.GONE);
        holder.mCreatedByTv.setVisibility(View.GONE);
        if (TextUtils.isValidValues(model.refusalReason)) {
            holder.orderedBy.setVisibility(View.VISIBLE);
            holder.orderedBy.setText(TextUtils.getDifferentFontText("Reason" + Constants.COLON + " ", model.refusalReason));
        }
        // setChecked only mirrors the model; nothing here writes a change back to the record.
        holder.labChecked.setChecked(model.checked);
        if (TextUtils.isValidValues(model.recordedByName)) {
            holder.date.setText(TextUtils.getDifferentFontText("Recorded By" + Constants.COLON + " ", model.recordedByName));
            holder.date.setVisibility(View.VISIBLE);
        }
        holder.viewResultIv.setVisibility(View.GONE);
        holder.mCreatedByTv.setTextColor(ColorUtil.getBColor(mContext));
        holder.mCreatedByTv.setVisibility(View.VISIBLE);
        // The refused date line is made visible on every row without checking recordedDate, so its
        // text is whatever DateTimeUtil.getDisplayDate returns for that value.
        holder.mCreatedByTv.setText(TextUtils.getDifferentFontText("Refused Date" + Constants.COLON + " ", DateTimeUtil.getDisplayDate(model.recordedDate)));

    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }


    /**
     * Caches the lab layout's widgets so findViewById runs once per inflated row; only some of
     * them are touched in onBindViewHolder.
     */
    class RowViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView orderedBy;
        TextView date;
        LinearLayout mParentView;
        ImageView btnInterventions;
        ImageView linkedImgView, viewResultIv;
        TextView mCreatedByTv;
        CheckBox labChecked;

        public RowViewHolder(View row) {
            super(row);
            title = row.findViewById(R.id.lab_title);
            orderedBy = row.findViewById(R.id.lab_orderedBy);
            date = row.findViewById(R.id.tvLabDate);
            mParentView = row.findViewById(R.id.parentLabView);
            btnInterventions = row.findViewById(R.id.btnIntervention);
            linkedImgView = row.findViewById(R.id.linkedImgView);
            mCreatedByTv = row.findViewById(R.id.tv_created_by);
            viewResultIv = row.findViewById(R.id.ivViewResult);
            labChecked = row.findViewById(R.id.check_lab);
        }
    }
}
