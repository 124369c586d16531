/*
 * Declares the callbacks a case-search screen fires as the user sets each filter: date bounds, a
 * dropdown pick, case status, referring and rendering providers, and reason text.
 */
package fragments.Case.listeners;

import fragments.Case.model.CaseSettingsModel;

import util.utilities.providerSearchUtil.ProviderSearchModel;

public interface OnCaseSearchListener {

    void onFromDateSelection(String fromDate);

    void onToDateSelection(String toDate);

    /**
     * The selection arrives as a plain Object, so the implementer must cast it to whatever type
     * the dropdown holds.
     */
    void onDropDownSelection(Object object);

    void onCaseStatusSelection(CaseSettingsModel.CaseFilter caseFilter);

    void onReferringProviderSearch(ProviderSearchModel object);

    void onRenderingProviderSearch(ProviderSearchModel object);

    void onReasonSearch(String reason);

}
