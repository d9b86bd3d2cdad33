/*
 * Holds one place's identity, location, names, semantic labels, user-interaction data, hierarchy
 * fields and category-provider data, and converts it to and from a string-keyed map. objectToMap
 * writes only non-null fields under the key constants, and initObjectFromMap reads those keys
 * back, mostly leaving a field untouched when its key is absent. Nested objects such as PlaceID,
 * DBPolygon and TSOCoordinate become nested maps, and enums are stored by their constant name. The
 * raw additional-data map is decoded lazily by getPlaceAdditionalData and cached in a transient
 * field. isSamePlace runs a cascade of tests (id, full equality, distance under 50 meters,
 * envelope equality or containment) and stops at the first one that matches.
 */
package com.intel.wearable.platform.timeiq.api.places.datatypes;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SemanticTag;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SourceDataType;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.common.utils.geo.TSOCoordinateUtils;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;
import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlaceSource;
import com.intel.wearable.platform.timeiq.dbobjects.places.PlaceAdditionalDataType;
import com.intel.wearable.platform.timeiq.dbobjects.places.PlaceHierarchyType;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.DBPolygon;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry.Polygon;
import com.intel.wearable.platform.timeiq.resolver.dataobjects.indoor.IIndoorData;
import com.intel.wearable.platform.timeiq.resolver.dataobjects.indoor.TSOIndoorRoom;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TSOPlace implements IMappable, Serializable {

    /**
     * Map keys shared by initObjectFromMap and objectToMap; changing a value changes the key both
     * written and read, so maps written under the old key would no longer be read back into that
     * field.
     */
    private static final String ADDRESS_DATA_FIELD = "m_addressData";
    private static final String PLACE_ID_FIELD = "m_placeId";
    private static final String PLACE_MANUAL_PLACE_SOURCE_FIELD = "m_manualPlaceSource";
    private static final String NAME_FIELD = "m_name";
    private static final String NAME_FROM_PROVIDER_FIELD = "m_nameFromProvider";
    private static final String DESC_FROM_PROVIDER_FIELD = "m_descFromProvider";
    private static final String SEMANTIC_TAG_FIELD = "m_semanticTag";
    private static final String SIGNATURE_ENVELOPE_FIELD = "m_signatureEnvelope";
    private static final String CENTER_FIELD = "m_center";
    private static final String FAVORITE_PLACE_FIELD = "favoritePlace";
    private static final String LAST_USER_INTERACTION_TIME = "lastUserInteractionTime";
    private static final String PLACE_LAST_USER_INTERACTION_MANUAL_PLACE_SOURCE_FIELD = "lastUserInteractionManualPlaceSource";
    private static final String PARENT_PLACE_ID_FIELD = "parentPlaceId";
    private static final String PLACE_HIERARCHY_FIELD = "placeHierarchyType";
    private static final String SEMANTIC_CATEGORY_FIELD = "semanticCategory";
    private static final String SEMANTIC_CATEGORY_SOURCE_FIELD = "semanticCategorySource";
    private static final String SEMANTIC_NAME_FIELD = "semanticName";
    private static final String PLACE_ADDITIONAL_DATA_TYPE_FIELD = "placeAdditionalDataType";
    private static final String PLACE_ADDITIONAL_DATA_FIELD = "placeAdditionalData";
    private static final String CATEGORY_PROVIDER_TYPES_FIELD = "categoryProviderTypes";
    private static final String CATEGORY_PROVIDER_FIELD = "categoryProvider";

    private String m_addressData;                       // The address string of the place
    private PlaceID m_placeId;             // A Location Resolver unique ID for a place, provided by the Location Resolver client
    private ManualPlaceSource m_manualPlaceSource; // if non-null, denotes the source of the manually entered place info
    private SemanticTag m_semanticTag;                 // The semantic information tag from the places module
    private String m_name;                              //place name that the user provides
    private String m_nameFromProvider;                  //place name that the places provider provides
    private String m_descFromProvider;                  //place description that the places provider provides
    /**
     * Polygon outline of the place; isSamePlace compares two of these for equality, or tests
     * whether the other place's center lies inside it.
     */
    private DBPolygon m_signatureEnvelope;
    private TSOCoordinate m_center;                   // The location coordinates
    /**
     * Boxed so that null means unset; a null value is left out of the map by objectToMap.
     */
    private Boolean favoritePlace;
    private ManualPlaceSource lastUserInteractionManualPlaceSource;
    /**
     * Boxed Long; initObjectFromMap accepts any Number here and narrows it with longValue.
     */
    private Long lastUserInteractionTime;
    private PlaceID parentPlaceId;                      //place id of parent place
    private PlaceHierarchyType placeHierarchyType;      //type of hierarchy (Room, area, or building)
    private String semanticCategory;                    //category name of the place (home, office, shopping)
    private SourceDataType semanticCategorySource;      //the source of the category name (user, provider, none)
    private String semanticName;                        //semantically significant name of the place (home, gym, office). No address
    /**
     * Names the form of placeAdditionalData; only INDOOR_ROOM is decoded by
     * getPlaceAdditionalData.
     */
    private PlaceAdditionalDataType placeAdditionalDataType;
    /**
     * Raw map form of the additional data, kept as read from the map and written back unchanged by
     * objectToMap.
     */
    private Map<String, Object> placeAdditionalData;

    /**
     * Decoded form of placeAdditionalData, filled on first successful call to
     * getPlaceAdditionalData. Being transient it is dropped by Java serialization and rebuilt on
     * the next call; it is also absent from objectToMap, equals and hashCode.
     */
    private transient IMappable placeAdditionalDataObject;

    /*
     * the (optional) semantic obfuscated categories of the place.
     * every integer is a category id that represents an enum defined by the service of the category provider
     */
    private List<Integer> categoryProviderTypes;

    /*
     * the category provider that categories this place
     */
    private CategoryProvider categoryProvider;

    /**
     * Leaves every field null; this is the form initObjectFromMap fills in, and nothing is reset
     * by initIndoorData here.
     */
    public TSOPlace() {
    }

    @Deprecated // Shouldn't be in use
    public TSOPlace(double latitude, double longitude)
    {
        // Each deprecated constructor funnels down the chain to the full constructor, ending with
        // source USER, tag PLACE_SEMATIC_UNKOWN, favoritePlace false and CategoryProvider.NONE;
        // latitude and longitude become a new TSOCoordinate.
        this(null, null, new TSOCoordinate(latitude, longitude));
    }

    @Deprecated // Shouldn't be in use
    public TSOPlace(double latitude, double longitude, String name)
    {
        this(name, null, new TSOCoordinate(latitude, longitude));
    }

    @Deprecated // Shouldn't be in use
    public TSOPlace(double latitude, double longitude, String name, String addressStr)
    {
        this(name, addressStr, new TSOCoordinate(latitude, longitude));
    }

    @Deprecated // Shouldn't be in use
    public TSOPlace(String name, String addressStr, TSOCoordinate coordinate)
    {
        // Supplies no place id and marks the place as entered by the user.
        this(name, coordinate, addressStr, null, ManualPlaceSource.USER);
    }

    @Deprecated // Shouldn't be in use
    public TSOPlace(String name, TSOCoordinate coordinate, String addressStr, PlaceID placeId)
    {
        this(name, coordinate, addressStr, placeId, ManualPlaceSource.USER);
    }

    /**
     * Fills the fields this signature lacks with null, except the semantic tag, favorite flag and
     * category provider, which get the fixed values named in the chain above.
     */
    @Deprecated // Shouldn't be in use
    public TSOPlace(String name, TSOCoordinate coordinate, String addressStr, PlaceID placeId, ManualPlaceSource source)
    {
        // Pass null for fields that don't exist in this obsolete constructor
        this(name, coordinate, null, addressStr, placeId, source, null, null, SemanticTag.PLACE_SEMATIC_UNKOWN, false, null, null, null, null, null, CategoryProvider.NONE, null);
    }

    /**
     * Stores every argument as given, including the category list reference, so later changes the
     * caller makes to that list show through this place. The hierarchy and additional-data fields
     * are not parameters and are set to null by initIndoorData.
     */
    public TSOPlace(String name, TSOCoordinate coordinate, DBPolygon signatureEnvelope, String addressStr, PlaceID placeId,
                    ManualPlaceSource source, String nameFromProvider, String descFromProvider, SemanticTag semanticTag,
                    Boolean favoritePlace, ManualPlaceSource lastUserInteractionManualPlaceSource,
                    Long lastUserInteractionTime, String semanticCategory, SourceDataType semanticCategorySource,
                    String semanticName, CategoryProvider categoryProvider, List<Integer> categoryProviderTypes) {
        this.m_center = coordinate;
        this.m_signatureEnvelope = signatureEnvelope;
        this.m_addressData = addressStr;
        this.m_placeId = placeId;
        this.m_manualPlaceSource = source;
        this.m_semanticTag = semanticTag;
        this.m_name = name;
        this.m_nameFromProvider = nameFromProvider;
        this.m_descFromProvider = descFromProvider;
        this.favoritePlace = favoritePlace;
        this.lastUserInteractionManualPlaceSource = lastUserInteractionManualPlaceSource;
        this.lastUserInteractionTime = lastUserInteractionTime;
        this.semanticCategory = semanticCategory;
        this.semanticCategorySource = semanticCategorySource;
        this.semanticName = semanticName;
        this.categoryProvider = categoryProvider;
        this.categoryProviderTypes = categoryProviderTypes;
        //the members that support the hierarchy requirements are initiated here
        initIndoorData();
    }

    /**
     * Clears the hierarchy and additional-data fields; since their public setters always throw,
     * only initObjectFromMap can give them values afterwards.
     */
    private void initIndoorData(){
        parentPlaceId = null;
        placeHierarchyType = null;
        placeAdditionalDataType = null;
        placeAdditionalData = null;
        placeAdditionalDataObject = null;
    }


    public final String getAddressData() {
        return m_addressData;
    }

    public final PlaceID getPlaceId() {
        return m_placeId;
    }

    public SemanticTag getSemanticTag() {
        return m_semanticTag;
    }

    public TSOCoordinate getCoordinate() {
        return m_center;
    }

    public DBPolygon getSignatureEnvelope() {return m_signatureEnvelope; }

    public String getName() { return m_name; }

    /**
     * Returns the same field as getAddressData.
     */
    public String getAddress() { return m_addressData; }

    public ManualPlaceSource getManualPlaceSource() {
        return m_manualPlaceSource;
    }

    public void setName(String name) { this.m_name = name; }

    public void setNameFromProvider(String nameFromProvider) { this.m_nameFromProvider = nameFromProvider; }

    public void setDescFromProvider(String descFromProvider) { this.m_descFromProvider = descFromProvider; }

    public String getDescFromProvider() { return m_descFromProvider; }

    public String getNameFromProvider() { return m_nameFromProvider; }

    /**
     * May return null when the flag was never set; unboxing that result into a boolean throws
     * NullPointerException.
     */
    public Boolean isFavoritePlace() {
        return favoritePlace;
    }

    public void setFavoritePlace(Boolean favoritePlace) {
        this.favoritePlace = favoritePlace;
    }

    public Long getLastUserInteractionTime() {
        return lastUserInteractionTime;
    }

    public ManualPlaceSource getLastUserInteractionManualPlaceSource() {
        return lastUserInteractionManualPlaceSource;
    }

    public void setLastUserInteractionTime(Long lastUserInteractionTime) {
        this.lastUserInteractionTime = lastUserInteractionTime;
    }

    public void setLastUserInteractionManualPlaceSource(ManualPlaceSource lastUserInteractionManualPlaceSource) {
        this.lastUserInteractionManualPlaceSource = lastUserInteractionManualPlaceSource;
    }

    /**
     * set the semantics of the main place id that represents this place
     */
    public void setSemanticTag(SemanticTag semanticTag) {
        this.m_semanticTag = semanticTag;
    }

    /**
     * @return the type of this place in the hierarchy (room, building, area)
     */
    public PlaceHierarchyType getPlaceHierarchyType() {
        return this.placeHierarchyType;
    }

    /**
     * Not currently available; always throws.
     */
    public void setPlaceHierarchyType(PlaceHierarchyType placeHierarchyType) {
        // Always throws, so placeHierarchyType can only come from initObjectFromMap.
        throw new RuntimeException("API not currently available.");
    }

    /**
     * @return the type of the additional data attached to this place
     */
    public PlaceAdditionalDataType getPlaceAdditionalDataType() {
        return this.placeAdditionalDataType;
    }

    public String getSemanticCategory() {
        return semanticCategory;
    }

    public void setSemanticCategory(String semanticCategory) {
        this.semanticCategory = semanticCategory;
    }

    public SourceDataType getSemanticCategorySource() {
        return semanticCategorySource;
    }

    public void setSemanticCategorySource(SourceDataType semanticCategorySource) {
        this.semanticCategorySource = semanticCategorySource;
    }

    public String getSemanticName() {
        return semanticName;
    }

    public void setSemanticName(String semanticName) {
        this.semanticName = semanticName;
    }

    public List<Integer> getCategoryProviderTypes() {
        return categoryProviderTypes;
    }

    public void setCategoryProviderTypes(List<Integer> categoryProviderTypes) {
        this.categoryProviderTypes = categoryProviderTypes;
    }

    public CategoryProvider getCategoryProvider() {
        return categoryProvider;
    }

    public void setCategoryProvider(CategoryProvider categoryProvider) {
        this.categoryProvider = categoryProvider;
    }

    /**
     * The caller chooses T, and the cast is unchecked, so asking for a type other than
     * TSOIndoorRoom fails with ClassCastException at the call site, not here. The result is null
     * when the map or type is missing or the type is not handled.
     */
    @SuppressWarnings("unchecked")
    public <T extends IIndoorData> T getPlaceAdditionalData() {

        // A previous call already decoded the map; returning the cache avoids building a new room
        // each time.
        if(placeAdditionalDataObject != null) //if it's not null then it is the object type
        {
            return (T)placeAdditionalDataObject;
        }

        // Both the raw map and its type are needed to decode; if either is null nothing is cached
        // and null is returned on every call.
        if(placeAdditionalData != null && placeAdditionalDataType != null) {

            switch (placeAdditionalDataType) {
                case INDOOR_ROOM: {
                    // Builds the room from the raw map through its own initObjectFromMap.
                    TSOIndoorRoom indoorRoom = new TSOIndoorRoom();
                    indoorRoom.initObjectFromMap(placeAdditionalData);

                    // Caches the room, so later calls return this same instance even if
                    // placeAdditionalData is later replaced.
                    placeAdditionalDataObject = indoorRoom;

                    return (T)indoorRoom;
                }
                // Any other type leaves the cache empty and falls through to return null.
                default: {
                    // Unrecognized type
                }
            }
        }
        return null;
    }

    /**
     * Always throws; additional data can only arrive through initObjectFromMap.
     */
    public void setPlaceAdditionalData(IMappable placeAdditionalDataObject, PlaceAdditionalDataType placeAdditionalDataType) {
        throw new RuntimeException("API not currently available.");
    }

    /**
     * @return the optional reference to the parent place of this place.
     * for example:
     * 1) The parent place of an indoor room may be a building.
     * 2) The parent place of a building may be a city.
     */
    public PlaceID getParentPlaceId() {
        return this.parentPlaceId;
    }

    /**
     * Not currently available; always throws.
     */
    public void setParentPlaceId(PlaceID parentPlaceId) {
        // Always throws, so parentPlaceId can only come from initObjectFromMap.
        throw new RuntimeException("API not currently available.");
    }


    @Override
    public String toString() {
        // Lists every field, including the transient cache, with string fields wrapped in single
        // quotes; a null string appears as 'null'.
        final StringBuilder sb = new StringBuilder("TSOPlace{");
        sb.append("m_addressData='").append(m_addressData).append('\'');
        sb.append(", m_placeId=").append(m_placeId);
        sb.append(", m_manualPlaceSource=").append(m_manualPlaceSource);
        sb.append(", m_name='").append(m_name).append('\'');
        sb.append(", m_nameFromProvider='").append(m_nameFromProvider).append('\'');
        sb.append(", m_descFromProvider='").append(m_descFromProvider).append('\'');
        sb.append(", m_semanticTag=").append(m_semanticTag);
        sb.append(", m_signatureEnvelope=").append(m_signatureEnvelope);
        sb.append(", m_center=").append(m_center);
        sb.append(", favoritePlace=").append(favoritePlace);
        sb.append(", lastUserInteractionManualPlaceSource=").append(lastUserInteractionManualPlaceSource);
        sb.append(", lastUserInteractionTime=").append(lastUserInteractionTime);
        sb.append(", parentPlaceId=").append(parentPlaceId);
        sb.append(", placeHierarchyType=").append(placeHierarchyType);
        sb.append(", semanticCategory='").append(semanticCategory).append('\'');
        sb.append(", semanticCategorySource=").append(semanticCategorySource);
        sb.append(", semanticName='").append(semanticName).append('\'');
        sb.append(", placeAdditionalDataType=").append(placeAdditionalDataType);
        sb.append(", placeAdditionalData=").append(placeAdditionalData);
        sb.append(", placeAdditionalDataObject=").append(placeAdditionalDataObject);
        sb.append(", categoryProviderTypes=").append(categoryProviderTypes);
        sb.append(", categoryProvider=").append(categoryProvider);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Enum fields are compared by identity, and every other field null-safely with equals. Every
     * persisted field takes part; the cached additional-data object does not.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TSOPlace)) return false;

        TSOPlace tsoPlace = (TSOPlace) o;

        if (m_addressData != null ? !m_addressData.equals(tsoPlace.m_addressData) : tsoPlace.m_addressData != null)
            return false;
        if (m_placeId != null ? !m_placeId.equals(tsoPlace.m_placeId) : tsoPlace.m_placeId != null) return false;
        if (m_manualPlaceSource != tsoPlace.m_manualPlaceSource) return false;
        if (m_name != null ? !m_name.equals(tsoPlace.m_name) : tsoPlace.m_name != null) return false;
        if (m_nameFromProvider != null ? !m_nameFromProvider.equals(tsoPlace.m_nameFromProvider) : tsoPlace.m_nameFromProvider != null)
            return false;
        if (m_descFromProvider != null ? !m_descFromProvider.equals(tsoPlace.m_descFromProvider) : tsoPlace.m_descFromProvider != null)
            return false;
        if (m_semanticTag != tsoPlace.m_semanticTag) return false;
        if (m_signatureEnvelope != null ? !m_signatureEnvelope.equals(tsoPlace.m_signatureEnvelope) : tsoPlace.m_signatureEnvelope != null)
            return false;
        if (m_center != null ? !m_center.equals(tsoPlace.m_center) : tsoPlace.m_center != null) return false;

        if (favoritePlace != null ? !favoritePlace.equals(tsoPlace.favoritePlace) : tsoPlace.favoritePlace != null)
            return false;
        if (lastUserInteractionManualPlaceSource != tsoPlace.lastUserInteractionManualPlaceSource) return false;
        if (lastUserInteractionTime != null ? !lastUserInteractionTime.equals(tsoPlace.lastUserInteractionTime) : tsoPlace.lastUserInteractionTime != null)
            return false;
        if (parentPlaceId != null ? !parentPlaceId.equals(tsoPlace.parentPlaceId) : tsoPlace.parentPlaceId != null)
            return false;
        if (placeHierarchyType != tsoPlace.placeHierarchyType) return false;

        if (semanticCategory != null ? !semanticCategory.equals(tsoPlace.semanticCategory) : tsoPlace.semanticCategory != null)
            return false;
        if (semanticCategorySource != tsoPlace.semanticCategorySource) return false;
        if (semanticName != null ? !semanticName.equals(tsoPlace.semanticName) : tsoPlace.semanticName != null)
            return false;
        if (placeAdditionalDataType != tsoPlace.placeAdditionalDataType) return false;
        // Maps compare by content, so two places whose raw additional data hold equal entries are
        // equal even when the maps are different instances.
        if (placeAdditionalData != null ? !placeAdditionalData.equals(tsoPlace.placeAdditionalData) : tsoPlace.placeAdditionalData != null) return false;
        if (categoryProviderTypes != null ? !categoryProviderTypes.equals(tsoPlace.categoryProviderTypes) : tsoPlace.categoryProviderTypes != null)
            return false;
        return categoryProvider == tsoPlace.categoryProvider;

    }

    @Override
    public int hashCode() {
        // Folds the same fields that equals compares, each null contributing 0, into a base-31
        // running hash, so places equal under equals always hash alike; the transient cache is
        // left out here too.
        int result = m_addressData != null ? m_addressData.hashCode() : 0;
        result = 31 * result + (m_placeId != null ? m_placeId.hashCode() : 0);
        result = 31 * result + (m_manualPlaceSource != null ? m_manualPlaceSource.hashCode() : 0);
        result = 31 * result + (m_name != null ? m_name.hashCode() : 0);
        result = 31 * result + (m_nameFromProvider != null ? m_nameFromProvider.hashCode() : 0);
        result = 31 * result + (m_descFromProvider != null ? m_descFromProvider.hashCode() : 0);
        result = 31 * result + (m_semanticTag != null ? m_semanticTag.hashCode() : 0);
        result = 31 * result + (m_signatureEnvelope != null ? m_signatureEnvelope.hashCode() : 0);
        result = 31 * result + (m_center != null ? m_center.hashCode() : 0);
        result = 31 * result + (favoritePlace != null ? favoritePlace.hashCode() : 0);
        result = 31 * result + (lastUserInteractionManualPlaceSource != null ? lastUserInteractionManualPlaceSource.hashCode() : 0);
        result = 31 * result + (lastUserInteractionTime != null ? lastUserInteractionTime.hashCode() : 0);
        result = 31 * result + (parentPlaceId != null ? parentPlaceId.hashCode() : 0);
        result = 31 * result + (placeHierarchyType != null ? placeHierarchyType.hashCode() : 0);
        result = 31 * result + (semanticCategory != null ? semanticCategory.hashCode() : 0);
        result = 31 * result + (semanticCategorySource != null ? semanticCategorySource.hashCode() : 0);
        result = 31 * result + (semanticName != null ? semanticName.hashCode() : 0);
        result = 31 * result + (placeAdditionalDataType != null ? placeAdditionalDataType.hashCode() : 0);
        result = 31 * result + (placeAdditionalData != null ? placeAdditionalData.hashCode() : 0);
        result = 31 * result + (categoryProviderTypes != null ? categoryProviderTypes.hashCode() : 0);
        result = 31 * result + (categoryProvider != null ? categoryProvider.hashCode() : 0);
        return result;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // A null map leaves the object exactly as it was.
        if (map == null) {
            return;
        }

        // Key present with a null value sets the field to null; key absent keeps the current
        // value. For example, a map holding only m_name changes the name and nothing else.
        if (map.containsKey(ADDRESS_DATA_FIELD)) {
            this.m_addressData = (String) map.get(ADDRESS_DATA_FIELD);
        }

        // Read without a containsKey check; an absent or null entry keeps the current place id,
        // and a present one replaces it with a freshly built PlaceID.
        Map<String, Object> placeIdMap = (Map<String, Object>) map.get(PLACE_ID_FIELD);
        if (placeIdMap != null) {
            this.m_placeId = new PlaceID();
            m_placeId.initObjectFromMap(placeIdMap);
        }

        if (map.containsKey(PLACE_MANUAL_PLACE_SOURCE_FIELD)) {
            // Enum fields are read by constant name; a name no constant matches throws
            // IllegalArgumentException, and a key present with a null value throws
            // NullPointerException.
            this.m_manualPlaceSource = ManualPlaceSource.valueOf((String) map.get(PLACE_MANUAL_PLACE_SOURCE_FIELD));
        }

        if (map.containsKey(NAME_FIELD)) {
            this.m_name = (String) map.get(NAME_FIELD);
        }

        if (map.containsKey(NAME_FROM_PROVIDER_FIELD)) {
            this.m_nameFromProvider = (String) map.get(NAME_FROM_PROVIDER_FIELD);
        }

        if (map.containsKey(DESC_FROM_PROVIDER_FIELD)) {
            this.m_descFromProvider = (String) map.get(DESC_FROM_PROVIDER_FIELD);
        }

        if (map.containsKey(SEMANTIC_TAG_FIELD)) {
            this.m_semanticTag = SemanticTag.valueOf((String) map.get(SEMANTIC_TAG_FIELD));
        }

        // A present key with a null value keeps the current envelope, unlike the plain string
        // fields above, which would be set to null.
        if (map.containsKey(SIGNATURE_ENVELOPE_FIELD)) {
            Map<String, Object> signatureEnvelopeMap = (Map<String, Object>) map.get(SIGNATURE_ENVELOPE_FIELD);
            if (signatureEnvelopeMap != null) {
                this.m_signatureEnvelope = new DBPolygon();
                m_signatureEnvelope.initObjectFromMap(signatureEnvelopeMap);
            }
        }

        if (map.containsKey(CENTER_FIELD)) {
            Map<String, Object> centerMap = (Map<String, Object>) map.get(CENTER_FIELD);
            if (centerMap != null) {
                this.m_center = new TSOCoordinate();
                m_center.initObjectFromMap(centerMap);
            }
        }

        if (map.containsKey(FAVORITE_PLACE_FIELD)) {
            // The value must already be a Boolean; any other type throws ClassCastException.
            this.favoritePlace = (Boolean) map.get(FAVORITE_PLACE_FIELD);
        }

        if (map.containsKey(PLACE_LAST_USER_INTERACTION_MANUAL_PLACE_SOURCE_FIELD)) {
            this.lastUserInteractionManualPlaceSource = ManualPlaceSource.valueOf((String) map.get(PLACE_LAST_USER_INTERACTION_MANUAL_PLACE_SOURCE_FIELD));
        }

        if(map.containsKey(LAST_USER_INTERACTION_TIME)){
            // Accepting any Number lets an Integer as well as a Long be read; an Integer 5 becomes
            // 5L. A null entry keeps the current time.
            Number time = (Number) map.get(LAST_USER_INTERACTION_TIME);
            if(time != null){
                this.lastUserInteractionTime = time.longValue();
            }
        }

        // Same rule as the place id: absent or null keeps the current parent, otherwise a new
        // PlaceID is built from the nested map.
        Map<String,Object> parentPlaceIdMap = (Map<String, Object>) map.get(PARENT_PLACE_ID_FIELD);
        if(parentPlaceIdMap != null) {
            this.parentPlaceId = new PlaceID();
            this.parentPlaceId.initObjectFromMap(parentPlaceIdMap);
        }

        if(map.containsKey(PLACE_HIERARCHY_FIELD)){
            this.placeHierarchyType = PlaceHierarchyType.valueOf((String)map.get(PLACE_HIERARCHY_FIELD));
        }
        if(map.containsKey(SEMANTIC_CATEGORY_FIELD)){
            this.semanticCategory = (String)map.get(SEMANTIC_CATEGORY_FIELD);
        }
        if(map.containsKey(SEMANTIC_CATEGORY_SOURCE_FIELD)){
            this.semanticCategorySource = SourceDataType.valueOf((String) map.get(SEMANTIC_CATEGORY_SOURCE_FIELD));
        }
        if(map.containsKey(SEMANTIC_NAME_FIELD)){
            this.semanticName = (String)map.get(SEMANTIC_NAME_FIELD);
        }

        if(map.containsKey(PLACE_ADDITIONAL_DATA_TYPE_FIELD)){
            this.placeAdditionalDataType = PlaceAdditionalDataType.valueOf((String) map.get(PLACE_ADDITIONAL_DATA_TYPE_FIELD));
        }
        // Assigned with no containsKey check, so a map without this key sets the raw data to null;
        // the cached decoded object is not touched here.
        this.placeAdditionalData = (Map<String, Object>)map.get(PLACE_ADDITIONAL_DATA_FIELD);

        if(map.containsKey(CATEGORY_PROVIDER_TYPES_FIELD)){
            // The list is converted through MapConversionUtils into an int array, then copied into
            // a new list. A null or empty result keeps the current list, so an empty array never
            // replaces existing types.
            int[] providerTypes = MapConversionUtils.getIntPrimitiveArray(map,CATEGORY_PROVIDER_TYPES_FIELD);
            if(providerTypes != null && providerTypes.length > 0){
                this.categoryProviderTypes = new ArrayList<Integer>();
                for (int i = 0; i < providerTypes.length; i++) {
                    this.categoryProviderTypes.add(providerTypes[i]);
                }
            }
        }

        if(map.containsKey(CATEGORY_PROVIDER_FIELD)){
            // Read by MapConversionUtils.getEnum as a CategoryProvider constant.
            this.categoryProvider = MapConversionUtils.getEnum(map, CATEGORY_PROVIDER_FIELD, CategoryProvider.class);
        }

    }

    @Override
    public Map<String, Object> objectToMap() {
        // Writes a field only when it is non-null, so initObjectFromMap reading the result into a
        // fresh object restores those fields and leaves the rest null. Enums go in as name(),
        // which matches the valueOf calls on the read side.
        Map<String, Object> map = new HashMap<String, Object>();

        if (this.m_addressData != null) {
            map.put(ADDRESS_DATA_FIELD, m_addressData);
        }

        if (this.m_placeId != null) {
            map.put(PLACE_ID_FIELD, m_placeId.objectToMap());
        }

        if (this.m_manualPlaceSource != null) {
            map.put(PLACE_MANUAL_PLACE_SOURCE_FIELD, m_manualPlaceSource.name());
        }

        if (this.m_name != null) {
            map.put(NAME_FIELD, m_name);
        }

        if (this.m_nameFromProvider != null) {
            map.put(NAME_FROM_PROVIDER_FIELD, m_nameFromProvider);
        }

        if (this.m_descFromProvider != null) {
            map.put(DESC_FROM_PROVIDER_FIELD, m_descFromProvider);
        }

        if (this.m_semanticTag != null) {
            map.put(SEMANTIC_TAG_FIELD, m_semanticTag.name());
        }

        if (this.m_signatureEnvelope != null) {
            map.put(SIGNATURE_ENVELOPE_FIELD, m_signatureEnvelope.objectToMap());
        }

        if (this.m_center != null) {
            map.put(CENTER_FIELD, m_center.objectToMap());
        }

        if(this.favoritePlace != null){
            map.put(FAVORITE_PLACE_FIELD,favoritePlace);
        }

        if(this.lastUserInteractionManualPlaceSource != null){
            map.put(PLACE_LAST_USER_INTERACTION_MANUAL_PLACE_SOURCE_FIELD,lastUserInteractionManualPlaceSource.name());
        }

        if(this.lastUserInteractionTime != null){
            // Stored as a Long, which the Number read in initObjectFromMap accepts.
            map.put(LAST_USER_INTERACTION_TIME,lastUserInteractionTime);
        }

        if(this.parentPlaceId != null){
            map.put(PARENT_PLACE_ID_FIELD,parentPlaceId.objectToMap());
        }
        if(this.placeHierarchyType != null){
            map.put(PLACE_HIERARCHY_FIELD,placeHierarchyType.name());
        }
        if(this.semanticCategory != null){
            map.put(SEMANTIC_CATEGORY_FIELD,semanticCategory);
        }

        if(this.semanticCategorySource != null){
            map.put(SEMANTIC_CATEGORY_SOURCE_FIELD,semanticCategorySource.name());
        }

        if(this.semanticName != null){
            map.put(SEMANTIC_NAME_FIELD,semanticName);
        }

        if(this.placeAdditionalDataType != null){
            map.put(PLACE_ADDITIONAL_DATA_TYPE_FIELD,placeAdditionalDataType.name());
        }

        if(this.placeAdditionalData != null){
            // Puts the held map reference itself, so changes to the returned map's nested entry
            // also reach this place.
            map.put(PLACE_ADDITIONAL_DATA_FIELD,placeAdditionalData);
        }

        if(this.categoryProviderTypes != null){
            // An empty list is not written; reading such a map back into a fresh place gives null
            // instead of an empty list.
            if(!categoryProviderTypes.isEmpty()) {
                // toArray yields an Object array of Integer values.
                map.put(CATEGORY_PROVIDER_TYPES_FIELD, categoryProviderTypes.toArray());
            }
        }

        if(this.categoryProvider != null){
            map.put(CATEGORY_PROVIDER_FIELD,categoryProvider.name());
        }

        return map;
    }

    /**
     * Determines if this place represents the same physical place as another place object
     * Equality in this context takes into account the geofence area and proximity, in addition
     * to the comparison between the unique identifiers of these places.
     */
    public boolean isSamePlace(TSOPlace other) {
        // Starts false, so a null other is never the same place; each later test runs only when
        // the earlier ones failed.
        boolean same = false;

        if (other != null) {
            // Compare by place Id if available
            if (this.m_placeId != null) {
                // A matching place id settles the question; this place's id is compared even when
                // the other's is null.
                same = this.m_placeId.equals(other.m_placeId);
            }

            if (!same) {
                // compare all fields
                same = this.equals(other);
            }

            if (!same) {
                // compare center coordinates
                if (this.m_center != null && other.m_center != null) {
                    // Distance in meters between the two centers; strictly under 50 counts as the
                    // same place, so centers 30 m apart match and exactly 50.0 m does not.
                    double distance = TSOCoordinateUtils.getHaversineDistanceInMeters(this.m_center, other.m_center);
                    same = (distance < 50.0);
                }
            }

            if (!same) {
                //compare envelope area
                if (this.m_signatureEnvelope != null && other.m_signatureEnvelope != null) {
                    same = this.m_signatureEnvelope.equals(other.m_signatureEnvelope);
                } else if (this.m_signatureEnvelope != null && other.m_center != null) {
                    Polygon ourPolygon = new Polygon(this.m_signatureEnvelope);
                    same = isPointInPlace(ourPolygon, other.m_center);
                } else if (other.m_signatureEnvelope != null && this.m_center != null) {
                    Polygon polygon = new Polygon(other.m_signatureEnvelope);
                    same = isPointInPlace(polygon, this.m_center);
                }
            }
        }
        return same;
    }

    /**
     * determines if a polygon contains a coordinate
     */
    private boolean isPointInPlace(Polygon place, TSOCoordinate coordinate) {
        // Converts the coordinate into the cluster Coord form that Polygon accepts.
        Coord coord = new Coord(coordinate.getLatitude(), coordinate.getLongitude());
        return isPointInPolygon(place, coord);
    }

    /**
     * determines if a polygon contains a coordinate
     */
    private boolean isPointInPolygon(Polygon place, Coord coordinate)
    {
        return place.isPointInPolygon(coordinate);
    }

    /**
     * True only for a room-level place whose additional data is an indoor room that decodes and
     * which has a center. Calling getPlaceAdditionalData here fills the cache as a side effect.
     */
    public boolean isValidIndoorRoom() {
        return (placeHierarchyType != null && placeHierarchyType == PlaceHierarchyType.ROOM &&
                placeAdditionalDataType != null && placeAdditionalDataType == PlaceAdditionalDataType.INDOOR_ROOM &&
                getPlaceAdditionalData() != null && m_center != null);
    }

    public boolean isHome() {
        // Compares by identity, so a null tag gives false.
        return m_semanticTag == SemanticTag.PLACE_SEMATIC_HOME;
    }

    public boolean isWork() {
        return m_semanticTag == SemanticTag.PLACE_SEMATIC_WORK;
    }
}
