/*
 * Binds encounter records into rows of a RecyclerView list. Each row gets a title, CPTs, visit
 * reason, type, provider, facility, visit date and a coloured status badge chosen by encounter
 * kind. A click or long-click on a row passes the record to the listeners given through the
 * setters. In e-fax mode each row also shows a checkbox whose state lives in the record's
 * isChecked flag, and the selection helpers at the bottom read or set those flags across the whole
 * list. The constructor stores the caller's list by reference, so changes made to it appear only
 * after a notify call.
 */
package fragments.encounter.adapters;

import activities.MainActivity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.Fax.models.PatAttachEncModel;
import fragments.encounter.EncounterUtil;
import fragments.encounter.models.EncounterData;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listAdapterUtil.OnCustomClickListener;

public class EncounterListAdapter extends RecyclerView.Adapter<EncounterListAdapter.RowViewHolder>{

    /**
     * Held by reference from the constructor; a null list gives zero rows in getItemCount.
     */
    private final ArrayList<EncounterData> dataList;
    /**
     * All three listeners are optional and stay null until their setter runs; each handler checks
     * for null before calling.
     */
    private OnCustomClickListener mItemClickListener, mItemLongClickListener, mOnCheckChangeListener;
    /**
     * When true, rows show a selection checkbox and selection is kept in EncounterData.isChecked.
     */
    private final boolean mIsFromEFax;
    private final FragmentActivity mContext;

    public EncounterListAdapter(FragmentActivity context, ArrayList<EncounterData> data, boolean isFromEFax){
        dataList = data;
        mIsFromEFax = isFromEFax;
        mContext = context;
    }

    @Override
    public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View rowView = LayoutUtil.getLayoutInflater(mContext).inflate(R.layout.case_encounter_list_item, parent, false);
        return new RowViewHolder(rowView);
    }

    @Override
    public int getItemCount() {
        return dataList!=null? dataList.size():0;
    }

    @Override
    public void onBindViewHolder(RowViewHolder viewHolder, int i) {
        if(ListUtil.isValidList(dataList)){
            EncounterData data = dataList.get(i);
            if(data!=null){
                String text;
                // Imported notes use templateTitle, or IMPORTED_NOTE when it is not valid. Other
                // kinds use the formatted templateTitle, falling back to the record's type in
                // upper case.
                if (EncounterUtil.isTypeImportedNote(data)) {
                    if(TextUtils.isValidValues(data.templateTitle)){
                        text = data.templateTitle;
                    } else {
                        text = EncounterUtil.IMPORTED_NOTE;
                    }
                } else {
                    text = TextUtils.getFormatText(data.templateTitle);
                    if (!TextUtils.isValidValues(text)) {
                        text = TextUtils.getValidText(data.type).toUpperCase();
                    }
                }
                // Only makes the title visible; nothing in this method hides it again.
                if (TextUtils.isValidValues(text)) {
                    viewHolder.tvTitle.setVisibility(View.VISIBLE);
                    viewHolder.tvTitle.setText(text);
                }
                TextUtils.setItemLabelText(viewHolder.encCptTv, "CPTs: ", data.getCptList());
                TextUtils.setItemLabelText(viewHolder.tvVisitReason, "Visit Reason: ", data.visitReasonTitle);
                viewHolder.tvType.setText(TextUtils.getDifferentFontText("Encounter Type: ", data.encounterTypeTitle));
                viewHolder.tvProvider.setText(TextUtils.getDifferentFontText("Provider: ", data.providerName));
                viewHolder.tvReferring.setText(TextUtils.getDifferentFontText("Facility: ", data.getLocationString()));
                // The stored date is parsed as "yyyy-MM-dd HH:mm:ss" and shown as "MM/dd/yyyy h:mm
                // a".
                TextUtils.setItemLabelText(viewHolder.tvVisitDate, "Visit Date: ", Util.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy h:mm a", data.date));
                // Hidden by default so kinds that match none of the branches below show no badge;
                // each branch turns it back on as needed.
                viewHolder.tvStatus.setVisibility(View.GONE);
                // Pro notes and imported notes show a badge only when the formatted status is
                // non-empty; a deleted record overrides the status text.
                if (EncounterUtil.isTypeProNote(data.type) || EncounterUtil.isTypeImportedNote(data)) {
                    String status = TextUtils.getFormatText(data.status);
                    if(!status.isEmpty()) {
                        viewHolder.tvStatus.setVisibility(View.VISIBLE);
                        // Hidden first so a recycled row does not keep an old label; only the
                        // signed-and-sent case shows it again.
                        viewHolder.autoSentTv.setVisibility(View.GONE);
                        // Takes the deleted path when isNotPositiveInt rejects the deleted value,
                        // giving a red "Deleted" badge whatever the status says.
                        if(!TextUtils.isNotPositiveInt(data.deleted)) {
                            viewHolder.tvStatus.setText(TextUtils.makeFirstLetterCapital("deleted"));
                            EncounterUtil.setStatusAppearance(viewHolder.tvStatus,
                                    R.drawable.enc_delete_bg, com.zaltero.sdk.R.color.red);
                        } else {
                            viewHolder.tvStatus.setText(TextUtils.makeFirstLetterCapital(status));
                            // Draft colours are the default here; "signed" switches to signed
                            // colours and "charged" to the grey charged look.
                            setDraftBg(viewHolder);
                            if (status.equalsIgnoreCase("signed")) {
                                setSignedBg(viewHolder);
                                // The send method is shown only when autoSendStatus equals "Sent"
                                // ignoring case.
                                if(TextUtils.areTwoStrEqIgnore(data.autoSendStatus, "Sent")){
                                    viewHolder.autoSentTv.setText(data.autoSendMethod);
                                    viewHolder.autoSentTv.setVisibility(View.VISIBLE);
                                }
                            } else if (status.equalsIgnoreCase("charged")) {
                                            EncounterUtil.setStatusAppearance(viewHolder.tvStatus,
                                                    R.drawable.bill_charged_bg, R.color.gray_1);
                            }
                        }
                    }
                } else if (EncounterUtil.isTypeAWV(data.type)) {
                    // AWV, CCM and RPM rows replace the type label with the raw type string.
                    viewHolder.tvType.setText(TextUtils.getDifferentFontText("Encounter Type: ", data.type));
                    String status = TextUtils.getFormatText(data.status);
                    // AWV shows a badge only when status has a value; "signed" gets signed colours
                    // and any other status gets draft colours.
                    if (TextUtils.isAnyValidValues(data.status)) {
                        viewHolder.tvStatus.setVisibility(View.VISIBLE);
                        viewHolder.tvStatus.setText(TextUtils.makeFirstLetterCapital(status));
                        if (status.equalsIgnoreCase("signed")) {
                            setSignedBg(viewHolder);
                        } else {
                            setDraftBg(viewHolder);
                        }
                    }
                } else if (EncounterUtil.isTypeCCM(data.type)) {
                    viewHolder.tvType.setText(TextUtils.getDifferentFontText("Encounter Type: ", data.type));
                    // CCM always shows the badge, even for an empty status; "active" uses signed
                    // colours, anything else draft colours.
                    viewHolder.tvStatus.setVisibility(View.VISIBLE);
                    String status = TextUtils.getFormatText(data.status);
                    viewHolder.tvStatus.setText(TextUtils.makeFirstLetterCapital(status));
                    if (status.equalsIgnoreCase("active")) {
                        setSignedBg(viewHolder);
                    } else {
                        setDraftBg(viewHolder);
                    }
                } else if (EncounterUtil.isTypeRPM(data.type)) {
                    viewHolder.tvType.setText(TextUtils.getDifferentFontText("Encounter Type: ", data.type));
                    // RPM follows the same rule as CCM: the badge is always shown, with signed
                    // colours only for "active".
                    viewHolder.tvStatus.setVisibility(View.VISIBLE);
                    String status = TextUtils.getFormatText(data.status);
                    viewHolder.tvStatus.setText(TextUtils.makeFirstLetterCapital(status));
                    if (status.equalsIgnoreCase("active")) {
                        setSignedBg(viewHolder);
                    } else {
                        setDraftBg(viewHolder);
                    }
                }
                EncounterUtil.populateBillStatus(viewHolder.tvESuperBillStatus, data, true);
                if (mIsFromEFax) {
                    // A box is checked when either the record's own flag is set or the
                    // PatAttachEncModel singleton already lists this encounter.
                    boolean isChecked = PatAttachEncModel.getInstance().isEncExistInList(data.encounter);
                    viewHolder.selectCheckBox.setChecked(data.isChecked || isChecked);
                    // Uses a click listener, so the setChecked call during binding does not fire
                    // it. Only open, non-psych encounters can be selected. For the rest the
                    // record's auth message is shown, the box is reset to unchecked and the flag
                    // is cleared.
                    viewHolder.selectCheckBox.setOnClickListener(v->{
                                if(data.isOpenNote() && !data.isPsychEnc()) {
                                    data.isChecked = viewHolder.selectCheckBox.isChecked();
                                    if (mOnCheckChangeListener != null) {
                                        mOnCheckChangeListener.onItemClick(data);
                                    }
                                } else {
                                    DialogUtil.showInfoHtmlDialog(MainActivity.sMainInstance, DialogUtil.CONFIRM, data.getAuthMsg(), null);
                                    viewHolder.selectCheckBox.setChecked(false);
                                    data.isChecked = viewHolder.selectCheckBox.isChecked();
                                }

                    });
                }
                // Listener fields are read at click time, so setters called after binding still
                // take effect.
                viewHolder.itemView.setOnClickListener(v-> {
                    if (mItemClickListener != null) {
                        mItemClickListener.onItemClick(data);
                    }
                });
                // Consumes the long press only when a listener is set; otherwise it returns false
                // so the event is not handled here.
                viewHolder.itemView.setOnLongClickListener(v-> {
                    if (mItemLongClickListener != null) {
                        mItemLongClickListener.onItemClick(data);
                        return true;
                    }
                    return false;
                });
            }
        }
    }

    private void setDraftBg(RowViewHolder viewHolder) {
        EncounterUtil.setStatusAppearance(viewHolder.tvStatus, R.drawable.bill_draft_bg, R.color.orange);
    }

    private void setSignedBg(RowViewHolder viewHolder) {
        EncounterUtil.setStatusAppearance(viewHolder.tvStatus, R.drawable.bill_signed_bg, R.color.cyan_dark);
    }

    /**
     * Looks up each view once per inflated row. It reads the outer adapter's mIsFromEFax to reveal
     * the checkbox, so every row in e-fax mode shows it.
     */
    class RowViewHolder extends RecyclerView.ViewHolder{
        TextView tvTitle, encCptTv, tvVisitReason, tvESuperBillStatus;
        TextView tvType, tvProvider, tvStatus, tvReferring, tvVisitDate;
        CheckBox selectCheckBox;
        TextView autoSentTv;

        RowViewHolder(View rowView){
            super(rowView);
            tvTitle = ListItemUtil.getTV(rowView, R.id.tvEncounterTitle);
            encCptTv = ListItemUtil.getTV(rowView, R.id.enc_cpt_textview);
            tvVisitReason = ListItemUtil.getTV(rowView, R.id.tvVisitReason);
            tvESuperBillStatus = ListItemUtil.getTV(rowView, R.id.tvESuperBillStatus);
            tvType = ListItemUtil.getTV(rowView, R.id.tvCaseType);
            tvProvider = ListItemUtil.getTV(rowView, R.id.tvCaseRenderProvider);
            tvStatus = ListItemUtil.getTV(rowView, R.id.tvEncStatus);
            tvReferring = ListItemUtil.getTV(rowView, R.id.tvCaseReferringProvider);
            tvVisitDate = ListItemUtil.getTV(rowView, R.id.tvCaseOpenDate);
            selectCheckBox = ListItemUtil.getCheckBox(rowView, R.id.data_form_checkbox_editor);
            autoSentTv = ListItemUtil.getTV(rowView, R.id.auto_sent_textview);
            if(mIsFromEFax) ListItemUtil.showViews(selectCheckBox);
        }
    }

    public void setOnItemClickListener(OnCustomClickListener listItemClickListener){
        mItemClickListener = listItemClickListener;
    }

    public void setOnItemLongClickListener(OnCustomClickListener listItemLongClickListener){
        mItemLongClickListener = listItemLongClickListener;
    }

    public void setOnCheckChangeListener(OnCustomClickListener listItemClickListener){
        mOnCheckChangeListener = listItemClickListener;
    }

    /**
     * Collects clone() of each checked record, in list order.
     */
    public ArrayList<EncounterData> getSelectedItem(){
        ArrayList<EncounterData> list = new ArrayList<>();
        for (EncounterData item: dataList) { if (item.isChecked) list.add(item.clone()); }
        return list;
    }

    /**
     * Sets the flag only on open, non-psych encounters, leaving the others as they are, then
     * rebinds every row.
     */
    public void updateAllItem(boolean isChecked) {
        for (EncounterData data : dataList) {
            if(data.isOpenNote() && !data.isPsychEnc())
                data.isChecked = isChecked;
        }
        notifyDataSetChanged();
    }

    /**
     * True only if every record is checked, and true for an empty list. After updateAllItem(true)
     * it can still be false when the list holds records that cannot be selected.
     */
    public boolean getAllChecked() {
        for(EncounterData encounterData : dataList)
            if(!encounterData.isChecked) return false;
        return true;
    }

}
