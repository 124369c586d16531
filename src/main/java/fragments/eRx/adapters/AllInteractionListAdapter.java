/*
 * Feeds an ExpandableListView with drug interaction alerts. Group titles come from lstGroups, and
 * each title is the key to its child list in lstItemsGroups, whose entries are
 * MedicationInteraction or AllergyInteractions objects. A group header showing the title and child
 * count is drawn only when there is more than one group; a single group gets an empty FrameLayout
 * header. Child rows show a severity badge, a type and a numbered warning. A long press hands the
 * item to the listener set with setInterrLongClkLstner, unless the direction is an Rx-change or
 * add-eRx flow.
 */
package fragments.eRx.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import fragments.Allergies.models.AllergyInteractions;
import fragments.eRx.models.MedicationInteraction;

import interfaces.OnInterrLongClickListener;

import java.util.HashMap;
import java.util.List;

import org.evsarix.carecinch.R;

import util.utilities.Constants;
import util.utilities.ERXUtils;
import util.utilities.TextUtils;

public class AllInteractionListAdapter extends BaseExpandableListAdapter {

    /**
     * ERXUtils tests this direction string to decide whether child rows get a long-press handler.
     */
    private final String mDirection;
    private final Context context;
    private final List<String> lstGroups;
    /**
     * Keyed by group title, so every title in lstGroups needs an entry here; otherwise the map
     * lookups in getChildrenCount and getChild return null.
     */
    private final HashMap<String, List<Object>> lstItemsGroups;
    private OnInterrLongClickListener mInterrLongClkListener;

    public AllInteractionListAdapter(Context context,
                                     List<String> lstGroups, HashMap<String, List<Object>> lstItemsGroups, String direction) {
        this.context = context;
        this.lstGroups = lstGroups;
        this.lstItemsGroups = lstItemsGroups;
        this.mDirection = direction;
    }

    @Override
    public int getGroupCount() {
        return this.lstGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Children are found through the group's title, not its index: position to title, then
        // title to list.
        return this.lstItemsGroups.get(getGroup(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.lstGroups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.lstItemsGroups.get(this.getGroup(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Ids are plain positions that shift when the data changes, so they are not reported as
     * stable.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        // With zero or one group, the header is replaced by a bare FrameLayout, so the children
        // appear without a banner.
        if (getGroupCount() > 1) {
            String headerTitle = (String) getGroup(groupPosition);
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) this.context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.interaction_banner_layout, null);
            }
            // The banner layout's right-side views are hidden in this list.
            convertView.findViewById(R.id.ll_right_views).setVisibility(View.GONE);
            TextView tvTitle = convertView.findViewById(R.id.tv_allert_title);
            TextView tvAlertCount = convertView.findViewById(R.id.tv_allert_count);
            tvTitle.setText(headerTitle);
            // For example, a group with 3 children shows "(3)" beside its title.
            tvAlertCount.setText("(" + getChildrenCount(groupPosition) + ")");
        } else {
            convertView = new FrameLayout(context);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.pending_alert_item, null);
        }
        TextView tvSeverityVal = convertView.findViewById(R.id.tv_severity);
        TextView tvAlertTitle = convertView.findViewById(R.id.tvAlertData);
        TextView tvType = convertView.findViewById(R.id.tv_type);
        Object child = getChild(groupPosition, childPosition);
        if (child instanceof MedicationInteraction) {
            MedicationInteraction mInter = (MedicationInteraction) child;
            if (mInter.severityDescription != null && !mInter.severityDescription.isEmpty()) {
                // The description is split on spaces. The first word becomes the badge text and
                // picks its colour; the second and third words form the type, with colons removed.
                // For "Major Drug Interaction:" the badge reads "Major" and the type reads "Drug
                // Interaction". The description must therefore contain at least three words.
                String[] sevDetails = mInter.severityDescription.split(" ");
                tvSeverityVal.setText(sevDetails[0]);
                tvSeverityVal.setTextColor((Color.WHITE));
                tvSeverityVal.setBackgroundResource(getSeverityBg(sevDetails[0]));
                tvType.setText((sevDetails[1] + " " + sevDetails[2]).replace(Constants.COLON, ""));
            }
            // Long presses are wired only outside the Rx-change and add-eRx flows.
            if(!(ERXUtils.isFromRxChange(mDirection)|| ERXUtils.isFromAddErx(mDirection))) {
                convertView.setOnLongClickListener(v -> {
                    if (mInterrLongClkListener != null) {
                        mInterrLongClkListener.showDialog(mInter, childPosition);
                    }
                    // Returning false leaves the long press unconsumed.
                    return false;
                });
            }
            // Numbering is position + 1, so the first child reads "1. " followed by its warning.
            tvAlertTitle.setText((childPosition + 1) + ". " + TextUtils.getValidText(mInter.warning));
            tvAlertTitle.setTextColor(Color.RED);

        } else if (child instanceof AllergyInteractions) {
            AllergyInteractions mDDI = (AllergyInteractions) child;
            if (mDDI.severityDesc != null && !mDDI.severityDesc.isEmpty()) {
                String[] sevDetails = mDDI.severityDesc.split(" ");
                tvSeverityVal.setText(sevDetails[0]);
                tvSeverityVal.setTextColor((Color.WHITE));
                tvSeverityVal.setBackgroundResource(getSeverityBg(sevDetails[0]));
                // The type is always "Allergy " plus the third word, and the second word is
                // dropped; for "Minor Drug Reaction:" the type reads "Allergy Reaction".
                tvType.setText(("Allergy " + sevDetails[2]).replace(Constants.COLON, ""));

            }
            // When the message is not valid text, the title is left empty with no number.
            tvAlertTitle.setText(TextUtils.isTextValid(mDDI.message) ?
                    (childPosition + 1) + ". " + mDDI.message : "");
            tvAlertTitle.setTextColor(Color.RED);
            if(!(ERXUtils.isFromRxChange(mDirection)|| ERXUtils.isFromAddErx(mDirection))) {
                convertView.setOnLongClickListener(v -> {
                    if (mInterrLongClkListener != null) {
                        mInterrLongClkListener.showDialog(mDDI, childPosition);
                    }
                    return false;
                });
            }
        }
        return convertView;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Maps the first severity word, ignoring case, to a badge drawable. Any other word returns 0,
     * and setBackgroundResource(0) removes the background.
     */
    private int getSeverityBg(String severityDesc) {
        if (severityDesc.equalsIgnoreCase("Major"))
            return R.drawable.high_bg;
        else if (severityDesc.equalsIgnoreCase("Moderate"))
            return R.drawable.medium_bg;
        else if (severityDesc.equalsIgnoreCase("Minor"))
            return R.drawable.low_severity_green_bg;
        return 0;

    }

    /**
     * The lambdas read this field when the press happens, so rows bound before the listener was
     * set still reach it.
     */
    public void setInterrLongClkLstner(OnInterrLongClickListener interrLongClkListener) {
        this.mInterrLongClkListener = interrLongClkListener;
    }
}
