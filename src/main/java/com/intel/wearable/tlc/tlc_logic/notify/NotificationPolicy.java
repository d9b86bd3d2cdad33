/*
 * Builds the list of participant mail addresses from a calendar event. That list decides whether
 * the event can be told and where the not-going mail goes. Only CALENDAR_EVENT_NOT_GOING with at
 * least one address opens the mail app, through an ACTION_SENDTO intent; every other case logs a
 * warning and returns. The platform services come from the ClassFactory unless a caller passes
 * them in, and give the context that starts the mail activity.
 */
package com.intel.wearable.tlc.tlc_logic.notify;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.calendar.AttendeeMeetingData;
import com.intel.wearable.platform.timeiq.api.events.CalendarEvent;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;
import com.intel.wearable.tlc.tlc_logic.actions.ask.CalendarActionType;

import java.util.ArrayList;
import java.util.List;

/**
 * Whether and how the user tells a meeting's participants what he does about it: by mail to the
 * participants (not to himself).
 */
public class NotificationPolicy {

    private static final String TAG = "TLC_NotificationPolicy";

    private final IPlatformServices platformServices;

    public NotificationPolicy() {
        this(ClassFactory.getInstance().resolve(IPlatformServices.class));
    }

    public NotificationPolicy(IPlatformServices platformServices) {
        this.platformServices = platformServices;
    }

    /** A meeting with someone else in it can be told. */
    public boolean canNotify(CalendarEvent event) {
        // Rebuilds the address list on every call; true when at least one address survives the
        // filter.
        return !getParticipantsEmails(event).isEmpty();
    }

    public void handleAction(CalendarActionType actionType, CalendarEvent event, ActionSourceType actionSourceType, String message) {
        List<String> emails = getParticipantsEmails(event);
        // Any other action type, or no one to tell, sends nothing; the source type appears only in
        // the warning.
        if (actionType != CalendarActionType.CALENDAR_EVENT_NOT_GOING || emails.isEmpty()) {
            Log.w(TAG, "handleAction: nothing to send for " + actionType + " from " + actionSourceType);
            return;
        }
        // All addresses go into one mailto URI, joined by commas; example: attendees A and B give
        // mailto:A,B.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + TextUtils.join(",", emails)));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Not going: " + event.getSubject());
        // Only a null message gets the default sentence with the subject; an empty message is sent
        // as it is.
        intent.putExtra(Intent.EXTRA_TEXT, message != null ? message : "I won't be able to make it to " + event.getSubject() + ".");
        // The context comes from platform services rather than an activity, so the new-task flag
        // lets it start the mail activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ((Context) platformServices.getContext()).startActivity(intent);
    }

    private static List<String> getParticipantsEmails(CalendarEvent event) {
        List<String> emails = new ArrayList<>();
        // A null event or attendee list gives an empty list, so canNotify is false and
        // handleAction sends nothing.
        if (event != null && event.getAttendees() != null) {
            for (AttendeeMeetingData attendee : event.getAttendees()) {
                String email = attendee.getAttendeeEmail();
                // the organizer's address is the user's own when he organizes the meeting
                boolean self = event.isOrganizer() && email != null && email.equals(event.getOrganizerEmail());
                // Null, empty and self addresses are skipped; duplicates are kept, so an address
                // listed twice appears twice in the mailto URI.
                if (email != null && !email.isEmpty() && !self) {
                    emails.add(email);
                }
            }
        }
        return emails;
    }
}
