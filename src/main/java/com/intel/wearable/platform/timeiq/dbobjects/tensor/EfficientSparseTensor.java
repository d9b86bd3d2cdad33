/*
 * Stores a sparse float tensor as two parallel lists: filled holds the ordinals of set cells in
 * ascending order, and values holds the value at the same index. Only these lists are written to
 * and read from maps. A hash map from ordinal to value, plus a running total and absolute total,
 * is rebuilt lazily by setTransients and then kept current by setInternal. Positions become
 * ordinals with the last dimension varying fastest, and fillPosition turns them back into
 * positions for getNonZeroSamples.
 */
package com.intel.wearable.platform.timeiq.dbobjects.tensor;

import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EfficientSparseTensor extends ATensor {

    private static final String VALUES = "values";
    private static final String FILLED = "filled";

    /**
     * Invariant: filled is sorted ascending with no duplicates and is the same length as values.
     * The binarySearch in setInternal depends on this.
     */
    private List<Integer> filled;
    private List<Float> values;

    // cached transient members
    private transient Map<Integer, Float> posToValue;
    private transient Float total;
    private transient Float absTotal;

    public EfficientSparseTensor() {
    }

    public EfficientSparseTensor(int[] dimensions) {
        super(dimensions);
        // if we have a huge tensor we'll need a lot of space; lets avoid the inevitable 
        int maxTensorSize = getMaxTensorSize();
        // Rejects shapes whose int cell count from getMaxTensorSize reaches Integer.MAX_VALUE,
        // since cell ordinals are held as int.
        if (maxTensorSize >= Integer.MAX_VALUE){
            throw new RuntimeException("mapped tensor size is too big! (greater than Integer.MAX_VALUE cells)");
        }
    }

    @Override
    @SuppressWarnings("SimplifiableIfStatement")
    public boolean equals(Object o) {

        boolean ret = false;

        if (this == o) {
            ret = true;
        } else if (o != null && getClass() == o.getClass()) {

            if (!super.equals(o)) {
                ret = false;
            } else {
                EfficientSparseTensor tensor = (EfficientSparseTensor) o;
                // Compare values
                if ((filled == null) != (tensor.filled == null)) {
                    ret = false;
                } else if (filled == null) {
                    ret = true;
                } else {

                    // At this point filled and tensor.filled are both non-null
                    setTransients();
                    tensor.setTransients();

                    // The cell counts act as a quick rejection. Float.equals treats 0.0 and -0.0 as
                    // different and NaN as equal to NaN.
                    if (posToValue.size() != tensor.posToValue.size()) {
                        ret = false;
                    } else {
                        ret = true;
                        for (Map.Entry<Integer, Float> entry : posToValue.entrySet()) {
                            Float otherValue = tensor.posToValue.get(entry.getKey());
                            if (otherValue == null || !otherValue.equals(entry.getValue())) {
                                ret = false;
                                break;
                            }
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
        result = result + (filled != null ? filled.hashCode() : 0);
        result = 31 * result + (values != null ? values.hashCode() : 0);
        return result;
    }

    /**
     * Sets cell value
     * 
     * @param dimensionsValue
     *            The position of the cell in the tensor.
     * @param value
     *            The value of the cell.
     */
    @Override
    public void setInternal(int[] dimensionsValue, float value) {

        int cellOrdinalInTensor = dimensionsToCellOrdinal(dimensionsValue);

        if (filled == null) {
            // lazy instantiation
            filled = new ArrayList<>();
        }
        if (values == null) {
            values = new ArrayList<>();
        }
        if (posToValue == null) {
            setTransients();
        }
        // setTransients must have run above, because that is what makes the totals non-null. The
        // totals first add the new value and, when the cell already existed, subtract the old one
        // below, so they change by new minus old.
        total += value;
        absTotal += Math.abs(value);
        // update derived structure
        posToValue.put(cellOrdinalInTensor, value);
        // update non-derived structure
        int index = Collections.binarySearch(filled, cellOrdinalInTensor);
        if (index >= 0) {
            // value already exists
            float old = values.get(index);
            // get previous value
            values.set(index, value);
            total -= old;
            absTotal -= Math.abs(old);
        } else {
            // need to do insertion
            index++;
            int where = -index;
            if (where == filled.size()) {
                // insertion to the end
                filled.add(cellOrdinalInTensor);
                values.add(value);
            } else {
                insert(where, cellOrdinalInTensor, value);
            }
        }
    }

    /**
     * Keeps both lists sorted: shiftRight opens a slot at where in each list, and the new ordinal
     * and value then overwrite it. Example: inserting 3 at 1 into [2, 5, 9] gives [2, 5, 9, 9],
     * then [2, 5, 5, 9], then [2, 3, 5, 9].
     */
    private void insert(int where, int cellOrdinalInTensor, float value) {
        shiftRight(where);
        filled.set(where, cellOrdinalInTensor);
        values.set(where, value);
    }

    private void shiftRight(int where) {
        shiftRight(filled, where);
        shiftRight(values, where);
    }

    /**
     * Grows the list by appending a copy of its last element, then moves each element from where
     * up to the old end one place right. The slot at where keeps its old value for the caller to
     * overwrite. It needs a non-empty list, which insert guarantees because where is below size.
     */
    private <T> void shiftRight(List<T> list, int where) {
        int i = list.size() - 1;
        list.add(list.get(list.size() - 1));
        for (; i > where; i--) {
            list.set(i, list.get(i - 1));
        }
    }

    /**
     * Inverse of dimensionsToCellOrdinal, filling pos from the last dimension backward. Example:
     * dimensions [3, 4] and ordinal 9 give pos[1] = 9 % 4 = 1 and pos[0] = (9 / 4) % 3 = 2.
     */
    private void fillPosition(int[] pos, int ordinal) {
        int units = 1;
        for (int dim = getNumberOfDimensions(); dim > 0; dim--) {
            pos[dim - 1] = (ordinal / units) % dimensions[dim - 1];
            units *= dimensions[dim - 1];
        }
    }

    /**
     * Row-major ordinal with the last index varying fastest. Example: dimensions [3, 4] and
     * position [2, 1] give 1 * 1 + 2 * 4 = 9.
     */
    private int dimensionsToCellOrdinal(int[] dimensionsValue) {
        int ordinal = 0;
        int units = 1;
        for (int dim = dimensionsValue.length - 1; dim >= 0; dim--) {
            ordinal += dimensionsValue[dim] * units;
            units *= dimensions[dim];
        }
        return ordinal;
    }

    /**
     * Does work only when the cache is absent. It then rebuilds posToValue and both totals from
     * the parallel lists, creating empty lists if none were loaded. Afterwards posToValue, total
     * and absTotal are all non-null.
     */
    private void setTransients() {
        if (posToValue == null) {
            // create again the caches
            posToValue = new HashMap<>();
            total = 0f;
            absTotal = 0f;
            if (filled == null) {
                filled = new ArrayList<>();
            }
            if (values == null) {
                values = new ArrayList<>();
            }
            int size = filled.size();
            for (int i = 0; i < size; i++) {
                float value = values.get(i);
                posToValue.put(filled.get(i), value);
                total += value;
                absTotal += Math.abs(value);
            }
        }
    }

    @Override
    public float getInternal(int[] dimensionsValue) {

        float ret = 0;

        if (posToValue == null) {
            setTransients();
        }

        if (posToValue != null) {
            int cellOrdinalInTensor = dimensionsToCellOrdinal(dimensionsValue);
            Float value = posToValue.get(cellOrdinalInTensor);
            ret = (value == null) ? 0f : value;
        }

        return ret;
    }

    @Override
    public Collection<int[]> getNonZeroSamples() {

        List<int[]> ret;
        if (filled == null || filled.isEmpty()) {
            ret = Collections.emptyList();
        } else {
            final int size = filled.size();
            ret = new ArrayList<>(size);
            final int dim = getNumberOfDimensions();
            final int sampleDimensions = dim + 1;
            for (int i = 0; i < size; i++) {
                // Each tuple is the position followed by the value's raw float bits in the last
                // slot, the same layout SparseTensor stores. Tuples come out in ascending ordinal
                // order.
                int[] tuple = new int[sampleDimensions];
                int filledAtThatPos = filled.get(i);
                fillPosition(tuple, filledAtThatPos);
                float valueAtIndex = values.get(i);
                tuple[sampleDimensions - 1] = Float.floatToRawIntBits(valueAtIndex);
                ret.add(tuple);
            }
        }
        return ret;
    }

    @Override
    public float getAbsTotal() {
        if (absTotal == null) {
            setTransients();
        }
        return (absTotal == null) ? 0.0f : absTotal;
    }

    @Override
    public float getTotal() {
        if (total == null) {
            setTransients();
        }
        return (total == null) ? 0.0f : total;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // restore dimensions & values
        super.initObjectFromMap(map);
        // Only the lists are loaded. An existing cache and totals are left as they were, and are
        // rebuilt on first use only if they are still null.
        filled = MapConversionUtils.getIntegerCollection(map, FILLED, ArrayList.class);
        values = MapConversionUtils.getFloatCollection(map, VALUES, ArrayList.class);
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = super.objectToMap();
        map.put(FILLED, filled);
        map.put(VALUES, values);
        return map;
    }
}
