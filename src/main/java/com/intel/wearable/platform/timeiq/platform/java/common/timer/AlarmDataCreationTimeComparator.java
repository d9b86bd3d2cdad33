/*
 * Orders alarm records by the sequence number each one received at creation, with null entries
 * placed first.
 */
package com.intel.wearable.platform.timeiq.platform.java.common.timer;

import java.util.Comparator;

public class AlarmDataCreationTimeComparator implements Comparator<TSOAlarmDataDebug> {
    @Override
    public int compare(TSOAlarmDataDebug alarmData1, TSOAlarmDataDebug alarmData2) {
        // The -1 start value is always replaced by one of the branches below.
        int result = -1;
        if (alarmData1 == null && alarmData2 == null){
            result = 0;
        }
        else if (alarmData1 == null){
            result = -1;
        }
        else if (alarmData2 == null){
            result = 1;
        }
        else if (alarmData1.m_creationCounter < alarmData2.m_creationCounter){
            result = -1;
        }
        else if(alarmData1.m_creationCounter == alarmData2.m_creationCounter){
            result = 0;
        }
        else{
            result = 1;
        }
        return result;
    }
}
