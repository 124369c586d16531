/*
 * Reports the result of loading a user list as a string and a Bundle, or the exception.
 */
package communication.interfaces;

import android.os.Bundle;

public interface LoadUsersCallBack {
    void onLoadUsersSuccess(String errorMessage, Bundle bundle);

    void onLoadUsersError(Exception e);
}
