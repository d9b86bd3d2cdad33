/*
 * Same service wiring again, here for the elegant view. Each onCreateEngine call pairs a new
 * TlcWatchElegantView, built on the application context, with a new WatchFaceEngine.
 * TLCWearApplication supplies the connection helper, and initFace hands it back.
 */
package com.intel.wearable.tlc.watchface;

import android.support.wearable.watchface.CanvasWatchFaceService;

import com.intel.wearable.tlc.TLCWearApplication;
import com.intel.wearable.tlc.common.WearCallback;
import com.intel.wearable.tlc.common.view.AbstractWearWatchFaceService;
import com.intel.wearable.tlc.view.TlcWatchElegantView;

/**
 * TLC watch face - elegant
 */

public class TlcWatchFaceElegant extends AbstractWearWatchFaceService {


    @Override
    public CanvasWatchFaceService.Engine onCreateEngine() {
        return new WatchFaceEngine(new TlcWatchElegantView(getApplicationContext()));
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
