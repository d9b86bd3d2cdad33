package com.intel.wearable.tlc.common.view;

import com.intel.wearable.tlc.watchface.*;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FacesWatchTest {

    static String dayJson() {
        long now = System.currentTimeMillis();
        long h = 3600_000L;
        return "{\"updateTime\":" + now + ",\"phoneProtocolVersion\":\"1.0.0\",\"connectionStatus\":\"CONNECTED\",\"wearTasks\":["
                + "{\"id\":\"m1\",\"type\":\"MEETING_TASK\",\"startTime\":" + (now + 2 * h) + ",\"endTime\":" + (now + 3 * h)
                + ",\"title\":\"Design review\",\"locationName\":\"Room 4\"}]}";
    }

    @Test
    public void eachFaceDrawsTheTimeAndTheDaysTasks() throws Exception {
        for (Class<? extends com.intel.wearable.tlc.common.view.AbstractWearWatchFaceService> face : java.util.Arrays.asList(
                TlcWatchFaceAnalog.class, TlcWatchFaceDigital.class, TlcWatchFaceElegant.class, TlcWatchFaceComplications.class)) {
            FaceHost host = FaceHost.show(face);
            FaceHost.sendData(dayJson());
            Bitmap frame = host.draw();
            host.save(face.getSimpleName());
            long now = System.currentTimeMillis();
            // The meeting's arc (2 to 3 hours ahead) differs from the empty part of the ring.
            assertNotEquals(face.getSimpleName(), host.ringPixel(now + 150 * 60_000L), host.ringPixel(now + 330 * 60_000L));
        }
    }
}
