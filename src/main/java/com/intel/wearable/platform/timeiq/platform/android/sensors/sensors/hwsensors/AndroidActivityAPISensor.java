/*
 * Reports the user's physical activity using Google Play services activity recognition.
 * startSensor connects a GoogleApiClient. When it connects, onConnected registers a local
 * broadcast receiver and requests updates, which Play services delivers to
 * SDKAndroidActivityIntentService through a PendingIntent. That service's local broadcasts reach
 * ActivityDetectionBroadcastReceiver, and each broadcast's activity list becomes a
 * PlacesActivityType list sent through sendData. m_isHWListenerRegistered records whether updates
 * are requested: reconnects don't request twice, and disconnect() clears it so the next
 * onConnected registers again.
 */
package com.intel.wearable.platform.timeiq.platform.android.sensors.sensors.hwsensors;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.DetectedActivity;
import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;
import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.SensorState;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.SensorStateType;
import com.intel.wearable.platform.timeiq.sensors.datatypes.PlacesActivityType;
import com.intel.wearable.platform.timeiq.sensors.datatypes.activity.ActivitySensorData;
import com.intel.wearable.platform.timeiq.sensors.hwsensors.IHWSensorListener;

import java.util.ArrayList;
import java.util.List;

public class AndroidActivityAPISensor extends AbstractAndroidSensor implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = AndroidActivityAPISensor.class.getSimpleName();
    private GoogleApiClient m_googleApiActivityRecognition;
    private PendingIntent m_activityPendingIntent;
    protected ActivityDetectionBroadcastReceiver mBroadcastReceiver;


    public AndroidActivityAPISensor(Context context, long sampleIntervalInMillis) {
        super(context, sampleIntervalInMillis);
        // The client is built once here and reused across start, stop, pause and resume; only its
        // connection is opened and closed.
        m_googleApiActivityRecognition = new GoogleApiClient.Builder(context)
                .addApi(ActivityRecognition.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        mBroadcastReceiver = new ActivityDetectionBroadcastReceiver();

    }

    @Override
    public void onConnected(Bundle connectionHint) {

        // The guard stops a repeated onConnected, such as one after a suspension that never went
        // through disconnect(), from registering the receiver and requesting updates a second
        // time.
        if (!m_isHWListenerRegistered) {
            TSOLogger.get().d(TAG, "ACTIVITY GOT CONNECTED");
            LocalBroadcastManager.getInstance(m_context).registerReceiver(mBroadcastReceiver,
                    new IntentFilter(SDKAndroidActivityIntentService.BROADCAST_ACTION));
            Intent intent = new Intent(m_context, SDKAndroidActivityIntentService.class);
            // Request code 0 with FLAG_UPDATE_CURRENT makes repeated connects get back the
            // matching PendingIntent rather than a separate one.
            m_activityPendingIntent = PendingIntent.getService(m_context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Reads the current sample interval, which is how a rate stored by changeSampleRate
            // takes effect after the restart it triggers.
            ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(
                    m_googleApiActivityRecognition,
                    getSampleIntervalInMillis(),
                    m_activityPendingIntent);
            m_isHWListenerRegistered = true;
        }

        // Set even when the guard skipped registration, so a reconnect after a suspension returns
        // the state to Started.
        m_sensorState = new SensorState(SensorType.ACTIVITY, SensorStateType.Started);
    }

    @Override
    public void onConnectionSuspended(int cause) {

        // Only the log level depends on the cause; every cause ends in Suspended and leaves
        // m_isHWListenerRegistered as it was, so a later onConnected will not request updates
        // again.
        if (cause == CAUSE_NETWORK_LOST) {
            TSOLogger.get().e(TAG, getSensorType() + " SENSOR SUSPENDED - NETWORK LOST");

        } else if (cause == CAUSE_SERVICE_DISCONNECTED) {
            TSOLogger.get().w(TAG, getSensorType() + " SENSOR SUSPENDED - SERVICE DISCONNECTED");
        } else {
            TSOLogger.get().e(TAG, getSensorType() + " SENSOR SUSPENDED - UNKNOWN");
        }
        m_sensorState = new SensorState(getSensorType(), SensorStateType.Suspended);

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        TSOLogger.get().e(TAG, "ACTIVITY SENSOR CONNECTION FAILED, err: " + connectionResult.getErrorCode() + ", resolution: " + connectionResult.getResolution());
        m_sensorState = new SensorState(getSensorType(), SensorStateType.ERROR);
        // The Exception passed here is new and carries no cause; the failure details appear only
        // in the log line above.
        handleError("Failed to connect to activity location", new Exception(), SensorState.ERROR_CANT_START);

    }

    @Override
    public boolean startSensor() {
        boolean result = false;
        try {
            // Skips connect while already connected or connecting; the state becomes Started at
            // once, before onConnected has run, and onConnected sets it again on success.
            if (!m_googleApiActivityRecognition.isConnected() && !m_googleApiActivityRecognition.isConnecting()) {
                TSOLogger.get().d(TAG, "START ACTIVITY SENSOR ....");
                m_googleApiActivityRecognition.connect();
            }
            m_sensorState = new SensorState(SensorType.ACTIVITY, SensorStateType.Started);
            result = true;
        } catch (Exception e) {
            handleError("Failed to connect to activity api recognizer", e, SensorState.ERROR_CANT_START);
        }
        return result;
    }

    @Override
    public boolean stopSensor() {
        boolean result = false;
        try {
            TSOLogger.get().d(TAG, "STOP ACTIVITY SENSOR ....");
            // disconnect() removes updates only when connected and registered, but it always
            // closes the client and clears the flag.
            disconnect();
            m_sensorState = new SensorState(SensorType.ACTIVITY, SensorStateType.Stopped);
            result = true;
        } catch (Exception e) {
            handleError("Failed to stop activity recognizer sensor", e, SensorState.ERROR_CANT_STOP);
        }
        return result;
    }

    private void disconnect() {
        // Removing updates needs a connected client, and the receiver is registered only once
        // onConnected has run, so both conditions are checked.
        if (m_googleApiActivityRecognition.isConnected() && m_isHWListenerRegistered) {
            TSOLogger.get().d(TAG, "REMOVE FROM UPDATES");
            ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(m_googleApiActivityRecognition, m_activityPendingIntent);
            LocalBroadcastManager.getInstance(m_context).unregisterReceiver(mBroadcastReceiver);
        }
        m_googleApiActivityRecognition.disconnect();
        m_isHWListenerRegistered = false;
    }

    @Override
    public boolean pauseSensor() {
        boolean result = false;
        try {
            disconnect();
            m_sensorState = new SensorState(SensorType.ACTIVITY, SensorStateType.Paused);
            result = true;
        } catch (Exception e) {
            handleError("Failed to pause activity sensor", e, SensorState.ERROR_CANT_PAUSE);
        }
        return result;
    }

    @Override
    public boolean resumeSensor() {
        boolean result = false;
        try {
            // After pauseSensor the client has been disconnected, so this branch is normally
            // skipped and the else branch reconnects; onConnected then registers the receiver and
            // requests updates again.
            if (m_googleApiActivityRecognition.isConnected() && !m_isHWListenerRegistered) {
                ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(
                        m_googleApiActivityRecognition,
                        getSampleIntervalInMillis(),
                        m_activityPendingIntent);
                m_isHWListenerRegistered = true;
            } else {
                m_googleApiActivityRecognition.connect();
            }
            // Reported at once, although on the reconnect path updates begin only when onConnected
            // runs, and that later sets the state to Started.
            m_sensorState = new SensorState(SensorType.ACTIVITY, SensorStateType.Resumed);
            result = true;
        } catch (Exception e) {
            handleError("Failed to resume activity sensor", e, SensorState.ERROR_CANT_RESUME);
        }
        return result;
    }

    @Override
    public SensorType getSensorType() {
        return SensorType.ACTIVITY;
    }

    @Override
    public void changeSampleRate(long sampleRate) {
        // new sample rate can be changed only if it's valid
        if (sampleRate > -1) {
            // Zero and up are accepted and negatives ignored. Example: changeSampleRate(60000)
            // while Started stops, clearing the registration flag, then starts, and onConnected
            // requests updates every 60000 ms. When Paused or Stopped, only the stored interval
            // changes, and it applies on the next start or resume.
            setSampleIntervalInMillis(sampleRate);
            if (m_sensorState.getSensorStateType().equals(SensorStateType.Started) ||
                    m_sensorState.getSensorStateType().equals(SensorStateType.Resumed)) {
                stopSensor();
                startSensor();
            }
        }


    }


    @Override
    public void registerListener(IHWSensorListener listener) {
        TSOLogger.get().d(TAG, "registerListener()");
        super.registerListener(listener);
    }

    /**
     * Receives the local broadcast from SDKAndroidActivityIntentService and forwards its activity
     * list; it is registered only between onConnected and disconnect().
     */
    public class ActivityDetectionBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing extra gives null, which onHandleIntentInternal treats as nothing to
            // report.
            ArrayList<DetectedActivity> updatedActivities =
                    intent.getParcelableArrayListExtra(
                            SDKAndroidActivityIntentService.ACTIVITY_EXTRA);

            onHandleIntentInternal(updatedActivities);
        }
    }

    /**
     * Maps each detected activity, in input order, to a PlacesActivityType of confidence, type
     * code and readable name. It sends one ActivitySensorData stamped with the time of receipt; a
     * null or empty list sends nothing.
     */
    private void onHandleIntentInternal(List<DetectedActivity> detectedActivities) {
        TSOLogger.get().d(TAG, "onHandleIntentInternal()");
        if (detectedActivities == null || detectedActivities.isEmpty())
            return;

        List<PlacesActivityType> activities = new ArrayList<PlacesActivityType>();
        // build place activity list
        for (DetectedActivity activity : detectedActivities) {
            int probability = activity.getConfidence();
            int type = activity.getType();
            String name = getNameFromType(type);
            activities.add(new PlacesActivityType(probability, type, name));
        }
        // send current user activities to listener
        sendData(new ActivitySensorData(System.currentTimeMillis(), activities));
    }

    /**
     * Joins the activities as name(confidence) separated by ", ", e.g. STILL at 80 and ON_FOOT at
     * 20 give "still(80), on_foot(20)"; the list must hold at least one entry because the last
     * element is read outside the loop.
     */
    private String getActivitySummary(List<DetectedActivity> detectedActivities) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < detectedActivities.size() - 1; i++) {
            DetectedActivity detectedActivity = detectedActivities.get(i);
            sb.append(getNameFromType(detectedActivity.getType())).
                    append("(" + detectedActivity.getConfidence() + "), "
                    );
        }
        // last


        DetectedActivity detectedActivity = detectedActivities.get(detectedActivities.size() - 1);
        sb.append(getNameFromType(detectedActivity.getType())).
                append("(" + detectedActivity.getConfidence() + ")");


        return sb.toString();
    }

    /**
     * A type code not listed in the switch keeps the initial "unknown".
     */
    private String getNameFromType(int activityType) {
        String s = "unknown";
        switch (activityType) {
            case DetectedActivity.IN_VEHICLE: {
                s = "in_vehicle";
                break;
            }
            case DetectedActivity.ON_BICYCLE: {
                s = "on_bicycle";
                break;
            }
            case DetectedActivity.ON_FOOT: {
                s = "on_foot";
                break;
            }
            case DetectedActivity.RUNNING: {
                s = "running";
                break;
            }
            case DetectedActivity.STILL: {
                s = "still";
                break;
            }
            case DetectedActivity.TILTING: {
                s = "tilting";
                break;
            }
            case DetectedActivity.UNKNOWN: {
                s = "unknown";
                break;
            }
            case DetectedActivity.WALKING: {
                s = "walking";
                break;
            }
        }
        return s;
    }

}
