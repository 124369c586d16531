/*
 * Adds or edits medication refusals for a patient. A medication is searched with an autocomplete
 * box, and its strengths are then fetched into a spinner; if there is only one strength, it is
 * chosen automatically. Each chosen medication and strength becomes a row in the shared
 * RefusalsUtil selectedRefusals map. Save turns every row into JSON and posts it through
 * RefusalsUtil.saveRefusal, and a successful save clears the shared data and pops back. The
 * search, strength, settings and save results all pass through singletons, so
 * RefusalsUtil.clearData must run when leaving, or old rows carry over.
 */
package fragments.eRx;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.eRx.models.MedicineStrengthModel;
import fragments.eRx.models.Strength;

import java.util.ArrayList;
import java.util.Map;

import models.Patient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.ERXService;

import util.utilities.AppData;
import util.utilities.DateTimeUtil;
import util.utilities.ERXUtils;
import util.utilities.Logger;
import util.utilities.RefusalsUtil.RefusalsUtil;
import util.utilities.RefusalsUtil.models.RefusalDataModel;
import util.utilities.RefusalsUtil.models.RefusalsAddModel;
import util.utilities.RefusalsUtil.models.RefusalsSettingsModel;
import util.utilities.TextUtils;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

public class AddRefusedMedicationFragment extends BaseFragment {
    /**
     * The refusal being built. It comes from the arguments in edit mode, and a fresh model
     * replaces it on each autocomplete pick; setStrength later writes the strength and code into
     * it.
     */
    private RefusalDataModel mSelectedMed;
    /**
     * True when editing an existing refusal. Edit mode hides the search and strength controls,
     * changes the title and is passed through to addRefusedItemRow.
     */
    private boolean mIsUpdate;
    private LinearLayout mParentListLl;
    private AutoCompleteTextView mSearchMedAutoTv;
    private MaterialSpinner mStrengthSp;
    private ERXService mErxService;

    /**
     * First holds the suggestion's strength list string, which getMedicineStrengthAPI sends. It is
     * emptied when the spinner is filled and then set to the chosen strength.
     */
    private String mSelectedStrength = ""; //Selected strength
    private String mSelectedNDC = ""; //Selected NDC

    /**
     * The direction flag becomes mIsUpdate in onCreate, and the model and patient are read back
     * under the same keys.
     */
    public static AddRefusedMedicationFragment newInstance(RefusalDataModel box, boolean direction, Patient patient) {
        AddRefusedMedicationFragment f = new AddRefusedMedicationFragment();
        Bundle args = new Bundle();
        args.putSerializable("modelPassingKey", box);
        args.putSerializable("patientPassingKey", patient);
        args.putBoolean("direction_key", direction);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mErxService = new ERXService(getAct());
        // setupAutoTv later dereferences mSelectedPatient.pid, so the patient must be set by the
        // time the view is created.
        if (isValidArgs()) {
            mSelectedPatient = (Patient) getSerialize("patientPassingKey");
            mSelectedMed = (RefusalDataModel) getSerialize("modelPassingKey");
            mIsUpdate = getArgBool("direction_key");
        }
        // Refusal settings for "medication" load only when the shared settings report no valid
        // reason, which avoids a request on every open.
        if (!RefusalsSettingsModel.getInstance().isValidReason()) {
            RefusalsUtil.getInstance().loadRefusalsSettings(getAct(), "medication", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_reported_medication, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);

        initUIControls();

        // The passed model's date is rewritten in place to display format. saveMedicineAPI later
        // converts it back with getServerDate. addMedRow(true) adds the row without the duplicate
        // check.
        if (mSelectedMed != null) {
            mSelectedMed.recordedDate = DateTimeUtil.getDisplayDateF(mSelectedMed.recordedDate);
            addMedRow(true);
        }
    }

    private void initUIControls() {
        goneView(mAQuery, R.id.tv_title);

        mSearchMedAutoTv = AutoCompleteUtil.getFloatingAutoCompleteTv(mAQuery, R.id.tv_search_medication, "Search Medication", false);

        setupAutoTv();

        mStrengthSp = SpinnerUtil.getCustomSpinner(getAct(), "Select Strength", R.id.sp_strength, true, null);

        mParentListLl = (LinearLayout) mAQuery.id(R.id.llMedications).getView();

        // Validation and the request both happen inside saveMedicineAPI.
        mAQuery.id(R.id.btnSave).clicked(view -> saveMedicineAPI());

        // A discard confirmation appears only when rows exist. Both paths end in resetAndBack,
        // which clears the shared rows.
        mAQuery.id(R.id.btnCancel).clicked(view -> {
            if (!RefusalsUtil.getInstance().selectedRefusals.isEmpty())
                discardDialog(this::resetAndBack);
            else
                resetAndBack();
        });

        if (mIsUpdate)
            goneView(mAQuery, R.id.tv_search_medication, R.id.sp_strength);
    }

    // setup autotextview
    private void setupAutoTv() {
        AutoCompleteAdapterUtil autoCompleteAdapterUtil = new AutoCompleteAdapterUtil();
        // The URL template is filled with the user token, an empty value and the patient pid.
        String url = String.format(Urls.searchERXMedicationUrl(), AppData.getUserToken(), NONE, mSelectedPatient.pid);
        autoCompleteAdapterUtil.setParams(getActivity(), mAQuery, url, R.id.tv_search_medication,
                (response, actListener) -> actListener.setRequiredData(MedUtil.getSuggestionList(response)));
        mSearchMedAutoTv.setAdapter(autoCompleteAdapterUtil.getAutocompleteAdapter());

        // Picking a suggestion starts a new model dated today and shows the strength spinner. It
        // keeps the suggestion's strength list and requests strengths only when the name has text.
        AutoCompleteUtil.setItemListener(mSearchMedAutoTv, obj -> {
            mSelectedMed = new RefusalDataModel();
            mSelectedMed.recordedDate = DateTimeUtil.getCurrentDate(true);
            showView(mAQuery, R.id.sp_strength);

            mSelectedMed.description = obj.name;
            mSelectedStrength = obj.strengthListStr;
            // Tapping the cross clears the search through resetMedSearch.
            AutoCompleteUtil.showAutoCompleteCrossImage(mAQuery, R.id.tv_search_medication, true, () -> resetMedSearch());

            mSearchMedAutoTv.setSelection(0);
            if (TextUtils.isTextValid(mSelectedMed.description))
                getMedicineStrengthAPI(mSelectedMed.description);
            Util.hideKeyboard(mSearchMedAutoTv);
        });
    }

    // reset search med and strength values
    private void resetMedSearch() {
        // Also clears the shared strength model, so strengths from the previous medication are not
        // reused.
        AutoCompleteUtil.setDefaultData(mSearchMedAutoTv, NONE);

        goneView(mAQuery, R.id.sp_strength);
        mStrengthSp.setText(NONE);

        mSelectedStrength = mSelectedNDC = NONE;
        MedicineStrengthModel.getInstance().onClearData();
    }

    // add medicine row method
    private void addMedRow(boolean isUpdate) {
        // Only new rows are checked for duplicates. After a new row is added, the search is reset
        // so the next medication can be entered.
        if (isUpdate || !isMedExist()) {
            RefusalsUtil.getInstance().addRefusedItemRow(getAct(), mParentListLl, mSelectedMed,
                    "Are you sure you want to delete this medication?", mIsUpdate);
            if (!isUpdate) {
                resetMedSearch();
                AutoCompleteUtil.hideAutoCompleteCrossImage(mAQuery, R.id.tv_search_medication);
            }

        } else
            showToast("This medication with same strength is already added");
    }

    // check if same med with same strength exists
    private boolean isMedExist() {
        // Matching ignores case on both description and strength. For example, "Aspirin"/"81 MG"
        // against an existing "aspirin"/"81 mg" counts as a duplicate, so the second add only
        // shows a toast.
        if (RefusalsUtil.getInstance().selectedRefusals.isEmpty())
            return false;

        for (Map.Entry<Integer, RefusalDataModel> entry : RefusalsUtil.getInstance().selectedRefusals.entrySet()) {
            RefusalDataModel medModel = entry.getValue();
            if (TextUtils.areTwoStrEqIgnore(mSelectedMed.description, medModel.description)
                    && TextUtils.areTwoStrEqIgnore(mSelectedMed.strength, medModel.strength))
                return true;
        }
        return false;
    }

    // save refused medication data
    private void saveMedicineAPI() {
        // At least one row is required. If isValidSelectedData(true) fails, the method returns
        // without sending anything.
        if (RefusalsUtil.getInstance().selectedRefusals.isEmpty()) {
            showToast("Select medication to proceed");
            return;
        }
        if (!RefusalsUtil.getInstance().isValidSelectedData(true))
            return;

        JSONArray jsonArray = new JSONArray();
        // Builds one JSON object per row in map iteration order. If an exception occurs, it is
        // logged and the save still goes ahead with the objects built before it.
        try {
            for (Map.Entry<Integer, RefusalDataModel> entry : RefusalsUtil.getInstance().selectedRefusals.entrySet()) {
                RefusalDataModel medModel = entry.getValue();

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", medModel.id);
                jsonObject.put("code", medModel.code);
                jsonObject.put("description", medModel.description);
                jsonObject.put("strength", medModel.strength);
                jsonObject.put("refusal_reason_snomed", medModel.refusalReasonSnomed);
                jsonObject.put("recorded_date", DateTimeUtil.getServerDate(medModel.recordedDate));
                jsonObject.put("refusal_reason", medModel.refusalReason);
                jsonObject.put("recorded_by", medModel.recordedBy);
                jsonArray.put(jsonObject);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        // The server message is always shown. The screen closes only when both the code and the
        // data are valid, so a failed save keeps the rows for another try.
        RefusalsUtil.getInstance().saveRefusal(getAct(), jsonArray, mSelectedPatient.pid, "medication", true, () -> {
            showToast(ServiceUtil.getServiceMsg(RefusalsAddModel.getInstance().response.message));
            if (ServiceUtil.isValidCode(RefusalsAddModel.getInstance().response.code)
                    && RefusalsAddModel.getInstance().isValidData())
                resetAndBack();
        });
    }

    // reset view and go back
    private void resetAndBack() {
        // Selected refusals live in the singleton, so they are cleared before popping; otherwise
        // the next open would start with these rows.
        RefusalsUtil.getInstance().clearData();
        popupBackDefault();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The title reflects edit or add mode.
        setTitleBarBelowText(mIsUpdate ? "Edit Medication Refusal" : "Add Medication Refusal");
    }

    @Override
    public void onDestroyView() {
        // Removes the title-bar text set in onStart before the view is torn down.
        hideTitleBarBelowTv();
        super.onDestroyView();
    }

    @Override
    public void showHideKeyboard(boolean shown) {
        // Keyboard visibility is handled against the bottom button bar.
        handleKeyboard(shown, R.id.llBottomButtons);
    }

    // get med strength api
    private void getMedicineStrengthAPI(String med) {
        // Sends the suggestion's strength string, the medication name, the patient pid and "1".
        // The spinner is filled only when the response code and data are both valid.
        ERXUtils.getInstance().getMedStrength(getAct(), mSelectedStrength, med, getPatPid(), "1", true, () -> {
            if (ServiceUtil.isValidCode(MedicineStrengthModel.getInstance().response.code) && MedicineStrengthModel.getInstance().isValidData())
                populateStrengthSpinner(MedicineStrengthModel.getInstance().response.data);
        });
    }

    // populate strength on spinner
    private void populateStrengthSpinner(final ArrayList<Strength> strengthList) {
        // Clears the previous strength and NDC before the new list replaces the adapter.
        mStrengthSp.setText(NONE);
        mSelectedNDC = mSelectedStrength = NONE;

        SpinnerUtil.setSpinnerAdapter(getActivity(), mStrengthSp, SpinnerUtil.getSpinnerData(strengthList),
                sItem -> validateStrength((Strength) sItem.dataItem, false));

        // With exactly one strength, it is selected immediately with isAdd true. The spinner text
        // is set and the row added with no user pick. With two or more, the row waits for a
        // spinner selection.
        if (ListUtil.isSizeOne(strengthList)) {
            validateStrength(strengthList.get(0), true);
        }
    }

    /**
     * A null strength is ignored. A strength that is already refused shows a message instead of
     * adding a row. isAdd only decides whether the spinner text is written, since a user pick
     * already shows its own text.
     */
    private void validateStrength(Strength strength, boolean isAdd) {
        if (strength == null) //strength not valid
            return;

        if (strength.refused != null) {
            showRefusalInfo(strength.refused);
        } else {
            if (isAdd)
                SpinnerUtil.setSpinnerDefaultData(mStrengthSp, strength.toString());
            setStrength(strength);
            addMedRow(false);
        }
    }

    //set selected strength value here
    private void setStrength(Strength strength) {
        // The strength goes into both the model and the field. When ndc is null, the model's code
        // and mSelectedNDC are left as they were.
        mSelectedMed.strength = mSelectedStrength = strength.strength;

        if (strength.ndc != null)
            mSelectedMed.code = mSelectedNDC = strength.ndc;
    }

    //show the refusal message
    private void showRefusalInfo(RefusalDataModel refusal) {
        // MedUtil builds the toast text from the existing refusal.
        showToast(MedUtil.getRefusalMsg(refusal));
    }
}
