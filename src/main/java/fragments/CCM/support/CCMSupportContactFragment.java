/*
 * Lists a patient's support contacts in a pull-to-refresh RecyclerView. The data is fetched as the
 * "support" section of the care plan through CCMService and stored in the shared SupportListModel.
 * For an active patient, a long press on a contact offers Modify and Delete, plus Make POA in some
 * cases; delete and POA go through WizardService, and the list is fetched again when the reply
 * code is "0". A valid load inside the AWV or CCM wizard is also passed to that wizard's stepper
 * model. The fragment registers with CCMSupportPagerFragment, so selecting its tab redraws the AWV
 * review layout.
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
import fragments.CCM.support.adapters.ContactListAdapter;
import fragments.CCM.support.model.SupportListModel;

import models.GeneralModel;

import org.evsarix.carecinch.R;

import services.CCMService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.PagerUtil.PagerPageChangeListener;
import util.utilities.PatientUtil;
import util.utilities.ProviderUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;

public class CCMSupportContactFragment extends CCMWizardBaseFragment implements PagerPageChangeListener {
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mContactRecyclerView;
    /**
     * Shown in the empty view only after a load fails or has no valid contacts; each load first
     * blanks that text.
     */
    private static final String EMPTY_DATA_MSG = "No contact found.\nPress plus(+) button to add new contact.";
    private CCMService mCCMService;
    /**
     * Section name sent both to getCarePlan and to the CCM stepper.
     */
    private static final String SUPPORT = "support";
    private static final String DELETE_CONTACT_MSG = "Contact deleted successfully";
    private String mNavigationDirection = "";
    private WizardService mWizardService;

    public static CCMSupportContactFragment newInstance(String navigationDirection) {
        CCMSupportContactFragment fragment = new CCMSupportContactFragment();
        Bundle args = new Bundle();
        args.putString(CCMUtils.DIRECTION_KEY, navigationDirection);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCCMService = new CCMService(getActivity());
        mWizardService = new WizardService(getActivity());
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mNavigationDirection = getArguments().getString(CCMUtils.DIRECTION_KEY);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_support_contact, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.contactSwipeView);
        mContactRecyclerView = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
        Util.setListViewEmptyViewText(mAQuery, "");
        // The first load shows a progress indicator only in the "normal_direction" flow;
        // pull-to-refresh always loads without one.
        boolean progress = isEqualStr(mNavigationDirection, "normal_direction");
        getSupportData(progress);
        updateAddForPat(mAQuery);
        // Opens the contact form with position -1, which means a new contact.
        mAQuery.id(R.id.addFloatingBtn).clicked(v -> pushScreen(AddSupportContactsFragment.newInstance(-1, mNavigationDirection)));

        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> {
            getSupportData(false);
        });

        RefreshLayoutUtil.setRefreshScrollListener(mContactRecyclerView, mSwipeRefreshLayout);
        // Runs once here and again from onPageSelected each time this tab is chosen.
        setReviewByProviderLayout();
        // Adds this fragment to the pager's shared listener list, which the pager clears in its
        // onDestroyView.
        CCMSupportPagerFragment.setPagerPageChangeListener(this);
    }


    private void setReviewByProviderLayout() {
        // Only the AWV wizard direction gets the "awv_contacts" review section.
        if (mNavigationDirection.equalsIgnoreCase(CCMUtils.DIRECTION_AWV_WIZARD))
            AWVUtil.setReviewLayout(getActivity(), "awv_contacts", R.id.contactsReviewLayout, mNavigationDirection);
    }

    private void getSupportData(boolean isProgress) {
        Util.setListViewEmptyViewText(mAQuery, "");
        boolean isNormalDirection = false;
        // Null-checked here; the flag tells getCarePlan whether this is the normal flow.
        if (mNavigationDirection != null && mNavigationDirection.equalsIgnoreCase("normal_direction")) {
            isNormalDirection = true;
        }
        // The fetch is tied to the patient's last CCM encounter, and the reply is handed to
        // supportDataCallback.
        mCCMService.getCarePlan(getPatPid(), mSelectedPatient.getLastCcmEncounterId(), SUPPORT, isNormalDirection, SupportListModel.getInstance(), new CallBack(this, "supportDataCallback"), isProgress);
    }

    /**
     * Saves the reply into the shared SupportListModel, which setListAdapter and the Modify path
     * read later. Success needs both code "0" and isContactsDataValid; anything else shows
     * EMPTY_DATA_MSG and removes the adapter. The refresh spinner is stopped in every case.
     */
    public void supportDataCallback(Object caller, Object model) {
        SupportListModel.getInstance().setList((SupportListModel) model);
        String code = "" + SupportListModel.getInstance().response.code;
        if ((code.equalsIgnoreCase("0")) && SupportListModel.getInstance().isContactsDataValid()) {
            setListAdapter();
            // Only a valid load inside the AWV or CCM wizard reaches a stepper model; other
            // directions skip this step.
            if (mNavigationDirection.equalsIgnoreCase(CCMUtils.DIRECTION_AWV_WIZARD)) {
                AWVStepperDataModel.getInstance().performStepperService(getActivity(), AWVSetupUtils.StepperSlug.PROVIDER_AND_SUPPLIERS, true, false, null);
            } else if (mNavigationDirection.equalsIgnoreCase(CCMUtils.DIRECTION_CCM_WIZARD)) {
                CCMStepperDataModel.getInstance().performStepperService(getActivity(), SUPPORT, mSelectedPatient.pid, true, false);

            }
        } else {
            Util.setListViewEmptyViewText(mAQuery, EMPTY_DATA_MSG);
            mContactRecyclerView.setAdapter(null);
        }
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    private void setListAdapter() {
        // Any old adapter is removed before the new one is set. The new adapter takes the shared
        // contactList from the model.
        mContactRecyclerView.setAdapter(null);
        ContactListAdapter contactListAdapter = new ContactListAdapter(getActivity(), SupportListModel.getInstance().response.data.support.contactList);
        mContactRecyclerView.setAdapter(null);
        mContactRecyclerView.setAdapter(contactListAdapter);
        RecyclerViewUtil.setRecyclerSetting(getActivity(), mContactRecyclerView);
        // Reads the Contact from the pressed row's tag. The handler returns true even when no
        // dialog opens, so every long press is consumed.
        contactListAdapter.setLongClickListener(view -> {
            if (isPatActive()) {
                SupportListModel.Contact contact = (SupportListModel.Contact) view.getTag();
                if (contact != null) {
                    String[] itemArr = {"Modify", "Delete"};
                    // Make POA is added only from the patient pager, and only for a contact whose
                    // poa value does not pass TextUtils.isValueOne.
                    if (PatientUtil.isDirectionPatientPager(mNavigationDirection))
                        if (!TextUtils.isValueOne(contact.poa))
                            itemArr = new String[]{"Modify", "Make POA", "Delete"};
                    // Final copy of the array so the dialog lambda can read it, since itemArr may
                    // be reassigned above.
                    final String[] itemArray = itemArr;
                    DialogUtil.showOptionDialog(getAct(), NONE, itemArr, pos -> {
                        // Choices are matched by label, not by index, because Delete sits at index
                        // 1 in the two-item array and at index 2 in the three-item one.
                        if (isEqualStr(itemArray[pos], "Modify")) {
                            // The form gets the contact's index in the shared list, found by
                            // indexOf, so it edits that same entry.
                            int pos2 = SupportListModel.getInstance().response.data.support.contactList.indexOf(contact);
                            BaseActivity.replaceFragmentByTag(getAct(), AddSupportContactsFragment.newInstance(pos2, mNavigationDirection));
                        } else if (isEqualStr(itemArray[pos], "Delete")) {
                            DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, DialogUtil.REMOVE_MSG, status -> {
                                if (DialogUtil.isAccept(status)) {
                                    deleteContact(contact.id);
                                }
                            });
                        } else if (isEqualStr(itemArray[pos], "Make POA")) {
                            // The contact's full name is wrapped in <b> for the HTML confirmation
                            // dialog.
                            String msg = String.format("Are you sure you want make <b>%s</b> contact as Power Of Attorney?", ProviderUtil.getFullName(contact.title, contact.fName, contact.mName, contact.lName, contact.suffix));
                            DialogUtil.showConfirmHtmlDialog(getAct(), true, DialogUtil.CONFIRM, msg, status -> {
                                if (DialogUtil.isAccept(status)) {
                                    assignPOA(contact);
                                }
                            });
                        }
                    });
                }

            }
            return true;
        });
    }

    private void assignPOA(SupportListModel.Contact contact) {
        // The POA reply shares deleteContactCallback, so a success also shows the general message
        // and reloads the list.
        mWizardService.assignContactPOA(contact, getPatPid(), new CallBack(this, "deleteContactCallback"), true);
    }

    private void deleteContact(String contactId) {
        mWizardService.deleteSupportContact(contactId, new CallBack(this, "deleteContactCallback"), true);
    }

    /**
     * Only code "0" shows the toast and reloads the list; any other code leaves the screen
     * unchanged.
     */
    public void deleteContactCallback(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        String code = "" + GeneralModel.getInstance().response.code;
        if (code.equalsIgnoreCase("0")) {
            showToast(Constants.getGeneralMsg());
            getSupportData(false);
        }

    }

    @Override
    public void onPageSelected(Fragment selectedFragment) {
        if (selectedFragment instanceof CCMSupportContactFragment)
            setReviewByProviderLayout();
    }
}
