/*
 * Stored record of one suggestion: timestamp, ID, type, show flag, short date and tag, convertible
 * to and from a string-keyed map. Equality and hashing use only the ID, so two records with the
 * same ID are equal whatever their other fields hold. Records with a null ID are all equal to one
 * another.
 */
package com.intel.wearable.platform.timeiq.suggestions;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.util.HashMap;
import java.util.Map;

public class SuggestionDaoRecord implements IMappable {

    /**
     * These strings are the stored map keys; changing one means maps written under the old key no
     * longer fill that field.
     */
    private static final String TIMESTAMP_FIELD = "timeStamp";
    private static final String SUGGESTION_TYPE_FIELD = "suggestionType";
    private static final String ID_FIELD = "ID";
    private static final String SHOW_FIELD = "show";
    private static final String SHORT_DATE_FIELD = "shortDate";
    private static final String TAG_FIELD = "tag";

    private Long timeStamp;
    private String ID;
    private SuggestionType suggestionType;
    private Boolean show;
    private Integer shortDate;
    private String tag;

    //==================================================//
    //============ Constructor ========================//
    //==================================================//

    public SuggestionDaoRecord() {
    }

    public SuggestionDaoRecord(Long timeStamp, String ID, SuggestionType suggestionType, Boolean show, Integer shortDate, String tag) {
        this.timeStamp = timeStamp;
        this.ID = ID;
        this.suggestionType = suggestionType;
        this.show = show;
        this.shortDate = shortDate;
        this.tag = tag;
    }

    /**
     * Copies each field through the getters, so r must be non-null; every field is a boxed value,
     * string or enum, so the copy shares no mutable state.
     */
    public SuggestionDaoRecord(SuggestionDaoRecord r) {
        this.timeStamp = r.getTimeStamp();
        this.ID = r.getID();
        this.suggestionType = r.getSuggestionType();
        this.show = r.getShow();
        this.shortDate = r.getShortDate();
        this.tag = r.getTag();
    }

    //==================================================//
    //============ Mappable Interface =================//
    //==================================================//

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map != null) {
            this.timeStamp = MapConversionUtils.getLong(map, TIMESTAMP_FIELD);
            this.ID = (String) map.get(ID_FIELD);
            this.suggestionType = MapConversionUtils.getEnum(map, SUGGESTION_TYPE_FIELD, SuggestionType.class);
            this.show = MapConversionUtils.getBoolean(map, SHOW_FIELD);
            this.shortDate = MapConversionUtils.getInteger(map, SHORT_DATE_FIELD);
            this.tag = (String) map.get(TAG_FIELD);
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> result = new HashMap<>();
        if (timeStamp != null)
            result.put(TIMESTAMP_FIELD, timeStamp);
        if (ID != null)
            result.put(ID_FIELD, ID);
        if (suggestionType != null)
            result.put(SUGGESTION_TYPE_FIELD, suggestionType.name());
        if (show != null)
            result.put(SHOW_FIELD, show);
        if (shortDate != null)
            result.put(SHORT_DATE_FIELD, shortDate);
        if (tag != null)
            result.put(TAG_FIELD, tag);
        return result;
    }

    //==================================================//
    //============ Getters ============================//
    //==================================================//

    public Long getTimeStamp() {
        return timeStamp;
    }

    public String getID() {
        return ID;
    }

    public SuggestionType getSuggestionType() {
        return suggestionType;
    }

    public Boolean getShow() {
        return show;
    }

    public Integer getShortDate() {
        return shortDate;
    }

    public String getTag() {
        return tag;
    }

    //==================================================//
    //============ Override ===========================//
    //==================================================//

    @Override
    public String toString() {
        return "SuggestionDaoRecord{" +
                "timeStamp=" + timeStamp +
                ", ID='" + ID + '\'' +
                ", suggestionType=" + suggestionType +
                ", show=" + show +
                ", shortDate=" + shortDate +
                ", tag='" + tag + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;

        if (o != null && getClass() == o.getClass()) {
            SuggestionDaoRecord that = (SuggestionDaoRecord) o;
            if (this.ID != null) {
                result = this.ID.equals(that.ID);
            } else {
                if (that.ID == null) {
                    result = true;
                }
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        int result = 0;

        if (this.ID != null) {
            result = this.ID.hashCode();
        }
        return result;
    }
}
