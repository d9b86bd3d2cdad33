/*
 * Orders TSOAlarmData by m_alarmTime, earliest first. A null element sorts before any non-null
 * one, and two nulls compare equal.
 */
package com.intel.wearable.platform.timeiq.common.timer;

import java.util.Comparator;

public class AlarmDataTimeComparator implements Comparator<TSOAlarmData>
{

    @Override
    public int compare(TSOAlarmData alarmdata1, TSOAlarmData alarmdata2) {

        // The -1 default covers the one remaining case, where the first element is null and the
        // second is not.
        int result = -1;

        if(alarmdata1 == null && alarmdata2 == null){
            result = 0;
        } else if (alarmdata1 != null && alarmdata2 == null) {
            result = 1;
        } else if (alarmdata1 != null && alarmdata2 != null ) {

            if( alarmdata1.m_alarmTime < alarmdata2.m_alarmTime) {
                result = -1;
            } else if( alarmdata1.m_alarmTime == alarmdata2.m_alarmTime){
                result = 0;
            } else{
                result = 1;
            }
        }

        return result;

    }

}
