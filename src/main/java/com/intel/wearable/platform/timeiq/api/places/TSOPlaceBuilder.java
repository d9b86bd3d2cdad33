/*
 * Assembles TSOPlace objects with a fluent builder. A builder either starts empty or copies the
 * fields of an existing place through the copy constructor. The chained setters then change
 * individual fields, and build creates the place. build supplies an unknown semantic tag when none
 * is set and passes the other fields unchanged to the TSOPlace constructor. The builder holds
 * plain mutable state and can call build more than once, each call reflecting the fields set so
 * far.
 */
package com.intel.wearable.platform.timeiq.api.places;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SemanticTag;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SourceDataType;
import com.intel.wearable.platform.timeiq.api.places.datatypes.CategoryProvider;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlaceSource;
import com.intel.wearable.platform.timeiq.dbobjects.places.PlaceAdditionalDataType;
import com.intel.wearable.platform.timeiq.dbobjects.places.PlaceHierarchyType;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.DBPolygon;
import com.intel.wearable.platform.timeiq.resolver.dataobjects.indoor.IIndoorData;

import java.util.List;
import java.util.Map;

public class TSOPlaceBuilder {


    /**
     * Free-form address text passed straight into the built place.
     */
    private String m_addressData;
    private ManualPlaceSource m_manualPlaceSource;
    private PlaceID m_placeId;

    private String m_descFromProvider;
    private String m_nameFromProvider;

    private String m_name;

    private DBPolygon m_signatureEnvelope;
    private TSOCoordinate m_center;
    private SemanticTag m_semanticTag;

    /**
     * A primitive flag, so an empty builder produces a non-favorite place rather than a null flag.
     */
    private boolean favoritePlace;


    private ManualPlaceSource lastUserInteractionManualPlaceSource;
    /**
     * A boxed Long, so it stays null in an empty builder until set or copied.
     */
    private Long lastUserInteractionTime;

    //Hierarchy building items
    private PlaceID parentPlaceId;
    private PlaceHierarchyType placeHierarchyType;

    private String semanticCategory;
    /**
     * No setter exists for this field, so it can only be filled by copying an existing place.
     */
    private SourceDataType semanticCategorySource;
    private String semanticName;

    private PlaceAdditionalDataType placeAdditionalDataType;
    private Map<String,Object> placeAdditionalData;

    private CategoryProvider categoryProvider;
    private List<Integer> categoryProviderTypes;

    /**
     * Copies each getter result by reference; the place argument must be non-null, or the first
     * getter call throws a NullPointerException.
     */
    public TSOPlaceBuilder(TSOPlace place) {
        this.m_addressData = place.getAddressData();
        this.m_placeId = place.getPlaceId();
        this.m_manualPlaceSource = place.getManualPlaceSource();

        this.m_name = place.getName();
        this.m_nameFromProvider = place.getNameFromProvider();
        this.m_descFromProvider = place.getDescFromProvider();
        this.m_semanticTag = place.getSemanticTag();
        this.m_signatureEnvelope = place.getSignatureEnvelope();
        this.m_center = place.getCoordinate();
        // isFavoritePlace may return null, and null maps to false so the primitive field never
        // receives a null unboxing.
        this.favoritePlace = place.isFavoritePlace() != null ? place.isFavoritePlace() : false;
        this.lastUserInteractionManualPlaceSource = place.getLastUserInteractionManualPlaceSource();
        this.lastUserInteractionTime = place.getLastUserInteractionTime();
        //hierarchy building
        this.parentPlaceId = place.getParentPlaceId();
        this.placeHierarchyType = place.getPlaceHierarchyType();
        this.semanticCategory = place.getSemanticCategory();
        this.semanticCategorySource = place.getSemanticCategorySource();
        this.semanticName = place.getSemanticName();
        this.placeAdditionalDataType = place.getPlaceAdditionalDataType();

        // The additional data is converted with objectToMap only when present; otherwise the map
        // field stays null.
        IIndoorData placeAdditionalData = place.getPlaceAdditionalData();
        if(placeAdditionalData != null) {
            this.placeAdditionalData = placeAdditionalData.objectToMap();
        }

        categoryProvider = place.getCategoryProvider();
        // The list returned by the source place is shared, not copied, so changes made through
        // either reference are visible to the other.
        categoryProviderTypes = place.getCategoryProviderTypes();
    }

    /**
     * Leaves every reference field null; build performs no required-field checks, so it can yield
     * a place with no id, name or center.
     */
    public TSOPlaceBuilder(){}

    public TSOPlace build(){
        // The default is written back into the builder, so later build calls keep
        // PLACE_SEMATIC_UNKOWN until setSemanticTag changes it.
        if(m_semanticTag == null) {
            m_semanticTag = SemanticTag.PLACE_SEMATIC_UNKOWN;
        }
        // The argument order must match the TSOPlace constructor exactly. Several adjacent
        // parameters are Strings, for example nameFromProvider and descFromProvider, so a swap
        // would compile without error.
        return new TSOPlace(m_name,m_center,m_signatureEnvelope,m_addressData,m_placeId,m_manualPlaceSource,m_nameFromProvider,
                m_descFromProvider, m_semanticTag,
                favoritePlace,lastUserInteractionManualPlaceSource,lastUserInteractionTime,semanticCategory,semanticCategorySource,
                semanticName,categoryProvider,categoryProviderTypes);
    }

    /**
     * Returns the same builder so calls chain, e.g. new
     * TSOPlaceBuilder().setName("a").setCenter(c).build().
     */
    public TSOPlaceBuilder setName(String name) {
        m_name = name;
        return this;
    }

    public TSOPlaceBuilder setLastUserInteractionManualPlaceSource(ManualPlaceSource lastUserInteractionManualPlaceSource) {
        this.lastUserInteractionManualPlaceSource = lastUserInteractionManualPlaceSource;
        return this;
    }

    public TSOPlaceBuilder setLastUserInteractionTime(Long lastUserInteractionTime) {
        this.lastUserInteractionTime = lastUserInteractionTime;
        return this;
    }

    public TSOPlaceBuilder setCenter(TSOCoordinate center) {
        this.m_center = center;
        return this;
    }

    public TSOPlaceBuilder setEnvelope(DBPolygon envelope){
        this.m_signatureEnvelope = envelope;
        return this;
    }

    public TSOPlaceBuilder setAddressData(String addressData) {
        m_addressData = addressData;
        return this;
    }

    public TSOPlaceBuilder setManualPlaceSource(ManualPlaceSource manualPlaceSource) {
        m_manualPlaceSource = manualPlaceSource;
        return this;
    }

    /**
     * Passing null here is allowed, because build later replaces a null tag with the unknown tag.
     */
    public TSOPlaceBuilder setSemanticTag(SemanticTag semanticTag) {
        m_semanticTag = semanticTag;
        return this;
    }

    public TSOPlaceBuilder setNameFromProvider(String nameFromProvider) {
        this.m_nameFromProvider = nameFromProvider;
        return this;
    }

    public TSOPlaceBuilder setDescFromProvider(String descFromProvider) {
        this.m_descFromProvider = descFromProvider;
        return this;
    }

    /**
     * Takes a primitive boolean, so the favorite flag given to TSOPlace is always true or false.
     */
    public TSOPlaceBuilder setFavoritePlace(boolean favoritePlace) {
        this.favoritePlace = favoritePlace;
        return this;
    }

    /**
     * Overrides the id copied by the copy constructor, so a copied place can be rebuilt under a
     * different id.
     */
    public TSOPlaceBuilder setPlaceId(PlaceID placeId) {
        this.m_placeId = placeId;
        return this;
    }

    public TSOPlaceBuilder setParentPlaceId(PlaceID parentPlaceId) {
        throw new RuntimeException("Not currently available.");
    }

    public TSOPlaceBuilder setPlaceHierarchyType(PlaceHierarchyType placeHierarchyType) {
        throw new RuntimeException("Not currently available.");
    }

    public TSOPlaceBuilder setPlaceAdditionalDataType(PlaceAdditionalDataType placeAdditionalDataType) {
        throw new RuntimeException("Not currently available.");
    }

    public TSOPlaceBuilder setPlaceAdditionalData(Map<String,Object> placeAdditionalData) {
        throw new RuntimeException("Not currently available.");
    }

    public TSOPlaceBuilder setSemanticCategory(String semanticCategory) {
        this.semanticCategory = semanticCategory;
        return this;
    }

    public TSOPlaceBuilder setSemanticName(String semanticName) {
        this.semanticName = semanticName;
        return this;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later edits to that list affect any
     * place built afterwards.
     */
    public TSOPlaceBuilder setCategoryProviderTypes(List<Integer> categoryProviderTypes) {
        this.categoryProviderTypes = categoryProviderTypes;
        return this;
    }

    /**
     * Replaces the provider copied from a source place; null is stored as given.
     */
    public TSOPlaceBuilder setCategoryProvider(CategoryProvider categoryProvider) {
        this.categoryProvider = categoryProvider;
        return this;
    }
}
