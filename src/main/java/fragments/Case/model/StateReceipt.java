/*
 * Serializable statement-recipient entry, looked up by id in CaseSettingsModel.getStateRecipt.
 */
package fragments.Case.model;

import java.io.Serializable;

public class StateReceipt implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id;
    public String title;
    public String relationship;
    public String note;
}
