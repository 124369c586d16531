/*
 * A serializable income entry for the patient or a family member. Its fields are public and are
 * read directly by the adapter and the income model. Dates are stored as strings; the getters
 * convert them to display format on each call, and the setters store the given strings unchanged.
 */
package fragments.PatientEnrollment.fragments.familyIncome.models;

import java.io.Serializable;

import models.BaseModel;

import util.utilities.DateTimeUtil;

public class IncomeData extends BaseModel implements Serializable {
    public String employer;
    public String id;
    public String income;
    public String period;
    public String pid;
    public String memberCount;
    public String effectiveFromDate;
    public String effectiveToDate;
    public String fullName;
    public String tempId;



    /**
     * The stored value is not changed; each call formats it again through
     * DateTimeUtil.getDisplayDateF.
     */
    public String getEffectiveFrom(){
        return DateTimeUtil.getDisplayDateF(effectiveFromDate);
    }

    public String getEffectiveTo(){
        return DateTimeUtil.getDisplayDateF(effectiveToDate);
    }
    public void setEffectiveFrom(String obj){
        effectiveFromDate=obj;
    }

    public void setEffectiveTo(String obj){
        effectiveToDate=obj;
    }
}
