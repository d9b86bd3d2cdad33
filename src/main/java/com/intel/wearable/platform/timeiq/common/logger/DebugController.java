/*
 * Controls the composite logger's minimal log level. A user-set override stored in user prefs
 * takes precedence over the default level stored in build prefs. setCompositeLogger must be called
 * first; until then every operation returns GENERAL_ERROR without logging. The enabled flag is
 * true only while an override level is applied.
 */
package com.intel.wearable.platform.timeiq.common.logger;

import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.preferences.IBuildPrefs;
import com.intel.wearable.platform.timeiq.common.preferences.IUserPrefs;

public class DebugController implements IDebugController{

    private static final String TAG = "SDK_MinimalLogLevelProvider";

    private final IBuildPrefs m_buildPrefs;
    private final IUserPrefs m_userPrefs;
    private TSOCompositeLogger m_tsoCompositeLogger;
    /**
     * Both isDebugEnabled and isDebugLogLevelEnabled report this flag.
     */
    private boolean mIsMinimumLogLevelEnabled = false;

    public DebugController()
    {
        final ClassFactory classFactory = ClassFactory.getInstance();
        m_buildPrefs = classFactory.resolve(IBuildPrefs.class);
        m_userPrefs = classFactory.resolve(IUserPrefs.class);
    }

    /**
     * link the composite logger to this class after it has been created
     * @param tsoCompositeLogger the composite logger under use in this app
     */
    @Override
    public void setCompositeLogger(TSOCompositeLogger tsoCompositeLogger)
    {
        m_tsoCompositeLogger = tsoCompositeLogger;
    }

    /**
     * Tells whether an overriding minimal logging level is currently in effect
     *
     * @return true if debug is enabled, false otherwise
     */
    @Override
    public boolean isDebugEnabled()
    {
        return mIsMinimumLogLevelEnabled;
    }

    /**
     * Tells whether an overriding minimal logging level is currently in effect
     *
     * @return true if debug is enabled, false otherwise
     */
    @Override
    public boolean isDebugLogLevelEnabled()
    {
        return mIsMinimumLogLevelEnabled;
    }

    @Override
    public Result start()
    {
        // On SUCCESS the composite logger uses the override level when a valid one is stored, and
        // otherwise the build default.
        return setMinimalLogLevel();
    }

    private Result setMinimalLogLevel()
    {
        Result result;
        //if composite logger isn't initialized
        if (m_tsoCompositeLogger == null) {
            // This error result is non-null, so no fallback to the default level is attempted.
            result = new Result(ResultCode.GENERAL_ERROR, "composite logger not initialized");
        } else if (m_userPrefs == null) {
            result = new Result(ResultCode.GENERAL_ERROR, "general initialization error");
        } else if ((!m_userPrefs.contains(LogFilePrefs.OVERRIDE_LOG_LEVEL)) || m_userPrefs.getString(LogFilePrefs.OVERRIDE_LOG_LEVEL) == null || m_userPrefs.getString(LogFilePrefs.OVERRIDE_LOG_LEVEL).isEmpty()) {
            result = null;
        } else {
            try {
                // valueOf needs an exact enum name. For example, "DEBUG" yields LOG_LEVEL.DEBUG,
                // while "debug" or "verbose" throws and lands in the catch.
                m_tsoCompositeLogger.setMinimalLogLevel(LOG_LEVEL.valueOf(m_userPrefs.getString(LogFilePrefs.OVERRIDE_LOG_LEVEL)));
                result = new Result(ResultCode.SUCCESS);
                mIsMinimumLogLevelEnabled = true;
            } catch (Exception ex) {
                m_tsoCompositeLogger.e(TAG, "setMinimalLogLevel - Unable to read OVERRIDE_LOG_LEVEL value from user prefs, value is empty or invalid", ex);
                // An unreadable override is treated like no override, so the default level is
                // applied.
                result = null;
            }
        }
        //if no override level could be set, fall back to the default log level
        if (result == null) {
            result = resetMinimalLogLevel();
        }
        return  result;
    }

    @Override
    public Result overrideMinimalLogLevel(LOG_LEVEL logLevel)
    {
        String errorMessage;

        // No logger exists to record this error, so it is only returned.
        if (m_tsoCompositeLogger == null) {
            errorMessage = "composite logger not initialized";
        } else if (m_userPrefs == null) {
            errorMessage = "general initialization error";
            m_tsoCompositeLogger.e(TAG, "overrideMinimalLogLevel - " + errorMessage);
        } else if (logLevel == null) {
            errorMessage = "logLevel cannot be null";
            m_tsoCompositeLogger.e(TAG, "overrideMinimalLogLevel - " + errorMessage);
        } else {
            try {
                // The level name is saved before it is applied, so a later start() restores the
                // same override.
                m_userPrefs.setString(LogFilePrefs.OVERRIDE_LOG_LEVEL, logLevel.name());
                m_tsoCompositeLogger.setMinimalLogLevel(logLevel);
                mIsMinimumLogLevelEnabled = true;
                errorMessage = null;
            } catch (Exception e) {
                errorMessage = "Error settings value, value is invalid";
                m_tsoCompositeLogger.e(TAG, "overrideMinimalLogLevel - " + errorMessage, e);
            }
        }

        // A null errorMessage marks success; every failure branch sets one.
        return errorMessage == null ? new Result(ResultCode.SUCCESS) : new Result(ResultCode.GENERAL_ERROR, errorMessage);
    }

    @Override
    public Result resetMinimalLogLevel()
    {
        String errorMessage = null;

        if (m_tsoCompositeLogger == null) {
            errorMessage = "composite logger not initialized";
        } else if (m_buildPrefs == null) {
            errorMessage = "general initialization error";
            m_tsoCompositeLogger.e(TAG, "resetMinimalLogLevel - " + errorMessage);
        } else {
            try {
                // Looks for MINIMAL_LOGGING_LEVEL in build prefs, applies it, and clears the user
                // override. This resolves start() and also undoes overrideMinimalLogLevel.
                if (m_buildPrefs.contains(LogFilePrefs.MINIMAL_LOGGING_LEVEL)) {
                    String minimalLogLevel = m_buildPrefs.getString(LogFilePrefs.MINIMAL_LOGGING_LEVEL);
                    if (minimalLogLevel != null && !minimalLogLevel.isEmpty()) {
                        m_tsoCompositeLogger.setMinimalLogLevel(LOG_LEVEL.valueOf(minimalLogLevel));
                        // Writing an empty string makes the next start() treat the override as
                        // absent and fall back here again.
                        m_userPrefs.setString(LogFilePrefs.OVERRIDE_LOG_LEVEL, "");
                        mIsMinimumLogLevelEnabled = false;
                    } else {
                        errorMessage = "Error in value's data";
                        m_tsoCompositeLogger.e(TAG, "resetMinimalLogLevel - Unable to read MINIMAL_LOGGING_LEVEL value from build prefs");
                    }
                } else {
                    errorMessage = "Error reading value";
                    m_tsoCompositeLogger.e(TAG, "resetMinimalLogLevel - Unable to read MINIMAL_LOGGING_LEVEL value from build prefs");
                }
            } catch (Exception ex) {
                // A stored name that is not an enum constant makes valueOf throw and ends here,
                // leaving the level unchanged.
                errorMessage = "Error settings value, value is invalid";
                m_tsoCompositeLogger.e(TAG, "resetMinimalLogLevel - Unable to read MINIMAL_LOGGING_LEVEL value from build prefs, value is empty or invalid", ex);
            }
        }
        return errorMessage == null ? new Result(ResultCode.SUCCESS) : new Result(ResultCode.GENERAL_ERROR, errorMessage);
    }
}
