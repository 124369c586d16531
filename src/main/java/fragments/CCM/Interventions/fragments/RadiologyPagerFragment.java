/*
 * Hosts radiology orders, results and, where allowed, refusals as swipeable tabs. onCreate reads
 * the wizard flag, goal and direction from the arguments and builds all three child fragments.
 * onViewCreated wires the tab strip and, when opened from a provider note, shows Accept and
 * Cancel. Each tab's data listener calls changeButtonState, which re-enables Accept from the
 * change flags of EncOpenFormNew's two instances. Accept merges the ids selected in the tabs into
 * one string, passes it on with setTransferData and goes back.
 */
package fragments.CCM.Interventions.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.androidquery.AQuery;

import fragments.ACL.GlobalACLModel;
import fragments.BaseFragment;
import fragments.encounter.EncounterUtil;
import fragments.encounter.providerNote.EncOpenFormNew;

import java.util.ArrayList;

import listener.OnPassDataListener;

import models.CCMGoalsModel;

import org.evsarix.carecinch.R;

import util.PagerSlidingTabStrip;
import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.PagerUtil.PagerObjectModel;
import util.utilities.PagerUtil.PagerTabUtil;
import util.utilities.RefusalsUtil.RefusalsUtilClinical;
import util.utilities.RefusalsUtil.fragments.RefusalListFragment;
import util.utilities.Util;

/**
 * Radiology orders, results and, where the ACL allows, refusals as tabs.
 */
public class RadiologyPagerFragment extends BaseFragment {

    /**
     * Argument keys written by newInstance and read back in onCreate; the direction uses the
     * shared CCMUtils key instead.
     */
    private static final String WIZARD_KEY = "wizard_key";
    private static final String GOAL_KEY = "goal_key";
    private CCMRadiologyListFragment mOrders, mResults;
    private RefusalListFragment mRefusals;
    /**
     * Assigned only in provider-note mode and null otherwise, which is why changeButtonState
     * checks it first.
     */
    private Button mAcceptButton;
    /**
     * Optional; when it is set, Accept also passes it the selected refusals and adds their
     * prefixed ids to the transfer data.
     */
    private OnPassDataListener mRefusalDataPassListener;
    private boolean mIsFromWizard;
    /**
     * Stays empty when the fragment has no arguments.
     */
    private String mNavigationDirection = "";

    public static RadiologyPagerFragment newInstance(boolean isFromWizard, CCMGoalsModel.CCMGoal goalData, String direction) {
        RadiologyPagerFragment f = new RadiologyPagerFragment();
        Bundle args = new Bundle();
        args.putBoolean(WIZARD_KEY, isFromWizard);
        args.putSerializable(GOAL_KEY, goalData);
        args.putString(CCMUtils.DIRECTION_KEY, direction);
        f.setArguments(args);
        return f;
    }

    public void setRefusalDataPassListener(OnPassDataListener listener) {
        mRefusalDataPassListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken once at creation; onStart uses it for the action bar title.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        CCMGoalsModel.CCMGoal goal = null;
        if (isValidArgs()) {
            mIsFromWizard = getArgBool(WIZARD_KEY);
            goal = (CCMGoalsModel.CCMGoal) getSerialize(GOAL_KEY);
            mNavigationDirection = getArgStr(CCMUtils.DIRECTION_KEY);
        }
        // Orders and results use the same list fragment, and the last argument selects results
        // when true. All children are built here, before the view exists, so getPagerDataList and
        // the Accept handler can rely on them.
        mOrders = CCMRadiologyListFragment.newInstance(mIsFromWizard, goal, mNavigationDirection, false);
        mResults = CCMRadiologyListFragment.newInstance(mIsFromWizard, goal, mNavigationDirection, true);
        mRefusals = RefusalListFragment.newInstance(mNavigationDirection, RefusalsUtilClinical.KEY_RADIOLOGY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_radiology_pager, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AQuery aq = new AQuery(getAct(), view);
        ViewPager viewPager = view.findViewById(R.id.radiologyViewPager);
        PagerSlidingTabStrip tabs = PagerTabUtil.getTabStrip(getAct(), view);
        // getPagerDataList needs the children made in onCreate; the child fragment manager makes
        // the tab fragments belong to this fragment.
        viewPager.setAdapter(PagerTabUtil.getInstance().getTabPagerAdapter(getChildFragmentManager(), getPagerDataList()));
        tabs.setViewPager(viewPager);
        PagerTabUtil.setPagerListener(tabs);

        if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
            aq.id(R.id.llBottomButtons).visible();
            // Accept starts enabled only if either form instance already reports a change;
            // changeButtonState updates it later as the tabs pass data.
            aq.id(R.id.btnSave).enabled(EncOpenFormNew.getInstance().isChange() || EncOpenFormNew.getInstanceRefusals().isChange()).text("Accept").clicked(v -> {
                String refusalIds = "";
                // Without a listener the refusal ids stay empty, so only orders and results are
                // sent.
                if (mRefusalDataPassListener != null) {
                    mRefusalDataPassListener.setSelectedData(mRefusals.getSelectedIds());
                    refusalIds = mRefusals.getSelectedIdsWithPrefix();
                }
                // Ids are merged in the order orders, results, refusals through two nested
                // appendNewIds calls, then handed back before leaving.
                setTransferData(Util.appendNewIds(Util.appendNewIds(mOrders.getSelected(), mResults.getSelected()), refusalIds));
                popupBack();
            });
            mAcceptButton = aq.id(R.id.btnSave).getButton();
            aq.id(R.id.btnCancel).clicked(v -> {
                // Resets the shared last-clicked id to -1 when leaving without accepting.
                EncounterUtil.lastClickedId = -1;
                popupBack();
            });
        } else {
            goneView(aq, R.id.llBottomButtons);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Inside the wizard the action bar title is left as it is.
        if (!mIsFromWizard) {
            setActionBarTitle("Radiology", mSelectedPatient, false);
        }
    }

    /**
     * Tab order is Orders, Results, then Refusals. Each tab gets a listener that ignores the
     * passed object and only refreshes the Accept button.
     */
    private ArrayList<PagerObjectModel> getPagerDataList() {
        ArrayList<PagerObjectModel> list = new ArrayList<>();
        PagerObjectModel model = new PagerObjectModel();
        model.name = "Orders";
        mOrders.setDataPassListener(object -> changeButtonState());
        model.fragment = mOrders;
        list.add(model);

        model = new PagerObjectModel();
        model.name = "Results";
        mResults.setDataPassListener(object -> changeButtonState());
        model.fragment = mResults;
        list.add(model);

        // When the ACL denies the radiology refusal view, only two tabs are shown. The refusal
        // fragment still exists, and Accept still reads its selection if a refusal listener is
        // set.
        if (GlobalACLModel.getInstance().isValidRadiologyRefusalView()) {
            model = new PagerObjectModel();
            model.name = "Refusals";
            mRefusals.setDataPassListener(object -> changeButtonState());
            model.fragment = mRefusals;
            list.add(model);
        }
        return list;
    }

    /**
     * Re-reads both change flags each time instead of keeping its own state; does nothing before
     * the Accept button exists.
     */
    private void changeButtonState() {
        if (mAcceptButton != null) {
            mAcceptButton.setEnabled(EncOpenFormNew.getInstance().isChange() || EncOpenFormNew.getInstanceRefusals().isChange());
        }
    }
}
