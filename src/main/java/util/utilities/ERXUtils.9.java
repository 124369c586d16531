package util.utilities;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;
import fragments.eRx.AddERXMedicationFragment;
import fragments.eRx.MedUtil;
import fragments.eRx.models.AddErxViewsModel;
import fragments.eRx.models.DispenseUnitModel;
import fragments.eRx.models.ERXMedication;
import fragments.eRx.models.MedicationOptionModel;
import fragments.eRx.models.Strength;

import java.util.ArrayList;

import listener.BulkSelectAllListener;
import listener.inputField.InputTextWatcher;
import models.Patient;
import org.evsarix.carecinch.R;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerAdapter;
import util.utilities.spinnerUtil.SpinnerCrossClickListener;
import util.utilities.spinnerUtil.SpinnerUtil;

public class ERXUtils {
    public static final String ROUTE = "Route: ";
    public static final String FREQUENCY = "Frequency: ";
    public static final String INTAKE_ACTION = "Intake Action";
    public static final String DRUG_TYPE = "Drug Type";
    public static final String DISPENSE_UNIT = "Dispense Unit";

    private static BulkSelectAllListener mBulkSelectAllListener;

    private static void setPharmacyText(AddErxViewsModel addErxViewsModel) {
        // With no pharmacy set, the label is shown with empty text.
        TextUtils.setItemLabelTextVisib(addErxViewsModel.pharmacyNameTv, "Pharmacy: ", addErxViewsModel.mSelectedMed.pharmacy != null ? MedUtil.getPharmacy(addErxViewsModel.mSelectedMed.pharmacy).name : "");
    }

    public static void updateSelectAllCb(boolean isChecked) {
        if (mBulkSelectAllListener != null)
            mBulkSelectAllListener.onCheckChangeListener(isChecked);
    }

    private static boolean isMedValidFSearch(AddErxViewsModel addErxViewsModel) {
        return !addErxViewsModel.mSelectedMed.isFreeTextMed;
    }

    private static EditText getCommentView(AQuery mAQuery, String hint, int viewId) {
        return Util.getFloatingLabelCommentInput(mAQuery, hint, viewId, false);
    }

    private static void updatePatientInstructions(AddErxViewsModel addErxViewsModel, String prnOptions) {
        // Posting to the main looper means the text is set on the UI thread. Because the Runnable
        // runs later, it reads the model's fields as they are then, not as they were at the call.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                ERXMedication mSelectedMed = addErxViewsModel.mSelectedMed;

                if (ERXUtils.isValidMed(mSelectedMed) && (addErxViewsModel.mIsNewMed || isOrderAutoPopulate(addErxViewsModel.medicineForm)))
                    if (TextUtils.isTextValid(mSelectedMed.note))
                        ERXUtils.setPatientDirection(addErxViewsModel.mPatDirecEt, mSelectedMed.note);

                // With free text checked, the previously calculated text is put back and no
                // options are combined.
                if (addErxViewsModel.mIsFreeChecked) {
                    ERXUtils.setPatientDirection(addErxViewsModel.mPatDirecEt, addErxViewsModel.mOldCalculatedText);
                    return;
                }
                // The selected intake option wins, then the medication's own intake action, then
                // an empty start.
                String intakeAct = addErxViewsModel.mSelectedIntakeAct != null ? addErxViewsModel.mSelectedIntakeAct.description : (mSelectedMed != null && TextUtils.isTextValid(mSelectedMed.intakeAction) ? mSelectedMed.intakeAction : "");

                // A typed quantity sig replaces the quantity dropdown text.
                if (addErxViewsModel.mIsQuanSig) {
                    intakeAct += (" " + TextUtils.getFieldText(addErxViewsModel.mQuanEt));
                } else {
                    if (isValidQuantity(addErxViewsModel.mSelectedQuantity) && TextUtils.isTextValid(addErxViewsModel.mSelectedQuantity.description) && isValidName(getQuantityName(addErxViewsModel.mSelectedQuantity, ""))) {
                        intakeAct += (" " + addErxViewsModel.mSelectedQuantity.description);
                    }
                }

                // The name is checked but the description is appended, so the placeholder test
                // depends on name.
                if (isValidDosageUnit(addErxViewsModel.mSelectedDosageUnit) && TextUtils.isTextValid(addErxViewsModel.mSelectedDosageUnit.name) && isValidName(addErxViewsModel.mSelectedDosageUnit.name)) {
                    intakeAct += (" " + addErxViewsModel.mSelectedDosageUnit.description);
                }

                if (isValidRoute(addErxViewsModel.mSelectedRoute) && TextUtils.isTextValid(getRouteDesc(addErxViewsModel.mSelectedRoute)) && isValidName(addErxViewsModel.mSelectedRoute.name)) {
                    intakeAct += (" " + getRouteDesc(addErxViewsModel.mSelectedRoute));
                }

                if (addErxViewsModel.mSelectedFrequency != null && TextUtils.isTextValid(addErxViewsModel.mSelectedFrequency.description) && isValidName(addErxViewsModel.mSelectedFrequency.name)) {
                    intakeAct += (" " + addErxViewsModel.mSelectedFrequency.description);
                }

                if (addErxViewsModel.mPRNCb != null && addErxViewsModel.mPRNCb.isChecked()) {
                    // prnOptions must not be null. Any value containing "Select" is treated as the
                    // placeholder and dropped. The text is built in this order: intake, quantity,
                    // dosage unit, route, frequency, PRN phrase.
                    intakeAct += " as needed (PRN)" + (!prnOptions.isEmpty() && !prnOptions.contains("Select") ? (" for " + prnOptions) : "");
                } else
                    intakeAct += (prnOptions.isEmpty() || prnOptions.contains("Select") ? "" : (" for " + prnOptions));
                // trim removes the leading space left when the intake action was empty.
                ERXUtils.setPatientDirection(addErxViewsModel.mPatDirecEt, intakeAct.trim());
            }
        });
    }

    private static void setPatientDirection(EditText mPatDirecEt, String selectedText) {
        try {
            if (mPatDirecEt != null)
                mPatDirecEt.setText(selectedText);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private static String getRouteDesc(MedicationOptionModel.MedicationOption mSelectedRoute) {
        if (isValidRoute(mSelectedRoute)) {
            return mSelectedRoute.description;
        }
        return "";
    }

    /**
     * Typed quantity text comes first, then the selected option's name, then the dropdown entry
     * for "1".
     */
    private static String getQuantityName(MedicationOptionModel.MedicationOption mSelectedQuantity, String txtQuantity) {
        if (TextUtils.isTextValid(txtQuantity)) {
            return getDropdownObjectFromValue(txtQuantity, 1, true).name;
        } else if (isValidQuantity(mSelectedQuantity))
            return TextUtils.getValidText(mSelectedQuantity.name);
        else
            return getDropdownObjectFromValue("1", 1, true).name;
    }

    private static boolean isValidName(String name) {
        // Dropdown placeholders contain "Select", so they never count as a real choice.
        return TextUtils.isTextValid(name) && !name.contains("Select");
    }

    private static boolean isRequiredField(int medicineForm) {
        return isPrescription(medicineForm);
    }

    private static boolean isPrescription(int medicineForm) {
        // Form 0 counts as a prescription, and so does any form for which isFavMed holds.
        return (medicineForm == 0 || isFavMed(medicineForm));
    }

    private static void setUpAutoTv(FragmentActivity act, View rootView, AutoCompleteTextView autoTv, int parentViewId, AddERXMedicationFragment.MedOptions autoCompType, OnMedOptionSelectListener onItemSelectListener, View.OnClickListener onMViewClickListener) {
        ArrayList autoCompData = getAutoCompData(autoCompType);
        if (ListUtil.isValidList(autoCompData)) {
            // After a pick, the field is disabled and the cross is shown. A new choice then needs
            // the cross handler to reset it.
            AutoCompleteUtil.setWithLocalDataFBulk(act, autoTv, autoCompData, positionOrModel -> {
                autoTv.setEnabled(false);
                autoTv.setTextColor(Color.BLACK);
                updateCrossImgVisib(rootView, parentViewId, true);
                onItemSelectListener.onOptionSelect((MedicationOptionModel.MedicationOption) positionOrModel);
            });
            // -1 means there is no parent layout with a cross image to wire.
            if (parentViewId != -1)
                rootView.findViewById(parentViewId).findViewById(R.id.img_cross).setOnClickListener(onMViewClickListener);
        }
    }

    private static void updateCrossImgVisib(View rootView, int parentViewId, boolean b) {
        rootView.findViewById(parentViewId).findViewById(R.id.img_cross).setVisibility(b ? View.VISIBLE : View.GONE);
    }

    private interface OnMedOptionSelectListener {
        void onOptionSelect(MedicationOptionModel.MedicationOption selectedAutoCompObj);
    }

    /**
     * Get data for auto complete tv using options
     *
     * @param options {@link AddERXMedicationFragment.MedOptions}
     * @return Return result as per option
     */
    private static ArrayList<MedicationOptionModel.MedicationOption> getAutoCompData(AddERXMedicationFragment.MedOptions options) {
        // When an option's validity check fails, or it has no case, the method falls through to a
        // new empty list rather than null.
        switch (options) {
            case INTAKE_ACTION:
                if (MedicationOptionModel.getInstance().isValidIntakeAction())
                    return MedicationOptionModel.getInstance().response.data.medication.intakeActions;
                break;
            case DRUG_TYPE:
                if (MedicationOptionModel.getInstance().isValidDrugTypes())
                    return MedicationOptionModel.getInstance().response.data.medication.drugTypes;
                break;
            case DRUG_SCHEDULE:
                if (MedicationOptionModel.getInstance().isValidDrugSchedules())
                    return MedicationOptionModel.getInstance().response.data.medication.drugSchedules;
                break;
            case QUANTITY:
                if (MedicationOptionModel.getInstance().isValidQuantity())
                    return MedicationOptionModel.getInstance().response.data.medication.quantities;
                break;
            case DOSAGE_UNIT:
                if (MedicationOptionModel.getInstance().isValidDosageUnits())
                    return MedicationOptionModel.getInstance().getDosageUnit();
                break;
            case FREQUENCY:
                if (MedicationOptionModel.getInstance().isValidFrequency())
                    return MedicationOptionModel.getInstance().response.data.medication.frequencies;
                break;
            case ROUTE:
                if (MedicationOptionModel.getInstance().isValidRoutes())
                    return MedicationOptionModel.getInstance().response.data.medication.routes;
                break;
            case DISPENSE_UNIT:
                if (MedicationOptionModel.getInstance().isValidDispenseUnit())
                    return MedicationOptionModel.getInstance().response.data.medication.dispense_units;
                break;
        }
        return new ArrayList<>();
    }

    private static String getValidPid(Patient mSelectedPatient) {
        return mSelectedPatient != null ? mSelectedPatient.pid : "";
    }

    private static String getValidRcopiaId(AddErxViewsModel addErxViewsModel) {
        Strength mSelectedStrength = addErxViewsModel.mSelectedStrength;
        ERXMedication mSelectedMed = addErxViewsModel.mSelectedMed;

        // Id precedence is the strength's rcopiaId, then the medication's rcopiaId, then its
        // drugRcopiaId.
        String id = getStrengthRcopiaId(mSelectedStrength);
        if (!TextUtils.isTextValid(id)) {
            id = getMedRcopiaId(mSelectedMed);
        }
        if (!TextUtils.isTextValid(id)) {
            id = getDrugRcopiaId(mSelectedMed);
        }
        // Free-text entries, meaning no medicine text or a medication flagged free text, always
        // get an empty id, whatever was found.
        return isCompFreeTextMed(addErxViewsModel) ? "" : id;
    }

    private static boolean isCompFreeTextMed(AddErxViewsModel addErxViewsModel) {
        return !TextUtils.isTextValid(addErxViewsModel.mSelectedMedicine) || (isValidMed(addErxViewsModel.mSelectedMed) && addErxViewsModel.mSelectedMed.isFreeTextMed);
    }

    private static String getDrugRcopiaId(ERXMedication erxMedication) {
        return isValidMed(erxMedication) ? erxMedication.drugRcopiaId : "";
    }

    private static String getMedRcopiaId(ERXMedication erxMedication) {
        return isValidMed(erxMedication) ? erxMedication.rcopiaId : "";
    }

    private static String getStrengthRcopiaId(Strength mSelectedStrength) {
        return isValidStrength(mSelectedStrength) ? mSelectedStrength.rcopiaId : "";
    }

    private static void setMedDisplayName(AQuery mAQuery, String mStrengtSchedule, String name) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(TextUtils.getDiffClrSpanStr("Prescription: ", Color.BLACK));
        builder.append(" ").append(TextUtils.getDiffClrSpanStr(name, Color.GRAY)).append(" ");
        if (TextUtils.isTextValid(mStrengtSchedule)) {
            // Only a positive integer schedule adds a suffix. For example, "2" appends "  C-" plus
            // RomanNumber.toRoman(2) in red, while 0 or unparsable text adds nothing.
            int intVal = TextUtils.getIntegerValue(mStrengtSchedule);
            if (intVal > 0)
                builder.append(TextUtils.getDiffClrSpanStr("  C-" + RomanNumber.toRoman(intVal), Color.RED));
        }
        mAQuery.id(R.id.tvSelectedMedicationName).getTextView().setText(builder, TextView.BufferType.SPANNABLE);
    }

    private static void updateVForNadeanGhb(AddErxViewsModel addErxViewsModel) {
        AQuery aQuery = addErxViewsModel.aQuery;

        Strength mSelectedStrength = addErxViewsModel.mSelectedStrength;
        ERXMedication mSelectedMed = addErxViewsModel.mSelectedMed;


        // Without a strength permission nothing changes here, including the schedule-II refill
        // lock below.
        if (!isValidStrength(mSelectedStrength) || mSelectedStrength.medPermission == null)
            return;

        if (isPrescription(addErxViewsModel.medicineForm)) {
            if (mSelectedStrength.medPermission.isNADEAN) {
                // These flags are only ever set to true in this method and never reset.
                addErxViewsModel.mIsNadean = true;
                showViewP(addErxViewsModel.parentView, R.id.rg_nadean, R.id.tv_nadean_title, R.id.et_nadean);
                // NADEAN is fetched at most once, and only when neither the medication nor an
                // earlier fetch supplied one, so existing text is not overwritten.
                if (!TextUtils.isTextValid(mSelectedMed.nadean) && !TextUtils.isTextValid(addErxViewsModel.mNadeanFetched)) {
                    addErxViewsModel.mNadeanFetched = DispenseUnitModel.getInstance().getNadean();
                    addErxViewsModel.mNadeanEt.setText(addErxViewsModel.mNadeanFetched);
                }
            } else
                goneViewP(addErxViewsModel.parentView, R.id.rg_nadean, R.id.tv_nadean_title, R.id.et_nadean);
            if (mSelectedStrength.medPermission.isGHB) {
                addErxViewsModel.mIsGhb = true;
                showViewP(addErxViewsModel.parentView, R.id.et_ghb);
            } else
                goneViewP(addErxViewsModel.parentView, R.id.et_ghb);
        } else {
            goneViewP(addErxViewsModel.parentView, R.id.et_ghb);
            goneViewP(addErxViewsModel.parentView, R.id.rg_nadean, R.id.tv_nadean_title, R.id.et_nadean);
        }

        // Schedule II forces refills to "0" and disables the field. Nothing in this method enables
        // it again.
        if (isSchedule2(mSelectedStrength.schedule)) {
            addErxViewsModel.mRefillEt.setText("0");
            addErxViewsModel.mRefillEt.setEnabled(false);
        }
    }

    private static void showViewP(View pView, int... viewIds) {
        if (pView == null) return;
        for (int i : viewIds)
            pView.findViewById(i).setVisibility(View.VISIBLE);
    }

    private static void goneViewP(View pView, int... viewIds) {
        if (pView == null) return;
        for (int i : viewIds) {
            // Ids of 0 or below are skipped here, unlike showViewP, which uses every id it gets.
            if (i > 0) pView.findViewById(i).setVisibility(View.GONE);
        }
    }

    private static void showView(AQuery aQuery, int... viewIds) {
        if (aQuery == null) return;
        for (int i : viewIds)
            aQuery.id(i).visible();
    }

    private static void goneView(AQuery aQuery, int... viewIds) {
        if (aQuery == null) return;
        for (int i : viewIds) {
            if (i > 0) aQuery.id(i).gone();
        }
    }

    private static void goneViews(View... views) {
        ListItemUtil.goneViews(views);
    }

    private static void showViews(View... views) {
        ListItemUtil.showViews(views);
    }

    private static String getMedStrengthWithLegend(ERXMedication mSelectedMed, boolean isEt) {

        if (mSelectedMed != null) {

            // The "[OTC]" suffix is added only for the edit-text form, and only when the legend
            // status is OTC.
            if (isEt && MedUtil.isLegendStatusOtc(getMedStrengthLegend(mSelectedMed))) {
                return mSelectedMed.strength + " [OTC]";
            }
            return mSelectedMed.strength;
        }
        return "";
    }

    private static String getMedStrengthLegend(ERXMedication mSelectedMed) {
        return mSelectedMed.legendStatus;
    }

    public static MaterialSpinner getCustomSpinner(View parentView, FragmentActivity activity, String hint, int parentViewId, boolean isReq, SpinnerCrossClickListener crossClickListener) {

        LinearLayout parentLayout = parentView.findViewById(parentViewId);

        FloatLabeledEditText floatLabeledEditText = parentLayout.findViewById(R.id.floatLabelSpinner);
        final MaterialSpinner customMaterialSpinner = floatLabeledEditText.findViewById(R.id.customMaterialSpinner);
        customMaterialSpinner.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextUtils.getInputTextSize());

        floatLabeledEditText.setHint(Util.getSpannedString(activity, hint, isReq));

        SpinnerUtil.setEmptySpinnerAdapter(activity, customMaterialSpinner);

        ImageView crossImageView = (ImageView) parentLayout.findViewById(R.id.imgDateCross);

        if (crossClickListener != null) {

            // Clearing the text here makes the watcher below drop the adapter selection too.
            crossImageView.setOnClickListener(view -> {
                customMaterialSpinner.setText("");
                customMaterialSpinner.clearFocus();
                crossClickListener.onCrossClicked();
            });

            // The watcher is attached only when a cross listener is given, so an emptied spinner
            // without one keeps its adapter selection.
            customMaterialSpinner.addTextChangedListener(new InputTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    if (s.toString().isEmpty() && customMaterialSpinner.getAdapter() != null) {
                        ((SpinnerAdapter) customMaterialSpinner.getAdapter()).clearSpinnerSelection();
                    }
                }
            });
        }
        return customMaterialSpinner;
    }

    private static void calculateDispenseValue(AddErxViewsModel addErxViewsModel) {
        // Dosage units that do not support auto calculation always leave the dispense field empty.
        if (!isAutoDispenseCalculate(addErxViewsModel.mSelectedDosageUnit)) {
            addErxViewsModel.mDispenseEt.setText("");
            return;
        }
        int mSuppVal = 0;

        String suppDay = TextUtils.getFieldText(addErxViewsModel.mSupplyEt);
        if (!suppDay.isEmpty()) {
            // split takes a regex, so the dot must be escaped; an unescaped "." would match every
            // character. Only the whole-day part is used, so "12.7" counts as 12 days.
            String[] supplySplit = suppDay.split("\\.");
            if (supplySplit.length > 0)
                mSuppVal = TextUtils.getIntegerValue(supplySplit[0]);
        }

        String quanTxt = TextUtils.getFieldText(addErxViewsModel.mQuanEt).trim();

        // A lone "." cannot be parsed, so it is skipped. When the typed sig is not in use,
        // mQuanVal keeps the value taken from the quantity dropdown mapping.
        if (addErxViewsModel.mIsQuanSig && !quanTxt.isEmpty() && !quanTxt.equalsIgnoreCase(".")) {
            addErxViewsModel.mQuanVal = TextUtils.getFloatVal(quanTxt);
        }

        // If supply days, quantity or frequency is 0, the dispense field is left as it was, not
        // cleared. Only a non-positive product clears it.
        if (mSuppVal != 0 && addErxViewsModel.mQuanVal != 0 && addErxViewsModel.mFreqVal != 0) {

            // The float cast makes this a fractional division, so a frequency value below 30 is
            // not cut to 0. For example, frequency 60, quantity 1 and 30 supply days give 60 / 30
            // * 1 * 30 = 60.0, formatted as "60.00" before rounding.
            float val = ((float) addErxViewsModel.mFreqVal / 30) * addErxViewsModel.mQuanVal * (float) mSuppVal;

            if (val > 0) {
                String dispenseVal = String.format("%.2f", val);
                setDynamicLength(addErxViewsModel.mDispenseEt, dispenseVal);
                addErxViewsModel.mDispenseEt.setText(getRoundFloatStr(dispenseVal));
            } else
                addErxViewsModel.mDispenseEt.setText("");
        }
    }

    private static void setDynamicLength(EditText editText, String text) {
        if (text.contains(".")) {
            // One extra character is allowed for the decimal point, so the same count of digits
            // fits with or without it.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        } else
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
    }

    private static void clearQuanSig(AddErxViewsModel addErxViewsModel) {
        AQuery aQuery = addErxViewsModel.aQuery;
        addErxViewsModel.mIsQuanSig = false;
        aQuery.id(R.id.et_quantity_text).gone();
        addErxViewsModel.mQuanEt.setText("");
        if (addErxViewsModel.mSelectedQuantity != null) {
            // Leaving sig mode restores the quantity from the dropdown mapping. With no selected
            // quantity, the last typed value stays.
            addErxViewsModel.mQuanVal = getActualValue(addErxViewsModel.mSelectedQuantity.mapping);
        }
    }

    private static float getActualValue(String mapping) {
        if (TextUtils.isValidValues(mapping)) {
            // The mapping is ";"-separated and its second field is the number, so "a;2" gives 2.0.
            // A missing or empty second field gives 0, and a non-numeric one makes
            // Float.parseFloat throw NumberFormatException.
            String[] sTxt = mapping.split(";");
            String secVal = sTxt.length > 1 ? sTxt[1] : "";
            if (!secVal.isEmpty())
                return Float.parseFloat(secVal);
        }
        return 0;
    }

    public static void showHideTopExtendedLayout(AQuery mAQuery, boolean isExpanded) {
        if (isExpanded) {
            showView(mAQuery, R.id.ll_extended, R.id.tv_pn_show_less);
            goneView(mAQuery, R.id.tv_pn_show_more);
        } else {
            showView(mAQuery, R.id.tv_pn_show_more);
            goneView(mAQuery, R.id.ll_extended, R.id.tv_pn_show_less);
        }
    }

    public static void showHideTopExtendedLayoutP(View parentView, boolean isExpanded) {
        if (isExpanded) {
            showViewP(parentView, R.id.ll_extended, R.id.tv_pn_show_less);
            goneViewP(parentView, R.id.tv_pn_show_more);
        } else {
            showViewP(parentView, R.id.tv_pn_show_more);
            goneViewP(parentView, R.id.ll_extended, R.id.tv_pn_show_less);
        }
    }

}
