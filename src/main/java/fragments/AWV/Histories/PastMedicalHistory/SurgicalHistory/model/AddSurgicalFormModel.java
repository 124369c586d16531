/*
 * Keeps the add-surgical form state in a lazily created singleton: selected ICD entries, each
 * paired with a SurgicalHistory, plus date, unremarkable flag and overall comments. Every list
 * method goes through getInstance, so a stale reference still acts on the current instance.
 * onClearData and clearModel drop the instance so the next getInstance starts with an empty list.
 */
package fragments.AWV.Histories.PastMedicalHistory.SurgicalHistory.model;

import fragments.AWV.Histories.FamilyHistory.model.IcdCodeSearchModel;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class AddSurgicalFormModel implements Serializable, ClearAllModelsListener {

    private static AddSurgicalFormModel instance;
    private static final long serialVersionUID = 1L;
    public ArrayList<SelectedICDData> selectedICDDataList = new ArrayList<>();
    public String date;
    public boolean unremarkable;
    public String overallComments;

    private AddSurgicalFormModel() {
    }

    public static AddSurgicalFormModel getInstance() {
        if (instance == null) {
            instance = new AddSurgicalFormModel();
        }
        return instance;
    }

    @Override
    public boolean onClearData() {
        instance = null;
        return true;
    }

    public boolean isValidSelectedIcdDataList() {
        return ListUtil.isValidList(getInstance().selectedICDDataList);
    }

    public void addIcdToList(SelectedICDData selectedICDDataList){
        // New entries go to the front, so index 0 always holds the latest one added.
        getInstance().selectedICDDataList.add(0, selectedICDDataList);
    }

    public void addIcdToList(SelectedICDData selectedICDDataList, int pos){
        // Replaces an entry only; a null entry or a position outside 0..size-1 is ignored, so with
        // size 2 a position of 2 does nothing.
        if (pos <0 || selectedICDDataList == null || pos >= getInstance().selectedICDDataList.size())
            return;
        getInstance().selectedICDDataList.set(pos, selectedICDDataList);
    }

    public SelectedICDData getIcdData(int position) {
        // Unlike the replace overload, no range check is made; ArrayList throws for a bad
        // position.
        return getInstance().selectedICDDataList.get(position);
    }

    public void removeIcdData(int position) {
        getInstance().selectedICDDataList.remove(position);
    }

    public void removeIcdData(SelectedICDData selectedICDData) {
        // SelectedICDData does not override equals, so this removes the first entry that is the
        // same object.
        getInstance().selectedICDDataList.remove(selectedICDData);
    }

    public void clearModel() {
        instance = null;
    }

    public static class SelectedICDData implements Serializable {
        private static final long serialVersionUID = 1L;
        public SurgicalHistory surgicalData;
        public IcdCodeSearchModel icdCode;

        public SelectedICDData() {
        }
    }
}
