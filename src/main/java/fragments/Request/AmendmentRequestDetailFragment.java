/*
 * Shows one amendment request and lets a permitted user accept or reject it. The request passed in
 * the argument Bundle supplies only its pid and id at first: onViewCreated fetches the full
 * record, and amendmentDetailsCallback swaps that record in and calls setupViews to fill the
 * header, buttons and value rows by status. Accepting or rejecting goes through processRequest,
 * whose callback returns to the previous screen on success. An inner adapter draws the value rows
 * from the request's amendments list.
 */
package fragments.Request;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.ACL.GlobalACLModel;
import fragments.BaseFragment;

import java.util.ArrayList;

import models.GeneralModel;

import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.AmendmentRequestsService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.volley.ServiceUtil;

public class AmendmentRequestDetailFragment extends BaseFragment {

    /**
     * Bundle key under which newInstance stores the request that onCreate reads back.
     */
    public static final String KEY_REQUEST = "request";
    private RecyclerView mRecyclerView;
    private TextView mCurrentValueTV, mRequestedValueTV, mRequestTypeTv, mDateTv;

    private AmendmentRequest mRequest;

    private AmendmentRequestsService mService;

    public AmendmentRequestDetailFragment() {
    }

    public static AmendmentRequestDetailFragment newInstance(AmendmentRequest request) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_REQUEST, request);
        AmendmentRequestDetailFragment fragment = new AmendmentRequestDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mRequest = (AmendmentRequest) getArguments().getSerializable(KEY_REQUEST);
        }
        // mService stays null when the activity is not valid at this point.
        if (isValidAct()) {
            mService = new AmendmentRequestsService(getAct());
        }
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_amendment_request_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isValidAct()) {
            mAQuery = new AQuery(getAct(), view);
            mRecyclerView = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
            RecyclerViewUtil.setRecyclerSettingNoDivider(getAct(), mRecyclerView);
            Util.setListViewEmptyViewText(mAQuery, "");

            // Both header labels sit inside the tvDetails view: the left one names the section and
            // the right one shows a date chosen by status.
            mRequestTypeTv = mAQuery.id(R.id.tvDetails).getView().findViewById(R.id.leftLabelTV);
            mDateTv = mAQuery.id(R.id.tvDetails).getView().findViewById(R.id.rightLabelTV);
            mRequestTypeTv.setTextColor(getColor(R.color.cyan_light));

            // With a request in hand, the full record is fetched by pid and id, and setupViews
            // runs only from that callback; without one the bottom buttons are hidden and the
            // screen stays blank.
            if (isValidRequest()) {
                mService.getAmendmentRequestById(TextUtils.getValidText(mRequest.pid),
                        TextUtils.getValidText(mRequest.id),
                        new CallBack(this, "amendmentDetailsCallback"),
                        true);
            } else {
                goneView(mAQuery, R.id.llBottomButtons);
            }
        }
    }

    /**
     * Fills the screen from mRequest by status. A pending request gets Reject and Accept when the
     * user holds both demographic rights, and otherwise only Done. Accepted, cancelled and
     * rejected requests show the processed date and Done, and a rejected one also shows its
     * reason. Any other status leaves the date and buttons as the layout has them.
     */
    private void setupViews() {

        mRequestTypeTv.setText("Request Details");
        if (getStatus().equalsIgnoreCase("pending")) {
            if (isValidViewEditACL()) {
                // Pending requests show their creation time, reformatted from yyyy-MM-dd HH:mm:ss
                // to MM/dd/yyyy, so the time of day is dropped.
                mDateTv.setText(DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy", mRequest.created));
                goneView(mAQuery, R.id.btnSave);
                mAQuery.id(R.id.btnCancel)
                        .text("Reject")
                        .clicked(view -> {
                            DialogUtil.showReasonInputDialog(getAct(),
                                    "Save",
                                    "Back",
                                    "Amendment Request!",
                                    "Please enter your comments",
                                    (reason, type) -> {
                                        // Only the confirm choice rejects; backing out of the
                                        // dialog sends nothing.
                                        if (type == DialogUtil.CONFIRM_YES) {
                                            processRequest(false, reason);
                                        }
                                    });
                        });

                mAQuery.id(R.id.btnThree)
                        .text("Accept")
                        .clicked(view -> {
                            DialogUtil.showConformationDialog(getAct(),
                                    DialogUtil.CONFIRM,
                                    "Are you sure you want to accept Amendment Request ?",
                                    type -> {
                                        if (type == DialogUtil.CONFIRM_YES) {
                                            processRequest(true, null);
                                        }
                                    });
                        });
                goneView(mAQuery, R.id.btnSave);
            } else {
                showMiddleButtonOnly();
            }
        } else if (getStatus().equalsIgnoreCase("accepted")
                || getStatus().equalsIgnoreCase("cancelled")) {
            mDateTv.setText(DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy", mRequest.processedAt));
            showMiddleButtonOnly();
        } else if (getStatus().equalsIgnoreCase("rejected")) {
            mDateTv.setText(DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy", mRequest.processedAt));
            mAQuery.id(R.id.tvRejectionReasonTitle).visible();
            mAQuery.id(R.id.tvRejectionReason)
                    .visible()
                    .text(TextUtils.getValidText(mRequest.rejectionReason));
            showMiddleButtonOnly();
        }

        // An accepted change is already applied, so the columns are labelled as before and after
        // rather than current and requested.
        if (getStatus().equalsIgnoreCase("accepted")) {
            mAQuery.id(R.id.tv_currentValue).text("Previous Value");
            mAQuery.id(R.id.tv_requestedValue).text("Updated Value");
        } else {
            mAQuery.id(R.id.tv_currentValue).text("Current Value");
            mAQuery.id(R.id.tv_requestedValue).text("Requested Value");
        }

        // The adapter is set only when ListUtil.isValidArrayList accepts the list; otherwise the
        // recycler keeps its blank empty view.
        if (ListUtil.isValidArrayList(mRequest.amendments)) {
            mRecyclerView.setAdapter(new AmendmentsAdapter(getAct(), mRequest.amendments));
        }
    }

    /**
     * Hides Reject and Accept and turns the middle button into Done, which only leaves the screen.
     */
    private void showMiddleButtonOnly() {
        goneView(mAQuery, R.id.btnCancel, R.id.btnThree);
        mAQuery.id(R.id.btnSave).visible().text("Done").clicked(view -> popupBack());
    }

    /**
     * A missing request yields an empty string, which matches no status branch in setupViews.
     */
    private String getStatus() {
        return isValidRequest() ? TextUtils.getValidText(mRequest.status) : "";
    }

    private boolean isValidRequest() {
        return mRequest != null;
    }

    private boolean isValidViewEditACL() {
        return GlobalACLModel.getInstance().isValidDemographicView() &&
                GlobalACLModel.getInstance().isValidDemographicEdit();
    }

    /**
     * Builds a body holding the request id and a status of Accepted or Rejected. A rejection
     * always carries rejection_reason, with a null reason sent as an empty string. Any exception
     * is caught and only logged.
     */
    private void processRequest(boolean isAccepted, String reason) {

        try {
            JSONObject json = new JSONObject();
            json.put("id", mRequest.id);
            if (isAccepted) {
                json.put("status", "Accepted");
            } else {
                json.put("status", "Rejected");

                if (reason != null) {
                    json.put("rejection_reason", reason);
                } else {
                    json.put("rejection_reason", "");
                }
            }
            mService.processAmendmentRequest(json, new CallBack(this, "processRequestCallback"), true);

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Reached through the CallBack named in onViewCreated, hence the unused-warning suppression.
     * On a valid code the fetched record replaces the argument copy before the views are built;
     * otherwise the screen keeps its blank state.
     */
    @SuppressWarnings("unused")
    public void amendmentDetailsCallback(Object sender, Object response) {

        AmendmentDetailsModel detailsModel = (AmendmentDetailsModel) response;
        if (ServiceUtil.isValidCode(detailsModel.response.code)) {
            mRequest = detailsModel.response.data;
            setupViews();
        }
    }

    @SuppressWarnings("unused")
    public void processRequestCallback(Object sender, Object response) {

        // The toast shows the server message whether or not the code is valid; only on success is
        // the transfer data set to null and the screen popped.
        GeneralModel model = (GeneralModel) response;
        if (ServiceUtil.isValidCode(model.response.code)) {
            setTransferData(null);
            popupBack();
        }
        showToast(ServiceUtil.getServiceMsg(model.response.message));
    }

    class AmendmentRowHolder extends RecyclerView.ViewHolder {

        TextView tvTitle;
        TextView tvNewValue;
        TextView tvCurrentValue;

        AmendmentRowHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvNewValue = (TextView) itemView.findViewById(R.id.tvNewValue);
            tvCurrentValue = (TextView) itemView.findViewById(R.id.tvCurrentValue);
        }
    }

    /**
     * Binds each AmendmentItem to one amendment_value_item row; the list is handed to the
     * RecyclerViewAdapter constructor.
     */
    private class AmendmentsAdapter extends RecyclerViewAdapter<AmendmentItem> {

        LayoutInflater mInflater;
        ArrayList<AmendmentItem> mList;
        Context context;

        public AmendmentsAdapter(Context context, ArrayList<AmendmentItem> list) {
            super(list);
            this.context = context;
            this.mList = list;
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
            return new AmendmentRowHolder(ListItemUtil.getInflatedLayout(getAct(), R.layout.amendment_value_item, parent));
        }

        @Override
        public void onBindData(RecyclerView.ViewHolder holder, AmendmentItem item) {

            AmendmentRowHolder mHolder;
            mHolder = (AmendmentRowHolder) holder;

            mHolder.tvTitle.setText(item.title);
            // Every tilde in a value becomes a space, so A~B~C shows as A B C; replaceAll reads ~
            // as a literal because it is not a regex metacharacter, so this line and the next
            // behave the same.
            mHolder.tvCurrentValue.setText(TextUtils.getValidText(item.currentValue).replaceAll("~", " "));
            mHolder.tvNewValue.setText(TextUtils.getValidText(item.newValue).replace("~", " "));
            mHolder.tvNewValue.setTextColor(getColor(R.color.cyan_light));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }
}
