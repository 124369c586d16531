/*
 * Gathers the answers for a new family-planning entry in one shared instance that is created
 * lazily and discarded by onClear. Spinner selections arrive through setSpinnerClickedItem, which
 * maps each SpinnerTypes value to one answer field. Two multi-select answers are kept as
 * duplicate-free string lists. isDataAdded tells whether anything was filled in, and getMsgText
 * formats part of the answers as an HTML summary.
 */
package fragments.AWV.Histories.FamilyPlanningHistory.models;

import fragments.AWV.Histories.FamilyPlanningHistory.enums.SpinnerTypes;

import java.util.ArrayList;

import util.utilities.DateTimeUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.spinnerUtil.SpinnerItem;

public class AddFamilyPlanningModel {
    private static AddFamilyPlanningModel instance;

    public static AddFamilyPlanningModel getInstance() {
        if (instance == null) {
            instance = new AddFamilyPlanningModel();
        }
        return instance;
    }

    /**
     * Drops the shared instance, so the next getInstance returns a fresh model with empty fields
     * and lists; references obtained earlier still point to the old object and keep its data.
     */
    public void onClear() {
        instance = null;
    }


    private ArrayList<String> sexTypeList = new ArrayList<>();


    public void addSexType(String type) {
        // Blank or invalid text and repeats are ignored, so adding "Oral" twice leaves one entry.
        if (TextUtils.isTextValid(type) && !getInstance().sexTypeList.contains(type)) {
            getInstance().sexTypeList.add(type);
        }
    }

    public void removeSexType(String type) {
        if (TextUtils.isTextValid(type)) {
            // Removes the first matching entry; a value not in the list leaves it unchanged.
            getInstance().sexTypeList.remove(type);
        }
    }

    public boolean isValidSexTypeList() {
        return ListUtil.isValidArrayList(getSexTypeList());
    }

    public ArrayList<String> getSexTypeList() {
        // Returns the live list, so changes made by the caller change the model's stored answers.
        return getInstance().sexTypeList;
    }

    private ArrayList<String> stdsList = new ArrayList<>();

    public void addSTD(String type) {
        if (TextUtils.isTextValid(type) && !getInstance().stdsList.contains(type)) {
            getInstance().stdsList.add(type);
        }
    }

    public void removeSTD(String type) {
        if (TextUtils.isTextValid(type)) {
            getInstance().stdsList.remove(type);
        }
    }

    public boolean isValidStdsList() {
        return ListUtil.isValidArrayList(getStdsList());
    }

    public ArrayList<String> getStdsList() {
        return getInstance().stdsList;
    }

    /**
     * childrenYouHave and unprotectedLastSex have no SpinnerTypes case, so they are written
     * directly rather than through setSpinnerClickedItem.
     */
    public String nextYearChild = "";
    public String birthControl = "";
    public String childrenYouHave = "";
    public String currentSexualActive = "";
    public String everUseCondom = "";
    public String sexWithManWoman = "";
    public String unprotectedLastSex = "";
    public String concernAboutPregnancy = "";
    public String vaginalAnalOralSex = "";
    public String stdSti = "";

    public void setSpinnerClickedItem(SpinnerItem item, SpinnerTypes type) {
        // Uses the selected option's value only when the item wraps a
        // FamilyPlanningMetaModel.Options; a null item or any other payload sets the field to "".
        String value = item != null && item.dataItem instanceof FamilyPlanningMetaModel.Options ? ((FamilyPlanningMetaModel.Options) item.dataItem).value : "";
        switch (type) {
            case SP_NEXT_YEAR_CHILD:
                nextYearChild = value;
                break;
            case SP_BIRTH_CONTROL:
                birthControl = value;
                break;
            case SP_CURRENT_SEXUAL_ACTIVE:
                currentSexualActive = value;
                break;
            case SP_PREGNANCY_CONCERN:
                concernAboutPregnancy = value;
                break;
            case SP_EVER_USE_CONDOM:
                everUseCondom = value;
                break;
            case SP_SEX_WITH_MAN_WOMAN:
                sexWithManWoman = value;
                break;
            case SP_VAGINAL_ANAL_ORAL_SEX:
                vaginalAnalOralSex = value;
                break;
            case SP_STD_STI:
                stdSti = value;
                break;
        }
    }

    /**
     * True when any one answer string is valid or either multi-select list is valid, so a single
     * chosen answer is enough.
     */
    public boolean isDataAdded() {
        return TextUtils.isAnyValidValues(getInstance().birthControl, getInstance().childrenYouHave, getInstance().nextYearChild, getInstance().concernAboutPregnancy,
                getInstance().everUseCondom, getInstance().currentSexualActive, getInstance().sexWithManWoman, getInstance().stdSti, getInstance().unprotectedLastSex, getInstance().vaginalAnalOralSex) || ListUtil.isValidList(getInstance().sexTypeList)
                || ListUtil.isValidList(getInstance().stdsList);
    }

    /**
     * Builds an HTML paragraph that opens with today's date and lists seven answer fields and the
     * STD list; currentSexualActive, sexWithManWoman, vaginalAnalOralSex and the sex-type list do
     * not appear in it.
     */
    public String getMsgText() {

        String msg = "<p><strong>Added:</strong>" + DateTimeUtil.getCurrentDate(true) +
                ". <strong>Child within next year:</strong> " + getInstance().nextYearChild +
                ". <strong>Primary method of birth control:</strong>" + getInstance().birthControl +
                ". <strong>How many children do you have:</strong>" + getInstance().childrenYouHave +
                ". <strong>Ever use condoms:</strong>" + getInstance().everUseCondom +
                ". <strong>Last unprotected sexual encounter:</strong>" + getInstance().unprotectedLastSex +
                ". <strong>Concerned about getting pregnant:</strong>" + getInstance().concernAboutPregnancy +
                ". <strong>Ever had std sti:</strong>" + getInstance().stdSti +
                ". <strong>Had stds:</strong>" + ListUtil.getStringCommaFromList(getStdsList().toArray(new String[getStdsList().size()])) +
                ". </p>";

        return msg;
    }
}
