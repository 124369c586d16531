/*
 * Lazily created singleton holding the rendering and ordering providers, both created as empty
 * CaseProvider objects. The validity checks always read the singleton, not the object they are
 * called on, and onClearData drops it so the next access starts empty.
 */
package fragments.AWV.Histories.PastMedicalHistory.SurgicalHistory.model;

import java.io.Serializable;

import listener.ClearAllModelsListener;

public class ProvidersDataModel implements Serializable,ClearAllModelsListener {
    private static ProvidersDataModel _obj = null;
    private static final long serialVersionUID = 1L;
    public CaseProvider renderingProvider;
    public CaseProvider orderingProvider;

    public ProvidersDataModel() {
        renderingProvider = new CaseProvider();
        orderingProvider = new CaseProvider();
    }

    public static ProvidersDataModel getInstance() {
        if (_obj == null)
            _obj = new ProvidersDataModel();
        return _obj;
    }

    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public boolean isValidRenderingProvider() {
        // A provider counts as chosen once its id is non-null; the empty CaseProvider made by the
        // constructor has a null id, so it starts invalid.
        return getInstance().renderingProvider != null && getInstance().renderingProvider.id != null;
    }

    public boolean isValidOrderingProvider() {
        return getInstance().orderingProvider != null && getInstance().orderingProvider.id != null;
    }
}
