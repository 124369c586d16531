/*
 * Binds a list of IVRModel call records into RecyclerView rows inflated from ivr_item_layout.
 * onCreateViewHolder inflates a row, and ItemViewHolder looks up its label views once per row.
 * onBindViewHolder then fills those views from the model at each position every time a holder is
 * reused. Badge, icons and the visibility of the optional rows are recomputed on each bind,
 * because a holder can carry state from the row it showed before. A tap on a row goes to the
 * listener set through setOnItemClickListener, which receives the bound model.
 */
package fragments.IVR.Adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.IVR.IVRHint;
import fragments.IVR.Model.IVRModel;
import fragments.IVR.Model.IVRTaskListModel;

import java.util.ArrayList;

import models.Patient;

import org.evsarix.carecinch.R;

import util.utilities.ColorUtil;
import util.utilities.TextUtils;
import util.utilities.ViewScaler;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listAdapterUtil.OnCustomClickListener;

public class IvrListAdapter extends RecyclerView.Adapter<IvrListAdapter.ItemViewHolder> {

    /**
     * Set only through setOnItemClickListener; while it is null, row taps do nothing.
     */
    private OnCustomClickListener mItemClickListener;
    private OnCustomClickListener mItemLongClickListener;
    private FragmentActivity mActivity;
    private ViewScaler mViewScaler;
    private int mDirection;
    /**
     * The caller's list is stored as passed, with no copy, so changes to it appear once the
     * adapter is notified.
     */
    private ArrayList<IVRModel> dataList;
    /**
     * Compound drawable padding in pixels, applied by setTextViewPadding when a holder is built;
     * onBindViewHolder later overrides it with 10 for the number label.
     */
    private int padding = 5;

    public IvrListAdapter(FragmentActivity activity, ArrayList<IVRModel> list) {
        mActivity = activity;
        dataList = list;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = ListItemUtil.getInflatedLayout(mActivity, R.layout.ivr_item_layout, parent);
        return new ItemViewHolder(root);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        IVRModel model = dataList.get(position);
        // Shows the patient's name and age when a patient object is attached, otherwise the masked
        // caller number (see IVRModel.getNumberOrPat).
        holder.phoneNumberTv.setText(model.getNumberOrPat());

        holder.callTimeTv.setText(TextUtils.getFormatText(model.timeAgo));
        holder.callTimeTv.setCompoundDrawablesRelativeWithIntrinsicBounds(model.getStatusIcon(), 0, 0, 0);

        // Every branch sets both text and background, so a reused holder keeps nothing from its
        // previous row: the current user's assignment shows an icon with no text, another user's
        // shows their initials, and no assignee shows a question mark.
        if (model.assignUser != null) {
            if (model.isAssignToMe()) {
                holder.profileImgTv.setText("");
                holder.profileImgTv.setBackgroundResource(R.drawable.ic_assign_to_me);
            } else {
                holder.profileImgTv.setText(model.getAssignToTxt());
                holder.profileImgTv.setTextColor(ColorUtil.getColor(mActivity,R.color.ivr_assign));
                holder.profileImgTv.setBackgroundResource(R.drawable.ivr_assign_circle_shape);
            }
        } else {
            holder.profileImgTv.setText("?");
            holder.profileImgTv.setTextColor(Color.WHITE);
            holder.profileImgTv.setBackgroundResource(R.drawable.ivr_text_circle_shape);
        }
        // The icon starts at 0, meaning no drawable. A voicemail without a recording gives the
        // voicemail icon, and a recording without a voicemail gives the play icon. Both present or
        // both missing leaves no icon.
        int icon = 0;
        if (TextUtils.isTextValid(model.voicemailUrl) && !TextUtils.isTextValid(model.callRecordeUrl)) {
            icon = R.drawable.ic_voice_mail;
        }
        if (!TextUtils.isTextValid(model.voicemailUrl) && TextUtils.isTextValid(model.callRecordeUrl)) {
            icon = R.drawable.ic_play_ivr;
        }
        holder.phoneNumberTv.setCompoundDrawablePadding(10);
        holder.phoneNumberTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, icon, 0);

        // Both optional rows are hidden first and shown again only when their data is present;
        // otherwise a reused holder could keep a row from an earlier item.
        ListItemUtil.goneViews(holder.voiceLayout, holder.lastOpenLayout);
        if (ListUtil.isValidList(model.callNotes)) {
            // Only the first note is shown: the date part of its datetime plus the capitalized
            // comment on one line, with the note's author on the right.
            IVRModel.CallNote note = model.callNotes.get(0);
            holder.toVoiceTv.setText(note.getTime() + TextUtils.makeFirstLetterCapital(note.comments));
            holder.toVoiceTv.setMaxLines(1);
            holder.statusTv.setText(note.userName);
            ListItemUtil.showViews(holder.voiceLayout);
        }
        // The department label appears only when this record has a department name and the shared
        // task list meta holds more than one department; with a single department it is omitted.
        if(TextUtils.isTextValid(model.deptName) && IVRTaskListModel.getInstance().getDepCount()>1) {
            TextUtils.setItemLabelText(holder.userLastOpenTv, "Dept: ", model.deptName);
            ListItemUtil.showViews(holder.lastOpenLayout);
        }


        // The listener field is read at click time, so a listener set after binding still applies;
        // the lambda captures the model bound at this position.
        holder.itemView.setOnClickListener(v -> {
            if (mItemClickListener != null)
                mItemClickListener.onItemClick(model);
        });


    }

    /**
     * True only when value passes TextUtils.isValidValues and equals typeToValidate ignoring case;
     * the short-circuit && runs the validity check before equalsIgnoreCase.
     */
    private boolean validateType(String value, String typeToValidate) {
        return TextUtils.isValidValues(value) && value.equalsIgnoreCase(typeToValidate);
    }


    @Override
    public int getItemCount() {

        return dataList.size();
    }

    /**
     * Uses the same indexing as onBindViewHolder; a position outside the list throws from
     * ArrayList.get.
     */
    public IVRModel getItem(int position) {
        return dataList.get(position);
    }

    public void setOnItemClickListener(OnCustomClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }


    protected String getPatientName(Patient patientShort) {
        String patientName = patientShort.getPatientFullName();
        return patientName;
    }


    /**
     * Holds the row's views, looked up once when the row is inflated, so binding only sets values.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView profileImgTv, phoneNumberTv, callTimeTv;
        LinearLayout voiceLayout;
        TextView toVoiceTv, statusTv;

        LinearLayout lastOpenLayout, attachmentLayout;
        TextView userLastOpenTv, attachmentTv;

        ItemViewHolder(View itemView) {
            super(itemView);
            profileImgTv = itemView.findViewById(R.id.tv_profile);

            // All three sub-layouts reuse the leftLabelTV and rightLabelTV ids, so each label is
            // looked up inside its own container; findViewById on itemView would return only the
            // first match.
            RelativeLayout titleLayout = itemView.findViewById(R.id.ivrTitleTV);
            phoneNumberTv = titleLayout.findViewById(R.id.leftLabelTV);
            callTimeTv = titleLayout.findViewById(R.id.rightLabelTV);

            voiceLayout = itemView.findViewById(R.id.ivrAssignToNameTV);
            toVoiceTv = voiceLayout.findViewById(R.id.leftLabelTV);
            statusTv = voiceLayout.findViewById(R.id.rightLabelTV);

            lastOpenLayout = itemView.findViewById(R.id.ivrUserMessageTV);
            userLastOpenTv = lastOpenLayout.findViewById(R.id.leftLabelTV);
            providerTv = lastOpenLayout.findViewById(R.id.rightLabelTV);

            // Padding and black text are set once per holder; onBindViewHolder never changes these
            // labels' text color, so they stay black across reuse.
            setTextViewPadding(phoneNumberTv, providerTv, callTimeTv);
            setTextColor(phoneNumberTv);
        }

        TextView providerTv;


    }

    private void setTextViewPadding(TextView... v) {
        for (TextView tv : v)
            tv.setCompoundDrawablePadding(padding);
    }


    /**
     * The colors come from the zaltero SDK's resources, resolved against the adapter's activity.
     */
    private void setTextColor(TextView... v) {
        for (TextView tv : v)
            tv.setTextColor(ContextCompat.getColor(mActivity, com.zaltero.sdk.R.color.black));
    }

    private void setTextColorRed(TextView v) {
        v.setTextColor(ContextCompat.getColor(mActivity, com.zaltero.sdk.R.color.red));
    }

    /**
     * Maps a status string to a background drawable, ignoring case. Any value other than pending
     * or completed returns 0, meaning no drawable.
     */
    private int getPriorityBg(String priority) {
        int priorityBg = 0;
        if (priority.equalsIgnoreCase(IVRHint.PENDING))
            priorityBg = R.drawable.medium_bg;
        else if (priority.equalsIgnoreCase(IVRHint.COMPLETED))
            priorityBg = R.drawable.dental_bg;
        return priorityBg;
    }
}
