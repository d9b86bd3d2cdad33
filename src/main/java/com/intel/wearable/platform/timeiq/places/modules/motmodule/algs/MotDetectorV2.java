/*
 * Infers a mode of transport (Mot) of WALKING, STATIONARY or DRIVING from activity-recognition
 * samples, location fixes and Bluetooth connection events, and saves its working state through an
 * IMemoryRepository. Location fixes only refresh the current and previous position and a speed
 * estimate. onActivityReceived merges type 1 into type 2, updates run counters and timestamps,
 * tests exit or entry conditions, then appends the sample to a bounded history. Because the
 * history and the last filtered activity are updated after the decision, every history check sees
 * only earlier samples. The methods share m_now, the timestamp of the latest input.
 */
package com.intel.wearable.platform.timeiq.places.modules.motmodule.algs;

import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;
import com.intel.wearable.platform.timeiq.dbobjects.places.mot.Mot;
import com.intel.wearable.platform.timeiq.dbobjects.places.mot.MotInfo;
import com.intel.wearable.platform.timeiq.places.modules.persistence.memory.IMemoryRepository;
import com.intel.wearable.platform.timeiq.sensors.datatypes.PlacesActivityType;
import com.intel.wearable.platform.timeiq.sensors.datatypes.activity.ActivitySensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.bluetooth.BluetoothDeviceSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.bluetooth.DeviceConnectionState;
import com.intel.wearable.platform.timeiq.sensors.datatypes.location.LocationBaseSensorData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one user's detection state in instance fields. Each input method sets m_now from its
 * sample's timestamp, so elapsed-time checks use sensor time. store and restore instead use
 * System.currentTimeMillis.
 */
public class MotDetectorV2 implements IMotDetector {

    public static final String STORE_TIME = "STORE_TIME";

    /**
     * A detection rate in milliseconds. It starts at the fastest value and can step toward the
     * slowest one, and each step is allowed only after the current rate has elapsed since the last
     * change.
     */
    private static class ThrottleParams {

        private final int m_fastestDetectionRate;
        private final int m_slowestDetectionRate;
        private final int m_detectionRateIncrement;
        private int m_currentDetectionRate;
        private long m_nextTimeToAllowIncreament = 0;

        public ThrottleParams(int fastestDetectionRate, int slowestDetectionRate, int detectionRateIncrement, long currentTime) {
            this.m_fastestDetectionRate = fastestDetectionRate;
            this.m_slowestDetectionRate = slowestDetectionRate;
            this.m_detectionRateIncrement = detectionRateIncrement;
            this.m_currentDetectionRate = m_fastestDetectionRate;
            setNextAllowedIncrementTime(currentTime);
        }

        public void resetDetectionRateToFastest(long currentTime) {
            m_currentDetectionRate = m_fastestDetectionRate;
            setNextAllowedIncrementTime(currentTime);
        }

        /**
         * Steps the rate by the increment when currentTime has reached the allowed time and the
         * rate is still below the slowest value, and returns true only then. Example with {4000,
         * 10000, 2000} built at time 0: the next allowed time is 4000. A call at 4000 raises the
         * rate to 6000 and moves the next time to 10000. Later steps give 8000 and then 10000,
         * after which the test 10000 < 10000 fails and the rate stays put.
         */
        public boolean incrementDetectionRate(long currentTime) {

            boolean res = false;

            if (m_nextTimeToAllowIncreament <= currentTime) {
                if (m_currentDetectionRate < m_slowestDetectionRate) {
                    m_currentDetectionRate = m_currentDetectionRate + m_detectionRateIncrement;
                    setNextAllowedIncrementTime(currentTime);
                    res = true;
                }
            }

            return res;
        }

        /**
         * The wait before the next step equals the current rate, so slower rates also wait longer
         * between steps.
         */
        private void setNextAllowedIncrementTime(long currentTime) {
            m_nextTimeToAllowIncreament = m_currentDetectionRate + currentTime;
        }
    }

    /**
     * Mutable ThrottleParams per integer state, built once in the static block. Because the maps
     * are static, every detector instance shares the same objects and their current rates.
     */
    static Map<Integer, ThrottleParams> state2ThrottleParams = new HashMap<Integer, ThrottleParams>();
    static Map<Integer, ThrottleParams> state2ThrottleParamsInDriving = new HashMap<Integer, ThrottleParams>();
    /**
     * Construction-time placeholder, so each entry's first allowed step time is its fastest rate
     * minus 1 ms.
     */
    static long dummyTime = -1;

    static {
        // {fast, slow, increment}
        state2ThrottleParams.put(0, new ThrottleParams(4000, 10000, 2000, dummyTime));
        state2ThrottleParams.put(1, new ThrottleParams(4000, 20000, 4000, dummyTime));
        state2ThrottleParams.put(2, new ThrottleParams(4000, 10000, 2000, dummyTime));
        state2ThrottleParams.put(3, new ThrottleParams(10000, 60000, 10000, dummyTime));

        state2ThrottleParamsInDriving.put(4, new ThrottleParams(4000, 4000, 0, dummyTime));

        state2ThrottleParamsInDriving.put(0, new ThrottleParams(4000, 20000, 2000, dummyTime));
        state2ThrottleParamsInDriving.put(1, new ThrottleParams(4000, 4000, 4000, dummyTime));
        state2ThrottleParamsInDriving.put(2, new ThrottleParams(2000, 2000, 2000, dummyTime));

        state2ThrottleParamsInDriving.put(3, new ThrottleParams(2000, 6000, 2000, dummyTime));
        state2ThrottleParamsInDriving.put(5, new ThrottleParams(2000, 2000, 0, dummyTime));
    }


    private final int SECONDS_TO_MILLIS = 1000;

    /**
     * Current mode. Only init, restore and a non-null result of onActivityReceived replace it.
     */
    MotInfo m_currentMot = new MotInfo();
    List<ActivitySensorData> m_previousActivitySamples = new ArrayList<>();

    /**
     * Run counters of qualifying samples. updateInternalComputaionParams maintains them according
     * to the current mode.
     */
    private int m_countStillNotDriving = 0;
    private int m_countWalksNotDriving = 0;
    private int m_countStillOnDrive = 0;
    private int m_countWalkOnDrive = 0;

    /**
     * Time of the last type-0 sample above motChangeThresh. It starts at 0, so the elapsed time
     * measured from it is large until a sample sets it.
     */
    private long m_lastDriveDetectionTime = 0;
    /**
     * Time of the last type-5 sample above motChangeThresh. getStoppedDrivingMot waits a set time
     * after it before allowing STATIONARY.
     */
    private long m_lastHighConfidenceUorT = 0;
    /**
     * Long.MAX_VALUE means no recent pair of consecutive type-0 samples. m_now minus this value is
     * negative, so validFollowingInVehicleTime is false and the expiry test in enterDriving cannot
     * pass for a non-negative threshold.
     */
    private long m_lastFollowingInVehicleSamplesTime = Long.MAX_VALUE;
    /**
     * Timestamp of the latest location, activity or Bluetooth input. The elapsed-time arithmetic
     * in the drive logic subtracts from it.
     */
    private long m_now = -1;
    /**
     * Starts at a negative time. For timestamps well above zero, m_now minus it is then large, and
     * the option-2 window in enterDriving stays closed until a real high-confidence run sets it.
     */
    private long m_lastInRowVehicleSamplesTime = -9999999;
    private int m_inVehicleSamplesInRow = 0;
    /**
     * Last time setCurrLoc measured a speed above minDriveSpeedKmh. Option 3 of enterDriving
     * requires this time to be recent.
     */
    private long m_lastDrivingSpeedTime = 0;
    /**
     * Time of the last entry into DRIVING, or -1 if none. shouldTransitWtoS requires more than
     * 2000 ms since then.
     */
    private long m_lastTimeMotChangedToDriving = -1;

    /**
     * Location and time at the start of the current run of type-0 samples whose confidence is
     * exactly 100. A time of -1 means no run is open; enterDriveFromSeries100 reads both values.
     */
    private LocationBaseSensorData m_locInFirstSeriesOf100 = null;
    private long m_timeInFirstSeriesOf100 = -1;

    /**
     * Timestamp of the last location accepted by onLocationReceived, or -1 until one arrives.
     * enterDriveFromSeries100 measures how stale the location is from it.
     */
    private long m_lastLocationUpdateTime = -1;

    PlacesActivityType m_lastMostProbableActivity = null;

    /**
     * Recent activity samples, oldest first. Each entry is the merged probable-activity list of
     * one sample. updateShortTermHistory bounds its size, and the drive and still checks index it
     * from the end.
     */
    List<List<PlacesActivityType>> m_shortTermActivitiesHistory = new ArrayList<>();

    LocationBaseSensorData m_currLoc = null;
    LocationBaseSensorData m_prevLoc = null;
    /**
     * The current location when the first of two consecutive type-0 samples was seen. A non-null
     * value marks an open drive-suspected series and is the origin for distMeter in enterDriving.
     */
    LocationBaseSensorData m_LocInFirstSuspectedDriveSample = null;

    /**
     * Speed in km/h from the last two accepted locations. It is -1 before any pair exists and when
     * calculateSpeed rejects the value.
     */
    float m_estimatedSpeed = -1;
    long m_currLocSampleTime = -1;
    long m_prevLocSampleTime = -1;
    long m_prevSpeedCalcTimeMillis = -1;
    long m_secFromLastSample = -1;
    long m_secFromLastSpeedCalc = -1;




    /**
     * Longest wall-clock gap between store and restore for which the restored state is kept.
     * Beyond it, restore resets everything.
     */
    private static final long MAX_DOWN_TIME = 20*1000;
    private final int MINUTES_TO_MILLIS = 60*1000;
    private static final int ACTIVITY_RECOGNITION_RATE_FAST = 2000;
    private static final int ACTIVITY_RECOGNITION_RATE_CHANGE_DELTA = 2000;

    private final IMotDetectionModule m_motDetectionModule;
    private final IMemoryRepository memoryRepository;

    /**
     * Initialize.
     */
    public MotDetectorV2(IMotDetectionModule motDetectionModule, IMemoryRepository memoryRepository) {
        this.m_motDetectionModule = motDetectionModule;
        this.memoryRepository = memoryRepository;
        init();
    }

    /**
     * Init.
     *
     */
    private void init(){
        // Resets every working field to its starting sentinel. restore reuses this to discard
        // stale state, so any field added to the class must be reset here and added to store and
        // restore if it is to survive a restart.
        m_currentMot = new MotInfo();
        m_previousActivitySamples = new ArrayList<>();
        m_countStillNotDriving = 0;
        m_countWalksNotDriving = 0;
        m_countStillOnDrive = 0;
        m_countWalkOnDrive = 0;
        m_lastDriveDetectionTime = 0;
        m_lastHighConfidenceUorT = 0;
        m_lastFollowingInVehicleSamplesTime = Long.MAX_VALUE;
        m_now = -1;
        m_lastInRowVehicleSamplesTime = -9999999;
        m_inVehicleSamplesInRow = 0;
        m_lastDrivingSpeedTime = 0;
        m_lastTimeMotChangedToDriving = -1;
        m_locInFirstSeriesOf100 = null;
        m_timeInFirstSeriesOf100 = -1;
        m_lastLocationUpdateTime = -1;
        m_lastMostProbableActivity = null;
        m_shortTermActivitiesHistory = new ArrayList<>();
        m_currLoc = null;
        m_prevLoc = null;
        m_LocInFirstSuspectedDriveSample = null;
        m_estimatedSpeed = -1;
        m_currLocSampleTime = -1;
        m_prevLocSampleTime = -1;
        m_prevSpeedCalcTimeMillis = -1;
        m_secFromLastSample = -1;
        m_secFromLastSpeedCalc = -1;
    }

    /**
     * Flattens the state into a key-value map stamped with the wall-clock time and hands it to the
     * repository. Failures are logged, not thrown, and with no repository nothing happens. Values
     * go in boxed as their field types (Integer, Long, Float) and restore casts them back to the
     * same types, so a field's type and its cast must change together.
     */
    @Override
    public void store(){
        if(memoryRepository != null){
            Map<String, Object> map = new HashMap<>();
            map.put(STORE_TIME, System.currentTimeMillis());
            map.put("m_currentMot", m_currentMot);
            map.put("m_countStillNotDriving",m_countStillNotDriving);
            map.put("m_countWalksNotDriving", m_countWalksNotDriving);
            map.put("m_countStillOnDrive", m_countStillOnDrive);
            map.put("m_countWalkOnDrive", m_countWalkOnDrive);
            map.put("m_lastDriveDetectionTime", m_lastDriveDetectionTime);
            map.put("m_lastHighConfidenceUorT", m_lastHighConfidenceUorT);
            map.put("m_lastFollowingInVehicleSamplesTime", m_lastFollowingInVehicleSamplesTime);
            map.put("m_lastInRowVehicleSamplesTime", m_lastInRowVehicleSamplesTime);
            map.put("m_inVehicleSamplesInRow", m_inVehicleSamplesInRow);
            map.put("m_lastDrivingSpeedTime", m_lastDrivingSpeedTime);
            map.put("m_lastTimeMotChangedToDriving", m_lastTimeMotChangedToDriving);
            map.put("m_locInFirstSeriesOf100", m_locInFirstSeriesOf100);
            map.put("m_timeInFirstSeriesOf100", m_timeInFirstSeriesOf100);
            map.put("m_lastLocationUpdateTime", m_lastLocationUpdateTime);
            map.put("m_lastMostProbableActivity", m_lastMostProbableActivity);

            // The nested history is flattened into scalar keys. For [[a, b], [c]] it writes
            // activityHistorySize=2, historicalActivity0=2, historicalActivity0,0=a,
            // historicalActivity0,1=b, historicalActivity1=1 and historicalActivity1,0=c.
            map.put("activityHistorySize", m_shortTermActivitiesHistory.size());
            List<PlacesActivityType> lastActivity = null;
            for(int i=0; i<m_shortTermActivitiesHistory.size(); i++){
                String activityHistoryEntryName = "historicalActivity"+i;
                lastActivity = m_shortTermActivitiesHistory.get(i);
                map.put(activityHistoryEntryName, lastActivity.size());
                for(int j=0; j<lastActivity.size(); j++){
                    map.put(activityHistoryEntryName+","+j, lastActivity.get(j));
                }
            }

            map.put("m_currLoc", m_currLoc);
            map.put("m_prevLoc", m_prevLoc);
            map.put("m_LocInFirstSuspectedDriveSample", m_LocInFirstSuspectedDriveSample);
            map.put("m_estimatedSpeed", m_estimatedSpeed);
            map.put("m_currLocSampleTime", m_currLocSampleTime);
            map.put("m_prevLocSampleTime", m_prevLocSampleTime);
            map.put("m_prevSpeedCalcTimeMillis", m_prevSpeedCalcTimeMillis);
            map.put("m_secFromLastSample", m_secFromLastSample);
            map.put("m_secFromLastSpeedCalc", m_secFromLastSpeedCalc);
            try{
                memoryRepository.storeMotModuleMemory(map);
            }catch (Exception e){
                TSOLogger.get().e("MotDetectionModule", "was unable to store mot model memory", e);
            }
        }
    }

    /**
     * Reads the map back field by field; an absent key leaves that field at its current value. The
     * result is kept, and m_currentMot is reported to the module, only if it was stored within
     * MAX_DOWN_TIME; otherwise init runs.
     */
    @Override
    public void restore(){
        // Stays 0 when the map or its STORE_TIME key is missing, or when reading fails before that
        // key. The age check below then exceeds MAX_DOWN_TIME and resets the state.
        long storeTimeLong = 0;
        if(memoryRepository != null){
            try {
                Map<String, Object> map = memoryRepository.restoreMotModuleMemory();

                if (map != null) {

                    if (map.containsKey(STORE_TIME)) {
                        storeTimeLong = (long) map.get(STORE_TIME);
                    }

                    if (map.containsKey("m_currentMot")) {
                        m_currentMot = (MotInfo) map.get("m_currentMot");
                    }
                    if (map.containsKey("m_countStillNotDriving")) {
                        m_countStillNotDriving = (int) map.get("m_countStillNotDriving");
                    }

                    if (map.containsKey("m_countWalksNotDriving")) {
                        m_countWalksNotDriving = (int) map.get("m_countWalksNotDriving");
                    }

                    if (map.containsKey("m_countStillOnDrive")) {
                        m_countStillOnDrive = (int) map.get("m_countStillOnDrive");
                    }

                    if (map.containsKey("m_countWalkOnDrive")) {
                        m_countWalkOnDrive = (int) map.get("m_countWalkOnDrive");
                    }

                    if (map.containsKey("m_lastDriveDetectionTime")) {
                        m_lastDriveDetectionTime = (long) map.get("m_lastDriveDetectionTime");
                    }

                    if (map.containsKey("m_lastHighConfidenceUorT")) {
                        m_lastHighConfidenceUorT = (long) map.get("m_lastHighConfidenceUorT");
                    }

                    if (map.containsKey("m_lastFollowingInVehicleSamplesTime")) {
                        m_lastFollowingInVehicleSamplesTime = (long) map.get("m_lastFollowingInVehicleSamplesTime");
                    }

                    if (map.containsKey("m_lastInRowVehicleSamplesTime")) {
                        m_lastInRowVehicleSamplesTime = (long) map.get("m_lastInRowVehicleSamplesTime");
                    }

                    if (map.containsKey("m_inVehicleSamplesInRow")) {
                        m_inVehicleSamplesInRow = (int) map.get("m_inVehicleSamplesInRow");
                    }

                    if (map.containsKey("m_lastDrivingSpeedTime")) {
                        m_lastDrivingSpeedTime = (long) map.get("m_lastDrivingSpeedTime");
                    }

                    if (map.containsKey("m_lastTimeMotChangedToDriving")) {
                        m_lastTimeMotChangedToDriving = (long) map.get("m_lastTimeMotChangedToDriving");
                    }

                    if (map.containsKey("m_locInFirstSeriesOf100")) {
                        m_locInFirstSeriesOf100 = (LocationBaseSensorData) map.get("m_locInFirstSeriesOf100");
                    }

                    if (map.containsKey("m_timeInFirstSeriesOf100")) {
                        m_timeInFirstSeriesOf100 = (long) map.get("m_timeInFirstSeriesOf100");
                    }

                    if (map.containsKey("m_lastLocationUpdateTime")) {
                        m_lastLocationUpdateTime = (long) map.get("m_lastLocationUpdateTime");
                    }

                    if (map.containsKey("m_lastMostProbableActivity")) {
                        m_lastMostProbableActivity = (PlacesActivityType) map.get("m_lastMostProbableActivity");
                    }

                    if (map.containsKey("m_currLoc")) {
                        m_currLoc = (LocationBaseSensorData) map.get("m_currLoc");
                    }

                    if (map.containsKey("m_prevLoc")) {
                        m_prevLoc = (LocationBaseSensorData) map.get("m_prevLoc");
                    }

                    if (map.containsKey("m_LocInFirstSuspectedDriveSample")) {
                        m_LocInFirstSuspectedDriveSample = (LocationBaseSensorData) map.get("m_LocInFirstSuspectedDriveSample");
                    }

                    if (map.containsKey("m_estimatedSpeed")) {
                        m_estimatedSpeed = (float) map.get("m_estimatedSpeed");
                    }

                    if (map.containsKey("m_currLocSampleTime")) {
                        m_currLocSampleTime = (long) map.get("m_currLocSampleTime");
                    }

                    if (map.containsKey("m_prevLocSampleTime")) {
                        m_prevLocSampleTime = (long) map.get("m_prevLocSampleTime");
                    }

                    if (map.containsKey("m_prevSpeedCalcTimeMillis")) {
                        m_prevSpeedCalcTimeMillis = (long) map.get("m_prevSpeedCalcTimeMillis");
                    }

                    if (map.containsKey("m_secFromLastSample")) {
                        m_secFromLastSample = (long) map.get("m_secFromLastSample");
                    }

                    if (map.containsKey("m_secFromLastSpeedCalc")) {
                        m_secFromLastSpeedCalc = (long) map.get("m_secFromLastSpeedCalc");
                    }

                    // Rebuilds the history in stored order by appending to the current list. A
                    // missing entry-size key yields an empty inner list, which keeps the outer
                    // indices aligned.
                    int activityHistorySize = 0;
                    if (map.containsKey("activityHistorySize")) {
                        activityHistorySize = (int) map.get("activityHistorySize");
                    }
                    for (int i = 0; i < activityHistorySize; i++) {
                        int activityHistoryEntrySize = 0;
                        String activityHistoryEntryName = "historicalActivity" + i;
                        if (map.containsKey(activityHistoryEntryName)) {
                            activityHistoryEntrySize = (int) map.get(activityHistoryEntryName);
                        }
                        List<PlacesActivityType> placesActivityTypeList = new ArrayList<>();
                        for (int j = 0; j < activityHistoryEntrySize; j++) {
                            String activityHistoryName = activityHistoryEntryName + "," + j;
                            PlacesActivityType placesActivityType = (PlacesActivityType) map.get(activityHistoryName);
                            placesActivityTypeList.add(placesActivityType);
                        }
                        m_shortTermActivitiesHistory.add(placesActivityTypeList);
                    }
                }
            }catch (Exception e){
                TSOLogger.get().e("MotDetectionModule", "was unable to restore MOT model memory", e);
            }
            //Reset
            if(System.currentTimeMillis() - storeTimeLong > MAX_DOWN_TIME){
                init();
            }else{
                m_motDetectionModule.updateMotValue(m_currentMot);
            }
        }
    }


    /**
     * Accepts a fix only when it has location data and an accuracy not above 100, then advances
     * m_now to its timestamp. It passes the fix to setCurrLoc when no current location exists or
     * more than minTimeSecForSetCurrLoc seconds have passed. It always returns null, because a
     * location by itself changes no mode here.
     */
    @Override
    public MotInfo onLocationReceived(LocationBaseSensorData data) {

        if ((data != null && data.getLocationData() != null) && !(data.getLocationData().getAccuracy() > 100f)) {
            m_now = data.getTimestamp();
            m_lastLocationUpdateTime = m_now;

            // Measured from m_prevLocSampleTime, the time of the location before the current one,
            // not from the current one.
            float secFromLastCurrLoc = (m_now - m_prevLocSampleTime + 1) / 1000f;
            if (m_currLoc == null || secFromLastCurrLoc > V2Params.minTimeSecForSetCurrLoc) {
                setCurrLoc(data);
            }
        }
        return null;
    }

    /**
     * Moves the current fix into m_prevLoc and stores the new one when no current fix exists, or
     * when more than minTimeSecDiffForSpeedCalculation whole seconds have passed since the
     * previous sample or the last speed calculation. Once both fixes exist it recomputes
     * m_estimatedSpeed.
     */
    public synchronized void setCurrLoc(LocationBaseSensorData locData) {

        long currentTimeMillis = m_now;

        if (locData != null) {


            // Integer division truncates to whole seconds, so a 2999 ms gap counts as 2 against
            // the threshold.
            m_secFromLastSample = (currentTimeMillis - m_prevLocSampleTime) / 1000;
            m_secFromLastSpeedCalc = (currentTimeMillis - m_prevSpeedCalcTimeMillis) / 1000;
            float secRequiredDiffForSpeedCalculation = V2Params.minTimeSecDiffForSpeedCalculation;

            if ((m_currLoc == null) || (m_secFromLastSample > secRequiredDiffForSpeedCalculation) || (m_secFromLastSpeedCalc > secRequiredDiffForSpeedCalculation)) {
                m_prevLoc = m_currLoc;
                m_prevLocSampleTime = m_currLocSampleTime;

                m_currLoc = locData;
                m_currLocSampleTime = currentTimeMillis;

                if (m_currLoc != null && m_prevLoc != null) {
                    m_estimatedSpeed = calculateSpeed();
                    log("m_estimatedSpeed = "+ m_estimatedSpeed);

                    m_prevSpeedCalcTimeMillis = currentTimeMillis;

                    if (m_estimatedSpeed > V2Params.minDriveSpeedKmh){
                        m_lastDrivingSpeedTime = m_now;
                    }
                }
            }
        }
    }

    /**
     * Converts the distance between the two fixes and their time gap to km/h as metres / 1000 × 60
     * / minutes. The gap gets 1 ms added and is raised to minTimeSecDiffForSpeedCalculation
     * seconds if shorter. Example: 500 m over 60000 ms gives 0.5 × 60 / 1.0000167 ≈ 30 km/h.
     * Speeds above maxAllowedSpeedKMH become -1, and a missing coordinate makes the distance -1
     * and the speed negative.
     */
    @SuppressWarnings("PointlessArithmeticExpression")
    private float calculateSpeed() {
        float speed = -1;

        if ((m_currLoc != null) && (m_prevLoc != null) ) {
            float distMeter = computeDistanceMeter(m_currLoc, m_prevLoc);

            double timeMinForSpeedCalculation = ((float)(m_currLocSampleTime-m_prevLocSampleTime+1)) / ((float)(60*1000)) ;

            // Floors the time base so that two fixes taken close together cannot produce an
            // inflated speed from a tiny denominator.
            if ((((float)(m_currLocSampleTime-m_prevLocSampleTime+1))/(1000f)) < V2Params.minTimeSecDiffForSpeedCalculation){
                timeMinForSpeedCalculation = V2Params.minTimeSecDiffForSpeedCalculation / 60f;
            }

            float currSpeed = (float)((distMeter / 1000f) * 60 / timeMinForSpeedCalculation);

            if (currSpeed > V2Params.maxAllowedSpeedKMH){
                currSpeed = -1;
            }

            speed = currSpeed;
        }
        return speed;
    }

    /**
     * Takes the first entry as the most probable, or the second when the first is type 4 and a
     * second exists. A null list gives null, and an empty list makes get(0) throw.
     */
    PlacesActivityType filterNonRelevantActivities(List<PlacesActivityType> sortedDescByConfidence){
        PlacesActivityType activityAfterFiltering = null;
        if (sortedDescByConfidence != null){
            activityAfterFiltering = sortedDescByConfidence.get(0);
            if (activityAfterFiltering.getType() == 4 &&
                    sortedDescByConfidence.size() > 1){
                activityAfterFiltering = sortedDescByConfidence.get(1);
            }
        }
        return activityAfterFiltering;
    }

    /**
     * Processes one activity sample and returns a new MotInfo when the mode changes, or null
     * otherwise; a returned value also becomes m_currentMot. Order matters here. Counters and
     * timestamps are updated before the transition tests that read them. History and
     * m_lastMostProbableActivity are updated after, so those tests compare the sample only with
     * earlier ones.
     */
    @Override
    public MotInfo onActivityReceived(ActivitySensorData data) {
        m_now = data.getTimestamp();

        data = mergeCyclingIntoWalking(data);

        List<PlacesActivityType> sortedActivitiesForStoring = data.getProbableActivities();

        PlacesActivityType activityAfterFiltering = filterNonRelevantActivities(sortedActivitiesForStoring);

        MotInfo returnedMot = null;

        // The first mode is taken from here, but m_currentMot is replaced only at the end. This
        // call therefore runs as UNKNOWN: no per-mode counters change, and only a DRIVING entry
        // from enterDriving can override the result.
        if(m_currentMot.getMot() == Mot.UNKNOWN) {
            returnedMot = assignInitialMot(data.getProbableActivities(), data.getTimestamp());
        }

        updateInternalComputaionParams(m_currentMot.getMot(), data.getProbableActivities(), activityAfterFiltering);

        if (isDriving()) {
            Mot stoppedDrivingMot = getStoppedDrivingMot();
            if(stoppedDrivingMot != null){
                returnedMot = new MotInfo(stoppedDrivingMot, data.getTimestamp());
            }
        } else {

            if (enterDriving(data.getProbableActivities(), activityAfterFiltering)) {
                returnedMot = new MotInfo(Mot.DRIVING, data.getTimestamp());
                m_lastTimeMotChangedToDriving = m_now;
            } else if ((m_currentMot.getMot() == Mot.WALKING) && shouldTransitWtoS(data.getProbableActivities())) {
                returnedMot = new MotInfo(Mot.STATIONARY, data.getTimestamp());
            }else if (m_currentMot.getMot() == Mot.STATIONARY){

                // Leaving STATIONARY for WALKING needs only one sample whose unfiltered top entry
                // is type 2 above motChangeThresh. No count is required, unlike the
                // walking-to-stationary path.
                if (data.getProbableActivities().get(0).getConfidence() > V2Params.motChangeThresh) {
                    if (data.getProbableActivities().get(0).getType() == 2) {
                        returnedMot = new MotInfo(Mot.WALKING, data.getTimestamp());
                    }
                }
            }
        }

        updateShortTermHistory(sortedActivitiesForStoring);

        m_lastMostProbableActivity = activityAfterFiltering;

        if (returnedMot != null) {
            m_currentMot = returnedMot;
        }

        return returnedMot;
    }




    /**
     * Decides WALKING to STATIONARY by either of two paths. The first path needs the current top
     * entry to be type 3 above motChangeThresh and m_countStillNotDriving at or above
     * stillCountForWalkingToStillTransition.
     */
    private boolean shouldTransitWtoS(List<PlacesActivityType> probableActivities) {
        boolean shouldTransiction = false;
        boolean firstIsStill = probableActivities.get(0).getType() == 3;
        int firstConfiednce = probableActivities.get(0).getConfidence();
        boolean  firstConfidenceHigh = probableActivities.get(0).getConfidence() > V2Params.motChangeThresh;

        if (firstConfidenceHigh && firstIsStill){
            if (m_countStillNotDriving >= V2Params.stillCountForWalkingToStillTransition){
                shouldTransiction = true;
            }else if (firstConfiednce == 100 && m_countStillNotDriving > V2Params.stillCountForWalkingToStillTransition){
                shouldTransiction = true;
            }
        }

        // The fallback needs enough history, a current high-confidence type-3 top, more than 2000
        // ms since the last change to DRIVING, and more than
        // timeMinutesToWaitBfrDrivingToStationaryChange minutes since the last high-confidence
        // type-0 sample. It also needs the second and third most recent stored samples to be
        // topped by type 3 at or above motChangeThresh; the most recent stored sample is skipped.
        if (!shouldTransiction) {

            if (m_shortTermActivitiesHistory.size() < V2Params.minimalRequiredHistorySamples) {
                shouldTransiction = false;
            } else {
                // With no drive ever entered, m_lastTimeMotChangedToDriving is -1, so this
                // difference is large and the 2000 ms condition holds.
                long timeSinceLastCarDetection = m_now - m_lastTimeMotChangedToDriving;

                // Indexing size-3 requires at least three entries, so
                // minimalRequiredHistorySamples must stay at least 3 to keep these reads in range.
                List<PlacesActivityType> m2 = m_shortTermActivitiesHistory.get(m_shortTermActivitiesHistory.size() - 2);
                List<PlacesActivityType> m3 = m_shortTermActivitiesHistory.get(m_shortTermActivitiesHistory.size() - 3);

                long timeMillisec = V2Params.timeMinutesToWaitBfrDrivingToStationaryChange * 60000;
                boolean isStill = false;

                if (m_now - m_lastDriveDetectionTime > timeMillisec && m2 != null && m3 != null) {
                    isStill = isActivityTypeOverThresh(m2.get(0), 3, V2Params.motChangeThresh)
                            && isActivityTypeOverThresh(m3.get(0), 3, V2Params.motChangeThresh)
                            && m_now - m_lastDriveDetectionTime > timeMillisec;
                }

                boolean bfrDrivingToStationarySamplesCondition = isStill;

                boolean enterStillSampleCondition = (timeSinceLastCarDetection > 2000
                        && firstIsStill
                        && firstConfidenceHigh
                        && bfrDrivingToStationarySamplesCondition);

                shouldTransiction = enterStillSampleCondition;
            }
        }

        return shouldTransiction;
    }


    /**
     * Maps a confident top entry to a first mode: type 2 gives WALKING and type 3 gives
     * STATIONARY. Any other type, a confidence not above motChangeThresh or a null list gives
     * null, which leaves the mode UNKNOWN for the next sample.
     */
    private MotInfo assignInitialMot(List<PlacesActivityType> sortedActivity, long timestamp) {
        MotInfo mot = null;
        if(sortedActivity != null) {
            PlacesActivityType highestPlacesActivityType = sortedActivity.get(0);
            if(highestPlacesActivityType.getConfidence() > V2Params.motChangeThresh){
                switch (highestPlacesActivityType.getType()){
                    case 2:
                        mot = new MotInfo(Mot.WALKING, timestamp);
                        break;
                    case 3:
                        mot = new MotInfo(Mot.STATIONARY, timestamp);
                        break;
                    default: break;
                }
            }
        }
        return mot;
    }

    /**
     * Drops the oldest entry only when the size already exceeds shortTermHistoryLength, before
     * adding, so the list settles at shortTermHistoryLength + 1 entries. With a length of 5, a
     * list of 6 loses one and gains one, staying at 6.
     */
    private void updateShortTermHistory(List<PlacesActivityType> sortedActivity) {
        if ((m_shortTermActivitiesHistory != null)){
            if (m_shortTermActivitiesHistory.size() > V2Params.shortTermHistoryLength) {
                m_shortTermActivitiesHistory.remove(0);
            }

            m_shortTermActivitiesHistory.add(sortedActivity);
        }
    }

    /**
     * Returns DRIVING when a device that MotBtHelper estimates to be a car connects, and null
     * otherwise. Unlike onActivityReceived, it does not assign m_currentMot; only m_now changes
     * here.
     */
    @Override
    public MotInfo onBluetoothDataReceived(BluetoothDeviceSensorData data) {
        MotInfo returnedMot = null;
        m_now = data.getTimestamp();
        if (data.getDeviceInfo().getState() == DeviceConnectionState.CONNECTED) {
            if(MotBtHelper.estimatedAsCarBtDevice(data.getDeviceInfo())) {
                returnedMot = new MotInfo(Mot.DRIVING, data.getTimestamp());
            }
        } else if (data.getDeviceInfo().getState() == DeviceConnectionState.DISCONNECTED) {
            if(MotBtHelper.estimatedAsCarBtDevice(data.getDeviceInfo())) {
            }
        }

        return returnedMot;
    }


    /**
     * Updates the per-mode run counters first. It then stamps timestamps from the filtered top
     * entry in any mode: a high-confidence type 0 refreshes m_lastDriveDetectionTime, and type 0
     * at exactly 100 opens or continues a run for enterDriveFromSeries100. A high-confidence type
     * 5 refreshes m_lastHighConfidenceUorT. In UNKNOWN mode only the timestamps change.
     */
    private void updateInternalComputaionParams(Mot currentMot, List<PlacesActivityType> sortedActivity, PlacesActivityType activityAfterFiltering) {

        switch (currentMot) {
            case DRIVING:
                // Clears the count of still samples taken while not driving, so a later
                // WALKING-to-STATIONARY test starts from zero.
                m_countStillNotDriving = 0;
                updateActivityRecognitionSampleRate(activityAfterFiltering);
                updateCountStillOnDrive(sortedActivity);
                updateCountWalkOnDrive(activityAfterFiltering);

                break;
            case WALKING:
            case STATIONARY:
                updateCountWalkNotDriving(activityAfterFiltering);
                updateCountStillNotDriving(activityAfterFiltering);
                break;
            default:
                break;
        }


        if (activityAfterFiltering.getType() == 0) {

            if (activityAfterFiltering.getConfidence() > V2Params.motChangeThresh) {
                m_lastDriveDetectionTime = m_now;
            }

            if (activityAfterFiltering.getConfidence() == 100){
                // Only the first sample of a run records the start location and time. A type-0
                // sample below 100 closes the run, while samples of other types leave it open.
                if (m_timeInFirstSeriesOf100 == -1){
                    m_locInFirstSeriesOf100 = m_currLoc;
                    m_timeInFirstSeriesOf100 = m_now;
                }
            }else{
                m_timeInFirstSeriesOf100 = -1;
            }

        }

        if (activityAfterFiltering.getType() == 5
                && activityAfterFiltering.getConfidence() > V2Params.motChangeThresh) {
            m_lastHighConfidenceUorT = m_now;
        }
    }

    /**
     * Counts confident type-2 samples while driving. A type 2 at or above
     * countWalksConfidenceThresh adds one; a weaker type 2 or any type 5 leaves the count
     * unchanged; any other type resets it. Example: confident 2, then 5, then 2 gives a count of
     * 2, and a following type 3 gives 0.
     */
    private void updateCountWalkOnDrive(PlacesActivityType activityAfterFiltering) {
        if (activityAfterFiltering.getType() == 2) {
            if (isActivityTypeOverThresh(activityAfterFiltering, 2, V2Params.countWalksConfidenceThresh)){
                m_countWalkOnDrive++;
            }

        } else {
            if ((activityAfterFiltering.getType() != 5)) {
                m_countWalkOnDrive = 0;
            }
        }
    }




    /**
     * Does the same counting outside driving, except that any non-type-2 sample resets the count,
     * with no exemption for type 5.
     */
    private void updateCountWalkNotDriving(PlacesActivityType activityAfterFiltering) {
        if (activityAfterFiltering.getType() == 2) {
            if (isActivityTypeOverThresh(activityAfterFiltering, 2, V2Params.countWalksConfidenceThresh)){
                m_countWalksNotDriving++;
            }
        } else {
            m_countWalksNotDriving = 0;
        }
    }

    /**
     * Counts confident type-3 samples outside driving. A weaker type 3 leaves the count unchanged
     * and any other type resets it; shouldTransitWtoS compares the count with
     * stillCountForWalkingToStillTransition.
     */
    private void updateCountStillNotDriving(PlacesActivityType activityAfterFiltering) {
        if(activityAfterFiltering.getType() == 3) {
            if (isActivityTypeOverThresh(activityAfterFiltering, 3, V2Params.motChangeThresh)) {
                m_countStillNotDriving++;
            }
        }else{
            m_countStillNotDriving = 0;
        }
    }

    /**
     * Uses the unfiltered top entry. Unlike the other counters, a type 3 below motChangeThresh
     * also resets the count, so only an unbroken run of confident type-3 samples reaches
     * consecutiveStillOnDriveTransitionThreshold.
     */
    private void updateCountStillOnDrive(List<PlacesActivityType> sortedActivity) {
        if (sortedActivity.get(0).getType() == 3) {
            if (isActivityTypeOverThresh(sortedActivity.get(0), 3, V2Params.motChangeThresh)) {
                m_countStillOnDrive++;
            }else{
                m_countStillOnDrive = 0;
            }
        } else {
            m_countStillOnDrive = 0;
        }
    }

    private void updateActivityRecognitionSampleRate(PlacesActivityType activityAfterFiltering) {
        if (activityAfterFiltering != m_lastMostProbableActivity) {

        }
    }

    /**
     * The threshold is inclusive (>=), while several callers compare confidence with a strict >. A
     * null activity returns false.
     */
    private boolean isActivityTypeOverThresh(PlacesActivityType activity, int activityType, int confidenceThresh){
        return activity != null && activity.getType() == activityType && activity.getConfidence() >= confidenceThresh;
    }

    private boolean isDriving() {
        return m_currentMot.getMot() == Mot.DRIVING;
    }

    /**
     * Chooses the mode to leave DRIVING for, testing STATIONARY first so it wins when both hold.
     * STATIONARY needs more than consecutiveStillOnDriveTransitionThreshold consecutive confident
     * type-3 samples, more than the configured minutes since the last confident type-0 sample, and
     * at least the post-tilt minutes since the last confident type-5 sample. WALKING needs a walk
     * count above walkCountForDrivingToWalkingTransition.
     */
    private Mot getStoppedDrivingMot() {

        long timeMillisecOnDrive = V2Params.timeMinutesToWaitBfrDrivingToStationaryChange * 60000;

        // Computed in float and truncated to whole milliseconds, so a value of 0.5 would give
        // 30000 ms.
        long timePostTiltMillisecOnDrive = (long)(V2Params.timeMinutesAftrTiltToWaitBfrDrivingToStationaryChange * 60000f);

        long timeSinceLastCarDetection = m_now - m_lastDriveDetectionTime;
        long timePostTilt = m_now - m_lastHighConfidenceUorT;

        if (m_countStillOnDrive > V2Params.consecutiveStillOnDriveTransitionThreshold &&
                timeSinceLastCarDetection > timeMillisecOnDrive && timePostTilt >= timePostTiltMillisecOnDrive) {
            return Mot.STATIONARY;
        } else if (m_countWalkOnDrive > V2Params.walkCountForDrivingToWalkingTransition) {
            return Mot.WALKING;
        }
        return null;
    }


    private void log(String s) {
        // logging is disabled
    }
    /**
     * Confirms entry into driving from a run of 100-confidence type-0 samples. It returns true
     * when the seconds since the last accepted location exceed
     * minutesThresholdToEnterDriveWithoutLocUpdate, or when the average speed from the run's start
     * location to the current one exceeds speedThresholdToEnterDriveFromSeriesOf100. Example: 2 km
     * covered 6 minutes after the run began is 2 / 0.1 h = 20 km/h.
     */
    boolean enterDriveFromSeries100(){
        long timeFromLastSeriesOf100 = m_now - m_timeInFirstSeriesOf100;
        float distMeter = 0;
        // With no start location the distance stays 0, so only the staleness test can pass. A null
        // current location makes the distance -1 m, which is -0.001 km.
        if (m_locInFirstSeriesOf100 != null){
            distMeter = computeDistanceMeter(m_locInFirstSeriesOf100, m_currLoc);
            distMeter /= 1000;
        }
        float timeHoursFromLastSeriesOf100 = (timeFromLastSeriesOf100/1000f)/60/60;
        // Before any location arrives, m_lastLocationUpdateTime is -1, so for timestamps well
        // above zero this elapsed time is large and the staleness test passes.
        float timeFromLastKnownLoc = (m_now - m_lastLocationUpdateTime)/1000f;

        float speed = 0;
        if (timeHoursFromLastSeriesOf100 > 0){
            speed = ((distMeter)/(timeHoursFromLastSeriesOf100));
        }

        if ((timeFromLastKnownLoc > V2Params.minutesThresholdToEnterDriveWithoutLocUpdate) ||
                (speed > V2Params.speedThresholdToEnterDriveFromSeriesOf100)){
            return true;
        }
        return false;
    }
    /**
     * Tests whether to switch to DRIVING through four options. A pair of consecutive type-0
     * samples anchors m_LocInFirstSuspectedDriveSample, and while the anchor is set, options 1, 4
     * and 2 are tried in that order. Option 3 runs when the filtered type changes to 0. The anchor
     * expires once no pair has been seen for longer than
     * timeSecDiffBetweenDriveSpeedAndInVehicleSamples, but only on calls that return false.
     */
    private boolean enterDriving(List<PlacesActivityType> sortedActivity,
                                 PlacesActivityType activityAfterFiltering) {

        if (sortedActivity == null){
            return false;
        }

        // Measured before this call may set the anchor. It is therefore -1 on the sample that
        // first sets the anchor, and on any call that lacks a current location or an anchor.
        float distMeter = computeDistanceMeter(m_currLoc, m_LocInFirstSuspectedDriveSample);
        log("distMeter =  "+distMeter);


        boolean followingInVehicleSamples = followingInVehicleSamples(sortedActivity);
        if (followingInVehicleSamples) {
            if (m_LocInFirstSuspectedDriveSample == null){
                m_LocInFirstSuspectedDriveSample = m_currLoc;
            }

            m_lastFollowingInVehicleSamplesTime =   m_now;
        }

        boolean inDriveSuspectedActivitySeries = inDriveSuspectedActivitySeries(sortedActivity);

        if (inDriveSuspectedActivitySeries) {

            if (enterDriveConditionsMet(1, activityAfterFiltering, distMeter)){
                log("D option 1");
                return true;
            }

            boolean inSeriesOfVeryHighDriveConfidence100Enter = inSeriesOfVeryHighDriveConfidence(sortedActivity, V2Params.numRepetitionsForEnterDrivingWithoutSpeed, V2Params.confidenceForEnterDrivingWithoutSpeed);

            if (inSeriesOfVeryHighDriveConfidence100Enter && enterDriveFromSeries100()){
                log("D option 4");
                return true;
            }

            boolean inSeriesOfVeryHighDriveConfidence97Plus = inSeriesOfVeryHighDriveConfidence(sortedActivity, V2Params.numRepetitionsForEnterDrivingWithoutSpeed, V2Params.confidenceForLastInRowVehicleSamplesTime);

            if (inSeriesOfVeryHighDriveConfidence97Plus){
                m_lastInRowVehicleSamplesTime = m_now;
            }

            // Option 2 stays open for secAftrDriveSamplesToKeepCheckDriveEnterOption2 seconds
            // after the last run at confidenceForLastInRowVehicleSamplesTime. While such a run is
            // in progress it uses minDistForDriveEnterFromRowDriveSamples instead of
            // minDistForDriveEnter.
            long timeFromInRowVehicleSamples = (m_now - m_lastInRowVehicleSamplesTime);

            boolean criteriaForVeryHighConfidenceSamples = (timeFromInRowVehicleSamples < V2Params.secAftrDriveSamplesToKeepCheckDriveEnterOption2*1000) || inSeriesOfVeryHighDriveConfidence97Plus;

            if (criteriaForVeryHighConfidenceSamples){
                float distanceRequiredMeterVeryFromLastInRowVehicleSamples = V2Params.minDistForDriveEnter;
                if (inSeriesOfVeryHighDriveConfidence97Plus){
                    distanceRequiredMeterVeryFromLastInRowVehicleSamples = V2Params.minDistForDriveEnterFromRowDriveSamples;
                }
                if ((activityAfterFiltering.getType() != 2 )
                        && (distMeter > distanceRequiredMeterVeryFromLastInRowVehicleSamples) ) {
                    // Clears the walk-on-drive count on entering DRIVING, so a count left from an
                    // earlier drive cannot trigger the WALKING exit in getStoppedDrivingMot.
                    m_countWalkOnDrive = 0;
                    log("D option 2");
                    return true;

                }
            }

        }

        if (activityAfterFiltering != null) {
            // Option 3 considers only a change of filtered type from the previous sample. A change
            // to type 2 sets m_lastDrivingSpeedTime to 0, so a walking sample invalidates an
            // earlier driving speed for this option.
            if ((m_lastMostProbableActivity != null) && (activityAfterFiltering.getType() != m_lastMostProbableActivity.getType())){
                switch (activityAfterFiltering.getType()) {
                    case 0:
                        int driveConfideceThresh = V2Params.driveConfideceThresh;

                        boolean mostProbableHighConfidence = activityAfterFiltering.getConfidence() > driveConfideceThresh;
                        PlacesActivityType activity = filterNonRelevantActivities(sortedActivity);
                        boolean probableActivityHighConfidence = activity != null && activity.getConfidence() > driveConfideceThresh;
                        boolean isHighConfidence = mostProbableHighConfidence || probableActivityHighConfidence;
                        boolean isProbableDriving = activity != null && activity.getType() == 0;
                        // Whole seconds since setCurrLoc last saw a speed above minDriveSpeedKmh.
                        // This must be below timeSecDiffBetweenDriveSpeedAndInVehicleSamples.
                        long timeFromDrivingSpeed = ((m_now - m_lastDrivingSpeedTime)/1000);
                        if (isProbableDriving && isHighConfidence && (timeFromDrivingSpeed < V2Params.timeSecDiffBetweenDriveSpeedAndInVehicleSamples) &&
                                (distMeter > V2Params.minDistForDriveEnter)){
                            m_countWalkOnDrive = 0;
                            log("D option 3");
                            return true;

                        }

                        break;
                    case 2:
                        m_lastDrivingSpeedTime = 0;
                        break;
                }
            }
        }

        // Expires the suspected-drive anchor. With the MAX_VALUE sentinel the difference is
        // negative, so an unset time never triggers the expiry.
        if ((m_now - m_lastFollowingInVehicleSamplesTime)/1000 > V2Params.timeSecDiffBetweenDriveSpeedAndInVehicleSamples){
            m_lastFollowingInVehicleSamplesTime = Long.MAX_VALUE;
            m_LocInFirstSuspectedDriveSample = null;
        }

        return false;
    }

    /**
     * Evaluates entry option 1, the only option handled here; any other value returns false. It
     * needs a speed above minDriveSpeedKmh, a filtered sample that is not type 2, a distance from
     * the anchor above minDistForDriveEnter, and the last type-0 pair between 0 and
     * timeSecDiffBetweenDriveSpeedAndInVehicleSamples seconds ago.
     */
    private boolean enterDriveConditionsMet(int enterOption, PlacesActivityType activityAfterFiltering, float distMeter) {

        switch(enterOption){
            case 1:
                long timeFromFollowingInVehicleSamples = (m_now - m_lastFollowingInVehicleSamplesTime)/1000;

                int activityHistorySize = m_shortTermActivitiesHistory.size();
                List<PlacesActivityType> m1 = null;
                List<PlacesActivityType> m2 = null;
                List<PlacesActivityType> m3 = null;
                List<PlacesActivityType> m4 = null;
                int numWalks = 0;
                // Walks in the last four stored samples are counted only when the last pair is
                // more than 50 seconds old and four samples exist. Otherwise numWalks stays 0 and
                // cannot block entry. Example: tops 2, 3, 2, 0 give numWalks 2.
                if ((timeFromFollowingInVehicleSamples > 50) && (activityHistorySize >= 4)){
                    m1 = m_shortTermActivitiesHistory.get(activityHistorySize - 1);

                    m2 = m_shortTermActivitiesHistory.get(activityHistorySize - 2);

                    m3 = m_shortTermActivitiesHistory.get(activityHistorySize - 3);

                    m4 = m_shortTermActivitiesHistory.get(activityHistorySize - 4);
                    if (m1 != null && m2 != null && m3 != null && m4 != null){
                        numWalks = (m1.get(0).getType() == 2 ?1:0) +
                                (m2.get(0).getType() == 2 ?1:0) +
                                (m3.get(0).getType() == 2 ?1:0) +
                                (m4.get(0).getType() == 2 ?1:0);
                    }
                }

                boolean significantSpeed = (m_estimatedSpeed > V2Params.minDriveSpeedKmh);

                boolean notWalking = (activityAfterFiltering.getType() != 2 );

                boolean significantDistFromLastInVehicleSample = (distMeter > V2Params.minDistForDriveEnter);
                boolean recentFollowingInVehicleSamples = (timeFromFollowingInVehicleSamples <= V2Params.timeSecDiffBetweenDriveSpeedAndInVehicleSamples);
                boolean lowNumWalksInLast5samples = !(numWalks >= V2Params.numWalksInLastSamplesThatPreventsDriveEntry);
                // False while the pair time holds the Long.MAX_VALUE sentinel, because the
                // difference is then negative.
                boolean validFollowingInVehicleTime = timeFromFollowingInVehicleSamples>=0;

                if (significantSpeed && notWalking
                        && significantDistFromLastInVehicleSample
                        && recentFollowingInVehicleSamples
                        && lowNumWalksInLast5samples
                        && validFollowingInVehicleTime){
                    return true;
                }
                break;

        }

        return false;
    }


    /**
     * True when the current unfiltered top entry and the tops of the previous
     * numRepetitionsForEnterDriving - 1 stored samples are all type 0 at or above the threshold.
     * Example with 3 repetitions: the current sample plus the last two history entries must pass,
     * and with only one entry stored it returns false.
     */
    private boolean inSeriesOfVeryHighDriveConfidence(List<PlacesActivityType> sortedActivity, int numRepetitionsForEnterDriving, int veryHighConfidenceThresh) {
        boolean inSeriesOfVeryHighDriveConfidence = false;

        int driveConfideceThresh = veryHighConfidenceThresh;
        boolean mostProbableHighesConfidence = (sortedActivity.get(0).getType() == 0) && (sortedActivity.get(0).getConfidence() >= driveConfideceThresh);
        if (mostProbableHighesConfidence){


            if (m_shortTermActivitiesHistory.size() >= numRepetitionsForEnterDriving-1){
                boolean recentExploredSamplesAreAllHighConfidence = true;
                List<PlacesActivityType> recentSample = null;
                for (int i = 0 ; i<numRepetitionsForEnterDriving-1 ; i++){
                    recentSample = m_shortTermActivitiesHistory.get(m_shortTermActivitiesHistory.size()-1-i);
                    recentExploredSamplesAreAllHighConfidence = recentExploredSamplesAreAllHighConfidence &&
                            (recentSample.get(0).getType() == 0) &&
                            (recentSample.get(0).getConfidence() >=  driveConfideceThresh);

                    if (!recentExploredSamplesAreAllHighConfidence){
                        break;
                    }
                }

                if (recentExploredSamplesAreAllHighConfidence){
                    inSeriesOfVeryHighDriveConfidence = true;
                }
            }
        }

        return inSeriesOfVeryHighDriveConfidence;
    }



    /**
     * Computes the haversine great-circle distance in metres using a radius of 6,400,000 m. It
     * returns -1 when either location or its coordinates are null. Example: 0.001° of latitude at
     * equal longitude gives about 111.7 m.
     */
    private float computeDistanceMeter(LocationBaseSensorData locStart, LocationBaseSensorData locEnd) {
        float result = -1;
        if ((locStart != null) && (locStart.getLocationData() != null) &&
                (locEnd!=null) && locEnd.getLocationData() !=null) {
            final int R = 6400000; // Radius of the earth

            double latCurr = locStart.getLocationData().getLatitude();
            double latPrev = locEnd.getLocationData().getLatitude();

            double lonCurr = locStart.getLocationData().getLongitude();
            double lonPrev = locEnd.getLocationData().getLongitude();

            // Taking absolute differences does not change the result, because each is halved and
            // squared through sin.
            double latDistance = Math.PI / 180 * (Math.abs(latPrev - latCurr));
            double lonDistance = Math.PI / 180 * (Math.abs(lonPrev - lonCurr));
            double a = Math.sin(latDistance / 2) * Math.sin(latDistance / 2) +
                    Math.cos(Math.PI / 180 * latCurr) * Math.cos(Math.PI / 180 * latPrev) *
                            Math.sin(lonDistance / 2) * Math.sin(lonDistance / 2);

            double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

            float distanceMeter = (float)(R * c);
            result = distanceMeter;
        }

        return result;
    }


    /**
     * True exactly while the anchor location is set.
     */
    private boolean inDriveSuspectedActivitySeries(List<PlacesActivityType> probableActivities) {
        boolean inDriverSuspectedActivitySeries = false;

        if (m_LocInFirstSuspectedDriveSample !=null){
            inDriverSuspectedActivitySeries = true;
        }
        return inDriverSuspectedActivitySeries;

    }


    /**
     * True when the filtered current sample and the filtered previous sample are both type 0 and
     * at least one has confidence above driveConfideceThresh; false when there is no history.
     * Example: a previous type 0 at 60 and a current type 0 at 90, with a threshold of 70, passes.
     */
    private boolean followingInVehicleSamples(List<PlacesActivityType> probableActivities) {
        boolean followingInVehicleSamples = false;
        if (m_shortTermActivitiesHistory.size() >= 1){

            List<PlacesActivityType> lastActivity = m_shortTermActivitiesHistory.get(m_shortTermActivitiesHistory.size()-1);

            PlacesActivityType currActivity = probableActivities == null ? null : filterNonRelevantActivities(probableActivities);

            int currConf = (currActivity == null)? 0 : currActivity.getConfidence();
            boolean isCurrHighConfidence = (currActivity != null) && (currConf > V2Params.driveConfideceThresh);

            PlacesActivityType lastActivitySorted = (lastActivity == null)? null : filterNonRelevantActivities(lastActivity);

            if ((currActivity != null) &&
                    (lastActivitySorted!= null)) {

                boolean isLastHighConfidence = lastActivitySorted.getConfidence() > V2Params.driveConfideceThresh;
                boolean oneOfLatestSamplesIsHighConfidence = isCurrHighConfidence || isLastHighConfidence;

                boolean currDriving = currActivity.getType() == 0;
                boolean lastDriving = lastActivitySorted.getType() == 0;

                boolean bothLastCurrInVehicleMostProbable = currDriving && lastDriving;

                if(bothLastCurrInVehicleMostProbable && oneOfLatestSamplesIsHighConfidence){
                    followingInVehicleSamples = true;
                }
            }
        }

        return followingInVehicleSamples;
    }

    /**
     * Returns a new sample with the same timestamp whose entries are fresh copies, so changing a
     * confidence here leaves the caller's objects untouched. Any type-1 entry is removed and its
     * confidence is folded into the type-2 entry as the maximum of the two. If no type-2 entry
     * exists, one is first added with confidence 0.
     */
    ActivitySensorData mergeCyclingIntoWalking(ActivitySensorData data) {
        List<PlacesActivityType> placesActivityList = new ArrayList<PlacesActivityType>();

        for(PlacesActivityType t : data.getProbableActivities()) {
            placesActivityList.add(new PlacesActivityType(t.getConfidence(), t.getType(), t.getNameFromType()));
        }

        PlacesActivityType foundWalk = null;
        PlacesActivityType foundCycle = null;
        // If a type appears more than once, its last occurrence is the one used for merging.
        for(PlacesActivityType act : placesActivityList) {
            switch (act.getType()) {
                case 1:
                    foundCycle = act;
                    break;
                case 2:
                    foundWalk = act;
                    break;
            }
        }

        if(foundCycle != null) {
            if(foundWalk == null) {
                foundWalk = new PlacesActivityType(0, 2, "");
                placesActivityList.add(foundWalk);
            }

            foundWalk.setConfidence(Math.max(foundWalk.getConfidence(), foundCycle.getConfidence()));

            // The list keeps its original order and is not re-sorted. For example, [type 1 at 70,
            // type 3 at 20, type 2 at 10] becomes [type 3 at 20, type 2 at 70], so callers using
            // get(0) then see type 3 first.
            placesActivityList.remove(foundCycle);
        }

        return new ActivitySensorData(data.getTimestamp(), placesActivityList);
    }

}
