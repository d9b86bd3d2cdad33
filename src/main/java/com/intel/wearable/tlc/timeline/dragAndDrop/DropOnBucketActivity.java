/*
 * Shows a confirmation screen for dropping a dragged timeline item onto the bucket. onCreate
 * rebuilds the dragged element from a JSON string and a type ordinal in the launching intent. It
 * then adds title, subtitle, separator, checkbox and buttons fragments to one container. The
 * fragments report back through onFlowEvent: checkbox clicks update checkboxChecked, and an END
 * flow event saves the checkbox choice, hands the element to DragElementDispatcher and closes the
 * screen. Any decoding failure logs the error and finishes the activity, so the fragments are only
 * added when an element was decoded.
 */
package com.intel.wearable.tlc.timeline.dragAndDrop;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.Window;

import com.google.gson.reflect.TypeToken;
import com.intel.wearable.platform.timeiq.common.externallibs.IJSONUtils;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.preferences.IUserPrefs;
import com.intel.wearable.tlc.MainActivityBase;
import com.intel.wearable.tlc.R;
import com.intel.wearable.tlc.flows.generalFlows.ButtonsFragment;
import com.intel.wearable.tlc.flows.generalFlows.CheckboxFragment;
import com.intel.wearable.tlc.flows.generalFlows.FlowListener;
import com.intel.wearable.tlc.flows.generalFlows.SeparatorFragment;
import com.intel.wearable.tlc.flows.generalFlows.TitleFragment;
import com.intel.wearable.tlc.tlc_logic.flow.FlowData;
import com.intel.wearable.tlc.tlc_logic.flow.FlowEventType;
import com.intel.wearable.tlc.tlc_logic.timeline.dragElements.BeElement;
import com.intel.wearable.tlc.tlc_logic.timeline.dragElements.CallElement;
import com.intel.wearable.tlc.tlc_logic.timeline.dragElements.DoElement;
import com.intel.wearable.tlc.tlc_logic.timeline.dragElements.DragElement;
import com.intel.wearable.tlc.tlc_logic.timeline.dragElements.DragElementDispatcher;
import com.intel.wearable.tlc.tlc_logic.timeline.dragElements.DragElementType;
import com.intel.wearable.tlc.tlc_logic.timeline.dragElements.DropResult;
import com.intel.wearable.tlc.tlc_logic.timeline.dragElements.NotifyElement;
import com.intel.wearable.tlc.tlc_logic.timeline.dragElements.TimelineBeElement;
import com.intel.wearable.tlc.tlc_logic.timeline.dragElements.TimelineReminderElement;

import java.lang.reflect.Type;

public class DropOnBucketActivity extends MainActivityBase implements FlowListener{

    /**
     * Resolved in onCreate before any error can be logged, because both logError overloads depend
     * on it.
     */
    private ClassFactory classFactory;

    /**
     * Null until the intent extras decode. It stays null on any failure, and onCreate checks it
     * before building the fragments.
     */
    private DragElement dragElement;

    /**
     * Starts false and is also passed as the checkbox fragment's initial state. Only a true value
     * is ever written to preferences.
     */
    private boolean checkboxChecked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the base checks fail, all setup is skipped and classFactory and dragElement stay
        // null.
        if (!runOnCreateChecks()) {
            return;
        }

        final Window window = getWindow();
        // Pins the activity window to the top of the screen.
        window.getAttributes().gravity = Gravity.TOP;
        setContentView(R.layout.activity_drop_on_bucket);

        classFactory = ClassFactory.getInstance();

        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Both extras are required: the JSON body, and the ordinal that picks the concrete
            // class to decode into.
            if (!bundle.containsKey("DRAG_ELEMENT_JSON") ||
                    !bundle.containsKey("DRAG_ELEMENT_TYPE_ORDINAL")) {
                logError("bundle.containsKey(DRAG_ELEMENT_JSON)=" + bundle.containsKey("DRAG_ELEMENT_JSON") +
                    " bundle.containsKey(DRAG_ELEMENT_TYPE_ORDINAL)=" +  bundle.containsKey("DRAG_ELEMENT_TYPE_ORDINAL"));
            }
            else {
                final IJSONUtils jsonUtils = classFactory.resolve(IJSONUtils.class);
                final String elementJ = bundle.getString("DRAG_ELEMENT_JSON");
                // resolveDragType runs inside the try, so an out-of-range ordinal
                // (ArrayIndexOutOfBoundsException) is caught and logged in the same way as a JSON
                // error.
                try {
                    dragElement = (DragElement) jsonUtils.fromJson(elementJ, resolveDragType(bundle.getInt("DRAG_ELEMENT_TYPE_ORDINAL")));
                } catch (Exception e) {
                    // logError calls finish(), which does not return early, so execution still
                    // reaches the null check below.
                    logError( "Error converting json to string", e);
                }
            }
        }
        else {
            logError("bundle = null");
        }

        if (dragElement != null) {
            checkboxChecked = false;
            final TitleFragment titleF = TitleFragment.newInstance(getString(R.string.timeline_drop_to_bucket_title), null, null, TitleFragment.TitleStyle.TITLE, null, null);
            final TitleFragment subtitleF = TitleFragment.newInstance(getString(R.string.timeline_drop_to_bucket_body), null, null, TitleFragment.TitleStyle.SUBTITLE, null, null);
            final CheckboxFragment checkboxFragment = CheckboxFragment.newInstance(checkboxChecked, getString(R.string.timeline_drop_to_bucket_checkbox), null, null, "drop dragged item on bucket checkbox");
            final ButtonsFragment buttonsFragment = ButtonsFragment.newInstance(getString(R.string.timeline_drop_to_bucket_negative), getString(R.string.timeline_drop_to_bucket_positive),
                    "drop dragged item on bucket buttons", ButtonsFragment.ButtonsPosition.FLOW_TOP);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.confirm_notify_fragment_layout, titleF);
            transaction.add(R.id.confirm_notify_fragment_layout, subtitleF);
            // The first separator takes its top margin from a dimension resource; the second
            // passes null for it.
            transaction.add(R.id.confirm_notify_fragment_layout, SeparatorFragment.newInstance(SeparatorFragment.SeparatorStyle.REGULAR, (int) getResources().getDimension(R.dimen.flow_small_list_item_divider_margin_top), null));
            transaction.add(R.id.confirm_notify_fragment_layout, checkboxFragment);
            transaction.add(R.id.confirm_notify_fragment_layout, SeparatorFragment.newInstance(SeparatorFragment.SeparatorStyle.REGULAR, null, null));
            transaction.add(R.id.confirm_notify_fragment_layout, buttonsFragment);
            transaction.commit();
        }
        else {
            logError("mDragElement=null");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        runOnResumeChecks();
    }

    /**
     * Maps a DragElementType ordinal to the concrete element class used for JSON decoding. The
     * ordinal indexes values(), so it must follow that enum's declaration order; for example, the
     * ordinal of DO yields the DoElement type. A type not listed here is logged, the activity
     * finishes, and null is returned.
     */
    private Type resolveDragType(int originalTypeOrdinal){

        Type type = null;

        DragElementType elementType = DragElementType.values()[originalTypeOrdinal];
        switch (elementType){
            case DO:
                // The anonymous TypeToken subclass captures the concrete class as a Type that can
                // be handed to the JSON utility.
                type = new TypeToken<DoElement>(){}.getType();
                break;
            case CALL:
                type = new TypeToken<CallElement>(){}.getType();
                break;
            case NOTIFY:
                type = new TypeToken<NotifyElement>(){}.getType();
                break;
            case BE:
                type = new TypeToken<BeElement>(){}.getType();
                break;
            case TIMELINE_REMINDER:
                type = new TypeToken<TimelineReminderElement>(){}.getType();
                break;
            case TIMELINE_BE:
                type = new TypeToken<TimelineBeElement>(){}.getType();
                break;
            default:
                logError("Unsupported drag type: " + elementType.name());
        }

        return type;
    }

    /**
     * Both overloads log under the same tag and then finish the activity, so every error path ends
     * the screen.
     */
    private void logError(String msg, Exception e) {
        ITSOLogger logger = classFactory.resolve(ITSOLogger.class);
        logger.e("TLC_DropOnBucketActivity", msg, e);
        finish();
    }

    private void logError(String msg) {
        ITSOLogger logger = classFactory.resolve(ITSOLogger.class);
        logger.e("TLC_DropOnBucketActivity", msg);
        finish();
    }

    @Override
    public void onFlowEvent(FlowEventType event, String uid, FlowData flowData) {
        if (flowData instanceof com.intel.wearable.tlc.flows.generalFlows.FlowEvent){
            com.intel.wearable.tlc.flows.generalFlows.FlowEvent internalEvent = (com.intel.wearable.tlc.flows.generalFlows.FlowEvent)flowData;
            if (internalEvent.kind == com.intel.wearable.tlc.flows.generalFlows.FlowEvent.FlowEventKind.START){
                // A START event closes the screen without dropping the element or saving the
                // checkbox state.
                finish();
            }
            else if (internalEvent.kind == com.intel.wearable.tlc.flows.generalFlows.FlowEvent.FlowEventKind.END){
                // The preference is only set to true here. An unchecked box leaves any stored
                // value as it was.
                if (checkboxChecked){
                    final IUserPrefs prefs = classFactory.resolve(IUserPrefs.class);
                    prefs.setBoolean("TlcPrefs.DROP_ON_BUCKET_CHECKBOX_STATE", true);
                }
                DragElementDispatcher dragElementDispatcher = classFactory.resolve(DragElementDispatcher.class);
                // Performs the drop with a fresh DropResult. The buttons are only added when
                // dragElement decoded, so it is set here.
                dragElementDispatcher.dropOnBucket(dragElement, new DropResult());

                finish();
            }
        }
        else if (event.equals(FlowEventType.CheckBoxClicked)){
            // Assumes CheckBoxClicked always carries CheckboxChangedData; any other data would
            // throw ClassCastException.
            CheckboxFragment.CheckboxChangedData checkBoxChangedData = (CheckboxFragment.CheckboxChangedData)flowData;
            checkboxChecked = checkBoxChangedData.checked;
        }
    }
}
