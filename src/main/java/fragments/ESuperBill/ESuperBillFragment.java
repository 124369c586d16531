/*
 * Shows the selected patient's eSuperBills in a list that can be filtered by status, and lets the
 * user create, open, edit, sign, copy, share and delete them. Each server call goes through
 * ESuperBillService with a CallBack naming a public method of this fragment, and that method
 * receives the reply. Replies land in shared singleton models, and the handlers read them back
 * from there. The status filter in mBillStatus controls both the list request and which filter
 * menu items are enabled. Bill screens are opened through ESuperBillUtil.invokeAddBill, always
 * after ESuperBillDataModel has been cleared.
 */
package fragments.ESuperBill;

import activities.BaseActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.ACL.GlobalACLModel;
import fragments.BaseFragment;
import fragments.CCM.shareData.utils.ShDataUtilNEW;
import fragments.ESuperBill.adapter.ESuperBillAdapter;
import fragments.ESuperBill.model.BillCharge;
import fragments.ESuperBill.model.ESuperBillChargesModel;
import fragments.ESuperBill.model.ESuperBillDataModel;
import fragments.ESuperBill.model.ESuperBillSettingModel;
import fragments.ESuperBill.model.ESuperLastBillModel;
import fragments.ESuperBill.model.SharePreviewModel;
import fragments.ESuperBill.services.ESuperBillService;
import fragments.NuanceCommentsFragment;
import fragments.encounter.EncounterBillUtil;

import java.util.ArrayList;
import java.util.HashMap;

import models.GeneralModel;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DataUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.NuanceUtil;
import util.utilities.ProviderUtil;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

public class ESuperBillFragment extends BaseFragment {
	public static final String ENCOUNTER_DATE = "Encounter Date: ";
    public static final String UNDELETE_BILL = "Undelete eSuperBill";
    private final String NEW_BILL = "Create New";
    private final String LAST_BILL = "Copy Last Bill";
    private final String BILL_OPT_TITLE = "Create eSuperBill";
    private static final String SHARE_DIALOG_TITLE = "Share eSuperBill";
    /**
     * Current list filter, sent with every charge-list request; it starts as NONE and becomes
     * "all", "draft", "signed" or "charged" once a filter menu item is chosen.
     */
    private String mBillStatus = NONE;
    private final String SHARE_VIA_EMAIL = "Email";
    private static final String SIGN_BILL = "Sign eSuperBill";
    private final String DELETE_BILL = "Delete eSuperBill";
    private final String COPY_BILL = "Copy Bill";
    private final String DELETE_BILL_CONFIRMATION_MSG = "Are you sure you want to delete this eSuperBill?";

    private AQuery mAQuery;
    private RecyclerView mESuperBillRView;
    private ESuperBillAdapter mESuperBillAdapter;
    private ESuperBillService mEBillService;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Filter menu items, held so changedFilter can disable the one matching the active filter;
     * they are null until onCreateOptionsMenu runs.
     */
    private MenuItem mAllFilterItem, mDraftFilterItem, mSignedFilterItem, mChargedFilterItem;

    public ESuperBillFragment() {
    }

    public static ESuperBillFragment getInstance() {
        return new ESuperBillFragment();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared before inflating so items from a previous inflation are not
        // duplicated.
        menu.clear();
        inflater.inflate(R.menu.e_super_bull_menu, menu);
        mAllFilterItem = menu.findItem(R.id.menu_action_e_bill_all);
        mDraftFilterItem = menu.findItem(R.id.menu_action_e_bill_draft);
        mSignedFilterItem = menu.findItem(R.id.menu_action_e_bill_signed);
        mChargedFilterItem = menu.findItem(R.id.menu_action_e_bill_charged);
        // The enabled state is reapplied on each inflation because the items are new objects each
        // time.
        changedFilter();
    }

    /**
     * Disables the menu item for the filter already shown and enables the rest. If mBillStatus
     * matches none of the four strings, as with its starting value, nothing is changed and the
     * items keep their inflated state.
     */
    private void changedFilter() {
        if (isEqualStr(mBillStatus, "draft")) {
            enableDisableOption(false, true, true, true);
        } else if (isEqualStr(mBillStatus, "signed")) {
            enableDisableOption(true, true, false, true);
        } else if (isEqualStr(mBillStatus, "charged")) {
            enableDisableOption(true, true, true, false);
        } else if (isEqualStr(mBillStatus, "all")) {
            // For "all" this passes (true, false, true, true), which disables only the All item.
            enableDisableOption(true, false, true, true);
        }
    }

    /**
     * The parameter order is draft, all, signed, charged, which is not the order of the menu
     * fields, so check each call against this signature.
     */
    private void enableDisableOption(boolean draft, boolean all, boolean signed, boolean charged) {
        mDraftFilterItem.setEnabled(draft);
        mAllFilterItem.setEnabled(all);
        mSignedFilterItem.setEnabled(signed);
        mChargedFilterItem.setEnabled(charged);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // action bar item Clicks
        switch (item.getItemId()) {
            case R.id.menu_action_e_bill_all:
                // The status must be set before loading, because loadPatientChargeList sends
                // mBillStatus as the filter.
                mBillStatus = "all";
                loadPatientChargeList(true);
                changedFilter();
                return true;
            case R.id.menu_action_e_bill_charged:
                mBillStatus = "charged";
                loadPatientChargeList(true);
                changedFilter();
                return true;
            case R.id.menu_action_e_bill_draft:
                mBillStatus = "draft";
                loadPatientChargeList(true);
                changedFilter();
                return true;
            case R.id.menu_action_e_bill_signed:
                mBillStatus = "signed";
                loadPatientChargeList(true);
                changedFilter();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The patient is read here so the service and later list requests have it; onViewCreated
        // reads it again when the view is rebuilt.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mEBillService = new ESuperBillService(getActivity());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_e_super_bill, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSelectedPatient = AppData.getInstance().getSelectedPatient();

        mAQuery = new AQuery(getAct(), view);

        mESuperBillRView = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, getAddBtnOption());

        RecyclerViewUtil.setRecyclerSetting(getAct(), mESuperBillRView);
        Util.setListViewEmptyViewText(mAQuery, "");

        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
        RefreshLayoutUtil.setRefreshScrollListener(mESuperBillRView, mSwipeRefreshLayout);
        // A pull-to-refresh reloads the billing settings and the list without a blocking dialog;
        // the spinner is stopped by the list or last-bill callback.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> {
            loadBillingSettings();
            loadPatientChargeList(false);
        });

        loadPatientChargeList(false);
        loadBillingSettings();
        // When the shared charges model still holds valid data from an earlier load, it is shown
        // at once while the new request is in flight.
        if (getChargeInstance().isValidData()) {
            setBillChargeAdapter();
        }

        // The add button is hidden when the ACL does not allow adding bills. Without dental
        // enabled it goes straight to the professional-bill choice; otherwise the user picks
        // Professional or Dental first.
        mAQuery.id(R.id.addFloatingBtn).visibility(!GlobalACLModel.getInstance().isAddBill() ? View.GONE : View.VISIBLE).clicked(v -> {
            if (!AppData.getInstance().isDentalEnable()) {
                createProfessionalBill();
                return;
            }
            final String[] option = {"Professional", "Dental"};
            DialogUtil.showOptionDialog(getAct(), BILL_OPT_TITLE, option, which -> {
                ESuperBillDataModel.getInstance().onClear();// When Create Fresh bill then clear the data if old avail
                DataUtil.clearInsuranceData();// Clear Insurance data when want to create a Fresh Bill
                if (which == 0)
                    createProfessionalBill();
                else
                    ESuperBillUtil.invokeAddBill(getAct(), null, false, false, "FromAppointment");
            });
        });
    }

    /**
     * Lets the user start an empty bill or copy the patient's last signed bill. The copy branch
     * opens nothing here; lastBillCallBack opens the bill screen when the server replies.
     */
    private void createProfessionalBill() {

        final String[] option = {NEW_BILL, LAST_BILL};

        DialogUtil.showOptionDialog(getAct(), BILL_OPT_TITLE, option, which -> {
            ESuperBillDataModel.getInstance().onClear();

            if (which == 0) { // Create New Bill
                // billType records which of the two choices made this bill, using the same label
                // text shown in the dialog.
                ESuperBillDataModel.getInstance().billType = NEW_BILL;
                ESuperBillUtil.invokeAddBill(getAct(), null, false, false, "add_new_bill");
            } else { // Copy Last Bill
                ESuperBillDataModel.getInstance().billType = LAST_BILL;
                // The last-bill model is cleared first so stale data from an earlier copy cannot
                // pass the isValidData check if this request fails.
                getLastInstance().onClearData();
                mEBillService.getLastSignedBill(getPatPid(), new CallBack(this, "lastBillCallBack"), true);
            }
        });
    }

    /**
     * The chosen option is matched by its label text rather than by index, so the labels in the
     * list and in the comparisons must stay the same.
     */
    private void shownShareDialog(final BillCharge item) {
        final ArrayList<String> list = new ArrayList<>();
        list.add("eFax");
        list.add(SHARE_VIA_EMAIL);
        DialogUtil.showOptionDialog(getActivity(), SHARE_DIALOG_TITLE, ListUtil.getArrayFromList(list), index -> {
            if (list.get(index).equalsIgnoreCase("eFax"))
                previewESuperBill(item.id, "eFax");
            else if (list.get(index).equalsIgnoreCase(SHARE_VIA_EMAIL))
                previewESuperBill(item.id, SHARE_VIA_EMAIL);
        });
    }

    /**
     * Share type chosen in the dialog. It is kept in a field because the preview request is
     * asynchronous and showShareDialog reads it only after the reply arrives.
     */
    private String share_option_type = "";

    private void previewESuperBill(String billID, String shareType) {
        share_option_type = shareType;
        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("superbill", billID);
        mEBillService.sharePreviewESuperBill(postParams, new CallBack(this, "previewESuperBillCallback"),true);
    }

    /**
     * The response code is turned into a string by concatenation so it can be compared with "0".
     * The share dialog opens only for code "0" with valid share data; any other reply does nothing
     * visible.
     */
    public void previewESuperBillCallback(Object caller, Object object) {
        SharePreviewModel.getInstance().setList((SharePreviewModel) object);
        final String code = "" + SharePreviewModel.getInstance().response.code;
        if (code.equalsIgnoreCase("0") && SharePreviewModel.getInstance().isValidShareData()) {
            showShareDialog(SharePreviewModel.getInstance().response.data.htmlData.shareHash, SharePreviewModel.getInstance().response.data.htmlData.shareLink);
        }
    }

    private void showShareDialog(String shareHash, String shareLink) {
        if (share_option_type.equalsIgnoreCase("eFax")) {
            shareBillViaFaxDialog(shareHash, shareLink);
        } else if (share_option_type.equalsIgnoreCase(SHARE_VIA_EMAIL)) {
            shareBillViaEmailDialog(shareHash, shareLink);
        }
    }

    private void shareBillViaFaxDialog(String shareHash, String shareLink) {
        ShDataUtilNEW.Companion.getInstance().shownShareDialogFragment(this, SHARE_DIALOG_TITLE, shareHash, shareLink, mSelectedPatient, false);
    }

    private void shareBillViaEmailDialog(String shareHash, String shareLink) {
        ShDataUtilNEW.Companion.getInstance().showEmailDialogFragment(this, SHARE_DIALOG_TITLE, shareHash, shareLink, mSelectedPatient, false, false);
    }

    /**
     * No delete request is sent from this method. The bill id goes into AppData, and a
     * reason-entry screen for deleting an eSuperBill replaces this fragment.
     */
    private void performDeleteCallForBill(String billId) {
        invokeDeleteESuperBillReasonFragment(billId);
    }

    private void invokeDeleteESuperBillReasonFragment(String billId) {
        AppData.getInstance().setESuperBillId(billId);
        NuanceCommentsFragment mNuanceCommentsFragment = NuanceCommentsFragment.getInstance("Reason", "", NuanceUtil.NuanceEnum.ESUPERBILL_DELETE_REASON);
        BaseActivity.replaceFragmentByTag(getActivity(), mNuanceCommentsFragment);
    }

    /**
     * The list is reloaded only when the general response code is valid, but the general message
     * is toasted in every case.
     */
    public void deleteBillCallBack(Object caller, Object object) {
        GeneralModel.getInstance().setList((GeneralModel) object);
        final String code = "" + GeneralModel.getInstance().response.code;
        if (ServiceUtil.isGeneralCodeValid())
            loadPatientChargeList(true);
        showToast(Constants.getGeneralMsg());
    }

    private void performUnDeleteCallForBill(String billId) {
        if (mEBillService != null)
            mEBillService.performUndelete(billId, new CallBack(this, "undeleteBillCallBack"), true);
    }

    public void undeleteBillCallBack(Object caller, Object object) {
        GeneralModel.getInstance().setList((GeneralModel) object);
        if (ServiceUtil.isGeneralCodeValid())
            loadPatientChargeList(true);
        showToast(Constants.getGeneralMsg());
    }

    /**
     * The adapter reference is dropped before each request and rebuilt only in
     * setBillChargeAdapter on a valid reply. Nothing is requested when there is no selected
     * patient or no service.
     */
    private void loadPatientChargeList(boolean showDialog) {
        if (mSelectedPatient != null && mEBillService != null) {
            mESuperBillAdapter = null;
            mEBillService.getChargeList(mBillStatus, getPatPid(), new CallBack(this, "chargeListCallBack"), showDialog);
        }
    }

    /**
     * The reply is stored in the shared charges model. A valid code with valid data rebuilds the
     * adapter; anything else detaches the adapter and shows the empty-list hint. In both cases the
     * refresh spinner is stopped.
     */
    public void chargeListCallBack(Object caller, Object object) {
        getChargeInstance().setList((ESuperBillChargesModel) object);

        if (getChargeInstance().response != null && ServiceUtil.isValidCode(getChargeInstance().response.code) && getChargeInstance().isValidData()) {
            Util.setListViewEmptyViewText(mAQuery, NONE);
            setBillChargeAdapter();
        } else {
            mESuperBillRView.setAdapter(null);
            Util.setListViewEmptyViewText(mAQuery, "No record found.\nPress plus(+) button to add new bill.");
        }
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    private ESuperBillChargesModel getChargeInstance() {
        return ESuperBillChargesModel.getInstance();
    }

    /**
     * On code "0" with valid data, the last signed bill becomes the template for a new bill. Its
     * id, encounter, form encounter and status are reset, copyLast is set, and the encounter date
     * is set to now. The bill screen then opens in new-bill mode with both flags false. Any other
     * reply toasts the server message.
     */
    public void lastBillCallBack(Object caller, Object object) {
        getLastInstance().setList((ESuperLastBillModel) object);
        final String code = "" + getLastInstance().response.code;
        final String message = "" + getLastInstance().response.message;

        if (code.equalsIgnoreCase("0") && getLastInstance().isValidData()) {
            ESuperBillDataModel.getInstance().onClear(); // clear the old bill's data before loading the copied data
            getLastInstance().response.data.id = NONE;
            getLastInstance().response.data.encounterId = NONE;
            getLastInstance().response.data.copyLast = true;
            getLastInstance().response.data.formEncounter = null;
            getLastInstance().response.data.status = NONE;
            getLastInstance().response.data.encounterDate = DateTimeUtil.getCurrentDateTime(true);
            ESuperBillUtil.invokeAddBill(getAct(), getLastInstance().response.data, false, false, "normal");
        } else {
            ToastUtil.getInstance().showToastMsg(getAct(), message);
        }
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    private ESuperLastBillModel getLastInstance() {
        return ESuperLastBillModel.getInstance();
    }

    /**
     * The old adapter is detached before the new one, built from the shared model's data, is
     * attached. Click handlers cast each row model to BillCharge.
     */
    private void setBillChargeAdapter() {
        mESuperBillRView.setAdapter(null);
        mESuperBillAdapter = new ESuperBillAdapter(getAct(), getChargeInstance().response.data);
        mESuperBillRView.setAdapter(mESuperBillAdapter);

        mESuperBillAdapter.setOnItemClickListener(baseDataModel -> {
            BillCharge item = (BillCharge) baseDataModel;
            performItemClick(item);
        });

        mESuperBillAdapter.setOnItemLongClickListener(baseDataModel -> {
            BillCharge item = (BillCharge) baseDataModel;
            performItemLongClick(item);
        });
    }

    /**
     * Deleted bills ignore taps. A draft opens with flags (true, false); a bill whose
     * isChargeOrSign is true opens with (true, true). Any other status does nothing.
     */
    private void performItemClick(BillCharge item) {
        if (item == null) {
            return;
        }

        if (item.isDeleted) {
            return;
        }

        // Draft - open by edit mode.
        // Signed and Charged - Open by View only
        ESuperBillDataModel.getInstance().onClear();
        if (item.status.equalsIgnoreCase("draft")) {
            ESuperBillUtil.invokeAddBill(getAct(), item, true, false, "normal");
        } else if (item.isChargeOrSign()) {
            ESuperBillUtil.invokeAddBill(getAct(), item, true, true, "normal");
        }
    }

    /**
     * Builds a status-specific action list filtered by ACL checks and provider role. The selected
     * entry is matched by its label text, so the labels added here and the labels compared in the
     * handlers must stay in step. An unknown status shows no dialog.
     */
    private void performItemLongClick(BillCharge item) {
        ArrayList<String> list = new ArrayList<>();
        if (item == null) {
            return;
        }

        // In draft status would be possible for Edit, Sign, Delete.
        // In signed status would be possible for Edit/View, Copy, Share(fax, email) and Delete.
        // In charged status would be possible for Copy and Share(fax, email).
        if (item.status.equalsIgnoreCase("draft")) {

            if (GlobalACLModel.getInstance().isBillEdit()) // webAccessACL for edit operation
                list.add("Edit eSuperBill");

            if (ESuperBillSettingModel.getInstance().canSigned() && ProviderUtil.isUserProvider())
                list.add(SIGN_BILL);

            if (GlobalACLModel.getInstance().isBillDelete()) // webAccessACL for delete operation
                list.add(DELETE_BILL);

            // When the ACL and settings allow none of the draft actions, no dialog is shown.
            if (!list.isEmpty()) {
                DialogUtil.showOptionDialog(getAct(), "", list.toArray(new String[0]), index -> {
                    if (list.get(index).equalsIgnoreCase("Edit eSuperBill")) {
                        ESuperBillDataModel.getInstance().onClear();
                        ESuperBillUtil.invokeAddBill(getAct(), item, true, false, "normal");
                    } else if (list.get(index).equalsIgnoreCase(SIGN_BILL)) {
                        signBill(item.id);
                    } else if (list.get(index).equalsIgnoreCase(DELETE_BILL)) {
                        // The delete confirmation is posted on mUiHandler with a 100 ms delay
                        // instead of being opened directly from the option callback.
                        mUiHandler.postDelayed(() -> {
                            DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, DELETE_BILL_CONFIRMATION_MSG, ok -> {
                                if (ok == DialogUtil.CONFIRM_YES)
                                    performDeleteCallForBill(item.id);
                            });
                        }, 100);
                    }
                });
            }
        } else if (item.status.equalsIgnoreCase("signed")) {

            if (GlobalACLModel.getInstance().isBillEdit()) // webAccessACL for edit operation
                list.add(ESuperBillUtil.getEditOption());

            list.add(COPY_BILL);

            if (GlobalACLModel.getInstance().isSendFax()) // webAccessACL send by Fax
                list.add("Share eSuperBill");

            if (GlobalACLModel.getInstance().isBillDelete() && ProviderUtil.isUserProvider()) // webAccessACL for delete operation
                list.add(DELETE_BILL);

            if (!list.isEmpty()) {
                DialogUtil.showOptionDialog(getAct(), "", list.toArray(new String[0]), index -> {
                    String selectedOPTs = list.get(index);
                    // Signed bills open with the "edit_signed_bill" source and flags (true,
                    // false), unlike a plain tap, which opens them with (true, true).
                    if (selectedOPTs.equalsIgnoreCase("Edit eSuperBill") || selectedOPTs.equalsIgnoreCase("View eSuperBill")) {
                        ESuperBillDataModel.getInstance().onClear();
                        ESuperBillUtil.invokeAddBill(getAct(), item, true, false, "edit_signed_bill");
                    } else if (list.get(index).equalsIgnoreCase(COPY_BILL)) {
                        // handleCopyBill is given item.clone(), not the list row's own item,
                        // before it resets the id, status and other fields.
                        handleCopyBill(item.clone());
                    } else if (selectedOPTs.equalsIgnoreCase(DELETE_BILL)) {
                        DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, DELETE_BILL_CONFIRMATION_MSG, ok -> {
                            if (ok == DialogUtil.CONFIRM_YES)
                                performDeleteCallForBill(item.id);
                        });
                    } else if (selectedOPTs.equalsIgnoreCase("Share eSuperBill")) {
                        shownShareDialog(item);
                    }
                });
            }
        } else if (item.status.equalsIgnoreCase("charged")) {

            // Copy is always added for charged bills, so this list is never empty and the dialog
            // always appears. Charged bills offer no edit or delete.
            list.add(COPY_BILL);

            if (GlobalACLModel.getInstance().isSendFax()) // webAccessACL send by Fax
                list.add("Share eSuperBill");

            if (!list.isEmpty()) {
                DialogUtil.showOptionDialog(getActivity(), "", list.toArray(new String[0]), index -> {
                    if (list.get(index).equalsIgnoreCase(COPY_BILL)) {
                        handleCopyBill(item.clone());
                    } else if (list.get(index).equalsIgnoreCase("Share eSuperBill")) {
                        shownShareDialog(item);
                    }
                });
            }
        }
    }

    /**
     * Turns the given bill into a template for a new bill, using the same resets as
     * lastBillCallBack: no id, encounter, form encounter or status, copyLast set, and the date set
     * to now. It then opens the bill screen in new-bill mode.
     */
    private void handleCopyBill(BillCharge item) {
        ESuperBillDataModel.getInstance().onClear();
        item.id = NONE;
        item.encounterId = NONE;
        item.copyLast = true;
        item.formEncounter = null;
        item.status = NONE;
        item.encounterDate = DateTimeUtil.getCurrentDateTime(true);
        ESuperBillUtil.invokeAddBill(getAct(), item, false, false, "normal");
    }

    private void signBill(final String billID) {
        mEBillService.performSignBill(billID, new CallBack(this, "signBillCallback"), true);
    }

    /**
     * After a successful sign, the list is reloaded without a dialog so the row shows its new
     * status. No toast is shown, whatever the outcome.
     */
    public void signBillCallback(Object caller, Object object) {
        GeneralModel.getInstance().setList((GeneralModel) object);
        if (ServiceUtil.isGeneralCodeValid())
            loadPatientChargeList(false);
    }

    @Override
    public void onDestroyView() {
        // View references are released so the destroyed view is not held. Any exception during
        // cleanup is caught, so super.onDestroyView is still reached.
        try {
            mSwipeRefreshLayout = RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);
            if (mESuperBillRView != null) {
                mESuperBillRView.setAdapter(null);
                mESuperBillRView = null;
            }
            mAQuery = null;
        } catch (Exception e) {
        }
        super.onDestroyView();
    }

    /**
     * Billing settings for the selected patient are reloaded with the list, both on first view
     * creation and on each pull-to-refresh.
     */
    private void loadBillingSettings() {
        EncounterBillUtil.getInstance().loadBillingSetting(getAct(), getPatPid(), false, null, false, null);
    }
}
