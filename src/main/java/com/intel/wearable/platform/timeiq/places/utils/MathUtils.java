/*
 * Computes a logistic sigmoid whose steepness is scaled by slope.
 */
package com.intel.wearable.platform.timeiq.places.utils;

public class MathUtils {
    public static double sigmoid(double slope, double x){
        return  1.0 / (1.0 + Math.exp(-x*slope));
    }
}
