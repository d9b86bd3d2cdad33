/*
 * Stands in for the snooze provider by returning, with SUCCESS, whatever option list and trigger
 * were last set through the mock setters, ignoring every argument. Both query methods that return
 * options return the same list. Values stay in place until replaced or cleared with reset.
 */
package com.intel.wearable.platform.timeiq.reminders;

import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.snooze.ISnoozeOptionsProvider;
import com.intel.wearable.platform.timeiq.api.reminders.snooze.SnoozeOption;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;

import java.util.List;

public class SnoozeOptionsProviderMock implements ISnoozeOptionsProvider{

    private ITrigger m_mockSnoozeTrigger;
    private  List<SnoozeOption> m_mockSnoozeOptions;

    public void mockSnoozeOptions(List<SnoozeOption> mockSnoozeOptions){
        m_mockSnoozeOptions = mockSnoozeOptions;
    }

    public void mockSnoozeTrigger(ITrigger mockSnoozeTrigger){
        m_mockSnoozeTrigger = mockSnoozeTrigger;
    }

    /**
     * After reset, every method still returns SUCCESS, but with null data.
     */
    public void reset(){
        m_mockSnoozeOptions = null;
        m_mockSnoozeTrigger = null;
    }

    @Override
    public ResultData<List<SnoozeOption>> getSnoozeOptions(IReminder reminder) {
        return new ResultData<>(ResultCode.SUCCESS, m_mockSnoozeOptions);
    }

    @Override
    public ResultData<ITrigger> getSnoozeTrigger(IReminder reminder, SnoozeOption snoozeOption) {
        return new ResultData<>(ResultCode.SUCCESS, m_mockSnoozeTrigger);
    }

    @Override
    public ResultData<List<SnoozeOption>> getSnoozeOptionsByReminderId(String reminderId) {
        return new ResultData<>(ResultCode.SUCCESS, m_mockSnoozeOptions);
    }

}
