/*
 * Binds overridden interaction records to list rows. Each row shows a title built from severity
 * and the two drug names, plus patient, alert type, reason, overrider and creation date. The
 * ViewHolder finds its views and applies fixed padding and colours once, and onBindViewHolder only
 * fills in text and click handlers. Tapping the row opens a dialog with the interaction
 * description. When comments exist, tapping the reason opens them.
 */
package fragments.INTERACTIONS;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.INTERACTIONS.model.OverriddenInteractionModel;

import java.util.ArrayList;

import models.Patient;

import org.evsarix.carecinch.R;

import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.InteractionUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.ViewScaler;
import util.utilities.listAdapterUtil.ListItemUtil;

public class OverriddenInteractionListAdapter extends RecyclerView.Adapter<OverriddenInteractionListAdapter.ItemViewHolder> {

    private ArrayList<OverriddenInteractionModel> mDataList;
    private FragmentActivity mActivity;
    private ViewScaler mViewScaler;
    /**
     * Pixel padding between a TextView's text and its compound drawable, used for the title and
     * the reason icon.
     */
    private int padding = 10;
    private String mDirection;

    OverriddenInteractionListAdapter(FragmentActivity activity, ArrayList<OverriddenInteractionModel> dataList, ViewScaler viewScale, String direction) {
        mActivity = activity;
        mDataList = dataList;
        mViewScaler = viewScale;
        mDirection = direction;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(ListItemUtil.getInflatedLayout(mActivity, R.layout.overridden_interaction_item_layout, parent));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder itemViewHolder, int position) {
        OverriddenInteractionModel interactionData = getItem(position);
        // The title falls back to the response message, or to an empty string, as getTitleStr
        // explains.
        itemViewHolder.titleTv.setText(getTitleStr(interactionData));

        itemViewHolder.reasonTv.setCompoundDrawablePadding(padding);
        // Reason keys are mapped to display text by InteractionUtil. A missing or blank key shows
        // an empty string.
        itemViewHolder.reasonTv.setText(interactionData != null && TextUtils.isTextValid(interactionData.reason) ? InteractionUtil.getReasonByKey(interactionData.reason) : "");
        // The icon is cleared on every bind because holders are recycled, so a row without
        // comments would otherwise keep the icon of an earlier row.
        itemViewHolder.reasonTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);

        // Only rows with comments get the comment icon and a tap handler that shows the comments
        // in an information dialog.
        if (TextUtils.isValidValues(interactionData.comments)) {
            itemViewHolder.reasonTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_comments_active, 0, 0, 0);
            itemViewHolder.reasonTv.setOnClickListener(v -> DialogUtil.showInformationDialog(mActivity, mActivity.getResources().getString(R.string.comment_title), interactionData.comments, null));
        }

        // Header labels are literal strings set on each bind, not resources.
        itemViewHolder.patNameHeaderTv.setText("Patient");
        itemViewHolder.patNameTv.setText(getValidPatName(interactionData));
        itemViewHolder.typeHeaderTv.setText("Type");
        // The alert type is reformatted by InteractionUtil before display.
        itemViewHolder.typeTv.setText(InteractionUtil.getStrCapsWithDash(interactionData.alertType));
        itemViewHolder.reasonHeaderTv.setText("Reason");
        itemViewHolder.overriddenHeaderTv.setText("Overridden By");
        itemViewHolder.overriddenTv.setText(TextUtils.getValidText(interactionData.overriddenName));
        itemViewHolder.dateTv.setText(DateTimeUtil.getDisplayDateTimeFAMPM(interactionData.created));

        // The dialog reuses the title currently shown in the row and shows the description held in
        // responseDs.
        itemViewHolder.itemView.setOnClickListener(v -> DialogUtil.showInformationDialog(mActivity, itemViewHolder.titleTv.getText().toString(), interactionData.responseDs.interDescrp, null));
    }


    /**
     * Prefers patFullName, falls back to name when patFullName is not valid text, and uses an
     * empty string when data is null, then passes the result through getValidText.
     */
    private String getValidPatName(OverriddenInteractionModel data) {
        return TextUtils.getValidText(data != null ? TextUtils.isTextValid(data.patFullName) ? data.patFullName : data.name : "");
    }

    /**
     * True only when userType is a valid value and equals type ignoring case, for example "Admin"
     * against "admin".
     */
    private boolean validateType(String userType, String type) {
        return TextUtils.isValidValues(userType) && userType.equalsIgnoreCase(type);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Reads straight from the list the fragment passed in, so positions match that list.
     */
    public OverriddenInteractionModel getItem(int position) {
        return mDataList.get(position);
    }

    protected String getPatientName(Patient patient) {
        return patient.getPatientFullName();
    }

    /**
     * Applies the shared padding to each given view.
     */
    private void setTextViewPadding(TextView... textView) {
        for (TextView tv : textView)
            tv.setCompoundDrawablePadding(padding);
    }


    /**
     * Resolves the colour resource against the activity and sets it on each given view.
     */
    private void setTvColor(int color, TextView... textView) {
        for (TextView tv : textView)
            tv.setTextColor(ContextCompat.getColor(mActivity, color));
    }

    /**
     * With a valid severity, the result is the capitalised severity, a space, then drug1Name &
     * drug2Name. For example, severity "major" with drugs A and B gives the capitalised form of
     * "major" followed by " A & B". Without a valid severity it returns responseDs.message, and it
     * returns "" when data or responseDs is null.
     */
    private String getTitleStr(OverriddenInteractionModel data) {
        if (data != null && data.responseDs != null) {
            if (TextUtils.isTextValid(data.severityDescription)) {
                return TextUtils.makeFirstLetterCapitalFull(TextUtils.getValidText(data.severityDescription)) + " " + TextUtils.getValidText(data.responseDs.drug1Name) + " & " + TextUtils.getValidText(data.responseDs.drug2Name);
            } else {
                return data.responseDs.message;
            }
        }
        return "";
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        /**
         * Holds the view lookups so each row's views are searched once when the holder is created,
         * not on every bind.
         */
        TextView titleTv, patNameTv, dateTv, patNameHeaderTv, typeHeaderTv, typeTv,
                reasonHeaderTv, reasonTv, overriddenHeaderTv, overriddenTv;

        ItemViewHolder(View view) {
            super(view);
            try {
                titleTv = view.findViewById(R.id.tv_interaction_tittle);

                // Each labelled row is a container holding a leftLabelTV header and a rightLabelTV
                // value, so lookups go through the container id first.
                patNameHeaderTv = view.findViewById(R.id.tv_pat_name).findViewById(R.id.leftLabelTV);
                patNameTv = view.findViewById(R.id.tv_pat_name).findViewById(R.id.rightLabelTV);

                typeHeaderTv = view.findViewById(R.id.tv_type).findViewById(R.id.leftLabelTV);
                typeTv = view.findViewById(R.id.tv_type).findViewById(R.id.rightLabelTV);

                overriddenHeaderTv = view.findViewById(R.id.tv_overridden_by).findViewById(R.id.leftLabelTV);
                overriddenTv = view.findViewById(R.id.tv_overridden_by).findViewById(R.id.rightLabelTV);

                reasonHeaderTv = view.findViewById(R.id.tv_reason).findViewById(R.id.leftLabelTV);
                reasonTv = view.findViewById(R.id.tv_reason).findViewById(R.id.rightLabelTV);

                dateTv = view.findViewById(R.id.tv_date);

                // Styling is the same for every row, so it is set here once rather than in
                // onBindViewHolder.
                OverriddenInteractionListAdapter.this.setTextViewPadding(titleTv);
                // This colour comes from the bottom sheet library's resource class, not the app's.
                OverriddenInteractionListAdapter.this.setTvColor(com.cocosw.bottomsheet.R.color.cyan_light, titleTv, dateTv);
                OverriddenInteractionListAdapter.this.setTvColor(R.color.grey_500, patNameTv, typeTv, overriddenTv, reasonTv);
            } catch (Exception e) {
                Logger.log(e.getMessage());
            }
        }
    }

}
