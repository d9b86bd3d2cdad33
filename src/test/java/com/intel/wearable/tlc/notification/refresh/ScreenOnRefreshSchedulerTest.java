package com.intel.wearable.tlc.notification.refresh;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.intel.wearable.platform.timeiq.common.logger.TSOLoggerMock;
import com.intel.wearable.platform.timeiq.platform.android.common.AndroidPlatformServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screen-on refresh: once a listener is registered, the screen coming on asks it to refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenOnRefreshSchedulerTest {

    @Test
    public void theScreenComingOnRefreshesTheListener() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AndroidPlatformServices platformServices = new AndroidPlatformServices();
        platformServices.init(app);
        final BlockingQueue<RefreshReason> reasons = new ArrayBlockingQueue<>(4);
        ScreenOnRefreshScheduler scheduler = new ScreenOnRefreshScheduler(platformServices, new TSOLoggerMock());
        scheduler.registerListener(new RefreshListener<RefreshReason>() {
            @Override
            public void onRefresh(RefreshReason reason) {
                reasons.add(reason);
            }
        });

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RefreshReason.SCREEN_ON, reasons.poll(5, TimeUnit.SECONDS));
        scheduler.unregisterListener();
    }
}
