/*
 * Reports a session result, either an exception on failure or the IMUser with a Bundle on success.
 */
package communication.interfaces;

import android.os.Bundle;

import communication.models.IMUser;

public interface AppSessionCallBack {
    void onSessionError(Exception e);

    void onSessionSuccess(IMUser user, Bundle bundle);
}
