/*
 * Lazily created shared holder for suggested-goal search state: the problem, goal type, keyword,
 * and searched and general flags. Nothing in this class registers it with BaseActivity. When
 * called, onClearData nulls the reference, so getInstance then hands out a fresh object with
 * default values.
 */
package fragments.CCM.goal.models;

import fragments.CCM.problems.models.ProblemData;

import java.io.Serializable;

import listener.ClearAllModelsListener;

public class SuggestedGoalTempDataModel implements Serializable, ClearAllModelsListener {
    private static final long serialVersionUID = 1L;
    private static SuggestedGoalTempDataModel instance;
    public ProblemData problem;
    public String goalType;

    public String keyword;

    public boolean searched;
    public boolean isGeneral;

    public static SuggestedGoalTempDataModel getInstance() {
        if (instance == null) {
            instance = new SuggestedGoalTempDataModel();
        }
        return instance;
    }

    @Override
    public boolean onClearData() {
        instance = null;
        return true;
    }

}
