/*
 * Holds summary numbers for a location cluster plus a SparseTensor of stay weights, and converts
 * them to and from a string-keyed map for storage. getProbableDataPoints reads the tensor's
 * non-zero samples and splits each into a position and a float weight packed into its last int. It
 * then returns the heaviest positions, highest first; the one-argument and single-point methods
 * both route through it. equals and hashCode cover every field, the tensor included.
 */
package com.intel.wearable.platform.timeiq.dbobjects.places.cluster;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;
import com.intel.wearable.platform.timeiq.dbobjects.tensor.SparseTensor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClusterStatistics implements IMappable {
    /**
     * Boxed so an unknown average can be null; objectToMap leaves null averages out of the map.
     */
    private Double avgAccuracy;
    private Double avgSpeed;
    private int numPoints;
    private double minDimension;
    private double maxDimension;
    private int uniqueDays;
	private SparseTensor stayTensor;
    private double pointsTotalWeight;
	private double totalTime;

    public Double getAvgAccuracy() {
        return avgAccuracy;
    }

    public int getNumPoints() {
        return numPoints;
    }

    public double getMinDimension() {
        return minDimension;
    }

    public double getMaxDimension() {
        return maxDimension;
    }

    public int getUniqueDays() {
        return uniqueDays;
    }

    public Double getAvgSpeed() {
        return avgSpeed;
    }

    public ClusterStatistics() {
    }

    public void setNumPoints(int numPoints){
        this.numPoints = numPoints;
    }

    public void setMaxDimension(double maxDimension) {
        this.maxDimension = maxDimension;
    }

    public void setMinDimension(double minDimension) {
        this.minDimension = minDimension;
    }

    public void setAvgAccuracy(Double avgAccuracy) {
        this.avgAccuracy = avgAccuracy;
    }

    public void setAvgSpeed(Double avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public void setUniqueDays(int uniqueDays) {
        this.uniqueDays = uniqueDays;
    }

    public double getPointsTotalWeight() {
        return pointsTotalWeight;
    }

    public void setPointsTotalWeight(double pointsTotalWeight) {
        this.pointsTotalWeight = pointsTotalWeight;
    }

	public double getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(double totalTime) {
		this.totalTime = totalTime;
	}

	public void setStayTensor(SparseTensor stayTensor) {
		this.stayTensor = stayTensor;
	}

	public SparseTensor getStayTensor() {
		return stayTensor;
	}

	/**
	 * One tensor position with its weight and the tensor's total and absolute total; the position
	 * array is kept by reference, not copied.
	 */
	public static class DataPointWithWeight implements Comparable<DataPointWithWeight> {

		private final int[] position;
		private final float weight;
		private final float weightTotal;
		private final float absWeightTotal;

		public DataPointWithWeight(int[] position, float weight, float weightTotal, float absWeightTotal) {
			this.position = position;
			this.weight = weight;
			this.weightTotal = weightTotal;
			this.absWeightTotal = absWeightTotal;
		}

		@Override
		public String toString() {
			// Renders, for example, [position=(3,5), weight=0.5, weightTotal=2.0,
			// absWeightTotal=2.0].
			StringBuilder mls = new StringBuilder();
			mls.append("[");
			mls.append("position=").append("(");
			for(int i=0; i<position.length; i++) {
				mls.append(position[i]);
				if(i<position.length-1) {
					mls.append(",");
				}
			}
			mls.append(")");
			mls.append(", weight=").append(weight);
			mls.append(", weightTotal=").append(weightTotal);
			mls.append(", absWeightTotal=").append(absWeightTotal);
			mls.append("]");
			return mls.toString();
		}

		@Override
		public int compareTo(DataPointWithWeight o) {
			// Reversed arguments give descending order, so weights 0.2 and 0.7 sort as 0.7 then
			// 0.2; Float.compare ranks NaN above every number, so a NaN weight sorts first.
			return Float.compare(o.weight, weight); //Descending
		}

		/**
		 * the position coordinates of this DataPointWithWeight
		 */
		public int[] getPosition() {
			return position;
		}

		/**
		 * the weight of this DataPointWithWeight position
		 */
		public float getWeight() {
			return weight;
		}

		/**
		 * the total weight of the group this DataPointWithWeight taken from
		 */
		public float getWeightTotal() {
			return weightTotal;
		}

		/**
		 * the total absolute weight of the group this DataPointWithWeight taken from
		 */
		public float getAbsWeightTotal() {
			return absWeightTotal;
		}
	}

	/**
	 * Returns null when numOfDatapoints is zero or negative, when there is no tensor, or when it
	 * has no non-zero samples; otherwise up to numOfDatapoints points by descending weight.
	 */
	public DataPointWithWeight[] getProbableDataPoints(int numOfDatapoints, final Integer numOfFineSamples) {
		if(numOfDatapoints>0 && stayTensor!=null && stayTensor!=null) {
			//Collect all data points with their weights
			Collection<int[]> samples = stayTensor.getNonZeroSamples();
			if(samples!=null && !samples.isEmpty()) {
				List<DataPointWithWeight> allPointsWithWeights = new ArrayList<>(samples.size());
				DataPointWithWeight max = null;
				for(int[] sample : samples) {
					if(sample!=null) {
						//Interpret as float (not as int)
						float weight = Float.intBitsToFloat(sample[sample.length-1]);//last index holds the weight
						int[] pos = new int[sample.length-1];
						System.arraycopy(sample, 0, pos, 0, pos.length);
						// Each point gets the tensor's total and absolute total, read again for
						// every sample.
						DataPointWithWeight data = new DataPointWithWeight(pos, weight, stayTensor.getTotal(), stayTensor.getAbsTotal());
						allPointsWithWeights.add(data);
						// The strict comparison keeps the first sample among equal weights.
						if(max==null || weight>max.weight) {
							max = data;
						}
					}
				}

				//Most probable
				if(numOfDatapoints==1) {
					// A single point skips sorting; max stays null only when every sample was
					// null.
					return max!=null ? new DataPointWithWeight[]{max}:null;
				}

				//Find probable data Points by descending order
				Collections.sort(allPointsWithWeights);
				// Clamps the request: asking for 5 points when 3 exist returns 3. If every sample
				// was null this is 0, and an empty array comes back instead of null.
				int numOf = Math.min(numOfDatapoints, allPointsWithWeights.size());
				return allPointsWithWeights.subList(0, numOf).toArray(new DataPointWithWeight[numOf]);
			}
		}
		return null;
	} //end method getProbableDataPoints


	public DataPointWithWeight[] getProbableDataPoints(int numOfDatapoints) {
		return getProbableDataPoints(numOfDatapoints, null);
	}

	/**
	 * Most probable single data point
	 */
	public DataPointWithWeight getProbableDataPoint() {
		// Returns null when the two-argument method found nothing.
		DataPointWithWeight[] probableDataPoint = getProbableDataPoints(1, null);
		return probableDataPoint!=null && probableDataPoint.length!=0 ? probableDataPoint[0] : null;
	}

    //ORM stuff
    //==========
	static final public String AVG_ACCURACY = "avgAccuracy";
	/**
	 * Map keys shared by initObjectFromMap and objectToMap; changing one stops maps stored under
	 * the old key from being read back.
	 */
	static final public String AVG_SPEED = "avgSpeed";
	static final public String NUM_POINTS = "numPoints";
    static final public String MIN_DIMENSION = "minDimension";
    static final public String MAX_DIMENSION = "maxDimension";
	static final public String UNIQUE_DAYS = "uniqueDays";
	static final public String POINTS_TOTAL_WEIGHT = "pointsTotalWeight";
	static final public String TOTAL_TIME = "totalTime";
	static final public String STAY_TENSOR = "stayTensor";

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // Counts, dimensions, total weight and total time fall back to 0 when absent; the averages
        // are read without a default, and the tensor is read as a SparseTensor.
        this.avgAccuracy = MapConversionUtils.getDouble(map, AVG_ACCURACY);
	    this.avgSpeed = MapConversionUtils.getDouble(map, AVG_SPEED);
	    this.numPoints = MapConversionUtils.getInt(map, NUM_POINTS, 0);
	    this.minDimension = MapConversionUtils.getDouble(map, MIN_DIMENSION, 0.0);
	    this.maxDimension = MapConversionUtils.getDouble(map, MAX_DIMENSION, 0.0);
	    this.uniqueDays = MapConversionUtils.getInt(map, UNIQUE_DAYS, 0);
	    stayTensor = MapConversionUtils.getIMappable(map, STAY_TENSOR, SparseTensor.class);
		this.pointsTotalWeight = MapConversionUtils.getDouble(map, POINTS_TOTAL_WEIGHT, 0.0);
	    totalTime = MapConversionUtils.getDouble(map, TOTAL_TIME, 0.0);
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();
	    if (avgAccuracy != null) { map.put(AVG_ACCURACY, avgAccuracy); }
	    if (avgSpeed != null) { map.put(AVG_SPEED, avgSpeed); }
	    map.put(NUM_POINTS, numPoints);
	    map.put(MIN_DIMENSION, minDimension);
	    map.put(MAX_DIMENSION, maxDimension);
	    map.put(UNIQUE_DAYS, uniqueDays);
	    // The tensor goes in as the SparseTensor object itself, null included, unlike the
	    // null-skipped averages.
	    map.put(STAY_TENSOR, stayTensor);
    	map.put(POINTS_TOTAL_WEIGHT, pointsTotalWeight);
	    map.put(TOTAL_TIME, totalTime);

        return map;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ClusterStatistics that = (ClusterStatistics) o;

        // Double.compare counts NaN equal to NaN and 0.0 unequal to -0.0, matching the
        // doubleToLongBits values hashed below.
        if (Double.compare(that.minDimension, minDimension) != 0) return false;
        if (Double.compare(that.maxDimension, maxDimension) != 0) return false;
        if (uniqueDays != that.uniqueDays) return false;
	    if (numPoints != that.numPoints) return false;
	    if (Double.compare(that.pointsTotalWeight, pointsTotalWeight) != 0) return false;
	    if (Double.compare(that.totalTime, totalTime) != 0) return false;
	    if (avgAccuracy != null ? !avgAccuracy.equals(that.avgAccuracy) : that.avgAccuracy != null) return false;
	    if (avgSpeed != null ? !avgSpeed.equals(that.avgSpeed) : that.avgSpeed != null) return false;
        return stayTensor != null ? stayTensor.equals(that.stayTensor) : that.stayTensor == null;
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        // Combines the same fields equals compares, in a fixed order with multiplier 31, so equal
        // statistics hash alike.
        result = avgAccuracy != null ? avgAccuracy.hashCode() : 0;
        temp = Double.doubleToLongBits(minDimension);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(maxDimension);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (avgSpeed != null ? avgSpeed.hashCode() : 0);
        result = 31 * result + uniqueDays;
	    result = 31 * result + numPoints;
        temp = Double.doubleToLongBits(pointsTotalWeight);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
	    temp = Double.doubleToLongBits(totalTime);
	    result = 31 * result + (int) (temp ^ (temp >>> 32));

        result = 31 * result + (stayTensor != null ? stayTensor.hashCode() : 0);
        return result;
    }
}
