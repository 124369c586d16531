/*
 * Holds paging state for lot number searches: page starts at 1, totalCount at 0, and getPage
 * returns the page as text. onClearData drops the instance, so the next getInstance starts again
 * from page 1 with a zero count.
 */
package fragments.Immunization.models;

import listener.ClearAllModelsListener;

public class LotNumberListSearchModel implements ClearAllModelsListener{

    private static LotNumberListSearchModel instance;
    public int page = 1;
    public int totalCount = 0;

    private LotNumberListSearchModel() {
    }

    public static LotNumberListSearchModel getInstance() {
        return instance == null ? instance = new LotNumberListSearchModel() : instance;
    }

    @Override
    public boolean onClearData() {
        if(instance != null){
            LotNumberListSearchModel.instance = null;
        }
        return true;
    }

    public String getPage() {
        return String.valueOf(page);
    }
}
