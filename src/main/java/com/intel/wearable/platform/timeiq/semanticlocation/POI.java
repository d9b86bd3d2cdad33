/*
 * Mutable record describing a point of interest: its name, id, providers, center coordinate,
 * polygon, categories, address, metadata and sorted geographical layers. The two add methods
 * create their set on first use. equals and hashCode cover all nine fields and are consistent with
 * each other.
 */
package com.intel.wearable.platform.timeiq.semanticlocation;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.DBPolygon;

import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class POI {
	private String name;
	private String id;
	private Set<SemanticProvider> provider;
	private TSOCoordinate center;
	private DBPolygon polygon;
	private Set<SemanticCategory> categories;
	private String address;
	private String metadata;
	/**
	 * Declared as a SortedSet so the layers keep an order. The getter still returns it typed as a
	 * plain Set.
	 */
	private SortedSet<SemanticCategory> geographicalLayers;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public Set<SemanticProvider> getProvider() {
		return provider;
	}
	public void setProvider(Set<SemanticProvider> provider) {
		this.provider = provider;
	}
	public TSOCoordinate getCenter() {
		return center;
	}
	public void setCenter(TSOCoordinate center) {
		this.center = center;
	}
	public DBPolygon getPolygon() {
		return polygon;
	}
	public void setPolygon(DBPolygon polygon) {
		this.polygon = polygon;
	}
	public Set<SemanticCategory> getCategories() {
		return categories;
	}
	public void setCategories(Set<SemanticCategory> categories) {
		// Stores the caller's set itself, so later changes made through either reference are seen
		// by both.
		this.categories = categories;
	}
	public void addCategory(SemanticCategory category) {
		// Created lazily, so getCategories returns null until a set is supplied or a category is
		// added. Adding a category that is already present changes nothing.
		if (categories == null) {
			categories = new HashSet<>();
		}
		categories.add(category);
	}
	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getMetadata() {
		return metadata;
	}

	public void setMetadata(String metadata) {
		this.metadata = metadata;
	}

	public Set<SemanticCategory> getGeographicalLayers() {
		return geographicalLayers;
	}

	public void setGeographicalLayers(SortedSet<SemanticCategory> geographicalLayers) {
		this.geographicalLayers = geographicalLayers;
	}

	public void addGeographicalLayer(SemanticCategory geographicalLayer) {
		if (geographicalLayers == null) {
			// A TreeSet without a comparator orders by natural ordering. Layers are therefore kept
			// sorted, and adding a null layer throws NullPointerException.
			geographicalLayers = new TreeSet<>();
		}
		geographicalLayers.add(geographicalLayer);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		POI poi = (POI) o;

		if (name != null ? !name.equals(poi.name) : poi.name != null) return false;
		if (id != null ? !id.equals(poi.id) : poi.id != null) return false;
		if (provider != null ? !provider.equals(poi.provider) : poi.provider != null) return false;
		if (center != null ? !center.equals(poi.center) : poi.center != null) return false;
		if (address != null ? !address.equals(poi.address) : poi.address != null) return false;
		if (polygon != null ? !polygon.equals(poi.polygon) : poi.polygon != null) return false;
		// A null set and an empty set count as different, so a POI whose categories were never set
		// is not equal to one given an empty set.
		if (categories != null ? !categories.equals(poi.categories) : poi.categories != null) return false;
		if (geographicalLayers != null ? !geographicalLayers.equals(poi.geographicalLayers) : poi.geographicalLayers != null)
			return false;
		return metadata != null ? metadata.equals(poi.metadata) : poi.metadata == null;

	}

	@Override
	public int hashCode() {
		// Fields are combined in the same order as in equals. With every field null, each step is
		// 31 * 0 + 0, so the hash is 0.
		int result = name != null ? name.hashCode() : 0;
		result = 31 * result + (id != null ? id.hashCode() : 0);
		result = 31 * result + (provider != null ? provider.hashCode() : 0);
		result = 31 * result + (center != null ? center.hashCode() : 0);
		result = 31 * result + (address != null ? address.hashCode() : 0);
		result = 31 * result + (polygon != null ? polygon.hashCode() : 0);
		result = 31 * result + (categories != null ? categories.hashCode() : 0);
		result = 31 * result + (geographicalLayers != null ? geographicalLayers.hashCode() : 0);
		result = 31 * result + (metadata != null ? metadata.hashCode() : 0);
		return result;
	}
}
