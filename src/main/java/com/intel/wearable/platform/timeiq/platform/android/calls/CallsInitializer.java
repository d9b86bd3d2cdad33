/*
 * Starts the calls engine on a dedicated background thread that has its own Looper. Handlers
 * created while the engine is resolved and started then deliver their callbacks on this thread.
 * The calls reminder extractor is resolved afterwards on the same thread.
 */
package com.intel.wearable.platform.timeiq.platform.android.calls;

import android.os.Looper;

import com.intel.wearable.platform.timeiq.common.calls.CallsRemindersExtractor;
import com.intel.wearable.platform.timeiq.common.calls.ICallsEngine;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;

public class CallsInitializer {

    public static void init() {
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        // Must run before the engine is resolved, because a Handler built from
                        // Looper.myLooper() needs this thread's looper to exist.
                        Looper.prepare();

                        //resolve engine
                        ICallsEngine callsEngine = ClassFactory.getInstance().resolve(ICallsEngine.class);
                        //start engine
                        callsEngine.start();

                        // resolve CallsRemindersExtractor which will start it the extractor.
                        ClassFactory.getInstance().resolve(CallsRemindersExtractor.class);

                        // Blocks forever, keeping the thread alive to process delayed callbacks
                        // and telephony events.
                        Looper.loop();
                    }
                }

        ).start();
    }
}
