package com.zennetia.android.sdk.scanid.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Shows the scanner in the language the host chose ("en", "ar", "hi", "fr" or "es").
 */
public final class LocaleHelper {

    private LocaleHelper() {
    }

    public static void setLocale(Context context, String language) {
        Locale locale = new Locale(language);
        // This changes the default locale of the whole process, which affects default-locale
        // formatting elsewhere too.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
