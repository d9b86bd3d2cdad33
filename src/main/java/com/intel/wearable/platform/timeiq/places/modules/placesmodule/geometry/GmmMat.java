/*
 * Counts a cluster's super-coordinates into the cells of a grid matrix. Each point's cell index is
 * its offset from the minimum corner of the cluster envelope's bounding box, divided by a fixed
 * cell size.
 */
package com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry;

import com.intel.wearable.platform.timeiq.dbobjects.Mat;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.djcluster.Cluster;

import java.util.List;

public class GmmMat extends Mat{

	private static final double EARTH_RADIUS = 6378100;//in meters

	/**
	 * The cell size DELTA_THETA is REZOLUTION / EARTH_RADIUS, about 7.84e-6, and clusterToGrid
	 * divides coordinate differences directly by it.
	 */
	private static final double REZOLUTION = 50;//in meters

	// grid cell size
	private static double DELTA_THETA = REZOLUTION / EARTH_RADIUS;

	public GmmMat(int row, int col) {
		super(row, col);
	}

	public GmmMat( ){
		super();
	} 

	public void setZeros(){
		for(int row = 0 ; row < this.height ; row++){
			for(int col = 0 ; col < this.width ; col++){
				this.mat[row][col] = 0;
			}
		}
	}

	/**
	 * Taking the min and max per axis lets the two bbox corners come in either order. A point
	 * 0.00002 above minLat gives 0.00002 / 7.84e-6 ≈ 2.55, so row 2. The matrix must already cover
	 * the envelope's extent, since an index past its size throws ArrayIndexOutOfBoundsException.
	 */
	public void clusterToGrid(Cluster cluster){
		List<Coord> bBox = cluster.getEnvelope().getBbox();
		Coord ltCorner = bBox.get(0);
		Coord rbCorner = bBox.get(1);
		double minLat = Math.min(ltCorner.getLatitude(),rbCorner.getLatitude());
		double maxLat = Math.max(ltCorner.getLatitude(),rbCorner.getLatitude());
		double minLong = Math.min(ltCorner.getLongitude(),rbCorner.getLongitude());
		double maxLong = Math.max(ltCorner.getLongitude(),rbCorner.getLongitude());
		int row,col;
		Coord coord;
		List<? extends Coord> superRep = cluster.getSuperCoords();
		for(int indexPoint  = 0;indexPoint < superRep.size();indexPoint++){
			coord = superRep.get(indexPoint);
			double lat = coord.getLatitude();
			double Long = coord.getLongitude();
			col = (int) Math.floor(Math.abs(Long-minLong) / DELTA_THETA);
			row = (int) Math.floor(Math.abs(lat-minLat) / DELTA_THETA);
			mat[row][col]++;
		}

	}

}
