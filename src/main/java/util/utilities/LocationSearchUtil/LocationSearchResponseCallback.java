/*
 * Receives the location a user picks, and the clearing of that pick.
 */
package util.utilities.LocationSearchUtil;

public interface LocationSearchResponseCallback {
    void onLocationSearchCallback(LocationModel obj);
    void onCrossClick();
}
