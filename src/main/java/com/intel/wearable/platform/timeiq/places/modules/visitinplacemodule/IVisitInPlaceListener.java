/*
 * Callbacks for when visits start or end, each given the visited places involved.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule;

import java.util.Collection;

public interface IVisitInPlaceListener {
    void onVisitInPlaceStart(Collection<? extends VisitedPlace> rawVisitedPlaces);
    void onVisitInPlaceEnd(Collection<? extends VisitedPlace> rawVisitedPlaces);
}
