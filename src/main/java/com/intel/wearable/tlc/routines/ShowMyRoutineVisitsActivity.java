/*
 * Shows the recorded visits to one place, optionally for one day. onCreate reads the place name,
 * place ID and day from the launching intent, and an AsyncTask queries the routines visit module
 * off the UI thread. The result is posted back to the UI thread, where showVisits refills the
 * shared visits list, the adapter is notified and the progress bar is hidden. The adapter is built
 * around that same list object, so the list has to be changed in place rather than replaced.
 */
package com.intel.wearable.tlc.routines;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.routines.IRoutinesInputVisitModule;
import com.intel.wearable.platform.timeiq.routines.protocol.RoutinesInputVisit;
import com.intel.wearable.platform.timeiq.routines.protocol.RoutinesInputVisitsResponse;
import com.intel.wearable.tlc.MainActivityBase;
import com.intel.wearable.tlc.R;

import java.util.ArrayList;
import java.util.Arrays;

public class ShowMyRoutineVisitsActivity extends MainActivityBase {

    private ArrayList<Object> visits = new ArrayList<>();
    private ITSOLogger logger;
    private IAuthorizationManager authManager = null;
    private IRoutinesInputVisitModule visitModule;
    private RoutineVisitsAdapter visitsAdapter;
    private ProgressBar progressBar;

    /**
     * Each call runs one query, and the list is rebuilt from scratch when the result arrives.
     */
    private void loadVisits(Intent intent) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // The SDK is asked here, off the UI thread; the list and its refresh change on the UI thread
                final ResultData<RoutinesInputVisitsResponse> visitsResultData = queryVisits(intent);
                // The posted runnable runs on the main thread only after onCreate has returned, so
                // visitsAdapter, which is assigned later in onCreate, is set by then.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showVisits(visitsResultData);
                        visitsAdapter.notifyDataSetChanged();
                        progressBar.setVisibility(View.GONE);
                    }
                });

                return null;
            }
        }.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the base-class checks fail, setup stops here and the fields below stay null.
        if (runOnCreateChecks() == false) return;
        authManager = ClassFactory.getInstance().resolve(IAuthorizationManager.class);
        visitModule = ClassFactory.getInstance().resolve(IRoutinesInputVisitModule.class);

        setContentView(R.layout.activity_show_my_routine_visits);

        progressBar = (ProgressBar) findViewById(R.id.show_my_routine_visits_progress_bar);

        logger = ClassFactory.getInstance().resolve(ITSOLogger.class);
        Intent intent = this.getIntent();
        if (intent != null) {
            setTitle(intent.getStringExtra("INTENT_EXTRA_KEY_PLACE_NAME"));

            // Loading starts only when an intent is present; without one the list stays empty.
            loadVisits(intent);
        }

        visitsAdapter = new RoutineVisitsAdapter(this, android.R.layout.simple_list_item_1, visits, logger);

        ListView rv = (ListView) findViewById(R.id.list_my_routine_visits);
        rv.setAdapter(visitsAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        runOnResumeChecks();
    }

    private ResultData<RoutinesInputVisitsResponse> queryVisits(Intent intent) {

        PlaceID placeID = (PlaceID) intent.getSerializableExtra("INTENT_EXTRA_KEY_PLACE_ID");

        // If the day extra is missing, -1 is used and passed on to the module unchanged.
        int day = intent.getIntExtra("INTENT_EXTRA_KEY_DAY",-1);
        String userId = authManager.getUserInfo().getIdentifier();
        // The two nulls fill the query's middle parameters, and the visits are asked for on behalf
        // of the signed-in user.
        return visitModule.getRoutinesInputVisits(userId,placeID,null,null,day);
    }

    private void showVisits(ResultData<RoutinesInputVisitsResponse> visitsResultData) {
        // The list is cleared first so that a failed result or a null visits array shows an empty
        // list rather than stale entries.
        visits.clear();
        if (visitsResultData.isSuccess())
        {
            RoutinesInputVisit[] resVisits = visitsResultData.getData().getRivs();
            if (resVisits != null) visits.addAll(Arrays.asList(resVisits));
        }

    }
}
