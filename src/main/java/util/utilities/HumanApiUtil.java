/*
 * Holds Human API request and result codes and builds the Bundle of connect parameters for one
 * selected patient.
 */
package util.utilities;

import activities.DocToMeApplication;

import android.os.Bundle;

import java.util.HashMap;

import models.Patient;

/**
 * Util to store HumanApi constants and other functions
 */
public class HumanApiUtil {
    public static final int HUMANAPI_AUTH     = 2;
    //HumanApi responses
    public static final int RESULT_OK         = -1;
    public static final int RESULT_CANCELED   = 0;

    public static Bundle getConnectBundle(Patient mSelectedPatient, String humanapiMode) {
        Bundle rtnBundle = new Bundle();

        // Concatenating with "" turns a null client id or uuid into the text "null" instead of
        // failing.
        rtnBundle.putString("client_id", "" + DocToMeApplication.prefs.getHumanApiConstant().clientId);
        // The auth URL template is a format string, and the current user token is substituted into
        // it.
        rtnBundle.putString("auth_url", String.format(Urls.getHumanApiAuthUrl(), AppData.getUserToken()));
        rtnBundle.putString("client_user_id", ""+mSelectedPatient.uuid);

        rtnBundle.putString("language",  "en");

        // launch mode and options
        HashMap<String, String> options = new HashMap<>();

        options.put("mode", humanapiMode);
        rtnBundle.putSerializable("options", options);

        // pass the patient's Human API token if one exists
        if (mSelectedPatient.humanApiToken != null && !mSelectedPatient.humanApiToken.isEmpty()) {
            rtnBundle.putString("public_token", ""+mSelectedPatient.humanApiToken);
        }
        return rtnBundle;
    }
}
