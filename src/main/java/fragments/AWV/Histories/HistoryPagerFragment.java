/*
 * Hosts the history section as a tabbed ViewPager of child fragments. Eight pages are always
 * present: problems, family, past medical, social, surgical, hospitalization, allergies and
 * medications. An OBGYN page follows for female patients when free-text history is off, and a
 * family planning page when the practice enables it. onCreate reads the navigation direction and
 * loads allergy settings for the selected patient. onViewCreated builds the page list, binds it
 * through PagerTabUtil to the pager and tab strip, and restyles the tab text on each page change.
 * Listeners registered through the static setter are tied to selection of the page at index 4, and
 * onDestroyView tears down the pager, tab strip and shared data.
 */
package fragments.AWV.Histories;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import fragments.AWV.AWVUtil;
import fragments.AWV.Histories.FamilyHistory.FamilyHistoryListFragment;
import fragments.AWV.Histories.FamilyPlanningHistory.FamilyPlanningHistoryFragment;
import fragments.AWV.Histories.MedicalHistory.MedHistoryProblemListFragment;
import fragments.AWV.Histories.OBGynHistory.fragments.OBGynHistoryListFragment;
import fragments.AWV.Histories.PastMedicalHistory.HospitalizationHistory.HospitalHistoryListFragment;
import fragments.AWV.Histories.PastMedicalHistory.SurgicalHistory.SurgicalHistoryListFragment;
import fragments.AWV.Histories.SocialHistory.SocialHistoryListFragment;
import fragments.Allergies.fragments.AllergiesParentFragment;
import fragments.CCM.CCMWizardBaseFragment;
import fragments.CCM.PlanWizard.fragments.MedicationListFragment;
import fragments.CCM.problems.ProblemListFragment;
import fragments.ESuperBill.model.ESuperBillSettingModel;
import fragments.encounter.providerNote.allergies.AllergyUtil;

import java.util.ArrayList;

import models.PracticeConfigModel;

import org.evsarix.carecinch.R;

import util.PagerSlidingTabStrip;
import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.DataUtil;
import util.utilities.Logger;
import util.utilities.PagerUtil.OnPageChangeListener;
import util.utilities.PagerUtil.PagerObjectModel;
import util.utilities.PagerUtil.PagerPageChangeListener;
import util.utilities.PagerUtil.PagerTabUtil;
import util.utilities.TextUtils;

public class HistoryPagerFragment extends CCMWizardBaseFragment {

    private ViewPager mAWVHistoryPager;
    private PagerSlidingTabStrip mPagerSlidingTabStrip;
    private ArrayList<PagerObjectModel> pagerData;

    public String mNavigationDirection;

    /**
     * Registers a listener with PagerTabUtil. onPageSelected passes the index-4 fragment to
     * PagerTabUtil.invokeListener, and onDestroyView calls clearChangeListener.
     */
    public static void setPagerPageChangeListener(PagerPageChangeListener changeListener){
        PagerTabUtil.addPagerListener(changeListener);
    }

    public static HistoryPagerFragment newInstance(String direction) {
        HistoryPagerFragment fragment = new HistoryPagerFragment();
        Bundle args = new Bundle();
        // The direction is stored as a Serializable under "direction_key", the key onCreate reads
        // back through getArgStr.
        args.putSerializable("direction_key", direction);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        // Retaining the instance keeps the fragment object, and with it mNavigationDirection,
        // across configuration changes.
        this.setRetainInstance(true);
        this.mNavigationDirection = getArgStr("direction_key");
        // Allergy settings are loaded with the selected patient's pid and awvEncounterId, so a
        // patient must already be selected in AppData when this fragment is created.
        getAllergySettings();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history_pager_layout, container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        this.setHasOptionsMenu(true);
        // The page list must exist before the adapter is built, because the offscreen limit is
        // taken from its size.
        checkACLForAddingFragments();
        mAWVHistoryPager = (ViewPager) rootView.findViewById(R.id.historyViewPager);
        // Any previous adapter is detached first, so a recreated view starts with a fresh adapter
        // over the newly built pages.
        mAWVHistoryPager.setAdapter(null);
        mAWVHistoryPager.setAdapter(PagerTabUtil.getInstance().getTabPagerAdapter(getChildFragmentManager(), pagerData));
        // The offscreen limit equals the page count, so every page stays alive once created; with
        // OBGYN and family planning that is 10 pages.
        mAWVHistoryPager.setOffscreenPageLimit(pagerData.size());
        mPagerSlidingTabStrip = PagerTabUtil.getTabStrip(getActivity(), rootView);
        mPagerSlidingTabStrip.setViewPager(mAWVHistoryPager);
        // The strip's first child holds the tab views and is passed to setupTabText together with
        // the selected index.
        final LinearLayout  layout = (LinearLayout) mPagerSlidingTabStrip.getChildAt(0);

        mPagerSlidingTabStrip.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Logger.log("setOnPageChangeListener ::"+position);
                // Index 4 is always the Surgical page, because the first eight pages are added
                // unconditionally in a fixed order.
                if(position==4){
                    PagerTabUtil.invokeListener(pagerData.get(position).fragment);
                }
                PagerTabUtil.setupTabText(layout, position);

            }
        });

        // The pager is placed on the first page and that tab's text is styled explicitly here.
        mAWVHistoryPager.setCurrentItem(0);
        PagerTabUtil.setupTabText(layout, 0);


    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reading on resume keeps mSelectedPatient in line with AppData's current selection
        // each time the screen comes back.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
    }

    /**
     * Rebuilds pagerData on each call. Each entry's position equals its index in the list, and
     * each child has setHasOptionsMenu(false), so child pages add no options-menu items.
     */
    private void checkACLForAddingFragments() {
        pagerData = new ArrayList<>();
        PagerObjectModel pagerObjectSummary = new PagerObjectModel();
        // The first tab is titled "Problems" when AWVUtil.isAWVWizard accepts the direction and
        // "Past Medical History" otherwise.
        pagerObjectSummary.name = AWVUtil.isAWVWizard(mNavigationDirection)?"Problems":"Past Medical History";
        pagerObjectSummary.position = 0;
        pagerObjectSummary.fragment = ProblemListFragment.newInstance(null,"directionFromHistory");
        pagerObjectSummary.fragment.setHasOptionsMenu(false);
        pagerData.add(pagerObjectSummary);

        PagerObjectModel pagerObjectFamilyHistory = new PagerObjectModel();
        pagerObjectFamilyHistory.name = "Family";
        pagerObjectFamilyHistory.position = 1;
        pagerObjectFamilyHistory.fragment = FamilyHistoryListFragment.newInstance(CCMUtils.DIRECTION_AWV_WIZARD);
        pagerObjectFamilyHistory.fragment.setHasOptionsMenu(false);
        pagerData.add(pagerObjectFamilyHistory);
        //Med category wise

        PagerObjectModel pagerObject = new PagerObjectModel();
        pagerObject.name = AWVUtil.getPastMedTitle(mNavigationDirection);
        pagerObject.position = 2;
        pagerObject.fragment = MedHistoryProblemListFragment.getInstance(CCMUtils.DIRECTION_AWV_WIZARD);
        pagerObject.fragment.setHasOptionsMenu(false);
        pagerData.add(pagerObject);


        PagerObjectModel pagerObjectSocial = new PagerObjectModel();
        pagerObjectSocial.name = "Social";
        pagerObjectSocial.position = 3;
        pagerObjectSocial.fragment = SocialHistoryListFragment.newInstance(CCMUtils.DIRECTION_AWV_WIZARD);
        pagerObjectSocial.fragment.setHasOptionsMenu(false);
        pagerData.add(pagerObjectSocial);

        //Surgical History

        PagerObjectModel pagerObjectSurgicalH = new PagerObjectModel();
        pagerObjectSurgicalH.name = "Surgical";
        pagerObjectSurgicalH.position = 4;
        pagerObjectSurgicalH.fragment = SurgicalHistoryListFragment.newInstance(CCMUtils.DIRECTION_AWV_WIZARD);
        pagerObjectSurgicalH.fragment.setHasOptionsMenu(false);
        pagerData.add(pagerObjectSurgicalH);

        //Hospitalization History

        PagerObjectModel pagerHospitalH = new PagerObjectModel();
        pagerHospitalH.name = "Hospitalization";
        pagerHospitalH.position = 5;
        pagerHospitalH.fragment = HospitalHistoryListFragment.newInstance(CCMUtils.DIRECTION_AWV_WIZARD);
        pagerHospitalH.fragment.setHasOptionsMenu(false);
        pagerData.add(pagerHospitalH);

        //Allergies
        PagerObjectModel pagerAllergies = new PagerObjectModel();
        pagerAllergies.name = "Allergies";
        pagerAllergies.position = 6;
        // Allergies receives this fragment's own direction, unlike the pages that are passed
        // CCMUtils.DIRECTION_AWV_WIZARD.
        pagerAllergies.fragment = AllergiesParentFragment.newInstance(mNavigationDirection);
        pagerAllergies.fragment.setHasOptionsMenu(false);
        pagerData.add(pagerAllergies);

        //Medications
        PagerObjectModel mPagerObjectMedication = new PagerObjectModel();
        mPagerObjectMedication.name = "Medications";
        mPagerObjectMedication.position = 7;
        mPagerObjectMedication.fragment = MedicationListFragment.newInstance(true,null, CCMUtils.DIRECTION_AWV_WIZARD);
        mPagerObjectMedication.fragment.setHasOptionsMenu(false);
        pagerData.add(mPagerObjectMedication);

        //OBgyn History
        int sizePlus =7;
        if(!AppData.getInstance().isHisFreeText()){
              String gender = AppData.getInstance().getSelectedPatient().gender;
              // OBGYN appears only when history is not free text and the patient's gender equals
              // "female" ignoring case.
              if(TextUtils.isValidValues(gender) && TextUtils.areTwoStrEqIgnore(gender,"female")){
                  PagerObjectModel obgynHistory = new PagerObjectModel();
                  obgynHistory.name = "OBGYN";
                  obgynHistory.position = 8;
                  obgynHistory.fragment = OBGynHistoryListFragment.getInstance(CCMUtils.DIRECTION_AWV_WIZARD);
                  obgynHistory.fragment.setHasOptionsMenu(false);
                  pagerData.add(obgynHistory);
                  sizePlus=8;
              }
        }

        //Family Planning

        if(PracticeConfigModel.getInstance().isFamilyPlanning()){
            PagerObjectModel familyPlanningObgyn = new PagerObjectModel();
            familyPlanningObgyn.name = "Family Planning";
            // Family planning gets position 9 after OBGYN and 8 without it, matching its index in
            // the list either way.
            familyPlanningObgyn.position = sizePlus+1;
            familyPlanningObgyn.fragment = FamilyPlanningHistoryFragment.getInstance(CCMUtils.DIRECTION_AWV_WIZARD);
            familyPlanningObgyn.fragment.setHasOptionsMenu(false);
            pagerData.add(familyPlanningObgyn);
        }

    }

    @Override
    public void onSelected() {
        super.onSelected();
    }

    @Override
    public void onDestroyView() {
        // The teardown runs inside try, so any failure is logged and super.onDestroyView is still
        // reached.
        try {
            if (mAWVHistoryPager != null)
                mAWVHistoryPager.setAdapter(null);
            mAWVHistoryPager = null;
            HistoryPagerFragment.this.mPagerSlidingTabStrip.setOnPageChangeListener(null);
            HistoryPagerFragment.this.mPagerSlidingTabStrip = null;
            DataUtil.clearSummaryData();
            DataUtil.clearNotificationData();
            PagerTabUtil.clearChangeListener();
        } catch (Exception e) {
            Logger.logException(e);
        }
        HistoryPagerFragment.super.onDestroyView();
    }

    /**
     * Casts the callback payload to ESuperBillSettingModel and stores it through setList on the
     * object from getInstance; a payload of any other type throws ClassCastException.
     */
    public void billingSettingCallBack(Object callie, Object data) {
        ESuperBillSettingModel billSettingModel = (ESuperBillSettingModel) data;
        ESuperBillSettingModel.getInstance().setList(billSettingModel);
      String s = ESuperBillSettingModel.getInstance().response.code + "";
    }

    @Override
    public void onCustomBackPress() {
        super.onCustomBackPress();
    }

    private void getAllergySettings() {
        AllergyUtil.getInstance().loadAllergySettings(getAct(),mSelectedPatient.pid,mSelectedPatient.awvEncounterId,false,null);
    }

}
