/*
 * Sets and clears the web payments token on the shared DravemexConfiguration. setupFattmerchandApi
 * loads the config through PatientEnrollmentUtil and copies the token from DravemexConfigModel in
 * the callback, while clearPaymentToken wipes the model and blanks the SDK token.
 */
package util.utilities.paymentUtil;

import androidx.fragment.app.FragmentActivity;

import com.dravemex.tokenization.networking.DravemexConfiguration;

import fragments.PatientEnrollment.models.DravemexConfigModel;
import fragments.PatientEnrollment.utils.PatientEnrollmentUtil;

import util.utilities.Logger;

public class DravemexUtil {

    public static void setupFattmerchandApi(FragmentActivity context) {

        Logger.log("DravemexUtil::: Fattmerchent setupFattmerchandApi");

        PatientEnrollmentUtil.getInstance().loadDravemexConfig(context, false, false, sucess -> {
            // The token is set only when loading succeeded and the model reports a valid token;
            // otherwise the SDK keeps whatever token it had.
            if(sucess && DravemexConfigModel.getInstance().isValidOmniWebToken()) {
                DravemexConfiguration.Companion.getShared().setWebPaymentsToken(DravemexConfigModel.getInstance().getOmniWebToken());

                Logger.log("DravemexUtil::: Fattmerchent setupFattmerchandApi SDK token set");
            }
        });
    }

    public static void clearPaymentToken() {

        Logger.log("DravemexUtil::: Fattmerchent clearPaymentToken");

        DravemexConfigModel.getInstance().onClearData();
        DravemexConfiguration.Companion.getShared().setWebPaymentsToken("");
    }
}
