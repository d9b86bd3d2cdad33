package com.intel.wearable.platform.timeiq.testing.forTests;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.route.TtlRouteData;
import com.intel.wearable.platform.timeiq.common.factory.CommonClassPool;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.utils.time.TimeFormatUtil;
import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.TSOAlert;
import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.UpdateAlertResultType;
import com.intel.wearable.platform.timeiq.ttlAlerts.TSOAlertsProviderImpl;
import com.intel.wearable.platform.timeiq.ttlAlerts.repository.AlertState;
import com.intel.wearable.platform.timeiq.ttlAlerts.repository.TSOAlertInner;

/**
 * Test double for the alerts provider that counts calcAlert calls and successful notifyAlert
 * calls, and informs one optional listener after each. It can also run calculation and
 * notification on the caller's thread instead of the superclass pool, and can send setAlarm to an
 * exact alarm. With the pool off, counts and listener calls finish before calcAlertInThreadPool or
 * notifyInThreadPool returns, so a test can assert right away. The remaining overrides only hand
 * their arguments to the superclass unchanged.
 */
public class TSOAlertsProviderImplDebug extends TSOAlertsProviderImpl {

    public static final String TAG = "TSO " + TSOAlertsProviderImplDebug.class.getSimpleName();

    public interface TSOAlertsProviderImplDebugListener{
        void onCalcAlarm();
        void onNotify();
    }

    /**
     * Increments before the superclass call, so a calculation that throws is still counted.
     */
    private int m_numberOfCalcAlertPerformed = 0;

    /**
     * Counts only notifications whose superclass call returned true.
     */
    private int m_numberOfNotifyAlertPerformed = 0;

    /**
     * When true, setAlarm skips the superclass and books an exact alarm directly.
     */
    private boolean m_exactAlarm = false;

    /**
     * Holds a single listener; registering another replaces it, and passing null stops the
     * callbacks.
     */
    private TSOAlertsProviderImplDebugListener m_listener;

    private final ITSOLogger m_logger = CommonClassPool.getTSOLogger();

    /**
     * Defaults to false, so the superclass thread pool is used until disableThreadPool(true) is
     * called.
     */
    private boolean m_disableThreadPool;

    public TSOAlertsProviderImplDebug(){
        super();
        m_logger.d(TAG," --- constructor ---");
    }

    public void resetNumberOfCalcAlertPerformed(){
        m_numberOfCalcAlertPerformed = 0;
    }

    public int getNumberOfCalcAlertPerformed(){
        return m_numberOfCalcAlertPerformed;
    }


    public void resetNumberOfNotifyAlertPerformed(){
        m_numberOfNotifyAlertPerformed = 0;
    }

    public int getNumberOfNotifyAlertPerformed(){
        return m_numberOfNotifyAlertPerformed;
    }

    public void setExactAlarm(boolean exactAlarm){
        m_exactAlarm = exactAlarm;
    }

    public void registerListener(TSOAlertsProviderImplDebugListener listener){
        m_listener = listener;
    }

    public void disableThreadPool(boolean disable){
        m_logger.d(TAG," --- disableThreadPool --- disable = " + disable);
        m_disableThreadPool = disable;
    }

    @Override
    public void calcAlertInThreadPool(String alertId , String tag){
        // With the pool disabled, calcAlert runs on the calling thread, and its counter and
        // listener updates happen before this method returns.
        if(!m_disableThreadPool){
            m_logger.d(TAG," --- calcAlertInThreadPool DO FROM POOL");
            super.calcAlertInThreadPool(alertId, tag);
        }
        else{
            m_logger.d(TAG," --- calcAlertInThreadPool NO POOL");
            calcAlert(alertId, tag);
        }

    }

    @Override
    public void notifyInThreadPool(String alertId){
        // Same switch as calcAlertInThreadPool. The direct path goes through this class's
        // notifyAlert override, so counting and the listener still apply.
        if(!m_disableThreadPool){
            m_logger.d(TAG," --- notifyInThreadPool DO FROM POOL");
            super.notifyInThreadPool(alertId);
        }
        else{
            m_logger.d(TAG," --- notifyInThreadPool NO POOL");
            notifyAlert(alertId);
        }

    }

    @Override
    public void calcAlert(String alertId , String tag) {
        // The count and the listener call wrap the superclass work: the count goes up first, and
        // onCalcAlarm fires only after super.calcAlert returns without throwing.
        m_numberOfCalcAlertPerformed++;
        m_logger.d(TAG," --- calcAlert ---");
        super.calcAlert(alertId, tag);
        if(m_listener!=null){
            m_listener.onCalcAlarm();
        }
    }

    @Override
    public boolean calcAlertBeforeStartTime(String alertId, TSOAlertInner alert, CalcAlertData calcAlertData){
        return super.calcAlertBeforeStartTime(alertId,alert, calcAlertData);
    }

    @Override
    public void calcAlertAfterStartTime(String alertId, TSOAlertInner alert, CalcAlertData calcAlertData, String tag){
        super.calcAlertAfterStartTime(alertId, alert, calcAlertData, tag);
    }

    @Override
    public UpdateAlertResultType setNextNotify( long calcAlarmTime , String alertId ,UpdateAlertResultType updateAlertResultType){
        return super.setNextNotify(calcAlarmTime,alertId, updateAlertResultType);
    }

    @Override
    public ResultData<TtlRouteData> getAndSetRoute(TSOAlert alert, TSOCoordinate currentLocation,String alertId){
        return super.getAndSetRoute(alert,currentLocation,alertId);
    }

    @Override
    public Long setNextWakeUp(ResultData<Long> durationTime , AlertState state ,String alertId){
        return super.setNextWakeUp(durationTime,state,alertId);
    }

    @Override
    public UpdateAlertResultType retryOrEndAlertIfNeeded(TSOAlertInner alertInner, TSOCoordinate currentLocation,
                                                            ResultData<Long> duration, ResultData<Long> durationWakeUp,
                                                            UpdateAlertResultType setAlarmResult){
        return super.retryOrEndAlertIfNeeded(alertInner, currentLocation, duration, durationWakeUp, setAlarmResult);
    }

    @Override
    public boolean notifyAlert(String alertId){
        m_logger.d(TAG," --- notifyAlert ---");
        // The superclass result decides both the count and the onNotify call, and is returned as
        // is. A false result leaves the counter at its old value, with no callback.
        boolean res= super.notifyAlert(alertId);
        if(res){
            m_numberOfNotifyAlertPerformed++;
            if(m_listener!=null){
                m_listener.onNotify();
            }
        }
        return res;
    }

    @Override
    public void setAlarm(String alertId, String tag, long delay) {
        if(m_exactAlarm){
            m_logger.d(TAG,"setAlarm: alertId="+alertId+" action="+ tag  +" delay=" + delay +" currentTime=" + TimeFormatUtil.timeToStr(m_timeUtil.getCurrentTimeMillis()));
            // The same tag is passed twice, and the second argument joins tag and alertId; for
            // example tag "A" and alertId "7" give "A7". The inherited time util value is read
            // only for the debug log line.
            m_alarmManager.setExactAlarm(this,tag,tag+alertId,alertId,delay);
        }
        else{
            super.setAlarm(alertId,tag,delay);
        }
    }


    /**
     * Passes this provider to the inherited listener's registerUserStateIfNeeded, so a test can
     * trigger that registration directly.
     */
    public void registerForMotChanges(){
        m_alertsMotChangeListener.registerUserStateIfNeeded(this);
    }
}
