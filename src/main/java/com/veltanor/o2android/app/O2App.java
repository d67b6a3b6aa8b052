package com.veltanor.o2android.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.mivafen.base.app.App;
import com.veltanor.o2android.model.Location;
import com.veltanor.o2android.model.LocationResult;

import java.util.Locale;
import java.util.UUID;

/**
 * Keeps the user's auth token, chosen location id, chosen locale and device id in
 * SharedPreferences; the chosen locale is applied on every start.
 */
public class O2App extends App {

    /**
     * File and key names of the stored data; renaming one loses what earlier runs saved.
     */
    private static final String PREFERENCES = "o2";
    private static final String AUTH_TOKEN = "auth_token";
    private static final String LOCATION_ID = "location_id";
    private static final String LOCALE = "locale";
    private static final String UID = "uid";

    @Override
    public void onCreate() {
        // Must come first, since it sets the instance that getPreferences reads.
        super.onCreate();
        Locale locale = getLocale();
        if (locale != null) {
            // Only when a language was chosen; otherwise the device's locale stays.
            applyLocale(getResources(), locale);
        }
    }

    private static SharedPreferences getPreferences() {
        return getInstance().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static String getAuthToken() {
        return getPreferences().getString(AUTH_TOKEN, null);
    }

    public static void setAuthToken(String authToken) {
        // apply writes to disk later, but reads from the same preferences see the new value at
        // once.
        getPreferences().edit().putString(AUTH_TOKEN, authToken).apply();
    }

    public static String getLocationId() {
        return getPreferences().getString(LOCATION_ID, null);
    }

    public static void setLocationId(String locationId) {
        getPreferences().edit().putString(LOCATION_ID, locationId).apply();
    }

    /**
     * Null until the user has chosen a language.
     */
    public static Locale getLocale() {
        String tag = getPreferences().getString(LOCALE, null);
        // Stored as a language tag; Locale.CHINESE is kept as "zh".
        return tag == null ? null : Locale.forLanguageTag(tag);
    }

    /**
     * Keeps the choice and applies it, so screens created or resumed afterwards use it.
     */
    public static void setLocale(Locale locale) {
        getPreferences().edit().putString(LOCALE, locale.toLanguageTag()).apply();
        applyLocale(getInstance().getResources(), locale);
    }

    private static void applyLocale(Resources resources, Locale locale) {
        Locale.setDefault(locale);
        // A copy of the current configuration, so only the locale changes.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * A random id made on first use and kept, that identifies this installation to the server.
     */
    public static String getUID() {
        // Kept after the first call, so later calls and later runs return the same id.
        String uid = getPreferences().getString(UID, null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            getPreferences().edit().putString(UID, uid).apply();
        }
        return uid;
    }

    /**
     * The location's names in the chosen language: Chinese when it was chosen, else English.
     */
    public static Location getLocalized(LocationResult location) {
        Locale locale = getLocale();
        // Compares only the language, so a tag such as zh-TW also selects the Chinese names.
        if (locale != null && locale.getLanguage().equals(Locale.CHINESE.getLanguage())) {
            return location.zh;
        }
        return location.en;
    }
}
