/*
 * Holds the app's language as shared static state: a two-letter code, a locale used for formatting
 * and a locale used for display. setCurrentLanguage resolves a choice, where "default" means the
 * device language, limits the code to en, de, es, fr or it with English as the fallback, updates
 * both locales and saves the resulting code to the preferences database. setLanguageForActivity
 * reads the same preference key, passes it to setCurrentLanguage, then builds a resource
 * configuration for that language.
 */
package com.sollazo.mobileobservatorypro.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatorypro.database.PreferencesDatabase;

import java.util.Locale;

public class LanguageSetting {

    /**
     * Until a set method runs, the code is "en" and both locales are Locale.US.
     */
    static private String language = "en";
    static private Locale currentLocale = Locale.US;
    private static Locale displayLocale = currentLocale;

    /**
     * Returns the same field as getCurrentLanguage.
     */
    public static String getLanguage2() {
        return language;
    }

	public static Locale getLocale() {
		return currentLocale;
	}

	public static Locale getDisplayLocale() {
		return displayLocale;
	}

	public static String getCurrentLanguage() {
		return language;
	}

	/**
	 * Compares exactly against lower-case codes, which is why setCurrentLanguage stores only the
	 * five lower-case values.
	 */
	public static boolean isEnglish() {
		return getCurrentLanguage().equals("en");
	}

	public static boolean isFrench() {
		return getCurrentLanguage().equals("fr");
	}

	public static boolean isGerman()
	{
		return getCurrentLanguage().equals("de");
	}

	public static boolean isItalian()
	{
		return getCurrentLanguage().equals("it");
	}

	public static boolean isSpanish() {
		return getCurrentLanguage().equals("es");
	}

	public static void setCurrentLanguage(Context context, String code) {
        Log.d( "LanguageSetting:setCurrentLanguage", code );

        // For "default", es, fr and it keep the device locale for formatting and change only the
        // display locale, while de uses German for both.
        if ( code.equals("default") ) {
            language = Locale.getDefault().getLanguage();
            if ( language.equalsIgnoreCase( "de" )) {
                displayLocale = currentLocale = Locale.GERMAN;
            } else if ( language.equalsIgnoreCase( "es" )) {
                currentLocale = Locale.getDefault();
                displayLocale = new Locale( "es", "ES" );
            } else if ( language.equalsIgnoreCase( "fr" )) {
                currentLocale = Locale.getDefault();
                displayLocale = Locale.FRENCH;
            } else if ( language.equalsIgnoreCase( "it" )) {
                currentLocale = Locale.getDefault();
                displayLocale = Locale.ITALIAN;
            } else {
                //. note that if no other language is defined, English is the default
                language = "en";
                displayLocale = currentLocale = Locale.US;
            }
        } else {
            // An explicit code outside the five supported ones becomes "en", so "pt" gives "en"
            // and Locale.US.
            language = code;
            if ( !language.equals("en" ) && !language.equals("de" ) &&
                    !language.equals("es" ) && !language.equals("fr") &&
                    !language.equals("it" ) )
                language = "en";
            setCurrentLocale(context, language );
        }

        // Makes sure the stored code is one of the five lower-case values before it is saved.
        if ( !language.equals("en" ) && !language.equals("de" ) &&
                !language.equals("es" ) && !language.equals("fr") &&
                !language.equals("it" ) )
            language = "en";

        // Saves the resolved code, never "default", under the key "preferenceLanguage".
        PreferencesDatabase.getInstance(context).setPreference("preferenceLanguage", language);
	}

    private static void setCurrentLocale( final Context context, final String name ) {
        Log.d( "LanguageSetting:setCurrentLocale", name );

        if ( name.equalsIgnoreCase( "de" )) {
            displayLocale = currentLocale = Locale.GERMAN;
        } else if ( name.equalsIgnoreCase( "es" )) {
            // For an explicit "es" the formatting locale stays the device default, while "fr" and
            // "it" set both locales, unlike the "default" branch, where they keep the device
            // locale for formatting.
            currentLocale = Locale.getDefault();
            displayLocale = new Locale( "es", "ES" );
        } else if ( name.equalsIgnoreCase( "fr" )) {
            displayLocale = currentLocale = Locale.FRENCH;
        } else if ( name.equalsIgnoreCase( "it" )) {
            displayLocale = currentLocale = Locale.ITALIAN;
        } else {
            //.note that if no other language is defined, English is the default
            displayLocale = currentLocale = Locale.US;
        }
    }

	public static void setLanguageForActivity( Context context ) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );

        // The preference is read twice: once here for the static state and again below for the
        // resource configuration.
        LanguageSetting.setCurrentLanguage( context, prefs.getString("preferenceLanguage", "default" ));

        String language = prefs.getString("preferenceLanguage", "default");
        Log.d( "LanguageSetting:setLanguageForActivity", language );
        // "default" becomes the device language, so the configuration can use a language code that
        // setCurrentLanguage would have mapped to "en".
        if ( language.equals("default" ))
            language = Locale.getDefault().getLanguage();
        final Resources resources = context.getResources();
        final AssetManager assets = resources.getAssets();
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        Configuration config = new Configuration(resources.getConfiguration());
        // The locale carries only the language code, with no country.
        config.locale = new Locale( language );
        new Resources(assets, metrics, config);
	}
}
