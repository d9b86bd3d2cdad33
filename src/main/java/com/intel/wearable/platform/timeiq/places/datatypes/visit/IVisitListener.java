/*
 * Callback pair that receives a visit entry when a visit starts and when it ends.
 */
package com.intel.wearable.platform.timeiq.places.datatypes.visit;

import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.IVisitEntry;

public interface IVisitListener {

    void onVisitStarted(IVisitEntry visitEntry);

    void onVisitEnded(IVisitEntry visitEntry);

}
