/*
 * Same wiring as the other faces, with a digital view. onCreateEngine wraps a new
 * TlcWatchDigitalView, built on the application context, in a WatchFaceEngine. The connection
 * helper comes from TLCWearApplication's shared instance, and initFace releases it there.
 */
package com.intel.wearable.tlc.watchface;

import android.support.wearable.watchface.CanvasWatchFaceService;

import com.intel.wearable.tlc.TLCWearApplication;
import com.intel.wearable.tlc.common.WearCallback;
import com.intel.wearable.tlc.common.view.AbstractWearWatchFaceService;
import com.intel.wearable.tlc.view.TlcWatchDigitalView;

/**
 * Watch face - digital
 */

public class TlcWatchFaceDigital extends AbstractWearWatchFaceService {
    @Override
    public CanvasWatchFaceService.Engine onCreateEngine() {
        return new WatchFaceEngine(new TlcWatchDigitalView(getApplicationContext()));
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
