/*
 * Builds the care-plan screen as a tabbed ViewPager whose pages are chosen from the global
 * access-control care-plan flags when the view is created. newInstance stores the patient in the
 * arguments and onCreate reads it back. onViewCreated builds the page list, attaches it through
 * PagerTabUtil and may jump to a tab that NotificationUtil picks. onStart sets the action bar
 * title and header from that patient, and onDestroyView detaches the adapter. A public static
 * helper, separate from the pager, renders a "~"-separated diagnosis string as tag views in a
 * FlowLayout.
 */
package fragments.CCM;

import activities.DocToMeApplication;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import cn.lankton.flowlayout.FlowLayout;

import com.androidquery.AQuery;

import fragments.ACL.GlobalACLModel;
import fragments.BaseFragment;
import fragments.CCM.Interventions.otherInterventions.CCMOtherInterventionsFragment;
import fragments.CCM.Summary.CCMSummaryFragment;
import fragments.CCM.barrier.CCMBarriersFragment;
import fragments.CCM.event.CCMEventsFragment;
import fragments.CCM.goal.GoalUtil;
import fragments.CCM.guidelines.CCMGuidelinesFragment;
import fragments.CCM.problems.ProblemListFragment;
import fragments.GlobalTrackers.GlobalTrackersList;
import fragments.Notification.NotificationUtil;
import fragments.PsychoSocial.PsychoSocialListFragment;
import fragments.screening1.fragments.ScreeningListFragment1;

import java.util.ArrayList;
import java.util.Arrays;

import models.Patient;

import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.Logger;
import util.utilities.PagerUtil.PagerObjectModel;
import util.utilities.PagerUtil.PagerTabUtil;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.navDrawer.BottomSheetType;
import util.utilities.navDrawer.NavToolBar;

public class CCMSummaryPagerFragment extends BaseFragment {

    /**
     * Ordered page descriptors built by populateCCMPagerData; list index, position field and tab
     * order coincide because each page added takes the next position value.
     */
    private ArrayList<PagerObjectModel> pagerData;
    /**
     * Set in onViewCreated and nulled in onDestroyView, so it is non-null only while the fragment
     * has a view.
     */
    private ViewPager summaryPager;

    /**
     * The patient goes into the arguments under "patientPassingKey", and onCreate reads it back
     * with the same key, so both strings must stay equal.
     */
    public static CCMSummaryPagerFragment newInstance(Patient patient) {
        CCMSummaryPagerFragment fragment = new CCMSummaryPagerFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("patientPassingKey", patient);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != getArguments()) {
			mSelectedPatient = (Patient) getArguments().getSerializable("patientPassingKey");
		}

        // A retained instance keeps mSelectedPatient and pagerData across configuration changes,
        // while the view itself is still rebuilt each time.
        setRetainInstance(true);

        // The toolbar setup is deferred 400 ms on mUiHandler, so it runs after onCreate returns,
        // and getActivity() is read only when the delay ends.
        mUiHandler.postDelayed(() -> {
            NavToolBar.getInstance().setNavActivity(getActivity());
            NavToolBar.getInstance().showTopMenuButton(BottomSheetType.TYPE_CCM);
        }, 400);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_viewpager_layout, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            mAQuery = new AQuery(getActivity(), view);

            setHasOptionsMenu(true);
            // This must run before the adapter is created, because the adapter and the offscreen
            // limit are both built from pagerData.
            populateCCMPagerData();
            if (!ListUtil.isValidList(pagerData)) {
                ToastUtil.getInstance().showToastMsg(getActivity(), "You don't have permissions.");
                popupBack();
            }

            // set notification direction for the care plan tabs
            int temp = NotificationUtil.setNotificationDirection(Arrays.asList(
                    CCMTitles.SUMMARY,
                    CCMTitles.PROBLEMS,
                    CCMTitles.ALLERGIES, CCMTitles.MEDICATIONS, CCMTitles.GOALS,
                    CCMTitles.BARRIERS, CCMTitles.INTERVENTIONS, CCMTitles.SUPPORT, CCMTitles.TRACKERS, CCMTitles.SCREENING,
                    CCMTitles.PSYCHOSOCIAL, CCMTitles.EVENTS, CCMTitles.GUIDELINES, CCMTitles.FINISH));

            summaryPager = PagerTabUtil.getViewPager(view);
            summaryPager.setAdapter(PagerTabUtil.getInstance().getTabPagerAdapter(getChildFragmentManager(), pagerData));
            // A limit equal to the page count keeps every tab's fragment alive once it is created;
            // with 5 pages the limit is 5, so moving between any tabs does not recreate them.
            summaryPager.setOffscreenPageLimit(pagerData.size());
            PagerTabUtil.getInstance().setPagerTabStrip(getActivity(), view, summaryPager);

            // -1 means no tab was picked and the pager stays on page 0, the summary; any other
            // value is used directly as the pager index.
            if (temp != -1) {
                summaryPager.setCurrentItem(temp);
            }

            // The voice care-plan flag is consumed here, so it applies to only one opening of this
            // screen.
            if (AppData.getInstance().isVoiceEnable() && AppData.getInstance().isVoiceCarePlan) {
                AppData.getInstance().isVoiceCarePlan = false;
            }
        } catch (Exception e) {
            // Setup failures are logged and not rethrown, so the fragment stays on screen even if
            // the adapter was never attached.
            Logger.logException(e);
        }

        // This sits outside the try block, so the inactive-patient view is set even when pager
        // setup threw.
        setInactivePatView(mSelectedPatient);
    }

    @Override
    public void onStart() {
        super.onStart();
        // For an inactive patient the third action bar row text is replaced before the title is
        // set below.
        if (!PatientUtil.getInstance().isPatientActive()) {
			DocToMeApplication.prefs.setActionBarThirdItem(PatientUtil.getThirdRowTextForInactivePatient());
		}

        setActionBarTitle("Care Plan", mSelectedPatient, false);
        // Needs mSelectedPatient, which is set only when arguments carrying the patient were
        // supplied, as newInstance does.
        setHeaderImage(false,mSelectedPatient.pid);
    }

    /**
     * Clears the layout, then adds one tag per non-blank "~"-separated entry; "Asthma~ ~Diabetes "
     * gives two tags, "Asthma" and "Diabetes". This method only ever sets the layout VISIBLE,
     * never hides it.
     */
    public static void populatePatientDiseases(@NonNull Context mContext, FlowLayout mflowLayout, String diagnoses) {
        // Appending an empty string turns a null argument into the text "null" instead of throwing
        // on split.
        diagnoses += "";
        mflowLayout.removeAllViews();
        if (TextUtils.isAnyValidValues(diagnoses)) {
            String[] diagnose = diagnoses.split("~");
            if (diagnose.length > 0) {
                mflowLayout.setVisibility(View.VISIBLE);
                for (String disease : diagnose) {
                    // Surrounding spaces are trimmed, and entries left empty after trimming add no
                    // tag.
                    disease = "" + disease.trim();
                    if (!disease.isEmpty()) {
                        addView(mContext, mflowLayout, disease);
                    }
                }
            }
        }
    }

    /**
     * One tag view: 3 dp side margins, 10 dp horizontal and 5 dp vertical padding, 15 sp cyan_dark
     * text on bg_tag; dip2px converts the dp values to pixels for the device density.
     */
    private static void addView(Context mContext, FlowLayout mflowLayout, String disease) {
        MarginLayoutParams mParam = new MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mParam.setMargins(GoalUtil.dip2px(mContext, 3), 0, GoalUtil.dip2px(mContext, 3), 0);

        TextView textView = new TextView(mContext);
        textView.setPadding(GoalUtil.dip2px(mContext, 10), GoalUtil.dip2px(mContext, 5), GoalUtil.dip2px(mContext, 10), GoalUtil.dip2px(mContext, 5));
        textView.setTextColor(ContextCompat.getColor(mContext, R.color.cyan_dark));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setText(disease);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setBackgroundResource(R.drawable.bg_tag);
        mflowLayout.addView(textView, mParam);
    }


    @Override
    public void onDestroyView() {
        try {
            if (null != summaryPager) {
				// Detaching the adapter before dropping the pager matters because this retained
				// fragment outlives each view it creates.
				summaryPager.setAdapter(null);
			}
            summaryPager = null;
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onDestroyView();
    }

    /**
     * position starts at -1 and is pre-incremented for each page added, so positions run 0, 1, 2
     * with no gaps whichever optional pages are enabled. If only goals and trackers are allowed:
     * summary 0, goals 1, barriers 2, trackers 3. A null care-plan ACL model skips every page
     * gated on its flags.
     */
    private void populateCCMPagerData() {
        int position = -1;
        pagerData = new ArrayList<>();

        // CCM SUMMARY IS BY DEFAULT VISIBLE
        PagerObjectModel ccmSummaryPager = new PagerObjectModel();
        ccmSummaryPager.name = CCMTitles.SUMMARY;
        ccmSummaryPager.position = ++position;
        ccmSummaryPager.fragment = CCMSummaryFragment.newInstance(CCMUtils.DIRECTION_CARE_PLAN);
        pagerData.add(ccmSummaryPager);

        // PROBLEM LIST PAGER
		if (GlobalACLModel.getInstance().getCarePlan() != null
				&& GlobalACLModel.getInstance().getCarePlan().healthConditionView == 1) {
			PagerObjectModel mProblemPager = new PagerObjectModel();
			mProblemPager.name = CCMTitles.PROBLEMS;
			mProblemPager.position = ++position;
			mProblemPager.fragment = ProblemListFragment.newInstance(null, CCMUtils.HC_FROM_CCM);
			pagerData.add(mProblemPager);
		}

        // GOALS
        if (GlobalACLModel.getInstance().isGoalView()) {
            // GoalUtil builds the goals item itself and receives the next position value.
            pagerData.add(GoalUtil.getGoalPagerItem(++position, CCMUtils.DIRECTION_CARE_PLAN));
        }

        // BARRIERS
        PagerObjectModel mBarrierPager = new PagerObjectModel();
        // Barriers have no access check, so this tab is added whenever the screen opens.
        mBarrierPager.name = CCMTitles.BARRIERS;
        mBarrierPager.position = ++position;
        mBarrierPager.fragment = CCMBarriersFragment.newInstance(false, CCMUtils.DIRECTION_CARE_PLAN);
        pagerData.add(mBarrierPager);

		if (GlobalACLModel.getInstance().getCarePlan() != null
				&& GlobalACLModel.getInstance().getCarePlan().trackerView == 1) {
			PagerObjectModel mTrackerPager = new PagerObjectModel();
			mTrackerPager.name = CCMTitles.TRACKERS;
			mTrackerPager.position = ++position;
			mTrackerPager.fragment = GlobalTrackersList.newInstance(CCMUtils.DIRECTION_CARE_PLAN);
			pagerData.add(mTrackerPager);
		}

		if (GlobalACLModel.getInstance().getCarePlan() != null
				&& GlobalACLModel.getInstance().getCarePlan().screeningView == 1) {
			PagerObjectModel mScreeningPager = new PagerObjectModel();
			mScreeningPager.name = CCMTitles.SCREENING;
			mScreeningPager.position = ++position;
			mScreeningPager.fragment = ScreeningListFragment1.getInstance(false);
			pagerData.add(mScreeningPager);
		}

		if (GlobalACLModel.getInstance().getCarePlan() != null
				&& GlobalACLModel.getInstance().getCarePlan().phychoSocialView == 1) {
			PagerObjectModel mPsychoSocialPager = new PagerObjectModel();
			mPsychoSocialPager.name = CCMTitles.PSYCHOSOCIAL;
			mPsychoSocialPager.position = ++position;
			mPsychoSocialPager.fragment = PsychoSocialListFragment.getInstance(false);
			pagerData.add(mPsychoSocialPager);
		}

		if (GlobalACLModel.getInstance().getCarePlan() != null
				&& GlobalACLModel.getInstance().getCarePlan().eventView == 1) {
			PagerObjectModel mEventPager = new PagerObjectModel();
			mEventPager.name = CCMTitles.EVENTS;
			mEventPager.position = ++position;
			mEventPager.fragment = CCMEventsFragment.newInstance(false);
			pagerData.add(mEventPager);
		}

		if (GlobalACLModel.getInstance().getCarePlan() != null
				&& GlobalACLModel.getInstance().getCarePlan().guidelineView == 1) {
			PagerObjectModel mGuidelinePager = new PagerObjectModel();
			mGuidelinePager.name = CCMTitles.GUIDELINES;
			mGuidelinePager.position = ++position;
			mGuidelinePager.fragment = CCMGuidelinesFragment.newInstance(false, null, CCMUtils.DIRECTION_CARE_PLAN);
			pagerData.add(mGuidelinePager);
		}

		// Both the guidelines and the interventions tabs are gated on guidelineView, so they
		// appear or disappear together.
		if (GlobalACLModel.getInstance().getCarePlan() != null
				&& GlobalACLModel.getInstance().getCarePlan().guidelineView == 1) {
			PagerObjectModel mOtherInterventionPager = new PagerObjectModel();
			mOtherInterventionPager.name = CCMTitles.INTERVENTIONS;
			mOtherInterventionPager.position = ++position;
			mOtherInterventionPager.fragment = CCMOtherInterventionsFragment.newInstance(false, null, CCMUtils.DIRECTION_CARE_PLAN);
			pagerData.add(mOtherInterventionPager);
		}

    }

}
