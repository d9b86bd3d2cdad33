/*
 * Stores one PointGrid per cell of a height-by-width grid in a flat row-major list, so cell (y, x)
 * sits at index y*width+x.
 */
package com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry;

import com.intel.wearable.platform.timeiq.sensors.datatypes.position.SuperCoord;

import java.util.ArrayList;
import java.util.List;

public class PointGridList {
    private List<PointGrid> pgList;
    private int pgConunt;

    public PointGridList(int hight,int width){
        pgConunt = 0;
        this.pgList = new ArrayList<PointGrid>();
        for (int y=0; y<hight ; y++){
            for(int x=0;x<width;x++){
                PointGrid pg= new PointGrid(y,x,null);
                this.pgList.add(pg);
            }
        }
    }


     /**
      * width must equal the width given to the constructor, or the index lands on a different
      * cell. The returned list includes the leading null placeholder.
      */
     public List<SuperCoord> getPointsList(int y ,int x, int width){
        PointGrid pg = this.pgList.get(y*width+x);
        List<SuperCoord> pointsVec = pg.getPoints();
        return pointsVec;
    }

    public void addPoint(int y,int x,int width,SuperCoord point){
        PointGrid pg = this.pgList.get(y*width+x);
        pg.addPoints(point);
        this.pgList.set(y * width + x, pg);
        // Counts only non-null additions, so the placeholders are left out.
        if (point != null) {
            pgConunt++;
        }
    }


}
