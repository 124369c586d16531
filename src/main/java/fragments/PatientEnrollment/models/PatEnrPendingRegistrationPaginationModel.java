/*
 * Tracks the page number for the pending registrations list in a lazily created singleton that
 * starts at page 1. onClearData drops it, so the next access starts over at page 1.
 */
package fragments.PatientEnrollment.models;

import listener.ClearAllModelsListener;

public class PatEnrPendingRegistrationPaginationModel implements ClearAllModelsListener {

    private static PatEnrPendingRegistrationPaginationModel instance = null;
    public int page = 1;

    private PatEnrPendingRegistrationPaginationModel() {
    }

    public static PatEnrPendingRegistrationPaginationModel getInstance() {
        if (instance == null) {
            instance = new PatEnrPendingRegistrationPaginationModel();
        }
        return instance;
    }

    @Override
    public boolean onClearData() {
        if (instance != null) {
            instance = null;
        }
        return true;
    }

    /**
     * Reads the page from the current singleton, which may be a different object from this one.
     */
    public int getPage() {
        return getInstance().page;
    }
}
