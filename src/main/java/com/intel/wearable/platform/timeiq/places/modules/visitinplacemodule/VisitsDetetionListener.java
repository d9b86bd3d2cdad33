/*
 * Adapts IVisitListener to one VisitInPlaceModule by passing each visit entry unchanged to the
 * module's matching start or end method, with no filtering and no state of its own.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule;

import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.IVisitEntry;
import com.intel.wearable.platform.timeiq.places.datatypes.visit.IVisitListener;

/**
 * Forwards visit start and end events to the {@link VisitInPlaceModule}
 */
public class VisitsDetetionListener implements IVisitListener {

    private final VisitInPlaceModule visitInPlaceModule;

    /**
     * No null check is made here, so a null module fails only when the first visit event arrives.
     */
    public VisitsDetetionListener(VisitInPlaceModule visitInPlaceModule) {
        super();
        this.visitInPlaceModule = visitInPlaceModule;
    }
    
    @Override
    public void onVisitStarted(IVisitEntry visitEntry) {
        visitInPlaceModule.onVisitStart(visitEntry);
    }

    @Override
    public void onVisitEnded(IVisitEntry visitEntry) {
        visitInPlaceModule.onVisitEnd(visitEntry);
    }
}
