package com.intel.wearable.platform.timeiq.dbobjects.places.semantic;

import com.intel.wearable.platform.timeiq.dbobjects.abstracts.ATSOBaseDBObject;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;

import java.util.Map;

/**
 * keep track of interactions the user did on my-places.
 */
public class UserPlaceInteraction extends ATSOBaseDBObject {

    private String                     placeid;    // place id of the place the user interacted with.
    private long                       timestamp;  // when placeid was created/canceled
    private UserPlaceInteractionType   interaction;// Accepted or Rejected.
    private Coord                      center;

    public UserPlaceInteraction() {
    }

    /**
     * instantiate
     * 
     * @param placeid
     * @param timestamp
     * @param interaction
     * @param center
     */
    public UserPlaceInteraction(String placeid, Coord center, long timestamp, UserPlaceInteractionType interaction) {
        this.placeid = placeid;
        this.timestamp = timestamp;
        this.interaction = interaction;
        this.center = center;
    }

    /**
     * the place id of the place the user interacted with
     * 
     * @return
     */
    public String getPlaceid() {
        return placeid;
    }

    /**
     * when placeid was created/canceled
     * 
     * @return
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Accepted or Rejected.
     * 
     * @return
     */
    public UserPlaceInteractionType getInteraction() {
        return interaction;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // The map must be non-null; it is used without a check.
        super.initObjectFromMap(map);

        placeid = (String) map.get("placeid");
        // Required field. A missing key throws on unboxing. Values pass through a double, which is
        // exact up to 2^53 (about 9.0e15), well above millisecond times like 1.7e12.
        timestamp = ((Double) map.get("timestamp")).longValue();
        interaction = UserPlaceInteractionType.valueOf((String) map.get("interaction"));
        // Center is optional. When the key is absent, an existing center is kept rather than
        // cleared.
        if (map.containsKey("center")) {
            this.center = new Coord();
            center.initObjectFromMap((Map<String, Object>) map.get("center"));
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = super.objectToMap();

        map.put("placeid", placeid);
        // Stored as a double so that the Double cast on load matches.
        map.put("timestamp", (double) timestamp);
        // interaction must be set before saving, or name() throws.
        map.put("interaction", interaction.name());
        // Omitted when null, which the containsKey check on load relies on.
        if (center != null) {
            map.put("center", center.objectToMap());
        }
        return map;
    }

    @Override
    public String toString() {
        return "SemanticPlaceInteraction [placeId=" + placeid + ", timestamp=" + timestamp + ", interaction=" + interaction + "]";
    }

    /**
     * get the place location
     * 
     * @return place location
     */
    public Coord getCenter() {
        return center;
    }

    /**
     * @param placeid
     *            the placeid to set
     */
    public void setPlaceid(String placeid) {
        this.placeid = placeid;
    }

    /**
     * @param timestamp
     *            the timestamp to set
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * @param interaction
     *            the interaction to set
     */
    public void setInteraction(UserPlaceInteractionType interaction) {
        this.interaction = interaction;
    }

    /**
     * @param center
     *            the center to set
     */
    public void setCenter(Coord center) {
        this.center = center;
    }

}
