/*
 * Retries login with an RTC alarm whose broadcast this same object receives, and on receipt calls
 * loginCallback.onRetry. scheduleRetry stores the callback, registers the receiver once, sets the
 * alarm and doubles the delay up to one minute. cancelRetry cancels the alarm, unregisters the
 * receiver, drops the callback and restores the 10-second delay.
 */
package com.intel.wearable.tlc.main;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.intel.wearable.tlc.main.login.LoginCallback;

import java.util.Date;

public class RetryLoginHandler extends BroadcastReceiver {

    /**
     * Used for both the alarm Intent and the registered IntentFilter; the two must match for
     * onReceive to fire.
     */
    private final String alarmAction = "TlcBgService";
    private LoginCallback loginCallback;
    private boolean registered = false;
    /**
     * Delay in milliseconds for the next scheduleRetry. It starts at 10000 and returns to 10000 on
     * reset.
     */
    private long retryDelay = 10000; //10 sec
    /**
     * Epoch milliseconds of the last alarm set; 0 before the first schedule.
     */
    private long nextRetryTime = 0;

    /**
     * trigger login (retry) after retry delay (it will grow up to MAX RETRY DELAY)
     */
    public void scheduleRetry(Context context, LoginCallback loginCallback) {
        this.loginCallback = loginCallback;
        registerAlarm(context);
        // The delay is read before it is doubled, so successive calls wait 10 s, 20 s, 40 s, 60 s,
        // then 60 s.
        long tempDelay = getRetryDelay();
        increaseRetryDelay();

        long now = System.currentTimeMillis();
        long futureDelay = now + tempDelay;
        // An earlier alarm that is still pending and due sooner wins. For example, with the
        // previous alarm at now + 5000 and a 20000 delay, the alarm stays at now + 5000. The delay
        // is still doubled.
        if(nextRetryTime > now && nextRetryTime < futureDelay) {
            futureDelay = nextRetryTime;
        }

        Log.d("TLC_RetryLoginHandler", "retryLogin: at " + new Date(futureDelay).toString());

        // Request code 0 and the same action on every call give one PendingIntent, so set replaces
        // the previous alarm instead of adding another.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(alarmAction), PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake the device; the alarm is delivered once the device is awake.
        alarmManager.set(AlarmManager.RTC, futureDelay, pi);

        nextRetryTime = futureDelay;
    }

    /**
     * register this receiver for the alarm broadcast
     */
    private void registerAlarm(Context context) {
        // The flag limits registerReceiver to one call until cancelRetry clears it.
        if (!registered) {
            Log.d("TLC_RetryLoginHandler", "registerAlarm: ");
            registered = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction(alarmAction);
            context.registerReceiver(this, filter);
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("TLC_RetryLoginHandler", "onReceive: ");
        // Calls the callback passed to the most recent scheduleRetry.
        loginCallback.onRetry();
    }

    /**
     * cancel the alarm, unregister and reset the retry delay
     */
    public void cancelRetry(Context context) {
        Log.d("TLC_RetryLoginHandler", "resetRetryAndCancel: mIsRegistered=" + registered);
        if (registered) {
            // Rebuilds an identical PendingIntent so cancel matches the scheduled alarm.
            PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(alarmAction), PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pi);
            context.unregisterReceiver(this);
            loginCallback = null;
            registered = false;
        }
        // The delay is reset even when nothing was registered.
        resetRetryDelay();
    }

    public void resetRetryDelay() {
        retryDelay = 10000;
    }

    private static final long MAX_RETRY_DELAY = 60000; //1 min

    public long getRetryDelay() {
        return retryDelay;
    }

    private void increaseRetryDelay() {
        long newRetryDelay = 2 * retryDelay;
        // Doubling is capped, so 40000 doubles to 80000 but is stored as 60000.
        retryDelay = newRetryDelay <= MAX_RETRY_DELAY ? newRetryDelay : MAX_RETRY_DELAY;
    }

}
