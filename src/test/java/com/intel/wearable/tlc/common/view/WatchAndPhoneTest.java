/*
 * Runs the phone program and the watch program in one process against a local cloud server. The
 * watch Application is attached to the phone's base context and started, and both nodes are paired
 * in WearableHost. The face first sees the signed-out status, then sign-in brings a reminder onto
 * the ring. The test removes that reminder from the face and checks the SDK, then answers one ask
 * on the watch and another on the phone, checking each side clears its copy. Every cross-process
 * step is polled with AsksTest.await.
 */
package com.intel.wearable.tlc.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import com.google.android.gms.wearable.WearableHost;
import com.intel.wearable.platform.timeiq.api.ask.AskState;
import com.intel.wearable.platform.timeiq.api.ask.IAskReminder;
import com.intel.wearable.platform.timeiq.api.reminders.IRemindersManager;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderStatus;
import com.intel.wearable.platform.timeiq.api.reminders.doReminder.DoReminder;
import com.intel.wearable.platform.timeiq.api.triggers.time.TimeTrigger;
import com.intel.wearable.tlc.TLCApplication;
import com.intel.wearable.tlc.TLCController;
import com.intel.wearable.tlc.TLCWearApplication;
import com.intel.wearable.tlc.main.AsksTest;
import com.intel.wearable.tlc.main.PhoneStartTest;
import com.intel.wearable.tlc.notification.Asker;
import com.intel.wearable.tlc.notification.NotificationsPoster;
import com.intel.wearable.tlc.service.WearMessageReceiverService;
import com.intel.wearable.tlc.watchface.TlcWatchFaceAnalog;
import com.intel.wearable.tlc.weardata.ConnectionStatus;
import com.intel.wearable.tlc.weardata.WearTask;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.Set;

import cloudserver.CloudServer;

/**
 * Both programs in one process, as they join: the watch program started beside the phone's, the two
 * paired through the data layer's stand-in, the phone then signed in on its login screen. The phone's
 * listener service (the one its manifest declares), made while signed out, answers so; once signed in,
 * the day comes to the face with the SDK's timeline, and that listener serves a task's removal from the
 * face and the asks.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchAndPhoneTest {

    /**
     * Shared by the class's test; started once before it and stopped after it.
     */
    private static CloudServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = PhoneStartTest.cloudAndKeyStore();
    }

    @AfterClass
    public static void stopServer() {
        PhoneStartTest.stop(server);
    }

    /** One SDK start a process: the day on the face, then an ask answered on the watch. */
    @Test
    public void aWatchFaceShowsThePhonesDayAndActsOnIt() throws Exception {
        // The test's own Application is the phone's. The server URL is stored before sign-in so
        // the phone reaches the local server.
        TLCApplication app = (TLCApplication) RuntimeEnvironment.getApplication();
        app.getSharedPreferences(TLCController.SERVER_PREFS, Context.MODE_PRIVATE).edit()
                .putString(TLCController.SERVER_URL_KEY, server.getHost()).commit();
        // the watch program starts beside the phone's, not signed in yet, and the two pair
        Application watch = new TLCWearApplication();
        // attach is not public on Application, so it is called by reflection. Attaching must come
        // before onCreate, and it gives the watch program the phone's base context.
        ReflectionHelpers.callInstanceMethod(Application.class, watch, "attach",
                ReflectionHelpers.ClassParameter.from(Context.class, app.getBaseContext()));
        watch.onCreate();
        // reset clears pairings left by earlier tests before the two nodes are paired. Only the
        // second pairing passes WearMessageReceiverService.
        WearableHost.reset();
        WearableHost.pair(app, "phone", "Phone", null);
        WearableHost.pair(app, "watch", "Watch", new String[0], WearMessageReceiverService.class);

        // the face asks the phone: its listener, made signed out, answers with that status
        FaceHost host = FaceHost.start(TlcWatchFaceAnalog.class);
        TlcWatchAbsView v = host.view();
        // The face's first status comes from the listener made while signed out, so NOT_SIGNED_IN
        // has to arrive before signing in.
        AsksTest.await(() -> v.connectionStatus == ConnectionStatus.NOT_SIGNED_IN);
        PhoneStartTest.signIn(app, "dana@example.com");
        // a reminder later today (the watch shows today's timeline)
        java.util.Calendar midnight = java.util.Calendar.getInstance();
        // midnight is tomorrow's 00:00 in hours and minutes; its seconds and milliseconds stay
        // those of now.
        midnight.add(java.util.Calendar.DAY_OF_YEAR, 1);
        midnight.set(java.util.Calendar.HOUR_OF_DAY, 0);
        midnight.set(java.util.Calendar.MINUTE, 0);
        // at is the earlier of 100 minutes ahead and halfway to midnight, so it always falls later
        // today. For example, at 23:00, halfway is 23:30, earlier than 00:40.
        long at = Math.min(System.currentTimeMillis() + 100 * 60_000L, (System.currentTimeMillis() + midnight.getTimeInMillis()) / 2);
        DoReminder milk = new DoReminder.DoReminderBuilder(new TimeTrigger.TimeTriggerBuilder(at).build(), "buy milk").build();
        IRemindersManager reminders = app.getTimeIQApi().getRemindersManager();
        assertTrue(reminders.addReminder(milk).isSuccess());

        // the day comes to the face with the SDK's timeline
        AsksTest.await(() -> task(v, "buy milk") != null);
        // Every task the phone sends has a start or an end time.
        for (WearTask task : v.wearData.getWearTasks()) {
            assertTrue(task.getType() + " " + task.getId(), task.getStartTime() != 0 || task.getEndTime() != 0);
        }

        // a tap on the ring opens the task under it; its removal reaches the phone's SDK, and the day comes back without it
        float[] p = FacesWatchTest.onRing(v, at);
        host.tap(p[0], p[1]);
        assertEquals(TlcWatchAbsView.Screen.TASK_DETAILS, v.screen);
        assertEquals(milk.getId(), v.tasks.get(v.taskIndex).getId());
        host.tap(v.centerX + host.size("detailButtonOffsetX") - host.size("detailIconShiftX"),
                v.centerY + host.size("detailButtonOffsetY") - host.size("detailIconShiftY"));
        host.tap(v.centerX + host.size("confirmButtonOffset"), v.centerY);
        // Removal counts as done once the SDK no longer finds the reminder or finds it no longer
        // ACTIVE.
        AsksTest.await(() -> !reminders.getReminder(milk.getId()).isSuccess()
                || reminders.getReminder(milk.getId()).getData().getStatus() != ReminderStatus.ACTIVE);
        // The next day the phone sends no longer has the reminder.
        AsksTest.await(() -> task(v, "buy milk") == null);

        // an ask from a second user shows on the face; accepted there, it reaches the asker through the cloud
        Asker asker = new Asker(server);
        IAskReminder ask = asker.ask("pick up the cake");
        Asker.pushArrives(app);
        AsksTest.await(() -> v.askNotification != null);
        assertEquals("Eve", v.askNotification.getAskTitle());
        assertEquals("pick up the cake", v.askNotification.getAskBody());
        String received = v.askNotification.getAskId();
        host.tap(v.centerX + host.size("askButtonOffsetX"), v.centerY + host.size("askButtonOffsetY"));
        Set<String> told = new HashSet<>();
        // told collects the answers across polls. Because of &&, a poll that adds nothing new is
        // false even if an earlier poll saw the answer.
        AsksTest.await(() -> told.addAll(asker.answers()) && told.contains(ask.getId() + " " + AskState.ACCEPTED));
        // answered, its notification goes from the phone; an ask answered on the phone goes from the face
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Once accepted on the watch, the phone's notification for that ask id is gone.
        AsksTest.await(() -> notifications.getNotification(received, NotificationsPoster.ASK_NOTIFICATION_ID) == null);
        asker.ask("water the plants");
        Asker.pushArrives(app);
        // The second ask must be both on the face and posted on the phone before its phone
        // notification is acted on.
        AsksTest.await(() -> v.askNotification != null && notifications.getNotification(v.askNotification.getAskId(), NotificationsPoster.ASK_NOTIFICATION_ID) != null);
        // The notification's second action answers the ask on the phone, and the face then drops
        // its copy.
        notifications.getNotification(v.askNotification.getAskId(), NotificationsPoster.ASK_NOTIFICATION_ID).actions[1].actionIntent.send();
        AsksTest.await(() -> v.askNotification == null);
    }

    /**
     * This is null-safe for the time before the first day arrives. It returns the first task with
     * that title, or null.
     */
    private static WearTask task(TlcWatchAbsView v, String title) {
        if (v.wearData != null && v.wearData.getWearTasks() != null) {
            for (WearTask task : v.wearData.getWearTasks()) {
                if (title.equals(task.getTitle())) {
                    return task;
                }
            }
        }
        return null;
    }
}
