/*
 * Shows responded faxes as rows of labelled From, To, Pages, Date Sent and eFax id values, with a
 * copy action for the id. Each bind hides all six text views and then shows only those whose
 * values pass validation, so a recycled row does not keep fields the new record lacks. The label
 * text is built as HTML by a colouring helper and rendered through fromHtml. The copy action puts
 * the fax uuid on the clipboard and reports success or failure in a long toast.
 */
package fragments.Fax.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.Fax.models.FaxData;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.AppHint;
import util.utilities.DateTimeUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil;

public class RespondedFaxListAdapter extends RecyclerView.Adapter<RespondedFaxListAdapter.ItemViewHolder> {

    private FragmentActivity mContext;
    private ArrayList<FaxData> data;
    private LayoutInflater mLayoutInflater;


    public RespondedFaxListAdapter(FragmentActivity context, ArrayList<FaxData> data) {
        this.mLayoutInflater = LayoutUtil.getLayoutInflater(context);
        this.data = data;
        this.mContext = context;
    }

    /**
     * Returns null for a null list. onBindViewHolder does not call this method and reads the list
     * directly.
     */
    public FaxData getItem(int position) {
        return (data != null) ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View rowView = mLayoutInflater.inflate(R.layout.responded_faxes_list_item, parent, false);
        ItemViewHolder viewHolder = new ItemViewHolder(rowView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder viewHolder, int position) {
        // Unlike getItem, this reads the list without a null check, so binding needs a non-null
        // list. A null element skips the whole bind, including the hiding step below.
        FaxData data = this.data.get(position);
        if (data != null) {
            ListItemUtil.goneViews(viewHolder.tvFrom, viewHolder.tvTo, viewHolder.tvPageCount, viewHolder.tvDateSent, viewHolder.tvFaxId, viewHolder.tvFaxIdCopy);
            // The sender text starts from the dialed number, passed through getValidText before
            // any checks.
            String from = TextUtils.getValidText(data.number_dialed);
            // The number is masked only when it passes both the value check and the phone-number
            // length check; otherwise the unmasked text is kept.
            if (TextUtils.isValidValues(from) && TextUtils.isPhoneNumberLimitValid(from))
                from = PhoneNumberMaskUtil.getMaskedText(from);
            // A valid dialed-number name is put in front, separated by a space, so name A and
            // number N become "A N".
            if (TextUtils.isValidValues(data.numberDialedName))
                from = data.numberDialedName + " " + from;
            if (TextUtils.isAnyValidValues(from)) {
                // The combined text is passed through getFormatTextNA, wrapped with the From label
                // by the colouring helper, and then rendered as HTML.
                from = TextUtils.getDifferentColorTextColon("From: ", TextUtils.getFormatTextNA(from));
                viewHolder.tvFrom.setText(TextUtils.fromHtml(from));
                ListItemUtil.showViews(viewHolder.tvFrom);
            }

            String to = "";
            // The receiving side comes from the account id, which is masked without the length
            // check that the sender number goes through.
            if (TextUtils.isValidValues(data.accountId))
                to = PhoneNumberMaskUtil.getMaskedText(data.accountId);
            if (TextUtils.isAnyValidValues(to)) {
                to = TextUtils.getDifferentColorTextColon("To: ", to);
                viewHolder.tvTo.setText(TextUtils.fromHtml(to));
                ListItemUtil.showViews(viewHolder.tvTo);
            }

            // The page count is shown only when it passes the value check; otherwise the row stays
            // hidden after the reset above.
            if (TextUtils.isValidValues(data.pageCount)) {
                ListItemUtil.showViews(viewHolder.tvPageCount);
                String pageCount = TextUtils.getDifferentColorTextColon("Pages", data.pageCount);
                viewHolder.tvPageCount.setText(TextUtils.fromHtml(pageCount));
            }

            // The request timestamp is converted from yyyy-MM-dd HH:mm:ss to day, short month
            // name, two-digit year and time without seconds. The formatted result, not the raw
            // field, decides whether the row is shown.
            String requestDate = DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "dd MMM,yy HH:mm"
                    , data.requestDate);
            if (TextUtils.isValidValues(requestDate)) {
                ListItemUtil.showViews(viewHolder.tvDateSent);
                String dateSent = TextUtils.getDifferentColorTextColon("Date Sent", requestDate);
                viewHolder.tvDateSent.setText(TextUtils.fromHtml(dateSent));
            }

            if (TextUtils.isValidValues(data.uuid)) {
                // The copy button is shown together with the id, so it appears only when there is
                // a uuid to copy.
                ListItemUtil.showViews(viewHolder.tvFaxId, viewHolder.tvFaxIdCopy);
                String faxId = TextUtils.getDifferentColorTextColon(AppHint.EFAX_ID, data.uuid);
                viewHolder.tvFaxId.setText(TextUtils.fromHtml(faxId));
            }

            // The listener is set again on every bind, so it copies the uuid of the record now in
            // this row. The callback's boolean picks which toast text is shown.
            viewHolder.tvFaxIdCopy.setOnClickListener(v -> {
                Util.setTextToClipboard(mContext, data.uuid, isCopy -> {
                    String msg = isCopy ? "eFax id copied to clipboard" : "eFax id not copied. Please try again";
                    ToastUtil.getInstance().showLongToastMsg(mContext, msg);
                });

            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list is reported as zero rows.
        return (data != null) ? data.size() : 0;
    }


    /**
     * Looks up the six text views once for each inflated row, through ListItemUtil.getTV.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView tvFrom;
        TextView tvTo;
        TextView tvPageCount;
        TextView tvDateSent;
        TextView tvFaxId;
        TextView tvFaxIdCopy;

        public ItemViewHolder(View rowView) {
            super(rowView);

            tvFrom = ListItemUtil.getTV(rowView, R.id.tvFrom);
            tvTo = ListItemUtil.getTV(rowView, R.id.tv_to_number);
            tvPageCount = ListItemUtil.getTV(rowView, R.id.tv_pages_count);
            tvDateSent = ListItemUtil.getTV(rowView, R.id.tv_date_sent);
            tvFaxId = ListItemUtil.getTV(rowView, R.id.tv_efax_id);
            tvFaxIdCopy = ListItemUtil.getTV(rowView, R.id.tv_fax_id_copy);
        }
    }

}
