/*
 * Builds the tabbed summary screen for an OB/Gynae patient. populateSteps fills pagerData with one
 * PagerObjectModel per tab, and onViewCreated hands that list to PagerTabUtil, which supplies the
 * adapter and tab strip for a NonSwipeAbleViewPager. The patient travels as a serializable
 * argument from newInstance to onCreate, and populateSteps needs it, so the fragment has to be
 * created through newInstance. The Problems tab depends on the care-plan ACL, so every tab after
 * it moves up one position when it is left out. A pending notification can pick the opening tab,
 * and onDestroyView detaches the adapter.
 */
package fragments.OBGynae;

import activities.DocToMeApplication;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.androidquery.AQuery;

import fragments.ACL.GlobalACLModel;
import fragments.Allergies.fragments.AllergiesParentFragment;
import fragments.BaseFragment;
import fragments.CCM.Interventions.fragments.CCMEducationListFragment;
import fragments.CCM.problems.ProblemListFragment;
import fragments.Fax.fragments.ZalteRoPdfPreviewFragment;
import fragments.HnP.NonSwipeAbleViewPager;
import fragments.Labs.LabsPagerFragment;
import fragments.Notification.NotificationUtil;
import fragments.OBGynae.model.OBChartFilterModel;
import fragments.Patients.histories.HistoriesPagerViewFragment;
import fragments.Vitals.VitalsListFragment;
import fragments.Vitals.enums.VitalsTypeEnum;
import fragments.eRx.ERXPagerFragment;

import java.util.ArrayList;
import java.util.Arrays;

import models.Patient;

import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.Logger;
import util.utilities.PagerUtil.PagerObjectModel;
import util.utilities.PagerUtil.PagerTabUtil;
import util.utilities.PatientUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.navDrawer.BottomSheetType;
import util.utilities.navDrawer.NavToolBar;

public class OBGynaePagerFragment extends BaseFragment {
    private NonSwipeAbleViewPager summaryPager;
    /**
     * Position counter for tabs: the dashboard takes its current value, and addStepIntoModel
     * pre-increments it for every later tab.
     */
    private int key = 0;
    private ArrayList<PagerObjectModel> pagerData;
    private View rootView;
    private int mCurrentPagePos;
    /**
     * Titles handed to NotificationUtil so it can work out which tab a pending notification should
     * open.
     */
    private String[] TITLES = {"Allergies", "Problems", "Medications", "Labs", "Growth Charts", "Vitals", "Education", "ACOG Report", "Pregnancy Immunizations"};

    /**
     * Stores the patient under "patientPassingKey", the same key onCreate reads back.
     */
    public static OBGynaePagerFragment newInstance(Patient patient) {
        OBGynaePagerFragment fragment = new OBGynaePagerFragment();
        Bundle args = new Bundle();
        args.putSerializable("patientPassingKey", patient);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isValidArgs())
            mSelectedPatient = (Patient) getSerialize("patientPassingKey");
        // The instance, including pagerData and key, is kept across configuration changes.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_viewpager_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            mAQuery = new AQuery(getAct(), view);
            pagerData = new ArrayList<>();
            populateSteps();
            // An empty tab list is reported to the user as missing permissions, and the fragment
            // pops itself.
            if (!ListUtil.isValidList(pagerData)) {
                showToast("You don't have permissions.");
                popupBack();
            }
            // Gives the index of the tab a notification should open, or -1 when none applies; the
            // pager moves only for a result other than -1, and only after the adapter is set.
            int notificationDirection = NotificationUtil.setNotificationDirection(Arrays.asList(TITLES));
            summaryPager = view.findViewById(R.id.view_pager);
            summaryPager.setAdapter(PagerTabUtil.getInstance().getTabPagerAdapter(getChildFragmentManager(), pagerData));
            PagerTabUtil.getInstance().setPagerTabStrip(getAct(), view, summaryPager);
            if (notificationDirection != -1) {
                summaryPager.setCurrentItem(notificationDirection);
            }
            if (AppData.getInstance().isVoiceEnable()) {
                if (AppData.getInstance().isVoiceCarePlan)
                    AppData.getInstance().isVoiceCarePlan = false;

            }

        } catch (Exception e) {
            // Any failure while building the tabs is only logged, so the inactive-patient view and
            // the toolbar menu below still get set up.
            Logger.logException(e);
        }
        setInactivePatView(mSelectedPatient);
        // Posted to the UI handler, so the toolbar change runs after the current view setup has
        // returned.
        mUiHandler.post(() -> NavToolBar.getInstance().showTopMenuButton(BottomSheetType.TYPE_GLOBAL_MENU));

    }

    @Override
    public void onStart() {
        super.onStart();
        // For an inactive patient, the action bar's third row shows the inactive-patient text
        // before the title is set.
        if (!PatientUtil.getInstance().isPatientActive()) {
            DocToMeApplication.prefs.setActionBarThirdItem(PatientUtil.getThirdRowTextForInactivePatient());
        }
        setTitleForPatSummary();
    }

    @Override
    public void onDestroyView() {
        try {
            // Detaching the adapter releases the child tab fragments from the pager whose view is
            // being destroyed.
            if (summaryPager != null)
                summaryPager.setAdapter(null);
            summaryPager = null;
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onDestroyView();
    }

    /**
     * Appends a tab with the next position; starting from key 0, Trends gets 1, Visit History gets
     * 2, and so on in call order.
     */
    private void addStepIntoModel(String name, Fragment fragment) {
        PagerObjectModel obj = new PagerObjectModel();
        obj.name = name;
        obj.position = ++key;
        obj.fragment = fragment;
        pagerData.add(obj);
    }

    private void populateSteps() {
        PagerObjectModel fragObj = new PagerObjectModel();
        fragObj.name = "Dashboard";
        // The dashboard takes position 0 without advancing key, so it always comes first.
        fragObj.position = key;
        fragObj.fragment = OBGynaeDashboardFragment.newInstance(OBGynaeUtil.GYNAE_DASHBOARD);
        pagerData.add(fragObj);

        // Chart filter state is cleared before the Trends chart fragment is created, so that
        // fragment starts without an earlier filter.
        OBChartFilterModel.getInstance().onClearData();
        addStepIntoModel("Trends", OBGynaeChartsFragment.newInstance(OBGynaeUtil.GYNAE_TIMELINE));
        addStepIntoModel("Visit History", OBGynaeVisitHistoryFragment.newInstance(OBGynaeUtil.GYNAE_DASHBOARD));
        addStepIntoModel("Timeline", OBGynaeTimelineFragment.newInstance(OBGynaeUtil.GYNAE_TIMELINE));
        addStepIntoModel("Histories", HistoriesPagerViewFragment.newInstance(""));
        addStepIntoModel("Allergies", AllergiesParentFragment.newInstance(OBGynaeUtil.GYNAE_ALLERGY));
        // Problems is added only when the care-plan ACL exists and healthConditionView is 1;
        // without it Medications drops from position 7 to 6.
        if (GlobalACLModel.getInstance().getCarePlan() != null) {
            if (GlobalACLModel.getInstance().getCarePlan().healthConditionView == 1) {
                addStepIntoModel("Problems", ProblemListFragment.newInstance(null, OBGynaeUtil.GYNAE_PROB));
            }
        }

        // This line dereferences mSelectedPatient, so onCreate must already have loaded it from
        // the arguments; the encounter id is passed as text.
        addStepIntoModel("Medications", ERXPagerFragment.newInstance(mSelectedPatient.medicationEncounterId + "", OBGynaeUtil.GYNAE_MEDICATION));
        addStepIntoModel("Labs", LabsPagerFragment.newInstance(OBGynaeUtil.GYNAE_LABS, null));
        addStepIntoModel("Vitals", VitalsListFragment.newInstance(mSelectedPatient, OBGynaeUtil.GYNAE_VITALS, VitalsTypeEnum.VITAL_LISTING));
        addStepIntoModel("Education", CCMEducationListFragment.newInstance(false, null, OBGynaeUtil.GYNAE_EDUCATION));
        addStepIntoModel("ACOG Report", ZalteRoPdfPreviewFragment.newInstance(OBGynaeUtil.DIR_ACOG_REPORT, NONE, NONE, "ACOG Report"));
        addStepIntoModel("Pregnancy Immunizations", PregnancyImmunizationFragment.getInstance());

    }
}
