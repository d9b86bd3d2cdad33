/*
 * Asks the user to confirm removing a calendar meeting from the timeline, shown at the top of the
 * screen. onCreate loads the event named by the EVENT_ID extra. It stacks title, info, optional
 * participants checkbox and yes/no button fragments into one container. Those fragments report
 * back through onFlowResult: the checkbox sets notifyParticipants, and the buttons either just
 * finish, or optionally notify participants, mark the event not-going and remove it from the
 * store. A failed lookup or a non-calendar event shows a toast and finishes.
 */
package com.intel.wearable.tlc.notification;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.Window;
import android.widget.Toast;

import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.events.CalendarEvent;
import com.intel.wearable.platform.timeiq.api.events.IEvent;
import com.intel.wearable.platform.timeiq.api.events.IEventsEngine;
import com.intel.wearable.platform.timeiq.api.events.TSOEventType;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.tlc.ColoredStatusBarActivity;
import com.intel.wearable.tlc.R;
import com.intel.wearable.tlc.flows.generalFlows.ButtonsFragment;
import com.intel.wearable.tlc.flows.generalFlows.CheckboxFragment;
import com.intel.wearable.tlc.flows.generalFlows.FlowListener;
import com.intel.wearable.tlc.flows.generalFlows.InfoMessageFragment;
import com.intel.wearable.tlc.flows.generalFlows.TitleFragment;
import com.intel.wearable.tlc.tlc_logic.flow.FlowData;
import com.intel.wearable.tlc.tlc_logic.flow.FlowEventType;
import com.intel.wearable.tlc.tlc_logic.controllers.ask.AskActionController;
import com.intel.wearable.tlc.tlc_logic.actions.ask.CalendarActionType;
import com.intel.wearable.tlc.tlc_logic.notify.ActionSourceType;
import com.intel.wearable.tlc.tlc_logic.notify.NotificationPolicy;
import com.intel.wearable.tlc.tlc_logic.store.NotificationStore;

public class ConfirmNotifyActivity extends ColoredStatusBarActivity implements FlowListener
{

    private ITSOLogger logger;
    /**
     * Decides whether participants can be notified and sends the not-going update to them.
     */
    private NotificationPolicy eventActionExecutor;





    private IEventsEngine eventsEngine;
    /**
     * Records the user as not going once they confirm.
     */
    private AskActionController notGoingHandler;


    /**
     * Drops the confirmed event from the stored timeline by its ID.
     */
    private NotificationStore timelineStore;

    private String eventId;
    /**
     * Set only when the lookup succeeds with a calendar event; onFlowResult ignores button events
     * while it is null.
     */
    private CalendarEvent event;
    /**
     * Tracks the checkbox. It starts false and stays false when the checkbox is never added.
     */
    private boolean notifyParticipants;
    private boolean canNotifyParticipants;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        final ClassFactory classFactory = ClassFactory.getInstance();

        eventsEngine = classFactory.resolve(IEventsEngine.class);
        logger = classFactory.resolve(ITSOLogger.class);
        eventActionExecutor = classFactory.resolve(NotificationPolicy.class);
        notGoingHandler = classFactory.resolve(AskActionController.class);

        timelineStore = classFactory.resolve(NotificationStore.class);

        // show the window at the top of the screen
        Window w = getWindow();
        // The window gravity is set before the layout is inflated so the dialog-style window sits
        // at the top.
        w.getAttributes().gravity = Gravity.TOP;

        setContentView(R.layout.activity_confirm_notify);

        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry extras with the event ID; a null bundle throws here.
        eventId = bundle.getString("EVENT_ID");

        ResultData<IEvent> result = eventsEngine.getEvent(eventId);

        if (result.isSuccess())
        {
            IEvent iEvent = result.getData();
            if (iEvent.getEventType().equals(TSOEventType.CALENDAR))
            {
                event = (CalendarEvent) iEvent;

                logger.d("TLC_NotifyActionActivity", "isOrganizer " + event.isOrganizer());

                canNotifyParticipants = eventActionExecutor.canNotify(event);

                // Reset to false so it matches the unchecked state passed to the checkbox fragment
                // below.
                notifyParticipants = false;

                CheckboxFragment participantsFragment = null;
                if (canNotifyParticipants)
                {
                    participantsFragment = CheckboxFragment.newInstance(notifyParticipants, "Update participants I'm not going", R.color.color_new_theme_line_and_text, R.color.color_new_theme_dialog_sub_title_and_button_negative, "notify participants checkbox");
                }

                TitleFragment titleFragment = TitleFragment.newInstance("Remove this meeting from your timeline?",null,null, TitleFragment.TitleStyle.TITLE, null, null);
                InfoMessageFragment infoMessageFragment = InfoMessageFragment.newInstance("It will still appear on your calendar.", R.color.color_new_theme_dialog_sub_title_and_button_negative, null, null, R.drawable.info_gray_ico);
                // "No" is the first button and "yes" the second; onFlowResult treats START as no
                // and END as yes.
                ButtonsFragment buttonsFragment = ButtonsFragment.newInstance(getString(R.string.no_button), getString(R.string.yes_button), "notify participants buttons", ButtonsFragment.ButtonsPosition.FLOW_TOP);

                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                // Fragments are added in display order (title, info, the checkbox if allowed, then
                // the buttons) in one transaction.
                fragmentTransaction.add(R.id.confirm_notify_fragment_layout, titleFragment);
                fragmentTransaction.add(R.id.confirm_notify_fragment_layout, infoMessageFragment);
                if(participantsFragment != null)
                {
                    fragmentTransaction.add(R.id.confirm_notify_fragment_layout, participantsFragment);
                }
                fragmentTransaction.add(R.id.confirm_notify_fragment_layout, buttonsFragment);

                fragmentTransaction.commit();
            }
            else
            {
                logger.e("TLC_NotifyActionActivity", "event is not calendar: eventType: " + iEvent.getEventType() + " mEventId: " + eventId);
                Toast.makeText(this, "Oops, something went wrong...", Toast.LENGTH_LONG).show();
                finish();

            }
        }
        else
        {
            logger.e("TLC_NotifyActionActivity", "could not get event from id: " + eventId);
            Toast.makeText(this, "Oops, something went wrong...", Toast.LENGTH_LONG).show();

            finish();
        }
    }

    @Override
    public void onFlowResult(FlowEventType flowEvent, String flowId, FlowData flowData)
    {
        // Button results are handled only when a calendar event was loaded; checkbox changes are
        // handled in the branch below.
        if (flowData instanceof com.intel.wearable.tlc.flows.generalFlows.FlowEvent && event != null)
        {
            com.intel.wearable.tlc.flows.generalFlows.FlowEvent buttonsFlowEvent = (com.intel.wearable.tlc.flows.generalFlows.FlowEvent)flowData;

            if(buttonsFlowEvent.kind == com.intel.wearable.tlc.flows.generalFlows.FlowEvent.FlowEventKind.START)
            {
                logger.d("TLC_NotifyActionActivity", "user Pressed no ");
                finish();
            }
            else if(buttonsFlowEvent.kind == com.intel.wearable.tlc.flows.generalFlows.FlowEvent.FlowEventKind.END)
            {
                logger.d("TLC_NotifyActionActivity", "user Pressed yes ");

                // Participants are notified only if the checkbox was shown and then checked.
                if (notifyParticipants)
                {
                    eventActionExecutor.handleAction(CalendarActionType.CALENDAR_EVENT_NOT_GOING, event, ActionSourceType.NOTIFICATION, null);
                }

                // A failed not-going call is only logged; the event is still removed and the
                // screen closes.
                if(!notGoingHandler.notGoing((IEvent) event))
                {
                    logger.e("TLC_NotifyActionActivity", "could not preform action notGoing:  event: " + event.toString());
                }

                timelineStore.removeEvent(event.getId());

                finish();
            }

        }
        else if(flowData instanceof CheckboxFragment.CheckboxChangedData)
        {
            // Each checkbox change overwrites the flag, so the last state before "yes" wins.
            notifyParticipants = ((CheckboxFragment.CheckboxChangedData)flowData).checked;
        }
    }
}
