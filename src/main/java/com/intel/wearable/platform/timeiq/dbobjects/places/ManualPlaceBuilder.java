/*
 * Gathers every field of a ManualPlace, starting empty or copied from an existing place, and lets
 * callers overwrite fields through setters that return the builder for chaining. build() then
 * creates a new ManualPlace from the current values. Before that, addPlaceSynonym can grow the
 * synonym list in place, refusing incomplete synonyms, names equal to the place description and
 * names already listed. build() demands objectId and userId and passes every other field through
 * unchanged, nulls and zero times included.
 */
package com.intel.wearable.platform.timeiq.dbobjects.places;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SemanticTag;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SourceDataType;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;

import java.util.ArrayList;
import java.util.List;

public class ManualPlaceBuilder {

	private String objectId;
	private long creationTime;
	private long lastUserInteractionTime;
	private String userId;
	private long modificationTimeInMillis;
	private Coord center;
	private String address;
	private SemanticTag semanticTag;
	private String placeDescription;
	private String detectedPlaceId;
	private String candidateDetectedPlaceId;
	private String nameFromProvider;
	private String descFromProvider;
	/**
	 * Null until set, copied or first grown by addPlaceSynonym; setPlaceSynonyms stores the
	 * caller's list object, and build() hands that same reference to the ManualPlace constructor.
	 */
	private List<PlaceSynonym> placeSynonyms;
	/**
	 * Boxed, so null stays distinct from false and reaches the place as is.
	 */
	private Boolean favoritePlace;
	/**
	 * Mirrors the place's last-user-interaction source; kept apart from manualPlaceSource below.
	 */
	private ManualPlaceSource latestManualPlaceSource;
	private ManualPlaceSource manualPlaceSource;
	private String semanticCategory;
	private SourceDataType semanticCategorySource;
	private String semanticName;
	private String categoryProviderStr;
	private List<Integer> categoryProviderTypes;

	public ManualPlaceBuilder() {
	}

	/**
	 * Reads each field through the place's getters, so building with no changes gives a place with
	 * the same values; a null place throws NullPointerException.
	 */
	public ManualPlaceBuilder(ManualPlace manualPlace) {
		objectId = manualPlace.getObjectId();
		creationTime = manualPlace.getCreationTime();
		lastUserInteractionTime = manualPlace.getLastUserInteractionTime();
		userId = manualPlace.getUserId();
		modificationTimeInMillis = manualPlace.getModificationTimeStamp();
		center = manualPlace.getCenter();
		address = manualPlace.getAddress();
		semanticTag = manualPlace.getSemanticTag();
		placeDescription = manualPlace.getPlaceDescription();
		detectedPlaceId = manualPlace.getDetectedPlaceId();
		candidateDetectedPlaceId = manualPlace.getCandidateDetectedPlaceId();
		nameFromProvider = manualPlace.getNameFromProvider();
		descFromProvider = manualPlace.getDescFromProvider();
		placeSynonyms = manualPlace.getPlaceSynonyms();
		favoritePlace = manualPlace.getFavoritePlace();
		latestManualPlaceSource = manualPlace.getLastUserInteractionManualPlaceSource();
		manualPlaceSource = manualPlace.getManualPlaceSource();
		semanticCategory = manualPlace.getSemanticCategory();
		semanticCategorySource = manualPlace.getSemanticCategorySource();
		semanticName = manualPlace.getSemanticName();
		categoryProviderStr = manualPlace.getCategoryProviderStr();
		categoryProviderTypes = manualPlace.getCategoryProviderTypes();
	}

	public ManualPlaceBuilder setUserId(String userId) {
		this.userId = userId;
		return this;
	}

	public ManualPlaceBuilder setModificationTimeInMillis(long modificationTimeInMillis) {
		this.modificationTimeInMillis = modificationTimeInMillis;
		return this;
	}

	public ManualPlaceBuilder setCenter(Coord center) {
		this.center = center;
		return this;
	}

	public ManualPlaceBuilder setAddress(String address) {
		this.address = address;
		return this;
	}

	public ManualPlaceBuilder setSemanticTag(SemanticTag semanticTag) {
		this.semanticTag = semanticTag;
		return this;
	}

	public ManualPlaceBuilder setPlaceDescription(String placeDescription) {
		this.placeDescription = placeDescription;
		return this;
	}

	public ManualPlaceBuilder setDetectedPlaceId(String detectedPlaceId) {
		this.detectedPlaceId = detectedPlaceId;
		return this;
	}

	public ManualPlaceBuilder setCandidateDetectedPlaceId(String candidateDetectedPlaceId) {
		this.candidateDetectedPlaceId = candidateDetectedPlaceId;
		return this;
	}

	public ManualPlaceBuilder setNameFromProvider(String nameFromProvider) {
		this.nameFromProvider = nameFromProvider;
		return this;
	}

	public ManualPlaceBuilder setDescFromProvider(String descFromProvider) {
		this.descFromProvider = descFromProvider;
		return this;
	}

	public ManualPlaceBuilder setPlaceSynonyms(List<PlaceSynonym> placeSynonyms) {
		this.placeSynonyms = placeSynonyms;
		return this;
	}

	public ManualPlaceBuilder setFavoritePlace(Boolean favoritePlace) {
		this.favoritePlace = favoritePlace;
		return this;
	}

	public ManualPlaceBuilder setObjectId(String objectId) {
		this.objectId = objectId;
		return this;
	}

	public ManualPlaceBuilder setCreationTime(long creationTime) {
		this.creationTime = creationTime;
		return this;
	}

	/**
	 * Writes latestManualPlaceSource, the value the copy constructor reads from
	 * getLastUserInteractionManualPlaceSource.
	 */
	public ManualPlaceBuilder setLastUserInteractionManualPlaceSource(ManualPlaceSource latestManualPlaceSource) {
		this.latestManualPlaceSource = latestManualPlaceSource;
		return this;
	}

	public ManualPlaceBuilder setManualPlaceSource(ManualPlaceSource manualPlaceSource) {
		this.manualPlaceSource = manualPlaceSource;
		return this;
	}

	public ManualPlaceBuilder setLastUserInteractionTime(long lastUserInteractionTime) {
		this.lastUserInteractionTime = lastUserInteractionTime;
		return this;
	}

	public ManualPlaceBuilder setSemanticCategory(String semanticCategory) {
		this.semanticCategory = semanticCategory;
		return this;
	}

	public ManualPlaceBuilder setSemanticCategorySource(SourceDataType semanticCategorySource) {
		this.semanticCategorySource = semanticCategorySource;
		return this;
	}

	public ManualPlaceBuilder setSemanticName(String semanticName) {
		this.semanticName = semanticName;
		return this;
	}

	public ManualPlaceBuilder setCategoryProviderTypes(List<Integer> categoryProviderTypes) {
		this.categoryProviderTypes = categoryProviderTypes;
		return this;
	}

	public ManualPlaceBuilder setCategoryProviderStr(String categoryProviderStr) {
		this.categoryProviderStr = categoryProviderStr;
		return this;
	}

	/**
	 * Returns true only when the synonym was appended. It returns false for a null synonym, for a
	 * null name or source, and for a trimmed name that matches the description or an existing
	 * synonym ignoring case.
	 */
	public boolean addPlaceSynonym(PlaceSynonym placeSynonym) {
		// synonym can't be null and should have valid parameters
		if (placeSynonym == null || placeSynonym.getName() == null || placeSynonym.getSource() == null) {
			return false;
		}
		// True when there is no description or the trimmed names differ ignoring case; description
		// "Home " and synonym " home" match, so that synonym is refused. Only the description held
		// at call time is checked, so setting it later does not remove a synonym that now matches.
		boolean namesAreNotTheSame =
				(placeDescription != null && !placeDescription.trim().equalsIgnoreCase(placeSynonym.getName().trim()))
						|| placeDescription == null;
		if (!namesAreNotTheSame) {
			return false;
		}
		// Created lazily, so a builder that never gets synonyms builds with a null list.
		if (placeSynonyms == null) {
			placeSynonyms = new ArrayList<>();
		}

		// verify that we don't have an existing equal synonym
		boolean hasEqual = false;
		// Matches by name only: an existing synonym with the same name but another source still
		// blocks the new one, and stored synonyms with a null name are skipped.
		for (PlaceSynonym synonym : placeSynonyms) {
			if (synonym.getName() != null && synonym.getName().trim().equalsIgnoreCase(placeSynonym.getName().trim())) {
				hasEqual = true;
				break;
			}
		}
		if (!hasEqual) {
			placeSynonyms.add(placeSynonym);
			return true;
		}
		return false;
	}

	/**
	 * Throws IllegalStateException when objectId or userId is null; all other fields may be null
	 * or zero.
	 */
	public ManualPlace build() {
		if (objectId == null) {
			throw new IllegalStateException("cannot build a ManualPlace with no objectId");
		}

		if (userId == null) {
			throw new IllegalStateException("cannot build a ManualPlace with no userId");
		}

		// manualPlaceSource is passed before latestManualPlaceSource, the reverse of the field
		// order, so this argument list must track the constructor's parameter order exactly.
		return new ManualPlace(objectId,
				creationTime,
				lastUserInteractionTime,
				userId,
				modificationTimeInMillis,
				center,
				address,
				semanticTag,
				placeDescription,
				detectedPlaceId,
				candidateDetectedPlaceId,
				nameFromProvider,
				descFromProvider,
				placeSynonyms,
				favoritePlace,
				manualPlaceSource,
				latestManualPlaceSource,
				semanticCategory,
				semanticCategorySource,
				semanticName,
				categoryProviderStr,
				categoryProviderTypes);
	}
}
