/*
 * Hosts the agenda pages in a swipeable pager with a dot indicator and an add button, and passes
 * user actions and audit data to the shared WearConnectionUtils. onCreate gets the connection
 * helper and attaches this activity to it, so the activity receives connection, view-mode,
 * loading, task-action and audit callbacks; onDestroy releases the helper. The add button opens
 * TlcAddActivity only while the last reported connection status is STATUS_OK. A successful return
 * from that screen, like any task action, makes every pager fragment retry its request. Loading
 * changes slide the add button out and back in, while connection changes show or hide it at once.
 */
package com.intel.wearable.tlc.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.wearable.DataMap;
import com.intel.wearable.platform.timeiq.wear.WearTaskType;
import com.intel.wearable.tlc.R;
import com.intel.wearable.tlc.TLCWearApplication;
import com.intel.wearable.tlc.common.CommonUtils;
import com.intel.wearable.tlc.common.StatusCode;
import com.intel.wearable.tlc.utils.CircleIndicator;
import com.intel.wearable.tlc.utils.WearConnectionUtils;
import com.intel.wearable.tlc.weardata.TaskAction;
import com.intel.wearable.tlc.weardata.WearMessage;
import com.intel.wearable.tlc.weardata.WearMessageType;

import java.util.Calendar;

public class TlcAgendaTabsActivity extends FragmentActivity implements AgendaBaseFragment.FragmentInteractionListener {

    private AgendaPagerAdapter pagerAdapter;
    /**
     * Time the screen was opened; each task-action message carries it next to the message's own
     * timestamp.
     */
    private long openedAtMillis;
    private WearConnectionUtils wearSender;
    private ImageView addButton;
    /**
     * Null until the first onConnectionStateChanged call, so an add tap before then takes the
     * error branch and shows a toast.
     */
    private StatusCode connectionStatus;
    private CommonUtils statusMessenger;
    /**
     * Holds the loading flag of the last slide animation that was started, not the button's real
     * visibility; it starts false, so an initial "not loading" report starts no animation.
     */
    private boolean addButtonVisible;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.tlc_container_fragments);

        addButton = (ImageView) findViewById(R.id.addButton);
        addButton.setVisibility(View.VISIBLE);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connectionStatus == StatusCode.STATUS_OK) {
                    Intent intent = new Intent(getBaseContext(), TlcAddActivity.class);
                    intent.putExtra("WEAR_AUDIT_ADD_SOURCE", "WEAR_AUDIT_ADD_AGENDA");
                    // Request code 0 is what onActivityResult checks before refreshing the pages.
                    startActivityForResult(intent, 0);
                } else {
                    //show error
                    String[] statusStrings = statusMessenger.getStatusMessages(connectionStatus);
                    Toast.makeText(getApplicationContext(), statusStrings[0], Toast.LENGTH_SHORT).show();
                }
            }
        });

        Intent intent = getIntent();
        int pos = 0;
        if (intent != null) {
            // Page to show first; 0 when the extra or the intent is absent.
            pos = intent.getIntExtra("flag_open_fragment", 0);
        }

        ViewPager pager = (ViewPager) findViewById(R.id.vpPager);
        CircleIndicator circleIndicator = (CircleIndicator)findViewById(R.id.indicator);
        pagerAdapter = new AgendaPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(pos);
        circleIndicator.setViewPager(pager);

        openedAtMillis = Calendar.getInstance().getTimeInMillis();//start time
        wearSender = TLCWearApplication.getConnectionUtils();
        wearSender.attach(this, this);
        statusMessenger = new CommonUtils(this);
        addButtonVisible = false;
    }

    @Override
    protected void onDestroy() {
        // Pairs with getConnectionUtils in onCreate; both config activities use the same
        // get/release pair.
        TLCWearApplication.releaseConnectionUtils();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            //refresh all fragments after a task was added
            refreshFragments();
        }
    }

    private void refreshFragments() {
        int fragmentCount =  pagerAdapter.getCount();
        for(int i=0; i<fragmentCount; i++){
            // The adapter can return null for a page; such a page is only logged and skipped, and
            // the loop goes on with the rest.
            AgendaBaseFragment defaultFragment = pagerAdapter.getFragmentAt(i);
            if (defaultFragment != null) {
                defaultFragment.retryRequest();
            } else {
                Log.d("TlcAgendaTabsActivity", "onActivityResult: Null fragment at " + i);
            }
        }
    }

    /**
     * TimeIQ feedback to agenda
     */
    public void onTaskActionSelected(String taskId, WearTaskType type, TaskAction action) {
        long ts = Calendar.getInstance().getTimeInMillis();
        // Tagged ACTION, with the current time first and the screen's opening time second, for the
        // chosen task id, type and action.
        WearMessage wearMessage = new WearMessage(WearMessageType.ACTION, ts, openedAtMillis, taskId, type, action, -1L, null);
        wearSender.onMessage(wearMessage);

        //refresh agenda fragments
        refreshFragments();
    }

    @Override
    public void onViewModeChanged(AgendaBaseFragment.ViewMode tasksView) {
        if(tasksView == AgendaBaseFragment.ViewMode.BUCKET) {
            wearSender.requestBucketData();
        } else {
            wearSender.requestAgendaData();
        }
    }

    @Override
    public void onAuditEvent(DataMap auditData) {
        // A null DataMap reaches onData as a null byte array, not an empty one.
        byte[] bytes = (auditData!=null)? auditData.toByteArray() : null;
        wearSender.onData(bytes);
    }

    @Override
    public void onLoadingStateChanged(final boolean loading) {
        Animation animation = addButton.getAnimation();
        // Skipped while the button already has an animation attached or when the loading state has
        // not changed, e.g. two "loading" reports in a row start only one slide; a change dropped
        // this way also leaves the flag untouched.
        if(animation==null && addButtonVisible!=loading) {
            addButtonVisible = loading;

            //create animation based on loading status
            int animationType = (loading) ? R.anim.animation_down : R.anim.animation_up;
            animation = AnimationUtils.loadAnimation(addButton.getContext(), animationType);
            animation.setDuration(500);
            animation.setInterpolator(new LinearInterpolator());
            // When loading, the button stays visible during the slide-out and becomes GONE when it
            // ends; when not loading, it becomes visible as the slide-in starts so it can be seen
            // moving back.
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (!loading){
                        //reset visibility if not loading state
                        addButton.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (loading) {
                        //reset visibility if loading state
                        addButton.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    //empty
                }
            });
            addButton.startAnimation(animation);
        }
    }

    @Override
    public void onConnectionStateChanged(StatusCode status) {
        // Stored for the add-button check; visibility is set here at once, without animation and
        // without changing addButtonVisible.
        connectionStatus = status;
        if (addButton != null) {
            if (status != StatusCode.STATUS_OK){
                addButton.setVisibility(View.GONE);
            } else {
                addButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        finish();
    }
}
