/*
 * Contract for the store behind the alerts engine: init hands over the listener that receives
 * alert events, after which alerts are added, looked up, removed and queried by id until
 * onDestroy.
 */
package com.intel.wearable.platform.timeiq.ttlAlerts;

import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.ITSOAlertListener;
import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.TSOAlert;

import java.util.List;

public interface ITSOAlertProvider {

   void init(ITSOAlertListener consumer);

   void addAlert(TSOAlert alert);

   List<TSOAlert> getAllAlerts();

   TSOAlert getAlertWithId(String alertId);

   boolean removeAlert(String alertId);

   boolean removeAllAlerts();

   Long getNextReminderTimeDiff(String alertId);

   void onDestroy();

}
