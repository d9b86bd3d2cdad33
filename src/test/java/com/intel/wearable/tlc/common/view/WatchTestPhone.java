/*
 * A static front for the phone side of FaceHost, letting tests in other packages pair the phone,
 * run pending work, answer a key, and read what the watch sent. The methods forward to FaceHost
 * and hold no state of their own.
 */
package com.intel.wearable.tlc.common.view;

/** The paired phone for the watch screens' tests (FaceHost's, shared across packages). */
public final class WatchTestPhone {
    /**
     * Only static forwarding methods, so no instances.
     */
    private WatchTestPhone() {
    }

    public static void pair() {
        FaceHost.pairPhone();
    }

    public static void idle() {
        FaceHost.idle();
    }

    public static void answers(String key, String value) {
        FaceHost.phoneAnswers(key, value);
    }

    public static String last() {
        return FaceHost.lastToPhone();
    }

    /**
     * This is the raw data from the watch's last send, as FaceHost.Phone keeps it.
     */
    public static byte[] lastBytes() {
        return FaceHost.Phone.lastData;
    }

    /**
     * This is true if any message sent to the phone contains part, and false when none has been
     * sent.
     */
    public static boolean received(String part) {
        for (String m : FaceHost.Phone.MESSAGES) {
            if (m.contains(part)) {
                return true;
            }
        }
        return false;
    }
}
