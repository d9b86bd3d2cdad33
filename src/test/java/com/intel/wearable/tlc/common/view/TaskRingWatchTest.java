/*
 * Tests of the day's task ring. faceWith shows the analog face with a list of task JSONs built by
 * task and draws it once, so the view's task list can be read. ids lists the kept tasks in the
 * view's order. The tests check which tasks are kept, how findTaskIndexAt and a tap choose one,
 * and the remove-and-confirm path that ends in a message to the phone.
 */
package com.intel.wearable.tlc.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.intel.wearable.tlc.watchface.TlcWatchFaceAnalog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** The rules of the ring of the day's tasks: which tasks it holds, and which one a tap picks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TaskRingWatchTest {
    /**
     * One hour in milliseconds.
     */
    static final long H = 3600_000L;

    /**
     * The title repeats the id, so the tests can find a task by either. Every task gets taskMot
     * DRIVING, and triggered is written as a JSON boolean.
     */
    static String task(String id, String type, long start, long end, boolean triggered) {
        return "{\"id\":\"" + id + "\",\"type\":\"" + type + "\",\"startTime\":" + start + ",\"endTime\":" + end
                + ",\"triggered\":" + triggered + ",\"taskMot\":\"DRIVING\",\"title\":\"" + id + "\"}";
    }

    /**
     * The day is stamped with the current time and has no meeting of its own, so only the given
     * tasks are on the ring. The single draw comes before any read of v.tasks.
     */
    static FaceHost faceWith(String... tasks) {
        FaceHost host = FaceHost.show(TlcWatchFaceAnalog.class);
        FaceHost.sendData("{\"updateTime\":" + System.currentTimeMillis() + ",\"phoneProtocolVersion\":\"1.0.0\","
                + "\"connectionStatus\":\"CONNECTED\",\"wearEventStatus\":{\"sxiStatus\":\"NO_EVENT\"},\"wearTasks\":["
                + String.join(",", tasks) + "]}");
        host.draw();
        return host;
    }

    /**
     * ids keeps the order of v.tasks, which is the order the assertions compare against.
     */
    static List<String> ids(TlcWatchAbsView v) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < v.tasks.size(); i++) {
            ids.add(v.tasks.get(i).getId());
        }
        return ids;
    }

    @Test
    public void theRingLeavesOutWhatCoversTheWholeWindowUnlessTriggeredAndOtherTravel() {
        // Read from the expected list: a BE task from an hour ago to eleven hours ahead is left
        // out; the same span stays when triggered; a one-minute call stays; and travel is left
        // out. The kept ones keep their order of arrival.
        long now = System.currentTimeMillis();
        FaceHost host = faceWith(
                task("allDay", "BE_TASK", now - H, now + 11 * H, false),
                task("allDayTriggered", "DO_TASK", now - H, now + 11 * H, true),
                task("call", "CALL_TASK", now + H, now + H + 60_000L, false),
                task("drive", "TRAVEL_TASK", now + 2 * H, now + 3 * H, false));
        assertEquals(java.util.Arrays.asList("allDayTriggered", "call"), ids(host.view()));
    }

    @Test
    public void aTapPicksTheTaskOfItsHourOnTheRingButNotNearTheCentreOrOnAnEmptyHour() {
        long now = System.currentTimeMillis();
        FaceHost host = faceWith(
                task("soon", "MEETING_TASK", now + 2 * H, now + 3 * H, false),
                task("later", "MEETING_TASK", now + 5 * H, now + 6 * H, false));
        TlcWatchAbsView v = host.view();

        // 5.5 h ahead lies inside the "later" task. That task is index 1, because "soon" comes
        // before it in v.tasks.
        float[] later = FacesWatchTest.onRing(v, now + 5 * H + 30 * 60_000L);
        assertEquals(1, v.findTaskIndexAt((int) later[0], (int) later[1]));
        // Nine hours ahead has no task, so findTaskIndexAt gives -1.
        float[] empty = FacesWatchTest.onRing(v, now + 9 * H);
        assertEquals(-1, v.findTaskIndexAt((int) empty[0], (int) empty[1]));

        // The same angle near the centre is not the ring: the face stays on its main screen.
        host.tap(v.centerX + (later[0] - v.centerX) / 8, v.centerY + (later[1] - v.centerY) / 8);
        // The earlier tap, at one eighth of the ring's radius, opened nothing.
        assertEquals(TlcWatchAbsView.Screen.MAIN, v.screen);
        host.tap(later[0], later[1]);
        assertEquals(TlcWatchAbsView.Screen.TASK_DETAILS, v.screen);
        // taskIndex indexes v.tasks, the same list findTaskIndexAt searched.
        assertEquals("later", v.tasks.get(v.taskIndex).getId());
    }

    @Test
    public void aTaskIsRemovedFromItsDetailsWhileThePhoneSendsNoEventStatus() throws Exception {
        long now = System.currentTimeMillis();
        FaceHost host = FaceHost.show(TlcWatchFaceAnalog.class);
        // This day has no wearEventStatus at all, which is the case the test name covers.
        FaceHost.sendData("{\"updateTime\":" + now + ",\"phoneProtocolVersion\":\"1.0.0\",\"connectionStatus\":\"CONNECTED\","
                + "\"wearTasks\":[" + task("later", "MEETING_TASK", now + 5 * H, now + 6 * H, false) + "]}");
        host.draw();
        TlcWatchAbsView v = host.view();
        float[] later = FacesWatchTest.onRing(v, now + 5 * H + 30 * 60_000L);
        host.tap(later[0], later[1]);
        assertEquals(TlcWatchAbsView.Screen.TASK_DETAILS, v.screen);

        // The details' right lower button asks to remove; the confirmation's right button sends it.
        host.tap(v.centerX + host.size("detailButtonOffsetX") - host.size("detailIconShiftX"),
                v.centerY + host.size("detailButtonOffsetY") - host.size("detailIconShiftY"));
        // The tap on the details' remove button opens the confirmation screen rather than sending
        // at once.
        assertEquals(TlcWatchAbsView.Screen.CONFIRMATION_TASK, v.screen);
        // The confirm button is offset along x only, on the centre's row.
        host.tap(v.centerX + host.size("confirmButtonOffset"), v.centerY);
        assertEquals(TlcWatchAbsView.Screen.MAIN, v.screen);
        // lastToPhone is also each assertion's failure message, so a failure shows what was sent.
        // The message must carry the task's id and NOT_GOING_DELETE.
        assertTrue(FaceHost.lastToPhone(), FaceHost.lastToPhone().contains("later"));
        assertTrue(FaceHost.lastToPhone(), FaceHost.lastToPhone().contains("NOT_GOING_DELETE"));
    }
}
