/*
 * Supports the vitals screens in two ways: a shared instance loads settings, validation rules, the
 * vitals list and growth percentiles from the server, and static helpers validate, format and lay
 * out vitals for display. Each loader stores the caller's listener in a field and hands the
 * service a CallBack built from this instance and a callback method's name. That callback puts the
 * parsed model into its singleton and then notifies the stored listener. Only one listener is kept
 * per request kind, so a second request made before the first reply arrives replaces the earlier
 * listener. Rows are drawn by setVitalsLayoutFromModel, which calls addHeaderInLayout and
 * addGenericValueRow, which calls addDataRow; addDataRow formats its text with
 * getDoubleValueDecimal, getTextWithColor and getColorForValue.
 */
package fragments.Vitals.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;

import fragments.CCM.PlanWizard.models.MetaKeyTitle;
import fragments.Vitals.adapter.VitalsRowViewHolder;
import fragments.Vitals.enums.VitalsTypeEnum;
import fragments.Vitals.enums.VitalsValidationTypes;
import fragments.Vitals.models.AddVitalsDataModel;
import fragments.Vitals.models.BloodPressureVitalModel;
import fragments.Vitals.models.BmiPercentModel;
import fragments.Vitals.models.GrowthChartFiltersModel;
import fragments.Vitals.models.GrowthChartSettingsModel;
import fragments.Vitals.models.HeadCircumPercentModel;
import fragments.Vitals.models.ItemVitalModel;
import fragments.Vitals.models.VitalValidationItemModel;
import fragments.Vitals.models.VitalsListItemModel;
import fragments.Vitals.models.VitalsListModel;
import fragments.Vitals.models.VitalsListObservationValues;
import fragments.Vitals.models.VitalsMetaModel;
import fragments.Vitals.models.VitalsRuleModel;
import fragments.Vitals.models.VitalsValidationModel;
import fragments.Vitals.models.WeightFLengthPercentModel;
import fragments.Vitals.services.VitalsService;
import fragments.encounter.providerNote.models.NoteVitalsModel;

import interfaces.OnDoneListener;

import java.text.DecimalFormat;
import java.util.ArrayList;

import listener.LoadApiListener;

import talleVia.interfaces.OnLoadDataListener;

import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.volley.ServiceUtil;

/**
 * Mixes static, stateless helpers with instance methods whose callbacks rely on the listener
 * fields below, so the instance methods should be reached through getInstance.
 */
public class VitalsUtil {

    public static final String LB = "lb";
    /**
     * The limits are kept as strings, which is the form taken by the min/max overload of
     * validateValueWithRule.
     */
    public static final String WEIGHT_LBS_MAX = "999";
    public static final String WEIGHT_LBS_MIN = "1";
    public static final String WEIGHT_OZ_MAX = "15.9";
    public static final String WEIGHT_OZ_MIN = "1";
    public static final String HEIGHT_FT_IN_MAX = "11.9";
    public static final String HEIGHT_FT_IN_MIN = "1";
    public static final String PERCENT_MAX = "100";
    public static final String PERCENT_MIN = "1";
    /**
     * Lower-case vital keys. OXY_SAT is compared with an item's value text in addDataRow to decide
     * which header that row shows.
     */
    public static final String RESPIRATION = "respiration";
    public static final String BODY_TEMP = "body_temperature";
    public static final String PULSE = "pulse";
    public static final String HEIGHT = "height";
    public static final String WEIGHT = "weight";
    public static final String BLOOD_PRESSURE = "blood_pressure";
    public static final String BLOOD_SUGAR = "blood_suagr";
    public static final String OXY_SAT = "oxygen_saturation";
    public static final String OXY_CONC = "oxygen_concentration";
    public static final String OXY_PF = "oxygen_peak_flow";
    public static final String WAIST = "waist";
    /**
     * Growth-chart type keys. canShowOption compares them with MetaKeyTitle keys
     * case-insensitively, and LENGTH is private because canShowOption is its only user.
     */
    public static final String BMI = "BMI";
    public static final String STATURE = "Stature";
    public static final String HEAD_CIRCUMFERENCE = "Head circumference";
    public static final String WEIGHT_FOR_STATURE = "Weight/Stature";
    private static final String LENGTH = "Length";
    public static final String WEIGHT_FOR_LENGTH = "Weight/Length";
    /**
     * A comma-separated list that getAgeFilterForGrowthChart searches with String.contains. A
     * segment key is therefore hidden when it appears anywhere in this text, including as part of
     * a longer entry; "0-3", for example, is found inside "0-36".
     */
    private static final String HIDDEND_SEGS = "0-6,0-36,6-24";
    /**
     * Age segment keys, compared with the keys of the segments held by GrowthChartSettingsModel in
     * getAgeFilterForGrowthChart and canShowOption.
     */
    public static final String BIRTH_TO_5 = "0-60";
    public static final String BIRTH_TO_2 = "0-24";
    public static final String TWO_TO_5 = "24-60";
    public static final String TWO_TO_20 = "24-240";
    public static String mVitalMetaUrl = "";
    public static String mVitalRuleUrl = "";
    /**
     * ALL_VITAL_TYPE is the type filter that loadVitalData writes into the list URL. The next
     * three keys are the strings that getVitalTypeKey returns and that getVitalTypeFromKey reads
     * back.
     */
    public static final String ALL_VITAL_TYPE = "all";
    public static final String VITAL_TYPE = "vital";
    public static final String PROVIDER_NOTE_TYPE = "provider_note";
    public static final String OFFICE_TEST_TYPE = "office_test";
    public static final String VENT = "Vent";
    public static final String NASAL_CANULA = "Nasal Cannula";
    public static final String TRACH_MASK = "Trach Mask";
    public static final String OXY_MASK = "Oxygen Mask";

    public static final String PRE_PREGNANCY_WEIGHT = "prepregnancy_weight";
    public static final String ESTIMATED_WEIGHT_GAIN = "estimated_weight_gain";
    public static final String RECOMMENDED_WEIGHT_GAIN = "recommended_weight_gain";

    /**
     * Values of an item's color field, mapped to color resources by getColorForValue. They are
     * matched without regard to case, and any other value falls back to the summary text color.
     */
    private static final String COLOR_LOW_KEY = "low";
    private static final String COLOR_HIGH_KEY = "high";
    private static final String COLOR_NORMAL_KEY = "normal";
    public static final String VITAL_TYPE_KEY = "vital_type_key";

    /**
     * Growth-chart organization keys. canShowOption compares them with
     * GrowthChartFiltersModel.org, and getAgeFilterForGrowthChart receives one of them as its key.
     */
    public static final String KEY_WHO = "who";
    public static final String KEY_CDC = "cdc";
    public static final String KEY_ALL = "all";

    /**
     * Markers for the screen a flow started from. isFromChart and the isDirection helpers test
     * them without regard to case.
     */
    public static final String DIRECTION_CHART = "FROM_GROWTH_CHART";
    public static final String DIRECTION_CS_MESSAGE = "direction_cs_message";
    public static final String DIRECTION_ENC_DASHBOARD = "direction_enc_dashboard";
    public static final String DIRECTION_PROVIDER_NOTE_ADD = "direction_provider_note_add";

    public static final String VITAL_ITEM_PROVIDER_NOTE = "provider_note";

    public static final String DELETE_FLAG = "1";

    /**
     * Created lazily by getInstance. The listener fields below live on this one object, so a
     * callback is always paired with the most recent request of its kind.
     */
    private static VitalsUtil _instance;
    /**
     * Receives onLoadSuccess from getVitalsCallBack; it is cleared only after a successful
     * response.
     */
    private OnLoadDataListener mOnLoadDataListener;
    /**
     * Listeners for the three percentile requests: head circumference, BMI, and weight for length.
     * Their callbacks call them without clearing them, so they stay set until removeListener runs
     * or a new request replaces them.
     */
    private OnDoneListener mOnDoneListener;
    private OnDoneListener mOnBmiPercListener;
    private OnDoneListener mOnWeiHeiPercListener;
    /**
     * Listeners for the settings and rules loads. Each is cleared right after it is notified,
     * either from the cache path or from its callback.
     */
    private LoadApiListener mOnLoadSettingListener;
    private LoadApiListener mOnLoadRuleData;

    public boolean updateList;

    /**
     * The assignment inside the return both stores the new object in _instance and returns it, so
     * later calls get the same instance.
     */
    public static VitalsUtil getInstance() {

        if (_instance == null)
            return _instance = new VitalsUtil();
        return _instance;
    }

    /**
     * Inverse of getVitalTypeFromKey for the three known enum values. A null or any other value
     * gives "", and getVitalTypeFromKey maps "" to VITAL_LISTING, so that round trip is not exact.
     */
    public static String getVitalTypeKey(VitalsTypeEnum type) {
        if (isTypeVitals(type))
            return "vital";
        else if (isTypeOfficeTests(type))
            return "office_test";
        else if (isTypeProviderNote(type))
            return "provider_note";
        return "";
    }

    /**
     * finds out the valid values in the bp model
     *
     * @param bloodPressure
     */
    public static ArrayList<BloodPressureVitalModel> filterBpData(ArrayList<BloodPressureVitalModel> bloodPressure) {
        // Always returns a new list, never null. Null entries and entries whose isBpDeleted is
        // true are dropped, and the input list is not modified.
        final ArrayList<BloodPressureVitalModel> list = new ArrayList<>();
        if (ListUtil.isValidList(bloodPressure)) {
            for (BloodPressureVitalModel model : bloodPressure) {
                if (model != null && !model.isBpDeleted())
                    list.add(model);
            }
        }
        return list;
    }

    /**
     * Works like filterBpData for generic items: null entries and entries marked deleted are left
     * out of the new list.
     */
    public static ArrayList<ItemVitalModel> filterItemVitalData(ArrayList<ItemVitalModel> list) {
        final ArrayList<ItemVitalModel> result = new ArrayList<>();
        if (ListUtil.isValidList(list)) {
            for (ItemVitalModel model : list) {
                if (model != null && !model.isDeleted()) {
                    result.add(model);
                }
            }
        }
        return result;
    }

    /**
     * Returns the resource color as a "#rrggbb" string so it can go into an HTML font tag. The
     * mask drops the alpha byte, so 0xFFE53935 becomes "#e53935".
     */
    public static String getColorForValue(FragmentActivity activity, String colorKey) {
        // Stays in use when the key is invalid or is not one of low, high or normal.
        int resId = R.color.summary_text_color;

        if (TextUtils.isValidValues(colorKey)) {
            if (colorKey.equalsIgnoreCase(COLOR_LOW_KEY)) {
                resId = R.color.vital_val_low;
            } else if (colorKey.equalsIgnoreCase(COLOR_HIGH_KEY)) {
                resId = R.color.vital_val_high;
            } else if (colorKey.equalsIgnoreCase(COLOR_NORMAL_KEY)) {
                resId = R.color.summary_text_color;
            }
        }

        return "#" + Integer.toHexString(ContextCompat.getColor(activity, resId) & 0x00ffffff);
    }

    /**
     * Appends one horizontal row to llRightContents: a weighted TextView with "Header: value" in
     * HTML on the left and a wrap-width TextView with the reading's time on the right. Nothing is
     * added when the item, the layout or the activity is null. getTitle() and getValueText() are
     * called with equalsIgnoreCase, so they must not be null.
     */
    public static void addDataRow(FragmentActivity activity, LinearLayout llRightContents, boolean shouldShowHeader,
                                  boolean shouldShowSubField, final ItemVitalModel itemModel) {
        if (itemModel == null || llRightContents == null || activity == null)
            return;

        // The result is used as padding on all four sides of the row.
        int paddingPx = Util.pxToDp(activity, 15);

        String header = "";
        if (shouldShowHeader)
            header = itemModel.getTitle();

        // Two decimals by default. BMI rows use one and BSA rows use three, found by comparing the
        // item's title with the localized title strings.
        int decimalCount = 2;

        if (itemModel.getTitle().equalsIgnoreCase(activity.getString(R.string.bmi_title))) {
            decimalCount = 1;
        } else if (itemModel.getTitle().equalsIgnoreCase(activity.getString(R.string.bsa_title))) {
            decimalCount = 3;
        }

        // Oxygen saturation rows take their header from the sub value, replacing the title even
        // when shouldShowHeader is false.
        if (itemModel.getValueText().equalsIgnoreCase(OXY_SAT)) {
            header = itemModel.getSubValue();
        }

        boolean isBp = isVitalItemBp(activity, itemModel);
        boolean isItemVitalModelBSugar = isVitalItemBSugar(activity, itemModel);

        // Blood pressure keeps its raw "sys/dia" text, because parsing it as a number would lose
        // the slash. Blood sugar shows its sub value, sub unit and reading tag: sub value
        // "110.456", sub unit "mg/dL" and a value containing "f" give "110.46 mg/dL (F)". The
        // item's unit is then appended. Any other item formats its value, and non-positive values
        // show "0".
        String value = isBp ? itemModel.getValue() : isItemVitalModelBSugar ?
                getDoubleValueDecimal(itemModel.subValue, decimalCount) + " "
                        + itemModel.subUnit + getSugarValFormated(itemModel.value) : getDoubleValueDecimal(itemModel.getValue(), decimalCount);
        value += " " + itemModel.getUnit();
        String formatterVal = value;
        // With sub fields on, the sub value with its sub unit and then subValue1 and subValue2 are
        // appended, each at two decimals, and the whole string takes the item's single color.
        // Blood pressure never takes this path.
        if (shouldShowSubField && !isBp) {
            if (TextUtils.isValidValues(itemModel.getSubValue())) {
                formatterVal += " " + getDoubleValueDecimal(itemModel.getSubValue(), 2) +
                        " " + itemModel.getSubUnit();
            }

            if (TextUtils.isValidValues(itemModel.getSubValue1())) {
                formatterVal += " " + getDoubleValueDecimal(itemModel.getSubValue1(), 2);
            }

            if (TextUtils.isValidValues(itemModel.getSubValue2())) {
                formatterVal += " " + getDoubleValueDecimal(itemModel.getSubValue2(), 2);
            }

            formatterVal = getTextWithColor(formatterVal, getColorForValue(activity, itemModel.getColor()));
        } else {

            // Blood pressure colors each half separately: value "140/80" with color "high/normal"
            // shows 140 in the high color and 80 in the normal color, joined by " / " and followed
            // by the unit. If either string has fewer than two parts, the plain text built above
            // is kept without a color tag.
            if (isBp) {
                try {
                    String[] values = itemModel.getValue().split("/");
                    String[] colors = itemModel.getColor().split("/");

                    if (values.length > 1 && colors.length > 1)
                        formatterVal = getTextWithColor(values[0], getColorForValue(activity, colors[0]))
                                + " / " + getTextWithColor(values[1], getColorForValue(activity, colors[1])) + " " + itemModel.getUnit();
                } catch (Exception e) {
                    Logger.logException(e);
                    formatterVal = getTextWithColor(formatterVal, getColorForValue(activity, itemModel.getColor()));
                }
            } else {
                formatterVal = getTextWithColor(formatterVal, getColorForValue(activity, itemModel.getColor()));
            }
        }

        LinearLayout.LayoutParams valueLayoutParams;
        LinearLayout llRow = new LinearLayout(activity);
        LinearLayout.LayoutParams row = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        llRow.setOrientation(LinearLayout.HORIZONTAL);
        llRow.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        llRow.setLayoutParams(row);

        TextView tvFieldKey = new TextView(activity);
        // Weight 1 with width 0 lets the label take all the width left over after the time view,
        // which wraps its content. setMargins takes raw pixels.
        valueLayoutParams =
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        valueLayoutParams.setMargins(10, 10, 10, 10);
        tvFieldKey.setTextColor(activity.getResources().getColor(R.color.summary_text_color));
        tvFieldKey.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvFieldKey.setLayoutParams(valueLayoutParams);
        String valueString = "";


        // Each word of the header is capitalized, and then BMI and BSA headers are replaced with
        // their exact resource strings so those spellings are not altered by the capitalization.
        if (TextUtils.isValidValues(header)) {
            header = TextUtils.capitalizeFirstLetterOfEachWord(header);

            if (header.equalsIgnoreCase(activity.getString(R.string.bmi_title))) {
                header = activity.getString(R.string.bmi_title);
            } else if (header.equalsIgnoreCase(activity.getString(R.string.bsa_title))) {
                header = activity.getString(R.string.bsa_title);
            }
            valueString += header + ":";
        }


        // With no header the label part is empty, so the row shows only the colored value after a
        // black space.
        tvFieldKey.setText(getDifferentFontText(valueString, formatterVal));
        llRow.addView(tvFieldKey);

        TextView tvFieldVal = new TextView(activity);
        valueLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        valueLayoutParams.setMargins(10, 10, 10, 10);
        tvFieldVal.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvFieldVal.setLayoutParams(valueLayoutParams);
        tvFieldVal.setText(DateTimeUtil.convertTimeFormat(itemModel.getTime(), true));
        tvFieldVal.setGravity(Gravity.RIGHT);
        tvFieldVal.setTextColor(activity.getResources().getColor(R.color.summary_text_color));
        llRow.addView(tvFieldVal);

        llRightContents.addView(llRow);

    }

    public static String getSugarValFormated(String value) {
        String val = "";

        if (!TextUtils.isTextValid(value))
            return val;

        val = " (" + (value.contains("f") ? "F" : "PP") + ")";

        return val;
    }

    private static boolean isVitalItemBp(FragmentActivity activity, ItemVitalModel itemModel) {
        return (itemModel != null && itemModel.getValueText().equalsIgnoreCase(activity.getString(R.string.vital_key_bp)));
    }

    private static boolean isVitalItemBSugar(FragmentActivity activity, ItemVitalModel itemModel) {
        return (itemModel != null && itemModel.getValueText().equalsIgnoreCase(activity.getString(R.string.vital_key_blood_sugar)));
    }

    /**
     * Served from cache when VitalsMetaModel already holds valid data and isProgress is false: the
     * listener gets true at once and is cleared. Otherwise a fresh request is made, so passing
     * isProgress true also forces a reload.
     */
    public void loadVitalsSettings(FragmentActivity activity,
                                   String pid,
                                   boolean isProgress,
                                   LoadApiListener listener) {
        // The listener is stored before the cache check so that settingsCallBack can find it once
        // the network path completes.
        mOnLoadSettingListener = listener;
        if (VitalsMetaModel.getInstance().isValidData() && !isProgress) {
            if (mOnLoadSettingListener != null) {
                mOnLoadSettingListener.onLoadData(true);
                mOnLoadSettingListener = null;
            }
            return;
        }

        VitalsService service = new VitalsService(activity);
        // The method name string must stay equal to settingsCallBack, because that name alone
        // links the response to the method.
        service.getVitalsMeta(listener, pid, new CallBack(VitalsUtil.this,
                "settingsCallBack"), false);
    }

    /**
     * Stores the parsed model in the VitalsMetaModel singleton and then reports whether the
     * response code is valid. Appending "" turns the code into text for ServiceUtil.isValidCode.
     * The listener is cleared so a later call cannot fire it again.
     */
    public void settingsCallBack(Object caller, Object model) {
        VitalsMetaModel.getInstance().setList((VitalsMetaModel) model);

        boolean isValidRequest = ServiceUtil.isValidCode(VitalsMetaModel.getInstance().response.code + "");
        if (mOnLoadSettingListener != null) {
            mOnLoadSettingListener.onLoadData(isValidRequest);
            mOnLoadSettingListener = null;
        }
    }

    /**
     * Adds a full-width bold section title on the highlight background. Rows are appended at the
     * end of the parent, so the order of calls decides the order of sections.
     */
    public static void addHeaderInLayout(FragmentActivity activity, LinearLayout mParentView, String name) {
        int paddingPx = Util.pxToDp(activity, 15);
        LinearLayout llRow = new LinearLayout(activity);
        LinearLayout.LayoutParams row = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        llRow.setOrientation(LinearLayout.HORIZONTAL);
        llRow.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        llRow.setLayoutParams(row);
        llRow.setBackgroundColor(activity.getResources().getColor(R.color.row_highlight));


        TextView tvFieldKey = new TextView(activity);
        LinearLayout.LayoutParams valueLayoutParams =
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        valueLayoutParams.setMargins(10, 10, 10, 10);
        tvFieldKey.setTextColor(activity.getResources().getColor(R.color.summary_text_color));
        tvFieldKey.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tvFieldKey.setLayoutParams(valueLayoutParams);
        tvFieldKey.setTypeface(tvFieldKey.getTypeface(), Typeface.BOLD);
        tvFieldKey.setText(name);
        llRow.addView(tvFieldKey);
        mParentView.addView(llRow);
    }


    /**
     * Adds "title: value", styled by TextUtils.getDifferentColorTextColon, only when newVal is
     * valid. Otherwise metricVal is returned unchanged.
     */
    public static String appendNewLineWithTitle(String metricVal, String title, String newVal) {

        if (TextUtils.isValidValues(newVal)) {
            metricVal = appendNewLine(metricVal, TextUtils.getDifferentColorTextColon(title, newVal));
        }

        return metricVal;
    }

    /**
     * Joins the two parts with an HTML "<br>" only when both hold text: "Pulse: 72" and "Resp: 16"
     * give "Pulse: 72<br>Resp: 16". An invalid newVal leaves metricVal as it was.
     */
    public static String appendNewLine(String metricVal, String newVal) {
        metricVal = "" + metricVal;
        if (TextUtils.isValidValues(newVal)) {
            if (TextUtils.isValidValues(metricVal)) {
                metricVal += "<br>";
            }
            metricVal += newVal;
        }
        return metricVal;
    }


    /**
     * method to check row type
     */
    public static boolean isTypeVitals(VitalsTypeEnum vitalsTypeEnum) {
        // Each of these three checks returns false for null.
        return vitalsTypeEnum != null && vitalsTypeEnum == VitalsTypeEnum.VITAL_LISTING;
    }

    public static boolean isTypeOfficeTests(VitalsTypeEnum vitalsTypeEnum) {
        return vitalsTypeEnum != null && vitalsTypeEnum == VitalsTypeEnum.OFFICE_TESTS;
    }

    public static boolean isTypeProviderNote(VitalsTypeEnum vitalsTypeEnum) {
        return vitalsTypeEnum != null && vitalsTypeEnum == VitalsTypeEnum.PROVIDER_NOTE;
    }


    /**
     * The comparison ignores case; no other check is made on the direction value.
     */
    public static boolean isFromChart(String landedFrom) {
        return TextUtils.areTwoStrEqIgnore(landedFrom, DIRECTION_CHART);
    }

    /**
     * Passes "" as the sub value and sub unit to the full overload.
     */
    public static void addDataOnJson(JSONObject jsonObject, ItemVitalModel model, String jsonKey, String value, String unit, String time) {
        addDataOnJson(jsonObject, model, jsonKey, value, unit, "", "", time);
    }

    /**
     * With a model given, this overwrites its value, unit, sub value, sub unit and time in place,
     * changing the caller's object. The model is stored under jsonKey as a Gson JSON string, not
     * as a nested object. Without a model, a new one is built only when the value or the sub value
     * holds text. Any exception, including a JSONException, is logged and leaves the key out.
     */
    public static void addDataOnJson(JSONObject jsonObject, ItemVitalModel model, String jsonKey, String value, String unit, String subItemValue, String subUnitValue, String time) {
        try {
            if (model != null) {
                model.value = TextUtils.getValidText(value);
                model.unit = TextUtils.getValidText(unit);
                model.subValue = TextUtils.getValidText(subItemValue);
                model.subUnit = TextUtils.getValidText(subUnitValue);
                model.time = TextUtils.getValidText(time);

                jsonObject.put(jsonKey, new Gson().toJson(model));

            } else if (TextUtils.isAnyValidValues(value, subItemValue)) {
                model = new ItemVitalModel("", jsonKey, value,
                        unit, "", subItemValue, subUnitValue);
                jsonObject.put(jsonKey, new Gson().toJson(model));
            }

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Returns true, accepting the value, when it is empty, when the type is null, or when no
     * validation rules are loaded; no range check happens until loadVitalsRulesSettings has filled
     * VitalsRuleModel. Pound, foot, inch and Fahrenheit types use rules transformed by
     * VitalsValidationModel. Types without a case below, such as WEIGHT_OZ, HEIGHT_IN and A1C,
     * leave the rule null, so validateValueWithRule accepts them.
     */
    public static boolean isValueLimitValid(FragmentActivity activity, String value, VitalsValidationTypes vitalsValidationTypes) {
        if (!TextUtils.isValidValues(value) ||
                vitalsValidationTypes == null || !VitalsRuleModel.getInstance().isValidValidationRules())
            return true;


        VitalsValidationModel rules = VitalsRuleModel.getInstance().response.data.validationRules;

        VitalValidationItemModel modelForComparison = null;

        switch (vitalsValidationTypes) {
            case WEIGHT_KG:
                modelForComparison = rules.weight;
                break;
            case WEIGHT_LBS:
                modelForComparison = rules.getTransformedWeightToLbs();
                break;
            case HEIGHT_FT:
                modelForComparison = rules.getTransformedHeightToInches();
                break;
            case HEIGHT_CM:
                modelForComparison = rules.height;
                break;
            case BMI:
                modelForComparison = rules.bmi;
                break;
            case BSA:
                modelForComparison = rules.bsa;
                break;
            case WAIST_CM:
                modelForComparison = rules.waist;
                break;
            case WAIST_IN:
                modelForComparison = rules.getTransformedWaistToInches();
                break;
            case HEAD_CIRCUMFERENCE_CM:
                modelForComparison = rules.headCircumference;
                break;
            case HEAD_CIRCUMFERENCE_PERCENTILE:
                modelForComparison = rules.headCircumferencePercentile;
                break;
            case HEAD_CIRCUMFERENCE_IN:
                modelForComparison = rules.getTransformedHeadCircumToInches();
                break;
            case SYSTOLIC:
                modelForComparison = rules.systolic;
                break;
            case DIASTOLIC:
                modelForComparison = rules.diastolic;
                break;
            case PULSE:
                modelForComparison = rules.pulse;
                break;
            case BODY_TEMP_FH:
                modelForComparison = rules.getBodyTemperatureFH();
                break;
            case BODY_TEMP_C:
                modelForComparison = rules.getBodyTemperatureCelcius();
                break;
            case RESPIRATION:
                modelForComparison = rules.respiration;
                break;
            case OXY_SAT:
                modelForComparison = rules.oxygenSaturation;
                break;
            case I_CONCENTRATION:
                modelForComparison = rules.oxygenConcentration;
                break;
            case PEAK_FLOW_OXY_SAT:
                modelForComparison = rules.peakFlow;
                break;
        }

        // A rejected value shows a toast here as a side effect before false is returned.
        if (!validateValueWithRule(value, modelForComparison)) {
            showFormattedErrorMessage(activity, getFieldTitleFromType(activity, vitalsValidationTypes), modelForComparison);
            return false;
        }

        return true;
    }

    /**
     * Always returns "". It shows a toast only when the activity, the title and at least one
     * invalid bound are present, and a missing bound is shown in the form
     * TextUtils.getFormatTextNA gives it.
     */
    public static String showFormattedErrorMessage(FragmentActivity activity, String title,
                                                   VitalValidationItemModel itemModelForValues) {

        if (activity == null || !TextUtils.isValidValues(title) ||
                itemModelForValues == null || !TextUtils.isAnyValidValues(itemModelForValues.getInvalidLow(), itemModelForValues.getInvalidHigh()))
            return "";

        String low = TextUtils.getFormatTextNA(itemModelForValues.getInvalidLow());
        String high = TextUtils.getFormatTextNA(itemModelForValues.getInvalidHigh());

        String errorMsg = getFormattedErrorMessage(activity, title, low, high, true);

        ToastUtil.getInstance().showToastMsg(activity, errorMsg);

        return "";
    }

    /**
     * isFromRule chooses between the two format strings. Both receive the title, low and high in
     * that order. The result is "" when the activity is null, the title is invalid, or both bounds
     * are invalid.
     */
    public static String getFormattedErrorMessage(FragmentActivity activity,
                                                  String title, String low, String high, boolean isFromRule) {

        int stringResId = R.string.validation_error_msg;

        if (!isFromRule) {
            stringResId = R.string.validation_error_msg_from;
        }

        return (activity != null && TextUtils.isValidValues(title) && TextUtils.isAnyValidValues(high, low)) ?
                String.format(activity.getString(stringResId), title, TextUtils.getFormatTextNA(low),
                        TextUtils.getFormatTextNA(high)) : "";
    }

    /**
     * Gives the field names used in validation error messages. The saturation and
     * inhaled-concentration titles are literals, and both temperature units share one title.
     */
    public static String getFieldTitleFromType(FragmentActivity activity, VitalsValidationTypes vitalsValidationTypes) {
        if (vitalsValidationTypes == null || activity == null) return "";

        switch (vitalsValidationTypes) {
            case WEIGHT_KG:
                return activity.getString(R.string.weight);
            case WEIGHT_LBS:
                return activity.getString(R.string.weight_lbs);
            case HEIGHT_FT:
                return activity.getString(R.string.height_ft);
            case HEIGHT_CM:
                return activity.getString(R.string.height);
            case BMI:
                return activity.getString(R.string.bmi_title);
            case BSA:
                return activity.getString(R.string.bsa_title);
            case WAIST_CM:
                return activity.getString(R.string.waist_title_cm);
            case WAIST_IN:
                return activity.getString(R.string.waist_title_in);
            case HEAD_CIRCUMFERENCE_CM:
                return activity.getString(R.string.head_circumference_title_cm);
            case HEAD_CIRCUMFERENCE_PERCENTILE:
                return activity.getString(R.string.head_circum_percent);
            case HEAD_CIRCUMFERENCE_IN:
                return activity.getString(R.string.head_circumference_title_in);
            case SYSTOLIC:
                return activity.getString(R.string.systolic);
            case DIASTOLIC:
                return activity.getString(R.string.diastolic);
            case PULSE:
                return activity.getString(R.string.pulse_title_error);
            case BODY_TEMP_FH:
                return activity.getString(R.string.body_temp_title_error);
            case BODY_TEMP_C:
                return activity.getString(R.string.body_temp_title_error);
            case RESPIRATION:
                return activity.getString(R.string.respiration_title_error);
            case OXY_SAT:
                return "Saturation";
            case I_CONCENTRATION:
                return "Inhaled Concentration";
            case PEAK_FLOW_OXY_SAT:
                return activity.getString(R.string.peak_flow_oxy_sat);
            case WEIGHT_OZ:
                return activity.getString(R.string.weight_oz);
            case HEIGHT_IN:
                return activity.getString(R.string.height_in);
            case A1C:
                return activity.getString(R.string.a1c_title);

            default:
                return "";
        }
    }

    /**
     * Reads as (low check) || (high check) because && binds tighter than ||. The bounds themselves
     * are rejected: with invalid low 30 and high 300, the values 30 and 300 fail and 31 passes.
     * Each bound counts only when its isValid flag is set. An empty value or a null rule passes.
     */
    public static boolean validateValueWithRule(String value, VitalValidationItemModel itemModel) {
        if (!TextUtils.isValidValues(value) || itemModel == null)
            return true;

        double enteredVal = Util.getDoubleValue(value);

        if (itemModel.isValidInvLow() && (enteredVal <= itemModel.getInvLowDouble()) ||
                itemModel.isValidInvHigh() && (enteredVal >= itemModel.getInvHighDouble())) {
            return false;
        }

        return true;
    }


    /**
     * Here min is inclusive and max is exclusive. With min "1" and max "15.9", the values 1 and
     * 15.8 pass, while 0.5 and 15.9 fail. A bound without text is skipped even though it is
     * parsed, and when neither bound has text the value passes.
     */
    public static boolean validateValueWithRule(String value, String min, String max) {
        if (!TextUtils.isValidValues(value) || !TextUtils.isAnyValidValues(min, max))
            return true;

        double enteredVal = Util.getDoubleValue(value);
        double minVal = Util.getDoubleValue(min);
        double maxVal = Util.getDoubleValue(max);

        if ((TextUtils.isValidValues(min) && (enteredVal < minVal)) ||
                TextUtils.isValidValues(max) && (enteredVal >= maxVal)) {
            return false;
        }

        return true;
    }

    /**
     * Adds a right-aligned, underlined, link-colored text. Tapping it opens an information dialog
     * with the given title and message.
     */
    public static void addCommentsLinkTvRow(FragmentActivity activity, LinearLayout mParentView,
                                            String linkText, String dialogTitle, String dialogMessage) {
        int paddingPx = Util.pxToDp(activity, 15);
        LinearLayout llRow = new LinearLayout(activity);
        final LinearLayout.LayoutParams row = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        llRow.setOrientation(LinearLayout.HORIZONTAL);
        llRow.setGravity(Gravity.RIGHT);
        llRow.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        llRow.setLayoutParams(row);

        TextView tvComment = new TextView(activity);
        LinearLayout.LayoutParams valueLayoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        valueLayoutParams.gravity = Gravity.RIGHT;
        valueLayoutParams.setMargins(10, 10, 10, 10);
        tvComment.setTextColor(activity.getResources().getColor(R.color.blue_link));
        tvComment.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvComment.setLayoutParams(valueLayoutParams);
        tvComment.setText(linkText);
        tvComment.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        // OR-ing in the underline flag keeps the paint flags the TextView already has.
        tvComment.setPaintFlags(tvComment.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvComment.setGravity(Gravity.RIGHT);
        llRow.addView(tvComment);

        tvComment.setOnClickListener(view1 -> DialogUtil.showInformationDialog(activity, dialogTitle, dialogMessage, null));
        mParentView.addView(llRow);
    }

    /**
     * Matching ignores case. A null, empty or unknown key falls back to VITAL_LISTING instead of
     * failing.
     */
    public static VitalsTypeEnum getVitalTypeFromKey(String typeKey) {
        if (TextUtils.isValidValues(typeKey)) {
            if (typeKey.equalsIgnoreCase(VitalsUtil.VITAL_TYPE))
                return VitalsTypeEnum.VITAL_LISTING;
            else if (typeKey.equalsIgnoreCase(VitalsUtil.OFFICE_TEST_TYPE))
                return VitalsTypeEnum.OFFICE_TESTS;
            else if (typeKey.equalsIgnoreCase(VitalsUtil.PROVIDER_NOTE_TYPE))
                return VitalsTypeEnum.PROVIDER_NOTE;
        }
        return VitalsTypeEnum.VITAL_LISTING;
    }

    /**
     * The first text is wrapped in black with a trailing space. The second is appended as is, so
     * it must already be HTML, such as the output of getTextWithColor.
     */
    public static Spanned getDifferentFontText(String firstText, String secondText) {

        return Html.fromHtml("<font color='#000000'>" + (firstText) + " </font>" + (secondText));
    }

    public static boolean isDirectionCsMessage(String direction) {
        return TextUtils.isValidValues(direction) && direction.equalsIgnoreCase(DIRECTION_CS_MESSAGE);
    }

    public static boolean isDirectionEncDashboard(String direction) {
        return TextUtils.isValidValues(direction) && direction.equalsIgnoreCase(DIRECTION_ENC_DASHBOARD);
    }

    /**
     * Wraps the value in a font tag: ("72", "#ff0000") gives "<font color='#ff0000'>72</font>". An
     * invalid color falls back to "#707070", and the value goes through TextUtils.getFormatTextNA
     * first.
     */
    public static String getTextWithColor(String val, String color) {
        if (!TextUtils.isValidValues(color))
            color = "#707070";
        val = TextUtils.getFormatTextNA(val);
        return "<font color='" + (color) + "'>" + (val) + "</font>";
    }

    public static String getDoubleValueDecimal(String value, int decimalCount) {
        // Text that is not valid gives "", not "0". Other text is parsed by Util.getDoubleValue
        // and formatted by the double overload.
        return !TextUtils.isValidValues(value) ? "" : getDoubleValueDecimal(Util.getDoubleValue(value), decimalCount);
    }

    /**
     * Zero and negative values always return "0", whatever decimalCount is. A decimalCount outside
     * 1 to 3 keeps pattern "#", which gives whole numbers.
     */
    public static String getDoubleValueDecimal(double value, int decimalCount) {
        String pattern = "#";

        if (value <= 0)
            return "0";

        if (decimalCount == 1)
            pattern = "#.#";
        else if (decimalCount == 2)
            pattern = "#.##";
        else if (decimalCount == 3)
            pattern = "#.###";


        // The "#" digits drop trailing zeros, so 72.50 at two decimals gives "72.5". DecimalFormat
        // rounds half-even, so 1.25 at one decimal gives "1.2", and it uses the default locale's
        // decimal separator.
        return new DecimalFormat(pattern).format(value);
    }

    public static boolean isVitalTypeProviderNote(String vitalType) {
        return TextUtils.isValidValues(vitalType) && vitalType.equalsIgnoreCase(PROVIDER_NOTE_TYPE);
    }

    /**
     * Mirrors loadVitalsSettings for validation rules. Cached valid rules with isProgress false
     * notify the listener at once; otherwise the rules are fetched, and the result feeds
     * isValueLimitValid.
     */
    public void loadVitalsRulesSettings(FragmentActivity activity,
                                        String pid,
                                        boolean isProgress,
                                        LoadApiListener listener) {
        mOnLoadRuleData = listener;
        if (VitalsRuleModel.getInstance().isValidData() && !isProgress) {
            if (mOnLoadRuleData != null) {
                mOnLoadRuleData.onLoadData(true);
                mOnLoadRuleData = null;
            }
            return;
        }

        VitalsService service = new VitalsService(activity);
        service.getVitalsRulesMeta(listener, pid, new CallBack(VitalsUtil.this,
                "vitalsRulesCallBack"), false);
    }

    /**
     * Stores the rules in the VitalsRuleModel singleton, reports whether the response code is
     * valid, and clears the listener so it fires only once.
     */
    public void vitalsRulesCallBack(Object caller, Object model) {
        VitalsRuleModel.getInstance().setList((VitalsRuleModel) model);

        boolean isValidRequest = ServiceUtil.isValidCode(VitalsRuleModel.getInstance().response.code + "");
        if (mOnLoadRuleData != null) {
            mOnLoadRuleData.onLoadData(isValidRequest);
            mOnLoadRuleData = null;
        }
    }


    /**
     * Binds one vitals entry to a reused row holder. The checkbox shows only for provider notes,
     * and the refusal icon shows only when a refusal exists; tapping the icon opens the refusal
     * dialog with vital names. Sections follow in a fixed order: measurements, then each
     * observation group, then additional tests or comments.
     */
    public static void setVitalsLayoutFromModel(FragmentActivity activity, VitalsListItemModel itemModel,
                                                VitalsRowViewHolder holder, boolean isFromProviderNote) {
        holder.checkBox.setVisibility(isFromProviderNote ? View.VISIBLE : View.GONE);
        holder.ivRefusal.setVisibility(itemModel.refusal != null ? View.VISIBLE : View.GONE);
        holder.ivRefusal.setOnClickListener(v -> showRefusalDialog(activity, itemModel.refusal, true));
        holder.checkBox.setChecked(itemModel.checked);

        if (TextUtils.isValidValues(itemModel.effectiveDatetime)) {
            holder.tvDate.setText(DateTimeUtil.getDisplayDateTimeFAMPM(itemModel.effectiveDatetime));
        }

        holder.itemView.setTag(itemModel);

        holder.tvAddedBy.setText(TextUtils.getFormatText(itemModel.createdByName));

        // The holder may still contain rows from the item it showed before, so its container is
        // emptied before any rows are added.
        holder.llVitalContents.removeAllViews();

        // The measurement header appears when at least one of these ten fields is non-null. Null
        // items are then skipped by addDataRow itself, and only the height and weight rows show
        // their sub fields.
        if (itemModel.getHeight() != null || itemModel.getWeight() != null
                || itemModel.getBmi() != null || itemModel.getBsa() != null
                || itemModel.getWaist() != null || itemModel.getHeadCircumference() != null || itemModel.getBloodType() != null
                || itemModel.getPregnancyWeight() != null || itemModel.getEstimatedWeight() != null
                || itemModel.getRecommendedWeight() != null) {
            addHeaderInLayout(activity, holder.llVitalContents, activity.getString(R.string.measurement_title));

            addGenericValueRow(activity, holder.llVitalContents, itemModel.getHeight(), true, true);
            addGenericValueRow(activity, holder.llVitalContents, itemModel.getWeight(), true, true);
            addGenericValueRow(activity, holder.llVitalContents, itemModel.getBmi(), true, false);
            addGenericValueRow(activity, holder.llVitalContents, itemModel.getBsa(), true, false);
            addGenericValueRow(activity, holder.llVitalContents, itemModel.getWaist(), true, false);

            addGenericValueRow(activity, holder.llVitalContents, itemModel.getPregnancyWeight(), true, true);
            addGenericValueRow(activity, holder.llVitalContents, itemModel.getEstimatedWeight(), true, true);
            addGenericValueRow(activity, holder.llVitalContents, itemModel.getRecommendedWeight(), true, true);

            addGenericValueRow(activity, holder.llVitalContents, itemModel.getHeadCircumference(), true, false);
            addGenericValueRow(activity, holder.llVitalContents, itemModel.getBloodType(), true, false);

        }

        // Each observation group gets a header and rows only when its list has entries. Its rows
        // carry no header of their own, so the section title labels them, and sub fields are off.
        if (itemModel.getObservationValues() != null) {
            if (ListUtil.isValidList(itemModel.getObservationValues().getBloodPressure())) {
                addHeaderInLayout(activity, holder.llVitalContents, activity.getString(R.string.blood_pressure));
                addGenericValueRowList(activity, holder.llVitalContents, itemModel.getObservationValues().getBloodPressure(), false);
            }

            if (ListUtil.isValidList(itemModel.getObservationValues().getBloodSugars())) {
                addHeaderInLayout(activity, holder.llVitalContents, activity.getString(R.string.blood_sugar));
                addGenericValueRowList(activity, holder.llVitalContents, itemModel.getObservationValues().getBloodSugars(), false);
            }

            if (ListUtil.isValidList(itemModel.getObservationValues().getPulse())) {
                addHeaderInLayout(activity, holder.llVitalContents, activity.getString(R.string.pulse_title));
                addGenericValueRowList(activity, holder.llVitalContents, itemModel.getObservationValues().getPulse(), false);
            }

            if (ListUtil.isValidList(itemModel.getObservationValues().getBodyTemperature())) {
                addHeaderInLayout(activity, holder.llVitalContents, activity.getString(R.string.body_temp_title));
                addGenericValueRowList(activity, holder.llVitalContents, itemModel.getObservationValues().getBodyTemperature(), false);
            }

            if (ListUtil.isValidList(itemModel.getObservationValues().getRespiration())) {
                addHeaderInLayout(activity, holder.llVitalContents, activity.getString(R.string.respiration_title));
                addGenericValueRowList(activity, holder.llVitalContents, itemModel.getObservationValues().getRespiration(), false);
            }

            if (ListUtil.isValidList(itemModel.getObservationValues().getOxygenSaturation())) {
                addHeaderInLayout(activity, holder.llVitalContents, activity.getString(R.string.oxygen_saturation_title));
                addGenericValueRowList(activity, holder.llVitalContents, itemModel.getObservationValues().getOxygenSaturation(), false);
            }

            if (ListUtil.isValidList(itemModel.getObservationValues().getOxygenInhaledConcentration())) {
                addHeaderInLayout(activity, holder.llVitalContents, "Inhaled O2 Concentration");
                addGenericValueRowList(activity, holder.llVitalContents, itemModel.getObservationValues().getOxygenInhaledConcentration(), false);
            }

            if (ListUtil.isValidList(itemModel.getObservationValues().getOxygenPeakFlow())) {
                addHeaderInLayout(activity, holder.llVitalContents, "Peak Flow");
                addGenericValueRowList(activity, holder.llVitalContents, itemModel.getObservationValues().getOxygenPeakFlow(), false);
            }
        }

        // The additional-tests header appears whenever the object exists, even if none of its
        // items produce a row.
        if (itemModel.getAdditionalTests() != null) {
            addHeaderInLayout(activity, holder.llVitalContents, activity.getString(R.string.additional_tests_title));
            if (itemModel.getAdditionalTests() != null) {

                if (itemModel.getAdditionalTests().isValidLeftVision()) {
                    // Setting the unit to " / " writes into the model and makes vision read as a
                    // pair: value 20 with sub value 40 prints as "20 / 40".
                    itemModel.getAdditionalTests().leftVision.unit = " / ";
                    addGenericValueRow(activity, holder.llVitalContents, itemModel.getAdditionalTests().leftVision, true, true);
                }

                if (itemModel.getAdditionalTests().isValidRightVision()) {
                    itemModel.getAdditionalTests().rightVision.unit = " / ";
                    addGenericValueRow(activity, holder.llVitalContents, itemModel.getAdditionalTests().rightVision, true, true);
                }
                addGenericValueRow(activity, holder.llVitalContents, itemModel.getAdditionalTests().whisperTest1, true, false);
                addGenericValueRow(activity, holder.llVitalContents, itemModel.getAdditionalTests().whisperTest2, true, false);

                addGenericValueRow(activity, holder.llVitalContents, itemModel.getAdditionalTests().a1c, true, false);
                addGenericValueRow(activity, holder.llVitalContents, itemModel.getAdditionalTests().tug, true, false);

                // TUG notes appear behind a "view note" link instead of inline.
                if (itemModel.getAdditionalTests().tugNotes != null && TextUtils.isValidValues(itemModel.getAdditionalTests().tugNotes.getValue())) {
                    addCommentsLinkTvRow(activity, holder.llVitalContents, activity.getString(R.string.view_note_title), activity.getString(R.string.note_title), itemModel.getAdditionalTests().tugNotes.getValue());
                }
            }
        } else if (TextUtils.isValidValues(itemModel.getPatientInstructions())) {
            addCommentsLinkTvRow(activity, holder.llVitalContents, activity.getString(R.string.view_comment_title), activity.getString(R.string.comment_title), itemModel.getPatientInstructions());
        }

    }

    /**
     * Always shows the header for single items. A null item adds nothing, because addDataRow
     * returns early.
     */
    private static void addGenericValueRow(FragmentActivity activity, LinearLayout parent, ItemVitalModel item, boolean showHeader, boolean shouldShowSubField) {
        VitalsUtil.addDataRow(activity, parent, showHeader, shouldShowSubField, item);
    }

    /**
     * Rows in a list are drawn without headers, so each shows only its value and time under the
     * section title.
     */
    private static void addGenericValueRowList(FragmentActivity activity, LinearLayout parent, ArrayList<ItemVitalModel> itemModelList, boolean shouldShowSubField) {
        if (ListUtil.isValidList(itemModelList)) {
            for (ItemVitalModel model : itemModelList) {
                addGenericValueRow(activity, parent, model, false, shouldShowSubField);
            }
        }
    }


    /**
     * Turns provider-note vitals into a list item so setVitalsLayoutFromModel can draw them. The
     * metric flag comes from the units of the note's weight or height.
     */
    public static VitalsListItemModel transformPNToVitalsModel(FragmentActivity activity, NoteVitalsModel noteVitalsModel) {
        VitalsListItemModel itemModel = new VitalsListItemModel();

        itemModel.entryType = "";
        // Created first because the setters below reach it through getObservationValues().
        itemModel.setObservationValues(new VitalsListObservationValues());

        boolean isMetric_2 = VitalsUtil.getCheckForIsMetric(activity, noteVitalsModel.height, noteVitalsModel.weight);

        itemModel.isMetric = TextUtils.getStringFromBoolean(isMetric_2);

        itemModel.getObservationValues().setBloodPressure(noteVitalsModel.bloodPressure);
        itemModel.getObservationValues().setBodyTemperature(noteVitalsModel.bodyTemperature);
        itemModel.getObservationValues().setOxygenSaturation(noteVitalsModel.oxygenSaturation);
        itemModel.getObservationValues().setBSugar((noteVitalsModel.bloodSugar));
        itemModel.getObservationValues().setPulse(noteVitalsModel.pulse);
        itemModel.getObservationValues().setRespiration(noteVitalsModel.respiration);

        itemModel.weight = noteVitalsModel.weight;

        // convertHeightFromPN changes the note's own height object and returns it, so the note,
        // this item and the AddVitalsDataModel singleton all end up holding the same converted
        // object.
        itemModel.height = AddVitalsDataModel.getInstance().height
                = convertHeightFromPN(noteVitalsModel.height, TextUtils.getStringFromBoolean(isMetric_2));
        itemModel.bmi = noteVitalsModel.bmi;
        itemModel.bsa = noteVitalsModel.bsa;
        itemModel.waist = noteVitalsModel.waist;
        itemModel.headCircumference = noteVitalsModel.headCircumference;
        itemModel.headCircumferencePercentile = noteVitalsModel.headCircumferencePercentile;
        itemModel.patientInstructions = TextUtils.getValidText(noteVitalsModel.comments);
        itemModel.effectiveDatetime = noteVitalsModel.dateTime;
        // The selection checkbox starts from the note's active flag.
        itemModel.checked = noteVitalsModel.isActive;


        return itemModel;
    }

    /**
     * Converts a "MM/dd/yyyy h:mm a" date-time into "HH:mm" and writes it only into items whose
     * time is empty, so 2:05 PM becomes "14:05". Items that already have a time keep it. An
     * invalid value changes nothing.
     */
    public static void updateTimeInEmptyTimeField(ArrayList<ItemVitalModel> list, String value) {
        value = TextUtils.getValidText(value);
        if (!TextUtils.isValidValues(value))
            return;

        String time = DateTimeUtil.getFormattedTime("MM/dd/yyyy h:mm a", "HH:mm", value);

        if (ListUtil.isValidList(list)) {
            for (ItemVitalModel model : list) {
                if (!TextUtils.isValidValues(model.time)) {
                    model.time = time;
                }
            }
        }
    }

    /**
     * Builds HTML lines for Time and Reason, plus Vitals when names are wanted and Comments when
     * present, each ending in "<br>". A non-empty refusal message replaces the whole built text. A
     * null refusal shows nothing.
     */
    public static void showRefusalDialog(FragmentActivity activity, VitalsListItemModel.VitalRefusal refusal, boolean shouldShowName) {
        if (refusal != null) {
            StringBuilder msg = new StringBuilder();

            if (shouldShowName) {
                msg.append("Vitals").append(Constants.COLON);
                // Joins the title field of each refused vital; "Title".toLowerCase() gives the key
                // "title".
                msg.append(" ").append(ListUtil.getListByKey(refusal.vitalNames, "Title".toLowerCase())).append("<br>");
            }

            msg.append("Time").append(Constants.COLON);
            msg.append(" ").append(DateTimeUtil.convertTimeFormat(refusal.time, true)).append("<br>");


            msg.append("Reason").append(Constants.COLON);
            msg.append(" ").append(refusal.reason).append("<br>");

            if (TextUtils.isTextValid(refusal.comments)) {
                msg.append("Comments").append(Constants.COLON);
                msg.append(" ").append(refusal.comments).append("<br>");
            }


            DialogUtil.showInfoHtmlDialog(activity, "Refusals", TextUtils.isTextValid(refusal.message) ?
                    TextUtils.getValidText(refusal.message) : msg.toString(), null);

        }
    }

    /**
     * Weight is checked first: a weight with a value or sub value in kg makes the result true
     * whatever the height unit is. Otherwise a height in cm does the same. Anything else,
     * including both being null, gives false. The unit of the item being checked must be non-null.
     */
    public static boolean getCheckForIsMetric(FragmentActivity activity, ItemVitalModel height, ItemVitalModel weight) {
        boolean isMetric = false;
        if (height == null && weight == null) {
            return isMetric;
        } else if (weight != null && TextUtils.isAnyValidValues(weight.getValue(), weight.getSubValue()) &&
                weight.getUnit().equalsIgnoreCase(activity.getString(R.string.unit_kg))) {
            isMetric = true;
        } else if (height != null && TextUtils.isAnyValidValues(height.getValue(), height.getSubValue()) &&
                height.getUnit().equalsIgnoreCase(activity.getString(R.string.unit_cm))) {
            isMetric = true;
        }

        return isMetric;
    }


    /**
     * Splits each "120/80" value into systolic and diastolic models, and splits ids like "11/12"
     * the same way. A single id is used for both halves, and items whose value does not split into
     * exactly two parts are skipped. Both models receive the item's time and sub values along with
     * the mmHg unit.
     */
    public static ArrayList<BloodPressureVitalModel> getBpParsedDataList(FragmentActivity activity, ArrayList<ItemVitalModel> bpList) {
        ArrayList<BloodPressureVitalModel> list = new ArrayList<>();
        if (ListUtil.isValidList(bpList)) {
            for (ItemVitalModel itemVitalModel : bpList) {
                String[] valArray = TextUtils.isValidValues(itemVitalModel.getValue()) ? itemVitalModel.getValue().split("/") : new String[0];
                String[] bpIdArray = TextUtils.isValidValues(itemVitalModel.getValueId()) ? itemVitalModel.getValueId().split("/") : new String[0];
                String systolicId = "";
                String diastolicId = "";

                if (bpIdArray.length == 2) {
                    systolicId = bpIdArray[0];
                    diastolicId = bpIdArray[1];

                } else if (bpIdArray.length == 1) {
                    systolicId = bpIdArray[0];
                    diastolicId = bpIdArray[0];
                }


                if (valArray.length == 2) {
                    String time = itemVitalModel.time;
                    ItemVitalModel systolicModel = new ItemVitalModel(systolicId, activity.getString(R.string.vital_key_systolic),
                            valArray[0], activity.getString(R.string.unit_mmhg), time,
                            itemVitalModel.getSubValue(), "", itemVitalModel.getSubValue1(),
                            itemVitalModel.getSubValue2(), "");

                    ItemVitalModel diastolicModel = new ItemVitalModel(diastolicId, activity.getString(R.string.vital_key_systolic),
                            valArray[1], activity.getString(R.string.unit_mmhg), time,
                            itemVitalModel.getSubValue(), "", itemVitalModel.getSubValue1(),
                            itemVitalModel.getSubValue2(), "");
                    list.add(new BloodPressureVitalModel(systolicModel, diastolicModel));
                }
            }
        }
        return list;
    }


    /**
     * Converts only heights whose unit is "inch" or "in", ignoring case. In metric, 65 becomes
     * "165.1" and the sub value is cleared. Otherwise 65 becomes value "5" and sub value "5" for
     * feet and inches. Both units are then cleared. The object is changed in place and returned,
     * and any other unit passes through untouched.
     */
    public static ItemVitalModel convertHeightFromPN(ItemVitalModel itemVitalModel, String isMetric) {
        if (itemVitalModel == null)
            return null;

        if (TextUtils.isValidValues(itemVitalModel.getUnit()) && (itemVitalModel.getUnit().equalsIgnoreCase("inch") ||
                itemVitalModel.getUnit().equalsIgnoreCase("in"))) {
            if (TextUtils.getBoolFromStr(isMetric)) {
                itemVitalModel.value = getDoubleValueDecimal(Util.getDoubleValue(itemVitalModel.value) * 2.54, 2);
                itemVitalModel.subValue = "";
            } else {
                DualValueResult result = VitalsUtil.convertInchesToFtInch(itemVitalModel.value);
                itemVitalModel.value = String.valueOf((int) result.first);
                itemVitalModel.subValue = getDoubleValueDecimal(result.second, 2);
            }
            itemVitalModel.unit = "";
            itemVitalModel.subUnit = "";
        }


        return itemVitalModel;
    }

    /**
     * Lays the view out at its current size at the origin and draws it into a new ARGB_8888
     * bitmap. The view must already have a width and height above zero, because
     * Bitmap.createBitmap throws for a zero size.
     */
    public static Bitmap getBitmapFromView(View view) {
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        view.layout(0, 0, view.getWidth(), view.getHeight());
        view.draw(c);
        return b;
    }

    /**
     * For WHO only the first segment keyed BIRTH_TO_2 is returned. For any other key, every
     * segment whose key is not found in HIDDEND_SEGS is returned, in the order the settings hold
     * them.
     */
    public static ArrayList<MetaKeyTitle> getAgeFilterForGrowthChart(String key) {
        ArrayList<MetaKeyTitle> segments = new ArrayList<>();

        if (TextUtils.areTwoStrEqIgnore(key, KEY_WHO)) {
            for (MetaKeyTitle seg : GrowthChartSettingsModel.getInstance().getSegment()) {
                if (TextUtils.areTwoStrEqIgnore(seg.key, BIRTH_TO_2)) {
                    segments.add(seg);
                    break;
                }
            }
        } else {
            for (MetaKeyTitle seg : GrowthChartSettingsModel.getInstance().getSegment()) {
                if (!HIDDEND_SEGS.contains(seg.key)) {
                    segments.add(seg);
                }
            }
        }
        return segments;
    }

    public static ArrayList<MetaKeyTitle> getTypesForGrowthChart() {
        return GrowthChartSettingsModel.getInstance().getGrowthCharts();
    }

    /**
     * With WHO selected, every type except BMI, Weight/Stature and Stature is shown, whatever the
     * segment. With CDC, segment 0-24 shows Length, weight, Head circumference and Weight/Length;
     * 24-60 shows only Weight/Stature; and 24-240 shows Stature, weight and BMI. Any other
     * segment, or an organization that is neither, shows nothing.
     */
    public static boolean canShowOption(MetaKeyTitle item, String segKey) {
        boolean isForWho = TextUtils.areTwoStrEqIgnore(GrowthChartFiltersModel.getInstance().org, KEY_WHO);
        boolean isForCdc = TextUtils.areTwoStrEqIgnore(GrowthChartFiltersModel.getInstance().org, KEY_CDC);

        if (isForWho) {
            return !TextUtils.areTwoStrEqIgnore(item.key, BMI) && !TextUtils.areTwoStrEqIgnore(item.key, WEIGHT_FOR_STATURE)
                    && !TextUtils.areTwoStrEqIgnore(item.key, STATURE);
        } else {
            if (TextUtils.areTwoStrEqIgnore(segKey, BIRTH_TO_2) && isForCdc) {
                return TextUtils.areTwoStrEqIgnore(item.key, LENGTH)
                        || TextUtils.areTwoStrEqIgnore(item.key, "weight")
                        || TextUtils.areTwoStrEqIgnore(item.key, HEAD_CIRCUMFERENCE)
                        || TextUtils.areTwoStrEqIgnore(item.key, WEIGHT_FOR_LENGTH);
            } else if (TextUtils.areTwoStrEqIgnore(segKey, TWO_TO_5) && isForCdc) {
                return TextUtils.areTwoStrEqIgnore(item.key, WEIGHT_FOR_STATURE);
            } else if (TextUtils.areTwoStrEqIgnore(segKey, TWO_TO_20) && isForCdc) {
                return TextUtils.areTwoStrEqIgnore(item.key, STATURE)
                        || TextUtils.areTwoStrEqIgnore(item.key, "weight")
                        || TextUtils.areTwoStrEqIgnore(item.key, "BMI");
            } else {
                return false;
            }
        }
    }

    /**
     * Computes C × 1.8 + 32, so "37" gives about 98.6.
     */
    public static double celciusToFHeight(String celcius) {
        double c = Util.getDoubleValue(celcius);
        return (c * 1.8) + 32;
    }


    /**
     * Computes (F − 32) times the factor below, so "212" gives about 100.0000048.
     */
    public static double fHeightToCelcius(String fhieght) {
        double f = Util.getDoubleValue(fhieght);
        return (f - 32) * 0.5555555820465088;
    }

    /**
     * A positive value splits into whole feet and leftover inches: 70.5 gives 5 and 10.5. Zero or
     * a negative value gives 0 feet, with the value itself as inches.
     */
    private static DualValueResult convertInchesToFtInch(String value) {
        int ft = 0;
        double inch = 0;
        double inches = Util.getDoubleValue(value);

//1ft=12in
        if (inches > 0) {
            ft = (int) (inches / 12);
            inch = inches - ft * 12;
        } else {
            inch = inches;
        }
        return new DualValueResult(ft, inch);
    }

    /**
     * The comparison ignores case and returns false for a value with no text.
     */
    public static boolean isDirectionProviderNoteAdd(String direction) {
        return TextUtils.isValidValues(direction)
                && direction.equalsIgnoreCase(DIRECTION_PROVIDER_NOTE_ADD);

    }

    /**
     * True when any of the value, sub value, subValue1 or subValue2 holds text.
     */
    public static boolean isValidItem(ItemVitalModel item) {
        return item != null && TextUtils.isAnyValidValues(item.value, item.subValue, item.subValue1, item.subValue2);
    }


    /**
     * loads vitals list data only
     *
     * @param activity
     * @param progress
     * @param listener
     */
    public void loadVitalData(FragmentActivity activity, String pid, boolean progress, OnLoadDataListener listener) {
        // With a null activity nothing happens and the listener is not stored. The URL is filled
        // with the token, the pid, three empty filters, ALL_VITAL_TYPE and 1.
        if (activity != null) {
            mOnLoadDataListener = listener;
            String url = String.format(Urls.getVitalsList(), AppData.getUserToken(),
                    pid, "", "", "", ALL_VITAL_TYPE,
                    1);

            VitalsService service = new VitalsService(activity);
            service.getPatientVitals(url, new CallBack(VitalsUtil.this,
                    "getVitalsCallBack"), progress);
        }
    }

    /**
     * Stores the list in the VitalsListModel singleton. The listener is notified and cleared only
     * for a valid code; on any other code it is neither called nor cleared.
     */
    public void getVitalsCallBack(Object caller, Object model) {
        VitalsListModel.getInstance().setList((VitalsListModel) model);
        if (ServiceUtil.isValidCode(VitalsListModel.getInstance().response.code)) {
            if (mOnLoadDataListener != null) {
                mOnLoadDataListener.onLoadSuccess();
                mOnLoadDataListener = null;
            }
        }
    }


    /**
     * Sends a GET with the token, the pid, the date in server form and the circumference. The
     * response is parsed into the HeadCircumPercentModel singleton, which
     * calculateHeadCircumCallBack then stores.
     */
    public void getHeadCirmPercent(FragmentActivity act, String pid, String datetime,
                                   String headCicum, OnDoneListener listener) {
        mOnDoneListener = listener;

        String url = String.format(Urls.getHeadCircumPercUrl(), AppData.getUserToken(),
                pid, DateTimeUtil.getServerDate(datetime), headCicum);

        new BaseService(act).get(url, new CallBack(
        VitalsUtil.this, "calculateHeadCircumCallBack"),
                HeadCircumPercentModel.getInstance(), false);
    }


    /**
     * Calls performDone without checking the response code, so the listener has to read the result
     * from HeadCircumPercentModel itself. The listener stays set afterwards.
     */
    public void calculateHeadCircumCallBack(Object callie, Object model) {
        HeadCircumPercentModel.getInstance().setList((HeadCircumPercentModel) model);

        if (mOnDoneListener != null) {
            mOnDoneListener.performDone();
        }
    }

    /**
     * Clears only the three percentile listeners. The settings, rules and list listeners are left
     * as they are.
     */
    public void removeListener() {
        if (mOnDoneListener != null) {
            mOnDoneListener = null;
        }

        if (mOnBmiPercListener != null) {
            mOnBmiPercListener = null;
        }

        if (mOnWeiHeiPercListener != null) {
            mOnWeiHeiPercListener = null;
        }

    }

    /**
     * Works like getHeadCirmPercent, but for a BMI value, with the result going into
     * BmiPercentModel.
     */
    public void getBmiPercent(FragmentActivity act,
                              String pid,
                              String datetime,
                              String bmiVal,
                              OnDoneListener listener) {
        mOnBmiPercListener = listener;

        String url = String.format(Urls.getBmiPercUrl(), AppData.getUserToken(),
                pid, DateTimeUtil.getServerDate(datetime), bmiVal);

        new BaseService(act).get(url, new CallBack(
        VitalsUtil.this, "calculateBmiCallBack"),
                BmiPercentModel.getInstance(), false);
    }


    /**
     * Stores the BMI percentile and calls performDone whatever the code is, leaving the listener
     * set.
     */
    public void calculateBmiCallBack(Object callie, Object model) {
        BmiPercentModel.getInstance().setList((BmiPercentModel) model);

        if (mOnBmiPercListener != null) {
            mOnBmiPercListener.performDone();
        }
    }

    /**
     * Weight comes before height in the formatted URL, matching the order of the placeholders in
     * Urls.getWeightFLengthPercUrl().
     */
    public void getWeightFLenPercent(FragmentActivity act,
                                     String pid,
                                     String datetime,
                                     String weight,
                                     String height,
                                     OnDoneListener listener) {
        mOnWeiHeiPercListener = listener;

        String url = String.format(Urls.getWeightFLengthPercUrl(), AppData.getUserToken(),
                pid, DateTimeUtil.getServerDate(datetime), weight, height);

        new BaseService(act).get(url, new CallBack(
        VitalsUtil.this, "calculateWeiFLenCallBack"),
                WeightFLengthPercentModel.getInstance(), false);
    }

    /**
     * Stores the weight-for-length result and calls performDone without a code check. The listener
     * is not cleared here.
     */
    public void calculateWeiFLenCallBack(Object callie, Object model) {
        WeightFLengthPercentModel.getInstance().setList((WeightFLengthPercentModel) model);

        if (mOnWeiHeiPercListener != null) {
            mOnWeiHeiPercListener.performDone();
        }
    }
}
