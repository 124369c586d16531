/*
 * Gives an empty body for every OnEncounterSearchListener callback, so a caller can subclass it
 * and override only the selections it cares about. Each method ignores its argument and returns
 * with no effect. Nothing is stored, so the order of calls does not matter.
 */
package fragments.encounter.listeners;

import fragments.encounter.models.EncTemplate;
import fragments.encounter.models.EncType;
import fragments.encounter.models.PatientsCase;
import fragments.encounter.models.VisitReason;

import util.utilities.providerSearchUtil.ProviderSearchModel;

public class OnEncounterSearchBaseListener implements OnEncounterSearchListener {
    @Override
    public void onReasonSearch(VisitReason reason) {

    }

    @Override
    public void onProviderSearch(ProviderSearchModel provider) {

    }

    @Override
    public void onEncTypeSelection(EncType enctype) {

    }

    @Override
    public void onCaseTypeSelection(PatientsCase caseType) {

    }

    @Override
    public void onTemplateSelection(EncTemplate template) {

    }

    @Override
    public void onFromDateSelection(String fromDate) {

    }

    @Override
    public void onToDateSelection(String toDate) {

    }
}
