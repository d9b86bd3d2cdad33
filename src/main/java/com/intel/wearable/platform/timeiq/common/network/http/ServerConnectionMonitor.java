/*
 * Polls the cloud server with a heartbeat request until it answers, spacing attempts with an
 * alarm. The alarm delay grows through a truncated exponential backoff, or stays at one minute in
 * frequent mode. startPollingServer schedules the first alarm, and onAlarm hands matching alarms
 * to a thread pool that runs pollServerConnection. A failed heartbeat advances the backoff and
 * schedules the next alarm, while a successful one clears the polling flag and ends the cycle.
 * m_polling is changed under m_lock, so stopPollingServer, which also cancels the pending alarm,
 * stops rescheduling even when a poll is already running.
 */
package com.intel.wearable.platform.timeiq.common.network.http;

import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmListener;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmManager;
import com.intel.wearable.platform.timeiq.common.utils.retry.IBackoffAlgorithm;
import com.intel.wearable.platform.timeiq.common.utils.retry.TruncatedExponentialBackoffAlgorithmHelper;
import com.intel.wearable.platform.timeiq.tsoaudit.protocol.TSOCloudResponse;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class ServerConnectionMonitor implements IServerConnectionMonitor, ITSOAlarmListener {

    private static final String TAG = "ServerConnectionMonitor";

    private static final String POLL_SERVER_CONNECTION_ALERT    = "POLL_SERVER_CONNECTION_ALERT";
    private static final String POLL_SERVER_CONNECTION_ALERT_ID = POLL_SERVER_CONNECTION_ALERT + "_ID";

    private static final long MIN_WAIT_TIME = TimeUnit.MINUTES.toMillis(1);
    private static final long MAX_WAIT_TIME = TimeUnit.MINUTES.toMillis(5);
    private static final long WAIT_TIME_FREQUENT = TimeUnit.MINUTES.toMillis(1);

    /**
     * Created with the one-minute and five-minute limits. It is shared by all poll cycles, so its
     * interval carries over between polls until resetInterval is called.
     */
    private final IBackoffAlgorithm BACKOFF = new TruncatedExponentialBackoffAlgorithmHelper(MIN_WAIT_TIME, MAX_WAIT_TIME);

    private final Object m_lock;
    private final ITSOAlarmManager m_alarmManager;
    private final ExecutorService m_executorService;
    private boolean m_polling;
    private final ITSOLogger m_logger;
    private AtomicBoolean m_frequentPolling;

    public ServerConnectionMonitor(ITSOAlarmManager alarmManager, ITSOLogger logger){
        m_lock = new Object();
        m_executorService = Executors.newCachedThreadPool();
        m_alarmManager = alarmManager;
        m_logger = logger;
        m_polling = false;
        m_frequentPolling = new AtomicBoolean(false);
    }

    public ServerConnectionMonitor(){
        this(ClassFactory.getInstance());
    }

    public ServerConnectionMonitor(ClassFactory classFactory){
        this(classFactory.resolve(ITSOAlarmManager.class), classFactory.resolve(ITSOLogger.class));
    }

    private void pollServerConnection() {
        m_logger.d(TAG, "polling server");
        boolean result = heartbeat();
        m_logger.d(TAG, "heartbeat returned " + result);

        // The heartbeat runs outside the lock, so start and stop calls are not blocked during the
        // network call. The flag is checked afterwards, so a stop made in the meantime prevents
        // rescheduling.
        synchronized (m_lock) {
            if (!result && m_polling) {
                BACKOFF.nextInterval();
                m_alarmManager.setApproximateAlarm(this, POLL_SERVER_CONNECTION_ALERT,
                        POLL_SERVER_CONNECTION_ALERT_ID, null, getTimeWait());
            } else {
                m_polling = false;
            }
        }
    }

    @Override
    public void startPollingServer(){
        m_logger.d(TAG, "start polling server polling is : " + m_polling);

        synchronized (m_lock) {
            // Repeated calls while already polling do nothing. The backoff is reset so that each
            // new cycle starts from its shortest interval.
            if(!m_polling) {
                m_polling = true;
                BACKOFF.resetInterval();
                m_alarmManager.setApproximateAlarm(this, POLL_SERVER_CONNECTION_ALERT,
                        POLL_SERVER_CONNECTION_ALERT_ID, null, getTimeWait());
            }
        }
    }

    @Override
    public void stopPollingServer(){
        m_logger.d(TAG, "stop polling server");

        synchronized (m_lock) {
            if (m_polling) {
                m_polling = false;
                m_alarmManager.cancelAlarm(this, POLL_SERVER_CONNECTION_ALERT_ID);
            }
        }
    }

    @Override
    public void onAlarm(String name, String id, String data) {
        // Only an alarm with both this name and this id starts a poll. The network call runs on
        // the executor, not on the thread that delivers the alarm.
        if(POLL_SERVER_CONNECTION_ALERT.equals(name) && POLL_SERVER_CONNECTION_ALERT_ID.equals(id)){
            m_logger.d(TAG, "got server connection poll alarm");

            m_executorService.submit(new Runnable() {
                @Override
                public void run() {
                    pollServerConnection();
                }
            });
        }
    }


    @Override
    public boolean isPolling() {
        return m_polling;
    }

    @Override
    public void setFrequentPolling(boolean frequentPolling) {
        boolean currentFrequentPolling = m_frequentPolling.getAndSet(frequentPolling);

        // getAndSet returns the previous mode, so the backoff resets only on a switch from
        // frequent to normal. An alarm that is already pending keeps its delay; the new mode
        // applies from the next scheduled alarm.
        if(!frequentPolling && currentFrequentPolling){
            BACKOFF.resetInterval();
        }
    }

    private long getTimeWait(){
        return m_frequentPolling.get() ? WAIT_TIME_FREQUENT : BACKOFF.getCurrentInterval();
    }

    private boolean heartbeat(){
        // Resolves the provider from the global ClassFactory on each call. It sends a
        // TSOCloudResponse flagged as successful to the check-token URL, read at call time.
        // Success of the returned ResultData is taken to mean the server is reachable.
        IHttpProvider http = ClassFactory.getInstance().resolve(IHttpProvider.class);

        //Doing empty message to check if we have token
        TSOCloudResponse input = new TSOCloudResponse();
        input.setSuccess(true);

        ResultData<TSOCloudResponse> response = http.sendAndReceive(input,
                TSOCloudResponse.class,
                HttpProviderSettings.m_TSOCloudCheckTokenURL);

        return response.isSuccess();
    }
}
