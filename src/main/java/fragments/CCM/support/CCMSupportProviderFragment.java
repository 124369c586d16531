/*
 * Shows the selected patient's external providers in a pull-to-refresh list and lets users of an
 * active patient add, modify or delete them. CCMService loads the list into the shared
 * SupportExternalProviderModel singleton. supportDataCallback then either builds the adapter from
 * that singleton's response data or shows an empty message, and in AWV or CCM wizard mode notifies
 * the matching stepper model. Deletion goes through WizardService and reloads the list on success.
 * The navigation direction from the arguments picks the RPM encounter, the stepper, the review
 * layout and whether the wording says "Specialist" or "Provider".
 */
package fragments.CCM.support;

import activities.BaseActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.AWV.AWVUtil;
import fragments.AWV.utils.AWVSetupUtils;
import fragments.AWV.wizard.models.AWVStepperDataModel;
import fragments.CCM.CCMWizardBaseFragment;
import fragments.CCM.PlanWizard.models.CCMStepperDataModel;
import fragments.CCM.PlanWizard.services.WizardService;
import fragments.CCM.support.adapters.ProviderListAdapter;
import fragments.CCM.support.model.SupportExternalProviderModel;
import fragments.RemoteMonitoring.util.RPMUtil;

import java.util.Locale;

import models.GeneralModel;

import org.evsarix.carecinch.R;

import services.CCMService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.DialogUtil;
import util.utilities.PagerUtil.PagerPageChangeListener;
import util.utilities.PatientUtil;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;

public class CCMSupportProviderFragment extends CCMWizardBaseFragment implements PagerPageChangeListener {
    private static final String SUPPORT = "support";
    private static final String FROM_DEMOGRAPHICS_KEY = "from_demographics_key";
    private static final String DELETE_PROVIDER_MSG = "Provider delete successfully";
    private static final String EMPTY_DATA_MSG = "No %S found.\nPress plus(+) button to add new %s.";
    private static final String DIRECTION_KEY = "direction_key";

    private RecyclerView mProviderRecyclerView;
    private ProviderListAdapter mProviderListAdapter;
    private CCMService ccmService;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private String mNavigationDirection = "";

    /**
     * Only the direction is stored, under the CCMUtils key; onCreate reads it back under that same
     * key, so both must keep using it.
     */
    public static CCMSupportProviderFragment newInstance(String navigationDirection) {
        CCMSupportProviderFragment fragment = new CCMSupportProviderFragment();
        Bundle args = new Bundle();
        args.putString(CCMUtils.DIRECTION_KEY, navigationDirection);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ccmService = new CCMService(getActivity());
        // mSelectedPatient and mAQuery are inherited from the base fragment; the patient is read
        // once here and its pid is used by every later load and reload.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        // Without arguments the direction stays the empty string rather than null, so the
        // equalsIgnoreCase calls later in this class can run on it.
        if (getArguments() != null)
            mNavigationDirection = getArguments().getString(CCMUtils.DIRECTION_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_support_provider, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.providerSwipeView);
        mProviderRecyclerView = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
        // The empty-view text is blanked before the first fetch so no "not found" message shows
        // while data is loading.
        Util.setListViewEmptyViewText(mAQuery, "");
        getSupportData(false);
        updateAddForPat(mAQuery);
        ((AQuery) mAQuery.id(R.id.addFloatingBtn)).clicked(v -> pushScreen(AddOtherProvidersFragment.newInstance(-1, mNavigationDirection)));
        // Pull-to-refresh reloads without a progress dialog; supportDataCallback stops the spinner
        // on both success and failure.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> getSupportData(false));
        RefreshLayoutUtil.setRefreshScrollListener(mProviderRecyclerView, mSwipeRefreshLayout);
        setReviewByProviderLayout();
        // Registers this fragment so the pager calls onPageSelected when the visible page changes.
        CCMSupportPagerFragment.setPagerPageChangeListener(this);
    }

    /**
     * The review layout is set up only in the AWV wizard direction, keyed "awv_providers" inside
     * providersReviewLayout.
     */
    private void setReviewByProviderLayout() {
        if (mNavigationDirection.equalsIgnoreCase(CCMUtils.DIRECTION_AWV_WIZARD))
            AWVUtil.setReviewLayout(getActivity(), "awv_providers", R.id.providersReviewLayout, mNavigationDirection);
    }

    private void getSupportData(boolean showDialog) {
        Util.setListViewEmptyViewText(mAQuery, "");
        // RPM flows scope the list to the patient's rpmEncounter; every other direction sends an
        // empty encounter.
        if (RPMUtil.isFromRpm(mNavigationDirection))
            ccmService.getSupportProviderList(mSelectedPatient.pid, mSelectedPatient.rpmEncounter, SupportExternalProviderModel.getInstance(), new CallBack(this, "supportDataCallback"), showDialog);
        else
            ccmService.getSupportProviderList(mSelectedPatient.pid, "", SupportExternalProviderModel.getInstance(), new CallBack(this, "supportDataCallback"), showDialog);
    }

    /**
     * Invoked by name through the CallBack built in getSupportData, so this method's name must
     * match that string. The response is copied into the singleton via setList first, and only a
     * code of "0" together with valid provider data counts as success.
     */
    public void supportDataCallback(Object caller, Object model) {
        SupportExternalProviderModel.getInstance().setList((SupportExternalProviderModel) model);
        if (("" + SupportExternalProviderModel.getInstance().response.code).equalsIgnoreCase("0") && SupportExternalProviderModel.getInstance().isProviderDataValid()) {
            setListAdapter();
            // After a successful load the AWV wizard reports the PROVIDER_AND_SUPPLIERS step and
            // the CCM wizard reports the "support" step; other directions make no stepper call.
            if (mNavigationDirection.equalsIgnoreCase(CCMUtils.DIRECTION_AWV_WIZARD))
                AWVStepperDataModel.getInstance().performStepperService(getActivity(), AWVSetupUtils.StepperSlug.PROVIDER_AND_SUPPLIERS, true, false, null);
            else if (mNavigationDirection.equalsIgnoreCase(CCMUtils.DIRECTION_CCM_WIZARD))
                CCMStepperDataModel.getInstance().performStepperService(getActivity(), SUPPORT, mSelectedPatient.pid, true, false);
        } else {
            // Clearing the adapter removes rows left from an earlier load. Example: outside the
            // AWV wizard the title is "provider", and %S upper-cases its value, giving "No
            // PROVIDER found." followed by "Press plus(+) button to add new provider.".
            mProviderRecyclerView.setAdapter(null);
            String title = SupportUtil.getTitle(mNavigationDirection).toLowerCase(Locale.getDefault());
            Util.setListViewEmptyViewText(mAQuery, String.format(EMPTY_DATA_MSG, title, title));
        }
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    /**
     * The adapter wraps the singleton's response.data list directly, so the rows, the Modify index
     * and later reloads all refer to that same list.
     */
    private void setListAdapter() {
        mProviderRecyclerView.setAdapter(null);
        mProviderListAdapter = null;
        mProviderListAdapter = new ProviderListAdapter(getActivity(), SupportExternalProviderModel.getInstance().response.data);
        mProviderRecyclerView.setAdapter(mProviderListAdapter);
        RecyclerViewUtil.setRecyclerSetting(getActivity(), mProviderRecyclerView);
        mProviderListAdapter.setLongClickListener(v -> {
            // A long-press does nothing for an inactive patient or a row without a tag, yet still
            // returns true.
            if (PatientUtil.getInstance().isPatientActive()) {
                SupportExternalProviderModel.ProviderModel externalProviderModel = (SupportExternalProviderModel.ProviderModel) v.getTag();
                if (externalProviderModel != null) {
                    // Option 0 edits the row, located by indexOf in the shared list; option 1 asks
                    // for confirmation and deletes by the row's id only on CONFIRM_YES.
                    DialogUtil.showOptionDialog(getActivity(), "", new String[]{"Modify", "Delete " + SupportUtil.getTitle(mNavigationDirection)}, position -> {
                                switch (position) {
                                    case 0:
                                        int index = SupportExternalProviderModel.getInstance().response.data.indexOf(externalProviderModel);
                                        BaseActivity.replaceFragmentByTag(getActivity(), AddOtherProvidersFragment.newInstance(index, mNavigationDirection));
                                        break;
                                    case 1:
                                        DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, DialogUtil.REMOVE_MSG, type -> {
                                                if (type == DialogUtil.CONFIRM_YES)
                                                    deleteSupportProvider(externalProviderModel.id);
                                        });
                                        break;
                                }
                        });

                }
            }


            return true;
        });
    }

    private void deleteSupportProvider(String id) {
        WizardService wizardService = new WizardService(getActivity());
        wizardService.deleteSupportProvider(id, new CallBack(this, "deleteProviderCallback"), true);
    }

    /**
     * On code "0" the list reloads with a dialog and the fixed success text replaces the server
     * message; on any other code the server message is shown. Either way "Provider" is swapped for
     * the direction's title, so in the AWV wizard the success toast reads "Specialist delete
     * successfully".
     */
    public void deleteProviderCallback(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        String code = GeneralModel.getInstance().response.code + "";
        String message = "" + GeneralModel.getInstance().response.message;
        if (code.equalsIgnoreCase("0")) {
            getSupportData(true);
            message = DELETE_PROVIDER_MSG;
        }

        message = message.replace("Provider", SupportUtil.getTitle(mNavigationDirection));

        ToastUtil.getInstance().showToastMsg(getActivity(), message);

    }

    @Override
    public void onPageSelected(Fragment fragment) {
        // Only a switch to this fragment's own page refreshes the review layout; other pages are
        // ignored.
        if (fragment instanceof CCMSupportProviderFragment) {
            setReviewByProviderLayout();
        }
    }
}
