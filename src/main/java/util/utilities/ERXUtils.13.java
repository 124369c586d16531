package util.utilities;

import activities.BaseActivity;
import activities.DocToMeApplication;
import android.text.InputFilter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;
import fragments.eRx.MedUtil;
import fragments.eRx.models.AddErxViewsModel;
import fragments.eRx.models.DoseCalculationResponseModel;
import fragments.eRx.models.DoseCalculatorModel;
import fragments.eRx.models.ERXMedication;
import fragments.eRx.models.ERXMedicationModel;
import fragments.eRx.models.ErxVitalsData;
import fragments.eRx.models.MedInteractionListModel;
import fragments.eRx.models.MedicationOptionModel;
import fragments.eRx.models.Strength;
import fragments.encounter.listeners.OnDoneListener;

import java.util.ArrayList;
import models.MedicationFormList;
import models.Provider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;
import util.utilities.autoCompleteTextUtil.AutoCompleteObject;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.spinnerUtil.SpinnerUtil;

public class ERXUtils {

    /**
     * Static, so the flag is shared by every caller until it is reset.
     */
    public static boolean isAddFavMed;

    /**
     * Returns the first entry that contains the first whitespace-separated word of text. For
     * "Amoxicillin 500 mg" that word is "Amoxicillin". Returns "" when the list or text is invalid
     * or nothing matches. Text with leading whitespace yields an empty first word, which every
     * entry contains.
     */
    public static String getErrMsgIfExistInList(String text, ArrayList<String> list) {
        if (ListUtil.isValidList(list) && TextUtils.isTextValid(text)) {
            for (String data : list) {
                if (data.contains(text.split("\\s+")[0]))
                    return data;
            }
        }
        return "";
    }

    /**
     * A missing key stops parsing, but entries added before it are kept. The result is never null.
     */
    private static ArrayList<AutoCompleteObject> getSuggestionListFBulkMedSearch(String response) {
        ArrayList<AutoCompleteObject> list = new ArrayList<>();
        try {
            JSONArray medJsonArray = GsonUtil.getData(response);
            for (int i = 0; i < medJsonArray.length(); i++) {
                JSONObject jsonObject = medJsonArray.getJSONObject(i);
                list.add(AutoCompleteObject.getAutoObject(null, "", GsonUtil.getTitle(jsonObject), jsonObject.getString("RxCUI"),
                        jsonObject.getString("FormatedSchedule"), jsonObject.getString("Schedule"),
                        jsonObject.getString("Strength")));
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return list;
    }

    /**
     * Invoke interaction check for multiple medications
     *
     * @param mAddErxViewsModelList erx medication List
     * @param onDoneListener        done listener
     */
    public static void invokeInteractionCheck(final ArrayList<AddErxViewsModel> mAddErxViewsModelList,
                                              final OnDoneListener onDoneListener) {
        final JSONObject params = new JSONObject();
        final JSONArray drugDataJsonArray = new JSONArray();
        if (ListUtil.isValidList(mAddErxViewsModelList)) {
            final FragmentActivity act = mAddErxViewsModelList.get(0).act;
            for (AddErxViewsModel v : mAddErxViewsModelList){
                // While isAddFavMed is set, no drug is added, so the request goes out without
                // drug_data.
                if (isValidMed(v.mSelectedMed) && !isCompFreeTextMed(v) && !isAddFavMed) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        String finalValidRcopiaId = getValidRcopiaId(v);
                        // An id of "0" is treated as absent and the medication is left out of the
                        // check.
                        if (TextUtils.isTextValid(finalValidRcopiaId) && !TextUtils.areTwoStringEqualIgnoreCase(finalValidRcopiaId, "0")) {
                            jsonObject.put("drug_rcopia_id", TextUtils.getValidText(finalValidRcopiaId));
                            jsonObject.put("drug_name", getDrugBrand(v));
                            drugDataJsonArray.put(jsonObject);
                            params.put("drug_data", drugDataJsonArray);
                            // pid is written on each qualifying entry, so the last entry with a
                            // patient wins.
                            if (v.mSelectedPatient != null)
                                params.put("pid", v.mSelectedPatient.getPid());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The listener is notified once per entry in the list, not once overall. If the
            // interaction model holds no valid data, it is never notified at all. An empty or
            // invalid list sends no request.
            getInstance().getInteractions(act, params, response -> {
                if (MedInteractionListModel.getInstance().isValidData()) {
                    for (AddErxViewsModel v : mAddErxViewsModelList) {
                        v.mAllergyInteractList = MedInteractionListModel.getInstance().getAllergyInter(getValidRcopiaId(v));
                        v.mMedInteractList = MedInteractionListModel.getInstance().getDrugInter(getValidRcopiaId(v));
                        if (onDoneListener != null)
                            onDoneListener.onSuccess();
                    }
                }
            });
        }
    }

    /**
     * An empty list leaves the view untouched rather than hiding it. The count reads as "(3)" for
     * three items.
     */
    public static void updateInterView(View parentView, AQuery aQuery, ArrayList<?> list, int ll, String title, View.OnClickListener listener) {
        if (!ListUtil.isValidList(list)) return;
        showView(aQuery, ll);
        LinearLayout llInteraction = (LinearLayout) parentView.findViewById(ll);
        llInteraction.setOnClickListener(listener);
        ((TextView) llInteraction.findViewById(R.id.tv_allert_count)).setText("(" + list.size() + ")");
        ((TextView) parentView.findViewById(ll).findViewById(R.id.tv_allert_title)).setText(title);
    }

    /**
     * The count label is hidden here because the title already carries both counts.
     */
    public static void updateInterViewFAll(View parentView, AQuery aQuery, int intDrug, int intA, int ll, View.OnClickListener listener) {
        if (intA > 0 || intDrug > 0) {
            showViewP(parentView, ll);
            LinearLayout llInteraction = (LinearLayout) parentView.findViewById(ll);
            llInteraction.setOnClickListener(listener);
            llInteraction.findViewById(R.id.tv_allert_count).setVisibility(View.GONE);
            ((TextView) parentView.findViewById(ll).findViewById(R.id.tv_allert_title)).setText(getIntBannerTitle(intDrug, intA));
        }
    }

    /**
     * For example, 2 drug and 1 allergy alerts give "Alerts from Medications (2) & Allergy (1)". 2
     * drug alerts and no allergy alerts give "Alerts from Medications (2)".
     */
    private static String getIntBannerTitle(int drugInt, int allInt) {
        String title = "Alerts from " + getIntTitleWCount(" ", drugInt, "Medications");
        title += getIntTitleWCount(drugInt > 0 ? " & " : " ", allInt, "Allergy");
        return title;
    }

    /**
     * A count of zero or less returns an empty string, so the connector is dropped as well.
     */
    private static String getIntTitleWCount(String connector, int count, String title) {
        if (count > 0)
            return connector + title + " (" + count + ")";
        return "";
    }

    private static void setDefaultProvAgent(AddErxViewsModel v) {
        if (MedicationFormList.getInstance().isValidPrscAgentList() && v.mSelectPrescAgent != null) {
            setDefaultAutoTvText(v.parentView, v.mProviderAutoTv, R.id.auto_provider, v.mSelectPrescAgent.toString());
        }
    }

    private static boolean isNewMedChecked(Switch newPrescriptionSwitch) {
        return newPrescriptionSwitch != null && newPrescriptionSwitch.isChecked();
    }

    // Shows the prescribing agent picker and keeps the NADEAN field in sync with the chosen agent.
    private static void updateProviderView(AddErxViewsModel v) {
        // Hidden first so the picker stays hidden whenever the conditions below fail.
        goneViewP(v.parentView, R.id.auto_provider);
        if ((isNewMedChecked(v.mNewPrescriptionSwitch) || isPrescriptionMed(v.medicineForm))
                && MedicationFormList.getInstance().isValidPrscAgentList()) {
            showViewP(v.parentView, R.id.auto_provider);
            AutoCompleteUtil.setWithLocalData(v.act, v.mProviderAutoTv,
                    MedicationFormList.getInstance().response.data.medication.prescAgentList, selected -> {
                        v.mSelectPrescAgent = (Provider) selected;
                        v.mNadeanFetched = TextUtils.getValidText(v.mSelectPrescAgent.nadean);
                        v.mNadeanEt.setText(v.mNadeanFetched);
                    });
            // Clearing the agent also clears the fetched NADEAN and its field.
            v.parentView.findViewById(R.id.auto_provider).findViewById(R.id.img_cross).setOnClickListener(view -> {
                v.mSelectPrescAgent = null;
                v.mNadeanFetched = "";
                v.mNadeanEt.setText(v.mNadeanFetched);
            });
        }
    }

    public static void handleStrengthDropdown(AddErxViewsModel v){
        if (isValidStrength(v.mSelectedStrength)){
            goneStrengthEt(v);
            setStrengthSelection(v, "");
        }
    }

    public static void handleProviderNoteDirection(AddErxViewsModel v) {
        showViewP(v.parentView, R.id.tv_search_medication);
        goneViewP(v.parentView, R.id.tvSelectedMedicationName, R.id.tv_change_medication);
        if (isValidMed(v.mSelectedMed)) {
            handleStrengthView(v);
        }
        if (isValidMed(v.mSelectedMed) && (TextUtils.isValidValues(v.mSelectedMed.name)
                || TextUtils.isValidValues(v.mSelectedMed.drug)
                || TextUtils.isValidValues(v.mSelectedMed.drugSearchName))) {
            v.mSelectedMedicine = v.mSelectedMed.drugSearchName;
            // Search follows the DS match state only while the text is filled in programmatically.
            // It is then re-enabled for user typing.
            v.mAdapterUtil.setSearchEnabled(isValidDsMatched(v));
            v.mSearchMedAutoTv.setText(TextUtils.fromHtml(TextUtils.getValidText(v.mSelectedMedicine)));
            v.mAdapterUtil.setSearchEnabled(true);
        }
        setStrengthOptional(v.parentView, false);
        int isPharamNote = (isOrderAutoPopulate(v.medicineForm) || isPrescription(v.medicineForm) || isNewMedChecked(v.mNewPrescriptionSwitch)
                || (isProNote(v.medicineForm) && isValidNewMed(v) && isNewMedChecked(v.mNewPrescriptionSwitch))) ?
                View.VISIBLE : View.GONE;
        ((AQuery) v.aQuery.id(R.id.et_pharmacy_notes)).visibility(isPharamNote);
        // Substitution and administered checkboxes only appear while the new-prescription switch
        // is off.
        if (!isNewMedChecked(v.mNewPrescriptionSwitch) && (isProNote(v.medicineForm) || (isValidMed(v.mSelectedMed) && v.mSelectedMed.forMap) || isFromMapMedication(v.mNavigationDirection) || isFromImportViaSpeech(v.mNavigationDirection)))
            showViewP(v.parentView, R.id.chk_substitutions, R.id.chk_administered);
        setStrengthOptional(v.parentView, true);
        goneStrengthEt(v);
        setStrengthSelection(v, "");
    }

    /**
     * An empty strength falls back to the medication's own strength, so mSelectedMed must be set
     * in that case.
     */
    private static void setStrengthSelection(AddErxViewsModel v, String strength) {
        SpinnerUtil.setSpinnerDefaultData(v.mStrengthSp, !TextUtils.isTextValid(strength) ? v.mSelectedMed.strength : strength);
        updateVForNadeanGhb(v);
    }

    private static boolean isValidNewMed(AddErxViewsModel v) {
        return (isValidMed(v.mSelectedMed) && MedUtil.isValidForNew()) || (isValidMed(v.mSelectedMed) && v.mSelectedMed.isMapped);
    }

    /**
     * False only when isDsMatch(v) and mIsDsMatch are both true.
     */
    private static boolean isValidDsMatched(AddErxViewsModel v) {
        return !isDsMatch(v) || !v.mIsDsMatch;
    }

    /**
     * The 200-character limit is set before the early return, so it also applies to refills and Rx
     * changes.
     */
    private static void setCompMedView(AddErxViewsModel v) {
        InputFilter[] imputFilter = new InputFilter[]{new InputFilter.LengthFilter(200)};
        v.mMedNameEt.setFilters(imputFilter);
        if (isFromRxChange(v.mNavigationDirection) || isFromRefill(v.mNavigationDirection)) return;
        showViewP(v.parentView, R.id.et_med_name, R.id.auto_drug_type, R.id.et_form, R.id.auto_schedule);
        if (!isDetailed(v.medicineForm))
            showViewP(v.parentView, R.id.et_effective_date);
        if (isValidMed(v.mSelectedMed)) {
            setFieldText(v.mMedNameEt, v.mSelectedMed.genericDrugName);
            setFieldText(v.mDrugFormEt, v.mSelectedMed.drugForm);
        } else
            setFieldText(v.mMedNameEt, DocToMeApplication.prefs.getSearchedERXDesc());
        goneViewP(v.parentView, R.id.tv_search_medication, R.id.tvSelectedMedicationName);
    }

    private static String getCharactersLeft(int count) {
        return "(" + count + " characters left)";
    }

    private static int getPharmacyNotesCounter(EditText edtPharamNote) {
        return TextUtils.getFieldText(edtPharamNote).length();
    }

    private static TextView getTV(AQuery aQuery, int textViewId) {
        return aQuery.id(textViewId).getTextView();
    }

    private static LinearLayout getLinearLayout(AQuery aQuery, int linearLayoutId) {
        return (LinearLayout) getView(aQuery, linearLayoutId);
    }

    private static View getView(AQuery aQuery, int viewId) {
        return aQuery.id(viewId).getView();
    }

    private static CheckBox getCheckBox(AQuery aQuery, int checkBoxId) {
        return aQuery.id(checkBoxId).getCheckBox();
    }

    /**
     * Only ever checks the box, never unchecks it. A null box is ignored.
     */
    private static void updateChkBox(CheckBox chkBox, String val) {
        if (TextUtils.getBoolFromStr(val) && chkBox != null) {
            chkBox.setChecked(true);
        }
    }

    /**
     * Pharmacy notes and the prescribe date are mutually exclusive. Substitutions stay visible for
     * map medications regardless of the mode.
     */
    private static void togglePharmacyNoteViewVisibility(AddErxViewsModel v, boolean isPrescription) {
        int showPharmacyNotesLL = isPrescription ? View.VISIBLE : View.GONE;
        int showPrescriptionDate = !isPrescription ? View.VISIBLE : View.GONE;
        ((AQuery) v.aQuery.id(R.id.ll_pharmacy_note)).visibility(showPharmacyNotesLL);
        ((AQuery) v.aQuery.id(R.id.edt_prescribe_date)).visibility(showPrescriptionDate);
        int substitutionVisibility = isValidMed(v.mSelectedMed) && v.mSelectedMed.forMap ? View.VISIBLE
                : showPharmacyNotesLL;
        v.mSubsCb.setVisibility(substitutionVisibility);
        toggleRequiredFields(v.aQuery, isPrescription);
    }

    public static void setMedTextInAutoTv(AddErxViewsModel v) {
        if (isValidMed(v.mSelectedMed)) {
            v.mSearchMedAutoTv.setText(v.mSelectedMed.drugSearchName);
        }
    }

    /**
     * The vitals are handed to the dose calculator before any view changes, even when they are
     * empty.
     */
    public static void updateVitals(FragmentActivity act, AQuery aQ, ErxVitalsData erxVitalsData) {
        DoseCalculatorModel.getInstance().setVitalsData(erxVitalsData);
        if (!isValidVitals(erxVitalsData)) {
            goneView(aQ, R.id.tv_weight_o, R.id.tv_height_o);
            showView(aQ, R.id.tv_vital_sub_title_o);
        } else {
            goneView(aQ, R.id.tv_vital_sub_title_o);
            ((AQuery) aQ.id(R.id.tv_weight_o).visible()).text(TextUtils.getDifferentFontText(getStr(act, R.string.weight_colon), getFormatedVitals(getWeightVal(erxVitalsData), getWeightSubVal(erxVitalsData),
                    getStr(act, R.string.unit_lbs), getStr(act, R.string.unit_ounces)) + " | " +
                    getStr(act, R.string.last_verified) + " " + DateTimeUtil.getDisplayDate(getWeightDate(erxVitalsData))));
            // The height line is only ever shown here, never hidden. Weight is shown whenever any
            // vitals field is valid, even if the weight itself is empty.
            if (TextUtils.isAnyValidValues(getHeightVal(erxVitalsData), getHeightSubVal(erxVitalsData)))
                ((AQuery) aQ.id(R.id.tv_height_o).visible()).text(TextUtils.getDifferentFontText(getStr(act, R.string.height_colon), getFormatedVitals(getHeightVal(erxVitalsData), getHeightSubVal(erxVitalsData),
                        getStr(act, R.string.unit_feet), getStr(act, R.string.unit_inch)) + " | " +
                        getStr(act, R.string.last_verified) + " " + DateTimeUtil.getDisplayDate(getHeightDate(erxVitalsData))));
        }
    }

    private static String getWeightVal(ErxVitalsData erxVitalsData) {
        return isValidVitals(erxVitalsData) ? erxVitalsData.weightVal : "";
    }

    private static String getWeightSubVal(ErxVitalsData erxVitalsData) {
        return isValidVitals(erxVitalsData) ? erxVitalsData.weightSubVal : "";
    }

    /**
     * With no vitals, the current date is used so a date can still be shown.
     */
    private static String getWeightDate(ErxVitalsData erxVitalsData) {
        return isValidVitals(erxVitalsData) ? erxVitalsData.weightDate : DateTimeUtil.getCurrentDate(false);
    }

    private static String getHeightDate(ErxVitalsData erxVitalsData) {
        return isValidVitals(erxVitalsData) ? erxVitalsData.heightDate : DateTimeUtil.getCurrentDate(false);
    }

    private static String getHeightVal(ErxVitalsData erxVitalsData) {
        return isValidVitals(erxVitalsData) ? erxVitalsData.heightVal : "";
    }

    private static String getHeightSubVal(ErxVitalsData erxVitalsData) {
        return isValidVitals(erxVitalsData) ? erxVitalsData.heightSubVal : "";
    }

    /**
     * A null activity gives an empty string instead of a lookup.
     */
    private static String getStr(FragmentActivity act, int strResId) {
        return act != null ? act.getString(strResId) : "";
    }

    /**
     * Returns true whenever the dose calculator already holds vitals, whatever erxVitalsData
     * contains. In that case both vitals dates are first set to the current date.
     */
    private static boolean isVitalUpdateFCal(ErxVitalsData erxVitalsData) {
        if (!isValidVitals(erxVitalsData) && DoseCalculatorModel.getInstance().getVitalsData() != null) {
            ErxVitalsData vitalsData = DoseCalculatorModel.getInstance().getVitalsData();
            vitalsData.weightDate = DateTimeUtil.getCurrentDate(false);
            vitalsData.heightDate = DateTimeUtil.getCurrentDate(false);
            return true;
        } else if (isValidVitals(erxVitalsData) && DoseCalculatorModel.getInstance().getVitalsData() != null) {
            ErxVitalsData vitalsData = DoseCalculatorModel.getInstance().getVitalsData();
            vitalsData.weightDate = DateTimeUtil.getCurrentDate(false);
            vitalsData.heightDate = DateTimeUtil.getCurrentDate(false);
            return true;
        }
        return false;
    }

    /**
     * Does nothing when the activity is not valid.
     */
    private static void pushScreen(FragmentActivity act, Fragment fragment) {
        if (isValidAct(act))
            BaseActivity.replaceFragmentByTag(act, fragment);
    }

    /**
     * A single non-empty field among the six is enough to count as valid.
     */
    private static boolean isValidVitals(ErxVitalsData erxVitalsData) {
        return erxVitalsData != null && TextUtils.isAnyValidValues(erxVitalsData.weightVal, erxVitalsData.weightSubVal,
                erxVitalsData.weightDate, erxVitalsData.heightVal, erxVitalsData.heightSubVal,
                erxVitalsData.heightDate);
    }

    private static boolean isConsDose() {
        return TextUtils.isValidValues(DoseCalculationResponseModel.getInstance().response.data.mgPerDose,
                DoseCalculationResponseModel.getInstance().response.data.consPerDose);
    }

    /**
     * && binds tighter than ||. The item is controlled when either the medication or the strength
     * has a schedule that is non-empty and not "0".
     */
    private static boolean isControlSubs(AddErxViewsModel v) {
        return isValidMed(v.mSelectedMed) && TextUtils.isTextValid(v.mSelectedMed.schedule) && !TextUtils.areTwoStringEqual("0", v.mSelectedMed.schedule)
                || isValidStrength(v.mSelectedStrength) && TextUtils.isTextValid(v.mSelectedStrength.schedule) && !TextUtils.areTwoStringEqual("0", v.mSelectedStrength.schedule);
    }

    /**
     * Red disables and unchecks bulk selection. Otherwise bulk selection is enabled and checked.
     */
    private static void showErrorView(AddErxViewsModel v, boolean isRed) {
        v.bulkSelectCb.setEnabled(!isRed);
        v.bulkSelectCb.setChecked(!isRed);
        v.topErrorTv.setVisibility(isRed ? View.VISIBLE : View.GONE);
        if (isRed) {
            v.topErrorTv.setTextColor(ColorUtil.getColor(v.act, com.zaltero.sdk.R.color.red));
            v.topErrorTv.setText(ERXMedicationModel.getInstance().getUncodedMedMsg());
        }
        v.parentView.setBackground(ContextCompat.getDrawable(v.act, isRed ? R.drawable.bg_order_reorder_card_red : R.drawable.bg_order_reorder_card_cyan));
    }

    /**
     * The error card is shown when the medication has no strength, or when neither the param, the
     * medication nor the strength carries a usable Rcopia id. When a strength and an id both
     * exist, the card is left as it is. Despite its name, isRed here records that an id was found.
     */
    private static void handleEmptyRcopiaStrength(AddErxViewsModel v) {
        boolean isRed = false;
        if (!TextUtils.isTextValid(v.mSelectedMed.strength)) {
            showErrorView(v, true);
        } else if ((TextUtils.isTextValid(v.mParamRcopId) || isValidMedRcopia(v.mSelectedMed) || isValidStrengthRcopia(v.mSelectedStrength))) {
            isRed = true;
        }

        if (!isRed)
            showErrorView(v, true);
    }

    private static boolean isValidMedRcopia(ERXMedication med) {
        return isValidMed(med) && (isNonZeroValidText(med.rcopiaId) || isNonZeroValidText(med.drugRcopiaId));
    }

    /**
     * Ids that isNotPositiveInt flags, such as "0", count as absent.
     */
    private static boolean isNonZeroValidText(String text) {
        return TextUtils.isTextValid(text) && !TextUtils.isNotPositiveInt(text);
    }

    private static boolean isValidStrengthRcopia(Strength strength) {
        return isValidStrength(strength) && isNonZeroValidText(strength.rcopiaId);
    }

    /**
     * Matching uses toString, ignoring case. The calculator then holds the instance from the
     * option list rather than the one passed in. No match leaves the frequency unchanged.
     */
    private static void setDefaultDoseFreq(MedicationOptionModel.MedicationOption frequency) {
        if (isValidFreq(frequency)) {
            for (MedicationOptionModel.MedicationOption freq : MedicationOptionModel.getInstance().response.data.doseCalculator.freqUnitList) {
                if (TextUtils.areTwoStringEqualIgnoreCase(frequency.toString(), freq.toString())) {
                    DoseCalculatorModel.getInstance().frequency = freq;
                    break;
                }
            }
        }
    }
}
