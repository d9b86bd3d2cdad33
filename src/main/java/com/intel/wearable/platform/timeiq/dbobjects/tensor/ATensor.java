/*
 * Base for tensors with fixed integer dimensions. It owns the dimensions array, checks every
 * position given to get and set, and leaves cell storage to subclasses through getInternal and
 * setInternal. Dimensions must be non-null and non-empty; both the array constructor and map
 * loading check this. The no-argument constructor leaves dimensions null until initObjectFromMap
 * runs. Equality and hashing here cover only the dimensions, and subclasses add their cell
 * contents.
 */
package com.intel.wearable.platform.timeiq.dbobjects.tensor;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public abstract class ATensor implements IMappable, ITensor {

    private static final String DIMENSIONS = "dimensions";

    protected int[] dimensions;

    public ATensor() {
    }

    protected ATensor(int[] dimensions) {
        if (dimensions == null) {
            throw new IllegalArgumentException("dimensions cannot be null");
        }
        if (dimensions.length == 0) {
            throw new IllegalArgumentException("dimensions cannot be empty");
        }
        // The array is kept as given, so later changes by the caller alter this tensor's shape.
        this.dimensions = dimensions;
    }

    @Override
    @SuppressWarnings("SimplifiableIfStatement")
    public boolean equals(Object o) {

        boolean ret = false;

        if (this == o) {
            ret = true;
        } else if (o != null && getClass() == o.getClass()) {

            ATensor tensor = (ATensor) o;

            // Compare dimensions
            ret = Arrays.equals(dimensions, tensor.dimensions);
        }
        return ret;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(dimensions);
    }

    /**
     * 
     * @return The number of cells that the tensor may have.
     */
    protected int getMaxTensorSize() {
        // Product of all dimension sizes, or 0 when dimensions are unset. Example: dimensions [3,
        // 4] give 12.
        int ret = 0;
        if (dimensions != null && dimensions.length > 0) {
            ret = 1;
            for (int dim : dimensions) {
                ret *= dim;
            }
        }
        return ret;
    }

    /**
     * Final so that every subclass gets the bounds check. A position of the wrong length or out of
     * range throws IllegalArgumentException before storage is touched.
     */
    @Override
    public final float get(int[] dimensionsValue) {
        if (!isDimensionsValid(dimensionsValue)) {
            throw new IllegalArgumentException("position must match dimensions!");
        }
        return getInternal(dimensionsValue);
    }

    @Override
    public final void set(int[] dimensionsValue, float cellValue) {
        if (!isDimensionsValid(dimensionsValue)) {
            throw new IllegalArgumentException("position must match dimensions!");
        }
        setInternal(dimensionsValue, cellValue);
    }

    
    protected abstract float getInternal(int[] dimensionsValue);
    
    protected abstract void setInternal(int[] dimensionsValue, float cellValue);
    
    protected int getNumberOfDimensions() {
        return dimensions.length;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // load tensor dimensions
        dimensions = MapConversionUtils.getIntPrimitiveArray(map, DIMENSIONS);
        if (dimensions == null) {
            throw new IllegalArgumentException("dimensions cannot be null");
        }
        if (dimensions.length == 0) {
            throw new IllegalArgumentException("dimensions cannot be empty");
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        HashMap<String, Object> map = new HashMap<>();
        // Stores the int array itself rather than a list, and loading reads it back through
        // getIntPrimitiveArray.
        map.put(DIMENSIONS, dimensions);
        return map;
    }

    protected boolean isDimensionsValid(int[] dimensionsValue) {
        // Each index must lie in [0, size) of its dimension. Example: with dimensions [3, 4], [2,
        // 3] passes, while [3, 0] and [2] fail.
        return dimensions != null && dimensionsValue != null && dimensionsValue.length == dimensions.length
            && !isAnyInvalidDimensionValue(dimensionsValue);
    }

    private boolean isAnyInvalidDimensionValue(int[] dimensionsValue) {
        boolean ret = false;
        for (int d = 0; d < dimensions.length; d++) {
            if (dimensionsValue[d] < 0 || dimensionsValue[d] >= dimensions[d]) {
                ret = true;
                break;
            }
        }
        return ret;
    }

}
