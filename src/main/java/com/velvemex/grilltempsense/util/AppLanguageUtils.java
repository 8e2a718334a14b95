/*
 * Maps a language code to a supported one, then applies it to a new context or to the existing
 * resources; both paths share setLocale, so the fallback is the same everywhere.
 */
package com.velvemex.grilltempsense.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;

import java.util.Arrays;
import java.util.Locale;

/**
 * Switches the app among the languages of ConstantLanguages; any other code falls back to English.
 */
public class AppLanguageUtils {

    private static final String[] SUPPORTED = {ConstantLanguages.ENGLISH, ConstantLanguages.GERMAN,
            ConstantLanguages.FRENCH, ConstantLanguages.SPANISH, ConstantLanguages.TURKISH};

    public static String getSupportLanguage(String language) {
        // Matched with equals against the constants, so null or any code spelled differently falls
        // back to ENGLISH.
        return Arrays.asList(SUPPORTED).contains(language) ? language : ConstantLanguages.ENGLISH;
    }

    /**
     * A context whose resources are in the given language.
     */
    public static Context attachBaseContext(Context context, String language) {
        // Copying the configuration leaves the original context's resources untouched; only the
        // returned context carries the language.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        setLocale(configuration, language);
        return context.createConfigurationContext(configuration);
    }

    /**
     * Puts the context's own resources into the given language.
     */
    @SuppressWarnings("deprecation")
    public static void changeAppLanguage(Context context, String language) {
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        setLocale(configuration, language);
        // Views already inflated keep their text; only strings loaded afterwards come in the new
        // language.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    private static void setLocale(Configuration configuration, String language) {
        Locale locale = new Locale(getSupportLanguage(language));
        configuration.setLocale(locale);
        // Setting the single-entry LocaleList as well keeps getLocales() in line with the primary
        // locale.
        configuration.setLocales(new LocaleList(locale));
    }
}
