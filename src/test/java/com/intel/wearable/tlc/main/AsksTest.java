/*
 * Runs one end-to-end ask against a CloudServer started once for the class, with the program
 * signed in and all permissions granted by startSignedIn. The test plays both sides: it registers
 * a second device with the cloud over plain HTTP and seeds a contact through a fake contacts
 * provider. It then drives the share screen, main screen, flow, ask tutorial and ask registration
 * through the intents each leaves behind. The registration code is read from the SMS the server
 * records, and await polls the main looper with a deadline because registration and sending finish
 * off the main thread.
 */
package com.intel.wearable.tlc.main;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.intel.wearable.platform.timeiq.api.ask.AskState;
import com.intel.wearable.platform.timeiq.api.ask.AskType;
import com.intel.wearable.platform.timeiq.api.ask.IAskManager;
import com.intel.wearable.platform.timeiq.api.ask.IAskReminder;
import com.intel.wearable.platform.timeiq.api.reminders.doReminder.DoReminder;
import com.intel.wearable.platform.timeiq.platform.android.FakeDeviceProvider;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.network.push.IPushEnginePrefManager;
import com.intel.wearable.tlc.R;
import com.intel.wearable.tlc.TLCApplication;
import com.intel.wearable.tlc.TLCController;
import com.intel.wearable.tlc.main.askRegistration.AskRegistrationActivity;
import com.intel.wearable.tlc.main.askRegistration.AskTutorialActivity;
import com.intel.wearable.tlc.flows.FlowActivity;
import com.intel.wearable.tlc.main.mainActivity.MainActivity;
import com.intel.wearable.tlc.main.sharedToMidu.ShareToMiduActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.Callable;

import cloudserver.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Asks from a signed-in start with the SDK up: a text shared from another app, asked of a contact,
 * once the phone is registered for asks with the code the cloud sent by SMS (a wrong code refused).
 */
@RunWith(RobolectricTestRunner.class)
public class AsksTest {

    /**
     * Static because it is started once for the whole class and stopped after the last test.
     */
    private static CloudServer server;
    private TLCApplication app;

    @BeforeClass
    public static void startServer() throws Exception {
        // PhoneStartTest builds the cloud server together with the key store it needs.
        server = PhoneStartTest.cloudAndKeyStore();
    }

    @AfterClass
    public static void stopServer() {
        PhoneStartTest.stop(server);
    }

    @Before
    public void startSignedIn() {
        app = (TLCApplication) RuntimeEnvironment.getApplication();
        // Points the program at the local server's host before anything starts.
        app.getSharedPreferences(TLCController.SERVER_PREFS, Context.MODE_PRIVATE).edit()
                .putString(TLCController.SERVER_URL_KEY, server.getHost()).commit();
        // The stored tutorial version makes the start skip the tutorial.
        app.getSharedPreferences("TUTORIAL_PREFS", Context.MODE_PRIVATE).edit().putInt("TUTORIAL_VERSION", 9).commit();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_CONTACTS, Manifest.permission.GET_ACCOUNTS);
        // A stored login identity makes the start take the signed-in path.
        app.getSharedPreferences(TLCController.LOGIN_PREFS, Context.MODE_PRIVATE).edit()
                .putString(TLCController.LOGIN_IDENTITY_KEY, "erin@example.com").commit();
        // Only created, not set up: enough to begin the start without running the splash's later
        // lifecycle.
        Robolectric.buildActivity(SplashActivity.class).create();
        // Starts the background service with flags 0 and start id 1, then idles so its main-thread
        // work completes.
        Robolectric.buildService(TlcBgService.class).create().startCommand(0, 1);
        idle();
        // Everything below relies on the controller having finished initializing during the start.
        assertTrue(app.getTlcController().isInitialized());
        // Each call removes one recorded intent; draining them here leaves only intents started by
        // the test for later getNextStartedActivity calls.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the start's own screens
        }
    }

    /**
     * One process, one start (the SDK's statics outlive a test): the share leads to the ask
     * registration, which leads back to the flow and the ask.
     */
    @Test
    public void aSharedTextIsAskedOfAContactOnceThePhoneIsRegisteredWithTheCodeTheCloudSent() throws Exception {
        // The fake provider takes the contacts authority, so the inserts below land somewhere the
        // program can query.
        Robolectric.setupContentProvider(FakeDeviceProvider.class, ContactsContract.AUTHORITY);
        ContentValues dana = new ContentValues();
        dana.put(ContactsContract.Contacts._ID, 4);
        dana.put(ContactsContract.Contacts.DISPLAY_NAME, "Dana");
        dana.put(ContactsContract.Contacts.HAS_PHONE_NUMBER, "1");
        // Contact row with id 4, its display name and a flag saying it has a phone number.
        app.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, dana);
        ContentValues phone = new ContentValues();
        phone.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, 4);
        phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "+15550004");
        // The phone row is tied to the contact through CONTACT_ID 4.
        app.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phone);
        // Dana's phone has the program and is registered for asks
        HttpURLConnection danaDevice = (HttpURLConnection) new URL(server.getHost() + "/CloudCoreSDK/service/runtime/registerDeviceToken").openConnection();
        danaDevice.setDoOutput(true);
        danaDevice.setRequestProperty("x-user-id", "dana@example.com");
        // The SHA-1 of the contact's phone number as 40 hex digits: BigInteger with sign 1 keeps
        // it positive, and %040x puts back any leading zeros toString would drop.
        String danaId = String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest("+15550004".getBytes(StandardCharsets.UTF_8))));
        // Sent as the device's secondaryId along with a registration id for the device.
        danaDevice.getOutputStream().write(("{\"secondaryId\":\"" + danaId + "\",\"registrationId\":\"dana-device\"}").getBytes(StandardCharsets.UTF_8));
        // The cloud must accept the second device before the ask can reach it.
        assertEquals(200, danaDevice.getResponseCode());

        // another app shares a text: "reminder options" opens the do flow on it
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "pick up the cake");
        // The share intent resolves first to ShareToMiduActivity.
        assertEquals(ShareToMiduActivity.class.getName(), app.getPackageManager().queryIntentActivities(share, 0).get(0).activityInfo.name);
        Robolectric.buildActivity(ShareToMiduActivity.class, share).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling lets the dialog's choice start the main screen, which flowFrom picks up.
        idle();
        FlowActivity flow = flowFrom(shadowOf(app).getNextStartedActivity());
        // The shared text arrives as the flow's first-screen text.
        assertEquals("pick up the cake", ((EditText) flow.findViewById(R.id.flow_text_input)).getText().toString());
        click(flow, flow.getString(R.string.flow_next));
        click(flow, flow.getString(R.string.flow_trigger_ask));

        // not registered for asks yet: the registration, by the code the cloud sent (a wrong one refused)
        AskTutorialActivity tutorial = Robolectric.buildActivity(AskTutorialActivity.class, shadowOf(flow).getNextStartedActivity()).setup().get();
        // Sign up on the ask tutorial leads to the registration screen.
        tutorial.findViewById(R.id.sign_up_button).performClick();
        Intent next = shadowOf(tutorial).getNextStartedActivity();
        assertEquals(AskRegistrationActivity.class.getName(), next.getComponent().getClassName());
        final AskRegistrationActivity registration = Robolectric.buildActivity(AskRegistrationActivity.class, next).setup().get();
        ((Spinner) registration.findViewById(R.id.ask_registration_country_code_spinner)).setSelection(3);
        ((EditText) registration.findViewById(R.id.ask_registration_phone_number)).setText("0501234567");
        // Sends the number; the server records an SMS for the full international number looked up
        // below.
        registration.findViewById(R.id.ask_registration_next).performClick();
        final TextView title = registration.findViewById(R.id.ask_register_title);
        // Waits for the continue title, which appears once the number step finished in the
        // background.
        await(() -> registration.getString(R.string.ask_wizard_title_continue).contentEquals(title.getText()));
        // Exactly one SMS must have been sent, and its whole body is the code.
        List<String> sms = server.smsSentTo("+972501234567");
        assertEquals(1, sms.size());
        String code = sms.get(0);

        EditText codeEdit = registration.findViewById(R.id.ask_registration_edit_code);
        // Keeps the first five characters and replaces the sixth digit d with (d+1) mod 10, so
        // 123459 becomes 123450; it expects the code to have a digit at index 5.
        codeEdit.setText(code.substring(0, 5) + (char) ('0' + (code.charAt(5) - '0' + 1) % 10));
        registration.findViewById(R.id.ask_registration_next_with_code).performClick();
        // A wrong code shows the error title and leaves the phone unregistered.
        await(() -> registration.getString(R.string.ask_wizard_title_error_code).contentEquals(title.getText()));
        IPushEnginePrefManager prefs = ClassFactory.getInstance().resolve(IPushEnginePrefManager.class);
        assertFalse(prefs.isRegistered());
        // The correct code is entered into the same field and sent again.
        codeEdit.setText(code);
        registration.findViewById(R.id.ask_registration_next_with_code).performClick();
        await(() -> registration.getString(R.string.ask_wizard_nick_name_title)
                .contentEquals(((TextView) registration.findViewById(R.id.ask_register_sub_title_text)).getText()));
        // Registration is recorded once the nickname step shows.
        assertTrue(prefs.isRegistered());
        ((EditText) registration.findViewById(R.id.ask_register_nick_name)).setText("Erin");
        registration.findViewById(R.id.ask_registration_finish_with_nick_name).performClick();
        // The nickname is stored as soon as finish is clicked, with no wait.
        assertEquals("Erin", prefs.getAskNickname());
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.sms_register_done_continue).performClick();
        // Closing the done dialog finishes the registration, which then starts the main screen.
        assertTrue(registration.isFinishing());

        // back in the flow with the text: Dana is asked to do it
        flow = flowFrom(shadowOf(registration).getNextStartedActivity());
        // Back in the flow, the shared text is still there, so Next and ask need no typing.
        click(flow, flow.getString(R.string.flow_next));
        click(flow, flow.getString(R.string.flow_trigger_ask));
        // Picking the contact sends the ask and finishes the flow.
        click(flow, "Dana");
        assertTrue(flow.isFinishing());
        IAskManager asks = ClassFactory.getInstance().resolve(IAskManager.class);
        // Sending happens in the background; this waits until an outbound ask reaches SENT.
        await(() -> !asks.getAsks(AskType.OUTBOUND, EnumSet.of(AskState.SENT)).getData().isEmpty());
        // Reads across all states so the ask is found whatever state it has moved on to.
        IAskReminder ask = (IAskReminder) asks.getAsks(AskType.OUTBOUND, EnumSet.allOf(AskState.class)).getData().iterator().next();
        assertEquals("Dana", ask.getContact().getName());
        assertEquals("pick up the cake", ((DoReminder) ask.getReminder()).getDoAction());
    }

    /** The main screen, opened with the intent, and the flow it opens. */
    private static FlowActivity flowFrom(Intent main) {
        // Each way into the flow passes through the main screen first.
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The main screen starts the flow as soon as it is set up; that intent builds the flow.
        Intent flow = shadowOf(Robolectric.buildActivity(MainActivity.class, main).setup().get()).getNextStartedActivity();
        // Idling lets the flow's first screen finish its posted work before the caller clicks.
        FlowActivity activity = Robolectric.buildActivity(FlowActivity.class, flow).setup().get();
        idle();
        return activity;
    }

    /** Clicks the row of the flow's screen that shows the text. */
    private static void click(FlowActivity flow, String text) {
        // Only the fragment container is searched, as in FlowActivityTest's helper.
        View view = find(flow.findViewById(R.id.flow_fragment_container), text);
        assertTrue("no view shows " + text, view != null);
        (view.isClickable() ? view : (View) view.getParent()).performClick();
        idle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && !(view instanceof EditText) && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // The instanceof check in the loop condition ends the loop at once for views that are not
        // groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs the main looper until the background work gives what is awaited (a screen, the watch's answer). */
    public static void await(Callable<Boolean> shown) throws Exception {
        // Deadline of 10 seconds; between checks it sleeps 20 ms and idles the main looper so
        // results posted from background threads get applied.
        for (long end = System.currentTimeMillis() + 10000; !shown.call(); Thread.sleep(20)) {
            // Fails with a timeout message instead of looping forever when the awaited state never
            // comes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
        }
    }

    private static void idle() {
        // Runs every task already due on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
