/*
 * Follows one activity report from start to end under Robolectric. The sensor is started on an
 * initialized platform and a recognition result is reported. The service intent that the report
 * starts is taken from the shadow application and handed to an SDKAndroidActivityIntentService
 * built by Robolectric. Finally the list the listener filled is checked. The main looper is idled
 * after each step so queued work runs before the next step looks at its result.
 */
package com.intel.wearable.platform.timeiq.platform.android.sensors.sensors.hwsensors;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorData;
import com.intel.wearable.platform.timeiq.platform.android.PlatformTestSetup;
import com.intel.wearable.platform.timeiq.sensors.datatypes.activity.ActivitySensorData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AndroidActivityAPISensorTest {

    @Test
    public void recognizedActivitiesReachTheSensorsListenerThroughTheIntentService() {
        Application app = PlatformTestSetup.init();
        final List<BaseSensorData> received = new ArrayList<>();
        AndroidActivityAPISensor sensor = new AndroidActivityAPISensor(app, 60000);
        sensor.registerListener(PlatformTestSetup.collectInto(received));
        assertTrue(sensor.startSensor());
        // Runs the main-looper work queued by startSensor before any report is made.
        shadowOf(Looper.getMainLooper()).idle();

        // Play services hands the recognized activities to the SDK's intent service
        assertTrue(ActivityRecognition.report(new ActivityRecognitionResult(Arrays.asList(
                new DetectedActivity(DetectedActivity.WALKING, 70), new DetectedActivity(DetectedActivity.STILL, 20)),
                System.currentTimeMillis(), 0)));
        shadowOf(Looper.getMainLooper()).idle();
        // The report is not passed to the service directly: a service is started, and the shadow
        // application keeps that intent for the test to take.
        Intent delivered = shadowOf(app).getNextStartedService();
        assertEquals(SDKAndroidActivityIntentService.class.getName(), delivered.getComponent().getClassName());
        // Robolectric only records the service start, so the test builds the service itself and
        // calls onHandleIntent with the captured intent on the test thread.
        SDKAndroidActivityIntentService service = Robolectric.buildService(SDKAndroidActivityIntentService.class, delivered).create().get();
        service.onHandleIntent(delivered);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
        ActivitySensorData activities = (ActivitySensorData) received.get(0);
        // Both detected activities arrive, walking at 70 and still at 20, and the first keeps the
        // order in which they were reported.
        assertEquals(2, activities.getProbableActivities().size());
        assertEquals(70, activities.getProbableActivities().get(0).getConfidence());
    }
}
