/*
 * Shows a sticky-header grid whose sections each hold provider or location rows, and each row
 * expands into its own nested list of appointments. Header and item counts, titles and rows are
 * read live from the caller's section list on every bind. populateOakMedItem builds a fresh inner
 * appointment adapter per row and reads the row's open or closed state from the SchSearchModel
 * singleton. setDropDownList writes that state back on tap, so expansion survives view recycling.
 * Click listeners are stored through setters and looked up only when a click happens, so they may
 * be set before or after binding.
 */
package fragments.Calendar.oakmed.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.AWV.Histories.HistoryUtil;
import fragments.Calendar.AppointmentUtil;
import fragments.Calendar.oakmed.models.OakMedAppointment;
import fragments.Calendar.oakmed.models.OakMedProvider;
import fragments.Calendar.oakmed.models.OakMedRecycleSection;
import fragments.Calendar.oakmed.models.SchSearchModel;
import fragments.DirectMessaging.Utils.DMessageUtil;
import fragments.DirectMessaging.Utils.SendMsgEnum;
import fragments.eRx.ImportMedicationFromDictation.interfaces.OnItemSelectListener;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.ColorUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.stickeyHeader.StickyHeaderGridAdapter;

public class OakMedListAdapter extends StickyHeaderGridAdapter {
    /**
     * Held by reference, not copied, so section and row counts always reflect the caller's list at
     * the moment the grid asks.
     */
    private final ArrayList<OakMedRecycleSection> mData;
    private final FragmentActivity mActivity;
    /**
     * When true, headers get a location icon and each row is treated as a provider; when false,
     * headers get a person icon, rows are treated as locations, and the provider and location
     * fields copied into appointments swap roles.
     */
    private final boolean mIsLocWise;
    /**
     * Each listener field may stay null; every handler checks for null at click time, so an unset
     * listener makes the click do nothing.
     */
    private OnItemSelectListener mAddNoteListener;
    private static final String ADD_NOTE_HERE = "Please add note here";
    /**
     * Fired from a plain tap on an appointment row in setListener, receiving that row's
     * OakMedAppointment.
     */
    private OnItemSelectListener mOnItemLongClickListener;
    /**
     * Fired by a long press on a provider or location row, receiving the OakMedProvider.
     */
    private OnItemSelectListener mOnLongClickListener;

    public OakMedListAdapter(FragmentActivity activity, ArrayList<OakMedRecycleSection> data,
                             boolean isLocWise) {
        mData = data;
        mActivity = activity;
        mIsLocWise = isLocWise;
    }

    /**
     * Returns "" instead of throwing when the list is invalid or section is past its end, so
     * header binding can call it without its own check.
     */
    public String getGroup(int section) {
        return ListUtil.isValidList(mData) && section < mData.size() ? mData.get(section).groupTitle : "";
    }

    public void setNoteAddListener(OnItemSelectListener listener) {
        mAddNoteListener = listener;
    }

    public void setOnItemLongClickListener(OnItemSelectListener listener) {
        mOnItemLongClickListener = listener;
    }

    public void setOnLongClickListener(OnItemSelectListener listener) {
        mOnLongClickListener = listener;
    }

    @Override
    public int getSectionCount() {
        return mData.size();
    }

    @Override
    public int getSectionItemCount(int section) {
        // Rows per section come from childItemData; each row is one provider or location, not one
        // appointment, since appointments live in the row's nested list.
        return ListUtil.getListCount(mData.get(section).childItemData);
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        // headerType is ignored: every header uses the same group layout.
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.oak_med_group_item, parent, false);
        return new SectionHolder(view);
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        // itemType is ignored, so every row is a ChildProViewHolder for the expandable provider or
        // location layout.
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.oak_med_loc_layout, parent, false);
        return new ChildProViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder holder, int section) {
        SectionHolder viewHolder = (SectionHolder) holder;
        if (ListUtil.isValidList(mData) && section < mData.size()) {
            final String title = getGroup(section);
            // The header view carries its section object as a tag, so code holding only the view
            // can get the section back through getTag.
            holder.itemView.setTag(mData.get(section));
            viewHolder.tvSectionTitle.setText(title);
            // Only the left drawable is set; the zeros clear the top, right and bottom drawables.
            viewHolder.tvSectionTitle.setCompoundDrawablesWithIntrinsicBounds(
                    mIsLocWise ? R.drawable.ic_location_on : R.drawable.ic_person,
                    0, 0, 0);
        }
    }

    /**
     * Binds one row: count badge, name, toggle clicks, a new nested appointment adapter, then the
     * stored open state applied through setDefault. Because a new adapter is built on every bind,
     * the nested list always matches the current childItem.appointments.
     */
    private void populateOakMedItem(final ChildProViewHolder childHolder,
                                    final OakMedProvider childItem) {
        // appointment count
        TextUtils.setListItemText(childHolder.countTv, Util.get2Digit(childItem.count) + "");
        childHolder.countTv.setBackground(ColorUtil.getDrawableRdLeft(childItem.roleColor));
        // group name
        TextUtils.setListItemText(childHolder.nameTv, childItem.name);
        // The arrow and the whole top row both toggle the same row, so either tap goes through
        // setDropDownList.
        childHolder.rightImgV.setOnClickListener(v -> setDropDownList(childHolder, childItem));
        // click top row
        childHolder.itemView.setOnClickListener(v -> setDropDownList(childHolder, childItem));
        // child appointments
        RecyclerViewAdapter recyclerViewAdapter = new RecyclerViewAdapter<OakMedAppointment>
                (childItem.appointments) {
            @Override
            public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
                View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                        .scheduler_item_layout,
                        parent, false);
                return new OakMedChildViewHolder(rowView);
            }

            @Override
            public void onBindData(RecyclerView.ViewHolder m, OakMedAppointment data) {
                final OakMedChildViewHolder holder = (OakMedChildViewHolder) m;
                holder.patientsTv.setText(TextUtils.getValidText(data.patFullName) + " " +
                        AppointmentUtil.getPatAge(data));
                holder.patientsTv.setTextColor(ColorUtil.getColor(mActivity,
                        com.cocosw.bottomsheet.R.color.cyan_light));
                TextUtils.setItemLabelText(holder.patAdmissionType, "Admission Type: ",
                        data.getPatAdmissionType());
                TextUtils.setItemLabelText(holder.patAdmissionLocType, "Patient Type: ",
                        data.getPatAdmissionLocType());

                TextUtils.setItemLabelText(holder.patAdmissionLocType, "Patient Type: ",
                        data.getPatAdmissionLocType());
                TextUtils.setItemLabelText(holder.patPan, "PAN: ", data.getPan());

                // start time & duration
                final String strDuration = DateTimeUtil.getFormattedTime("HH:mm:ss",
                        "h:mm a", data.startTime.split(" ")[1]);
                TextUtils.setListItemText(holder.durationTV, strDuration + " (" + data.duration + " Mins)");

                // status color
                TextUtils.setListItemText(holder.statusTv, data.status);
                String statusColor = data.statusTextColor;
                // Black or near-white status text is replaced by grey #707070; equals is
                // case-sensitive, so a value such as "#FBFBFB" passes through unchanged.
                if ("#000000".equals(statusColor) || "#fbfbfb".equals(statusColor)) {
                    statusColor = "#707070";
                }
                holder.statusTv.setTextColor(ColorUtil.parseColor(statusColor));
                holder.statusTv.setPadding(15, 5, 15, 5);
                holder.statusTv.setBackground(ColorUtil.getStatusDrawable(data.statusColor));
                // items
                TextUtils.setListItemText(holder.alertTv, "Patient Alerts");
                TextUtils.setListItemText(holder.notesTv, "Notes");
                holder.visitTypeTv.setText(data.getVisitType());
                holder.visitTypeTv.setBackground(ColorUtil.getVTypeDrawable(data.encTypeColor));
                holder.visitTypeTv.setPadding(15, 5, 15, 5);
                holder.visitTypeTv.setTextColor(ColorUtil.parseColor(data.encTypeTxtColor));

                HistoryUtil.setLeftDrawable(holder.alertTv, data.isValidAlert() ?
                        R.drawable.ic_sch_pat_alerts : R.drawable.ic_sch_pat_alerts_d);
                // Recycled holders keep old listeners, so clearing first stops a row without
                // alerts from opening the previous row's alert text.
                holder.alertTv.setOnClickListener(null);
                if (data.isValidAlert()) {
                    holder.alertTv.setOnClickListener(v -> DialogUtil.
                            showInfoHtmlDialog(mActivity, "Patient Alerts", data.patNotes, null));
                }

                holder.notesTv.setOnClickListener(null);
                // The appointment is stored into holder.itemData only when tapped, so the notes
                // listener receives the holder with the appointment it was bound to.
                holder.notesTv.setOnClickListener(v -> {
                    if (mAddNoteListener != null) {
                        holder.itemData = data;
                        mAddNoteListener.onItemSelected(holder);
                    }
                });

                HistoryUtil.setLeftDrawable(holder.notesTv, data.isValidNotes() ?
                        R.drawable.ic_sch_view_notes : R.drawable.ic_sch_view_notes_d);
                TextUtils.setItemLabelText(holder.commentsTv, "Comments: ", data.comments);

                // Mutates the shared appointment model so that the tap, notes and chat handlers
                // receive provider and location details. In location-wise mode the row is a
                // provider and its id, name and locationName are copied directly; otherwise the
                // row's providerId is used, its locationName goes to provName and its name goes to
                // locName.
                if (mIsLocWise) {
                    data.providerId = childItem.id;
                    data.provName = childItem.name;
                    data.locName = childItem.locationName;
                } else {
                    // loc item
                    data.providerId = childItem.providerId;
                    data.provName = childItem.locationName;
                    data.locName = childItem.name;
                }

                // Other actions in single click
                setListener(holder, data);

                // Room name
                ListItemUtil.invisibleViews(holder.roomTv);
                if (TextUtils.isTextValid(data.roomName)) {
                    TextUtils.setListItemText(holder.roomTv, AppointmentUtil.RM_NUM + data.roomName);
                    holder.roomTv.setBackgroundResource(R.drawable.bill_signed_bg);
                    ListItemUtil.showViews(holder.roomTv);
                }
                holder.roomTv.setTextColor(ColorUtil.getBColor(holder.roomTv.getContext()));
                // cancel reason
                String cancelReason = data.getCancelReason();
                // getCancelReason must not return null, because isEmpty is called on it directly;
                // the click listener is attached even while the icon is hidden.
                holder.cancelStatusImgV.setVisibility(cancelReason.isEmpty() ? View.GONE : View.VISIBLE);
                holder.cancelStatusImgV.setOnClickListener(v -> DialogUtil.showInfoHtmlDialog(mActivity,
                        "Cancel Reason", cancelReason, null));
                // chat btn
                holder.iMessageImg.setOnClickListener(v ->
                        DMessageUtil.invokeSendMsgFAppointment(mActivity, data, SendMsgEnum.REPLY,
                                "direction_internal_messages"));
            }
        };
        // Recycler settings are applied before the adapter is attached, on every bind of the row.
        RecyclerViewUtil.setRecyclerSetting(mActivity, childHolder.recyclerView);
        childHolder.recyclerView.setAdapter(recyclerViewAdapter);
        // close/open
        childItem.isSectionOpen = SchSearchModel.getInstance().isOpen(childItem.getSectionId(mIsLocWise));
        setDefault(childHolder, childItem);
    }

    @Override
    public void onBindItemViewHolder(ItemViewHolder holder, int section, int position) {
        ChildProViewHolder childHolder = (ChildProViewHolder) holder;
        // When any index is out of range nothing is bound, and the holder keeps whatever content
        // and listeners it had before.
        if (ListUtil.isValidList(mData) && section < mData.size() &&
                ListUtil.isValidList(mData.get(section).childItemData) &&
                position < mData.get(section).childItemData.size()) {
            OakMedProvider childItem = mData.get(section).childItemData.get(position);
            populateOakMedItem(childHolder, childItem);
            // OnLongClick listener
            holder.itemView.setOnLongClickListener(v -> {
                if (mOnLongClickListener != null) {
                    mOnLongClickListener.onItemSelected(childItem);
                }
                return true;
            });
        }
    }

    /**
     * Despite the listener's name, this is a single-tap handler for the appointment row.
     */
    private void setListener(final OakMedChildViewHolder holder, final OakMedAppointment dto) {
        holder.itemView.setOnClickListener(v -> {
            if (mOnItemLongClickListener != null) {
                mOnItemLongClickListener.onItemSelected(dto);
            }
        });
    }

    /**
     * Draws the row purely from childItem.isSectionOpen: open means visible nested list, down
     * arrow, white name text and roleColor background; closed means hidden list, right arrow,
     * summary-colour text and card background.
     */
    private void setDefault(ChildProViewHolder childHolder, OakMedProvider childItem) {
        childHolder.mRvTopLayout.setVisibility(childItem.isSectionOpen ? View.VISIBLE : View.GONE);
        childHolder.rightImgV.setImageResource(childItem.isSectionOpen ? R.drawable.ic_down_arrow :
                R.drawable.ic_right_arrow);
        childHolder.nameTv.setTextColor(childItem.isSectionOpen ? ColorUtil.getWColor(mActivity) :
                ColorUtil.getColor(mActivity, R.color.summary_text_color));
        childHolder.mTopLayout.setBackground(childItem.isSectionOpen ? ColorUtil.getDrawable(childItem.roleColor)
                : ColorUtil.getDrawable(mActivity, R.drawable.bg_lab_card));
    }

    /**
     * Flips the model flag and stores it in SchSearchModel, but toggles the visuals from the
     * nested list's current visibility. Both stay in step because setDefault last drew the view
     * from the model. Example: a closed row becomes true in the model; its list was GONE, so
     * isOPen is false and the list turns VISIBLE with a down arrow and white text.
     */
    private void setDropDownList(ChildProViewHolder childHolder, OakMedProvider childItem) {
        // Change data
        childItem.isSectionOpen = !childItem.isSectionOpen;
        SchSearchModel.getInstance().setOpenData(childItem.getSectionId(mIsLocWise), childItem.isSectionOpen);

        // toggle the view from its current visibility
        boolean isOPen = childHolder.mRvTopLayout.getVisibility() == View.VISIBLE;
        childHolder.mRvTopLayout.setVisibility(isOPen ? View.GONE : View.VISIBLE);
        childHolder.rightImgV.setImageResource(isOPen ? R.drawable.ic_right_arrow :
                R.drawable.ic_down_arrow);
        childHolder.nameTv.setTextColor(isOPen ? ColorUtil.getColor(mActivity, R.color.summary_text_color) :
                ColorUtil.getWColor(mActivity));
        childHolder.mTopLayout.setBackground(isOPen ? ColorUtil.getDrawable(mActivity, R.drawable.bg_lab_card) :
                ColorUtil.getDrawable(childItem.roleColor));
    }

    /**
     * Delegates unchanged to the base adapter.
     */
    @Override
    public int getSectionHeaderPosition(int section) {
        return super.getSectionHeaderPosition(section);
    }

    @Override
    public int getAdapterPositionSection(int adapterPosition) {
        return super.getAdapterPositionSection(adapterPosition);
    }

    /**
     * Every section header stays pinned while its section scrolls.
     */
    @Override
    public boolean isSectionHeaderSticky(int position) {
        return true;
    }

    /**
     * Holds only the title view; the drawable is chosen per bind in onBindHeaderViewHolder.
     */
    public static class SectionHolder extends HeaderViewHolder {
        private final TextView tvSectionTitle;

        SectionHolder(View view) {
            super(view);
            tvSectionTitle = view.findViewById(R.id.tvTitle);
        }
    }

    /**
     * One expandable provider or location row: badge, name, arrow, the collapsible container
     * mRvTopLayout and the nested appointment RecyclerView.
     */
    private static class ChildProViewHolder extends ItemViewHolder {
        public TextView countTv, nameTv;
        public ImageView rightImgV;
        public RecyclerView recyclerView;
        public RelativeLayout mRvTopLayout;
        public LinearLayout mTopLayout;

        ChildProViewHolder(View rowView) {
            super(rowView);
            this.countTv = ListItemUtil.getTV(rowView, R.id.appoint_count);
            this.nameTv = ListItemUtil.getTV(rowView, R.id.appoint_pro_name);
            this.rightImgV = ListItemUtil.getImgV(rowView, R.id.right_arrow);
            this.recyclerView = rowView.findViewById(R.id.customRecyclerView);
            this.mRvTopLayout = rowView.findViewById(R.id.customListTopLayout);
            this.mTopLayout = rowView.findViewById(R.id.loc_top_layout);
            // Padding and white background are set once at creation, not per bind, so they apply
            // to every reuse of this holder.
            recyclerView.setPadding(10, 3, 10, 3);
            recyclerView.setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * itemData stays null until the notes action is tapped; other handlers receive the appointment
     * directly.
     */
    public static class OakMedChildViewHolder extends ItemViewHolder {
        public View rowItemView;
        public TextView patientsTv, providersTv,
                patAdmissionType, patAdmissionLocType, patPan,
                statusTv, alertTv, notesTv, commentsTv, roomTv,
                durationTV, visitTypeTv;
        public ImageView removeImhView, cancelStatusImgV, iMessageImg;
        public OakMedAppointment itemData;

        OakMedChildViewHolder(View rowView) {
            super(rowView);
            this.rowItemView = rowView;
            this.patientsTv = ListItemUtil.getTV(rowView, R.id.patientTextView);
            this.patAdmissionType = ListItemUtil.getTV(rowView, R.id.pat_admission_type);
            this.patAdmissionLocType = ListItemUtil.getTV(rowView, R.id.pat_admission_loc_type);
            this.patPan = ListItemUtil.getTV(rowView, R.id.pat_pan_tv);
            ListItemUtil.setTTextSize(patientsTv);

            this.providersTv = ListItemUtil.getTV(rowView, R.id.oak_med_provider_tv);
            this.statusTv = ListItemUtil.getTV(rowView, R.id.appointment_type);
            this.alertTv = ListItemUtil.getTV(rowView, R.id.oak_med_alert_tv);
            this.notesTv = ListItemUtil.getTV(rowView, R.id.oak_med_notes_tv);
            this.roomTv = ListItemUtil.getTV(rowView, R.id.oak_med_room_tv);
            this.commentsTv = ListItemUtil.getTV(rowView, R.id.oak_med_comments_tv);
            // visibility
            rowView.findViewById(R.id.appoint_alert_view).setVisibility(View.VISIBLE);
            this.durationTV = rowView.findViewById(R.id.durationTextView);
            this.visitTypeTv = rowView.findViewById(R.id.visitTypeTextView);
            this.removeImhView = rowView.findViewById(R.id.removeImgV);
            this.cancelStatusImgV = rowView.findViewById(R.id.cancel_status_img_view);
            this.iMessageImg = rowView.findViewById(R.id.img_i_message);
            ListItemUtil.setAppearance13(statusTv, visitTypeTv);
        }
    }
}
