/*
 * Replay mode options. modeNames lists the constant names in declaration order, from BATCH to
 * LUDICROUS.
 */
package com.intel.wearable.platform.timeiq.sensors.replay;

public enum ReplayMode {
	BATCH,
	FAST_FORWARD,
	REAL_TIME,
	INSANE,
	FORCE_TIME,
    LUDICROUS;

    public static String[] modeNames(){
        ReplayMode[] modes = ReplayMode.values();
        String[] names = new String[modes.length];

        for (int i = 0; i < modes.length; i++) {
            names[i] = modes[i].name();
        }

        return names;
    }

}
