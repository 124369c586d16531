/*
 * Reports roster results and changes: success or error strings, Integer collections for added,
 * deleted and updated entries, and presence changes given as an Integer and an int.
 */
package communication.interfaces;

import java.util.Collection;

public interface PresenceRoasterCallBack {

    public void onRoasterSuccess(String error);

    public void onErrorWithRoaster(String error);

    public void entriesAdded(Collection<Integer> shallowEntries);

    public void entriesDeleted(Collection<Integer> shallowEntries);

    public void entriesUpdated(Collection<Integer> shallowEntries);

    public void presenceChanged(Integer shallowPresence, int roasterName);

}
