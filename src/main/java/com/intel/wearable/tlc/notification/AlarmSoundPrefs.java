package com.intel.wearable.tlc.notification;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;

import com.intel.wearable.platform.timeiq.common.preferences.IUserPrefs;

/**
 * The sound of the reminder notifications, kept in the user's prefs: the one the user picked in the
 * settings, or the device's notification sound.
 */
public final class AlarmSoundPrefs {

    private static final String ALARM_SOUND_URI = "TLC_ALARM_SOUND_URI";
    private static final String ALARM_SOUND_TITLE = "TLC_ALARM_SOUND_TITLE";

    private AlarmSoundPrefs() {
    }

    public static Uri getAlarmSoundUri(IUserPrefs userPrefs, Context context) {
        String uri = userPrefs.contains(ALARM_SOUND_URI) ? userPrefs.getString(ALARM_SOUND_URI) : null;
        if (uri == null || uri.isEmpty()) {
            return RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
        }
        return Uri.parse(uri);
    }

    public static String getAlarmSoundTitle(IUserPrefs userPrefs) {
        String title = userPrefs.contains(ALARM_SOUND_TITLE) ? userPrefs.getString(ALARM_SOUND_TITLE) : null;
        return title == null || title.isEmpty() ? null : title;
    }

    /** A null uri goes back to the device's sound. */
    public static void setAlarmSound(IUserPrefs userPrefs, Uri uri, String title) {
        userPrefs.setString(ALARM_SOUND_URI, uri != null ? uri.toString() : "");
        userPrefs.setString(ALARM_SOUND_TITLE, title != null ? title : "");
    }
}
