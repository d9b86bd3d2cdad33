/*
 * Holds the coordinates that fell into one grid cell, together with that cell's row and column.
 */
package com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry;

import com.intel.wearable.platform.timeiq.sensors.datatypes.position.SuperCoord;

import java.util.ArrayList;
import java.util.List;

public class PointGrid {
        private List<SuperCoord> points;
        private int x;
        private int y;

        /**
         * The given point is added even when it is null. PointGridList relies on this to seed each
         * cell with one null entry.
         */
        public PointGrid(int y,int x,SuperCoord point){
            this.points = new ArrayList<SuperCoord>();
            this.y=y;
            this.x=x;
            this.points.add(point);
        }
        public List<SuperCoord> getPoints(){
            return this.points;
        }
        public void addPoints(SuperCoord point){
            this.points.add(point);
        }

    }
