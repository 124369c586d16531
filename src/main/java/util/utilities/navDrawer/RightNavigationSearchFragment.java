/*
 * Runs a right-hand drawer panel where the user types into one search field and sees either
 * patients from a server search or practices and locations filtered from the cached
 * PracticeSearchModel. Text changes are debounced by a Timer. After 450 ms, a query of at least
 * three characters goes to the patient or the practice path, chosen by mIsPracticeSearch, which
 * the radio group switches. Patient results come back through a CallBack into updateSearchResults,
 * which posts to mUiHandler and builds the adapter. Picking a practice or location updates AppData
 * and prefs, reloads ACL and config where needed, then returns to the AWV dashboard and notifies a
 * static listener. Outside callers use notifyPreLoadedResults to reset or refill the panel when
 * the drawer closes or opens.
 */
package util.utilities.navDrawer;

import activities.BaseActivity;
import activities.DocToMeApplication;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import at.grabner.circleprogress.CircleProgressView;

import com.androidquery.AQuery;

import communication.util.IMUtil;

import fragments.AWV.dashboard.AWVDashboardFragment;
import fragments.BaseFragment;
import fragments.Patients.models.PatientRightSearchCheckModel;
import fragments.Practices.PracticeUtil;
import fragments.Practices.listeners.OnPracticeSearchListener;
import fragments.Practices.models.PracticeData;
import fragments.Practices.models.PracticeLocationData;
import fragments.Practices.models.PracticeSearchModel;
import fragments.Vitals.util.EditTextSearch;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import listener.inputField.InputTextWatcher;

import models.MyCareTeam;
import models.Patient;
import models.PatientModel;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.PatientService;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;

public class RightNavigationSearchFragment extends BaseFragment {

    private EditTextSearch mPanelSearchEditText;
    private RecyclerView mPatientGrid;
    private PatientRightNavAdapter mPatientAdapter;
    private PracticeSearchAdapter mPracticeAdapter;
    private PatientService mPatientService;
    /**
     * Holds the pending debounce timer. It is cancelled on every onTextChanged and replaced on
     * every afterTextChanged, so only the task from the last keystroke survives to run.
     */
    private Timer mSearchTimer;
    /**
     * Chooses the search path: true filters the local practice cache, false calls the patient
     * server search. Both the radio group and notifyPreLoadedResults set it.
     */
    private boolean mIsPracticeSearch=false;
    private RadioGroup mServerOptionRadioGroup;
    /**
     * Guard so notifyPreLoadedResults ignores new calls while an earlier delayed run is still
     * pending; the posted task clears it.
     */
    private boolean mIsAlreadyCalled=false;

    public static RightNavigationSearchFragment newInstance() {
        return new RightNavigationSearchFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, before any view exists, so searchPatientList can use it as soon as
        // text is typed.
        mPatientService=new PatientService(getAct());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_right_search_panel, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mAQuery is inherited and must be built before initView, because every view lookup below
        // goes through it.
        mAQuery=new AQuery(getAct(),view);
        initView(view);
    }

    private final TextWatcher searchTextWatcher = new InputTextWatcher() {
        @Override
        public void onTextChanged(CharSequence chars, int arg1, int arg2, int arg3) {
            // Cancelling here drops the task scheduled by the previous keystroke, so fast typing
            // yields one search instead of one per character.
            if (mSearchTimer != null) {
                mSearchTimer.cancel();
            }
        }

        @Override
        public void afterTextChanged(final Editable aStr) {
            // TimerTask runs on the Timer's own background thread, so the search is posted to
            // mUiHandler to touch views safely.
            mSearchTimer = new Timer();

            mSearchTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mUiHandler.post(() -> {
                        // Shorter text does nothing and leaves the current list as it is. For
                        // example, "ab" keeps the old results, while "abc" starts a search 450 ms
                        // after the last change.
                        if (aStr.length() >= 3) {
                            if(!mIsPracticeSearch){
                                searchPatientList(aStr.toString());
                            }
                            else{
                                searchForPractice(aStr.toString());
                            }
                        }
                    });
                }
            }, 450);
        }
    };


    private final View.OnClickListener mCrossPanelClickListener = s -> {
        // Text is only reset when it differs from NONE, which avoids a needless setText and
        // another watcher cycle.
        if(!TextUtils.getFieldText(mPanelSearchEditText).equalsIgnoreCase(NONE))
            mPanelSearchEditText.setText(NONE);
        IMUtil.hideKeyboard(mPanelSearchEditText);
        NavToolBar.getInstance().closeRightDrawer();
    };

    /* Patient list item click event */
    private final View.OnClickListener patientItemClickListener = view -> {
        // In practice mode a patient row tap only hides the keyboard. In patient mode, access to
        // the currently selected patient is revoked before switching to the tapped one.
        if(!mIsPracticeSearch){
            PatientUtil.getInstance().revokePatientAccess(getAct(),
                    AppData.getInstance().getSelectedPatient());
            // Relies on the row view's tag holding the Patient for that row.
            backTOHome((Patient) view.getTag());
        }
        IMUtil.hideKeyboard(mPanelSearchEditText);
    };

    private final View.OnClickListener mPracticeOnClickListener = view -> {
        // Rows come from getPracticeGridData: header rows belong to a PracticeData and item rows
        // to a PracticeLocationData, and the tag type picks the branch.
        Object object=view.getTag();
        if(object instanceof PracticeData) {
            PracticeData mPracticeData = (PracticeData) object;
            practiceInstance().performPracticeOperation(getAct(), mPracticeData);
            // A header tap takes the location data PracticeUtil now holds as the selected
            // location, storing it in both AppData and prefs.
            PracticeLocationData mLocationData = practiceInstance().getAllLocationData();
            AppData.getInstance().setSelectedPracticeLocation(mLocationData);
            DocToMeApplication.prefs.setSelectedPracticeLocation(mLocationData);
            // Navigation and closing the drawer happen later, in getPracticeACL's completion
            // callback; the default practice is stored with an empty location id.
            getPracticeACL();
            PracticeUtil.getInstance().loadPracticeConfig(getAct(), true);
            practiceInstance().performDefaultPractice(getActivity(), mPracticeData.id, "");
        }
        else if(object instanceof PracticeLocationData){
            PracticeLocationData mLocationData = (PracticeLocationData) object;
            // The current practice id is read before the selection changes, so the comparison
            // below can detect a switch to a different practice.
            String practiceId=AppData.getInstance().getSelectedPractice().id;
            PracticeData mSelectedPracticeData = PracticeSearchModel.getInstance().
                    getPracticeById(mLocationData.practiceId);
            // If the location's practice is not in the cache, the selected practice stays
            // unchanged, but the location is still applied.
            if(mSelectedPracticeData!=null) {
                DocToMeApplication.prefs.setSelectedPractice(mSelectedPracticeData);
                AppData.getInstance().setSelectedPractice(mSelectedPracticeData);
                practiceInstance().performPracticeOperation(getAct(), mSelectedPracticeData);
            }
            practiceInstance().performLocationData(mLocationData.clone());
            practiceInstance().performDefaultPractice(getAct(), mLocationData.practiceId, mLocationData.id);
            // Only a change of practice reloads ACL and config. For example, current "p1" and a
            // tapped location under "p2" reloads both, while the same id in another case ("P1")
            // goes straight to setDirection.
            if(!practiceId.equalsIgnoreCase(mLocationData.practiceId)) {
                getPracticeACL();
                PracticeUtil.getInstance().loadPracticeConfig(getAct(), true);
            }
            else
                setDirection();
            NavToolBar.getInstance().closeRightDrawer();
        }
        IMUtil.hideKeyboard(mPanelSearchEditText);
    };

    /** Search for practice in local cache **/
    private void searchForPractice(String aKeyWord) {
        // With no valid cached practices, the search leaves the panel untouched.
        if (!PracticeSearchModel.getInstance().isValidData())
            return;
        if (TextUtils.isValidValues(aKeyWord)) {
            ArrayList<PracticeData> mPracticeList = new ArrayList<>();
            for (PracticeData mData : PracticeSearchModel.getInstance().response.data) {
                String practiceName=mData.name.toLowerCase();
                // Case-insensitive containment covers the equality check too. For example, keyword
                // "care" matches "Downtown Care Clinic".
                if (aKeyWord.equalsIgnoreCase(practiceName) || practiceName.contains(aKeyWord.toLowerCase())) {
                    mPracticeList.add(mData.clone());
                    // A practice matched by name is added once and its locations are not checked.
                    continue;
                }
                if(ListUtil.isValidList(mData.practicesLocations)){
                    // the practice is added once for every matching location
                    for(PracticeLocationData mLocations:mData.practicesLocations){
                        String locationName=mLocations.name.toLowerCase();
                        if (locationName.contains(aKeyWord.toLowerCase()) || locationName.equalsIgnoreCase(aKeyWord)) {
                            // Two matching locations add the practice twice, and
                            // getPracticeGridData then lists all of its locations under each copy.
                            mPracticeList.add(mData.clone());
                        }
                    }
                }
            }
            if (ListUtil.isValidList(mPracticeList)) {
                PracticeSearchAdapter mDaoGridAdapter = getPracticeGridData(mPracticeList);
                mPatientGrid.setAdapter(mDaoGridAdapter);
                RecyclerViewUtil.setRecyclerSetting(getActivity(), mPatientGrid);
                mAQuery.id(R.id.navSearchEmptyView).text("").invisible();
            } else {
                // No matches: the grid is cleared and the practice prompt is shown instead.
                mPatientGrid.setAdapter(null);
                mAQuery.id(R.id.navSearchEmptyView).text(NO_PRACTICE_MSG).visible();
            }
        } else {
           // A keyword that fails isValidValues shows the full cached practice list.
           setPracticeAdapter();
        }
    }

    /**
     * Search List of patient api call
     *
     * @param name String
     */
    private void searchPatientList(String name) {
        // The spinner stays visible until updateSearchResults hides it.
        showProgress(true);
        // Results are delivered to updateSearchResults, whose name is passed here as a string, so
        // renaming that method breaks the link; the final false is passed straight to
        // getPatientList.
        mPatientService.getPatientList(name, new CallBack(this, "updateSearchResults"), false);
    }

    @SuppressWarnings("unused")
    public void updateSearchResults(Object caller, final Object response) {
        // The response is stored in the shared PatientModel before its code is read, and
        // setGridAdapter later reads the list from that same singleton.
        PatientModel.getInstance().setList((PatientModel) response);
        // Prefixing with "" turns the code into a string. Only "0" with valid data fills the list;
        // any other code, or empty data, shows NO_PATIENTS_MSG.
        final String responseCode = "" + PatientModel.getInstance().response.code;

        mUiHandler.post(() -> {
            // The adapter is cleared first so stale results never sit next to the empty message.
            mPatientGrid.setAdapter(null);
            showProgress(false);
            mAQuery.id(R.id.navSearchEmptyView).gone();
            if (responseCode.equalsIgnoreCase("0") && PatientModel.getInstance().isValidData()) {
                setGridAdapter(true);
            } else {
                mAQuery.id(R.id.navSearchEmptyView).text(NO_PATIENTS_MSG).visible();
            }
        });
    }

    /** set patient listing adapter  **/
    private void setGridAdapter(final boolean isFromSearch) {
        // Returns early when the fragment is detached and has no activity.
        if (getAct() == null)
            return;
        mUiHandler.post(() -> {
            try {
                // isFromSearch picks the search result in PatientModel; otherwise the MyCareTeam
                // list is shown as the default patient list.
                ArrayList<Patient> mPatientList = getPatList(isFromSearch);
                if (ListUtil.isValidList(mPatientList)) {
                    mPatientAdapter = new PatientRightNavAdapter(getAct(), mPatientList);
                    mPatientGrid.setAdapter(mPatientAdapter);
                    mPatientAdapter.setOnClickListener(patientItemClickListener);
                    RecyclerViewUtil.setRecyclerSetting(getAct(), mPatientGrid);
                    mAQuery.id(R.id.navSearchEmptyView).text("").invisible();
                } else {
                    setEmptyMessage();
                }
            } catch (Exception e) {
                // Failures while building the adapter are only logged, leaving the grid as it was.
                Logger.logException(e);
            }
        });
    }

    private ArrayList<Patient> getPatList(boolean isFromSearch) {
        // A null return means the chosen source has no valid data.
        if (isFromSearch) {
            if (!PatientModel.getInstance().isValidData())
                return null;
            else
                return PatientUtil.getPatientsSearchData(PatientModel.getInstance().response.data);
        } else {
            if (!MyCareTeam.getInstance().isValidData())
                return null;
            else
                return MyCareTeam.getInstance().response.data;
        }
    }

    private void setEmptyMessage() {
        mPatientGrid.setAdapter(null);
        mAQuery.id(R.id.navSearchEmptyView).text(NO_PATIENTS_MSG).visible();
    }

    /**
     * Shows the whole cached practice list, used when the box is empty or practice mode is opened.
     */
    private void setPracticeAdapter() {
        if (getActivity() == null)
            return;
        mUiHandler.post(() -> {
            try {
                if(PracticeSearchModel.getInstance().isValidData()){
                    mPracticeAdapter=getPracticeGridData(PracticeSearchModel.getInstance().response.data);
                    mPatientGrid.setAdapter(mPracticeAdapter);
                    RecyclerViewUtil.setRecyclerSetting(getActivity(), mPatientGrid);
                    mAQuery.id(R.id.navSearchEmptyView).text("").invisible();
                } else {
                    mPatientGrid.setAdapter(null);
                    mAQuery.id(R.id.navSearchEmptyView).text(NO_PRACTICE_MSG).visible();
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        });
    }

    /**
     * Flattens each practice into one header row followed by one row per location. For example, a
     * practice with 2 locations gives 3 rows.
     */
    private PracticeSearchAdapter getPracticeGridData(ArrayList<PracticeData> mPracticeList) {
        PracticeSearchAdapter mAdapter = new PracticeSearchAdapter(getActivity());
        for (PracticeData pd : mPracticeList) {
            mAdapter.addSectionHeaderItem(pd);
            if(ListUtil.isValidList(pd.practicesLocations))
                for (PracticeLocationData ld : pd.practicesLocations) {
                    mAdapter.addItem(ld);
                }
        }
        // All rows share mPracticeOnClickListener, which branches on the row tag's type.
        mAdapter.setOnClickListener(mPracticeOnClickListener);
        return mAdapter;
    }

    private CircleProgressView mCircularProgressView;
    public static final String NO_PATIENTS_MSG = "Please search patients";
    public static final String NO_PRACTICE_MSG = "Please search practice and Location";
    /**
     * Static, so a listener set through setOnPracticeChangeListener is shared by every instance
     * and survives fragment recreation.
     */
    private static OnPracticeChangeListener mOnPracticeChangeListener;

    /** Initial view setup **/
    private void initView(View parent) {
        mCircularProgressView = (CircleProgressView) mAQuery.id(R.id.circleView).getView();
        mPatientGrid = (RecyclerView) mAQuery.id(R.id.patient_rv).getView();
        mPanelSearchEditText=(EditTextSearch) getView(mAQuery,R.id.searchTopEditText);
        // The watcher is attached once here; later setText calls, such as clearing the field, pass
        // through it.
        mPanelSearchEditText.addTextChangedListener(searchTextWatcher);
        mAQuery.id(R.id.panel_search_crossView).getImageView().setOnClickListener(mCrossPanelClickListener);

        mAQuery.id(R.id.navSearchEmptyView).text("").invisible();
        // Returns false so the touch is still handled after the keyboard is hidden.
        parent.setOnTouchListener((v,event)->{
            KeyBoardUtil.hideKeyboard(mPanelSearchEditText);
            return false;
        });
        mPatientGrid.setOnTouchListener((v,event)->{
            IMUtil.hideKeyboard(mPanelSearchEditText);
            return false;
        });

        mServerOptionRadioGroup = (RadioGroup) mAQuery.id(R.id.serverToggleRadioGroup).visible().getView();
        // Patient search is the default mode.
        mServerOptionRadioGroup.check(R.id.patientRadioBtn);
        // Only this kind of user gets the practice toggle and listener. Other users stay in
        // patient mode with the practice button hidden.
        if(AppData.getInstance().isUserNotParentNorChild()) {
            showView(mAQuery,R.id.practiceRadioBtn);
            setRespectiveView();
            // Each branch sets the mode flag first, because setRespectiveView and switchSearchView
            // read it.
            mServerOptionRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
                if (checkedId == R.id.patientRadioBtn) {
                    mIsPracticeSearch=false;
                    mServerOptionRadioGroup.check(R.id.patientRadioBtn);
                    setRespectiveView();
                    switchSearchView(true);
                } else if(checkedId == R.id.practiceRadioBtn){
                    mIsPracticeSearch=true;
                    mServerOptionRadioGroup.check(R.id.practiceRadioBtn);
                    setRespectiveView();
                    switchSearchView(false);
                }
            });
        }
        else{
            goneView(mAQuery,R.id.practiceRadioBtn);
        }
    }

    /**
     * Clears the field, opens the keyboard, and sets the hint and prompt for the current mode. It
     * then loads that mode's default list through switchSearchView.
     */
    private void setRespectiveView() {
        mPanelSearchEditText.setText("");
        KeyBoardUtil.showKeyboard(mPanelSearchEditText);
        if(mIsPracticeSearch){
            mPanelSearchEditText.setHint(R.string.search_practice);
            mAQuery.id(R.id.navSearchEmptyView).text(NO_PRACTICE_MSG).visible();
            switchSearchView(false);
            mServerOptionRadioGroup.check(R.id.practiceRadioBtn);
        } else {
            mPanelSearchEditText.setHint(R.string.search_patient_hint);
            mAQuery.id(R.id.navSearchEmptyView).text(NO_PATIENTS_MSG).visible();
            switchSearchView(true);
            mServerOptionRadioGroup.check(R.id.patientRadioBtn);
        }
    }

    private void setSearchText(String aString) {
        if (mPanelSearchEditText != null && searchTextWatcher != null) {
            mPanelSearchEditText.addTextChangedListener(null);
            mPanelSearchEditText.setText(aString);
            mPanelSearchEditText.addTextChangedListener(searchTextWatcher);
        }
    }

    /**
     * Clears the grid, then loads the default list: the care team for patients, or practices.
     * Practices are fetched from the server only when the cache is invalid. Exceptions are
     * swallowed.
     */
    private void switchSearchView(boolean isPatienSearch) {
        try {
            mPatientGrid.setAdapter(null);
            if (isPatienSearch) {
                setGridAdapter(false);
            } else {
                if (!PracticeSearchModel.getInstance().isValidData()) {
                    // An empty (NONE) search fills the practice cache; on success the full list is
                    // shown, on error the practice prompt.
                    practiceInstance().performPracticeSearch(getAct(), NONE,
                            true, new OnPracticeSearchListener() {
                                @Override
                                public void onSearchSuccess() {
                                    setPracticeAdapter();
                                }

                                @Override
                                public void onSearchError() {
                                    mPatientGrid.setAdapter(null);
                                    mAQuery.id(R.id.navSearchEmptyView).
                                            text(NO_PRACTICE_MSG).visible();
                                }
                            });
                } else {
                    setPracticeAdapter();
                }
            }
        }catch (Exception ignored){}
    }

    private PracticeUtil practiceInstance() {
        return PracticeUtil.getInstance();
    }

    /* Direction To respective screen */
    private void setDirection() {
        // After 100 ms, pops the back stack down to the AWV dashboard and replaces it with a new
        // instance, then tells the static listener.
        mUiHandler.postDelayed(() -> {
            Util.popupUntilPassingFragment(getAct(), AWVDashboardFragment.class.getName());
            BaseActivity.replaceFragmentByTag(getAct(), AWVDashboardFragment.newInstance());
            if (mOnPracticeChangeListener != null)
                mOnPracticeChangeListener.practiceUpdate();
        }, 100);
    }

    private void getPracticeACL() {
        // ACL loading is asynchronous, so navigation and closing the drawer wait for its callback.
        practiceInstance().loadUserACL(getAct(), true, () -> {
            setDirection();
            NavToolBar.getInstance().closeRightDrawer();
        });
    }

    public static void setOnPracticeChangeListener(OnPracticeChangeListener mListener) {
        mOnPracticeChangeListener = mListener;
    }

    public interface OnPracticeChangeListener {
        void practiceUpdate();
    }

    private void showAlert(final Patient mPatient) {
        DialogUtil.showConformationDialog(getAct(), "Warning", "You do not have access " +
                "to this patient's record. Do you still want to proceed?", i -> {
            if (DialogUtil.isAccept(i)) {
                backTOHome(mPatient);
            }
        });
    }

    private void backTOHome(Patient mPatient) {
        // The flag is set before routing so PatientUtil.setPatientDirection runs with the AWV
        // summary forced to be ignored.
        PatientRightSearchCheckModel.getInstance().setForceIgnoreAwvSummary(true);
        mPanelSearchEditText.setText(NONE);
        IMUtil.hideKeyboard(mPanelSearchEditText);
        PatientUtil.setPatientDirection(getActivity(), mPatient, false, "");
    }


    /**
     * When the drawer closes (isOpen false), the text and list are reset to the care team; when it
     * opens, the panel is refilled for the requested mode. A request for practice mode while
     * already in practice mode is ignored.
     */
    public void notifyPreLoadedResults(boolean isOpen, boolean isPracticeMode) {
        if(isPracticeMode && mIsPracticeSearch)
            return;
        if(mIsAlreadyCalled)
            return;
        mIsAlreadyCalled=true;
        // The flag is forced to false at once, so a debounce task firing before the delayed run
        // takes the patient path; the run then restores isPracticeMode.
        mIsPracticeSearch=false;
        mUiHandler.postDelayed(()->{
           mIsPracticeSearch=isPracticeMode;
           if (!isOpen) {
               if(mPanelSearchEditText!=null){
                   mPanelSearchEditText.setText(NONE);
               }
               try {
                   if (mPatientGrid != null) {
                       mPatientGrid.setAdapter(null);
                       if(!mIsPracticeSearch)
                           setGridAdapter(false);
                   }
                   mIsAlreadyCalled=false;
               }
               catch ( Exception ignored ){}
           } else {
               populateSearchData();
               mIsAlreadyCalled=false;
           }
        },isPracticeMode?450:00);
    }

    private void populateSearchData() {
        // Does nothing before the view exists, since mAQuery is only built in onViewCreated.
        if(mAQuery!=null) {
            mAQuery.id(R.id.navSearchEmptyView).gone();
            if(mPatientGrid!=null) {
                setRespectiveView();
            }
        }
    }

    private void showProgress(boolean enable) {
        // The spinner is shown while a patient search is running and hidden when results arrive.
        if (mCircularProgressView != null) {
            if (enable) {
                mCircularProgressView.setShowTextWhileSpinning(false);
                mCircularProgressView.spin();
                mCircularProgressView.setSpinSpeed(Constants.SPIN_SPEED);
                showViews(mCircularProgressView);
            } else {
                mCircularProgressView.stopSpinning();
                mCircularProgressView.clearAnimation();
                goneViews(mCircularProgressView);
            }
        }
    }
}
