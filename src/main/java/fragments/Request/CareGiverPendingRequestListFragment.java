/*
 * Shows pending caregiver requests in a pull-to-refresh RecyclerView and lets the user approve or
 * reject each one. The first load starts when the view is created, and later loads come from
 * swipes. The named callback stores each result in the shared RequestPendingListModel singleton,
 * and setCareGiveRequestAdapter then reads that singleton to build the adapter. A long press on a
 * row offers menu options gated by the care-plan ACL flags, and a tap opens a detail dialog with
 * Accept and Delete buttons. Approvals go through a confirmation dialog and trigger a reload when
 * they succeed.
 */
package fragments.Request;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;
import com.makeramen.roundedimageview.RoundedImageView;

import fragments.ACL.GlobalACLModel;
import fragments.BaseFragment;
import fragments.Demographic.Caregivers.models.CareGiversRequestItemModel;
import fragments.Demographic.Caregivers.util.CareGiversUtil;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import services.BaseService;
import services.CallBack;

import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;

public class CareGiverPendingRequestListFragment extends BaseFragment {
    private RecyclerView mPendingRequestListView;
    private RequestPendingService mRequestPendingService;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private CareGiverRequestListAdapter mAdapter;
    /**
     * Used as the confirmation text for both the long-press Approve option and the detail dialog's
     * Accept button.
     */
    private String APPROVE_CONFIRMATION_MSG = "Do you want to approve the request?";
    private String REJECT_CONFIRMATION_MSG = "Do you want to reject the request?";


    public static CareGiverPendingRequestListFragment getInstance() {
        return new CareGiverPendingRequestListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate so the service exists before onViewCreated issues the first load.
        mRequestPendingService = new RequestPendingService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_request_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAQuery = new AQuery(getActivity(), view);
        mPendingRequestListView = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN);
        RecyclerViewUtil.setRecyclerSetting(getActivity(), mPendingRequestListView);

        // The empty-view text is cleared before loading so no "not found" message shows while the
        // first request is in flight. The callback sets that message only when the result is empty
        // or failed.
        Util.setListViewEmptyViewText(mAQuery, "");
        // The first load shows a progress indicator. Swipe refreshes pass false and rely on the
        // SwipeRefreshLayout's own spinner instead.
        loadPendingRequestList(true);

        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> loadPendingRequestList(false));
        RefreshLayoutUtil.setRefreshScrollListener(mPendingRequestListView, mSwipeRefreshLayout);
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Care Giver Requests", null, false);
    }

    private void loadPendingRequestList(boolean showProgress) {
        // The callback is named by the string "getRequestPendingListCallBack". That string must
        // stay in step with the public method below, including its name and its (caller, object)
        // parameters.
        mRequestPendingService.getPendingRequestList(new CallBack(this, "getRequestPendingListCallBack"), showProgress);
    }


    /**
     * Stores the response in the singleton, then rebuilds the adapter whether or not the data is
     * valid. A failed or empty reload therefore clears the previous rows. The refresh spinner is
     * stopped on every path.
     */
    public void getRequestPendingListCallBack(Object caller, Object object) {
        RequestPendingListModel.getInstance().setList((RequestPendingListModel) object);

        // response.code is compared as text, so "" + code turns a code of 0 into "0". Any other
        // code, or data failing isValidData, sets the not-found message.
        if (!("" + RequestPendingListModel.getInstance().response.code).equalsIgnoreCase("0") || !RequestPendingListModel.getInstance().isValidData()) {
            Util.setListViewEmptyViewText(mAQuery, "No care giver pending request found.");
        }

        setCareGiveRequestAdapter();
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }


    private void setCareGiveRequestAdapter() {
        // Reset to null first so that invalid data leads to setAdapter(null), which removes rows
        // from an earlier load.
        mAdapter = null;
        if (RequestPendingListModel.getInstance().isValidData()) {
            mAdapter = new CareGiverRequestListAdapter(getActivity(), RequestPendingListModel.getInstance().response.data);
        }
        mPendingRequestListView.setAdapter(mAdapter);
        // The recycler settings are reapplied after each adapter swap.
        RecyclerViewUtil.setRecyclerSetting(getAct(), mPendingRequestListView);
    }


    /**
     * Joins the title and value into one coloured HTML string with a colon, then parses it into a
     * Spanned that a TextView can display.
     */
    private Spanned getColoredText(String title, String value) {
        return TextUtils.fromHtml(TextUtils.getDifferentColorTextColon(title, value));
    }


    /**
     * Binds each request to a request_list_item row. It keeps a reference to the list passed in
     * rather than copying it.
     */
    private class CareGiverRequestListAdapter extends RecyclerView.Adapter<CareGiverRequestListAdapter.RowViewHolder> {
        private LayoutInflater mInflater;
        private Context context;
        private ArrayList<CareGiversRequestItemModel> dataList = new ArrayList<>();

        public CareGiverRequestListAdapter(Context context, ArrayList<CareGiversRequestItemModel> pendingRequestItem) {
            this.context = context;
            this.mInflater = LayoutUtil.getLayoutInflater(context);
            this.dataList = pendingRequestItem;
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        @NonNull
        @Override
        public RowViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final View rowView = LayoutUtil.getLayoutInflater(context).inflate(R.layout.request_list_item, parent, false);
            return new RowViewHolder(rowView);
        }

        @Override
        public void onBindViewHolder(@NonNull RowViewHolder itemHolder, int position) {
            CareGiversRequestItemModel requestItem = dataList.get(position);

            itemHolder.tvCaregiverName.setText(getColoredText("Care Giver", requestItem.getFullName()));
            itemHolder.tvRelation.setText(getColoredText("Relation", requestItem.getRelation()));
            itemHolder.tvPatientName.setText(getColoredText("Patient", requestItem.getPatientName()));
            // The stored timestamp is reformatted from the "yyyy-MM-dd HH:mm:ss" pattern to
            // "MM/dd/yyyy HH:mm".
            itemHolder.tvCreated.setText(getColoredText("Requested", DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy HH:mm", requestItem.getCreated())));
            // Loads the patient photo by pid and falls back to the male contact picture drawable.
            BaseService.downloadImageWithVolley(PatientUtil.getPatientImgUrl(requestItem.pid), itemHolder.patientImage, R.drawable.male_contact_picture_circle);

            // Returning true consumes the long press, so the click listener below does not also
            // fire.
            itemHolder.itemView.setOnLongClickListener(view -> {
                showLongClickMenu(requestItem);
                return true;
            });

            itemHolder.itemView.setOnClickListener(view -> showRequestDialog(requestItem));
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply the position, so ids are not tied to particular requests across
            // reloads.
            return position;
        }

        class RowViewHolder extends RecyclerView.ViewHolder {
            TextView tvCaregiverName, tvPatientName, tvCreated, tvRelation;
            RoundedImageView patientImage;

            RowViewHolder(View rowView) {
                super(rowView);
                tvCaregiverName = ListItemUtil.getTV(rowView, R.id.tv_care_giver_name);
                tvPatientName = ListItemUtil.getTV(rowView, R.id.tv_patient_name);
                tvCreated = ListItemUtil.getTV(rowView, R.id.tv_created);
                tvRelation = ListItemUtil.getTV(rowView, R.id.tv_relation);
                patientImage = rowView.findViewById(R.id.drawerPhotoImageView);
            }
        }
    }

    /**
     * status true means approve, and both callers here pass true. The dialog title is fixed as
     * "Approve Care Giver". Only an accepted dialog sends updateCareGiverStatus with the request
     * id, and the result is routed to onUpdateStatusResponse.
     */
    private void showConfirmationDialog(final CareGiversRequestItemModel modelObj, String alertMessage, final boolean status) {
        DialogUtil.showConformationDialog(getAct(), "Approve Care Giver", alertMessage, data -> {
            if (DialogUtil.isAccept(data)) {
                CareGiversUtil.getInstance().updateCareGiverStatus(getAct(), modelObj.id, NONE, status, this::onUpdateStatusResponse);
            }
        });
    }


    /**
     * The list is reloaded, with progress shown, only when the update succeeds. The general
     * message toast is shown in both cases.
     */
    private void onUpdateStatusResponse(boolean isSuccess) {
        if (isSuccess)
            loadPendingRequestList(true);
        showToast(Constants.getGeneralMsg());
    }


    /**
     * Options come from the care-plan ACL flags. For example, accept=1 and reject=0 gives
     * ["Approve"], and choosing index 0 matches "Approve" and opens the confirmation. With no care
     * plan, or neither flag equal to 1, no menu appears at all.
     */
    private void showLongClickMenu(final CareGiversRequestItemModel modelObj) {
        ArrayList<String> menuData = new ArrayList<>();
        if (GlobalACLModel.getInstance().getCarePlan() != null && GlobalACLModel.getInstance().getCarePlan().careGiverApprovalAccept == 1) {
            menuData.add("Approve");
        }
        if (GlobalACLModel.getInstance().getCarePlan() != null && GlobalACLModel.getInstance().getCarePlan().careGiverApprovalReject == 1) {
            menuData.add("Delete");
        }

        if (!menuData.isEmpty()) {
            DialogUtil.showOptionsDialog(getActivity(), "", menuData, data -> {
                // data is an index into menuData. Labels are compared instead of fixed positions
                // because the list holds one or two entries depending on the flags.
                if (menuData.get(data).equalsIgnoreCase("Approve")) {
                    showConfirmationDialog(modelObj, APPROVE_CONFIRMATION_MSG, true);
                } else if (menuData.get(data).equalsIgnoreCase("Delete")) {
                    // Delete calls the reject request directly, with no confirmation step and no
                    // reload from this class.
                    CareGiversUtil.getInstance().rejectCareGiverRequest(getAct(), modelObj.id);
                }
            });
        }
    }


    public void showRequestDialog(CareGiversRequestItemModel caregiver) {
        // A null request opens no dialog.
        if (caregiver == null)
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getAct());
        LayoutInflater inflater = getAct().getLayoutInflater();
        // The dialog view is inflated with no parent because the AlertDialog hosts it.
        View dialogView = inflater.inflate(R.layout.care_giver_request_dialog, null);
        builder.setView(dialogView);
        Dialog dialog = builder.create();
        AQuery aq = new AQuery(dialogView);

        // The text is built up as HTML lines through appendNewLine and parsed once when it is set
        // on the view.
        String text = "";

        text = CareGiversUtil.appendNewLine(text, "Care Giver Name", caregiver.userName);
        text = CareGiversUtil.appendNewLine(text, "Email", caregiver.email);
        // The phone number goes through the 10-digit mask before display.
        text = CareGiversUtil.appendNewLine(text, "Phone", PhoneNumberMaskUtil.getMaskedText10Digit(caregiver.getPhone()));
        text = CareGiversUtil.appendNewLine(text, "Address", caregiver.getAddress());
        text = CareGiversUtil.appendNewLine(text, "City", caregiver.getCity());
        text = CareGiversUtil.appendNewLine(text, "State", caregiver.getState());
        aq.id(R.id.tv_care_giver_info).text(TextUtils.fromHtml(text));

        // One listener serves all three buttons, and every one of them, Cancel included, dismisses
        // the dialog after its action. btnSave leads to the approve confirmation, and btnThree
        // rejects at once.
        View.OnClickListener clickListener = v -> {
            switch (v.getId()) {
                case R.id.btnSave: {
                    showConfirmationDialog(caregiver, APPROVE_CONFIRMATION_MSG, true);
                }
                break;
                case R.id.btnThree: {
                    CareGiversUtil.getInstance().rejectCareGiverRequest(getAct(), caregiver.id);
                }
                break;
            }
            dialog.dismiss();
        };

        aq.id(R.id.btnCancel).clicked(clickListener);
        // The layout's save and third buttons are relabelled "Accept" and "Delete" for this
        // dialog.
        aq.id(R.id.btnSave).text("Accept").clicked(clickListener);
        aq.id(R.id.btnThree).text("Delete").clicked(clickListener);


        DialogUtil.show(dialog, getAct());
    }

}
