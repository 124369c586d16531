/*
 * Shows health concern records in a RecyclerView, one card per record with its date, author line,
 * health status and one row for each concern with its status. Tapping a card opens
 * AddHealthConcernFragment for that record, so the context passed in must be a FragmentActivity.
 * Each card's checkbox is shown only when EncounterUtil treats the direction as coming from a
 * provider note. The checkbox writes isSelected on the item and reports the change to the optional
 * listener. allItemsChecked, getSelectedIds and updateAllItemsStatus read or set that same flag
 * across the whole list, which the adapter holds by reference from its caller.
 */
package fragments.CCM.HealthConcerns.adapters;

import activities.BaseActivity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.CCM.HealthConcerns.AddHealthConcernFragment;
import fragments.CCM.HealthConcerns.models.ConcernDataModel;
import fragments.CCM.HealthConcerns.models.HealthConcerns;
import fragments.encounter.EncounterUtil;
import fragments.encounter.utils.PNoteSelectAllUtil;

import java.util.ArrayList;

import listener.IRvCheckChangeListener;

import org.evsarix.carecinch.R;

import util.utilities.DateTimeUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;

public class HealthListAdapter extends RecyclerView.Adapter<HealthListAdapter.RowViewHolder> {

    private Context mContext;

    private ArrayList<HealthConcerns> dataList;
    private IRvCheckChangeListener<HealthConcerns> rvCheckChangeListener;
    /**
     * The direction and encounter id are passed unchanged to the fragment opened on tap, and the
     * direction also decides whether the checkbox is visible.
     */
    private String mDirection, mEncId;

    public HealthListAdapter(Context mContext, ArrayList<HealthConcerns> itemList, String direction, String encId) {
        this.dataList = itemList;
        this.mContext = mContext;
        this.mDirection = direction;
        this.mEncId = encId;
    }

    public void setRvCheckChangeListener(IRvCheckChangeListener<HealthConcerns> rvCheckChangeListener) {
        this.rvCheckChangeListener = rvCheckChangeListener;
    }

    @Override
    public HealthListAdapter.RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutUtil.getLayoutInflater(mContext).inflate(R.layout.ccm_health_concern_item, parent, false);
        return new HealthListAdapter.RowViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(HealthListAdapter.RowViewHolder itemHolder, int index) {

        HealthConcerns itemData = dataList.get(index);
        // Converts the stored concern date from yyyy-MM-dd to MM/dd/yyyy for display. getValidText
        // guards the result before it is prefixed with "Date: ".
        String formatedDate = DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", itemData.concernDate);
        itemHolder.dateValTv.setText("Date: " + TextUtils.getValidText(formatedDate));
        itemHolder.dateValTv.setTextColor(ContextCompat.getColor(mContext, com.cocosw.bottomsheet.R.color.cyan_light));
        // The author line is set only when both the creator name and the updated timestamp are
        // present.
        if (TextUtils.isTextValid(itemData.createdByName) && TextUtils.isTextValid(itemData.updatedDate)) {
            itemHolder.dateCreatedTv.setText("by " + itemData.createdByName + " on " + DateTimeUtil.getDisplayDateTimeFAMPM(itemData.updatedDate));
            TextUtils.setTextColor(R.color.grey_400, itemHolder.dateCreatedTv);
        }

        itemHolder.healthValTv.setText(itemData.healthStatus);
        TextUtils.setTextColor(R.color.grey_400, itemHolder.healthValTv);

        if (itemData.isValidConcern()) {
            // Rows from a previous binding are removed first, because a recycled holder still
            // holds the concern views it was given before.
            itemHolder.concernsLl.removeAllViews();
            for (ConcernDataModel.Concern concern : itemData.concerns) {
                // Each concern adds two child views: a two-label row with the concern text on the
                // left and its status on the right over a status background, then a divider line.
                View view = LayoutUtil.getLayoutInflater(mContext).inflate(R.layout.recycler_item_2label_layout, null);
                TextView leftLabelTv = view.findViewById(R.id.leftLabelTV);
                TextView rightLabelTv = view.findViewById(R.id.rightLabelTV);
                leftLabelTv.setText(TextUtils.getValidText(concern.concern));
                rightLabelTv.setText(TextUtils.getValidText(concern.status));
                rightLabelTv.setBackgroundResource(R.drawable.status_bg);
                TextUtils.setTextColor(Color.WHITE, rightLabelTv);
                leftLabelTv.setTextColor(ContextCompat.getColor(mContext, com.cocosw.bottomsheet.R.color.cyan_light));
                itemHolder.concernsLl.addView(view);
                View view1 = LayoutUtil.getLayoutInflater(mContext).inflate(R.layout.custom_h_line, null);
                // The divider is full width, 1 pixel high with weight 1.0, and has 8 pixel margins
                // above and below, since LayoutParams values are in pixels.
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1, 1.0f);
                params1.setMargins(0, 8, 0, 8);
                view1.setLayoutParams(params1);
                itemHolder.concernsLl.addView(view1);
            }
            // The checkbox appears only when the direction comes from a provider note.
            itemHolder.healthCb.setVisibility(EncounterUtil.isFromProviderNote(mDirection) ? View.VISIBLE : View.GONE);
        }

        itemHolder.itemView.setOnClickListener(view -> {
            // The cast requires mContext to be a FragmentActivity. The item is passed to the new
            // fragment along with the same direction and encounter id.
            AddHealthConcernFragment newFragment = AddHealthConcernFragment.newInstance(itemData, mDirection, mEncId);
            BaseActivity.replaceFragmentByTag((FragmentActivity) mContext, newFragment);
        });

        // The tag holds the item so that notifyCheckChange can hand it to the listener.
        itemHolder.itemView.setTag(itemData);
        // The checked state is copied from the model only while the box is shown.
        if (itemHolder.healthCb.getVisibility() == View.VISIBLE)
            itemHolder.healthCb.setChecked(itemData.isSelected);
        // This is a click listener rather than a checked-change listener, so setChecked during
        // binding does not write back into the model or notify the listener.
        itemHolder.healthCb.setOnClickListener(v -> {
            itemData.isSelected = itemHolder.healthCb.isChecked();
            notifyCheckChange(itemHolder, itemData);
        });
    }

    @Override
    public int getItemCount() {
        return this.dataList.size();
    }

    class RowViewHolder extends RecyclerView.ViewHolder {

        TextView dateCreatedTv, dateValTv, healthTitleTv, healthValTv;
        CheckBox healthCb;
        LinearLayout concernsLl;

        RowViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            dateCreatedTv = ListItemUtil.get2LabelTV(itemLayoutView, R.id.layout_date, false);
            dateValTv = ListItemUtil.get2LabelTV(itemLayoutView, R.id.layout_date, true);
            healthTitleTv = ListItemUtil.get2LabelTV(itemLayoutView, R.id.layout_health, false);
            healthValTv = ListItemUtil.get2LabelTV(itemLayoutView, R.id.layout_health, true);
            concernsLl = itemLayoutView.findViewById(R.id.ll_concerns);
            healthCb = itemLayoutView.findViewById(R.id.ch_health_concern);

            healthTitleTv.setText("Health Status");
            healthTitleTv.setTypeface(null, Typeface.BOLD);
        }
    }

    /**
     * Does nothing when no listener is set. Otherwise it passes the tagged item, the checkbox and
     * the new selection state.
     */
    private void notifyCheckChange(HealthListAdapter.RowViewHolder itemHolder, HealthConcerns itemData) {
        if (rvCheckChangeListener != null)
            rvCheckChangeListener.onCheckChangeListener((HealthConcerns) itemHolder.itemView.getTag(), itemHolder.healthCb, itemData.isSelected);
    }

    /**
     * @return true if all items are selected , otherwise false
     */
    public boolean allItemsChecked() {
        // An invalid or empty list skips the loop and counts as all checked, so the method returns
        // true.
        if (ListUtil.isValidList(dataList)) {
            for (HealthConcerns itemData : dataList) {
                if (!itemData.isSelected)
                    return false;
            }
        }
        return true;
    }

    /**
     * Asks PNoteSelectAllUtil for the id values of the items whose isSelected field is true,
     * returned as a single String.
     */
    public String getSelectedIds() {
        return PNoteSelectAllUtil.getListByKeyAndCheck(dataList, "id", "isSelected", true);
    }

    /**
     * @param select
     * @return selected id
     */
    public String updateAllItemsStatus(boolean select) {
        // Sets isSelected on every item to the given value and redraws all rows. It returns the
        // selected ids when selecting and an empty string when clearing.
        ListUtil.checkListByKey(dataList, "isSelected", select);
        notifyDataSetChanged();
        return select ? getSelectedIds() : "";
    }
}
