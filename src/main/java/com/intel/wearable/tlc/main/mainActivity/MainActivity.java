/*
 * Shows the day's timeline and the reminder buckets, and routes callers' extras to the flow,
 * tutorial and settings screens. onCreate resolves the shared controllers from ClassFactory and
 * wires the buttons and the bucket drop target. onResume registers the message handler, observer
 * and data listener and draws the timeline, and onPause undoes each of these, guarded by resumed.
 * Timeline rows start drags whose local state is a DragElement, which the buckets' drag listener
 * passes to onDropOnBucket. Bucket data and timeline messages arrive through listener callbacks
 * and are drawn on the UI thread.
 */
package com.intel.wearable.tlc.main.mainActivity;

import android.content.ClipData;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.intel.wearable.platform.timeiq.api.events.IEvent;
import com.intel.wearable.platform.timeiq.api.timeline.IEventTask;
import com.intel.wearable.platform.timeiq.api.timeline.IReminderTask;
import com.intel.wearable.platform.timeiq.api.timeline.ITask;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLine;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLineManager;
import com.intel.wearable.platform.timeiq.api.timeline.TaskType;
import com.intel.wearable.platform.timeiq.common.externallibs.IJSONUtils;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.network.push.IPushEnginePrefManager;
import com.intel.wearable.platform.timeiq.common.preferences.IUserPrefs;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.MessageType;
import com.intel.wearable.tlc.MainActivityBase;
import com.intel.wearable.tlc.R;
import com.intel.wearable.tlc.drawer.BucketGroupActivity;
import com.intel.wearable.tlc.flows.FlowActivity;
import com.intel.wearable.tlc.main.askRegistration.AskTutorialActivity;
import com.intel.wearable.tlc.routines.ShowMyRoutinesActivity;
import com.intel.wearable.tlc.settings.SettingsActivity;
import com.intel.wearable.tlc.settings.favoritePlaces.FavoritePlacesActivity;
import com.intel.wearable.tlc.timeline.TimelineTracer;
import com.intel.wearable.tlc.timeline.dragAndDrop.DropOnBucketActivity;
import com.intel.wearable.tlc.tlc_logic.app.AppAuditType;
import com.intel.wearable.tlc.tlc_logic.data.BucketData;
import com.intel.wearable.tlc.tlc_logic.model.AppStateController;
import com.intel.wearable.tlc.tlc_logic.model.FlowSource;
import com.intel.wearable.tlc.tlc_logic.model.group.BucketGroupDataProvider;
import com.intel.wearable.tlc.tlc_logic.model.group.BucketGroupListener;
import com.intel.wearable.tlc.tlc_logic.model.items.BucketItem;
import com.intel.wearable.tlc.tlc_logic.model.items.BucketType;
import com.intel.wearable.tlc.tlc_logic.model.messages.AppSessionRecorder;
import com.intel.wearable.tlc.tlc_logic.model.messages.BucketGroupController;
import com.intel.wearable.tlc.tlc_logic.model.messages.BucketGroupObserver;
import com.intel.wearable.tlc.tlc_logic.model.messages.BucketMessageListener;
import com.intel.wearable.tlc.tlc_logic.notify.ActionSourceType;
import com.intel.wearable.tlc.tlc_logic.timeline.dragElements.DragElement;
import com.intel.wearable.tlc.tlc_logic.timeline.dragElements.DragElementDispatcher;
import com.intel.wearable.tlc.tlc_logic.timeline.dragElements.DropResult;
import com.intel.wearable.tlc.tlc_logic.timeline.dragElements.TimelineBeElement;
import com.intel.wearable.tlc.tlc_logic.timeline.dragElements.TimelineReminderElement;
import com.intel.wearable.tlc.zendesk.MyContactZendeskActivity;
import com.intel.wearable.platform.timeiq.common.messagehandler.IExternalMessageEngine;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The program's main screen: the day's timeline (shown again each time the SDK makes a new one) and
 * the buckets of open reminders, the way to
 * settings, routines, favourite places, feedback and each bucket group; it opens what the extras of its
 * callers (notifications, the widget, the ask screens, the background service) ask for. A timeline
 * reminder or "be" dragged onto the buckets moves there.
 */
public class MainActivity extends MainActivityBase implements MainActivityListener, BucketGroupListener,
        BucketMessageListener {

    private static final String TAG = "TLC_MainActivity";

    private ClassFactory classFactory;
    private AppStateController stateController;
    private BucketGroupDataProvider dataProvider;
    private AppSessionRecorder messageHandler;
    private BucketGroupController controller;
    private IExternalMessageEngine messageEngine;
    /**
     * Times the span from onResume to the next bucket data.
     */
    private TimelineTracer tracer;
    private LinearLayout timelineLayout;
    private LinearLayout bucketsLayout;
    /**
     * True only between a completed onResume and the next onPause. It stops onPause from
     * unregistering what was never registered when the resume checks failed, and stops a queued
     * timeline redraw after pausing.
     */
    private boolean resumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base checks fail, the activity stops here with no layout and no resolved
        // fields.
        if (!runOnCreateChecks()) {
            return;
        }
        setContentView(R.layout.activity_main);
        classFactory = ClassFactory.getInstance();
        stateController = classFactory.resolve(AppStateController.class);
        dataProvider = classFactory.resolve(BucketGroupDataProvider.class);
        messageHandler = classFactory.resolve(AppSessionRecorder.class);
        controller = classFactory.resolve(BucketGroupController.class);
        messageEngine = classFactory.resolve(IExternalMessageEngine.class);
        tracer = new TimelineTracer(TAG);
        timelineLayout = (LinearLayout) findViewById(R.id.mainscreen_timeline_items);
        bucketsLayout = (LinearLayout) findViewById(R.id.mainscreen_buckets);

        findViewById(R.id.mainscreen_settings).setOnClickListener(opens(SettingsActivity.class));
        findViewById(R.id.mainscreen_routines).setOnClickListener(opens(ShowMyRoutinesActivity.class));
        findViewById(R.id.mainscreen_favorite_places).setOnClickListener(opens(FavoritePlacesActivity.class));
        findViewById(R.id.mainscreen_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyContactZendeskActivity.start(MainActivity.this, null);
            }
        });
        // The add button starts a plain FlowActivity with no extras.
        showAddAction(false, true, opens(FlowActivity.class));
        bucketsLayout.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                // Only a drop carrying a DragElement, as the timeline rows start, is acted on;
                // other drags are ignored.
                if (event.getAction() == DragEvent.ACTION_DROP && event.getLocalState() instanceof DragElement) {
                    onDropOnBucket((DragElement) event.getLocalState());
                }
                // Returning true for a DragElement keeps this view receiving that drag's events
                // through ACTION_DROP. Returning false at drag start makes Android stop sending
                // that drag here.
                return event.getLocalState() instanceof DragElement;
            }
        });

        // Extras of the launching intent are handled here, and those of later intents in
        // onNewIntent.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, whose handled extras handleIntent then
        // removes.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!runOnResumeChecks()) {
            return;
        }
        resumed = true;
        // Marks the app itself as the active flow source while the screen is visible; onPause
        // clears it.
        stateController.setFlowSource(FlowSource.APP, true);
        messageEngine.register(messageHandler);
        // The observer is set before the controller is added as a message listener, so it is
        // already in place when messages reach the controller.
        controller.setObserver(classFactory.resolve(BucketGroupObserver.class));
        messageHandler.addListener((BucketMessageListener) controller);
        messageHandler.addListener(this);
        // The trace ends at the next onBucketDataChanged.
        tracer.start("MainActivity - onResume");
        showTimeline();
        // The data listener is added last, after the timeline is drawn, so arriving bucket data
        // redraws a screen that is already set up.
        dataProvider.addListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!resumed) {
            return;
        }
        // Teardown mirrors onResume. The handler leaves the engine, the controller listener and
        // observer are removed, the data listener is removed, and the app flow source is cleared.
        resumed = false;
        messageEngine.unRegister(messageHandler);
        messageHandler.removeListener((BucketMessageListener) controller);
        controller.setObserver(null);
        messageHandler.removeListener(this);
        dataProvider.removeListener(this);
        stateController.setFlowSource(FlowSource.APP, false);
    }

    //////////////////////////////////////// extras ////////////////////////////////////////

    /** Opens what the caller's extras ask for. */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // Either the reminder key alone or the flag alone starts the ask flow. With only the flag,
        // the reminder extra passed on is null.
        if (intent.hasExtra("FW_ASK_REMINDER_KEY") || intent.getBooleanExtra("SHOULD_START_FLOW_ASK_KEY", false)) {
            // Back from the ask registration: the ask flow, with the reminder a notification named.
            Intent flow = new Intent(this, FlowActivity.class);
            flow.putExtra("FW_ASK_REMINDER_KEY", intent.getStringExtra("FW_ASK_REMINDER_KEY"));
            startActivity(flow);
            // Both are removed so the same intent does not start the ask flow again.
            intent.removeExtra("FW_ASK_REMINDER_KEY");
            intent.removeExtra("SHOULD_START_FLOW_ASK_KEY");
        }
        if (intent.getBooleanExtra("TLC_APP_START_DO_FLOW", false)) {
            // A text shared to the program, or a notification's "more": the do flow on that text.
            startActivity(new Intent(this, FlowActivity.class).putExtra(Intent.EXTRA_TEXT, intent.getStringExtra(Intent.EXTRA_TEXT))
                    .putExtra("INPUT_REMINDER", intent.getSerializableExtra("INPUT_REMINDER")));
            // The text and reminder are copied as found, and are null when absent; both extras are
            // set on the new intent either way.
            intent.removeExtra("TLC_APP_START_DO_FLOW");
        }
        // Everything below runs only when the caller asked for its extras to be passed here.
        // Without that flag, the source, the tutorial request and the service type are all
        // ignored.
        if (!intent.getBooleanExtra("TLC_APP_PASS_INTENT_EXTRAS_TO_MAIN_ACTIVITY", false)) {
            return;
        }
        String source = intent.getStringExtra("SOURCE");
        // The widget source is compared with the enum constant's name, but the notification source
        // with a plain string. Any other or missing source leaves the flow source as it was.
        if (ActionSourceType.WIDGET.name().equals(source)) {
            stateController.setFlowSource(FlowSource.WIDGET, true);
        } else if ("NOTIFICATION".equals(source)) {
            stateController.setFlowSource(FlowSource.NOTIFICATION, true);
        }
        // The audit extras are only logged here.
        Log.d(TAG, "handleIntent: source=" + source + " audit=" + intent.getStringExtra("AUDIT_ACTION_NAME") + "/"
                + intent.getStringExtra("AUDIT_ACTION_TYPE") + "/" + intent.getStringExtra("AUDIT_ACTION_ID"));

        if (intent.getBooleanExtra("TLC_APP_INTENT_START_ASK_TUTORIAL", false)) {
            startActivity(new Intent(this, AskTutorialActivity.class));
            intent.removeExtra("TLC_APP_INTENT_START_ASK_TUTORIAL");
        }
        String type = intent.getStringExtra("TLC_BG_SERVICE_INTENT_TYPE");
        // This check is needed before the switch, because switching on a null String throws
        // NullPointerException.
        if (type == null) {
            return;
        }
        switch (type) {
            // A do-flow request and a voice-started widget request both open a FlowActivity with
            // no extras.
            case "TLC_APP_START_DO_FLOW":
            case "TLC_APP_START_VOICE_INITIATED_FLOW_WIDGET":
                startActivity(new Intent(this, FlowActivity.class));
                break;
            case "TLC_APP_OPEN_APP_AND_START_ASK_FLOW":
                // asks need the phone registered: its wizard first, which ends in the flow
                boolean registered = classFactory.resolve(IPushEnginePrefManager.class).isRegistered();
                startActivity(new Intent(this, registered ? FlowActivity.class : AskTutorialActivity.class));
                break;
            // The home and work dialog request only opens the settings screen.
            case "TLC_APP_INTENT_START_SET_HOME_WORK_DIALOG":
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            // An unknown type is logged, and still removed below.
            default:
                Log.e(TAG, "handleIntent: unknown type " + type);
        }
        // Handled once: a later recreation does not open it again.
        intent.removeExtra("TLC_BG_SERVICE_INTENT_TYPE");
        intent.removeExtra("TLC_APP_INTENT_START_ASK_TUTORIAL");
    }

    /**
     * Builds a click listener that opens the given screen with no extras; it serves the fixed
     * buttons and the add action.
     */
    private View.OnClickListener opens(final Class<?> screen) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, screen));
            }
        };
    }

    //////////////////////////////////////// timeline ////////////////////////////////////////

    /** The SDK made a new timeline: the day is shown again. */
    @Override
    public void onBucketMessage(IMessage message) {
        // Every other message type is ignored here; the controller receives messages as a separate
        // listener.
        if (message.getType() != MessageType.ON_SINC_TIMELINE_CREATED) {
            return;
        }
        // The redraw is posted to the UI thread, and resumed is read when it runs, so a message
        // received just before onPause does not redraw a paused screen.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (resumed) {
                    showTimeline();
                }
            }
        });
    }

    /** Today's tasks from the SDK, in order (but the day's start and end and the travels). */
    private void showTimeline() {
        // The rows are rebuilt from scratch on each call.
        timelineLayout.removeAllViews();
        ITimeLine timeLine = classFactory.resolve(ITimeLineManager.class).getTodaysTimeLine();
        // A missing timeline or task list is treated as empty and leads to the empty view.
        List<ITask> tasks = timeLine != null ? timeLine.getOrderedTasks() : null;
        LayoutInflater inflater = LayoutInflater.from(this);
        if (tasks != null) {
            for (ITask task : tasks) {
                final DragElement element;
                String title;
                // A reminder takes its title from a BucketItem made from it, and is draggable as a
                // TimelineReminderElement with that item's id.
                if (task.getType() == TaskType.REMINDER) {
                    BucketItem item = new BucketItem(((IReminderTask) task).getReminder());
                    title = item.getTitle();
                    element = new TimelineReminderElement(item.getId(), title);
                } else if (task.getType() == TaskType.BE || task.getType() == TaskType.CALENDAR) {
                    // The title falls back from the subject to the location name, then to null.
                    // For example, an event with no subject at location "Gym" shows "Gym".
                    IEvent event = ((IEventTask) task).getEvent();
                    title = event.getSubject() != null ? event.getSubject()
                            : event.getLocation() != null ? event.getLocation().getName() : null;
                    // Only BE events are draggable. CALENDAR rows get a null element and so no
                    // long-click.
                    element = task.getType() == TaskType.BE ? new TimelineBeElement(event.getId(), title) : null;
                } else {
                    // Other task types get no row.
                    continue;
                }
                View row = inflater.inflate(R.layout.mainscreen_timeline_item, timelineLayout, false);
                ((TextView) row.findViewById(R.id.mainscreen_timeline_item_title)).setText(title);
                TextView timeView = (TextView) row.findViewById(R.id.mainscreen_timeline_item_time);
                // A task with no time interval keeps the layout's default time text.
                if (task.hasTimeInterval()) {
                    timeView.setText(DateFormat.getTimeFormat(this).format(task.getTimeInterval().getStart()));
                }
                if (element != null) {
                    row.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // The drag's local state is the element itself, which the buckets'
                            // drag listener checks for. The clip carries the type name as its
                            // label and the id as its text.
                            return v.startDragAndDrop(ClipData.newPlainText(element.getType().name(), element.getId()),
                                    new View.DragShadowBuilder(v), element, 0);
                        }
                    });
                }
                timelineLayout.addView(row);
            }
        }
        // The empty view shows whenever no row was added, including when every task was skipped.
        findViewById(R.id.mainscreen_timeline_empty).setVisibility(timelineLayout.getChildCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * A timeline element dropped on the buckets: straight through once the user said not to ask
     * again, else through the confirmation screen.
     */
    private void onDropOnBucket(DragElement element) {
        IUserPrefs prefs = classFactory.resolve(IUserPrefs.class);
        // The key must both exist and be true for the direct path; if it is absent, the drop goes
        // through DropOnBucketActivity.
        if (prefs.contains("TlcPrefs.DROP_ON_BUCKET_CHECKBOX_STATE") && prefs.getBoolean("TlcPrefs.DROP_ON_BUCKET_CHECKBOX_STATE")) {
            // The drop goes straight to the dispatcher with a new DropResult, and no confirmation
            // is shown.
            classFactory.resolve(DragElementDispatcher.class).dropOnBucket(element, new DropResult());
            return;
        }
        Intent intent = new Intent(this, DropOnBucketActivity.class);
        // The element crosses to the confirmation screen as JSON plus its type's ordinal, so
        // reordering that enum changes what a given ordinal names.
        intent.putExtra("DRAG_ELEMENT_JSON", classFactory.resolve(IJSONUtils.class).toJson(element));
        intent.putExtra("DRAG_ELEMENT_TYPE_ORDINAL", element.getType().ordinal());
        startActivity(intent);
    }

    //////////////////////////////////////// buckets ////////////////////////////////////////

    @Override
    public void onBucketDataChanged(final BucketData data) {
        // Ends the trace started in onResume. The data is then drawn on the UI thread, since
        // showBuckets changes views.
        tracer.stop();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showBuckets(data);
            }
        });
    }

    /** Each bucket with its count and items; a bucket's header opens its group. */
    private void showBuckets(BucketData data) {
        bucketsLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        // Every bucket type gets a header even with no items, so an empty bucket shows its title
        // with the count 0.
        for (final BucketType type : BucketType.values()) {
            // getItems must return a list for every type, because it is read for both the count
            // and the rows.
            List<BucketItem> items = data.getItems(type);
            View header = inflater.inflate(R.layout.mainscreen_bucket_header, bucketsLayout, false);
            ((TextView) header.findViewById(R.id.mainscreen_bucket_header_title)).setText(BucketGroupDataProvider.getTitle(this, type));
            ((TextView) header.findViewById(R.id.mainscreen_bucket_header_count)).setText(String.valueOf(items.size()));
            header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainActivity.this, BucketGroupActivity.class);
                    // The group is identified by the type's name string under
                    // BucketGroupActivity's key.
                    intent.putExtra(BucketGroupActivity.GROUP_KEY_INTENT_TYPE, type.name());
                    startActivity(intent);
                }
            });
            bucketsLayout.addView(header);
            for (BucketItem item : items) {
                TextView row = (TextView) inflater.inflate(R.layout.mainscreen_bucket_line, bucketsLayout, false);
                row.setText(item.getTitle());
                // Item rows sit right under their header in the same flat layout.
                bucketsLayout.addView(row);
            }
        }
    }

    //////////////////////////////////////// MainActivityListener ////////////////////////////////////////

    @Override
    public Calendar getCalendar() {
        // Returns a new Calendar set to the current time in the default time zone on each call.
        return Calendar.getInstance();
    }

    @Override
    public void clearBucketList() {
        bucketsLayout.removeAllViews();
    }

    @Override
    public void setBucketItems(ArrayList<BucketItem> bucketItemArrayList) {
        // Rebuilds a BucketData from the plain list so that it takes the same drawing path as
        // onBucketDataChanged. This call draws directly, so it must run on the UI thread.
        BucketData data = new BucketData();
        for (BucketItem item : bucketItemArrayList) {
            data.add(item);
        }
        showBuckets(data);
    }

    @Override
    public void onFlowFinished() {
        // Marks the app as the flow source again, after a flow that handleIntent may have
        // attributed to the widget or a notification, and then asks the provider to refresh.
        stateController.setFlowSource(FlowSource.APP, true);
        dataProvider.refresh();
    }

    @Override
    public void showStatus(String status, AppAuditType auditType) {
        TextView statusView = (TextView) findViewById(R.id.mainscreen_status);
        statusView.setText(status);
        // A null status hides the view; any other text, even an empty one, shows it.
        statusView.setVisibility(status == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public void updateFragment(Updatable updatable, int delta, boolean aggregatedAppRelatedToWaitingCard, boolean isBucketsEmpty) {
        // A null updatable is ignored.
        if (updatable != null) {
            updatable.update(delta, aggregatedAppRelatedToWaitingCard, isBucketsEmpty);
        }
    }

    @Override
    public void showAddAction(boolean isDrawerView, boolean show, View.OnClickListener listener) {
        View add = findViewById(R.id.mainscreen_add);
        add.setVisibility(show ? View.VISIBLE : View.GONE);
        // The listener is set even when the button is hidden, so it keeps the last listener given
        // when shown again.
        add.setOnClickListener(listener);
    }
}
