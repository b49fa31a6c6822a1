/*
 * Looks up the module's string resources by name in the locale that GSSLib reports, and falls back
 * to the name itself.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import android.content.Context;
import android.content.res.Configuration;

import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;

/**
 * The module's texts by name (gss_res_*), in the language the game set.
 */
public class LanguageUtils {
    private static final LanguageUtils INSTANCE = new LanguageUtils();
    private Context appContext;

    public static LanguageUtils getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Returns the key unchanged before init() or when no string resource has that name; for
     * example, "gss_res_exit_string" comes back as is before init.
     */
    public String getString(String key) {
        if (appContext == null) {
            return key;
        }
        int id = appContext.getResources().getIdentifier(key, "string", appContext.getPackageName());
        if (id == 0) {
            return key;
        }
        // A copy of the configuration with GSSLib's locale gives a context in that language, and
        // the app's own configuration is left unchanged.
        Configuration config = new Configuration(appContext.getResources().getConfiguration());
        config.setLocale(GSSLib.getLocale());
        return appContext.createConfigurationContext(config).getString(id);
    }
}
