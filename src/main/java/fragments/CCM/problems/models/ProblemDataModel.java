/*
 * Stores problem lists in two singletons, one for the main list and one for search results, each
 * replaced through setList or setSearchList after a response is parsed. Lookups and edits go
 * through getInstance, so they act on the main list whatever object they are called on.
 * onClearData drops both singletons when BaseActivity clears data.
 */
package fragments.CCM.problems.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class ProblemDataModel implements ClearAllModelsListener {

    private static final int ZERO_INDEX=0;
    private static ProblemDataModel instance;
    private static ProblemDataModel searchInstance;
    public boolean isServiceDataLoaded;


    public Response response = new Response();

    private ProblemDataModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static ProblemDataModel getSearchInstance() {
        if (searchInstance == null) {
            searchInstance = new ProblemDataModel();
        }
        return searchInstance;
    }

    public static ProblemDataModel getInstance() {
        if (instance == null) {
            instance = new ProblemDataModel();
        }
        return instance;
    }

    @Override
    public boolean onClearData() {
        // Only the main instance has its loaded flag reset; the search instance is simply
        // discarded.
        instance.isServiceDataLoaded = false;
        instance = null;
        searchInstance = null;
        return true;
    }




    public void setList(ProblemDataModel list) {
        instance = list;
        instance.isServiceDataLoaded = true;
    }

    public void setSearchList(ProblemDataModel list) {
        searchInstance = list;
    }

    /**
     * Matches icdCode ignoring case; returns false when the list is missing or empty.
     */
    public boolean isCodeExist(String icd10Code) {
        if (!getInstance().isValidData())
            return false;

        for (ProblemData item : getInstance().response.data) {
            if (item.icdCode.equalsIgnoreCase(icd10Code)){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the stored object itself, not a copy, so changes to it alter the list.
     */
    private ProblemData getProblem(String id) {
        for (ProblemData item : getInstance().response.data) {
            if (item.id.equalsIgnoreCase(id)){
                return item;
            }
        }
        return null;
    }


    /**
     * Unlike getProblem, returns a clone, so edits leave the list untouched; returns null when no
     * icdIdAssociate matches.
     */
    public ProblemData getProblemWithICD(String icd) {
        for (ProblemData item : getInstance().response.data) {
            if (item.icdIdAssociate.equalsIgnoreCase(icd)){
                return item.clone();
            }
        }
        return null;
    }


    /**
     * Example: "3,9" looks up "3" and then "9". Unknown ids are skipped, and a repeated id adds
     * the same object twice. Spaces are not trimmed, so "3, 9" searches for " 9".
     */
    public ArrayList<ProblemData> getProblemsWithIds(String ids) {
        String idsArray[] = ids.split(",");
        ArrayList<ProblemData> problems =  new ArrayList<>();
        if (getInstance().isValidData()){
            for (String id : idsArray){
                ProblemData problem = getInstance().getProblem(id);
                if (problem != null){
                    problems.add(problem);
                }
            }
        }
        return problems;
    }


    /**
     * An entry counts as active when its active text equals "1"; the results are clones.
     */
    public ArrayList<ProblemData> getActiveProblems() {
        ArrayList<ProblemData> activeList =  new ArrayList<>();
        if (isValidData()){
            for (ProblemData problem : getInstance().response.data) {
                if (TextUtils.getFormatText(problem.active).equalsIgnoreCase("1")){
                    activeList.add(problem.clone());
                }
            }
        }
        return activeList;
    }

    public boolean isValidData() {
        return ListUtil.isValidList(getInstance().response.data);
    }

    /**
     * Reads this object's meta, while the data check reads the singleton.
     */
    public boolean isValidSorting() {
        return  isValidData() && response.meta != null && response.meta.sorting != null;
    }

    public void addNewProblem(ProblemData item) {
        if (item != null){
            // New problems go to the front of the list.
            getInstance().response.data.add(ZERO_INDEX, item);
        }
    }


    public void updateProblem(ProblemData item) {
        if (item == null || !isValidData()){
            return;
        }
        // Replaces the first entry whose code equals the item's code and keeps its position; with
        // no match the list is unchanged.
        int index = 0;
        for (ProblemData problem : getInstance().response.data) {
            if (TextUtils.areTwoStringEqual(problem.code, item.code)){
                getInstance().response.data.set(index,item);
                break;
            }
            index ++;
        }
    }

    public static  class Response{
        public String code;
        @SerializedName("msg")
        public String message;
        public Meta meta = new Meta();
        public ArrayList<ProblemData> data;

    }

    public static class Meta{
        public Sorting sorting = new Sorting();
    }

    public static class Sorting{
        /**
         * These sort orders stay most_recent unless the parsed response supplies other values.
         */
        public String chronic = "most_recent";
        public String active = "most_recent";
        public String inactive = "most_recent";
    }

    


}
