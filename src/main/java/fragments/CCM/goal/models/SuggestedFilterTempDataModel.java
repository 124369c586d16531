/*
 * Lazily created shared holder for the filter state of a suggested-goal search: the chosen
 * problem, goal type, keyword, and searched and general flags. No constructor here registers it
 * with BaseActivity. When onClearData is invoked, it discards the shared reference so the next
 * getInstance returns an object with default fields.
 */
package fragments.CCM.goal.models;

import fragments.CCM.problems.models.ProblemData;

import java.io.Serializable;

import listener.ClearAllModelsListener;

public class SuggestedFilterTempDataModel implements Serializable, ClearAllModelsListener {
    private static final long serialVersionUID = 1L;
    private static SuggestedFilterTempDataModel instance;
    public ProblemData problem;
    public String goalType;

    public String keyword;

    public boolean searched;
    public boolean isGeneral;

    public static SuggestedFilterTempDataModel getInstance() {
        if (instance == null) {
            instance = new SuggestedFilterTempDataModel();
        }
        return instance;
    }

    @Override
    public boolean onClearData() {
        instance = null;
        return true;
    }

}
