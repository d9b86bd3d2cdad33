package com.intel.wearable.platform.timeiq.dbobjects.tensor;

import java.util.Arrays;

/**
 * A sample contains a position in a tensor + a number (value). A position represent a cell in the
 * tensor without the value part.
 */
public class Position {
    /**
     * Gives int-array positions content-based equals and hashCode so they can serve as map keys.
     * The class also offers static comparisons between positions and samples.
     */
    final int[] position;

    Position(int[] position) {
        // Keeps the caller's array, not a copy, so changing that array after it is used as a key
        // breaks lookups.
        this.position = position;
    }
    
    @Override
    @SuppressWarnings("SimplifiableIfStatement")
    public boolean equals(Object o){

        boolean ret;

        if(this == o){
            ret = true;
        }
        else if (o != null && getClass()==o.getClass()){

            Position that = (Position) o;

            ret = Arrays.equals(position, that.position);
        }
        else{
            ret = false;
        }
        return ret;
    }

    @Override
    public int hashCode(){
        return Arrays.hashCode(position);
    }


    /**
     * Matches when position has exactly one element fewer than sample and equals its prefix; the
     * trailing value slot is ignored. Example: [1, 2] matches [1, 2, bits] but not [1, 2].
     */
    static boolean isSamePosition(int[] position, int[] sample) {
        boolean ret = false;
        if (position != null && sample != null && position.length == sample.length - 1) {
            ret = true;
            for (int i = 0; i < position.length; i++) {
                if (position[i] != sample[i]) {
                    ret = false;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Compares whole arrays, including the value slot. Two nulls, or the same array twice, count
     * as equal.
     */
    static boolean isSameSample(int[] sample1, int[] sample2) {
        boolean ret = false;
        if (sample1 == sample2) {
            ret = true;
        } else if (sample1 != null && sample2 != null && sample1.length == sample2.length) {
            ret = true;
            for (int i = 0; i < sample1.length; i++) {
                if (sample1[i] != sample2[i]) {
                    ret = false;
                    break;
                }
            }
        }
        return ret;
    }
}
