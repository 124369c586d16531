/*
 * Holds, as one lazily created shared instance, the medical-history entries being added or edited,
 * together with their History record and form flags. The lookup helpers all go through
 * getInstance(), so they read the current shared instance rather than the receiver. The duplicate
 * checks reject a CPT code already on one entry's procedures and an ICD-10 code already on any
 * entry, comparing case-insensitively.
 */
package fragments.AWV.Histories.MedicalHistory.model;

import fragments.AWV.Histories.FamilyHistory.model.IcdCodeSearchModel;
import fragments.AWV.Histories.models.History;
import fragments.ESuperBill.model.CptSearchModel;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class AddMedicalHDataModel implements Serializable,ClearAllModelsListener {
    private static final long serialVersionUID = 1L;
    /**
     * Shared instance; it is null until the first getInstance() call and again after onClearData()
     * or clearModel().
     */
    private static AddMedicalHDataModel _objRef = null ;
    public String overallComments, dateTime,id="";
    public History historyObject=new History();
    public ArrayList<MedicalHistory> dataModel=new ArrayList<>();
    public boolean isFormEdit = false,unremarkable;
    private AddMedicalHDataModel(){
    }
    public static AddMedicalHDataModel getInstance(){
        if(null == _objRef){
            _objRef = new AddMedicalHDataModel();
        }
        return _objRef;
    }
    public boolean isValidData(){
        return (getInstance().dataModel != null && !getInstance().dataModel.isEmpty());
    }
    /**
     * Returns true only when index is below the list size; a negative index is not rejected here.
     */
    public boolean isItemExist(int index){
        return (isValidData() && getInstance().dataModel.size() > index);
    }
    @Override
    public boolean onClearData() {
        dataModel.clear();
        dataModel = null;
        _objRef = null;
        return true;
    }
    public void clearModel() {
        _objRef = null;
    }
    /**
     * Example: if the procedures hold "99213", a search for "99213" returns false; if the entry at
     * index has no procedures, it returns true. index must be a valid position, since
     * isValidProcedures reads it directly.
     */
    public boolean isCptNotAlreadyExist(CptSearchModel cptSearch , int index){
        if(getInstance().isValidProcedures(index)){
            for(CptSearchModel model : getInstance().dataModel.get(index).procedures){
                if(model.cptCode.equalsIgnoreCase(cptSearch.cptCode))
                    return false;
            }
        }
        return true;
    }
    public boolean isValidProcedures(int position){
        return getInstance().dataModel.get(position).procedures != null && !getInstance().dataModel.get(position).procedures.isEmpty();
    }
    public boolean isIcdNotAlreadyExist(IcdCodeSearchModel cptSearch){
        if(getInstance().isValidData()) {
            for(MedicalHistory history : getInstance().dataModel){
                if(history.icd10Code != null && history.icd10Code.code.equalsIgnoreCase(cptSearch.code))
                    return false;
            }
        }
        return  true;
    }
}
