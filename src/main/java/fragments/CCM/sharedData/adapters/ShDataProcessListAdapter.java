/*
 * Lists share-data transactions, showing request time, status, requester and, when a generated
 * file exists, its page count and size. Rows whose status is processing or shared hide the share
 * button; on other rows it opens ShDataViaEmailFaxFragment for that transaction. When the
 * navigation direction passes PatientChatUtil.isFromPPComm, a message button sends the file uuid
 * with the current patient pid. Tapping the file info previews it as a PDF, and tapping a row with
 * detail entries opens ShDataDetailListFragment.
 */
package fragments.CCM.sharedData.adapters;

import activities.BaseActivity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import communication.fragments.patientMessage.PatientChatUtil.PatientChatUtil;

import fragments.CCM.sharedData.ShDataDetailListFragment;
import fragments.CCM.sharedData.ShDataUtil;
import fragments.CCM.sharedData.ShDataViaEmailFaxFragment;
import fragments.CCM.sharedData.models.ShDataModel;
import fragments.Documents.DocumentsUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.DateTimeUtil;
import util.utilities.TextUtils;
import util.utilities.enumUtil.ShareDataStatusEnum;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;

public class ShDataProcessListAdapter extends RecyclerView.Adapter<ShDataProcessListAdapter.ItemViewHolder> {
    private final FragmentActivity mActivity;
    private final ArrayList<ShDataModel> dataList;
    /**
     * Navigation direction passed in by the caller; it decides whether the message button may
     * appear.
     */
    private final String mNavDirection;

    public ShDataProcessListAdapter(FragmentActivity activity, String navDirection, ArrayList<ShDataModel> itemList) {
        this.mActivity = activity;
        this.dataList = itemList;
        this.mNavDirection = navDirection;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflatedView = ListItemUtil.getInflatedLayout(mActivity, R.layout.share_data_process_item_layout, parent);
        return new ItemViewHolder(inflatedView);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        ShDataModel item = getItem(position);
        // Rows without a transaction model skip all transaction binding, and only the requester
        // line is filled.
        if (item.shDataTransactionModel != null) {
            holder.reqOnTv.setText(TextUtils.getDifferentFontText("Requested On: "
                    , DateTimeUtil.getDisplayDateTimeFAMPM(item.shDataTransactionModel.created)));

            // Normalised through getValidText before it is displayed and compared.
            String status = TextUtils.getValidText(item.shDataTransactionModel.status);
            holder.statusTv.setText(TextUtils.getDifferentFontText("Status: "
                    , TextUtils.makeFirstLetterCapital(status)));

            // Case-insensitive match against the enum's toString values. Because the message
            // button is shown only in the else branch, processing or shared rows never show it,
            // even in the isFromPPComm direction.
            if (TextUtils.areTwoStringEqualIgnoreCase(status
                    , ShareDataStatusEnum.PROCESSING.toString(), ShareDataStatusEnum.SHARED.toString())) {
                // Already processing or shared: hide the share button
                holder.shareBtn.setVisibility(View.GONE);
            } else if (PatientChatUtil.isFromPPComm(mNavDirection)) {
                holder.msgBtn.setVisibility(View.VISIBLE);
            }

            holder.shareBtn.setOnClickListener(view -> {
                // Replaces the current fragment with the email/fax screen for this transaction,
                // passing an empty second argument.
                BaseActivity.replaceFragmentByTag(mActivity, ShDataViaEmailFaxFragment.newInstance(item.shDataTransactionModel, ""));
            });

            holder.msgBtn.setOnClickListener(view -> {
                try {
                    ShDataUtil.getInstance().sendShDataMsg(item.shDataTransactionModel.fileUuid
                            , AppData.getInstance().getPatPid());
                } catch (JSONException e) {
                    // The checked JSONException is rethrown unchecked, so it propagates out of the
                    // click handler.
                    throw new RuntimeException(e);
                }
            });

            // File views are reset to hidden first because holders are reused, so a row without a
            // file does not keep the previous row's file info.
            holder.fileTv.setVisibility(View.GONE);
            holder.iconImg.setVisibility(View.GONE);
            // Both the file uuid and the file size must be valid for the file line to appear.
            if (TextUtils.isTextValid(item.shDataTransactionModel.fileUuid)
                    && TextUtils.isTextValid(item.shDataTransactionModel.filesize)) {

                holder.fileTv.setVisibility(View.VISIBLE);
                // For example, pageCount 3 gives "(3 Pages, " followed by the size text from
                // ShDataUtil.getSizeStr and ")".
                holder.fileTv.setText("(" + item.shDataTransactionModel.pageCount
                        + " Pages, " + ShDataUtil.getSizeStr(item.shDataTransactionModel.filesize) + ")");

                holder.iconImg.setVisibility(View.VISIBLE);

                holder.fileTv.setOnClickListener(view -> {
                    // The preview always treats the file as "pdf" with an empty title and passes
                    // the file uuid as the content.
                    DocumentsUtil.invokePreviewDocs(mActivity, "direction_share_data",
                            "", "pdf", item.shDataTransactionModel.fileUuid);
                });
            }

            if (ListUtil.isValidList(item.shDataTransactionModel.detailList)) {
                // The row click is attached only when the transaction has a valid detail list.
                holder.itemView.setOnClickListener(view -> {
                    BaseActivity.replaceFragmentByTag(mActivity,
                            ShDataDetailListFragment.newInstance(item.shDataTransactionModel.detailList));
                });
            }
        }

        if (item.sharedByModel != null) {
            // The requester name joins first, middle and last names through getSpacedString.
            holder.reqByTv.setText(TextUtils.getDifferentFontText(
                    "Requested By: "
                    , TextUtils.getSpacedString(item.sharedByModel.fname
                            , item.sharedByModel.mname, item.sharedByModel.lname)));
        }

    }


    private boolean validateType(String type, String value) {
        return (TextUtils.isValidValues(type) && type.equalsIgnoreCase(value));
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public ShDataModel getItem(int position) {
        return dataList.get(position);
    }


    static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView reqOnTv, reqByTv, fileTv;
        ImageView iconImg;
        TextView statusTv;

        /**
         * Declared as Button, although the layout ids use an img_ prefix.
         */
        Button shareBtn, msgBtn;

        ItemViewHolder(View view) {
            super(view);
            reqOnTv = view.findViewById(R.id.tv_requested_on);
            reqByTv = view.findViewById(R.id.tv_requested_by);
            fileTv = view.findViewById(R.id.tv_file);
            iconImg = view.findViewById(R.id.img_attachment);
            statusTv = view.findViewById(R.id.tv_status);
            shareBtn = view.findViewById(R.id.img_share);
            msgBtn = view.findViewById(R.id.img_msg);
        }
    }
}
