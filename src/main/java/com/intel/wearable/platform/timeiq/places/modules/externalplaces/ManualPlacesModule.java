/*
 * Keeps the signed-in user's manually defined places in a DAO-backed store and offers add, lookup,
 * update and remove operations on them. The module is a singleton that init() creates and
 * dispose() clears. Every operation resolves the user id through ClassFactory's
 * IAuthorizationManager, and each full read deletes stored records that lack a user id, object id
 * or center. Adds and updates both pass through validateNewManualPlace, which checks the mandatory
 * fields and the hierarchy, then rejects a clash with another place by semantic tag or by matching
 * name within distance 50. The update methods rebuild the place with ManualPlaceBuilder and end in
 * updateExternalPlace, which stamps the last-interaction source and time and waits up to 15
 * seconds for the DAO write.
 */
package com.intel.wearable.platform.timeiq.places.modules.externalplaces;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SemanticTag;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SourceDataType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dbobjects.DBResponse;
import com.intel.wearable.platform.timeiq.dbobjects.QueryResult;
import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlaceBuilder;
import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlaceSource;
import com.intel.wearable.platform.timeiq.dbobjects.places.PlaceHierarchyType;
import com.intel.wearable.platform.timeiq.dbobjects.places.PlaceSynonym;
import com.intel.wearable.platform.timeiq.dbobjects.places.SynonymSource;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.places.modules.modulesapi.IModule;
import com.intel.wearable.platform.timeiq.places.modules.modulesapi.IModuleApi;
import com.intel.wearable.platform.timeiq.places.modules.modulesapi.ModuleType;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.DaoFactory;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry.GeoUtil;
import com.intel.wearable.platform.timeiq.protocol.response.RetCode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ManualPlacesModule implements IModule<IManualPlaceListener>, IModuleApi<ManualPlace,SemanticTag> {

	private static final String TAG = ManualPlacesModule.class.getName();
	/**
	 * Single persistence handle for ManualPlace records, obtained from DaoFactory by class when
	 * the instance is created; every read, add, update and delete goes through it.
	 */
	private IGenericDaoImpl<ManualPlace> m_manualPlaceDao = DaoFactory.getDaoBySourceType(ManualPlace.class);
	/**
	 * Listeners told about each successful add. Vector makes each individual add, remove and
	 * contains call synchronized, and registerListener keeps out nulls and duplicates.
	 */
	private Vector<IManualPlaceListener> m_iManualPlaceListener = new Vector<IManualPlaceListener>();

	/**
	 * Threshold compared with GeoUtil.calculateDistance between two centers: a distance of 49.9
	 * counts as the same location, while exactly 50 does not.
	 */
	private static final double MINIMUM_DIST_IDENTICAL_NAME = 50;

	private ManualPlacesModule() {
	}

	/**
	 * Returns null before init() has run or after dispose(), so callers must call init() first.
	 */
	public static ManualPlacesModule getInstance() {
		return s_instance;
	}

	/**
	 * Synchronized and idempotent: a second call keeps the existing instance and its registered
	 * listeners.
	 */
	public static synchronized void init() {
		if (s_instance == null) {
			s_instance = new ManualPlacesModule();
		}
	}

    /**
     * Drops the singleton; getInstance() returns null until init() creates a fresh instance with
     * an empty listener list.
     */
    public static synchronized void dispose() {
        s_instance = null;
    }


	private static ManualPlacesModule s_instance;

	/**
	 * No-op, because each operation writes straight through the DAO and leaves no module state to
	 * save.
	 */
	@Override
	public void storeModule() {
	}

	@Override
	public void restoreModule() {
	}

	/**
	 * Copies the pruned result of getAllManualPlaces into a new Vector, so callers also trigger
	 * the deletion of invalid records.
	 */
	@Override
	public Vector<ManualPlace> getAll() {
		Vector<ManualPlace> returedVector = new Vector<ManualPlace>();
		returedVector.addAll(getAllManualPlaces());

		return returedVector;
	}


	/**
	 * get current user's external places; invalid stored places are deleted
	 * @return Returns current userId places collection.
	 */
	public Collection<ManualPlace> getAllManualPlaces() {

		// The user id is resolved on every call, so the result always follows whichever user is
		// currently signed in.
		String userId = ClassFactory.getInstance().resolve(IAuthorizationManager.class).getUserInfo().getIdentifier();

		// Stays as the returned empty list if the DAO query itself throws.
		Collection<ManualPlace> externalPlaces = new ArrayList<>();
		try {
			externalPlaces = m_manualPlaceDao.getAllObjectsByUserId(userId);

			Iterator<ManualPlace> iter = externalPlaces.iterator();
			while (iter.hasNext()) {
				ManualPlace manualPlace = iter.next();
				if (!isManualPlaceValid(manualPlace)) {
					// The record is removed from the returned collection before its delete is
					// issued, and the delete's Future is not awaited. If deleteObject throws, the
					// loop stops and later entries are returned unchecked.
					iter.remove();
					m_manualPlaceDao.deleteObject(manualPlace);
				}

			}

		} catch (TSODBException e) {
			// Logged only; the caller gets whatever the collection held at that point, possibly
			// empty, and never an exception.
			TSOLogger.get().e(TAG, "Failed to get external places", e);
		}

		return externalPlaces;
	}


	/**
	 * indicates if stored external place holds manual place object
	 * @param storedExternalPlace -external place object
	 * @return true if user id, object id and center are all set.
	 * false otherwise.
	 */
	private boolean isManualPlaceValid (ManualPlace storedExternalPlace){

		// it might happen that external place is corrupted and we delete it from db
        return (storedExternalPlace.getUserId() != null &&
                        storedExternalPlace.getObjectId() != null &&
                        storedExternalPlace.getCenter() != null);
    }





	/**
	 * Linear scan over getAll(), so it also prunes invalid records. The first place whose tag
	 * equals the argument wins, and a null tag returns null without reading the store.
	 */
	@Override
	public ManualPlace find(SemanticTag semanticTag) {

		if (semanticTag == null) {
			return null;
		}

		Vector<ManualPlace> externalPlaces = getAll();
		for (ManualPlace manualPlace : externalPlaces) {
			SemanticTag manualPlaceSemanticTag = manualPlace.getSemanticTag();
			if (manualPlaceSemanticTag != null && manualPlaceSemanticTag.equals(semanticTag)) {
				return manualPlace;
			}
		}

		return null;
	}

    /**
     * find manual place by place id
     * @param placeID - place id
     * @param userId
     * @return ManualPlace by place id. if do not exist return null
     */
    private ManualPlace findPlaceById(PlaceID placeID, String userId) {

        // Only USER_DEFINED ids are looked up in this store; any other source type yields null,
        // which the update methods report as ERROR_NO_PLACE_FOUND.
        if(placeID.getSourceDataType()== SourceDataType.USER_DEFINED) {
            ManualPlace extPlace = null;
            TSODBException exception = null;
            try {
                extPlace = m_manualPlaceDao.getObjectById(userId, placeID.getIdentifier());
            } catch (TSODBException e) {
                exception = e;
            }
            // A DB failure is logged at debug level and turned into a null result, so callers
            // cannot tell it apart from a missing place.
            if(exception!=null)
                TSOLogger.get().d(TAG, exception.getMessage());
            return extPlace;
        }

        return null;
    }
	/**
	 * verifies place details validity and checks for already existing places
	 *
	 * @param place place to validate
	 * @return a invocation result that fails with {@link ResultCode} and the id of the
	 *         invalid or conflicting place, otherwise successful with no PlaceID
	 *
	 */
	private ResultData<PlaceID> validateNewManualPlace(ManualPlace place) {

		// Checks run in a fixed order: null, description, center, hierarchy, then conflicts with
		// stored places. The first failure returns, with the offending or conflicting PlaceID
		// where one exists.
		TSOLogger.get().d(TAG, "validateNewManualPlace: " + place);

		if (place == null) {
			TSOLogger.get().d(TAG, "validateNewManualPlace: PLACE_IS_NULL");
			return new ResultData<>(ResultCode.ERROR_PLACE_IS_NULL, null);
		}

		String placeDescription = place.getPlaceDescription();
		// A description that is only whitespace, such as "  ", is rejected the same as a null one.
		if (placeDescription == null  || placeDescription.trim().isEmpty()) {
			TSOLogger.get().d(TAG, "validateNewManualPlace: PLACE_MISSING_MANDATORY_PLACE_DESC");
			return new ResultData<>(ResultCode.ERROR_PLACE_MISSING_MANDATORY_PLACE_DESC, place.getPlaceID());
		}

		Coord coord = place.getCenter();
		if (coord == null) {
			TSOLogger.get().d(TAG, "validateNewManualPlace: PLACE_MISSING_MANDATORY_COORD");
			return new ResultData<>(ResultCode.ERROR_PLACE_MISSING_MANDATORY_COORD, place.getPlaceID());
		}

		PlaceHierarchyType placeHierarchyType = place.getPlaceHierarchyType();

		// A place with no hierarchy type must not name a parent object.
		boolean hasNull_Internal = (placeHierarchyType == null && place.getParentObjectId() != null);
		// A ROOM must carry both its additional data and that data's type.
		boolean hasNull_ROOM = (PlaceHierarchyType.ROOM == placeHierarchyType && (place.getPlaceAdditionalData() == null || place.getPlaceAdditionalDataType() == null));

		if (hasNull_ROOM || hasNull_Internal) {
			TSOLogger.get().d(TAG, "validateNewManualPlace: ERROR_PLACE_HAS_WRONG_HIERARCHY");
			return new ResultData<>(ResultCode.ERROR_PLACE_HAS_WRONG_HIERARCHY, place.getPlaceID());
		}

		SemanticTag stag = place.getSemanticTag();
		// Only a real tag is checked for uniqueness, so any number of places may have a null or
		// PLACE_SEMATIC_UNKOWN tag.
		boolean isSemanticTagValid = stag != null && !stag.equals(SemanticTag.PLACE_SEMATIC_UNKOWN);

		//add new place with the same name only if it's located far away (MINIMUM_DIST_IDENTICAL_NAME) from
		//already saved place. otherwise - we have the same place location-wise
		Coord currentCoord = place.getCenter();

		// getAll() both reads and prunes the store, so one validation costs a full read of the
		// user's places.
		for (ManualPlace externalPlaceItem : getAll())
        {
			// Skipping the place's own PlaceID lets updateExternalPlace revalidate an edited place
			// without it clashing with its stored copy.
			if (externalPlaceItem.getPlaceID().equals(place.getPlaceID())) {
				continue;
			}

			// A second place with the same valid tag is rejected at once, with no check of name or
			// distance.
			if (isSemanticTagValid && stag == externalPlaceItem.getSemanticTag())
            {
				TSOLogger.get().d(TAG, "validateNewManualPlace: PLACE_SEMANTIC_TAG_ALREADY_EXISTS");
				return new ResultData<>(ResultCode.ERROR_PLACE_SEMANTIC_TAG_ALREADY_EXISTS, externalPlaceItem.getPlaceID());
			}
            else
            {
				// A stored place is skipped here when its trimmed name differs ignoring case,
				// unless both places have source HERE. For example, "Home" and " home " go on to
				// the next checks, and so do "Gym" and "Office" when both are HERE.
				TSOLogger.get().d(TAG, "****validateNewManualPlace: " + placeDescription + ", " + externalPlaceItem.getPlaceDescription());
                //places with different names are compared only when both were created from HERE
                if (!placeDescription.trim().equalsIgnoreCase(externalPlaceItem.getPlaceDescription().trim()) &&
						(ManualPlaceSource.HERE != place.getManualPlaceSource() ||
								ManualPlaceSource.HERE != externalPlaceItem.getManualPlaceSource())) {
					continue;
				}
				//identical place names are allowed in different hierarchy levels, except for rooms
				if (place.getPlaceHierarchyType() != externalPlaceItem.getPlaceHierarchyType() &&
						PlaceHierarchyType.ROOM != place.getPlaceHierarchyType()) {
					continue;
				}

                // A stored place that reaches this point counts as a duplicate only if its center
                // is closer than MINIMUM_DIST_IDENTICAL_NAME; the first such place found is
                // reported.
                double distance = GeoUtil.calculateDistance(currentCoord, externalPlaceItem.getCenter());
				TSOLogger.get().d(TAG, "****validateNewManualPlace: equals" + placeDescription + ", " + externalPlaceItem.getPlaceDescription() + " . distance" + distance);
                if (distance < MINIMUM_DIST_IDENTICAL_NAME) {
                    //there is similar place; no need to add it to system
                    TSOLogger.get().d(TAG, "validateNewManualPlace: PLACE_ALREADY_EXISTS");
                    return new ResultData<>(ResultCode.ERROR_PLACE_ALREADY_EXISTS, externalPlaceItem.getPlaceID());
                }
            }
        }

		TSOLogger.get().d(TAG, "validateNewManualPlace: SUCCESS");

		return new ResultData<>(ResultCode.SUCCESS, null);
	}

	/**
	 * process user's create new place
	 *
	 * verifies place addition and check for its place details validity
	 *
	 * @param place place to add
	 * @return a invocation result that fails with {@link ResultCode} otherwise
	 *         returns successful contains PlaceID associated with the new place
	 *
	 */
    public ResultData<PlaceID> addNewManualPlace(ManualPlace place) {

        // A validation failure is returned unchanged, including the id of the place that
        // conflicts.
        ResultData<PlaceID> error = validateNewManualPlace(place);

        if (error.isSuccess()) {

            ResultCode resultCode = ResultCode.GENERAL_ERROR;
            try {
                // Listeners are notified only after addObject returns without throwing, and they
                // run on the caller's thread before the result is built.
                m_manualPlaceDao.addObject(place);
                for (IManualPlaceListener listener : m_iManualPlaceListener) {
                    listener.onNewExternalPlace(place);
                }

                resultCode = ResultCode.SUCCESS;
            } catch (TSODBException e) {
                TSOLogger.get().e(TAG, "Could not add new external place", e);
            }

            // The place's own PlaceID is returned even when the add failed with GENERAL_ERROR.
            return new ResultData<PlaceID>(resultCode, place.getPlaceID());
        }

        return error;
    }


    /**
     * update place name, synonym name add the old name to place synonyms
     *
     * @param placeId
     * @param placeName
     * @param manualPlaceSource
     * @return SUCCESS if place updated.
     */
	public ResultCode updatePlaceNameAndLastUsage(PlaceID placeId,
												  String placeName, ManualPlaceSource manualPlaceSource) {

		// Defaults to keeping the old name as a RENAME synonym.
		return updatePlaceNameAndLastUsage(placeId, placeName, manualPlaceSource, true);
	}

	/**
	 * update place name, optionally adding the old name to place synonyms
	 *
	 * @param placeId
	 * @param placeName
	 * @param manualPlaceSource
	 * @param addSynonyms - whether the old name is added as a synonym
	 * @return SUCCESS if place updated.
	 */
	public ResultCode updatePlaceNameAndLastUsage(PlaceID placeId,
												  String placeName,
												  ManualPlaceSource manualPlaceSource,
												  boolean addSynonyms) {

		ResultCode retCode = ResultCode.GENERAL_ERROR;

		// Any missing argument gives GENERAL_ERROR without touching the store.
		if (placeId == null || placeName == null || manualPlaceSource == null) {
			return retCode;
		}

		TSOLogger.get().d(TAG, "trying to update Place Name, Synonym And Last Usage. Name= " + placeName+" Source= "+manualPlaceSource+ " to PlaceID: " +placeId);

		String userId = ClassFactory.getInstance().resolve(IAuthorizationManager.class).getUserInfo().getIdentifier();
		// A place that cannot be loaded, including one whose id is not USER_DEFINED, ends in
		// ERROR_NO_PLACE_FOUND.
		ManualPlace manualPlace = findPlaceById(placeId, userId);
		if (manualPlace != null) {
			String synonymName = manualPlace.getPlaceDescription();
			if (synonymName == null) {
				TSOLogger.get().e(TAG, "ERROR_PLACE_MISSING_MANDATORY_PLACE_DESC. PlaceId: "+placeId);
				retCode = ResultCode.ERROR_PLACE_MISSING_MANDATORY_PLACE_DESC;
			}
			else if (synonymName.trim().equalsIgnoreCase(placeName.trim()))   {
				TSOLogger.get().d(TAG, "ERROR_PLACE_ALREADY_UPDATED - already has name: "+placeName+" to PlaceID: " +placeId);
				retCode = ResultCode.ERROR_PLACE_ALREADY_UPDATED;

			}
			else {
				// Builds from the stored place so every other field is kept and only the
				// description changes.
				ManualPlaceBuilder manualPlaceBuilder = new ManualPlaceBuilder(manualPlace).setPlaceDescription(placeName);

				if (addSynonyms) {

					// The previous description becomes a RENAME synonym. A false return means the
					// builder already held it, and the rename still goes ahead.
					PlaceSynonym placeSynonym = new PlaceSynonym(synonymName, SynonymSource.RENAME);
					boolean retVal = manualPlaceBuilder.addPlaceSynonym(placeSynonym);

					if (!retVal) {
						TSOLogger.get().d(TAG, "Already exists Place Synonym: " + placeSynonym + " to PlaceID: " + placeId);
					}
					TSOLogger.get().d(TAG, "Added Place Synonym: " + placeSynonym + " to PlaceID: " + placeId);
				} else {
					TSOLogger.get().d(TAG, "DIDN'T Add Place Synonym: " + synonymName + " to PlaceID: " + placeId);
				}

				ManualPlace externalPlaceItemForUpdate = manualPlaceBuilder.build();

				// updateExternalPlace revalidates the renamed place, so a new name matching a
				// nearby place gives ERROR_PLACE_ALREADY_EXISTS.
				retCode = updateExternalPlace(externalPlaceItemForUpdate, manualPlaceSource);

				if (ResultCode.SUCCESS == retCode) {
					TSOLogger.get().d(TAG, "Success update Place Name, Synonym And Last Usage. Name= " + placeName + " synonymName= " + synonymName + " Source= " + manualPlaceSource + " to PlaceID: " + placeId);

					retCode = ResultCode.SUCCESS;
				} else {
					TSOLogger.get().d(TAG, "Error update Place Name, Synonym And Last Usage: " + retCode + " . Name= " + placeName + " synonymName= " + synonymName + " Source= " + manualPlaceSource + " to PlaceID: " + placeId);
				}
			}
		}
		else {
			TSOLogger.get().d(TAG, "ERROR_NO_PLACE_FOUND updatePlaceNameAndLastUsage(). PlaceID: "+placeId);

			retCode = ResultCode.ERROR_NO_PLACE_FOUND;
		}
		return retCode;

	}

	/**
	 * update place category
	 *
	 * @param placeId
	 * @param category
	 * @param semanticName
	 * @param manualPlaceSource
	 * @return SUCCESS if place updated.
	 */
	public ResultCode updatePlaceCategoryAndLastUsage(PlaceID placeId, String category,
													  String semanticName, ManualPlaceSource manualPlaceSource) {

		ResultCode retCode = ResultCode.GENERAL_ERROR;

		if (placeId == null || manualPlaceSource == null) {
			return retCode;
		}

		TSOLogger.get().d(TAG, "trying to update Place category, Synonym And Last Usage. category= " + category+" Source= "+manualPlaceSource+ " to PlaceID: " +placeId);

		String userId = ClassFactory.getInstance().resolve(IAuthorizationManager.class).getUserInfo().getIdentifier();

		ManualPlace manualPlace = findPlaceById(placeId, userId);
		if (manualPlace != null) {
			String synonymCategory = manualPlace.getSemanticCategory();

			// Only a non-null category equal to the stored one (trimmed, ignoring case) is a
			// no-op. A null on either side always leads to a write, so a null category is stored
			// as given.
			if ((synonymCategory != null && category != null) &&  synonymCategory.trim().equalsIgnoreCase(category.trim())) {
				TSOLogger.get().d(TAG, "ERROR_PLACE_ALREADY_UPDATED - already has category: "+category+" to PlaceID: " +placeId);
				retCode = ResultCode.ERROR_PLACE_ALREADY_UPDATED;
			}
			else {

				// The semantic name is replaced together with the category, even when semanticName
				// is null.
				ManualPlaceBuilder manualPlaceBuilder = new ManualPlaceBuilder(manualPlace)
						.setSemanticCategory(category)
						.setSemanticName(semanticName);

				ManualPlace externalPlaceItemForUpdate = manualPlaceBuilder.build();

				retCode = updateExternalPlace(externalPlaceItemForUpdate, manualPlaceSource);

				if (ResultCode.SUCCESS == retCode) {
					TSOLogger.get().d(TAG, "Success update Place category and Last Usage. category= " + category + " Source= " + manualPlaceSource + " to PlaceID: " + placeId);

					retCode = ResultCode.SUCCESS;
				} else {
					TSOLogger.get().d(TAG, "Error update Place category and Last Usage: " + retCode + " . category= " + category + " Source= " + manualPlaceSource + " to PlaceID: " + placeId);
				}
			}
		}
		else {
			TSOLogger.get().d(TAG, "ERROR_NO_PLACE_FOUND updatePlaceCategoryAndLastUsage(). PlaceID: "+placeId);

			retCode = ResultCode.ERROR_NO_PLACE_FOUND;
		}

		return retCode;
	}

	/**
	 * add synonym to place
	 *
	 * @param placeId
	 * @param placeSynonym
	 * @param manualPlaceSource - updated source
	 * @return SUCCESS if place updated.
	 */
	public ResultCode addPlaceSynonym(PlaceID placeId, PlaceSynonym placeSynonym, ManualPlaceSource manualPlaceSource) {

		ResultCode retCode = ResultCode.GENERAL_ERROR;

		TSOLogger.get().d(TAG, "Adding Place Synonym: " + placeSynonym + " to PlaceID: "+placeId);

		// A synonym must have both a name and a source to be stored.
		if (placeId == null || placeSynonym == null || placeSynonym.getName() == null ||
				placeSynonym.getSource() == null) {
			return retCode;
		}

		String userId = ClassFactory.getInstance().resolve(IAuthorizationManager.class).getUserInfo().getIdentifier();

		// Unlike the other update methods, a missing place leaves the result at GENERAL_ERROR
		// rather than ERROR_NO_PLACE_FOUND.
		ManualPlace manualPlace = findPlaceById(placeId, userId);
		if (manualPlace != null) {
			ManualPlaceBuilder manualPlaceBuilder = new ManualPlaceBuilder(manualPlace);

			boolean retVal = manualPlaceBuilder.addPlaceSynonym(placeSynonym);

			// addPlaceSynonym returns false when an equal synonym already exists. That case
			// reports SUCCESS without a write, so the last-usage time is not refreshed.
			if (retVal) {

				ManualPlace externalPlaceItemForUpdate = manualPlaceBuilder.build();

				retCode = updateExternalPlace(externalPlaceItemForUpdate, manualPlaceSource);

				if (ResultCode.SUCCESS == retCode) {
					TSOLogger.get().d(TAG, "Success adding Place Synonym: " + placeSynonym + " to PlaceID: " + placeId);

					retCode = ResultCode.SUCCESS;
				} else {
					TSOLogger.get().d(TAG, "Error adding Place Synonym: " + retCode + " . " + placeSynonym + " to PlaceID: " + placeId);
				}
			}
			else {
				TSOLogger.get().d(TAG, "Already exists Place Synonym: " + placeSynonym + " to PlaceID: "+placeId);
				retCode = ResultCode.SUCCESS;
			}

		}

		return retCode;
	}


	/**
	 * update manual place lastUserInteractionManualPlaceSource source and time
	 *
	 * @param placeId
	 * @param manualPlaceSource - updated source
	 * @return SUCCESS if place updated.
	 */
	public ResultCode updatePlaceUsage(PlaceID placeId, ManualPlaceSource manualPlaceSource) {

		ResultCode retCode = ResultCode.GENERAL_ERROR;

		// manualPlaceSource is dereferenced here for logging before any argument is checked.
		TSOLogger.get().d(TAG, "Update Place Usage time and source: " + manualPlaceSource.name() +" to PlaceID: "+placeId);

		if (placeId == null) {
			return retCode;
		}

		String userId = ClassFactory.getInstance().resolve(IAuthorizationManager.class).getUserInfo().getIdentifier();

		ManualPlace manualPlace = findPlaceById(placeId, userId);
		if (manualPlace != null) {
			// The stored place is passed through unchanged; updateExternalPlace supplies the new
			// source and time.
			retCode = updateExternalPlace(manualPlace, manualPlaceSource);

			if (ResultCode.SUCCESS == retCode) {

				TSOLogger.get().d(TAG, "Success updating Place Usage time and source: "+manualPlaceSource.name() +" to PlaceID: "+placeId);

				retCode = ResultCode.SUCCESS;
			} else {
				TSOLogger.get().d(TAG, "Error updating Place Usage time and source: " + retCode + " ." + manualPlaceSource.name() +" to PlaceID: " +placeId);
			}
		}
		else {
			retCode = ResultCode.ERROR_NO_PLACE_FOUND;
		}

		return retCode;
	}


	/**
	 * update if place is favorite
	 *
	 * @param placeId
	 * @param isFavorite - mark place is favorite or undo
	 * @param manualPlaceSource - updated source
	 * @return SUCCESS if place updated.
	 */
    public ResultCode updatePlaceFavorite(PlaceID placeId,Boolean isFavorite, ManualPlaceSource manualPlaceSource)
    {
        ResultCode retCode = ResultCode.GENERAL_ERROR;
        TSOLogger.get().d(TAG, "updatePlaceFavorite to PlaceID: " + placeId);

        // The flag is a boxed Boolean, so null is rejected explicitly with GENERAL_ERROR.
        if (placeId == null || isFavorite == null)
        {
			TSOLogger.get().d(TAG, "Don't update Favorite Place to PlaceID: " + placeId + ", isFavoritePlace=" + (isFavorite==null?"null":isFavorite));
            return retCode;
        }

        String userId = ClassFactory.getInstance().resolve(IAuthorizationManager.class).getUserInfo().getIdentifier();

        ManualPlace manualPlace = findPlaceById(placeId, userId);
        if (manualPlace != null) {
			ManualPlaceBuilder placeBuilder = new ManualPlaceBuilder(manualPlace)
					.setFavoritePlace(isFavorite);

			// The rebuilt place goes through updateExternalPlace, which also stamps the source and
			// time of this interaction.
			retCode = updateExternalPlace(placeBuilder.build(), manualPlaceSource);

			if (ResultCode.SUCCESS == retCode) {
				TSOLogger.get().d(TAG, "Success updating Place Favorite: " + isFavorite + " to PlaceID: " + placeId + " Source: " + manualPlaceSource);
				retCode = ResultCode.SUCCESS;
			} else {
				TSOLogger.get().d(TAG, "Error updating Place Favorite: " + retCode + " . " + isFavorite + " to PlaceID: " + placeId + " Source: " + manualPlaceSource);
			}
        }
		else
		{
			retCode = ResultCode.ERROR_NO_PLACE_FOUND;
			TSOLogger.get().d(TAG, "Place not found for id: " + placeId + ", isFavoritePlace=" + (isFavorite==null?"null":isFavorite));
		}


        return retCode;
    }

	/**
	 * updates external place - necessary when inner place data has changed.
	 * @param manualPlace -place to update
	 * @param manualPlaceSource updated source
	 * @return update result
     */
	public ResultCode updateExternalPlace(ManualPlace manualPlace, ManualPlaceSource manualPlaceSource) {

		TSOLogger.get().d(TAG, "trying to updateExternalPlace(). place identifier= " + manualPlace.getObjectId());

		ResultCode retCode;

		// Works on a builder copy, so the caller's ManualPlace object is not modified.
		ManualPlaceBuilder manualPlaceBuilder = new ManualPlaceBuilder(manualPlace);

		// The source is only set when it differs from the one already copied from the place.
		if (manualPlaceSource != manualPlace.getLastUserInteractionManualPlaceSource()) {
			manualPlaceBuilder.setLastUserInteractionManualPlaceSource(manualPlaceSource);
		}
		// The interaction time is always refreshed, in epoch milliseconds, even when nothing else
		// changed.
		manualPlaceBuilder.setLastUserInteractionTime(System.currentTimeMillis());

		ManualPlace manualPlaceForSave = manualPlaceBuilder.build();

		// The same checks as an add. Because the place's own PlaceID is skipped, only clashes with
		// other places can fail here, and their result code is returned as-is.
		ResultData<PlaceID> error = validateNewManualPlace(manualPlaceForSave);

		if (!error.isSuccess()) {
			retCode = error.getResultCode();
		}
		else {
			// Stays ERROR_PLACE_UPDATE unless the DAO response carries RetCode.SUCCESS.
			retCode = ResultCode.ERROR_PLACE_UPDATE;
			try {
				Future<QueryResult<DBResponse>> f = m_manualPlaceDao.updateObject(manualPlaceForSave);

				try {
					// Blocks the caller for up to 15000 ms. A timeout leaves the result at
					// ERROR_PLACE_UPDATE but does not cancel the Future.
					QueryResult<DBResponse> response = f.get(15000, TimeUnit.MILLISECONDS);

					if (response.getResult().getRetCode() == RetCode.SUCCESS) {
						TSOLogger.get().d(TAG, "Success updateExternalPlace(). place identifier= " + manualPlaceForSave.getObjectId());

						retCode = ResultCode.SUCCESS;
					}
				} catch (InterruptedException e) {
					TSOLogger.get().e(TAG, "updateExternalPlace - error", e);
				} catch (ExecutionException e) {
					TSOLogger.get().e(TAG, "updateExternalPlace - error", e);
				} catch (TimeoutException e) {
					TSOLogger.get().e(TAG, "updateExternalPlace - error", e);
				}
				catch (Exception e) {
					TSOLogger.get().e(TAG, "updateExternalPlace - error", e);
				}

			} catch (TSODBException e) {
				// Thrown by updateObject before any Future exists; the result stays
				// ERROR_PLACE_UPDATE.
				TSOLogger.get().e(TAG, "Could not update external place", e);
			}

			if (retCode != ResultCode.SUCCESS) {
				TSOLogger.get().d(TAG, "Error updateExternalPlace(). place identifier= " + manualPlaceForSave.getObjectId());
			}
		}

		return retCode;
	}


	/**
	 * Returns false for a null id, for a place not found for the current user, or when
	 * getObjectById or deleteObject throws. Otherwise it returns true.
	 */
	public boolean removeExternalPlace(String placeIdentifier) {
		boolean retCode = false;
		try {
			if(placeIdentifier!=null) {
				String userId = ClassFactory.getInstance().resolve(IAuthorizationManager.class).getUserInfo().getIdentifier();
				ManualPlace externalPlaceToDelete = m_manualPlaceDao.getObjectById(userId, placeIdentifier);
				if(externalPlaceToDelete==null)
					return retCode;
				Future<QueryResult<DBResponse>> f = m_manualPlaceDao.deleteObject(externalPlaceToDelete);

				// the place counts as removed once the delete was issued, whatever its outcome
				try {
					// Waits up to 15000 ms for the delete, as updateExternalPlace does for writes.
					QueryResult<DBResponse> response = f.get(15000, TimeUnit.MILLISECONDS);

					if (response.getResult().getRetCode() == RetCode.SUCCESS) {
						retCode = true;
					} else {
						retCode = true;
					}
				} catch (InterruptedException e) {
					TSOLogger.get().e(TAG, "removeExternalPlace - error", e);
					retCode = true;
				} catch (ExecutionException e) {
					TSOLogger.get().e(TAG, "removeExternalPlace - error", e);
					retCode = true;
				} catch (TimeoutException e) {
					TSOLogger.get().e(TAG, "removeExternalPlace - error", e);
					retCode = true;
				}
			}
		} catch (TSODBException e) {
			// Only exceptions thrown before the Future exists reach here, and they leave the
			// result false.
			TSOLogger.get().e(TAG, "Could not update external place", e);
		}


		return retCode;
	}

	/**
	 * Null and already-registered listeners are ignored, so each listener is notified at most once
	 * per add.
	 */
	@Override
	public void registerListener(IManualPlaceListener listener) {
		if((listener!=null) && !m_iManualPlaceListener.contains(listener))
			m_iManualPlaceListener.add(listener);

	}

	@Override
	public void unregisterListener(IManualPlaceListener listener) {
		// The contains check followed by remove is two separate Vector calls, and an unknown or
		// null listener is ignored.
		if((listener!=null) && m_iManualPlaceListener.contains(listener))
			m_iManualPlaceListener.remove(listener);

	}

	/**
	 * This module always reports itself as ModuleType.ExternalPlaces.
	 */
	@Override
	public ModuleType getModuleType() {
		return ModuleType.ExternalPlaces;
	}


}
