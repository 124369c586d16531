/*
 * Reads the stored expiration date from app preferences, parses it as yyyy-MM-dd, and turns it
 * into a remaining-days code. The code is -1 when expired, 0.5 within the final day, whole days
 * otherwise, and 0 when the date is missing or unparseable. The class also holds an empty
 * capture-blocking method and a permission method that queries seven permissions and returns
 * false.
 */
package util.utilities;

import activities.DocToMeApplication;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import androidx.core.content.ContextCompat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SecurityUtils {
    public static void blockScreenCapture(Activity mContext) {
    }

    public static double validateExpiration() {
        String dateString = DocToMeApplication.prefs.getExpirationDate();
        Logger.log("validateExpiration :: " + dateString);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date expDate = null;
        try {
            // A null or malformed preference string ends up in one of the catches and leaves
            // expDate null.
            expDate = sdf.parse(dateString);
        } catch (ParseException e) {
            Logger.logException(e);
        } catch (Exception e) {
            Logger.logException(e);
        }
        // Stays 0.0 when parsing failed, which callers cannot tell apart from a valid result.
        double expAfterDays = 0.0d;
        if (expDate != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(expDate);
            Calendar now = Calendar.getInstance();
            // the expiration date itself still counts as a valid day
            long diffOutInMilis = (cal.getTimeInMillis() + 1 * 24 * 60 * 60 * 1000) - now.getTimeInMillis();
            // Worked example: if the date parses to midnight of the expiry day and it is 10:00
            // that day, diff is 14 h, so the result is 0.5. At 10:00 the day before, diff is 38 h,
            // and the integer division gives 1.
            if (diffOutInMilis <= 0) {
                Logger.log("validateExpiration expired");
                expAfterDays = -1.0d;
            }
            if (diffOutInMilis > 0) {
                if (diffOutInMilis <= 24 * 60 * 60 * 1000) {
                    expAfterDays = 0.5d;
                    Logger.log("validateExpiration expired after 1 ");
                } else {
                    long days = diffOutInMilis / (24 * 60 * 60 * 1000);
                    Logger.log("validateExpiration expired after " + days);
                    expAfterDays = days;
                }
            }
        }
        return expAfterDays;
    }

    public static boolean isPermissionsRequired(Context mContext) {
        ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA);
        ContextCompat.checkSelfPermission(mContext, Manifest.permission.MODIFY_AUDIO_SETTINGS);
        ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO);
        ContextCompat.checkSelfPermission(mContext, Manifest.permission.INTERNET);
        ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE);
        ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_WIFI_STATE);
        return false;
    }
}
