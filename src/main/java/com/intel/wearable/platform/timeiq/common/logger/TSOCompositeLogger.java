package com.intel.wearable.platform.timeiq.common.logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Forwards each call that passes the level filter to every contained logger, in insertion order.
 */
public class TSOCompositeLogger implements ITSOLogger {

    private final static String TAG = "TSOCompositeLogger";
    /**
     * addLogger may run while another thread is logging. Each loop iterates a snapshot, so a
     * logger added during a call only receives later messages.
     */
    private CopyOnWriteArrayList<ITSOLogger> m_loggers = new CopyOnWriteArrayList<ITSOLogger>();
    private LOG_LEVEL m_minimalLogLevel;

    public TSOCompositeLogger(List<ITSOLogger> loggers)
    {
        // INFO is the lowest level, so every message passes until the level is changed.
        m_minimalLogLevel = LOG_LEVEL.INFO;
        // Copies the list, so later changes to the caller's list have no effect; a null list
        // throws NullPointerException.
        for (ITSOLogger logger : loggers) {
            m_loggers.add(logger);
        }
    }

    /**
     * add a new logger to the composite logger. all logging request will be delegated to the new logger too
     *
     * @param logger the logger to add
     */
    public void addLogger(ITSOLogger logger)
    {
        m_loggers.add(logger);
    }

    /**
     * sets the minimal log level to filter messages. logging requests lower than this level will be filtered out
     *
     * @param minimalLogLevel the new minimal log level
     */
    public void setMinimalLogLevel(final LOG_LEVEL minimalLogLevel)
    {
        // Logged under the old level. Going from ERROR to DEBUG, for example, this message is
        // dropped.
        d(TAG, "Setting minimal log level to " + minimalLogLevel);

        // Not checked for null; a null level makes compareTo throw NullPointerException on every
        // later log call.
        m_minimalLogLevel = minimalLogLevel;
    }

    @Override
    public void i(final String className, final String msg)
    {
        //if logger has been initialized
        if (m_loggers != null) {
            //if log level is equal or above the one set as minimum
            if (isAboveMinimalLoggingLevel(LOG_LEVEL.INFO)) {
                for (ITSOLogger logger : m_loggers) {
                    logger.i(className, msg);
                }
            }
        }
    }

    @Override
    public void d(final String className, final String msg)
    {
        //if logger has been initialized
        if (m_loggers != null) {
            //if log level is equal or above the one set as minimum
            if (isAboveMinimalLoggingLevel(LOG_LEVEL.DEBUG)) {
                for (ITSOLogger logger : m_loggers) {
                    logger.d(className, msg);
                }
            }
        }
    }

    @Override
    public void w(final String className, final String msg)
    {
        //if logger has been initialized
        if (m_loggers != null) {
            //if log level is equal or above the one set as minimum
            if (isAboveMinimalLoggingLevel(LOG_LEVEL.WARNING)) {
                for (ITSOLogger logger : m_loggers) {
                    logger.w(className, msg);
                }
            }
        }
    }

    @Override
    public void w(String className, String msg, final Throwable throwable)
    {
        //if logger has been initialized
        if (m_loggers != null) {
            //if log level is equal or above the one set as minimum
            if (isAboveMinimalLoggingLevel(LOG_LEVEL.WARNING)) {
                for (ITSOLogger logger : m_loggers) {
                    logger.w(className, msg, throwable);
                }
            }
        }
    }

    @Override
    public void monitor(final String className, final String msg)
    {
        //if logger has been initialized
        if (m_loggers != null) {
            //if log level is equal or above the one set as minimum
            if (isAboveMinimalLoggingLevel(LOG_LEVEL.MONITOR)) {
                for (ITSOLogger logger : m_loggers) {
                    logger.monitor(className, msg);
                }
            }
        }
    }

    @Override
    public void e(final String className, final String msg)
    {
        //if logger has been initialized
        if (m_loggers != null) {
            //if log level is equal or above the one set as minimum
            if (isAboveMinimalLoggingLevel(LOG_LEVEL.ERROR)) {
                // ERROR is the highest level, so e() messages pass under any minimal level.
                for (ITSOLogger logger : m_loggers) {
                    logger.e(className, msg);
                }
            }
        }
    }

    @Override
    public void e(final String className, final String msg, final Throwable throwable)
    {
        //if logger has been initialized
        if (m_loggers != null) {
            //if log level is equal or above the one set as minimum
            if (isAboveMinimalLoggingLevel(LOG_LEVEL.ERROR)) {
                for (ITSOLogger logger : m_loggers) {
                    logger.e(className, msg, throwable);
                }
            }
        }
    }

    @Override
    public void resetLog()
    {
        //if logger has been initialized
        if (m_loggers != null) {
            // resetLog is not filtered by level and always reaches every logger.
            for (ITSOLogger logger : m_loggers) {
                logger.resetLog();
            }
        }
    }

    /**
     * Check if given log level is above the minimal level
     *
     * @param level log level to compare with the minimal log level
     * @return true if above minimal level, false otherwise
     */
    private boolean isAboveMinimalLoggingLevel(LOG_LEVEL level)
    {
        // Compares ordinals, and an equal level passes. With WARNING as minimum, INFO (0) and
        // DEBUG (1) are dropped, while WARNING (2), MONITOR (3) and ERROR (4) pass.
        return (level.compareTo(m_minimalLogLevel) >= 0);
    }

}
