/*
 * Keeps the user's choice of reminder sound in the prefs as a uri string and a title, and reads
 * them back for the notifications. An empty string marks a silent choice.
 */
package com.intel.wearable.tlc.notification;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;

import com.intel.wearable.platform.timeiq.common.preferences.IUserPrefs;

/**
 * The sound of the reminder notifications, kept in the user's prefs: the one the user picked in the
 * settings (none for silent), or the device's notification sound while none was picked.
 */
public final class AlarmSoundPrefs {

    private static final String ALARM_SOUND_URI = "TLC_ALARM_SOUND_URI";
    private static final String ALARM_SOUND_TITLE = "TLC_ALARM_SOUND_TITLE";

    private AlarmSoundPrefs() {
    }

    /**
     * An absent key means the user never picked a sound, so the device's default notification
     * sound is used. A stored empty string reads back as null, which means silent.
     */
    public static Uri getAlarmSoundUri(IUserPrefs userPrefs, Context context) {
        if (!userPrefs.contains(ALARM_SOUND_URI)) {
            return RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
        }
        String uri = userPrefs.getString(ALARM_SOUND_URI);
        return uri == null || uri.isEmpty() ? null : Uri.parse(uri);
    }

    public static String getAlarmSoundTitle(IUserPrefs userPrefs) {
        // An empty stored title, including the one written for a silent choice, reads back as
        // null, the same as a title that was never set.
        String title = userPrefs.contains(ALARM_SOUND_TITLE) ? userPrefs.getString(ALARM_SOUND_TITLE) : null;
        return title == null || title.isEmpty() ? null : title;
    }

    /** A null uri is the picker's silent choice: no sound. */
    public static void setAlarmSound(IUserPrefs userPrefs, Uri uri, String title) {
        userPrefs.setString(ALARM_SOUND_URI, uri != null ? uri.toString() : "");
        userPrefs.setString(ALARM_SOUND_TITLE, title != null ? title : "");
    }
}
