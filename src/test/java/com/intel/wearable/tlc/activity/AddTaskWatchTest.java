package com.intel.wearable.tlc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.support.wearable.activity.ConfirmationActivity;
import android.support.wearable.view.WearableListView;
import android.view.View;
import android.widget.EditText;

import com.intel.wearable.tlc.R;
import com.intel.wearable.tlc.common.view.WatchTestPhone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AddTaskWatchTest {

    /** Opens the add screen with the phone answering OK, and chooses the input type (1 speech, 2 keyboard). */
    static TlcAddActivity chosen(int inputType) {
        WatchTestPhone.pair();
        ActivityController<TlcAddActivity> controller = Robolectric.buildActivity(TlcAddActivity.class).create();
        WatchTestPhone.answers("phone_connection_status_data_key", "STATUS_OK");
        TlcAddActivity add = controller.start().resume().visible().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        ShadowActivity screen = shadowOf(add);
        Intent select = screen.getNextStartedActivityForResult().intent;
        assertEquals(TextInputSelectType.class.getName(), select.getComponent().getClassName());
        screen.receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("chosen_input_type", inputType));
        return add;
    }

    /** Opens the add screen with the phone answering OK, and types the text on the keyboard screen. */
    static TlcAddActivity typed(String text) {
        TlcAddActivity add = chosen(2);
        ShadowActivity screen = shadowOf(add);
        Intent keyboardIntent = screen.getNextStartedActivityForResult().intent;
        TextInputKeyboard keyboard = Robolectric.buildActivity(TextInputKeyboard.class, keyboardIntent).setup().get();
        ((EditText) keyboard.findViewById(R.id.input_text)).setText(text);
        keyboard.findViewById(R.id.ok_button).performClick();
        screen.receiveResult(keyboardIntent, shadowOf(keyboard).getResultCode(), shadowOf(keyboard).getResultIntent());
        return add;
    }

    @Test
    public void aTaskTypedOnTheKeyboardWithATriggerReachesThePhone() {
        TlcAddActivity add = typed("Buy milk");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        WearableListView triggers = add.findViewById(R.id.trigger_picker);
        assertEquals(View.VISIBLE, triggers.getVisibility());
        triggers.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY));
        triggers.layout(0, 0, 320, 320);
        triggers.getChildAt(1).performClick();
        WatchTestPhone.idle();

        String sent = WatchTestPhone.last();
        assertTrue(sent, sent.contains("\"messageType\":\"ADD\"") && sent.contains("Buy milk") && sent.contains("FROM_CAR"));
        assertEquals(ConfirmationActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
        assertTrue(add.isFinishing());
    }

    @Test
    public void aTapWithinThreeSecondsCancelsAndNothingIsAdded() {
        TlcAddActivity add = typed("Buy milk");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        add.findViewById(R.id.delayed_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertFalse(WatchTestPhone.received("\"messageType\":\"ADD\""));
        assertEquals(View.GONE, add.findViewById(R.id.trigger_picker).getVisibility());
    }

    @Test
    public void aSpokenTaskShowsItsCountdownToCancel() {
        TlcAddActivity add = chosen(1);
        ShadowActivity screen = shadowOf(add);
        Intent speech = screen.getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        screen.receiveResult(speech, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("Buy milk"))));
        assertEquals(View.VISIBLE, add.findViewById(R.id.delayed_confirm).getVisibility());
    }

    @Test
    public void leavingWithinTheLoadingDelayOpensNoInputScreen() {
        WatchTestPhone.pair();
        ActivityController<TlcAddActivity> controller = Robolectric.buildActivity(TlcAddActivity.class).create();
        WatchTestPhone.answers("phone_connection_status_data_key", "STATUS_OK");
        TlcAddActivity add = controller.start().resume().get();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        for (ShadowActivity.IntentForResult started; (started = shadowOf(add).getNextStartedActivityForResult()) != null; ) {
            assertNotEquals(TextInputSelectType.class.getName(), started.intent.getComponent().getClassName());
        }
    }
}
