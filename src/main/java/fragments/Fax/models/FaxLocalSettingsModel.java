/*
 * Process-wide holder for the fax screen's local state: the draft send form, the received-list
 * view state and a task document title. Callers reach it through getInstance(). The clear methods
 * either drop the whole singleton so the next getInstance() builds a fresh one, or replace only
 * the send form.
 */
package fragments.Fax.models;

public class FaxLocalSettingsModel {

    private static FaxLocalSettingsModel instance = null;

    public SendFaxSetting mSendFaxSetting = new SendFaxSetting();
    public ReceivedListSetting mReceivedListSetting = new ReceivedListSetting();

    public String taskDocTitle = "";

    /**
     * Which view the received-fax list shows. ReceivedListSetting keeps the current value, and it
     * starts at DEFAULT.
     */
    public enum FaxListState{
        DEFAULT,
        COUNT,
        LIST,
    }

    public static FaxLocalSettingsModel getInstance() {
        if (instance == null)
            instance = new FaxLocalSettingsModel();
        return instance;
    }

    /**
     * Reads the shared singleton, not this object, so the result is the same whichever reference
     * it is called on.
     */
    public boolean isShownList() {
        return getInstance().mReceivedListSetting.mFaxState == FaxListState.LIST;
    }

    /**
     * Clear all data
     */
    public void clearInstance() {
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Reset only the send settings
     */
    public void clearOnlySendSettings() {
        if (instance != null) {
            instance.mSendFaxSetting = null;
            instance.mSendFaxSetting = new SendFaxSetting();
        }
    }

    /**
     * This is false only if something outside these methods assigned null to the public field,
     * because every path shown here leaves a SendFaxSetting in place.
     */
    public boolean isFaxFromDataValid() {
        return getInstance().mSendFaxSetting != null;
    }

    public static class ReceivedListSetting {
        public boolean showTaskList = false;
        public FaxCounter dialedNumber = null;
        public int page;
        public FaxListState mFaxState = FaxListState.DEFAULT;
        public FaxAccount toAccount;

        public boolean isDefaultState() {
            return (mFaxState == FaxListState.DEFAULT);
        }

        public boolean isCounterState() {
            return (mFaxState == FaxListState.COUNT);
        }

        public boolean isListState() {
            return (mFaxState == FaxListState.LIST);
        }
    }

    public static class SendFaxSetting {

        public String from;
        public String faxNumber;
        public String faxName;
        public String subject = "";
        public String comments = "";
    }

}
