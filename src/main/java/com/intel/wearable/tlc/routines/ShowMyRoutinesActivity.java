/*
 * Lists every routine under a header for the weekday of its arrival time. An AsyncTask fetches all
 * routines from the routines manager off the UI thread and posts the result back. On the UI
 * thread, groupRoutinesByWeekday rebuilds the shared items list that the adapter was built on,
 * then the adapter is notified and the progress bar is hidden. The items list mixes String headers
 * with IRoutineObject entries, so the adapter has to tell them apart by type. The options menu can
 * restore blocked routines and reload the list the same way.
 */
package com.intel.wearable.tlc.routines;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.routines.IRoutineObject;
import com.intel.wearable.platform.timeiq.api.routines.IRoutinesManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;
import com.intel.wearable.tlc.MainActivityBase;
import com.intel.wearable.tlc.R;
import com.intel.wearable.tlc.tlc_logic.data.routines.calendar.WeekDay;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ShowMyRoutinesActivity extends MainActivityBase {

    private IRoutinesManager routinesManager;
    private IPlatformServices platformServices;
    private ITSOLogger logger;
    /**
     * Filled during grouping with the place of each routine that gets listed.
     */
    private Set<TSOPlace> places = new HashSet<>();
    /**
     * Flat list in display order: a weekday name, then the routines for that day, then the next
     * weekday name, and so on.
     */
    private ArrayList<Object> items = new ArrayList<>();
    private RoutinesAdapter routinesAdapter;
    private ProgressBar progressBar;

    private void loadRoutines() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // The SDK is asked here, off the UI thread; the grouping and the list refresh run on the UI thread
                final ResultData<List<IRoutineObject>> allRoutinesResponse = routinesManager.getAllRoutines();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        groupRoutinesByWeekday(allRoutinesResponse);
                        routinesAdapter.notifyDataSetChanged();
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
        if (runOnCreateChecks() == false) return;

        setContentView(R.layout.activity_show_my_routines);

        progressBar = (ProgressBar) findViewById(R.id.show_my_routines_progress_bar);

        routinesManager = ClassFactory.getInstance().resolve(IRoutinesManager.class);
        platformServices = ClassFactory.getInstance().resolve(IPlatformServices.class);
        logger = ClassFactory.getInstance().resolve(ITSOLogger.class);
        // Loading starts before routinesAdapter is assigned. The posted UI-thread work runs only
        // after onCreate returns, so the adapter exists by then.
        loadRoutines();
        routinesAdapter = new RoutinesAdapter(this, R.layout.show_my_routines_item,
                items, platformServices, logger);
        ListView rv = (ListView) findViewById(R.id.list_my_routines);
        rv.setAdapter(routinesAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        runOnResumeChecks();
    }

    private void groupRoutinesByWeekday(ResultData<List<IRoutineObject>> allRoutinesResponse) {
        logger.d("TLC_ShowMyRoutinesActivity", "initRoutines start");
        // The list is rebuilt from scratch on each call, and it stays empty when the response
        // failed.
        items.clear();
        Calendar c = Calendar.getInstance();
        if (allRoutinesResponse.isSuccess()) {
            List<IRoutineObject> all = allRoutinesResponse.getData();
            // d walks the Calendar.DAY_OF_WEEK values 1 to 7, and setting c to d makes
            // c.get(DAY_OF_WEEK) return d. For example, a routine arriving on a Tuesday
            // (DAY_OF_WEEK 3) is picked when d is 3 and is listed under WeekDay.values()[2].
            for (int d = 1; d <= 7; d++) {
                List<IRoutineObject> routinesByDay = new ArrayList<>();
                c.set(Calendar.DAY_OF_WEEK, d);
                for (IRoutineObject r : all) {
                    // The arrival millis are read in the default time zone, so the weekday follows
                    // the device's zone.
                    Calendar arrivalTime = Calendar.getInstance();
                    // Routines with no arrival time are left out of every day.
                    if (r.getArriveTime() != null) {
                        arrivalTime.setTimeInMillis(r.getArriveTime());
                        if (arrivalTime.get(Calendar.DAY_OF_WEEK) == c.get(Calendar.DAY_OF_WEEK)) {
                            routinesByDay.add(r);
                        }
                    }
                }
                // A day with no routines gets no header.
                if (!routinesByDay.isEmpty()) {
                    // The header text relies on WeekDay's declaration order lining up with d minus
                    // one.
                    items.add(WeekDay.values()[d - 1].name());
                    for (IRoutineObject r : routinesByDay) {
                        items.add(r);
                        places.add(r.getPlace());
                    }
                }
            }
            logger.d("TLC_ShowMyRoutinesActivity", "initRoutines end");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.show_my_routines_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.restore_routines:
                // Routines are unblocked first; then the progress bar is shown again and the list
                // reloads so the restored routines appear.
                routinesManager.unblockRoutines();
                progressBar.setVisibility(View.VISIBLE);
                loadRoutines();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
