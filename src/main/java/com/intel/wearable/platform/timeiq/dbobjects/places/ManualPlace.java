/*
 * Holds one user-managed semantic place on top of ATSOSemanticPlace and converts it to and from a
 * String-keyed map for storage. initObjectFromMap reads each field back from a map, and
 * objectToMap writes only the non-null ones, using the same key constants, so the two must change
 * together. Indoor extra data is kept as a raw map next to a type marker. getPlaceAdditionalData
 * turns that map into a typed object when first asked and caches it in a transient field. equals
 * and hashCode cover every persisted field but not that cache, and getPlaceID always tags the id
 * as USER_DEFINED.
 */
package com.intel.wearable.platform.timeiq.dbobjects.places;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SemanticTag;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SourceDataType;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;
import com.intel.wearable.platform.timeiq.dbobjects.abstracts.ATSOSemanticPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;
import com.intel.wearable.platform.timeiq.resolver.dataobjects.indoor.IIndoorData;
import com.intel.wearable.platform.timeiq.resolver.dataobjects.indoor.TSOIndoorRoom;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ManualPlace extends ATSOSemanticPlace {

	/**
	 * These keys are the stored format shared by initObjectFromMap and objectToMap; renaming one
	 * makes maps written earlier lose that field on reload.
	 */
	private static final String MANUAL_PLACE_SOURCE_FIELD = "manualPlaceSource";
	private static final String LAST_USER_INTERACTION_MANUAL_PLACE_SOURCE_FIELD = "lastUserInteractionManualPlaceSource";
	private static final String CANDIDATE_DETECTED_PLACE_ID_FIELD = "candidateDetectedPlaceId";
	private static final String DETECTED_PLACE_ID_FIELD = "detectedPlaceId";
	private static final String NAME_FROM_PROVIDER_FIELD = "nameFromProvider";
	private static final String DESC_FROM_PROVIDER_FIELD = "descFromProvider";
	private static final String PLACE_SYNONYM_LIST_FIELD = "placeSynonyms";
	private static final String FAVORITE_PLACE_FIELD = "favoritePlace";
	private static final String PARENT_OBJECT_ID_FIELD = "parentObjectId";
	private static final String PLACE_HIERARCHY_FIELD = "placeHierarchyType";
	private static final String PLACE_ADDITIONAL_DATA_TYPE_FIELD = "placeAdditionalDataType";
	private static final String PLACE_ADDITIONAL_DATA_FIELD = "placeAdditionalData";
	private static final String CATEGORY_PROVIDER_TYPES_FIELD = "categoryProviderTypes";
	private static final String CATEGORY_PROVIDER_STR_FIELD =  "categoryProviderStr";

    /**
     * The USER default matters because initObjectFromMap replaces this only when its key is
     * present, so a map without the key leaves USER.
     */
    private ManualPlaceSource manualPlaceSource = ManualPlaceSource.USER;
    private ManualPlaceSource lastUserInteractionManualPlaceSource = ManualPlaceSource.USER;
    private String detectedPlaceId;
    private String candidateDetectedPlaceId;
    private String nameFromProvider;
    private String descFromProvider;
    private List<PlaceSynonym> placeSynonyms;
    private Boolean favoritePlace;
    private String parentObjectId;
    private PlaceHierarchyType placeHierarchyType;
    private PlaceAdditionalDataType placeAdditionalDataType;
    /**
     * Parsed form of placeAdditionalData built by getPlaceAdditionalData. It is transient and left
     * out of equals, hashCode, toString and objectToMap, so only the raw map is ever persisted or
     * compared.
     */
    private transient IMappable placeAdditionalDataObject;
    private Map<String, Object> placeAdditionalData; //maps to actual Object by PlaceAdditionalDataType
	/**
	 * objectToMap skips an empty list, so an empty list saved and loaded into a new object comes
	 * back as null rather than empty.
	 */
	private List<Integer> categoryProviderTypes;
	private String categoryProviderStr;

	/**
	 * favoritePlace starts as false rather than null, so objectToMap writes the flag even for a
	 * place that was never touched.
	 */
	public ManualPlace() {
		this.manualPlaceSource = ManualPlaceSource.USER;
		this.lastUserInteractionManualPlaceSource = ManualPlaceSource.USER;
		this.favoritePlace = false;
		initIndoorData();
	}


	/**
	 * The synonym list is copied into a new ArrayList, but its PlaceSynonym elements are the same
	 * objects. categoryProviderTypes and placeAdditionalData are shared with src by reference. The
	 * cached placeAdditionalDataObject is not carried over, so the copy parses its own on first
	 * request.
	 */
	public ManualPlace(ManualPlace src)
	{
		super(src);
		this.manualPlaceSource = src.manualPlaceSource;
		this.lastUserInteractionManualPlaceSource = src.lastUserInteractionManualPlaceSource;
		this.favoritePlace = src.favoritePlace;
		this.detectedPlaceId = src.detectedPlaceId;
		this.candidateDetectedPlaceId = src.candidateDetectedPlaceId;
		this.nameFromProvider = src.nameFromProvider;
		this.descFromProvider = src.descFromProvider;
		this.placeSynonyms = src.placeSynonyms != null ? new ArrayList<>(src.placeSynonyms) : null;
		this.categoryProviderStr = src.categoryProviderStr;
		this.categoryProviderTypes = src.categoryProviderTypes;
		this.parentObjectId = src.parentObjectId;
		this.placeHierarchyType = src.placeHierarchyType;
		this.placeAdditionalDataType = src.placeAdditionalDataType;
		this.placeAdditionalData = src.placeAdditionalData;
	}


	/**
	 * Passes the base fields to super in that constructor's own order, and unlike the public
	 * constructors does not call initIndoorData, so the parent, hierarchy and additional-data
	 * fields keep Java's null defaults.
	 */
	protected ManualPlace(String objectId,
					   long creationTime,
					   long lastUserInteractionTime,
					   String externalId,
					   long modificationTimeInMillis,
					   Coord coord,
					   String address,
					   SemanticTag semanticTag,
					   String name,
					   String detectedPlaceId,
					   String candidateDetectedPlaceId,
					   String nameFromProvider,
					   String descFromProvider,
					   List<PlaceSynonym> placeSynonyms,
					   Boolean favoritePlace,
					   ManualPlaceSource manualPlaceSource,
					   ManualPlaceSource lastUserInteractionManualPlaceSource,
					   String sourceId,
					   SourceDataType sourceDataType,
                       String sourceMetadata,
					   String categoryProviderStr, List<Integer> categoryProviderTypes){

		super(name, coord, address, semanticTag, externalId,
	           modificationTimeInMillis , objectId, creationTime, lastUserInteractionTime, sourceId, sourceDataType, sourceMetadata);
        this.detectedPlaceId = detectedPlaceId;
        this.candidateDetectedPlaceId = candidateDetectedPlaceId;
        this.nameFromProvider = nameFromProvider;
        this.descFromProvider = descFromProvider;
        this.placeSynonyms = placeSynonyms;
        this.favoritePlace = favoritePlace;
        this.manualPlaceSource = manualPlaceSource;
        this.lastUserInteractionManualPlaceSource = lastUserInteractionManualPlaceSource;
		this.categoryProviderStr = categoryProviderStr;
		this.categoryProviderTypes = categoryProviderTypes;
	}


	/**
	 * lastUserInteractionManualPlaceSource starts equal to manualPlaceSource, and semanticTag is
	 * set here because this super call has no tag parameter.
	 */
	public ManualPlace(String objectId,
							  Coord coordinates,
							  String address,
							  ManualPlaceSource manualPlaceSource,
							  String detectedPlaceId,
							  SemanticTag semanticTag,
							  String externalId,
							  String nameFromProvider,
							  String descFromProvider,
							  List<PlaceSynonym> placeSynonyms,
							  Boolean favoritePlace,
							  String name,
							  SourceDataType sourceDataType,
							  String sourceMetadata,
							  String categoryProviderStr,
							  List<Integer> categoryProviderTypes) {

	    super(objectId, coordinates,  address, externalId, name, sourceDataType, sourceMetadata);
		this.manualPlaceSource = manualPlaceSource;
		this.lastUserInteractionManualPlaceSource = manualPlaceSource;
		this.detectedPlaceId = detectedPlaceId;

	    this.semanticTag = semanticTag;
	    this.nameFromProvider = nameFromProvider;
	    this.descFromProvider = descFromProvider;
	    this.placeSynonyms = placeSynonyms;
	    this.favoritePlace = favoritePlace;
		this.categoryProviderTypes = categoryProviderTypes;
		this.categoryProviderStr = categoryProviderStr;
		initIndoorData();
	}

	/**
	 * Builds a place with no detected id, provider name, description or synonyms; favoritePlace is
	 * set to false so it is never null.
	 */
	public ManualPlace(String objectId, Coord coordinates, String address, String externalId, SemanticTag semanticTag,
                       ManualPlaceSource manualPlaceSource, String name, SourceDataType sourceDataType, String sourceMetadata,
                       String categoryProviderStr, List<Integer> categoryProviderTypes){
		
		super(objectId, coordinates, address, externalId, name, sourceDataType, sourceMetadata);
		this.manualPlaceSource = manualPlaceSource;
		this.lastUserInteractionManualPlaceSource = manualPlaceSource;
	    this.semanticTag = semanticTag;
	    this.favoritePlace = false;
		this.categoryProviderStr = categoryProviderStr;
		this.categoryProviderTypes = categoryProviderTypes;
		initIndoorData();
	}

	/**
	 * Same as the shorter constructors, but also forwards a modification time and a source data
	 * type id to the base class.
	 */
	public ManualPlace(String objectId,
			   String address,
			   long modificationTimeInMillis,
			   Coord coordinates,
			   String externalId,
			   String name,
			   SemanticTag semanticTag,
			   ManualPlaceSource manualPlaceSource,
			   String sourceDataTypeId,
                   SourceDataType sourceDataType,
                   String sourceMetadata,
			   String categoryProviderStr,
			   List<Integer> categoryProviderTypes){
		super(objectId, address, modificationTimeInMillis, coordinates, externalId, name, sourceDataTypeId, sourceDataType, sourceMetadata);
		this.manualPlaceSource = manualPlaceSource;
		this.lastUserInteractionManualPlaceSource = manualPlaceSource;
		this.semanticTag = semanticTag;
		this.favoritePlace = false;
		this.categoryProviderStr = categoryProviderStr;
		this.categoryProviderTypes = categoryProviderTypes;
		initIndoorData();
	}

	/**
	 * Like the previous constructor without the modification time; the source fields and the
	 * USER-or-other manualPlaceSource go the same way.
	 */
	public ManualPlace(
            String objectId,
            String address,
            Coord coordinates,
            String externalId,
            String name,
            SemanticTag semanticTag,
            ManualPlaceSource manualPlaceSource,
            String sourceDataTypeId,
            SourceDataType sourceDataType,
            String sourceMetadata,
            String categoryProviderStr,
            List<Integer> categoryProviderTypes) {
			super(objectId, address, coordinates, externalId, name, sourceDataTypeId, sourceDataType, sourceMetadata);
		this.manualPlaceSource = manualPlaceSource;
		this.lastUserInteractionManualPlaceSource = manualPlaceSource;
		this.semanticTag = semanticTag;
		this.favoritePlace = false;
		this.categoryProviderStr = categoryProviderStr;
		this.categoryProviderTypes = categoryProviderTypes;
		initIndoorData();
	}

	/**
	 * Resets the parent, hierarchy and additional-data fields and their cache to null. None of the
	 * public constructors take indoor data, so these fields get values only from the copy
	 * constructor or initObjectFromMap.
	 */
	private void initIndoorData() {
		this.parentObjectId = null;
		this.placeHierarchyType = null;
		this.placeAdditionalDataType = null;
		this.placeAdditionalData = null;
		this.placeAdditionalDataObject = null;
	}


        /**
         * Prints id and times next to super.toString() plus every persisted field; the parsed
         * additional-data cache is not shown.
         */
        @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ManualPlace{");
        sb.append("id=").append(this.objectId);
        sb.append(", ").append(super.toString());
        sb.append(", creationTime=").append(this.getCreationTime());
        sb.append(", lastUserInteractionTime=").append(getLastUserInteractionTime());
        sb.append(", modificationTimeInMillis=").append(getModificationTimeStamp());
        sb.append(", manualPlaceSource=").append(manualPlaceSource);
        sb.append(", lastUserInteractionManualPlaceSource=").append(lastUserInteractionManualPlaceSource);
        sb.append(", detectedPlaceId='").append(detectedPlaceId).append('\'');
        sb.append(", candidateDetectedPlaceId='").append(candidateDetectedPlaceId).append('\'');
        sb.append(", nameFromProvider='").append(nameFromProvider).append('\'');
        sb.append(", descFromProvider='").append(descFromProvider).append('\'');
        sb.append(", placeSynonyms=").append(placeSynonyms);
        sb.append(", favoritePlace=").append(favoritePlace);
		sb.append(", parentObjectId='").append(parentObjectId).append('\'');
		sb.append(", placeHierarchyType=").append(placeHierarchyType);
		sb.append(", placeAdditionalDataType=").append(placeAdditionalDataType);
		sb.append(", placeAdditionalData=").append(placeAdditionalData);
		sb.append(", categoryProviderStr=").append(categoryProviderStr);
		sb.append(", categoryProviderTypes=").append(categoryProviderTypes);
		sb.append('}');
        return sb.toString();
    }

	public ManualPlaceSource getManualPlaceSource() {
        return manualPlaceSource;
    }


	/**
	 * Set to the same value as manualPlaceSource by most constructors; in this class it changes
	 * afterwards only through initObjectFromMap.
	 */
	public ManualPlaceSource getLastUserInteractionManualPlaceSource() {
		return lastUserInteractionManualPlaceSource;
	}

    public String getCandidateDetectedPlaceId() {
		return candidateDetectedPlaceId;
	}


    public String getDetectedPlaceId() {
        return detectedPlaceId;
    }


	@Override
	public String getNameFromProvider() {
		return nameFromProvider;
	}


	@Override
	public String getDescFromProvider() {
		return descFromProvider;
	}


	@Override
	public List<PlaceSynonym> getPlaceSynonyms() {
		return placeSynonyms;
	}

	/**
	 * Can be null when the protected constructor is given null or a loaded map holds a null value
	 * under the favorite key.
	 */
	public Boolean getFavoritePlace() {
		return this.favoritePlace;
	}

	public String getParentObjectId() {
		return parentObjectId;
	}

	public PlaceHierarchyType getPlaceHierarchyType() {
		return placeHierarchyType;
	}

	public PlaceAdditionalDataType getPlaceAdditionalDataType() { return placeAdditionalDataType; }

	/**
	 * Returns the cached object when present. Otherwise it needs both the raw map and its type:
	 * only INDOOR_ROOM is handled, by building a TSOIndoorRoom from the map and caching it. Any
	 * other type, or a missing map or type, gives null. T is picked by the caller and not checked,
	 * so a wrong choice fails with ClassCastException at the caller's assignment.
	 */
	@SuppressWarnings("unchecked")
	public<T extends IIndoorData> T getPlaceAdditionalData() {
		IIndoorData ret = null;
		if (this.placeAdditionalDataObject != null) {
			// A cached object is assumed to implement IIndoorData; this cast fails at runtime if
			// something else was stored there.
			ret = (IIndoorData)this.placeAdditionalDataObject;
		} else if (this.placeAdditionalData != null && this.placeAdditionalDataType != null) {
			//when reaching here we already know that the object isn't inited (previous if)
			if (PlaceAdditionalDataType.INDOOR_ROOM == placeAdditionalDataType) {
				TSOIndoorRoom roomObj = new TSOIndoorRoom();
				// The room reads its own fields from the stored map, so the raw map must be in the
				// layout TSOIndoorRoom writes.
				roomObj.initObjectFromMap(placeAdditionalData);
				this.placeAdditionalDataObject = roomObj;
				ret = roomObj;
			}
		}

		// Unchecked cast; the runtime check happens where the caller assigns the result.
		return (T) ret;
	}

	/**
	 * A null map is ignored completely, and super reads the base fields first. Enum fields are
	 * read with valueOf, so a key that is present with a null value throws NullPointerException,
	 * and an unknown name throws IllegalArgumentException.
	 */
	@Override
	public void initObjectFromMap(Map<String, Object> dataMap)
    {
		
		if(dataMap != null)
        {
			super.initObjectFromMap(dataMap);

            if(dataMap.containsKey(MANUAL_PLACE_SOURCE_FIELD))
            {
                manualPlaceSource = ManualPlaceSource.valueOf((String)dataMap.get(MANUAL_PLACE_SOURCE_FIELD));
            }


            if(dataMap.containsKey(LAST_USER_INTERACTION_MANUAL_PLACE_SOURCE_FIELD))
            {
            	lastUserInteractionManualPlaceSource = ManualPlaceSource.valueOf((String) dataMap.get(LAST_USER_INTERACTION_MANUAL_PLACE_SOURCE_FIELD));
            }

            // These four strings are overwritten whether or not their keys exist, so a missing key
            // sets the field to null.
            candidateDetectedPlaceId = (String)dataMap.get(CANDIDATE_DETECTED_PLACE_ID_FIELD);
            detectedPlaceId = (String)dataMap.get(DETECTED_PLACE_ID_FIELD);
            nameFromProvider = (String)dataMap.get(NAME_FROM_PROVIDER_FIELD);
            descFromProvider = (String)dataMap.get(DESC_FROM_PROVIDER_FIELD);

            // Each element is a raw map rebuilt into a PlaceSynonym. If the key is absent, the
            // current placeSynonyms are kept rather than cleared.
            List<Map> listaPlaceSynonyms = (List)dataMap.get(PLACE_SYNONYM_LIST_FIELD);


            if(listaPlaceSynonyms!=null)
            {
                placeSynonyms  = new ArrayList<>(listaPlaceSynonyms.size());
                for(Map ps : listaPlaceSynonyms)
                {
					PlaceSynonym newPS = new PlaceSynonym();
					newPS.initObjectFromMap(ps);
					placeSynonyms.add(newPS);
                }
            }


            // Only replaced when the key exists; a present key with a null value still sets the
            // flag to null.
            if(dataMap.containsKey(FAVORITE_PLACE_FIELD))
            {
            	favoritePlace = (Boolean)dataMap.get(FAVORITE_PLACE_FIELD);
            }

				// Overwritten without a key check, so a map without a parent id clears it.
				parentObjectId = (String)dataMap.get(PARENT_OBJECT_ID_FIELD);

				if (dataMap.containsKey(PLACE_HIERARCHY_FIELD)) {
					placeHierarchyType = PlaceHierarchyType.valueOf((String) dataMap.get(PLACE_HIERARCHY_FIELD));
				}

				if (dataMap.containsKey(PLACE_ADDITIONAL_DATA_TYPE_FIELD)) {
					placeAdditionalDataType = PlaceAdditionalDataType.valueOf((String) dataMap.get(PLACE_ADDITIONAL_DATA_TYPE_FIELD));
				}

				// Stores the map instance from dataMap itself, and like parentObjectId it is set
				// to null when the key is missing.
				placeAdditionalData =  (Map<String, Object>) dataMap.get(PLACE_ADDITIONAL_DATA_FIELD);

			if(dataMap.containsKey(CATEGORY_PROVIDER_TYPES_FIELD)) {
				// A null or empty array leaves the current list as it is. A non-empty one replaces
				// it with boxed values, for example [3, 7] becoming the list [3, 7].
				int[] array = MapConversionUtils.getIntPrimitiveArray(dataMap, CATEGORY_PROVIDER_TYPES_FIELD);
				if (array != null && array.length > 0) {
					this.categoryProviderTypes = new ArrayList<>();
					for (int i = 0; i < array.length; i++) {
						this.categoryProviderTypes.add(array[i]);
					}
				}
			}

			if(dataMap.containsKey(CATEGORY_PROVIDER_STR_FIELD)) {
				this.categoryProviderStr = MapConversionUtils.getString(dataMap, CATEGORY_PROVIDER_STR_FIELD);
			}

        }
    }


    /**
     * Starts from the base class map and adds only non-null fields. Enums are saved with name()
     * and read back with valueOf, so manualPlaceSource USER is stored as the string "USER" and
     * restored to USER.
     */
    @Override
    public Map<String, Object> objectToMap()
    {
		Map<String, Object> map = super.objectToMap();


        if(manualPlaceSource!=null)
        {
            map.put(MANUAL_PLACE_SOURCE_FIELD, manualPlaceSource.name());
        }

        if(lastUserInteractionManualPlaceSource!=null)
        {
        	map.put(LAST_USER_INTERACTION_MANUAL_PLACE_SOURCE_FIELD, lastUserInteractionManualPlaceSource.name());
        }

        if(candidateDetectedPlaceId!=null)
        {
            map.put(CANDIDATE_DETECTED_PLACE_ID_FIELD, candidateDetectedPlaceId);
        }

        if(detectedPlaceId!=null)
        {
            map.put(DETECTED_PLACE_ID_FIELD, detectedPlaceId);
        }

        if(nameFromProvider!=null)
        {
            map.put(NAME_FROM_PROVIDER_FIELD, nameFromProvider);
        }

        if(descFromProvider!=null)
        {
            map.put(DESC_FROM_PROVIDER_FIELD, descFromProvider);
        }


        // Each synonym goes through its own objectToMap, giving the list of maps that
        // initObjectFromMap rebuilds.
        if(placeSynonyms!=null)
        {
            List<Map> placeSynonymsList = new ArrayList<>();

            for(PlaceSynonym ps : placeSynonyms)
            {
                placeSynonymsList.add(ps.objectToMap());
            }
            map.put(PLACE_SYNONYM_LIST_FIELD, placeSynonymsList);
        }


        if(favoritePlace!=null)
        {
            map.put(FAVORITE_PLACE_FIELD, favoritePlace);
        }

        if(parentObjectId!=null) {
		    map.put(PARENT_OBJECT_ID_FIELD, parentObjectId);
	    }

	    if(placeHierarchyType!=null) {
		    map.put(PLACE_HIERARCHY_FIELD, placeHierarchyType.name());
	    }

	    if(placeAdditionalDataType!=null) {
		    map.put(PLACE_ADDITIONAL_DATA_TYPE_FIELD, placeAdditionalDataType.name());
	    }

	    if(placeAdditionalData!=null) {
		    // The same map instance is put in, so changes to the returned map show up in this
		    // place's additional data.
		    map.put(PLACE_ADDITIONAL_DATA_FIELD, placeAdditionalData);
	    }

		// toArray() yields an Object[] of Integer; initObjectFromMap reads it back through
		// MapConversionUtils.getIntPrimitiveArray.
		if(categoryProviderTypes!=null && !categoryProviderTypes.isEmpty()) {
			map.put(CATEGORY_PROVIDER_TYPES_FIELD,categoryProviderTypes.toArray());
		}

		if(categoryProviderStr!=null) {
			map.put(CATEGORY_PROVIDER_STR_FIELD,categoryProviderStr);
		}

        return map;
    }


    /**
     * Because of the getClass() check, an instance of a subclass never equals a plain ManualPlace.
     * The synonym comparison relies on PlaceSynonym.equals through List.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        ManualPlace that = (ManualPlace) o;

        if (manualPlaceSource != that.manualPlaceSource) return false;
        if (lastUserInteractionManualPlaceSource != that.lastUserInteractionManualPlaceSource) return false;
        if (detectedPlaceId != null ? !detectedPlaceId.equals(that.detectedPlaceId) : that.detectedPlaceId != null)
            return false;
        if (candidateDetectedPlaceId != null ? !candidateDetectedPlaceId.equals(that.candidateDetectedPlaceId) : that.candidateDetectedPlaceId != null)
            return false;
        if (nameFromProvider != null ? !nameFromProvider.equals(that.nameFromProvider) : that.nameFromProvider != null)
            return false;
        if (descFromProvider != null ? !descFromProvider.equals(that.descFromProvider) : that.descFromProvider != null)
            return false;
        if (placeSynonyms != null ? !placeSynonyms.equals(that.placeSynonyms) : that.placeSynonyms != null)
            return false;
        if (favoritePlace != null ? !favoritePlace.equals(that.favoritePlace) : that.favoritePlace != null)
            return false;
		if (parentObjectId != null ? !parentObjectId.equals(that.parentObjectId) : that.parentObjectId != null)
			return false;
		if (placeHierarchyType != that.placeHierarchyType) return false;
		if (placeAdditionalDataType != that.placeAdditionalDataType ) return false;
		if (categoryProviderTypes != null ? !categoryProviderTypes.equals(that.categoryProviderTypes) : that.categoryProviderTypes != null)
			return false;
		if (categoryProviderStr != null ? !categoryProviderStr.equals(that.categoryProviderStr) : that.categoryProviderStr != null)
			return false;
		return placeAdditionalData != null ? placeAdditionalData.equals(that.placeAdditionalData) : that.placeAdditionalData == null;

	}

    /**
     * Hashes the same fields equals compares, in a 31-based chain with 0 for null, so equal places
     * get equal hashes.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (manualPlaceSource != null ? manualPlaceSource.hashCode() : 0);
        result = 31 * result + (lastUserInteractionManualPlaceSource != null ? lastUserInteractionManualPlaceSource.hashCode() : 0);
        result = 31 * result + (detectedPlaceId != null ? detectedPlaceId.hashCode() : 0);
        result = 31 * result + (candidateDetectedPlaceId != null ? candidateDetectedPlaceId.hashCode() : 0);
        result = 31 * result + (nameFromProvider != null ? nameFromProvider.hashCode() : 0);
        result = 31 * result + (descFromProvider != null ? descFromProvider.hashCode() : 0);
        result = 31 * result + (placeSynonyms != null ? placeSynonyms.hashCode() : 0);
        result = 31 * result + (favoritePlace != null ? favoritePlace.hashCode() : 0);
		result = 31 * result + (parentObjectId != null ? parentObjectId.hashCode() : 0);
		result = 31 * result + (placeHierarchyType != null ? placeHierarchyType.hashCode() : 0);
		result = 31 * result + (placeAdditionalDataType != null ? placeAdditionalDataType.hashCode() : 0);
		result = 31 * result + (placeAdditionalData != null ? placeAdditionalData.hashCode() : 0);
		result = 31 * result + (categoryProviderTypes != null ? categoryProviderTypes.hashCode() : 0);
		result = 31 * result + (categoryProviderStr != null ? categoryProviderStr.hashCode() : 0);

		return result;
    }


	/**
	 * The id is always tagged USER_DEFINED, whatever SourceDataType the constructor was given.
	 */
	@Override
	public PlaceID getPlaceID()
	{
		return new PlaceID(getObjectId(), SourceDataType.USER_DEFINED);
	}


    /**
     * When parentObjectId is null, the PlaceID is built with a null id rather than this method
     * returning null.
     */
    public PlaceID getParentPlaceID(){
	    return new PlaceID(getParentObjectId(), SourceDataType.USER_DEFINED);
    }

	public List<Integer> getCategoryProviderTypes() {
		return categoryProviderTypes;
	}

	/**
	 * Stores the caller's list by reference; objectToMap later skips it if it is empty.
	 */
	public void setCategoryProviderTypes(List<Integer> categoryProviderTypes) {
		this.categoryProviderTypes = categoryProviderTypes;
	}

	public String getCategoryProviderStr() {
		return this.categoryProviderStr;
	}

	public void setCategoryProviderStr(String categoryProviderStr)
	{
		this.categoryProviderStr = categoryProviderStr;
	}
}
