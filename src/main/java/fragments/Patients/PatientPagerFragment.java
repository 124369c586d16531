/*
 * Shows the selected patient's record as a row of swipeable tabs, each backed by its own child
 * fragment, with number badges on the Notes and Alerts tabs. onCreate reads the selected patient
 * from AppData and resets shared filter state. onViewCreated builds the tab list in
 * checkACLForAddingFragments, installs it in the pager, and jumps to a start tab chosen from flags
 * held in AppData. onStart finds the Notes and Alerts tabs and registers a local broadcast
 * receiver that keeps their badges current. onDestroyView unregisters that receiver and drops the
 * pager, list and tab references; getPagerPos depends on the list being built first, since it
 * looks tabs up by name.
 */
package fragments.Patients;

import activities.BaseActivity;
import activities.DocToMeApplication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import fragments.ACL.GlobalACLModel;
import fragments.BaseFragment;
import fragments.CCM.HealthConcerns.HealthConcernListFragment;
import fragments.CCM.Interventions.radiology.models.RadiologyFilterModel;
import fragments.CCM.goal.GoalUtil;
import fragments.CCM.problems.ProblemListFragment;
import fragments.Case.CaseListFragment;
import fragments.Demographic.DemographicsFragment;
import fragments.ESuperBill.ESuperBillFragment;
import fragments.FollowUpNotes.FollowUpNotesFragment;
import fragments.GlobalDevices.GlobalDevicesPagerFragment;
import fragments.GlobalTrackers.GlobalTrackersList;
import fragments.Immunization.ImmunizationPagerFragment;
import fragments.Immunization.Util.ImmunizationUtil;
import fragments.NewNote.summaryNote.SummaryNoteListFragment;
import fragments.Notification.NotificationParentFragment;
import fragments.Patients.appointments.PatAppointPagerFragment;
import fragments.Patients.histories.HistoriesPagerViewFragment;
import fragments.Patients.models.PatientRightSearchCheckModel;
import fragments.Referral.ReferralsPagerFragment;
import fragments.TCM.TCMListFragment;
import fragments.TaskAndAlert.TaskAndAlertListFragment;
import fragments.TaskAndAlert.TaskAndAlertUtil;
import fragments.Vitals.VitalsListFragment;
import fragments.Vitals.enums.VitalsTypeEnum;
import fragments.Vitals.util.VitalsUtil;
import fragments.advanceDirectives.fragments.AdvDirectListFragment;
import fragments.eRx.ERXPagerFragment;
import fragments.encounter.PatientEncounterListFragment;
import fragments.letterAndOrders.LetterOrdersListFragment;
import fragments.patAlerts.PatAlertUtil;
import fragments.patAlerts.PatAlertsFragment;
import fragments.patAlerts.models.PatAlertModel;
import fragments.triagenotes.TriageNotesFragment;
import fragments.triagenotes.TriageNotesUtil;
import fragments.womenWellness.fragments.WWellnessListFragment;

import java.util.ArrayList;

import models.Labs.LabFilterModel;

import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.DataUtil;
import util.utilities.ERXUtils;
import util.utilities.LocalBroadcastUtil;
import util.utilities.Logger;
import util.utilities.PagerUtil.PagerObjectModel;
import util.utilities.PagerUtil.PagerTabUtil;
import util.utilities.PatientUtil;
import util.utilities.enumUtil.TaskEnum;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.navDrawer.BottomSheetType;
import util.utilities.navDrawer.NavToolBar;

public class PatientPagerFragment extends BaseFragment {

    /**
     * These names are stored as each pager entry's name and are also the keys getPagerPos searches
     * for, so a tab added under one of these names must use the constant, not a retyped literal.
     */
    public static final String MEDICATIONS = "Medications";
    public static final String DEMOGRAPHICS = "Demographics";
    public static final String APPOINTMENTS = "Appointments";
    public static final String ADVANCE_DIRECTIVES = "Advance Directives";
    public static final String WOMAN_WELLNESS = "Woman Wellness";
    public static final String TRIAGE_NOTES = "Triage Notes";
    /**
     * The pager, the tab list and the tab layout are rebuilt on every onViewCreated and set to
     * null in onDestroyView, so they are only valid while the view exists.
     */
    private ViewPager mPatientDashboardPager;
    private ArrayList<PagerObjectModel> mPagerData;
    private TabLayout mTabLayout;
    /**
     * Both tabs stay null until initNoteTab finds them by their text; setNoteCount does nothing
     * when given a null tab.
     */
    private TabLayout.Tab mNoteTab = null, mAlertTab = null;
    /**
     * Seeded from the patient's progress note count in onCreate, then raised, lowered or replaced
     * by the broadcast receiver below.
     */
    private int mNoteBadgeCount = 0;

    public PatientPagerFragment() {
    }

    /**
     * Clears the lab and radiology filter and result state held in LabFilterModel and
     * RadiologyFilterModel before returning, so a newly opened dashboard starts with none of the
     * filters set earlier.
     */
    public static PatientPagerFragment newInstance() {
        PatientPagerFragment fragment = new PatientPagerFragment();
        LabFilterModel.onClearData();
        LabFilterModel.onClearDataResult();
        RadiologyFilterModel.getInstance().onClearData();
        RadiologyFilterModel.getInstance().onClearDataResult();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsPregServiceCalled = false;
        // The patient may be null here; in that case the badge count stays 0 and the tab builders
        // below receive a null patient or an empty medication encounter id.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        TaskAndAlertUtil.getInstance().resetFilter(mSelectedPatient);
        if (mSelectedPatient != null) {
            mNoteBadgeCount = mSelectedPatient.progressNoteCount;
        }
        // With the instance retained across configuration changes, fields such as mNoteBadgeCount
        // survive, while the view, pager and tab list are still rebuilt in onViewCreated.
        setRetainInstance(true);
        DocToMeApplication.prefs.setActionBarThirdItem("");
        NavToolBar.getInstance().unLockDrawers();
        ImmunizationUtil.getInstance().loadImmunizationsSettings(getAct(), "", false, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tabpager_layout, container, false);

    }

    @Override
    public void onViewCreated(View dashboardView, Bundle savedInstanceState) {
        super.onViewCreated(dashboardView, savedInstanceState);
        setHasOptionsMenu(true);
        // Must run before the adapter is created, because it fills mPagerData, which the adapter
        // and every getPagerPos call below read.
        checkACLForAddingFragments();

        mPatientDashboardPager = PagerTabUtil.getViewPager(dashboardView);
        // Detaching first means the pager never holds an adapter left over from an earlier view
        // while the new one is installed.
        mPatientDashboardPager.setAdapter(null);
        mPatientDashboardPager.setAdapter(PagerTabUtil.getInstance().getTabPagerAdapter(getChildFragmentManager(), mPagerData));
        // Keeps up to three pages on each side of the current one alive, so nearby tabs are not
        // rebuilt on every swipe.
        mPatientDashboardPager.setOffscreenPageLimit(3);
        mTabLayout = PagerTabUtil.setupPagerTabLayout(dashboardView, mPatientDashboardPager);

        // Voice navigation picks the start tab. Position 0 is always Summary because that entry is
        // added first, and each branch clears the voice care plan flag.
        if (AppData.getInstance().isVoiceEnable()) {
            if (AppData.getInstance().patientNavigationFragment == AppData.SummaryNavigationFragment.PATIENT_SUMMARY) {
                mPatientDashboardPager.setCurrentItem(0);
                AppData.getInstance().isVoiceCarePlan = false;
            } else if (AppData.getInstance().patientNavigationFragment == AppData.SummaryNavigationFragment.PATIENT_APPOINTMENTS) {
                mPatientDashboardPager.setCurrentItem(getPagerPos(APPOINTMENTS));
                AppData.getInstance().isVoiceCarePlan = false;
            } else if (AppData.getInstance().patientNavigationFragment == AppData.SummaryNavigationFragment.DEMOGRAPHICS) {
                mPatientDashboardPager.setCurrentItem(getPagerPos(DEMOGRAPHICS));
                AppData.getInstance().isVoiceCarePlan = false;
            }
        }
        // A pending eRx dashboard type opens Medications, which sits at fixed position 3; arriving
        // from a patient note opens Notes instead. Both are skipped when the AWV summary is forced
        // to be ignored or the dashboard type object is not valid.
        if (!PatientRightSearchCheckModel.getInstance().isForceIgnoreAwvSummary() && AppData.getInstance().isValidDBTypeObj()) {
            if (isEqualStr(AppData.getInstance().getDBPatTypeObject().key, "other_pendingerx")) {
                mPatientDashboardPager.setCurrentItem(getPagerPos(MEDICATIONS));
            } else if (PatientUtil.isFromPatNote()) {
                mPatientDashboardPager.setCurrentItem(getPagerPos("Notes"));
            }
        }

        // The triage flag is one-shot: it is cleared before the jump, so a later view creation
        // does not jump again. This is the only start-tab jump that scrolls smoothly.
        if ((AppData.getInstance().patTriageNoteDir) && GlobalACLModel.getInstance().isTriageNotesView()) {
            AppData.getInstance().patTriageNoteDir = false;
            mPatientDashboardPager.setCurrentItem(getPagerPos(TRIAGE_NOTES), true);
        }
        // Also a one-shot flag. The action bar titles are refreshed 400 ms later, after the page
        // switch has been requested.
        if (AppData.getInstance().patDemographicDir) {
            AppData.getInstance().patDemographicDir = false;
            mPatientDashboardPager.setCurrentItem(getPagerPos(DEMOGRAPHICS));
            mUiHandler.postDelayed(this::updateActionBarTitles, 400);
        }

        setInactivePatView(mSelectedPatient);
        NavToolBar.getInstance().setNavActivity(getAct());
        // Posted to run on a later pass of the UI loop, and then only if the fragment is visible
        // at that moment.
        mUiHandler.post(() -> {
            if (isVisible()) {
                NavToolBar.getInstance().showTopMenuButton(BottomSheetType.TYPE_GLOBAL_MENU);
            }
        });
    }

    /**
     * Linear search that counts entries until the name matches. For example, "Medications" matches
     * after three increments and returns 3. A name not present returns the list size, and a null
     * or empty list returns 0.
     */
    private int getPagerPos(String fragName) {
        int position = 0;
        if (ListUtil.isValidList(mPagerData)) {
            for (PagerObjectModel item : mPagerData) {
                if (isEqualStr(fragName, item.name)) {
                    break;
                }
                position++;
            }
        }
        return position;
    }

    /**
     * Matches tabs by their displayed text; the concatenation turns the tab's CharSequence into a
     * String for the comparison. The loop stops at Notes. Alerts (position 4) is always added
     * before Notes, so both are found when both exist. If Notes is absent, the whole tab row is
     * scanned.
     */
    private void initNoteTab() {
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            if (tab != null && isEqualStr(NONE + tab.getText(), "Alerts")) {
                mAlertTab = tab;
            }
            if (tab != null && isEqualStr(NONE + tab.getText(), "Notes")) {
                mNoteTab = tab;
                break;
            }
        }
    }

    /**
     * The badge update is posted with a 200 ms delay and needs a tab custom view containing
     * tvBadge; otherwise nothing changes. A count of zero or below hides the badge, and any
     * positive count shows it with that number.
     */
    public void setNoteCount(TabLayout.Tab tab, int noteCount) {
        mUiHandler.postDelayed(() -> {
            if (tab != null && tab.getCustomView() != null) {
                TextView tvBadge = tab.getCustomView().findViewById(R.id.tvBadge);
                if (tvBadge != null) {
                    tvBadge.setText(noteCount + NONE);
                    tvBadge.setVisibility(noteCount <= 0 ? View.GONE : View.VISIBLE);
                }
            }
        }, 200);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume so the back press handling below acts on the patient currently
        // selected in AppData.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        BaseActivity.setOnCustomBackPressListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // initNoteTab must run before the two setNoteCount calls, or they would receive null tabs.
        // The Alerts badge takes its count from PatAlertModel rather than from a field.
        initNoteTab();
        setNoteCount(mNoteTab, mNoteBadgeCount);
        setNoteCount(mAlertTab, PatAlertModel.getInstance().getActiveCount());
        if (PatientUtil.isFromPatNote()) {
            mUiHandler.post(this::updateActionBarTitles);
        }
        // Listens for the four actions the receiver handles; the matching unregister is in
        // onDestroyView.
        LocalBroadcastUtil.getInstance().registerLocalReceiver(getAct(), receiver, "notes", "note_read", "notes_count", PatAlertUtil.ALERT_ACTION);
    }

    private void updateActionBarTitles() {
        setTitleForPatSummary();
        NavToolBar.getInstance().setHeaderIconVisibility(false);
        NavToolBar.getInstance().showTopMenuButton(BottomSheetType.TYPE_GLOBAL_MENU);
    }

    /**
     * Fills mPagerData in display order. The first nine entries have fixed positions 0 to 8. Every
     * later entry pre-increments a counter, so positions stay consecutive when an optional tab is
     * skipped. For example, without calendar access, Tasks & Alerts gets 9 instead of 10. The
     * optional tabs depend on calendar, triage, summary note and demographic ACL flags, the
     * notifications drawer setting, and whether the patient is female.
     */
    private void checkACLForAddingFragments() {
        mPagerData = new ArrayList<>();
        PagerObjectModel pagerObjSummary = new PagerObjectModel();
        pagerObjSummary.name = "Summary";
        pagerObjSummary.position = 0;
        pagerObjSummary.fragment = NewPatientSummaryFragment.getInstance();
        pagerObjSummary.fragment.setHasOptionsMenu(true);
        mPagerData.add(pagerObjSummary);

        PagerObjectModel pagerObjEncounter = new PagerObjectModel();
        pagerObjEncounter.name = "Encounters";
        pagerObjEncounter.position = 1;
        pagerObjEncounter.fragment = PatientEncounterListFragment.getInstance(PatientUtil.DIRECTION_PATIENT_PAGER, "", null);
        pagerObjEncounter.fragment.setHasOptionsMenu(false);
        mPagerData.add(pagerObjEncounter);

        PagerObjectModel pagerObjProblem = new PagerObjectModel();
        pagerObjProblem.name = "Problems";
        pagerObjProblem.position = 2;
        pagerObjProblem.fragment = ProblemListFragment.newInstance(null, PatientUtil.DIRECTION_PATIENT_PAGER);
        pagerObjProblem.fragment.setHasOptionsMenu(false);
        mPagerData.add(pagerObjProblem);

        PagerObjectModel pagerObjMed = new PagerObjectModel();
        pagerObjMed.name = MEDICATIONS;
        pagerObjMed.position = 3;
        // Passes the patient's medication encounter id as a string, or an empty string when no
        // patient is selected.
        pagerObjMed.fragment = ERXPagerFragment.newInstance("" + (mSelectedPatient != null ? mSelectedPatient.medicationEncounterId : ""), PatientUtil.DIRECTION_PATIENT_PAGER);
        pagerObjMed.fragment.setHasOptionsMenu(false);
        mPagerData.add(pagerObjMed);

        PagerObjectModel pagerObjPatAlerts = new PagerObjectModel();
        pagerObjPatAlerts.name = "Alerts";
        pagerObjPatAlerts.position = 4;
        pagerObjPatAlerts.fragment = PatAlertsFragment.newInstance();
        pagerObjPatAlerts.fragment.setHasOptionsMenu(false);
        mPagerData.add(pagerObjPatAlerts);

        PagerObjectModel pagerObjLO = new PagerObjectModel();
        pagerObjLO.name = "Letters/Orders";
        pagerObjLO.position = 5;
        pagerObjLO.fragment = LetterOrdersListFragment.getInstance(NONE);
        pagerObjLO.fragment.setHasOptionsMenu(false);
        mPagerData.add(pagerObjLO);

        PagerObjectModel pagerObjFollowUpNotes = new PagerObjectModel();
        pagerObjFollowUpNotes.name = "FollowUp Notes";
        pagerObjFollowUpNotes.position = 6;
        pagerObjFollowUpNotes.fragment = FollowUpNotesFragment.getInstance(TriageNotesUtil.LIST_DIRECT.FROM_TRIAGE_PATIENT_FRAGMENT.ordinal());
        pagerObjFollowUpNotes.fragment.setHasOptionsMenu(false);
        mPagerData.add(pagerObjFollowUpNotes);

        PagerObjectModel pagerObjEsuperbill = new PagerObjectModel();
        pagerObjEsuperbill.name = "eSuperBill";
        pagerObjEsuperbill.position = 7;
        pagerObjEsuperbill.fragment = ESuperBillFragment.getInstance();
        pagerObjEsuperbill.fragment.setHasOptionsMenu(true);
        mPagerData.add(pagerObjEsuperbill);

        // From here on, positions only count the tabs actually added
        int position = 8;
        PagerObjectModel pagerObjVital = new PagerObjectModel();
        pagerObjVital.name = "Vitals";
        pagerObjVital.position = position;
        VitalsUtil.getInstance().updateList = true;
        pagerObjVital.fragment = VitalsListFragment.newInstance(mSelectedPatient, PatientUtil.DIRECTION_PATIENT_PAGER, VitalsTypeEnum.VITAL_LISTING);
        pagerObjVital.fragment.setHasOptionsMenu(false);
        mPagerData.add(pagerObjVital);

        if (GlobalACLModel.getInstance().isViewCalendar()) {
            PagerObjectModel pagerObjAppoint = new PagerObjectModel();
            pagerObjAppoint.name = APPOINTMENTS;
            pagerObjAppoint.position = ++position;
            pagerObjAppoint.fragment = PatAppointPagerFragment.newInstance(NONE);
            pagerObjAppoint.fragment.setHasOptionsMenu(false);
            mPagerData.add(pagerObjAppoint);
        }

        PagerObjectModel pagerObjTask = new PagerObjectModel();
        pagerObjTask.name = "Tasks & Alerts";
        pagerObjTask.position = ++position;
        pagerObjTask.fragment = TaskAndAlertListFragment.getInstance(TaskEnum.ListDirect.FROM_PAT_LEVEL.ordinal());
        pagerObjTask.fragment.setHasOptionsMenu(true);
        mPagerData.add(pagerObjTask);

        if (GlobalACLModel.getInstance().isTriageNotesView()) {
            PagerObjectModel pagerObjTriageNotes = new PagerObjectModel();
            pagerObjTriageNotes.name = TRIAGE_NOTES;
            pagerObjTriageNotes.position = ++position;
            pagerObjTriageNotes.fragment = TriageNotesFragment.getInstance(TriageNotesUtil.LIST_DIRECT.FROM_TRIAGE_PATIENT_FRAGMENT.ordinal());
            pagerObjTriageNotes.fragment.setHasOptionsMenu(false);
            mPagerData.add(pagerObjTriageNotes);
        }

        PagerObjectModel pagerObjTcm = new PagerObjectModel();
        pagerObjTcm.name = "TCM";
        pagerObjTcm.position = ++position;
        pagerObjTcm.fragment = TCMListFragment.newInstance();
        pagerObjTcm.fragment.setHasOptionsMenu(false);
        mPagerData.add(pagerObjTcm);

        PagerObjectModel pagerObjReferral = new PagerObjectModel();
        pagerObjReferral.name = "Referrals";
        pagerObjReferral.position = ++position;
        pagerObjReferral.fragment = ReferralsPagerFragment.newInstance(PatientUtil.DIRECTION_PATIENT_PAGER);
        pagerObjReferral.fragment.setHasOptionsMenu(false);
        mPagerData.add(pagerObjReferral);

        // GoalUtil builds the whole Goals entry and receives the next position, so it keeps the
        // same consecutive numbering as the entries around it.
        mPagerData.add(GoalUtil.getGoalPagerItem(++position, PatientUtil.DIRECTION_PATIENT_PAGER));

        PagerObjectModel pagerObjHealthConcerns = new PagerObjectModel();
        pagerObjHealthConcerns.name = "Health Concerns";
        pagerObjHealthConcerns.position = ++position;
        pagerObjHealthConcerns.fragment = HealthConcernListFragment.newInstance(NONE, NONE);
        pagerObjHealthConcerns.fragment.setHasOptionsMenu(false);
        mPagerData.add(pagerObjHealthConcerns);

        PagerObjectModel pagerObjCases = new PagerObjectModel();
        pagerObjCases.name = "Cases";
        pagerObjCases.position = ++position;
        pagerObjCases.fragment = CaseListFragment.getInstance();
        pagerObjCases.fragment.setHasOptionsMenu(false);
        mPagerData.add(pagerObjCases);

        PagerObjectModel pagerObjHistory = new PagerObjectModel();
        pagerObjHistory.name = "History";
        pagerObjHistory.position = ++position;
        pagerObjHistory.fragment = HistoriesPagerViewFragment.newInstance(PatientUtil.DIRECTION_PATIENT_PAGER);
        pagerObjHistory.fragment.setHasOptionsMenu(false);
        mPagerData.add(pagerObjHistory);

        // Skipped for one particular practice type id, or when summary note viewing is not
        // allowed. When skipped, getPagerPos("Notes") finds no match and initNoteTab leaves
        // mNoteTab null, so the Notes badge is never shown.
        if (!AppData.getInstance().getPracticeTypeId().equalsIgnoreCase("11743") && GlobalACLModel.getInstance().isSummaryNoteView()) {
            PagerObjectModel pagerObjPatNotes = new PagerObjectModel();
            pagerObjPatNotes.name = "Notes";
            pagerObjPatNotes.position = ++position;
            pagerObjPatNotes.fragment = SummaryNoteListFragment.newInstance("", "");
            pagerObjPatNotes.fragment.setHasOptionsMenu(false);
            mPagerData.add(pagerObjPatNotes);
        }

        PagerObjectModel pagerObjTracker = new PagerObjectModel();
        pagerObjTracker.name = "Trackers";
        pagerObjTracker.position = ++position;
        pagerObjTracker.fragment = GlobalTrackersList.newInstance(PatientUtil.DIRECTION_PATIENT_PAGER);
        pagerObjTracker.fragment.setHasOptionsMenu(false);
        mPagerData.add(pagerObjTracker);

        PagerObjectModel pagerObjDevices = new PagerObjectModel();
        pagerObjDevices.name = "Devices";
        pagerObjDevices.position = ++position;
        pagerObjDevices.fragment = GlobalDevicesPagerFragment.newInstance(PatientUtil.DIRECTION_PATIENT_PAGER);
        pagerObjDevices.fragment.setHasOptionsMenu(false);
        mPagerData.add(pagerObjDevices);

        PagerObjectModel pagerObjImmunization = new PagerObjectModel();
        pagerObjImmunization.name = "Immunization";
        pagerObjImmunization.position = ++position;
        pagerObjImmunization.fragment = ImmunizationPagerFragment.newInstance(PatientUtil.DIRECTION_PATIENT_PAGER);
        pagerObjImmunization.fragment.setHasOptionsMenu(false);
        mPagerData.add(pagerObjImmunization);

        if (GlobalACLModel.getInstance().isValidDemographicView()) {
            PagerObjectModel pagerObjDemo = new PagerObjectModel();
            pagerObjDemo.name = DEMOGRAPHICS;
            pagerObjDemo.position = ++position;
            pagerObjDemo.fragment = DemographicsFragment.newInstance();
            pagerObjDemo.fragment.setHasOptionsMenu(false);
            mPagerData.add(pagerObjDemo);
        }

        PagerObjectModel pagerObjAdvDirect = new PagerObjectModel();
        pagerObjAdvDirect.name = ADVANCE_DIRECTIVES;
        pagerObjAdvDirect.position = ++position;
        pagerObjAdvDirect.fragment = AdvDirectListFragment.Companion.getInstance(PatientUtil.DIRECTION_PATIENT_PAGER);
        pagerObjAdvDirect.fragment.setHasOptionsMenu(false);
        mPagerData.add(pagerObjAdvDirect);

        // Added only when the drawer menu's notifications value is exactly 1; the fragment
        // receives the selected patient.
        if (GlobalACLModel.getInstance().getDrawerMenu().notifications == 1) {
            PagerObjectModel pagerObjNotifications = new PagerObjectModel();
            pagerObjNotifications.name = "Notifications";
            pagerObjNotifications.position = ++position;
            pagerObjNotifications.fragment = NotificationParentFragment.newInstance(mSelectedPatient, true);
            pagerObjNotifications.fragment.setHasOptionsMenu(false);
            mPagerData.add(pagerObjNotifications);
        }

        // Shown only for a selected patient who is female; a null patient skips the tab.
        if (mSelectedPatient != null && mSelectedPatient.isFemale()) {
            PagerObjectModel pagerObjWoman = new PagerObjectModel();
            pagerObjWoman.name = WOMAN_WELLNESS;
            pagerObjWoman.position = ++position;
            pagerObjWoman.fragment = WWellnessListFragment.Companion.getInstance("");
            pagerObjWoman.fragment.setHasOptionsMenu(false);
            mPagerData.add(pagerObjWoman);
        }
    }


    @Override
    public void onDestroyView() {
        // Teardown runs inside a try block, so an exception is logged and the receiver unregister
        // and super.onDestroyView still run. The adapter is detached before the pager reference is
        // dropped.
        try {
            NavToolBar.getInstance().hideTopMenuButton();
            if (mPatientDashboardPager != null) {
                mPatientDashboardPager.setAdapter(null);
            }
            mPatientDashboardPager = null;
            DataUtil.clearNotificationData();
            // Clears the eRx page-change listener list held statically in ERXUtils along with the
            // rest of this view's state.
            ERXUtils.sPagerPageChangeListenerList = null;
            if (mPagerData != null) {
                mPagerData.clear();
            }
            mPagerData = null;
            mTabLayout = null;
            mNoteTab = null;
            mAlertTab = null;
        } catch (Exception e) {
            Logger.logException(e);
        }
        LocalBroadcastUtil.getInstance().unregisterReceiver(getAct(), receiver);
        super.onDestroyView();
    }

    /**
     * Alert broadcasts re-read the active alert count. "notes" adds one and "notes_count" replaces
     * the count with its extra (0 when the extra is absent). Any other registered action, meaning
     * "note_read", subtracts one but never below zero. For example, a count of 2 becomes 1 after
     * note_read, and a count of 0 stays 0.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (isEqualStr(action, PatAlertUtil.ALERT_ACTION)) {
                setNoteCount(mAlertTab, PatAlertModel.getInstance().getActiveCount());
            } else {
                if ("notes".equalsIgnoreCase(action)) {
                    mNoteBadgeCount++;
                } else if ("notes_count".equalsIgnoreCase(action)) {
                    mNoteBadgeCount = intent.getIntExtra("notes_count", 0);
                } else if (mNoteBadgeCount > 0) {
                    mNoteBadgeCount--;
                }
                setNoteCount(mNoteTab, mNoteBadgeCount);
            }
        }
    };

    @Override
    public void onCustomBackPress() {
        PatientUtil.isAccessingPatient = false;
        if (isValidAct()) {
            PatientUtil.getInstance().revokePatientAccess(getAct(), mSelectedPatient);
            DataUtil.clearPatAllData();
            System.gc();
        }
        super.onCustomBackPress();
    }
}
