/*
 * Base for Android hardware sensors: keeps the Context that subclasses need for platform services,
 * passes the sampling interval to AbstractHWSensor and starts with no hardware listener
 * registered.
 */
package com.intel.wearable.platform.timeiq.platform.android.sensors.sensors.hwsensors;

import android.content.Context;

import com.intel.wearable.platform.timeiq.sensors.hwsensors.AbstractHWSensor;

public abstract class AbstractAndroidSensor extends AbstractHWSensor {

    protected Context m_context;
    protected boolean m_isHWListenerRegistered;

    public AbstractAndroidSensor(Context context, long sampleIntervalInMillis) {
        super(sampleIntervalInMillis);
        this.m_context = context;
        m_isHWListenerRegistered = false;
    }


}
