/*
 * Callback that receives the id of one alert to recalculate after a mode-of-transport change.
 */
package com.intel.wearable.platform.timeiq.ttlAlerts;

public interface IAlertsOnMotChangeListener {

    void onMotChange(String alertID);

}
