package com.intel.wearable.platform.timeiq.dbobjects.places.cluster;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * Defines a polygon. On any given polygon, bbox is an optional field (not used for calculations).
 * However, points field is a mandatory field (otherwise, the polygon has the whole sphere as envelope, which is not too interesting)
 *
 */
public class DBPolygon implements IMappable, Serializable{

	private static final String BBOX_FIELD = "bbox";
	private static final String POINTS_FIELD = "points";

	private List<Coord> bbox;
	private List<Coord> points; //points are ordered in this polygon (clock wise or not. doesnt matter)

	public DBPolygon() {
		bbox = new ArrayList<Coord>();
		points = new ArrayList<Coord>();
	}

	public DBPolygon(List<? extends Coord> polygon, List<? extends Coord> bbox) {
		points = new ArrayList<Coord>();
		// Copying into a new list changes the element type to Coord. Later changes to the caller's
		// list are not seen. A null argument throws.
		points.addAll(polygon);  //converting  possible sub collection into a list of Coord

		this.bbox = new ArrayList<Coord>();
		this.bbox.addAll(bbox);
	}

	/**
	 *
	 * @return  - bbox : The Bounding box around the polygon. This is an optional field
	 */
	public List<Coord> getBbox() {
		return bbox;
	}

	/**
	 *
	 * @param bbox - A set of coords denoting the bounding box around the polygon. Optional field.
	 */
	public void setBbox(List<Coord> bbox) {
		// The given list is kept as is, not copied, and may be null; objectToMap then leaves the
		// key out.
		this.bbox = bbox;
	}

	public List<Coord> getPoints() {
		return points;
	}

	public void setPoints(List<Coord> points) {
		this.points = points;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void initObjectFromMap(Map<String, Object> mapObj) {
		// Both lists are reset before reading, so a missing key gives an empty list rather than
		// the previous contents.
		bbox = new ArrayList<Coord>();

		if (mapObj.containsKey(BBOX_FIELD)) {
			// The stored value must be an ArrayList of latitude/longitude maps; any other type
			// throws ClassCastException.
			ArrayList<Map<String,Object>> bbox_list = (ArrayList<Map<String,Object>>)mapObj.get(BBOX_FIELD);
			for (int i=0; i<bbox_list.size(); i++) {			
				Coord bbox_point = new Coord();
				bbox_point.initObjectFromMap(bbox_list.get(i));
				this.bbox.add(bbox_point);
			}
		}

		this.points = new ArrayList<Coord>();

		if (mapObj.containsKey(POINTS_FIELD)) {
			@SuppressWarnings("unchecked")
			ArrayList<Map> points_list = (ArrayList<Map>) mapObj.get(POINTS_FIELD);
			for (int i=0; i<points_list.size(); i++) {
				Coord point = new Coord();
				point.initObjectFromMap(points_list.get(i));
				this.points.add(point);
			}
		}
	}

	@Override
	public Map<String, Object> objectToMap() {
		Map<String,Object> mapObj = new HashMap<String,Object>();

		// A null list is not written, so after a reload it comes back as an empty list.
		if (bbox != null) {
			List<Map<String,Object>> bbox_list = new ArrayList<Map<String,Object>>();
			for (int i=0; i<bbox.size(); i++) {
				bbox_list.add(bbox.get(i).objectToMap());
			}
			mapObj.put(BBOX_FIELD, bbox_list);
		}

		if (points != null) {
			List<Map<String,Object>> point_list = new ArrayList<Map<String,Object>>();
			for (int i=0; i<points.size(); i++) {
				point_list.add(points.get(i).objectToMap());
			}	
			mapObj.put(POINTS_FIELD, point_list);
		}

		return mapObj;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((bbox == null) ? 0 : bbox.hashCode());
		// List hash codes depend on point order, so the same ring started at a different vertex
		// hashes differently.
		result = prime * result + ((points == null) ? 0 : points.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DBPolygon other = (DBPolygon) obj;
		if (bbox == null) {
			if (other.bbox != null)
				return false;
		} else if (!bbox.equals(other.bbox))
			return false;
		if (points == null) {
			if (other.points != null)
				return false;
		} else {
			int num_pts = points.size();
			if (other.points != null) {
				// Points are compared in order, element by element, using Coord.equals.
				if (num_pts != other.points.size() || !points.equals(other.points)) {
					return false;
				}
			}
		}

		return true;
	}

}
