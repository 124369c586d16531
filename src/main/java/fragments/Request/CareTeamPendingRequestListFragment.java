/*
 * Lists pending care-team requests in a swipe-refreshable ListView and lets the user approve or
 * reject them. CareTeamService fetches the list, and careTeamRequestCallBack stores it in the
 * PendingCareTeamModel singleton. The callback binds PatientCareTeamListAdapter only when the
 * response is valid. A long press, honoured only while the patient check passes, offers Accept and
 * Reject options gated by care-plan ACL flags. Each choice needs a Yes in a confirmation dialog
 * before the service call, and the approve and delete callbacks toast the outcome and reload the
 * list on success.
 */
package fragments.Request;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;
import com.makeramen.roundedimageview.RoundedImageView;

import fragments.ACL.GlobalACLModel;
import fragments.BaseFragment;

import java.util.ArrayList;

import models.GeneralModel;
import models.Patient;

import org.evsarix.carecinch.R;

import services.BaseService;
import services.CallBack;
import services.CareTeamService;

import util.utilities.CCMUtils;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.PatientUtil;
import util.utilities.ProviderUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.refreshUtil.OnRefreshListener;
import util.utilities.refreshUtil.RefreshLayoutUtil;

public class CareTeamPendingRequestListFragment extends BaseFragment {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private PendingCareTeamModel.PendingCareTeam mSelectedCareTeam;
    private ListView mCareTeamListView;
    private CareTeamService mCareTeamService;
    private String APPROVE_CARE_TEAM_MSG = "Are you sure you want to approve this care team request?";
    private String REJECT_CARE_TEAM_MSG = "Are you sure you want to reject this care team request?";
    private String CARE_TEAM_ADDED_SUCCESSFULLY = "Care Team deleted successfully.";
    private String CARE_TEAM_APPROVED_MSG = "Care Team member successfully approved.";
    private String CARE_TEAM_ERROR_MSG = "Error occurred while approving care team member. Please try again.";
    private String NO_CARE_TEAM_REQUEST = "No care team pending request found.";

    /**
     * The arguments bundle must be set, because onCreate reads it. As built here it is empty, so
     * the "patientPassingKey" lookup yields null unless the caller adds a patient before the
     * fragment is created.
     */
    public static CareTeamPendingRequestListFragment newInstance() {
        CareTeamPendingRequestListFragment frag = new CareTeamPendingRequestListFragment();
        Bundle bundle = new Bundle();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSerializable returns null when the key is absent.
        mSelectedPatient = (Patient) getArguments().getSerializable("patientPassingKey");
        mCareTeamService = new CareTeamService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_care_team_pending_request, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        mCareTeamListView = Util.getListViewWithEmptyView(mAQuery);
        // Cleared before the first load so no "not found" text shows while the request is pending.
        Util.setListViewEmptyViewText(mAQuery, "");
        // Progress is shown for the first load. The swipe handler below passes false and relies on
        // the refresh spinner instead.
        getCareTeamPendingRequestAPI(true);

        // Unlike the caregiver list, the refresh layout is looked up by the explicit id
        // carTeamRequestSwipeView.
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.carTeamRequestSwipeView);
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, new OnRefreshListener() {
            @Override
            public void onRefresh() {
                getCareTeamPendingRequestAPI(false);
            }
        });

        RefreshLayoutUtil.setRefreshScrollListener(mCareTeamListView, mSwipeRefreshLayout);
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Care Team Requests", null, true);
    }

    private void getCareTeamPendingRequestAPI(boolean progress) {
        // The callback is named by the string "careTeamRequestCallBack", which must match the
        // public method below.
        mCareTeamService.getCareTeamPendingRequest(new CallBack(this, "careTeamRequestCallBack"), progress);
    }

    /**
     * The adapter is replaced only on success. On a failed or empty response the existing adapter
     * stays and only the empty-view text changes. The refresh spinner is stopped on both paths.
     */
    public void careTeamRequestCallBack(Object own, Object retObj) {
        PendingCareTeamModel.getInstance().setList((PendingCareTeamModel) retObj);
        // The code is compared as text, so a numeric 0 becomes "0" before the check.
        if (("" + PendingCareTeamModel.getInstance().response.code).equalsIgnoreCase("0") &&
                PendingCareTeamModel.getInstance().isValidData()) {
            setCareTeamListAdapter();
        } else {
            Util.setListViewEmptyViewText(mAQuery, NO_CARE_TEAM_REQUEST);
        }
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    /**
     * A BaseAdapter that reuses row views by storing a CareTeamRowHolder in each view's tag.
     */
    private class PatientCareTeamListAdapter extends BaseAdapter {
        /**
         * The inflater is taken from the hosting activity when the adapter is constructed.
         */
        private LayoutInflater mInflater = LayoutUtil.getLayoutInflater(getActivity());
        private ArrayList<PendingCareTeamModel.PendingCareTeam> mCareTeamList;

        PatientCareTeamListAdapter(ArrayList<PendingCareTeamModel.PendingCareTeam> careTeamList) {
            mCareTeamList = careTeamList;
        }

        @Override
        public int getCount() {
            return mCareTeamList.size();
        }

        @Override
        public PendingCareTeamModel.PendingCareTeam getItem(int position) {
            return mCareTeamList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PendingCareTeamModel.PendingCareTeam careTeam = getItem(position);
            CareTeamRowHolder holder = null;
            View view = null;

            // The first use of a row inflates it and caches its child views in a new holder. A
            // recycled convertView gets its holder back from the tag, which avoids repeated
            // findViewById calls.
            if (convertView == null) {
                holder = new CareTeamRowHolder();
                view = mInflater.inflate(R.layout.pending_care_teamlist_item, null);
                holder.imgCareTeam = view.findViewById(R.id.imgCareTeam);
                holder.tvCareTeamName = view.findViewById(R.id.tvCareTeamName);
                holder.tvRole = view.findViewById(R.id.tvCareTeamRole);
                holder.tvPatientName = view.findViewById(R.id.tvPatientName);
                holder.tvCreated = view.findViewById(R.id.tvCreated);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (CareTeamRowHolder) view.getTag();
            }
            // Loads the provider image by userId, with the male contact picture as the fallback
            // drawable.
            BaseService.downloadImageWithVolley(ProviderUtil.getProviderImgUrl(careTeam.userId), holder.imgCareTeam, R.drawable.male_contact_picture_circle);
            holder.tvCareTeamName.setText(TextUtils.makeFirstLetterCapital(careTeam.userName));
            holder.tvRole.setText(TextUtils.getDifferentFontText("Requested to be ", careTeam.userRole));
            // The "For" patient line is set only when a patient name is present.
            if (careTeam.patientName != null) {
                holder.tvPatientName.setText(TextUtils.getDifferentFontText("For ", careTeam.patientName));
            }
            // The created line is hidden when the value is null or empty. Otherwise it is
            // reformatted from "yyyy-MM-dd HH:mm:ss" to "MM/dd/yyyy HH:mm" and made visible again,
            // since a recycled row may have hidden it earlier.
            if (careTeam.created != null && !careTeam.created.isEmpty()) {
                String createdDate = DateTimeUtil.getSimpleFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy HH:mm", careTeam.created);
                holder.tvCreated.setText(createdDate);
                holder.tvCreated.setVisibility(View.VISIBLE);
            } else {
                holder.tvCreated.setVisibility(View.GONE);
            }
            return view;
        }
    }

    private class CareTeamRowHolder {
        TextView tvPatientName;
        RoundedImageView imgCareTeam;
        TextView tvCareTeamName;
        TextView tvRole;
        TextView tvCreated;
    }

    private void setCareTeamListAdapter() {
        // Each successful load builds a new adapter over the singleton's response data and
        // attaches the long-press listener.
        mCareTeamListView.setAdapter(new PatientCareTeamListAdapter(PendingCareTeamModel.getInstance().response.data));
        mCareTeamListView.setOnItemLongClickListener(listLongClickListener);
    }

    /**
     * When the patient check fails, the long press is ignored but still returns true, so the event
     * is consumed either way. A selected item is kept in mSelectedCareTeam before the menu opens.
     */
    AdapterView.OnItemLongClickListener listLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (PatientUtil.getInstance().isPatientActive()) {
                mSelectedCareTeam = (PendingCareTeamModel.PendingCareTeam) adapterView.getAdapter().getItem(position);
                showLongClickMenu(mSelectedCareTeam);
            }
            return true;
        }
    };

    /**
     * Options come from the care-team ACL flags. For example, accept=1 and reject=1 gives
     * [MENU_ACCEPT, MENU_REJECT], and tapping index 1 opens the reject confirmation. Items are
     * matched by label because a single allowed flag shifts positions.
     */
    private void showLongClickMenu(final PendingCareTeamModel.PendingCareTeam careTeamMember) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        ArrayList<String> menuData = new ArrayList<>();
        if(GlobalACLModel.getInstance().getCarePlan()!=null &&
                GlobalACLModel.getInstance().getCarePlan().careTeamApprovalAccept==1) {
            menuData.add(CCMUtils.MENU_ACCEPT);
        }
        if(GlobalACLModel.getInstance().getCarePlan()!=null &&
                GlobalACLModel.getInstance().getCarePlan().careTeamApprovalReject==1){
            menuData.add(CCMUtils.MENU_REJECT);
        }

        // The list is copied into an array because AlertDialog.Builder.setItems takes a
        // CharSequence array.
        String[] menuArray = new String[menuData.size()];
        int len = menuData.size();
        for (int i = 0; i < len; i++) {
            menuArray[i] = menuData.get(i);
        }

        builder.setItems(menuArray, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // The options dialog is dismissed before the confirmation dialog opens.
                        dialog.dismiss();
                        if (menuData.get(item).equalsIgnoreCase(CCMUtils.MENU_ACCEPT)) {
                            confirmCareTeamChangeDialog(careTeamMember, true);
                        } else if (menuData.get(item).equalsIgnoreCase(CCMUtils.MENU_REJECT)) {
                            confirmCareTeamChangeDialog(careTeamMember, false);
                        }
                    }
                })
                .setCancelable(true);

        DialogUtil.show(builder.create(), getActivity());
    }

    /**
     * isApprove selects both the message and the service call. Approve calls activeCareTeam,
     * answered by authorizeCallBack, and reject calls deleteCareTeam, answered by
     * deleteCareTeamCallBack. Both calls are keyed by careteamId and show progress.
     */
    public void confirmCareTeamChangeDialog(final PendingCareTeamModel.PendingCareTeam user,
                                            final boolean isApprove) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage(isApprove ? APPROVE_CARE_TEAM_MSG : REJECT_CARE_TEAM_MSG)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (isApprove) {
                            mCareTeamService.activeCareTeam(user.careteamId, new CallBack(CareTeamPendingRequestListFragment.this, "authorizeCallBack"), true);
                        } else {
                            mCareTeamService.deleteCareTeam(user.careteamId, new CallBack(CareTeamPendingRequestListFragment.this, "deleteCareTeamCallBack"), true);
                        }
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Answering No only closes the dialog, and no request is sent.
                        dialog.cancel();
                        dialog.dismiss();
                    }
                });

        DialogUtil.show(alertDialogBuilder.create(), getActivity());
    }

    /**
     * The response is stored in the GeneralModel singleton. Code 0 shows the fixed success toast
     * and reloads the list. Any other code toasts the server message, and a null message prints as
     * "null" because of the string concatenation.
     */
    public void deleteCareTeamCallBack(Object caller, Object proxy) {
        GeneralModel.getInstance().setList((GeneralModel) proxy);
        String code = "" + GeneralModel.getInstance().response.code;
        String message = "" + GeneralModel.getInstance().response.message;

        if (code.equalsIgnoreCase("0")) {
            ToastUtil.getInstance().showToastMsg(getActivity(), CARE_TEAM_ADDED_SUCCESSFULLY);
            getCareTeamPendingRequestAPI(true);
        } else {
            ToastUtil.getInstance().showToastMsg(getActivity(), message);
        }
    }

    /**
     * Code 0 sets the approved message and reloads the list. Any other code uses the fixed error
     * message, and the toast is shown in both cases.
     */
    public void authorizeCallBack(Object caller, Object proxy) {
        GeneralModel.getInstance().setList((GeneralModel) proxy);
        String msg = "";
        if (("" + GeneralModel.getInstance().response.code).equalsIgnoreCase("0")) {
            msg = CARE_TEAM_APPROVED_MSG;
            getCareTeamPendingRequestAPI(true);
        } else {
            msg = CARE_TEAM_ERROR_MSG;
        }
        ToastUtil.getInstance().showToastMsg(getActivity(), msg);
    }
}
