package fragments.CCM.Interventions.fragments;

import fragments.Fax.fragments.ZalteRoPdfFragment;

/**
 * Opens an order or result file (by its uuid) in the PDF viewer, which sets its menu and its way
 * back by the direction (radiology, labs, procedure orders, charts).
 */
public class ViewInterventionOrderFragment {

    public static ZalteRoPdfFragment newInstance(String direction, String fileUuid) {
        return ZalteRoPdfFragment.newInstance(direction, null, null, fileUuid, null, false);
    }
}
