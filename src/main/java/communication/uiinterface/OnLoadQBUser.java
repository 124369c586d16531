/*
 * Single callback that delivers one loaded IMUser object to the caller.
 */
package communication.uiinterface;

import communication.models.IMUser;

public interface OnLoadQBUser {
    void onLoadUser(IMUser user);
}
