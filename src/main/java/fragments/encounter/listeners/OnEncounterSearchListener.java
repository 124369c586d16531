/*
 * Callbacks for an encounter search, one per filter choice: visit reason, provider, encounter
 * type, case, template, and from and to dates passed as strings. Each choice arrives through its
 * own method.
 */
package fragments.encounter.listeners;

import fragments.encounter.models.EncTemplate;
import fragments.encounter.models.EncType;
import fragments.encounter.models.PatientsCase;
import fragments.encounter.models.VisitReason;

import util.utilities.providerSearchUtil.ProviderSearchModel;

public interface OnEncounterSearchListener {
    void onReasonSearch(VisitReason reason);
    void onProviderSearch(ProviderSearchModel provider);
    void onEncTypeSelection(EncType enctype);
    void onCaseTypeSelection(PatientsCase caseType);
    void onTemplateSelection(EncTemplate template);
    void onFromDateSelection(String fromDate);
    void onToDateSelection(String toDate);
}
