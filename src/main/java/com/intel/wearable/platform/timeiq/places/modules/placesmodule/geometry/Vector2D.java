/*
 * A two-component vector built from an XY point, supporting in-place subtraction and the 2D cross
 * product.
 */
package com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry;

import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.XY;

public class Vector2D {

    double x;
    double y;


    public Vector2D(XY coord) {
        x = coord.getX();
        y = coord.getY();
    }

    /**
     * Changes this vector in place rather than returning a new one.
     */
    public void sub(Vector2D otherVec) {
        x -= otherVec.getX();
        y -= otherVec.getY();
    }

    public double getX() {

        return x;
    }

    private double getY() {

        return y;
    }

    public double cross(Vector2D otherVec) {  // product

        // The z part of the 3D cross product: (1,0)×(0,1) = 1, which is positive when the other
        // vector turns counterclockwise from this one.
        return (x * otherVec.y - y * otherVec.x);

    }
}
