/*
 * Clustering states used by LocationCluster, each carrying a fixed integer code from 0 to 4 that
 * getVal returns.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitsmodule.algs;

public enum CLUSTER_STATE {
	BEGIN (0),
	PAUSE (1),
	STAY (2),
	TRAVEL (3),
	UNKNOWN (4);
	
	private int val;
	
	CLUSTER_STATE(int val){
		this.val = val;
	}
	
	public int getVal(){
		return val;
	}
	
}
