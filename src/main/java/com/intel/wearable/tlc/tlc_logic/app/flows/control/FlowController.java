package com.intel.wearable.tlc.tlc_logic.app.flows.control;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.intel.wearable.platform.timeiq.api.beforeLeave.IBeforeLeaveManager;
import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.reminders.IRemindersManager;
import com.intel.wearable.platform.timeiq.api.reminders.doReminder.DoReminder;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;
import com.intel.wearable.platform.timeiq.api.triggers.time.TimeTrigger;
import com.intel.wearable.platform.timeiq.beforeLeave.BeforeLeaveData;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.tlc.R;
import com.intel.wearable.tlc.flows.FlowNavigator;
import com.intel.wearable.tlc.flows.generalFlows.ButtonsFragment;
import com.intel.wearable.tlc.flows.generalFlows.FlowEvent;
import com.intel.wearable.tlc.flows.generalFlows.FlowListener;
import com.intel.wearable.tlc.flows.generalFlows.InfoMessageFragment;
import com.intel.wearable.tlc.flows.generalFlows.SeparatorFragment;
import com.intel.wearable.tlc.flows.generalFlows.TextInputFragment;
import com.intel.wearable.tlc.flows.generalFlows.TitleFragment;
import com.intel.wearable.tlc.flows.generalFlows.selectBeforeLeave.SelectBeforeLeaveFragment;
import com.intel.wearable.tlc.flows.generalFlows.selectEvent.SelectEventFragment;
import com.intel.wearable.tlc.tlc_logic.flow.FlowData;
import com.intel.wearable.tlc.tlc_logic.flow.FlowEventType;
import com.intel.wearable.tlc.tlc_logic.model.beforeleave.data.BeforeLeaveData2;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Deque;

/**
 * The "do" flow of FlowActivity: what to do, then when (at a time, or before leaving for a coming
 * place), then the reminder is added to the SDK and the flow closes. Back goes one screen back; on
 * the first screen it closes the flow, and nothing is made.
 */
public class FlowController implements FlowNavigator {

    private static final String LOG_TAG = "TLC_FlowController";

    /** The screens of the flow, in their order. */
    enum Step {
        TITLE, TRIGGER, TIME, BEFORE_LEAVE
    }

    static final String TRIGGER_TIME = "TRIGGER_TIME";
    static final String TRIGGER_BEFORE_LEAVE = "TRIGGER_BEFORE_LEAVE";
    static final String TIME_IN_HOUR = "TIME_IN_HOUR";
    static final String TIME_IN_THREE_HOURS = "TIME_IN_THREE_HOURS";
    static final String TIME_TOMORROW_MORNING = "TIME_TOMORROW_MORNING";

    private static final long HOUR_MILLIS = 60 * 60 * 1000L;
    private static final int MORNING_HOUR = 9;

    private final Deque<Step> steps = new ArrayDeque<>();
    private final ITSOLogger logger;
    private FlowListener listener;
    private String title;

    public FlowController() {
        logger = ClassFactory.getInstance().resolve(ITSOLogger.class);
    }

    @Override
    public void setListener(FlowListener listener) {
        this.listener = listener;
        steps.clear();
        title = null;
        if (listener != null) {
            moveTo(Step.TITLE);
        }
    }

    @Override
    public void handleFlowEvent(FlowEventType event, String screenId, FlowData flowData) {
        Step step = steps.peek();
        if (step == null || !step.name().equals(screenId)) {
            // An event of a screen that is no longer shown.
            return;
        }
        switch (step) {
            case TITLE:
                if (flowData instanceof TextInputFragment.TextInputData) {
                    title = ((TextInputFragment.TextInputData) flowData).text.trim();
                } else if (flowData instanceof FlowEvent) {
                    if (((FlowEvent) flowData).kind == FlowEvent.FlowEventKind.START) {
                        endFlow();
                    } else if (title != null && !title.isEmpty()) {
                        moveTo(Step.TRIGGER);
                    }
                }
                break;
            case TRIGGER:
                if (flowData instanceof SelectEventFragment.EventSelectedData) {
                    String choice = ((SelectEventFragment.EventSelectedData) flowData).event;
                    moveTo(TRIGGER_BEFORE_LEAVE.equals(choice) ? Step.BEFORE_LEAVE : Step.TIME);
                }
                break;
            case TIME:
                if (flowData instanceof SelectEventFragment.EventSelectedData) {
                    long at = timeOf(((SelectEventFragment.EventSelectedData) flowData).event);
                    addReminder(new TimeTrigger.TimeTriggerBuilder(at));
                }
                break;
            case BEFORE_LEAVE:
                if (flowData instanceof BeforeLeaveData2) {
                    BeforeLeaveData2 leave = (BeforeLeaveData2) flowData;
                    addReminder(new TimeTrigger.TimeTriggerBuilder(leave.getLeaveTime(), leave.getPlaceId()));
                }
                break;
        }
    }

    @Override
    public void handleBack() {
        steps.poll();
        Step previous = steps.peek();
        if (previous == null) {
            endFlow();
        } else {
            show(previous);
        }
    }

    /** The time a TIME choice stands for, from the SDK's clock. */
    long timeOf(String choice) {
        long now = ClassFactory.getInstance().resolve(ITSOTimeUtil.class).getCurrentTimeMillis();
        if (TIME_IN_THREE_HOURS.equals(choice)) {
            return now + 3 * HOUR_MILLIS;
        }
        if (TIME_TOMORROW_MORNING.equals(choice)) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(now);
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            calendar.set(Calendar.HOUR_OF_DAY, MORNING_HOUR);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            return calendar.getTimeInMillis();
        }
        return now + HOUR_MILLIS;
    }

    private void addReminder(TimeTrigger.TimeTriggerBuilder triggerBuilder) {
        try {
            ITrigger trigger = triggerBuilder.build();
            DoReminder reminder = new DoReminder.DoReminderBuilder(trigger, title).build();
            Result result = ClassFactory.getInstance().resolve(IRemindersManager.class).addReminder(reminder);
            logger.d(LOG_TAG, "addReminder: " + result.getResultCode() + " " + reminder);
        } catch (Exception e) {
            logger.e(LOG_TAG, "addReminder: could not build the reminder", e);
        }
        endFlow();
    }

    private void moveTo(Step step) {
        steps.push(step);
        show(step);
    }

    private void endFlow() {
        steps.clear();
        FlowListener host = listener;
        listener = null;
        if (host instanceof Activity) {
            ((Activity) host).finish();
        }
    }

    /** Puts the step's pieces in the host's flow container, in place of the previous step's. */
    private void show(Step step) {
        if (!(listener instanceof FragmentActivity)) {
            logger.e(LOG_TAG, "show: the flow's host is not an activity: " + listener);
            return;
        }
        FragmentActivity host = (FragmentActivity) listener;
        FragmentManager fragmentManager = host.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment fragment : fragmentManager.getFragments()) {
            transaction.remove(fragment);
        }
        String id = step.name();
        int container = R.id.flow_fragment_container;
        switch (step) {
            case TITLE:
                transaction.add(container, TitleFragment.newInstance(host.getString(R.string.flow_do_title), null, null, TitleFragment.TitleStyle.TITLE, null, id));
                transaction.add(container, TextInputFragment.newInstance(title, host.getString(R.string.flow_do_hint), id));
                transaction.add(container, ButtonsFragment.newInstance(host.getString(R.string.flow_cancel), host.getString(R.string.flow_next), id, ButtonsFragment.ButtonsPosition.FLOW_TOP));
                break;
            case TRIGGER:
                transaction.add(container, TitleFragment.newInstance(host.getString(R.string.flow_trigger_title), null, null, TitleFragment.TitleStyle.TITLE, null, id));
                transaction.add(container, TitleFragment.newInstance(title, null, null, TitleFragment.TitleStyle.SUBTITLE, null, id));
                transaction.add(container, SeparatorFragment.newInstance(SeparatorFragment.SeparatorStyle.REGULAR, null, null));
                transaction.add(container, SelectEventFragment.newInstance(new String[]{TRIGGER_TIME, TRIGGER_BEFORE_LEAVE},
                        new String[]{host.getString(R.string.flow_trigger_time), host.getString(R.string.flow_trigger_before_leave)}, id));
                break;
            case TIME:
                transaction.add(container, TitleFragment.newInstance(host.getString(R.string.flow_time_title), null, null, TitleFragment.TitleStyle.TITLE, null, id));
                transaction.add(container, SelectEventFragment.newInstance(new String[]{TIME_IN_HOUR, TIME_IN_THREE_HOURS, TIME_TOMORROW_MORNING},
                        new String[]{host.getString(R.string.flow_time_in_hour), host.getString(R.string.flow_time_in_three_hours), host.getString(R.string.flow_time_tomorrow_morning)}, id));
                break;
            case BEFORE_LEAVE:
                transaction.add(container, TitleFragment.newInstance(host.getString(R.string.flow_before_leave_title), null, null, TitleFragment.TitleStyle.TITLE, null, id));
                ArrayList<BeforeLeaveData2> departures = departures();
                if (departures.isEmpty()) {
                    transaction.add(container, InfoMessageFragment.newInstance(host.getString(R.string.flow_before_leave_none), null, null, null, null));
                } else {
                    transaction.add(container, SelectBeforeLeaveFragment.newInstance(departures, id));
                }
                break;
        }
        transaction.commit();
    }

    /** The departures the SDK knows of from now on. */
    private ArrayList<BeforeLeaveData2> departures() {
        ArrayList<BeforeLeaveData2> result = new ArrayList<>();
        long now = ClassFactory.getInstance().resolve(ITSOTimeUtil.class).getCurrentTimeMillis();
        ArrayList<BeforeLeaveData> data = ClassFactory.getInstance().resolve(IBeforeLeaveManager.class).getBeforeLeaveData(now);
        if (data != null) {
            for (BeforeLeaveData item : data) {
                if (item.place != null) {
                    result.add(new BeforeLeaveData2(item));
                }
            }
        }
        return result;
    }
}
