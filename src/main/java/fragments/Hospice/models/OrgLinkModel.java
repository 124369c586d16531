/*
 * Eagerly created singleton that holds the values of an organization-link form (discharge choices,
 * chosen organization, names, dates, comments) for code that shares it. onClear resets the
 * selections to null and the strings to empty, and leaves mServicesList as it is.
 */
package fragments.Hospice.models;

import fragments.CCM.PlanWizard.models.MetaIdTitle;

import java.util.ArrayList;

public class OrgLinkModel {
    private static OrgLinkModel instance = new OrgLinkModel();
    public MetaIdTitle mDischargeFrom,mDischargeTo;
    public Organization mSelectedOrg;
    public String disFromName="", disToName="", startDate="", endDate="", comments ="";
    public ArrayList<MetaIdTitle> mServicesList;

    public static OrgLinkModel getInstance() {
        return instance;
    }


    private OrgLinkModel() {
    }

    public void onClear() {
        mDischargeFrom = null;
        mDischargeTo = null;
        mSelectedOrg = null;
        disFromName="";
        disToName="";
        startDate="";
        endDate="";
        comments="";
    }
}
