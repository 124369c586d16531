/*
 * Wraps the Lingver library to choose the app language. initLib must run first, with English as
 * the default; after that, the setters switch to Spanish or back to the system locale. The checks
 * compare the stored locale's language code.
 */
package util;

import android.app.Application;
import android.content.Context;

import com.yariksoffice.lingver.Lingver;

import java.util.Locale;

import util.utilities.TextUtils;

public class LocalizationManager {

    public static void initLib(Application application) {
        Lingver.init(application, Locale.ENGLISH);
    }

    public static void resetToDefaultLanguage(Context context) {
        Lingver.getInstance().setFollowSystemLocale(context);
    }

    public static void setSpanishLocale(Context context) {
        Lingver.getInstance().setLocale(context, "es", "");
    }

    /**
     * Guards both language checks, so a null locale reads as neither English nor Spanish instead
     * of throwing.
     */
    private static boolean isValidLocale() {
        return Lingver.getInstance().getLocale() != null;
    }

    public static boolean isSelectedLanguageEnglish() {
        return isValidLocale() && TextUtils.areTwoStrEqIgnore(Lingver.getInstance().getLocale().getLanguage(), Locale.ENGLISH.getLanguage());
    }

    public static boolean isSelectedLanguageSpanish() {
        return isValidLocale() && (TextUtils.areTwoStrEqIgnore(Lingver.getInstance().getLocale().getLanguage(), "es"));
    }
}
