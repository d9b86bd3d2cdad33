/*
 * Handles taps on the complication inside a worker thread, one intent at a time. For the open
 * action it asks the system to refresh every active complication of ComplicationDataProvider. It
 * then opens the agenda tabs activity with an extra that selects the FRAGMENT_MIDU_BUCKET
 * fragment.
 */
package com.intel.wearable.tlc.complicationprovider;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.support.wearable.complications.ProviderUpdateRequester;
import android.util.Log;

import com.intel.wearable.tlc.activity.TlcAgendaTabsActivity;

public class UpdateComplicationDataService extends IntentService {

    /**
     * Must match the action that ComplicationDataProvider sets on its tap PendingIntent, or
     * onHandleIntent ignores the intent.
     */
    static final String ACTION_COMPLICATION_OPEN_MIDU_BUCKET =
            "com.intel.wearable.tlc.complicationprovider.action.COMPLICATION_OPEN_MIDU_BUCKET";
    static final String ACTION_COMPLICATION_EXTRA_ID =
            "com.intel.wearable.tlc.complicationprovider.action.COMPLICATION_EXTRA_ID";

    private static final String EXTRA_FLAG_OPEN_FRAGMENT = "flag_open_fragment";
    private static final int FRAGMENT_MIDU_BUCKET = 1;

    public UpdateComplicationDataService() {
        super(UpdateComplicationDataService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(UpdateComplicationDataService.class.getSimpleName(), "onHandleIntent: ");
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_COMPLICATION_OPEN_MIDU_BUCKET.equals(action)) {
                // Falls back to -1 when the extra is missing. The id is only logged, because the
                // refresh covers all complications.
                int complicationId = intent.getIntExtra(ACTION_COMPLICATION_EXTRA_ID, -1);

                requestComplicationUpdate(complicationId);
                openAgendaActivity();
            }
        }
    }

    private void openAgendaActivity() {
        Intent newTab = new Intent(UpdateComplicationDataService.this, TlcAgendaTabsActivity.class);
        // A service has no activity task of its own, so it needs NEW_TASK to start an activity.
        newTab.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        newTab.putExtra(EXTRA_FLAG_OPEN_FRAGMENT, FRAGMENT_MIDU_BUCKET);
        startActivity(newTab);
    }

    private void requestComplicationUpdate(int complicationId) {
        Log.d(this.getClass().getSimpleName(),
                "Complication id to update via service: " + complicationId);

        // Request an update for active complications.
        ComponentName provider = new ComponentName(getApplicationContext(),
                ComplicationDataProvider.class);

        ProviderUpdateRequester requester =
                new ProviderUpdateRequester(getApplicationContext(), provider);
        // Refreshes every active complication of this provider, not only the tapped one, so
        // onComplicationUpdate runs again and reads the current cached value.
        requester.requestUpdateAll();
    }
}
