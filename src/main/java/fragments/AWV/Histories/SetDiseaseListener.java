/*
 * Callback that hands one chosen ICD code search model to its receiver.
 */
package fragments.AWV.Histories;

import fragments.AWV.Histories.FamilyHistory.model.IcdCodeSearchModel;

public interface SetDiseaseListener {
    void setDisease(IcdCodeSearchModel icdCodeSearchModel);
}
