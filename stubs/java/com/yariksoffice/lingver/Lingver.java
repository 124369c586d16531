// Stand-in for com.yariksoffice.lingver.Lingver: keeps the app's chosen language (in its own preferences) and applies
// it to the default locale and the application's resources, or follows the system language when asked to.
package com.yariksoffice.lingver;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class Lingver {

    private static final String PREFS = "lingver";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_COUNTRY = "country";
    private static final String KEY_FOLLOW_SYSTEM = "follow_system";

    private static Lingver instance;

    private final SharedPreferences prefs;
    private final Locale systemLocale = Locale.getDefault();
    private Locale locale;

    private Lingver(Application application, Locale defaultLocale) {
        prefs = application.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_FOLLOW_SYSTEM, false)) {
            locale = systemLocale;
        } else {
            locale = new Locale(prefs.getString(KEY_LANGUAGE, defaultLocale.getLanguage()),
                    prefs.getString(KEY_COUNTRY, defaultLocale.getCountry()));
        }
        apply(application);
    }

    /** Sets up the single instance and applies the stored language, or defaultLocale when none is stored. */
    public static Lingver init(Application application, Locale defaultLocale) {
        instance = new Lingver(application, defaultLocale);
        return instance;
    }

    /** The instance set up by init. */
    public static Lingver getInstance() {
        if (instance == null) throw new IllegalStateException("Lingver.init has not been called");
        return instance;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Context context, String language, String country) {
        locale = new Locale(language, country);
        prefs.edit().putString(KEY_LANGUAGE, language).putString(KEY_COUNTRY, country)
                .putBoolean(KEY_FOLLOW_SYSTEM, false).apply();
        apply(context);
    }

    public void setFollowSystemLocale(Context context) {
        locale = systemLocale;
        prefs.edit().putBoolean(KEY_FOLLOW_SYSTEM, true).apply();
        apply(context);
    }

    @SuppressWarnings("deprecation")
    private void apply(Context context) {
        Locale.setDefault(locale);
        for (Resources resources : new Resources[]{context.getResources(),
                context.getApplicationContext().getResources()}) {
            Configuration config = new Configuration(resources.getConfiguration());
            config.setLocale(locale);
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
    }
}
