/*
 * Eagerly created singleton that holds the current organization search filters: a selected type
 * and a keyword. getTypeSearch returns the selected type's id, or an empty string when no type is
 * set. getKeyword passes the stored keyword through TextUtils.getValidText. onClear resets the
 * keyword to empty and the type to null.
 */
package fragments.Hospice.models;

import fragments.CCM.PlanWizard.models.MetaIdTitle;

import util.utilities.TextUtils;

public class OrgSearchModel {
    private static OrgSearchModel instance = new OrgSearchModel();
    private MetaIdTitle mSelectedType;
    private String mKeyword;

    public static OrgSearchModel getInstance() {
        return instance;
    }

    private OrgSearchModel() {
    }

    public void onClear(){
        mKeyword = "";
        mSelectedType = null;
    }
    public void setType(MetaIdTitle type){
        mSelectedType = type;
    }

    public  MetaIdTitle getType(){
        return mSelectedType;
    }

    public  String getTypeSearch(){
        if (mSelectedType!=null){
            return mSelectedType.id;
        }
        return "";
    }

    public void setKeyword(String keyword){
        mKeyword = keyword;
    }
    public  String getKeyword(){
        return TextUtils.getValidText(mKeyword);
    }

}
