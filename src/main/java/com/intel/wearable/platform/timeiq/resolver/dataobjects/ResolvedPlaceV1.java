/*
 * Holds one place candidate from a resolver: provider-given name and description, a score, result
 * name and address, a coordinate, a result type, a location-dependency attribute, identifiers, a
 * phone number and optional extra content. initObjectFromMap and objectToMap share the same key
 * constants; they recurse into the nested TSOCoordinate, PlaceID and AdditionalContentData through
 * their own IMappable methods and carry enums as their constant names. equals, hashCode and
 * toString all cover the same fourteen fields.
 */
package com.intel.wearable.platform.timeiq.resolver.dataobjects;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds a single place candidate returned by the resolver.
 */
public class ResolvedPlaceV1 implements IMappable {

    private String nameFromProvider;
    private String descFromProvider;

    private PlaceID placeID;
    /**
     * Primitive, so it defaults to 0.0 and is always present in the map form; equality uses
     * Double.compare, under which NaN equals NaN and 0.0 differs from -0.0.
     */
    private double score;
    private String providerName;
    private String resultName;
    private String resultAddress;
    private TSOCoordinate location;
    /**
     * Null means no type is set; the key is then left out of the map.
     */
    private ResolvedResultType locationType;
    private String detailsID;
    private String phoneNumber;

    private String locationID;
    /**
     * Null means no attribute is set; the key is then left out of the map.
     */
    private ResolvedLocationAttribute locationAttribute;

    /**
     * Optional; null means no extra content, and the key is then left out of the map.
     */
    private AdditionalContentData additionalContentData;

    public ResolvedPlaceV1() {
    }

    public String getNameFromProvider() {
        return nameFromProvider;
    }

    public String getDescFromProvider() {
        return descFromProvider;
    }

    public void setNameFromProvider(String nameFromProvider) {
        this.nameFromProvider = nameFromProvider;
    }

    public void setDescFromProvider(String descFromProvider) {
        this.descFromProvider = descFromProvider;
    }

    public PlaceID getPlaceID() {
        return placeID;
    }

    public void setPlaceID(PlaceID placeID) {
        this.placeID = placeID;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public String getResultName() {
        return resultName;
    }

    public void setResultName(String resultName) {
        this.resultName = resultName;
    }

    public String getResultAddress() {
        return resultAddress;
    }

    public void setResultAddress(String resultAddress) {
        this.resultAddress = resultAddress;
    }

    public String getProviderName() {
        return providerName;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public TSOCoordinate getLocation() {
        return location;
    }

    public void setLocation(TSOCoordinate location) {
        this.location = location;
    }

    public ResolvedResultType getLocationType() {
        return locationType;
    }

    public void setLocationType(ResolvedResultType locationType) {
        this.locationType = locationType;
    }

    public String getLocationID() {
        return locationID;
    }

    public void setLocationID(String locationID) {
        this.locationID = locationID;
    }

    public ResolvedLocationAttribute getLocationAttribute() {
        return locationAttribute;
    }

    public void setLocationAttribute(ResolvedLocationAttribute locationAttribute) {
        this.locationAttribute = locationAttribute;
    }

    public String getDetailsID() {
        return detailsID;
    }

    public void setDetailsID(String detailsID) {
        this.detailsID = detailsID;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public AdditionalContentData getAdditionalContentData() {
        return additionalContentData;
    }

    public void setAdditionalContentData(AdditionalContentData additionalContentData) {
        this.additionalContentData = additionalContentData;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ResolvedPlaceV1 that = (ResolvedPlaceV1) o;

        // Double.compare is used rather than == so that equals stays consistent with hashCode,
        // which hashes the raw bits of score.
        if (Double.compare(that.score, score) != 0) return false;
        if (locationID != null ? !locationID.equals(that.locationID) : that.locationID != null)
            return false;
        if (providerName != null ? !providerName.equals(that.providerName) : that.providerName != null)
            return false;
        if (resultName != null ? !resultName.equals(that.resultName) : that.resultName != null)
            return false;
        if (resultAddress != null ? !resultAddress.equals(that.resultAddress) : that.resultAddress != null)
            return false;
        if (location != null ? !location.equals(that.location) : that.location != null)
            return false;
        // Enum fields are compared by identity, which also handles null on either side.
        if (locationType != that.locationType) return false;
        if (locationAttribute != that.locationAttribute) return false;
        if (detailsID != null ? !detailsID.equals(that.detailsID) : that.detailsID != null)
            return false;
        if (phoneNumber != null ? !phoneNumber.equals(that.phoneNumber) : that.phoneNumber != null)
            return false;
        if (placeID != null ? !placeID.equals(that.placeID) : that.placeID != null)
            return false;
        if (nameFromProvider != null ? !nameFromProvider.equals(that.nameFromProvider) : that.nameFromProvider != null)
            return false;
        if (descFromProvider != null ? !descFromProvider.equals(that.descFromProvider) : that.descFromProvider != null)
            return false;
        // Negated ternary: true only when both additionalContentData values are null or equal by
        // their own equals.
        return !(additionalContentData != null ? !additionalContentData.equals(that.additionalContentData) : that.additionalContentData != null);

    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        // Starts from locationID, then each later field multiplies the running value by 31 before
        // adding its own hash, with 0 for null; the int arithmetic may overflow and wrap, which is
        // harmless for hashing.
        result = locationID != null ? locationID.hashCode() : 0;
        // Folds the 64-bit pattern of score into an int by XOR-ing its high and low halves, as
        // Double.hashCode does; e.g. 1.0 has bits 0x3FF0000000000000, giving 0x3FF00000.
        temp = Double.doubleToLongBits(score);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (providerName != null ? providerName.hashCode() : 0);
        result = 31 * result + (resultName != null ? resultName.hashCode() : 0);
        result = 31 * result + (resultAddress != null ? resultAddress.hashCode() : 0);
        result = 31 * result + (location != null ? location.hashCode() : 0);
        result = 31 * result + (locationType != null ? locationType.hashCode() : 0);
        result = 31 * result + (locationAttribute != null ? locationAttribute.hashCode() : 0);
        result = 31 * result + (detailsID != null ? detailsID.hashCode() : 0);
        result = 31 * result + (phoneNumber != null ? phoneNumber.hashCode() : 0);
        result = 31 * result + (placeID != null ? placeID.hashCode() : 0);
        result = 31 * result + (nameFromProvider != null ? nameFromProvider.hashCode() : 0);
        result = 31 * result + (descFromProvider != null ? descFromProvider.hashCode() : 0);
        result = 31 * result + (additionalContentData != null ? additionalContentData.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Fields appear in the same order as in hashCode; string fields are wrapped in single
        // quotes, so a null string prints as 'null'.
        final StringBuilder sb = new StringBuilder("ResolvedPlaceV1{");
        sb.append("locationID='").append(locationID).append('\'');
        sb.append(", score=").append(score);
        sb.append(", providerName='").append(providerName).append('\'');
        sb.append(", resultName='").append(resultName).append('\'');
        sb.append(", resultAddress='").append(resultAddress).append('\'');
        sb.append(", location=").append(location);
        sb.append(", locationType=").append(locationType);
        sb.append(", locationAttribute=").append(locationAttribute);
        sb.append(", detailsID='").append(detailsID).append('\'');
        sb.append(", phoneNumber='").append(phoneNumber).append('\'');
        sb.append(", placeID=").append(placeID);
        sb.append(", nameFromProvider='").append(nameFromProvider).append('\'');
        sb.append(", descFromProvider='").append(descFromProvider).append('\'');
        sb.append(", additionalContentData=").append(additionalContentData);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Map keys shared by initObjectFromMap and objectToMap; renaming one changes the map format on
     * both the reading and the writing side.
     */
    private static final String LOCATION_ID_FIELD_NAME = "locationID";
    private static final String SCORE_FIELD_NAME = "score";
    private static final String PROVIDER_NAME_FIELD_NAME = "providerName";
    private static final String RESULT_NAME_FIELD_NAME = "resultName";
    private static final String RESULT_ADDRESS_FIELD_NAME = "resultAddress";
    private static final String LOCATION_FIELD_NAME = "location";
    private static final String LOCATION_TYPE_FIELD_NAME = "locationType";
    private static final String LOCATION_ATTRIBUTE_FIELD_NAME = "locationAttribute";
    private static final String DETAILS_ID_FIELD_NAME = "detailsID";
    private static final String PHONE_NUMBER_FIELD_NAME = "phoneNumber";
    private static final String PLACE_ID_FIELD_NAME = "placeID";
    private static final String NAME_FROM_PROVIDER_FIELD_NAME = "nameFromProvider";
    private static final String DESC_FROM_PROVIDER_FIELD_NAME = "descFromProvider";
    private static final String ADDITIONAL_CONTENT_DATA_FIELD_NAME = "additionalContentData";

    @Override
    public void initObjectFromMap(Map<String, Object> mapping) {
        // A null map leaves the object untouched. Otherwise every plain string field is
        // overwritten and becomes null when its key is missing, while the nested objects and enums
        // keep their previous values when their key is absent.
        if(mapping!=null){
            this.locationID = (String) mapping.get(LOCATION_ID_FIELD_NAME);
            // The map must hold score as a Double: a missing key makes the unboxing throw
            // NullPointerException, and another Number type such as Long or Integer makes the cast
            // throw ClassCastException.
            this.score = (Double) mapping.get(SCORE_FIELD_NAME);
            this.providerName = (String) mapping.get(PROVIDER_NAME_FIELD_NAME);
            this.resultName = (String) mapping.get(RESULT_NAME_FIELD_NAME);
            this.resultAddress = (String) mapping.get(RESULT_ADDRESS_FIELD_NAME);

            // Unchecked cast: the coordinate is expected as its own nested map, the form
            // objectToMap writes, and a fresh TSOCoordinate is filled from it rather than reusing
            // the current one.
            Map<String, Object> map = (Map<String, Object>) mapping.get(LOCATION_FIELD_NAME);
            if(map!=null){
                this.location = new TSOCoordinate();
                this.location.initObjectFromMap(map);
            }

            String s = (String) mapping.get(LOCATION_TYPE_FIELD_NAME);
            if(s!=null){
                // valueOf throws IllegalArgumentException for a name that is not exactly a
                // ResolvedResultType constant.
                this.locationType = ResolvedResultType.valueOf(s);
            }

            s = (String) mapping.get(LOCATION_ATTRIBUTE_FIELD_NAME);
            if(s != null){
                // Same rule as above for ResolvedLocationAttribute: an unknown name throws
                // IllegalArgumentException.
                this.locationAttribute = ResolvedLocationAttribute.valueOf(s);
            }

            this.detailsID = (String) mapping.get(DETAILS_ID_FIELD_NAME);
            this.phoneNumber = (String) mapping.get(PHONE_NUMBER_FIELD_NAME);

            // The place id is also read from a nested map into a newly created PlaceID.
            Map<String, Object> map1 = (Map<String, Object>) mapping.get(PLACE_ID_FIELD_NAME);
            if(map1!=null){
                this.placeID = new PlaceID();
                this.placeID.initObjectFromMap(map1);
            }

            this.nameFromProvider = (String) mapping.get(NAME_FROM_PROVIDER_FIELD_NAME);
            this.descFromProvider = (String) mapping.get(DESC_FROM_PROVIDER_FIELD_NAME);

            // Extra content is read from a nested map through AdditionalContentData's own
            // initObjectFromMap, which ignores a null map but is not reached then.
            Map<String, Object> map2 = (Map<String, Object>) mapping.get(ADDITIONAL_CONTENT_DATA_FIELD_NAME);

            if(map2!=null){
                this.additionalContentData = new AdditionalContentData();
                this.additionalContentData.initObjectFromMap(map2);
            }
        }

    }

    @Override
    public Map<String, Object> objectToMap() {
        // Plain string fields and score are always put, null included, so their keys are always
        // present; nested objects and enums are put only when non-null, so a reader finds no key
        // for those.
        Map<String, Object> mapping = new HashMap<>();

        mapping.put(LOCATION_ID_FIELD_NAME, this.locationID);
        // score is autoboxed to Double here, the type initObjectFromMap casts it back to.
        mapping.put(SCORE_FIELD_NAME, this.score);
        mapping.put(PROVIDER_NAME_FIELD_NAME, this.providerName);
        mapping.put(RESULT_NAME_FIELD_NAME, this.resultName);
        mapping.put(RESULT_ADDRESS_FIELD_NAME, this.resultAddress);

        if (this.location !=null){
            // Nested objects are stored as their own maps rather than as the objects themselves,
            // mirroring how initObjectFromMap reads them.
            mapping.put(LOCATION_FIELD_NAME, this.location.objectToMap());
        }

        if (this.locationType !=null){
            // Enums are written by name(), the form valueOf expects when reading back.
            mapping.put(LOCATION_TYPE_FIELD_NAME, this.locationType.name());
        }

        if (this.locationAttribute !=null){
            mapping.put(LOCATION_ATTRIBUTE_FIELD_NAME, this.locationAttribute.name());
        }

        mapping.put(DETAILS_ID_FIELD_NAME, this.detailsID);
        mapping.put(PHONE_NUMBER_FIELD_NAME, this.phoneNumber);

        if (this.placeID !=null){
            mapping.put(PLACE_ID_FIELD_NAME, this.placeID.objectToMap());
        }

        mapping.put(NAME_FROM_PROVIDER_FIELD_NAME, this.nameFromProvider);
        mapping.put(DESC_FROM_PROVIDER_FIELD_NAME, this.descFromProvider);

        if (this.additionalContentData !=null){
            mapping.put(ADDITIONAL_CONTENT_DATA_FIELD_NAME, this.additionalContentData.objectToMap());
        }
        return mapping;
    }


}
