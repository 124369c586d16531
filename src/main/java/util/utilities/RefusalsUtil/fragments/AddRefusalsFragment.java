/*
 * Lets the user record order refusals for the selected patient, for one order type ("labs",
 * "radiology" or "procedures") passed in as an argument. newInstance clears the shared
 * AddRefusalsDataModel singleton and packs the arguments. onCreate unpacks them and, when editing,
 * puts the existing refusal into the singleton's list. onViewCreated builds the spinner, the
 * search field and the buttons; picking a suggestion adds an entry to that list and a row to the
 * container. Save checks every entry, asks for confirmation, then posts the list as a JSON array,
 * so the singleton list is the state that search, rows, validation and saving all share.
 */
package util.utilities.RefusalsUtil.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.CCM.Interventions.radiology.RadiologyUtil;
import fragments.CCM.Interventions.radiology.SearchRadiology;
import fragments.CCM.Interventions.radiology.models.RadiologySettingsModel;
import fragments.CCM.PlanWizard.models.MetaIdName;
import fragments.Labs.LabsUtil;
import fragments.ProcedureOrders.model.Procedure;
import fragments.encounter.EncounterUtil;
import fragments.encounter.providerNote.EncOpenFormNew;

import models.Labs.LabObservation;
import models.Labs.LabSettingsModel;
import models.Refusals.AddRefusalsDataModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.RefusalsUtil.RefusalsUtilClinical;
import util.utilities.RefusalsUtil.models.RefusalDataModel;
import util.utilities.RefusalsUtil.models.SaveRefusalsDataModel;
import util.utilities.TextUtils;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.navDrawer.NavToolBar;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

public class AddRefusalsFragment extends BaseFragment {

    private static final String KEY_LAB = "keyLab";
    private static final String TEST_SELECT_MSG = "Please select at least one refusal";
    private final String NO_RECORD_MSG = "No Record Found";
    private static final String KEY_REFUSAL = "keyRefusal";
    private static final String TYPE = "type";

    /**
     * One spinner serves as the laboratory picker for labs and as the practice picker for
     * radiology; for procedures it stays hidden.
     */
    private MaterialSpinner mLaboratorySp;
    private AutoCompleteTextView mAutoCompleteTextView;
    private AutoCompleteAdapterUtil mAdapterUtil;

    /**
     * Its ppid goes into the lab search URL; it is replaced in onCreate by the first configured
     * lab and again whenever the user picks a lab.
     */
    private LabSettingsModel.Lab mSelectedLab;
    /**
     * A non-null value means edit mode: the search field is hidden, the button reads "Update" and
     * the lab spinner is disabled.
     */
    private RefusalDataModel mRefusal;
    private LinearLayout mRefusalsLayout;

    /**
     * Empty defaults keep the type and direction checks working when no valid arguments were
     * given.
     */
    private String mDirection = "";
    private String mType = "";

    public AddRefusalsFragment() {
    }

    public static AddRefusalsFragment newInstance(String type, String direction, LabSettingsModel.Lab lab, RefusalDataModel refusal) {
        AddRefusalsFragment frgAddRefusalsFragment = new AddRefusalsFragment();

        Bundle args = new Bundle();
        args.putSerializable(KEY_LAB, lab);
        args.putSerializable(KEY_REFUSAL, refusal);
        Util.putDirKey(args, direction);
        args.putString(TYPE, type);
        frgAddRefusalsFragment.setArguments(args);
        // Clearing happens here, before onCreate adds to the list, so no refusals, lab or practice
        // remain from an earlier use of the singleton.
        AddRefusalsDataModel.getInstance().onClear();
        return frgAddRefusalsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();

        if (isValidArgs()) {
            mSelectedLab = (LabSettingsModel.Lab) getSerialize(KEY_LAB);
            mRefusal = (RefusalDataModel) getSerialize(KEY_REFUSAL);
            mType = getArgStr(TYPE);
            mDirection = getArgDirStr();
        }

        if (mRefusal != null) {
            AddRefusalsDataModel.getInstance().refusals.add(mRefusal);
        }

        // This runs for every type and overrides the lab from the arguments with the first
        // configured lab whenever the lab settings are valid.
        if (LabSettingsModel.getInstance().isValidLabs()) {
            AddRefusalsDataModel.getInstance().lab = LabSettingsModel.getInstance().response.data.labs.get(0);
            mSelectedLab = AddRefusalsDataModel.getInstance().lab;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_refusals, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);

        // The label depends only on isForLab, so procedures get the radiology label, but their
        // spinner is hidden further down anyway.
        mLaboratorySp = SpinnerUtil.getCustomSpinner(getAct(), getStr(isForLab() ? R.string.lab_laboratory_label : R.string.radiology_label_practice), R.id.spLaboratery, true, null);
        mAutoCompleteTextView = AutoCompleteUtil.getFloatingAutoCompleteTv(mAQuery, R.id.autoCompleteTest, isEqualStr(mType, "procedures") ? "Search Procedure" : "Search Test", true);
        if (mRefusal != null) {
            goneView(mAQuery, R.id.autoCompleteTest);
        }
        mRefusalsLayout = (LinearLayout) mAQuery.id(R.id.refusalsContainer).getView();

        // A click needs a non-empty list and a passing validate() first; only a CONFIRM_YES answer
        // in the dialog then calls saveRefusals.
        mAQuery.id(R.id.btnSave).text(mRefusal == null ? "Save" : "Update").clicked(v -> {
            if (!ListUtil.isValidArrayList(AddRefusalsDataModel.getInstance().refusals)) {
                showToast(TEST_SELECT_MSG);
                return;
            }

            String orderTitle = isForRadiology() ? "Radiology" : forProcedure() ? "Procedure" : "Lab";

            if (!validate()) return;

            DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM,
                    String.format(mRefusal == null ? "Are you sure you want to save %s Order refusal?" : "Are you sure you want to update %s Order refusal?", orderTitle), isPosButton -> {
                        if (isPosButton == DialogUtil.CONFIRM_YES) {
                            saveRefusals();
                        }
                    });
        });

        mAQuery.id(R.id.btnCancel).clicked(v -> popupBack());

        // Returning true for an action KeyBoardUtil accepts consumes it after hiding the keyboard,
        // which also closes the dropdown; other actions fall through to default handling.
        mAutoCompleteTextView.setOnEditorActionListener((v, actionId, event) -> {
            if (KeyBoardUtil.getEditorValidate(actionId)) {
                /**
                 * Auto complete dropdown should be closed
                 * */
                Util.hideKeyboard(mAutoCompleteTextView);
                return true;
            }
            return false;
        });
        // After newInstance cleared the list, it can only hold mRefusal here, so that entry is
        // drawn at index 0 in edit mode.
        if (ListUtil.isValidArrayList(AddRefusalsDataModel.getInstance().refusals)) {
            addRefusalItem(mRefusal, 0, true);
        }

        // Hiding first and showing only for labs or radiology leaves the spinner gone for
        // procedures and for unknown types.
        goneView(mAQuery, R.id.spLaboratery);
        if (isForLab()) {
            intLaboratorySpinner();
            showView(mAQuery, R.id.spLaboratery);
        } else if (isForRadiology()) {
            initRadiologyPractice();
            showView(mAQuery, R.id.spLaboratery);
        }
        // This runs after initRadiologyPractice has stored a practice, so the radiology search URL
        // built there uses that practice's id.
        manageProviderAutoTv();
    }

    /**
     * Does nothing when no radiology practices are configured. Otherwise it falls back to the
     * first practice when none is stored, then shows the stored practice's text in the spinner.
     */
    private void initRadiologyPractice() {
        if (RadiologySettingsModel.getInstance().isValidRadiologyPractice()) {
            SpinnerUtil.setSpinnerAdapter(getAct(), mLaboratorySp, SpinnerUtil.getSpinnerData(RadiologySettingsModel.getInstance().response.data.radiologyPractice), item -> {
                setRadUrl((MetaIdName) item.dataItem);
            });
            if (!AddRefusalsDataModel.getInstance().isValidPractice()) {
                MetaIdName metaIdName = RadiologySettingsModel.getInstance().response.data.radiologyPractice.get(0);
                setRadUrl(metaIdName);
            }
            if (AddRefusalsDataModel.getInstance().isValidPractice()) {
                SpinnerUtil.setSpinnerDefaultData(mLaboratorySp, AddRefusalsDataModel.getInstance().radiologyPractice.toString());
            }
        }
    }

    /**
     * On the first call mAdapterUtil is still null, so only the practice is stored; on later
     * spinner picks the adapter's URL is also refreshed so searches use the new practice.
     */
    private void setRadUrl(MetaIdName dataItem) {
        AddRefusalsDataModel.getInstance().radiologyPractice = dataItem;
        if (mAdapterUtil != null)
            mAdapterUtil.updateDynamicUrl(RadiologyUtil.getObservationUrl(getPatPid(), AddRefusalsDataModel.getInstance().getRadPracId()));
    }

    /**
     * Selecting a lab updates both the singleton and mSelectedLab, then rebuilds the search
     * adapter, because the lab search URL embeds the lab's ppid.
     */
    public void intLaboratorySpinner() {

        if (LabSettingsModel.getInstance().isValidLabs()) {

            if (AddRefusalsDataModel.getInstance().lab != null) {
                mLaboratorySp.setText(AddRefusalsDataModel.getInstance().lab.toString());
            }
            SpinnerUtil.setSpinnerAdapter(getAct(), mLaboratorySp, SpinnerUtil.getSpinnerData(LabSettingsModel.getInstance().response.data.labs), item -> {
                if (item.dataItem instanceof LabSettingsModel.Lab) {
                    AddRefusalsDataModel.getInstance().lab = (LabSettingsModel.Lab) item.dataItem;
                    mSelectedLab = AddRefusalsDataModel.getInstance().lab;
                    manageProviderAutoTv();
                }
            });

            if (mRefusal != null) {
                SpinnerUtil.disableSpinner(getAct(), mLaboratorySp);
            }
        }
    }

    /**
     * Builds a fresh adapter on each call. The URL is chosen by type and stays empty when the type
     * is empty or unrecognized.
     */
    private void manageProviderAutoTv() {

        /**
         * Autocomplete Adapter Started
         * 1-> URL
         * 2-> Id of auto complete
         * 3-> ItemListener
         * */
        mAdapterUtil = new AutoCompleteAdapterUtil();

        String url = "";

        if (isValidType()) {
            if (isForLab()) {
                url = String.format(Urls.getSearchLabObservationsUrl(), AppData.getUserToken(), mSelectedLab.ppid, LabsUtil.TYPE_ORDER, "", "", "");
            } else if (isForRadiology()) {
                url = RadiologyUtil.getObservationUrl(getPatPid(), AddRefusalsDataModel.getInstance().getRadPracId());
            } else if (forProcedure()) {
                url = String.format(Urls.getSearchCPTUrl(), AppData.getUserToken(), true, "");
            }
        }

        // Suggestions for each query come from RefusalsUtilClinical.getSuggestions using the
        // current type.
        mAdapterUtil.setParams(getAct(), mAQuery, url, R.id.autoCompleteTest, (query, autoCompleteDataListener) -> autoCompleteDataListener.setRequiredData(RefusalsUtilClinical.getSuggestions(mType, query)));
        mAutoCompleteTextView.setAdapter(mAdapterUtil.getAutocompleteAdapter());
        AutoCompleteUtil.setItemListener(mAutoCompleteTextView, object -> {
            // Clearing the text right after a pick leaves the field ready for the next search.
            mAutoCompleteTextView.setText("");
            RefusalDataModel refusal = null;
            // Each suggestion class is mapped to a RefusalDataModel from its code and description;
            // any other item class leaves refusal null.
            if (object.itemData instanceof LabObservation) {
                LabObservation labObservation = (LabObservation) object.itemData;
                refusal = RefusalsUtilClinical.getRefusal(labObservation.code, labObservation.shortDescription);
            } else if (object.itemData instanceof SearchRadiology) {
                SearchRadiology searchRadiology = (SearchRadiology) object.itemData;
                refusal = RefusalsUtilClinical.getRefusal(searchRadiology.codes, searchRadiology.description);
            } else if (object.itemData instanceof Procedure) {
                Procedure searchProcedure = (Procedure) object.itemData;
                refusal = RefusalsUtilClinical.getRefusal(searchProcedure.code, searchProcedure.shortDescription);
            }

            /*
             * If same test already available so that will not allow to add
             * */
            if (!AddRefusalsDataModel.getInstance().refusals.contains(refusal)) {
                AddRefusalsDataModel.getInstance().refusals.add(refusal);
                addRefusalItem(refusal, AddRefusalsDataModel.getInstance().refusals.indexOf(refusal), false);
            }
            Util.setListViewEmptyViewText(mAQuery, NO_RECORD_MSG);
            Util.hideKeyboard(mAutoCompleteTextView);
        });
    }

    private boolean isForLab() {
        return isEqualStr(mType, "labs");
    }

    private boolean forProcedure() {
        return isEqualStr(mType, "procedures");
    }

    private boolean isForRadiology() {
        return isEqualStr(mType, "radiology");
    }

    /**
     * Row creation and its remove confirmation, with this prompt text, are handled by
     * RefusalsUtilClinical.
     */
    private void addRefusalItem(final RefusalDataModel refusal, int index_tag, boolean isEdit) {
        RefusalsUtilClinical.addRefusedItemRow(getAct(), refusal, mRefusalsLayout, "", "Are you sure you want to remove?", index_tag, isEdit);
    }

    private boolean isValidType() {
        return TextUtils.isValidValues(mType);
    }

    /**
     * Checks entries in order for a reason, a non-zero recordedBy and a recorded date, and stops
     * at the first failure with a single toast. For example, with [complete A, B missing its date]
     * the result is "Please select Recorded Date" and false. A null entry ends the loop, so
     * entries after it are not checked.
     */
    private boolean validate() {
        boolean valid = true;
        for (RefusalDataModel model : AddRefusalsDataModel.getInstance().refusals) {
            if (model == null) break;
            if (!TextUtils.isValidValues(model.refusalReasonSnomed)) {
                showToast("Please select reason");
                valid = false;
                break;
            } else if (model.recordedBy == 0) {
                showToast("Please select Recorded By");
                valid = false;
                break;
            } else if (!TextUtils.isValidValues(model.recordedDate)) {
                showToast("Please select Recorded Date");
                valid = false;
                break;
            }
        }
        return valid;
    }

    /**
     * Builds one JSON object per entry and stops at the first null entry. The id is sent only when
     * present, and lab_ppid only for labs with a stored lab.
     */
    private void saveRefusals() {

        if (!ListUtil.isValidArrayList(AddRefusalsDataModel.getInstance().refusals)) {
            return;
        }
        try {
            JSONArray jsonArray = new JSONArray();
            for (RefusalDataModel model : AddRefusalsDataModel.getInstance().refusals) {
                if (model == null) {
                    break;
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", model.code);
                if (TextUtils.isValidValues(model.id))
                    jsonObject.put("id", model.id);
                jsonObject.put("description", model.description);
                jsonObject.put("recorded_by", model.recordedBy);
                jsonObject.put("refusal_reason", model.refusalReason);
                jsonObject.put("refusal_reason_snomed", model.refusalReasonSnomed);

                if (isValidType() && isForLab() && AddRefusalsDataModel.getInstance().lab != null) {
                    jsonObject.put("lab_ppid", AddRefusalsDataModel.getInstance().lab.ppid);
                }
                jsonObject.put("recorded_date", model.recordedDate);
                jsonArray.put(jsonObject);
            }

            // The encounter comes from the navigation direction, except that when the screen was
            // opened from the provider note the static EncounterUtil.encounterId is used instead.
            String encounterId = LabsUtil.getEncounterByDirection(mSelectedPatient, mDirection);
            encounterId = EncounterUtil.isFromProviderNote(mDirection) ? EncounterUtil.encounterId : encounterId;
            // On a valid response code, each returned id is passed to the provider note's refusals
            // instance, the transfer data is cleared and the screen pops back. The service message
            // is shown as a toast whether or not the code is valid.
            RefusalsUtilClinical.getInstance().saveRefusal(getAct(), jsonArray, getPatPid(), mType, encounterId, true, requestData -> {
                if (requestData instanceof SaveRefusalsDataModel) {
                    SaveRefusalsDataModel model = (SaveRefusalsDataModel) requestData;
                    if (ServiceUtil.isValidCode(model.response.code)) {
                        for (RefusalDataModel refusal : model.response.data) {
                            EncOpenFormNew.getInstanceRefusals().setNewId(refusal.id, true);
                        }
                        setTransferData(null);
                        popupBackDefault();
                    }
                    showToast(ServiceUtil.getServiceMsg(model.response.message));
                }
            });
        } catch (Exception e) {
            // Any exception while building the JSON or starting the request is only logged; the
            // user gets no toast.
            Logger.log(e);
        }
    }


    /**
     * The subtitle names the order type, and no subtitle is set for an empty or unknown type.
     */
    @Override
    public void onStart() {
        super.onStart();
        setPatientTwoLinesTitle(mSelectedPatient);
        if (isValidType()) {
            if (isForLab()) {
                setTitleBarBelowText("Lab Order Refusal");
            } else if (isForRadiology()) {
                setTitleBarBelowText("Radiology Order Refusal");
            } else if (forProcedure()) {
                setTitleBarBelowText("Procedure Order Refusal");
            }
        }
    }

    /**
     * Hides the subtitle set in onStart so it does not stay in the shared toolbar after this
     * screen closes.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        NavToolBar.getInstance().hideBelowTitleTv();
    }

    /**
     * The bottom button bar's id is passed to handleKeyboard when the keyboard is shown or hidden.
     */
    @Override
    public void showHideKeyboard(boolean isShow) {
        handleKeyboard(isShow, R.id.llBottomButtons);
    }
}
