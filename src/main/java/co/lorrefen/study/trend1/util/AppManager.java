/*
 * Wraps one private preferences file holding the signed-in user's login flag, id, profile fields,
 * stream, push id and a JSON copy of the server configuration. Writes use apply, so readers in the
 * same process see a value as soon as the setter returns. The configuration is stored whole and
 * searched by key on each read.
 */
package co.lorrefen.study.trend1.util;

import android.content.Context;
import android.content.SharedPreferences;

import co.lorrefen.study.trend1.details.ConfigurationDetail;

import com.google.gson.Gson;

/**
 * The signed-in user's state and the server configuration, kept in SharedPreferences. Every
 * instance reads the same preferences, so getInstance(ctx) and new AppManager(ctx) are alike.
 */
public class AppManager {
    /**
     * Renaming this file name or any key below leaves values saved under the old name unread.
     */
    private static final String PREFERENCES = "app_manager";
    private static final String LOGIN_STATUS = "loginStatus";
    private static final String USER_ID = "userId";
    private static final String PROFILE_NAME = "profileName";
    private static final String PROFILE_EMAIL = "profileEmail";
    private static final String PROFILE_MOBILE = "profileMobile";
    private static final String STREAM_NAME = "streamName";
    private static final String CONFIGURATIONS = "configurations";
    private static final String FCM_ID = "fcmId";

    private final SharedPreferences preferences;

    /**
     * Reads through the application context so no Activity is held. MODE_PRIVATE keeps the file to
     * this app.
     */
    public AppManager(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Makes a new wrapper each time. That stays cheap because the platform hands back one
     * SharedPreferences per file name within a process.
     */
    public static AppManager getInstance(Context context) {
        return new AppManager(context);
    }

    public boolean isLogin() {
        return preferences.getBoolean(LOGIN_STATUS, false);
    }

    public void setLoginStatus(boolean loginStatus) {
        // apply updates memory at once and writes to disk later. A crash right after can lose the
        // write.
        preferences.edit().putBoolean(LOGIN_STATUS, loginStatus).apply();
    }

    /**
     * "" when nobody is signed in: the value goes into request forms, which take no null.
     */
    public String getUserId() {
        return preferences.getString(USER_ID, "");
    }

    public void setUserId(String userId) {
        preferences.edit().putString(USER_ID, userId).apply();
    }

    public String getProfileName() {
        // Profile getters default to "" when the value was never set.
        return preferences.getString(PROFILE_NAME, "");
    }

    public void setProfileName(String profileName) {
        preferences.edit().putString(PROFILE_NAME, profileName).apply();
    }

    public String getProfileEmail() {
        return preferences.getString(PROFILE_EMAIL, "");
    }

    public void setProfileEmail(String profileEmail) {
        preferences.edit().putString(PROFILE_EMAIL, profileEmail).apply();
    }

    public String getProfileMobile() {
        return preferences.getString(PROFILE_MOBILE, "");
    }

    public void setProfileMobile(String profileMobile) {
        preferences.edit().putString(PROFILE_MOBILE, profileMobile).apply();
    }

    public String getStreamName() {
        return preferences.getString(STREAM_NAME, "");
    }

    public void setStreamName(String streamName) {
        preferences.edit().putString(STREAM_NAME, streamName).apply();
    }

    /**
     * Stored here but never read back by this class.
     */
    public void setFcmId(String fcmId) {
        preferences.edit().putString(FCM_ID, fcmId).apply();
    }

    public void setConfigurations(ConfigurationDetail[] configurations) {
        // Replaces the whole stored list each time; entries not in the new array are gone.
        preferences.edit().putString(CONFIGURATIONS, new Gson().toJson(configurations)).apply();
    }

    /**
     * The stored configuration entry for key, or null when there is none.
     */
    public ConfigurationDetail getConfiguration(String key) {
        // The "[]" default makes a first run parse to an empty array. The array is parsed again on
        // every call.
        ConfigurationDetail[] configurations = new Gson().fromJson(preferences.getString(CONFIGURATIONS, "[]"), ConfigurationDetail[].class);
        // Guards against fromJson returning null, which it does for a stored "null".
        if (configurations != null) {
            for (ConfigurationDetail configuration : configurations) {
                // Skips null entries. key must not be null, since key.equals is called on it. With
                // duplicate keys the first entry wins.
                if (configuration != null && key.equals(configuration.getKey())) {
                    return configuration;
                }
            }
        }
        return null;
    }
}
