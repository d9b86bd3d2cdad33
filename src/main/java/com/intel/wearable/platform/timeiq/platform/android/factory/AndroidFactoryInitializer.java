/*
 * Binds each platform interface to the implementation class that the ClassFactory should supply on
 * Android. The production bindings mix Android classes with plain-Java helpers and a stub for
 * fitness data. The test variant first applies every production binding and then registers again
 * the interfaces it swaps for JVM, mock or debug versions, so the order inside it matters: the
 * swaps come last. It also binds two interfaces that the production set never binds.
 */
package com.intel.wearable.platform.timeiq.platform.android.factory;

import com.intel.wearable.platform.timeiq.api.ask.IAskToSmsParser;
import com.intel.wearable.platform.timeiq.api.calls.ICallsLogDataProvider;
import com.intel.wearable.platform.timeiq.api.contacts.IContactsModule;
import com.intel.wearable.platform.timeiq.ask.DefaultAskToSmsParser;
import com.intel.wearable.platform.timeiq.common.calls.ICallsEngine;
import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.core.crypt.ICertificatesManager;
import com.intel.wearable.platform.timeiq.common.core.crypt.ICryptUtils;
import com.intel.wearable.platform.timeiq.common.externallibs.IBase64Utils;
import com.intel.wearable.platform.timeiq.common.externallibs.IFileUtils;
import com.intel.wearable.platform.timeiq.common.externallibs.IJSONUtils;
import com.intel.wearable.platform.timeiq.common.externallibs.ITimeUtil_ISO8601;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.media.IMediaPlayer;
import com.intel.wearable.platform.timeiq.common.media.MediaPlayerMock;
import com.intel.wearable.platform.timeiq.common.network.http.IAsyncHttpProvider;
import com.intel.wearable.platform.timeiq.common.network.http.IHttpProvider;
import com.intel.wearable.platform.timeiq.common.network.push.IPushEnginePrefManager;
import com.intel.wearable.platform.timeiq.common.network.push.IPushPlatformTokenProvider;
import com.intel.wearable.platform.timeiq.common.preferences.IPrefsLoader;
import com.intel.wearable.platform.timeiq.common.preferences.StubPrefsLoader;
import com.intel.wearable.platform.timeiq.common.storage.db.IDbManager;
import com.intel.wearable.platform.timeiq.common.system.IDozeModeHandler;
import com.intel.wearable.platform.timeiq.common.system.IPlatformPhoneNumberUtils;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;
import com.intel.wearable.platform.timeiq.common.system.IWakeLock;
import com.intel.wearable.platform.timeiq.common.system.debug.IPlatformDebugUtils;
import com.intel.wearable.platform.timeiq.common.system.device.IDeviceInfo;
import com.intel.wearable.platform.timeiq.common.system.device.devicebatterysaver.IPowerSaveMode;
import com.intel.wearable.platform.timeiq.common.textmessage.sms.ISMSEngine;
import com.intel.wearable.platform.timeiq.common.textmessage.sms.ISMSSender;
import com.intel.wearable.platform.timeiq.common.textmessage.sms.SMSEngineMock;
import com.intel.wearable.platform.timeiq.common.textmessage.sms.SMSSenderMock;
import com.intel.wearable.platform.timeiq.common.timer.IAlarmProvider;
import com.intel.wearable.platform.timeiq.contacts.JavaContactsModule;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IDBSourceDefinition;
import com.intel.wearable.platform.timeiq.fit.IFitProvider;
import com.intel.wearable.platform.timeiq.fit.StubFitProvider;
import com.intel.wearable.platform.timeiq.permissions.IPermissionsManager;
import com.intel.wearable.platform.timeiq.places.locationprovider.ILocationProvider;
import com.intel.wearable.platform.timeiq.places.locationprovider.LocationProviderDebug;
import com.intel.wearable.platform.timeiq.platform.android.AndroidMediaPlayerBroadcastReceiver;
import com.intel.wearable.platform.timeiq.platform.android.AndroidPrefsLoader;
import com.intel.wearable.platform.timeiq.platform.android.calls.AndroidCallsEngine;
import com.intel.wearable.platform.timeiq.platform.android.calls.AndroidCallsLogDataProvider;
import com.intel.wearable.platform.timeiq.platform.android.common.AndroidPlatformServices;
import com.intel.wearable.platform.timeiq.platform.android.common.AndroidWakeLock;
import com.intel.wearable.platform.timeiq.platform.android.common.db.AndroidDbManagerImpl;
import com.intel.wearable.platform.timeiq.platform.android.common.network.http.CSWHttpProvider;
import com.intel.wearable.platform.timeiq.platform.android.common.system.AndroidDeviceInfo;
import com.intel.wearable.platform.timeiq.platform.android.common.system.AndroidDozeModeHandler;
import com.intel.wearable.platform.timeiq.platform.android.common.system.AndroidPlatformPhoneNumberUtils;
import com.intel.wearable.platform.timeiq.platform.android.common.system.AndroidPowerSaveModeReceiver;
import com.intel.wearable.platform.timeiq.platform.android.common.system.debug.AndroidPlatformDebugUtils;
import com.intel.wearable.platform.timeiq.platform.android.common.timer.AndroidAlarmProvider;
import com.intel.wearable.platform.timeiq.platform.android.crypt.AndroidCertificatesManager;
import com.intel.wearable.platform.timeiq.platform.android.instantmessage.sms.AndroidSMSEngine;
import com.intel.wearable.platform.timeiq.platform.android.instantmessage.sms.AndroidSmsSender;
import com.intel.wearable.platform.timeiq.platform.android.permissions.AndroidPermissionsManager;
import com.intel.wearable.platform.timeiq.platform.android.pushengine.gcm.AndroidPushPlatformTokenProvider;
import com.intel.wearable.platform.timeiq.platform.android.pushengine.preferences.PushEnginePrefManager;
import com.intel.wearable.platform.timeiq.platform.android.screen.AndroidWakeUpManager;
import com.intel.wearable.platform.timeiq.platform.android.sensors.locationprovider.TSOLocationProviderImplAndroid;
import com.intel.wearable.platform.timeiq.platform.java.auth.AuthorizationManagerImpl;
import com.intel.wearable.platform.timeiq.platform.java.common.JavaWakeLock;
import com.intel.wearable.platform.timeiq.platform.java.common.externallibs.JavaBase64Utils;
import com.intel.wearable.platform.timeiq.platform.java.common.externallibs.JavaFileUtils;
import com.intel.wearable.platform.timeiq.platform.java.common.externallibs.TimeUtil_ISO8601;
import com.intel.wearable.platform.timeiq.platform.java.common.gson.JavaJSONUtils;
import com.intel.wearable.platform.timeiq.platform.java.common.network.http.AsyncHttpProvider;
import com.intel.wearable.platform.timeiq.platform.java.common.network.http.JavaHttpProvider;
import com.intel.wearable.platform.timeiq.platform.java.common.push.JavaPushEnginePrefManager;
import com.intel.wearable.platform.timeiq.platform.java.common.system.devices.JavaPowerSaveUtils;
import com.intel.wearable.platform.timeiq.platform.java.common.timer.JavaAlarmProvider;
import com.intel.wearable.platform.timeiq.platform.java.crypt.JavaCryptUtils;
import com.intel.wearable.platform.timeiq.platform.java.db.DBSourceDefinition;
import com.intel.wearable.platform.timeiq.sensors.screen.IWakeUpManager;

public class AndroidFactoryInitializer {
    /**
     * Production bindings, where each register call maps one interface to one class.
     */
    public static void initFactoryGeneral(ClassFactory classFactory) {

        classFactory.register(IPermissionsManager.class, AndroidPermissionsManager.class);

        classFactory.register(IPlatformServices.class, AndroidPlatformServices.class);

        classFactory.register(IPrefsLoader.class, AndroidPrefsLoader.class);

        classFactory.register(IAlarmProvider.class, AndroidAlarmProvider.class);

        classFactory.register(IDozeModeHandler.class, AndroidDozeModeHandler.class);
        // The only binding in this method followed by asMultiInstance(); all others are registered
        // without it.
        classFactory.register(IWakeLock.class, AndroidWakeLock.class).asMultiInstance();

        // Production HTTP uses CSWHttpProvider; the test set swaps this for JavaHttpProvider but
        // keeps the same async provider.
        classFactory.register(IHttpProvider.class, CSWHttpProvider.class);

        classFactory.register(IAsyncHttpProvider.class, AsyncHttpProvider.class);

        // JSON, file, ISO-8601 time and Base64 helpers use plain-Java implementations on Android
        // too, and the test set leaves them unchanged.
        classFactory.register(IJSONUtils.class, JavaJSONUtils.class);
        classFactory.register(IFileUtils.class, JavaFileUtils.class);


        classFactory.register(ITimeUtil_ISO8601.class, TimeUtil_ISO8601.class);
        classFactory.register(IBase64Utils.class, JavaBase64Utils.class);

        // The SMS engine and sender are Android-backed here and replaced by mocks in the test set;
        // the ask-to-SMS parser is the same default class in both.
        classFactory.register(ISMSEngine.class, AndroidSMSEngine.class);
        classFactory.register(ISMSSender.class, AndroidSmsSender.class);
        classFactory.register(IAskToSmsParser.class, DefaultAskToSmsParser.class);
        // Call handling and call-log access are bound only to Android classes, and the test set
        // does not replace them.
        classFactory.register(ICallsEngine.class, AndroidCallsEngine.class);
        classFactory.register(ICallsLogDataProvider.class, AndroidCallsLogDataProvider.class);

        // The test set does not override the database manager or the source definition, so tests
        // also resolve the Android database manager.
        classFactory.register(IDbManager.class, AndroidDbManagerImpl.class);
        classFactory.register(IDBSourceDefinition.class, DBSourceDefinition.class);

        classFactory.register(IDeviceInfo.class, AndroidDeviceInfo.class);
        // Location comes from the Android provider here and from LocationProviderDebug in the test
        // set.
        classFactory.register(ILocationProvider.class, TSOLocationProviderImplAndroid.class);


        // Push token, push preferences, certificates and crypto helpers are grouped here; of
        // these, the test set swaps only the preferences manager, for JavaPushEnginePrefManager.
        classFactory.register(IPushPlatformTokenProvider.class, AndroidPushPlatformTokenProvider.class);
        classFactory.register(IPushEnginePrefManager.class, PushEnginePrefManager.class);
        // AndroidCertificatesManager's ClassFactory constructor resolves IPlatformServices and
        // IBase64Utils, and both are bound in this method; the test set keeps this Keystore-backed
        // binding.
        classFactory.register(ICertificatesManager.class, AndroidCertificatesManager.class);
        classFactory.register(ICryptUtils.class, JavaCryptUtils.class);

        classFactory.register(IPlatformPhoneNumberUtils.class, AndroidPlatformPhoneNumberUtils.class);

        classFactory.register(IPlatformDebugUtils.class, AndroidPlatformDebugUtils.class);

        // Power-save state and the media player are Android receivers here; the test set replaces
        // them with JavaPowerSaveUtils and MediaPlayerMock.
        classFactory.register(IPowerSaveMode.class, AndroidPowerSaveModeReceiver.class);

        classFactory.register(IMediaPlayer.class, AndroidMediaPlayerBroadcastReceiver.class);

        classFactory.register(IWakeUpManager.class, AndroidWakeUpManager.class);

        // Fitness data uses a stub even in the production set, and the test set keeps it.
        classFactory.register(IFitProvider.class, StubFitProvider.class);

    }

    /**
     * Reuses every production binding and then overrides a subset, so any interface not named here
     * keeps its Android implementation.
     */
    public static void initFactoryGeneral4Testing(ClassFactory classFactory) {
        initFactoryGeneral(classFactory);

        // Registered again without asMultiInstance(), unlike the Android wake-lock binding in the
        // production set.
        classFactory.register(IWakeLock.class, JavaWakeLock.class);


        //replace implementation from platform
        classFactory.register(IPrefsLoader.class, StubPrefsLoader.class);
        // Alarms and push preferences switch to the plain-Java implementations.
        classFactory.register(IAlarmProvider.class, JavaAlarmProvider.class);
        classFactory.register(IPushEnginePrefManager.class, JavaPushEnginePrefManager.class);

        // Swaps only the synchronous HTTP provider; the async binding on the next line names the
        // same class the production set already uses.
        classFactory.register(IHttpProvider.class, JavaHttpProvider.class);
        classFactory.register(IAsyncHttpProvider.class, AsyncHttpProvider.class);


        // The production set has no binding for the contacts module, so it can be resolved only
        // after this test set runs.
        classFactory.register(IContactsModule.class, JavaContactsModule.class);

        classFactory.register(ISMSEngine.class, SMSEngineMock.class);
        classFactory.register(ISMSSender.class, SMSSenderMock.class);

        classFactory.register(ILocationProvider.class, LocationProviderDebug.class);


        // IAuthorizationManager is bound only here, to the plain-Java implementation.
        classFactory.register(IAuthorizationManager.class, AuthorizationManagerImpl.class);

        // The same parser class the production set binds.
        classFactory.register(IAskToSmsParser.class, DefaultAskToSmsParser.class);

        classFactory.register(IPowerSaveMode.class, JavaPowerSaveUtils.class);

        classFactory.register(IMediaPlayer.class, MediaPlayerMock.class);


    }
}
