/*
 * Shows one patient's allergies as either the active or the inactive list inside the annual
 * wellness wizard, and lets the user add, activate, deactivate, modify or delete them. A fetch
 * through AllergyService fills the shared AllergyListingModel, the result is split into active and
 * inactive lists, and the list matching the filter is bound to the RecyclerView. Each change posts
 * an update, and a success reloads the list. Every list response also reloads the allergy
 * settings, which decide whether the add button and the "no known allergy" checkbox are shown.
 * Results come back through CallBack objects that name the public callback methods by string, so
 * those method names must stay unchanged.
 */
package fragments.AWV.careplan;

import activities.DocToMeApplication;
import activities.MainActivity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;
import com.melnykov.fab.FloatingActionButton;

import fragments.AWV.AWVUtil;
import fragments.AWV.Histories.HistoryPagerFragment;
import fragments.AWV.utils.AWVSetupUtils;
import fragments.AWV.wizard.models.AWVStepperDataModel;
import fragments.Allergies.AllergyService;
import fragments.Allergies.adapters.AllergyRecyclerAdapter;
import fragments.Allergies.fragments.AddAllergyFragment;
import fragments.Allergies.fragments.AllergiesParentFragment;
import fragments.Allergies.models.AllergyListingModel;
import fragments.Allergies.models.AllergySettingsModel;
import fragments.Allergies.models.PatientAllergy;
import fragments.Allergies.models.TypesData;
import fragments.CCM.CCMWizardBaseFragment;
import fragments.CCM.PlanWizard.CCMWizardUtils;
import fragments.encounter.providerNote.allergies.AllergyUtil;

import interfaces.DialogOptionCallBack;

import java.util.ArrayList;

import models.GeneralModel;

import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.PagerUtil.PagerPageChangeListener;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerItemClickListener;
import util.utilities.spinnerUtil.SpinnerUtil;

public class WizardAllergyListFragment extends CCMWizardBaseFragment implements PagerPageChangeListener {
    /**
     * Shown as the empty-view text when the request fails, returns no valid data, or the active
     * list is empty.
     */
    private static final String NO_ALLERGIES_TEXT = "No active allergies for this patient.\n Press (+) to add new Allergy";
    private static final String DELETE_ALLERGY_CONFIRMATION_ERROR = "Do you really want to delete this Allergy?";
    /**
     * "all" is sent to the service, so every status is fetched and the split is done locally;
     * "active" and "inactive" are matched case-insensitively against both the filter and each
     * allergy's statusType.
     */
    private static final String TYPE_ALL = "all";
    private static final String TYPE_DELETE = "delete";
    private static final String TYPE_INACTIVE = "inactive";
    private static final String TYPE_ACTIVE = "active";
    public static final String KEY_IS_FROM_WIZARD = "keyFromWizard";
    /**
     * Argument key for the filter string; a value equal to "active" in any case shows the active
     * list, and any other value shows the inactive list.
     */
    public static String FILTER_ARGS = "keyAllergyFilter";
    private FloatingActionButton mAddAllergyButton;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mAllergyRecyclerView;
    private CheckBox mCheckBoxKnowAllergy;
    private AllergyService allergyService;
    private String MODIFY_ALLERGY = "Modify Allergy";
    private String DELETE_ALLERGY = "Delete Allergy";
    private String CHANGE_STATUS_ACTIVATE = "Activate";
    private String CHANGE_STATUS_DE_ACTIVATE = "Deactivate";
    /**
     * Replaced in onCreate by the FILTER_ARGS argument whenever arguments exist.
     */
    private String selectedFilter = "all";
    /**
     * Static, so it is shared by every instance; it is set before an add or a delete and cleared
     * once the list callback reloads settings in its empty or failed branch.
     */
    private static boolean isUpdateSetting = false;
    private boolean mIsFromWizard = false;
    /**
     * Checkbox state last applied from the settings, restored when the user cancels the
     * confirmation or the server rejects the toggle.
     */
    private boolean checkedOriginalValue = false;
    /**
     * Both lists are cleared and rebuilt from AllergyListingModel after each successful fetch, and
     * the adapters show them directly.
     */
    private ArrayList<PatientAllergy> activeList = new ArrayList<>();
    private ArrayList<PatientAllergy> inactiveList = new ArrayList<>();

    /**
     * tagFor becomes the list filter and is read back in onCreate together with the wizard flag.
     */
    public static WizardAllergyListFragment newInstance(String tagFor, boolean isFromWizard) {
        WizardAllergyListFragment fragment = new WizardAllergyListFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_IS_FROM_WIZARD, isFromWizard);
        args.putString(FILTER_ARGS, tagFor);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The patient comes from the AppData singleton, and every request made here uses its pid.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        allergyService = new AllergyService(getActivity());
        // With no arguments, the filter stays "all" and the wizard flag stays false.
        if (getArguments() != null) {
            selectedFilter = getArguments().getString(FILTER_ARGS);
            mIsFromWizard = getArguments().getBoolean(KEY_IS_FROM_WIZARD);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wizard_allergy_listing, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.allergiesSwipeView);
        mAllergyRecyclerView = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
        // The empty text starts blank so that no "no allergies" message appears before the first
        // response arrives.
        Util.setListViewEmptyViewText(mAQuery, "");
        mCheckBoxKnowAllergy = mAQuery.id(R.id.chkKnownAllergy).getCheckBox();
        mAddAllergyButton = (FloatingActionButton) mAQuery.id(R.id.addFloatingBtn).getView();
        mAddAllergyButton.setOnClickListener(addView -> {
            // Marks that the settings should be refreshed when the list next comes back empty or
            // invalid after returning from the add screen.
            isUpdateSetting = true;
            MainActivity.replaceFragmentByTag(getActivity(), AddAllergyFragment.newInstance(null, CCMUtils.DIRECTION_AWV_WIZARD));
        });
        // Pull-to-refresh fetches again with no progress dialog, because the refresh spinner
        // already shows activity.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> getPatientAllergies(false));
        RefreshLayoutUtil.setRefreshScrollListener(mAllergyRecyclerView, mSwipeRefreshLayout);
        // Registers with the pager so that onPageSelected runs when this page is selected.
        HistoryPagerFragment.setPagerPageChangeListener(this);
        // A progress dialog is wanted only when the filter equals the first entry of ALLERGY_KEYS.
        boolean showProgress = selectedFilter.equalsIgnoreCase(AllergiesParentFragment.ALLERGY_KEYS[0]);
        // A valid cached list from an earlier fetch is shown at once and the dialog is suppressed,
        // but a fresh fetch still follows.
        if (AllergyListingModel.getInstance().isValidAllAllergies()) {
            setAllergyAdapter();
            showProgress = false;
        }
        // Example: outside the wizard, with a filter matching the first key and no cache, this
        // evaluates to true and a dialog is shown; inside the wizard the dialog is never shown.
        getPatientAllergies(!mIsFromWizard && showProgress);
        // Sets up the review section for the "awv_allergies" step of the wizard.
        AWVUtil.setReviewLayout(getActivity(), "awv_allergies", R.id.allergiesReviewLayout, CCMUtils.DIRECTION_AWV_WIZARD);
    }

    @Override
    public void onSelected() {
        super.onSelected();
    }

    /**
     * Does nothing when no patient is selected; otherwise it clears any stale empty text before
     * the request is sent.
     */
    private void getPatientAllergies(boolean showProgress) {
        if (mSelectedPatient != null) {
            Util.setListViewEmptyViewText(mAQuery, "");
            allergyService.getPatientAllergies(mSelectedPatient.pid, TYPE_ALL, "", showProgress, new CallBack(this, "getAllergiesCallBack"));
        }
    }

    /**
     * The result is stored in the shared model before it is tested, so isValidAllAllergies checks
     * the response just received.
     */
    public void getAllergiesCallBack(Object caller, Object result) {
        AllergyListingModel.getInstance().setAllAllergiesList((AllergyListingModel) result);
        // The code is compared as text, so a numeric 0 counts as success, and a null code becomes
        // "null" and fails.
        if (("" + ((AllergyListingModel) result).response.code).equalsIgnoreCase("0") && AllergyListingModel.getInstance().isValidAllAllergies()) {
            // A successful fetch also triggers the stepper service for the medical and family
            // history step.
            AWVStepperDataModel.getInstance().performStepperService(getActivity(), AWVSetupUtils.StepperSlug.MEDICAL_AND_FAMILY_HISTORY, true, false, null);
            setAllergiesDataModel();
            setAllergyAdapter();
        } else {
            // Only an add or delete made earlier through this screen causes a settings reload
            // here, and the static flag is then reset.
            if (isUpdateSetting) {
                getAllergySettings();// reload settings after an add or delete
                isUpdateSetting = false;
            }
            mAllergyRecyclerView.setAdapter(null);
            Util.setListViewEmptyViewText(mAQuery, NO_ALLERGIES_TEXT);
        }
        // Settings reload after every response, so the checkbox and add button follow the latest
        // allergy counts.
        getAllergySettings();
        // Stops the pull-to-refresh spinner on both the success and the failure path.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    /**
     * Allergies whose status is neither active nor inactive, such as deleted ones, go into neither
     * list.
     */
    private void setAllergiesDataModel() {
        activeList.clear();
        inactiveList.clear();
        for (PatientAllergy patientAllergy : AllergyListingModel.getInstance().response.data) {
            if (patientAllergy.statusType.equalsIgnoreCase(TYPE_ACTIVE))
                activeList.add(patientAllergy);
            else if (patientAllergy.statusType.equalsIgnoreCase(TYPE_INACTIVE))
                inactiveList.add(patientAllergy);
        }
    }

    /**
     * Example: a filter of "Active" binds activeList; a filter of "inactive" or "all" binds
     * inactiveList, each with its own empty message.
     */
    private void setAllergyAdapter() {
        Util.setListViewEmptyViewText(mAQuery, "");
        AllergyRecyclerAdapter adapter;
        if (selectedFilter.equalsIgnoreCase(TYPE_ACTIVE)) {
            Util.setListViewEmptyViewText(mAQuery, !ListUtil.isValidList(activeList) ? NO_ALLERGIES_TEXT : "");
            adapter = new AllergyRecyclerAdapter(getAct(), NONE, activeList, false);
        } else {
            Util.setListViewEmptyViewText(mAQuery, !ListUtil.isValidList(inactiveList) ? "No inactive allergies for this patient." : "");
            adapter = new AllergyRecyclerAdapter(getAct(), NONE, inactiveList, false);
        }
        mAllergyRecyclerView.setAdapter(null);
        mAllergyRecyclerView.setAdapter(adapter);
        RecyclerViewUtil.setRecyclerSetting(getAct(), mAllergyRecyclerView);
        // Long press on a drug allergy opens the menu only when the settings say the practice is
        // registered with SureScript; otherwise only the settings' drug message is toasted, when
        // that message exists.
        adapter.setLongClickListener(view -> {
            // Relies on each row view carrying its PatientAllergy as the view tag.
            PatientAllergy patientAllergy = (PatientAllergy) view.getTag();
            if (patientAllergy.allergenType.equalsIgnoreCase(CCMWizardUtils.DRUG_ALLERGY_TYPE)) {
                if (!AllergySettingsModel.getInstance().isRegisteredOnSureScript()) {
                    if (AllergySettingsModel.getInstance().isValidDrugMessage()) {
                        ToastUtil.getInstance().showToastMsg(getActivity(), AllergySettingsModel.getInstance().response.data.doseSpot.drugAllergiesMsg);
                    }
                } else {
                    showLongClickMenu(patientAllergy);
                }
            } else {
                showLongClickMenu(patientAllergy);
            }
            return false;
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Allergies", mSelectedPatient, false);
    }

    /**
     * Example: an active allergy whose synced value is "1" gets Deactivate, Modify Allergy and
     * Delete Allergy; an inactive one gets only Activate and Delete Allergy.
     */
    private void showLongClickMenu(final PatientAllergy patientAllergy) {
        ArrayList<String> menuList = new ArrayList<>();
        if (patientAllergy.statusType.equalsIgnoreCase(TYPE_INACTIVE)) {
            menuList.add(CHANGE_STATUS_ACTIVATE);
        } else {
            menuList.add(CHANGE_STATUS_DE_ACTIVATE);
            if (isAllergySynced(patientAllergy)) {
                menuList.add(MODIFY_ALLERGY);
            }
        }
        menuList.add(DELETE_ALLERGY);
        if (!menuList.isEmpty()) {
            String message = "";
            // A click is matched by its label text rather than by its index, because the menu
            // entries vary with status and sync state.
            DialogUtil.showOptionDialog(getActivity(), message, ListUtil.getArrayFromList(menuList), clickedPosition -> {
                if (menuList.get(clickedPosition).equalsIgnoreCase(CHANGE_STATUS_ACTIVATE)) {
                    updateAllergyStatus(patientAllergy, TYPE_ACTIVE);
                } else if (menuList.get(clickedPosition).equalsIgnoreCase(CHANGE_STATUS_DE_ACTIVATE)) {
                    showInactiveAllergyDialog(patientAllergy);
                } else if (menuList.get(clickedPosition).equalsIgnoreCase(MODIFY_ALLERGY)) {
                    MainActivity.replaceFragmentByTag(getActivity(), AddAllergyFragment.newInstance(patientAllergy, CCMUtils.DIRECTION_AWV_WIZARD));
                } else if (menuList.get(clickedPosition).equalsIgnoreCase(DELETE_ALLERGY)) {
                    // Only option 0 of the confirmation goes ahead; the flag is set first so that
                    // the settings reload after the delete.
                    DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, DELETE_ALLERGY_CONFIRMATION_ERROR, position -> {
                        if (position == 0) {
                            isUpdateSetting = true;
                            updateAllergyStatus(patientAllergy, TYPE_DELETE);
                        }
                    });
                }
            });
        }
    }

    /**
     * Builds the update body from the allergy's own fields. The update type picks the status text:
     * delete gives "Deleted", inactive gives "Inactive" plus the reason and comments that the
     * dialog wrote onto the allergy, and any other type gives "Active".
     */
    private void updateAllergyStatus(final PatientAllergy patientAllergy, String updateType) {
        JSONObject dialogParams = new JSONObject();
        try {
            dialogParams = new JSONObject();
            if (updateType.equalsIgnoreCase(TYPE_DELETE))
                dialogParams.put("status_type", "Deleted");
            else if (updateType.equalsIgnoreCase(TYPE_INACTIVE)) {
                // The preference flags record activate and deactivate changes only; a delete sets
                // neither flag.
                DocToMeApplication.prefs.setInActiveAllergiesUpdate(true);
                dialogParams.put("status_type", "Inactive");
                dialogParams.put("inactive_reasons", patientAllergy.inactiveReason);
                dialogParams.put("inactive_comments", patientAllergy.inactiveComments);
            } else {
                DocToMeApplication.prefs.setActiveAllergiesUpdate(true);
                dialogParams.put("status_type", "Active");
            }
            dialogParams.put("id", patientAllergy.id);
            dialogParams.put("comments", patientAllergy.comments);
            dialogParams.put("allergen_type", patientAllergy.allergenType);
            dialogParams.put("code", patientAllergy.code);
            dialogParams.put("onset_date", patientAllergy.onsetDate);
            dialogParams.put("patient_allergy_id", patientAllergy.patientAllergyId);
            dialogParams.put("pid", mSelectedPatient.pid);
            dialogParams.put("reaction", patientAllergy.reaction);
            dialogParams.put("reaction_type", "allergy");
            dialogParams.put("severity", patientAllergy.severity);
            dialogParams.put("encounter", TextUtils.getFormatText(mSelectedPatient.awvEncounterId));
            // Only synced text equal to "true", in any case, is sent as "1"; anything else is sent
            // as "0".
            if (TextUtils.getFormatText(patientAllergy.synced).equalsIgnoreCase("true")) {
                dialogParams.put("synced", "1");
            } else {
                dialogParams.put("synced", "0");
            }
            Logger.log("Allergy Object: " + dialogParams.toString());
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        allergyService.updatePatientAllergy(dialogParams, mSelectedPatient.pid, new CallBack(this, "updateAllergyCallBack"), true);
    }

    /**
     * The response goes into the GeneralModel singleton; code 0 reloads the list with a progress
     * dialog, and the server message is toasted in either case.
     */
    public void updateAllergyCallBack(Object caller, Object result) {
        GeneralModel.getInstance().setList((GeneralModel) result);
        String responseCode = "" + GeneralModel.getInstance().response.code;
        String responseMsg = "" + GeneralModel.getInstance().response.message;
        if (responseCode.equalsIgnoreCase("0")) {
            getPatientAllergies(true);
        }
        ToastUtil.getInstance().showToastMsg(getActivity(), responseMsg);
    }

    /**
     * Collects a reason and a comment before deactivating. The reason defaults to "Erroneous" on
     * the spinner and in selectedReason, so OK works without any selection. The comment is capped
     * at 250 characters. Cancel only closes the dialog.
     */
    private void showInactiveAllergyDialog(final PatientAllergy patientAllergy) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_allergy_inactive, null);
        builder.setView(dialogView);
        final Dialog dialog = builder.create();
        AQuery dialogQuery = new AQuery(getActivity(), dialogView);
        MaterialSpinner reasonSpinner = SpinnerUtil.getCustomSpinnerForDialog(getActivity(), dialogView, "Reason", R.id.spinnerReason, false, null);
        EditText mCommentsEditText = Util.getFloatingLabelCommentInputFromDialog(dialogQuery, "Comments", R.id.etAllergyInactiveComments, dialogView, false);
        mCommentsEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(250)});
        SpinnerUtil.setSpinnerAdapter(getActivity(), reasonSpinner, getReasonData(), new SpinnerItemClickListener() {
            @Override
            public void onItemClicked(SpinnerItem clickedItem) {
                // Keeps the TypesData key rather than the displayed value, and that key is what
                // goes into inactive_reasons.
                selectedReason = ((TypesData) clickedItem.dataItem).key;
            }
        });
        SpinnerUtil.setSpinnerDefaultData(reasonSpinner, "Erroneous");
        selectedReason = "Erroneous";
        mCommentsEditText.requestFocus();
        Button mCancelButton = (Button) dialogView.findViewById(R.id.btnCancel);
        Button mSaveButton = (Button) dialogView.findViewById(R.id.btnSave);
        mSaveButton.setText("OK");
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reason and comments are written onto the allergy before validation, so the
                // update body reads them from the object.
                if (patientAllergy != null) {
                    patientAllergy.inactiveReason = selectedReason;
                    patientAllergy.inactiveComments = "" + mCommentsEditText.getText();
                }
                // An empty reason keeps the dialog open and shows a toast instead of sending the
                // update.
                if (selectedReason.isEmpty()) {
                    ToastUtil.getInstance().showToastMsg(getActivity(), "Please provide reason.");
                } else {
                    updateAllergyStatus(patientAllergy, TYPE_INACTIVE);
                    dialog.dismiss();
                }
            }
        });
        DialogUtil.show(dialog, getActivity());
    }

    /**
     * Field shared between the spinner listener and the OK handler, reset each time the dialog
     * opens.
     */
    String selectedReason = "";

    /**
     * Returns an empty list when the settings hold no valid reasons; each item shows the reason's
     * value under "title" and keeps the TypesData as its data item.
     */
    private ArrayList<SpinnerItem> getReasonData() {
        ArrayList<SpinnerItem> codeItems = new ArrayList<>();
        if (AllergySettingsModel.getInstance().isValidReasons()) {
            for (TypesData item : AllergySettingsModel.getInstance().response.data.inactiveReasons) {
                SpinnerItem codeItem = new SpinnerItem();
                codeItem.displayItem.put("title", item.value);
                codeItem.dataItem = item;
                codeItems.add(codeItem);
            }
        }
        return codeItems;
    }

    /**
     * Ignored until onViewCreated has built mAQuery.
     */
    public void setListingEmptyMessage(String message) {
        if (mAQuery != null) {
            Util.setListViewEmptyViewText(mAQuery, message);
        }
    }

    /**
     * A null allergy or a null synced value counts as not synced; otherwise the formatted text
     * "true" or "1", in any case, counts as synced.
     */
    private boolean isAllergySynced(PatientAllergy patientAllergy) {
        if (patientAllergy != null && patientAllergy.synced != null) {
            String synced = TextUtils.getFormatText(patientAllergy.synced);
            return synced.equalsIgnoreCase("true") || synced.equalsIgnoreCase("1");
        } else
            return false;
    }

    /**
     * Every user toggle asks for confirmation. Option 0 sends "1" when checked and "0" when
     * unchecked; any other choice puts the box back to checkedOriginalValue without a request.
     */
    CompoundButton.OnCheckedChangeListener mAllergyStatusToggleListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
            DialogUtil.showConformationDialog(getActivity(), "Update Known Allergy Status", "Are you sure, you want to change 'No Known Allergy Status?'", new DialogOptionCallBack() {
                @Override
                public void passClickedPosition(int clickedPosition) {
                    if (clickedPosition == 0) {
                        if (isChecked) {
                            toggleKnownAllergyStatus("1");
                        } else {
                            toggleKnownAllergyStatus("0");
                        }
                    } else {
                        setCheckChangedListener(checkedOriginalValue);
                    }
                }
            });
        }
    };

    private void toggleKnownAllergyStatus(String isKnownAllergy) {
        allergyService.toggleKnownAllergyStatus(mSelectedPatient.pid, NONE, isKnownAllergy, new CallBack(this, "toggleKnownStatusCallBack"));
    }

    /**
     * On success the settings reload, which sets the checkbox again from the server; on failure
     * the box goes back to its previous state.
     */
    public void toggleKnownStatusCallBack(Object caller, Object result) {
        GeneralModel.getInstance().setList((GeneralModel) result);
        String responseCode = "" + GeneralModel.getInstance().response.code;
        String responseMsg = "" + GeneralModel.getInstance().response.message;
        if (responseCode.equalsIgnoreCase("0")) {
            getAllergySettings();
        } else {
            setCheckChangedListener(checkedOriginalValue);
        }
        ToastUtil.getInstance().showToastMsg(getActivity(), responseMsg);
    }

    /**
     * Loads settings for the patient and the wizard encounter, then runs updateSettingData when
     * they arrive.
     */
    private void getAllergySettings() {
        AllergyUtil.getInstance().loadAllergySettings(getAct(), mSelectedPatient.pid, mSelectedPatient.awvEncounterId, false, this::updateSettingData);
    }

    /**
     * Example: with an active count of 3, the checkbox is hidden and the add button follows
     * whether the patient is active. With a count of 0 and a valid no-allergy flag, the box is
     * checked, checkedOriginalValue is true and the add button is hidden. Invalid settings hide
     * the checkbox and leave the add button as it was.
     */
    private void updateSettingData() {
        if (AllergySettingsModel.getInstance().isValidData()) {
            mAddAllergyButton.setVisibility(PatientUtil.getInstance().isPatientActive() ? View.VISIBLE : View.GONE);
            mCheckBoxKnowAllergy.setVisibility(View.VISIBLE);
            checkedOriginalValue = false;
            if (AllergySettingsModel.getInstance().getActiveAllergyCount() > 0) {
                mCheckBoxKnowAllergy.setVisibility(View.GONE);
            } else {
                mCheckBoxKnowAllergy.setVisibility(View.VISIBLE);
                setCheckChangedListener(false);
                checkedOriginalValue = false;
                mAddAllergyButton.setVisibility(PatientUtil.getInstance().isPatientActive() ? View.VISIBLE : View.GONE);
                if (AllergySettingsModel.getInstance().isValidHasNoAllergy()) {
                    setCheckChangedListener(true);
                    checkedOriginalValue = true;
                    mAddAllergyButton.setVisibility(View.GONE);
                }
            }
        } else {
            mCheckBoxKnowAllergy.setVisibility(View.GONE);
        }
    }

    /**
     * The listener is detached while the box is set in code, so the change does not open the
     * confirmation dialog. This method is also the only place in the code shown that attaches the
     * listener. The update runs 500 ms later on the handler of the calling thread.
     */
    private void setCheckChangedListener(final boolean isChecked) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mCheckBoxKnowAllergy.setOnCheckedChangeListener(null);
                mCheckBoxKnowAllergy.setChecked(isChecked);
                mCheckBoxKnowAllergy.setOnCheckedChangeListener(mAllergyStatusToggleListener);
            }
        }, 500);
    }

    @Override
    public void onPageSelected(Fragment fragment) {
        if (fragment instanceof WizardAllergyListFragment) {
            getAllergySettings();
        }
    }
}
