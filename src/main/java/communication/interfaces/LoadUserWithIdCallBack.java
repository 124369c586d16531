/*
 * Delivers one IMUser that was loaded by id, with a Bundle, or the exception if loading failed.
 */
package communication.interfaces;

import android.os.Bundle;

import communication.models.IMUser;

public interface LoadUserWithIdCallBack {
    void onLoadUserByIdSuccess(IMUser errorMessage, Bundle bundle);

    void onLoadUserByIdError(Exception e);
}
