/*
 * Binds a list of OakMedAppointment rows into a RecyclerView. Each row shows the time and slot,
 * the provider or role with a role-coloured or default icon, and the visit type followed by
 * comments. Three optional OnItemSelectListener callbacks report the row's appointment: one for a
 * tap, one for a long press, and one for the remove icon. Missing visit type titles are filled in
 * from the shared AppointSettingModel visit types while binding, and stored back on the
 * appointment.
 */
package fragments.Calendar.oakmed.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.AWV.Histories.HistoryUtil;
import fragments.Calendar.models.AppointSettingModel;
import fragments.Calendar.oakmed.models.OakMedAppointment;
import fragments.eRx.ImportMedicationFromDictation.interfaces.OnItemSelectListener;
import fragments.encounter.models.EncType;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.ColorUtil;
import util.utilities.Constants;
import util.utilities.DataUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListItemUtil;

public class OakMedAppointAdapter extends RecyclerView.Adapter<OakMedAppointAdapter.RowViewHolder> {
    /**
     * Held by reference, so size and items always reflect the caller's list.
     */
    private final ArrayList<OakMedAppointment> mData;
    private final Context mContext;
    private OnItemSelectListener mOnItemClickListener;
    private OnItemSelectListener mOnItemLongClickListener;
    /**
     * Despite its name, this listener fires on a tap of the remove icon, not on a long press.
     */
    private OnItemSelectListener mOnLongClickListener;

    public OakMedAppointAdapter(FragmentActivity act, ArrayList<OakMedAppointment> data) {
        mData = data;
        mContext = act;
    }

    public void setOnItemClickListener(OnItemSelectListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemSelectListener onItemLongClickListener) {
        this.mOnItemLongClickListener = onItemLongClickListener;
    }

    public void setOnLongClickListener(OnItemSelectListener onItemLongClickListener) {
        this.mOnLongClickListener = onItemLongClickListener;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowItem = LayoutUtil.getLayoutInflater(mContext).inflate(R.layout.oak_med_item_layout_two, parent, false);
        return new RowViewHolder(rowItem);
    }

    @Override
    public void onBindViewHolder(RowViewHolder appointViewHolder, int position) {
        OakMedAppointment appointData = mData.get(position);
        // The title is looked up from the settings by matching the "slug" field to visitType.
        // Writing it back onto the appointment means later binds skip the lookup. If no match is
        // found the title stays empty.
        if (!TextUtils.isTextValid(appointData.visitTypeTitle)) {
            EncType visitObj = (EncType) DataUtil.getObjByKV(AppointSettingModel.getInstance().response.data.visitTypes, "slug", appointData.visitType);
            if (visitObj != null) appointData.visitTypeTitle = visitObj.type;
        }
        // Field names do not match content here: providersTv shows the time and slot, and
        // patientsTv shows the provider name, falling back to the role.
        appointViewHolder.providersTv.setText(appointData.getTimeAndSlot());
        appointViewHolder.patientsTv.setText(TextUtils.isTextValid(appointData.provName) ? appointData.provName : TextUtils.getValidText(appointData.providerRole));
        appointViewHolder.patientsTv.setCompoundDrawablePadding(10);
        ListItemUtil.showViews(appointViewHolder.providersTv);
        // An icon is set only when a provider name exists: the role colour drawable when a colour
        // is given, otherwise the online schedule icon.
        if (TextUtils.isTextValid(appointData.provName)) {
            String roleColor = appointData.getRoleColor();
            if (TextUtils.isTextValid(roleColor)) {
                appointViewHolder.patientsTv.setCompoundDrawablesWithIntrinsicBounds(ColorUtil.getRDrawable(roleColor), null, null, null);
            } else {
                HistoryUtil.setLeftDrawable(appointViewHolder.patientsTv, R.drawable.ic_online_sch);
            }
        }
        // The first part is the visit type title, with a colon only if comments follow. It is
        // empty when there is no title. For title "Follow-up" and comments "BP" this renders
        // "Follow-up" plus the colon, then "BP" in the second font.
        appointViewHolder.patientInfoTV.setText(TextUtils.getDiffFontNoNA(!TextUtils.isTextValid(appointData.visitTypeTitle) ? "" : TextUtils.getValidText(appointData.visitTypeTitle) + (TextUtils.isTextValid(appointData.comments) ? Constants.COLON : ""), TextUtils.getValidText(appointData.comments)));
        ListItemUtil.showViews(appointViewHolder.removeImhView);
        // Listeners are reattached on every bind, capturing the current item, so a recycled holder
        // reports the right appointment.
        appointViewHolder.removeImhView.setOnClickListener(v -> {
            if (mOnLongClickListener != null) {
                mOnLongClickListener.onItemSelected(appointData);
            }
        });
        setListener(appointViewHolder, appointData);
    }

    private void setListener(RowViewHolder holder, OakMedAppointment dto) {
        holder.itemView.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemSelected(dto);
            }
        });
        // Returning true consumes the long press even when no listener is set, so it never falls
        // through to a normal click.
        holder.itemView.setOnLongClickListener(v -> {
            if (mOnItemLongClickListener != null) {
                mOnItemLongClickListener.onItemSelected(dto);
            }
            return true;
        });
    }

    public static class RowViewHolder extends RecyclerView.ViewHolder {
        public View rowItemView;
        public ImageView removeImhView;
        public TextView patientsTv;
        public TextView patientInfoTV;
        public TextView providersTv;
        public TextView statusTv;
        public TextView commentsTv;
        public TextView durationTV;

        /**
         * Looks up every row view once per holder. The status text gets its appearance set here
         * rather than per bind.
         */
        RowViewHolder(View rowItem) {
            super(rowItem);
            rowItemView = rowItem;
            this.patientsTv = ListItemUtil.getTV(rowItem, R.id.patientTextView);
            this.patientInfoTV = ListItemUtil.getTV(rowItem, R.id.patientInfoTextView);
            this.providersTv = ListItemUtil.getTV(rowItem, R.id.oak_med_provider_tv);
            this.statusTv = ListItemUtil.getTV(rowItem, R.id.appointment_type);
            this.commentsTv = ListItemUtil.getTV(rowItem, R.id.oak_med_comments_tv);
            this.durationTV = rowItem.findViewById(R.id.durationTextView);
            this.removeImhView = rowItem.findViewById(R.id.removeImgV);
            ListItemUtil.setAppearanceS(statusTv);
        }
    }
}
