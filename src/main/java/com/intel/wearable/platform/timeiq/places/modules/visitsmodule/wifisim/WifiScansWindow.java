/*
 * Keeps a sliding window of at most 10 Wi-Fi scans as a matrix: each column is one scan (frame)
 * and each row is one source. bwmap gives each BSSID its row, and sums holds each row's running
 * total across the frames. A source must be registered with addSource before a scan naming it is
 * passed to updateSources, and sources missing from a scan are recorded at -100. Removing a source
 * drops the same index from the map, the matrix and sums, so all three stay aligned by row;
 * calcAverageLevels and getAllSources rely on this to return averages and BSSIDs in matching
 * order.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitsmodule.wifisim;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WifiScansWindow {
   
    ColMatrix mat = new ColMatrix();
    List<Integer> sums = new ArrayList<>();
    BssidEntryMap bwmap = new BssidEntryMap();
    
    // new scan calling this function
    public void updateSources(List<String> bssids, List<Integer> level) {
        // An unknown BSSID throws and is caught below, so that scan is dropped and the window
        // stays unchanged.
        try {
            List<Integer> frame = new ArrayList<>();
            for (int i = 0; i < mat.rows(); i++) {
                frame.add(-100);
            }
            for (int i = 0; i < bssids.size(); i++) {
                String b = bssids.get(i);
                int bssidEntry = bwmap.bssidToEntry(b);
                if (bssidEntry == -1) {
                    throw new Exception("Bssid map error");
                }
                frame.set(bssidEntry, level.get(i));
            }
            mat.addCol(frame);
            // Caps the window at 10 frames; the oldest column is subtracted from sums before it is
            // removed, while it can still be read.
            if (mat.cols() > 10) {
                decreaseSums(mat.getCol(0));
                mat.removeCol(0);
            }
            updateSums(frame);
            validate();
        } catch (Exception e) {
        }
    }
    
    
    public void removeSource(String ap) {

        // Looked up before bwmap.removeSource shifts every later row up by one; removeRow and
        // sums.remove(int) then drop that same index, keeping rows, map and sums aligned.
        int entry = bwmap.bssidToEntry(ap);
        bwmap.removeSource(ap);
        mat.removeRow(entry);
        sums.remove(entry);
        validate();
    }
    
    public void addSource(String ap, int level) {
        if (bwmap.bssidToEntry(ap) < 0) {
            int rows = mat.rows();
            bwmap.addSource(ap, rows);
            mat.appendValue(level);
            // appendValue has already filled the new row with level in every frame, or made the
            // first frame, so the row sum is frames times level: 3 frames at -70 gives -210.
            sums.add(getNumberOfFrames() * level);
            validate();
        }
        
    }
    
    public int getNumberOfFrames() {
        return mat.cols();
    }

    public void reset() {
        bwmap.reset();
        mat.clear();
        sums.clear();
        
        
    }

    // calculate for each wifi source average level of the frames in the window
    public List<Double> calcAverageLevels() {
        List<Double> averages = new ArrayList<>();
        // Empty when there are no frames; otherwise one average per row, e.g. a sum of -210 over 3
        // frames gives -70.0.
        if (!mat.isEmpty()) {
            int cols = mat.cols();
            for (int i = 0; i < sums.size(); i++) {
                if (cols == 0)
                    averages.add(-100.0);
                else
                    averages.add((double) sums.get(i) / cols);
            }
        }
        return averages;
    }

    public void removeUnusedSources() {
        // Names are collected before any removal because each removal renumbers the later rows.
        List<String> sourcesToRemove = getLowDensityEntries();
        for (String source: sourcesToRemove) {
            removeSource(source);
        }
    }


    public boolean hasSource(String bssid) {
        return bwmap.bssidToEntry(bssid) >= 0;
    }


    public List<String> getAllSources() {
        return bwmap.getSources();
    }
    
    // return a list of all wifi sources which were far (level less -90) according to last 10 frames
    private List<String> getLowDensityEntries() {
        List<String> farAps = new ArrayList<>();
        if (!mat.isEmpty()) {
            int cols = mat.cols();
            // Judged only on a full window of 10 frames; nine frames at -100 and one at -60
            // average -96, below -90, so that source is dropped.
            if (cols >= 10) {
                for (int i = 0; i < sums.size(); i++) {
                    if ((double) sums.get(i) / cols < -90) {
                        farAps.add(bwmap.entryToBssid(i));
                    }

                }

            }

        }
        return farAps;
    }

    // complementary function to updateSums
    // decrease colum vector from sums
    private void decreaseSums(List<Integer> col) {
        for (int i = 0; i < col.size(); i++) {
            // new value is old value miuns saved value of (col) row #i
            sums.set(i, sums.get(i) - col.get(i));
        }

    }

    // add frame column vector to sums vector
    private void updateSums(List<Integer> frame) {
        for (int i = 0; i < frame.size(); i++) {
            sums.set(i, sums.get(i) + frame.get(i));
        }

    }

    /**
     * Checks equal column lengths, one distinct in-range row per mapped source, one sum per row
     * and each sum against its row total; it changes nothing and swallows each failure, printing
     * only for a sum mismatch.
     */
    private void validate() {
        try {
            if (!mat.validate()) {
                throw new Exception("Inconsistency problem in Wifi ScanWindow frames");
            }
            if (bwmap.numberOfSources() != mat.rows()) {
                throw new Exception("Inconsistency problem in Wifi ScanWindow frames");
            }

            Set<Integer> rows = new HashSet<>();
            for (String source : bwmap.getSources()) {
                int entry = bwmap.bssidToEntry(source);
               if (entry < 0 || entry >= mat.rows()) {
                   throw new Exception("Inconsistency problem in Wifi ScanWindow frames");
               }
               rows.add(entry);
            }
            
            if(rows.size() != mat.rows()) {
                throw new Exception("Inconsistency problem in Wifi ScanWindow frames");
            }
            
            if(sums.size() != mat.rows()) {
                throw new Exception("Inconsistency problem in Wifi ScanWindow sums");
            }
            
            // check that each value in "sums" equals the sum of its matrix row
            for(int i=0; i<mat.rows(); i++){
                List<Integer> r = mat.getRow(i);
                int sum =0;
                for (Integer val: r) {
                    sum = sum + val;
                }
                if (sums.get(i) != sum) {
                    System.out.println("Inconsistency problem in Wifi ScanWindow sums");
                }
            }
            
        } catch (Exception e) {
        }

    }
}
