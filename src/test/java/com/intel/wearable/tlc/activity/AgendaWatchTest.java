/*
 * Checks the watch's agenda tabs against a simulated phone. Opening the screen, or turning to its
 * bucket page, sends the phone a data request. The phone's JSON answer is then rendered, and the
 * static helpers walk the window's view tree to find texts and the action row to click.
 */
package com.intel.wearable.tlc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.intel.wearable.tlc.R;
import com.intel.wearable.tlc.common.view.WatchTestPhone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AgendaWatchTest {

    /**
     * True when at least one text view in the tree shows exactly the given text.
     */
    static boolean shows(View v, String text) {
        return count(v, text) > 0;
    }

    /** How many text views show the text. */
    static int count(View v, String text) {
        // A node counts 1 only if it is a TextView whose text equals the given text exactly;
        // String.valueOf turns a null text into "null". Children are then added up recursively, so
        // a group holding two "Call Dana" views gives 2.
        int n = v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText())) ? 1 : 0;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            n += count(((ViewGroup) v).getChildAt(i), text);
        }
        return n;
    }

    @Test
    public void theAgendaShowsThePhonesDayAndAnItemsActionReachesThePhone() {
        WatchTestPhone.pair();
        TlcAgendaTabsActivity agenda = Robolectric.buildActivity(TlcAgendaTabsActivity.class).setup().get();
        WatchTestPhone.idle();
        assertTrue(WatchTestPhone.received("\"messageType\":\"AGENDA_DATA\""));

        // Task times are built from the current clock, so the call task falls one hour ahead,
        // inside today's shown day.
        long now = System.currentTimeMillis();
        WatchTestPhone.answers("WEAR_AGENDA_DATA_KEY", "{\"connectionStatus\":\"CONNECTED\",\"wearTasks\":[{\"id\":\"c1\",\"type\":\"CALL_TASK\","
                + "\"startTime\":" + (now + 3600_000L) + ",\"endTime\":" + (now + 3700_000L) + ",\"title\":\"Call Dana\"}]}");
        // The search starts at the decor view, so it covers every view in the window, including
        // pager pages.
        View root = agenda.getWindow().getDecorView();
        assertTrue(shows(root, "Call Dana"));
        // each day's header stands over its tasks; the day without tasks says so
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) root.findViewById(R.id.day).getParent()).getOrientation());
        // Exactly one empty-day label is expected: the JSON gives tasks for one day only.
        assertEquals(1, count(root, agenda.getString(R.string.mainscreen_timeline_empty)));

        LinearLayout actions = findActions(root);
        // The first child of the action row is the call action, and the ACTION message names it by
        // the task's JSON id, c1.
        actions.getChildAt(0).performClick();
        WatchTestPhone.idle();
        String sent = WatchTestPhone.last();
        assertTrue(sent, sent.contains("\"messageType\":\"ACTION\"") && sent.contains("\"action\":\"CALL\"") && sent.contains("\"actionId\":\"c1\""));
    }

    @Test
    public void theBucketPageShowsThePhonesBuckets() {
        WatchTestPhone.pair();
        TlcAgendaTabsActivity agenda = Robolectric.buildActivity(TlcAgendaTabsActivity.class).setup().get();
        ((android.support.v4.view.ViewPager) agenda.findViewById(R.id.vpPager)).setCurrentItem(1);
        WatchTestPhone.idle();
        assertTrue(WatchTestPhone.received("\"messageType\":\"REQUEST_BUCKET_DATA\""));
        long now = System.currentTimeMillis();
        // The overdue task ran from two hours ago to one hour ago, so it belongs in the overdue
        // bucket, and the overdue counter is 1.
        WatchTestPhone.answers("WEAR_BUCKET_DATA_KEY", "{\"connectionStatus\":\"CONNECTED\",\"wearBucketOverdueCounter\":1,"
                + "\"wearBucketOverdueTasks\":[{\"id\":\"d1\",\"type\":\"DO_TASK\",\"startTime\":" + (now - 7200_000L)
                + ",\"endTime\":" + (now - 3600_000L) + ",\"title\":\"Buy milk\"}],\"wearBucketScheduledTasks\":[],"
                + "\"wearBucketSometimesTasks\":[],\"wearBucketPlacesTasks\":[]}");
        View root = agenda.getWindow().getDecorView();
        assertTrue(shows(root, "Buy milk"));
    }

    /**
     * Searches depth-first and returns the first action container that has at least one child, so
     * empty containers in rows without actions are skipped; it returns null when none is found.
     * The cast assumes that id is only on view groups.
     */
    static LinearLayout findActions(View v) {
        if (v.getId() == R.id.action_items_container && ((ViewGroup) v).getChildCount() > 0) {
            return (LinearLayout) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                LinearLayout found = findActions(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
