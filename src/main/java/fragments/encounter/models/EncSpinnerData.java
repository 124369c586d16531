/*
 * Wraps one spinner entry as an Object plus an int type code that decides how the entry is cast.
 * getTitle turns that code into the matching class's toString, and setEncDataType writes the entry
 * into the matching CaseEncDataModel field.
 */
package fragments.encounter.models;

import java.io.Serializable;

public class EncSpinnerData implements Serializable {
    public int type;
    public Object item;

    private static final long serialVersionUID = 1L;

    @Override
    public String toString() {
        return getTitle(item, type);
    }

    /**
     * Codes map as follows: 1 PatientsCase, 2 VisitReason, 3 EncTemplate, 4 EncType, 5
     * EncLocation, 6 EncounterData, 7 BillingType. Any other code gives "". item must be of the
     * mapped class, or the cast throws ClassCastException.
     */
    public static String getTitle(Object item,int type) {
        return (type==1) ? ((PatientsCase)item).toString() :
                (type==2) ? ((VisitReason)item).toString()
                : (type==3) ? ((EncTemplate)item).toString()
                : (type==4) ? ((EncType)item).toString()
                : (type==5) ? ((EncLocation)item).toString()
                : (type==7) ? ((BillingType)item).toString()
                : (type==6) ? ((EncounterData)item).toString() : "";
    }

    /**
     * Only codes 1, 2, 4, 5 and 7 are stored; codes 3 and 6 leave the model unchanged. For
     * example, type 5 sets CaseEncDataModel.encLocation to the item.
     */
    public static void setEncDataType(EncSpinnerData data) {
        Object item=data.item;
        int type=data.type;
        if(type==1){
            CaseEncDataModel.getInstance().caseType = (PatientsCase)item;
        }
        else if(type==2){
            CaseEncDataModel.getInstance().visitReason = (VisitReason)item;
        }
            else if(type==4){
                CaseEncDataModel.getInstance().encType = (EncType)item;
            }else if(type==5){
                CaseEncDataModel.getInstance().encLocation = (EncLocation)item;
            }else if(type==7){
                CaseEncDataModel.getInstance().billingType = (BillingType)item;
            }
    }
}
