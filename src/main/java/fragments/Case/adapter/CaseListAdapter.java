/*
 * Binds a list of case records into rows of R.layout.case_list_item. Each row shows the reason,
 * case type, rendering and referring providers, formatted open and close dates, and an Open or
 * Closed status badge. The adapter keeps the list it is given and reads it on every bind, so a
 * caller that changes the list must notify the adapter. Click and long-click handlers are set
 * through the two setters and are read when a row is tapped, so they can be set before or after
 * rows are bound; each handler receives the row's case object.
 */
package fragments.Case.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import fragments.Case.model.CaseListModel;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.DateTimeUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.OnCustomClickListener;

public class CaseListAdapter extends RecyclerView.Adapter<CaseListAdapter.RowViewHolder> {

    /**
     * Both listeners may stay null, and taps on a row then do nothing.
     */
    private OnCustomClickListener mItemClickListener;
    private OnCustomClickListener mItemLongClickListener;
    private Context mContext;
    private String EDIT_CASE = "Edit case";
    private String EDIT_CASE_CONFIRMATION_MSG = "Are you sure you want to edit this case?";
    /**
     * Held by reference, not copied; getItemCount and binding read it directly.
     */
    private ArrayList<CaseListModel.CaseObject> dataList;


    public CaseListAdapter(Context mContext, ArrayList<CaseListModel.CaseObject> dataList) {
        this.dataList = dataList;
        this.mContext = mContext;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @NonNull
    @Override
    public RowViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutUtil.getLayoutInflater(mContext).inflate(R.layout.case_list_item, parent, false);
        return new RowViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RowViewHolder itemHolder, int position) {
        CaseListModel.CaseObject data = dataList.get(position);
        itemHolder.tvReason.setText(data.reason);
        itemHolder.tvType.setText(TextUtils.getDifferentFontText("Case Type: ", data.caseTypeTitle));
        itemHolder.tvRendering.setText(TextUtils.getDifferentFontText("Rendering: ", data.renderingProviderName));
        itemHolder.tvReferring.setText(TextUtils.getDifferentFontText("Referring: ", data.referringProviderName));
        // Dates are parsed with the pattern yyyy-MM-dd and shown as MM/dd/yyyy; the result is
        // compared with an empty string below.
        String openDate = DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", data.openDate);
        itemHolder.tvOpenDate.setText("Open Date - " + openDate);
        // Hidden first because rows are recycled: without this, a row that last showed a closed
        // case would keep its close-date line.
        itemHolder.tvCloseDate.setVisibility(View.GONE);
        String closeDate = DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", data.closeDate);
        if (!closeDate.equalsIgnoreCase("")) {
            itemHolder.tvCloseDate.setVisibility(View.VISIBLE);
            itemHolder.tvCloseDate.setText("Close Date - " + closeDate);
        }

        // An empty formatted close date marks the case as open. Any non-empty value marks it
        // closed and switches the badge text, background and text color.
        if (closeDate.equalsIgnoreCase("")) {
            itemHolder.tvCaseStatus.setText("Open");
            itemHolder.tvCaseStatus.setBackgroundResource(R.drawable.case_state_open_bg);
            itemHolder.tvCaseStatus.setTextColor(ContextCompat.getColor(mContext, R.color.cyan_dark));
        } else {
            itemHolder.tvCaseStatus.setText("Closed");
            itemHolder.tvCaseStatus.setBackgroundResource(R.drawable.case_state_closed_bg);
            itemHolder.tvCaseStatus.setTextColor(ContextCompat.getColor(mContext, com.zaltero.sdk.R.color.red));
        }

        // The lambda captures this position's case object, so the listener receives the object
        // bound here; the listener field itself is read at tap time.
        itemHolder.itemView.setOnClickListener(v -> {
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(data);
            }
        });

        // Returning false when no long-click listener is set leaves the long press unconsumed.
        itemHolder.itemView.setOnLongClickListener(v -> {
            if (mItemLongClickListener != null) {
                mItemLongClickListener.onItemClick(data);
                return true;
            }
            return false;
        });
    }

    public void setOnItemClickListener(OnCustomClickListener listItemClickListener) {
        mItemClickListener = listItemClickListener;
    }

    public void setOnItemLongClickListener(OnCustomClickListener listItemLongClickListener) {
        mItemLongClickListener = listItemLongClickListener;
    }

    /**
     * Looks up the seven text views once per inflated row, so binding only sets their content.
     */
    class RowViewHolder extends RecyclerView.ViewHolder {

        TextView tvCaseStatus, tvType, tvOpenDate, tvCloseDate, tvRendering, tvReferring, tvReason;


        RowViewHolder(View itemView) {
            super(itemView);
            tvReason = ListItemUtil.getTV(itemView, R.id.tvCaseReason);
            tvRendering = ListItemUtil.getTV(itemView, R.id.tvCaseRenderProvider);
            tvReferring = ListItemUtil.getTV(itemView, R.id.tvCaseReferringProvider);
            tvType = ListItemUtil.getTV(itemView, R.id.tvCaseType);
            tvOpenDate = ListItemUtil.getTV(itemView, R.id.tvCaseOpenDate);
            tvCloseDate = ListItemUtil.getTV(itemView, R.id.tvCaseCloseDate);
            tvCaseStatus = ListItemUtil.getTV(itemView, R.id.tv_case_status);
        }
    }

}
