/*
 * Supplies the fixed set of care-plan review filter choices from one lazily created shared
 * instance. The list is built on first request with three entries in a set order, All first. Each
 * entry's toString returns its title, so an entry can be shown directly as text.
 */
package fragments.PatientsList.models;

import java.util.ArrayList;

public class ReviewFilterModel {

    public static final String FILTER_ALL = "All";
    public static final String FILTER_REVIEW_CHANGED = "Care Plan Changed";
    public static final String FILTER_REVIEW_UNCHANGED = "Care Plan Not Changed";

    private static ReviewFilterModel instance;
    public static ReviewFilterModel getInstance(){
        if ( instance == null ){
            instance = new ReviewFilterModel();
        }
        return instance;
    }

    private ArrayList<FilterData> mFilterDataList = null;


    public ArrayList<FilterData> getFilterDataList() {
        // Reads and returns the list held by the shared instance, building it only on the first
        // call.
        if ( getInstance().mFilterDataList == null ){
            loadListItem();
        }
        return getInstance().mFilterDataList;
    }

    private void loadListItem() {
        mFilterDataList = new ArrayList<>();
        FilterData filterData = new FilterData();
        filterData.title = FILTER_ALL;
        mFilterDataList.add(filterData);

        FilterData filterData1 = new FilterData();
        filterData1.title = FILTER_REVIEW_CHANGED;
        mFilterDataList.add(filterData1);

        FilterData filterData2 = new FilterData();
        filterData2.title = FILTER_REVIEW_UNCHANGED;
        mFilterDataList.add(filterData2);
    }


    /**
     * Returns a new FilterData on each call, so it is never the same object as the first list
     * entry even though both are titled All; compare titles, not references.
     */
    public FilterData getDefaultFilter() {
        FilterData filterData = new FilterData();
        filterData.title = FILTER_ALL;
        return filterData;
    }

    public class FilterData {
        public String title;

        @Override
        public String toString() {
            return title;
        }
    }

}
