package com.intel.wearable.platform.timeiq.api;

import android.content.Context;

import com.intel.wearable.platform.timeiq.api.beforeLeave.IBeforeLeaveManager;
import com.intel.wearable.platform.timeiq.api.common.auth.IAuthCredentialsProvider;
import com.intel.wearable.platform.timeiq.api.common.calendar.ICalendarDetailsProvider;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessageHandler;
import com.intel.wearable.platform.timeiq.api.common.preferences.IPrefs;
import com.intel.wearable.platform.timeiq.api.events.IEventsEngine;
import com.intel.wearable.platform.timeiq.api.places.IPlaceRepo;
import com.intel.wearable.platform.timeiq.api.reminders.IRemindersManager;
import com.intel.wearable.platform.timeiq.api.reminders.snooze.ISnoozeOptionsProvider;
import com.intel.wearable.platform.timeiq.api.reversegeocode.IReverseGeocode;
import com.intel.wearable.platform.timeiq.api.route.IRouteProvider;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLineManager;
import com.intel.wearable.platform.timeiq.api.triggers.wakeUp.IWakeUpUtils;
import com.intel.wearable.platform.timeiq.api.userstate.IUserStateManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.messagehandler.IExternalMessageEngine;
import com.intel.wearable.platform.timeiq.core.bootstrap.SDKLoader;

/*
 * local API for customer
 */
public class TimeIQApi {

	/**
	 * init the Sdk
	 * @param context
	 * @param authCredentialsProvider
	 * @param serverURL
	 * @param areBackgroundServicesBlocked
	 * @param utmSource
	 * @param isDbEncrypted
	 * @return
	 */
    public boolean init(Context context, IAuthCredentialsProvider authCredentialsProvider,String serverURL, boolean areBackgroundServicesBlocked,String utmSource,Boolean isDbEncrypted){
        // Delegates to the SDKLoader singleton, so every TimeIQApi instance shares one SDK state.
        // isDbEncrypted is a boxed Boolean and is passed on unchanged, null included.
        return SDKLoader.getInstance().initSDK(context,authCredentialsProvider,serverURL,areBackgroundServicesBlocked,utmSource,isDbEncrypted);
    }


    /**
	 * Should call when the app is been destroyed
	 */
	public void onDestroy(){
	}
	
	/**
	 * Get the Message Handler Proxy to register and communicate with Backend (external and internal)
	 * @return
	 */
	public IMessageHandler getMessageHandler(){
		// Resolved by the IExternalMessageEngine key rather than IMessageHandler. Like the other
		// getters, this resolves from the shared ClassFactory on every call instead of caching, so
		// it returns whatever is registered at call time.
		IMessageHandler messageHandler = ClassFactory.getInstance().resolve(IExternalMessageEngine.class);
		return messageHandler;
	}

    /**
     * Get the Place Repository that allow to use/manipulate the client Places db
     * @return
     */
    public IPlaceRepo getPlacesRepo(){
        // The result is not cached, so an override of the registration is seen on the next call.
        return ClassFactory.getInstance().resolve(IPlaceRepo.class);
    }
    /**
	 * Get the Reminders Manager that allow to manipulate and provide alerts of time based reminders.
	 * @return
	 */
	public IRemindersManager getRemindersManager(){
		IRemindersManager remindersManager = ClassFactory.getInstance().resolve(IRemindersManager.class);
		return remindersManager;
	}

    /**
     * Get the Snooze Option Provider
     * @return
     */
    public ISnoozeOptionsProvider getSnoozeOptionsProvider() {
        return ClassFactory.getInstance().resolve(ISnoozeOptionsProvider.class);
    }

    /**
     *
     * Get the public events engine to manipulate events
     * @return
     */
	public IEventsEngine getEventsEngine(){
		IEventsEngine eventsEngine = ClassFactory.getInstance().resolve(IEventsEngine.class);
		return eventsEngine;
	}

    /**
     *
     * Get the calendar details provider to get calendar details from the device (accounts and enabled calendar list)
     * @return
     */
    public ICalendarDetailsProvider getCalendarsDetailsProvider(){
        ICalendarDetailsProvider calendarDetailsProvider = ClassFactory.getInstance().resolve(ICalendarDetailsProvider.class);
        return calendarDetailsProvider;
    }

    /**
     * Get the Route Provider API
     * @return
     */
    public IRouteProvider getRouteProvider() { return ClassFactory.getInstance().resolve(IRouteProvider.class);
    }

    /**
     * Get the internal User State Manager to get current user State such as the location os the user, activity, manual places etc...
     * @return
     */
    public IUserStateManager getUserStateManager() {
        return ClassFactory.getInstance().resolve(IUserStateManager.class);
    }

    /**
     * Get the ReverseGeocodeProvider
     * @return
     */
    public IReverseGeocode getReverseGeocodeProvider() {
        return ClassFactory.getInstance().resolve(IReverseGeocode.class);
    }

    /**
     * Get the Preferences of the SDK to be able to configure it
     * @return IPrefs object
     */
    public IPrefs getPreferences() {
        return ClassFactory.getInstance().resolve(IPrefs.class);
    }

    /**
     * Get the TimeLine Manger
     * @return ITimeLineManager object
     */
    public ITimeLineManager getTimelineManager(){
        return ClassFactory.getInstance().resolve(ITimeLineManager.class);
    }


    /**
     * Get the WakeUp Utils
     * @return IWakeUpUtils object
     */
    public IWakeUpUtils getWakeUpUtil(){
        return ClassFactory.getInstance().resolve(IWakeUpUtils.class);
    }
    
    /**
     * Reads the shared SDKLoader state, not anything held by this instance.
     */
    public boolean isInitialized(){
		return SDKLoader.getInstance().isInitialized();
	}


    /**
     * Get the BeforeLeaveManager that allow to manipulate and provide alerts of Before leave location based reminders.
     * @return
     */
    public IBeforeLeaveManager getBeforeLeaveManager(){
        IBeforeLeaveManager beforeLeaveManager = ClassFactory.getInstance().resolve(IBeforeLeaveManager.class);
        return beforeLeaveManager;
    }
    
}
