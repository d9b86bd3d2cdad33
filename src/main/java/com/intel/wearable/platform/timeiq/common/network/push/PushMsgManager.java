/*
 * Pulls queued push messages from the server and flushes pending outgoing push requests. init
 * first checks the OS type and, on Android, that a GCM sender id was set through the static
 * setter. It then runs these steps in order on one background thread: start the receiver,
 * register, pull, flush, arm a four-hour alarm and subscribe to internal messages. After that,
 * each alarm repeats the pull and flush and rearms itself. Each server-up event does the same plus
 * re-registration, at most once per five minutes. Pulls happen only when the device reports
 * ANDROID.
 */
package com.intel.wearable.platform.timeiq.common.network.push;

import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessageListener;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.messagehandler.IInternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.InnerMessageType;
import com.intel.wearable.platform.timeiq.common.network.http.ServerState;
import com.intel.wearable.platform.timeiq.common.system.device.IDeviceInfo;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmListener;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmManager;
import com.intel.wearable.platform.timeiq.push.PlatformType;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PushMsgManager implements IMessageListener,IPushManager,ITSOAlarmListener{
	
	public static final String TAG = "PUSH_PushMsgManager";
	
	/**
	 * Epoch millis of the last pull triggered by a server-up event, shared by all instances.
	 * Starting at 0 makes the first event always pass the five-minute check.
	 */
	public static long LAST_PULL_SYNC=0l;
	/**
	 * 5 * 60 * 1000 = 300,000 ms.
	 */
	public static final long PULL_INTERVAL_ON_SERVER_CONNECTION_RECOVER=5*60*1000l; //five minutes
	
	/**
	 * 4 * 60 * 60 * 1000 = 14,400,000 ms, used as the delay each time the alarm is armed.
	 */
	public static final long PULL_SCHEDULED_TIME=4l*60*60*1000l; //4 HOUR PULL
	
	/**
	 * Passed as the action of every alarm this class sets; onAlarm does not check it.
	 */
	public static final String ALARM_ACTION = "Pull push messages from server";
	
	private final ITSOLogger m_tsoLogger;
	private final IPushMsgProcessor m_msgProcessor;
	private final IPushRegistration m_pushRegistration;
	private final IPushNotification m_pushNotification;
	private final ITSOAlarmManager m_alarmManager;
	/**
	 * Random per instance and reused on every rearm, so each alarm carries the same id.
	 */
	private final UUID              m_alarmUUID;
	private final IPushPlatformTokenProvider m_tokenProvider;
	private final IInternalMessageEngine m_internalMessageEngine;
	private final IDeviceInfo m_deviceInfo;
	/**
	 * Static, so one value serves all instances; on Android it must be non-empty before init, or
	 * init returns without doing anything.
	 */
	private static String gcmSenderId;
	
	/**
	 * A single thread runs init's steps in order, off the caller's thread.
	 */
	private  ExecutorService execService = Executors.newSingleThreadExecutor();
	
	public PushMsgManager(){
	    this(ClassFactory.getInstance());
	}
	
	public PushMsgManager(ClassFactory classFactory){
	    this(classFactory.resolve(ITSOLogger.class),
	                        classFactory.resolve(IPushMsgProcessor.class),
	                        classFactory.resolve(IPushRegistration.class),
	                        classFactory.resolve(IPushNotification.class),
	                        classFactory.resolve(ITSOAlarmManager.class),
	                        classFactory.resolve(IPushPlatformTokenProvider.class),
	                        classFactory.resolve(IInternalMessageEngine.class),
	                        classFactory.resolve(IDeviceInfo.class));
	}
	 public PushMsgManager(ITSOLogger tsoLogger, IPushMsgProcessor msgProcessor, IPushRegistration pushRegistration,  IPushNotification pushNotification,
                 ITSOAlarmManager alarmManager, IPushPlatformTokenProvider token, IInternalMessageEngine internalMessageEngine,IDeviceInfo deviceInfo){
		m_tsoLogger = tsoLogger;
		m_msgProcessor = msgProcessor;
		m_pushRegistration = pushRegistration;
		m_pushNotification = pushNotification;
		m_alarmManager = alarmManager;
		m_alarmUUID = UUID.randomUUID();
		m_tokenProvider = token;
		m_internalMessageEngine=internalMessageEngine;
		m_deviceInfo=deviceInfo;
	}
	
	private boolean m_Initialized=false;

	@Override
	public void init(){

	    PlatformType curOS=null;
		try{
			// valueOf throws for a null or unmatched name; init then logs and stops, leaving the
			// manager uninitialized.
			curOS = PlatformType.valueOf(m_deviceInfo.getOSType());
		}catch (Exception ex){
			m_tsoLogger.e(TAG, "Unknown OS type"+m_deviceInfo.getOSType(), ex);
			return;
		}
		/*	if sender id is not set , init would not be successful*/
        if ((curOS == PlatformType.ANDROID) && (PushMsgManager.getGcmSenderId() == null || PushMsgManager.getGcmSenderId().isEmpty()))
        {
            m_tsoLogger.e(TAG, "Missing GCM Sender ID, Push functionality on this device NOT available");
            return;
        }

		// Outer instance captured so the Runnable can pass it as the alarm listener and message
		// listener.
		final PushMsgManager tt = this;
		execService.submit(new Runnable() {
			@Override
			public void run() {
				try {
					m_tsoLogger.d(TAG, "Initializing TSOPushReceiver...");
					m_tokenProvider.initPushReceiver();
					m_tsoLogger.d(TAG, "Trying to register on Push Service.");
					m_pushRegistration.silentRegisterWithUserId();
					m_tsoLogger.d(TAG, "Pulling messages from server.");
					pullPushMsgFromServerForAndroid();
					m_tsoLogger.d(TAG, "pushing all pending push request.");
					m_pushNotification.pushAllPendingRequests();
					m_tsoLogger.d(TAG, "Scheduling next pull cycle in 4 hour.");
					m_alarmManager.setApproximateAlarm(tt,ALARM_ACTION, m_alarmUUID.toString(),null,PULL_SCHEDULED_TIME);
					m_tsoLogger.d(TAG, "Subscribing on Server State Event.");
					// The flag is set before subscribing, so messages delivered once registered
					// pass the check in onReceive.
					m_Initialized=true;
					//when network is up , need to pull all messages from server
					m_internalMessageEngine.register(tt);

				} catch (Exception e) {
					// An exception skips every later step. A failure before the flag is set leaves
					// onReceive ignoring all messages.
					m_tsoLogger.e(TAG,"Failed to initialize PushMsgManager",e);
				}

				}}
				);
	}


	@Override
	public void onAlarm(String action, String data,String alarmUUID) {
		m_tsoLogger.i(TAG,"Alarm triggered for push pulling");
		pullPushMsgFromServerForAndroid();
		m_tsoLogger.d(TAG, "Alarm triggered , pushing all pending push request.");
		m_pushNotification.pushAllPendingRequests();
		m_alarmManager.setApproximateAlarm(PushMsgManager.this, ALARM_ACTION, m_alarmUUID.toString(), null, PULL_SCHEDULED_TIME);
	}

	@Override
	public void pullPushMsgFromServer(){
		 try{
		        m_msgProcessor.processMessageAsync();
		    }catch (Exception ex){
		    	m_tsoLogger.w(TAG, "Failed to pull push messages from server", ex);
		    }

	}


	/**
	 * Re-parses the OS type on every call. Only ANDROID leads to a pull; other platforms just log.
	 */
	private void pullPushMsgFromServerForAndroid(){
		PlatformType curOS=null;
		try{
			curOS = PlatformType.valueOf(m_deviceInfo.getOSType());
		}catch (Exception ex){
			m_tsoLogger.e(TAG, "Unknown OS type"+m_deviceInfo.getOSType(), ex);
			return;
		}

		if(curOS != null && (curOS == PlatformType.ANDROID )){
			pullPushMsgFromServer();
		}else{
			m_tsoLogger.w(TAG,"Polling push messages on startup is disabled on this platform "+curOS);
		}
	}

	@Override
	public void onReceive(IMessage msg) {
		// Messages that arrive before init's background steps set the flag are dropped.
		if (!m_Initialized)
		{
			m_tsoLogger.d(TAG, "Push Manager still not initialized");
			return;
		}

		if (msg.getType() == InnerMessageType.SERVER_CONNECTION_MONITOR){
			ServerState state =(ServerState) msg.getData();
			if(state == ServerState.SERVER_STATE_UP){
				m_tsoLogger.d(TAG,"SERVER_STATE_UP is triggered, trying to pull messages from server");
				long currentTime = System.currentTimeMillis();
				// Example: last pull at T. An event at T + 240,000 gives 240,000, which is not
				// above 300,000, so it is skipped; an event at T + 300,001 runs. Exactly 300,000
				// is also skipped.
				if((currentTime - LAST_PULL_SYNC) > PULL_INTERVAL_ON_SERVER_CONNECTION_RECOVER){
					pullPushMsgFromServerForAndroid();
					m_tsoLogger.d(TAG, "Network recovered , pushing all pending push request.");
					m_pushNotification.pushAllPendingRequests();
					m_tsoLogger.d(TAG,"Refreshing user's token");
					m_pushRegistration.silentRegisterWithUserId();
					// Updated only after all steps return; an exception in them leaves the old
					// time, so the next event retries.
					LAST_PULL_SYNC = currentTime;
				}else{
					m_tsoLogger.d(TAG, "pulling messages from server canceled, because it was triggered less then five minutes ago.");
				}
			}else if (state == ServerState.SERVER_STATE_DOWN){
				m_tsoLogger.d(TAG, "SERVER_STATE_DOWN is triggered, no tasks to for that state.");
			}
		}
	}

	public static String getGcmSenderId()
	{
		return gcmSenderId;
	}

	/**
	 * Static setter read by init; set it before calling init.
	 */
	public static void setGcmSenderId(String gcmSenderId)
	{
		PushMsgManager.gcmSenderId = gcmSenderId;
	}
}
