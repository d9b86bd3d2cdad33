/*
 * Exercises the watch's settings and setup screens under Robolectric with a simulated phone. The
 * colour, style and complication pickers save preferences, tell the face by broadcast and tell the
 * phone by message. The connection helper and the tutorial react to whether a phone with the
 * program is paired. Pickers are laid out at 320×320 before clicking, so their rows exist.
 */
package com.intel.wearable.tlc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.wearable.complications.ComplicationHelperActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.android.gms.wearable.WearableHost;

import com.intel.wearable.tlc.R;
import com.intel.wearable.tlc.common.PreferenceUtils;
import com.intel.wearable.tlc.common.view.WatchTestPhone;
import com.intel.wearable.tlc.utils.WearConnectionUtils;
import com.intel.wearable.tlc.weardata.WearConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ScreensWatchTest {

    /**
     * Exact 320×320 measuring and layout makes a RecyclerView or list bind its row views; without
     * it getChildAt returns null.
     */
    static void layOut(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 320, 320);
    }

    @Test
    public void choosingAColourOrAStyleSavesItForTheFaceAndTellsIt() {
        WatchTestPhone.pair();
        // A one-element array lets the anonymous receiver change a count that the test reads
        // later.
        final int[] updates = {0};
        // The receiver counts CONFIG_UPDATE broadcasts. The two picker screens should send one
        // each, giving the 2 checked below.
        RuntimeEnvironment.getApplication().registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context c, Intent i) {
                updates[0]++;
            }
        }, new android.content.IntentFilter("com.intel.wearable.tlc.CONFIG_UPDATE"));

        TlcConfigActivity colours = Robolectric.buildActivity(TlcConfigActivity.class).setup().get();
        RecyclerView list = colours.findViewById(R.id.color_picker);
        layOut(list);
        list.getChildAt(6).performClick(); // Red
        WatchTestPhone.idle();
        // The colour preference holds the resolved colour int, not the row index, whereas the
        // style preference below holds the index 3.
        assertEquals(colours.getColor(R.color.color_red), PreferenceUtils.getIntPref(colours, "WEAR_CONFIG_COLOR", 0));
        // Picking a colour also closes the screen.
        assertTrue(colours.isFinishing());

        TlcElegantConfigActivity styles = Robolectric.buildActivity(TlcElegantConfigActivity.class).setup().get();
        list = styles.findViewById(R.id.style_picker);
        layOut(list);
        list.getChildAt(3).performClick(); // Blue
        WatchTestPhone.idle();
        assertEquals(3, PreferenceUtils.getIntPref(styles, "WEAR_CONFIG_STYLE", 0));
        assertEquals(2, updates[0]);
        assertTrue(WatchTestPhone.received("CONFIG_CHANGED"));
    }

    @Test
    public void aComplicationSlotGetsTheProviderChosenForIt() {
        WatchTestPhone.pair();
        ComplicationConfigActivity config = Robolectric.buildActivity(ComplicationConfigActivity.class).setup().get();
        ImageButton left = config.findViewById(R.id.left_complication);
        left.performClick();
        ShadowActivity screen = shadowOf(config);
        // Clicking the left slot starts the provider chooser for a result, and that request is
        // forwarded below.
        Intent choose = screen.getNextStartedActivityForResult().intent;

        ComplicationHelperActivity chooser = Robolectric.buildActivity(ComplicationHelperActivity.class, choose).setup().get();
        // The chooser's list is the first child of its content view; clicking position 1 picks the
        // provider whose name, "TLC tasks", should reach the phone.
        ListView providers = (ListView) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
        providers.performItemClick(null, 1, 1);
        // The chooser's result goes back to the config screen by hand, since Robolectric does not
        // deliver it.
        screen.receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        WatchTestPhone.idle();

        // A set drawable shows that the slot now shows the chosen provider.
        assertNotNull(left.getDrawable());
        assertTrue(WatchTestPhone.received("LEFT"));
        assertTrue(WatchTestPhone.received("TLC tasks"));

        RecyclerView colours = config.findViewById(R.id.complication_color_picker);
        layOut(colours);
        // Row 5 is orange; the complication colour has its own preference key, apart from the
        // face's colour.
        colours.getChildAt(5).performClick(); // Orange
        assertEquals(config.getColor(R.color.color_orange),
                PreferenceUtils.getIntPref(config, "WEAR_CONFIG_COLOR_COMPLICATION_WF", 0));
        assertTrue(config.isFinishing());
    }

    @Test
    public void aWatchWithoutThePhoneOffersTheInstallAndFindsThePhoneOncePaired() {
        // After the reset, only the watch is paired, so attach finds no phone with the program. It
        // then opens the tutorial with the install option and stays unconnected.
        WearableHost.reset();
        WearableHost.pair(RuntimeEnvironment.getApplication(), "watch", "Watch", null);
        WearConnectionUtils link = com.intel.wearable.tlc.TLCWearApplication.getConnectionUtils();
        link.attach(RuntimeEnvironment.getApplication(), null);
        WatchTestPhone.idle();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getBooleanExtra("wear_tutorial_show_install_option", false));
        assertFalse(link.isConnected());

        // Pairing the phone and attaching again turns the same helper connected, so attach can be
        // repeated.
        WatchTestPhone.pair();
        link.attach(RuntimeEnvironment.getApplication(), null);
        WatchTestPhone.idle();
        assertTrue(link.isConnected());
    }

    @Test
    public void theTutorialOpensOnFindingThePhoneAndEndsOnItsLastPage() {
        WatchTestPhone.pair();
        com.intel.wearable.tlc.TLCWearApplication.getConnectionUtils().attach(RuntimeEnvironment.getApplication(), null);
        WatchTestPhone.idle();
        // With the phone paired, attach opens the tutorial.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), opened.getComponent().getClassName());

        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, opened).setup().get();
        ViewPager pager = tutorial.findViewById(R.id.vpPager);
        // Of the four pages, only reaching the last one (index 3) sets the first-run flag to 1 and
        // closes the tutorial; page 2 leaves it at 0.
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        assertEquals(0, PreferenceUtils.getIntPref(tutorial, "wear_tutorial_first_execution", 0));
        pager.setCurrentItem(3);
        assertEquals(1, PreferenceUtils.getIntPref(tutorial, "wear_tutorial_first_execution", 0));
        assertTrue(tutorial.isFinishing());

        // opened where the phone lacks the program, the install page opens its store page there
        pager = Robolectric.buildActivity(TutorialActivity.class).setup().get().findViewById(R.id.vpPager);
        pager.setCurrentItem(3);
        ((Fragment) pager.getAdapter().instantiateItem(pager, 3)).getView().performClick();
        Intent store;
        // Earlier started activities are skipped until the first VIEW intent, which is the store
        // page.
        do {
            store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!Intent.ACTION_VIEW.equals(store.getAction()));
        // Either store URI is accepted.
        assertTrue(store.getDataString().equals(WearConstants.PLAY_STORE_APP_URI) || store.getDataString().equals(WearConstants.APP_STORE_APP_URI));
    }
}
