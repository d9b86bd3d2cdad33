/*
 * Compares each incoming Wi-Fi scan with a sliding window of recent scans and derives a visit's
 * Wi-Fi signature from the window's averaged source levels. addScan either extends the window,
 * when the scan shares at least one source with it, or restarts the window from that scan alone.
 * initialSignatureUpdate seeds a signature from the window. updateSimilarSignature grades how
 * closely the window matches an existing signature and merges the window's levels into it only on
 * a strong match. Level filtering pairs sources with averages by index, relying on the window
 * returning both in row order.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitsmodule.wifisim;

import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.algs.Similarity;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.common.WifiScan;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.common.WifiSource;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.visit.WifiSignature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WifiSimilarityAlg {

    private static final String TAG = WifiSimilarityAlg.class.getSimpleName();
    private final ITSOLogger logger;

    private final WifiScansWindow swindow = new WifiScansWindow();

    public WifiSimilarityAlg(ITSOLogger logger) {
        this.logger = logger;
    }

    public Similarity addScan(WifiScan scan) {
        Similarity sim;
        // Both lists are taken before any source is added, since afterwards every scan source
        // would already be in the window.
        List<WifiSource> newWifiSources = getNewSources(scan);

         
        List<WifiSource> sourcesUnion = getSameSources(scan);
        boolean hasWifiApOverlap = !sourcesUnion.isEmpty();

        // check if this scan is similar to prev scans
        if (hasWifiApOverlap) {
            // New sources must be registered first, because updateSources drops the whole frame if
            // any BSSID in it has no row; each new source is backfilled with its current level in
            // every earlier frame.
            addNewSources(newWifiSources);
            createFrameFromScan(scan);

            removeUnusedSources();
            sim = Similarity.StrongSimilarity;
        } else {
            // No shared source, as with an empty scan or the first scan into an empty window,
            // restarts the window with this scan as its only frame.
            resetWindow(scan);
            sim = Similarity.NoSimilarity;

        }
        return sim;


    }

    public boolean initialSignatureUpdate(WifiSignature visitSig) {
        List<Double> levels = swindow.calcAverageLevels();
        Map<String, Double> filtered = filterByLevel(swindow.getAllSources(), levels);
        if (filtered.isEmpty()) {
            return false;
        } else {
            setSignature(visitSig, filtered);
            return true;
        }


    }

    public Similarity updateSimilarSignature(WifiSignature visitSig) {
        Similarity sim = Similarity.NoSimilarity;
        List<Double> levels = swindow.calcAverageLevels();
        List<String> sourcess = swindow.getAllSources();

        Map<String, Double> filtered = filterByLevel(sourcess, levels);

        if (isSignatureMatchWithSigStrength(visitSig, filtered)) {
            sim = Similarity.StrongSimilarity;
            // Once the signature's maximum match count is above 20, only APs it already holds are
            // merged, so it gains no new APs.
            filtered = (visitSig.getMaximumMatchCount() > 20) ?
                getMatchingSignatureAps(visitSig, filtered):filtered;
            updateSignature(visitSig, filtered);
        }

        else if (isSignatureMatchWithoutSigStrength(visitSig, filtered.keySet())) {
            // Moderate: some window source averaging above -86 is in the signature, but too few
            // levels agreed for a strong match.
            sim = Similarity.ModerateSimilarity;
        }

        else if (isSignatureMatchWithoutSigStrength(visitSig, new HashSet<>(sourcess))) {
            // Weak: only some window source, at any level, is in the signature.
            sim = Similarity.WeakSimilarity;
        }

        return sim;
    }



    

    private Map<String, Double> filterByLevel(List<String> srcs, List<Double> Levels) {
        Map<String, Double> filteredSources = new HashMap<String, Double>();
        for (int i = 0; i < srcs.size(); i++) {
            String bssid = srcs.get(i);
            double level = Levels.get(i);
            // Keeps only sources averaging strictly above -86: -85.5 is kept and -86.0 is dropped.
            if (level > -86.0) {
                filteredSources.put(bssid, level);
            }
        }
        return filteredSources;
    }

    
    private Map<String, Double> getMatchingSignatureAps(WifiSignature sig, Map<String, Double> filtered) {
        Map<String, Double> matchingFiltered = new HashMap<String, Double>();
        for(String bssid: filtered.keySet()) {
            if(sig.containsKey(bssid)) {
                matchingFiltered.put(bssid, filtered.get(bssid));
            }
        }
        return matchingFiltered;
    }

    
    private boolean isSignatureMatchWithSigStrength(WifiSignature visitSig, Map<String, Double> filterdSrcs) {
        boolean match = false;

        // An empty filtered set never matches, which also avoids dividing by zero.
        if (filterdSrcs.size() != 0) {

            int countMatches = 0;
            for (String src : filterdSrcs.keySet()) {
            	// means wifi ap src is located in signature 
            	// difference between avg levels is at most 15
                if (visitSig.containsKey(src) 
                		&& 
                		Math.abs(filterdSrcs.get(src) - visitSig.getAverageSourceLevel(src)) <= 15.0) {  
                    countMatches++;
                }
            }
            logger.d(TAG, "WiFi Match: " + (double) countMatches / filterdSrcs.size());
            // Strong when at least half the filtered sources are in the signature within 15 of its
            // average level; e.g. 2 of 4 gives 0.5 and matches, while -60 against -76 differs by
            // 16 and does not count.
            if ((double) countMatches / filterdSrcs.size() >= 0.5) {
                match = true;
            }
        }
        return match;
    }

    
    private boolean isSignatureMatchWithoutSigStrength(WifiSignature visitSig, Set<String> filterdSrcs) {

        for (String src : filterdSrcs) {
            if (visitSig.containsKey(src)) {
                return true;
            }
        }

       return false;
    }

    // update visitSlig according to filtered AP's
    private void updateSignature(WifiSignature visitSig, Map<String, Double> filterdSrcs) {
        for (String ap : filterdSrcs.keySet()) {
            double level = filterdSrcs.get(ap);
            
            if (visitSig.containsKey(ap)) {
                // Known APs keep the higher of the stored and the new level; new APs are added
                // with the window average.
                visitSig.update(ap, Math.max(level, visitSig.getLevel(ap)));
            } else {
                visitSig.update(ap, level);
            }
        }
    }

    // set visitSlig according to filtered AP's
    // if previous vslue was greater, take it
    private void setSignature(WifiSignature visitSig, Map<String, Double> filterdSrcs) {
        for (String ap : filterdSrcs.keySet()) {
            // Takes the higher of the window average and the signature's current getLevel value
            // for each AP, whether or not the AP is already present.
            visitSig.update(ap, Math.max(filterdSrcs.get(ap), visitSig.getLevel(ap)));
        }

    }


    
    // remove AP's which usually are far (av. level is leass than certain value) from vector "sums"
    private void removeUnusedSources() {
            swindow.removeUnusedSources();
    }

    // add new AP's to window
    // obviously it can be called only if wifi Scan has new AP's (compared to window)
    private void addNewSources(List<WifiSource> newSources) {

        for (WifiSource source : newSources) {
                swindow.addSource(source.getBssid(), source.getLevel());
        }

    }

    // If scan is very different from previous scans : reset window
    // insert first scan wifi data to new empty scan window
    private void resetWindow(WifiScan scan) {
        swindow.reset();
        for (WifiSource source : scan.getSources()) {
            String bssid = source.getBssid();
            int level = source.getLevel();
            // On an empty window the first addSource creates the single frame and later ones
            // extend it; a BSSID repeated in the scan keeps only its first level.
            swindow.addSource(bssid, level);
            }
    }

    // return list of WifiSources which are both in scan and in scanWindow
    private List<WifiSource> getSameSources(WifiScan scan) {
        List<WifiSource> sameSources = new ArrayList<>();
        for (WifiSource source : scan.getSources()) {
            if (swindow.hasSource(source.getBssid())) {
                sameSources.add(source);
            }
        }

        return sameSources;
    }

    // return list of WifiSources which are in scan but not in scanWindow
    private List<WifiSource> getNewSources(WifiScan scan) {
        List<WifiSource> newSources = new ArrayList<>();
        for (WifiSource source : scan.getSources()) {
            if (!swindow.hasSource(source.getBssid())) {
                newSources.add(source);
            }
        }
        return newSources;
    }

    // parse List<Source> and add data to last column of Matrix in ScanWindow
    private void createFrameFromScan(WifiScan scan) {

        ArrayList<Integer> level = new ArrayList<>();
        ArrayList<String> bssid = new ArrayList<>();

        for (WifiSource source : scan.getSources()) {
            String b = source.getBssid();
            level.add(source.getLevel());
            bssid.add(b);
        }
        // Window sources absent from this scan are recorded at -100; a BSSID repeated in the scan
        // keeps its last level.
        swindow.updateSources(bssid, level);
    }
        
}
