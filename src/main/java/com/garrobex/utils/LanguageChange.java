/*
 * Gives a context whose resources use the language chosen in SystemConfig, by mapping the
 * LanguageType to a Locale and building a configuration context from it.
 */
package com.garrobex.utils;

import android.content.Context;
import android.content.res.Configuration;

import com.garrobex.config.SystemConfig;
import com.garrobex.constants.LanguageType;

import java.util.Locale;

public class LanguageChange {

    // Context whose resources use the language chosen in the system settings (LT_AUTO keeps the phone's language)
    public static Context changeLanguage(Context context) {
        // getLocale returns null for the default case, and the caller's context is then returned
        // unchanged.
        Locale locale = getLocale(SystemConfig.creatInist().getLanguageType());
        if (locale == null)
            return context;
        // The configuration is copied, so the resources' own configuration is not modified.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        // This returns a new context and leaves the given one as it was. Only resources loaded
        // through the returned context use the new locale.
        return context.createConfigurationContext(config);
    }

    private static Locale getLocale(LanguageType type) {
        // A null type makes this switch throw NullPointerException.
        switch (type) {
            case LT_CHINESE:
                return Locale.SIMPLIFIED_CHINESE;
            case LT_ENGLISH:
                return Locale.ENGLISH;
            case LT_FRENCE:
                return Locale.FRENCH;
            case LT_SPAISH:
                // Languages without a Locale constant are built from their ISO 639 language code.
                return new Locale("es");
            case LT_GERMAN:
                return Locale.GERMAN;
            case LT_PORTUGUESA:
                return new Locale("pt");
            case LT_ITALY:
                return Locale.ITALIAN;
            case LT_RUSSIAN:
                return new Locale("ru");
            case LT_JAPANESE:
                return Locale.JAPANESE;
            case LT_KOREAN:
                return Locale.KOREAN;
            case LT_MALAYSIA:
                return new Locale("ms");
            case LT_ARAB:
                return new Locale("ar");
            case LT_THAILAND:
                return new Locale("th");
            case LT_TURKEY:
                return new Locale("tr");
            case LT_GREEK:
                return new Locale("el");
            case LT_BL:
                return new Locale("pl");
            case LT_CHINESE_TR:
                return Locale.TRADITIONAL_CHINESE;
            case LT_VIET:
                return new Locale("vi");
            // Every value not listed, including LT_AUTO, gets null.
            default:
                return null;
        }
    }
}
