package com.intel.wearable.platform.timeiq.platform.android.calls;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.intel.wearable.platform.timeiq.common.calls.CallData;
import com.intel.wearable.platform.timeiq.common.calls.CallState;
import com.intel.wearable.platform.timeiq.common.calls.ICallsEngine;
import com.intel.wearable.platform.timeiq.common.calls.ICallsStateListener;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.permissions.IPermissionsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Reports active calls to listeners as the phone rings or goes off hook. After each return to idle
 * it reads new call-log entries and hands them to listeners as finished calls.
 */
public class AndroidCallsEngine extends PhoneStateListener implements ICallsEngine {

    private static final String TAG = "AndroidCallsEngine";
    private static final int MAX_NUM_OF_CALLS_TO_READ = 3;
    private static final int MAX_NUM_OF_HOURS_TO_READ = 1;
    private static final int MAX_NUM_OF_TRIES = 3;
    /**
     * Base delay in milliseconds. The first scan after idle waits this long, and try n retries
     * after DELAY * (n + 1), e.g. 4000 ms before try 2 and 6000 ms before try 3.
     */
    private static final long DELAY = 2000;

    private final Context context;
    /**
     * Stays true until the first idle state after registering. listen() reports the current state
     * right away, and that idle must not start a call-log scan.
     */
    private boolean ignoreTrigger = true;
    private boolean engineRunning = false;
    private List<ICallsStateListener> listeners = new ArrayList<>();
    private int lastState = TelephonyManager.CALL_STATE_IDLE;
    private List<CallData> activeCalls = new ArrayList<>();
    private Handler handler;
    /**
     * Calls that start at or before this time count as already reported. After a scan it moves to
     * the end of the latest call reported.
     */
    private long lastKnownIdleTime;
    private final IPermissionsManager permissionsManager;
    private final ITSOTimeUtil timeUtil;

    public AndroidCallsEngine() {
        context = (Context) ClassFactory.getInstance().resolve(IPlatformServices.class).getContext();
        // Binds to the constructing thread's looper, so that thread must already have one.
        // CallsInitializer prepares it, and scans and retries run there.
        handler = new Handler(Looper.myLooper());
        permissionsManager = ClassFactory.getInstance().resolve(IPermissionsManager.class);
        timeUtil = ClassFactory.getInstance().resolve(ITSOTimeUtil.class);
    }

    @Override
    public void start() {
        if (!engineRunning) {
            // Starting the mark now means entries already in the log before start are never
            // reported.
            lastKnownIdleTime = timeUtil.getCurrentTimeMillis();

            if (permissionsManager.isReadCallLogsOptionalPermissionsGranted()) {
                TSOLogger.get().d(TAG, "Registering for "+Context.TELEPHONY_SERVICE);
                ignoreTrigger = true;
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                telephonyManager.listen(this, PhoneStateListener.LISTEN_CALL_STATE);
                engineRunning = true;
            } else {
                TSOLogger.get().d(TAG, "Not Registering for "+Context.TELEPHONY_SERVICE+" since no call permissions are granted");
            }
        } else {
            TSOLogger.get().w(TAG, "Trying to start calls engine but it is already started");
        }
    }

    @Override
    public void stop() {
        if (engineRunning) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
            handler.removeCallbacksAndMessages(null);
        }
        engineRunning = false;
    }

    /**
     * This method will search the CallLog db for new calls.
     * If it doesn't find any new calls, it will retry searching two more time with increasing delay between each try.
     * The reason is that it seems that in some android versions there is a lack of delay between writing the call to the db and
     * the time it actually gets there, so we will give it 3 change to find the new call.
     * Also, it will be triggered multiple times when some new thing gets written to the db (it doesn't have to be a call
     * but also a non dialed constraction, etc.).
     * In order to handle this, we will need to save the last time when the phone was not in call, and we will
     * continue to scan the calls as long as they are after this time to see if there are any new calls.
     * After this last time will be updated, the next time it will not find anything and will exit.
     * At the end we update the lastKnownIdleTime for the next time.
     *
     * @param tryNum the number of the current try.
     */
    private synchronized void handleCallExtraction(int tryNum) {
        Cursor managedCursor = null;
        try {
            TSOLogger.get().d(TAG, "last time the phone was in idle (not in a call) is: "+ lastKnownIdleTime);

            // SELECT_ORDER returns newest first, so the first entry not newer than
            // lastKnownIdleTime ends the scan.
            managedCursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
            		AndroidCallsUtils.SELECTION_PROJECTION, null, null, AndroidCallsUtils.SELECT_ORDER);

            boolean newCallsFound = false;
            long newLastKnownIdleTime = -1;
            int numOfCallsRead = 0;
            boolean done = false;
            while (!done && managedCursor != null && managedCursor.moveToNext()) {

                CallData callData = AndroidCallsUtils.createCallDataFromCursor(managedCursor);
                TSOLogger.get().d(TAG, "callData from DB: " + callData);

                long nowTime = timeUtil.getCurrentTimeMillis();
                if (lastKnownIdleTime > nowTime && callData.getCallStartTime() < nowTime) {
                	// we found a call that happens before now, but the lastKnownIdleTime was more than now. this is probably because
                	// the clock was turned back and forth. in that case we will update the lastKnownIdleTime so we won't ignore this record.
                	lastKnownIdleTime = callData.getCallStartTime() - 1;
                }
                
                // Only calls from the last hour up to now count as new. Entries in the future are
                // logged and skipped without ending the scan; older entries end it.
                if (callData != null && callData.getCallStartTime() <= nowTime) {
                    if (callData.getCallStartTime() > lastKnownIdleTime && callData.getCallStartTime() >= (nowTime - TimeUnit.HOURS.toMillis(MAX_NUM_OF_HOURS_TO_READ))) {
                        // we found a new call
                        for (ICallsStateListener listener : listeners) {
                            listener.onPhoneCallFinished(callData);
                        }
                        // we want the next lastKnownIdleTime to be the end of this call.
                        long lastCallEnd = callData.getCallStartTime() + callData.getDurationInSeconds() * 1000;
                        // Rows come newest first, but an older, longer call can end later than a
                        // newer one, hence the max.
                        newLastKnownIdleTime = Math.max(newLastKnownIdleTime, lastCallEnd);

                        numOfCallsRead++;
                        newCallsFound = true;
                        if (numOfCallsRead > MAX_NUM_OF_CALLS_TO_READ) {
                            done = true; // we have reached max calls to read
                            TSOLogger.get().d(TAG, "Stopping reading from call log after read "+MAX_NUM_OF_CALLS_TO_READ+" new entries. last call ends was: "+lastCallEnd);
                        }
                    } else {
                        // this call is pre initial time or over an hour old. we've reached the end and we can exit.
                        if (!newCallsFound) {
                            // tryNum starts at 1 from runner, so with MAX_NUM_OF_TRIES of 3 at
                            // most two retries are scheduled.
                            if (tryNum < MAX_NUM_OF_TRIES) {
                                long delay = DELAY * (tryNum + 1);
                                TSOLogger.get().d(TAG, "Did not find any new records in the calls in try num: "+tryNum +" after another "+tryNum*DELAY +" millis. retrying in "+delay+" millis. lastIdleTime: "+lastKnownIdleTime+", last call in CallLog: "+callData);
                                done = true;
                                // The anonymous Runnable can only capture a final local.
                                final int nextTry = tryNum + 1;
                                Runnable runner = new Runnable() {
                                    @Override
                                    public void run() {
                                        handleCallExtraction(nextTry);
                                    }
                                };

                                // The retry runs on the handler's thread. Because this method is
                                // synchronized, a retry cannot overlap a scan still in progress.
                                handler.postDelayed(runner, delay);
                            } else {
                                done = true;
                                TSOLogger.get().d(TAG, "Did not find any new records after all retries. skipping this call. lastIdleTime: "+lastKnownIdleTime+", last call in CallLog: "+callData);
                            }
                        } else {
                            if (tryNum > 1) {
                            	done = true;
                            	TSOLogger.get().d(TAG, "Found a new record in the "+tryNum+" try");
                            } else {
                            	done = true;
                            }
                        }
                    }
                } else {
                	TSOLogger.get().d(TAG, "found call that happens in the future. this is probably caused by changing the clock back and forth. ignoring this record: "+callData);
                }
            }// while
            // -1 means nothing new was found, so the mark stays and the next scan covers the same
            // window again.
            if (newLastKnownIdleTime != -1) {
                TSOLogger.get().d(TAG, "setting last time the phone was in idle (not in a call) to: " + newLastKnownIdleTime);
                lastKnownIdleTime = newLastKnownIdleTime;
            }
        } catch (Exception e) {
            // Errors are logged rather than thrown so the handler thread's loop keeps running.
            TSOLogger.get().e(TAG, "Error while handling call data: ", e);
        } finally {
            if (managedCursor != null) {
                managedCursor.close();
            }
        }
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        TSOLogger.get().d(TAG, "call state changed: " + state + " phone number: " + incomingNumber);
        if(state == TelephonyManager.CALL_STATE_IDLE) {
        	if ((!ignoreTrigger) && (permissionsManager.isReadCallLogsOptionalPermissionsGranted())) {
	            // call has finished
	            //schedule run after 2 seconds to allow it to get into to the call logs db
	            // remove all old schedule requests since we want to run only on the last call
	            handler.removeCallbacks(runner);
	           
	        	// The shared runner field is the token removeCallbacks matches on; a fresh
	        	// Runnable would not cancel earlier posts. Only the last idle within DELAY leads
	        	// to a scan.
	        	handler.postDelayed(runner, DELAY);
        	}
        	else if (ignoreTrigger)
        	{
	        	TSOLogger.get().d(TAG, "Ignoring the onPhoneCallFinished trigger since it is the first one " +
	        			"and it is trigger upon register. state "+state+" incoming number: "+incomingNumber);
        	}
            // Cleared on any idle state, even one skipped for lack of permission.
            ignoreTrigger = false;
        }
        // track active calls
        trackCurrentCalls(state, incomingNumber);
    }

    public Runnable runner =  new Runnable()
    {
        @Override
        public void run()
        {
        	handleCallExtraction(1);
        }
    };

    private void trackCurrentCalls(int state, String incomingNumber) {

        // A repeated state is ignored, so listeners hear about each change once.
        if (lastState != state) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE: {
                    //no more active calls
                    clearActiveCalls();
                    break;
                }
                case TelephonyManager.CALL_STATE_OFFHOOK:{
                    // RINGING followed by OFFHOOK is an answered incoming call that was already
                    // added. Any other way into OFFHOOK counts as a new outgoing call.
                    if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                        //we don't need to do anything here
                    } else {
                        addActiveCall(incomingNumber, CallState.OUTGOING);
                    }
                    break;
                }
                case TelephonyManager.CALL_STATE_RINGING: {
                    addActiveCall(incomingNumber, CallState.INCOMING);
                    break;
                }
            }
            lastState = state;
        }
    }

    private void clearActiveCalls() {
        activeCalls.clear();
        TSOLogger.get().d(TAG, "clearActiveCalls");
        // An IDLE CallData with null number and zero time and duration tells listeners no call is
        // active.
        CallData callData = new CallData(null, 0, CallState.IDLE, 0);


        for (ICallsStateListener listener : listeners) {
            listener.onPhoneCallStateChanged(callData);
        }
    }

    private void addActiveCall(String incomingNumber, CallState callState) {
        long nowTime = timeUtil.getCurrentTimeMillis();
        CallData callData = new CallData(incomingNumber, nowTime, callState, 0);
        activeCalls.add(callData);
        TSOLogger.get().d(TAG, "addActiveCall: " + callData+ " active calls: "+ activeCalls);

        for (ICallsStateListener listener : listeners) {
            listener.onPhoneCallStateChanged(callData);
        }
    }


    @Override
    public void registerListener(ICallsStateListener listener) {
        listeners.add(listener);
    }

    @Override
    public List<CallData> getActiveCalls() {
        // A read-only view that still reflects later changes to activeCalls.
        return Collections.unmodifiableList(activeCalls);
    }
}
