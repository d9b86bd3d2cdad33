/*
 * Holds the options for a replay run: the recorded files to play, the pacing mode (real time by
 * default) and whether samples are filtered by the resource manager's sensor policies (off by
 * default).
 */
package com.intel.wearable.platform.timeiq.sensors.replay;

import java.util.List;

public class SimulateInfoParams {

    List<String> m_fileNames;
    /**
     * Starts as REAL_TIME, so callers that never set a mode replay at the recorded pace.
     */
    ReplayMode m_replayMode = ReplayMode.REAL_TIME;
    boolean m_applyResourceManager = false;


    public SimulateInfoParams() {
        //empty ctor
    }


    public List<String> getFileNames() {
        return m_fileNames;
    }

    public void setFileNames(List<String> fileNames) {
        this.m_fileNames = fileNames;
    }

    public ReplayMode getReplayMode() {
        return m_replayMode;
    }

    public void setReplayMode(ReplayMode replayMode) {
        this.m_replayMode = replayMode;
    }

    public boolean isApplyResourceManager() {
        return m_applyResourceManager;
    }

    public void setApplyResourceManager(boolean m_applyResourceManager) {
        this.m_applyResourceManager = m_applyResourceManager;
    }

}
