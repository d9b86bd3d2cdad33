/*
 * Static helpers for ConfidenceLevel: ranking by declaration order, case-insensitive name parsing,
 * and mapping a score to a level by fixed thresholds.
 */
package com.intel.wearable.platform.timeiq.routines.protocol;

public class ConfidenceLevelHelper {

	/**
	 * A null champion means any challenger wins, even a null one; otherwise a null challenger
	 * loses, and ties lose because the ordinal must be strictly higher.
	 */
	public static boolean isBetter(ConfidenceLevel challenger, ConfidenceLevel champion){
		boolean result = (champion == null);
		if(!result){
			if(challenger != null){
				result = (challenger.ordinal() > champion.ordinal());
			}
		}
		return result;
	}
	
	
	/**
	 * Null gives null; a name matching no level throws instead of returning null.
	 */
	public static ConfidenceLevel fromName(String name) {
		ConfidenceLevel res = null;
		if(name != null) {
			if(name.equalsIgnoreCase(ConfidenceLevel.UNCERTAIN.name())) {
				res = ConfidenceLevel.UNCERTAIN;
			} else if(name.equalsIgnoreCase(ConfidenceLevel.POSSIBLE.name())) {
				res = ConfidenceLevel.POSSIBLE;
			} else if(name.equalsIgnoreCase(ConfidenceLevel.LIKELY.name())) {
				res = ConfidenceLevel.LIKELY;
			} else if(name.equalsIgnoreCase(ConfidenceLevel.HIGH.name())) {
				res = ConfidenceLevel.HIGH;
			} else if(name.equalsIgnoreCase(ConfidenceLevel.CERTAIN.name())) {
				res = ConfidenceLevel.CERTAIN;
			} else {
				throw new RuntimeException("unknown confidence level: " + name);
			}
		}
		return res;
	}

	/**
	 * Thresholds are inclusive lower bounds checked from the highest down: 0.65 gives LIKELY, 0.64
	 * gives POSSIBLE, and NaN fails every test and gives UNCERTAIN.
	 */
	public static ConfidenceLevel fromConfidenceScore(float confidenceScore) {
		return confidenceScore >= 0.9F ? 
				ConfidenceLevel.CERTAIN :
				confidenceScore >= 0.8F ? 
					ConfidenceLevel.HIGH :
					confidenceScore >= 0.65F ? 
							ConfidenceLevel.LIKELY : 
							confidenceScore >= 0.5F ? 
								ConfidenceLevel.POSSIBLE : 
								ConfidenceLevel.UNCERTAIN;
	}
}
