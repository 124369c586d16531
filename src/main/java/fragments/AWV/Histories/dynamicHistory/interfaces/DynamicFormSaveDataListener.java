/*
 * Callback contract that hands a click-type string and a form item model to its implementer.
 */
package fragments.AWV.Histories.dynamicHistory.interfaces;

import fragments.AWV.Histories.dynamicHistory.models.DynamicHistoryFormItemModel;

public interface DynamicFormSaveDataListener {
    void onDataSaveListener(String clickType, DynamicHistoryFormItemModel dynamicFormJsonDataModel);
}
