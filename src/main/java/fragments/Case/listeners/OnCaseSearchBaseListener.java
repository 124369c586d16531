/*
 * Gives empty bodies for every callback of OnCaseSearchListener, so a caller can extend it and
 * override only the search events it cares about. None of the methods keeps state or calls
 * anything else.
 */
package fragments.Case.listeners;

import fragments.Case.model.CaseSettingsModel;

import util.utilities.providerSearchUtil.ProviderSearchModel;

/**
 * Each override does nothing, so any event a subclass leaves alone is silently dropped.
 */
public class OnCaseSearchBaseListener implements OnCaseSearchListener {
    @Override
    public void onFromDateSelection(String fromDate) {

    }

    @Override
    public void onToDateSelection(String toDate) {

    }

    @Override
    public void onDropDownSelection(Object object) {

    }

    @Override
    public void onCaseStatusSelection(CaseSettingsModel.CaseFilter caseFilter) {

    }

    @Override
    public void onReferringProviderSearch(ProviderSearchModel object) {

    }

    @Override
    public void onRenderingProviderSearch(ProviderSearchModel object) {
    }

    @Override
    public void onReasonSearch(String reason) {

    }
}
