/*
 * Writes every sensor sample it receives to a text dump file in the user base folder. Each entry
 * is the sample's timestamp inside a comment, followed by the sample's JSON. The file is opened
 * lazily on the first write and named from the most recent sample timestamp. Once the file grows
 * past the configured size, it is zipped, deleted and closed, so the next write starts a new file.
 * writeToLogFile and closeLogFile are synchronized on this and share m_fileStreamManager. Reset
 * and close both end the current file.
 */
package com.intel.wearable.platform.timeiq.sensors.logger;

import com.intel.wearable.platform.timeiq.common.externallibs.IJSONUtils;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;
import com.intel.wearable.platform.timeiq.common.preferences.IBuildPrefs;
import com.intel.wearable.platform.timeiq.common.storage.file.FileStreamManager;
import com.intel.wearable.platform.timeiq.common.system.SystemUtilsHelper;
import com.intel.wearable.platform.timeiq.common.utils.time.PlacesTimeFormatUtil;
import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorData;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorStatusData;
import com.intel.wearable.platform.timeiq.sensors.engine.ISensorDataReceiver;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.ReceiverSensorsRequest;

public class SensorDumpFileLogger implements ISensorDataReceiver,ISensorDumpFileLogger {
	
    private static final String TAG = SensorDumpFileLogger.class.getSimpleName();

    private FileStreamManager m_fileStreamManager;
    /**
     * Timestamp used to name the file that is currently open.
     */
    private long m_firstTimeStamp = -1;
    /**
     * Updated only by onDataReceived. A file opened through write() is therefore named from the
     * last sample seen, or from -1 if no sample has arrived yet.
     */
    private long m_recentTimeStamp = -1;
    /**
     * Every constructor chains to the IBuildPrefs one, which overwrites this default.
     */
    private long m_maxFileSizeInBytes = Long.MAX_VALUE;
    

    
    public SensorDumpFileLogger(){
    	this(ClassFactory.getInstance());
    }
    
   
   
    public SensorDumpFileLogger(ClassFactory i_classFactory){
    	this(i_classFactory.resolve(IBuildPrefs.class));
    }   
    

    public SensorDumpFileLogger(IBuildPrefs i_buildPrefs){
    	// The size limit comes from the build preference key "LogFilePrefs.MAX_LOG_FILE_SIZE".
    	this.m_maxFileSizeInBytes = i_buildPrefs.getLong("LogFilePrefs.MAX_LOG_FILE_SIZE");
    }   
    
    @Override
    public void onStatusDataReceived(BaseSensorStatusData i_data) {
        
    }

    @Override
    public void onResetReceiver() {
        closeLogFile();
    }

    @Override
    public void onSampleIntervalChanged(SensorType i_sensorType, long i_interval) {

    }

    @Override
    public ReceiverSensorsRequest generateReceiverSensorsRequest() {
        // Returns null, so this receiver asks for no particular sensors.
        return null;
    }

    @Override
    public void onDataReceived(BaseSensorData i_sensorData) {
		// The JSON helper is resolved from the global ClassFactory on every sample, not from the
		// factory passed to the constructor.
		IJSONUtils jsonUtils = ClassFactory.getInstance().resolve(
				IJSONUtils.class);
        
        m_recentTimeStamp = i_sensorData.getTimestamp();
        String timeStampStr = "/*" + PlacesTimeFormatUtil.convertTimeStampToDateString(m_recentTimeStamp) + "*/";
        String logEntry =  timeStampStr + jsonUtils.toJson(i_sensorData) + "\n";
        
        writeToLogFile(logEntry);
    }
    
    public synchronized void writeToLogFile(String logEntry){

    	try {
        	// The size check runs before writing, so a file can exceed the limit by one entry.
        	// Example: with a limit of 1000 bytes and a 990-byte file, a 50-byte entry is still
        	// written, giving 1040 bytes; the next write triggers archiving.
        	if (m_fileStreamManager != null && m_fileStreamManager.getFileSizeInBytes() > this.m_maxFileSizeInBytes){
            	 TSOLogger.get().d(TAG, "DEBUG ARCHIVE SIZE is " + this.m_fileStreamManager.getFileSizeInBytes()); 
            	 if(m_fileStreamManager.zipFile()) {
              		 m_fileStreamManager.deleteFile();
                     // closeLogFile sets the manager to null, so the block below opens a fresh
                     // file within this same call. The lock is reentrant, so the nested
                     // synchronized call does not block.
                     closeLogFile();
              	 } else {
              		 // If zipping fails, the oversized file stays open and keeps being written;
              		 // the check repeats on every later write.
              		 TSOLogger.get().e(TAG, "FAILED TO ARCHIVE File ");
              	 }
            }
    		
            if (m_fileStreamManager == null){
                m_firstTimeStamp = m_recentTimeStamp;
                String fileName = PlacesTimeFormatUtil.convertTimeStampToDateString(m_firstTimeStamp) + "_sensorDump.log";
                m_fileStreamManager =  new FileStreamManager(SystemUtilsHelper.getUserBaseFolderName(),fileName) ;            	
            } 
            m_fileStreamManager.write(logEntry);
        } catch (Exception i_e) {
            TSOLogger.get().e(TAG, "failed to write to dump file",i_e);
            i_e.printStackTrace();
        } 
    }
    
    public synchronized void closeLogFile(){
        if(m_fileStreamManager!= null){
        	try{
        		m_fileStreamManager.closeOutputStream();
        		// The manager is cleared only if closing succeeds. After a failed close, later
        		// writes keep using the same manager.
        		m_fileStreamManager = null;
        	}catch (Exception i_e) {
                TSOLogger.get().e(TAG, "failed to close dump file",i_e);
                i_e.printStackTrace();
            } 
        }
    }


	@Override
	public void write(String logEntry) {
		writeToLogFile(logEntry);	
	}


	@Override
	public void close() {
		closeLogFile();
	}

	

}
