/*
 * Reads playback input line by line from a sequence of streams as if they were one stream. The
 * iterator and the current reader are static, so all instances share them. Constructing a new
 * instance replaces them, and the static readLine always reads from the most recently built
 * sequence. The factory methods open the named files, by default from the user base folder, and
 * pass their streams in.
 */
package com.intel.wearable.platform.timeiq.sensors.replay;

import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;
import com.intel.wearable.platform.timeiq.common.storage.file.FileStreamManager;
import com.intel.wearable.platform.timeiq.common.system.SystemUtilsHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PlaybackFileManager {
	
    private static final String TAG = PlaybackFileManager.class.getSimpleName();
	
	/**
	 * Static, so a second instance replaces the sequence the first one was reading.
	 */
	static Iterator<InputStream> m_fileNamesItr;
	static BufferedReader m_myReader = null;

	public PlaybackFileManager(List<InputStream> i_fileNamesList){
		m_fileNamesItr = i_fileNamesList.iterator();
		// Opens the first stream right away. This also closes a reader left over from any earlier
		// instance.
		populateReader();
	}
	
	static public PlaybackFileManager getPlaybackFileManagerFromFile(String i_fileName){
		return getPlaybackFileManagerFromFile(i_fileName,null);
	}


	static public PlaybackFileManager getPlaybackFileManagerFromFile(String i_fileName, String i_baseFolder){
		ArrayList<String> fileNamesList = new ArrayList<>();
		fileNamesList.add(i_fileName);
		return getPlaybackFileManagerFromFileList(fileNamesList,i_baseFolder);
	}
	
	static public PlaybackFileManager getPlaybackFileManagerFromFileList(ArrayList<String> i_fileNamesList){
		return getPlaybackFileManagerFromFileList(i_fileNamesList,null);
	}
	
	/**
	 * Every file is opened here, at construction, not when reading reaches it.
	 */
	static public PlaybackFileManager getPlaybackFileManagerFromFileList(ArrayList<String> i_fileNamesList, String i_baseFolder){
		List<InputStream> inputStreams = new ArrayList<>();
		
		if (i_baseFolder  == null){
			i_baseFolder= SystemUtilsHelper.getUserBaseFolderName();
		}
		
		for (String fileName : i_fileNamesList){
			FileStreamManager fileManager = new FileStreamManager(i_baseFolder,fileName);
			inputStreams.add(fileManager.getFileInputStream());
		}
		return new PlaybackFileManager(inputStreams);
	}

	
	private static boolean populateReader(){
		boolean retValue = false;
		 try {
             // The old reader is closed even when no further stream exists. It then stays in
             // m_myReader, so a later readLine hits IOException, which is logged, and the call
             // returns null.
             if (m_myReader != null){
            	 m_myReader.close();
             }
         } catch (IOException e) {
             TSOLogger.get().e(TAG, "failed on populate reader", e);
         }
		 if (m_fileNamesItr.hasNext()){
			 InputStream inputStream = m_fileNamesItr.next();
	         m_myReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
	         retValue = true;
		 }
         return retValue;
	}
	
	
	public static String  readLine(){
	     String myLine = null;
	     try {
	         myLine =  m_myReader.readLine();
	         // On end of the current stream, moves to the next one and reads from it. Example: if
	         // file A has lines A1 and A2 and file B has B1, successive calls return A1, A2, B1,
	         // then null.
	         if (myLine == null ){
	        	 // Only one stream is advanced per call. An empty stream between two others makes
	        	 // one call return null before the next call moves on.
	        	 if (populateReader()){
	        		 myLine =  m_myReader.readLine();
	        	 }
	         }
	     }catch (IOException e) {
	          TSOLogger.get().e(TAG, "failed read line", e);
	     }
	     return myLine;
	}
	
	
}
