/*
 * Periodically scans Wi-Fi access points and publishes the results grouped by network name.
 * startSensor registers a receiver for SCAN_RESULTS_AVAILABLE_ACTION, arms an approximate alarm
 * keyed by a per-instance UUID, and requests an immediate scan. Each onAlarm either skips the scan
 * when the last published sample is recent or requests one, then re-arms the alarm. When results
 * arrive, processScan checks location permission, drops empty or too-close scans, sorts access
 * points by signal level, groups them by SSID into fingerprints and sends a WifiBaseSensorData,
 * which it also keeps as the reference for later gap checks. Changing the sample rate restarts a
 * running sensor so the alarm uses the new interval.
 */
package com.intel.wearable.platform.timeiq.platform.android.sensors.sensors.hwsensors;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmListener;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmManager;
import com.intel.wearable.platform.timeiq.common.utils.time.DateFormatType;
import com.intel.wearable.platform.timeiq.common.utils.time.PlacesTimeFormatUtil;
import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.SensorState;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.SensorStateType;
import com.intel.wearable.platform.timeiq.permissions.IPermissionsManager;
import com.intel.wearable.platform.timeiq.sensors.datatypes.wifi.AssociatedWifiSpot;
import com.intel.wearable.platform.timeiq.sensors.datatypes.wifi.AssociatedWifiSpotsBuilder;
import com.intel.wearable.platform.timeiq.sensors.datatypes.wifi.WifiBaseSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.wifi.WifiFingerPrintBuilder;
import com.intel.wearable.platform.timeiq.sensors.datatypes.wifi.WifiNetworkFingerprint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class AndroidWifiScanSensor extends AbstractAndroidSensor implements ITSOAlarmListener{

    public static final String EMPTY_STATUS = "EMPTY_WIFI_STATUS";

    public static final String TAG =  AndroidWifiScanSensor.class.getSimpleName();

    private WifiListener           m_wifiListener;
    private IntentFilter           m_wifiIntentFilter;
    private WifiManager            m_mainWifi;
    private ITSOAlarmManager       m_alarmManager;
    /**
     * Unique per instance so setAlarm and cancelAlarm address only this sensor's alarm.
     */
    private final String           m_alarmUUID;
    private IPermissionsManager     m_permissionManager;

    private static final String    ACTION = "Wifi sensor";
    /**
     * Time of the last scan delivery, whether or not it was published; used only for the delta
     * shown in the log.
     */
    private long    m_recentTimeStamp = 0;
    /**
     * Last published sample, null until the first publish; both gap checks measure from its
     * timestamp, so dropped or empty scans never move it.
     */
    private WifiBaseSensorData m_recentWifiBaseSensorData;

    class WifiListener extends BroadcastReceiver 
    {
        @Override
        public void onReceive(Context context, Intent intent) 
        {
            String action = intent.getAction();
            if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
            {
                TSOLogger.get().d(TAG, "Scan results action received");

                processScan();
            }

        }
    }


    public AndroidWifiScanSensor(Context context, long sampleRateInMilliSec)
    {
        // Resolves the alarm and permission managers from ClassFactory; the four-argument
        // constructor lets them be supplied directly.
        this(context,sampleRateInMilliSec,

                ClassFactory.getInstance().resolve(ITSOAlarmManager.class),
                ClassFactory.getInstance().resolve(IPermissionsManager.class)
                );
    }
    /**
     * @param context
     * @param sampleRateInMilliSec
     */
    public AndroidWifiScanSensor(Context context, long sampleRateInMilliSec, ITSOAlarmManager alarmManager, IPermissionsManager permissionManager)
    {
        super(context, sampleRateInMilliSec);
        m_alarmManager = alarmManager;
        m_permissionManager = permissionManager;
        m_alarmUUID =  UUID.randomUUID().toString();

        m_wifiListener = new WifiListener();
        m_wifiIntentFilter = new IntentFilter();
        m_wifiIntentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        m_mainWifi = (WifiManager) m_context.getSystemService(Context.WIFI_SERVICE);
        
    }

    private void setAlarm()
    {
        // Each alarm fires and onAlarm calls setAlarm again, so every alarm schedules the next
        // one, one sample interval later.
        m_alarmManager.setApproximateAlarm(this,ACTION,m_alarmUUID,null, getSampleIntervalInMillis());
    }


    private void removeAlarm()
    {
          m_alarmManager.cancelAlarm(this,m_alarmUUID);
    }


    @Override
    public boolean startSensor() 
    {
        try
        {
            TSOLogger.get().d(TAG, "START WIFI SENSOR ....");
            registerWifiListener();
            // The alarm is armed before the first scan request, so the periodic cycle runs even if
            // that request fails to deliver results.
            setAlarm();
            m_sensorState = new SensorState(SensorType.WIFI, SensorStateType.Started);

            // Requests a scan right away so the first sample does not wait a full interval.
            m_mainWifi.startScan();//first scan even before the alarm.
            return true;
        }
        catch (Exception e)
        {
            handleError("Failed to start Wifi Sensor", e,SensorState.ERROR_CANT_START);
        }

        return false;
    }

    @Override
    public boolean stopSensor() 
    {
        try
        {
            // Both steps share one try, so if removeAlarm throws, the receiver stays registered
            // and the state stays unchanged.
            removeAlarm();
            unRegisterWifiListener();
            TSOLogger.get().d(TAG, "STOP WIFI SENSOR ....");
            m_sensorState = new SensorState(SensorType.WIFI, SensorStateType.Stopped);
            return true;
        }
        catch (Exception e)
        {
            handleError("Failed to unregister Wifi HW listener", e, SensorState.ERROR_CANT_STOP);

        }

        return false;
    }

    @Override
    public boolean pauseSensor() {
        // Pausing fully stops the sensor: no alarm and no receiver remain.
        return stopSensor();
    }

    @Override
    public boolean resumeSensor() {
        try
        {
            // startSensor also requests an immediate scan; its Started state is then overwritten
            // with Resumed.
            startSensor();
            m_sensorState = new SensorState(SensorType.WIFI, SensorStateType.Resumed);
            return true;
        }
        catch (Exception e)
        {
            handleError("Failed to unregister Wifi HW listener", e, SensorState.ERROR_CANT_RESUME);
            return false;
        }


    }

    private void registerWifiListener()
    {
        // Guard keeps a second registerReceiver from happening when start is called twice without
        // a stop.
        if (!m_isHWListenerRegistered)
        {
            m_context.registerReceiver(m_wifiListener,m_wifiIntentFilter);
            m_isHWListenerRegistered = true;

            TSOLogger.get().d(TAG, "Registered wifiListener");
        }
    }

    private void unRegisterWifiListener()
    {
        if (m_isHWListenerRegistered)
        {
            TSOLogger.get().d(TAG, "UN-Registered wifiListener");
            m_context.unregisterReceiver(m_wifiListener);
            m_isHWListenerRegistered = false;
        }
    }

    @Override
    public void onAlarm(String extraData, String requestId, String alarmMnagerId) {
        long currentTimeStamp = System.currentTimeMillis();

        TSOLogger.get().d(TAG, "WIFI - Got alarm "+ getSampleIntervalInMillis());

        //In case a sample was taken not long ago, dont start a new scan
        if ((m_recentWifiBaseSensorData!=null) && ((currentTimeStamp - m_recentWifiBaseSensorData.getTimestamp()) < getValidGapFromRecentSample()) )
        {
            TSOLogger.get().d(TAG, "WIFI sample within the valid gap - no scan needed");
        }
        else
        {
            TSOLogger.get().d(TAG, "WIFI sample is NOT in gap - startScan");
            m_mainWifi.startScan();
        }

        setAlarm();
    }

    /*
    compute gap backward
     */
    public long getValidGapFromRecentSample()
    {
        //take 20% of sample rate unless it is too short.
        long sampleRateInMilliSec = getSampleIntervalInMillis();
        // Intervals up to 60 s use a fixed 10 s gap; above that it is 20 percent, e.g. 120000 ms
        // gives 24000 ms, so the gap jumps from 10 s at 60 s to 12.2 s at 61 s.
        if (sampleRateInMilliSec<= TimeUnit.SECONDS.toMillis(60)) {
            return TimeUnit.SECONDS.toMillis(10);//if scan interval is too short
        }


        return (long)(0.2*sampleRateInMilliSec);

    }

    /*
    compute gap backward
     */
    public long getTooCloseGapFromRecentSample()
    {
        //take 80% of sample rate unless it is too short.
        long sampleRateInMilliSec = getSampleIntervalInMillis();
        // Fixed gaps of 20 s for intervals up to 30 s and 40 s up to 60 s, otherwise 80 percent,
        // e.g. 300000 ms gives 240000 ms, so any scan result arriving within 240 s of the last
        // published sample is dropped, including results from scans this sensor did not request.
        if (sampleRateInMilliSec<= TimeUnit.SECONDS.toMillis(30)) {
            return TimeUnit.SECONDS.toMillis(20);//if scan interval is really too short
        }

        if (sampleRateInMilliSec<= TimeUnit.SECONDS.toMillis(60)) {
            return TimeUnit.SECONDS.toMillis(40);//if scan interval is a bit short
        }


        return (long)(0.8*sampleRateInMilliSec);

    }
    private void processScan()
    {
        long currentTimeStamp = System.currentTimeMillis();
        // Whole seconds by integer division; on the first call m_recentTimeStamp is 0, so the
        // logged delta is seconds since the epoch.
        long deltaTime = (currentTimeStamp - m_recentTimeStamp)/1000;//delta time in sec
        // Updated before any early return, so the delta measures time between deliveries rather
        // than between published samples.
        m_recentTimeStamp = currentTimeStamp;

        if (!m_permissionManager.isLocationMandatoryPermissionsGranted())
        {
            TSOLogger.get().w(TAG, "cannot run WIFI Scan since no location permission granted");
            return;
        }


        List<ScanResult> results = m_mainWifi.getScanResults();

        // Nothing is published and the previous sample is kept, so the next gap checks still
        // measure from that older sample.
        if ((null == results) || (results.size()==0))
        {
            TSOLogger.get().d(TAG,"WIFI Scan is empty");
            //TODO - handle case when scan is (mistakenly) empty - dont erase prev data, but "lower" prev confidence
            return;
        }

        //In case a sample was taken not too long ago, ignore this sample
        if ((m_recentWifiBaseSensorData!=null) && ((currentTimeStamp - m_recentWifiBaseSensorData.getTimestamp()) < getTooCloseGapFromRecentSample()) )
        {
            TSOLogger.get().d(TAG, "WIFI sample is too close - ignored");
            return;
        }

        // Holds the largest ScanResult.timestamp in the scan, which is in the scan results' own
        // time base, not the wall clock used for currentTimeStamp.
        long scanTimesStampForAll =  0;


        //Update the the base station scanTimesStampForAll to be the max of the available data (for the event timestamp, not aggregator related)
        for (ScanResult curScan:results )
        {
                if (curScan.timestamp > scanTimesStampForAll)
                    scanTimesStampForAll = curScan.timestamp;
        }


        //Sorting results by received signal level from high to low
        Collections.sort(results, new Comparator<ScanResult>() {
            @Override
            public int compare(ScanResult ap1, ScanResult ap2) {
                if (ap1.level == ap2.level) {
                    return 0;
                }
                return ap1.level < ap2.level ? 1 : -1;
            }
        });

        // The HashMap loses the sorted order of networks, but within each SSID the access points
        // are appended in descending level order.
        Map<String, WifiFingerPrintBuilder> finalResults = getScanResultsGenerationAsMap(results);
        List<WifiNetworkFingerprint> wifiNetworkFingerprints = getFingerPrintsFromResultMap(finalResults);

        String resultScanStr = wifiNetworkFingerprints.size()+" results\t\t" + PlacesTimeFormatUtil.convertTimeStampToDateString(currentTimeStamp, DateFormatType.TIME)+"\t\t("+deltaTime+")";

        // results.get(0) is the strongest access point after sorting; the earlier empty check
        // guarantees the index exists.
        String maxNetwork =  results.get(0).SSID +" ("+ results.get(0).level+ ")" ;

        TSOLogger.get().d(TAG, resultScanStr  +" "+maxNetwork);

        //send data to platform
        String ssid = null;
        if (m_mainWifi != null) {
            // SSID of the currently connected network, left null when no connection info is
            // returned.
            WifiInfo info = m_mainWifi.getConnectionInfo();
            if (info != null) {
                ssid = info.getSSID();
            }
        }

        // Stored before sending so the next gap checks measure from this sample's time.
        m_recentWifiBaseSensorData = new WifiBaseSensorData(currentTimeStamp, ssid,  wifiNetworkFingerprints, scanTimesStampForAll);

        TSOLogger.get().d(TAG, "WIFI dispatch");
        sendData(m_recentWifiBaseSensorData);

    }

    @Override
    public SensorType getSensorType()
    {
        return SensorType.WIFI;
    }

    private List<WifiNetworkFingerprint> getFingerPrintsFromResultMap(Map<String, WifiFingerPrintBuilder> results) {
        List<WifiNetworkFingerprint> list = new ArrayList<WifiNetworkFingerprint>();

        // A null map gives an empty list rather than null.
        if(results == null) {
            return list;
        }

        Collection<WifiFingerPrintBuilder> values = results.values();


        for(WifiFingerPrintBuilder it : values){
            WifiNetworkFingerprint wifiNetworkFingerprint = it.build();

            list.add(wifiNetworkFingerprint);
        }

        return list;
    }

    private Map<String, WifiFingerPrintBuilder> getScanResultsGenerationAsMap(List<ScanResult> results) {
        Map<String, WifiFingerPrintBuilder> map = new HashMap<String, WifiFingerPrintBuilder>();

        for(ScanResult result : results){
            // Grouped by exact SSID string, so several BSSIDs sharing a name become one
            // fingerprint with several spots.
            if(map.containsKey(result.SSID)) {
                AssociatedWifiSpot associatedWifiSpotItem = getAssociatedWifiSpot(result);
                map.get(result.SSID).appendWifiSpot(associatedWifiSpotItem);
            }else{
                WifiFingerPrintBuilder wifiNetworkItem = getWifiFingerPrintBuilderFromScanResult(result);
                wifiNetworkItem.appendWifiSpot(getAssociatedWifiSpot(result));
                map.put( result.SSID , wifiNetworkItem);
            }

        }

        return map;
    }

    private WifiFingerPrintBuilder getWifiFingerPrintBuilderFromScanResult(ScanResult item) {
        WifiFingerPrintBuilder builder = new WifiFingerPrintBuilder();
        builder.setSSID(item.SSID);

        return builder;
    }

    private AssociatedWifiSpot getAssociatedWifiSpot(ScanResult item) {
        AssociatedWifiSpotsBuilder associatedWifiSpotsBuilder = new AssociatedWifiSpotsBuilder();
        long timestamp =  extractTimeStampIfAvailableOnApi(item);
        // Each spot keeps its own BSSID, frequency, level and scan timestamp, while the
        // fingerprint carries only the SSID.
        associatedWifiSpotsBuilder.setBssid(item.BSSID).setFrequency(item.frequency).setLevel(item.level).setTimestamp(timestamp);

        return associatedWifiSpotsBuilder.build();
    }

    /**
     * The annotation only affects lint; the method reads ScanResult.timestamp directly without
     * checking the device's API level.
     */
    @TargetApi(17)
    public long extractTimeStampIfAvailableOnApi(ScanResult item)
    {
        return  item.timestamp;
    }

    @Override
    public void changeSampleRate(long newSampleRateInMillis) {
        //ignore negative sample times
        if(newSampleRateInMillis<=-1) {
            return;
        }
        //change base sensor sample time
        setSampleIntervalInMillis(newSampleRateInMillis);

        // A stopped sensor only stores the new interval, which setAlarm picks up on the next
        // start.
        if((m_sensorState.getSensorStateType() == SensorStateType.Started) || (m_sensorState.getSensorStateType() == SensorStateType.Resumed)){
            //need to stop and start the sensor only if its started or resumed
            stopSensor();
            // Restarting cancels the old alarm, arms one with the new interval and requests an
            // immediate scan.
            startSensor();
        }

    }
}
