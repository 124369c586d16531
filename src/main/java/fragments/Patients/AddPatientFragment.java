/*
 * Lets the user search patients by text and add one from the results to their list. Typing three
 * or more characters requests matches, which searchPatientCallBack stores in the PatientModel
 * singleton and shows through PatientListAdapter. Tapping a row records its position and either
 * adds that patient at once or first loads the user roles, after which roleListCallBack resumes
 * with the stored position. addPatient posts the patient id, role id and user id, and
 * addPatientCallBack closes the screen on success.
 */
package fragments.Patients;

import activities.DocToMeApplication;

import adapters.PatientListAdapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.androidquery.AQuery;

import fragments.BaseFragment;

import java.util.HashMap;

import listener.inputField.InputTextWatcher;

import models.GeneralModel;
import models.PatientModel;
import models.UserRole;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.CareTeamService;
import services.PatientService;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.Logger;
import util.utilities.ToastUtil;
import util.utilities.Urls;
import util.utilities.Util;

/**
 * This class is responsible for searching and adding existing patients.
 */

public class AddPatientFragment extends BaseFragment {

    // /////////////////Instance variables///////////////////////////

    private EditText mSearchEditTextext;
    private ListView mTeamListView;
    private PatientService mPatientService;
    /**
     * Stays -1 until a row is tapped; roleListCallBack reads it after the roles finish loading.
     */
    private int selectedPosition = -1;

    public static AddPatientFragment newInstance() {
        AddPatientFragment fragment = new AddPatientFragment();
        return fragment;
    }

    public AddPatientFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPatientService = new PatientService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_add_patient, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAQuery = new AQuery(getActivity(), view);
        mTeamListView = Util.getListViewWithEmptyView(mAQuery);
        // Before any search the empty view shows the base fragment's NONE text;
        // searchPatientCallBack later changes it.
        Util.setListViewEmptyViewText(mAQuery, NONE);

        mSearchEditTextext = (EditText) view.findViewById(R.id.addPatientSearchEditText);
        mSearchEditTextext.addTextChangedListener(new InputTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // "ab" sends nothing while "abc" sends a search, and every further change of three
                // or more characters sends another one.
                if (s.length() >= 3) {
                    // The progress view stays up until searchPatientCallBack hides it.
                    showProgressView(true);
                    mPatientService.getPatientList(s.toString(),
                            new CallBack(AddPatientFragment.this, "searchPatientCallBack"), false);
                }
            }
        });
        // The adapter gets no list here; searchPatientCallBack fills PatientModel and then calls
        // notifyDataSetChanged on this adapter.
        mTeamListView.setAdapter(new PatientListAdapter(getActivity()));
        mTeamListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change in scroll state hides the keyboard so it does not cover the results.
                Util.hideKeyboardOfEditText(mSearchEditTextext, getActivity());
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        mTeamListView.setOnItemClickListener((parent, itemView, position, id) -> {
            Util.hideKeyboardOfEditText(mSearchEditTextext, getActivity());
            // Saved so the position survives the asynchronous role load below.
            selectedPosition = position;
            // The role id that addPatient needs comes from UserRole, so the role list must be
            // loaded before the first add.
            if (UserRole.getInstance().isServiceDataLoaded) {
                addPatient(position);
            } else {
                getUserRole();
            }
        });
    }

    private void getUserRole() {
        UserRole.getInstance().loadUserRoleList(getActivity(), this, "roleListCallBack");
    }

    public void roleListCallBack(Object caller, Object model) {
        UserRole.getInstance().setUserRoleList((UserRole) model);
        // If the role load fails nothing is added and no message is shown.
        if (("" + UserRole.getInstance().response.code).equalsIgnoreCase("0")) {
            addPatient(selectedPosition);
        }
    }

    private void addPatient(int position) {
        // The role id is looked up from the role stored in the app preferences.
        String roleId = CareTeamService.findRoleId(DocToMeApplication.prefs.getUserRole());
        // The tapped position indexes the same PatientModel list that the latest search filled.
        String pid = PatientModel.getInstance().response.data.get(position).pid;
        // The user token is formatted into the add-patient URL.
        String url = String.format(Urls.addPatientNewUrl(), AppData.getUserToken());
        Logger.log("Add patient url: " + url);
        HashMap params = new HashMap<>();
        params.put("pid", pid);
        params.put(Constants.ROLE, "" + roleId);
        params.put("user_id", AppData.getUserId());
        Logger.log("params: " + params.toString());
        // GeneralModel's instance is passed along with the request, and addPatientCallBack stores
        // the reply into that same singleton.
        mPatientService.post(url, params,
                new CallBack(this, "addPatientCallBack"), GeneralModel.getInstance(), true);
    }

    public void addPatientCallBack(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        // Only a code of 0 closes the screen; on failure the list stays open for another try.
        if (("" + GeneralModel.getInstance().response.code).equalsIgnoreCase("0")) {
            popupBack();
        }
        // The server message is shown after success or failure, provided it is not null.
        if (GeneralModel.getInstance().response.message != null) {
            ToastUtil.getInstance().showToastMsg(getActivity(),
                    GeneralModel.getInstance().response.message);
        }
    }

    public void searchPatientCallBack(Object caller, Object model) {
        PatientModel.getInstance().setList((PatientModel) model);
        ((PatientListAdapter) mTeamListView.getAdapter()).notifyDataSetChanged();
        // Once a search has returned, an empty result shows "No Patient Found" instead of the
        // initial text.
        Util.setListViewEmptyViewText(mAQuery, "No Patient Found");
        showProgressView(false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set in onStart so the title is restored each time the fragment becomes visible again.
        setActionBarTitle("Add Patient", null, false);
    }

    private void showProgressView(boolean isShowProgress) {
        mAQuery.id(R.id.circleView).getView().setVisibility(isShowProgress ? View.VISIBLE : View.GONE);
    }
}
