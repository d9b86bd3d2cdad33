/*
 * Watches the device SMS content provider and reports the newest SMS to registered listeners as a
 * received or sent message. startEngine records the current time as a baseline and registers a
 * ContentObserver. Each change notification is debounced on the main-thread Handler, and once
 * handlerWaitTime passes with no further change, handleNewSMS queries the provider newest-first. A
 * row is reported only if it is dated later than lastReadSMSTime, and its date then becomes the
 * new baseline, so a row seen once is not reported again. stopEngine unregisters the observer, and
 * the enabled flag makes repeated start or stop calls register or unregister nothing.
 */
package com.intel.wearable.platform.timeiq.platform.android.instantmessage.sms;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;
import com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents.IMMessageDirection;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;
import com.intel.wearable.platform.timeiq.common.textmessage.ITextMessageListener;
import com.intel.wearable.platform.timeiq.common.textmessage.dataobj.SMSMessage;
import com.intel.wearable.platform.timeiq.common.textmessage.sms.ISMSEngine;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.permissions.IPermissionsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Android SMS Engine implementation
 */
public class AndroidSMSEngine implements ISMSEngine {
    private static final String TAG = "AndroidSMSEngine";
    private static final Uri SMS_URI = Uri.parse("content://sms/");
    private static final String SMS_SORT_ORDER = "date DESC";
    private Context context;
    /**
     * Debounce window in milliseconds that the observer waits before handleNewSMS runs.
     */
    private long handlerWaitTime = 300;
    /**
     * Timestamp baseline compared with each row's date column; it is set at construction and again
     * at each startEngine, so rows dated at or before those moments are never reported.
     */
    private long lastReadSMSTime;
    private List<ITextMessageListener> listeners = new ArrayList<>();
    private IPermissionsManager permissionsManager;
    private boolean enabled;
    private ITSOTimeUtil timeUtil;

    public AndroidSMSEngine(){
        this(ClassFactory.getInstance().resolve(IPlatformServices.class), ClassFactory.getInstance().resolve(IPermissionsManager.class), ClassFactory.getInstance().resolve(ITSOTimeUtil.class));
    }

    public AndroidSMSEngine(IPlatformServices platformServices, IPermissionsManager permissionsManager, ITSOTimeUtil timeUtil){
        this.context = (Context)platformServices.getContext();
        this.permissionsManager = permissionsManager;
        this.timeUtil = timeUtil;
        this.lastReadSMSTime = timeUtil.getCurrentTimeMillis();
    }

    /**
     * handle new sms received from android
     */
    private synchronized void handleNewSMS() {
        // Without read permission nothing is queried and the baseline stays unchanged.
        if (permissionsManager.isSMSReadPermissionsGranted()) {
            TSOLogger.get().d(TAG, "Start handling SMS notification");

            Cursor sms = null;
            try {
                // Sorting by date descending puts the newest message first, and that first row is
                // the only one the loop inspects.
                sms = context.getContentResolver().query(SMS_URI, null, null, null, SMS_SORT_ORDER);
                while (sms.moveToNext()) {
                    int type = sms.getInt(sms.getColumnIndex("type"));
                    String body = sms.getString(sms.getColumnIndex("body"));
                    long date = sms.getLong(sms.getColumnIndex("date"));
                    String address = sms.getString(sms.getColumnIndex("address"));

                    // Example: with a baseline of 1000, a newest row dated 1500 is reported and
                    // the baseline becomes 1500; a later notification whose newest row is still
                    // dated 1500 reports nothing.
                    if(lastReadSMSTime < date){
                        IMMessageDirection direction = getDirectionFromType(type);
                        SMSMessage sms1 = new SMSMessage(body, direction, address);

                        // A direction of NA matches neither case, so no listener is called, yet
                        // the baseline still advances below.
                        switch (direction){
                            case INCOMING :
                                TSOLogger.get().d(TAG, "Found new incoming message");
                                for(ITextMessageListener listener : listeners)
                                    listener.onTextMessageReceived(sms1);
                                break;

                            case OUTGOING:
                                TSOLogger.get().d(TAG, "Found new outgoing message");
                                for(ITextMessageListener listener : listeners)
                                    listener.onTextMessageSent(sms1);
                                break;
                        }

                        lastReadSMSTime = date;
                    }
                    //else : ignore the sms - it was found already
                    // just look at the first sms - this the most recent sms
                    break;
                }
            } catch (Exception e) {
                // Any query, cursor or listener failure is logged and swallowed, so the observer
                // keeps firing on later changes.
                TSOLogger.get().e(TAG, "Error getting sms from device", e);
            } finally{
                if(sms != null)
                    sms.close();
            }
        }else{
            TSOLogger.get().d(TAG, "Not handeling new sms since no SMS permissions are granted");
        }
    }

    /**
     * return the sms direction (message type) from android integer type
     */
    private IMMessageDirection getDirectionFromType(int type){
        // Maps the provider's integer type column: 1 becomes INCOMING, 2, 4 and 6 become OUTGOING,
        // and any other value becomes NA.
        switch (type){
            case 1 : return IMMessageDirection.INCOMING;
            case 2 : //fall through
            case 4 : //fall through
            case 6 : return IMMessageDirection.OUTGOING;
            default: return IMMessageDirection.NA;
        }
    }

    /**
     * register to be notified on sms engine events
     * @param listener the listener
     */
    @Override
    public void registerListener(ITextMessageListener listener){
        // Listeners are kept in registration order, a listener added twice is notified twice, and
        // there is no way to remove one.
        this.listeners.add(listener);
    }

    //region duplicated events handling logic

    //Coalesces bursts of content change notifications so that the handling method runs only once per burst

    Handler handler= new Handler(Looper.getMainLooper());
    /**
     * Runs the handler on the main looper once a burst of notifications has settled.
     */
    final Runnable runner = new Runnable() {
        public void run()
        {
            try {
                handleNewSMS();
            }catch (Exception e) {
                TSOLogger.get().e(TAG, "Failed to append object to storage", e);
            }
        }
    };
    /**
     * Example: three notifications arriving 100 ms apart each cancel the pending run, so
     * handleNewSMS runs once, 300 ms after the last one.
     */
    ContentObserver observer = new ContentObserver(handler)
    {
        @Override
        public void 	onChange(boolean selfChange, Uri uri)
        {
            //remove from queue anything that is still waiting to run
            handler.removeCallbacks(runner);
            //start a 300 millisecond wait
            //if nothing happens in those 300 millis we will then invoke the handling method otherwise it will simply be canceled in a few lines
            handler.postDelayed(runner, handlerWaitTime);
        }
    };


//endregion

    @Override
    public void startEngine() {
        // The baseline is reset on every call, even when already enabled, so messages that arrived
        // while the engine was stopped are skipped.
        lastReadSMSTime = timeUtil.getCurrentTimeMillis();
        if(!enabled) {
            enabled = true;
            if (context == null)
                throw new IllegalStateException("cannot start the engine. context is null");

            // Passing true also delivers changes for URIs beneath the SMS root.
            context.getContentResolver().registerContentObserver(SMS_URI, true, observer);
        }
    }

    @Override
    public void stopEngine() {
        // Only a started engine unregisters, and enabled is cleared before the context check.
        if(enabled){
            enabled = false;
            if (context == null)
                throw new IllegalStateException("cannot stop the engine. context is null");

            context.getContentResolver().unregisterContentObserver(observer);
        }
    }
}
