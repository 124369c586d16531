/*
 * Keeps one lazily created, shared billing-timer session record. Clearing drops both the record
 * and the singleton, so the next getInstance call builds a new model holding a fresh empty
 * TimerData.
 */
package fragments.CCM.ccmBilling;

import listener.ClearAllModelsListener;

/**
 * Singleton model that holds the billing timer session data.
 */
public class BillingTimerModel implements ClearAllModelsListener {

    private static BillingTimerModel instance;
    public TimerData mTimerData = new TimerData();

    private BillingTimerModel() { }

    public static BillingTimerModel getInstance() {
        if (instance == null) {
            instance = new BillingTimerModel();
        }
        return instance;
    }

    @Override
    public boolean onClearData() {
        // getInstance creates an instance first if none exists, so this assignment has an object
        // to clear even when nothing was stored yet.
        getInstance().mTimerData = null;
        instance = null;
        return true;
    }

    /**
     * Snapshot of one billing-timer session.
     */
    public class TimerData {
        public String pid;
        public String date;
        public boolean rpmFlow;
        /** Billing activity selected for the session */
        public BillingSettingModel.Data activity;
        public String careTeam;
        public String careTeamId;
        public String comments;
        public String id;
        /**
         * Starts false in each new TimerData.
         */
        public boolean isDataLoaded;
        public String min;
        public String sec;
    }
}
