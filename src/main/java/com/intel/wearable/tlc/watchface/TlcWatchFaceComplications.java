/*
 * Builds a watch face whose view is told which complication ids to show. onCreateEngine creates
 * the view, gives it the ids, wraps it in a WatchFaceEngine and then hands that engine back to the
 * view. The connection helper comes from, and is released through, TLCWearApplication.
 */
package com.intel.wearable.tlc.watchface;

import android.support.wearable.watchface.CanvasWatchFaceService;

import com.intel.wearable.tlc.TLCWearApplication;
import com.intel.wearable.tlc.common.WearCallback;
import com.intel.wearable.tlc.common.view.AbstractWearWatchFaceService;
import com.intel.wearable.tlc.view.TlcWatchComplicationsView;

/**
 * Watch face - complications
 */

public class TlcWatchFaceComplications extends AbstractWearWatchFaceService {

    /**
     * The order is 0, 2, 1, and the view receives it in that order. getComplicationsIds returns
     * this same static array rather than a copy, so a caller writing into it changes what every
     * later engine is given.
     */
    private static final int[] complicationsIds = new int[]{0, 2, 1};

    public TlcWatchFaceComplications() {
    }

    public static int[] getComplicationsIds() {
        return complicationsIds;
    }

    @Override
    public CanvasWatchFaceService.Engine onCreateEngine() {
        TlcWatchComplicationsView tlcWatchComplicationsView = new TlcWatchComplicationsView(getApplicationContext());
        tlcWatchComplicationsView.setComplicationsIds(complicationsIds);

        WatchFaceEngine watchFaceEngine = new WatchFaceEngine(tlcWatchComplicationsView);
        // This happens after the engine is built because the engine takes the view in its
        // constructor, so the back link can only be set once both exist.
        tlcWatchComplicationsView.setMyEngine(watchFaceEngine);

        return watchFaceEngine;
    }

    @Override
    protected WearCallback createWatchUtils() {
        return TLCWearApplication.getConnectionUtils();
    }

    @Override
    protected void initFace() {
        TLCWearApplication.releaseConnectionUtils();
    }


}
