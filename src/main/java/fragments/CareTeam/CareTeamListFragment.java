/*
 * Shows a patient's care team in a swipe-refreshable list, lets permitted users open the add
 * screen, and lets them delete members through a long-press menu. The patient arrives through the
 * fragment arguments and is read in onCreate. onCreateView sets up the add button and the refresh
 * gesture, then calls getCareTeamAPI, whose reply is handled by careTeamCallBack. That handler
 * stores the response in the shared CareTeamModel singleton, which the ordering, authorization and
 * menu checks all read afterwards. A long press records the pressed member, and a confirmed,
 * successful delete reloads the list without a progress indicator.
 */
package fragments.CareTeam;

import activities.BaseActivity;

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

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.DialogUtil;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.OnRefreshListener;
import util.utilities.refreshUtil.RefreshLayoutUtil;

public class CareTeamListFragment extends BaseFragment {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mCareTeamRv;
    private CareTeamService mCareTeamService;
    private CareTeamRecyclerAdapter mCareTeamRecyclerAdapter;
    /**
     * Member from the most recent long press, which the add click passes on to
     * AddCareTeamFragment; it is null until a row has been long-pressed.
     */
    private CareTeamModel.CareTeam mSelectedCareTeam;
    /**
     * Not a fixed label: showLongClickMenu rewrites it from the pressed member's role, and the
     * option dialog compares the picked entry against its current value.
     */
    private String MENU_SET_AS_PRIMARY = "Set as Primary doctor";
    private String DELETE_CARE_TEAM = "Delete CareTeam";
    private String NO_AUTH_MSG = "You are not authorized to change care team.";

    public static CareTeamListFragment newInstance(Patient patient) {
        CareTeamListFragment fragment = new CareTeamListFragment();
        Bundle args = new Bundle();
        // onCreate reads the patient back under this same key.
        args.putSerializable("patientPassingKey", patient);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The patient must come through newInstance, because onStart and getCareTeamAPI read
        // mSelectedPatient.pid.
        if (isValidArgs()) {
            mSelectedPatient = (Patient) getSerialize("patientPassingKey");
        }
        mCareTeamService = new CareTeamService(getActivity());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_patient_careteam, container, false);
        mAQuery = new AQuery(getActivity(), rootView);

        mCareTeamRv = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
        // Blank empty-view text, so no "not found" message shows before the first reply arrives.
        Util.setListViewEmptyViewText(mAQuery, "");

        // The button is made visible only when the ACL allows adding and the patient is active.
        // With the permission but an inactive patient, neither branch changes it, so the layout's
        // own visibility applies.
        if (GlobalACLModel.getInstance().getCarePlan() != null && GlobalACLModel.getInstance().getCarePlan().careTeamAdd == 1) {
            if (PatientUtil.getInstance().isPatientActive()) {
                mAQuery.id(R.id.addFloatingBtn).visible();
            }
        } else {
            mAQuery.id(R.id.addFloatingBtn).gone();
        }
        // The listener is attached in every case, and the click handler runs its own authorization
        // check.
        mAQuery.id(R.id.addFloatingBtn).clicked(getAddCareTeamClick());

        // The first load shows a progress indicator; swipe refreshes reload without one.
        getCareTeamAPI(true);


        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.pCarTeamSwipeView);
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, new OnRefreshListener() {
            @Override
            public void onRefresh() {
                getCareTeamAPI(false);
            }
        });
        RefreshLayoutUtil.setRefreshScrollListener(mCareTeamRv, mSwipeRefreshLayout);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("", mSelectedPatient, false);
        setHeaderImage(false, mSelectedPatient.pid);
        setTitleBarBelowText(CCMUtils.CARE_TEAM);
    }

    private void getCareTeamAPI(boolean progress) {
        // The string names the public careTeamCallBack method below, which handles the reply.
        mCareTeamService.getCareTeam(mSelectedPatient.pid, mSelectedPatient.getLastCcmCaseId(), new CallBack(this, "careTeamCallBack"), progress);
    }

    public void careTeamCallBack(Object caller, Object object) {
        // Caches the reply in the singleton, where manageDataList, isUserAuthorized and the menu
        // checks read response.data.
        CareTeamModel.getInstance().setList((CareTeamModel) object);
        // Appending "" turns the code into a string, whatever its type, before it is compared with
        // "0"; success also needs isDataValid.
        if ((CareTeamModel.getInstance().response.code + "").equalsIgnoreCase("0") && CareTeamModel.getInstance().isDataValid()) {
            ArrayList<CareTeamModel.CareTeam> tempList = manageDataList();
            setCareTeamRvAdapter(tempList);
        } else {
            Util.setListViewEmptyViewText(mAQuery, "No care team found.");
        }

        // Runs on both branches, so the refresh spinner always stops.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }


    private void setCareTeamRvAdapter(ArrayList<CareTeamModel.CareTeam> tempList) {
        // A new adapter is built on each load instead of updating the old one, so the long-click
        // listener is attached again below.
        mCareTeamRecyclerAdapter = new CareTeamRecyclerAdapter(getActivity(), tempList);
        mCareTeamRv.setAdapter(mCareTeamRecyclerAdapter);
        Util.setListViewEmptyViewText(mAQuery, "");
        RecyclerViewUtil.setRecyclerSetting(getActivity(), mCareTeamRv);
        mCareTeamRecyclerAdapter.setLongClickListener(getRecyclerLongClickListener());
    }


    /**
     * Index 0 holds the active attending provider, followed by the attending nurses,
     * followed by the remaining care team members.
     *
     * @return ordered care team list.
     */
    private ArrayList<CareTeamModel.CareTeam> manageDataList() {
        // Manage Attending provider data.

        ArrayList<CareTeamModel.CareTeam> tempList = new ArrayList<>();
        // Despite the name, this holds the attending provider. Nurses are added first and the
        // provider is then inserted at index 0, so the provider leads. Example: data [A, B, C],
        // provider C, nurse B gives [C, B, A].
        CareTeamModel.CareTeam carePlanNurse = findActiveAttendingProvider();
        ArrayList<CareTeamModel.CareTeam> attendingNurseList = getAttendingNurseList();

        if (attendingNurseList != null) {
            tempList.addAll(attendingNurseList);
        }

        if (null != carePlanNurse) {
            tempList.add(0, carePlanNurse);
        }

        // Manage care team data
        for (CareTeamModel.CareTeam careTeamMember : CareTeamModel.getInstance().response.data) {
            // Skips members already placed at the front, so the remaining members keep their
            // response order after them.
            if (!tempList.contains(careTeamMember)) {
                tempList.add(careTeamMember);
            }
        }
        return tempList;
    }


    public CareTeamModel.CareTeam findActiveAttendingProvider() {
        for (CareTeamModel.CareTeam careTeamMember : CareTeamModel.getInstance().response.data) {
            // Case-insensitive match on userId; the first match wins, and null is returned when
            // the provider is not in the team.
            if (careTeamMember.userId.equalsIgnoreCase(PatientUtil.getProviderId(mSelectedPatient.provider))) {
                return careTeamMember;
            }
        }
        return null;
    }


    /**
     * Get attending nurses by matching the patient's primary nurse list against the care team api response.
     *
     * @return care team members who are attending nurses of the patient.
     */
    public ArrayList<CareTeamModel.CareTeam> getAttendingNurseList() {
        ArrayList<CareTeamModel.CareTeam> tempList = new ArrayList<>();
        if (CareTeamModel.getInstance().isDataValid()) {
            for (CareTeamModel.CareTeam tempUserId : CareTeamModel.getInstance().response.data) {
                for (Patient.AttendingNurseDoctor attendingNurse : mSelectedPatient.primaryNurseList) {
                    // Members follow response order, not nurse-list order, and a member is added
                    // once for each nurse entry whose id matches.
                    if (attendingNurse.id.equalsIgnoreCase(tempUserId.userId)) {
                        tempList.add(tempUserId);
                    }
                }
            }
        }
        return tempList;
    }

    /**
     * Click listener of the add button.
     *
     * @return opens the add care team screen if the user is authorized or the patient's PCP.
     */
    public View.OnClickListener getAddCareTeamClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Allowed for an authorized team member or the patient's PCP; mSelectedCareTeam
                // may still be null here.
                if (isUserAuthorized() || Util.isUserPCP(mSelectedPatient)) {
                    BaseActivity.replaceFragmentByTag(getActivity(), AddCareTeamFragment
                            .newInstance(mSelectedPatient, mSelectedCareTeam));
                } else {
                    ToastUtil.getInstance().showToastMsg(getActivity(), "You are not authorized to perform this operation.");
                }
            }
        };
    }

    private boolean isUserAuthorized() {
        CareTeamModel.CareTeam carePlanNurse = null;

        // Finds the first member whose userId matches the logged-in user; a user who is not on the
        // team is treated as unauthorized.
        for (CareTeamModel.CareTeam team : CareTeamModel.getInstance().response.data) {
            if (AppData.getUserId().equalsIgnoreCase(team.userId)) {
                carePlanNurse = team;
                break;
            }
        }

        return carePlanNurse != null && carePlanNurse.authorized;
    }


    /**
     * Long click listener for recycler view items, only for active patients.
     * <p>
     * If the logged in user is the patient's PCP (primary care provider), the option menu is shown.
     * Otherwise, if the selected member is authorized and is the logged in user, a message is shown;
     * in all other cases the user is told that they are not authorized.
     *
     * @return on long click listener item for recycler view.
     */

    public View.OnLongClickListener getRecyclerLongClickListener() {
        return new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                // For an inactive patient nothing happens, but the press is still consumed.
                if (PatientUtil.getInstance().isPatientActive()) {
                    // The cast requires each row view's tag to be its CareTeam member.
                    mSelectedCareTeam = (CareTeamModel.CareTeam) view.getTag();

                    if (Util.isUserPCP(mSelectedPatient)) {
                        showLongClickMenu(mSelectedCareTeam);
                    } else if (!Util.isUserPCP(mSelectedPatient) && mSelectedCareTeam.authorized) {
                        if (TextUtils.isValidValues(mSelectedCareTeam.userId) && mSelectedCareTeam.userId.equalsIgnoreCase(AppData.getUserId())) {
                            ToastUtil.getInstance().showToastMsg(getActivity(), "show auth menu");
                        } else {
                            ToastUtil.getInstance().showToastMsg(getActivity(), NO_AUTH_MSG);
                        }
                    } else {
                        ToastUtil.getInstance().showToastMsg(getActivity(), NO_AUTH_MSG);
                    }
                }

                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        };
    }


    /**
     * Set by showLongClickMenu: true when the last pressed member's role title does not contain
     * "nurse".
     */
    boolean isDoctor = false;
    private void showLongClickMenu(final CareTeamModel.CareTeam careTeamMember) {
        String roleTitle = careTeamMember.roleTitle;
        // A null role title leaves both the label and isDoctor as the previous call set them.
        // Example: "Attending Nurse" contains "nurse", giving "Set as Primary Nurse".
        if(roleTitle!=null) {
            if (roleTitle.toLowerCase().contains("nurse")) {
                isDoctor = false;
                MENU_SET_AS_PRIMARY = "Set as Primary Nurse";
            }else {
                isDoctor = true;
                MENU_SET_AS_PRIMARY = "Set as Primary doctor";
            }
        }

        final ArrayList<String> menuData = new ArrayList<>();
        if (GlobalACLModel.getInstance().getCarePlan() != null && GlobalACLModel.getInstance().getCarePlan().careTeamEdit == 1) {
            // Offered only with edit permission, and only when the member is neither the logged-in
            // user nor an attending nurse.
            if (!isUserPrimaryNurseOrDoctor(careTeamMember.userId)) {
                menuData.add(MENU_SET_AS_PRIMARY);
            }
        }

        if (GlobalACLModel.getInstance().getCarePlan() != null && GlobalACLModel.getInstance().getCarePlan().careTeamDelete == 1) {
            // Users are never offered the option to delete themselves.
            if (!careTeamMember.userId.equalsIgnoreCase(AppData.getUserId())) {
                menuData.add(DELETE_CARE_TEAM);
            }
        }

        // No dialog opens when neither option qualifies.
        if (!menuData.isEmpty()) {
            DialogUtil.showOptionDialog(getActivity(), "", menuData.toArray(new String[menuData.size()]), new DialogOptionCallBack() {
                @Override
                public void passClickedPosition(int positionSelected) {
                    // Only the delete option has an action.
                    if (!menuData.get(positionSelected).equalsIgnoreCase(MENU_SET_AS_PRIMARY)
                            && menuData.get(positionSelected).equalsIgnoreCase(DELETE_CARE_TEAM)) {
                        // Passes the member's record id, not its userId; picking the
                        // set-as-primary entry triggers no action.
                        deleteCareTeamDialog(careTeamMember.id);
                    }
                }
            });
        }
    }

    /**
     * Check whether the member is the logged in user or one of the patient's attending nurses.
     *
     * @param memberId user id of the care team member
     * @return boolean flag
     */
    public boolean isUserPrimaryNurseOrDoctor(String memberId) {
        // Returns false whenever the cached data is invalid, even for the logged-in user's own id.
        if (CareTeamModel.getInstance().isDataValid() &&
                (memberId.equalsIgnoreCase(AppData.getUserId())
                        || CareTeamUtil.isAttendingNurse(mSelectedPatient.primaryNurseList, memberId))) {
            return true;
        }
        return false;
    }

    public void deleteCareTeamDialog(final String care_ID) {
        // deletion of member from care team
        if (GlobalACLModel.getInstance().getCarePlan() != null && GlobalACLModel.getInstance().getCarePlan().careTeamDelete == 1) {
            DialogUtil.showConformationDialog(getActivity(), "Delete", "Are you sure you want to delete care team member?", new DialogOptionCallBack() {
                @Override
                public void passClickedPosition(int positionSelected) {
                    // Only the yes button sends the delete request, which shows a progress
                    // indicator.
                    if (positionSelected == DialogUtil.CONFIRM_YES) {
                        mCareTeamService.deleteCareTeam(care_ID, new CallBack(CareTeamListFragment.this, "deleteCareTeamCallBack"), true);
                    }
                }
            });
        } else {
            ToastUtil.getInstance().showToastMsg(getActivity(), "You don't have permissions to delete Care Team.");
        }
    }

    public void deleteCareTeamCallBack(Object caller, Object object) {
        GeneralModel.getInstance().setList((GeneralModel) object);
        String code = GeneralModel.getInstance().response.code;
        String message = GeneralModel.getInstance().response.message;
        // On "0" the list reloads quietly; the server message is shown whatever the code.
        if (code.equalsIgnoreCase("0")) {
            getCareTeamAPI(false);
        }
        ToastUtil.getInstance().showToastMsg(getActivity(), message);
    }

    @Override
    public void onDestroyView() {
        hideTitleBarBelowTv();
        // The list views are cleared before super.onDestroyView tears down the view.
        clearVariables();
        super.onDestroyView();
    }

    private void clearVariables() {
        // Any exception while clearing is ignored, so teardown still continues into
        // super.onDestroyView.
        try {
            mSwipeRefreshLayout = RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);
            mCareTeamRv = RecyclerViewUtil.clearRv(mCareTeamRv);
        } catch (Exception e) {

        }
    }
}
