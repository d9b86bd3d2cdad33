/*
 * Defers cloud sends instead of sending on every write. Each write is stored as a SyncObject row,
 * and once it is stored a PENDING_SYNC response is passed to the sync listener. The actual send
 * happens when the alarm keyed SEND_SYNC_TIMER_INTERVAL fires, through the superclass's
 * device-state handling, or at once for a DELETE_ALL operation. The constructor registers with the
 * device state manager and sets the alarm, so creating an instance is enough to start the timer.
 */
package com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.syncstrategy;

import com.intel.wearable.platform.timeiq.common.devicestatemanager.IDeviceStateManager;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.DeviceStateData;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.DeviceStateType;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmListener;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmManager;
import com.intel.wearable.platform.timeiq.dblayer.sync.NonBlockFuture;
import com.intel.wearable.platform.timeiq.dblayer.sync.SyncObject;
import com.intel.wearable.platform.timeiq.dbobjects.DBResponse;
import com.intel.wearable.platform.timeiq.dbobjects.QueryResult;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOSyncDbObject;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.DaoFactory;
import com.intel.wearable.platform.timeiq.protocol.DBOperation;
import com.intel.wearable.platform.timeiq.protocol.response.RetCode;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Sends to Cloud when state change is detected or Timer triggers even interval.
 * On each DB write - insert to SyncDB SyncObject table
 * On device state change or alarm alert - send data to Cloud
 * <p>
 * Initialize this - in constructor
 * <p>
 */
public class DaoSendSyncTimerIntervalStrategy<T extends ITSOSyncDbObject> extends DaoSendSyncImmediatelyStrategy<T> implements ITSOAlarmListener {

    /**
     * Alarm key passed to setApproximateAlarm; onAlarm acts only on this key.
     */
    private static final String SEND_SYNC_TIMER_INTERVAL = "setSyncTimerInterval";
    private static final String TAG = DaoSendSyncTimerIntervalStrategy.class.getName();

    private ITSOAlarmManager m_alarmManager;
    private String m_alarmsId;

    /**
     * C'tor
     *
     * @param deserializeClass
     * @param timerIntervalMs
     */
    public DaoSendSyncTimerIntervalStrategy(Class<T> deserializeClass, long timerIntervalMs) {
        super(deserializeClass);
        this.m_alarmManager = ClassFactory.getInstance().resolve(ITSOAlarmManager.class);
        // A fresh random id per instance, so alarms of separate strategy instances are in separate
        // groups.
        this.m_alarmsId = UUID.randomUUID().toString();
        ClassFactory.getInstance().resolve(IDeviceStateManager.class).registerListener(this);
        // Registers this object as the alarm listener with no user context and the given interval
        // in milliseconds.
        m_alarmManager.setApproximateAlarm(this, SEND_SYNC_TIMER_INTERVAL, m_alarmsId, null, timerIntervalMs);

    }


    /**
     * C'tor
     *
     * @param deserializeClass
     */
    public DaoSendSyncTimerIntervalStrategy(Class<T> deserializeClass) {
        // Default interval is 4 hours, that is 4 × 3,600,000 = 14,400,000 ms.
        this(deserializeClass, TimeUnit.MILLISECONDS.convert(4, TimeUnit.HOURS));
    }


    @Override
    public void notifyWriteStrategy(SyncObject syncObject) throws TSODBException {
        StringBuilder errSb = new StringBuilder();
        // The SyncObject is queued in its own DAO; if the DAO returns no future, the method ends
        // without sending or signalling anything.
        Future<QueryResult<DBResponse>> responseFuture = DaoFactory.getDaoBySourceType(SyncObject.class).addObject(syncObject);

        if (responseFuture != null) {
            QueryResult<DBResponse> result;
            try {
                // Blocks the writing thread for up to 15 seconds waiting for the insert; running
                // past that raises TimeoutException below.
                result = responseFuture.get(15, TimeUnit.SECONDS);
                DBResponse response = result.getResult();
                // On any other return code, nothing is sent and no pending signal is raised.
                if (response.getRetCode() == RetCode.SUCCESS) {
                    // DELETE_ALL is pushed to the cloud at once; every other operation waits for
                    // the alarm or a state change.
                    if(syncObject.getOperation() == DBOperation.DELETE_ALL){
                        sendDataImmediately();
                    }else{
                        // Listeners get a PENDING_SYNC DBResponse wrapped in a NonBlockFuture,
                        // telling them the change is stored but not yet sent.
                        sendSyncEventToSyncListener(new NonBlockFuture<>(new QueryResult<>(new DBResponse(RetCode.PENDING_SYNC))));
                    }
                }
            } catch (InterruptedException e) {
                String errMsg = "Exception DaoSendSyncTimerIntervalStrategy.notifyWriteStrategy(): " + e.getMessage() + ". syncObject= " + syncObject.toString();
                TSOLogger.get().e(TAG, errMsg, e);
                errSb.append(errMsg).append(" . ");
                // The checked exception is kept as the cause of the TSODBException, so callers see
                // one exception type for wait failures.
                throw new TSODBException(errMsg, e);
            } catch (ExecutionException e) {
                String errMsg = "Exception DaoSendSyncTimerIntervalStrategy.notifyWriteStrategy(): " + e.getMessage() + ". syncObject= " + syncObject.toString();
                TSOLogger.get().e(TAG, errMsg, e);
                errSb.append(errMsg).append(" . ");
                throw new TSODBException(errMsg, e);
            } catch (TimeoutException e) {
                String errMsg = "Exception DaoSendSyncTimerIntervalStrategy.notifyWriteStrategy(): " + e.getMessage() + ". syncObject= " + syncObject.toString();
                TSOLogger.get().e(TAG, errMsg, e);
                errSb.append(errMsg).append(" . ");
                throw new TSODBException(errMsg, e);
            } catch (Exception e) {
                String errMsg1  = "Exception (to handle) DaoSendSyncTimerIntervalStrategy: " + e.getMessage() + ". syncObject= " + syncObject.toString();
                TSOLogger.get().e(TAG, errMsg1, e);
                errSb.append(errMsg1).append(" . ");
                // Interruption, execution failure and timeout are logged and thrown as
                // TSODBException above; other exceptions are rethrown as they are.
                throw e;
            }
        }

    }

    @Override
    public <T extends DeviceStateData> void onDeviceStateChange(T deviceStateData, List<DeviceStateType> diff) {
        // Adds nothing of its own; the state-change reaction is whatever the superclass does.
        super.onDeviceStateChange(deviceStateData,diff);
    }

    /**
     * Called when alarm is set off.
     *
     * @param alarmKey    the key used on set.
     * @param alarmsId    (optional) id of a group to which this alarm belongs.
     * @param userContext (optional) context sent with the alarm.
     */
    @Override
    public void onAlarm(String alarmKey, String alarmsId, String userContext) {
        // Alarms with any other key are ignored.
        switch (alarmKey) {
            case SEND_SYNC_TIMER_INTERVAL:
                sendDataImmediately();
                break;
        }
    }
}
