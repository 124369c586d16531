/*
 * Shows one row per patient conversation with the patient's name, latest message, admission
 * details, date, unread count, favourite star and any approved caregivers. onBindViewHolder reads
 * each PatientChatModel.Data, toggles optional views on the recycled holder, and wires the row,
 * long-press, star and caregiver-row listeners. Tapping the star flips the item's isFavourite flag
 * and posts the message id through PatientChatUtil, whose reply comes back to sendMessageCallBack.
 * The list can be swapped with the one-argument notifyDataSetChanged, and the click listeners can
 * be set or changed at any time because each handler reads the field when it fires.
 */
package communication.fragments.patientMessage.Adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import communication.fragments.patientMessage.PatientChatUtil.PatientChatUtil;
import communication.fragments.patientMessage.model.PatientChatModel;
import communication.util.ChatUtils;

import fragments.AWV.Histories.HistoryUtil;

import java.util.List;

import listener.IRvClickListenerWDataPass;
import listener.IRvLongClickListener;

import models.CareGiver;
import models.GeneralModel;

import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AdapterUtil;
import util.utilities.ColorUtil;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;

public class PatientChatAdapter extends RecyclerView.Adapter<PatientChatAdapter.ContactsViewHolder> {

    /**
     * Held by reference, not copied; notifyDataSetChanged(List) replaces it, and getItemCount goes
     * through AdapterUtil so a null list is left to that helper.
     */
    private List<PatientChatModel.Data> mData;
    private final Context mContext;
    private final FragmentActivity mActivity;
    /**
     * The second type argument carries the tapped caregiver: null for a tap on the row itself, the
     * CareGiver for a tap on one of its caregiver rows.
     */
    private IRvClickListenerWDataPass<PatientChatModel.Data, CareGiver> mItemClickListener;
    private IRvLongClickListener<PatientChatModel.Data> mLongClickListener;

    public PatientChatAdapter(FragmentActivity mActivity, Context context, List<PatientChatModel.Data> data) {
        mContext = context;
        this.mActivity = mActivity;
        mData = data;
    }

    @Override
    public ContactsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = ListItemUtil.getInflatedLayout(mContext, R.layout.patient_chat_item_layout, parent);
        return new ContactsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ContactsViewHolder holder, int position) {
        // Guards against a missing or empty list and a stale position, so binding never calls
        // get() out of range.
        if (!ListUtil.isValidList(mData) || position >= getItemCount()) return;
        PatientChatModel.Data dialog = mData.get(position);
        // Without a patient nothing further can be shown, so the holder keeps whatever a previous
        // bind left in it.
        if (dialog.patient == null) return;
        if(TextUtils.isTextValid(dialog.patient.fullName))
            holder.name.setText(TextUtils.makeFirstLetterCapital(TextUtils.getFormatText(dialog.patient.fullName)));

        // Hidden first so a recycled holder does not keep an older message; it is shown again only
        // when this item has a body.
        holder.statusMsg.setVisibility(View.GONE);
        if(dialog.patient.patientPortalAccount != null && !dialog.patient.patientPortalAccount)
            holder.patPortalAccessTv.setVisibility(dialog.patient.patientPortalAccount?View.GONE:View.VISIBLE);

        if (TextUtils.isValidValues(dialog.body)) {
            // The mention formatting is flattened with toString(), so only its text, not its
            // spans, reaches the view.
            holder.statusMsg.setText(ChatUtils.makeSpannableStringForMentions(mContext, dialog.body).toString());
            holder.statusMsg.setVisibility(View.VISIBLE);
        }
        if(TextUtils.isTextValid(dialog.patient.admissionType)){
            holder.admissionStatusTv.setVisibility(View.VISIBLE);
            TextUtils.setListItemText(holder.admissionStatusTv,
                    TextUtils.getTextWithBlackColor("Admission Status: ") + dialog.patient.admissionType);
        }

        if(TextUtils.isTextValid(dialog.patient.locationName)){
            holder.patientLocationTv.setVisibility(View.VISIBLE);
            TextUtils.setListItemText(holder.patientLocationTv,TextUtils.getTextWithBlackColor("Location: ") + ChatUtils.makeSpannableStringForMentions(mContext, dialog.patient.locationName));
        }

        if(TextUtils.isTextValid(dialog.patient.admissionLocType)){
            holder.patientTypeTv.setVisibility(View.VISIBLE);
            TextUtils.setListItemText(holder.patientTypeTv,
                    TextUtils.getTextWithBlackColor("Patient Type: ") + dialog.patient.admissionLocType);
        }

        holder.profile.setVisibility(View.VISIBLE);

        // Sets the star from the current model flag; the click handler below changes that flag, so
        // a later rebind shows the toggled state.
        HistoryUtil.setBottomDrawable(holder.favouriteImage, dialog.isFavourite ? R.drawable.favourite_fill : R.drawable.favouite_star);

        holder.favouriteImage.setOnClickListener(view -> {
            int imageId;
            // The flag is flipped on the model before the request is sent, so the row shows the
            // new state without waiting for the server.
            if (dialog.isFavourite) {
                imageId = R.drawable.favouite_star;
                dialog.isFavourite = false;
            } else {
                imageId = R.drawable.favourite_fill;
                dialog.isFavourite = true;
            }
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("message_id", dialog.id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            PatientChatUtil patientChatUtil = new PatientChatUtil(mActivity);
            // CallBack gets this adapter and the method name as a string, so the name here must
            // keep matching sendMessageCallBack.
            patientChatUtil.getMessageFavourite(jsonObject, new CallBack(this, "sendMessageCallBack"), false);
            holder.favouriteImage.setImageResource(imageId);
        });

        if(TextUtils.isValidValues(dialog.created)) {
            holder.createdTime.setVisibility(View.VISIBLE);
            // The created value is passed to DateTimeUtil together with the yyyy-MM-dd pattern to
            // get the day text that is shown.
            String formatted = DateTimeUtil.getDayFromDateString("yyyy-MM-dd", dialog.created);
            holder.createdTime.setText(formatted);
        }
        else
            holder.createdTime.setVisibility(View.GONE);

        // The count badge is shown only when isValidInt accepts the value; otherwise it is hidden
        // so a recycled row drops an earlier count.
        if(TextUtils.isValidInt(dialog.unreadMessageCount)){
            holder.newMessageCunt.setVisibility(View.VISIBLE);
            holder.newMessageCunt.setText(dialog.unreadMessageCount);
        }
        else
            holder.newMessageCunt.setVisibility(View.GONE);

        holder.itemView.setOnClickListener(view -> {
            // Passing null as the caregiver tells the listener that the row itself was tapped, not
            // a caregiver inside it.
            if(mItemClickListener != null) mItemClickListener.OnClickListener(dialog, null);
        });

        holder.itemView.setOnLongClickListener(view -> {
            // Returns true only when a listener took the long press; with none set the event is
            // left unhandled.
            if (mLongClickListener != null) {
                mLongClickListener.OnLongClickListener(dialog);
                return true;
            }
            return false;
        });
        // Hidden and, when shown, emptied before refilling, so a recycled row never shows the
        // caregivers of another patient; the check on mContext keeps the view builders from
        // working without a context.
        holder.careGiverLl.setVisibility(View.GONE);
        if (ListUtil.isValidList(dialog.patient.careGiverList) && mContext != null) {
            holder.careGiverLl.setVisibility(View.VISIBLE);
            holder.careGiverLl.removeAllViews();
            LinearLayout careGiversView = getCareGiverListView(dialog);
            holder.careGiverLl.addView(careGiversView);
        }
    }
    /**
     * Stores the server reply in the shared GeneralModel instance; the list is not refreshed here
     * because the star was already updated on click.
     */
    public void sendMessageCallBack(Object object, Object objectData) {
        GeneralModel generalModel = (GeneralModel) objectData;
        GeneralModel.getInstance().setList(generalModel);
        if (Constants.getGeneralCode().equalsIgnoreCase("0")) {

        }
    }
    @Override
    public int getItemCount() {
        return AdapterUtil.getItemCount(mData);
    }

    /**
     * Overload of the framework method: swaps in the new list reference and then asks for a full
     * rebind of every row.
     */
    public void notifyDataSetChanged(List<PatientChatModel.Data> mRecentDialogs) {
        mData = mRecentDialogs;
        super.notifyDataSetChanged();
    }
    public void setOnLongClickListener(IRvLongClickListener<PatientChatModel.Data> mLongClickListener) {
        this.mLongClickListener = mLongClickListener;
    }

    public void setOnItemClickListener(IRvClickListenerWDataPass<PatientChatModel.Data, CareGiver> listener) {
        this.mItemClickListener = listener;
    }


    /**
     * Fields are looked up once per inflated layout; onBindViewHolder only changes their text,
     * visibility and listeners.
     */
    public static class ContactsViewHolder extends RecyclerView.ViewHolder {

        TextView name, statusMsg, time, createdTime, callStaus, tvSnoozeTime, newMessageCunt, unreadTv;
        TextView admissionStatusTv, patientTypeTv, patPortalAccessTv, patientLocationTv;

        ImageView  profile, favouriteImage;
        LinearLayout careGiverLl;

        public ContactsViewHolder(View itemView) {
            super(itemView);
            name = ListItemUtil.getTV(itemView, R.id.textViewContactName);
            patPortalAccessTv = ListItemUtil.getTV(itemView, R.id.patient_portal_status_textView);
            statusMsg = ListItemUtil.getTV(itemView, R.id.textViewContactStatus);
            admissionStatusTv = ListItemUtil.getTV(itemView, R.id.admission_status);
            patientLocationTv = ListItemUtil.getTV(itemView, R.id.patient_location_tv);
            patientTypeTv = ListItemUtil.getTV(itemView, R.id.patient_type);
            callStaus = ListItemUtil.getTV(itemView, R.id.textViewCallStatus);
            time = ListItemUtil.getTV(itemView, R.id.textViewContactTime);
            createdTime = ListItemUtil.getTV(itemView, R.id.textViewTime);
            newMessageCunt = ListItemUtil.getTV(itemView, R.id.textViewCount);
            tvSnoozeTime = ListItemUtil.getTV(itemView, R.id.tv_snooze_time);
            // The same view is stored as profile on the next line, and onBindViewHolder makes it
            // visible again on each full bind.
            itemView.findViewById(R.id.imageViewPatient).setVisibility(View.GONE);
            profile = ListItemUtil.getImgV(itemView, R.id.imageViewPatient);
            favouriteImage = ListItemUtil.getImgV(itemView, R.id.imageViewFavouritePatientChat);
            unreadTv = ListItemUtil.getTV(itemView, R.id.recentUnreadTv);
            // The member check box in the shared row layout is not used in this list, so it is
            // hidden once when the holder is built.
            itemView.findViewById(R.id.checkBoxMembers).setVisibility(View.GONE);
            careGiverLl = itemView.findViewById(R.id.ll_care_givers);
        }
    }

    /**
     * Builds a vertical column with a row for each approved caregiver only, so a patient whose
     * caregivers are all unapproved gets an empty column.
     */
    private LinearLayout getCareGiverListView(PatientChatModel.Data dialog) {
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.RIGHT);
        linearLayout.setPadding(5, 5, 5, 5);
        linearLayout.removeAllViews();
        for (CareGiver careGiver : dialog.patient.careGiverList) {
            if (careGiver.isApproved()) {
                LinearLayout careGiverView = getCareGiverView(careGiver);
                // The lambda captures both the dialog and this caregiver, so the listener gets the
                // exact pair for the row that was tapped.
                careGiverView.setOnClickListener(view -> {
                    if (mItemClickListener != null) {
                        mItemClickListener.OnClickListener(dialog, careGiver);
                    }
                });
                linearLayout.addView(careGiverView);
            }
        }
        return linearLayout;
    }

    /**
     * One caregiver row: the name on the left and, only when the unread count is present and above
     * zero, a red badge after it, e.g. a count of 3 adds a badge reading "3".
     */
    private LinearLayout getCareGiverView(CareGiver careGiver) {
        LinearLayout linearLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 5, 0, 5);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.LEFT);
        linearLayout.setBackgroundColor(ColorUtil.getColor(mContext, R.color.cyan_dark));
        linearLayout.removeAllViews();
        linearLayout.addView(getCGNameTv(TextUtils.getValidText(careGiver.getUserName())));
        // The null check comes first because getUnreadCount returns a boxed value, and unboxing a
        // null for the comparison would throw.
        if (careGiver.getUnreadCount() != null && careGiver.getUnreadCount() > 0) {
            linearLayout.addView(getCGBadgeTv(careGiver.getUnreadCount() + ""));
        }
        return linearLayout;
    }

    private TextView getCGNameTv(String cgname) {
        TextView textView = new TextView(mContext);
        // The two boolean flags are passed to Util.getLinearLayoutParams to build the size, and
        // the margins set next add 10 px on each side.
        LinearLayout.LayoutParams params = Util.getLinearLayoutParams(true, true);
        params.setMargins(10, 10, 10, 10);
        textView.setLayoutParams(params);
        textView.setGravity(Gravity.LEFT);
        textView.setTextSize(13f);
        textView.setTextColor(mContext.getColor(com.zaltero.sdk.R.color.white));
        textView.setPadding(10, 10, 10, 10);
        textView.setText(TextUtils.getValidText(cgname));
        return textView;
    }

    /**
     * Red round badge whose text is the unread count already turned into a string by the caller.
     */
    private TextView getCGBadgeTv(String count) {
        TextView textView = new TextView(mContext);
        textView.setBackgroundDrawable(mContext.getDrawable(R.drawable.full_round_red_circle));
        textView.setTextColor(mContext.getColor(com.zaltero.sdk.R.color.white));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setText(count);
        return textView;
    }
}
