/*
 * Checks NotificationsPoster's static builders for reminder, event and ask notifications: for each
 * kind and state, the buttons' labels and the action strings each one sends, in order.
 * assertButtons compares a list against alternating label and action arguments.
 */
package com.intel.wearable.tlc.notification;

import com.intel.wearable.platform.timeiq.api.ask.AskState;
import com.intel.wearable.platform.timeiq.api.ask.AskType;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.TransportType;
import com.intel.wearable.platform.timeiq.api.events.TSOEventType;
import com.intel.wearable.platform.timeiq.api.events.TriggeredEventType;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderType;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Which buttons each notification gets, and that each reaches the action its receiver switches on.
 */
public class NotificationButtonsTest {

    @Test
    public void aReminderGetsDoneAndSnoozeAndOverdueKeepAndDelete() {
        assertButtons(NotificationsPoster.reminderButtons(ReminderType.DO, false),
                "Done", "RemindersNotificationsBroadcastReceiver.ACTION_REMINDER_DONE_ACTION",
                "Snooze", "RemindersNotificationsBroadcastReceiver.ACTION_REMINDER_ADD_ACTION");
        // A call reminder's Done sends its own action, distinct from the one a do reminder's Done
        // sends; only the first button is checked.
        assertEquals("RemindersNotificationsBroadcastReceiver.ACTION_CALL_REMINDER_DONE_ACTION",
                NotificationsPoster.reminderButtons(ReminderType.CALL, false).get(0).action);
        // With the overdue flag set, a call reminder gets Keep and Delete instead of Done.
        assertButtons(NotificationsPoster.reminderButtons(ReminderType.CALL, true),
                "Keep", "RemindersNotificationsBroadcastReceiver.ACTION_REMINDER_OVERDUE_KEEP_ACTION",
                "Delete", "RemindersNotificationsBroadcastReceiver.ACTION_REMINDER_OVERDUE_DELETE_ACTION");
        assertButtons(NotificationsPoster.reminderButtons(ReminderType.REFERENCE, false),
                "OK", "RemindersNotificationsBroadcastReceiver.ACTION_REMINDER_OK_ACTION");
    }

    @Test
    public void aTimeToLeaveGoesNowInTheEventsWayAndAMeetingCanBeLeft() {
        // For a time-to-leave on a calendar event, the Go now action follows the transport type,
        // public here, and the event can be declined.
        assertButtons(NotificationsPoster.eventButtons(TSOEventType.CALENDAR, TriggeredEventType.TTL_FOR_EVENT, TransportType.PUBLIC),
                "Go now", "EventsNotificationsBroadcastReceiver.ACTION_EVENT_GO_PUBLIC_TRANSPORT_NOW_ACTION",
                "Not going", "EventsNotificationsBroadcastReceiver.ACTION_CALENDAR_EVENT_NOT_GOING_ACTION");
        // With walking as the transport, the first button's action becomes walk now.
        assertEquals("EventsNotificationsBroadcastReceiver.ACTION_EVENT_WALK_NOW_ACTION",
                NotificationsPoster.eventButtons(TSOEventType.BE, TriggeredEventType.TTL_FOR_EVENT, TransportType.WALK).get(0).action);
        // At a be-event's start with no transport, Delete is the only button.
        assertButtons(NotificationsPoster.eventButtons(TSOEventType.BE, TriggeredEventType.START_EVENT, null),
                "Delete", "EventsNotificationsBroadcastReceiver.ACTION_BE_EVENT_DELETE_ACTION");
    }

    @Test
    public void anAskIsAnsweredWhenReceivedAndRetriedWhenItFailed() {
        // A received inbound ask gets Accept and Decline actions named after its kind, a call
        // here.
        assertButtons(NotificationsPoster.askButtons("CALL", AskState.RECEIVED, AskType.INBOUND),
                "Accept", "AskNotificationsBroadcastReceiver.ACTION_ASK_ACCEPT_CALL_REMINDER_ACTION",
                "Decline", "AskNotificationsBroadcastReceiver.ACTION_ASK_DECLINE_CALL_REMINDER_ACTION");
        assertEquals("AskNotificationsBroadcastReceiver.ACTION_ASK_ACCEPT_BE_ACTION",
                NotificationsPoster.askButtons("BE", AskState.RECEIVED, AskType.INBOUND).get(0).action);
        // A triggered inbound DO ask asks for a Yes or No status.
        assertButtons(NotificationsPoster.askButtons("DO", AskState.TRIGGERED, AskType.INBOUND),
                "Yes", "AskNotificationsBroadcastReceiver.ACTION_ASK_DO_SEND_STATUS_ACTION_YES",
                "No", "AskNotificationsBroadcastReceiver.ACTION_ASK_DO_SEND_STATUS_ACTION_NO");
        // A failed outbound ask offers only Retry.
        assertButtons(NotificationsPoster.askButtons("NOTIFY", AskState.FAILED, AskType.OUTBOUND),
                "Retry", "AskNotificationsBroadcastReceiver.ACTION_ASK_SEND_FAIL_RETRY_ACTION");
        // An accepted outbound ask gets no buttons at all.
        List<NotificationsPoster.Button> none = NotificationsPoster.askButtons("DO", AskState.ACCEPTED, AskType.OUTBOUND);
        assertTrue(none.isEmpty());
    }

    private static void assertButtons(List<NotificationsPoster.Button> buttons, String... labelsAndActions) {
        // The argument count is halved for the expected size, so four strings stand for two
        // buttons; button i is then checked against arguments 2i and 2i+1.
        assertEquals(labelsAndActions.length / 2, buttons.size());
        for (int i = 0; i < buttons.size(); i++) {
            assertEquals(labelsAndActions[2 * i], buttons.get(i).label);
            assertEquals(labelsAndActions[2 * i + 1], buttons.get(i).action);
        }
    }
}
