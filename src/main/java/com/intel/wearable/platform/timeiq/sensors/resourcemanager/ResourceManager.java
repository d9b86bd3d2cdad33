/*
 * Turns incoming activity and fused sensor samples into a choice between the STATIC and REGULAR
 * sensor policies. Each activity sample is classed as moving or still-like, then passed through
 * noise counters so that one stray sample does not flip the state. The resulting still flag, the
 * time spent still and the votes of registered electors decide whether still mode is entered. A
 * change of mode is written to persistent state and to the policy history, then sent to every
 * registered listener. Samples are ignored until setPaused(false) is called, and
 * restorePersistentPolicy can seed the policy from stored state.
 */
package com.intel.wearable.platform.timeiq.sensors.resourcemanager;

import com.intel.wearable.platform.timeiq.common.audit.IAuditManager;
import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.system.SystemUtilsHelper;
import com.intel.wearable.platform.timeiq.common.utils.time.DateFormatType;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.common.utils.time.PlacesTimeFormatUtil;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.dbobjects.places.policy.PolicyMode;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorData;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorStatusData;
import com.intel.wearable.platform.timeiq.places.modules.persistence.IStatePersistence;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.DaoFactory;
import com.intel.wearable.platform.timeiq.sensors.datatypes.PlacesActivityType;
import com.intel.wearable.platform.timeiq.sensors.datatypes.activity.ActivitySensorData;
import com.intel.wearable.platform.timeiq.sensors.engine.ASensorDataReceiver;
import com.intel.wearable.platform.timeiq.sensors.engine.ISensorDataReceiver;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.policy.DBPolicyHistoryInfoClient;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.policy.DBPolicyMode;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.policy.DBPolicyPersistence;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.policy.IPolicyElector;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.policy.PolicyChangeInfo;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.policy.PolicyConfig;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.policy.PolicyElectorVote;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.policy.PolicyHistoryInfo;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.policy.SDKPolicy;
import com.intel.wearable.platform.timeiq.tsoaudit.protocol.eAuditLabels;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class ResourceManager extends ASensorDataReceiver implements ISensorDataReceiver, IResourceManager {
    /**
     * Number of moving samples absorbed while STATIC before the activity is marked not still; with
     * 1, the second moving sample in a row flips it.
     */
    public final static int SMOOTH_LEVEL_UPON_STATIC = 1;
    /**
     * Number of still-like samples absorbed while REGULAR before the activity is marked still;
     * with 2, the third still-like sample in a row flips it.
     */
    public final static int SMOOTH_LEVEL_UPON_REGULAR = 2;
    private final static String TAG = ResourceManager.class.getSimpleName();
    private final IStatePersistence<DBPolicyMode> dbPolicyPersistence;
    private IAuthorizationManager authorizationManager;
    private IGenericDaoImpl<DBPolicyHistoryInfoClient> policyHistoryDao;
    private IGenericDaoImpl<DBPolicyMode> policyModeDao;
    private ITSOTimeUtil tsoTimeUtil;
    /**
     * Starts true, so onDataReceivedInternal drops all data until setPaused(false) is called.
     */
    private boolean m_isPaused = true;
    private SDKPolicy m_currentPolicy;
    private Set<IPolicyChangeListener> m_policyListeners = new CopyOnWriteArraySet<>();
    private Set<IPolicyElector> m_policyElectors = new CopyOnWriteArraySet<>();
    /**
     * Smoothed result of the activity samples; defineStillMode reads it to enter or leave still
     * mode.
     */
    private boolean m_isActivityStill = true;
    /**
     * Counts moving samples absorbed while STATIC; any still-like sample resets it.
     */
    private int m_staticNoiseCounter = 0;
    /**
     * Counts still-like samples absorbed while REGULAR; any moving sample resets it.
     */
    private int m_regularNoiseCounter = 0;
    /**
     * Start of the current still period, or -1 after the activity was marked not still.
     */
    private long m_activityStillStartTimeStamp = -1;
    /**
     * Timestamp of the latest sample, -1 until the first one; it also stamps stored modes and
     * history rows.
     */
    private long m_currentTimeStamp = -1;
    /**
     * Whether still mode is active; decideOnPolicyChange maps true to STATIC and false to REGULAR.
     */
    private boolean m_stillMode = false;

    public ResourceManager(SDKPolicy defaultPolicy, IAuthorizationManager authorizationManager, ITSOLogger logger, IGenericDaoImpl<DBPolicyHistoryInfoClient> policyHistoryDao, IGenericDaoImpl<DBPolicyMode> policyModeDao, ITSOTimeUtil timeUtil, IStatePersistence<DBPolicyMode> dbPolicyPersistence) {
        super(logger);
        this.m_currentPolicy = defaultPolicy;
        this.authorizationManager = authorizationManager;
        this.policyHistoryDao = policyHistoryDao;
        this.policyModeDao = policyModeDao;
        this.tsoTimeUtil = timeUtil;
        this.dbPolicyPersistence = dbPolicyPersistence;
    }

    /**
     * Resolves every dependency from ClassFactory and DaoFactory and starts on the REGULAR policy
     * through the constructor below.
     */
    public ResourceManager() {
        this(ClassFactory.getInstance().resolve(IAuthorizationManager.class),
                ClassFactory.getInstance().resolve(ITSOLogger.class),
                DaoFactory.getDaoBySourceType(DBPolicyHistoryInfoClient.class),
                DaoFactory.getDaoBySourceType(DBPolicyMode.class),
                ClassFactory.getInstance().resolve(ITSOTimeUtil.class),
                ClassFactory.getInstance().resolve(DBPolicyPersistence.class));
    }

    public ResourceManager(IAuthorizationManager authorizationManager, ITSOLogger logger, IGenericDaoImpl<DBPolicyHistoryInfoClient> policyHistoryDao, IGenericDaoImpl<DBPolicyMode> policyModeDao, ITSOTimeUtil tsoTimeUtil, IStatePersistence<DBPolicyMode> dbPolicyPersistence) {
        this(new SDKPolicy(PolicyMode.REGULAR), authorizationManager, logger, policyHistoryDao, policyModeDao, tsoTimeUtil, dbPolicyPersistence);
    }

    public void setPaused(boolean pause) {
        m_isPaused = pause;
    }

    /**
     * Only runs when a background service is running. It loads the last stored mode, makes it
     * current and syncs m_stillMode so that a restored STATIC stays in still mode. The mode,
     * restored or not, is then written back with the current time, or with 0 when no time utility
     * is set.
     */
    public void restorePersistentPolicy() {
        if (!SystemUtilsHelper.isRunningBackgroundService()) {
            logger.d(TAG, "Skip policy persistence - no BG process");
            return;
        }

        long curTS = 0;
        if (tsoTimeUtil != null) {
            curTS = tsoTimeUtil.getCurrentTimeMillis();
        }

        if (dbPolicyPersistence != null) {
            DBPolicyMode lastPolicy = dbPolicyPersistence.getCurrentState(curTS);
            if (lastPolicy != null) {
                m_currentPolicy = new SDKPolicy(lastPolicy.getPolicyMode());
                m_stillMode = (m_currentPolicy.getPolicyMode() == PolicyMode.STATIC);
                logger.d(TAG, "DBPolicyMode persistence value: " + lastPolicy.getPolicyMode());
            } else {
                logger.d(TAG, "DBPolicyMode persistence empty. Saving:" + m_currentPolicy.getPolicyMode());
            }
            dbPolicyPersistence.persistState(new DBPolicyMode(m_currentPolicy.getPolicyMode(), curTS));
        }
    }

    /**
     * Stores the new mode stamped with the latest sample time, and does nothing when no background
     * service is running.
     */
    private void updatePersistentPolicyMode(PolicyMode newMode) {
        if (!SystemUtilsHelper.isRunningBackgroundService()) {
            return;
        }

        if (policyModeDao != null) {
            dbPolicyPersistence.persistState(new DBPolicyMode(newMode, m_currentTimeStamp));
        }
    }

    @Override
    public SDKPolicy getCurrentPolicy() {
        return m_currentPolicy;
    }

    @Override
    public void onDataReceivedInternal(BaseSensorData baseSensorData) {
        // While paused, counters and timestamps stay unchanged.
        if (m_isPaused) {
            return;
        }

        boolean changePolicy = false;

        SensorType sensorType = baseSensorData.getSensorType();
        // On the first sample both timestamps start here, and the starting policy goes into
        // history with itself as the previous policy.
        if (m_currentTimeStamp == -1) {
            m_currentTimeStamp = baseSensorData.getTimestamp();
            m_activityStillStartTimeStamp = baseSensorData.getTimestamp();
            persistPolicyHistory(m_currentPolicy);
        }

        m_currentTimeStamp = baseSensorData.getTimestamp();

        switch (sensorType) {
            case ACTIVITY:

                ActivitySensorData activitySensorData = (ActivitySensorData) baseSensorData;
                List<PlacesActivityType> probableActivities = activitySensorData.getProbableActivities();

                // confidence per activity type index
                int[] cers = new int[6];
                // Types at index 6 or above are skipped, and types not listed keep confidence 0.
                for (PlacesActivityType activity : probableActivities) {
                    final int type = activity.getType();
                    if (type < cers.length) {
                        cers[type] = activity.getConfidence();
                    }
                }
                // Only indices 0, 3, 4 and 5 are read, as in-vehicle, foot, bike and still.
                int inVehicle = cers[0];
                int onBike = 0, foot = 0;
                foot = cers[3];
                onBike = cers[4];
                int nonStill = foot + onBike;
                int still = cers[5];
                // In-vehicle above 50 counts as moving: the still-side counter resets, and the
                // static smoothing may mark the activity not still.
                if (inVehicle > 50) {
                    logger.d(TAG, "inVehicle > 50 decideOnActivityChange");
                    m_regularNoiseCounter = 0;
                    smoothNoiseUponStatic();
                    changePolicy = true;
                } else if (nonStill > 50 || still == 100) {
                    if (m_activityStillStartTimeStamp == -1) {
                        m_activityStillStartTimeStamp = baseSensorData.getTimestamp();
                    }
                    m_staticNoiseCounter = 0;
                    smoothNoiseUponRegular();
                    changePolicy = true;
                } else {
                    logger.d(TAG, "non still decideOnActivityChange");
                    m_regularNoiseCounter = 0;
                    smoothNoiseUponStatic();
                    changePolicy = true;
                }
                break;

            // Outside still mode, a fused sample triggers a decision once the still period is
            // longer than the regular limit. With no still period the start is -1, so the
            // difference is the timestamp plus one.
            case FUSED:
                if (!m_stillMode) {
                    long timeSinceStatic = (m_currentTimeStamp - m_activityStillStartTimeStamp);
                    if (timeSinceStatic > PolicyConfig.MAX_REGULAR_PRIOR_STATIC_TIME_IN_MILLIS) {
                        changePolicy = true;
                    }
                }
                break;


        }

        // Every activity sample reaches here with changePolicy true; a fused sample does only in
        // the case above.
        if (changePolicy) {
            decideOnPolicyChange();
        }

    }

    /**
     * Updates m_stillMode first, then passes the matching mode to changePolicy, which acts only if
     * the mode differs.
     */
    private void decideOnPolicyChange() {
        defineStillMode();
        if (m_stillMode) {
            changePolicy(new SDKPolicy(PolicyMode.STATIC));
        } else {
            changePolicy(new SDKPolicy(PolicyMode.REGULAR));
        }
    }

    @Override
    public void forceMovementDetected() {
        m_isActivityStill = false;
        decideOnPolicyChange();
    }

    /**
     * Outside STATIC, or once the tolerance is used up, marks the activity moving and clears the
     * still start; otherwise the sample is absorbed by counting it. For example, in STATIC with
     * the counter at 0, the first moving sample only raises it to 1 and the next one flips the
     * flag.
     */
    private void smoothNoiseUponStatic() {
        if (m_currentPolicy.getPolicyMode() != PolicyMode.STATIC || m_staticNoiseCounter >= SMOOTH_LEVEL_UPON_STATIC) {
            m_isActivityStill = false;
            m_activityStillStartTimeStamp = -1;
        } else {
            logger.d(TAG, "increment current " + m_staticNoiseCounter);
            m_staticNoiseCounter++;
        }

    }

    /**
     * Outside REGULAR, or after two absorbed samples, marks the activity still; otherwise the
     * sample is counted. The still start time is not touched here, so it stays at the first
     * still-like sample.
     */
    private void smoothNoiseUponRegular() {
        if (m_currentPolicy.getPolicyMode() != PolicyMode.REGULAR || m_regularNoiseCounter >= SMOOTH_LEVEL_UPON_REGULAR) {
            m_isActivityStill = true;
        } else {
            logger.d(TAG, "increment current static" + m_regularNoiseCounter);
            m_regularNoiseCounter++;
        }

    }

    /**
     * While the activity is still and still mode is off, still mode starts when the still period
     * is longer than the regular limit. It also starts when electors allow it, or when they don't
     * care and the period has reached the minimum static time. Once on, still mode stays while the
     * activity is still, and a moving activity always ends it.
     */
    private void defineStillMode() {
        if (m_isActivityStill) {
            long timeSinceStillStarted = m_currentTimeStamp - m_activityStillStartTimeStamp;
            if (!m_stillMode) {
                if (timeSinceStillStarted > PolicyConfig.MAX_REGULAR_PRIOR_STATIC_TIME_IN_MILLIS) {
                    logger.d(TAG, "still mode - due to policy time");
                    m_stillMode = true;
                } else {
                    PolicyElectorVote vote = getVoteForStaticPolicy();
                    logger.d(TAG, "Final vote for static:" + vote);
                    if (vote == PolicyElectorVote.ALLOW || (vote == PolicyElectorVote.DONT_CARE && timeSinceStillStarted >= PolicyConfig.MIN_REQUIRED_STATIC_TIME_IN_MILLIS)) {
                        logger.d(TAG, "still mode - due to vote (allow or don't care over 2 minutes");
                        m_stillMode = true;
                    }
                }
            }
        } else {
            if (m_stillMode) {
                m_stillMode = false;
            }
        }
    }

    /**
     * A request for the same mode is ignored. The field is swapped before storing and notifying,
     * so history and listeners see the new policy as current and the old one as previous.
     */
    private void changePolicy(SDKPolicy newPolicy) {

        if (!m_currentPolicy.getPolicyMode().equals(newPolicy.getPolicyMode())) {
            logger.d(TAG, "New policy: " + newPolicy.getPolicyMode() + ", " + PlacesTimeFormatUtil.convertTimeStampToDateString(m_currentTimeStamp, DateFormatType.TRIMMED));
            SDKPolicy currentPolicy = m_currentPolicy;
            m_currentPolicy = newPolicy;
            updatePersistentPolicyMode(newPolicy.getPolicyMode());
            handlePolicyChange(currentPolicy);
        }
    }

    /**
     * History is written before any listener runs, and every listener gets the same change info.
     */
    private void handlePolicyChange(SDKPolicy previousPolicy) {
        persistPolicyHistory(previousPolicy);
        PolicyChangeInfo changeInfo = new PolicyChangeInfo(previousPolicy, m_currentPolicy, m_currentTimeStamp);
        for (IPolicyChangeListener listener : m_policyListeners) {
            listener.onPolicyChange(changeInfo);
        }
    }

    /**
     * Records the previous mode with the current policy and the latest timestamp, then audits the
     * stored row. A database failure is only logged, and the audit is then skipped.
     */
    private void persistPolicyHistory(SDKPolicy previousPolicy) {
        if (policyHistoryDao != null) {
            PolicyHistoryInfo policyHistoryInfo = new PolicyHistoryInfo(authorizationManager.getUserInfo().getIdentifier(),
                    previousPolicy.getPolicyMode(), m_currentPolicy, m_currentTimeStamp);
            try {
                DBPolicyHistoryInfoClient dbPolicyHistoryInfoClient = policyHistoryInfo.convertPolicyHistoryToDBPolicyHistoryClient();
                policyHistoryDao.addObject(dbPolicyHistoryInfoClient);
                ClassFactory.getInstance().resolve(IAuditManager.class).audit(dbPolicyHistoryInfoClient, eAuditLabels.POLICY_HISTORY_AUDIT);
            } catch (TSODBException e) {
                logger.e("PolicyStoreInfo", "failed adding Policy history to repository");
            }
        }
    }

    /**
     * Installs the given policy and notifies listeners even when the mode is unchanged. It neither
     * stores the mode nor touches m_stillMode, so the next decision recomputes the mode from
     * m_stillMode.
     */
    public void forcePolicyChange(SDKPolicy newPolicy) {
        SDKPolicy currentPolicy;
        logger.d(TAG, "FORCED New policy: " + newPolicy.getPolicyMode());
        currentPolicy = m_currentPolicy;
        m_currentPolicy = newPolicy;
        handlePolicyChange(currentPolicy);
    }

    @Override
    public void onResetReceiver() {

    }

    @Override
    public void onSampleIntervalChanged(SensorType sensorType, long newSampleInterval) {
        // Only logs; the new interval is not kept here.
        logger.d(TAG, "Publish to receivers completed");
    }

    @Override
    public void onStatusDataReceived(BaseSensorStatusData baseSensorStatusData) {

    }

    @Override
    public void registerListener(IPolicyChangeListener listener) {
        // Removing equal entries first leaves exactly one copy of the listener.
        unRegisterListener(listener);
        m_policyListeners.add(listener);
    }

    @Override
    public void unRegisterListener(IPolicyChangeListener listener) {
        // Removing while iterating is allowed, because CopyOnWriteArraySet iterators walk a
        // snapshot.
        for (IPolicyChangeListener currentListener : m_policyListeners) {
            if (currentListener.equals(listener)) {
                m_policyListeners.remove(currentListener);
            }
        }
    }

    @Override
    public void registerElector(IPolicyElector elector) {
        // Same remove-then-add step as registerListener, applied to electors.
        unRegisterElector(elector);
        m_policyElectors.add(elector);
    }

    @Override
    public void unRegisterElector(IPolicyElector elector) {
        for (IPolicyElector currentElector : m_policyElectors) {
            if (currentElector.equals(elector)) {
                m_policyElectors.remove(currentElector);
            }
        }
    }


    /**
     * Combines elector votes: any DISALLOW wins, otherwise any DONT_CARE gives DONT_CARE,
     * otherwise ALLOW, which is also the result when no electors exist. For example, ALLOW,
     * DONT_CARE, DISALLOW gives DISALLOW, and ALLOW, DONT_CARE gives DONT_CARE.
     */
    private PolicyElectorVote getVoteForStaticPolicy() {
        PolicyElectorVote finalVote = PolicyElectorVote.ALLOW;
        for (IPolicyElector policyElector : m_policyElectors) {
            PolicyElectorVote vote = policyElector.getElectorVoteForStaticPolicy();
            logger.d(TAG, "elector:" + policyElector + " vote:" + vote);
            if (vote == PolicyElectorVote.DISALLOW) {
                finalVote = PolicyElectorVote.DISALLOW;
            } else if (vote.equals(PolicyElectorVote.DONT_CARE) && !finalVote.equals(PolicyElectorVote.DISALLOW)) {
                finalVote = PolicyElectorVote.DONT_CARE;
            }

        }
        return finalVote;
    }

    @Override
    public ReceiverSensorsRequest generateReceiverSensorsRequest() {
        ReceiverSensorsRequest receiverSensorsRequest = new ReceiverSensorsRequest();
        receiverSensorsRequest.addSensorSingleRequest(SensorType.ACTIVITY, new SensorModeRequest(m_currentPolicy.getSampleInterval(SensorType.ACTIVITY)));
        receiverSensorsRequest.addSensorSingleRequest(SensorType.FUSED, new SensorModeRequest());
        return receiverSensorsRequest;
    }
}
