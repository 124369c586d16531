/*
 * Reports login success with an object and a Bundle, or login failure with a list of error
 * strings.
 */
package communication.interfaces;

import android.os.Bundle;

import java.util.List;

public interface UserLoginCallBack {
    void onLoginSuccess(Object errorMessage, Bundle bundle);

    void onLoginError(List<String> error);
}
