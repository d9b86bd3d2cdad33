/*
 * Ties a place to a list of category labels, an optional name and the provider that gave them, and
 * converts all of this to and from a string-keyed map. Labels and provider travel as enum constant
 * names. On reading, labels that name no constant are skipped, but an unknown provider name
 * throws. UserPlaceSemantics builds lists of these objects from nested maps.
 */
package com.intel.wearable.platform.timeiq.semanticlocation;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlaceSemantics implements IMappable {
    private PlaceID placeId;
    private String placeName;
    private List<PlaceSemanticCategory> semanticLabels;
    private SemanticProvider provider;


    public PlaceSemantics() {
        //Default
    }

    /**
     * Leaves placeName and provider null, so objectToMap then leaves both keys out.
     */
    public PlaceSemantics(PlaceID placeId, List<PlaceSemanticCategory> semanticLabels) {
        this.placeId = placeId;
        this.semanticLabels = semanticLabels;
    }

    public SemanticProvider getProvider() {
        return provider;
    }

    public void setProvider(SemanticProvider provider) {
        this.provider = provider;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public PlaceID getPlaceId() {
        return placeId;
    }

    public void setPlaceId(PlaceID placeId) {
        this.placeId = placeId;
    }

    public List<PlaceSemanticCategory> getSemanticLabels() {
        return semanticLabels;
    }

    public void setSemanticLabels(List<PlaceSemanticCategory> semanticLabels) {
        this.semanticLabels = semanticLabels;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // A missing "placeId" leaves the field untouched.
        Map<String, Object> placeIdMap = (Map<String, Object>) map.get("placeId");
        if (placeIdMap != null) {
            this.placeId = new PlaceID();
            this.placeId.initObjectFromMap((Map<String, Object>) map.get("placeId"));
        }
        List<String> semanticLabels = (List<String>) map.get("semanticLabels");
        // The list is always replaced, so a map without "semanticLabels" yields an empty list, not
        // null.
        this.semanticLabels = new ArrayList<>();
        if (semanticLabels != null) {
            for (String semanticLabel : semanticLabels) {
                // valueOf throws on a null entry or on a name with no matching constant, and the
                // catch skips just that label. For example, ["CAFE", "BAR"] reads as [CAFE].
                try {
                    PlaceSemanticCategory semanticLabelEnum = PlaceSemanticCategory.valueOf(semanticLabel);
                    this.semanticLabels.add(semanticLabelEnum);
                } catch (Exception e) { e.printStackTrace();}

            }
        }
        this.placeName = (String)map.get("placeName");

        String provider = (String)map.get("provider");
        // Unlike the labels, an unknown provider name is not caught. It ends the read with
        // IllegalArgumentException after the other fields have already been set.
        if (provider != null){
            this.provider = SemanticProvider.valueOf(provider);
        }

    }

    @Override
    public Map<String, Object> objectToMap() {
        HashMap<String, Object> placeSemanticMap = new HashMap<String, Object>();
        // placeId and semanticLabels must both be non-null here. The default constructor leaves
        // them null, so set them or read them from a map first.
        placeSemanticMap.put("placeId", this.placeId.objectToMap());
        List<String> semanticLabels = new ArrayList<>();
        for (PlaceSemanticCategory placeSemanticCat : this.semanticLabels) {
            semanticLabels.add(placeSemanticCat.name());
        }

        placeSemanticMap.put("semanticLabels", semanticLabels);
        // Optional fields are left out rather than written as null, so reading the map back leaves
        // them null.
        if (this.placeName != null) {
            placeSemanticMap.put("placeName", this.placeName);
        }

        if (this.provider != null){
            placeSemanticMap.put("provider", this.provider.name());
        }

        return placeSemanticMap;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PlaceSemantics{");
        sb.append("placeId=").append(placeId);
        sb.append(", placeName='").append(placeName).append('\'');
        sb.append(", provider=").append(provider);
        sb.append(", semanticLabels=").append(semanticLabels);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PlaceSemantics that = (PlaceSemantics) o;

        if (placeId != null ? !placeId.equals(that.placeId) : that.placeId != null) return false;
        if (placeName != null ? !placeName.equals(that.placeName) : that.placeName != null)
            return false;
        // Enum constants are compared by identity.
        if (provider != that.provider) return false;
        return semanticLabels != null ? semanticLabels.equals(that.semanticLabels) : that.semanticLabels == null;

    }

    @Override
    public int hashCode() {
        int result = placeId != null ? placeId.hashCode() : 0;
        result = 31 * result + (placeName != null ? placeName.hashCode() : 0);
        result = 31 * result + (provider != null ? provider.hashCode() : 0);
        result = 31 * result + (semanticLabels != null ? semanticLabels.hashCode() : 0);
        return result;
    }
}
