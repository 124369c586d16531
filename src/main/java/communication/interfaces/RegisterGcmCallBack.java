/*
 * Reports push registration as success with a string and a Bundle, a custom error message, or an
 * exception.
 */
package communication.interfaces;

import android.os.Bundle;

public interface RegisterGcmCallBack {
    void onGcmRegisterSuccess(String errorMessage, Bundle bundle);


    void onGcmRegisterCustomError(String errorMessage);

    void onGcmRegisterError(Exception exception);
}
