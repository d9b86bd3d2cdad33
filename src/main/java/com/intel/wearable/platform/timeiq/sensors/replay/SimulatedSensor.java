/*
 * Replays recorded sensor samples into the sensors engine as if they came from live sensors.
 * init() creates a single instance that listens for policy changes and seeds per-sensor policies
 * and last-sample times. startReplay or startReplayWithInputStream detaches the dump-file logger
 * and builds a PlaybackFileManager. launchReplay then starts a DumpFileReaderWorker thread, which
 * reads JSON lines, paces them by the replay mode, may filter them by policy and sends each one to
 * its platform sensor. When the current worker finishes, it notifies the listener and calls
 * stopReplay, which re-attaches the logger, unlocks sensor start and undoes LUDICROUS time fakes.
 */
package com.intel.wearable.platform.timeiq.sensors.replay;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmManager;
import com.intel.wearable.platform.timeiq.common.utils.time.DateFormatType;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.common.utils.time.PlacesTimeFormatUtil;
import com.intel.wearable.platform.timeiq.common.utils.time.TSOTimeUtilMock;
import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.dbobjects.places.policy.PolicyMode;
import com.intel.wearable.platform.timeiq.internalApi.sensors.ISensorsEngine;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorData;
import com.intel.wearable.platform.timeiq.places.utils.gson.GsonConvertor;
import com.intel.wearable.platform.timeiq.sensors.engine.ISensorDataReceiver;
import com.intel.wearable.platform.timeiq.sensors.engine.SensorsEngine;
import com.intel.wearable.platform.timeiq.sensors.logger.ISensorDumpFileLogger;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.IPolicyChangeListener;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.IResourceManager;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.policy.PolicyChangeInfo;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.policy.SingleSensorPolicy;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class SimulatedSensor implements IPolicyChangeListener{


    private static final String TAG = SimulatedSensor.class.getSimpleName();

    /**
     * Divisors for the gap between consecutive sample timestamps: a 5000 ms gap sleeps 5000 ms in
     * REAL_TIME and 5000 / 10 = 500 ms in FAST_FORWARD.
     */
    public static int TIME_FACTOR_REAL_TIME = 1;
    public static int TIME_FACTOR_FAST_FORWARD = 10;
    /**
     * Set by init and cleared by dispose; getInstance returns null before init and after dispose.
     */
    private static SimulatedSensor m_instance;

    private PlaybackFileManager m_playbackFileManager = null;
    private ISimulateListener m_iSimulateListener;
    /**
     * Mode of the current run, read by the worker on every line and by stopReplay to decide
     * whether the time fakes must be restored.
     */
    private ReplayMode m_repReplayMode;
    private PolicyMode m_policyMode;
    private Thread m_sensorSimThread;
    private DumpFileReaderWorker m_dumpFileReaderWorker;

    private Map<SensorType, SingleSensorPolicy> m_sensorsPoliciesMap = new HashMap<>();
    /**
     * Timestamp of the last sample let through per sensor type; -1 until one passes, so the first
     * gap equals the sample's timestamp plus one.
     */
    private Map<SensorType, Long> m_sensorsLastSampleMap = new HashMap<>();
    private boolean m_applyResourceManager = false;
    /**
     * Class that was registered before LUDICROUS mode swapped in a fake; null when there is
     * nothing to restore.
     */
    private Class alarmManagerClass = null;
    private Class timeUtilClass = null;

    private SensorsEngine m_sensorsEngine = (SensorsEngine) ClassFactory.getInstance().resolve(ISensorsEngine.class);


    /**
     * Only sensor types present in the initial SDK policy get a last-sample entry.
     */
    private SimulatedSensor() {
        ClassFactory.getInstance().resolve(IResourceManager.class).registerListener(this);
        m_policyMode = m_sensorsEngine.getSDKPolicy().getPolicyMode();
        m_sensorsPoliciesMap = m_sensorsEngine.getSDKPolicy().getAllSensorPolicies();
        for (SensorType sensorType : m_sensorsPoliciesMap.keySet()) {
            m_sensorsLastSampleMap.put(sensorType, -1L);
        }
    }


    /**
     * Synchronized so concurrent callers create at most one instance; later calls keep the
     * existing one.
     */
    public static synchronized void init() {
        if (m_instance == null) {
            m_instance = new SimulatedSensor();
        }
    }


    /**
     * Only clears the static reference; no replay thread is stopped here.
     */
    public static synchronized void dispose() {
        m_instance = null;
    }


    public static SimulatedSensor getInstance() {
        return m_instance;
    }


    private void initiateSimulatedSensor(ArrayList<String> filesList) {
        m_playbackFileManager = PlaybackFileManager.getPlaybackFileManagerFromFileList(filesList);
    }

    private void initiateSimulatedSensorFromInputStreamList(ArrayList<InputStream> repStreamList) {
        m_playbackFileManager = new PlaybackFileManager(repStreamList);
    }


    @Override
    public void onPolicyChange(PolicyChangeInfo policyChangeInfo) {
        // Replaces the whole map but keeps the last-sample times, so gaps keep being measured
        // across a policy change.
        m_sensorsPoliciesMap = policyChangeInfo.getNewPolicy().getAllSensorPolicies();
    }

    @Override
    public void onLocationSampleChange(boolean isActive) {
        //do nothing
    }

    /**
     * With the resource manager off, every sample passes. Otherwise a sample is rejected when its
     * sensor isn't running or its gap is below the interval. Intervals up to 60 s get 10%
     * tolerance: a 10000 ms interval becomes 9000, so a sample 9500 ms after the last one passes.
     */
    private boolean approvedByPolicy(SensorType sensorType, long sampleTimeStamp) {
        if (m_applyResourceManager) {
            SingleSensorPolicy singleSensPolicy = m_sensorsPoliciesMap.get(sensorType);

            boolean isSensorRunning = singleSensPolicy.isRunning();
            float sampleInterval = singleSensPolicy.getSampleInterval();

            // allow some tolerance for intervals of up to a minute
            if (sampleInterval <= 60000.0F) {
                sampleInterval = (float) (sampleInterval * 0.9);
            }

            long lastSampleTimeStamp = m_sensorsLastSampleMap.get(sensorType);
            long timeGapFromLastSample = sampleTimeStamp - lastSampleTimeStamp;

            // A rejected sample leaves the last timestamp unchanged, so the gap keeps growing
            // until some sample qualifies.
            if (timeGapFromLastSample < sampleInterval || !isSensorRunning) {
                String sb = "Sample " + sensorType + " was filtered, RUNNING: " + (isSensorRunning ? " yes" : " no") +
                        ", gap: " + timeGapFromLastSample + ", sampleInterval: " + sampleInterval;
                TSOLogger.get().d(TAG, sb);
                return false;
            } else {
                m_sensorsLastSampleMap.put(sensorType, sampleTimeStamp);
                return true;
            }
        }

        return true;
    }


    /**
     * Replays without policy filtering.
     */
    public void startReplay(ArrayList<String> repFileList, ReplayMode repReplayMode) {
        startReplay(repFileList, repReplayMode, false);
    }

    /**
     * Stops live sensors and locks them from restarting before the files are opened; stopReplay
     * later releases the lock.
     */
    public void startReplay(ArrayList<String> repFileList, ReplayMode repReplayMode, boolean applyResourceManager) {
        hardCleanSensorsEngine();
        initiateSimulatedSensor(repFileList);
        launchReplay(repReplayMode, applyResourceManager);
    }

    private void hardCleanSensorsEngine() {
        m_sensorsEngine.stopSensors();
        m_sensorsEngine.lockSensorsForStart();
        // clean sensors engine context
        softCleanSensorsEngine();
    }

    private void softCleanSensorsEngine() {
        m_sensorsEngine.resetReceivers();
        m_sensorsEngine.unRegisterReceiverFromAllSensors((ISensorDataReceiver) ClassFactory.getInstance().resolve(ISensorDumpFileLogger.class));
    }


    /**
     * Unlike startReplay, leaves live sensors running and unlocked; it only clears receivers and
     * detaches the dump-file logger.
     */
    public void startReplayWithInputStream(ArrayList<InputStream> repStreamList, ReplayMode repReplayMode, boolean applyResourceManager) {
        softCleanSensorsEngine();
        m_sensorsEngine.resetReceivers();
        m_sensorsEngine.unRegisterReceiverFromAllSensors((ISensorDataReceiver) ClassFactory.getInstance().resolve(ISensorDumpFileLogger.class));
        initiateSimulatedSensorFromInputStreamList(repStreamList);
        launchReplay(repReplayMode, applyResourceManager);
    }

    /**
     * Shares the instance lock with the worker's end-of-run check, so a finishing worker sees
     * which worker is current. An existing thread is interrupted and replaced; its pending sleep
     * or future.get then throws InterruptedException, ending its loop. The listener hears of the
     * start before the thread runs.
     */
    private synchronized void launchReplay(ReplayMode repReplayMode, boolean applyResourceManager) {
        m_repReplayMode = repReplayMode;
        m_applyResourceManager = applyResourceManager;
        if (m_iSimulateListener != null) {
            m_iSimulateListener.onSimulateStarted();
        }

        TSOLogger.get().d(TAG, "Simulate sensor started: " + System.currentTimeMillis());
        if (m_sensorSimThread == null) {
            m_dumpFileReaderWorker = new DumpFileReaderWorker();
            m_sensorSimThread = new Thread(m_dumpFileReaderWorker);
            m_sensorSimThread.start();
        } else {
            m_sensorSimThread.interrupt();
            m_dumpFileReaderWorker = new DumpFileReaderWorker();
            m_sensorSimThread = new Thread(m_dumpFileReaderWorker);
            m_sensorSimThread.start();
        }
    }


    /**
     * Always returns true. The worker also calls this when it finishes, unless a newer worker has
     * replaced it. It acts only after a replay thread has been started.
     */
    public boolean stopReplay() {

        TSOLogger.get().d(TAG, "Simulate sensor stopped: " + System.currentTimeMillis());

        if (m_sensorSimThread != null) {
            m_sensorSimThread.interrupt();
            m_sensorsEngine.unLockSensorsForStart();
            m_sensorsEngine.registerReceiverOnAllSensors((ISensorDataReceiver) ClassFactory.getInstance().resolve(ISensorDumpFileLogger.class));
            // Time fakes are restored only if the mode at stop time is LUDICROUS.
            if (m_repReplayMode == ReplayMode.LUDICROUS) {
                stopDebugTimeUtil();
            }
        }
        return true;
    }

    /**
     * Saves the current concrete classes so stopDebugTimeUtil can re-register them, then registers
     * FakeTimer and TSOTimeUtilMock in their place.
     */
    private void startDebugTimeUtil(){
        alarmManagerClass = ClassFactory.getInstance().resolve(ITSOAlarmManager.class).getClass();
        timeUtilClass = ClassFactory.getInstance().resolve(ITSOTimeUtil.class).getClass();

        ClassFactory.getInstance().register(ITSOAlarmManager.class, FakeTimer.class);
        ClassFactory.getInstance().register(ITSOTimeUtil.class, TSOTimeUtilMock.class);
    }

    /**
     * Each saved class is restored once and then cleared, so a second call does nothing.
     */
    private void stopDebugTimeUtil(){
        if (alarmManagerClass != null){
            ClassFactory.getInstance().register(ITSOAlarmManager.class, alarmManagerClass);
            alarmManagerClass = null;
        }
        if (timeUtilClass != null){
            ClassFactory.getInstance().register(ITSOTimeUtil.class, timeUtilClass);
            timeUtilClass = null;
        }
    }


    /**
     * Holds one listener; a new registration replaces the previous one.
     */
    public void registerListener(ISimulateListener iSimulateFinishedListener) {
        this.m_iSimulateListener = iSimulateFinishedListener;
    }


    /**
     * Runs one replay pass on its own thread, from the first line read to the end-of-run
     * notification.
     */
    private class DumpFileReaderWorker implements Runnable {

        private String TAG = DumpFileReaderWorker.class.getSimpleName();

        DumpFileReaderWorker() {
        }


        @Override
        public void run() {

            // Long.MAX_VALUE makes the first timestamp comparison false, so the first line never
            // sleeps.
            long prevLineTimeStamp = Long.MAX_VALUE;

            if (m_repReplayMode == ReplayMode.LUDICROUS){
                // Done on the worker thread before the first line, so the fakes are registered
                // when the loop resolves them.
                startDebugTimeUtil();
            }

            try {
                TSOLogger.get().i(TAG, "Replay log files: started, MODE:" + String.valueOf(m_repReplayMode));

                String line;
                int numOfLine = 1;
                // A null line ends the pass. Lines that fail to convert are logged as NULL and
                // Skipped, and numbering still advances.
                while ((line = PlaybackFileManager.readLine()) != null) {
                    BaseSensorData sensorData = GsonConvertor.convertJsonToBaseSensorData(line);
                    boolean isEntitySent = false;

                    if (sensorData != null) {

                        long timeStamp = sensorData.getTimestamp();

                        // no sleep on the first line or when time goes backwards
                        if (prevLineTimeStamp <= timeStamp) {
                            switch (m_repReplayMode) {
                                case REAL_TIME:
                                    Thread.sleep((timeStamp - prevLineTimeStamp) / TIME_FACTOR_REAL_TIME);
                                    break;
                                case FAST_FORWARD:
                                    Thread.sleep((timeStamp - prevLineTimeStamp) / TIME_FACTOR_FAST_FORWARD);
                                    break;
                                case INSANE:
                                    // INSANE and BATCH sleep a fixed 1 ms or 100 ms per line
                                    // whatever the gap, and only when time isn't going backwards.
                                    Thread.sleep(1);
                                    break;
                                case BATCH:
                                    Thread.sleep(100);
                                    break;
                                case LUDICROUS:
                                    //do nothing
                                    break;

                                case FORCE_TIME:
                                    //do nothing
                                    break;
                                default:
                                    break;

                            }
                        }

                        // Fires fake alarms due up to this sample, then moves the fake clock to
                        // it. If other classes are registered, the cast fails and the
                        // RuntimeException leaves run, skipping the listener and stopReplay.
                        if (m_repReplayMode == ReplayMode.LUDICROUS){

                            try {
                                ((FakeTimer)ClassFactory.getInstance().resolve(ITSOAlarmManager.class)).executeAlarmsUptoTimestamp(timeStamp);
                                ((TSOTimeUtilMock)ClassFactory.getInstance().resolve(ITSOTimeUtil.class)).setCurrentTimeMillis(timeStamp);
                            }catch (ClassCastException exception){
                                throw  new RuntimeException("when using LUDICROUS speed you must use FakeTimer and TSOTimeUtilMock");
                            }
                        }
                        else if (m_repReplayMode == ReplayMode.FORCE_TIME){
                            TSOTimeUtilMock timeUtil = ((TSOTimeUtilMock) ClassFactory.getInstance().resolve(ITSOTimeUtil.class));
                            timeUtil.setUseFakeTime(true);
                            timeUtil.setCurrentTimeMillis(sensorData.getTimestamp());
                        }

                        // Updated even for samples that are later filtered out, so pacing follows
                        // the file rather than what was sent.
                        prevLineTimeStamp = timeStamp;

                        SensorType currentLineSensorType = sensorData.getSensorType();
                        // PEDOMETER and USER_INPUT samples are never sent and never counted toward
                        // policy gaps.
                        if (!currentLineSensorType.equals(SensorType.PEDOMETER) &&
                                !currentLineSensorType.equals(SensorType.USER_INPUT)) {
                            if (approvedByPolicy(sensorData.getSensorType(), timeStamp)) {
                                // Waits on the returned future, so the next line waits until this
                                // sample is handled; a failed delivery throws ExecutionException
                                // and ends the pass.
                                Future future = m_sensorsEngine.getPlatformSensorByType(sensorData.getSensorType()).sendData(sensorData);
                                if (future != null) {
                                    future.get();
                                }
                                isEntitySent = true;
                            }
                        }

                    }

                    TSOLogger.get().d(TAG, "running line " + numOfLine + ", sensor type: "
                            + (sensorData != null ? (sensorData.getSensorType() + " ("
                            + PlacesTimeFormatUtil.convertTimeStampToDateString(sensorData.getTimestamp(), DateFormatType.TRIMMED) + ")") : "NULL")
                            + ", status: " + (isEntitySent ? "Sent" : "Skipped"));
                    numOfLine++;
                }


            } catch (InterruptedException e) {
                // Interruption, such as a newer launch, and failed delivery both end the loop and
                // fall through to the end-of-run steps.
                TSOLogger.get().e(TAG, "InterruptedException on simulator", e);
            } catch (ExecutionException e) {
                TSOLogger.get().e(TAG, "ExecutionException on simulator", e);
            }

            // Called after a normal end and after either caught exception.
            if (m_iSimulateListener != null) {
                m_iSimulateListener.onSimulateEnded();
            }
            // Locks the outer instance, like launchReplay, so a replaced worker never stops the
            // newer run.
            synchronized (SimulatedSensor.this) {
                if (m_dumpFileReaderWorker == this) {
                    stopReplay();
                }
            }
            TSOLogger.get().i(TAG, "Replay log files: done");
        }
    }


}
