package util.irecyclerview;

/**
 * Refresh Trigger.
 */

public interface RefreshTrigger {

    /**
     * on Reset.
     */
    void onReset();

    /**
     * on Refresh.
     */
    void onRefresh();

    /**
     * on Move.
     */
    void onMove(boolean isComplete, boolean automatic, int yScrolled);


    /**
     * on Release.
     */
    void onRelease();

    /**
     * on Complete.
     */
    void onComplete();


    /**
     * Gets the header height and final offset from the caller; isInit marks the initial call.
     */
    void onStart(boolean isInit, int headerHeight, int finalOffSet);
}
