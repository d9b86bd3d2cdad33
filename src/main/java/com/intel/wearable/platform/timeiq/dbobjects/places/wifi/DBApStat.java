/*
 * Holds a list of integer RSS readings, a list of BSSID strings, a median, sigma, sigmaOfSquares,
 * variance and an id, and converts them to and from a string-keyed map. objectToMap writes the
 * integers as doubles, and initObjectFromMap turns them back into integers with intValue. equals
 * and hashCode use the id, the median, the RSS list and the three doubles.
 */
package com.intel.wearable.platform.timeiq.dbobjects.places.wifi;

import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.IApStat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBApStat implements IApStat {

    /**
     * Getters return these live lists, so a caller that modifies a returned list changes this
     * object. The setters may install null, and objectToMap then skips that list.
     */
    private List<Integer> rssStringArray = new ArrayList<>();
    private List<String> bssidStringArray = new ArrayList<>();
    private Integer median;
    private double sigmaOfSquares;
    private double sigma;
    private double variance = 0;
    private String id;

    @Override
    public List<Integer> getRssStringArray() {
        return rssStringArray;
    }

    @Override
    public List<String> getBssidStringArray() {
        return bssidStringArray;
    }

    public void setRssStringArray(List<Integer> rssStringArray) {
        this.rssStringArray = rssStringArray;
    }

    public void setBssidStringArray(List<String> bssidStringArray) {
        this.bssidStringArray = bssidStringArray;
    }

    @Override
    public Integer getMedian() {
        return median;
    }

    public void setMedian(Integer median) {
        this.median = median;
    }

    @Override
    public double getSigmaOfSquares() {
        return sigmaOfSquares;
    }

    public void setSigmaOfSquares(double sigmaOfSquares) {
        this.sigmaOfSquares = sigmaOfSquares;
    }

    @Override
    public double getSigma() {
        return sigma;
    }

    public void setSigma(double sigma) {
        this.sigma = sigma;
    }

    @Override
    public double getVariance() {
        return variance;
    }

    public void setVariance(double variance) {
        this.variance = variance;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * A null map is ignored. Both lists are replaced with new ones, which stay empty when their
     * key is missing. median, sigmaOfSquares, sigma and variance are unboxed directly, so a
     * missing or null value for any of them throws NullPointerException, and a value of another
     * type throws ClassCastException.
     */
    @Override
    public void initObjectFromMap(Map<String, Object> jsonMap) {
        if (jsonMap != null) {
            rssStringArray = new ArrayList<>();
            if (jsonMap.containsKey("rssStringArray")) {
                ArrayList<Double> rssDbList = (ArrayList<Double>) jsonMap.get("rssStringArray");
                for (Double rssElement : rssDbList) {
                    // intValue truncates toward zero, so a stored -67.8 becomes -67. Values
                    // written by objectToMap are whole numbers, so they come back unchanged.
                    rssStringArray.add(rssElement.intValue());
                }
            }
            bssidStringArray = new ArrayList<>();
            if (jsonMap.containsKey("bssidStringArray")) {
                ArrayList<String> bssidDbList = ((ArrayList<String>) jsonMap.get("bssidStringArray"));
                for (String s : bssidDbList) {
                    bssidStringArray.add(s);
                }
            }
            median = ((Double) jsonMap.get("median")).intValue();
            sigmaOfSquares = ((Double) (jsonMap.get("sigmaOfSquares")));
            sigma = ((Double) (jsonMap.get("sigma")));
            variance = ((Double) (jsonMap.get("variance")));
            id = ((String) (jsonMap.get("id")));
        }
    }

    /**
     * median is unboxed when it is written, so it must be set first or this throws
     * NullPointerException. Both lists are copied into new lists, with the RSS values widened to
     * double.
     */
    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> jsonDbMap = new HashMap<>();

        if (rssStringArray != null) {
            ArrayList<Double> rssDbList = new ArrayList<>();
            for (int i = 0; i < rssStringArray.size(); i++) {
                rssDbList.add((double) rssStringArray.get(i));
            }
            jsonDbMap.put("rssStringArray", rssDbList);
        }

        if (bssidStringArray != null) {
            ArrayList<String> bssidDbList = new ArrayList<>();
            for (int i = 0; i < bssidStringArray.size(); i++) {
                bssidDbList.add(bssidStringArray.get(i));
            }
            jsonDbMap.put("bssidStringArray", bssidDbList);
        }

        jsonDbMap.put("median", (double) median);
        jsonDbMap.put("sigma", sigma);
        jsonDbMap.put("sigmaOfSquares", sigmaOfSquares);
        jsonDbMap.put("variance", variance);
        jsonDbMap.put("id", id);

        return jsonDbMap;
    }

    /**
     * The BSSID list is left out of both hashCode and equals, so two stats that differ only in
     * their BSSIDs are equal and hash alike.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        result = prime * result + ((median == null) ? 0 : median.hashCode());
        result = prime * result + ((rssStringArray != null) ? rssStringArray.hashCode() : 0);
        long temp;
        temp = Double.doubleToLongBits(sigma);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(sigmaOfSquares);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(variance);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    /**
     * Compares the id, the median and the RSS list with null-aware equals, then the doubles by bit
     * pattern, so NaN matches NaN.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        DBApStat other = (DBApStat) obj;
        if (id == null) {
            if (other.id != null) {
                return false;
            }
        } else if (!id.equals(other.id)) {
            return false;
        }
        if (median == null) {
            if (other.median != null) {
                return false;
            }
        } else if (!median.equals(other.median)) {
            return false;
        }
        if (rssStringArray == null) {
            if (other.rssStringArray != null) {
                return false;
            }
        } else if (!rssStringArray.equals(other.rssStringArray)) {
            return false;
        }
        if (Double.doubleToLongBits(sigma) != Double.doubleToLongBits(other.sigma)) {
            return false;
        }
        if (Double.doubleToLongBits(sigmaOfSquares) != Double.doubleToLongBits(other.sigmaOfSquares)) {
            return false;
        }
        if (Double.doubleToLongBits(variance) != Double.doubleToLongBits(other.variance)) {
            return false;
        }
        return true;
    }

}
