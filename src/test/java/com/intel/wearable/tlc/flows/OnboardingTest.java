/*
 * Starts the program from SplashActivity under Robolectric and follows the intents it starts,
 * building each next activity from the intent the previous one left. Tutorial pages are told apart
 * by the drawable resource of the tutorial image, and permission answers are fed straight to
 * onRequestPermissionsResult, while the grants on the application shadow decide what the screens
 * treat as missing. TUTORIAL_VERSION 9 in TUTORIAL_PREFS sends the splash past the tutorial: the
 * first test checks that ending the tutorial writes it, and the other two store it up front.
 */
package com.intel.wearable.tlc.flows;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.intel.wearable.tlc.R;
import com.intel.wearable.tlc.main.PermissionsSummeryActivity;
import com.intel.wearable.tlc.main.SplashActivity;
import com.intel.wearable.tlc.main.TutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The program's first screens from its start: the tutorial on a first start, the permissions
 * summary while a mandatory permission is missing.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    /**
     * The six permissions the summary checks; the first test reports a result for each of them.
     */
    private static final String[] MANDATORY = {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_CONTACTS, Manifest.permission.GET_ACCOUNTS};

    @Test
    public void aFirstStartWalksTheTutorialForwardAndBackAndEndsAtThePermissions() throws InterruptedException {
        // Threads alive before the test, so awaitTracking joins only the ones the tutorial
        // started.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Intent tutorialIntent = startFromSplash();
        // With no tutorial version stored and nothing granted, the splash goes to the tutorial.
        assertEquals(TutorialActivity.class.getName(), tutorialIntent.getComponent().getClassName());

        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, tutorialIntent).setup().get();
        assertEquals(R.drawable.tutorial_1, shownImage(tutorial));

        // Next asks the page's permissions (calendar); the user denies them and the page moves on.
        tutorial.findViewById(R.id.next_button).performClick();
        // Next requests permissions, beginning with READ_CALENDAR, before moving on.
        assertEquals(Manifest.permission.READ_CALENDAR, shadowOf(tutorial).getLastRequestedPermission().requestedPermissions[0]);
        // -1 is PackageManager.PERMISSION_DENIED; the page moves on even though the permission was
        // denied.
        tutorial.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_CALENDAR}, new int[]{-1});
        assertEquals(R.drawable.tutorial_2, shownImage(tutorial));
        // The previous button shows from the second page on.
        assertEquals(View.VISIBLE, tutorial.findViewById(R.id.prev_button).getVisibility());

        tutorial.findViewById(R.id.prev_button).performClick();
        assertEquals(R.drawable.tutorial_1, shownImage(tutorial));
        // On the first page it is INVISIBLE, not GONE, so it still takes its place in the layout.
        assertEquals(View.INVISIBLE, tutorial.findViewById(R.id.prev_button).getVisibility());

        // Sign up asks all that is missing and ends the tutorial; still denied, it leads to the summary.
        tutorial.findViewById(R.id.sign_up_button).performClick();
        // The results array is all zeros, which reads as PERMISSION_GRANTED, yet nothing is
        // granted on the application shadow, and the summary still follows below.
        tutorial.onRequestPermissionsResult(3, MANDATORY, new int[MANDATORY.length]);
        idle();
        // Ending the tutorial stores version 9, the value that later starts skip the tutorial on.
        assertEquals(9, tutorial.getSharedPreferences("TUTORIAL_PREFS", Context.MODE_PRIVATE).getInt("TUTORIAL_VERSION", -1));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the dialog starts the permissions summary and finishes the tutorial.
        assertEquals(PermissionsSummeryActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tutorial.isFinishing());
        // Joined so the tracking thread ends within this test and does not run on into the next.
        awaitTracking(before);
    }

    @Test
    public void theSummaryAsksWhatIsMissingAndReturnsToTheStartWhenGranted() {
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the splash built next already reads the stored version.
        app.getSharedPreferences("TUTORIAL_PREFS", Context.MODE_PRIVATE).edit().putInt("TUTORIAL_VERSION", 9).commit();
        // Only the two calendar permissions are granted, leaving location, contacts and accounts
        // missing.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);

        Intent summaryIntent = startFromSplash();
        assertEquals(PermissionsSummeryActivity.class.getName(), summaryIntent.getComponent().getClassName());
        PermissionsSummeryActivity summary = Robolectric.buildActivity(PermissionsSummeryActivity.class, summaryIntent).setup().get();
        // Each permission group shows permission_v when granted and permission_x when missing,
        // read back from the drawables' resource ids.
        assertEquals(R.drawable.permission_v, shadowOf(((ImageView) summary.findViewById(R.id.calendar_state)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.permission_x, shadowOf(((ImageView) summary.findViewById(R.id.location_state)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, summary.findViewById(R.id.contacts_explanation).getVisibility());

        summary.findViewById(R.id.settings_button).performClick();
        String[] asked = shadowOf(summary).getLastRequestedPermission().requestedPermissions;
        // Six mandatory permissions minus the two calendar ones granted above leaves four to ask.
        assertEquals(4, asked.length);
        assertEquals(Manifest.permission.READ_CONTACTS, asked[0]);

        // Granted on the application first so the summary's own check sees them; the zero results
        // read as granted as well.
        shadowOf(app).grantPermissions(asked);
        summary.onRequestPermissionsResult(0, asked, new int[asked.length]);
        // With nothing missing, the summary goes back to the splash and finishes.
        assertEquals(SplashActivity.class.getName(), shadowOf(summary).getNextStartedActivity().getComponent().getClassName());
        assertTrue(summary.isFinishing());
    }

    @Test
    public void theTutorialShownAgainAfterItEndedLeadsToTheSummaryWhileAPermissionIsMissing() {
        // The tutorial ended with a permission denied; its screen comes back (e.g. turned) with its intent.
        Application app = RuntimeEnvironment.getApplication();
        // The version is stored as though the tutorial had already ended, with no permission
        // granted.
        app.getSharedPreferences("TUTORIAL_PREFS", Context.MODE_PRIVATE).edit().putInt("TUTORIAL_VERSION", 9).commit();
        // TUTORIAL_ACTIVITY_SOURCE_KEY 2 is the extra this test gives the returning tutorial;
        // building it shows the dialog at once.
        Intent again = new Intent(app, TutorialActivity.class).putExtra("TUTORIAL_ACTIVITY_SOURCE_KEY", 2);
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, again).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming leads to the summary, because permissions are still missing.
        assertEquals(PermissionsSummeryActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens the launcher and gives the screen it goes on to. */
    private static Intent startFromSplash() {
        // The splash finishes right away; the intent it started is the screen it goes on to.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    /** Lets the tutorial's tracking thread (audit and conversion events) end within its test. */
    private static void awaitTracking(Set<Thread> before) throws InterruptedException {
        // Joins each thread that appeared since the snapshot and has a default Thread- name,
        // waiting at most 5 s for each; threads with other names are left running.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                thread.join(5000);
            }
        }
    }

    private static int shownImage(TutorialActivity tutorial) {
        // Reads, from the image's drawable shadow, the resource id it was created from, which
        // identifies the page shown.
        return shadowOf(((ImageView) tutorial.findViewById(R.id.tutorial_image)).getDrawable()).getCreatedFromResId();
    }

    private static void idle() {
        // Runs every task already due on the main looper, such as work the dialog's button posted.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
