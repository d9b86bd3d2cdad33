package com.intel.wearable.platform.timeiq.common.audit;

import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.IDeviceStateListener;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.IDeviceStateManager;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.BatteryStateInfo;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.ChargeMethod;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.DeviceStateData;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.DeviceStateType;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.NetworkStateInfo;
import com.intel.wearable.platform.timeiq.common.factory.CommonClassPool;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmListener;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmManager;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.DaoFactory;

import java.util.List;
import java.util.UUID;

/**
 * <p>Levels of attempt to send the audit, by the time passed since the previous send:</p>
 * <p>
 *  <tt>
 *  SEND_TIME_LEVEL1 (up to 6 hours)       WiFi, charging, battery not low
 *  SEND_TIME_LEVEL2 (up to 9 hours)       WiFi, battery not low
 *  SEND_TIME_LEVEL3 (up to 10.5 hours)    battery not low, not roaming
 *  SEND_TIME_LEVEL4 (up to 12 hours)      charging, not roaming (always on alarm)
 *  SEND_TIME_LEVEL5 (after 12 hours)      always on alarm
 * </tt>
 * </p>
 * 
 *<p> MaxTime- defined as the max time in millis that audit can wait from previous successful sent 
 *before it should be sent automatically. this time is a trigger to check the 
 *possibility to send the audit depend on which send level we are.
 * This trigger to send audit actually check audit just if "SEND_TIME_LEVELS" max wait reached, 
 *for example that to send level2 the audit need to wait 9hours from previous sent, 
 *then after 9hours check to send. it doesn't wait just 9hours from previous sent and then send. </p>
 *
 */

public class AuditWifiBatteryStrategy implements IAuditForwardStrategy, IDeviceStateListener,ITSOAlarmListener {
	/**
	 * Holds this object so the anonymous Runnable below can use it as the alarm listener and the
	 * forwarder.
	 */
	private final AuditWifiBatteryStrategy instance;
	private ITSOAlarmManager alarmManager;
	private static final String TAG = "TSO " + AuditWifiBatteryStrategy.class.getSimpleName();
	private final IDeviceStateManager deviceStateManager;
	private final ITSOTimeUtil timeUtil;
	private final ITSOLogger logger;
	private static final String SCHEDULED_AUDIT_ACTION_ALERT = "FORWARD_AUDIT_STRATEGY";
	/**
	 * Level bounds are time since the last send. The retry alarms (6h, then +3h, +1.5h, +1.5h)
	 * land on exactly 6, 9, 10.5 and 12 hours.
	 */
	private static final long SEND_TIME_LEVEL1 = 21600000L;// 6 hours
	private static final long SEND_TIME_LEVEL2 = 32400000L;// 9 hours
	private static final long SEND_TIME_LEVEL3 = 37800000L;// 10.5 hours
	private static final long SEND_TIME_LEVEL4_MAX_TIME = 43200000L;// 12 hours
	/**
	 * A send within 2 hours of the previous one is skipped by isItTimeToSend, whatever the level.
	 */
	private static final long MINIMUM_SEND_TIME = 7200000L;// 2 hours
	private IGenericDaoImpl<AuditSendTime> auditSendTimeDao = DaoFactory.getDaoBySourceType(AuditSendTime.class);
	private AuditSendTime lastSendAuditTime;
	protected long scheduledTime;
	protected final UUID alarmUUID;
	private AuditSendTimeLevel sendTimeLevel;

	private IForwarder forward;

	public AuditWifiBatteryStrategy(ITSOAlarmManager alarmManager, IDeviceStateManager deviceStateManager, ITSOTimeUtil timeUtil, ITSOLogger logger)
	{
		alarmUUID = UUID.randomUUID();
		this.alarmManager = alarmManager;
		this.instance = this;
		this.deviceStateManager = deviceStateManager;
		this.timeUtil = timeUtil;
		this.logger = logger;
	}

	public AuditWifiBatteryStrategy()
	{
		this(ClassFactory.getInstance());
	}

	public AuditWifiBatteryStrategy(ClassFactory classFactory)
	{
		this(classFactory.resolve(ITSOAlarmManager.class),
				classFactory.resolve(IDeviceStateManager.class),
				classFactory.resolve(ITSOTimeUtil.class),
				CommonClassPool.getTSOLogger());
	}

	@Override
	public void init(IForwarder forward) {
		if (this.forward != null)
		{
			return;
		}
		this.forward = forward;
		// scheduledTime is set only here, so the half and quarter retries below are always 3h and
		// 1.5h.
		instance.setScheduledTime(SEND_TIME_LEVEL1);
		deviceStateManager.registerListener(this);
		String userId = ClassFactory.getInstance().resolve(IAuthorizationManager.class).getUserInfo().getIdentifier();
		boolean isNeedToSendCurrentAudit = false;
		// load last sent audit timestamp from persistency
		lastSendAuditTime = null;
		try { 
			lastSendAuditTime = auditSendTimeDao.getObjectById(userId, "-1");
		} catch (TSODBException e) {
			logger.e(TAG, "AuditSendTime is not in persistency", e);
		}
			
		if(lastSendAuditTime == null){
			// Do not send audit events now, send them on first alarm.
			alarmManager.setApproximateAlarm(this, SCHEDULED_AUDIT_ACTION_ALERT, alarmUUID.toString(),null ,getScheduledTime());
			lastSendAuditTime = new AuditSendTime();
			lastSendAuditTime.setLastSendTime(timeUtil.getCurrentTimeMillis());
			try {
				auditSendTimeDao.addObject(lastSendAuditTime);
			} catch (TSODBException e) {
				logger.e(TAG, "Failed adding AuditSendTime to persistency", e);
			}
		}else{
			logger.d(TAG, "lastSendTimeAudit loaded from persistence ="+ lastSendAuditTime.getLastSendTime());
			alarmManager.setApproximateAlarm(this, SCHEDULED_AUDIT_ACTION_ALERT, alarmUUID.toString(),null ,getScheduledTime());
			isNeedToSendCurrentAudit = true;
		}
		// Must run after lastSendAuditTime is set, because the level is computed from it.
		setSendTimeLevel();
		
		if(isNeedToSendCurrentAudit){ // send current audit according to sendTimeLevel.
			sendAuditOnAlarm();// call to send on alarm
		}	
	}
	
	private void setSendTimeLevel(){
		// Bounds are inclusive. Exactly 6h elapsed is still level 1, 8h gives level 2 and 13h
		// gives level 5.
		long passedTimeFromLastSend = timeUtil.getCurrentTimeMillis() - lastSendAuditTime.getLastSendTime();
		if(passedTimeFromLastSend <= SEND_TIME_LEVEL1)
			sendTimeLevel = AuditSendTimeLevel.SEND_TIME_LEVEL1;
		else if(passedTimeFromLastSend <= SEND_TIME_LEVEL2)
			sendTimeLevel = AuditSendTimeLevel.SEND_TIME_LEVEL2;
		else if(passedTimeFromLastSend <= SEND_TIME_LEVEL3)
			sendTimeLevel = AuditSendTimeLevel.SEND_TIME_LEVEL3;
		else if(passedTimeFromLastSend <= SEND_TIME_LEVEL4_MAX_TIME)
			sendTimeLevel = AuditSendTimeLevel.SEND_TIME_LEVEL4;
		else
			sendTimeLevel = AuditSendTimeLevel.SEND_TIME_LEVEL5;
		logger.d(TAG,"Audit sendTimeLevel="+sendTimeLevel);
	}
	

	@Override
	public void onAlarm(String action, String data1, String data2) {
		// Alarms with any other action are ignored.
		if (SCHEDULED_AUDIT_ACTION_ALERT.equals(action)){
			sendAuditOnAlarm();
		}
	}
	
	private void sendAuditOnAlarm(){
		switch (sendTimeLevel){
		case SEND_TIME_LEVEL1: sendLevel1(true); break;
		case SEND_TIME_LEVEL2: sendLevel2(true); break;
		case SEND_TIME_LEVEL3: sendLevel3(true); break;
		case SEND_TIME_LEVEL4: sendLevel4(true); break;
		case SEND_TIME_LEVEL5: sendAudit(); break;
		}
	}

	/**
	 * isNeedToSetAlarm is true only on the alarm path. State-change callers pass false, so a
	 * failed check there neither sets an alarm nor moves the level. On the alarm path a failed
	 * check retries in 3 hours (6h / 2) at level 2.
	 */
	private void sendLevel1(boolean isNeedToSetAlarm){
		logger.d(TAG,"Audit sendTimeLevel1. Wifi="+deviceStateManager.isNetworkOverWifi()+" .Charge= "+deviceStateManager.getChargingMethod()+
				".BatteryLow="+ deviceStateManager.isBatteryLow()+".Battery="+deviceStateManager.getBatteryLevel()+".setNextAlarm="+isNeedToSetAlarm);
		if (deviceStateManager.isNetworkOverWifi() && deviceStateManager.getChargingMethod() != null && 
				deviceStateManager.getChargingMethod() != ChargeMethod.NA && ! deviceStateManager.isBatteryLow())
		{
			sendAudit();
		}
		else{
			if(isNeedToSetAlarm){
				// setting up the next alarm to be half the scheduled time.
				long alarmTime = getScheduledTime() / 2;
				alarmManager.setApproximateAlarm(instance, SCHEDULED_AUDIT_ACTION_ALERT, alarmUUID.toString(),null ,alarmTime);
				sendTimeLevel = AuditSendTimeLevel.SEND_TIME_LEVEL2;
			}
		}
	}
	
	private void sendLevel2(boolean isNeedToSetAlarm){
		logger.d(TAG,"Audit sendTimeLevel2. Wifi="+deviceStateManager.isNetworkOverWifi()+".BatteryLow="+ deviceStateManager.isBatteryLow()+
				".Battery="+deviceStateManager.getBatteryLevel()+".setNextAlarm="+isNeedToSetAlarm);
		if(deviceStateManager.isNetworkOverWifi() && ! deviceStateManager.isBatteryLow()){
			sendAudit();
		}else{
			if(isNeedToSetAlarm){
				// previous failed as well - try again in 1 quarter.
				long alarmTime = getScheduledTime() / 4;
				alarmManager.setApproximateAlarm(instance, SCHEDULED_AUDIT_ACTION_ALERT, alarmUUID.toString(),null ,alarmTime);
				sendTimeLevel = AuditSendTimeLevel.SEND_TIME_LEVEL3;
			}
		}
	}
	
	private void sendLevel3(boolean isNeedToSetAlarm){
		logger.d(TAG,"Audit sendTimeLevel3..BatteryLow="+ deviceStateManager.isBatteryLow()+".Battery="+
			deviceStateManager.getBatteryLevel()+" .Roaming="+deviceStateManager.isNetworkRoaming()+".setNextAlarm="+isNeedToSetAlarm);
		if (!deviceStateManager.isBatteryLow() && !deviceStateManager.isNetworkRoaming())
		{
			sendAudit();
		}
		else{
			if(isNeedToSetAlarm){
				// Another 1.5 hours, which reaches the 12-hour level 4 mark.
				long alarmTime = getScheduledTime() / 4;
				alarmManager.setApproximateAlarm(instance, SCHEDULED_AUDIT_ACTION_ALERT, alarmUUID.toString(),null ,alarmTime);
				sendTimeLevel = AuditSendTimeLevel.SEND_TIME_LEVEL4;
			}
		}
	}
	
	private void sendLevel4(boolean isNeedToSetAlarm){
		logger.d(TAG,"Audit sendTimeLevel4.Charge="+deviceStateManager.getChargingMethod()+" .Roaming="+deviceStateManager.isNetworkRoaming()+
				".setNextAlarm="+isNeedToSetAlarm);
		// From a state change this sends only while charging and not roaming. On the alarm path it
		// always tries to send.
		if ((deviceStateManager.getChargingMethod() == null || deviceStateManager.getChargingMethod() == ChargeMethod.NA || 
				deviceStateManager.isNetworkRoaming())&&(!isNeedToSetAlarm)){
			return;
		}
		sendAudit();
	}

	private void sendAudit(){
		// Within the 2-hour minimum nothing happens here: no forward, no new alarm and no level
		// reset.
		if(isItTimeToSend()){
			new Thread(new Runnable()	// use to forward audits and continue with other operations.
			{
				@Override
				public void run()
				{
					try
					{
						instance.forward();// placed on another thread because can take long
						// The next 6-hour alarm is set after forward() returns. If forward()
						// throws, it is set from the catch below.
						reScheduleAlarm();
					}
					catch (Exception e)
					{
						TSOLogger.get().e(TAG, "Runnable Exception:", e);
						reScheduleAlarm();
					}
				}
			}).start();


			if (lastSendAuditTime == null)
			{
				lastSendAuditTime = new AuditSendTime();
			}
			logger.d(TAG,"Sending Audit now. SendTimeLevel = "+sendTimeLevel+", Last send time was before "
			+ (timeUtil.getCurrentTimeMillis() - lastSendAuditTime.getLastSendTime()) + " millis.");
			// The send time is stored on this thread as soon as the forward thread starts, not
			// when forwarding ends. The 2-hour gate therefore holds even if forwarding is slow or
			// fails.
			lastSendAuditTime.setLastSendTime(timeUtil.getCurrentTimeMillis());
			try {
				auditSendTimeDao.updateObject(lastSendAuditTime);
			} catch (TSODBException e) {
				logger.e(TAG, "Failed updating lastSendTimeAudit to persistency", e);
			}
			// The next cycle starts again from the strictest conditions.
			sendTimeLevel = AuditSendTimeLevel.SEND_TIME_LEVEL1;
		}
	}

	private void reScheduleAlarm(){
		// Schedule next forward attempt.
		alarmManager.cancelAlarm(this, alarmUUID.toString());
		alarmManager.setApproximateAlarm(instance, SCHEDULED_AUDIT_ACTION_ALERT, alarmUUID.toString(),null ,getScheduledTime());

	}
	
	@Override
	public void forward() {
		forward.forward();
	}

	protected long getScheduledTime() {
		return scheduledTime;
	}

	protected void setScheduledTime(long scheduledTime) {
		this.scheduledTime = scheduledTime;
	}

	@Override
	public <T extends DeviceStateData> void onDeviceStateChange(T newState,
			List<DeviceStateType> changedStateTypes) {
		// A state change only retries the levels whose condition it can satisfy: WiFi for levels 1
		// and 2, charging for 1 and 4, battery no longer low for 1 to 3. Level 5 is left to the
		// alarm.
		if (changedStateTypes.contains(DeviceStateType.NETWORK_WIFI_AVAILABLE)){
			if (((NetworkStateInfo)newState.getData()).isNetworkOverWifi()){
				switch (sendTimeLevel){
				case SEND_TIME_LEVEL1: sendLevel1(false); break;
				case SEND_TIME_LEVEL2: sendLevel2(false); break;
				}
			}
		}
		if (changedStateTypes.contains(DeviceStateType.BATTERY_CHARGE)){
			ChargeMethod chargeMethod = ((BatteryStateInfo)newState.getData()).getChargeMethod();
			if (chargeMethod != null && chargeMethod != ChargeMethod.NA){
				switch (sendTimeLevel){
				case SEND_TIME_LEVEL1: sendLevel1(false); break;
				case SEND_TIME_LEVEL4: sendLevel4(false); break;
				}
			}
		}
		if (changedStateTypes.contains(DeviceStateType.BATTERY_LEVEL)){
			if (! ((BatteryStateInfo)newState.getData()).isBatteryLow()){
				switch (sendTimeLevel){
				case SEND_TIME_LEVEL1: sendLevel1(false); break;
				case SEND_TIME_LEVEL2: sendLevel2(false); break;
				case SEND_TIME_LEVEL3: sendLevel3(false); break;
				}
			}
		}
	}

	private boolean isItTimeToSend(){
		// Example: with the last send at 1,000,000 ms, sending is allowed once now is at least
		// 8,200,000 ms, equality included.
		boolean isItSendTime = timeUtil.getCurrentTimeMillis() >= lastSendAuditTime.getLastSendTime() + MINIMUM_SEND_TIME;
		logger.d(TAG,"Audit isItSendTime = "+isItSendTime+". now="+timeUtil.getCurrentTimeMillis()+", lastSend="+lastSendAuditTime.getLastSendTime()+".MIN="+MINIMUM_SEND_TIME);
		return isItSendTime;
	}
	

	public AuditSendTimeLevel getSendTimeLevel() {
		return sendTimeLevel;
	}
	
}
