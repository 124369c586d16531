/*
 * Keeps a flag for whether a popup is still pending, plus a uuid, in one lazily created instance.
 * onClearData drops that instance, so the next getInstance call starts again with no pending popup
 * and an empty uuid.
 */
package fragments.PatientEnrollment.models;

import listener.ClearAllModelsListener;

public class PatEnrNotificationDataModel implements ClearAllModelsListener
{

    private boolean isPopupPending;
    private String uuid = "";

    private static PatEnrNotificationDataModel ourInstance = null;

    private PatEnrNotificationDataModel()
    {
    }

    public boolean isPopupPending() {
        return isPopupPending;
    }

    public void setPopupPending(boolean popupPending) {
        isPopupPending = popupPending;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }

    public static PatEnrNotificationDataModel getInstance() {
        if (null == ourInstance) {
            ourInstance = new PatEnrNotificationDataModel();
        }
        return ourInstance;
    }

    @Override
    public boolean onClearData() {
        ourInstance = null;
        return false;
    }
}
