/*
 * Fuses activity recognition, location speed and car Bluetooth state into one mode-of-transport
 * estimate that is pushed to an IMotDetectionModule. The on...Received callbacks only filter and
 * buffer input (activity samples into m_ARinputQ, locations into m_locationInputList, car
 * Bluetooth state into fields) and schedule an immediate alarm. All processing happens later in
 * onAlarm. There, buffered activity is folded into per-Mot weighted moving averages and location
 * velocity is recomputed. A 5-second padding alarm keeps running for 90 seconds after the latest
 * activity, and each alarm ends with a prediction sent to the module.
 */
package com.intel.wearable.platform.timeiq.places.modules.motmodule.algs;

import com.intel.wearable.platform.timeiq.common.factory.CommonClassPool;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmListener;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmManager;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.dbobjects.places.mot.Mot;
import com.intel.wearable.platform.timeiq.dbobjects.places.mot.MotInfo;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry.GeoUtil;
import com.intel.wearable.platform.timeiq.sensors.datatypes.PlacesActivityType;
import com.intel.wearable.platform.timeiq.sensors.datatypes.activity.ActivitySensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.bluetooth.BluetoothDeviceSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.bluetooth.DeviceConnectionState;
import com.intel.wearable.platform.timeiq.sensors.datatypes.location.LocationBaseSensorData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Vector;

/**
 * Registers itself as the listener of every alarm it schedules, so the moving averages, location
 * features and m_currMot are updated only inside onAlarm.
 */
public class MotDetectoriPhone implements ITSOAlarmListener, IMotDetector {
    private static ITSOLogger LOGGER = CommonClassPool.getTSOLogger();
    private static String TAG = MotDetectoriPhone.class.getSimpleName();
    private static final boolean DEBUG = false;

    //MotDetection algorithm constants
    public static final int AR_NO_CONFIDENCE_BASE = 0;
    /**
     * Raw activity-recognition confidences: convertActivityToRange3 accepts exactly these four
     * values and maps each to the 0..3 scale below, e.g. 60 becomes AR_MEDIUM_CONFIDENCE = 2.
     */
    public static final int AR_LOW_CONFIDENCE_BASE = 30;
    public static final int AR_MEDIUM_CONFIDENCE_BASE = 60;
    public static final int AR_HIGH_CONFIDENCE_BASE = 100;

    /**
     * Compact scale used for all later arithmetic. After squaring by CONFIDENCE_POWER, one
     * activity contributes at most 9, and stationary at most (3 * 0.5)^2 = 2.25.
     */
    public static final int AR_HIGH_CONFIDENCE = 3;
    public static final int AR_MEDIUM_CONFIDENCE = 2;
    public static final int AR_LOW_CONFIDENCE = 1;
    public static final int AR_NO_CONFIDENCE = 0;
    /**
     * Minimum time span, summed across the location window, needed before a velocity is computed.
     * Shorter spans leave the previous velocity and confidence in place.
     */
    private static final long MIN_TIME_DIFF = 70 * 1000L; //msecs
    /**
     * Hysteresis gate: switching into DRIVING from another mode requires recent location data
     * showing at least this speed.
     */
    private static final double MIN_SPEED_TO_ENTER_DRIVING = 8;//[km/h]
    /**
     * Samples past this age are dropped only while more than two remain. With exactly two, the
     * looser MAX_SPARSE_LOCATION_AGE applies, so sparse fixes can still yield a speed.
     */
    private static final long MAX_LOCATION_AGE = 140 * 1000L; //msecs
    private static final long MAX_SPARSE_LOCATION_AGE = 360 * 1000L; //msecs
    private static final Double STATIONARY_FACTOR = 0.5; //Must be between zero and one. The lower the values we use here, the higher the penalty
    /**
     * Exponent applied to every per-Mot confidence, widening the gaps between modes before they
     * are averaged.
     */
    private static final double CONFIDENCE_POWER = 2.0;
    private static final double CONFIDENCE_TOLERANCE = 0.7; //Minimal gap between the two best confidences
    private static final double LOC_STAT_CONFIDENCE_THRESHOLD = 0.95;//Location threshold for stationary
    private static final double LOC_DRIVE_CONFIDENCE_THRESHOLD = 0.75;//Location threshold for driving
    /**
     * Equals 1.6 and is multiplied by (1 - location confidence) when location strongly suggests
     * movement, e.g. confidence 0.1 adds 1.44 to driving.
     */
    private static final double LOC_DRIVE_BOOST = 0.8 * CONFIDENCE_POWER;
    /**
     * Multiplied by the location confidence itself, e.g. 0.97 adds about 0.68 to stationary.
     */
    private static final double LOC_STATIONARY_BOOST = 0.7;
    /**
     * 90 seconds. It is passed to each WeightedMovingAverage and also sets how long padding ticks
     * continue after the latest activity sample.
     */
    public static final int AR_MOVING_WINDOW_SIZE = 1 * 60 * 1000 + 30 * 1000;  // in msecs
    /**
     * Interval of the padding alarm, which keeps feeding the last activity reading into the
     * averages between activity samples.
     */
    public static long TICK_DELAY = 1 * 5 * 1000L; // in msecs
    /**
     * Locations are kept only when their reported accuracy value is strictly below this.
     */
    private static final float VALID_ACCURACY = 200.0f;  // Filter bad locations
    private static final long ZERO_DELAY = 0L;

    // Alarm action definitions
    private static final String ALARM_BT = "SCHEDULED_MOT_DETECTOR_BT";
    private static final String ALARM_PADDING = "SCHEDULED_MOT_DETECTOR_PADDING";
    private static final String ALARM_NEW_AR_DATA = "SCHEDULED_MOT_DETECTOR_NEW_AR_DATA";
    private static final String ALARM_NEW_LOC_DATA = "SCHEDULED_MOT_DETECTOR_LOCATION_DATA";

    // Alarm unique id definition - to allow canceling of alarms. We want only one instance of an alarm.
    private static final String ALARM_ID_BT = "MOT_DETECTOR_ALARM_ID_BT";
    private static final String ALARM_ID_PAD = "MOT_DETECTOR_ALARM_ID_PAD";
    private static final String ALARM_ID_NEW_AR_DATA = "MOT_DETECTOR_ALARM_ID_AR";
    private static final String ALARM_ID_LOC = "MOT_DETECTOR_ALARM_ID_LOC";

    /**
     * Last state of a Bluetooth device judged to be a car device. Other devices never change it,
     * and it holds until another car-device event arrives.
     */
    DeviceConnectionState m_lastBlueToothState = DeviceConnectionState.UNKNOWN;
    long m_lastBlueToothStateTime = System.currentTimeMillis();
    // Moment we got the BT state
    private long m_lastDriveTime; // Moment we last predicted driving
    private static final int TIME_WITHOUT_DRIVING_PRED_MINS=10;
    /**
     * One average per Mot value, all created in the constructor. Reads and writes go through
     * synchronized blocks on this map.
     */
    private Map<Mot, WeightedMovingAverage> m_movingAverages;
    private final IMotDetectionModule m_motDetectionModule;
    /**
     * Converted activity samples waiting for the next ALARM_NEW_AR_DATA. Vector synchronizes add
     * and remove between the sensor callbacks and alarm handling.
     */
    private Vector<ActivitySensorData> m_ARinputQ;
    /**
     * Sliding window of accepted location samples in arrival order. calculateLocationFeatures
     * trims it from the front.
     */
    private Vector<LocationBaseSensorData> m_locationInputList;
    private long LOCATION_SAMPLE_RELEVANCE_TIME_MINS = 2;
    /**
     * -1 means no velocity-based confidence exists yet. Predictions use location only when this is
     * positive.
     */
    private double m_lastLocationConfidence = -1d;
    /**
     * Holds the timestamp of the newest sample used, not the time of calculation, so recency is
     * measured from when the location was taken.
     */
    private long m_lastLocationConfidenceCalcTime = -1L;

    /**
     * Starts at -1, below MIN_SPEED_TO_ENTER_DRIVING, so the gate allows no entry into DRIVING
     * before a velocity exists.
     */
    private double m_lastLocationVelocity = -1d;
    /**
     * Padding ticks are rescheduled only while the current time is before this. Each activity
     * sample pushes it 90 seconds ahead.
     */
    private Long m_tickUntil;
    /**
     * Latest converted activity reading. It is re-added to the averages for every elapsed interval
     * until the next sample replaces it.
     */
    private Map<Mot, Double> m_lastActivityData;
    /**
     * Time the averages were last fed. The gap up to the next feed is the elapsed time passed
     * along with the held reading.
     */
    private long m_lastActivityAverageCalcTime;
    /**
     * Current published mode, used for hysteresis during prediction; starts as UNKNOWN.
     */
    private Mot m_currMot;

    public MotDetectoriPhone(IMotDetectionModule motDetectionModule) {
        LOGGER = CommonClassPool.getTSOLogger();

        this.m_motDetectionModule = motDetectionModule;
        m_movingAverages = new HashMap<>();
        // Every Mot gets an average, so lookups by any Mot find one, including CYCLING, which
        // activity data never feeds.
        for (Mot mot : Mot.values()) {
            m_movingAverages.put(mot, new WeightedMovingAverage(AR_MOVING_WINDOW_SIZE));
        }
        m_ARinputQ = new Vector<>();
        m_locationInputList = new Vector<>();
        // Seeds an all-zero reading, so padding before the first real sample adds zeros to the
        // averages.
        m_lastActivityData = createInitialActivityData();
        // With zero here, the first feed passes the whole current epoch time as the elapsed gap.
        m_lastActivityAverageCalcTime = ZERO_DELAY;
        m_tickUntil = ZERO_DELAY;
        m_currMot = Mot.UNKNOWN;
    }


    /**
     * Maps raw activity type codes to Mot: 0 driving, 1 cycling, 2 and 7 walking, 3 stationary, 8
     * running. Code 5 and any other code, such as 4, give UNKNOWN.
     */
    protected static Mot getMotForActivity(int activityType) {
        switch (activityType) {
            case 0:
                return Mot.DRIVING;
            case 5:
                return Mot.UNKNOWN;
            case 2:
            case 7:
                return Mot.WALKING;
            case 3:
                return Mot.STATIONARY;
            case 8:
                return Mot.RUNNING;
            case 1:
                return Mot.CYCLING;
            default:
                return Mot.UNKNOWN;
        }
    }

    /**
     * All four entries carry zero confidence, so the resulting map is zero for every Mot it holds
     * (cycling removed), since 0 * 0.5 and 0 squared stay 0.
     */
    private Map<Mot, Double> createInitialActivityData() {
        List<PlacesActivityType> initialPlacesActivityTypes = new ArrayList<>();
        initialPlacesActivityTypes.add(new PlacesActivityType(AR_NO_CONFIDENCE, 3, ""));
        initialPlacesActivityTypes.add(new PlacesActivityType(AR_NO_CONFIDENCE, 7, ""));
        initialPlacesActivityTypes.add(new PlacesActivityType(AR_NO_CONFIDENCE, 0, ""));
        initialPlacesActivityTypes.add(new PlacesActivityType(AR_NO_CONFIDENCE, 4, ""));
        ActivitySensorData initialSampleActivitySensorData = new ActivitySensorData(ZERO_DELAY, initialPlacesActivityTypes);
        return getMotDataFromActivity(initialSampleActivitySensorData);
    }

    @Override
    public MotInfo onActivityReceived(ActivitySensorData activityData) {
        // Conversion runs before queuing, so a confidence other than 0, 30, 60 or 100 throws here
        // and nothing is queued.
        ActivitySensorData analysedActivityData = convertActivityToRange3(activityData);
        String msg = "MotDetector: Received activity " + analysedActivityData;
        LOGGER.d(TAG, msg);
        m_ARinputQ.add(analysedActivityData);
        // Extends the padding window to 90 seconds past this sample, so ticks keep running while
        // activity keeps arriving.
        m_tickUntil = ClassFactory.getInstance().resolve(ITSOTimeUtil.class).getCurrentTimeMillis() + AR_MOVING_WINDOW_SIZE;
        // Zero delay defers processing to onAlarm. This method returns null, and the result
        // reaches the module through updateMotValue.
        ClassFactory.getInstance().resolve(ITSOAlarmManager.class).setApproximateAlarm(this, ALARM_NEW_AR_DATA, ALARM_ID_NEW_AR_DATA, null, ZERO_DELAY);
        return null;

    }

    @Override
    public MotInfo onBluetoothDataReceived(BluetoothDeviceSensorData bluetoothData) {
        String msg = "MotDetector: Received BT " + bluetoothData;
        LOGGER.d(TAG, msg);

        // Only devices that MotBtHelper estimates to be car devices update the stored state and
        // trigger a prediction.
        if (MotBtHelper.estimatedAsCarBtDevice(bluetoothData.getDeviceInfo())) {
            m_lastBlueToothState = bluetoothData.getDeviceInfo().getState();
            m_lastBlueToothStateTime = ClassFactory.getInstance().resolve(ITSOTimeUtil.class).getCurrentTimeMillis();
            ClassFactory.getInstance().resolve(ITSOAlarmManager.class).setApproximateAlarm(this, ALARM_BT, ALARM_ID_BT, null,
                    ZERO_DELAY);
        }

        return null;
    }


    @Override
    public MotInfo onLocationReceived(LocationBaseSensorData locationData) {
        String msg = "MotDetector: Received location " + locationData;
        LOGGER.d(TAG, msg);

        // Rejected locations are dropped without scheduling an alarm.
        if (isLocationSampleValid(locationData)) {
            m_locationInputList.add(locationData);
            ClassFactory.getInstance().resolve(ITSOAlarmManager.class).setApproximateAlarm(this, ALARM_NEW_LOC_DATA, ALARM_ID_LOC, null,
                    ZERO_DELAY);
        }
        return null;
    }

    /**
     * Synchronized, so alarms are handled one at a time. Every alarm type ends in a prediction and
     * a listener update, including ALARM_BT, which has no branch of its own.
     */
    @Override
    public synchronized void onAlarm(String type, String id, String extra) {
        long currTs = ClassFactory.getInstance().resolve(ITSOTimeUtil.class).getCurrentTimeMillis();
        String msg = "Action = " + type + ", Current time = " + currTs;
        LOGGER.d(TAG, msg);

        if (type.equals(ALARM_NEW_AR_DATA)) {
            // New activity: feed the held reading up to now, then swap in each queued sample.
            updateActivityMovingAverageWithNewData();
        } else if (type.equals(ALARM_PADDING)) {
            updateActivityMovingAverageWithPadding();
        } else if (type.equals(ALARM_NEW_LOC_DATA)) {
            // Location alarms first bring the averages up to now, so the prediction below combines
            // current averages with the new speed.
            updateActivityMovingAverageWithPadding();
            calculateLocationFeatures();
        }
        // Reschedules itself every TICK_DELAY. Once 90 seconds pass without new activity the chain
        // stops, and the averages are then fed only on other alarms.
        if (currTs < m_tickUntil) {
            ClassFactory.getInstance().resolve(ITSOAlarmManager.class).setApproximateAlarm(this, ALARM_PADDING, ALARM_ID_PAD, null,
                    TICK_DELAY);
        }
        MotInfo mot = predictMotBasedOnAllSources();
        updateListeners(mot);

    }

    /**
     * Starts from the moving-average prediction and replaces it when recent location confidence
     * exists. It then applies the driving-entry gate and the Bluetooth override, in that order,
     * and records the result as m_currMot.
     */
    private MotInfo predictMotBasedOnAllSources() {
        MotInfo movingAveragePrediction = getPredictionFromMovingAverage();
        String msg = "MotDetector: Predicted mot from Moving Average =  " + movingAveragePrediction;
        LOGGER.d(TAG, msg);
        MotInfo ret;
        StringBuilder locationInfo = new StringBuilder();
        long currentTimeMillis = ClassFactory.getInstance().resolve(ITSOTimeUtil.class).getCurrentTimeMillis();
        // 2 minutes. Location confidence older than this, measured from the newest sample's
        // timestamp, is ignored.
        final long relevantTimeBoundary = LOCATION_SAMPLE_RELEVANCE_TIME_MINS * 60L * 1000L;
        boolean isRecentLocationData = currentTimeMillis - m_lastLocationConfidenceCalcTime < relevantTimeBoundary;
        if (isRecentLocationData && m_lastLocationConfidence > 0) {
            msg = "Evaluating location confidence " + m_lastLocationConfidence + " taken at " + m_lastLocationConfidenceCalcTime;
            LOGGER.d(TAG, msg);
            double stationaryConfidence = getCurrentMovingAverageConfidence(Mot.STATIONARY);
            double drivingConfidence = getCurrentMovingAverageConfidence(Mot.DRIVING);
            double walkingConfidence = getCurrentMovingAverageConfidence(Mot.WALKING);
            // Only these four modes compete here, so RUNNING and CYCLING cannot win when location
            // is used.
            double unknownConfidence = getCurrentMovingAverageConfidence(Mot.UNKNOWN);
            // At most one boost fires, since the stationary boost needs a confidence above 0.95
            // and the driving boost needs one below 1 - 0.75 = 0.25.
            if (m_lastLocationConfidence > LOC_STAT_CONFIDENCE_THRESHOLD) {
                stationaryConfidence = stationaryConfidence + LOC_STATIONARY_BOOST * m_lastLocationConfidence;
                msg = "Adding location confidence " + m_lastLocationConfidence + " to stationary confidence";
                LOGGER.d(TAG, msg);
            }
            if (m_lastLocationConfidence < 1 - LOC_DRIVE_CONFIDENCE_THRESHOLD) {
                drivingConfidence = drivingConfidence + LOC_DRIVE_BOOST * (1 - m_lastLocationConfidence);
                msg = "Adding location confidence " + m_lastLocationConfidence + " to driving confidence";
                LOGGER.d(TAG, msg);
            }
            Map<Mot, Double> confidences = new HashMap<>();
            confidences.put(Mot.STATIONARY, stationaryConfidence);
            confidences.put(Mot.WALKING, walkingConfidence);
            confidences.put(Mot.DRIVING, drivingConfidence);
            confidences.put(Mot.UNKNOWN, unknownConfidence);

            ret = getPredictionFromConfidences(confidences);
            msg = "MotDetector: Predicted mot from MA and location =  " + ret;
            LOGGER.d(TAG, msg);
        } else {
            ret = movingAveragePrediction;
        }


        // Driving-entry gate: a new DRIVING result is replaced by the current mode unless recent
        // location gives at least 8 km/h, e.g. current WALKING at 5 km/h stays WALKING. When the
        // current mode is already DRIVING, the gate does not apply.
        if (ret.getMot() == Mot.DRIVING && m_currMot != Mot.DRIVING
                && (!isRecentLocationData || m_lastLocationVelocity < MIN_SPEED_TO_ENTER_DRIVING)) {
            ret.setMot(m_currMot);
        }

        // Runs after the gate, so a connected car device sets DRIVING with confidence 100,
        // whatever the speed, whenever didARPredictDrivingLately returns true.
        if (m_lastBlueToothState.equals(DeviceConnectionState.CONNECTED)) {        //Putting on special priority only if AR predicted driving recently.
            if (didARPredictDrivingLately(TIME_WITHOUT_DRIVING_PRED_MINS)) {
                ret = new MotInfo(Mot.DRIVING, 100d, ClassFactory.getInstance().resolve(ITSOTimeUtil.class).getCurrentTimeMillis());
                msg = "MotDetector: Changing prediction due to BT =  " + ret;
                LOGGER.d(TAG, msg);
            } else {
                msg = "MotDetector: Not changing prediction due to BT because AR did not predict driving in the last " + TIME_WITHOUT_DRIVING_PRED_MINS + " minutes.";
                LOGGER.d(TAG, msg);
            }
        }
        // Stored so that the next prediction's hysteresis and confidence fallback work from this
        // result.
        m_currMot = ret.getMot();
        if (m_currMot.equals(Mot.DRIVING)) {
            m_lastDriveTime = ClassFactory.getInstance().resolve(ITSOTimeUtil.class).getCurrentTimeMillis();
        }
        return ret;
    }


    private void updateListeners(MotInfo mot) {
        m_motDetectionModule.updateMotValue(mot);
    }

    private boolean isLocationSampleValid(LocationBaseSensorData locationData) {
        float accuracy = locationData.getLocationData().getAccuracy();
        return (accuracy < VALID_ACCURACY);
    }


    /**
     * Derives an average speed in km/h from the location window and turns it into a stationary
     * confidence via MotLocationHelperIphone. Earlier values stay untouched when fewer than two
     * samples remain or the time span is too short.
     */
    private void calculateLocationFeatures() {
        long currentTimeMillis = ClassFactory.getInstance().resolve(ITSOTimeUtil.class).getCurrentTimeMillis();
        // Drops samples older than 140 seconds, but always keeps at least two.
        while (m_locationInputList.size() > 2 &&
                currentTimeMillis - m_locationInputList.get(0).getTimestamp() > MAX_LOCATION_AGE) {
            m_locationInputList.remove(0);
        }
        // With exactly two left, the older one is dropped once past 360 seconds. That leaves one
        // sample, so nothing is calculated.
        while (m_locationInputList.size() == 2 &&
                currentTimeMillis - m_locationInputList.get(0).getTimestamp() > MAX_SPARSE_LOCATION_AGE) {
            //For a case we have no new locations for some time
            m_locationInputList.remove(0);
        }

        //We need at least 2 values to have something to calculate
        if (m_locationInputList.size() >= 2) {
            double totalDistanceKm = 0;
            LocationBaseSensorData loc1 = m_locationInputList.get(0);
            LocationBaseSensorData loc2 = null;
            double totalTimeDiff = 0;

            // loc1 stays the first sample, so each later sample adds its own time offset and its
            // straight-line distance from that first sample to the totals.
            for (int i = 1; i < m_locationInputList.size(); i++) {
                loc2 = m_locationInputList.get(i);
                totalTimeDiff += loc2.getTimestamp() - loc1.getTimestamp();
                double lat1 = loc1.getLocationData().getLatitude();
                double lng1 = loc1.getLocationData().getLongitude();
                double lat2 = loc2.getLocationData().getLatitude();
                double lng2 = loc2.getLocationData().getLongitude();
                double distanceInMeters = GeoUtil.calculateDistance(lat1, lng1, lat2, lng2);
                double distanceInKm = distanceInMeters / 1000;
                totalDistanceKm += distanceInKm;
            }
            // Checked on the summed offsets, e.g. two samples 60 seconds apart give 60000 < 70000,
            // so the method returns and the previous values stay.
            if (totalTimeDiff < MIN_TIME_DIFF) {
                //Samples are too close in time to calculate a velocity
                return;
            }
            // Kilometres over hours: 0.5 km across 90000 ms gives 0.5 / 0.025 = 20 km/h.
            m_lastLocationVelocity = totalDistanceKm / (totalTimeDiff / (3600 * 1000));
            // Value in 0..1 from the helper: high means the speed looks stationary, low means it
            // looks like driving.
            m_lastLocationConfidence = MotLocationHelperIphone.getStationaryConfidence(m_lastLocationVelocity);
            m_lastLocationConfidenceCalcTime = loc2.getTimestamp();
        }
    }

    /**
     * Puts every Mot's current average into the competition, RUNNING and CYCLING included.
     */
    private MotInfo getPredictionFromMovingAverage() {
        Map<Mot, Double> confidences = new HashMap<>();
        for (Mot mot : Mot.values()) {
            double currentMovingAverageValue = getCurrentMovingAverageConfidence(mot);
            confidences.put(mot, currentMovingAverageValue);
        }
        return getPredictionFromConfidences(confidences);
    }

    /**
     * Accepts the leader only if it beats the runner-up by more than 0.7, is not UNKNOWN and is
     * non-negative. Otherwise it keeps the current mode with its own confidence, or, if the map
     * lacks that mode, reports the leader with confidence -1. Example: walking 4 against
     * stationary 2.25 differs by 1.75, so WALKING wins, while walking 4 against driving 3.5 keeps
     * m_currMot.
     */
    private MotInfo getPredictionFromConfidences(Map<Mot, Double> confidences) {
        MotInfo movingAveragePrediction;
        // Sorted in descending order. Both callers pass at least four entries, so index 1 exists.
        List<Map.Entry<Mot, Double>> sortedConfidences = sortByComparator(confidences);
        double confidence = sortedConfidences.get(0).getValue();
        Mot prediction = sortedConfidences.get(0).getKey();
        double secondConfidenceValue = sortedConfidences.get(1).getValue();

        //Are we sure?
        if (!(confidence - secondConfidenceValue <= CONFIDENCE_TOLERANCE || prediction == Mot.UNKNOWN || confidence < 0)) {
            movingAveragePrediction = new MotInfo(prediction, confidence, ClassFactory.getInstance().resolve(ITSOTimeUtil.class).getCurrentTimeMillis());
        } else {

            // In the location path the map holds only four modes, so a current RUNNING or CYCLING
            // falls to the -1 branch.
            if (confidences.containsKey(m_currMot)) {
                movingAveragePrediction = new MotInfo(m_currMot, confidences.get(m_currMot), ClassFactory.getInstance().resolve(ITSOTimeUtil.class).getCurrentTimeMillis());
            } else {
                movingAveragePrediction = new MotInfo(prediction, -1d, ClassFactory.getInstance().resolve(ITSOTimeUtil.class).getCurrentTimeMillis());
            }
        }
        String msg = "MotModule: " + "Prediction from confidences: " + Arrays.toString(sortedConfidences.toArray());
        LOGGER.d(TAG, msg);

        return movingAveragePrediction;
    }

    /**
     * Locks the same map as addLastActivityUntilTimestamp, so an average is not read while it is
     * being fed.
     */
    private double getCurrentMovingAverageConfidence(Mot mot) {
        double currentMovingAverageValue = -1d;
        synchronized (m_movingAverages) {
            currentMovingAverageValue = m_movingAverages.get(mot).getAverage();
        }
        return currentMovingAverageValue;
    }

    /**
     * Drains the queue in arrival order. Before each sample replaces the held reading, the old
     * reading is fed for the time since the last feed, so when several samples arrive in one alarm
     * the later ones get a gap near zero.
     */
    private void updateActivityMovingAverageWithNewData() {
        while (m_ARinputQ.size() > 0) {
            ActivitySensorData activityData = m_ARinputQ.remove(0); // Pops the first element. Removes the element at the head of m_ARinputQ and returns it
            if (activityData == null) {
                break;
            }

            long currentTimeMillis = ClassFactory.getInstance().resolve(ITSOTimeUtil.class).getCurrentTimeMillis();
            addLastActivityUntilTimestamp(currentTimeMillis);
            m_lastActivityData = getMotDataFromActivity(activityData);
        }
    }

    private void updateActivityMovingAverageWithPadding() {
        long currentTimeMillis = ClassFactory.getInstance().resolve(ITSOTimeUtil.class).getCurrentTimeMillis();
        addLastActivityUntilTimestamp(currentTimeMillis);
    }

    /**
     * Feeds the held reading into each average with the time elapsed since the previous feed, then
     * moves the feed time to now. Mots missing from the reading, such as CYCLING, get nothing.
     */
    private void addLastActivityUntilTimestamp(long currentTimeMillis) {
        synchronized (m_movingAverages) {
            long dataDelay = currentTimeMillis - m_lastActivityAverageCalcTime;
            m_lastActivityAverageCalcTime = currentTimeMillis;
            for (Mot mot : m_lastActivityData.keySet()) {
                m_movingAverages.get(mot).addElement(m_lastActivityData.get(mot), dataDelay);
            }
        }
    }

    /**
     * Converts activity data to one confidence per Mot: the highest confidence of the activities of each Mot,
     * with running and cycling counted as walking, stationary penalised, and every value raised to CONFIDENCE_POWER.
     *
     * @param activityData - The incoming activity data
     * @return parsed data for moving average
     */
    private static Map<Mot, Double> getMotDataFromActivity(ActivitySensorData activityData) {
        Map<Mot, Double> allConfidences = new HashMap<>();
        for (Mot mot : Mot.values()) {
            allConfidences.put(mot, 0d);
        }
        List<PlacesActivityType> activities = activityData.getProbableActivities();
        for (PlacesActivityType act : activities) {
            // Values are on the 0..3 scale from convertActivityToRange3. When several activities
            // map to one Mot, the highest confidence is kept.
            double actConf = Integer.valueOf(act.getConfidence()).doubleValue();
            Mot actType = getMotForActivity(act.getType());
            double activityConfidence = actConf;
            if (activityConfidence > allConfidences.get(actType)) {
                allConfidences.put(actType, activityConfidence);
            }
        }
        // Example: walking 1 and running 3 give walking 3, which squares to 9.
        Double runConf = allConfidences.get(Mot.RUNNING);
        //Running counts as walking
        if (runConf != null) {
            if (runConf > allConfidences.get(Mot.WALKING)) {
                allConfidences.put(Mot.WALKING, runConf);
            }
        }

        Double cyclingConf = allConfidences.get(Mot.CYCLING);
        if (cyclingConf != null) {
            if (cyclingConf > allConfidences.get(Mot.WALKING)) {
                allConfidences.put(Mot.WALKING, cyclingConf);
            }
            //Remove cycling from possible data set
            allConfidences.remove(Mot.CYCLING);
        }
        // Stationary is halved before squaring, so a top reading of 3 yields 2.25, against 9 for
        // the other modes.
        double stationaryConf = allConfidences.get(Mot.STATIONARY);

        allConfidences.put(Mot.STATIONARY, stationaryConf * STATIONARY_FACTOR);
        //Boosting to make it more extreme
        for (Entry<Mot, Double> confidence : allConfidences.entrySet()) {
            confidence.setValue(Math.pow(confidence.getValue(), CONFIDENCE_POWER));
        }
        return allConfidences;
    }

    private boolean didARPredictDrivingLately(int minutesAgo) {
        return true;
    }

    /**
     * Sorts entries by value, largest first; the comparator unboxes both values.
     */
    private static <T> List<Entry<T, Double>> sortByComparator(Map<T, Double> unsortMap) {
        List<Entry<T, Double>> list = new ArrayList<>(unsortMap.entrySet());
        Collections.sort(list, new Comparator<Entry<T, Double>>() {
            @Override
            public int compare(Entry<T, Double> o1,
                               Entry<T, Double> o2) {
                return (o2.getValue()).compareTo(o1.getValue());
            }
        });
        return list;
    }



    @Override
    public void store() {
        //TODO: store after service is killed
    }

    @Override
    public void restore() {
        //TODO: restore after service is killed
    }


    /**
     * These getters return the fields themselves, not copies.
     */
    public Map<Mot, WeightedMovingAverage> getMovingAverages() {
        return m_movingAverages;
    }

    public IMotDetectionModule getMotDetectionModule() {
        return m_motDetectionModule;
    }

    public Vector<ActivitySensorData> getARinputQ() {
        return m_ARinputQ;
    }

    public Vector<LocationBaseSensorData> getLocationInputList() {
        return m_locationInputList;
    }

    public Mot getCurrMot() {
        return m_currMot;
    }

    public Long getTickUntil() {
        return m_tickUntil;
    }

    public Map<Mot, Double> getLastActivityData() {
        return m_lastActivityData;
    }

    public long getLastActivityAverageCalcTime() {
        return m_lastActivityAverageCalcTime;
    }

    public long getLastBlueToothStateTime() {
        return m_lastBlueToothStateTime;
    }

    public DeviceConnectionState getLastBlueToothState() {
        return m_lastBlueToothState;
    }

    public long getLastDriveTime() {
        return m_lastDriveTime;
    }

    public double getLastLocationConfidence() {
        return m_lastLocationConfidence;
    }


    /**
     * Rebuilds each activity with its confidence mapped from 0, 30, 60 or 100 to 0..3, keeping its
     * type, its name and the sample timestamp. Any other confidence throws a RuntimeException, so
     * one unexpected value rejects the whole sample.
     */
    private ActivitySensorData convertActivityToRange3(ActivitySensorData activityData) {
        List<PlacesActivityType> analysedInput = new ArrayList<>();
        List<PlacesActivityType> inputPlacesActivityTypes = activityData.getProbableActivities();
        for (PlacesActivityType value : inputPlacesActivityTypes) {
            int confidence;
            switch (value.getConfidence()) {
                case AR_NO_CONFIDENCE_BASE:
                    confidence = AR_NO_CONFIDENCE;
                    break;

                case AR_LOW_CONFIDENCE_BASE:
                    confidence = AR_LOW_CONFIDENCE;
                    break;

                case AR_MEDIUM_CONFIDENCE_BASE:
                    confidence = AR_MEDIUM_CONFIDENCE;
                    break;

                case AR_HIGH_CONFIDENCE_BASE:
                    confidence = AR_HIGH_CONFIDENCE;
                    break;

                default:
                    throw new RuntimeException("Invalid confidence: " + value.getConfidence());
            }
            PlacesActivityType placesActivityType = new PlacesActivityType(confidence, value.getType(), value.getNameFromType());
            analysedInput.add(placesActivityType);
        }
        return new ActivitySensorData(activityData.getTimestamp(), analysedInput);
    }

}
