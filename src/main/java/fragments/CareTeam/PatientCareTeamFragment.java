package fragments.CareTeam;

import activities.BaseActivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.ACL.GlobalACLModel;
import fragments.BaseFragment;
import fragments.CareTeam.adapters.CareTeamRecyclerAdapter;

import interfaces.DialogOptionCallBack;

import java.util.ArrayList;

import models.CareTeamModel;
import models.GeneralModel;
import models.Patient;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.CareTeamService;

import util.utilities.CCMUtils;
import util.utilities.DialogUtil;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;

/**
 * This fragment holds the list of existing Care Provides of a selected patient
 */

public class PatientCareTeamFragment extends BaseFragment implements View.OnClickListener {
    private RecyclerView mCareTeamRv;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private CareTeamService mCareTeamService;
    private String MENU_SET_AS_PRIMARY = "Activate attending";
    private String DELETE_CARE_TEAM = "Delete CareTeam";
    private String EDIT_CARE_TEAM = "Modify Role";
    private String NO_AUTH_MSG = "You are not authorized to change care team";
    private CareTeamModel.CareTeam mSelectedCareTeam;

    public static PatientCareTeamFragment newInstance(Patient patient) {
        PatientCareTeamFragment fragment = new PatientCareTeamFragment();
        Bundle bundle = new Bundle();
        // The key must match the one read in onCreate.
        bundle.putSerializable("patientPassingKey", patient);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The framework needs a no-argument constructor to recreate the fragment; state comes from the
     * arguments bundle.
     */
    public PatientCareTeamFragment() {
        // Required empty public constructor
    }

    public void addCareTeamClicked() {
        // A null member opens AddCareTeamFragment in add mode; the edit menu passes the selected
        // member instead.
        BaseActivity.replaceFragmentByTag(getActivity(), AddCareTeamFragment.newInstance(mSelectedPatient, null));

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // if any argument is passing then get here
        mSelectedPatient = (Patient) getArguments().getSerializable("patientPassingKey");
        mCareTeamService = new CareTeamService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout
        View view = inflater.inflate(R.layout.fragment_patient_careteam, container, false);
        // initiate aquery variable with the activity and the inflated view
        mAQuery = new AQuery(getActivity(), view);
        // get the careTeam recyclerview
        mCareTeamRv = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
        // clear the empty view text of the recyclerview
        Util.setListViewEmptyViewText(mAQuery, "");
        // callback when add button clicked
        ((AQuery) mAQuery.id(R.id.addFloatingBtn)).clicked(this);
        // The add button is shown only when care plan ACL exists, careTeamAdd is 1 and the patient
        // is active.
        boolean showFloatingBtn = GlobalACLModel.getInstance().getCarePlan() != null && GlobalACLModel.getInstance().getCarePlan().careTeamAdd == 1
                && PatientUtil.getInstance().isPatientActive();
        if (showFloatingBtn) {
            ((AQuery) mAQuery.id(R.id.addFloatingBtn)).visible();
        } else {
            ((AQuery) mAQuery.id(R.id.addFloatingBtn)).gone();
        }
        // The first load shows a progress dialog. Pull-to-refresh passes false because the swipe
        // indicator already shows progress.
        getCareTeamAPI(true);
        // getSwipeRefresh layout to refresh the recycler
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.pCarTeamSwipeView);
        // callback when the list is pulled to refresh
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> getCareTeamAPI(false));
        // create refresh listener class to listen when scroll
        RefreshLayoutUtil.setRefreshScrollListener(mCareTeamRv, mSwipeRefreshLayout);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // call setTitle method to set toolbar title with back arrow descriptionn
        setActionBarTitle("", mSelectedPatient, false);
        setHeaderImage(false, mSelectedPatient.pid);
        setTitleBarBelowText(CCMUtils.CARE_TEAM);
    }

    /**
     * api call for care team details
     */
    private void getCareTeamAPI(boolean progress) {
        // call api to fetch user's care team details of a patient
        mCareTeamService.getCareTeam(mSelectedPatient.pid, mSelectedPatient.getLastCcmCaseId(), new CallBack(this, "careTeamCallBack"), progress);
    }

    /**
     * Once the data successfully received, set it to the respective care recyclerview
     */
    public void careTeamCallBack(Object caller, Object model) {
        // Stores the response in the shared singleton first; the checks below and manageDataList
        // read their data from it.
        CareTeamModel.getInstance().setList((CareTeamModel) model);
        // if data successfully received from api, the show the care team list
        if ((CareTeamModel.getInstance().response.code + "")
                .equalsIgnoreCase("0")
                && CareTeamModel.getInstance().isDataValid()) {
            // show data in adapter
            setCareTeamRvAdapter(manageDataList());
        } else {
            // show no data found msg
            Util.setListViewEmptyViewText(mAQuery, "No care team found.");
        }
        // update doctor and nurse details in Patient class
        PatientUtil.updatePatientProviders(getActivity(), mSelectedPatient.pid);
        // remove swipe refresh layout dialog, if there
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    /**
     * Set the care team data to recyclerview adapter
     *
     * @param careTeamList care team model object
     */
    private void setCareTeamRvAdapter(ArrayList<CareTeamModel.CareTeam> careTeamList) {
        // create care team adapter object to show data in recyclerview
        CareTeamRecyclerAdapter adapter = new CareTeamRecyclerAdapter(getActivity(), careTeamList);
        mCareTeamRv.setAdapter(adapter);
        // Clears any earlier "No care team found." text now that data is shown.
        Util.setListViewEmptyViewText(mAQuery, "");
        // set divider to recyclerview
        RecyclerViewUtil.setRecyclerSetting(getActivity(), mCareTeamRv);
        // A new adapter is made on every response, so the long-click listener must be attached
        // each time.
        adapter.setLongClickListener(getRecyclerLongClickListener());
    }

    /* show the option menu for the long-clicked member when the patient is active */
    private View.OnLongClickListener getRecyclerLongClickListener() {
        return new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The adapter's row tag holds the member. It is kept in a field so
                // deleteCareTeamCallBack knows which row to remove.
                mSelectedCareTeam = (CareTeamModel.CareTeam) v.getTag();
                if (PatientUtil.getInstance().isPatientActive()) {
                    showLongClickMenu(mSelectedCareTeam);
                }
                // Consumes the long click even when the patient is inactive and no menu is shown.
                return true;
            }
        };
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.addFloatingBtn) {
            addCareTeamClicked();
        }
    }

    public void deleteCareTeamDialog(final CareTeamModel.CareTeam careTeamMember) {
        // initiate alertdialog builder class
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Are you sure you want to delete care team member?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mCareTeamService.deleteCareTeam(careTeamMember.id, new CallBack(PatientCareTeamFragment.this, "deleteCareTeamCallBack"), true);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        // Delete permission is checked again here. Without it a toast is shown instead of the
        // already built dialog.
        if (GlobalACLModel.getInstance().getCarePlan() != null && GlobalACLModel.getInstance().getCarePlan().careTeamDelete == 1) {
            DialogUtil.show(dialog, getActivity());
        } else {
            ToastUtil.getInstance().showToastMsg(getActivity(), "You don't have permissions to delete Care Team.");
        }
    }

    /**
     * after the successful api of delete, remove particular object from the recyclerview
     *
     * @param careTeamMembers
     */
    private void removeObject(CareTeamModel.CareTeam careTeamMembers) {
        ((CareTeamRecyclerAdapter) mCareTeamRv.getAdapter()).deleteItem(careTeamMembers);
    }

    // callBack after the delete api calling
    public void deleteCareTeamCallBack(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        // Saving response code
        String code = GeneralModel.getInstance().response.code;
        String message = GeneralModel.getInstance().response.message;
        // if the code is successfull then remove the object and reload the list
        if (code.equalsIgnoreCase("0")) {
            // Removes the row at once, then the refetch brings the whole list in line with the
            // server.
            removeObject(mSelectedCareTeam);
            getCareTeamAPI(false);
        }
        ToastUtil.getInstance().showToastMsg(getActivity(), message);
    }

    /**
     * Builds the display order: the active attending physician first, then the patient's attending
     * nurses, then every other member. For example, data [A, B(active attending), C(nurse)] gives
     * [B, C, A]. Members already placed are skipped in the final loop.
     */
    private ArrayList<CareTeamModel.CareTeam> manageDataList() {
        ArrayList<CareTeamModel.CareTeam> list = new ArrayList<>();
        CareTeamModel.CareTeam userPrimary = findActiveAttendingProvider();
        ArrayList<CareTeamModel.CareTeam> attendingNurseList = getAttendingNurseList();
        if (attendingNurseList != null) {
            list.addAll(attendingNurseList);
        }
        if (userPrimary != null) {
            // Inserted at index 0 after the nurses were added, so the attending physician comes
            // before them.
            list.add(0, userPrimary);
        }
        for (CareTeamModel.CareTeam ct : CareTeamModel.getInstance().response.data) {
            if (!list.contains(ct)) {
                list.add(ct);
            }
        }
        return list;
    }

    /**
     * Returns only the first active member whose roleSlug is attending_physician, ignoring case,
     * or null when there is none.
     */
    public CareTeamModel.CareTeam findActiveAttendingProvider() {
        for (CareTeamModel.CareTeam ct : CareTeamModel.getInstance().response.data) {
            if (ct.roleSlug.equalsIgnoreCase("attending_physician") && ct.active) {
                return ct;
            }
        }
        return null;
    }

    public ArrayList<CareTeamModel.CareTeam> getAttendingNurseList() {
        ArrayList<CareTeamModel.CareTeam> list = new ArrayList<>();
        // Returns an empty list when the care team data is not valid or the patient has no nurse
        // list. Nurses are matched to members by user id, ignoring case.
        if (CareTeamModel.getInstance().isDataValid() && ListUtil.isValidList(mSelectedPatient.primaryNurseList)) {
            for (CareTeamModel.CareTeam ct : CareTeamModel.getInstance().response.data) {
                for (Patient.AttendingNurseDoctor nurse : mSelectedPatient.primaryNurseList) {
                    if (nurse.id.equalsIgnoreCase(ct.userId)) {
                        list.add(ct);
                    }
                }
            }
        }
        return list;
    }

    /**
     * show menu option on longclick of care provider list
     *
     * @param careTeamMember
     */
    private void showLongClickMenu(CareTeamModel.CareTeam careTeamMember) {
        // if careTeamMember is null then do nothing no menu is shown
        if (careTeamMember == null)
            return;
        // else show menu option dialog to select option to edit or delete or changeattring provider api activate/ deactivate
        ArrayList<String> menuData = new ArrayList<>();
        // add edit menu if have permissions
        if ((GlobalACLModel.getInstance().getCarePlan() != null && GlobalACLModel.getInstance().getCarePlan().careTeamEdit == 1)) {
            menuData.add(EDIT_CARE_TEAM);
        }
        // add delete menu if have permissions
        if (GlobalACLModel.getInstance().getCarePlan() != null && GlobalACLModel.getInstance().getCarePlan().careTeamDelete == 1) {
            menuData.add(DELETE_CARE_TEAM);
        }
        // add activeprovoder menu if have permissions
        if (GlobalACLModel.getInstance().getCarePlan() != null && GlobalACLModel.getInstance().getCarePlan().careTeamMarkUnmarkAttending == 1) {
            // check provider's active flag or not and accordingly show menu data
            if (TextUtils.isValidValues(TextUtils.getValidText(careTeamMember.roleSlug))) {//If role_slot is null we cannt maek attending
                // MENU_SET_AS_PRIMARY is a field and keeps its last value; when roleSlug is empty
                // the label from the previous long-click is reused. The click handler compares
                // against this same field, so the shown label and the match stay equal.
                if (careTeamMember.active)
                    MENU_SET_AS_PRIMARY = "Deactivate Attending";
                else
                    MENU_SET_AS_PRIMARY = "Activate attending";
            }
            menuData.add(MENU_SET_AS_PRIMARY);
        }
        // When no action is permitted, a toast replaces the empty menu.
        if (ListUtil.isValidList(menuData)) {
            // show option to select edit or delete
            DialogUtil.showOptionDialog(getActivity(), "", menuData.toArray(new String[menuData.size()]), new DialogOptionCallBack() {
                @Override
                public void passClickedPosition(int selected) {
                    // if activate provider is clicked then show an confirmation dialog to continue activating/deactivating provider
                    if (menuData.get(selected).equalsIgnoreCase(MENU_SET_AS_PRIMARY)) {
                        ConfirmCareTeamChangeDialog(careTeamMember);
                    }
                    // if delete menu is selected, then delete menu
                    else if (menuData.get(selected).equalsIgnoreCase(DELETE_CARE_TEAM)) {
                        deleteCareTeamDialog(careTeamMember);
                    }
                    // if edit menu is selected, then edit menu
                    else if (menuData.get(selected).equalsIgnoreCase(EDIT_CARE_TEAM)) {
                        // navigate to Addcareteamfragment with the provider object
                        BaseActivity.replaceFragmentByTag(getActivity(), AddCareTeamFragment.newInstance(mSelectedPatient, careTeamMember));
                    }
                }
            });
        } else {
            ToastUtil.getInstance().showToastMsg(getActivity(), NO_AUTH_MSG);
        }
    }

    /**
     * popup which hit a api for changing provider status
     *
     * @param careTeamMember
     */
    public void ConfirmCareTeamChangeDialog(final CareTeamModel.CareTeam careTeamMember) {
        // initiate alertdialog builder class
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Are you sure you want to update care team?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    // The call depends on the member's active flag when the dialog was opened:
                    // active members are deactivated, others activated.
                    public void onClick(DialogInterface dialog, int id) {
                        // if the careteam is active, then deactivate care team member and vice versa
                        if (careTeamMember.active) {
                            mCareTeamService.deactivateCareTeam(careTeamMember.id, new CallBack(PatientCareTeamFragment.this, "careTeamStatusChangeCallBack"), true);
                        } else {
                            mCareTeamService.activeCareTeam(careTeamMember.id, new CallBack(PatientCareTeamFragment.this, "careTeamStatusChangeCallBack"), true);
                        }
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        dialog.dismiss();
                    }
                });
        // show alert dialog
        DialogUtil.show(builder.create(), getActivity());
    }

    // call back of active/deactivate careteam member api
    public void careTeamStatusChangeCallBack(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        // read the response message from generalmodel
        String message = GeneralModel.getInstance().response.message;
        // if call back success, then re-call getCareTeamAPI() to get the updated list
        if (GeneralModel.getInstance().response.code.equalsIgnoreCase("0")) {
            // Only a successful change reloads the list. The server message is shown in both
            // cases.
            getCareTeamAPI(false);
        }
        // show toast message
        ToastUtil.getInstance().showToastMsg(getActivity(), message);
    }

    public boolean isUserPrimaryNurseOrDoctor(String id) {
        // Needs valid care team data. The id matches when it is the patient's provider or one of
        // the attending nurses.
        return CareTeamModel.getInstance().isDataValid() && (id.equalsIgnoreCase(PatientUtil.getProviderId(mSelectedPatient.provider)) || CareTeamUtil.isAttendingNurse(mSelectedPatient.primaryNurseList, id));
    }

    /**
     * True when any member with a different userId is active, whatever that member's role.
     */
    private boolean hasOtherAttendingProvider(CareTeamModel.CareTeam ct) {
        for (CareTeamModel.CareTeam careTeam : CareTeamModel.getInstance().response.data) {
            if (!ct.userId.equalsIgnoreCase(careTeam.userId) && careTeam.active) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        // hide title bar below text view
        hideTitleBarBelowTv();
        // References are cleared before super.onDestroyView so the old views are not held after
        // the view is destroyed.
        clearVariables();
        super.onDestroyView();
    }

    private void clearVariables() {
        // Any exception while clearing is ignored so teardown always reaches super.onDestroyView.
        try {
            // The helpers return the cleared reference, which is assigned back to the field.
            mSwipeRefreshLayout = RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);
            mCareTeamRv = RecyclerViewUtil.clearRv(mCareTeamRv);
        } catch (Exception e) {
        }
    }
}
