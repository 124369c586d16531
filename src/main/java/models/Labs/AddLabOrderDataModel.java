/*
 * Holds the lab order being built as one lazily created shared instance, with validity checks for
 * each order field. Tests arrive through addLabObservation and addTests, or are converted from
 * recent-test and favourite lists by getClonedObs and getClonedFavList. Several methods read and
 * write the object returned by getInstance() rather than this, so they assume they are called on
 * that shared instance. onClear swaps in a fresh instance, but callers already holding the old
 * reference keep seeing the old data.
 */
package models.Labs;

import fragments.CCM.Interventions.models.RadiologyProvider;
import fragments.CCM.PlanWizard.models.InsuranceMeta;
import fragments.CCM.problems.models.ProblemData;

import java.util.ArrayList;
import java.util.List;

import models.Labs.models.EntityData;
import models.Labs.models.LabTestRecentDataModel;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class AddLabOrderDataModel {

    public boolean isValidHealthConditions(){
        return selectedHealthCond != null && !selectedHealthCond.isEmpty();
    }
    public boolean isValidTests(){
        return selectedTests != null && !selectedTests.isEmpty();
    }

    public boolean isValidLocation() {
        return location != null && TextUtils.isTextValid(location.id);
    }
    public boolean isValidBillTo() {
        return billTo != null && TextUtils.isTextValid(billTo);
    }
    public boolean isValidLab() {
        return lab != null && TextUtils.isTextValid(lab.ppid);
    }
    public boolean isValidAssignTo() {
        // An id of "0" counts as no assignee, and so does a null id. The field starts as a blank
        // RadiologyProvider, so the id decides the result.
        return assignedTo != null && assignedTo.id != null && !assignedTo.id.equalsIgnoreCase("0");
    }
    public boolean isValidOrderingProvider() {
        return orderingProvider != null && orderingProvider.id != null && !orderingProvider.id.equalsIgnoreCase("0");
    }
    public boolean isValidDate() {
        return date != null && !date.isEmpty();
    }

    /**
     * Null items are ignored, and the list is created on first use, so callers need not check
     * selectedTests.
     */
    public void addLabObservation(LabObservation item) {
        if (item == null) return;
        if (selectedTests == null) {
            selectedTests = new ArrayList<>();
        }
        selectedTests.add(item);
    }


    /**
     * This reads the shared instance's list, not this object's.
     */
    public boolean isValidInsurance(){
        return ListUtil.isValidList(getInstance().selectedInsuranceList);
    }

    private static AddLabOrderDataModel _instance;

    private AddLabOrderDataModel(){

    }

    public static AddLabOrderDataModel getInstance(){
        if( _instance == null ){
            _instance = new AddLabOrderDataModel();
        }
        return _instance;
    }

    /**
     * Clears by replacement: the next getInstance() returns an empty model, with
     * categoryCheckValue back at 8 and blank providers.
     */
    public void onClear(){
        _instance = null;
        _instance = new AddLabOrderDataModel();
    }

    public ArrayList<LabObservation> selectedTests;
    public ArrayList<ProblemData> selectedHealthCond;
    public String billTo;
    public LabSettingsModel.Location location;
    public LabSettingsModel.Lab lab;
    public String date;
    public String id;
    public String categoryName = "";
    public int categoryCheckValue = 8;
    public RadiologyProvider assignedTo = new RadiologyProvider();
    public RadiologyProvider orderingProvider = new RadiologyProvider();
    public ArrayList<InsuranceMeta> selectedInsuranceList = new ArrayList<>();

    /**
     * Validity is checked on this object, but the loop copies the shared instance's tests. Each
     * copy is shallow, so nested lists such as questions stay shared with the originals.
     */
    public ArrayList<?> getClonedTest(){
        ArrayList<LabObservation> clonedObs = new ArrayList<>();
        if(isValidTests()) {
            for(LabObservation item : AddLabOrderDataModel.getInstance().selectedTests){
                clonedObs.add(item.clone());
            }
        }
        return clonedObs;
    }

    public void clearTest(){
        if(isValidTests()) {
            AddLabOrderDataModel.getInstance().selectedTests.clear();
        }
    }

    /**
     * Each element must be a LabTestRecentDataModel.RecentLabTest, or the cast fails. id and
     * testId both come from entityData.id. When entityData is null, a blank LabObservation is
     * still added.
     */
    public ArrayList<LabObservation> getClonedObs(List<?> finalList){
        ArrayList<LabObservation> clonedObs = new ArrayList<>();

        if(ListUtil.isValidList(finalList)){
            for (int i = 0; i < finalList.size(); i++){
                LabTestRecentDataModel.RecentLabTest obj = (LabTestRecentDataModel.RecentLabTest) finalList.get(i);
                LabObservation temp = new LabObservation();
                if(obj.entityData != null) {
                    temp.id = obj.entityData.id;
                    temp.code = obj.entityData.code;
                    temp.shortDescription = obj.entityData.shortDescription;
                    temp.type = obj.entityData.type;
                    temp.units = obj.entityData.units;
                    temp.testId = obj.entityData.id;
                    temp.longDescription = obj.entityData.longDescription;
                    temp.isChecked = obj.entityData.isChecked;
                    temp.urgency = obj.entityData.urgency;
                }
                if(!clonedObs.contains(temp)){
                    clonedObs.add(temp);
                }
            }
        }
        return clonedObs;
    }

    /**
     * Unlike getClonedObs, testId comes from observationsId and id is left null. The input
     * elements are EntityData directly, with no wrapper object.
     */
    public ArrayList<LabObservation> getClonedFavList(List<EntityData> finalList){
        ArrayList<LabObservation> clonedObs = new ArrayList<>();

        if(ListUtil.isValidList(finalList)){
            for (EntityData obj : finalList){
                LabObservation temp = new LabObservation();
                temp.testId = obj.observationsId;
                temp.longDescription = obj.longDescription;
                temp.code = obj.code;
                temp.shortDescription = obj.shortDescription;
                temp.type = obj.type;
                temp.units = obj.units;
                temp.isChecked = obj.isChecked;
                temp.urgency = obj.urgency;
                if(!clonedObs.contains(temp)){
                    clonedObs.add(temp);
                }
            }
        }
        return clonedObs;
    }

    /**
     * Appends to the shared instance's list and creates that list if it is missing. clonedObs must
     * be non-null, because addAll rejects null.
     */
    public void addTests(ArrayList<LabObservation> clonedObs) {
        if(AddLabOrderDataModel.getInstance().selectedTests == null){
            AddLabOrderDataModel.getInstance().selectedTests = new ArrayList<>();
        }
        AddLabOrderDataModel.getInstance().selectedTests.addAll(clonedObs);
    }

    /**
     * Unlike addLabObservation, this has no null check, so a null problem is stored in the list.
     */
    public void addProblem(ProblemData currentObj) {
        if(AddLabOrderDataModel.getInstance().selectedHealthCond == null){
            AddLabOrderDataModel.getInstance().selectedHealthCond = new ArrayList<>();
        }
        AddLabOrderDataModel.getInstance().selectedHealthCond.add(currentObj);
    }
}
