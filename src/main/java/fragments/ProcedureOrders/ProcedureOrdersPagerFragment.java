/*
 * Shows procedure orders in a non-swipeable pager with Pending Orders and Results tabs, plus a
 * Refusals tab when the ACL allows it. newInstance clears the shared settings, pending, completed
 * and refusal singletons, and onCreate builds the child list fragments. onViewCreated builds the
 * pages once procedure settings are valid, loading them first if needed. When opened from a
 * provider note, Accept and Cancel buttons appear. Accept merges the selected ids from the tabs,
 * passes them back through setTransferData and pops the fragment. The Accept button's enabled
 * state follows the change flags on EncOpenFormNew.
 */
package fragments.ProcedureOrders;

import activities.DocToMeApplication;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.androidquery.AQuery;

import fragments.ACL.GlobalACLModel;
import fragments.BaseFragment;
import fragments.HnP.NonSwipeAbleViewPager;
import fragments.ProcedureOrders.model.ProcedureFilterModel;
import fragments.ProcedureOrders.model.ProcedureOrdersListModel;
import fragments.ProcedureOrders.model.ProcedureOrdersSettingsModel;
import fragments.encounter.EncounterUtil;
import fragments.encounter.providerNote.EncOpenFormNew;

import java.util.ArrayList;

import javax.annotation.Nullable;

import listener.OnPassDataListener;

import models.Refusals.RefusalsFilterModel;

import org.evsarix.carecinch.R;

import util.PagerSlidingTabStrip;
import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.PagerUtil.PagerObjectModel;
import util.utilities.PagerUtil.PagerTabUtil;
import util.utilities.RefusalsUtil.fragments.RefusalListFragment;
import util.utilities.RefusalsUtil.models.RefusalsSettingsModel;
import util.utilities.Util;

public class ProcedureOrdersPagerFragment extends BaseFragment {

    /**
     * Created in onCreate, before the view exists, because getPagerDataList and the Accept handler
     * both read them.
     */
    private ProcedureOrderListFragment mPendingOrders, mResults;
    private NonSwipeAbleViewPager proceduresViewPager;
    /**
     * Stays empty when no arguments were set.
     */
    private String mNavigationDirection = "";


    public static ProcedureOrdersPagerFragment newInstance(String direction) {
        ProcedureOrdersPagerFragment f = new ProcedureOrdersPagerFragment();
        Bundle args = new Bundle();
        args.putString(CCMUtils.DIRECTION_KEY, direction);
        f.setArguments(args);
        // Clearing happens when the fragment is built, so data from an earlier opening is not
        // shown.
        ProcedureOrdersSettingsModel.getInstance().onClearData();
        ProcedureOrdersListModel.getPendingInstance().onClearData();
        ProcedureOrdersListModel.getCompletedInstance().onClearData();
        RefusalsFilterModel.getInstance().clear();
        RefusalsSettingsModel.getInstance().onClearData();
        return f;
    }
    /**
     * Created even when the Refusals tab is hidden by the ACL, and the Accept handler still reads
     * its selection.
     */
    private RefusalListFragment mRefusals;
    /**
     * Assigned only in provider-note mode.
     */
    private Button mAcceptButton;
    private OnPassDataListener mRefusalDataPassListener;
    /**
     * Must be set before Accept is tapped, or refusal ids are left out of the transferred data.
     */
    public void setRefusalDataPassListener(OnPassDataListener listener) {
        mRefusalDataPassListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        if (getArguments() != null) {
            mNavigationDirection = getArguments().getString(CCMUtils.DIRECTION_KEY);
        }

        // The boolean picks the pending list (true) or the results list (false).
        mPendingOrders = ProcedureOrderListFragment.newInstance(true, mNavigationDirection);
        mResults = ProcedureOrderListFragment.newInstance(false, mNavigationDirection);
        mRefusals  = RefusalListFragment.newInstance(mNavigationDirection, "procedures");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_proceduress_pager, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AQuery aq = new AQuery(getAct(), view);
        proceduresViewPager = view.findViewById(R.id.proceduresViewPager);
        boolean fromProvNote = EncounterUtil.isFromProviderNote(mNavigationDirection);

        if (isValidAct()) {
            if (ProcedureOrdersSettingsModel.getInstance().isValidResponse()) {
                initPages(view);
            } else {
                // Pages are built only inside the success callback, so the tabs stay empty if the
                // settings response code is invalid.
                ProcedureOrderUtils.getInstance().loadSettings(mSelectedPatient, getAct(), true, () -> initPages(view));
            }

        }

        if (fromProvNote) {
            aq.id(R.id.llBottomButtons).visible();
            // Accept starts enabled only if either the order form or the refusals form reports a
            // change.
            aq.id(R.id.btnSave).enabled(EncOpenFormNew.getInstance().isChange() || EncOpenFormNew.getInstanceRefusals().isChange()).text("Accept").clicked(view1 -> {
                String appendedIds = "";
                // Refusal ids are collected, with and without prefix, only when a refusal listener
                // was supplied.
                if (mRefusals != null && mRefusalDataPassListener != null) {
                    mRefusalDataPassListener.setSelectedData(mRefusals.getSelectedIds());
                    appendedIds = mRefusals.getSelectedIdsWithPrefix();
                }
                if (mPendingOrders != null && mResults != null) {
                    // Pending and result ids are merged first, then the prefixed refusal ids are
                    // appended to that result.
                    String ids = Util.appendNewIds(mPendingOrders.getSelectedIds(), mResults.getSelectedIds());
                    String refusalIds = appendedIds;
                    setTransferData(Util.appendNewIds(ids, refusalIds));
                    // Leaving only after the transfer keeps the data available to the caller once
                    // this fragment is popped.
                    popupBack();
                }
            });

            mAcceptButton = aq.id(R.id.btnSave).getButton();

            aq.id(R.id.btnCancel).clicked(view1 -> {
                // Resets the encounter's last clicked id to -1 before leaving without transferring
                // anything.
                EncounterUtil.lastClickedId = -1;
                popupBack();
            });

        } else {
            goneView(aq, R.id.llBottomButtons);
        }
    }

    @Override
    public void onCustomBackPress() {
        // Clears the result filter before the base back handling runs.
        ProcedureFilterModel.onClearDataResult();
        super.onCustomBackPress();
    }

    private void initPages(View view) {
        PagerSlidingTabStrip tabs = PagerTabUtil.getTabStrip(getAct(), view);
        PagerTabUtil pagerTabUtil = PagerTabUtil.getInstance();
        // Uses the child fragment manager, so the tab fragments belong to this fragment.
        proceduresViewPager.setAdapter(pagerTabUtil.getTabPagerAdapter(getChildFragmentManager(), getPagerDataList()));
        tabs.setViewPager(proceduresViewPager);
        PagerTabUtil.setPagerListener(tabs);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The global menu direction also clears the action bar's third item.
        if (mNavigationDirection.equalsIgnoreCase("direction_global_menu")) {
            DocToMeApplication.prefs.setActionBarThirdItem("");
        }
        setActionBarTitle("Procedure Orders", mSelectedPatient, false);

    }

    private ArrayList<PagerObjectModel> getPagerDataList() {
        ArrayList<PagerObjectModel> list = new ArrayList<>();
        PagerObjectModel model = new PagerObjectModel();
        model.name = "Pending Orders";
        // Every tab's data listener re-checks the Accept button state.
        mPendingOrders.setDataPassListener(object -> changeButtonState());

        model.fragment = mPendingOrders;
        list.add(model);

        model = new PagerObjectModel();
        model.name = "Results";
        mResults.setDataPassListener(object -> changeButtonState());
        model.fragment = mResults;
        list.add(model);

        // The Refusals tab is added last, and only when the ACL grants procedure refusal view.
        if (GlobalACLModel.getInstance().isValidProcedureRefusalView()) {
            model = new PagerObjectModel();
            model.name = "Refusals";
            mRefusals.setDataPassListener(object -> changeButtonState());
            model.fragment = mRefusals;
            list.add(model);
        }

        return list;
    }

    private void changeButtonState() {
        // Re-reads both change flags after a 300 ms delay on the UI handler, then enables or
        // disables Accept.
        mUiHandler.postDelayed(() -> {
            mAcceptButton.setEnabled(EncOpenFormNew.getInstance().isChange() || EncOpenFormNew.getInstanceRefusals().isChange());

        }, 300);
    }

    @Override
    public void onDestroyView() {
        // Hides the title bar's lower text before the base view teardown.
        hideTitleBarBelowTv();
        super.onDestroyView();
    }

}
