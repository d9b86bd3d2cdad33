/*
 * Robolectric tests that draw each watch face with native graphics after the paired phone sends a
 * JSON day, then check pixels on the task ring, taps that open a task's details, the configured
 * colours and a complication's data. dayJson is the shared payload, and the other test classes
 * reuse it. onRing turns a time into a point on a view's ring, which the tap tests here and in the
 * sibling classes use. complicationData reads the data the complications service keeps, so a test
 * can see what the phone's answer turned into.
 */
package com.intel.wearable.tlc.common.view;

import com.intel.wearable.tlc.watchface.*;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationHelperActivity;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;

import com.intel.wearable.tlc.R;
import com.intel.wearable.tlc.common.PreferenceUtils;
import com.intel.wearable.tlc.weardata.WearAskNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FacesWatchTest {

    /**
     * The times are taken from the clock at each call, so the meeting always lies 2 to 3 hours
     * ahead of the face's own now. The text "}]," occurs once, where the meeting closes the
     * wearTasks array, so callers add tasks by replacing it.
     */
    static String dayJson() {
        long now = System.currentTimeMillis();
        long h = 3600_000L;
        return "{\"updateTime\":" + now + ",\"phoneProtocolVersion\":\"1.0.0\",\"connectionStatus\":\"CONNECTED\",\"wearTasks\":["
                + "{\"id\":\"m1\",\"type\":\"MEETING_TASK\",\"startTime\":" + (now + 2 * h) + ",\"endTime\":" + (now + 3 * h)
                + ",\"title\":\"Design review\",\"locationName\":\"Room 4\"}],"
                + "\"wearEventStatus\":{\"sxiStatus\":\"NO_EVENT\",\"taskMot\":\"DRIVING\"}}";
    }

    @Test
    public void eachFaceDrawsTheTimeAndTheDaysTasks() throws Exception {
        // Each of the four faces gets its own host, its own day and its own saved frame, so a
        // failure message names the face through getSimpleName.
        for (Class<? extends com.intel.wearable.tlc.common.view.AbstractWearWatchFaceService> face : java.util.Arrays.asList(
                TlcWatchFaceAnalog.class, TlcWatchFaceDigital.class, TlcWatchFaceElegant.class, TlcWatchFaceComplications.class)) {
            FaceHost host = FaceHost.show(face);
            FaceHost.sendData(dayJson());
            Bitmap frame = host.draw();
            host.save(face.getSimpleName());
            // This is read after the draw, a few milliseconds later than dayJson's clock. The
            // offsets leave room for that: 150 minutes lies mid-meeting (2.5 h) and 330 minutes
            // (5.5 h) lies on the empty ring.
            long now = System.currentTimeMillis();
            // The meeting's arc (2 to 3 hours ahead) differs from the empty part of the ring.
            assertNotEquals(face.getSimpleName(), host.ringPixel(now + 150 * 60_000L), host.ringPixel(now + 330 * 60_000L));
        }
    }

    /** Where a time falls on the ring of a face's view. */
    static float[] onRing(TlcWatchAbsView v, long time) {
        // Calendar.HOUR runs 0 to 11, so the angle is 30 degrees an hour plus half a degree a
        // minute, and seconds are dropped. For example, 5:30 gives 150 + 15 = 165 degrees.
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(time);
        // The angle is measured clockwise from twelve o'clock. Screen y grows downward, so y
        // subtracts the cosine: at 3:00, a is 90 degrees and the point is (centerX + arcRadius,
        // centerY).
        double a = Math.toRadians(c.get(java.util.Calendar.HOUR) * 30 + c.get(java.util.Calendar.MINUTE) / 2.0);
        return new float[]{(float) (v.centerX + v.arcRadius * Math.sin(a)), (float) (v.centerY - v.arcRadius * Math.cos(a))};
    }

    @SuppressWarnings("unchecked")
    static ComplicationData complicationData(FaceHost host, int id) throws Exception {
        // The field is looked up on AbstractWearWatchFaceService, the class that declares it,
        // because getDeclaredField does not search subclasses. setAccessible lets the test read
        // it. SparseArray.get gives null for an id with no entry.
        java.lang.reflect.Field f = AbstractWearWatchFaceService.class.getDeclaredField("complicationData");
        f.setAccessible(true);
        return ((android.util.SparseArray<ComplicationData>) f.get(host.service)).get(id);
    }

    /** The elegant face's details screen: the task ring stays drawn, around the details' disc. */
    @Test
    public void theElegantDetailsShowTheTaskRingAroundTheirDisc() throws Exception {
        // The empty ring's colour at 5.5 h is sampled on the main screen, before the tap, so it
        // can be compared once the details are drawn.
        FaceHost host = FaceHost.show(TlcWatchFaceElegant.class);
        FaceHost.sendData(dayJson());
        TlcWatchAbsView v = host.view();
        long now = System.currentTimeMillis();
        host.draw();
        String emptyRing = host.ringPixel(now + 330 * 60_000L);
        // p is the meeting's point at 2.5 h ahead; a tap there picks the meeting.
        float[] p = onRing(v, now + 150 * 60_000L);
        host.tap(p[0], p[1]);
        assertEquals(TlcWatchAbsView.Screen.TASK_DETAILS, v.screen);
        host.draw();
        host.save("elegant-details");
        assertNotEquals(host.ringPixel(now + 150 * 60_000L), host.ringPixel(now + 330 * 60_000L));
        // An unchanged pixel at 5.5 h shows that the details' disc leaves the ring as it was on
        // the main screen.
        assertEquals(emptyRing, host.ringPixel(now + 330 * 60_000L));
    }

    /** The elegant face's marker of a do task shows on its ring. */
    @Test
    public void theElegantFacesTaskMarkerShowsOnItsRing() {
        long now = System.currentTimeMillis();
        long h = 3600_000L;
        FaceHost host = FaceHost.show(TlcWatchFaceElegant.class);
        // This adds a zero-length DO_TASK five hours ahead as the day's second task, after the
        // meeting.
        FaceHost.sendData(dayJson().replace("}],", "}," + TaskRingWatchTest.task("d1", "DO_TASK", now + 5 * h, now + 5 * h, false) + "],"));
        host.draw();
        // Seven hours ahead holds no task, so it gives the empty ring's colour to compare with the
        // marker at five hours.
        assertNotEquals(host.ringPixel(now + 7 * h), host.ringPixel(now + 5 * h));
    }

    /** An ask's words wrap over its two lines in their order. */
    @Test
    public void anAsksWordsKeepTheirOrderOverItsTwoLines() {
        FaceHost host = FaceHost.show(TlcWatchFaceAnalog.class);
        FaceHost.sendData(dayJson());
        String body = "Bring the tent and two sleeping bags";
        // The ask arrives as a phone answer under the WEAR_NOTIFICATION_ASK key, as Gson's JSON of
        // a WearAskNotification.
        FaceHost.phoneAnswers("WEAR_NOTIFICATION_ASK", new Gson().toJson(new WearAskNotification("a1", "Eve", body, "DO_TASK", null)));
        host.draw();
        // host.texts keeps the drawn strings in drawing order. The body's first line is the text
        // drawn right after the ask's title, and the second line follows it. Joining the two and
        // trimming must give the body back with its words in order.
        int line1 = host.texts.indexOf("Eve") + 1;
        assertEquals(body, (host.texts.get(line1) + host.texts.get(line1 + 1)).trim());
    }

    /** The complications face moves its SXI lines down together, keeping the base's spacing. */
    @Test
    public void theComplicationsFacesSxiLinesKeepTheirSpacing() {
        TlcWatchAbsView v = FaceHost.show(TlcWatchFaceComplications.class).view();
        // The offsets scale with the face's height. With a height of 400, for example, the
        // expected gaps would be 30 and 26.25 pixels.
        float height = FaceHost.SIZE;
        assertEquals(height * 0.075f, v.sxiLine3Offset - v.sxiLine2Offset, 0.01f);
        assertEquals(height * 0.065625f, v.sxiLine4Offset - v.sxiLine3Offset, 0.01f);
    }

    @Test
    public void theElegantStyleAndTheAnalogColourFollowTheirPreference() {
        // Both faces are shown before the preferences change, so the broadcast has to reach views
        // that already exist.
        FaceHost elegant = FaceHost.show(TlcWatchFaceElegant.class);
        FaceHost analog = FaceHost.show(TlcWatchFaceAnalog.class);
        android.content.Context app = RuntimeEnvironment.getApplication();
        PreferenceUtils.putIntPref(app, "WEAR_CONFIG_STYLE", 3);
        PreferenceUtils.putIntPref(app, "WEAR_CONFIG_COLOR", 0xFFFF0000);
        app.sendBroadcast(new Intent("com.intel.wearable.tlc.CONFIG_UPDATE"));
        // idle lets the broadcast be delivered before the colours are read.
        FaceHost.idle();
        // With style 3 stored, the elegant face takes its style's blue, not the stored red. The
        // analog face takes the stored colour as it is.
        assertEquals(app.getColor(R.color.elegant_blue_primary_color), elegant.view().wearConfigColor);
        assertEquals(0xFFFF0000, analog.view().wearConfigColor);
    }

    @Test
    public void theComplicationShowsTheBucketCountOnceThePhoneAnswers() throws Exception {
        FaceHost host = FaceHost.show(TlcWatchFaceComplications.class);
        // This builds the provider-chooser intent for complication id 0 of the complications face,
        // asking for short text.
        Intent choose = ComplicationHelperActivity.createProviderChooserHelperIntent(RuntimeEnvironment.getApplication(),
                new ComponentName(RuntimeEnvironment.getApplication(), TlcWatchFaceComplications.class), 0,
                ComplicationData.TYPE_SHORT_TEXT);
        ComplicationHelperActivity chooser = Robolectric.buildActivity(ComplicationHelperActivity.class, choose).setup().get();
        // The chooser's list is the first child of the activity's content view.
        ListView list = (ListView) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
        // Row 0 is "Empty"; the program's provider follows.
        list.performItemClick(null, 1, 1);
        // idle lets the chosen provider be bound before the service's data is read.
        FaceHost.idle();
        ComplicationData data = complicationData(host, 0);
        // Before the phone has answered, the bound complication holds TYPE_NO_DATA.
        assertEquals(ComplicationData.TYPE_NO_DATA, data.getType());

        // The phone's answer under wear_bucket_data_sum_key turns the complication into short
        // text. The test expects the count padded with one space on each side.
        FaceHost.phoneAnswers("wear_bucket_data_sum_key", "5");
        data = complicationData(host, 0);
        assertEquals(ComplicationData.TYPE_SHORT_TEXT, data.getType());
        // A null context and time 0 suffice here, because the short text is plain text.
        assertEquals(" 5 ", data.getShortText().getText(null, 0).toString());
        host.draw();
        host.save("complications-bucket");
    }
}
