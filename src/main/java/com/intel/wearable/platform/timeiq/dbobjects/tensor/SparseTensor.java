/*
 * Stores a sparse float tensor as a collection of samples, each an int array holding the position
 * followed by the raw bits of its float value. Only this collection is written to and read from
 * maps. A hash map from Position to value, plus a running total and absolute total, is rebuilt
 * lazily by setTransients from the samples and then kept current by setInternal. When samples is
 * null, the tensor reads as all zeros with zero totals.
 */
package com.intel.wearable.platform.timeiq.dbobjects.tensor;

import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SparseTensor extends ATensor {

    private static final String SAMPLES = "samples";
    
    
    /**
     * Holds at most one sample per position, in insertion order. An overwritten cell moves to the
     * end.
     */
    private Collection<int[]> samples;

    // cached transient members
    private transient Map<Position, Float> posToValue;
    private transient Float total;
    private transient Float absTotal;

    public SparseTensor() {
    }

    public SparseTensor(int[] dimensions) {
        super(dimensions);
    }

    @Override
    @SuppressWarnings("SimplifiableIfStatement")
    public boolean equals(Object o) {

        boolean ret = false;

        if (this == o) {
            ret = true;
        } else if (o != null && getClass() == o.getClass()) {

            SparseTensor tensor = (SparseTensor) o;
            // Compare values

            // Test super
            if (!super.equals(o)) {
                ret = false;
            }
            // Samples
            else if ((samples == null) != (tensor.samples == null)) {
                ret = false;
            }

            else if (samples == null) {
                ret = true;
            }
            // Sizes differ
            else if (samples.size() != tensor.samples.size()) {
                ret = false;
            } else {
                // At this point samples, tensor.samples and their container
                // helper collections must not be null (because samples != null)

                setTransients();
                tensor.setTransients();

                // Equal sizes are a cheap check made before comparing each position.
                if (posToValue.size() != tensor.posToValue.size()) {
                    ret = false;
                }
                else{

                    ret = true;

                    for (Map.Entry<Position, Float> entry : posToValue.entrySet()) {

                        Float otherValue = tensor.posToValue.get(entry.getKey());

                        if (otherValue == null || !otherValue.equals(entry.getValue())) {
                            ret = false;
                            break;
                        }
                    }
                }
            }
        }
        return ret;
    }

    @Override
    public int hashCode() {

        int result = super.hashCode();
        result = 31 * result;
        // setTransients makes the hash reflect cell contents through posToValue, which is what
        // equals compares. With no samples, only the dimensions count.
        setTransients();
        result = result + (posToValue != null ? posToValue.hashCode() : 0);
        return result;
    }

    /**
     * @return the stored samples; each is a position followed by the raw bits of its value.
     */
    @Override
    public Collection<int[]> getNonZeroSamples() {
        return samples;
    }

    /**
     * Sets cell value {@code dimensionsValue} to {@code cellValue}.
     *
     * @param dimensionsValue
     *            The dimensionsValue of the cell in the tensor.
     * @param cellValue
     *            The cellValue of the cell.
     */
    @Override
    public void setInternal(int[] dimensionsValue, float cellValue) {

        // samples is created on first write, so the setTransients call below builds an empty cache
        // instead of leaving it null.
        samples = samples == null ? new ArrayList<int[]>() : samples;

        if (posToValue == null) {
            setTransients();
        }

        total += cellValue;
        absTotal += Math.abs(cellValue);

        // The Position key holds dimensionsValue itself. A non-null previous means the cell was
        // already set, so its old value is taken back out of the totals and its sample removed
        // before the new one is appended.
        Float previous = posToValue.put(new Position(dimensionsValue), cellValue);

        if (previous != null) {

            total -= previous;
            absTotal -= Math.abs(previous);
            
            Iterator<int[]> iter = samples.iterator();
            boolean removed = false;
            // Linear scan that stops at the first sample whose position matches; at most one can
            // exist.
            while (!removed && iter.hasNext()) {
                int[] sample = iter.next();
                if (Position.isSamePosition(dimensionsValue, sample)) {
                    iter.remove();
                    removed = true;
                }
            }
        }

        samples.add(toSample(dimensionsValue, cellValue));

    }

    @Override
    public float getInternal(int[] dimensionsValue) {

        if (posToValue == null) {
            setTransients();
        }

        // Unset cells read as 0, and so does every cell when samples is null.
        Float cell = posToValue == null ? null : posToValue.get(new Position(dimensionsValue));

        return cell == null ? 0 : cell;
    }

    @Override
    public float getAbsTotal() {
        if (absTotal == null) {
            setTransients();
        }
        return (absTotal == null)? 0.0f : absTotal;
    }

    @Override
    public float getTotal() {
        if (total == null) {
            setTransients();
        }
        return (total == null)? 0.0f : total;
    }

    private void setTransients() {

        // Does nothing when samples is null or the cache already exists. Otherwise it splits each
        // sample's last int off as float bits and fills posToValue and both totals. A capacity of
        // samples.size() * 2 + 1 keeps the map below the default load factor, so it never rehashes
        // while filling.
        if (samples != null && posToValue == null) {

            // create again the caches
            posToValue = new HashMap<Position, Float>(samples.size() * 2 + 1);

            total = 0f;
            absTotal = 0f;

            for (int[] sample : samples) {

                // Copy sample dimensionsValue
                int[] dimensionsValue = new int[sample.length - 1];
                System.arraycopy(sample, 0, dimensionsValue, 0, dimensionsValue.length);
                // get cellValue from last
                float cellValue = Float.intBitsToFloat(sample[dimensionsValue.length]);
                posToValue.put(new Position(dimensionsValue), cellValue);
                total += cellValue;
                absTotal += Math.abs(cellValue);
            }
        }
    }

    /**
     * Copies the position, so later changes to the caller's array do not alter the stored sample.
     * The value is kept through floatToRawIntBits, so NaN payloads and -0.0 survive.
     */
    private int[] toSample(int[] dimensionsValue, float cellValue) {
        int[] sample = new int[dimensionsValue.length + 1];
        System.arraycopy(dimensionsValue, 0, sample, 0, dimensionsValue.length);
        sample[sample.length - 1] = Float.floatToRawIntBits(cellValue);
        return sample;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // restore dimensions & values
        super.initObjectFromMap(map);
        // Loads only the samples. An existing cache is kept and is rebuilt only if it is null.
        samples = MapConversionUtils.getPrimitiveIntArrayCollection(map, SAMPLES, ArrayList.class);
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = super.objectToMap();
        map.put(SAMPLES, samples);
        return map;
    }
}
