package com.alvonor.talkabout.utils;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The app language is stored by SPUtils as an int: 0 English, 1 French.
 */
public class LanguageUtil {

    public static String getAppLocale(Activity activity) {
        return SPUtils.getKeyAppIsLanguage(activity) == 1 ? Locale.FRENCH.getLanguage() : Locale.ENGLISH.getLanguage();
    }

    public static void switchAppLanguage(Activity activity, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = activity.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
