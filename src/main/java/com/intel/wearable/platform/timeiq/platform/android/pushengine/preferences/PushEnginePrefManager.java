/*
 * Stores and reads the push-related user settings in the ISdkDefaultPrefs store: phone number,
 * country code, nickname and a registered flag. Each getter reads the key its matching setter
 * writes. The class keeps no copy of the values, so any instance that shares the store sees the
 * same data.
 */
package com.intel.wearable.platform.timeiq.platform.android.pushengine.preferences;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.network.push.IPushEnginePrefManager;
import com.intel.wearable.platform.timeiq.common.preferences.ISdkDefaultPrefs;

public class PushEnginePrefManager implements IPushEnginePrefManager {
    private final ISdkDefaultPrefs m_defaultPrefs;

    public PushEnginePrefManager() {
        this(ClassFactory.getInstance());
    }

    public PushEnginePrefManager(ClassFactory classFactory) {
        this(classFactory.resolve(ISdkDefaultPrefs.class));
    }

    /**
     * Main constructor; the other two resolve ISdkDefaultPrefs from the given or the shared
     * ClassFactory and end here.
     */
    public PushEnginePrefManager(ISdkDefaultPrefs defaultPrefs) {
        this.m_defaultPrefs = defaultPrefs;
    }

    //region Constants

    private static final String PUSH_PREFS_PREFIX = "PushNotificationPrefs.";
    /**
     * All keys share the PushNotificationPrefs. prefix, so this one is stored as
     * PushNotificationPrefs.USER_PHONE_NUMBER; because the keys are public, other code can read
     * the same entries directly.
     */
    public static final String USER_PHONE_NUMBER_PROPERTY = PUSH_PREFS_PREFIX + "USER_PHONE_NUMBER";
    public static final String NICKNAME_PROPERTY = PUSH_PREFS_PREFIX + "NICKNAME";
    public static final String COUNTRY_CODE_PHONE_PREFIX = PUSH_PREFS_PREFIX + "COUNTRY_CODE_PHONE_PREFIX";
    public static final String USER_HAS_BEEN_REGISTERED_PROPERTY = PUSH_PREFS_PREFIX + "USER_HAS_BEEN_REGISTERED";

    //endregion

    @Override
    public void savePhoneNumber(String countryCode, String phoneNumber) {
        // Writes the two values as separate entries, phone number first; getMyPhoneNumber and
        // getCountryCode each read one of them back.
        m_defaultPrefs.setString(USER_PHONE_NUMBER_PROPERTY, phoneNumber);
        m_defaultPrefs.setString(COUNTRY_CODE_PHONE_PREFIX, countryCode);
    }

    @Override
    public String getCountryCode() {
        return m_defaultPrefs.getString(COUNTRY_CODE_PHONE_PREFIX);
    }

    @Override
    public String getAskNickname() {
        return m_defaultPrefs.getString(NICKNAME_PROPERTY);
    }

    @Override
    public void setNicknameForAsk(String nickname) {
        m_defaultPrefs.setString(NICKNAME_PROPERTY, nickname);
    }

    @Override
    public void saveRegistered(boolean isRegistered) {
        m_defaultPrefs.setBoolean(USER_HAS_BEEN_REGISTERED_PROPERTY, isRegistered);
    }

    @Override
    public boolean isRegistered() {
        return m_defaultPrefs.getBoolean(USER_HAS_BEEN_REGISTERED_PROPERTY);
    }

    @Override
    public String getMyPhoneNumber() {
        return m_defaultPrefs.getString(USER_PHONE_NUMBER_PROPERTY);
    }



}
