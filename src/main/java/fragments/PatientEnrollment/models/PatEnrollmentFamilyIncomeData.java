/*
 * Describes one income entry of a family member, and keeps a separate static instance that
 * onClearData() resets. Each new object gets a tempId from Utils.getTempId(), which the list
 * models use to match entries to members, group them and delete them. Effective dates are stored
 * as given but read back through DateTimeUtil.getDisplayDateF, and getHtmlStr() and isDataValid()
 * build on these fields for the summary and for filtering.
 */
package fragments.PatientEnrollment.models;

import com.google.gson.annotations.SerializedName;

import fragments.PatientEnrollment.fragments.PatEnrollmentSummaryFragment;
import fragments.Settings.SpecialtyBasedSettings.OBGYNEducation.util.Utils;

import listener.ClearAllModelsListener;

import models.BaseModel;

import util.utilities.DateTimeUtil;
import util.utilities.TextUtils;

public class PatEnrollmentFamilyIncomeData extends BaseModel implements ClearAllModelsListener {

    public String pid;
    @SerializedName("patient_family_id")
    public String pFamilyId;
    public String fullName;
    public String relation;
    public String income;
    public String period;
    public String employer;
    public String tempId;
    @SerializedName("effective_from")
    private String effectiveFrom;
    @SerializedName("effective_to")
    private String effectiveTo;
    public String id;

    public boolean isNewOrUpdated;
    public boolean isVisible;

    private static PatEnrollmentFamilyIncomeData instance;


    {
        tempId = Utils.getTempId();
    }

    /**
     * Returns the display form; the field keeps the value exactly as it was set or parsed.
     */
    public String getEffectiveFrom() {
        return DateTimeUtil.getDisplayDateF(effectiveFrom);
    }

    public String getEffectiveTo() {
        return DateTimeUtil.getDisplayDateF(effectiveTo);
    }

    public void setEffectiveFrom(String effectiveFrom) {
        this.effectiveFrom = effectiveFrom;
    }

    public void setEffectiveTo(String effectiveTo) {
        this.effectiveTo = effectiveTo;
    }

    public static PatEnrollmentFamilyIncomeData getInstance() {
        if (instance == null) {
            instance = new PatEnrollmentFamilyIncomeData();
        }
        return instance;
    }

    public static void setInstance(PatEnrollmentFamilyIncomeData instance1) {
        instance = instance1;
    }

    @Override
    public boolean onClearData() {
        if (instance != null) {
            setInstance(null);
        }
        return true;
    }

    /**
     * Appends Name, Period, Income and Effective From lines, in that order, through
     * PatEnrollmentSummaryFragment.getHtmlLine; income gets a dollar prefix only when
     * TextUtils.isValidValues accepts it, so "1200" shows as "$1200", and an unaccepted value is
     * passed as an empty string.
     */
    public String getHtmlStr() {
        String html = "";
        html = PatEnrollmentSummaryFragment.getHtmlLine(html, "Name", fullName);
        html = PatEnrollmentSummaryFragment.getHtmlLine(html, "Period", period);
        html = PatEnrollmentSummaryFragment.getHtmlLine(html, "Income", TextUtils.isValidValues(income) ? "$" + income : "");
        html = PatEnrollmentSummaryFragment.getHtmlLine(html, "Effective From", DateTimeUtil.getDisplayDateF(effectiveFrom));
        return html;
    }

    /**
     * Income, period and effectiveFrom must all pass TextUtils.isTextValid; employer and
     * effectiveTo are not checked.
     */
    public boolean isDataValid() {
        return TextUtils.isTextValid(income) && TextUtils.isTextValid(period) && TextUtils.isTextValid(effectiveFrom);
    }

    public boolean isSelf() {
        return TextUtils.areTwoStrEqIgnore(relation, "self");
    }

    @Override
    public PatEnrollmentFamilyIncomeData clone() {
        return (PatEnrollmentFamilyIncomeData) super.clone(this);
    }
}
