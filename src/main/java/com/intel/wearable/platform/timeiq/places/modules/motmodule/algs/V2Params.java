/*
 * Holds the tuning values of the mot algorithm as public static mutable fields, so they are shared
 * process-wide and any change is seen by every reader. assignParam takes one text line, matches
 * its first whitespace-separated word case-insensitively against a fixed set of keys, and parses
 * the second word into the matching field as an int or float. Lines with an unknown key change
 * nothing. getParamsFilename supplies the name of the parameter text file.
 */
package com.intel.wearable.platform.timeiq.places.modules.motmodule.algs;

public class V2Params
{
	public static int minTimeSecForSetCurrLoc = 20;
	public static int timeMinutesToWaitBfrDrivingToStationaryChange = 3;
	public static float timeMinutesAftrTiltToWaitBfrDrivingToStationaryChange = 3.5f;
	public static float minDriveSpeedKmh = 15;
	public static int timeSecDiffBetweenDriveSpeedAndInVehicleSamples = 110;
	public static int motChangeThresh = 95;
	public static int driveConfideceThresh = 30;
	public static float maxAccuracyError = 100;
	public static int simulationFramePeriod = 1000;
	/**
	 * The parameter key that sets this field is walkCountForParking, not the field's own name.
	 */
	public static int walkCountForDrivingToWalkingTransition = 3;
	public static int stillCountForWalkingToStillTransition = 3;
	public static float maxAllowedSpeedKMH = 220;
	/**
	 * The parameter key that sets this field is countWalkOnDriveConfidenceThresh.
	 */
	public static int countWalksConfidenceThresh = 45;
	public static int walkAfterDriveConfidenceThresh = 100;
	public static float minTimeSecDiffForSpeedCalculation = 30;
	public static float minDistForDriveEnter = 260;
	public static float minDistForDriveEnterFromRowDriveSamples = 130;
	
	/**
	 * assignParam has no key for this field or for any field below it, so these keep their
	 * defaults unless assigned directly.
	 */
	public static int shortTermHistoryLength = 6;
	public static int consecutiveStillOnDriveConfidenceThreshold = 98;
	public static int consecutiveStillOnDriveTransitionThreshold = 10;
	public static int confidenceForEnterDrivingWithoutSpeed = 100;
	public static int numRepetitionsForEnterDrivingWithoutSpeed = 4;
	public static int confidenceForLastInRowVehicleSamplesTime = 90;
	public static int numWalksInLastSamplesThatPreventsDriveEntry = 3;
	public static int secAftrDriveSamplesToKeepCheckDriveEnterOption2 = 90;
	public static int speedThresholdToEnterDriveFromSeriesOf100 = 15;
	public static int minutesThresholdToEnterDriveWithoutLocUpdate = 65;
	
	public static int minimalRequiredHistorySamples = 3;	
	
	private static final String kParameFilename = "motAlgoParams.txt";
	private static V2Params inst;
	static final String TAG = V2Params.class.getName();
	   
	public V2Params(){}
	static{inst = null;}
	   
	public static void write(String title){
	}
	/**
	 * Updates at most one field per line, and the whole key must match. A line with fewer than two
	 * words updates nothing only if its first word is not a known key.
	 */
	private static void assignParam(String line){
	       if(line == null)
	               return;
	       // Leading whitespace makes the first token empty, so a line like " motChangeThresh 90"
	       // matches no key and is ignored.
	       String[] words = line.split("\\s+");
	       // Each matching branch reads words[1]. A known key with no value throws
	       // ArrayIndexOutOfBoundsException. A non-numeric value throws NumberFormatException, and
	       // so does a decimal such as 3.5 given to an int field.
	       if(words[0].equalsIgnoreCase("simulationFramePeriod"))
	               simulationFramePeriod = Integer.parseInt(words[1]);
	       else if(words[0].equalsIgnoreCase("minTimeSecForSetCurrLoc"))
	               minTimeSecForSetCurrLoc = Integer.parseInt(words[1]);
	       else if(words[0].equalsIgnoreCase("timeMinutesToWaitBfrDrivingToStationaryChange"))
	               timeMinutesToWaitBfrDrivingToStationaryChange = Integer.parseInt(words[1]);
	       else if(words[0].equalsIgnoreCase("minDriveSpeedKmh"))
	               minDriveSpeedKmh = Float.parseFloat(words[1]);
	       else if(words[0].equalsIgnoreCase("timeSecDiffBetweenDriveSpeedAndInVehicleSamples"))
	               timeSecDiffBetweenDriveSpeedAndInVehicleSamples = Integer.parseInt(words[1]);
	       else if(words[0].equalsIgnoreCase("motChangeThresh"))
	               motChangeThresh = Integer.parseInt(words[1]);
	       else if(words[0].equalsIgnoreCase("driveConfideceThresh"))
	               driveConfideceThresh = Integer.parseInt(words[1]);
	       else if(words[0].equalsIgnoreCase("maxAccuracyError"))
	               maxAccuracyError = Float.parseFloat(words[1]);
	       else if(words[0].equalsIgnoreCase("walkCountForParking"))
	               walkCountForDrivingToWalkingTransition = Integer.parseInt(words[1]);
	       else if(words[0].equalsIgnoreCase("maxAllowedSpeedKMH"))
	               maxAllowedSpeedKMH = Float.parseFloat(words[1]);
	       else if(words[0].equalsIgnoreCase("countWalkOnDriveConfidenceThresh"))
	               countWalksConfidenceThresh = Integer.parseInt(words[1]);
	       else if(words[0].equalsIgnoreCase("walkAfterDriveConfidenceThresh"))
	               walkAfterDriveConfidenceThresh = Integer.parseInt(words[1]);
	       else if(words[0].equalsIgnoreCase("minTimeSecDiffForSpeedCalculation"))
	               minTimeSecDiffForSpeedCalculation = Float.parseFloat(words[1]);
	}
	   
	/**
	 * Returns the constant file name; the file's location is up to the caller.
	 */
	public static String getParamsFilename(){
	       return kParameFilename;
	}
}
