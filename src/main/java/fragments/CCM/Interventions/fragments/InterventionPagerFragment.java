/*
 * Builds a tabbed, non-swipeable pager of intervention screens for the selected patient, whose
 * tabs depend on a direction string passed to newInstance and on access flags from GlobalACLModel.
 * onCreate reads the direction, onViewCreated builds the page list and attaches it to the pager
 * and its tab strip, and onDestroyView detaches them again. Each page fragment is created with the
 * same direction value.
 */
package fragments.CCM.Interventions.fragments;

import activities.DocToMeApplication;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import fragments.ACL.GlobalACLModel;
import fragments.AWV.AWVUtil;
import fragments.CCM.CCMWizardBaseFragment;
import fragments.CCM.Interventions.otherInterventions.CCMOtherInterventionsFragment;
import fragments.CCM.PlanWizard.fragments.MedicationListFragment;
import fragments.HnP.NonSwipeAbleViewPager;
import fragments.Labs.LabFilterOptions;
import fragments.Labs.LabsPagerFragment;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.PagerSlidingTabStrip;
import util.utilities.AppData;
import util.utilities.Logger;
import util.utilities.PagerUtil.PagerObjectModel;
import util.utilities.PagerUtil.PagerTabUtil;
import util.utilities.listAdapterUtil.ListUtil;

public class InterventionPagerFragment extends CCMWizardBaseFragment {

    private NonSwipeAbleViewPager viewPager;
    private PagerSlidingTabStrip pagerTabStrip;
    private String mDirection;

    private final ArrayList<PagerObjectModel> pagerData = new ArrayList<>();

    /**
     * Set to a fresh instance on every newInstance call, replacing the previous one.
     */
    private static InterventionPagerFragment _instance;

    public static InterventionPagerFragment newInstance(String direction) {
        _instance = new InterventionPagerFragment();

        Bundle b = new Bundle();
        b.putString("BUNDLE_INTERVENTION_DIRECTION_KEY", direction);
        _instance.setArguments(b);

        return _instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        // mDirection stays null when no arguments are set, which leaves out the eRx tab in
        // getPagerDataList.
        if (isValidArgs()) {

            mDirection = getArgStr("BUNDLE_INTERVENTION_DIRECTION_KEY");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_intervention_pager, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewPager = (NonSwipeAbleViewPager) view.findViewById(R.id.interventionViewPager);
        pagerTabStrip = PagerTabUtil.getTabStrip(getActivity(), view);

        PagerTabUtil tabPagerUtil = PagerTabUtil.getInstance();
        // Pages come from getPagerDataList and are hosted by the child fragment manager, so they
        // live inside this fragment.
        PagerTabUtil.TabPagerAdapter tabPagerAdapter = tabPagerUtil.getTabPagerAdapter(getChildFragmentManager(),
                getPagerDataList());

        viewPager.setAdapter(tabPagerAdapter);

        pagerTabStrip.setViewPager(viewPager);
        PagerTabUtil.setPagerListener(pagerTabStrip);

        // Asks the adapter to refresh its pages once more, 200 ms after setup, on the shared UI
        // handler.
        mUiHandler.postDelayed(() -> {

            if (tabPagerAdapter != null) {
                tabPagerAdapter.notifyDataSetChanged();
            }

        }, 200);
    }

    @Override
    public void onStart() {
        super.onStart();

        updateProviderReview();

        Logger.log("onStart InterventionWizardPagerFragment");
    }

    /**
     * Makes the options menu of the page now shown in the pager visible, provided pagerData passes
     * ListUtil's check.
     */
    private void updateProviderReview() {
        if (ListUtil.isValidList(pagerData)) {

            Fragment fragment = pagerData.get(viewPager.getCurrentItem()).fragment;
            if (fragment != null) {
                fragment.setMenuVisibility(true);
            }

        }

    }

    @Override
    public void onDestroyView() {

        // Detaching the adapter and dropping the view references releases the pages before the
        // view is destroyed; any error is logged so super.onDestroyView still runs.
        try {

            if (viewPager != null) {

                viewPager.setAdapter(null);
            }

            viewPager = null;

            pagerTabStrip = null;

        } catch (Exception e) {

            Logger.logException(e);

        }

        super.onDestroyView();
    }

    @Override
    public void onSelected() {
        super.onSelected();
    }

    /**
     * Tab order is eRx (only for the AWV direction), Labs (when lab viewing is permitted),
     * Radiology (when imagingView is 1), then education and Other, which are always added. Every
     * position field is set to 0.
     */
    private ArrayList<PagerObjectModel> getPagerDataList() {

        ArrayList<PagerObjectModel> pagerData = new ArrayList<>();

        if (isEqualStr(mDirection, AWVUtil.InterventionDirection.FROM_AWV)){

            PagerObjectModel medicationModel = new PagerObjectModel();
            medicationModel.name = "eRx";
            medicationModel.position = 0;

            medicationModel.fragment = MedicationListFragment.newInstance(true, null, mDirection);
            pagerData.add(medicationModel);

        }

        if (GlobalACLModel.getInstance().isValidLabView()) {

            // Stores the direction in preferences before the labs pager is created.
            DocToMeApplication.prefs.setAddLabDirection(mDirection);

            LabFilterOptions labFilterOptions = new LabFilterOptions();
            labFilterOptions.option = "encounter";
            labFilterOptions.encounter = mSelectedPatient.awvEncounterId;
            labFilterOptions.startDate = "";
            labFilterOptions.endDate = "";

            PagerObjectModel labsPagerObject = new PagerObjectModel();
            labsPagerObject.name = "Labs";
            labsPagerObject.position = 0;

            labsPagerObject.fragment = LabsPagerFragment.newInstance(mDirection, null);
            pagerData.add(labsPagerObject);
        }

        if (GlobalACLModel.getInstance().getClinical() != null
                && GlobalACLModel.getInstance().getClinical().imagingView == 1) {

            PagerObjectModel radiologyPagerObject = new PagerObjectModel();
            radiologyPagerObject.name = "Radiology";
            radiologyPagerObject.position = 0;

            radiologyPagerObject.fragment = RadiologyPagerFragment.newInstance(true, null, mDirection);
            pagerData.add(radiologyPagerObject);
        }

        PagerObjectModel educationPagerObject = new PagerObjectModel();
        // The education tab's title comes from AWVUtil and depends on the direction.
        educationPagerObject.name = AWVUtil.getEduTitle(mDirection);
        educationPagerObject.position = 0;

        educationPagerObject.fragment = CCMEducationListFragment.newInstance(false, null, mDirection);
        pagerData.add(educationPagerObject);

        PagerObjectModel otherInterventionPagerObject = new PagerObjectModel();
        otherInterventionPagerObject.name = "Other";
        otherInterventionPagerObject.position = 0;

        otherInterventionPagerObject.fragment = CCMOtherInterventionsFragment.newInstance(false, null, mDirection);
        pagerData.add(otherInterventionPagerObject);

        return pagerData;
    }

}
