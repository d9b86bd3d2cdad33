/*
 * Keeps a time-bounded, insertion-ordered list of Wifi scan results, each holding a timestamp, an
 * IPC level and an optional connected SSID. Each public add appends a scan and then trims entries
 * older than the window, measured back from that scan's timestamp. The queries read this shared
 * list: "latest" always means the last entry added, and comparisons between scans use the IPC
 * enum's ordinal, with a higher ordinal ranked better. Scans with a null IPC are never stored, so
 * every stored entry has a non-null IPC.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.state;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * WifiScanWindow is a time-bounded in-memory collection used to track recent
 * Wifi scans ({@link TimedWifiMatch}).
 * Each Wifi scan provides an IPC and a timestamp; scans older than the window size
 * (relative to the newest scan) are dropped.
 */
public class WifiScanWindow
{
    /**
     * Age limit in milliseconds, measured back from the timestamp of the newest added scan.
     */
    private long windowSizeInMillis;
    /**
     * Kept in insertion order; the tail is treated as the latest scan.
     */
    private List<TimedWifiMatch> timedWifiMatches;
    
    public WifiScanWindow(long windowSizeInMillis) {        
        this.windowSizeInMillis = windowSizeInMillis;
        timedWifiMatches = new ArrayList<TimedWifiMatch>();
       
    }

    private void addWifiScan(TimedWifiMatch timedMatch) {
        this.timedWifiMatches.add(timedMatch);
        // Trimming uses the new scan's own timestamp. For example, with a 60000 ms window, adding
        // a scan at 100000 drops every entry stamped before 40000.
        trim(timedMatch.timestamp);
    }

    //for 2 states with the same ipc the earlier one is kept, unless both are connected
    public TimedWifiMatch getBestMatchInWindow() {
        TimedWifiMatch best = null;
        for (TimedWifiMatch current : timedWifiMatches) {
           if (best == null || ( current.ipc.ordinal()>best.ipc.ordinal() 
        		   || (current.ipc.ordinal() == best.ipc.ordinal() && ( current.connectedSsid!=null && best.connectedSsid!=null) )
        		   ) )
                best = current;
        }
        return best;
    }

    private void trim(long lastTimestamp) {
        final long limit = lastTimestamp - windowSizeInMillis;
        Iterator<TimedWifiMatch> iter = timedWifiMatches.iterator();
        while (iter.hasNext()) {
            if (iter.next().timestamp < limit)
                iter.remove();
        }
    }

    /**
     * A scan with a null IPC is dropped silently and does not trigger a trim.
     */
    public void addWifiScan(long timestamp, IPC ipc, String connectedSsid) {
        if(ipc!=null)
            this.addWifiScan(new TimedWifiMatch(timestamp, ipc, connectedSsid));        
    }
    
    public boolean isWifiConnected(){
        return getConnectedSsid()!=null;
    }

    public IPC getWifiIpc(){
        return timedWifiMatches.isEmpty() ? null : timedWifiMatches.get(timedWifiMatches.size() - 1).ipc;
    }

    /**
     * Returns UNCHANGING for an empty window, and DEGRADING when some scan in the window has a
     * strictly higher IPC ordinal than the latest scan.
     */
    public TrendDirection getTrendDirection() {
    	TrendDirection trendDirection = TrendDirection.UNCHANGING;
        if (!timedWifiMatches.isEmpty()) {
            TimedWifiMatch bestMatch = getBestMatchInWindow();
            TimedWifiMatch latestMatch = getLatestScan();

             if ( bestMatch.isBetter(latestMatch))
            	 trendDirection = TrendDirection.DEGRADING;
            else if (latestMatch.isBetter(bestMatch))
            	trendDirection = TrendDirection.IMPROVING;            
        }
        return trendDirection;
    }
    
    public TimedWifiMatch getLatestScan(){
        return timedWifiMatches.isEmpty() ? null : timedWifiMatches.get(timedWifiMatches.size() - 1);
    }
    
    /**
     * Searches from newest to oldest; a null argument never matches, because a stored SSID never
     * equals null.
     */
    public TimedWifiMatch getLatestScan(String connectedSsid){
    	for(int i = size()-1 ; i>=0 ; i--){
            TimedWifiMatch currScan = timedWifiMatches.get(i);
            if ( currScan.connectedSsid!=null && currScan.connectedSsid.equals(connectedSsid))
                return currScan;
        }
        return null;
    }

    public int size() {
		return timedWifiMatches.size();
	}

	/*
     * returns the second last wifi data connection status
     */
    public boolean isPrevWifiScanConnected() {
        // With fewer than two scans there is no previous scan, so the result is false.
        return timedWifiMatches.size()<=1 ? false : timedWifiMatches.get(size()-2  ).connectedSsid!=null;
    }

    public String getConnectedSsid() {
        return timedWifiMatches.isEmpty() ? null : timedWifiMatches.get(timedWifiMatches.size()-1 ).connectedSsid;
    }    
    
    public boolean isRecent(long timestamp) {
        TimedWifiMatch timedWifiMatch = getLatestScan();
        // With a 60000 ms threshold and a timestamp of 200000, a latest scan at 140000 counts as
        // recent and one at 139999 does not.
        return timedWifiMatch!=null &&  timedWifiMatch.timestamp >= (timestamp - RECENT_THRESHOLD  );
    }
    
    private static long RECENT_THRESHOLD = TimeUnit.MINUTES.toMillis(1);

    /**
     * Counts the unbroken run of High scans at the tail and notes the earliest timestamp in that
     * run. Example: min 3, grace 60000, logical time 500000, with High scans at 420000, 450000 and
     * 480000 gives a count of 3, and 420000 is at or before 440000, so the result is true.
     */
    public boolean isHighIPC(int minNumOfConsecutiveReadings, long logicalTimeStamp ,long gracePeriod ) {        
                
        //first screening part
        if ( size() < minNumOfConsecutiveReadings )
                return false;

        int consecutive = 0;
        long startOfSpan = logicalTimeStamp;
        for (int i=size()-1;i>=0;i--) {
            TimedWifiMatch current = timedWifiMatches.get(i);
            if (current == null)
                continue;
            if (current.ipc!=IPC.High)
                break;              
            
            consecutive++;
            startOfSpan = current.timestamp;
            
        }             
        //check if minimal consecutive reads and gracePeriod conditons are met
        return consecutive>=minNumOfConsecutiveReadings && (startOfSpan<=(logicalTimeStamp - gracePeriod ));
    }

	protected static class TimedWifiMatch
	{
	    final long timestamp;
	    final IPC ipc;
	    final String connectedSsid;
	    
	    protected TimedWifiMatch(long timestamp, IPC ipc, String connectedSsid) {
	        this.timestamp = timestamp;
	        this.ipc = ipc;
	        this.connectedSsid = connectedSsid;
	    }

	    /**
	     * A null other always counts as worse; otherwise the comparison is a strict IPC ordinal
	     * comparison, so equal levels are not better.
	     */
	    public boolean isBetter(TimedWifiMatch other) {
	        return other == null ? true : this.ipc.ordinal() > other.ipc.ordinal();
	    }
	}

}
