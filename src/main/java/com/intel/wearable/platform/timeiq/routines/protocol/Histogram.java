/*
 * Holds integer counts per bucket and derives the mean, mode and median bucket indexes from them.
 * The three stats are computed together on first request and cached in transient fields. Adding to
 * a bucket grows the array as needed and clears the cached stats, so the next getter recomputes
 * them. Only the counts are written to and read from maps, and equality and hash go by the counts
 * alone.
 */
package com.intel.wearable.platform.timeiq.routines.protocol;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class Histogram implements IMappable {

	private static final String DATA = "data";
	/**
	 * Count per bucket, indexed from 0; may be null until it is set or added to.
	 */
	private int[] data;
	//stats
	private transient Double mean;
	private transient Integer median;
	private transient Integer mode;
	
	
	@SuppressWarnings("unused")
	public Histogram() {}
	
	public Histogram(int[] data) {
		this.data = data;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o) {
		boolean contentEquals = false;
	    if (this == o) contentEquals = true;
	    else if (o != null && getClass() == o.getClass()) {
	        Histogram dowHistogram = (Histogram) o;
	        contentEquals = Arrays.equals(this.data, dowHistogram.data); 
	    }
	    return contentEquals;
	}
	

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
	    return Arrays.hashCode(this.data);
	}

	/**
	 * Returns null for a null or empty histogram, and in that case recomputes on every call.
	 */
	public Double getMeanBucket() {
		if(mean == null) {
			calcStats();
		}
		return mean;
	}

	public Integer getModeBucket() {
		if(mode == null) {
			calcStats();
		}
		return mode;
	}

	public Integer getMedianBucket() {
		if(median == null) {
			calcStats();
		}
		return median;
	}
	
	/**
	 * Computes all three stats in one pass plus a median walk; it does nothing when the mean is
	 * already set or there are no buckets.
	 */
	private synchronized void calcStats() {
		if(this.mean == null && this.data != null && data.length > 0) {
			double count, mean, couter;
			// for median
			int length, counter;
			boolean forward;
			count = couter = 0;
			int mode = 0;
			int modeCounter = 0;
			for(int i = 0; i < data.length; i++) {
				// Weights each count by index+1, so the later subtraction of 1 yields a zero-based
				// mean.
				couter += (data[i] * (i + 1));
				count += data[i];
				// The strict comparison keeps the first bucket with the highest count; all-zero
				// counts leave mode at 0.
				if(modeCounter < data[i]) {
					modeCounter = data[i];
					mode = i;
				}
			}
			length = data.length - 1;
			// With a single bucket the median is 0 only if that bucket holds a count; otherwise it
			// stays null.
			if(length == 0){
				if(data[0]>0){
					this.median = 0;
				}
			} else {
				// walk in from both ends, balancing the weight taken from the left against the right
				forward = true;
				counter = 0;
				int i = 0;
				int j = length;
				// Alternates sides until the pointers cross, and the median is the last bucket
				// taken from the left. For {2,0,2}: the left takes bucket 0 (counter 2, i=1), the
				// right takes bucket 2 (counter 0, j=1), then the left takes bucket 1 (i=2), so
				// the median is 1.
				while(i <= j) {
					if(forward) {
						while(i <= j && counter <= 0) {
							counter += data[i];
							i++;
						}
						forward = !forward;
					} else {
						while(j >= i && counter > 0) {
							counter -= data[j];
							j--;
						}
						forward = !forward;
					}
				}
				this.median = i - 1;
			}
			
			// For {2,0,2}: couter=2*1+0*2+2*3=8 and count=4, so mean=8/4-1=1.0; all-zero counts
			// give 0/0, so the mean is NaN.
			mean = (couter/count) - 1D;
			this.mean = mean;
			this.mode = mode;
		}
	}

	/* (non-Javadoc)
	 * @see com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable#initObjectFromMap(java.util.Map)
	 */
	@Override
	public void initObjectFromMap(Map<String, Object> entry) {
		this.data =  MapConversionUtils.getIntPrimitiveArray(entry,DATA);
	}

	/* (non-Javadoc)
	 * @see com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable#objectToMap()
	 */
	@Override
	public Map<String, Object> objectToMap() {
		// Only the counts are stored, so the stats are recomputed after a round trip through a
		// map.
		Map<String,Object> res = new HashMap<String, Object>(1);
		if(this.data != null){
			res.put(DATA, this.data);
		}
		return res;
	}
	/**
	 * A null map gives null rather than an empty histogram.
	 */
	public static Histogram fromMap(Map<String, Object> entry) {
		Histogram res = null;
		if(entry != null) {
			res = new Histogram();
			res.initObjectFromMap(entry);
		}
		return res;
	}

	/**
	 * add [delta] to the histogram bin [dow]
	 * @param dow
	 * @param delta
	 */
	public void add(int dow, int delta) {
		// A null or empty histogram gets exactly dow+1 buckets; a shorter array is copied into a
		// new one of length dow+1, keeping existing counts; a negative dow throws.
		if(this.data == null || this.data.length == 0) {
			this.data = new int[dow + 1];
		} else {
			if(this.data.length <= dow) {
				int[] temp = new int[dow + 1];
				System.arraycopy(this.data, 0, temp, 0, this.data.length);
				this.data = temp;
			}
		}
		
		this.data[dow] += delta;
		// Clears the cached stats so the next getter recomputes them from the changed counts.
		this.mean = null;
		this.median = null;
		this.mode = null;
	}
	
	public int size() {
		return this.data == null ? 0 : this.data.length;
	}
}
