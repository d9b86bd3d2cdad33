/*
 * Checked exception that carries one AlertBuildExceptionType, so callers can branch on the reason
 * instead of parsing the message text.
 */
package com.intel.wearable.platform.timeiq.internalApi.ttlAlerts;

/**
 * Alert creation exception
 *
 */
public class AlertBuildException extends Exception {

    private AlertBuildExceptionType m_alertBuildExceptionType;


    public AlertBuildException(AlertBuildExceptionType alertBuildExceptionType){
        // The message is the constant's name, and a null type fails here with a
        // NullPointerException.
        super(alertBuildExceptionType.name());
        m_alertBuildExceptionType =alertBuildExceptionType;

    }


    public AlertBuildExceptionType getAlertBuildExceptionType(){
        return m_alertBuildExceptionType;
    }




}
