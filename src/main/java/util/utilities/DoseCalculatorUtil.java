/*
 * Supports a drug dose calculator screen whose state lives in the DoseCalculatorModel singleton.
 * Static helpers fill each EditText from that model and attach watchers that write edits back into
 * it. performCalculate asks ERXUtils to calculate and, in the callback, shows the messages held by
 * DoseCalculationResponseModel and enables btnThree. Most watchers disable btnThree again on any
 * edit, so the button stays enabled only until an input changes. Instance methods, reached through
 * getInstance, turn string inputs into weight, height and BSA values in either standard or metric
 * units.
 */
package util.utilities;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;

import fragments.eRx.models.DoseCalculationResponseModel;
import fragments.eRx.models.DoseCalculatorModel;
import fragments.eRx.models.MedicationOptionModel;

import org.evsarix.carecinch.R;

import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.enumUtil.DoseCalculatorEnum;

public class DoseCalculatorUtil {

    /**
     * Eager singleton used for the instance conversion methods; the UI helpers are static and do
     * not touch it.
     */
    private static final DoseCalculatorUtil instance = new DoseCalculatorUtil();
    public static final String EMPTY_WEIGHT_MSG = "Please provide Weight";
    public static final String EMPTY_HEIGHT_MSG = "Please provide Height";
    public static final String EMPTY_AGE_MSG = "Please provide Age";
    public static final String EMPTY_DOSE_MSG = "Please provide Dose";
    public static final String EMPTY_FREQUENCY_MSG = "Please provide Frequency";

    public static DoseCalculatorUtil getInstance() {
        return instance;
    }

    /**
     * The calculation itself happens in ERXUtils; this method only reacts to its completion
     * callback and updates the view.
     */
    public static void performCalculate(FragmentActivity act, View view, DoseCalculatorEnum calType) {
        AQuery aQuery = new AQuery(act, view);

        ERXUtils.getInstance().calDrugDoseCalculation(act, calType, () -> {

            // If the response is not valid, nothing changes and btnThree keeps its current state.
            if (DoseCalculationResponseModel.getInstance().isValidData()) {


                // Each of the four message containers is filled by ERXUtils.setDoseRespMsg from
                // its own field in the response data.
                ERXUtils.setDoseRespMsg(view, R.id.ll_con_dose_msg, DoseCalculationResponseModel.getInstance().response.data.consDoseMsg);
                ERXUtils.setDoseRespMsg(view, R.id.ll_con_admin_msg, DoseCalculationResponseModel.getInstance().response.data.consAdminMsg);
                ERXUtils.setDoseRespMsg(view, R.id.ll_dose_msg, DoseCalculationResponseModel.getInstance().response.data.doseMsg);
                ERXUtils.setDoseRespMsg(view, R.id.ll_admin_msg, DoseCalculationResponseModel.getInstance().response.data.adminMsg);

                // The header line is made visible only when the response carries a valid heading;
                // otherwise it keeps its previous state.
                if (TextUtils.isTextValid(DoseCalculationResponseModel.getInstance().response.data.consMsgHead))
                    aQuery.id(R.id.tv_con_head_msg).visible().text(DoseCalculationResponseModel.getInstance().response.data.consMsgHead);

                aQuery.id(R.id.tv_note_msg).visible();
                // This success path is the only place in this file that enables btnThree.
                aQuery.id(R.id.btnThree).enabled(true);


            }
        });

    }

    /**
     * Fills the field from the model's consMl, then keeps consMl in sync with every edit. A null
     * field makes the call do nothing.
     */
    public static void addDrugMlWatcher(FragmentActivity act, View view, EditText editText) {
        AQuery aQuery = new AQuery(act, view);

        if (editText != null) {
            editText.setText(TextUtils.getValidText(DoseCalculatorModel.getInstance().consMl));

            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {

                    DoseCalculatorModel.getInstance().consMl = editable.toString();
                    // Any edit disables btnThree until performCalculate succeeds again.
                    aQuery.id(R.id.btnThree).enabled(false);
                }
            });
        }
    }

    public static void addDrugMgWatcher(FragmentActivity act, View view, EditText editText) {
        AQuery aQuery = new AQuery(act, view);

        if (editText != null) {
            // Same pattern as the ml field, backed by consMg.
            editText.setText(TextUtils.getValidText(DoseCalculatorModel.getInstance().consMg));

            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {

                    DoseCalculatorModel.getInstance().consMg = editable.toString();
                    aQuery.id(R.id.btnThree).enabled(false);
                }
            });
        }
    }

    public static void addAgeEtWatcher(FragmentActivity act, View view, EditText editText) {
        AQuery aQuery = new AQuery(act, view);

        if (editText != null) {
            // Backed by the model's age; it is wired from setUiForYoung.
            editText.setText(TextUtils.getValidText(DoseCalculatorModel.getInstance().age));

            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {

                    DoseCalculatorModel.getInstance().age = editable.toString();
                    aQuery.id(R.id.btnThree).enabled(false);
                }
            });
        }

    }

    public static void addDoseEtWatcher(FragmentActivity act, View view, EditText editText) {
        AQuery aQuery = new AQuery(act, view);

        if (editText != null) {
            // Backed by the model's dose.
            editText.setText(TextUtils.getValidText(DoseCalculatorModel.getInstance().dose));

            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {

                    DoseCalculatorModel.getInstance().dose = editable.toString();
                    aQuery.id(R.id.btnThree).enabled(false);
                }
            });
        }

    }

    /**
     * Prefills from the vitals weight, if any vitals exist. The weightHint and isRequired
     * arguments are not read here.
     */
    public static void addWeightEtWatcher(FragmentActivity act, View view, EditText editText, String weightHint, boolean isRequired) {
        AQuery aQuery = new AQuery(act, view);

        if (editText != null) {

            if (DoseCalculatorModel.getInstance().getVitalsData() != null) {

                String weightVal = DoseCalculatorModel.getInstance().getVitalsData().weightVal;

                // ounces are added to the pounds value
                if (TextUtils.isTextValid(DoseCalculatorModel.getInstance().getVitalsData().weightSubVal)) {
                    // weightSubVal is treated as ounces: 150 lbs with 8 oz gives 150 + 8 / 16 =
                    // 150.5.
                    weightVal = TextUtils.getStringFromDouble(TextUtils.getDoubleValue(DoseCalculatorModel.getInstance().getVitalsData().weightVal) + (TextUtils.getDoubleValue(DoseCalculatorModel.getInstance().getVitalsData().weightSubVal) / 16));
                }

                editText.setText(TextUtils.getValidText(weightVal));
            }

            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {

                    aQuery.id(R.id.btnThree).enabled(false);
                }
            });
        }
    }

    public static void addWeightSubValEtWatcher(FragmentActivity act, View view, EditText editText) {
        AQuery aQuery = new AQuery(act, view);

        if (editText != null) {
            if (DoseCalculatorModel.getInstance().getVitalsData() != null) {
                // Prefilled only when vitals exist, but afterTextChanged writes through
                // getVitalsData() with no such check.
                editText.setText(TextUtils.getValidText(DoseCalculatorModel.getInstance().getVitalsData().weightSubVal));
            }

            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {

                    DoseCalculatorModel.getInstance().getVitalsData().weightSubVal = editable.toString();
                    aQuery.id(R.id.btnThree).enabled(false);
                }
            });
        }
    }

    /**
     * Prefills and syncs heightVal on the vitals object. Unlike most watchers here, it does not
     * disable btnThree.
     */
    public static void addHeightEtWatcher(FragmentActivity act, View view, EditText editText, String hint, boolean isRequired) {
        AQuery aQuery = new AQuery(act, view);

        if (editText != null) {

            if (DoseCalculatorModel.getInstance().getVitalsData() != null) {
                editText.setText(TextUtils.getValidText(DoseCalculatorModel.getInstance().getVitalsData().heightVal));
            }


            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {

                    DoseCalculatorModel.getInstance().getVitalsData().heightVal = editable.toString();

                }
            });
        }
    }

    public static void addHeightSubValEtWatcher(FragmentActivity act, View view, EditText editText) {
        AQuery aQuery = new AQuery(act, view);

        if (editText != null) {

            if (DoseCalculatorModel.getInstance().getVitalsData() != null) {
                // Backed by vitals heightSubVal; like the height watcher, it leaves btnThree
                // unchanged.
                editText.setText(TextUtils.getValidText(DoseCalculatorModel.getInstance().getVitalsData().heightSubVal));
            }

            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {

                    DoseCalculatorModel.getInstance().getVitalsData().heightSubVal = editable.toString();

                }
            });
        }
    }

    public static void addBsaEtWatcher(FragmentActivity act, View view, EditText editText) {
        AQuery aQuery = new AQuery(act, view);

        if (editText != null) {

            // The BSA field cannot be typed into; its text is set in code, and the watcher copies
            // it into the model's bsa.
            editText.setEnabled(false);

            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {

                    DoseCalculatorModel.getInstance().bsa = editable.toString();
                    // A new BSA value also disables btnThree until the next successful
                    // calculation.
                    aQuery.id(R.id.btnThree).enabled(false);
                }
            });
        }
    }


    /**
     * Binds the autocomplete to the freqUnitList from MedicationOptionModel's dose calculator
     * options.
     */
    public static void setFrequencySettings(FragmentActivity act, View view, AutoCompleteTextView frequencyAutoTv) {
        AQuery aQuery = new AQuery(act, view);

        AutoCompleteUtil.setWithLocalData(act, frequencyAutoTv, MedicationOptionModel.getInstance().response.data.doseCalculator.freqUnitList, o -> {

            MedicationOptionModel.MedicationOption freqModel = (MedicationOptionModel.MedicationOption) o;
            // A chosen option locks the field, shown in black with the cross icon visible, and is
            // stored as the model's frequency.
            frequencyAutoTv.setEnabled(false);
            frequencyAutoTv.setTextColor(Color.BLACK);
            view.findViewById(R.id.auto_frequency).findViewById(R.id.img_cross).setVisibility(View.VISIBLE);
            DoseCalculatorModel.getInstance().frequency = freqModel;
        });

        // The cross icon inside auto_frequency clears the selection through clearFrequency.
        view.findViewById(R.id.auto_frequency).findViewById(R.id.img_cross).setOnClickListener(v -> clearFrequency(view, frequencyAutoTv));

        // Restores an earlier selection, using its toString() as the display text, and locks the
        // field the same way a fresh selection does.
        if(DoseCalculatorModel.getInstance().frequency != null && TextUtils.isTextValid(DoseCalculatorModel.getInstance().frequency.toString())) {
            frequencyAutoTv.setText(DoseCalculatorModel.getInstance().frequency.toString());
            frequencyAutoTv.setEnabled(false);
            frequencyAutoTv.setTextColor(Color.BLACK);
            view.findViewById(R.id.auto_frequency).findViewById(R.id.img_cross).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Undoes a selection: it re-enables typing, clears the model's frequency and the text, and
     * hides the cross.
     */
    public static void clearFrequency(View view, AutoCompleteTextView frequencyAutoTv) {
        frequencyAutoTv.setEnabled(true);
        MedicationOptionModel.MedicationOption frequency = null;
        DoseCalculatorModel.getInstance().frequency = frequency;
        frequencyAutoTv.setText("");
        view.findViewById(R.id.auto_frequency).findViewById(R.id.img_cross).setVisibility(View.GONE);
    }


    /**
     * The calculation callback and the frequency, dose and mg controls are set up first, then the
     * setup for the given type.
     */
    public static void initUiControls(FragmentActivity act, View view, DoseCalculatorEnum calType) {

        performCalculate(act, view, calType);
        setFrequencySettings(act, view, null);
        addDoseEtWatcher(act, view, null);
        addDrugMgWatcher(act, view, null);

        // With no break statements, each case falls through to those below it. BY_WEIGHT therefore
        // runs all four setups, and BY_BSA runs the BSA, Young and Clark setups.
        switch (calType) {

            case BY_WEIGHT:
                setUiForWeight(act, view);

            case BY_BSA:
                setUiForBsa(act, view);

            case BY_YOUNG_RULE:
                setUiForYoung(act, view);

            case BY_CLARK_RULE:
                setUiForClark(act, view);

        }


    }

    private static void setUiForClark(FragmentActivity act, View view) {

    }

    /**
     * Marks weight and height as required by adding a red star to their labels.
     */
    private static void setUiForBsa(FragmentActivity act, View view) {
        AQuery aQuery = new AQuery(act, view);

        aQuery.id(R.id.tv_weight_label).text(TextUtils.getTextWithRedStar(act.getResources().getString(R.string.weight)));
        aQuery.id(R.id.tv_height_label).text(TextUtils.getTextWithRedStar(act.getResources().getString(R.string.height)));
    }

    private static void setUiForWeight(FragmentActivity act, View view) {

    }

    /**
     * The age field is wired only from here.
     */
    private static void setUiForYoung(FragmentActivity act, View view) {
        addAgeEtWatcher(act, view, null);
    }

    /**
     * isStd picks standard units (pounds and feet/inches) or metric units (kg and cm); the metric
     * path ignores both sub-values.
     */
    public String getBsa(String weightVal, String weightSubVal, String heightVal, String heightSubVal, boolean isStd) {

        return isStd ? getStdBsaVal(weightVal,weightSubVal,heightVal,heightSubVal) : getMetricBsaVal(weightVal,heightVal);

    }

    /**
     * Computes BSA with the Mosteller formula, the square root of kg times cm divided by 3600.
     */
    public String getStdBsaVal(String weightVal, String weightSubVal, String heightVal, String heightSubVal) {
        String bsa = "";
        Double inchesFromFeet = 0.00;
        Double totalInches = 0.00;
        // weightSubVal is joined as decimal digits of the pounds, not divided by 16: "150" and "5"
        // give 150.5 lbs, and 150.5 / 2.2 ≈ 68.41 kg.
        Double weightInLbs = TextUtils.getDoubleValue(weightVal) + TextUtils.getDoubleValue("0." + weightSubVal);
        double weightInKgs = weightInLbs / 2.2;
        Double heightFromFt = TextUtils.getDoubleValue(heightVal);
        // heightVal is read as feet and rounded to whole inches. Adding rounded inches to 5 ft and
        // 6 in gives 60 + 6 = 66 in, which is 167.64 cm.
        inchesFromFeet = (double) Math.round(heightFromFt * 12);
        totalInches = inchesFromFeet + Math.round(TextUtils.getDoubleValue(heightSubVal));
        Double heightInCm = totalInches * 2.54;
        // Continuing the example: 68.41 × 167.64 / 3600 ≈ 3.186, whose square root is about 1.785
        // m².
        Double bsaSqrtVal = weightInKgs * heightInCm / 3600;
        bsa = TextUtils.getStringFromDouble(Math.sqrt(bsaSqrtVal));
        return bsa;
    }

    /**
     * Inputs are taken as kg and cm directly: 70 kg and 170 cm give sqrt(70 × 170 / 3600) =
     * sqrt(3.306) ≈ 1.818 m².
     */
    public String getMetricBsaVal(String weightVal, String heightVal) {
        String bsa = "";
        Double weightInKgs = 0.00;
        Double heightinCms = 0.00;
        weightInKgs = TextUtils.getDoubleValue(weightVal);
        heightinCms = TextUtils.getDoubleValue(heightVal);
        Double bsaSqrtVal = weightInKgs * heightinCms / 3600;
        bsa = TextUtils.getStringFromDouble(Math.sqrt(bsaSqrtVal));
        return bsa;
    }

    /**
     * Joins pounds and sub-value the same way as getStdBsaVal, but divides by 2.205: 150.5 lbs
     * gives about 68.25 kg.
     */
    public String getWeightKg(String weightVal, String weightSubVal) {
        String weightInKgs = "";
        Double weightInLbs = TextUtils.getDoubleValue(weightVal) + TextUtils.getDoubleValue("0." + weightSubVal);
        Double weightInKgsVal = weightInLbs / 2.205;
        weightInKgs = TextUtils.getStringFromDouble(weightInKgsVal);
        return weightInKgs;
    }

    public String getHeightCm(String heightVal, String heightSubVal) {
        String heightInCms = "";
        Double inchesFromFeet = 0.00;
        Double totalInches = 0.00;
        Double heightFromFt = TextUtils.getDoubleValue(heightVal);
        // Same feet-to-inches rounding as getStdBsaVal: 5.5 ft gives 66 in, plus the rounded
        // sub-value, times 2.54.
        inchesFromFeet = (double) Math.round(heightFromFt * 12);
        totalInches = inchesFromFeet + Math.round(TextUtils.getDoubleValue(heightSubVal));
        Double heightInCmVal = totalInches * 2.54;
        heightInCms = TextUtils.getStringFromDouble(heightInCmVal);
        return heightInCms;
    }

    /**
     * Converts kg to lbs with one decimal place: 80 kg × 2.205 = 176.4, shown as "176.4".
     */
    public String getWeightLbs(String weightVal) {
        String weightInLbs = "";
        Double weightInKgsVal = TextUtils.getDoubleValue(weightVal);
        Double weightInLbsVal = weightInKgsVal * 2.205;
        // String.format uses the default locale, so the decimal separator can be a comma on some
        // devices.
        weightInLbs = String.format("%.1f", weightInLbsVal);

        return weightInLbs;
    }

    /**
     * Returns decimal feet, not feet and inches: 170 cm / 30.48 ≈ 5.577, shown as "5.6".
     */
    public String getHeightFt(String heightVal) {
        String heightInCm = "";
        Double heightInCmVal = 0.00;
        Double heightInFeetValVal = 0.00;
        heightInCmVal = TextUtils.getDoubleValue(heightVal);
        heightInFeetValVal = heightInCmVal / 30.48;
        heightInCm = String.format("%.1f", heightInFeetValVal);
        return heightInCm;
    }

}
