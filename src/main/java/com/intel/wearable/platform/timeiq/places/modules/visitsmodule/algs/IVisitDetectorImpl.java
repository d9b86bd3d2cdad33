/*
 * Declares what a visit detector offers its callers: it takes location samples and Wi-Fi scans,
 * exposes the visits it holds and the current visit, reports when a visit begins and ends, and
 * keeps a list of listeners that can be registered and unregistered. It also answers whether
 * detection is in a stable visit state and can replay its visits.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitsmodule.algs;

import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.ILocationData;
import com.intel.wearable.platform.timeiq.places.datatypes.visit.IVisitListener;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.common.WifiScan;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.visit.Visit;

import java.util.List;

public interface IVisitDetectorImpl {
    List<Visit> getVisits();

    Visit getCurrentVisit();

    void onLocationRecieve(ILocationData locData);

    void onWifiRecieve(WifiScan scan);

    void reportVisitBegin(Visit visit);

    void reportVisitEnd(Visit visit);

    boolean isInStableVisitState();

    void rePlayVisits();

    List<IVisitListener> getVisitListeners();

    void registerVisitListener(IVisitListener listener);

    void unregisterVisitListener(IVisitListener listener);
}
